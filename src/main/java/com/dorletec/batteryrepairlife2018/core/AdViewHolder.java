package com.dorletec.batteryrepairlife2018.core;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorletec.batteryrepairlife2018.R;

/**
 * The views of a native ad layout (layout_native_ad, layout_ad_trigger), inflated for the given
 * container but not added to it.
 */
class AdViewHolder {
    final View rootView;
    final TextView titleView;
    final TextView bodyView;
    final TextView subtitleView;
    final TextView callToActionView;
    final ImageView iconView;
    final ViewGroup mediaContainer;
    /**
     * Null when the layout has no AdChoices slot.
     */
    final ViewGroup adChoicesContainer;

    AdViewHolder(Context context, ViewGroup container, int layoutResId) {
        rootView = LayoutInflater.from(context).inflate(layoutResId, container, false);
        titleView = rootView.findViewById(R.id.tv_ad_title);
        bodyView = rootView.findViewById(R.id.tv_ad_body);
        subtitleView = rootView.findViewById(R.id.tv_ad_subtitle);
        callToActionView = rootView.findViewById(R.id.tv_ad_call_to_action);
        iconView = rootView.findViewById(R.id.iv_ad_icon);
        mediaContainer = rootView.findViewById(R.id.ad_media_container);
        adChoicesContainer = rootView.findViewById(R.id.ad_choices_container);
    }

    /**
     * The AdChoices slot: a network that draws its own AdChoices mark hides it.
     */
    void setDetailVisibility(int visibility) {
        if (adChoicesContainer != null) {
            adChoicesContainer.setVisibility(visibility);
        }
    }

    /**
     * An empty subtitle hides its view.
     */
    void setSubtitle(CharSequence subtitle) {
        subtitleView.setText(subtitle);
        subtitleView.setVisibility(TextUtils.isEmpty(subtitle) ? View.GONE : View.VISIBLE);
    }
}
