/*
 * Shows a one-button message dialog whose confirm tap reports true to a registered callback but
 * leaves the dialog open. The caller builds it with a Context, sets the title, body and button
 * text through the same-named method, registers the callback and then shows it. onCreate inflates
 * the layout and copies the stored strings into the views.
 */
package com.melsabex.aline.Unit.View;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.melsabex.aline.R;

public class GeneralMessageIOSActionDialog extends Dialog implements View.OnClickListener {

    private Context context;

    private String title, content;
    private AppCompatTextView tv_title, tv_content, tv_confirm;
    private String bt_txt;


    private OnMessageActionConfirmClickCallback confirmClickCallback;

    public interface OnMessageActionConfirmClickCallback {
        void onConfirmActionClick(boolean value);
    }

    public void setOnConfirmClickListener(OnMessageActionConfirmClickCallback confirmClickCallback) {
        this.confirmClickCallback = confirmClickCallback;
    }

    public GeneralMessageIOSActionDialog(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * This is an ordinary void method, not a constructor. Call it before the first show(), because
     * onCreate reads these fields only once, when the dialog is created.
     */
    public void GeneralMessageIOSActionDialog(String title, String content, String bt_txt) {
        this.title = title;
        this.content = content;
        this.bt_txt = bt_txt;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_general_ios_message_dialog);

        tv_title = findViewById(R.id.tv_title);
        tv_content = findViewById(R.id.tv_content);
        tv_confirm = findViewById(R.id.tv_confirm);

        tv_confirm.setOnClickListener(this);

        tv_title.setText(title);
        tv_content.setText(content);
        tv_confirm.setText(bt_txt);
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.tv_confirm:
                // A listener must be registered before the tap. The dialog is not dismissed here,
                // so the callback's owner has to close it.
                confirmClickCallback.onConfirmActionClick(true);
                break;
        }
    }
}
