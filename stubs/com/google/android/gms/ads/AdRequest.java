package com.google.android.gms.ads;

/*
 * Stand-in for the AdMob SDK, an ad service not served here: only the members this app calls. By
 * default every load answers "no fill"; only a test's own call to fill(…) makes it deliver.
 */
public class AdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;
}
