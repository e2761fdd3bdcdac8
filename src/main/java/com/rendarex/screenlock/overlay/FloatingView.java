/*
 * Describes a small draggable overlay: its view, a start position in dp, system UI visibility
 * flags and a drag callback beside the base touch and click ones. OverlayManager.addView converts
 * the position to pixels, builds the window layout parameters and hands them back through
 * setLayoutParams. Its touch handler then moves the window through those parameters and reports
 * each move to the DragListener.
 */
package com.rendarex.screenlock.overlay;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager.LayoutParams;

public class FloatingView extends BaseOverlay {

    /**
     * Dip units, not pixels, and dragging never writes them back; the live pixel position is in
     * the layout params.
     */
    private float posX;
    private float posY;
    private int systemUiVisibility;
    private DragListener dragListener;
    /**
     * Null until OverlayManager.addView stores the window's parameters, so getLayoutParams returns
     * null before that.
     */
    private LayoutParams params;

    public FloatingView(View view, int posX, int posY, int systemUiVisibility, TouchListener touchListener,
                        ClickListener clickListener, DragListener dragListener) {
        super(view, touchListener, clickListener);
        this.posX = posX;
        this.posY = posY;
        this.systemUiVisibility = systemUiVisibility;
        this.dragListener = dragListener;
    }

    public LayoutParams getLayoutParams() {
        return params;
    }

    public void setPosX(float posX) {
        this.posX = posX;
    }

    public void setLayoutParams(LayoutParams params) {
        this.params = params;
    }

    public float getPosX() {
        return posX;
    }

    public void setPosY(float posY) {
        this.posY = posY;
    }

    public float getPosY() {
        return posY;
    }

    public int getSystemUiVisibility() {
        return systemUiVisibility;
    }

    public DragListener getDragListener() {
        return dragListener;
    }

    public static final class Builder {

        private int layoutRes;
        private View view;
        private TouchListener touchListener;
        private ClickListener clickListener;
        private DragListener dragListener;
        private boolean inflateLayout;
        private LayoutInflater inflater;
        private int systemUiVisibility = 0;
        private int posX;
        private int posY;

        public Builder(Context context) {
            this.inflater = LayoutInflater.from(context);
        }

        public FloatingView build() {
            return new FloatingView(inflateLayout ? inflater.inflate(this.layoutRes, null) : this.view,
                    posX, posY, systemUiVisibility, touchListener, clickListener, dragListener);
        }

        public Builder setSystemUiVisibility(int systemUiVisibility) {
            this.systemUiVisibility = systemUiVisibility;
            return this;
        }

        public Builder setView(View view) {
            this.inflateLayout = false;
            this.view = view;
            return this;
        }

        public Builder setTouchListener(TouchListener touchListener) {
            this.touchListener = touchListener;
            return this;
        }

    }

    public interface DragListener {
        /**
         * viewX and viewY are the window's new top-left in pixels after clamping to the screen;
         * this is called only for moves past the tap threshold.
         */
        void onDrag(View v, MotionEvent event, int viewX, int viewY);
    }


}
