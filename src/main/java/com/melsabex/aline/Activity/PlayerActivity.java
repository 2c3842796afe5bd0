/*
 * Plays one radio channel, chosen by the "channel" and "m3u8url" intent extras, by running
 * AudioService as a foreground service and showing its state with a play/stop button and a wave
 * animation. onStart reads the extras, sets the labels and starts playback when the service is not
 * running and the network is up. startPlay builds the notification and hands it to the service
 * through static Constants fields. AudioService reports back with local "audio_action" broadcasts,
 * whose "audio_status" leads to stopPlay, pausePlay or a URL rebuild through UpdateUrlPlayer.
 * Static fields are shared with the static UpdateUrlPlayer and ScreenReceiver, and onDestroy
 * removes the receivers registered earlier and sends a listening log.
 */
package com.melsabex.aline.Activity;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.RemoteViews;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.melsabex.aline.AsyncTask.BuildePlayURLAsyncTask;
import com.melsabex.aline.Interface.BuildPlayURLResponse;
import com.melsabex.aline.Interface.NetStatusResponse;
import com.melsabex.aline.Network.CallApi;
import com.melsabex.aline.R;
import com.melsabex.aline.Service.AudioService;
import com.melsabex.aline.Unit.Broadcast.NetworkChangeReceiver;
import com.melsabex.aline.Unit.Broadcast.UrlChangeReceiver;
import com.melsabex.aline.Unit.Constants;
import com.melsabex.aline.Unit.View.GeneralMessageIOSDialog;
import com.melsabex.aline.Unit.View.SiriWaveView;

import java.util.Calendar;
import java.util.Random;

public class PlayerActivity extends BaseActivity implements View.OnClickListener, CallApi.CallApCallback, NetStatusResponse, BuildPlayURLResponse {
    /**
     * Set in onCreate and kept static so the static UpdateUrlPlayer can give
     * BuildePlayURLAsyncTask a context; it is also this activity, passed to NetworkChangeReceiver
     * as its status callback.
     */
    private static Context context;
    private Handler handlerEffect = new Handler();
    private Runnable runnableEffect;


    private AppCompatImageView imgv_play;

    private AppCompatTextView tv_channel;

    private AppCompatTextView tv_channel_info;

    /**
     * Static so the static nested ScreenReceiver can start and stop the animation without an
     * activity instance.
     */
    private static SiriWaveView siriWaveView;

    /**
     * Channel number and stream URL, set in onStart and statusFinish; channel is read by
     * UpdateUrlPlayer, getNotification and the listening log. The numbers handled are 1, 2, 5, 7
     * and 8.
     */
    public static int channel = 0;
    public static String url = "";


    /**
     * Set to true only by AudioService status 1 or 2 in audioMsgReceiver; startPlay does not set
     * it, so the button keeps its play icon until the service answers.
     */
    private static boolean isplaying = false;

    /**
     * Alarm and its PendingIntent from setChangeUrlClock; both stay null until the first alarm,
     * which is why stopPlay and pausePlay check am before cancelling.
     */
    private AlarmManager am;

    private PendingIntent pi;

    /**
     * Set by startPlay; onDestroy sends the "player_stop" action only when this is non-null, that
     * is, only when this instance started playback.
     */
    private Intent playerIntent = null;

    private BroadcastReceiver mReceiver = null;

    private GeneralMessageIOSDialog networkDialog;

    private NetworkChangeReceiver networkChangeReceiver;

    /**
     * Broadcast action fired when the notification icon is tapped.
     */
    private final String SERVICESTOP = "service_stop";
    public final String CHANNEL_ID = "AudioForegroundServiceChannel";

    /**
     * Notification parts built by getNotification and copied into Constants by startPlay so
     * AudioService can show and update them.
     */
    private RemoteViews notificationLayout;

    private NotificationManager mNotificationManager;

    private NotificationCompat.Builder notificationCompatBuild;

    private Notification notification;

