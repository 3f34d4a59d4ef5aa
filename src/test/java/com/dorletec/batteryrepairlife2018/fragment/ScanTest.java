/*
 * Robolectric tests of the scan tab and of the scan and repair screen it opens. The tab reads bad
 * cells from a JSON file called System_Cache on external storage, or works them out and writes
 * them there when the file is absent; it shows a battery level from them and hands them to
 * ScanAndRepairActivity through intent extras. That screen colours each cell, counts shares,
 * repairs the bad cells and saves the file again as it goes, and its buttons store timeScan in
 * PrefsTimeLogger, which the tab then reads back. Each test begins with no file and lastRepairTime
 * set to 0.
 */
package com.dorletec.batteryrepairlife2018.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorletec.batteryrepairlife2018.AppTest;
import com.dorletec.batteryrepairlife2018.R;
import com.dorletec.batteryrepairlife2018.activity.MainActivity;
import com.dorletec.batteryrepairlife2018.activity.ScanAndRepairActivity;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.storage.prefs.PrefsTimeLogger;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class ScanTest extends AppTest {
    private File cache;

    @Before
    public void noCache() {
        // Frames are paused by default; scanScreen turns them back on for the tests that need cell
        // animations.
        pauseFrames();
        // Resetting this static field keeps a repair time from an earlier test from reaching the
        // next one.
        ScanFragment.lastRepairTime = 0;
        cache = new File(Environment.getExternalStorageDirectory(), "System_Cache");
        cache.delete();
    }

    /**
     * Seconds, matching the timeRepair and timeScan values that the tests write and compare.
     */
    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private void writeCache(String json) throws Exception {
        try (FileWriter writer = new FileWriter(cache)) {
            writer.write(json);
        }
    }

    private JSONObject readCache() throws Exception {
        return new JSONObject(new String(Files.readAllBytes(cache.toPath())));
    }

    /**
     * Building MainActivity opens the scan tab, and the 100 ms idle lets it read or write the
     * cache first.
     */
    private static MainActivity scanTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(100);
        return main;
    }

    /**
     * Image views are checked by their drawable and other views by their background; in both cases
     * the result is the resource id the drawable was made from.
     */
    private static int shownDrawable(View view) {
        return shadowOf(view instanceof ImageView ? ((ImageView) view).getDrawable() : view.getBackground()).getCreatedFromResId();
    }

    @Test
    public void withoutCacheTheTabDerivesBadCellsWritesThemAndHandsThemToTheScan() throws Exception {
        MainActivity main = scanTab();
        JSONObject saved = readCache();
        int low = saved.getJSONArray("lowCell").length();
        int inactive = saved.getJSONArray("inactiveCell").length();
        // 1000 mAh make 33 cells; long past any repair, 5 to 10 % are low and 1 to 3 % inactive.
        assertTrue(low >= 2 && low <= 3);
        assertTrue(inactive <= 1);
        // Any inactive cell makes the level danger; low cells alone make it warning.
        assertEquals(inactive == 0 ? "Battery life is warning" : "Battery life is danger", text(main, R.id.tv_battery_life));
        assertEquals("Please scan your battery", text(main, R.id.tv_scan_state));

        main.findViewById(R.id.tv_scan).performClick();
        Intent scan = shadowOf(main).getNextStartedActivity();
        assertEquals(ScanAndRepairActivity.class.getName(), scan.getComponent().getClassName());
        assertEquals(33, scan.getIntExtra("cellCount", 0));
        assertEquals(low, scan.getIntExtra("lowCell", -1));
        assertEquals(inactive, scan.getIntExtra("inactiveCell", -1));
        // The list of low cells passed to the scan screen matches the one saved to the file, in
        // the same order.
        assertEquals(saved.getJSONArray("lowCell").toString(), new org.json.JSONArray(scan.getIntegerArrayListExtra("lowCellList")).toString());
    }

    @Test
    public void savedCellsAreKeptAndSetTheLevelTextIconAndColours() throws Exception {
        // Each row holds the low cells, the inactive cells and the expected text: none gives good,
        // low cells only give warning, and any inactive cell gives danger.
        String[][] levels = {
                {"[]", "[]", "Battery life is good"},
                {"[3,7]", "[]", "Battery life is warning"},
                {"[3]", "[9]", "Battery life is danger"}};
        // For each level in turn, its alert icon and the two gradient backgrounds: green, then
        // orange, then red.
        int[][] art = {
                {R.drawable.ic_alert_g, R.drawable.green_gradient_1, R.drawable.green_gradient_2},
                {R.drawable.ic_alert_y, R.drawable.orange_gradient_1, R.drawable.orange_gradient_2},
                {R.drawable.ic_alert_r, R.drawable.red_gradient_1, R.drawable.red_gradient_2}};
        for (int i = 0; i < levels.length; i++) {
            // A repair time only 100 s old keeps the saved cells, unlike the missing-file case,
            // which works them out again.
            String json = "{\"timeRepair\":" + (now() - 100) + ",\"lowCell\":" + levels[i][0] + ",\"inactiveCell\":" + levels[i][1] + "}";
            writeCache(json);
            MainActivity main = scanTab();
            assertEquals(levels[i][2], text(main, R.id.tv_battery_life));
            assertEquals(art[i][0], shownDrawable(main.findViewById(R.id.iv_scan_state)));
            assertEquals(art[i][1], shownDrawable(main.findViewById(R.id.ll_scan_1)));
            assertEquals(art[i][2], shownDrawable(main.findViewById(R.id.ll_scan_2)));
            // The file is left exactly as it was written, so a valid cache is not rewritten with
            // different content.
            assertEquals(json, readCache().toString());
        }
    }

    @Test
    public void malformedCacheKeepsWhatWasReadBeforeTheFault() throws Exception {
        long repaired = now() - 100;
        // lowCell is a valid array but inactiveCell is a string, so reading fails at the second
        // key.
        writeCache("{\"timeRepair\":" + repaired + ",\"lowCell\":[4,6],\"inactiveCell\":\"none\"}");
        MainActivity main = scanTab();
        assertEquals("Battery life is warning", text(main, R.id.tv_battery_life));
        // The low cells read before the fault are kept, and inactiveCell is written back as an
        // empty list.
        assertEquals("{\"timeRepair\":" + repaired + ",\"lowCell\":[4,6],\"inactiveCell\":[]}", readCache().toString());
    }

    @Test
    public void lastScanFollowsTimeScanAndIsRefreshed() throws Exception {
        writeCache("{\"timeRepair\":" + (now() - 100) + ",\"lowCell\":[],\"inactiveCell\":[]}");
        PrefsTimeLogger.put("timeScan", now() - 3725);
        MainActivity main = scanTab();
        // 3725 s is 1.03 hours, shown as "1 hours"; the hour count is not rounded up.
        assertEquals("Last scan 1 hours ago", text(main, R.id.tv_scan_state));
        PrefsTimeLogger.put("timeScan", now() - 3 * 86400);
        idle(5000);
        // After the stored time is moved back three days, the tab updates its text without being
        // rebuilt, within 5000 ms.
        assertEquals("Last scan 3 days ago", text(main, R.id.tv_scan_state));
    }

    /**
     * The scan screen as the scan tab starts it. Its cell animations run on frames, so frames run
     * here by themselves: each step idles until the screen waits for a tap.
     */
    private static ActivityController<ScanAndRepairActivity> scanScreen(int cells, Integer[] low, Integer[] inactive) {
        // Unpauses frames, since the cell animations here must run on their own.
        ShadowChoreographer.setPaused(false);
        Intent intent = new Intent().putExtra("cellCount", cells)
                .putExtra("lowCell", low.length).putExtra("inactiveCell", inactive.length)
                .putExtra("lowCellList", new ArrayList<>(Arrays.asList(low)))
                .putExtra("inactiveCellList", new ArrayList<>(Arrays.asList(inactive)));
        // The controller is returned before setup, so a caller can post work to run while the scan
        // is still in progress.
        return Robolectric.buildActivity(ScanAndRepairActivity.class, intent);
    }

    private static int cellColour(Activity activity, int cell) {
        // Cells are looked up by their position among the grid's children.
        View cellView = ((GridView) activity.findViewById(R.id.battery_cell_map)).getChildAt(cell);
        return ((ColorDrawable) cellView.findViewById(R.id.background_2).getBackground()).getColor();
    }

    private static int colour(Activity activity, int id) {
        return ContextCompat.getColor(activity, id);
    }

    private static void assertTimeScanStoredNow() {
        // Allows 5 s of slack between the button click and this check.
        assertTrue(Math.abs(PrefsTimeLogger.get("timeScan", 0L) - now()) <= 5);
    }

    @Test
    public void scanVisitsEveryCellColoursTheBadOnesAndShowsTheShares() {
        InterstitialAd.fill(true);
        ScanAndRepairActivity activity = scanScreen(8, new Integer[] {3}, new Integer[] {1, 5}).setup().get();
        assertEquals("100", text(activity, R.id.tv_progress_scanning));
        for (int cell = 0; cell < 8; cell++) {
            // Cell 3 is low, cells 1 and 5 are inactive, and every other cell is healthy.
            int expected = cell == 3 ? R.color.colorLow : cell == 1 || cell == 5 ? R.color.colorInactive : R.color.colorHealthy;
            assertEquals(colour(activity, expected), cellColour(activity, cell));
        }
        assertEquals("Ad", ShadowToast.getTextOfLatestToast());
        assertTimeScanStoredNow();
        // Of 8 cells, 5 are healthy (62.5 %), 1 is low (12.5 %) and 2 are inactive (25 %); the
        // shares are truncated to 62, 12 and 25.
        assertEquals("62%", text(activity, R.id.heathy_index));
        assertEquals("12%", text(activity, R.id.low_index));
        assertEquals("25%", text(activity, R.id.inactive_index));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.heathy_index).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_repair).getVisibility());
    }

    @Test
    public void stopAsksCancelOrBackResumesAtTheNextCellAndOkCloses() {
        // 0 leaves the dialog with the back key.
        for (final int button : new int[] {AlertDialog.BUTTON_NEGATIVE, 0, AlertDialog.BUTTON_POSITIVE}) {
            boolean ok = button == AlertDialog.BUTTON_POSITIVE;
            final ActivityController<ScanAndRepairActivity> controller = scanScreen(8, new Integer[] {}, new Integer[] {});
            // Posted before setup so that the stop click lands 400 ms into the scan, while setup
            // is still running the frames.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override public void run() {
                    controller.get().findViewById(R.id.rl_stop).performClick();
                }
            }, 400);
            ScanAndRepairActivity activity = controller.setup().get();
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            String stoppedAt = text(activity, R.id.tv_progress_scanning);
            // The scan halted before 100, and the 2000 ms idle below checks that it does not move
            // on while the dialog is open.
            assertNotEquals("100", stoppedAt);
            idle(2000);
            assertEquals(stoppedAt, text(activity, R.id.tv_progress_scanning));
            if (button == 0) {
                dialog.onBackPressed();
            } else {
                dialog.getButton(button).performClick();
            }
            idle(100);
            assertEquals(ok, activity.isFinishing());
            // After cancel or back, the scan goes on from the next cell to 100; after OK, the
            // screen finishes with the progress left where it stopped.
            assertEquals(ok ? stoppedAt : "100", text(activity, R.id.tv_progress_scanning));
        }
    }

    @Test
    public void repairHealsBadCellsOneByOneSavingEachAndEndsOnTheDoneScreen() throws Exception {
        AdLoader.fill(new NativeContentAd("Result ad", "Body", "Open", "Advertiser",
                Collections.<NativeAd.Image>emptyList(), null));
        // 33 cells make three rows of the grid; bad cells lie past the first row too.
        ScanAndRepairActivity activity = scanScreen(33, new Integer[] {3, 14, 27}, new Integer[] {8, 21}).setup().get();
        final String[] afterFirstCell = new String[1];
        ((TextView) activity.findViewById(R.id.percentage_repairing)).addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // At 40 % the file holds what the first repaired cell left.
            @Override public void afterTextChanged(Editable s) {
                // "40" is the progress at which the watcher reads the file, to see what it held
                // once the first cell had been repaired.
                if (s.toString().equals("40")) {
                    try {
                        afterFirstCell[0] = readCache().toString();
                    } catch (Exception e) {
                        throw new AssertionError(e);
                    }
                }
            }
        });
        activity.findViewById(R.id.rl_repair).performClick();
        idle(100);
        // The first repaired cell was 3, the first low cell, and it was taken out of the file
        // before the rest were repaired.
        assertTrue(afterFirstCell[0].contains("\"lowCell\":[14,27],\"inactiveCell\":[8,21]"));
        for (int cell = 0; cell < 33; cell++) {
            assertEquals(colour(activity, R.color.colorHealthy), cellColour(activity, cell));
        }
        JSONObject saved = readCache();
        assertEquals("[]", saved.getJSONArray("lowCell").toString());
        assertEquals("[]", saved.getJSONArray("inactiveCell").toString());
        // A finished repair clears both lists and records the current time as timeRepair.
        assertTrue(Math.abs(saved.getLong("timeRepair") - now()) <= 5);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_repair_done).getVisibility());
        int loadingTicks = ShadowLog.getLogsForTag("runLoadingBar").size();
        idle(1400);
        // The count of loading-bar log entries does not change over 1400 ms, so the loading bar
        // has stopped once the repair is done.
        assertEquals(loadingTicks, ShadowLog.getLogsForTag("runLoadingBar").size());
        assertEquals("Result ad", ((TextView) activity.findViewById(R.id.tv_ad_title)).getText().toString());
        // The result ad's container ends above the back button, so the two do not overlap.
        assertTrue(activity.findViewById(R.id.ad_layout_container).getBottom() <= activity.findViewById(R.id.rl_back).getTop());

        // Clearing timeScan first shows that it is the back button that stores the new time.
        PrefsTimeLogger.put("timeScan", 0L);
        activity.findViewById(R.id.rl_back).performClick();
        assertTimeScanStoredNow();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void okAfterAScanWithNoBadCellsStoresTimeScanThatTheScanTabShows() throws Exception {
        ScanAndRepairActivity activity = scanScreen(4, new Integer[] {}, new Integer[] {}).setup().get();
        PrefsTimeLogger.put("timeScan", 0L);
        activity.findViewById(R.id.rl_ok).performClick();
        assertTimeScanStoredNow();
        assertTrue(activity.isFinishing());
        // A fresh timeRepair keeps the tab from working out new bad cells, so the "Last scan" text
        // comes only from the timeScan just stored.
        writeCache("{\"timeRepair\":" + now() + ",\"lowCell\":[],\"inactiveCell\":[]}");
        // A single-digit seconds count shows that the stored time is no more than a few seconds
        // old.
        assertTrue(text(scanTab(), R.id.tv_scan_state).matches("Last scan \\d seconds ago"));
    }
}
