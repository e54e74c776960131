/*
 * Stand-in for the cocos2d-x engine's activity. The engine (its GL view, Lua state and renderer)
 * is not rebuilt here: this is a plain activity that the game screen extends.
 */
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxActivity extends Activity {
}
