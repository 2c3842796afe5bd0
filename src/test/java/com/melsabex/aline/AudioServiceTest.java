/*
 * Robolectric tests of AudioService, which is started from the intent the player screen sends.
 * setUp must run first: it resets the backend and shared state, makes every stream playable, keeps
 * the last MediaPlayer created, and records, in order, the audio_status value of each local
 * audio_action broadcast. Each test then checks the notification, playback state and reported
 * codes. In these tests 1 follows playing, 3 follows a pause, and -1 or -2 follow player errors.
 * The tests cover start, the notification toggle, audio focus, errors and the screen leaving.
 */
package com.melsabex.aline;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.widget.ImageView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.melsabex.aline.Activity.PlayerActivity;
import com.melsabex.aline.Service.AudioService;
import com.melsabex.aline.Unit.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {
    private static final String URL = "https://stream.example/live/playlist.m3u8";

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Integer> statuses = new ArrayList<>();
    private ActivityController<PlayerActivity> screen;
    private MediaPlayer player;

    @Before
    public void setUp() throws Exception {
        Backend.reset();
        // Backend.reset empties Constants.IP, so it is set again afterwards. An empty IP makes URL
        // building fail, as BuildePlayURLAsyncTaskTest shows.
        Constants.IP = "203.0.113.7";
        // Every stream is playable, as on a device whose media stack reaches it.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60_000, 100));
        // Each startService replaces this field, so after a second start in one test it holds the
        // new service's player.
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player = mediaPlayer);
        // The receiver goes on the fresh LocalBroadcastManager that Backend.reset leaves, so
        // broadcasts from earlier tests' screens never reach this list. A broadcast without the
        // extra records 99.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                statuses.add(intent.getIntExtra("audio_status", 99));
            }
        }, new IntentFilter("audio_action"));
    }

    /** Builds the service from the intent that the player screen started, as the host would. */
    private ServiceController<AudioService> startService() {
        // setup takes the screen through resume, and on the way it starts the service with channel
        // 1 and the URL. getNextStartedService hands over that intent, and startCommand runs it
        // with flags 0 and startId 1.
        screen = Robolectric.buildActivity(PlayerActivity.class,
                new Intent(app, PlayerActivity.class).putExtra("channel", 1).putExtra("m3u8url", URL)).setup();
        ServiceController<AudioService> service = Robolectric.buildService(AudioService.class, shadowOf(app).getNextStartedService())
                .create().startCommand(0, 1);
        // The media info gives 100 ms of preparation, so 200 ms of looper time lets the prepared
        // callback run and playback begin.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
        return service;
    }

    private int lastStatus() {
        return statuses.get(statuses.size() - 1);
    }

    private int notificationIcon() {
        // The notification's RemoteViews is inflated here only to read which drawable resource its
        // icon was set from.
        ImageView icon = Constants.notificationLayout.apply(app, null).findViewById(R.id.notification_icon);
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void preparesTheStreamInTheForegroundPlaysAndReportsPlaying() {
        ServiceController<AudioService> service = startService();
        assertNotNull(shadowOf(service.get()).getLastForegroundNotification());
        assertEquals(DataSource.toDataSource(URL), shadowOf(player).getDataSource());
        assertTrue(player.isPlaying());
        // Exactly one status is reported by the start: 1, with no other code before it.
        assertEquals(List.of(1), statuses);
    }

    @Test
    public void notificationIconTogglesPauseAndPlay() {
        startService();
        // service_stop is sent as a system-wide broadcast rather than a local one, and each one
        // flips between pause and play. idle runs the receiver.
        app.sendBroadcast(new Intent("service_stop"));
        shadowOf(getMainLooper()).idle();
        assertFalse(player.isPlaying());
        assertEquals(3, lastStatus());
        assertEquals(R.drawable.player_play, notificationIcon());

        app.sendBroadcast(new Intent("service_stop"));
        shadowOf(getMainLooper()).idle();
        assertTrue(player.isPlaying());
        assertEquals(1, lastStatus());
        assertEquals(R.drawable.player_pause, notificationIcon());
    }

    @Test
    public void audioFocusChanges() {
        startService();
        AudioManager audioManager = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // The listener is taken from the last focus request the service made while starting.
        AudioManager.OnAudioFocusChangeListener focus = shadowOf(audioManager).getLastAudioFocusRequest().listener;

        // Ducking lowers the volume to 0.1 and keeps playing; regaining focus sets it back to 0.5.
        // Only the left channel is checked.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        assertEquals(0.1f, shadowOf(player).getLeftVolume(), 0.001);
        assertTrue(player.isPlaying());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertEquals(0.5f, shadowOf(player).getLeftVolume(), 0.001);

        // Unlike ducking, a full loss pauses and reports 3, and the gain after it resumes and
        // reports 1.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        shadowOf(getMainLooper()).idle();
        assertFalse(player.isPlaying());
        assertEquals(3, lastStatus());

        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        shadowOf(getMainLooper()).idle();
        assertTrue(player.isPlaying());
        assertEquals(1, lastStatus());

        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        shadowOf(getMainLooper()).idle();
        assertFalse(player.isPlaying());
        assertEquals(3, lastStatus());
        // A second transient loss while already paused must send no further status, so the count
        // stays the same.
        int reported = statuses.size();
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        shadowOf(getMainLooper()).idle();
        assertEquals(reported, statuses.size());
    }

    @Test
    public void playerErrorsReportRebuildOrLeave() {
        ServiceController<AudioService> service = startService();
        shadowOf(player).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        shadowOf(getMainLooper()).idle();
        // Index 1 is the broadcast right after the playing report, so the IO error sends -1 and
        // nothing comes between.
        assertEquals(-1, (int) statuses.get(1));
        assertTrue(shadowOf(service.get()).isStoppedBySelf());

        statuses.clear();
        // This builds a new screen and service; the create listener points player at the new
        // MediaPlayer.
        service = startService();
        // The extra -1005 reports -2 instead of -1, and also ends the service.
        shadowOf(player).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, -1005);
        shadowOf(getMainLooper()).idle();
        assertEquals(-2, lastStatus());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());

        // -19 releases the player and keeps the service: a later start asks for a rebuild.
        statuses.clear();
        service = startService();
        shadowOf(player).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, -19);
        // The listener released it (the shadow marks it ERROR after), and a released player
        // throws on use, as on a device.
        shadowOf(player).setState(ShadowMediaPlayer.State.END);
        shadowOf(player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        service.withIntent(new Intent(app, AudioService.class).setAction("player_start")).startCommand(0, 2);
        shadowOf(getMainLooper()).idle();
        // The rebuild request shows up as status -1.
        assertEquals(-1, lastStatus());
    }

    @Test
    public void playerStopFromTheLeavingScreenEndsTheService() {
        ServiceController<AudioService> service = startService();
        // Destroying the screen makes it start the service again. That intent goes to the same
        // service as startId 2, and the service then stops itself and leaves the foreground.
        screen.destroy();
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertTrue(shadowOf(service.get()).isForegroundStopped());
    }
}
