/*
 * Shows the channel selection screen: six image buttons, an advertisement banner, and version and
 * network checks that gate playback. A channel click compares the remote version code with the
 * installed one, then either shows an update dialog or starts BuildePlayURLAsyncTask with the
 * shared IP and a channel code. As the BuildPlayURLResponse, statusFinish opens PlayerActivity and
 * statusFail retries the IP lookup. State is shared through static fields in Constants (IP,
 * VERSIONCODE, Ad_ArrayList, isShowUpdateDialog), and the banner is refilled from getCallStatus
 * and onWindowFocusChanged through setBannerView, which picks image paths by the banner's aspect
 * ratio.
 */
package com.melsabex.aline.Activity;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import cn.bingoogolapple.bgabanner.BGABanner;

import com.bumptech.glide.Glide;
import com.melsabex.aline.AsyncTask.BuildePlayURLAsyncTask;
import com.melsabex.aline.AsyncTask.GetIPAsyncTask;
import com.melsabex.aline.Interface.BuildPlayURLResponse;
import com.melsabex.aline.Network.CallApi;
import com.melsabex.aline.R;
import com.melsabex.aline.Unit.Constants;
import com.melsabex.aline.Unit.Info.ApplicationInfo;
import com.melsabex.aline.Unit.View.GeneralMessageIOSActionDialog;
import com.melsabex.aline.Unit.View.GeneralMessageSelectIOSDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the listener for its own views and dialogs: click handling, the exit confirmation, the
 * CallApi result callback, the update dialog confirmation and the play URL result all land in this
 * one class, so each callback method below is wired by passing this.
 */
