/*
 * Keeps a saved count of offline levels and runs ad blocker detection, both set up from a
 * remote-config JSON string. init must run first, because it creates adblockerTimer, which
 * parseRemoteConfig uses. loadConfig parses the remote value and saves it, or falls back to the
 * saved copy; parsing sets the limits and starts checkAdBlocker. addOfflineLevels and
 * useOfflineLevel change the count and save it under "numberOfOfflineLevelsInWallet", and
 * loadWallet reads it back. Nearly all of this does nothing while isEnabled is false.
 */
package com.taltavik.newgameproject;

import com.taltavik.gamemanager.Timer;
import com.taltavik.newgameproject.ludo.settings.GameModeSettings;
import com.taltavik.platform.Storage;
import com.taltavik.riextensions.ExtensionConstants;
import com.taltavik.riextensions.admanager.AdBlockerStatusListener;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.remoteConfig.RemoteConfigManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OfflineLevelWallet {

    public static int offlineLevelsInWallet;
    public static int maxOfflineLevelCount;
    public static int offlineLevelIncrement;
    public static JSONArray domainsToCheckForAdBlocker;
    public static boolean adBlockerStatus;
    public static Timer adblockerTimer;
    public static boolean isEnabled;
    public static String removeAdsSku = "";
    public static int showAfterLevel = 2;

    public static boolean getAdBlockerStatus() {
        return adBlockerStatus;
    }

    public static boolean setAdBlockerStatus(boolean isAdBlocked) {
        adBlockerStatus = isAdBlocked;
        return isAdBlocked;
    }

    public static void checkAdBlocker() {
        if (!isEnabled || domainsToCheckForAdBlocker == null)
            return;

        // Reset to false before the detection call; the listener stores the real result and caches
        // the "middle" and "video1" ads only when no blocker was found.
        adBlockerStatus = false;
        AdManager.detectAdBlocker(domainsToCheckForAdBlocker, new String[]{"middle"}, new AdBlockerStatusListener() {
            @Override
            public void onAdBlockerStatus(boolean isAdBlocked) {
                setAdBlockerStatus(isAdBlocked);
                if (!getAdBlockerStatus()) {
                    AdManager.cacheAd("middle");
                    AdManager.cacheAd("video1");
                }
            }
        });

    }

    public static int getOfflineLevelsInWallet() {
        return offlineLevelsInWallet;
    }

    public static void addOfflineLevels() {
        if (!isEnabled)
            return;
        // Values of -1 or below count as 0 before the increment. With a max of 5 and an increment
        // of 2, a wallet of 4 becomes 6 and is capped to 5.
        if (OfflineLevelWallet.offlineLevelsInWallet <= -1) {
            OfflineLevelWallet.offlineLevelsInWallet = 0;
        }
        OfflineLevelWallet.offlineLevelsInWallet = OfflineLevelWallet.offlineLevelsInWallet + OfflineLevelWallet.offlineLevelIncrement;
        if (OfflineLevelWallet.offlineLevelsInWallet >= OfflineLevelWallet.maxOfflineLevelCount) {
            OfflineLevelWallet.offlineLevelsInWallet = OfflineLevelWallet.maxOfflineLevelCount;
        }
        Storage.saveValue("numberOfOfflineLevelsInWallet", OfflineLevelWallet.offlineLevelsInWallet + "");
        System.out.println("offlineLevels: " + offlineLevelsInWallet);
    }


    public static void init() {
        adBlockerStatus = false;
        isEnabled = false;
        adblockerTimer = new Timer(999999f);
    }

    public static boolean isAdBlocked() {
        return adBlockerStatus;
    }

    public static void useOfflineLevel() {
        if (!isEnabled)
            return;
        // In these three modes, sessions up to showAfterLevel cost nothing; with the default 2,
        // sessions 1 and 2 are free. No lower bound is applied, so the count can drop below zero.
        if ((GameModeSettings.getGameMode() == GameModeSettings.GameModes.passAndPlay ||
                GameModeSettings.getGameMode() == GameModeSettings.GameModes.vsComputer ||
                GameModeSettings.getGameMode() == GameModeSettings.GameModes.snakesNLadder)
                && Game.sessionCounter <= showAfterLevel) {
            return;
        }
        OfflineLevelWallet.offlineLevelsInWallet = OfflineLevelWallet.offlineLevelsInWallet - 1;
        Storage.saveValue("numberOfOfflineLevelsInWallet", OfflineLevelWallet.offlineLevelsInWallet + "");
        System.out.println("offlineLevels: " + offlineLevelsInWallet);

    }

    public static void parseRemoteConfig(String remoteConfig) throws JSONException {

        JSONObject data = new JSONObject(remoteConfig);
        // Boolean.parseBoolean gives true only for the text "true" in any case; any other text
        // disables the wallet.
        isEnabled = Boolean.parseBoolean(data.getString("enabled"));

        if (data.has("maxOfflineLevelCount")) {
            maxOfflineLevelCount = Integer.parseInt(data.getString("maxOfflineLevelCount"));
        }

        if (data.has("OfflineLevelCountIncrementPerOnlinePlayedLevel")) {
            offlineLevelIncrement = Integer.parseInt(data.getString("OfflineLevelCountIncrementPerOnlinePlayedLevel"));
        }

        if (data.has("remove_ads_sku")) {
            removeAdsSku = data.getString("remove_ads_sku");
        }

        if (data.has("show_after_level")) {
            showAfterLevel = Integer.parseInt(data.getString("show_after_level"));
        }
        if (data.has("domainsToCheckForAdBlocker")) {
            domainsToCheckForAdBlocker = data.getJSONArray("domainsToCheckForAdBlocker");
        }
        if (data.has("adblockerDetectionDurationInSeconds")) {
            // The integer is divided by 1000 before setDurationSeconds, so a value of 30000 gives
            // 30. The timer starts only when this key is present.
            adblockerTimer.setDurationSeconds((float) data.getInt("adblockerDetectionDurationInSeconds") / 1000);
            adblockerTimer.start();
        }
        checkAdBlocker();

    }

    public static void loadWallet()
    {
        // A saved value that is not an integer throws NumberFormatException here.
        offlineLevelsInWallet = Integer.parseInt(Storage.getValue("numberOfOfflineLevelsInWallet", "0"));
    }

    /**
     * A non-empty remote value wins and is saved to Storage. Otherwise the saved copy is parsed,
     * but only when remoteConfigFetchingEnabled is true. Parse errors are printed, and fields set
     * before the error keep their new values.
     */
    public static void loadConfig(boolean remoteConfigFetchingEnabled) {
        try {
            if (RemoteConfigManager.getValue(ExtensionConstants.offlineLevelWalletConfigKey, null) != null && !(RemoteConfigManager.getValue(ExtensionConstants.offlineLevelWalletConfigKey, null)).equalsIgnoreCase("")) {
                parseRemoteConfig(RemoteConfigManager.getValue(ExtensionConstants.offlineLevelWalletConfigKey, null));
                Storage.saveValue(ExtensionConstants.offlineLevelWalletConfigKey, RemoteConfigManager.getValue(ExtensionConstants.offlineLevelWalletConfigKey, null));
            } else {
                //If Remote Config couldnot be fetched from Server
                if (remoteConfigFetchingEnabled) {
                    //Load locally stored Remote Config if available
                    if (!Storage.getValue(ExtensionConstants.offlineLevelWalletConfigKey, "").equals("")) {
                        parseRemoteConfig(Storage.getValue(ExtensionConstants.offlineLevelWalletConfigKey, ""));
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static void refreshAdBlocker() {
        // tick is evaluated only while enabled; once a blocker is detected, no further checks run.
        if (isEnabled && adblockerTimer.tick() && !adBlockerStatus) {
            checkAdBlocker();
        }
    }
}
