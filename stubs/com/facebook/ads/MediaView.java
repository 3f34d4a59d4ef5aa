package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

/*
 * Stand-in for the Facebook Audience Network SDK, an ad service not served here: only the members
 * this app calls. By default every load answers "no fill"; only a test's own call to
 * NativeAd.fill(…) makes it deliver.
 */
public class MediaView extends FrameLayout {
    public MediaView(Context context) {
        super(context);
    }

    // The ad's media would play here; the stand-in's ads have none.
    public void setNativeAd(NativeAd ad) {
    }
}
