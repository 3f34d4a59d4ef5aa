/*
 * Builds the settings screen, where every row's click goes through one listener that dispatches on
 * the view id. The listener opens dialogs, starts browser, mail, store and share intents, or
 * refreshes the ad. A native ad for the "n_setting" placement is requested when the view is
 * created and shown on resume or when the load callback fires. The refresh row is hidden while a
 * load is pending and becomes visible again only when showNativeAd displays an ad. The lock-screen
 * switch reads and writes the "ShowLockScreen" flag through PrefsTimeLogger.
 */
package com.dorletec.batteryrepairlife2018.fragment;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import com.storage.prefs.PrefsTimeLogger;
import com.dorletec.batteryrepairlife2018.R;
import com.dorletec.batteryrepairlife2018.core.AdCallback;
import com.dorletec.batteryrepairlife2018.core.AdManager;
import com.kyleduo.switchbutton.SwitchButton;

public class SettingsFragment extends Fragment {
    RelativeLayout aboutLayout;
    RelativeLayout policyLayout;
    RelativeLayout feedbackLayout;
    RelativeLayout rateUsLayout;
    RelativeLayout shareLayout;
    RelativeLayout smartLockLayout;
    RelativeLayout refreshAdLayout;

    RelativeLayout adContainer;

    /**
     * One listener shared by all seven rows.
     */
    View.OnClickListener clickListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment3, container, false);

        aboutLayout = view.findViewById(R.id.rl_about_us);
        policyLayout = view.findViewById(R.id.rl_policy);
        feedbackLayout = view.findViewById(R.id.rl_feedback);
        rateUsLayout = view.findViewById(R.id.rl_rate_us);
        shareLayout = view.findViewById(R.id.rl_share_to_friend);
        smartLockLayout = view.findViewById(R.id.rl_smart_lock);
        refreshAdLayout = view.findViewById(R.id.rl_refresh_native_ad);
        adContainer = view.findViewById(R.id.ad_layout_container);

        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The case ids must match the rows bound below; an unmatched id does nothing.
                switch (view.getId()) {
                    case R.id.rl_about_us: {
                        showAboutDialog();
                        break;
                    }
                    case R.id.rl_policy: {
                        openPolicy();
                        break;
                    }
                    case R.id.rl_feedback: {
                        sendFeedback();
                        break;
                    }
                    case R.id.rl_rate_us: {
                        rateApp();
                        break;
                    }
                    case R.id.rl_share_to_friend: {
                        shareApp();
                        break;
                    }
                    case R.id.rl_smart_lock: {
                        showSmartLockDialog();
                        break;
                    }
                    case R.id.rl_refresh_native_ad: {
                        loadNativeAd();
                        break;
                    }
                    default:break;
                }
            }
        };

        aboutLayout.setOnClickListener(clickListener);
        policyLayout.setOnClickListener(clickListener);
        feedbackLayout.setOnClickListener(clickListener);
        rateUsLayout.setOnClickListener(clickListener);
        shareLayout.setOnClickListener(clickListener);
        smartLockLayout.setOnClickListener(clickListener);
        refreshAdLayout.setOnClickListener(clickListener);

        // The first request starts as soon as the view exists, so an ad may already be ready by
        // the time onResume runs.
        loadNativeAd();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Covers an ad that finished loading while the fragment was not resumed; showNativeAd
        // checks attachment and load state itself.
        showNativeAd();
    }

    private void showAboutDialog() {
        Dialog dialog = new Dialog(getContext());
        // requestWindowFeature must come before setContentView; the transparent background lets
        // the layout's own shape show through.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.pop_up_about);
        dialog.show();
    }

    private void openPolicy() {
        try {
            // Opens the policy page in whatever app handles the view intent; if none does, the
            // exception is printed and nothing else happens.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://app-site.example/policy"));
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendFeedback() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        String maker = Build.MANUFACTURER;
        String model = Build.MODEL;
        intent.putExtra(Intent.EXTRA_EMAIL, new String[] { "feedback@mail.example" });
        // The subject carries the device manufacturer and model, so each message identifies the
        // hardware it came from.
        intent.putExtra(Intent.EXTRA_SUBJECT, "Feedback Battery Repair on "
                + maker
                + " "
                + model);
        startActivity(intent);
    }

    private void rateApp() {
        // Tries the store app's market scheme first; when no app handles it, the catch opens the
        // same listing as a web page.
        Uri uri = Uri.parse("market://details?id=" + getContext().getPackageName());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id="
                            + getContext().getPackageName())));
        }
    }

    private void shareApp() {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        // Shares the store web link for this package as plain text through the system chooser
        // targets.
        sendIntent.putExtra(Intent.EXTRA_TEXT, "http://play.google.com/store/apps/details?id=" + getContext().getPackageName());
        sendIntent.setType("text/plain");
        startActivity(sendIntent);
    }

    private void showSmartLockDialog() {
        Dialog dialog = new Dialog(getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.pop_up_smart_lock);
        SwitchButton smartLockButton = dialog.findViewById(R.id.sb_smart_lock);

        // Check if lock screen was enabled
        smartLockButton.setChecked(PrefsTimeLogger.get("ShowLockScreen", true));

        // Each toggle writes the flag immediately, so there is no save step when the dialog
        // closes.
        smartLockButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PrefsTimeLogger.put("ShowLockScreen", isChecked);
            }
        });

        dialog.show();
    }

    private void loadNativeAd() {
        // Clears the old ad and hides the refresh row before requesting, so the row cannot be
        // tapped again while a load is pending.
        adContainer.removeAllViews();
        refreshAdLayout.setVisibility(View.GONE);
        AdManager.loadNativeAd(getActivity(), "n_setting", new AdCallback() {
            @Override
            public void onSuccess() {
                // The callback can arrive after the fragment is detached; isAdded keeps it from
                // touching the views then.
                if (isAdded()) {
                    showNativeAd();
                }
            }
        });
    }

    private void showNativeAd() {
        // Both checks are needed because onResume and the load callback may run when no ad is
        // ready or the fragment is gone. This is also the only place where the refresh row becomes
        // visible again.
        if (isAdded() && AdManager.isNativeAdLoaded(getActivity(), "n_setting")) {
            refreshAdLayout.setVisibility(View.VISIBLE);
            AdManager.showNativeAd(getActivity(), "n_setting", adContainer, R.layout.layout_native_ad);
        }
    }
}
