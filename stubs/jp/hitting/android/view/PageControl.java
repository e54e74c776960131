/*
 * Stand-in for the outside page-indicator widget jp.hitting.android.view.PageControl, which no
 * registry serves. The dots are its children, one a page, as the layout gives them; the current
 * page's dot is the selected one.
 */
package jp.hitting.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class PageControl extends LinearLayout {

    public PageControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setCurrentPage(0);
    }

    public void setCurrentPage(int page) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == page);
        }
    }
}
