/*
 * Stand-in for TedPermission 2.x's com.gun0912.tedpermission.TedPermission (the 2.x library is not
 * served by the Maven registry; the served 3.x has another API). Only the chain MainActivity calls:
 * with(Context).setRationaleMessage(..).setPermissions(..).setPermissionListener(..).check().
 */
package com.gun0912.tedpermission;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Reports to a {@link PermissionListener}: granted when every permission is held; otherwise shows
 * the rationale, asks the system for the missing permissions and reports the user's answer.
 */
public class TedPermission {

    private final Context context;
    private String rationaleMessage;
    private String[] permissions = new String[0];
    private PermissionListener listener;
    private ActivityResultLauncher<String[]> launcher;

    private TedPermission(Context context) {
        this.context = context;
    }

    public static TedPermission with(Context context) {
        return new TedPermission(context);
    }

    public TedPermission setRationaleMessage(String rationaleMessage) {
        this.rationaleMessage = rationaleMessage;
        return this;
    }

    public TedPermission setPermissions(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    public TedPermission setPermissionListener(PermissionListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Reports granted if every permission is held; else shows the rationale, and its OK requests
     * the missing permissions from the system (the context is the caller's activity).
     */
    public void check() {
        List<String> missing = missing();
        if (missing.isEmpty()) {
            listener.onPermissionGranted();
            return;
        }
        new AlertDialog.Builder(context)
                .setMessage(rationaleMessage)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> request(missing))
                .show();
    }

    private void request(List<String> missing) {
        // The context must be a ComponentActivity, or this throws ClassCastException; the library
        // runs its own activity and accepts any context.
        launcher = ((ComponentActivity) context).getActivityResultRegistry().register("TedPermission",
                new ActivityResultContracts.RequestMultiplePermissions(), answer -> {
                    launcher.unregister();
                    List<String> denied = missing();
                    if (denied.isEmpty()) {
                        listener.onPermissionGranted();
                    } else {
                        listener.onPermissionDenied(denied);
                    }
                });
        launcher.launch(missing.toArray(new String[0]));
    }

    private List<String> missing() {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        return missing;
    }
}
