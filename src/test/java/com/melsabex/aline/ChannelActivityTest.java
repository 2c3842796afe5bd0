/*
 * Robolectric tests that drive the home screen through its tiles, banner, dialogs and back key.
 * They read the results from started intents, shown dialogs, banner children and the requests
 * Backend records. Each test begins with Backend.reset and a fresh activity from launch or open,
 * and launch drops the intents started during setup. Results that arrive through the network are
 * passed to Backend.waitFor as conditions, while taps are followed by an idle of the main looper.
 * Several tests set the static Constants fields (IP, VERSIONCODE) directly to choose the branch a
 * tap takes.
 */
package com.melsabex.aline;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.melsabex.aline.Activity.ChannelActivity;
import com.melsabex.aline.Activity.PlayerActivity;
import com.melsabex.aline.Network.CallApi;
import com.melsabex.aline.Unit.Constants;
import com.melsabex.aline.Unit.View.GeneralMessageIOSActionDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import cn.bingoogolapple.bgabanner.BGABanner;

@RunWith(RobolectricTestRunner.class)
public class ChannelActivityTest {
    /**
     * The image bases the banner tags are expected to carry: photo1 names go under STANDARD and
     * photo2 names under SPECIAL.
     */
    private static final String STANDARD = "https://app.broadcaster.example/storage/images/standard/";
    private static final String SPECIAL = "https://app.broadcaster.example/storage/images/special/";
    /**
     * The ads are listed out of id order (3, 1, 2). Ad 3 has an empty link and no photo1, and ad 2
     * has an empty photo2, so the banner tests reach each image fallback and the no-link dialog.
     */
    private static final String THREE_ADS = "{\"error_code\":0,\"advertisements\":["
            + "{\"id\":3,\"link\":\"\",\"photo2\":\"c2.jpg\"},"
            + "{\"id\":1,\"link\":\"https://shop.example/a\",\"photo1\":\"a1.jpg\",\"photo2\":\"a2.jpg\"},"
            + "{\"id\":2,\"link\":\"https://shop.example/b\",\"photo1\":\"b1.jpg\",\"photo2\":\"\"}]}";

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        Backend.reset();
    }

    /** Opens the home screen; the notification permission request it starts is left aside. */
    private static ActivityController<ChannelActivity> launch() {
        ActivityController<ChannelActivity> controller = Robolectric.buildActivity(ChannelActivity.class).setup();
        // Dropping the intents started during setup means a later getNextStartedActivity returns
        // only what the test's own action started.
        shadowOf(controller.get()).clearNextStartedActivities();
        return controller;
    }

    private static ChannelActivity open() {
        return launch().get();
    }

    private static ChannelActivity openWithIp() {
        ChannelActivity home = open();
        // Tiles need a looked-up IP, so tests that tap them hold until Constants.IP is no longer
        // empty.
        Backend.waitFor(() -> !Constants.IP.isEmpty());
        return home;
    }

    private static Dialog shownDialog() {
        // Fails at once when the latest dialog is not showing, so assertions made on the returned
        // dialog are about one that is on screen.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static Intent startedActivity(ChannelActivity home) {
        // The condition that a start is queued is met before the start is taken off the queue, so
        // two calls in a row return two different starts.
        Backend.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        return shadowOf(home).getNextStartedActivity();
    }

    private static Object[] bannerItems(ChannelActivity home) {
        BGABanner banner = home.findViewById(R.id.banner_view);
        // One slot per banner child, filled with the child's tag, which BGABanner's model setData
        // sets to that item's model (here the image URL), in display order.
        Object[] items = new Object[banner.getChildCount()];
        for (int i = 0; i < items.length; i++) {
            items[i] = banner.getChildAt(i).getTag();
        }
        return items;
    }

    private static void tap(ChannelActivity home, int id) {
        // Idling the main looper after the click lets dialogs and starts posted by the click exist
        // before the assertions.
        home.findViewById(id).performClick();
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void homeScreenLayoutPaddingAndNotificationPermission() {
        ChannelActivity home = Robolectric.buildActivity(ChannelActivity.class).setup().get();
        View banner = home.findViewById(R.id.banner_view);
        // The default ratio is H,16:9, and the root layout's top padding is expected to equal the
        // system status bar height.
        assertEquals("H,16:9", ((ConstraintLayout.LayoutParams) banner.getLayoutParams()).dimensionRatio);
        // status_bar_height is the platform's own dimen, found by name in the android package.
        int statusBar = home.getResources().getDimensionPixelSize(home.getResources().getIdentifier("status_bar_height", "dimen", "android"));
        assertTrue(statusBar > 0);
        assertEquals(statusBar, home.findViewById(R.id.constranintlayout).getPaddingTop());
        assertArrayEquals(new String[]{Manifest.permission.POST_NOTIFICATIONS}, shadowOf(home).getLastRequestedPermission().requestedPermissions);

        // With another device brand set, a freshly opened screen gets the 2:1 ratio instead.
        ShadowBuild.setBrand("Sony");
        banner = open().findViewById(R.id.banner_view);
        assertEquals("H,2:1", ((ConstraintLayout.LayoutParams) banner.getLayoutParams()).dimensionRatio);
    }

    @Test
    public void homeScreenLooksUpOnlyTheIpAndAdsItLacks() throws Exception {
        openWithIp();
        assertEquals("203.0.113.7", Constants.IP);
        // With no ads stored, the first launch requests /advertisement as well as the IP.
        Backend.waitFor(() -> Backend.request("GET", "/advertisement") != null);

        // Storing three ads through CallApi leaves the home screen lacking nothing, so a second
        // open should send no request. The 300 ms sleep gives any such request time to arrive,
        // since an absence cannot be waited for.
        Backend.reply("/advertisement", 200, THREE_ADS);
        CallApi.getAdvertisements();
        Backend.waitFor(() -> Constants.Ad_ArrayList.size() == 3);
        Backend.requests.clear();
        open();
        Thread.sleep(300);
        shadowOf(getMainLooper()).idle();
        assertTrue(Backend.requests.isEmpty());
    }

    @Test
    public void updateDialogOnceWhenTheServerIsNewerWhoseConfirmOpensTheStore() {
        // Set before launch so the launch check sees a server version of 62 and shows the update
        // dialog. The lifecycle round trip then checks that it is not shown a second time.
        Constants.VERSIONCODE = "62";
        ActivityController<ChannelActivity> controller = launch();
        ChannelActivity home = controller.get();
        Dialog update = shownDialog();
        controller.pause().stop().restart().start().resume();
        assertEquals(1, ShadowDialog.getShownDialogs().size());

        update.findViewById(R.id.tv_confirm).performClick();
        assertFalse(update.isShowing());
        assertEquals(Uri.parse("market://details?id=com.melsabex.aline"), shadowOf(home).getNextStartedActivity().getData());

        // Where nothing handles market://, the web page opens.
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.melsabex.aline"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser.example";
        browser.activityInfo.name = "Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, browser);
        shadowOf(app).checkActivities(true);
        // VERSIONCODE is still 62, so tapping a tile meets the version gate and shows the update
        // dialog again.
        tap(home, R.id.imgv_aline);
        shownDialog().findViewById(R.id.tv_confirm).performClick();
        assertEquals(web.getData(), shadowOf(home).getNextStartedActivity().getData());
    }

    @Test
    public void tilesPassTheVersionGateOnlyWhenTheServerIsNotNewer() {
        ChannelActivity home = openWithIp();
        // Set after opening so only the tile tap meets the gate, not the launch check.
        Constants.VERSIONCODE = "62";
        tap(home, R.id.imgv_guide);
        assertTrue(shownDialog() instanceof GeneralMessageIOSActionDialog);
        assertNull(shadowOf(home).getNextStartedActivity());

        // Server versions 60, 61 and an empty value each let the tile open the player.
        for (String serverVersion : new String[]{"60", "61", ""}) {
            Constants.VERSIONCODE = serverVersion;
            tap(home, R.id.imgv_guide);
            assertEquals(PlayerActivity.class.getName(), startedActivity(home).getComponent().getClassName());
        }
    }

    @Test
    public void eachTileSignsItsChannelsUrlLogsItAndOpensThePlayer() {
        ChannelActivity home = openWithIp();
        // Each pair is a tile's view id and the channel number expected in both the player intent
        // and the channel log. For example, the guide tile gives 5.
        int[][] tiles = {{R.id.imgv_aline, 1}, {R.id.imgv_sunshine, 2}, {R.id.imgv_guide, 5}, {R.id.imgv_spring, 7}, {R.id.imgv_zengang, 8}};
        for (int[] tile : tiles) {
            // Cleared per tile so Backend.request finds this tile's log and not the previous one.
            Backend.requests.clear();
            tap(home, tile[0]);
            Intent player = startedActivity(home);
            assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
            assertEquals(tile[1], player.getIntExtra("channel", 0));
            // The signed URL may name either a playlist or a chunklist, with token1 starting its
            // query.
            assertTrue(player.getStringExtra("m3u8url").contains("playlist.m3u8?token1=") || player.getStringExtra("m3u8url").contains("chunklist.m3u8?token1="));
            Backend.waitFor(() -> Backend.request("POST", "/channel/log") != null);
            assertTrue(Backend.request("POST", "/channel/log").endsWith("{\"channel\":" + tile[1] + ",\"os\":2}"));
        }
    }

    @Test
    public void tileWithoutIpLooksItUpAndShowsTheNetworkDialogAsOffline() {
        ChannelActivity home = openWithIp();
        // With the IP cleared, the tap shows a dialog and starts a new lookup instead of opening
        // the player.
        Constants.IP = "";
        Backend.requests.clear();
        tap(home, R.id.imgv_spring);
        shownDialog().dismiss();
        Backend.waitFor(() -> !Constants.IP.isEmpty());
        assertNull(shadowOf(home).getNextStartedActivity());

        // With no active network, the tap shows the network dialog, whose confirm only closes it.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        tap(home, R.id.imgv_spring);
        Dialog network = shownDialog();
        network.findViewById(R.id.tv_confirm).performClick();
        assertFalse(network.isShowing());
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void liveTileLogsChannelSixAndOpensTheLivePage() {
        ChannelActivity home = open();
        tap(home, R.id.imgv_live);
        Intent live = startedActivity(home);
        assertEquals(Intent.ACTION_VIEW, live.getAction());
        // The live tile opens a web page instead of the player, yet it is still logged, as channel
        // 6.
        assertEquals(Uri.parse("https://www.facebook.com/examplestation"), live.getData());
        Backend.waitFor(() -> Backend.request("POST", "/channel/log") != null);
        assertTrue(Backend.request("POST", "/channel/log").endsWith("{\"channel\":6,\"os\":2}"));
    }

    @Test
    public void backAsksToExitWhereCancelOnlyClosesTheDialog() {
        ChannelActivity home = open();
        // Cancel closes the exit dialog and keeps the screen. A second back press and confirm
        // finishes it.
        home.onBackPressed();
        Dialog exit = shownDialog();
        exit.findViewById(R.id.tv_cancel).performClick();
        assertFalse(exit.isShowing());
        assertFalse(home.isFinishing());

        home.onBackPressed();
        exit = shownDialog();
        exit.findViewById(R.id.tv_confirm).performClick();
        assertFalse(exit.isShowing());
        assertTrue(home.isFinishing());
    }

    @Test
    public void bannerShowsAnItemPerAdInIdOrderWithImagesChosenByShape() {
        // Set before open so the screen's first ad fetch gets THREE_ADS.
        Backend.reply("/advertisement", 200, THREE_ADS);
        ChannelActivity home = open();
        BGABanner banner = home.findViewById(R.id.banner_view);
        Backend.waitFor(() -> banner.getChildCount() == 3);

        // At 400x400, each ad takes its photo1 under STANDARD where it has one, so ad 3 falls back
        // to SPECIAL c2. At 400x200, each ad takes photo2, so ad 2, with an empty photo2, falls
        // back to STANDARD b1. Items follow id order 1, 2, 3. Each focus change follows a new
        // layout so the screen sees the new size.
        banner.layout(0, 0, 400, 400);
        home.onWindowFocusChanged(true);
        assertArrayEquals(new Object[]{STANDARD + "a1.jpg", STANDARD + "b1.jpg", SPECIAL + "c2.jpg"}, bannerItems(home));
        banner.layout(0, 0, 400, 200);
        home.onWindowFocusChanged(true);
        assertArrayEquals(new Object[]{SPECIAL + "a2.jpg", STANDARD + "b1.jpg", SPECIAL + "c2.jpg"}, bannerItems(home));

        // While auto-play is on, BGABanner hides the current item and shows the next one 3000 ms
        // after its data is set, so item 1 is visible after 3 s.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.VISIBLE, banner.getChildAt(1).getVisibility());
    }

    @Test
    public void singleAdBannerDoesNotAutoPlay() {
        // The screen opens with one stored ad, which leaves auto-play off. Data set later does not
        // turn it back on, because setData posts auto-play only while it is enabled, so after 10 s
        // item 0 is still shown.
        Backend.reply("/advertisement", 200, "{\"error_code\":0,\"advertisements\":[{\"id\":1,\"photo1\":\"a1.jpg\"}]}");
        new CallApi().setCallApiCallback((type, status) -> { });
        CallApi.getAdvertisements();
        Backend.waitFor(() -> Constants.Ad_ArrayList.size() == 1);
        ChannelActivity home = open();

        Backend.reply("/advertisement", 200, THREE_ADS);
        CallApi.getAdvertisements();
        BGABanner banner = home.findViewById(R.id.banner_view);
        Backend.waitFor(() -> banner.getChildCount() == 3);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(View.VISIBLE, banner.getChildAt(0).getVisibility());
    }

    @Test
    public void failedAdFetchShowsThePlaceholder() {
        // A 500 reply makes the screen fall back to one item drawn from R.drawable.banner.
        Backend.reply("/advertisement", 500, "");
        ChannelActivity home = open();
        BGABanner banner = home.findViewById(R.id.banner_view);
        Backend.waitFor(() -> banner.getChildCount() == 1);
        assertEquals(R.drawable.banner, shadowOf(((ImageView) banner.getChildAt(0)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void tappingAnAdLogsItAndOpensItsLinkOrTellsItHasNone() {
        Backend.reply("/advertisement", 200, THREE_ADS);
        ChannelActivity home = open();
        BGABanner banner = home.findViewById(R.id.banner_view);
        Backend.waitFor(() -> banner.getChildCount() == 3);

        // Child 0 is ad 1 because items follow id order. Its link opens and its id is logged.
        banner.getChildAt(0).performClick();
        assertEquals(Uri.parse("https://shop.example/a"), startedActivity(home).getData());
        Backend.waitFor(() -> Backend.request("POST", "/advertisement/log") != null);
        assertTrue(Backend.request("POST", "/advertisement/log").endsWith("{\"id\":1,\"os\":2}"));

        Backend.requests.clear();
        // Child 2 is ad 3, whose link is empty: a dialog shows, nothing starts, and the tap is
        // still logged.
        banner.getChildAt(2).performClick();
        shownDialog();
        assertNull(shadowOf(home).getNextStartedActivity());
        Backend.waitFor(() -> Backend.request("POST", "/advertisement/log") != null);
        assertTrue(Backend.request("POST", "/advertisement/log").endsWith("{\"id\":3,\"os\":2}"));
    }
}
