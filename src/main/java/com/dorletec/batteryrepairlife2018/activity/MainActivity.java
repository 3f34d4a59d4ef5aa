/*
 * Main screen: it asks UpdateChecker whether an update exists, logs battery details while the
 * activity lives, and shows a three-tab pager. The battery receiver is registered in onCreate and
 * unregistered in onDestroy, so the two calls must stay paired. An available update brings up a
 * non-cancelable dialog whose only button opens the store listing, trying the market scheme first
 * and then the web URL. Tapping the trigger animation opens AdsActivity.
 */
package com.dorletec.batteryrepairlife2018.activity;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;

import com.airbnb.lottie.LottieAnimationView;
import com.dorletec.batteryrepairlife2018.R;
import com.dorletec.batteryrepairlife2018.adapter.MainPagerAdapter;
import com.dorletec.batteryrepairlife2018.core.UpdateCallback;
import com.dorletec.batteryrepairlife2018.core.UpdateChecker;

public class MainActivity extends AppCompatActivity {
	MainPagerAdapter pagerAdapter;
	LottieAnimationView triggerView;

    private ViewPager viewPager;
    private TabLayout tabLayout;
    /**
     * Logs the extras of each battery-changed broadcast as one multi-line entry at error level,
     * and int extras that are absent appear as 0.
     */
    private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
		@Override public void onReceive(Context context, Intent intent) {
			int health = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, 0);
			String batteryInfo =
					"heath: " + health + "\n" +
					"level: " + intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) + "\n" +
					"plugged: " + intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) + "\n" +
					"present: " + intent.getExtras().getBoolean(BatteryManager.EXTRA_PRESENT) + "\n" +
					"scale: " + intent.getIntExtra(BatteryManager.EXTRA_SCALE, 0) + "\n" +
					"status: " + intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0) + "\n" +
					"technology: " + intent.getExtras().getString(BatteryManager.EXTRA_TECHNOLOGY) + "\n" +
					"temperature: " + intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) + "\n" +
					"voltage: " + intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
			Log.e("BatteryManager", batteryInfo);
		}
	};

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		checkUpdate();
		// ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver gets the current battery
		// state right away and then each later change.
		registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

		tabLayout = findViewById(R.id.tab_layout);
		// Three tabs are added here so that getTabCount() below gives 3 as the adapter's page
		// count.
		tabLayout.addTab(tabLayout.newTab());
		tabLayout.addTab(tabLayout.newTab());
		tabLayout.addTab(tabLayout.newTab());
		tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
		triggerView = findViewById(R.id.trigger);

    viewPager = findViewById(R.id.pager);
		pagerAdapter = new MainPagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount());
		viewPager.setAdapter(pagerAdapter);
    viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageScrolled(int i, float v, int i2) {

      }

      @Override
      public void onPageSelected(int i) {
        viewPager.setCurrentItem(i, false);
        // Keeps the selected tab in step with the page that was swiped to.
        tabLayout.getTabAt(i).select();
      }

      @Override
      public void onPageScrollStateChanged(int i) {

      }
    });

    tabLayout.setupWithViewPager(viewPager);
		triggerView.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View view) {
				startActivity(new Intent(getBaseContext(), AdsActivity.class));
			}
		});
	}

	@Override protected void onDestroy() {
		// Matches the registration in onCreate, so the receiver does not outlive the activity.
		unregisterReceiver(batteryReceiver);
		super.onDestroy();
	}

  private void checkUpdate() {
	  UpdateChecker.checkForUpdate(this, new UpdateCallback() {
		  @Override public void onUpdateAvailable() {
              // Any exception while building or showing the dialog is printed, and the prompt is
              // skipped.
              try {
                  // Not cancelable, so back or an outside tap cannot close it and only the UPDATE
                  // button remains.
                  new AlertDialog.Builder(MainActivity.this)
                          .setTitle("Application Update!")
                          .setMessage("Update the newest version on Play Store to get the best experiences now!")
                          .setPositiveButton("UPDATE", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            openPlayStore(MainActivity.this);
                        }
                    }).setCancelable(false).show();
              } catch (Exception ex) {
                  ex.printStackTrace();
              }
		  }
	  });
  }

	private void openPlayStore(Context context){
		try {
			// The market scheme opens the store app. If no app handles it, startActivity throws
			// ActivityNotFoundException and the web listing for the same package id is opened
			// instead.
			Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
			Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
			goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(goToMarket);
		} catch (ActivityNotFoundException e) {
			startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse("http://play.google.com/store/apps/details?id=" + context.getPackageName())));
		}
	}

}