    //////////////////////////////////////  初始設定  //////////////////////////////////////

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_player);

        System.gc();
        // Must be assigned before initNetworkReceiver, which passes it as the callback.
        context = this;

        initWidget();

        // Registers this activity for CallApi callbacks; getCallStatus ignores them.
        CallApi callApi = new CallApi();
        callApi.setCallApiCallback(this);


        // Start of the listening period; onDestroy sends it with the end time.
        Constants.PLAY_START_TIME = getCurrentTime();

        initNetworkReceiver();

        // Screen on/off broadcasts pause and resume only the wave animation, through
        // ScreenReceiver.
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        mReceiver = new ScreenReceiver();
        registerReceiver(mReceiver, filter);

    }

    /**
     * A fresh NetworkChangeReceiver reports connectivity changes to getNetworkStatus.
     */
    private void initNetworkReceiver() {
        networkChangeReceiver = null;
        networkChangeReceiver = new NetworkChangeReceiver();
        networkChangeReceiver.setNetworkStatusCallBack(context);

        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

        registerReceiver(networkChangeReceiver, filter);
    }


    @Override
    protected void onStart() {
        super.onStart();

        // Both extras are read again on every start, so a reconnection that calls onStart also
        // picks them up again. A missing "m3u8url" gives null, which the empty-string check below
        // does not match.
        channel = getIntent().getIntExtra("channel", 0);

        url = getIntent().getStringExtra("m3u8url");

        // Without a URL or a server IP there is nothing to play, so the screen closes with a
        // slide-right animation.
        if ("".equalsIgnoreCase(url) || Constants.IP.equalsIgnoreCase("")) {
            startToActivity(null, R.anim.animation_slide_no, R.anim.animation_slide_right_out);
            finish();
            return;
        } else {
            // Offline: any dialog already shown is replaced by a fresh one, so only one stays on
            // screen, and playback is stopped.
            if (!checkNetWorkStatus(this)) {
                if (networkDialog != null && networkDialog.isShowing()) {
                    networkDialog.dismiss();
                    networkDialog = null;
                }
                networkDialog = showGeneralMessageDialog(this, "網路異常", "網路連線異常，請確認網路連線狀態", "確認");
                stopPlay();
            }
        }


        // Any channel number other than these five leaves the layout's default labels.
        switch (channel) {
            case 1:
                tv_channel.setText(getResources().getString(R.string.str_channel_aline));
                tv_channel_info.setText(getResources().getString(R.string.str_channel_aline_info));
                break;
            case 2:
                tv_channel.setText(getResources().getString(R.string.str_channel_sunshine));
                tv_channel_info.setText(getResources().getString(R.string.str_channel_sunshine_info));
                break;
            case 5:
                tv_channel.setText(getResources().getString(R.string.str_channel_guide));
                tv_channel_info.setText(getResources().getString(R.string.str_channel_guide_info));
                break;
            case 7:
                tv_channel.setText(getResources().getString(R.string.str_channel_spring));
                tv_channel_info.setText(getResources().getString(R.string.str_channel_spring_info));
                break;
            case 8:
                tv_channel.setText(getResources().getString(R.string.str_channel_zhengang));
                tv_channel_info.setText(getResources().getString(R.string.str_channel_zhengang_info));
                break;
        }


        // Acts only when the service is not running. A stale true isplaying means playback ended
        // outside this screen, so the UI is reset; otherwise playback starts if the network is up.
        if (!isServiceRunning(AudioService.class)) {
            if (isplaying) {
                stopPlay();
            } else if (!isplaying && checkNetWorkStatus(this)) {
                try {
                    startPlay();
                } catch (Exception e) {
                    e.printStackTrace();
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
        // Dropped first, so a screen resumed again still holds one registration; unregistered in
        // onDestroy.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(audioMsgReceiver);
        LocalBroadcastManager.getInstance(this).registerReceiver(audioMsgReceiver, new IntentFilter("audio_action"));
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
        // The channel number is mapped to its log id first, e.g. channel 7 is logged as 4.
        CallApi.newListeninglLog(getListeningLogChannelId(channel), Constants.PLAY_START_TIME, getCurrentTime());

        try {
            // The service is told to stop through its own "player_stop" action before the
            // receivers are removed.
            if (playerIntent != null) {
                playerIntent = new Intent(this, AudioService.class);
                playerIntent.setAction("player_stop");
                startService(playerIntent);
            }

            if (mReceiver != null) {
                unregisterReceiver(mReceiver);
                mReceiver = null;
            }

            LocalBroadcastManager.getInstance(this).unregisterReceiver(audioMsgReceiver);


            if (networkChangeReceiver != null) {
                unregisterReceiver(networkChangeReceiver);
                networkChangeReceiver = null;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }


        // Ends the wave-level loop; without this the handler would keep rescheduling it after the
        // screen is gone.
        handlerEffect.removeCallbacks(runnableEffect);
        stopPlay();

        System.gc();


        super.onDestroy();
    }

    //////////////////////////////////////  方法  //////////////////////////////////////


    @Override
    public void onBackPressed() {
        startToActivity(null, R.anim.animation_slide_no, R.anim.animation_slide_right_out);
        finish();
    }

    @Override
    public void onClick(View v) {
        // The same button toggles between stop and start, based on isplaying; offline it always
        // shows the dialog and stops.
        if (v.getId() == R.id.imgv_play) { // 通道播放
            if (checkNetWorkStatus(this)) {
                if (isplaying) {
                    stopPlay();
                } else {
                    try {
                        startPlay();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                networkDialog = showGeneralMessageDialog(this, "網路異常", "網路連線異常，請確認網路連線狀態", "確認");
                stopPlay();
            }
        }
    }

    private void initWidget() {
        imgv_play = findViewById(R.id.imgv_play);
        tv_channel = findViewById(R.id.tv_channel);
        tv_channel_info = findViewById(R.id.tv_channel_info);
        siriWaveView = findViewById(R.id.siriwaveview);


        imgv_play.setOnClickListener(this);

        // Fake wave level: nextInt(100) + 70 gives 70 to 169. It is rescheduled every 2750 ms,
        // with the first run after 500 ms, until onDestroy removes it.
        runnableEffect = new Runnable() {
            @Override
            public void run() {
                int Min = 70;
                int Max = 170;
                Random r = new Random();
                final int volume = r.nextInt(Max - Min) + Min;
                siriWaveView.setVolume(volume);
                handlerEffect.postDelayed(this, 2750);
            }
        };
        handlerEffect.postDelayed(runnableEffect, 500);
    }

    /**
     * Sets a one-shot RTC_WAKEUP alarm six hours ahead that broadcasts to UrlChangeReceiver, e.g.
     * status 1 at 10:00 arms it for 16:00. Request code 1 with FLAG_UPDATE_CURRENT reuses the same
     * PendingIntent, so arming again replaces the pending alarm instead of adding one. From
     * Android 12 the mutability flag must be given explicitly.
     */
    private void setChangeUrlClock() {
        Calendar time = Calendar.getInstance();
        time.add(Calendar.HOUR, 6);


        Intent intent = new Intent(this, UrlChangeReceiver.class);
        intent.putExtra("url_key", "playsure.alineradio.urlalarms");

        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            flags = PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
        }
        pi = PendingIntent.getBroadcast(this, 1, intent, flags);

        am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        am.set(AlarmManager.RTC_WAKEUP, time.getTimeInMillis(), pi);

    }

    /**
     * Rebuilds the stream URL on a background task from the server IP and channel number. Any
     * channel other than 1, 2, 5 or 7 is sent as "8", e.g. channel 0 becomes "8".
     */
    public static void UpdateUrlPlayer() {
        String[] params = null;
        if (channel == 1) {
            params = new String[]{Constants.IP, "1"};
        } else if (channel == 2) {
            params = new String[]{Constants.IP, "2"};
        } else if (channel == 5) {
            params = new String[]{Constants.IP, "5"};
        } else if (channel == 7) {
            params = new String[]{Constants.IP, "7"};
        } else {
            params = new String[]{Constants.IP, "8"};
        }
        BuildePlayURLAsyncTask buildePlayURLAsyncTask = new BuildePlayURLAsyncTask(context);
        buildePlayURLAsyncTask.execute(params);
    }

    /**
     * Clears the shared notification first so a failed build leaves none from an earlier run. A
     * running service is stopped before a new one is started, and the new notification objects are
     * published to Constants before the start intent is sent. On Android 8 and above the service
     * is started as a foreground service. Runtime failures are printed rather than rethrown.
     */
    private void startPlay() throws Exception {
        Constants.radioNotification = null;
        if (networkDialog != null && networkDialog.isShowing()) {
            networkDialog.dismiss();
        }

        if (isServiceRunning(AudioService.class)) {
            stopPlay();
        }
        try {
            notification = getNotification();
            if (notification != null) {

                Constants.radioNotification = notification;
                Constants.notificationLayout = notificationLayout;
                Constants.mNotificationManager = mNotificationManager;
                Constants.notificationCompatBuild = notificationCompatBuild;
            }

            playerIntent = new Intent(PlayerActivity.this, AudioService.class);
            playerIntent.setAction("player_start");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(playerIntent);
            } else {
                startService(playerIntent);
            }

        } catch (RuntimeException runtimeException) {
            runtimeException.printStackTrace();
        }
    }

    /**
     * Resets the button and animation and cancels the URL-refresh alarm, besides stopping the
     * service.
     */
    private void stopPlay() {
        isplaying = false;

        try {
            stopService(playerIntent);
        } catch (RuntimeException runtimeException) {
            runtimeException.printStackTrace();
        }

        siriWaveView.stopAnim();
        imgv_play.setImageDrawable(getDrawable(R.drawable.btn_play));

        if (am != null) {
            try {
                am.cancel(pi);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Like stopPlay but leaves the service running; only the UI and the alarm are reset.
     */
    private void pausePlay() {
        isplaying = false;

        siriWaveView.stopAnim();
        imgv_play.setImageDrawable(getDrawable(R.drawable.btn_play));

        if (am != null) {
            try {
                am.cancel(pi);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Compares class names against the running services reported by ActivityManager.
     */
    private boolean isServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /////  網路狀態  /////
    @Override
    public void getNetworkStatus(boolean connect) {
        // A lost connection stops playback and shows a dialog unless the screen is already
        // closing. A restored connection closes the dialog and calls onStart directly, which may
        // start playback again.
        if (!connect) {
            if (isplaying) {
                stopPlay();
            }
            if (!isFinishing()) {
                networkDialog = showGeneralMessageDialog(this, "網路異常", "網路連線異常，請確認網路連線狀態", "確認");
            }
        } else {
            closeMessageDialog();
            onStart();
        }
    }

    /////  CallApi回應  /////

    @Override
    public void getCallStatus(int callType, boolean success) {

    }

    @Override
    public void statusFinish(int channelNo, String playUrl) {
        // Stores the new channel and URL, then restarts playback; startPlay stops a running
        // service first.
        channel = channelNo;
        url = playUrl;

        try {
            startPlay();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void statusFail(boolean failed) {
        // Nothing happens when failed is false. Without an IP the screen is left; otherwise the URL
        // is rebuilt and retried.
        if (failed) {
            if (Constants.IP == null || (Constants.IP != null && Constants.IP.isEmpty())) {
                startToActivity(null, R.anim.animation_slide_no, R.anim.animation_slide_right_out);
                finish();
            } else {
                UpdateUrlPlayer();

            }
        }
    }


    /**
     * The notification icon broadcasts SERVICESTOP and tapping the body reopens this activity with
     * SINGLE_TOP, both through immutable PendingIntents from Android 12. On Android 8 and above
     * the channel is created on every call; recreating an existing channel id leaves its
     * importance as it was. The builder is kept in a field so the service can rebuild the
     * notification later.
     */
    public Notification getNotification() {
        Intent broadcastIntent = new Intent(SERVICESTOP);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            flags = PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
        }
        PendingIntent pendingSwitchIntent = PendingIntent.getBroadcast(this, 0, broadcastIntent, flags);

        notificationLayout = new RemoteViews(getPackageName(), R.layout.layout_notification);
        notificationLayout.setTextViewText(R.id.notification_title, getResources().getString(R.string.app_name));
        String channelText = "";
        switch (channel) {
            case 1:
                channelText = getResources().getString(R.string.str_channel_aline);
                break;
            case 2:
                channelText = getResources().getString(R.string.str_channel_sunshine);
                break;
            case 5:
                channelText = getResources().getString(R.string.str_channel_guide);
                break;
            case 7:
                channelText = getResources().getString(R.string.str_channel_spring);
                break;
            case 8:
                channelText = getResources().getString(R.string.str_channel_zhengang);
                break;
            default:
                channelText = "";
                break;
        }
        notificationLayout.setTextViewText(R.id.notification_message, channelText);
        notificationLayout.setOnClickPendingIntent(R.id.notification_icon, pendingSwitchIntent);

        Intent intent = new Intent(this, PlayerActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent mPendingIntent = PendingIntent.getActivity(this, 0, intent, flags);

        mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, "Audio Service Channel", NotificationManager.IMPORTANCE_LOW);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.BLUE);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            mNotificationManager.createNotificationChannel(notificationChannel);
        }

        notificationCompatBuild = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setChannelId(CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher_n)
                .setColor(getResources().getColor(R.color.colorCrimson))
                .setStyle(new NotificationCompat.DecoratedCustomViewStyle())
                .setCustomContentView(notificationLayout)
                .setContentIntent(mPendingIntent)
                .setAutoCancel(false)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setCategory(Notification.CATEGORY_SERVICE);


        notification = notificationCompatBuild.build();

        return notification;
    }

    private BroadcastReceiver audioMsgReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // playback status reported by AudioService
            int audioStatus = intent.getIntExtra("audio_status", -1);
            // 0 stops. 3 pauses the UI while the service keeps running. 2 stops the service and UI
            // but then marks isplaying true, overriding the false that stopPlay sets. 1 means
            // playback started: the refresh alarm is armed and the UI shows the stop icon. -1
            // stops and rebuilds the URL, or leaves when there is no IP. -2 stops and leaves. Any
            // other value is ignored.
            switch (audioStatus) {
                case 0:
                    stopPlay();
                    break;

                case 3:
                    pausePlay();
                    isplaying = false;
                    break;

                case 2:
                    stopPlay();
                    isplaying = true;
                    break;

                case 1:
                    isplaying = true;
                    setChangeUrlClock();

                    siriWaveView.startAnim();
                    imgv_play.setImageDrawable(getDrawable(R.drawable.btn_stop));
                    break;

                case -1:
                    stopPlay();
                    if (Constants.IP == null || (Constants.IP != null && Constants.IP.isEmpty())) {
                        startToActivity(null, R.anim.animation_slide_no, R.anim.animation_slide_right_out);
                    } else {
                        UpdateUrlPlayer();
                    }
                    break;

                case -2:
                    stopPlay();
                    startToActivity(null, R.anim.animation_slide_no, R.anim.animation_slide_right_out);
                    break;
                default:

                    break;
            }
        }
    };

    /**
     * Maps channel numbers 1, 2, 5, 7 and 8 to log ids 1 to 5 in that order; any other number
     * passes through unchanged, e.g. 0 stays 0.
     */
    private int getListeningLogChannelId(int channel) {
        int channelId = channel;

        switch (channel) {
            case 1:
                channelId = 1;
                break;
            case 2:
                channelId = 2;
                break;
            case 5:
                channelId = 3;
                break;
            case 7:
                channelId = 4;
                break;
            case 8:
                channelId = 5;
                break;
        }

        return channelId;
    }


    /**
     * Static nested, so it reaches the activity only through the static siriWaveView and
     * isplaying. Screen off always stops the animation, and screen on restarts it only while
     * playing. wasScreenOn records the last state.
     */
    public static class ScreenReceiver extends BroadcastReceiver {
        public static boolean wasScreenOn = true;

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                siriWaveView.stopAnim();
                System.gc();
                wasScreenOn = false;
            } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                if (isplaying) {
                    siriWaveView.startAnim();
                }
                wasScreenOn = true;
            }
        }
    }
}
