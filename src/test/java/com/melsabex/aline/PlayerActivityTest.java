/*
 * Robolectric tests for the player screen. They play the part of AudioService by sending its local
 * audio_action broadcasts. They read the results from the play icon, the wave view's redraws, the
 * alarm manager, started and stopped services, shown dialogs and the requests Backend records.
 * Each test opens the screen with channel and m3u8url extras after setUp resets Backend and sets
 * an IP, since the screen finishes at once without one. PlayerActivity.url and
 * PlayerActivity.channel are static and are read from the class after the screen rebuilds its URL.
 * Connectivity and screen changes go out as app broadcasts, each followed by an idle of the main
 * looper so receivers have run before the checks.
 */
package com.melsabex.aline;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.melsabex.aline.Activity.PlayerActivity;
import com.melsabex.aline.Service.AudioService;
import com.melsabex.aline.Unit.Broadcast.UrlChangeReceiver;
import com.melsabex.aline.Unit.Constants;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {
    private static final String URL = "https://stream.example/live/playlist.m3u8";
    /**
     * Matches a timestamp with a four-digit year and two-digit month, day, hour, minute and
     * second, separated by '-', a space and ':'.
     */
    private static final String TIME = "\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d";

    private final Application app = RuntimeEnvironment.getApplication();
    private final AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    private final ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);

    @Before
    public void setUp() throws Exception {
        Backend.reset();
        Constants.IP = "203.0.113.7";
    }

    private ActivityController<PlayerActivity> open(int channel, String url) {
        Intent intent = new Intent(app, PlayerActivity.class).putExtra("channel", channel).putExtra("m3u8url", url);
        return Robolectric.buildActivity(PlayerActivity.class, intent).setup();
    }

    /** What AudioService reports. */
    private static void status(int status) {
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication())
                .sendBroadcast(new Intent("audio_action").putExtra("audio_status", status));
        // LocalBroadcastManager delivers through the main looper, so this idle is what hands the
        // status to the screen.
        shadowOf(getMainLooper()).idle();
    }

    private void broadcast(String action) {
        app.sendBroadcast(new Intent(action));
        shadowOf(getMainLooper()).idle();
    }

    private static int playIcon(PlayerActivity player) {
        // Gives the resource id the play button's current drawable was created from, such as
        // R.drawable.btn_stop while playing.
        return shadowOf(((ImageView) player.findViewById(R.id.imgv_play)).getDrawable()).getCreatedFromResId();
    }

    private static boolean waving(PlayerActivity player) {
        View wave = player.findViewById(R.id.siriwaveview);
        // The wave counts as animating when the view is invalidated again within 100 ms of its
        // flag being cleared.
        shadowOf(wave).clearWasInvalidated();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        return shadowOf(wave).wasInvalidated();
    }

    private Intent startedService() {
        // Takes the next started service off the queue and fails unless it is AudioService.
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(AudioService.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void opensWithChannelLabelsAndStartsServiceWithCustomNotification() {
        PlayerActivity player = open(7, URL).get();
        assertEquals("Spring", ((TextView) player.findViewById(R.id.tv_channel)).getText().toString());
        assertEquals("Spring channel", ((TextView) player.findViewById(R.id.tv_channel_info)).getText().toString());

        assertEquals("player_start", startedService().getAction());
        View notification = Constants.notificationLayout.apply(app, null);
        assertEquals("Radio", ((TextView) notification.findViewById(R.id.notification_title)).getText().toString());
        assertEquals("Spring", ((TextView) notification.findViewById(R.id.notification_message)).getText().toString());
    }

    @Test
    public void playingStatusAndPlayButton() {
        PlayerActivity player = open(7, URL).get();
        // Cleared so the start made at open is not taken for one caused by the play button.
        shadowOf(app).clearStartedServices();

        status(1);
        assertEquals(R.drawable.btn_stop, playIcon(player));
        assertTrue(waving(player));
        long sixHours = System.currentTimeMillis() + Duration.ofHours(6).toMillis();
        // Status 1 schedules an alarm about six hours ahead. The check allows a minute either way
        // for the time between the status and this line.
        assertTrue(Math.abs(shadowOf(alarmManager).peekNextScheduledAlarm().triggerAtTime - sixHours) < 60_000);

        // A click while playing stops the service, resets the icon and wave, cancels the alarm and
        // starts nothing.
        player.findViewById(R.id.imgv_play).performClick();
        assertNotNull(shadowOf(app).getNextStoppedService());
        assertEquals(R.drawable.btn_play, playIcon(player));
        assertFalse(waving(player));
        assertNull(shadowOf(alarmManager).peekNextScheduledAlarm());
        assertNull(shadowOf(app).getNextStartedService());

        player.findViewById(R.id.imgv_play).performClick();
        assertEquals("player_start", startedService().getAction());
    }

    @Test
    public void pausedAndStoppedStatuses() {
        // Resumed twice: each status is still handled once.
        PlayerActivity player = open(7, URL).pause().resume().get();
        shadowOf(app).clearStartedServices();

        // After 1 then 3, the screen shows play, stills the wave and cancels the alarm, but it
        // does not stop the service.
        status(1);
        status(3);
        assertEquals(R.drawable.btn_play, playIcon(player));
        assertFalse(waving(player));
        assertNull(shadowOf(alarmManager).peekNextScheduledAlarm());
        assertNull(shadowOf(app).getNextStoppedService());

        status(1);
        status(0);
        assertEquals(R.drawable.btn_play, playIcon(player));
        // After 1 then 0, the service is stopped. The null from the second read shows that only
        // one stop was queued.
        assertNotNull(shadowOf(app).getNextStoppedService());
        assertNull(shadowOf(app).getNextStoppedService());

        // 2: stopped, yet still flagged playing, so the button stops again instead of starting.
        status(2);
        assertNotNull(shadowOf(app).getNextStoppedService());
        player.findViewById(R.id.imgv_play).performClick();
        assertNotNull(shadowOf(app).getNextStoppedService());
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void errorStatusesRebuildTheUrlOrLeave() {
        PlayerActivity player = open(7, URL).get();
        shadowOf(app).clearStartedServices();

        // -1 with an IP rebuilds the URL with a token for the same channel and restarts the
        // service.
        status(-1);
        Backend.waitFor(() -> PlayerActivity.url.contains("/live/RA000134/playlist.m3u8?token1="));
        assertEquals(7, PlayerActivity.channel);
        assertEquals("player_start", startedService().getAction());
        assertFalse(player.isFinishing());

        // Without an IP, the same status makes the screen finish.
        Constants.IP = "";
        status(-1);
        assertTrue(player.isFinishing());

        Constants.IP = "203.0.113.7";
        // A new screen is opened because the first is already finishing. -2 finishes it even with
        // an IP set.
        PlayerActivity other = open(7, URL).get();
        status(-2);
        assertTrue(other.isFinishing());
    }

    @Test
    public void leavesWithoutUrlOrIpAndStopsOffline() {
        // An empty URL, or an empty IP, makes the screen finish during setup.
        assertTrue(open(7, "").get().isFinishing());
        Constants.IP = "";
        assertTrue(open(7, URL).get().isFinishing());

        Constants.IP = "203.0.113.7";
        // Offline, the screen stays and shows its network dialog but starts no service.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        shadowOf(app).clearStartedServices();
        PlayerActivity player = open(7, URL).get();
        assertFalse(player.isFinishing());
        assertTrue(player.generalMessageDialog.isShowing());
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void networkLossStopsAndItsReturnRestarts() {
        PlayerActivity player = open(7, URL).get();
        status(1);
        shadowOf(app).clearStartedServices();
        // Kept so the network can be restored, since setActiveNetworkInfo(null) replaces it.
        NetworkInfo online = connectivity.getActiveNetworkInfo();

        shadowOf(connectivity).setActiveNetworkInfo(null);
        // On loss, the service is stopped, the icon returns to play and the network dialog shows.
        broadcast(ConnectivityManager.CONNECTIVITY_ACTION);
        assertNotNull(shadowOf(app).getNextStoppedService());
        assertEquals(R.drawable.btn_play, playIcon(player));
        assertTrue(player.generalMessageDialog.isShowing());

        shadowOf(connectivity).setActiveNetworkInfo(online);
        // On return, the dialog closes and playback is started again.
        broadcast(ConnectivityManager.CONNECTIVITY_ACTION);
        assertFalse(player.generalMessageDialog.isShowing());
        assertEquals("player_start", startedService().getAction());
    }

    @Test
    public void screenOffStopsTheWaveAndScreenOnResumesItOnlyWhilePlaying() {
        PlayerActivity player = open(7, URL).get();
        status(1);
        // Screen off stills the wave, and screen on restarts it while the last status was 1.
        broadcast(Intent.ACTION_SCREEN_OFF);
        assertFalse(waving(player));
        broadcast(Intent.ACTION_SCREEN_ON);
        assertTrue(waving(player));

        // After status 3, screen on leaves the wave still.
        status(3);
        broadcast(Intent.ACTION_SCREEN_ON);
        assertFalse(waving(player));
    }

    @Test
    public void leavingLogsListeningTimeWithTheMappedChannelAndStopsTheService() throws Exception {
        // Each pair maps the channel extra to the channel the listening log carries. For example,
        // channel 7 logs 4.
        int[][] logChannels = {{1, 1}, {2, 2}, {5, 3}, {7, 4}, {8, 5}};
        for (int[] logChannel : logChannels) {
            Backend.requests.clear();
            ActivityController<PlayerActivity> player = open(logChannel[0], URL);
            shadowOf(app).clearStartedServices();
            // Destroying the screen sends AudioService a player_stop start and posts the listening
            // log with start and end times.
            player.destroy();

            assertEquals("player_stop", startedService().getAction());
            Backend.waitFor(() -> Backend.request("POST", "/listening/log") != null);
            // The recorded request is split at its first two spaces, and the rest is parsed as the
            // JSON body.
            JSONObject log = new JSONObject(Backend.request("POST", "/listening/log").split(" ", 3)[2]);
            assertEquals(logChannel[1], log.getInt("channel"));
            assertTrue(log.getString("start_time").matches(TIME));
            assertTrue(log.getString("end_time").matches(TIME));
        }
        // Nothing of the closed screens is left to run later.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        // The latest queued main-looper task is due no later than the clock after those 3 s, so no
        // closed screen left a task further ahead.
        assertTrue(shadowOf(getMainLooper()).getLastScheduledTaskTime().toMillis() <= SystemClock.uptimeMillis());
    }

    @Test
    public void refreshAlarmReachesUrlChangeReceiverWhichRestartsWithANewUrl() {
        open(8, URL);
        status(1);
        shadowOf(app).clearStartedServices();

        // An intent without url_key, or with a different one, leaves the URL as opened and starts
        // no service.
        new UrlChangeReceiver().onReceive(app, new Intent());
        new UrlChangeReceiver().onReceive(app, new Intent().putExtra("url_key", "another.key"));
        shadowOf(getMainLooper()).idle();
        assertEquals(URL, PlayerActivity.url);
        assertNull(shadowOf(app).getNextStartedService());

        // Firing the alarm scheduled by status 1 leads to a rebuilt URL for channel 8 and a new
        // player_start.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarmManager).peekNextScheduledAlarm();
        shadowOf(alarmManager).fireAlarm(alarm);
        Backend.waitFor(() -> PlayerActivity.url.contains("/live/RA000135/playlist.m3u8?token1="));
        assertEquals("player_start", startedService().getAction());
    }
}
