/*
 * Robolectric tests that drive the launcher flow, the main screen and its battery and update
 * handling. launchSplash starts the activity that the manifest's launch intent names, and
 * startMain taps that activity's start button and builds the MainActivity it asks for, so most
 * tests reach the main screen along the same path a user takes. Frames are paused before each
 * test, and the tests move time forward themselves with idle, until and realTime. The update tests
 * share one local HTTP server on port 8777, which the @After method stops so that the next test
 * can bind the port again.
 */
package com.dorletec.batteryrepairlife2018;

import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorletec.batteryrepairlife2018.activity.AdsActivity;
import com.dorletec.batteryrepairlife2018.activity.MainActivity;
import com.dorletec.batteryrepairlife2018.activity.RippleBackgroundActivity;
import com.dorletec.batteryrepairlife2018.activity.SplashScreenActivity;
import com.google.android.gms.ads.InterstitialAd;
import com.skyfishjy.library.RippleBackground;
import com.storage.prefs.PrefsTimeLogger;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import updateserver.UpdateServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class SplashAndMainTest extends AppTest {
    private HttpServer updateServer;

    @Before
    public void timedFrames() {
        pauseFrames();
    }

    @After
    public void stopUpdateServer() {
        // A test can stop the server itself and clear this field, as
        // sameVersionOrNoServerOffersNoUpdate does, and then nothing is stopped here.
        if (updateServer != null) {
            updateServer.stop(0);
        }
    }

    /** Starts the launcher activity as Android would, from the manifest's launch intent. */
    static SplashScreenActivity launchSplash() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Fails early if the manifest's launcher activity changes, so the later tests cannot
        // quietly run against a screen that Android would not open first.
        assertEquals(SplashScreenActivity.class.getName(), launch.getComponent().getClassName());
        return Robolectric.buildActivity(SplashScreenActivity.class, launch).setup().get();
    }

    /** From the splash's start button to the main screen it opens. */
    static MainActivity startMain() {
        SplashScreenActivity splash = launchSplash();
        // The click does not start an activity in Robolectric; it only records the intent, which
        // is then read back and built by hand on the next lines.
        splash.findViewById(R.id.tv_start).performClick();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // Lets the main screen's posted work run before the caller inspects it.
        idle(100);
        return main;
    }

    @Test
    public void firstLaunchShowsPolicyAndStartThenLaterLaunchesMoveOnAlone() {
        // With an interstitial filled, tapping start shows it; the "Ad" toast checked below is
        // that interstitial being shown.
        InterstitialAd.fill(true);
        SplashScreenActivity first = launchSplash();
        TextView policy = first.findViewById(R.id.tv_policy);
        assertEquals(View.VISIBLE, policy.getVisibility());
        assertTrue(policy.getText().toString().contains("Privacy Policy"));
        assertEquals(View.VISIBLE, first.findViewById(R.id.tv_start).getVisibility());
        idle(100);

        first.findViewById(R.id.tv_start).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Ad", ShadowToast.getTextOfLatestToast());
        assertTrue(first.isFinishing());
        // After the first launch, the FirstUse flag is false, which is what hides the policy and
        // the start button on the launch that follows.
        assertFalse(PrefsTimeLogger.get("FirstUse", true));

        SplashScreenActivity later = launchSplash();
        assertEquals(View.GONE, later.findViewById(R.id.tv_start).getVisibility());
        assertEquals(View.GONE, later.findViewById(R.id.tv_policy).getVisibility());
        // Nothing starts within 5000 ms, but something has started once 600 ms more have passed,
        // so the automatic move to MainActivity happens somewhere between 5000 and 5600 ms after
        // launch.
        idle(5000);
        assertNull(shadowOf(later).getNextStartedActivity());
        idle(600);
        assertEquals(MainActivity.class.getName(), shadowOf(later).getNextStartedActivity().getComponent().getClassName());
        assertTrue(later.isFinishing());

        org.robolectric.android.controller.ActivityController<SplashScreenActivity> left =
                Robolectric.buildActivity(SplashScreenActivity.class).setup();
        // Pressing back and destroying the splash within its wait must cancel the pending start;
        // after 6000 ms, past the 5600 ms bound above, still nothing has been started.
        left.get().onBackPressed();
        left.pause().stop().destroy();
        idle(6000);
        assertNull(shadowOf(left.get()).getNextStartedActivity());
    }

    @Test
    public void policyTextIsRaisedOnceAboveTheNavigationBar() {
        android.view.Display display = RuntimeEnvironment.getApplication()
                .getSystemService(android.view.WindowManager.class).getDefaultDisplay();
        android.graphics.Point size = new android.graphics.Point();
        display.getSize(size);
        // Making the real height 126 px taller than the usable height simulates a navigation bar
        // of 126 px at the bottom.
        shadowOf(display).setRealHeight(size.y + 126);
        org.robolectric.android.controller.ActivityController<SplashScreenActivity> controller =
                Robolectric.buildActivity(SplashScreenActivity.class).setup();
        View policy = controller.get().findViewById(R.id.tv_policy);
        int margin = Math.round(16 * policy.getResources().getDisplayMetrics().density);
        // The policy text keeps its 16 dp margin and adds the bar's height on top; at a density of
        // 1.5, for example, that is 24 + 126 = 150 px.
        assertEquals(margin + 126, ((RelativeLayout.LayoutParams) policy.getLayoutParams()).bottomMargin);
        controller.pause().resume();
        // Pausing and resuming must not add the bar's height a second time, so the margin is
        // raised only once.
        assertEquals(margin + 126, ((RelativeLayout.LayoutParams) policy.getLayoutParams()).bottomMargin);

        // A bar on the side of the screen leaves the bottom margin as it is.
        shadowOf(display).setRealHeight(size.y);
        // The extra 126 px now lies in the width, which is a side bar, so only the plain 16 dp
        // margin is expected.
        shadowOf(display).setRealWidth(size.x + 126);
        policy = Robolectric.buildActivity(SplashScreenActivity.class).setup().get().findViewById(R.id.tv_policy);
        assertEquals(margin, ((RelativeLayout.LayoutParams) policy.getLayoutParams()).bottomMargin);
    }

    @Test
    public void mainScreenHasThreeTitledTabsThatFollowThePagerAndAGiftThatOpensAds() {
        MainActivity main = startMain();
        TabLayout tabs = main.findViewById(R.id.tab_layout);
        assertEquals(3, tabs.getTabCount());
        assertEquals("Scan", tabs.getTabAt(0).getText().toString());
        assertEquals("Battery Info", tabs.getTabAt(1).getText().toString());
        assertEquals("Settings", tabs.getTabAt(2).getText().toString());
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(2);
        // Moving the pager must also move the tab selection, which shows that the tabs follow the
        // pager.
        assertEquals(2, tabs.getSelectedTabPosition());

        // The gift trigger opens AdsActivity.
        main.findViewById(R.id.trigger).performClick();
        assertEquals(AdsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void batteryReceiverLogsWhileTheMainScreenLives() {
        org.robolectric.android.controller.ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class).setup();
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 42);
        RuntimeEnvironment.getApplication().sendBroadcast(battery);
        idle(100);
        // The receiver logs under the "BatteryManager" tag, and the level 42 from the broadcast
        // shows up in that log text.
        assertTrue(loggedBattery().contains("level: 42"));
        controller.pause().stop().destroy();
        RuntimeEnvironment.getApplication().sendBroadcast(battery.putExtra(BatteryManager.EXTRA_LEVEL, 43));
        idle(100);
        // No "level: 43" after the activity is destroyed means the receiver was unregistered along
        // with it.
        assertFalse(loggedBattery().contains("level: 43"));
    }

    /**
     * Joins every message logged under the "BatteryManager" tag with no separator; callers only
     * check whether it contains a phrase.
     */
    private static String loggedBattery() {
        StringBuilder logged = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("BatteryManager")) {
            logged.append(item.msg);
        }
        return logged.toString();
    }

    @Test
    public void newerVersionOffersTheUpdateWhoseButtonOpensTheStore() throws Exception {
        // The server answers with version 2, and that value is what makes the app offer an update
        // here.
        updateServer = UpdateServer.start(8777, 2);
        MainActivity main = startMain();
        // The update check's reply comes in from the local server rather than from a step the test
        // runs itself, so the test polls for the dialog instead of idling for a fixed time.
        until(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Application Update!", ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(100);
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.dorletec.batteryrepairlife2018", store.getDataString());
    }

    @Test
    public void sameVersionOrNoServerOffersNoUpdate() throws Exception {
        // With the server answering 1, no dialog appears within a second of real time.
        updateServer = UpdateServer.start(8777, 1);
        startMain();
        realTime(1000);
        assertNull(ShadowDialog.getLatestDialog());
        // The server is stopped and the field cleared so that the second launch finds nothing
        // listening on the port; it must still show no dialog.
        updateServer.stop(0);
        updateServer = null;
        startMain();
        realTime(1000);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void rippleScreenStartsTheRippleWhenItsCentreIsTapped() {
        RippleBackgroundActivity ripple = Robolectric.buildActivity(RippleBackgroundActivity.class).setup().get();
        RippleBackground background = ripple.findViewById(R.id.content);
        // The ripple is not running before the tap, so the tap on the centre image is what starts
        // it.
        assertFalse(background.isRippleAnimationRunning());
        ripple.findViewById(R.id.centerImage).performClick();
        assertTrue(background.isRippleAnimationRunning());
    }

    @Test
    public void batteryTabShowsTheBroadcastAndTheCapacity() {
        org.robolectric.android.controller.ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // A sticky broadcast stays available after it is sent, so the battery tab can read these
        // values when it is created after the broadcast.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 285)
                .putExtra(BatteryManager.EXTRA_VOLTAGE, 4123)
                .putExtra(BatteryManager.EXTRA_TECHNOLOGY, "Li-ion")
                .putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_OVERHEAT)
                .putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_USB)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING)
                .putExtra(BatteryManager.EXTRA_LEVEL, 64));
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(1);
        idle(100);
        // The temperature extra is in tenths of a degree, so 285 is shown as 28.5; the voltage
        // 4123 is shown as "4.1v".
        assertEquals("28.5", text(main, R.id.tv_temp_value));
        assertEquals("4.1v", text(main, R.id.tv_value_vol));
        assertEquals("Li-ion", text(main, R.id.tv_battery_tect));
        assertEquals("Over heat", text(main, R.id.tv_heathy));
        assertEquals("USB", text(main, R.id.tv_plugged));
        assertEquals("Discharging", text(main, R.id.tv_status));
        assertEquals("64%", text(main, R.id.tv_percentage));
        // The capacity does not come from the broadcast, and the tab shows it as 1000mAh.
        assertEquals("1000mAh", text(main, R.id.tv_capacity));

        // Once the tab's view is gone, a later broadcast reaches none of its receivers.
        TextView percentage = main.findViewById(R.id.tv_percentage);
        controller.pause().stop().destroy();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 70));
        idle(100);
        // The view is kept from before the destroy; it still reads 64%, so level 70 reached none
        // of the tab's receivers.
        assertEquals("64%", percentage.getText().toString());
    }
}
