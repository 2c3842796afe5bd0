/*
 * A base activity that keeps the navigation bar hidden and offers shared helpers to subclasses:
 * screen transitions, a network check, a timestamp string, and three kinds of message dialogs.
 * onCreate posts mHideRunnable at once and, on any system UI visibility change, posts it again
 * after 3000 ms; onDestroy removes pending posts. Each dialog helper dismisses and replaces its
 * own field, so one dialog of each kind is tracked per activity, and closeMessageDialog closes two
 * of those kinds.
 */
package com.melsabex.aline.Activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.melsabex.aline.Unit.View.GeneralMessageIOSActionDialog;
import com.melsabex.aline.Unit.View.GeneralMessageIOSDialog;
import com.melsabex.aline.Unit.View.GeneralMessageSelectIOSDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

public class BaseActivity extends AppCompatActivity {

    public GeneralMessageIOSDialog generalMessageDialog;
    public GeneralMessageSelectIOSDialog generalMessageSelectIOSDialog;
    public GeneralMessageIOSActionDialog generalMessageIOSActionDialog;

    /**
     * Static, so one handler is shared by every instance; each onCreate replaces it with a new one
     * bound to the calling thread.
     */
    private static Handler uiHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        uiHandler = new Handler();
        uiHandler.post(mHideRunnable);
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                // Whenever the bars reappear, for example after a user swipe, they are hidden
                // again 3 seconds later.
                uiHandler.postDelayed(mHideRunnable, 3000);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending hide posts so the runnable does not touch this window after destruction.
        uiHandler.removeCallbacks(mHideRunnable);
    }

    /**
     * A null intent finishes this activity instead of starting one; the transition animations are
     * applied in both cases.
     */
    public void startToActivity(Intent cls, int inAnim, int outAnim) {
        if (cls != null) {
            super.startActivity(cls);
        } else {
            finish();
        }
        overridePendingTransition(inAnim, outAnim);
    }

    /**
     * Returns false when there is no active network, and true while connected or still connecting.
     */
    public boolean checkNetWorkStatus(Context context) {
        boolean netstatus = false;
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // 检查网络连接
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        if (info != null) {
            netstatus = info.isConnectedOrConnecting();
        }
        return netstatus;
    }

    /**
     * 关闭消息框
     */
    public void closeMessageDialog() {
        // Only the plain and select dialogs are handled here; the action dialog field is left as
        // it is.
        if (generalMessageDialog != null && generalMessageDialog.isShowing())
            generalMessageDialog.dismiss();

        if (generalMessageSelectIOSDialog != null && generalMessageSelectIOSDialog.isShowing())
            generalMessageSelectIOSDialog.dismiss();
    }

    /***
     * 显示系统消息框
     *
     * @param context
     * @param title
     * @param message
     * @param cancel
     */

    public GeneralMessageIOSDialog showGeneralMessageDialog(Context context, String title, String message, String cancel) {
        // Dismisses a dialog still on screen before its reference is replaced, so it is not left
        // showing with no field pointing to it.
        if (generalMessageDialog != null && generalMessageDialog.isShowing()) {
            generalMessageDialog.dismiss();
        }

        if (generalMessageDialog != null) {
            generalMessageDialog = null;
        }
        // Order matters: the dialog is built, filled with its texts by the same-named method,
        // given a transparent window background, then shown.
        generalMessageDialog = new GeneralMessageIOSDialog(context);
        generalMessageDialog.GeneralMessageIOSDialog(title, message, cancel);
        generalMessageDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        generalMessageDialog.show();

        return generalMessageDialog;
    }

    /***
     * 显示系统消息框
     *
     * @param context
     * @param title
     * @param message
     * @param cancel
     */

    public GeneralMessageIOSActionDialog showGeneralMessageActionDialog(Context context, String title, String message, String cancel) {
        // Same replace-then-show steps as the plain dialog, tracked in a separate field so both
        // can be open at once.
        if (generalMessageIOSActionDialog != null && generalMessageIOSActionDialog.isShowing()) {
            generalMessageIOSActionDialog.dismiss();
        }

        if (generalMessageIOSActionDialog != null) {
            generalMessageIOSActionDialog = null;
        }

        generalMessageIOSActionDialog = new GeneralMessageIOSActionDialog(context);
        generalMessageIOSActionDialog.GeneralMessageIOSActionDialog(title, message, cancel);
        generalMessageIOSActionDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        generalMessageIOSActionDialog.show();

        return generalMessageIOSActionDialog;
    }

    /***
     * 显示系统消息框
     *
     * @param context
     * @param title
     * @param message
     * @param confirm
     * @param cancel
     */

    public GeneralMessageSelectIOSDialog showGeneralMessageSelectDialog(Context context, String title, String message, String confirm, String cancel) {
        // Takes both a confirm and a cancel label; the returned dialog lets the caller act on the
        // choice.
        if (generalMessageSelectIOSDialog != null && generalMessageSelectIOSDialog.isShowing()) {
            generalMessageSelectIOSDialog.dismiss();
        }

        if (generalMessageSelectIOSDialog != null) {
            generalMessageSelectIOSDialog = null;
        }

        generalMessageSelectIOSDialog = new GeneralMessageSelectIOSDialog(context);
        generalMessageSelectIOSDialog.GeneralMessageSelectIOSDialog(title, message, confirm, cancel);
        generalMessageSelectIOSDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        generalMessageSelectIOSDialog.show();

        return generalMessageSelectIOSDialog;
    }

    //获取当前时间
    public String getCurrentTime() {

        // A new formatter on each call means no formatter state is shared between callers; the
        // result uses a 24-hour clock in the default time zone.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return simpleDateFormat.format(new Date());
    }

    /**
     * An instance field, so it is ready before onCreate posts it; it sets only the hide-navigation
     * flag and clears any other UI flags.
     */
    Runnable mHideRunnable = new Runnable() {
        @Override
        public void run() {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    };
}
