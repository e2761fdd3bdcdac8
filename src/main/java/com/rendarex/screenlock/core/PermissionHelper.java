/*
 * Requests Android runtime permissions and two app-defined pseudo-permissions, overlay and
 * accessibility, behind one callback interface. Each request stores its callback under a request
 * code: 1000 for overlay, 1001 for accessibility and 1002 for runtime permissions. It then opens a
 * settings screen or the system permission dialog. The host Activity or Fragment must forward
 * onActivityResult for codes 1000 and 1001, and onRequestPermissionsResult for code 1002. The
 * helper then builds parallel name and grant arrays for the stored callback. isPermissionGranted
 * checks the current state of either kind of permission.
 */
package com.rendarex.screenlock.core;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.SparseArray;
import android.widget.Toast;

import com.rendarex.screenlock.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.ListIterator;

public class PermissionHelper {

    /**
     * Holds one callback per request code. SparseArray.append replaces the entry when the key
     * already exists, so a newer request under the same code replaces the older callback.
     */
    private SparseArray<PermissionCallback> callbacks = new SparseArray<>();
    /**
     * Used only by the instance form of isPermissionGranted.
     */
    private Context context;

    public PermissionHelper(Context context) {
        this.context = context;
    }

    /**
     * Matches the component name as a substring of the colon-separated list in secure settings. A
     * null list, meaning no services are enabled, counts as not enabled.
     */
    private static boolean isAccessibilityServiceEnabled(Context context) {
        String enabledServices = Settings.Secure.getString(
                context.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);

        return enabledServices != null &&
                enabledServices.contains(
                        "com.rendarex.screenlock/com.rendarex.screenlock.service.BlockerAccessibilityService");
    }