public class ChannelActivity extends BaseActivity implements View.OnClickListener, GeneralMessageSelectIOSDialog.OnMessageSelectConfirmClickCallback,
                                        CallApi.CallApCallback, GeneralMessageIOSActionDialog.OnMessageActionConfirmClickCallback, BuildPlayURLResponse{
    /**
     * Holds the activity itself, assigned in onCreate; it is the context handed to each
     * BuildePlayURLAsyncTask.
     */
    public Context context;
    
    private boolean isSonyDevice = false;
    
    private ConstraintLayout constranintlayout;
    private AppCompatImageView imgv_live, imgv_sunshine, imgv_guide, imgv_spring, imgv_zengang, imgv_aline;
    private BGABanner banner_view;
 
    /**
     * Holds the most recently shown update dialog so onConfirmActionClick can dismiss it; each new
     * update dialog replaces the reference.
     */
    private GeneralMessageIOSActionDialog generalMessageIOSActionDialog;

    /**
     * Each channel click that reaches playback stores a new task here, replacing the previous
     * reference.
     */
    public BuildePlayURLAsyncTask buildePlayURLAsyncTask;
    /**
     * Replaced on every IP lookup started from onStart, onClick or statusFail.
     */
    public GetIPAsyncTask getIPAsyncTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be assigned before any click can happen, because the play URL tasks are constructed
        // with this field.
        context = this;
        
        // The layout is chosen by device brand; both layouts must provide the same view ids, since
        // initWidget looks them up without checking which layout is in use.
        if(ApplicationInfo.getDeviceBrand().equals("Sony"))
        {
            isSonyDevice = true;
            setContentView(R.layout.layout_sony_channel);
        }
        else
        {
            setContentView(R.layout.layout_channel);
        }
       
        // Only suggests a collection to the runtime; nothing here depends on whether it runs.
        System.gc();
        // Runs after setContentView, because every findViewById in initWidget needs the inflated
        // layout.
        initWidget();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The callback is registered on this new instance, while the advertisement fetch below
        // goes through a static CallApi method.
        CallApi callApi = new CallApi();
        callApi.setCallApiCallback(this);
        // An IP lookup starts only when Constants.IP is still empty and the network is up; with no
        // network a message dialog is shown instead, and with an IP already known nothing happens.
        if(Constants.IP.equalsIgnoreCase("") && checkNetWorkStatus(this)){
            getIPAsyncTask = new GetIPAsyncTask();
            getIPAsyncTask.execute(this);
        }
        else if(!checkNetWorkStatus(this)){
            showGeneralMessageDialog(this,"\u7db2\u8def\u7570\u5e38","\u7db2\u8def\u9023\u7dda\u7570\u5e38\uff0c\u8acb\u78ba\u8a8d\u7db2\u8def\u9023\u7dda\u72c0\u614b","\u78ba\u8a8d");
        }
        // Ads are fetched only while the shared list is empty, so returning to this screen reuses
        // the ads already loaded.
        if(Constants.Ad_ArrayList.size()<1){
            CallApi.getAdvertisements();
        }
        // An empty VERSIONCODE means no remote version is known yet, and the whole check is
        // skipped. Both strings must parse as integers; parseInt throws NumberFormatException
        // otherwise.
        if(!Constants.VERSIONCODE.equals("")){
            if(!Constants.VERSIONCODE.equals(ApplicationInfo.getVersionCode(this))){
                int versionCode = Integer.parseInt(ApplicationInfo.getVersionCode(this));
                int updateVersionCode = Integer.parseInt(Constants.VERSIONCODE);
                // Only a strictly higher remote code counts as an update. Example: installed "12",
                // remote "13" gives true; remote "11" differs but gives false, so no dialog.
                boolean isUpdate = updateVersionCode > versionCode;
                // The static flag is set before the dialog is shown, so later onStart calls skip
                // it while the flag stays true; the channel clicks below do not check this flag
                // and show the dialog on every click.
                if(!Constants.isShowUpdateDialog && isUpdate){
                    Constants.isShowUpdateDialog = true;
                    generalMessageIOSActionDialog = showGeneralMessageActionDialog(this,"\u7248\u672c\u66f4\u65b0","\u8acb\u5230\u5546\u5e97\u66f4\u65b0\u81f3\u6700\u65b0\u7248\u672c","\u78ba\u8a8d");
                    generalMessageIOSActionDialog.setOnConfirmClickListener(this);
                }
            }
        }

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
        System.gc();
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back behaviour: the activity is not finished here, only after the
        // user confirms in this dialog (see onConfirmClick).
        GeneralMessageSelectIOSDialog generalMessageSelectIOSDialog = showGeneralMessageSelectDialog(this,"\u95dc\u9589\u7a0b\u5f0f",
                "\u78ba\u5b9a\u8981\u7d50\u675f\u61c9\u7528\u7a0b\u5f0f\uff1f",
                "\u78ba\u8a8d","\u53d6\u6d88");
        generalMessageSelectIOSDialog.setOnConfirmClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The live button opens an external page directly; each of the other five buttons runs the
        // same version and network gate and differs only in the channel code it passes: "2", "5",
        // "7", "8" or "1".
        switch (view.getId()){
            case R.id.imgv_live:
                // Logs with a fixed channel number before leaving the app through an ACTION_VIEW
                // intent; no version or network check is made for this button.
                CallApi.newChannelLog(6);
                Intent liveIntent = new Intent();
                liveIntent.setAction(Intent.ACTION_VIEW);
                liveIntent.setData(Uri.parse("https://www.facebook.com/examplestation"));
                startActivity(liveIntent);
                break;
            case R.id.imgv_sunshine:
                // Three paths reach the same playback code: no remote version known, a remote
                // version equal to the installed one, or a remote version that is not higher.
                if(!Constants.VERSIONCODE.equals("")){
                    if(!Constants.VERSIONCODE.equals(ApplicationInfo.getVersionCode(this))){
                        int versionCode = Integer.parseInt(ApplicationInfo.getVersionCode(this));
                        int updateVersionCode = Integer.parseInt(Constants.VERSIONCODE);
                        boolean isUpdate = updateVersionCode > versionCode;
                        if(isUpdate){
                            generalMessageIOSActionDialog = showGeneralMessageActionDialog(this,"\u7248\u672c\u66f4\u65b0","\u8acb\u5230\u5546\u5e97\u66f4\u65b0\u81f3\u6700\u65b0\u7248\u672c","\u78ba\u8a8d");
                            generalMessageIOSActionDialog.setOnConfirmClickListener(this);
                        }
                        else{
                            // Playback needs both a known IP and a working network. The parameter
                            // array is the IP followed by the channel code.
                            if(!Constants.IP.equalsIgnoreCase("") && checkNetWorkStatus(this)
                                ) {
                                        String[] setParams = {Constants.IP,"2"};
                                        buildePlayURLAsyncTask = new BuildePlayURLAsyncTask(context);
                                        buildePlayURLAsyncTask.execute(setParams);
                            }
                            else{
                                // When the IP is missing, a lookup is started, and the message
                                // dialog is still shown, even if the network is up; the user has
                                // to click again once the lookup has filled Constants.IP.
                                if(Constants.IP.equalsIgnoreCase("")){
                                    getIPAsyncTask = new GetIPAsyncTask();
                                    getIPAsyncTask.execute(this);
                                }
                                showGeneralMessageDialog(this,"\u7db2\u8def\u7570\u5e38","\u7db2\u8def\u9023\u7dda\u7570\u5e38\uff0c\u8acb\u78ba\u8a8d\u7db2\u8def\u9023\u7dda\u72c0\u614b","\u78ba\u8a8d");
                            }
                        }

                    }
                    else{
                        if(!Constants.IP.equalsIgnoreCase("") && checkNetWorkStatus(this)
                        ) {
                            String[] setParams = {Constants.IP,"2"};
                            buildePlayURLAsyncTask = new BuildePlayURLAsyncTask(context);
                            buildePlayURLAsyncTask.execute(setParams);
                        }
                        else{
                            if(Constants.IP.equalsIgnoreCase("")){
                                getIPAsyncTask = new GetIPAsyncTask();
                                getIPAsyncTask.execute(this);
                            }
                            showGeneralMessageDialog(this,"\u7db2\u8def\u7570\u5e38","\u7db2\u8def\u9023\u7dda\u7570\u5e38\uff0c\u8acb\u78ba\u8a8d\u7db2\u8def\u9023\u7dda\u72c0\u614b","\u78ba\u8a8d");
                        }
                    }
                }
                else{
                    if(!Constants.IP.equalsIgnoreCase("") && checkNetWorkStatus(this)
                    ) {
                        String[] setParams = {Constants.IP,"2"};
                        buildePlayURLAsyncTask = new BuildePlayURLAsyncTask(context);
                        buildePlayURLAsyncTask.execute(setParams);
                    }
                    else{
                        if(Constants.IP.equalsIgnoreCase("")){
                            getIPAsyncTask = new GetIPAsyncTask();
                            getIPAsyncTask.execute(this);
                        }
                        showGeneralMessageDialog(this,"\u7db2\u8def\u7570\u5e38","\u7db2\u8def\u9023\u7dda\u7570\u5e38\uff0c\u8acb\u78ba\u8a8d\u7db2\u8def\u9023\u7dda\u72c0\u614b","\u78ba\u8a8d");
                    }
                }

                break;
            // Same gate as the sunshine button; only the channel code "5" differs.
            case R.id.imgv_guide:
                if(!Constants.VERSIONCODE.equals("")){
                    if(!Constants.VERSIONCODE.equals(ApplicationInfo.getVersionCode(this))){
                        int versionCode = Integer.parseInt(ApplicationInfo.getVersionCode(this));
                        int updateVersionCode = Integer.parseInt(Constants.VERSIONCODE);
                        boolean isUpdate = updateVersionCode > versionCode;
                        if(isUpdate){
                            generalMessageIOSActionDialog = showGeneralMessageActionDialog(this,"\u7248\u672c\u66f4\u65b0","\u8acb\u5230\u5546\u5e97\u66f4\u65b0\u81f3\u6700\u65b0\u7248\u672c","\u78ba\u8a8d");
                            generalMessageIOSActionDialog.setOnConfirmClickListener(this);
                        }
                        else{
                            if(!Constants.IP.equalsIgnoreCase("") && checkNetWorkStatus(this)
                            ) {
                                String[] setParams = {Constants.IP,"5"};
                                buildePlayURLAsyncTask = new BuildePlayURLAsyncTask(context);
                                buildePlayURLAsyncTask.execute(setParams);
                            }
                            else{
                                if(Constants.IP.equalsIgnoreCase("")){
                                    getIPAsyncTask = new GetIPAsyncTask();
                                    getIPAsyncTask.execute(this);
                                }
                                showGeneralMessageDialog(this,"\u7db2\u8def\u7570\u5e38","\u7db2\u8def\u9023\u7dda\u7570\u5e38\uff0c\u8acb\u78ba\u8a8d\u7db2\u8def\u9023\u7dda\u72c0\u614b","\u78ba\u8a8d");
                            }
                        }

                    }
                    else{
                        if(!Constants.IP.equalsIgnoreCase("") && checkNetWorkStatus(this)
                        ) {
                            String[] setParams = {Constants.IP,"5"};
                            buildePlayURLAsyncTask = new BuildePlayURLAsyncTask(context);
                            buildePlayURLAsyncTask.execute(setParams);
                        }
                        else{
                            if(Constants.IP.equalsIgnoreCase("")){
                                getIPAsyncTask = new GetIPAsyncTask();
                                getIPAsyncTask.execute(this);
                            }
                            showGeneralMessageDialog(this,"\u7db2\u8def\u7570\u5e38","\u7db2\u8def\u9023\u7dda\u7570\u5e38\uff0c\u8acb\u78ba\u8a8d\u7db2\u8def\u9023\u7dda\u72c0\u614b","\u78ba\u8a8d");
                        }
                    }
                }
                else{
                    if(!Constants.IP.equalsIgnoreCase("") && checkNetWorkStatus(this)
                    ) {
                        String[] setParams = {Constants.IP,"5"};
                        buildePlayURLAsyncTask = new BuildePlayURLAsyncTask(context);
                        buildePlayURLAsyncTask.execute(setParams);
                    }
                    else{
                        if(Constants.IP.equalsIgnoreCase("")){
                            getIPAsyncTask = new GetIPAsyncTask();
                            getIPAsyncTask.execute(this);
                        }
                        showGeneralMessageDialog(this,"\u7db2\u8def\u7570\u5e38","\u7db2\u8def\u9023\u7dda\u7570\u5e38\uff0c\u8acb\u78ba\u8a8d\u7db2\u8def\u9023\u7dda\u72c0\u614b","\u78ba\u8a8d");
                    }
                }

                break;
            // Same gate as the sunshine button; only the channel code "7" differs.
            case R.id.imgv_spring:
                if(!Constants.VERSIONCODE.equals("")){
                    if(!Constants.VERSIONCODE.equals(ApplicationInfo.getVersionCode(this))){
                        int versionCode = Integer.parseInt(ApplicationInfo.getVersionCode(this));
                        int updateVersionCode = Integer.parseInt(Constants.VERSIONCODE);
                        boolean isUpdate = updateVersionCode > versionCode;
                        if(isUpdate){
                            generalMessageIOSActionDialog = showGeneralMessageActionDialog(this,"\u7248\u672c\u66f4\u65b0","\u8acb\u5230\u5546\u5e97\u66f4\u65b0\u81f3\u6700\u65b0\u7248\u672c","\u78ba\u8a8d");
                            generalMessageIOSActionDialog.setOnConfirmClickListener(this);
                        }
                        else{
                            if(!Constants.IP.equalsIgnoreCase("") && checkNetWorkStatus(this)
                            ) {
                                String[] setParams = {Constants.IP,"7"};
                                buildePlayURLAsyncTask = new BuildePlayURLAsyncTask(context);
                                buildePlayURLAsyncTask.execute(setParams);
                            }
                            else{
                                if(Constants.IP.equalsIgnoreCase("")){
                                    getIPAsyncTask = new GetIPAsyncTask();
                                    getIPAsyncTask.execute(this);
                                }
                                showGeneralMessageDialog(this,"\u7db2\u8def\u7570\u5e38","\u7db2\u8def\u9023\u7dda\u7570\u5e38\uff0c\u8acb\u78ba\u8a8d\u7db2\u8def\u9023\u7dda\u72c0\u614b","\u78ba\u8a8d");
                            }
                        }

                    }
                    else{
                        if(!Constants.IP.equalsIgnoreCase("") && checkNetWorkStatus(this)
                        ) {
                            String[] setParams = {Constants.IP,"7"};
                            buildePlayURLAsyncTask = new BuildePlayURLAsyncTask(context);
                            buildePlayURLAsyncTask.execute(setParams);
                        }
                        else{
                            if(Constants.IP.equalsIgnoreCase("")){
                                getIPAsyncTask = new GetIPAsyncTask();
                                getIPAsyncTask.execute(this);
                            }
                            showGeneralMessageDialog(this,"\u7db2\u8def\u7570\u5e38","\u7db2\u8def\u9023\u7dda\u7570\u5e38\uff0c\u8acb\u78ba\u8a8d\u7db2\u8def\u9023\u7dda\u72c0\u614b","\u78ba\u8a8d");
                        }
                    }
                }
                else{
                    if(!Constants.IP.equalsIgnoreCase("") && checkNetWorkStatus(this)
                    ) {
                        String[] setParams = {Constants.IP,"7"};
                        buildePlayURLAsyncTask = new BuildePlayURLAsyncTask(context);
                        buildePlayURLAsyncTask.execute(setParams);
                    }
                    else{
                        if(Constants.IP.equalsIgnoreCase("")){
                            getIPAsyncTask = new GetIPAsyncTask();
                            getIPAsyncTask.execute(this);
                        }
                        showGeneralMessageDialog(this,"\u7db2\u8def\u7570\u5e38","\u7db2\u8def\u9023\u7dda\u7570\u5e38\uff0c\u8acb\u78ba\u8a8d\u7db2\u8def\u9023\u7dda\u72c0\u614b","\u78ba\u8a8d");
                    }
                }
                break;
            // Same gate as the sunshine button; only the channel code "8" differs.
            case R.id.imgv_zengang:
                if(!Constants.VERSIONCODE.equals("")){
                    if(!Constants.VERSIONCODE.equals(ApplicationInfo.getVersionCode(this))){
                        int versionCode = Integer.parseInt(ApplicationInfo.getVersionCode(this));
                        int updateVersionCode = Integer.parseInt(Constants.VERSIONCODE);
                        boolean isUpdate = updateVersionCode > versionCode;
                        if(isUpdate){
                            generalMessageIOSActionDialog = showGeneralMessageActionDialog(this,"\u7248\u672c\u66f4\u65b0","\u8acb\u5230\u5546\u5e97\u66f4\u65b0\u81f3\u6700\u65b0\u7248\u672c","\u78ba\u8a8d");
                            generalMessageIOSActionDialog.setOnConfirmClickListener(this);
                        }
                        else{
                            if(!Constants.IP.equalsIgnoreCase("") && checkNetWorkStatus(this)
                            ) {
                                String[] setParams = {Constants.IP,"8"};
                                buildePlayURLAsyncTask = new BuildePlayURLAsyncTask(context);
                                buildePlayURLAsyncTask.execute(setParams);
                            }
                            else{
                                if(Constants.IP.equalsIgnoreCase("")){
                                    getIPAsyncTask = new GetIPAsyncTask();
                                    getIPAsyncTask.execute(this);
                                }
                                showGeneralMessageDialog(this,"\u7db2\u8def\u7570\u5e38","\u7db2\u8def\u9023\u7dda\u7570\u5e38\uff0c\u8acb\u78ba\u8a8d\u7db2\u8def\u9023\u7dda\u72c0\u614b","\u78ba\u8a8d");
                            }
                        }

                    }
                    else{
                        if(!Constants.IP.equalsIgnoreCase("") && checkNetWorkStatus(this)
                        ) {
                            String[] setParams = {Constants.IP,"8"};
                            buildePlayURLAsyncTask = new BuildePlayURLAsyncTask(context);
                            buildePlayURLAsyncTask.execute(setParams);
                        }
                        else{
                            if(Constants.IP.equalsIgnoreCase("")){
                                getIPAsyncTask = new GetIPAsyncTask();
                                getIPAsyncTask.execute(this);
                            }
                            showGeneralMessageDialog(this,"\u7db2\u8def\u7570\u5e38","\u7db2\u8def\u9023\u7dda\u7570\u5e38\uff0c\u8acb\u78ba\u8a8d\u7db2\u8def\u9023\u7dda\u72c0\u614b","\u78ba\u8a8d");
                        }
                    }
                }
                else{
                    if(!Constants.IP.equalsIgnoreCase("") && checkNetWorkStatus(this)
                    ) {
                        String[] setParams = {Constants.IP,"8"};
                        buildePlayURLAsyncTask = new BuildePlayURLAsyncTask(context);
                        buildePlayURLAsyncTask.execute(setParams);
                    }
                    else{
                        if(Constants.IP.equalsIgnoreCase("")){
                            getIPAsyncTask = new GetIPAsyncTask();
                            getIPAsyncTask.execute(this);
                        }
                        showGeneralMessageDialog(this,"\u7db2\u8def\u7570\u5e38","\u7db2\u8def\u9023\u7dda\u7570\u5e38\uff0c\u8acb\u78ba\u8a8d\u7db2\u8def\u9023\u7dda\u72c0\u614b","\u78ba\u8a8d");
                    }
                }
                break;
            // Same gate as the sunshine button; only the channel code "1" differs.
            case R.id.imgv_aline:
                if(!Constants.VERSIONCODE.equals("")){
                    if(!Constants.VERSIONCODE.equals(ApplicationInfo.getVersionCode(this))){
                        int versionCode = Integer.parseInt(ApplicationInfo.getVersionCode(this));
                        int updateVersionCode = Integer.parseInt(Constants.VERSIONCODE);
                        boolean isUpdate = updateVersionCode > versionCode;
                        if(isUpdate){
                            generalMessageIOSActionDialog = showGeneralMessageActionDialog(this,"\u7248\u672c\u66f4\u65b0","\u8acb\u5230\u5546\u5e97\u66f4\u65b0\u81f3\u6700\u65b0\u7248\u672c","\u78ba\u8a8d");
                            generalMessageIOSActionDialog.setOnConfirmClickListener(this);
                        }
                        else{
                            if(!Constants.IP.equalsIgnoreCase("") && checkNetWorkStatus(this)
                            ) {
                                String[] setParams = {Constants.IP,"1"};
                                buildePlayURLAsyncTask = new BuildePlayURLAsyncTask(context);
                                buildePlayURLAsyncTask.execute(setParams);
                            }
                            else{
                                if(Constants.IP.equalsIgnoreCase("")){
                                    getIPAsyncTask = new GetIPAsyncTask();
                                    getIPAsyncTask.execute(this);
                                }
                                showGeneralMessageDialog(this,"\u7db2\u8def\u7570\u5e38","\u7db2\u8def\u9023\u7dda\u7570\u5e38\uff0c\u8acb\u78ba\u8a8d\u7db2\u8def\u9023\u7dda\u72c0\u614b","\u78ba\u8a8d");
                            }
                        }

                    }
                    else{
                        if(!Constants.IP.equalsIgnoreCase("") && checkNetWorkStatus(this)
                        ) {
                            String[] setParams = {Constants.IP,"1"};
                            buildePlayURLAsyncTask = new BuildePlayURLAsyncTask(context);
                            buildePlayURLAsyncTask.execute(setParams);
                        }
                        else{
                            if(Constants.IP.equalsIgnoreCase("")){
                                getIPAsyncTask = new GetIPAsyncTask();
                                getIPAsyncTask.execute(this);
                            }
                            showGeneralMessageDialog(this,"\u7db2\u8def\u7570\u5e38","\u7db2\u8def\u9023\u7dda\u7570\u5e38\uff0c\u8acb\u78ba\u8a8d\u7db2\u8def\u9023\u7dda\u72c0\u614b","\u78ba\u8a8d");
                        }
                    }
                }
                else{
                    if(!Constants.IP.equalsIgnoreCase("") && checkNetWorkStatus(this)
                    ) {
                        String[] setParams = {Constants.IP,"1"};
                        buildePlayURLAsyncTask = new BuildePlayURLAsyncTask(context);
                        buildePlayURLAsyncTask.execute(setParams);
                    }
                    else{
                        if(Constants.IP.equalsIgnoreCase("")){
                            getIPAsyncTask = new GetIPAsyncTask();
                            getIPAsyncTask.execute(this);
                        }
                        showGeneralMessageDialog(this,"\u7db2\u8def\u7570\u5e38","\u7db2\u8def\u9023\u7dda\u7570\u5e38\uff0c\u8acb\u78ba\u8a8d\u7db2\u8def\u9023\u7dda\u72c0\u614b","\u78ba\u8a8d");
                    }
                }
                break;
            default:
                break;
        }
    }
    
    /**
     * Logs the channel and opens PlayerActivity with the channel number under "channel" and the
     * stream URL under "m3u8url"; startToActivity comes from BaseActivity and receives the enter
     * and exit animations.
     */
    public void setPlayer(int channel , String url){
        CallApi.newChannelLog(channel);
        Intent mintent = new Intent(this, PlayerActivity.class);
        mintent.putExtra("channel",channel);
        mintent.putExtra("m3u8url",url);
        startToActivity(mintent, R.anim.animation_slide_right_in, R.anim.animation_slide_no);
    }

    private void initWidget(){
        imgv_live = this.findViewById(R.id.imgv_live);
        imgv_sunshine = this.findViewById(R.id.imgv_sunshine);
        imgv_guide = this.findViewById(R.id.imgv_guide);
        imgv_spring = this.findViewById(R.id.imgv_spring);
        imgv_zengang = this.findViewById(R.id.imgv_zengang);
        imgv_aline = this.findViewById(R.id.imgv_aline);
        banner_view = this.findViewById(R.id.banner_view);
        constranintlayout = this.findViewById(R.id.constranintlayout);
        // Pads the top of the root layout by the status bar height so content starts below the
        // status bar.
        constranintlayout.setPadding(0,ApplicationInfo.getStatusBarHeight(this), 0, 0);

        imgv_live.setOnClickListener(this);
        imgv_sunshine.setOnClickListener(this);
        imgv_guide.setOnClickListener(this);
        imgv_spring.setOnClickListener(this);
        imgv_zengang.setOnClickListener(this);
        imgv_aline.setOnClickListener(this);

        // Each banner model is an image URL string built by setBannerView; Glide shows the local
        // banner drawable while it loads and also when the load fails.
        banner_view.setAdapter(new BGABanner.Adapter<ImageView, String>() {
            @Override
            public void fillBannerItem(BGABanner banner, ImageView itemView, String model, int position) {
                Glide.with(ChannelActivity.this)
                        .load(model)
                        .placeholder(R.drawable.banner)
                        .error(R.drawable.banner)
                        .centerCrop()
                        .dontAnimate()
                        .into(itemView);
            }
        });
        // Decided once, at creation, from the ad count at that moment: with exactly one ad, auto
        // play is turned off. Ads that arrive later do not change this setting.
        if(Constants.Ad_ArrayList.size() == 1){
            banner_view.setAutoPlayAble(false);
        }

        // Banner positions index straight into Constants.Ad_ArrayList, which holds because
        // setBannerView adds one URL per ad in list order.
        banner_view.setDelegate(new BGABanner.Delegate<ImageView, String>() {
            @Override
            public void onBannerItemClick(BGABanner banner, ImageView itemView, String model, int position) {
                // Any exception from looking up or opening the ad, such as a position beyond the
                // current list or no app to handle the URI, is caught here and replaced by a
                // message dialog.
                try {
                    getBannerDetail(banner, itemView, model, position);
                }catch (Exception e){
                    e.printStackTrace();
                    showGeneralMessageDialog(ChannelActivity.this,"\u5ee3\u544a","\u5c1a\u7121\u8cc7\u6599\u9023\u7d50","\u78ba\u8a8d");
                }
            }
        });

        // From API 33 the notification permission must be requested at runtime; it is asked for
        // only while not yet granted, with request code 1001.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.POST_NOTIFICATIONS},
                        1001);
            }
        }
    }

    /**
     * Logs the ad by id before checking its link, so an ad with no link is still logged and then
     * answered with a message dialog.
     */
    private void getBannerDetail(BGABanner banner, ImageView itemView, String model, int position) throws Exception {
        // An empty list returns without logging or showing anything.
        if(Constants.Ad_ArrayList.size()<1){
            return;
        }
        String resultURL = Constants.Ad_ArrayList.get(position).getLink();
        CallApi.newAdLog(Constants.Ad_ArrayList.get(position).getId());
        if(resultURL != null && !resultURL.equalsIgnoreCase("")){
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(resultURL));
            startActivity(intent);
        }
        else{
            showGeneralMessageDialog(ChannelActivity.this,"\u5ee3\u544a","\u5c1a\u7121\u8cc7\u6599\u9023\u7d50","\u78ba\u8a8d");
        }
    }

    @Override
    public void onConfirmClick(boolean isClick) {
        finish();
    }

    @Override
    public void getCallStatus(int callCode, boolean status) {
        if(callCode == 1){
            if(status){
                try {
                    // If the ratio check throws, the standard layout is used as a fallback.
                    if(((double)banner_view.getHeight()/banner_view.getWidth()) < 0.7){
                        setBannerView(false);
                    }
                    else{
                        setBannerView(true);
                    }
                }catch (Exception e){
                    setBannerView(true);
                    e.printStackTrace();
                }
            }
            else{
                banner_view.setData(null, ImageView.ScaleType.FIT_XY, R.drawable.banner);
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if(((double)banner_view.getHeight()/banner_view.getWidth()) < 0.7){
            setBannerView(false);
        }
        else{
            setBannerView(true);
        }
    }

    // Standard size prefers photo1, the wide layout prefers photo2; each falls back to the other.
    private void setBannerView(boolean isStandardSize){
        // Built in Ad_ArrayList order, one entry per ad, so a banner position matches the ad at
        // the same index in getBannerDetail. An empty ad list produces an empty list here.
        List mList = new ArrayList();
        boolean hasEmpty = false;
        if(isStandardSize){
            for(int i = 0 ; i < Constants.Ad_ArrayList.size(); i++){
                String photo;
                // An image file name that is null or empty counts as missing, and the other size's
                // file name is used under its own folder path.
                if(Constants.Ad_ArrayList.get(i).getPhoto1() != null && !Constants.Ad_ArrayList.get(i).getPhoto1().equalsIgnoreCase("")){
                    photo = "https://app.broadcaster.example/storage/images/standard/"+Constants.Ad_ArrayList.get(i).getPhoto1();
                }
                else{
                    photo = "https://app.broadcaster.example/storage/images/special/"+Constants.Ad_ArrayList.get(i).getPhoto2();
                }
                if(photo.equals("")){
                    hasEmpty = true;
                }

                mList.add(photo);
            }
        }
        else{
            for(int i = 0 ; i < Constants.Ad_ArrayList.size(); i++){
                String photo;
                if(Constants.Ad_ArrayList.get(i).getPhoto2() != null && !Constants.Ad_ArrayList.get(i).getPhoto2().equalsIgnoreCase("")){
                    photo = "https://app.broadcaster.example/storage/images/special/"+Constants.Ad_ArrayList.get(i).getPhoto2();
                }
                else{
                    photo = "https://app.broadcaster.example/storage/images/standard/"+Constants.Ad_ArrayList.get(i).getPhoto1();
                }
                if(photo.equals("")){
                    hasEmpty = true;
                }
                mList.add(photo);
            }
        }
        // An empty entry triggers a new advertisement fetch and leaves the banner unchanged;
        // otherwise the banner gets the whole list with the item layout.
        if(hasEmpty){
            CallApi.getAdvertisements();
        }
        else{
            banner_view.setData(R.layout.layout_item_fresco_imageview, mList, null);
        }
    }

    @Override
    public void onConfirmActionClick(boolean isClick) {
        generalMessageIOSActionDialog.dismiss();
        if(isClick){
            final String appPackageName = getPackageName();
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
            } catch (ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
            }
        }
    }

    @Override
    public void statusFinish(int channelNo , String url) {
        setPlayer(channelNo,url);
    }

    @Override
    public void statusFail(boolean failed) {
        if(Constants.IP.equalsIgnoreCase("") && checkNetWorkStatus(this)){
            getIPAsyncTask = new GetIPAsyncTask();
            getIPAsyncTask.execute(this);
        }
        else if(!checkNetWorkStatus(this)){
            showGeneralMessageDialog(this,"\u7db2\u8def\u7570\u5e38","\u7db2\u8def\u9023\u7dda\u7570\u5e38\uff0c\u8acb\u78ba\u8a8d\u7db2\u8def\u9023\u7dda\u72c0\u614b","\u78ba\u8a8d");
        }
    }
}
