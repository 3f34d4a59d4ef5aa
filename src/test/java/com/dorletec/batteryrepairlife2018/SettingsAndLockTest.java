/*
 * Robolectric tests of the settings tab and the lock screen. Each test builds fresh activities and
 * idles the main looper so that pages, receivers and ad loads run. It then checks views, started
 * intents and the ShowLockScreen preference. Ads appear only after a test fills NativeAd before
 * the load that requests them. Battery and clock states come from sticky broadcasts and
 * Settings.System.
 */
package com.dorletec.batteryrepairlife2018;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.dorletec.batteryrepairlife2018.activity.LockScreenActivity;
import com.dorletec.batteryrepairlife2018.activity.MainActivity;
import com.facebook.ads.NativeAd;
import com.kyleduo.switchbutton.SwitchButton;
import com.storage.prefs.PrefsTimeLogger;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.TimeZone;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class SettingsAndLockTest extends AppTest {
    /**
     * Sends the broadcasts and records activities started outside an activity, such as the lock
     * screen that the power receiver opens.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Builds a new MainActivity through its full lifecycle and moves to page 2, the settings page
     * in MainPagerAdapter. The 100 ms idle lets that page and its ad load run before callers look
     * up views.
     */
    private static MainActivity settingsTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(2);
        idle(100);
        return main;
    }

    /**
     * Returns the next intent the activity started, or null if none. Each call consumes one intent
     * from that queue.
     */
    private static Intent tap(Activity activity, int row) {
        activity.findViewById(row).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Each call shows a new dialog, and the switch is looked up in the latest one, so it reflects
     * what that dialog read when it opened.
     */
    private static SwitchButton smartLockSwitch(Activity settings) {
        settings.findViewById(R.id.rl_smart_lock).performClick();
        return ShadowDialog.getLatestDialog().findViewById(R.id.sb_smart_lock);
    }

    @Test
    public void eachSettingsRowSendsItsIntentOrOpensItsDialog() {
        MainActivity main = settingsTab();
        main.findViewById(R.id.rl_about_us).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // A row that started nothing would make tap return null, and the dereference would then
        // fail the test.
        assertEquals("https://app-site.example/policy", tap(main, R.id.rl_policy).getDataString());
        Intent feedback = tap(main, R.id.rl_feedback);
        assertEquals(Intent.ACTION_SEND, feedback.getAction());
        assertArrayEquals(new String[] {"feedback@mail.example"}, feedback.getStringArrayExtra(Intent.EXTRA_EMAIL));
        // The package name comes from the activity, so the check holds for whatever application id
        // the build sets.
        assertEquals("market://details?id=" + main.getPackageName(), tap(main, R.id.rl_rate_us).getDataString());
        Intent share = tap(main, R.id.rl_share_to_friend);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // Only the end of the share text is checked, so the message before the link may change.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=" + main.getPackageName()));
    }

    @Test
    public void smartLockSwitchStoresShowLockScreenBothWaysAndPowerFollowsIt() {
        MainActivity main = settingsTab();
        SwitchButton lockSwitch = smartLockSwitch(main);
        // On a fresh run the switch is on, which matches the receiver's true default for an unset
        // ShowLockScreen.
        assertTrue(lockSwitch.isChecked());
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        // The broadcast reaches PowerConnectedReceiver through the main looper, so the idle lets
        // it run before its started activity is read.
        idle(100);
        Intent lock = shadowOf(app).getNextStartedActivity();
        assertEquals(LockScreenActivity.class.getName(), lock.getComponent().getClassName());
        assertTrue((lock.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // The switch must write the preference at once, because the next line reads it directly
        // and the next broadcast must then start nothing.
        lockSwitch.setChecked(false);
        assertFalse(PrefsTimeLogger.get("ShowLockScreen", true));
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        idle(100);
        assertNull(shadowOf(app).getNextStartedActivity());
        // A new settings tab's switch reads the stored false, so the value outlives the activity
        // that set it.
        assertFalse(smartLockSwitch(settingsTab()).isChecked());
        // Uses the first activity's dialog to turn the switch back on. Reading with a false
        // default proves a stored true rather than the default.
        smartLockSwitch(main).setChecked(true);
        assertTrue(PrefsTimeLogger.get("ShowLockScreen", false));
    }

    @Test
    public void settingsAdSlotShowsADeliveredAdAndItsRefreshRowOnlyThen() {
        MainActivity main = settingsTab();
        ViewGroup slot = main.findViewById(R.id.ad_layout_container);
        // With no fill the load gets no ad, so the slot stays empty and the refresh row stays
        // hidden.
        assertEquals(0, slot.getChildCount());
        assertEquals(View.GONE, main.findViewById(R.id.rl_refresh_native_ad).getVisibility());

        NativeAd.fill("Setting ad", "Body", "Social", "Install");
        // The first activity's load already ended with no fill. A new activity is built so that
        // its load receives the filled ad.
        main = settingsTab();
        slot = main.findViewById(R.id.ad_layout_container);
        assertEquals("Setting ad", text(slot, R.id.tv_ad_title));
        assertEquals("Install", text(slot, R.id.tv_ad_call_to_action));
        assertEquals(View.VISIBLE, main.findViewById(R.id.rl_refresh_native_ad).getVisibility());

        NativeAd.fill("Second ad", "Body", "Social", "Install");
        // The refresh reloads into the same container. slot, looked up before the click, then
        // shows the second ad's title.
        main.findViewById(R.id.rl_refresh_native_ad).performClick();
        idle(100);
        assertEquals("Second ad", text(slot, R.id.tv_ad_title));
    }

    /**
     * Idles 100 ms after setup so the pager, clock and ad slot have run once.
     */
    private static LockScreenActivity lockScreen() {
        LockScreenActivity lock = Robolectric.buildActivity(LockScreenActivity.class).setup().get();
        idle(100);
        return lock;
    }

    @Test
    public void lockScreenOpensOnPageOneIgnoresBackAndClosesOnPageZero() {
        LockScreenActivity lock = lockScreen();
        ViewPager pager = lock.findViewById(R.id.view_pager_lock_screen);
        // Opens on the lock page of LockScreenPagerAdapter. Page 0 is the empty page.
        assertEquals(1, pager.getCurrentItem());
        lock.onBackPressed();
        assertFalse(lock.isFinishing());
        // isFinishing is checked without idling, so selecting page 0 must finish the activity
        // synchronously.
        pager.setCurrentItem(0);
        assertTrue(lock.isFinishing());
    }

    @Test
    public void clockShowsTwentyFourOrTwelveHoursAndFollowsTheTimeTick() {
        // The default zone is JVM-wide, so it is restored in finally to keep it from leaking into
        // later tests.
        TimeZone zone = TimeZone.getDefault();
        try {
            // A zone where it is now 14:00 to 15:59, so that the two forms differ.
            int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
            // Makes the local hour 14 or 15. UTC 3 gives offset 12 and local 15. UTC 0 gives 15,
            // which is capped to 14, and local 14. UTC 23 gives -8 and local 15.
            int offset = Math.min(14, 15 - utcHour);
            TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", offset)));
            // Read before the lock screen is built. Both must fall in the same minute for the
            // assertions to hold.
            Calendar now = Calendar.getInstance();
            // Set before the lock screen exists, so its first draw uses the 24-hour form.
            Settings.System.putString(app.getContentResolver(), Settings.System.TIME_12_24, "24");
            LockScreenActivity lock = lockScreen();
            String minutes = String.format(":%02d", now.get(Calendar.MINUTE));
            assertEquals(now.get(Calendar.HOUR_OF_DAY) + minutes, text(lock, R.id.tv_time));
            assertEquals(String.format("%tA, %<tB %<td", now), text(lock, R.id.tv_date));

            // After the time tick the lock screen must redraw under the new setting. At 14 or 15
            // o'clock Calendar.HOUR gives 2 or 3, so the two forms differ.
            Settings.System.putString(app.getContentResolver(), Settings.System.TIME_12_24, "12");
            app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
            idle(100);
            assertEquals(now.get(Calendar.HOUR) + minutes, text(lock, R.id.tv_time));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    /**
     * The broadcast is sticky, so both a lock screen built afterwards and a reader registering
     * with a null receiver see it. Scale 100 makes level a percentage.
     */
    private void battery(int status, int level) {
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_STATUS, status)
                .putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC));
        idle(100);
    }

    /**
     * Compares the drawable resource that the background was created from.
     */
    private static boolean green(Activity activity, int id) {
        return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId() == R.drawable.bg_circle_solid_green;
    }

    @Test
    public void chargingShowsPercentTimeLeftAndIndicatorsByLevel() {
        battery(BatteryManager.BATTERY_STATUS_CHARGING, 85);
        LockScreenActivity lock = lockScreen();
        assertEquals(View.VISIBLE, lock.findViewById(R.id.layout_charging).getVisibility());
        assertEquals(View.GONE, lock.findViewById(R.id.layout_normal).getVisibility());
        assertEquals("85%", text(lock, R.id.tv_charging_percent));
        assertEquals(lock.getString(R.string.charging_left), text(lock, R.id.tv_charging_time_prefix));
        // 85 of 100 leaves 15 percent. At BatteryUtils' AC rate of 1.2 minutes per percent that
        // gives 18 minutes, shown as 0h 18m.
        assertEquals("0h 18m", text(lock, R.id.tv_charging_time_left));
        assertTrue(green(lock, R.id.view_charge_1));
        assertFalse(green(lock, R.id.view_charge_2));
        assertEquals(View.GONE, lock.findViewById(R.id.view_charge_3_line).getVisibility());
        assertEquals(View.GONE, lock.findViewById(R.id.wave_charge_3).getVisibility());

        // At 96 the second indicator turns green, and the third stage's line and wave show while
        // the third indicator stays uncoloured.
        battery(BatteryManager.BATTERY_STATUS_CHARGING, 96);
        assertTrue(green(lock, R.id.view_charge_2));
        assertFalse(green(lock, R.id.view_charge_3));
        assertEquals(View.VISIBLE, lock.findViewById(R.id.view_charge_3_line).getVisibility());
        assertEquals(View.VISIBLE, lock.findViewById(R.id.wave_charge_3).getVisibility());

        // Full status greens the third indicator and swaps the prefix to the charged text with an
        // empty time.
        battery(BatteryManager.BATTERY_STATUS_FULL, 100);
        assertTrue(green(lock, R.id.view_charge_3));
        assertEquals(lock.getString(R.string.charged), text(lock, R.id.tv_charging_time_prefix));
        assertEquals("", text(lock, R.id.tv_charging_time_left));

        // Discharging at level 100 shows the normal layout, so the layout follows status rather
        // than level.
        battery(BatteryManager.BATTERY_STATUS_DISCHARGING, 100);
        assertEquals(View.VISIBLE, lock.findViewById(R.id.layout_normal).getVisibility());
        assertEquals(View.GONE, lock.findViewById(R.id.layout_charging).getVisibility());
    }

    @Test
    public void lockAdSlotShowsADeliveredAdAndMenuTurnsTheLockScreenOff() {
        assertEquals(0, ((ViewGroup) lockScreen().findViewById(R.id.ad_layout_container)).getChildCount());
        NativeAd.fill("Lock ad", "Body", "Social", "Install");
        LockScreenActivity lock = lockScreen();
        assertEquals("Lock ad", text(lock.findViewById(R.id.ad_layout_container), R.id.tv_ad_title));

        // The first menu item must both finish the lock screen and store ShowLockScreen false,
        // which a new settings tab's switch then shows.
        lock.findViewById(R.id.iv_setting).performClick();
        PopupWindow menu = shadowOf(app).getLatestPopupWindow();
        ListView items = findList(menu.getContentView());
        // Runs the list's item listener for position 0 with no item view.
        items.performItemClick(null, 0, 0);
        assertTrue(lock.isFinishing());
        assertFalse(smartLockSwitch(settingsTab()).isChecked());
    }

    /**
     * Depth-first search for the first ListView at or below view. A view that is not a group skips
     * the loop, and the method returns null when there is no list.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView list = findList(((ViewGroup) view).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return null;
    }
}
