/*
 * Stand-in for TedPermission 2.x's com.gun0912.tedpermission.PermissionListener (the 2.x library is
 * not served by the Maven registry). Only the callbacks MainActivity implements.
 */
package com.gun0912.tedpermission;

import java.util.List;

/**
 * Told the outcome of a {@link TedPermission} check.
 */
public interface PermissionListener {

    void onPermissionGranted();

    void onPermissionDenied(List<String> deniedPermissions);
}
