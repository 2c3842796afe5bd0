/*
 * Plays one audio stream from PlayerActivity.url in a foreground service, with a custom
 * notification whose icon toggles play and pause. onCreate posts the notification, registers a
 * receiver for the icon's broadcast, prepares the MediaPlayer asynchronously and requests audio
 * focus. After that, onStartCommand, the receiver and focus changes start, pause or release that
 * same player. State changes reach the UI as a local broadcast "audio_action" whose "audio_status"
 * is 1 when playing, 3 when paused, -1 on error and -2 when the service stops. The MUSICPAUSE flag
 * is shared by the receiver, the focus handler and updateNotification, which redraws the icon from
 * it.
 */
package com.melsabex.aline.Service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.melsabex.aline.Activity.PlayerActivity;
import com.melsabex.aline.R;
import com.melsabex.aline.Unit.Constants;

public class AudioService extends Service implements AudioManager.OnAudioFocusChangeListener {
    /**
     * Assigned only once, in onCreate; after onError or a focus loss releases it, it is never
     * recreated in this service.
     */
    private MediaPlayer player;
    /**
     * These three are filled by getNotification, or replaced by the shared objects in Constants
     * during onCreate; updateNotification needs all of them set.
     */
    private NotificationManager mNotificationManager;
    private RemoteViews notificationLayout;
    private Notification notification;
    private NotificationCompat.Builder notificationCompatBuild;
    /**
     * The one channel id used by both getNotification and getDefaultNotification.
     */
    public final String CHANNEL_ID = "AudioForegroundServiceChannel";
    private final String SERVICESTOP = "service_stop";
    /**
     * True while playback is paused by the notification toggle or a focus loss; onPrepared, focus
     * gain and the toggle set it back to false.
     */
    private Boolean MUSICPAUSE = false;

    /**
     * Fixed once per process when the class loads, from the clock's last four digits plus one, so
     * it is always 1 to 10000 (0 is no valid id); for example, a clock of 1712345678901 gives 8902.
     * Every notify below reuses it, so each post replaces the one before.
     */
    private static final int NOTIFICATION_ID = (int) (System.currentTimeMillis() % 10000) + 1;

    /**
     * Registered in onCreate and unregistered in onDestroy.
     */
    private NotificationBroadcastReceiver mBroadcastReceiver;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // The service is start-only; binding is not supported, so null is returned.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Runs first so the service is in the foreground before anything can fail; getNotification
        // also fills mNotificationManager, notificationLayout and notificationCompatBuild, which
        // the lines below use.
        startForeground(NOTIFICATION_ID, getNotification());
        
        try {
            // 优先复用已创建的通知
            if (Constants.radioNotification != null) {
                // The Constants objects replace the ones just built, so later icon updates edit
                // that shared layout and builder.
                notificationLayout = Constants.notificationLayout;
                mNotificationManager = Constants.mNotificationManager;
                notificationCompatBuild = Constants.notificationCompatBuild;
                mNotificationManager.notify(NOTIFICATION_ID, Constants.radioNotification);
            } else {
                // 如果常量中没有通知对象，尝试创建新的通知
                this.notification = getNotification();
                // Builds a second notification and posts it under the same NOTIFICATION_ID,
                // replacing the one startForeground showed.
                mNotificationManager.notify(NOTIFICATION_ID, this.notification);
            }

            mBroadcastReceiver = new NotificationBroadcastReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            intentFilter.addAction(SERVICESTOP);
            
            // From Android 13 a runtime receiver must be registered with an explicit export flag;
            // going through ApiCompat keeps that overload on the newer branch only.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
                ApiCompat.registerReceiver(this, mBroadcastReceiver, intentFilter, Context.RECEIVER_EXPORTED);
            } else {
                registerReceiver(mBroadcastReceiver, intentFilter);
            }
            
            player = new MediaPlayer();
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // Half volume is the normal level; focus gain restores 0.5 after ducking lowers it to
            // 0.1.
            player.setVolume(0.5f, 0.5f);
            
            // 准备播放
            try {
                player.reset();
                player.setDataSource(PlayerActivity.url);
                player.prepareAsync();
            } catch (Exception e) {
                e.printStackTrace();
                sendMessage(-1);
            }
            
