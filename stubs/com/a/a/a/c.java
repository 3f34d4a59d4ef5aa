package com.a.a.a;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/*
 * Stand-in for the view-animation library (not served): a builder of one view's animation, run
 * with Android's animators. c.a(view) begins it, c() runs it.
 */
public class c {
    private final View view;
    private final List<Animator> animators = new ArrayList<>();
    private long duration = 300;
    private b.b_2 stopListener;

    private c(View view) {
        this.view = view;
    }

    public static c a(View view) {
        return new c(view);
    }

    /** Fades the view in. */
    public c f() {
        return c(0f, 1f);
    }

    /** Moves the view along Y through the given values. */
    public c b(float... values) {
        animators.add(ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, values));
        return this;
    }

    /** Changes the view's alpha through the given values. */
    public c c(float... values) {
        animators.add(ObjectAnimator.ofFloat(view, View.ALPHA, values));
        return this;
    }

    /** The duration in milliseconds. */
    public c a(long durationMillis) {
        duration = durationMillis;
        return this;
    }

    /** Called when the animation stops. */
    public c a(b.b_2 listener) {
        stopListener = listener;
        return this;
    }

    /** Runs the animation. */
    public void c() {
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animators);
        animatorSet.setDuration(duration);
        if (stopListener != null) {
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override public void onAnimationEnd(Animator animation) {
                    stopListener.a();
                }
            });
        }
        animatorSet.start();
    }
}
