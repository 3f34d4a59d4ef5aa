/*
 * Computes and displays a per-cell battery diagnosis that persists between visits. On each resume
 * it reads a JSON state file from external storage and derives a cell count from the pack
 * capacity. Once enough seconds have passed since the stored repair time, it adds randomly sized,
 * randomly placed sets of low and inactive cells, then writes the result back to the same file.
 * The two counts pick a level from 1 to 3 that drives the status text, panel colours and animation
 * speed, and the scan button hands the counts and index lists to ScanAndRepairActivity. The steps
 * in onResume feed each other through the shared fields, so their order matters.
 */
package com.dorletec.batteryrepairlife2018.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatImageView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.storage.prefs.PrefsTimeLogger;
import com.dorletec.batteryrepairlife2018.R;
import com.dorletec.batteryrepairlife2018.activity.ScanAndRepairActivity;
import com.bumptech.glide.Glide;
import com.skyfishjy.library.RippleBackground;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScanFragment extends Fragment {
    RelativeLayout scanContainer;
    LinearLayout scanPanel1;
    LinearLayout scanPanel2;
    RippleBackground rippleBackground;
    TextView scanButton;
    TextView batteryLifeText;
    TextView scanStateText;
    ImageView scanStateIcon;
    AppCompatImageView glassIcon;

    /**
     * Current time in seconds, rewritten by both detectErrors and updateScanState.
     */
    long currentSeconds;
    int batteryLevel = 0;
    /**
     * Upper bound of the cell index range; 5 applies only until loadCellCount replaces it with the
     * capacity divided by 30.
     */
    int cellCount = 5;
    int lowCellCount = 0;
    int inactiveCellCount = 0;

    /**
     * The current low and inactive sets, which are sent to the repair screen and saved to the
     * file.
     */
    ArrayList<Integer> lowCellList = new ArrayList<>();
    ArrayList<Integer> inactiveCellList = new ArrayList<>();
    /**
     * Sets read from the file; when non-empty, the builders return them as they are instead of
     * drawing new indices.
     */
    ArrayList<Integer> savedLowCellList = new ArrayList<>();
    ArrayList<Integer> savedInactiveCellList = new ArrayList<>();
    /**
     * Repair time in seconds, read from the file's "timeRepair" key; as a static field it is
     * shared by every instance of this fragment.
     */
    static long lastRepairTime;
    /**
     * Seconds since lastRepairTime, set by detectErrors.
     */
    int timeSubtraction = 0;

    boolean hasScanned = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment1, container, false);

        scanContainer = view.findViewById(R.id.rl_scan_1);
        scanPanel1 = view.findViewById(R.id.ll_scan_1);
        scanPanel2 = view.findViewById(R.id.ll_scan_2);
        rippleBackground = view.findViewById(R.id.content);
        scanButton = view.findViewById(R.id.tv_scan);
        batteryLifeText = view.findViewById(R.id.tv_battery_life);
        scanStateText = view.findViewById(R.id.tv_scan_state);
        scanStateIcon = view.findViewById(R.id.iv_scan_state);
        glassIcon = view.findViewById(R.id.iv_glass);

        Glide.with(getActivity()).load(R.drawable.ic_glass).into(glassIcon);

        scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), ScanAndRepairActivity.class);
                // These keys must match what ScanAndRepairActivity reads; the ArrayLists travel as
                // Serializable extras.
                intent.putExtra("cellCount", cellCount);
                intent.putExtra("lowCell", lowCellCount);
                intent.putExtra("inactiveCell", inactiveCellCount);
                intent.putExtra("lowCellList", lowCellList);
                intent.putExtra("inactiveCellList", inactiveCellList);

                Log.e("BatteryInfo", "cellCount: " + cellCount + "\nlowCell: " + lowCellCount
                        + "\ninactiveCell: " + inactiveCellCount + "\nlowCellList: "
                        + lowCellList.toString() + "\ninactiveCellList: " + inactiveCellList);
                startActivity(intent);
            }
        });
        return view;
    }

    private void startScanAnimation() {
        rippleBackground.startRippleAnimation();
        animateScanViews();
    }

    private void animateScanViews() {
        AnimationSet animationSet = new AnimationSet(false);
        Animation zoomAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.zoom_out_animation);
        Animation rotateAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_animation);
        // Keeps the rotated panel at its final angle after the animation ends.
        rotateAnimation.setFillAfter(true);
        // Higher levels zoom faster: 1000 ms for level 1, 800 ms for level 2 and 600 ms for level
        // 3.
        if (batteryLevel == 1) {
            zoomAnimation.setDuration(1000);
        } else if (batteryLevel == 2) {
            zoomAnimation.setDuration(800);
        } else {
            zoomAnimation.setDuration(600);
        }
        scanContainer.startAnimation(zoomAnimation);
        scanPanel1.startAnimation(rotateAnimation);
    }

    private void updateButtonBackground() {
        // Recomputes the level first, so the colours follow the current counts even when this runs
        // on its own.
        updateBatteryLevel();
        Log.e("changeButton", "changeButton: " + batteryLevel);
        if (batteryLevel == 1) {
            scanPanel1.setBackgroundResource(R.drawable.green_gradient_1);
            scanPanel2.setBackgroundResource(R.drawable.green_gradient_2);
        } else if(batteryLevel == 2) {
            scanPanel1.setBackgroundResource(R.drawable.orange_gradient_1);
            scanPanel2.setBackgroundResource(R.drawable.orange_gradient_2);
        } else {
            scanPanel1.setBackgroundResource(R.drawable.red_gradient_1);
            scanPanel2.setBackgroundResource(R.drawable.red_gradient_2);
        }
    }

    /**
     * Parses the saved state into the saved lists and sets both counts from their sizes. A null
     * input returns before anything is cleared, so the counts and saved lists keep what this
     * instance already held. A JSON error stops partway and leaves whatever was parsed up to that
     * point.
     */
    private void loadSavedJson(String json) {
        if (json == null) {
            return;
        }
        Log.e("readJson", "readJson: " + json);
        try {
            // Clearing first stops a second resume from appending the same entries again.
            clearSavedLists();
            JSONObject jsonObject = new JSONObject(json);

            lastRepairTime = jsonObject.getLong("timeRepair");
            JSONArray lowCellArray = jsonObject.getJSONArray("lowCell");
            for (int i = 0; i < lowCellArray.length(); i++) {
                savedLowCellList.add(lowCellArray.getInt(i));
            }
            lowCellCount = savedLowCellList.size();

            JSONArray inactiveCellArray = jsonObject.getJSONArray("inactiveCell");
            for (int i = 0; i < inactiveCellArray.length(); i++) {
                savedInactiveCellList.add(inactiveCellArray.getInt(i));
            }
            inactiveCellCount = savedInactiveCellList.size();

            Log.e("readJson", "timeRepairBefore: " + lastRepairTime
                    + "\nlowCellListBefore: " + savedLowCellList.toString() + "\ninactiveCellListBefore: " + savedInactiveCellList);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("readJson", "readJson: " + e.getMessage());
        }
    }

    /**
     * Memory-maps the whole cache file read-only and decodes it with the platform default charset.
     * Any failure, including a missing file, is printed and yields null.
     */
    private String readCacheFile() {
        String json = null;
        File file;
        try {
            file = new File(Environment.getExternalStorageDirectory() + File.separator + "System_Cache");
            FileInputStream fileInputStream = new FileInputStream(file);
            try {
                FileChannel fileChannel = fileInputStream.getChannel();
                MappedByteBuffer mappedByteBuffer = fileChannel.map(FileChannel.MapMode.READ_ONLY, 0, fileChannel.size());
                json =  Charset.defaultCharset().decode(mappedByteBuffer).toString();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs whether decoding succeeded or not, so the stream is closed in both cases.
                fileInputStream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Gives level 1 when there are no low cells, 2 when there are low cells but no inactive ones,
     * and 3 when both are present. For example, low 3 and inactive 0 give 2. An inactive count
     * alone does not raise the level while lowCellCount is zero.
     */
    private void updateBatteryLevel() {
        if (lowCellCount <= 0) {
            batteryLevel = 1;
        } else if (lowCellCount > 0 && inactiveCellCount <= 0) {
            batteryLevel = 2;
        } else if (inactiveCellCount > 0) {
            batteryLevel = 3;
        }
    }

    @Override
    public void onResume() {
        // The file must be read before detectErrors, because the compute methods keep any non-zero
        // count already loaded and the build methods reuse non-empty saved lists.
        loadSavedJson(readCacheFile());
        detectErrors();
        // The level must be set before the status, text, background and animation steps, since all
        // of them branch on it.
        updateBatteryLevel();
        Log.e("onResume", "onResume: " + timeSubtraction);
        updateScanState();
        updateBatteryLifeText();
        updateButtonBackground();
        startScanAnimation();
        scheduleScanStateUpdate();
        super.onResume();
    }

    /**
     * Refreshes cellCount, measures the seconds since lastRepairTime, then derives the counts
     * before the lists. The list builders draw as many indices as the new counts require, and the
     * inactive builder avoids the freshly built low list. The result is saved to the file straight
     * away.
     */
    private void detectErrors() {
        loadCellCount();
        currentSeconds = System.currentTimeMillis() / 1000;
        // With no saved repair time, lastRepairTime is 0 and the difference is the whole epoch
        // time in seconds, far above 90000, which selects the widest ranges below.
        timeSubtraction = (int) (currentSeconds - lastRepairTime);

        Log.e("findErrorForBattery", "timeSubtraction: " + timeSubtraction
                + "\nlowCell: " + lowCellCount
                + "\ninactiveCell: " + inactiveCellCount
                + "\nlowCellList: " + lowCellList.toString()
                + "\ninactiveCellList: " + inactiveCellList.toString());

        lowCellCount = computeLowCellCount(timeSubtraction);
        inactiveCellCount = computeInactiveCellCount(timeSubtraction);
        lowCellList = buildLowCellList(timeSubtraction);
        inactiveCellList = buildInactiveCellList(timeSubtraction);
        hasScanned = true;

        saveStateToFile();

        Log.e("findErrorForBattery", "timeSubtraction: " + timeSubtraction
                + "\nlowCell: " + lowCellCount
                + "\ninactiveCell: " + inactiveCellCount
                + "\nlowCellList: " + lowCellList.toString()
                + "\ninactiveCellList: " + inactiveCellList.toString());
    }

    // The number of seconds since the last repair decides how many cells are reported as low
    private int computeLowCellCount(int timeSubtraction) {
        Random random = new Random();

        // Below 60000 seconds the current count stands. From 60000 to 89999 with no low cells, 2
        // to 5 percent of cellCount is drawn; above 90000, 5 to 10 percent. For example, cellCount
        // 100 with nextInt(6) giving 2 yields 7/100*100 = 7. A non-zero count is never replaced,
        // and exactly 90000 matches neither band.
        if (timeSubtraction < 60000) {
            return lowCellCount;
        }
        else if (timeSubtraction >= 60000 && timeSubtraction < 90000 && lowCellCount == 0) {
            return Math.round((float) (random.nextInt(4) + 2) / 100 * cellCount);
        }
        else if (timeSubtraction > 90000 && lowCellCount == 0) {
            return Math.round((float) (random.nextInt(6) + 5) / 100 * cellCount);
        } else {
            return lowCellCount;
        }
    }

    /**
     * Draws a count only above 90000 seconds and only when no inactive cells are known: 1 to 3
     * percent of cellCount, so cellCount 120 with nextInt(3) giving 0 yields 1.2, which rounds to
     * 1.
     */
    private int computeInactiveCellCount(int timeSubtraction) {
        Random random = new Random();

        if (timeSubtraction > 90000 && inactiveCellCount == 0) {
            return Math.round((float) (random.nextInt(3) + 1) / 100 * cellCount);
        } else {
            return inactiveCellCount;
        }
    }

    private ArrayList<Integer> buildLowCellList(int timeSubtraction) {
        ArrayList<Integer> lowCellIndexList = new ArrayList<>();

        // A non-empty saved list is returned as the same object, so lowCellList then shares
        // storage with savedLowCellList.
        if (!savedLowCellList.isEmpty()) {
            lowCellIndexList = savedLowCellList;
        } else {
            // Draws lowCellCount distinct indices by redrawing any repeat, then sorts them
            // ascending; the loop can only finish if the count does not exceed cellCount.
            for (int i = 0; i < lowCellCount; i++) {
                int value = randomCellIndex();
                while (lowCellIndexList.contains(value)) {
                    value = randomCellIndex();
                }
                lowCellIndexList.add(value);
            }

            Collections.sort(lowCellIndexList, new Comparator<Integer>() {
                @Override
                public int compare(Integer i1, Integer i2) {
                    // Plain subtraction works here because the indices are small non-negative
                    // values and cannot overflow.
                    return i1 - i2;
                }
            });
        }
        return lowCellIndexList;
    }

    private ArrayList<Integer> buildInactiveCellList(int timeSubtraction) {
        ArrayList<Integer> inactiveCellIndexList = new ArrayList<>();

        if (!savedInactiveCellList.isEmpty()) {
            inactiveCellIndexList = savedInactiveCellList;
        } else {
            for (int i = 0; i < inactiveCellCount; i++) {
                int value = randomCellIndex();
                // Also rejects indices already in lowCellList, so a newly drawn inactive set never
                // overlaps the low set; this is why buildLowCellList must run first.
                while (lowCellList.contains(value) || inactiveCellIndexList.contains(value)) {
                    value = randomCellIndex();
                }
                inactiveCellIndexList.add(value);
            }

            Collections.sort(inactiveCellIndexList, new Comparator<Integer>() {
                @Override
                public int compare(Integer i1, Integer i2) {
                    return i1 - i2;
                }
            });
        }
        return inactiveCellIndexList;
    }

    /**
     * Returns an index from 0 to cellCount − 1; nextInt requires cellCount to be positive.
     */
    private int randomCellIndex() {
        Random random = new Random();
        return random.nextInt(cellCount);
    }

    /**
     * Allows one cell per 30 mAh, rounded: 3000 mAh gives 100 and 3015 gives 101, since 100.5
     * rounds up. A failed capacity read gives 0.
     */
    private void loadCellCount() {
        int batteryCapacity = getBatteryCapacity(getContext());
        cellCount = Math.round((float) batteryCapacity / 30);
    }

    /**
     * Performs the same reflective lookup as the battery info screen, but this copy does not store
     * the result.
     */
    private static int getBatteryCapacity(Context context) {
        int cap;
        Object powerProfile = null;
        try {
            powerProfile = Class.forName("com.android.internal.os.PowerProfile")
                    .getConstructor(Context.class).newInstance(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            cap = (int) ((Double) Class.forName("com.android.internal.os.PowerProfile")
                    .getMethod("getAveragePower", String.class)
                    .invoke(powerProfile, "battery.capacity")).doubleValue();
        } catch (Exception e) {
            e.printStackTrace();
            cap = 0;
        }
        return cap;
    }

    /**
     * The icon is made visible in every branch; only the text and the icon image change with the
     * level.
     */
    private void updateBatteryLifeText() {
        if (batteryLevel == 1) {
            scanStateIcon.setVisibility(View.VISIBLE);
            batteryLifeText.setText("Battery life is good");
            scanStateIcon.setImageResource(R.drawable.ic_alert_g);
        } else if (batteryLevel == 2) {
            scanStateIcon.setVisibility(View.VISIBLE);
            batteryLifeText.setText("Battery life is warning");
            scanStateIcon.setImageResource(R.drawable.ic_alert_y);
        } else {
            scanStateIcon.setVisibility(View.VISIBLE);
            batteryLifeText.setText("Battery life is danger");
            scanStateIcon.setImageResource(R.drawable.ic_alert_r);
        }
    }

    /**
     * Measures elapsed time from the "timeScan" preference, which defaults to 0, in a local
     * variable, so the timeSubtraction field set by detectErrors is left unchanged.
     */
    private void updateScanState() {
        long savedLastScanTime = PrefsTimeLogger.get("timeScan", 0L);
        currentSeconds = System.currentTimeMillis() / 1000;
        int timeSubtraction = (int) (currentSeconds - savedLastScanTime);
        Log.e("setScanState", "timeSubtraction: " + timeSubtraction);

        // Splits the elapsed seconds into units; 7500 gives second 0, minute 125, hour 2 and day
        // 0, which shows "Last scan 2 hours ago".
        int second = timeSubtraction % 60;
        int minute = timeSubtraction / 60;
        int hour = minute / 60;
        int day = hour / 24;

        // With no repair time, the prompt shows regardless of the scan time; a missing "timeScan"
        // pushes day far past 30 and shows the same prompt.
        if (lastRepairTime <= 0) {
            scanStateText.setText("Please scan your battery");
        } else if (day >= 30) {
            scanStateText.setText("Please scan your battery");
        } else if (day < 30 && day > 0) {
            scanStateText.setText("Last scan " + day + " days ago");
        } else if (hour < 24 && hour > 0) {
            scanStateText.setText("Last scan " + hour + " hours ago");
        } else if (minute < 60 && minute > 0) {
            scanStateText.setText("Last scan " + minute + " minutes ago");
        } else if (second < 60) {
            scanStateText.setText("Last scan " + second + " seconds ago");
        }
    }

    /**
     * Overwrites the cache file with the current state. buildStateJson runs twice, once for the
     * log and once for the write, and both give the same text; errors are only logged.
     */
    private void saveStateToFile() {
        try {
            Log.e("saveInfoOfBattery", "json: " + buildStateJson().toString());
            File file = new File(Environment.getExternalStorageDirectory() + File.separator + "System_Cache");
            Writer writer = new BufferedWriter(new FileWriter(file));
            writer.write(buildStateJson().toString());
            writer.close();
        } catch (Exception e) {
            Log.e("saveInfoOfBattery", e.getMessage());
        }
    }

    /**
     * Writes lastRepairTime unchanged together with the current low and inactive lists, under the
     * same keys that loadSavedJson reads back.
     */
    private JSONObject buildStateJson() {
        JSONObject jsonState = new JSONObject();
        try {
            jsonState.put("timeRepair", lastRepairTime);

            JSONArray lowCellArray = new JSONArray();
            for (int i = 0; i < lowCellList.size(); i++) {
                lowCellArray.put(lowCellList.get(i));
            }
            jsonState.put("lowCell", lowCellArray);

            JSONArray inactiveCellArray = new JSONArray();
            for (int i = 0; i < inactiveCellList.size(); i++) {
                inactiveCellArray.put(inactiveCellList.get(i));
            }
            jsonState.put("inactiveCell", inactiveCellArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonState;
    }

    private void scheduleScanStateUpdate() {
        // The Handler binds to the main looper because onResume runs on the main thread; it
        // refreshes the scan text once after five seconds, not repeatedly.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateScanState();
            }
        }, 5 * 1000);
    }

    private void clearSavedLists() {
        savedLowCellList.clear();
        savedInactiveCellList.clear();
    }
}
