/*
 * Shows a two-button dialog in which confirm notifies the registered callback with true and then
 * closes, while cancel only closes, with no callback. The caller builds it with a Context, sets
 * the title, body and both button texts through the same-named void method, registers the listener
 * and shows it. onCreate then binds the strings to a separate select layout.
 */
package com.melsabex.aline.Unit.View;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.melsabex.aline.R;

public class GeneralMessageSelectIOSDialog extends Dialog implements View.OnClickListener {

    private Context context;

    private String title, content;
    private AppCompatTextView tv_title, tv_content, tv_confirm, tv_cancel;
    private String confirm_txt, cancel_txt;


    private OnMessageSelectConfirmClickCallback confirmClickCallback;

    public interface OnMessageSelectConfirmClickCallback {
        void onConfirmClick(boolean value);
    }

    public void setOnConfirmClickListener(OnMessageSelectConfirmClickCallback confirmClickCallback) {
        this.confirmClickCallback = confirmClickCallback;
    }

    public GeneralMessageSelectIOSDialog(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * This is a plain method rather than a constructor. It must run before the first show(), since
     * onCreate copies these four fields into the views only when the dialog is created.
     */
    public void GeneralMessageSelectIOSDialog(String title, String content, String confirm_txt, String cancel_txt) {
        this.title = title;
        this.content = content;
        this.confirm_txt = confirm_txt;
        this.cancel_txt = cancel_txt;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_general_ios_select_message_dialog);

        tv_title = findViewById(R.id.tv_title);
        tv_content = findViewById(R.id.tv_content);
        tv_confirm = findViewById(R.id.tv_confirm);
        tv_cancel = findViewById(R.id.tv_cancel);

        tv_cancel.setOnClickListener(this);
        tv_confirm.setOnClickListener(this);

        tv_title.setText(title);
        tv_content.setText(content);
        tv_confirm.setText(confirm_txt);
        tv_cancel.setText(cancel_txt);
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.tv_confirm:
                // The callback runs before dismiss(), so it sees the dialog still showing. A
                // listener must be set before confirm is tapped.
                confirmClickCallback.onConfirmClick(true);
                dismiss();
                break;
            case R.id.tv_cancel:
                dismiss();
                break;
        }
    }
}
