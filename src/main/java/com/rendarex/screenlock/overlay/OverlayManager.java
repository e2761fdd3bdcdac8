/*
 * Adds and removes overlay windows through the system WindowManager and turns touches on floating
 * views into drags. Floating views get wrap-content windows, optional centring and a touch handler
 * that tells taps from drags. They are listed so rescaleViews can move them proportionally when
 * the display size changes, while full-screen fixed overlays are not tracked. The drag fields are
 * shared by all floating views, so isMoved and isPressed answer only for the view touched last.
 */
package com.rendarex.screenlock.overlay;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import com.rendarex.screenlock.core.PreferenceKeys;
import com.rendarex.screenlock.core.PreferenceStore;

import java.util.ArrayList;
import java.util.List;

public class OverlayManager extends ContextWrapper {

    private WindowManager windowManager;
    private DisplayMetrics displayMetrics;
    /**
     * Only floating views from addView, taken out again by removeView; fixed overlays are never
     * listed, so rescaleViews leaves them alone.
     */
    private List<FloatingView> overlays;
    /**
     * Finger position inside the view at ACTION_DOWN, subtracted from raw coordinates so the
     * grabbed point stays under the finger instead of the view's corner jumping to it.
     */
    private float touchOffsetY;
    private float touchOffsetX;
    private float downRawX;
    private float downRawY;
    private View lastTouchedView;
    private boolean moved;
    private boolean pressed;

    public OverlayManager(Context base) {
        super(base);
        this.overlays = new ArrayList<>();
        this.displayMetrics = new DisplayMetrics();
        this.windowManager = (WindowManager) base.getSystemService(Context.WINDOW_SERVICE);
        // Metrics are read once here and refreshed only by rescaleViews, so clamping and centring
        // use the last stored size.
        this.windowManager.getDefaultDisplay().getMetrics(this.displayMetrics);
    }

    /**
     * Returns the nearest top-left that keeps the whole view on screen: with width 1080 and a 200
     * wide view, rawX 950 becomes 880 and -15 becomes 0. A view wider than the screen makes maxX
     * negative, and the later check wins.
     */
    private Point clampToScreen(int rawX, int rawY, int viewWidth, int viewHeight) {
        int maxX = displayMetrics.widthPixels - viewWidth;
        int maxY = displayMetrics.heightPixels - viewHeight;

        if (rawX < 0) rawX = 0;
        if (rawY < 0) rawY = 0;
        if (rawX > maxX) rawX = maxX;
        if (rawY > maxY) rawY = maxY;
        return new Point(rawX, rawY);
    }

    /**
     * Call after the display size changes: the old size is saved before the metrics are re-read,
     * so each window keeps its fraction of the screen, e.g. x 540 of 1080 becomes 960 of 1920.
     */
    public void rescaleViews() {
        int widthPixels = displayMetrics.widthPixels;
        int heightPixels = displayMetrics.heightPixels;
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        for (FloatingView current : overlays) {
            // The float cast keeps 540/1080 from truncating to 0 in integer division.
            float newX = ((float) (current.getLayoutParams().x) / widthPixels) * displayMetrics.widthPixels;
            float newY = ((float) (current.getLayoutParams().y) / heightPixels) * displayMetrics.heightPixels;

            current.getLayoutParams().x = (int) newX;
            current.getLayoutParams().y = (int) newY;
            windowManager.updateViewLayout(current.getView(), current.getLayoutParams());
        }
    }

    public void addView(FloatingView overlay) {
        addView(overlay, true);
    }

