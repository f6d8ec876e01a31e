package com.garvavia.yoursale.layers;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Storage permission checks for picking and sharing images.
 */
public class MyPermission {

    /**
     * Returns -1 when the storage permissions are already granted, so the caller can go on.
     * Otherwise it asks for them with the given request code and returns that code; the caller
     * then does nothing on this tap and the user taps again after granting.
     */
    public static int requestPermission(Activity activity, int requestCode) {
        String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, permissions, requestCode);
                return requestCode;
            }
        }
        return -1;
    }
}
