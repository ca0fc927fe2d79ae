// Stand-in for the permission result callback of the nabinbhandari Android-Permissions library
// (com.nabinbhandari.android.permissions.PermissionHandler).
package com.nabinbhandari.android.permissions;

import android.content.Context;
import android.widget.Toast;

import java.util.ArrayList;

public abstract class PermissionHandler {
    public abstract void onGranted();

    public void onDenied(Context context, ArrayList<String> deniedPermissions) {
        Toast.makeText(context, "Permission Denied.", Toast.LENGTH_SHORT).show();
    }
}