            // Set after prepareAsync, which still works because the prepared callback is delivered
            // on the main thread's looper and cannot run until onCreate returns.
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    // Playback begins as soon as preparation ends, so the UI learns it is playing
                    // from status 1.
                    player.start();
                    MUSICPAUSE = false;
                    sendMessage(1); // 通知UI更新状态
                }
            });
            
            player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                    // The switch is on extra, not what. The four listed codes release the player,
                    // stop the service and send -1; -19 only releases the player with no message;
                    // -1005 releases, stops and sends -2; any other extra does nothing.
                    switch (extra) {
                        case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
                        case MediaPlayer.MEDIA_ERROR_MALFORMED:
                        case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
                        case MediaPlayer.MEDIA_ERROR_IO:
                            try {
                                player.stop();
                                player.reset();
                                player.release();
                                stopForeground(true);
                                stopSelf();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            sendMessage(-1);
                            break;
                        case -19:
                            try {
                                player.stop();
                                player.reset();
                                player.release();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        case -1005:
                            // 连接断开，停止服务
                            try {
                                player.stop();
                                player.reset();
                                player.release();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            stopForeground(true);
                            stopSelf();
                            sendMessage(-2);
                            break;
                    }
                    // Returning false leaves the error unhandled, which would pass it on to a
                    // completion listener; none is set here.
                    return false;
                }
            });

            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            // From here on, focus changes arrive in onAudioFocusChange; the request result is not
            // checked, so onPrepared starts playback either way.
            audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        } catch (Exception e) {
            e.printStackTrace();
            // 如果出现异常，确保服务能够正常停止
            stopForeground(true);
            stopSelf();
            sendMessage(-2);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Only the actions player_start and player_stop are acted on; player_start resumes the
        // existing player and does not reload the URL.
        if(intent.getAction().equals("player_start")) {
            try {
                if(!player.isPlaying()) {
                    player.start();
                }
            } catch (IllegalStateException e) {
                // The player was released by onError; the UI rebuilds the URL and starts anew.
                e.printStackTrace();
                sendMessage(-1);
            }
        } else if (intent.getAction().equals("player_stop")) {
            // 移除前台服务通知
            stopForeground(true);
            // 停止服务
            stopSelf();
        }
        // If the system kills the service, it restarts it and delivers the last intent again, so
        // onCreate loads the stream anew.
        return START_REDELIVER_INTENT;
    }

    @Override
    public void onDestroy() {
        ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).abandonAudioFocus(this);
        try {
            // 注销广播接收器
            unregisterReceiver(mBroadcastReceiver);
            
            // 停止并释放MediaPlayer
            player.stop();
            player.reset();
            player.release();
            
            // 停止前台服务
            stopForeground(true);
            stopSelf();
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        try {
            // 在低内存时尝试回收内存
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Status codes go through LocalBroadcastManager, so only receivers in this app's process
     * registered for "audio_action" get them.
     */
    private void sendMessage(int message) {
        Intent intent = new Intent("audio_action");
        intent.putExtra("audio_status", message);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    public void onAudioFocusChange(int focusState) {
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Permanent loss is handled here by pausing, not releasing, so a later gain can resume the
        // same player; the audioManager check guards only this pause.
        if (focusState == AudioManager.AUDIOFOCUS_LOSS) {
            if (audioManager != null) {
                try {
                    player.pause();
                    MUSICPAUSE = true;
                    updateNotification();
                    sendMessage(3); // 通知UI更新状态
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            switch (focusState) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    try {
                        // Restores the normal volume in case ducking lowered it, then resumes.
                        player.setVolume(0.5f, 0.5f);
                        player.start();
                        MUSICPAUSE = false;
                        updateNotification();
                        sendMessage(1); // 通知UI更新状态
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                    try {
                        player.stop();
                        player.reset();
                        player.release();
                        audioManager.abandonAudioFocus(this);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    try {
                        // Pauses only when playing, so a transient loss while already paused
                        // leaves MUSICPAUSE and the icon unchanged.
                        if (player.isPlaying()) {
                            player.pause();
                            MUSICPAUSE = true;
                            updateNotification();
                            sendMessage(3); // 通知UI更新状态
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    try {
                        // Keeps playing quietly at 0.1; the next gain brings it back to 0.5.
                        player.setVolume(0.1f, 0.1f);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }

    /**
     * Receives the broadcast sent when the notification icon is tapped; as an inner class it reads
     * and writes the service's player and MUSICPAUSE directly.
     */
    public class NotificationBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case SERVICESTOP:
                    try {
                        // The SERVICESTOP action toggles playback: if paused it resumes and sends
                        // status 1, otherwise it pauses and sends status 3, and updateNotification
                        // swaps the icon to match.
                        if (MUSICPAUSE) {
                            player.start();
                            MUSICPAUSE = false;
                            updateNotification();
                            sendMessage(1); // 通知UI更新状态
                        } else {
                            player.pause();
                            MUSICPAUSE = true;
                            updateNotification();
                            sendMessage(3); // 通知UI更新状态
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }

    /**
     * Fallback with a stock title and text and no controls, used when the custom notification
     * cannot be built. On Android 8 and later it creates the channel first, because a notification
     * on a missing channel is not shown there.
     */
    private Notification getDefaultNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = ApiCompat.createChannel(CHANNEL_ID,
                    "Audio Service Channel", NotificationManager.IMPORTANCE_LOW);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.BLUE);
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(notificationChannel);
        }

        return new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher_n)
                .setContentTitle("Audio Service")
                .setContentText("Playing audio")
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setCategory(Notification.CATEGORY_SERVICE)
                .build();
    }

    /**
     * Builds the custom notification and, as a side effect, stores its layout, its builder and the
     * NotificationManager in fields for updateNotification; any exception returns
     * getDefaultNotification instead.
     */
    public Notification getNotification() {
        try {
            // Implicit broadcast with the action SERVICESTOP, caught by the
            // NotificationBroadcastReceiver that onCreate registers.
            Intent notificationIntent = new Intent(SERVICESTOP);
            
            // 使用兼容的PendingIntent标志
            int flags;
            // Android 12 and later require every PendingIntent to state its mutability.
            // FLAG_UPDATE_CURRENT reuses the PendingIntent for request code 0 and refreshes its
            // contents.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                flags = PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
            } else {
                flags = PendingIntent.FLAG_UPDATE_CURRENT;
            }
            
            final PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, notificationIntent, flags);
            
            notificationLayout = new RemoteViews(getPackageName(), R.layout.layout_notification);

            notificationLayout.setTextViewText(R.id.notification_title, getResources().getString(R.string.app_name));
            String title;
            // PlayerActivity.channel picks the subtitle; only 1, 2, 5, 7 and 8 have strings, and
            // any other value, such as 3, shows "Unknown Channel".
            switch (PlayerActivity.channel) {
                case 1:
                    title = getResources().getString(R.string.str_channel_aline);
                    break;
                case 2:
                    title = getResources().getString(R.string.str_channel_sunshine);
                    break;
                case 5:
                    title = getResources().getString(R.string.str_channel_guide);
                    break;
                case 7:
                    title = getResources().getString(R.string.str_channel_spring);
                    break;
                case 8:
                    title = getResources().getString(R.string.str_channel_zhengang);
                    break;
                default:
                    title = "Unknown Channel";
                    break;
            }
            notificationLayout.setTextViewText(R.id.notification_message, title);
            // Only the icon carries the play/pause toggle; tapping elsewhere opens the activity
            // through contentIntent.
            notificationLayout.setOnClickPendingIntent(R.id.notification_icon, pendingIntent);

            Intent intent = new Intent(this, PlayerActivity.class);
            // SINGLE_TOP reuses a PlayerActivity already on top of the stack instead of starting a
            // second one.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            
            // 使用兼容的PendingIntent标志
            int contentFlags;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                contentFlags = PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
            } else {
                contentFlags = PendingIntent.FLAG_UPDATE_CURRENT;
            }
            
            PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, contentFlags);

            mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Creating a channel whose id already exists keeps its first settings, so repeating
            // this on every build changes nothing after the first.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel notificationChannel = ApiCompat.createChannel(this.CHANNEL_ID,
                        "Audio Service Channel", NotificationManager.IMPORTANCE_LOW);
                notificationChannel.enableLights(true);
                notificationChannel.setLightColor(Color.BLUE);
                notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
                if (mNotificationManager != null) {
                    mNotificationManager.createNotificationChannel(notificationChannel);
                } else {
                    Log.e("AudioService", "NotificationManager is null");
                    // Without a manager the channel cannot be created here, so the fallback is
                    // returned, and it looks up the manager itself.
                    return getDefaultNotification();
                }
            }

            // The builder is kept in a field so updateNotification can rebuild from it after
            // changing the icon; setChannelId repeats the id given to the constructor.
            notificationCompatBuild = new NotificationCompat.Builder(this, CHANNEL_ID)
                    .setChannelId(CHANNEL_ID)
                    .setSmallIcon(R.mipmap.ic_launcher_n)
                    .setColor(getResources().getColor(R.color.colorCrimson))
                    .setStyle(new NotificationCompat.DecoratedCustomViewStyle())
                    .setCustomContentView(notificationLayout)
                    .setContentIntent(contentIntent)
                    .setAutoCancel(false)
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setCategory(Notification.CATEGORY_SERVICE);

            Notification notification = notificationCompatBuild.build();
            Log.d("AudioService", "Custom notification created successfully");
            return notification;
        } catch (Exception e) {
            Log.e("AudioService", "Failed to create custom notification: " + e.getMessage());
            e.printStackTrace();
            // 返回一个默认的通知，确保服务能继续运行
            return getDefaultNotification();
        }
    }

    /**
     * Needs getNotification to have run first. Shows the play icon while paused and the pause icon
     * while playing, then rebuilds from the builder whose custom view is this same layout and
     * reposts under NOTIFICATION_ID to replace the shown notification.
     */
    private void updateNotification() {
        if(MUSICPAUSE) {
            notificationLayout.setImageViewResource(R.id.notification_icon, R.drawable.player_play);
        } else {
            notificationLayout.setImageViewResource(R.id.notification_icon, R.drawable.player_pause);
        }
        mNotificationManager.notify(NOTIFICATION_ID, notificationCompatBuild.build());
    }

}
