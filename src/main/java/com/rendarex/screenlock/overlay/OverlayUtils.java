/*
 * Helpers for OverlayManager: the overlay window type for the running API level, dp to pixel
 * conversion, the top-left that centres a view on screen, and a short scale animation for press
 * feedback.
 */
package com.rendarex.screenlock.overlay;

import android.graphics.Point;
import android.support.v4.view.ViewCompat;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.view.animation.DecelerateInterpolator;

class OverlayUtils {

    static int getOverlayType() {
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O ?
                LayoutParams.TYPE_APPLICATION_OVERLAY : LayoutParams.TYPE_SYSTEM_ERROR;
    }

    static int dpToPixels(DisplayMetrics displayMetrics, float dpValue) {
        // The cast truncates: 10.3 dp at density 2.0 is 20.6 px, returned as 20.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dpValue,
                displayMetrics);
    }

    static Point centerPoint(DisplayMetrics displayMetrics, View view) {
        // Uses the laid-out size when available, else a fresh measure: on a 1080 by 1920 screen a
        // 200 by 100 view gets (440, 910).
        if (ViewCompat.isLaidOut(view)) {
            return new Point(displayMetrics.widthPixels / 2 - view.getWidth() / 2,
                    displayMetrics.heightPixels / 2 - view.getHeight() / 2);
        }
        view.measure(displayMetrics.widthPixels, displayMetrics.heightPixels);

        return new Point(displayMetrics.widthPixels / 2 - view.getMeasuredWidth() / 2,
                displayMetrics.heightPixels / 2 - view.getMeasuredHeight() / 2);
    }

    static void animateScale(View view, float scale) {
        view.animate().setDuration(60).scaleX(scale).scaleY(scale).setInterpolator(new DecelerateInterpolator());
    }

}
