/*
 * Shows a one-button message dialog that simply closes when its confirm text is tapped, with no
 * callback. The caller builds it with a Context and passes the title, body and button text through
 * the same-named void method before showing it. onCreate then binds those strings to the shared
 * message layout.
 */
package com.melsabex.aline.Unit.View;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.melsabex.aline.R;

public class GeneralMessageIOSDialog extends Dialog implements View.OnClickListener {

    private Context context;

    private String title, content;
    private AppCompatTextView tv_title,tv_content,tv_confirm;
    private String bt_txt;

    public GeneralMessageIOSDialog(Context context) {
        super(context);
        this.context = context;
    }

    public void GeneralMessageIOSDialog(String title,String content,String bt_txt){
        this.title = title;
        this.content =content;
        this.bt_txt =bt_txt;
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
        // Touches outside the window no longer close the dialog. The confirm text, or the back
        // key, which Dialog still allows by default, is the way to dismiss it.
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){
            case R.id.tv_confirm:
                dismiss();
                break;
        }
    }
}
