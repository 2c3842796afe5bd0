/*
 * Launch screen that stops with a non-cancelable dialog below Android 10. On Android 10 and above
 * it plays a logo frame animation and, when online, starts the IP lookup and several CallApi
 * requests. When the animation ends, a task posted 2000 ms later opens ChannelActivity, but only
 * if the network is up at that moment. If the device is offline, a dialog is shown and the check
 * at the end of the animation also fails, so the app stays on this screen.
 */
package com.melsabex.aline.Activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.melsabex.aline.AsyncTask.GetIPAsyncTask;
import com.melsabex.aline.Network.CallApi;
import com.melsabex.aline.R;
import com.melsabex.aline.Unit.Info.ApplicationInfo;
import com.melsabex.aline.Unit.Other.CustomFrameAnimation;

public class SplashActivity extends BaseActivity implements CallApi.CallApCallback {

    private AppCompatImageView imgv_logo;

    private AppCompatTextView tv_version;

    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_splash);
        // Returning here skips initWidget and the network calls, so below Android 10 only the
        // dialog runs.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            showUpdateDialog();
            return;
        }

        initWidget();
        checkNetworkAndProceed();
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
        // A screen that is gone opens no home screen.
        handler.removeCallbacksAndMessages(null);

        System.gc();
    }

    //////////////////////////////////////  方法  //////////////////////////////////////

    private void initWidget() {
        imgv_logo = findViewById(R.id.imgv_logo);
        tv_version = findViewById(R.id.tv_version);
        // The version name is shown with a "v " prefix.
        String version = "v " + ApplicationInfo.getVersionName(this);
        tv_version.setText(version);

        Intent intent = new Intent(SplashActivity.this, ChannelActivity.class);

        // Frames come from getRes, in the order of the logo array.
        CustomFrameAnimation animation = new CustomFrameAnimation(imgv_logo, getRes(), 125, false);
        animation.setAnimationListener(new CustomFrameAnimation.AnimationListener() {
            @Override
            public void onAnimationStart() {
            }

            @Override
            public void onAnimationRepeat() {

            }

            @Override
            public void onAnimationEnd() {
                // The network is checked again when the delay ends, because it may have dropped
                // since onCreate.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (checkNetWorkStatus(SplashActivity.this)) {
                            startToActivity(intent, R.anim.animation_slide_right_in, R.anim.animation_slide_no);
                            finish();
                        }
                    }
                }, 2000);
            }
        });

    }

    /**
     * The IP lookup runs asynchronously alongside the CallApi requests, which are sent only after
     * this activity is registered as the callback; getCallStatus ignores the results.
     */
    private void checkNetworkAndProceed() {
        if (checkNetWorkStatus(this)) {
            GetIPAsyncTask getIPAsyncTask = new GetIPAsyncTask();
            getIPAsyncTask.execute(this);
            CallApi callApi = new CallApi();

            callApi.setCallApiCallback(this);

            CallApi.getAdvertisements();
            CallApi.newAppLog();
            CallApi.getAppVersion();
        } else {
            showGeneralMessageDialog(this, "網路異常", "網路連線異常，請確認網路連線狀態", "確認");
        }
    }

    /**
     * The dialog can be left only through its button, which finishes the activity.
     */
    private void showUpdateDialog() {
        new AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage("此裝置版本低於 Android 10，請將裝置更新至最新版本後繼續使用。")
                .setCancelable(false)
                .setPositiveButton("確認", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .show();

    }
    /**
     * Reads each frame's resource id from the logo array, with -1 for an entry that is not a
     * resource. The TypedArray is recycled once all ids are copied out.
     */
    private int[] getRes() {
        TypedArray mArrayIcons = getResources().obtainTypedArray(R.array.logo_array);
        int length = mArrayIcons.length();

        int[] icons = new int[length];
        for (int i = 0; i < length; i++) {
            icons[i] = mArrayIcons.getResourceId(i, -1);
        }
        mArrayIcons.recycle();
        return icons;
    }

    //////////////////////////////////////  CallApi回應  //////////////////////////////////////


    @Override
    public void getCallStatus(int callType, boolean success) {

    }
}
