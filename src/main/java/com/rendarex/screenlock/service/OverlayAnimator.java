package com.rendarex.screenlock.service;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.AccelerateInterpolator;

import com.rendarex.screenlock.core.PreferenceKeys;
import com.rendarex.screenlock.core.PreferenceStore;
import com.rendarex.screenlock.core.ScreenBlocker;

/**
 * ScreenBlocker driven by the view's alpha: show() sets it at once, fadeIn() fades it up over 100
 * ms, fadeOut() fades it to transparent over 1 s.
 */
public class OverlayAnimator implements ScreenBlocker {
    private View view;
    private Context context;
    private ViewPropertyAnimator animator;
    private boolean fadingIn;
    private boolean fadingOut;
    private boolean hidden;
    /**
     * Tracks the fade toward full alpha; hidden stays true until the fade-in ends, and isHidden()
     * reports it.
     */
    private AnimatorListenerAdapter showListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationStart(Animator animation) {
            fadingIn = true;
            hidden = true;
        }
        @Override
        public void onAnimationCancel(Animator animation) {
            fadingIn = false;
        }
        @Override
        public void onAnimationEnd(Animator animation) {
            fadingIn = false;
            hidden = false;
        }
    };
    /**
     * After a completed fade-out hidden becomes true, so fadeOut() starts no further fade until
     * show() clears the flags.
     */
    private AnimatorListenerAdapter hideListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationStart(Animator animation) {
            fadingOut = true;
            hidden = false;
        }
        @Override
        public void onAnimationCancel(Animator animation) {
            fadingOut = false;
        }
        @Override
        public void onAnimationEnd(Animator animation) {
            fadingOut = false;
            hidden = true;
        }
    };

    public OverlayAnimator(Context context, View view) {
        this.context = context;
        this.view = view;
    }

    @Override
    public void show() {
        // A running fade is cancelled and the alpha set directly, which ends any fade state, so
        // all flags are cleared after the cancel.
        view.animate().cancel();
        hidden = false;
        fadingIn = false;
        fadingOut = false;
        boolean dimScreen = PreferenceStore.getInstance().get(PreferenceKeys.dimScreen);
        view.setAlpha(dimScreen ? 1.0f : 0.8f);
    }

    @Override
    public void fadeIn() {
        // Ignored while fading in; a running fade-out is cancelled first so the two animations do
        // not compete.
        if(!fadingIn) {
            if(fadingOut) {
                // fadingOut is only set by the animator fadeOut() started, so animator is non-null
                // here.
                animator.cancel();
            }
            boolean isMaxAlpha = PreferenceStore.getInstance().get(PreferenceKeys.dimScreen);
            ViewPropertyAnimator animation = view.animate();
            animation.alpha(isMaxAlpha ? 1.0f : 0.8f);
            animation.setDuration(100L);
            animation.setInterpolator(new AccelerateInterpolator());
            animation.setListener(showListener);
            animation.start();
        }
    }

    @Override
    public void fadeOut() {
        // Skipped while fading out or while hidden is set.
        if (!hidden && !fadingOut) {
            animator = view.animate();
            animator.alpha(0.0f);
            animator.setDuration(1000L);
            animator.setInterpolator(new AccelerateInterpolator());
            animator.setListener(hideListener);
            animator.start();
        }
    }

    @Override
    public boolean isHidden() {
        return hidden;
    }

    @Override
    public boolean isFadingOut() {
        return fadingOut;
    }

}
