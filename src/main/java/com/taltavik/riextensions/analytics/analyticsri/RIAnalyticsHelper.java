/*
 * Each getter reads one device field for an event. The telephony getters reach the system service
 * by casting ExtensionManager.activity to Context, and they fall back when a read fails. The model
 * getters read Build constants directly and have no fallback.
 */
package com.taltavik.riextensions.analytics.analyticsri;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.utilities.Utility;

import java.util.Locale;

/**
 * Device fields added to each RI event. A field that cannot be read comes back as "NA".
 */
public class RIAnalyticsHelper {

    public static String getCarrier() {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) ((Context) ExtensionManager.activity).getSystemService(Context.TELEPHONY_SERVICE);
            String carrier = telephonyManager.getNetworkOperatorName();
            // An operator name that is empty or null also becomes "NA".
            return carrier == null || carrier.isEmpty() ? "NA" : carrier;
        } catch (Exception e) {
            return "NA";
        }
    }

    public static String getDeviceIdentifier() {
        try {
            return Utility.getDeviceUID();
        } catch (Exception e) {
            return "NA";
        }
    }

    public static String getDeviceModel() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static String getDeviceSubModel() {
        return Build.DEVICE;
    }

    /**
     * The SIM country when there is one, else the country of the default locale.
     */
    public static String getCountryISO() {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) ((Context) ExtensionManager.activity).getSystemService(Context.TELEPHONY_SERVICE);
            String iso = telephonyManager.getSimCountryIso();
            if (iso != null && !iso.isEmpty()) {
                // Upper-cased in the English locale, so a SIM that reports "us" gives "US", the
                // same form Locale uses for its country.
                return iso.toUpperCase(Locale.ENGLISH);
            }
        } catch (Exception ignored) {
        }
        String country = Locale.getDefault().getCountry();
        // The result is "NA" only when neither the SIM nor the default locale gives a country.
        return country.isEmpty() ? "NA" : country;
    }
}
