package com.melsabex.aline;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melsabex.aline.Activity.ChannelActivity;
import com.melsabex.aline.Unit.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import cn.bingoogolapple.bgabanner.BGABanner;

/**
 * The app's start on its Robolectric host, left out of the plain test run: README runs it by name.
 * It launches the manifest's launcher activity, runs the main looper alongside real time as a
 * device would, hands each activity that the app starts to Robolectric in turn (with window focus,
 * as a device gives a shown screen), and prints each screen it reaches, until the home screen is up.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    private static final Duration TICK = Duration.ofMillis(50);

    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Activity activity = launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        for (long waited = 0; waited < 30_000; waited += TICK.toMillis()) {
            Thread.sleep(TICK.toMillis());
            shadowOf(getMainLooper()).idleFor(TICK);
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                activity = launch(next);
            }
            // The home screen is up once its banner holds an item per ad held.
            if (activity instanceof ChannelActivity
                    && ((BGABanner) activity.findViewById(R.id.banner_view)).getChildCount() == Constants.Ad_ArrayList.size()) {
                print(activity);
                return;
            }
        }
        throw new AssertionError("the home screen did not come up");
    }

    private static Activity launch(Intent intent) throws ClassNotFoundException {
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
        controller.windowFocusChanged(true);
        if (!(controller.get() instanceof ChannelActivity)) {
            print(controller.get());
        }
        return controller.get();
    }

    private static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("text: " + ((TextView) view).getText());
        }
        if (view instanceof BGABanner) {
            BGABanner banner = (BGABanner) view;
            for (int i = 0; i < banner.getChildCount(); i++) {
                System.out.println("banner item " + (i + 1) + ": " + banner.getChildAt(i).getTag());
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
