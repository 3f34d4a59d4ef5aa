/*
 * Splash screen that warms up UpdateChecker and a "p_start" popup ad, then hands off to
 * MainActivity. On first use, tracked by the "FirstUse" preference, it shows a start button and a
 * policy link and waits for a tap, which clears the flag. Later launches hide both and move on
 * after 5500 ms. On either path MainActivity starts, the popup is shown and the splash finishes.
 * onResume lifts the policy text above a bottom navigation bar using the usable and real display
 * sizes.
 */
package com.dorletec.batteryrepairlife2018.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.storage.prefs.PrefsTimeLogger;
import com.dorletec.batteryrepairlife2018.R;
import com.dorletec.batteryrepairlife2018.core.AdManager;
import com.dorletec.batteryrepairlife2018.core.UpdateChecker;

import java.lang.reflect.InvocationTargetException;

public class SplashScreenActivity extends AppCompatActivity {
	
	LottieAnimationView launcherAnimation;
	TextView policyText, startText;
	/**
	 * Created with the activity, so its delayed posts run on the main thread; onDestroy clears
	 * them.
	 */
	final Handler handler = new Handler();
	
	@Override protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash_screen);

		UpdateChecker.init(this);
		// Loaded here so it can be shown on leaving the splash, either after the delay or on the
		// start tap.
		AdManager.preloadPopupAd(this, "p_start");

		policyText = findViewById(R.id.tv_policy);
		startText = findViewById(R.id.tv_start);
		launcherAnimation = findViewById(R.id.lottie_launcher);
		// Html.FROM_HTML_MODE_LEGACY exists only from API 24 (N); older versions use the
		// one-argument fromHtml, and both branches set the same markup.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			policyText.setText(
					Html.fromHtml("<font color=#FFFFFF>By proceeding your agree with</font> <font color=#fea501><u><a href=\"https://app-policy.example/policy\">Privacy Policy</a></u></font>",
							Html.FROM_HTML_MODE_LEGACY)
			);
			// LinkMovementMethod makes the anchor in the text respond to taps.
			policyText.setMovementMethod(LinkMovementMethod.getInstance());
		} else {
			policyText.setText(
					Html.fromHtml("<font color=#FFFFFF>By proceeding your agree with</font> <font color=#fea501><u><a href=\"https://app-policy.example/policy\">Privacy Policy</a></u></font>")
			);
			policyText.setMovementMethod(LinkMovementMethod.getInstance());
		}
		// Defaults to true, so a preference that was never stored counts as first use.
		if(PrefsTimeLogger.get("FirstUse", true)) {
			startText.setVisibility(View.VISIBLE);
			policyText.setVisibility(View.VISIBLE);
		} else {
			startText.setVisibility(View.GONE);
			policyText.setVisibility(View.GONE);
			handler.postDelayed(new Runnable() {
				@Override public void run() {
					// Same hand-off as the start button, but FirstUse is left alone because it is
					// already false on this path.
					startActivity(new Intent(getApplicationContext(), MainActivity.class));
					AdManager.showPopupAd(SplashScreenActivity.this, "p_start");
					finish();
				}
			}, 5500); // time is in milliseconds
		}
		startText.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				// Stored before leaving, so the next launch takes the timed path.
				PrefsTimeLogger.put("FirstUse", false);
				startActivity(new Intent(getApplicationContext(), MainActivity.class));
				AdManager.showPopupAd(SplashScreenActivity.this, "p_start");
				finish();
			}
		});
	}

	// A splash left or recreated before the delay ends opens nothing.
	@Override protected void onDestroy() {
		super.onDestroy();
		handler.removeCallbacksAndMessages(null);
	}

	@Override protected void onResume() {
		super.onResume();
		adjustPolicyMargin();
	}

	// Keeps the policy text clear of the navigation bar
	private void adjustPolicyMargin() {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) policyText.getLayoutParams();
		Point navigationBar = getNavigationBarSize(this);
		// Only a bar at the bottom, as wide as the usable screen, counts. A side bar or no bar
		// gives 0, which never passes this check, so no margin is added.
		int navigationBarHeight = navigationBar.x == getDisplaySize(this).x ? navigationBar.y : 0;
		// Example: usable 1080x1794 and real 1080x1920 give a bar of 1080x126, so the height is
		// 126 and a margin of 0 becomes 126. On the next onResume, 126 is not below 126, so the
		// margin is not added twice.
		if (params.bottomMargin < navigationBarHeight) {
			params.bottomMargin += navigationBarHeight;
			policyText.setLayoutParams(params);
		}
	}

	public static Point getNavigationBarSize(Context context) {
		Point appUsableSize = getDisplaySize(context);
		Point realScreenSize = getRealDisplaySize(context);

		// navigation bar on the side
		if (appUsableSize.x < realScreenSize.x) {
			// Width is the missing width and height is the usable height; for example, usable
			// 1794x1080 in a real 1920x1080 gives (126, 1080).
			return new Point(realScreenSize.x - appUsableSize.x, appUsableSize.y);
		}

		// navigation bar at the bottom
		if (appUsableSize.y < realScreenSize.y) {
			return new Point(appUsableSize.x, realScreenSize.y - appUsableSize.y);
		}

		// navigation bar is not present
		return new Point();
	}

	public static Point getDisplaySize(final Context context) {
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		return size;
	}

	public static Point getRealDisplaySize(final Context context) {
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		Point size = new Point();
		// getRealSize is used from API 17, and API 14 to 16 read the raw size by reflection. Any
		// field that a failure or an older version leaves unset stays 0, and then
		// getNavigationBarSize reports no bar because the usable size is not below the real one.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			display.getRealSize(size);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			try {
				size.x = (Integer) Display.class.getMethod("getRawWidth").invoke(display);
				size.y = (Integer) Display.class.getMethod("getRawHeight").invoke(display);
			} catch (IllegalAccessException e) {
			} catch (InvocationTargetException e) {
			} catch (NoSuchMethodException e) {
			}
		}
		return size;
	}
	
	
}
