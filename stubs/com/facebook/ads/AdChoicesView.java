package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

/*
 * Stand-in for the Facebook Audience Network SDK, an ad service not served here: only the members
 * this app calls. By default every load answers "no fill"; only a test's own call to
 * NativeAd.fill(…) makes it deliver.
 */
public class AdChoicesView extends FrameLayout {
    public AdChoicesView(Context context, NativeAd ad, boolean expandable) {
        super(context);
    }
}
