/*
 * Shows a lock screen with the current time and date, and switches between a normal layout and a
 * charging layout as battery broadcasts arrive. onCreateView inflates the layout, binds the
 * annotated views, fills in the clock once and requests a native ad. onResume refreshes the clock
 * and registers a minute-tick receiver and a battery-changed receiver; onPause unregisters both,
 * so these two methods must stay paired. updateTime writes the shared timeText and dateText
 * fields, which onCreateView and refreshTime then push into the views. Choosing an item in the
 * settings popup turns the lock screen off through a stored preference and closes the host
 * activity.
 */
package com.dorletec.batteryrepairlife2018.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.PopupMenu;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.storage.prefs.PrefsTimeLogger;
import com.dorletec.batteryrepairlife2018.R;
import com.dorletec.batteryrepairlife2018.util.BatteryUtils;
import com.dorletec.batteryrepairlife2018.core.AdCallback;
import com.dorletec.batteryrepairlife2018.core.AdManager;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import me.itangqi.waveloadingview.WaveLoadingView;

public class LockScreenFragment2 extends Fragment {

    Unbinder unbinder;

    //toolbar instance
    RelativeLayout toolbar;

    //layout instance
    TextView timeView, dateView;
    ImageView settingButton;

    //time tick broadcast receiver
    BroadcastReceiver timeTickReceiver;

    //time and date strings
    String timeText, dateText, dayOfWeek, dayOfMonth, monthName;

