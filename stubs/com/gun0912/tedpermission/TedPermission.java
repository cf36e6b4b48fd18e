/*
 * Stand-in for TedPermission 2.x's com.gun0912.tedpermission.TedPermission (the 2.x library is not
 * served by the Maven registry; the served 3.x has another API). Only the chain MainActivity calls:
 * with(Context).setRationaleMessage(..).setPermissions(..).setPermissionListener(..).check().
 */
package com.gun0912.tedpermission;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Checks a set of permissions and reports to a {@link PermissionListener}: granted when every
 * permission is held, otherwise denied with the ones that are missing.
 */
public class TedPermission {

    private final Context context;
    private String rationaleMessage;
    private String[] permissions = new String[0];
    private PermissionListener listener;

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
     * Reports granted if every permission is held, else denied with the missing permissions.
     */
    public void check() {
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        if (denied.isEmpty()) {
            listener.onPermissionGranted();
        } else {
            listener.onPermissionDenied(denied);
        }
    }
}
