/*
 * Builds a title-less dialog whose content is a vertical container holding two horizontal
 * sections, a title section with id 1 and a body section with id 2. The constructor creates the
 * dialog and this layout. setSelectorDialogAdapter then finds both sections by id, empties them,
 * links the adapter back to this dialog and inserts the views the adapter supplies. createDialog
 * hands the same Dialog to the base class.
 */
package com.jalbenex.seaplus.tool.dialog.selector;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.LinearLayout;

import com.jalbenex.seaplus.tool.dialog.ToolDialogInterface;

public class SelectorDialog extends ToolDialogInterface {
    private Dialog alertDialog;
    private SelectorDialogAdapter adapter;

    public SelectorDialog(Context context) {
        super(context);
        this.alertDialog = new Dialog(context, android.R.style.Theme_Dialog);
        this.alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.alertDialog.setContentView(initView(context));

    }

    private View initView(Context context) {
        LinearLayout dialogBase = new LinearLayout(context);
        LinearLayout titleSection = new LinearLayout(context);
        LinearLayout bodySection = new LinearLayout(context);
        dialogBase.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        dialogBase.setOrientation(LinearLayout.VERTICAL);
        titleSection.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        titleSection.setOrientation(LinearLayout.HORIZONTAL);
        // The ids 1 and 2 are how setSelectorDialogAdapter finds these sections again through
        // findViewById, so any change here must be matched there.
        titleSection.setId(1);
        bodySection.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        bodySection.setOrientation(LinearLayout.HORIZONTAL);
        bodySection.setId(2);

        dialogBase.addView(titleSection);
        dialogBase.addView(bodySection);

        return dialogBase;
    }

    public SelectorDialogAdapter getSelectorDialogAdapter() {
        return this.adapter;
    }

    public void setSelectorDialogAdapter(SelectorDialogAdapter adapter) {
        this.adapter = adapter;
        // The adapter gets a reference to this dialog before its views are requested; a null
        // adapter throws a NullPointerException at this call.
        this.adapter.setSelectorDialog(this);
        LinearLayout titleSection = (LinearLayout) alertDialog.findViewById(1);
        LinearLayout bodySection = (LinearLayout) alertDialog.findViewById(2);
        //clear all view
        titleSection.removeAllViews();
        bodySection.removeAllViews();
        // supply new views to dialog title and body sections
        View title = adapter.getTitleView(titleSection);
        View body = adapter.getBodyView(bodySection);
        //remove parent if it already have parent
        if (title.getParent() != null) ((ViewGroup) title.getParent()).removeView(title);
        if (body.getParent() != null) ((ViewGroup) body.getParent()).removeView(body);
        // add view
        titleSection.addView(title);
        bodySection.addView(body);

    }

    @Override
    protected Dialog createDialog() {
        // The same instance built in the constructor is returned on every call.
        return alertDialog;
    }
}
