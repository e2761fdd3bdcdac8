/*
 * Caches the default display's metrics to convert between pixels and density-independent pixels.
 * init must run before getInstance, which returns null until then, and updateMetrics refreshes the
 * cache after the display changes.
 */
package com.rendarex.screenlock.core;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.WindowManager;

public class DisplayUtils {

    private WindowManager windowManager;
    private DisplayMetrics metrics = new DisplayMetrics();

    private DisplayUtils(Context context) {
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        updateMetrics();
    }

    private static DisplayUtils instance;

    public static DisplayUtils getInstance() {
        return instance;
    }

    public static void init(Context context) {
        // Each call replaces the instance and reads the metrics again.
        instance = new DisplayUtils(context);
    }

    public float pxToDp(int px) {
        // For example, 30 px at density 2.0 gives 15.0 dp.
        return px / metrics.density;
    }

    public int dpToPx(float dp) {
        // The cast truncates: 10.3 dp at density 1.5 is 15.45, which becomes 15 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
    }

    public void updateMetrics() {
        windowManager.getDefaultDisplay().getMetrics(metrics);
    }
}
