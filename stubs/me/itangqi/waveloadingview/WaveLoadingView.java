package me.itangqi.waveloadingview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/*
 * Stand-in for the WaveLoadingView library (not served): the app only inflates, shows and hides
 * it, so a plain view that shows its layout background.
 */
public class WaveLoadingView extends View {
    public WaveLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
