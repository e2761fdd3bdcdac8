/*
 * Pairs an overlay view with optional touch and click callbacks fixed at construction, which
 * OverlayManager forwards events to after attaching the view.
 */
package com.rendarex.screenlock.overlay;

import android.view.MotionEvent;
import android.view.View;

public class BaseOverlay {

    private View view;
    private TouchListener touchListener;
    private ClickListener clickListener;

    public BaseOverlay(View view, TouchListener touchListener, ClickListener clickListener) {
        this.view = view;
        this.touchListener = touchListener;
        this.clickListener = clickListener;
    }

    public View getView() {
        return view;
    }

    public TouchListener getTouchListener() {
        return touchListener;
    }

    public ClickListener getClickListener() {
        return clickListener;
    }

    public interface TouchListener {
        /**
         * Called with each touch before the manager's own handling; having no return value, it
         * cannot consume the event.
         */
        void onTouch(View v, MotionEvent event);
    }

    public interface ClickListener {
        void onClick(View v);
    }

}
