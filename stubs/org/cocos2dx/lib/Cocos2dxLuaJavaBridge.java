/*
 * Stand-in for the cocos2d-x engine's Lua bridge. With no Lua state to call into, it prints each
 * call, so that a run can read the replies the game would get.
 */
package org.cocos2dx.lib;

public class Cocos2dxLuaJavaBridge {

    public static int callLuaGlobalFunctionWithString(String luaFunctionName, String value) {
        System.out.println("Lua " + luaFunctionName + "(" + value + ")");
        return 0;
    }
}
