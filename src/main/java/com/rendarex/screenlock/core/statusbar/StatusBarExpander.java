/*
 * Collapses the notification shade by calling StatusBarManager's collapsePanels through reflection
 * on the "statusbar" system service. The constructor looks the panel methods up once. If the class
 * or a method is missing, the stack trace is printed and collapse returns without doing anything.
 * A missing EXPAND_STATUS_BAR permission is only logged.
 */
package com.rendarex.screenlock.core.statusbar;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class StatusBarExpander {
    private Method collapseMethod = null;
    private Method expandMethod = null;
    private Object statusBarService;

    @SuppressLint({"PrivateApi", "WrongConstant"})
    public StatusBarExpander(Context context) {
        int status = ContextCompat.checkSelfPermission(context, Manifest.permission.EXPAND_STATUS_BAR);
        if (status!= PackageManager.PERMISSION_GRANTED)
            Log.e("StatusBarManager","EXPAND_STATUS_BAR permission not granted!");

        try {
            statusBarService = context.getSystemService("statusbar");
            Class<?> statusBarManager = Class.forName("android.app.StatusBarManager");
            expandMethod = statusBarManager.getMethod("expandNotificationsPanel");
            collapseMethod = statusBarManager.getMethod("collapsePanels");
        } catch (ClassNotFoundException | NoSuchMethodException e) {
            e.printStackTrace();
        }
    }

    public void collapse() {
        if (collapseMethod == null) return;
        try {
            // Reflection failures, including an exception thrown inside collapsePanels, are
            // printed and swallowed.
            collapseMethod.invoke(statusBarService);
        } catch (IllegalAccessException | InvocationTargetException e) {
            e.printStackTrace();
        }
    }
}
