// Stand-in for the runtime permission SDK: no permission dialog is shown.
package com.taltavik.riextensions.privacy;

public class PermissionManager {
    /**
     * The backend's permission config (JSON text), or null.
     */
    public static String permissionConfig;

    public static void requestPermission(boolean fromUser) {
    }
}
