/*
 * Shows a dialog that asks for a mobile number and passes a well-formed entry to a registered
 * listener. The layout is built in code when the dialog is created, with a title, a single-line
 * numeric input and a button stacked vertically. Clicking the button checks the text: bad input
 * raises an alert and leaves the dialog open, while good input is passed to the listener, if one
 * is set, and the dialog is dismissed.
 */
package com.jalbenex.seaplus.upoint.sdk;

import android.content.Context;
import android.graphics.Color;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalbenex.seaplus.base.sdk.impl.MolDialog;
import com.jalbenex.seaplus.base.sdk.impl.Resources;
import com.jalbenex.seaplus.tool.dialog.ToolAlertDialog;
import com.jalbenex.seaplus.tool.utils.UiUtils;

class UPointGetMsisdnDialog extends MolDialog implements View.OnClickListener {

    /**
     * Created in initView and read again on each click, so onClick relies on onCreateDialog having
     * run first.
     */
    private EditText mMsisdnEditText;
    /**
     * Optional; while it is null, a valid entry only dismisses the dialog.
     */
    private OnSetMsisdnListener mOnSetMsisdnListener;

    public UPointGetMsisdnDialog(Context context) {
        super(context);
    }


    @Override
    protected void onCreateDialog() {
        setContentView(initView(context));
    }

    private View initView(Context context) {
        // Shared 5 dp spacing in pixels, for example 10 at density 2.0, truncated by the int cast;
        // it serves as the title and button margins and the input padding.
        int margin = (int) UiUtils.convertDpToPixel(context, 5);
        LinearLayout container = new LinearLayout(context);
        mMsisdnEditText = new EditText(context);
        Button btnSetButton = new Button(context);

        RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        container.setLayoutParams(layoutParams1);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setGravity(Gravity.CENTER_HORIZONTAL);

        //title
        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams2.bottomMargin = margin;
        TextView textView1 = new TextView(context);
        textView1.setLayoutParams(layoutParams2);
        textView1.setTextColor(Color.BLACK);
        textView1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        textView1.setText(Resources.getString(76));

        //edittext
        LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        mMsisdnEditText.setLayoutParams(layoutParams3);
        mMsisdnEditText.setTextColor(Color.BLACK);
        mMsisdnEditText.setHintTextColor(Color.GRAY);
        mMsisdnEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        mMsisdnEditText.setHint("08XXXXXXX");
        mMsisdnEditText.setSingleLine(true);
        // Numeric input with the decimal flag, so the keyboard may offer a decimal point; the
        // format is still checked on click.
        mMsisdnEditText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        mMsisdnEditText.setPadding(margin, margin, margin, margin);

        //button
        LinearLayout.LayoutParams layoutParams4 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams4.topMargin = margin;
        btnSetButton.setLayoutParams(layoutParams4);
        btnSetButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        btnSetButton.setText(Resources.getString(77));
        // The dialog handles clicks itself, and since this button is its only clickable view,
        // onClick need not check which view was clicked.
        btnSetButton.setOnClickListener(this);

        container.addView(textView1);
        container.addView(mMsisdnEditText);
        container.addView(btnSetButton);
        return container;
    }

    /**
     * Can be set before or after the dialog is shown, because the field is read only when the
     * button is clicked.
     */
    public void setOnSetMsisdnListener(OnSetMsisdnListener onSetMsisdnListener) {
        this.mOnSetMsisdnListener = onSetMsisdnListener;
    }


    @Override
    public void onClick(View view) {
        String msisdn = mMsisdnEditText.getText().toString();
        if (!UPointUtils.checkMobileNumberFormat(msisdn)) {
            // The dialog stays open so the user can correct the number.
            ToolAlertDialog.alert(getContext(), Resources.getString(75));
        } else {
            if (null != mOnSetMsisdnListener)
                mOnSetMsisdnListener.onSetMsisdn(mMsisdnEditText.getText().toString());
            dismiss();
        }
    }

    /**
     * Receives the text exactly as entered, after it has passed the format check.
     */
    public static interface OnSetMsisdnListener {
        public void onSetMsisdn(String msisdn);
    }

}
