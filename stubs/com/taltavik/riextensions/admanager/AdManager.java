// Stand-in for the ad network SDK: no ad is ever cached, loading, ready or shown.
package com.taltavik.riextensions.admanager;

import com.taltavik.riextensions.utilities.collections.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdManager {
    public static boolean initialized;
    public static boolean adsEnabled = true;
    public static AdManagerEvents listener;

    public static void init() {
    }

    public static void setup() {
    }

    public static void onCreate() {
    }

    public static void initializeAds() {
        initialized = true;
    }

    public static void onConsent() {
    }

    public static void onExit() {
    }

    public static void setServerResponse(JSONObject response) {
    }

    public static ArrayList getAdsToDrop() {
        return new ArrayList();
    }

    public static void dropAd(String placement) {
    }

    public static void setAdEventsListener(AdManagerEvents events) {
        listener = events;
    }

    public static void enableAds() {
        adsEnabled = true;
    }

    public static void disableAds() {
        adsEnabled = false;
    }

    public static void cacheAd(String placement) {
    }

    public static void loadAd(String placement) {
    }

    public static boolean isAdReady() {
        return false;
    }

    public static boolean isAdReady(String placement) {
        return false;
    }

    public static boolean isAdAvailable(String placement) {
        return false;
    }

    public static boolean isAdCached(String placement) {
        return false;
    }

    public static boolean isAdLoaded(String placement) {
        return false;
    }

    public static boolean isAdLoading(String placement) {
        return false;
    }

    public static boolean isAdDownloading(String placement) {
        return false;
    }

    public static boolean isAdShowing() {
        return false;
    }

    /**
     * No ad is ready, so nothing is shown.
     */
    public static void showAd(String placement) {
    }

    /**
     * With no ad network nothing is blocked.
     */
    public static void detectAdBlocker(JSONArray domains, String[] placements, AdBlockerStatusListener statusListener) {
        statusListener.onAdBlockerStatus(false);
    }
}