    /**
     * Shown when the system has no screen for the overlay setting, so the user must find it by
     * hand. The OK button only closes the dialog.
     */
    private void showManualEnableDialog(Context context) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.manually_enable_overlay_permission_dialog_title)
                .setMessage(R.string.manually_enable_overlay_permission_dialog_message)
                .setIcon(R.drawable.ic_warning)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .create()
                .show();
    }

    private void requestOverlayPermission(Activity activity) {
        // The overlay settings action exists only from API 23 onward; on older versions nothing is
        // launched.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The package URI opens the screen for this app directly instead of the list of all
            // apps.
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + activity.getPackageName()));

            try {
                // Code 1000 sends the result back through onActivityResult, which checks the
                // overlay state again.
                activity.startActivityForResult(intent, 1000);
                Toast.makeText(activity, "Please enable overlay permission for this application",
                        Toast.LENGTH_LONG).show();
            } catch (ActivityNotFoundException ignored) {
                // Thrown when no activity handles the settings action, so the toast is not shown
                // in that case.
                showManualEnableDialog(activity);
            }
        }
    }

    private void requestOverlayPermission(Fragment fragment) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + fragment.getActivity().getPackageName()));

            try {
                // Starting from the fragment sends the result to the fragment's own
                // onActivityResult, which must forward it here.
                fragment.startActivityForResult(intent, 1000);
                Toast.makeText(fragment.getActivity(), "Please enable overlay permission for this application",
                        Toast.LENGTH_LONG).show();
            } catch (ActivityNotFoundException ignored) {
                showManualEnableDialog(fragment.getActivity());
            }
        }
    }

    /**
     * Handles code 1002 runtime results. Codes with no stored callback are ignored.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionCallback callback = callbacks.get(requestCode);

        if (callback == null) return;

        callback.onResult(permissions, grantResults);
    }

    public void requestAccessibilityPermission(Activity activity) {
        // Code 1001 sends the result through onActivityResult, which checks the list of enabled
        // services again.
        activity.startActivityForResult(
                new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS),
                1001);

        Toast.makeText(activity, "Please activate TouchBlocker service in this screen",
                Toast.LENGTH_LONG).show();
    }

    /**
     * The two com.rendarex pseudo-permissions open settings screens and are removed from the
     * list. Whatever remains goes to one runtime request under 1002, so one callback can be
     * answered up to three times, once per code.
     */
    public void requestPermissions(Activity activity, PermissionCallback callback, String... permission) {
        // The list is copied because the list from Arrays.asList has a fixed size, and
        // iterator.remove would throw on it.
        List<String> permissions = new ArrayList<>(Arrays.asList(permission));

        ListIterator<String> iterator = permissions.listIterator();
        while (iterator.hasNext()) {
            String perm = iterator.next();

            // Example: with (OVERLAY_PERMISSION, CAMERA), the overlay screen opens under 1000 and
            // CAMERA is left in the list for the 1002 request.
            if (perm.equals("com.rendarex.OVERLAY_PERMISSION")) {
                callbacks.append(1000, callback);
                requestOverlayPermission(activity);
            } else if (perm.equals("com.rendarex.ACCESSIBILITY_PERMISSION")) {
                callbacks.append(1001, callback);
                requestAccessibilityPermission(activity);
            } else {
                // Skipping the remove keeps real runtime permissions in the list for the system
                // dialog.
                continue;
            }

            iterator.remove();
        }

        // When only pseudo-permissions were asked for, no system dialog is shown.
        if (!permissions.isEmpty()) {
            callbacks.append(1002, callback);
            ActivityCompat.requestPermissions(activity, permissions.toArray(new String[0]),
                    1002);
        }
    }

    /**
     * The result code and data are ignored because settings screens don't report a grant. The real
     * state is read again, so for code 1000 the callback gets GRANTED only if the overlay check
     * now passes.
     */
    public void onActivityResult(Context context, int requestCode, int resultCode, Intent data) {
        PermissionCallback callback = callbacks.get(requestCode);

        if (callback == null) return;

        String[] perms;
        int[] grants;

        switch (requestCode) {
            case 1000:
                perms = new String[]{ "com.rendarex.OVERLAY_PERMISSION" };
                grants = new int[]{ isPermissionGranted(context, "com.rendarex.OVERLAY_PERMISSION")
                        ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED };
                break;
            case 1001:
                perms = new String[]{ "com.rendarex.ACCESSIBILITY_PERMISSION" };
                grants = new int[]{ isPermissionGranted(context, "com.rendarex.ACCESSIBILITY_PERMISSION")
                            ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED };
                break;
            // Code 1002 results arrive through onRequestPermissionsResult, not here.
            default:
                return;
        }

        callback.onResult(perms, grants);
    }

    public void requestAccessibilityPermission(Fragment fragment) {
        fragment.startActivityForResult(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS),
                1001);

        Toast.makeText(fragment.getActivity(), "Please activate TouchBlocker service in this screen",
                Toast.LENGTH_LONG).show();
    }

    /**
     * Works the same as the Activity version, but the runtime request goes to the hosting
     * activity. The 1002 result therefore arrives in the activity's onRequestPermissionsResult.
     */
    public void requestPermissions(Fragment fragment, PermissionCallback callback, String... permission) {
        List<String> permissions = new ArrayList<>(Arrays.asList(permission));

        ListIterator<String> iterator = permissions.listIterator();
        while (iterator.hasNext()) {
            String perm = iterator.next();

            if (perm.equals("com.rendarex.OVERLAY_PERMISSION")) {
                callbacks.append(1000, callback);
                requestOverlayPermission(fragment);
            } else if (perm.equals("com.rendarex.ACCESSIBILITY_PERMISSION")) {
                callbacks.append(1001, callback);
                requestAccessibilityPermission(fragment);
            } else {
                continue;
            }

            iterator.remove();
        }

        if (!permissions.isEmpty()) {
            callbacks.append(1002, callback);
            ActivityCompat.requestPermissions(fragment.getActivity(), permissions.toArray(new String[0]),
                    1002);
        }
    }

    public boolean isPermissionGranted(String permission) {
        return isPermissionGranted(context, permission);
    }

    /**
     * A null name returns false. The two pseudo-permission names have their own checks, and every
     * other name goes to the platform's self-permission check.
     */
    public static boolean isPermissionGranted(Context context, String permission) {
        if (permission == null) return false;

        switch (permission) {
            case "com.rendarex.OVERLAY_PERMISSION":
                return PreferenceSummaries.isOverlayPermissionGranted(context);
            case "com.rendarex.ACCESSIBILITY_PERMISSION":
                return isAccessibilityServiceEnabled(context);
            default:
                return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
        }
    }

    /**
     * results[i] belongs to permission[i] and is PERMISSION_GRANTED or PERMISSION_DENIED. For
     * pseudo-permissions each array has one element.
     */
    public interface PermissionCallback {
        void onResult(String[] permission, int[] results);
    }
}
