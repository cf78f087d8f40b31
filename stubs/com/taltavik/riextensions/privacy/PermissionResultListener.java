// Stand-in for the runtime permission SDK: told the result of a permission request.
package com.taltavik.riextensions.privacy;

public interface PermissionResultListener {
    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