    @SuppressLint("ClickableViewAccessibility")
    public void addView(final FloatingView overlay, boolean shouldCenter) {

        // FLAG_NOT_TOUCH_MODAL sends touches outside this small window to the windows behind it.
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT,
                OverlayUtils.getOverlayType(),
                LayoutParams.FLAG_LAYOUT_IN_SCREEN | LayoutParams.FLAG_NOT_TOUCH_MODAL,
                PixelFormat.RGBA_8888);
        overlay.setLayoutParams(layoutParams);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
            layoutParams.layoutInDisplayCutoutMode = LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }

        boolean disableSounds = PreferenceStore.getInstance().get(PreferenceKeys.disableSoundEffects);
        overlay.getView().setSoundEffectsEnabled(!disableSounds);
        overlay.getView().setVisibility(View.VISIBLE);

        if (shouldCenter) {
            // Runs later on the main thread, after windowManager.addView below has attached the
            // view, so updateViewLayout finds the window and the dp position set below is replaced
            // by the centred one.
            overlay.getView().post(() -> {
                Point point = OverlayUtils.centerPoint(displayMetrics, overlay.getView());
                overlay.getLayoutParams().x = point.x;
                overlay.getLayoutParams().y = point.y;
                windowManager.updateViewLayout(overlay.getView(), overlay.getLayoutParams());
            });
        }

        layoutParams.gravity = Gravity.TOP | Gravity.START;
        layoutParams.x = OverlayUtils.dpToPixels(displayMetrics, overlay.getPosX());
        layoutParams.y = OverlayUtils.dpToPixels(displayMetrics, overlay.getPosY());
        // Clears shared drag state, including that of a gesture another floating view may be in.
        moved = false;
        pressed = false;
        // Every branch returns false, so the view's own touch handling still runs and can turn a
        // tap into a click.
        overlay.getView().setOnTouchListener((view, event) -> {

            if (overlay.getTouchListener() != null) {
                overlay.getTouchListener().onTouch(view, event);
            }
            lastTouchedView = view;
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downRawX = event.getRawX();
                    downRawY = event.getRawY();
                    touchOffsetX = event.getX();
                    touchOffsetY = event.getY();
                    OverlayUtils.animateScale(overlay.getView(), 0.9f);
                    pressed = true;
                    return false;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    OverlayUtils.animateScale(overlay.getView(), 1f);
                    // After a drag the view itself gets the lift as a cancel, so no click follows.
                    if (moved) event.setAction(MotionEvent.ACTION_CANCEL);
                    moved = false;
                    pressed = false;
                    return false;
                case MotionEvent.ACTION_MOVE:
                    // small movements still count as a tap until the view has started moving
                    if (!moved) {
                        float displacementX = Math.abs(event.getRawX() - downRawX);
                        float displacementY = Math.abs(event.getRawY() - downRawY);
                        // The threshold applies to each axis separately: 20 right and 25 down is
                        // still a tap, 31 on either axis starts the drag, and after that every
                        // move repositions without rechecking.
                        if (displacementX <= 30f && displacementY <= 30f) {
                            return false;
                        }
                    }
                    // Raw finger position minus the grab offset: raw x 500 with offset 40 puts the
                    // left edge at 460 before clamping.
                    Point point = clampToScreen((int) (event.getRawX() - touchOffsetX),
                            (int) (event.getRawY() - touchOffsetY),
                            view.getWidth(),
                            view.getHeight());

                    layoutParams.x = point.x;
                    layoutParams.y = point.y;
                    windowManager.updateViewLayout(view, layoutParams);
                    if (overlay.getDragListener() != null) {
                        overlay.getDragListener().onDrag(view, event, layoutParams.x, layoutParams.y);
                    }
                    moved = true;
                    return false;
            }

            return false;
        });

        // Registering a click listener makes the view clickable, so it consumes ACTION_DOWN and
        // keeps receiving the rest of the gesture even though the touch handler returns false.
        overlay.getView().setOnClickListener((view -> {
            if (overlay.getClickListener() != null) {
                overlay.getClickListener().onClick(view);
            }
        }));
        layoutParams.systemUiVisibility = overlay.getSystemUiVisibility();
        windowManager.addView(overlay.getView(), layoutParams);
        overlays.add(overlay);
    }

    @SuppressLint("ClickableViewAccessibility")
    public void addFixedView(FixedOverlay overlay) {
        // Full-screen window whose flags are the overlay's own plus FLAG_FULLSCREEN and
        // FLAG_LAYOUT_IN_SCREEN; later flag changes on the overlay do not reach this window.
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT,
                OverlayUtils.getOverlayType(),
                overlay.getFlags() | LayoutParams.FLAG_FULLSCREEN | LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                PixelFormat.RGBA_8888);
        boolean lockRotation = PreferenceStore.getInstance().get(PreferenceKeys.lockRotation);
        layoutParams.screenOrientation = lockRotation ?
                ActivityInfo.SCREEN_ORIENTATION_LOCKED : ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;

        overlay.setLayoutParams(layoutParams);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
            layoutParams.layoutInDisplayCutoutMode = LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        layoutParams.gravity = Gravity.TOP | Gravity.START;
        layoutParams.dimAmount = overlay.getDimAmount();
        layoutParams.screenBrightness = overlay.getBrightness();
        overlay.getView().setSoundEffectsEnabled(false);
        overlay.getView().setOnTouchListener((view, event) -> {
            if (overlay.getTouchListener() != null) {
                overlay.getTouchListener().onTouch(view, event);
            }
            return false;
        });
        overlay.getView().setOnClickListener((view -> {
            if (overlay.getClickListener() != null) {
                overlay.getClickListener().onClick(view);
            }
        }));
        // Not added to overlays, so rescaleViews never touches fixed views.
        windowManager.addView(overlay.getView(), layoutParams);
    }

    public int getScreenWidth() {
        return displayMetrics.widthPixels;
    }

    public void removeView(FloatingView overlay) {
        windowManager.removeView(overlay.getView());
        overlays.remove(overlay);
    }

    public void removeFixedView(FixedOverlay overlay) {
        windowManager.removeView(overlay.getView());
    }

    public int getScreenHeight() {
        return displayMetrics.heightPixels;
    }

    /**
     * Still true while the overlay's own TouchListener handles ACTION_UP, because the reset
     * happens after that callback.
     */
    public boolean isMoved(FloatingView view) {
        return this.moved && view.getView() == this.lastTouchedView;
    }

    public boolean isPressed(FloatingView view) {
        return this.pressed && view.getView() == this.lastTouchedView;
    }
}
