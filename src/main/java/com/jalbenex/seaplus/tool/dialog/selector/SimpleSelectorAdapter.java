/*
 * Shows each string of the array as one list row: centered black 20dip text on white with 10dp
 * padding above and below. A TextView is built only when no recycled view is passed in, and its
 * text is set on every call.
 */
package com.jalbenex.seaplus.tool.dialog.selector;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.jalbenex.seaplus.tool.utils.UiUtils;

public class SimpleSelectorAdapter extends ListViewSelectorAdapter<String> {

    public SimpleSelectorAdapter(final Context context, final String[] data) {
        super(context, data);
    }

    public SimpleSelectorAdapter(final Context context, final String[] data, final int selectedIndex) {
        super(context, data, selectedIndex);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast assumes recycled rows are the TextViews created below.
        TextView view = (TextView) convertView;
        if (view == null) {
            Context context = this.getContext();
            view = new TextView(context);
            view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
            view.setGravity(Gravity.CENTER);
            view.setBackgroundColor(Color.WHITE);
            view.setTextColor(Color.BLACK);
            view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
            view.setPadding(0, (int) UiUtils.convertDpToPixel(context, 10), 0, (int) UiUtils.convertDpToPixel(context, 10));
        }
        view.setText(this.getData(position));
        return view;
    }


    @Override
    public Object getItem(int position) {
        // Every position yields null here; rows read their text through getData instead.
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, so row 3 has id 3.
        return position;
    }
}
