package com.taltavik.riextensions;

/**
 * Keys shared between the extension and the game.
 */
public class ExtensionConstants {
    /**
     * Non-cloud preference that holds the device UID last seen, to notice when it changes.
     */
    public static final String RI_NON_SYNCED_RI_UUID = "RI_NON_SYNCED_RI_UUID";
    /**
     * Remote config key of the offline level wallet's settings (JSON).
     */
    public static final String offlineLevelWalletConfigKey = "offlineLevelWalletConfig";
    /**
     * Remote config key of the no-internet screen's settings (JSON, e.g. remove_ads_sku).
     */
    public static final String noInternetConfigKey = "noInternetConfig";
}
