/*
 * Runs a two-phase screen over a grid of battery cells whose count and flagged low and inactive
 * positions arrive as intent extras. Once the grid is laid out, a chain of view animations walks
 * the cells one by one, colouring flagged ones and advancing a circular percentage. The last cell
 * hands over to finishScan, which shows either an Ok button or a Repair button. Repair walks the
 * grid again, pulsing each flagged cell until it turns healthy and updating a repair percentage,
 * the index labels and a JSON file on external storage. It ends on a result panel with an optional
 * native ad. A looping five-dot indicator, stop flags and a confirmation dialog let the user pause
 * either chain and resume it from a saved position.
 */
package com.dorletec.batteryrepairlife2018.activity;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.storage.prefs.PrefsTimeLogger;
import com.dorletec.batteryrepairlife2018.R;
import com.dorletec.batteryrepairlife2018.adapter.CellGridAdapter;
import com.dorletec.batteryrepairlife2018.core.AdManager;
import com.dorletec.batteryrepairlife2018.myLayout.SquareLinearLayout;
import com.bumptech.glide.Glide;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScanAndRepairActivity extends AppCompatActivity {

    RelativeLayout rlScanRepair;
    RelativeLayout rlRepairDone;
    GridView cellMap;
    CellGridAdapter cellAdapter;
    RelativeLayout rlRepair;
    RelativeLayout rlRepairing;
    RelativeLayout rlScanning;
    RelativeLayout rlOk;
    RelativeLayout rlStop;
    RelativeLayout rlBack;
    RelativeLayout rlHealthy;
    RelativeLayout rlLow;
    RelativeLayout rlInactive;
    LinearLayout llDot1;
    LinearLayout llDot2;
    LinearLayout llDot3;
    LinearLayout llDot4;
    LinearLayout llDot5;
    RelativeLayout loadingBar;
    RelativeLayout rlChecking;
    LinearLayout cycleRepair;

    LinearLayout llInfo2;
    RelativeLayout cycleRepairing;
    RelativeLayout rlInfo;
    RelativeLayout adLayoutContainer;
    CircularProgressBar progressScanning;
    TextView tvProgressScanning;
    TextView percentageRepairing;
    TextView healthyIndex;
    TextView lowIndex;
    TextView inactiveIndex;
    ImageView iconApp;
    ImageView backIcon;
    Animation fadeOutAnimation;
    Animation checkingAnimation1;
    Animation checkingAnimation2;
    Animation checkedAnimation;
    Animation zoomInAnimation;
    Animation zoomOutAnimation;
    TextView stateAction;
    TextView infoAfterRepair;
    TextView tvStop;

    /**
     * loadingBarHandler carries only the looping dot runnable, so clearing all its callbacks stops
     * the indicator without touching the scan start posted on scanStartHandler.
     */
    Handler loadingBarHandler;
    Handler scanStartHandler;

    /**
     * Last dot step reached by the indicator, kept across restarts so a resumed indicator
     * continues where it stopped instead of starting from the first dot; reset to 0 when the scan
     * finishes.
     */
    int loadingStep = 0;
    /**
     * These are static, so they outlive one activity instance; onCreate resets both so that a new
     * screen starts a fresh scan.
     */
    static boolean scanDone = false;
    static boolean adFlag = false;
    /**
     * Index of the next cell the scan chain will animate; Cancel in the dialog resumes the scan
     * from here.
     */
    int scanPosition = 0;
    int zeroCounter = 0;
    int spareCounter = 0;
    int scanCounter =  0;
    /**
     * Overwritten in readIntentExtras before the adapter is built; the extra defaults to 0 when
     * absent.
     */
    int cellCount = 5;
    int lowCellCount = 0;
    int inactiveCellCount = 0;
    /**
     * Grid positions flagged at launch. The scan colours them and repair targets them, removing
     * one entry per repaired cell, so their sizes drive the index labels.
     */
    ArrayList<Integer> lowCellList = new ArrayList<>();
    ArrayList<Integer> inactiveCellList = new ArrayList<>();
    ArrayList<Integer> pendingCells = new ArrayList<>();
    ArrayList<Integer> pendingCells2 = new ArrayList<>();
    /**
     * Stop flags are checked only between animation steps: a running animation finishes, and the
     * chain then halts instead of moving on.
     */
    boolean stopRepairRequested = false;
    boolean stopScanRequested = false;
    boolean scanning = false;
    boolean repairDone = false;
    boolean repairing = false;
    /**
     * Flagged cell that the repair chain is currently pulsing; Cancel in the dialog restarts the
     * repair chain at this position.
     */
    int pausedPosition;
    /**
     * Shared count of zoom pulses on the current repair cell; animateRepairCell cycles it and
     * resets it when a cell turns healthy.
     */
    int stepCounter = 0;
    /**
     * Cells turned healthy so far; updateRepairProgress divides it by the flagged total from
     * launch.
     */
    int repairedCount = 0;
    int extraCount = 0;
    final int lockSize = 28*4;
    long timeRepair;
    int averageIndex = 0;
    SquareLinearLayout background1;
    SquareLinearLayout background2;
    AppCompatImageView glassIcon;
    AppCompatImageView glassIcon2;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Ads are requested before the layout is inflated so they can be ready by the time the
        // scan or repair ends.
        AdManager.preloadPopupAd(this, "p_repair");
        AdManager.loadNativeAd(this, "n_result", null);
        setContentView(R.layout.scan_repair_activity);
        // Extras must be read before the adapter is created, because the adapter is sized from
        // cellCount.
        readIntentExtras(getIntent());
        rlScanRepair = findViewById(R.id.rl_scan_repair);
        rlRepairDone = findViewById(R.id.rl_repair_done);
        cellMap = findViewById(R.id.battery_cell_map);
        cellAdapter = new CellGridAdapter(this, cellCount);
        cellMap.setAdapter(cellAdapter);
        rlRepair = findViewById(R.id.rl_repair);
        rlRepairing = findViewById(R.id.rl_repairing);
        rlScanning = findViewById(R.id.rl_scanning);
        rlOk = findViewById(R.id.rl_ok);
        rlBack = findViewById(R.id.rl_back);
        rlStop = findViewById(R.id.rl_stop);
        rlHealthy = findViewById(R.id.rl_heathy);
        rlLow = findViewById(R.id.rl_low);
        rlInactive = findViewById(R.id.rl_inactive);
        llDot1 = findViewById(R.id.ll_dot_1);
        llDot2 = findViewById(R.id.ll_dot_2);
        llDot3 = findViewById(R.id.ll_dot_3);
        llDot4 = findViewById(R.id.ll_dot_4);
        llDot5 = findViewById(R.id.ll_dot_5);
        cycleRepair = findViewById(R.id.cycle_repair);
        rlInfo = findViewById(R.id.rl_info);
        llInfo2 = findViewById(R.id.ll_info_2);
        cycleRepairing = findViewById(R.id.cycle_repairing);
        progressScanning = findViewById(R.id.progress_scanning);
        tvProgressScanning = findViewById(R.id.tv_progress_scanning);
        rlChecking = findViewById(R.id.rl_checking);
        loadingBar = findViewById(R.id.loading_bar);
        healthyIndex = findViewById(R.id.heathy_index);
        lowIndex = findViewById(R.id.low_index);
        inactiveIndex = findViewById(R.id.inactive_index);
        tvStop = findViewById(R.id.tv_stop);
        stateAction = findViewById(R.id.tv_state_action);
        infoAfterRepair = findViewById(R.id.tv_info_after_repair);
        percentageRepairing = findViewById(R.id.percentage_repairing);
        iconApp = findViewById(R.id.iv_icon_app);
        backIcon = findViewById(R.id.iv_back);
        adLayoutContainer = findViewById(R.id.ad_layout_container);
        glassIcon = findViewById(R.id.iv_glass);
        glassIcon2 = findViewById(R.id.iv_glass2);

        // On API 21 and below both rotating rings get an alternative gradient drawable.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
            cycleRepair.setBackgroundResource(R.drawable.repair_gradient_3);
            cycleRepairing.setBackgroundResource(R.drawable.repair_gradient_3);
        }
        Glide.with(this).load(R.drawable.ic_glass).into(glassIcon);
        Glide.with(this).load(R.drawable.ic_glass).into(glassIcon2);

        loadingBarHandler = new Handler();
        scanStartHandler = new Handler();
        // Resets the static flags and per-run state before any layout listener can read them.
        scanDone = false;
        adFlag = false;
        stopScanRequested = false;
        scanning = false;
        loadAnimations();
        // The scan needs the grid's child views, which exist only after the first layout pass, so
        // it starts from a global layout callback instead of directly in onCreate.
        cellMap.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Log.e("gridView", "onGlobalLayout");
                if (!scanDone) {
                    // Posting defers the first cell animation until the current layout pass has
                    // finished.
                    scanStartHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            animateScanCell(0);
                        }
                    });
                }
                // The scanning flag keeps a second dot loop from starting, since each call to
                // startLoadingBar starts its own loop.
                if (!scanning) {
                    startLoadingBar();
                    scanning = true;
                }
                // removeOnGlobalLayoutListener exists from API 16; on older versions the listener
                // stays registered and relies on the scanDone and scanning guards.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    cellMap.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });

        // Splits the info row between the checking box and the details panel once the row's width
        // is known. Example: a width of 800 px gives the checking box 200 px (one quarter) and the
        // details panel 600 px.
        rlInfo.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Log.e("rlInfo", "onGlobalLayout" + scanDone);
                if(!scanDone) {
                    int width = rlInfo.getWidth();

                    int widthToSet = Math.round(width/4f);
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rlChecking.getLayoutParams();
                    layoutParams.width = widthToSet;
                    layoutParams.setMargins(
                            (int) ScanAndRepairActivity.dpToPx(1f, getBaseContext()),
                            (int) ScanAndRepairActivity.dpToPx(1f, getBaseContext()),
                            (int) ScanAndRepairActivity.dpToPx(1f, getBaseContext()),
                            (int) ScanAndRepairActivity.dpToPx(1f, getBaseContext()));
                    rlChecking.setLayoutParams(layoutParams);

                    layoutParams = (RelativeLayout.LayoutParams) llInfo2.getLayoutParams();
                    layoutParams.width = width - widthToSet;
                    llInfo2.setLayoutParams(layoutParams);
                    // The listener is removed only inside the !scanDone branch, so a layout after
                    // the scan has finished leaves it registered but changes nothing.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        rlInfo.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
            }
        });
        // Both rotating rings share the single Animation instance set in startRotateAnimation.
        startRotateAnimation();

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    // Stop, Back and the back arrow go through the same flows as the back key; Ok
                    // shows the popup ad before recording the scan time and closing.
                    case R.id.rl_stop:
                        stopScan();
                        break;
                    case R.id.rl_repair:
                        startRepair();
                        break;
                    case R.id.rl_ok:
                        AdManager.showPopupAd(ScanAndRepairActivity.this, "p_repair");
                        saveScanTimeAndFinish();
                        break;
                    case R.id.iv_back:
                        saveScanTimeAndFinish();
                        break;
                    case R.id.rl_back:
                        saveScanTimeAndFinish();
                        break;
                }
            }
        };

        rlRepair.setOnClickListener(clickListener);
        rlBack.setOnClickListener(clickListener);
        rlOk.setOnClickListener(clickListener);
        rlStop.setOnClickListener(clickListener);
        backIcon.setOnClickListener(clickListener);
    }

    @Override
    public void onBackPressed() {
        if (scanning) {
            showConfirmDialog("Do you want to stop battery scan?");
            stopScanRequested = true;
            cancelLoadingCallbacks();
        } else if (repairing) {
            showConfirmDialog("Do you want to stop battery repair?");
            stopRepairRequested = true;
            cancelLoadingCallbacks();
        } else {
            finish();
        }
    }

    private void saveScanTimeAndFinish() {
        // Records the current time in epoch seconds under timeScan, the same key written when the
        // scan finishes and when repair completes.
        PrefsTimeLogger.put("timeScan", System.currentTimeMillis()/1000);
        finish();
    }

    private void stopScan() {
        showConfirmDialog("Do you want to stop battery scan?");
        stopScanRequested = true;
        cancelLoadingCallbacks();
    }

    /**
     * Swaps the Repair button for the in-progress view and starts the repair chain at cell 0
     * together with a new dot loop; the previous loop was cancelled when the scan reached its last
     * cell.
     */
    private void startRepair() {
        rlRepair.setVisibility(View.GONE);
        rlRepairing.setVisibility(View.VISIBLE);
        repairDone = false;
        repairing = true;
        animateRepairCell(0);
        startLoadingBar();
        stateAction.setText("Battery Repairing");
    }

    private void cancelLoadingCallbacks() {
        loadingBarHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Drives five dots in a six-step cycle. A step whose value modulo 6 is 0 clears every dot, and
     * steps 1 to 5 select dots one to five in turn. Example: starting from loadingStep 4, the runs
     * select dot 4, then dot 5, then clear all, then select dot 1 again.
     */
    private void startLoadingBar() {
        loadingBar.setVisibility(View.VISIBLE);
        final List<View> dotViews = new ArrayList<View>() {
            {
                // The leading null pads index 0, so step values 1 to 5 index their dots directly;
                // index 0 is never read because that step takes the clearing branch.
                add(null);
                add(llDot1);
                add(llDot2);
                add(llDot3);
                add(llDot4);
                add(llDot5);
            }
        };
        // A one-element array lets the anonymous runnable keep and change its own step counter.
        final int[] positionHolder = new int[1];
        positionHolder[0] = loadingStep;
        loadingBarHandler.post(new Runnable() {
            @Override
            public void run() {
                int delay = 700;
                // The runnable re-posts itself before doing its work. It runs every 700 ms until
                // cancelLoadingCallbacks clears loadingBarHandler. Each call to this method starts
                // an independent loop, so the previous loop must be cancelled first.
                loadingBarHandler.postDelayed(this, delay);
                Log.e("runLoadingBar", "pos: " + positionHolder[0]);
                switch (positionHolder[0] % 6) {
                    case 0:
                        llDot1.setSelected(false);
                        llDot2.setSelected(false);
                        llDot3.setSelected(false);
                        llDot4.setSelected(false);
                        llDot5.setSelected(false);
                        positionHolder[0]++;
                        break;
                    default:
                        dotViews.get(positionHolder[0] % 6).setSelected(true);
                        positionHolder[0]++;
                        // Only selecting steps are saved, so a restart never repeats a clearing
                        // step and resumes on the next dot.
                        loadingStep = positionHolder[0];
                        break;
                }
            }
        });
    }

    private void startRotateAnimation() {
        Animation rotation = AnimationUtils.loadAnimation(this, R.anim.rotate_animation);
        cycleRepair.setAnimation(rotation);
        cycleRepairing.setAnimation(rotation);
    }

    /**
     * Animates one cell in three stages: checkingAnimation1 and then checkingAnimation2 on the
     * cell's first background, then checkedAnimation on its second background once it is coloured
     * for a flagged cell. Each stage starts the next from its end callback, and the last stage
     * moves the chain to position + 1. The three Animation objects are shared by every cell, so
     * their listeners are replaced on each call.
     */
    private void animateScanCell(final int position) {
        // A position at or past the adapter's count ends the chain with no further work.
        if (position < cellMap.getCount()) {
            final View cellAtIndex = cellMap.getChildAt(position);
            // getChildAt returns null for an index outside the shown children; in that case no
            // listener is attached for this position.
            if (cellAtIndex != null) {
                background1 = cellAtIndex.findViewById(R.id.background_1);
                checkingAnimation1.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        checkingAnimation2.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                background2 = cellAtIndex.findViewById(R.id.background_2);
                                // Low takes precedence if a position is in both lists; cells in
                                // neither keep their default colour.
                                if (lowCellList.contains(position)) {
                                    background2.setBackgroundColor(ContextCompat.getColor(ScanAndRepairActivity.this, R.color.colorLow));
                                } else if (inactiveCellList.contains(position)) {
                                    background2.setBackgroundColor(ContextCompat.getColor(ScanAndRepairActivity.this, R.color.colorInactive));
                                }
                                checkedAnimation.setAnimationListener(new Animation.AnimationListener() {
                                    @Override
                                    public void onAnimationStart(Animation animation) {

                                    }

                                    @Override
                                    public void onAnimationEnd(Animation animation) {
                                        Log.e("position", "position:  " + position);
                                        // Example: with 8 cells, finishing position 2 reports 3
                                        // done, which updateScanProgress shows as 38 percent.
                                        updateScanProgress(position + 1);
                                        scanPosition = position + 1;
                                        // This call also runs after the last cell, when it targets
                                        // a position beyond the grid and returns at once.
                                        if (!stopScanRequested) {
                                            animateScanCell(scanPosition);
                                        }
                                        // After the last cell, records the scan time, switches the
                                        // UI, marks the scan as done so layout callbacks do not
                                        // restart it, and stops the dots.
                                        if (position == cellCount - 1) {
                                            PrefsTimeLogger.put("timeScan", System.currentTimeMillis()/1000);
                                            finishScan();
                                            scanDone = true;
                                            cancelLoadingCallbacks();
                                            loadingStep = 0;
                                        }
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animation animation) {

                                    }
                                });
                                background2.setVisibility(View.VISIBLE);
                                background2.startAnimation(checkedAnimation);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                        background1.startAnimation(checkingAnimation2);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }

            try {
                background1.setVisibility(View.VISIBLE);
                background1.startAnimation(checkingAnimation1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Example: position 3 of 8 cells gives 3 * 100 / 8 = 37.5, rounded to 38.
     */
    private void updateScanProgress(int position) {
        int percentage = Math.round(position * 100f / cellCount);
        Log.e("updateProgressScanning", "percentage: " + position);
        progressScanning.setProgress(percentage);
        tvProgressScanning.setText(String.valueOf(percentage));
    }

    private void updateRepairProgress(int position) {
        // The divisor is the flagged total from the extras, fixed at launch. Example: 2 low and 1
        // inactive cells give 33, 67 and then 100 percent; exactly 100 triggers the result panel.
        int percentage = Math.round(position * 100f / (lowCellCount + inactiveCellCount));
        Log.e("updateProgressRepairing", "percentage: " + percentage);
        if (percentage == 100) {
            showRepairDone();
        }

        percentageRepairing.setText(String.valueOf(percentage));
    }

    /**
     * Ends repair. It clears the repairing flag so back simply closes, stops the dots, swaps the
     * scan panel for the result panel and replaces the app icon with a back arrow. The native ad
     * is shown only when it is already loaded, so a slow load leaves the container empty.
     */
    private void showRepairDone() {
        repairDone = true;
        repairing = false;
        cancelLoadingCallbacks();
        rlScanRepair.setVisibility(View.GONE);
        rlRepairDone.setVisibility(View.VISIBLE);
        iconApp.setVisibility(View.GONE);
        backIcon.setVisibility(View.VISIBLE);
        PrefsTimeLogger.put("timeScan", System.currentTimeMillis()/1000);
        if (AdManager.isNativeAdLoaded(this, "n_result")) {
            AdManager.showNativeAd(this, "n_result", adLayoutContainer, R.layout.layout_native_ad);
        }
    }

    /**
     * With no flagged cells there is nothing to repair, so the screen goes straight to the Ok
     * state. Otherwise the checking box fades out first and the Repair button appears at the end
     * of the fade. Both branches collapse the checking box to zero width and widen the details
     * panel.
     */
    private void finishScan() {
        AdManager.showPopupAd(this, "p_repair");
        scanning = false;
        if (lowCellCount == 0 && inactiveCellCount == 0) {
            stateAction.setText("Battery Scan Completed");
            loadingBar.setVisibility(View.INVISIBLE);
            rlOk.setVisibility(View.VISIBLE);
            rlScanning.setVisibility(View.GONE);
            rlStop.setVisibility(View.GONE);
            expandInfoPanel();
            updateIndexLabels();
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rlChecking.getLayoutParams();
            layoutParams.width = 0;
            rlChecking.setLayoutParams(layoutParams);
        } else {
            stateAction.setText("Battery Scan Completed");
            fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    updateIndexLabels();
                    expandInfoPanel();
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rlChecking.getLayoutParams();
                    layoutParams.width = 0;
                    rlChecking.setLayoutParams(layoutParams);
                    rlRepair.setVisibility(View.VISIBLE);
                    rlScanning.setVisibility(View.GONE);
                    loadingBar.setVisibility(View.INVISIBLE);
                    rlStop.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            rlChecking.startAnimation(fadeOutAnimation);
        }
    }

    private void readIntentExtras(Intent intent) {
        if (intent != null) {
            // Absent count extras fall back to 0. The list extras are appended to the existing
            // lists rather than replacing them.
            cellCount = intent.getIntExtra("cellCount", 0);
            lowCellCount = intent.getIntExtra("lowCell", 0);
            inactiveCellCount = intent.getIntExtra("inactiveCell", 0);
            lowCellList.addAll(intent.getIntegerArrayListExtra("lowCellList"));
            inactiveCellList.addAll(intent.getIntegerArrayListExtra("inactiveCellList"));
        }
        computeAverageIndex();
    }

    private void computeAverageIndex() {
        // Sum of the low and inactive percentages of all cells, truncated. Example: 2 low and 1
        // inactive out of 10 cells give 20 + 10 = 30.
        averageIndex = (int) ((lowCellCount * 100f) / cellCount + (inactiveCellCount * 100f) / cellCount);
    }

    /**
     * Computes from the current list sizes, not the launch counts, so the labels move toward
     * healthy as repair removes entries. Example: 10 cells with 2 low and 1 inactive show 20%, 10%
     * and 70%.
     */
    private void updateIndexLabels() {
        int lowCellCount = lowCellList.size();
        int inactiveCellCount = inactiveCellList.size();
        Log.e("setIndex", "lowCell: " + lowCellCount);
        float lowIndexValue = (lowCellCount * 100f) / cellCount ;
        float inactiveIndexValue = (inactiveCellCount * 100f) / (cellCount);
        // The pattern "##" has no fraction digits, so values are rounded to whole numbers with the
        // format's default half-even rounding; 33.33 shows as 33 and 66.67 as 67.
        DecimalFormat formatter = new DecimalFormat("##");
        lowIndex.setText(formatter.format(lowIndexValue) + "%");
        inactiveIndex.setText(formatter.format(inactiveIndexValue) + "%");
        healthyIndex.setText(formatter.format(100 - lowIndexValue - inactiveIndexValue) + "%");
    }

    private void showIndexLabels() {
        // One fade-in instance is started on all three labels so they appear together.
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.fade_in_animation);
        inactiveIndex.setVisibility(View.VISIBLE);
        lowIndex.setVisibility(View.VISIBLE);
        healthyIndex.setVisibility(View.VISIBLE);
        inactiveIndex.startAnimation(animation);
        lowIndex.startAnimation(animation);
        healthyIndex.startAnimation(animation);
    }

    /**
     * Healthy cells are skipped by calling the next position straight away, so a run of them is
     * passed in one synchronous pass. A flagged cell gets a zoom-in, a flash to white and a
     * zoom-out, repeated while stepCounter is below 8; at 8 it turns healthy and the chain moves
     * on. Because stepCounter is reset to 0 and then incremented, the first flagged cell takes 9
     * pulses and each later one 8.
     */
    private void animateRepairCell(final int position) {
        if (position < cellCount) {
            final View cellAtIndex = cellMap.getChildAt(position);
            if (cellAtIndex != null) {
                background1 = cellAtIndex.findViewById(R.id.background_1);
                background2 = cellAtIndex.findViewById(R.id.background_2);
                // Hides the scan's first background so only the coloured second background pulses.
                background1.setVisibility(View.GONE);
                if (lowCellList.contains(position) || inactiveCellList.contains(position)) {
                    pausedPosition = position;
                    zoomInAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            background2.setBackgroundColor(ContextCompat.getColor(getBaseContext(), R.color.white));
                            zoomOutAnimation.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    // Between pulses the cell returns to its flagged colour. A
                                    // stop request leaves the chain here, on pausedPosition, for
                                    // the dialog to resume.
                                    if (stepCounter < 8) {
                                        if (lowCellList.contains(position)) {
                                            background2.setBackgroundColor(ContextCompat.getColor(getBaseContext(), R.color.colorLow));
                                        } else {
                                            background2.setBackgroundColor(ContextCompat.getColor(getBaseContext(), R.color.colorInactive));
                                        }
                                        if (!stopRepairRequested) {
                                            animateRepairCell(position);
                                        }
                                    } else if (stepCounter == 8) {
                                        background2.setBackgroundColor(ContextCompat.getColor(getBaseContext(), R.color.colorHealthy));
                                        stepCounter = 0;
                                        repairedCount++;
                                        // Removes the head entry of whichever list holds this
                                        // position, shrinking that list by one for the labels and
                                        // the saved file.
                                        if (lowCellList.contains(position)) {
                                            lowCellList.remove(0);
                                        } else {
                                            inactiveCellList.remove(0);
                                        }
                                        updateRepairProgress(repairedCount);
                                        updateIndexLabels();
                                        animateRepairCell(position + 1);
                                        saveBatteryInfo();
                                    }
                                    // Runs after both branches, so a finished cell leaves the
                                    // counter at 1 for the next one.
                                    stepCounter++;
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }
                            });
                            background2.startAnimation(zoomOutAnimation);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                            Log.e("onAnimationRepeat", "onAnimationRepeat");
                        }
                    });
                    background2.startAnimation(zoomInAnimation);
                } else {
                    animateRepairCell(position + 1);
                }
            }
        }
    }

    /**
     * Grows the details panel from its current width to the full screen width over 500 ms,
     * requesting a layout on every frame, then fades in the percentage labels.
     */
    private void expandInfoPanel() {
        final int widthToSet = ((RelativeLayout.LayoutParams) llInfo2.getLayoutParams()).width;
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rlInfo.getLayoutParams();

        Resources resources = getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        int widthScale = metrics.widthPixels;

        Log.e("extendllInfo2", "width: " + widthToSet + ", widthScale: " + widthScale);
        ValueAnimator progressBarAnimator = ValueAnimator.ofInt(widthToSet, widthScale);
        progressBarAnimator.setDuration(500);
        progressBarAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                llInfo2.getLayoutParams().width = (Integer) animation.getAnimatedValue();
                llInfo2.requestLayout();
            }
        });
        progressBarAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                showIndexLabels();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        progressBarAnimator.start();
    }

    /**
     * Scales by display density; for example, 1 dp at density 2.0 gives 2.0, which callers
     * truncate to int.
     */
    public static float dpToPx(float dp, Context context) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    // Save status of battery into external storage
    private void saveBatteryInfo() {
        // FileWriter without append truncates the file, so each call replaces its contents with
        // the state after one more cell is repaired; any exception is only logged.
        try {
            Log.e("saveInfoOfBattery", "json: " + buildBatteryJson().toString());

            File logFile = new File(Environment.getExternalStorageDirectory() + File.separator + "System_Cache");

            BufferedWriter buf = new BufferedWriter(new FileWriter(logFile));
            // buildBatteryJson runs again for the write, so timeRepair is refreshed a second time.
            buf.write(buildBatteryJson().toString());
            buf.close();
        } catch (Exception e) {
            Log.e("saveInfoOfBattery", e.getMessage());
        }
    }

    /**
     * Builds an object with the current epoch seconds under timeRepair and the remaining low and
     * inactive positions as arrays; a JSONException leaves whatever keys were already put.
     */
    private JSONObject buildBatteryJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            timeRepair = System.currentTimeMillis()/1000;
            jsonObject.put("timeRepair", timeRepair);
            jsonObject.put("lowCell", buildLowCellJson());
            jsonObject.put("inactiveCell", buildInactiveCellJson());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Copies the remaining low positions in list order; an empty list gives an empty array.
     */
    private JSONArray buildLowCellJson() {
        JSONArray jsonArray = new JSONArray();
        Log.e("lowCellList", "lowCellList: " + lowCellList.size());
        for (int i = 0; i < lowCellList.size(); i++) {
            jsonArray.put(lowCellList.get(i));
        }
        Log.e("lowCellList", "lowCellList: " + jsonArray.toString());
        return jsonArray;
    }

    private JSONArray buildInactiveCellJson() {
        JSONArray jsonArray = new JSONArray();
        Log.e("inactiveCellList", "inactiveCellList: " + inactiveCellList.toString());
        for (int i = 0; i < inactiveCellList.size(); i++) {
            jsonArray.put(inactiveCellList.get(i));
        }
        Log.e("inactiveCellList", "inactiveCellList: " + jsonArray.toString());
        return jsonArray;
    }

    /**
     * Ok closes the activity. Cancel clears the matching stop flag, resumes the interrupted chain
     * from its saved position and restarts the dots. The back key or a touch outside counts as
     * Cancel.
     */
    private void showConfirmDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                finish();
            }
        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Scanning is checked before repairing; startLoadingBar runs in either case and
                // resumes the dots from loadingStep.
                if (scanning) {
                    stopScanRequested = false;
                    animateScanCell(scanPosition);
                } else if (repairing) {
                    stopRepairRequested = false;
                    animateRepairCell(pausedPosition);
                }
                startLoadingBar();
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * All six animations are loaded once and reused; the scan chain, the repair chain and
     * finishScan attach a fresh listener before each start.
     */
    private void loadAnimations() {
        fadeOutAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_out_animation);
        checkingAnimation1 = AnimationUtils.loadAnimation(this, R.anim.checking_animation_1);
        checkingAnimation2 = AnimationUtils.loadAnimation(this, R.anim.checking_animation_2);
        checkedAnimation = AnimationUtils.loadAnimation(this, R.anim.checked_animation);
        zoomInAnimation = AnimationUtils.loadAnimation(this, R.anim.zoom_in_animation);
        zoomOutAnimation = AnimationUtils.loadAnimation(this, R.anim.zoom_out_animation_2);
    }
}
