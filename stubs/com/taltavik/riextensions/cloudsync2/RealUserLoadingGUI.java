// Stand-in for the cloud save SDK's loading screen: nothing is shown.
package com.taltavik.riextensions.cloudsync2;

public class RealUserLoadingGUI {
    public static void onTestDevice() {
    }
}
