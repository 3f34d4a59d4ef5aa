package com.google.android.gms.ads.formats;

import android.content.Context;
import android.widget.FrameLayout;

/*
 * Stand-in for the AdMob SDK, an ad service not served here: only the members this app calls. By
 * default every load answers "no fill"; only a test's own call to fill(…) makes it deliver.
 */
public class MediaView extends FrameLayout {
    public MediaView(Context context) {
        super(context);
    }
}
