package com.google.android.gms.ads.formats;

import java.util.List;

/*
 * Stand-in for the AdMob SDK, an ad service not served here: only the members this app calls. By
 * default every load answers "no fill"; only a test's own call to fill(…) makes it deliver.
 */
public class NativeAppInstallAd extends NativeAd {
    private final CharSequence store;
    private final VideoController videoController;

    public NativeAppInstallAd(CharSequence headline, CharSequence body, CharSequence callToAction,
            CharSequence store, List<Image> images, Image icon, boolean hasVideo) {
        super(headline, body, callToAction, images, icon);
        this.store = store;
        videoController = new VideoController(hasVideo);
    }

    /** The store. */
    public CharSequence h() {
        return store;
    }

    /** The video controller. */
    public VideoController j() {
        return videoController;
    }

    public static class VideoController {
        private final boolean hasVideo;

        VideoController(boolean hasVideo) {
            this.hasVideo = hasVideo;
        }

        /** Whether the ad has video content. */
        public boolean b() {
            return hasVideo;
        }
    }
}
