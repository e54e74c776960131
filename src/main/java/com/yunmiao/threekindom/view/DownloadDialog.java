/*
 * Shows a dialog with no title whose message, button text and click listener are stored by the
 * setters and copied into the layout in onCreate. Since Dialog calls onCreate once, when the
 * dialog is first built, the setters take effect only if called before the first show.
 */
package com.yunmiao.threekindom.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.mover.twyw.R;

/**
 * The download prompt: a message and one button.
 */
public class DownloadDialog extends Dialog {

    public interface onDownloadOnclickListener {
        void onDownloadClick();
    }

    private String message;
    private String buttonText;
    private onDownloadOnclickListener listener;

    public DownloadDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature must be requested before setContentView adds content, or the window
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_download);
        ((TextView) findViewById(R.id.message)).setText(message);
        Button button = findViewById(R.id.download);
        button.setText(buttonText);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, a click does nothing and the dialog stays open.
                if (listener != null) {
                    listener.onDownloadClick();
                }
            }
        });
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setDownloadOnclickListener(String text, onDownloadOnclickListener listener) {
        this.buttonText = text;
        this.listener = listener;
    }
}