    RelativeLayout adContainer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.item_lock_screen, container, false);
        // Fills every @BindView field from this view; the Unbinder it returns is released in
        // onDestroyView.
        unbinder = ButterKnife.bind(this, view);
        view.setVisibility(View.VISIBLE);

        //initialize toolbar and its setting button
        toolbar = view.findViewById(R.id.toolbar);
        // The settings icon is looked up inside the toolbar, not in the whole fragment view.
        settingButton = toolbar.findViewById(R.id.iv_setting);

        //initialize layout views
        timeView = view.findViewById(R.id.tv_time);
        dateView = view.findViewById(R.id.tv_date);
        adContainer = view.findViewById(R.id.ad_layout_container);

        settingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupMenu();
            }
        });

        //if device time is 24 hour format, use 24 hour data, else use am/pm
        boolean is24Hours = DateFormat.is24HourFormat(getContext());
        // Must run before the setText calls below, because it is what fills timeText and dateText.
        updateTime(is24Hours);
        timeView.setText(timeText);
        dateView.setText(dateText);
        AdManager.loadNativeAd(getActivity(), "n_lock", new AdCallback() {
            @Override
            public void onSuccess() {
                // The ad callback can arrive after the fragment has been detached, when
                // getActivity() would no longer give a usable host.
                if(!LockScreenFragment2.this.isAdded()) return;
                AdManager.showNativeAd(getActivity(), "n_lock", adContainer, R.layout.layout_native_ad);
            }
        });
        return view;
    }

    //show pop up menu of lock screen setting
    private void showPopupMenu() {
        PopupMenu popup = new PopupMenu(getActivity(), settingButton);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                // Every item in the menu takes this path: it stores false under "ShowLockScreen"
                // and closes the host activity.
                PrefsTimeLogger.put("ShowLockScreen", false);
                getActivity().finish();
                return true;
            }
        });
        popup.show();
    }

    //initialize and register time tick broadcast receiver
    public void registerTimeTick() {
        // The receiver is built once and kept, so onPause unregisters the same instance that was
        // registered here on each resume.
        if(timeTickReceiver == null) {
            timeTickReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();

                    //if time tick, refresh time data and text view ui
                    if(action.compareTo(Intent.ACTION_TIME_TICK) == 0) {
                        refreshTime();
                        Log.e("updateTimeOnMinute", "time: " + timeText);
                    }
                }
            };
        }
        // ACTION_TIME_TICK is sent once a minute and only reaches receivers registered at runtime
        // like this one.
        getContext().registerReceiver(timeTickReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
    }

    //get current time from device and update time string and date string from it
    public void updateTime(boolean is24Hours) {
        Date date = new Date();

        if(is24Hours) {
            //get current time and update time string if device is 24 hour format
            String minStr = (String) DateFormat.format("mm", date);
            // "kk" gives the hour as 1 to 24, while "hh" below gives it as 1 to 12 without an
            // am/pm marker.
            String hStr = (String) DateFormat.format("kk", date);
            timeText = hStr + ":" + minStr;
        } else {
            //get current time and update time string if device is am/pm
            String minStr = (String) DateFormat.format("mm", date);
            String hStr = (String) DateFormat.format("hh", date);
            timeText = hStr + ":" + minStr;
        }

        //remove first '0' char
        if(timeText.charAt(0) == '0') timeText = timeText.substring(1);

        //update data and date
        dayOfWeek = (String) DateFormat.format("EEEE", date);
        dayOfMonth = (String) DateFormat.format("dd", date);
        monthName = (String) DateFormat.format("MMMM", date);
        // Builds the weekday name, the month name, then the two-digit day of month, so a
        // single-digit day keeps its leading zero.
        dateText = dayOfWeek + ", " + monthName + " " + dayOfMonth;
        dateView.setText(dateText);
    }

    //refresh time and date views
    private void refreshTime() {
        // The 24-hour setting is read again on each refresh, so a change to the system setting
        // shows up on the next tick.
        boolean is24Hours = DateFormat.is24HourFormat(getContext());
        updateTime(is24Hours);
        timeView.setText(timeText);
        dateView.setText(dateText);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Ticks sent while the fragment was paused were never received, so the clock is brought up
        // to date before listening again.
        refreshTime();
        registerTimeTick();

        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // ACTION_BATTERY_CHANGED is sticky, so registering delivers the current battery state at
        // once and the right layout shows without waiting for a change.
        getActivity().registerReceiver(batteryReceiver, ifilter);
    }

    @Override
    public void onPause() {
        super.onPause();
        //unregister time tick receiver while the fragment is paused
        getContext().unregisterReceiver(timeTickReceiver);
        // Both receivers are unregistered here so neither runs while paused or after onDestroyView
        // has cleared the bound views.
        getActivity().unregisterReceiver(batteryReceiver);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    /**
     * Picks the normal or the charging layout and draws the three charge indicators from the
     * battery level in each broadcast.
     */
    BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts can arrive after the fragment has left its activity; the views and
            // context calls below need it attached.
            if(getActivity() == null) return;

            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

            float batteryPct = -1;
            // Missing extras leave -1. The division is done on ints before the float is assigned:
            // level 45, scale 100 gives 45, and level 1, scale 3 gives 33.
            if (level >= 0 && scale > 0) {
                batteryPct = level * 100 / scale;
            }

            boolean isCharging = BatteryUtils.isCharging(getContext());
            if(isCharging){
                layoutNormal.setVisibility(View.GONE);
                layoutCharging.setVisibility(View.VISIBLE);
                tvChargingPercent.setText(String.format("%d%%", (int)batteryPct));
                // Below 100 the estimated time left from BatteryUtils is shown through
                // formatDuration; at 100 the time text is cleared and the charged label is shown.
                if(batteryPct < 100) {
                    double time = BatteryUtils.getChargingTimeLeft(getActivity());
                    tvChargingTimeLeft.setText(formatDuration((long) time));
                    tvChargingTimePrefix.setText(R.string.charging_left);
                }else{
                    tvChargingTimeLeft.setText("");
                    tvChargingTimePrefix.setText(R.string.charged);
                }

                viewCharge3.setBackgroundResource(R.drawable.bg_circle_solid_green);
                viewCharge2.setBackgroundResource(R.drawable.bg_circle_solid_green);
                viewCharge1.setBackgroundResource(R.drawable.bg_circle_solid_green);

                viewCharge3Line.setVisibility(View.VISIBLE);
                viewCharge2Line.setVisibility(View.VISIBLE);
                waveCharge3.setVisibility(View.VISIBLE);
                waveCharge2.setVisibility(View.VISIBLE);

                if(batteryPct < 100) viewCharge3.setBackgroundResource(android.R.color.transparent);
                if(batteryPct < 95) {
                    viewCharge3Line.setVisibility(View.GONE);
                    waveCharge3.setVisibility(View.GONE);
                    viewCharge2.setBackgroundResource(android.R.color.transparent);
                }
                if(batteryPct < 80) {
                    viewCharge2Line.setVisibility(View.GONE);
                    waveCharge2.setVisibility(View.GONE);
                    viewCharge1.setBackgroundResource(android.R.color.transparent);
                }

            }else{
                layoutNormal.setVisibility(View.VISIBLE);
                layoutCharging.setVisibility(View.GONE);
            }
        }
    };

    @BindView(R.id.layout_normal)
    RelativeLayout layoutNormal;

    @BindView(R.id.tv_charging_percent)
    TextView tvChargingPercent;

    @BindView(R.id.tv_charging_time_prefix)
    TextView tvChargingTimePrefix;

    @BindView(R.id.tv_charging_time_left)
    TextView tvChargingTimeLeft;

    @BindView(R.id.view_charge_2_line)
    View viewCharge2Line;

    @BindView(R.id.view_charge_3_line)
    View viewCharge3Line;

    @BindView(R.id.wave_charge_2)
    WaveLoadingView waveCharge2;

    @BindView(R.id.view_charge_2)
    RelativeLayout viewCharge2;

    @BindView(R.id.wave_charge_1)
    WaveLoadingView waveCharge1;

    @BindView(R.id.view_charge_1)
    RelativeLayout viewCharge1;

    @BindView(R.id.wave_charge_3)
    WaveLoadingView waveCharge3;

    @BindView(R.id.view_charge_3)
    RelativeLayout viewCharge3;

    @BindView(R.id.layout_charging)
    RelativeLayout layoutCharging;

    @SuppressLint("DefaultLocale")
    public static String formatDuration(long millis) {
        return String.format("%dh %dm",
                TimeUnit.MILLISECONDS.toHours(millis),
                TimeUnit.MILLISECONDS.toMinutes(millis
                        - TimeUnit.HOURS.toMillis(TimeUnit.MILLISECONDS.toHours(millis)))
        );

    }



}
