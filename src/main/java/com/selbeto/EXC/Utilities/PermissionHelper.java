package com.selbeto.EXC.Utilities;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Runs onGranted when the permission is held; otherwise asks for it and reports onDenied, so the
 * user repeats the action after granting.
 */
public class PermissionHelper {

    public static void request(Context context, String permission, PermissionCallback callback) {
        if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
            callback.onGranted();
        } else {
            // Only an Activity can show the permission request; from any other context nothing is
            // asked.
            if (context instanceof Activity) {
                ActivityCompat.requestPermissions((Activity) context, new String[]{permission}, 1);
            }
            // Runs at once, before the user answers, so a grant only helps the next call.
            callback.onDenied();
        }
    }

    public interface PermissionCallback {
        void onGranted();

        void onDenied();
    }
}
