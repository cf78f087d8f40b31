/*
 * Collects app analytics events and fans each one out to Flurry, the in-house RI agent, Firebase
 * and the Facebook app-events logger. reset must run first: it creates the single-thread executor
 * and the pending-event buffer and clears initialized. Events logged before initialize finishes
 * are buffered with a time offset. Once initialized is set, each event is posted to the executor,
 * which first replays the buffer in insertion order and then sends the new event through
 * trackEvent. trackEvent renames, filters, normalises and delivers each event to every provider.
 */
package com.taltavik.riextensions.analytics;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.flurry.android.FlurryAgent;
import com.flurry.android.FlurryConsent;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.InitTracker;
import com.taltavik.riextensions.InstallReferrer.InstallReferrerUtility;
import com.taltavik.riextensions.analytics.analyticsri.RIAnalyticsAgent;
import com.taltavik.riextensions.remoteConfig.AppInitializeConfig;
import com.taltavik.riextensions.remoteConfig.RemoteConfigManager;
import com.taltavik.riextensions.utilities.collections.ArrayList;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;
import com.taltavik.riextensions.utilities.collections.LinkedDictionaryKeyValue;
import com.taltavik.riextensions.utilities.Storage;
import com.taltavik.riextensions.utilities.Utility;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class AnalyticsManager {
    public static FirebaseAnalytics firebaseAnalytics;
    /**
     * Read by initialize, so setConsent must be called before it for Firebase collection and
     * Flurry setup to follow the user's choice; also reported in ri_session_start.
     */
    public static boolean consent = false;
    /**
     * Storage key for the version name seen on the previous run, compared at initialize to detect
     * an app update.
     */
    public static String lastVersionNameKey = "last_detected_app_version_name";
    /**
     * Matched against the final event name, after trackEvent has added any "_ri" suffix.
     */
    public static ArrayList<String> blockedEvents;
    public static AppEventsLogger facebookLogger;
    public static boolean initialized;
    public static ExecutorService executor;
    /**
     * Keys are "name#index" in insertion order; null once flushed or after overflow, which
     * switches queueEvent to direct dispatch.
     */
    public static LinkedDictionaryKeyValue pendingEvents;
    /**
     * Time of the last debug toast, used by trackEvent to space toasts at least 3000 ms apart.
     */
    public static long lastLogTime;
    public static boolean debugEnabled = false;

    public static void addSessionParams(DictionaryKeyValue dict) {
        // session_num is stored as a string built from launchCount; day_num is stored as its own
        // value.
        dict.put("session_num", "" + ExtensionManager.launchCount);
        dict.put("day_num", ExtensionManager.dayNumber);
    }

    public static void debugLog(String message) {
        if (debugEnabled) {
            System.out.println("AnalyticsManager>> " + message);
        }
    }

    /**
     * Passes straight to trackEvent; called both by sendEvent on the executor and by the buffer
     * replay.
     */
    public static void dispatchEvent(final String eventName, final DictionaryKeyValue eventParameters, final boolean foreground, final boolean addRIPrefix) {
        trackEvent(eventName, eventParameters, foreground, addRIPrefix);
    }

    public static void endSession() {
        Debug.log("Analytics Manager endSession");
        try {
            // Uses the current activity as the Flurry context; failures are printed and ignored.
            FlurryAgent.onEndSession((Context) ExtensionManager.activity);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void flushEvents() {
        flushPendingEvents();
    }

    public static void initialize() {
        // Built before the flurry_key check, so blocked events are filtered even when initialize
        // returns early.
        blockedEvents = new ArrayList<>();

        try {
            JSONArray jsonArray = AppInitializeConfig.getInstance().blockedEvents;
            if (blockedEvents != null) {
                for (int index = 0; index < jsonArray.length(); ++index) {
                    blockedEvents.add(jsonArray.getString(index));
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        Debug.log("Analytics Manager init");
        lastLogTime = 0;
        // Without flurry_key the method returns here and initialized stays false, so events keep
        // buffering until the 50-event limit.
        Object flurryKeyNative = ExtensionManager.idsDict.get("flurry_key");
        if (flurryKeyNative == null) {
            Debug.log("flurry not found");
            return;
        }

        try {
            firebaseAnalytics = FirebaseAnalytics.getInstance((Context) ExtensionManager.activity);
            // Firebase collection follows consent as it stands at this moment; a later setConsent
            // call does not change it.
            if (consent) {
                firebaseAnalytics.setAnalyticsCollectionEnabled(true);
            } else {
                firebaseAnalytics.setAnalyticsCollectionEnabled(false);
            }
        } catch (Exception ex) {
        }
        try {
            // Flurry is built and its session started only with consent; otherwise Flurry calls in
            // trackEvent have no session.
            if (consent) {
                Map<String, String> IABConsentString = new HashMap<>();
                IABConsentString.put("IAB", "iabString");

                new FlurryAgent.Builder()
                        .withLogEnabled(true)
                        .withConsent(new FlurryConsent(consent, IABConsentString))
                        .withCaptureUncaughtExceptions(true)
                        .withContinueSessionMillis(10L)
                        .withLogLevel(Log.VERBOSE).build((Context) ExtensionManager.activity, (String) ExtensionManager.idsDict.get("flurry_key"));
                FlurryAgent.setUserId(Utility.getDeviceUID());
                startSession();
            }
        } catch (Exception ex) {
        }

        try{
            // Advertiser ID collection follows ExtensionManager.userConsent, a different flag from
            // consent.
            FacebookSdk.setAdvertiserIDCollectionEnabled(ExtensionManager.userConsent);
            FacebookSdk.setAutoLogAppEventsEnabled(true);
            FacebookSdk.fullyInitialize();
            facebookLogger = AppEventsLogger.newLogger((Context) ExtensionManager.activity);
        } catch (Exception ex){
        }

        try {
            RIAnalyticsAgent.initialize();
        } catch (Exception ex) {

        }

        try {
            RemoteConfigManager.setProvider(AppInitializeConfig.getInstance().getRemoteConfigProvider());
        } catch (Exception ex) {
            System.out.println("Remote Config Provider not set..");
            ex.printStackTrace();
        }

        try {
            // Set before the update and session events below are logged, so they go to the
            // executor, whose task first replays everything buffered earlier.
            initialized = true;
            String currAppVersionName = Utility.getVersionName();
            String lastDetectedAppVersionName = Storage.getValue(lastVersionNameKey, null);
            // Example: stored "1.2" and current "1.3" log ri_app_update with oldVersionName "1.2";
            // equal names log nothing.
            if (lastDetectedAppVersionName != null && !lastDetectedAppVersionName.equals(currAppVersionName)) {
                DictionaryKeyValue dictionaryKeyValue = new DictionaryKeyValue();
                dictionaryKeyValue.put("oldVersionName", lastDetectedAppVersionName);
                dictionaryKeyValue.put("currentVersionName", currAppVersionName);
                logRiEvent("ri_app_update", dictionaryKeyValue, false);

            } else if (lastDetectedAppVersionName == null && ExtensionManager.launchCount > 1) {
                //No stored version name on a later session: previous version is unknown.
                DictionaryKeyValue dictionaryKeyValue = new DictionaryKeyValue();
                dictionaryKeyValue.put("oldVersionName", ("unknown"));
                dictionaryKeyValue.put("currentVersionName", currAppVersionName);
                logRiEvent("ri_app_update", dictionaryKeyValue, false);
            }
        } catch (Exception ex) {
        }
        try {
            try {
                //Store new version name.
                Storage.saveValue(lastVersionNameKey, Utility.getVersionName());
            } catch (Exception ex) {
            }
            try {
                AnalyticsManager.logSessionStart();
                DictionaryKeyValue dictionaryKeyValue = new DictionaryKeyValue();
                dictionaryKeyValue.put("version", Utility.getExtensionVersion());
                logRiEvent("ri_extension_version", dictionaryKeyValue, false);
            } catch (Exception ex) {
            }
            InitTracker.end("Analytics", InitTracker.status.success);
        } catch (Exception ex) {
            // Marked initialized even on failure so later events are not held in the buffer.
            initialized = true;
            InitTracker.end("Analytics", InitTracker.status.failed);
            ex.printStackTrace();
        }
    }

    public static boolean isDebugEnabled() {
        return debugEnabled;
    }

    /**
     * Critical events are uploaded by the RI database client as soon as they are stored. The list
     * comes from the app config; a missing list means none are critical.
     */
    public static boolean isCriticalEvent(String eventName) {
        JSONArray criticalEvents = AppInitializeConfig.getInstance().criticalEvents;
        if (criticalEvents == null) {
            return false;
        }
        for (int index = 0; index < criticalEvents.length(); ++index) {
            if (eventName.equals(criticalEvents.optString(index))) {
                return true;
            }
        }
        return false;
    }

    public static void flushPendingEvents() {
        // Nothing buffered, or the buffer has already been replayed or dropped.
        if (pendingEvents == null || pendingEvents.size() == 0) {
            return;
        }

        try {
            for (Object key : pendingEvents.keys()) {
                DictionaryKeyValue dictionary = (DictionaryKeyValue) pendingEvents.get(key.toString());
                boolean isBackgroundEvent = false;
                // The marker was added by queueEvent for background events; it is removed so
                // providers never see it, and its presence flips foreground to false.
                if (dictionary.containsKey("isBackgroundEvent")) {
                    dictionary.remove("isBackgroundEvent");
                    isBackgroundEvent = true;
                }
                // Strips the "#index" suffix at the last '#', so "level#start#3" becomes
                // "level#start".
                String eventName = key.toString().substring(0, key.toString().lastIndexOf('#'));
                // Replays with addRIPrefix set; the stored eventOffset is still in the dictionary
                // for trackEvent to extract.
                dispatchEvent(eventName, (DictionaryKeyValue) pendingEvents.get(key.toString()), !isBackgroundEvent, true);
            }
            pendingEvents.clear();
            // Nulling it stops queueEvent from buffering again until reset creates a new buffer.
            pendingEvents = null;
        } catch (Exception ex) {
        }
    }

    /**
     * The foreground argument is ignored; ExtensionManager.inForeground is passed in its place.
     */
    public static void logEvent(String eventName, DictionaryKeyValue eventParameters, @Deprecated boolean foreground) {
        queueEvent(eventName, eventParameters, ExtensionManager.inForeground, true);

    }

    /**
     * Events are buffered while initialized is false and pendingEvents exists; otherwise they go to
     * the single-thread executor. Until reset has run, executor is null and the event is dropped
     * inside the catch.
     */
    public static void queueEvent(String name, DictionaryKeyValue parameters, boolean foreground, boolean addRIPrefix) {
        try {
            // Buffering happens only before initialize has set initialized and while the buffer
            // still exists.
            if (!initialized && pendingEvents != null) {
                if (pendingEvents.size() >= 50) {
                    // At 50 buffered events the whole buffer is dropped, and this event and later
                    // ones fall through to the executor.
                    pendingEvents = null;
                } else {
                    if (!foreground) {
                        // Mutates the caller's dictionary; flushPendingEvents turns this marker
                        // back into the foreground flag.
                        parameters.put("isBackgroundEvent", "true");
                    }
                    // Stored as a string of milliseconds relative to RIAnalyticsAgent.getSessionTimestamp(); for
                    // example 10500 against 10000 gives "500". trackEvent removes it and passes it
                    // on separately.
                    parameters.put("eventOffset", "" + (System.currentTimeMillis() - RIAnalyticsAgent.getSessionTimestamp()));
                    // The index suffix keeps repeated event names from overwriting each other,
                    // e.g. "ri_session_start#0" and "ri_session_start#1".
                    pendingEvents.put(name + "#" + pendingEvents.size(), parameters);
                    return;
                }
            }

            executor.execute(new Runnable() {
                @Override
                public void run() {
                    // Runs on the single executor thread, so buffered events are always sent ahead
                    // of this one and events keep their submission order.
                    flushEvents();
                    sendEvent(name, parameters, foreground, addRIPrefix);
                }
            });
        } catch (Exception ex) {
        }
    }

    public static void sendEvent(final String eventName, final DictionaryKeyValue eventParameters,
                                 final boolean foreground, final boolean addRIPrefix) {
        dispatchEvent(eventName, eventParameters, foreground, addRIPrefix);
    }

    public static void reset() {
        // Debug logging must be re-enabled after each reset.
        debugEnabled = false;

        try {
            // shutdownNow discards any queued tasks, so events still waiting on the old executor
            // are not sent.
            shutdownExecutor();
            RIAnalyticsAgent.reset();
        } catch (Exception ex) {
            ex.printStackTrace();

        } catch (Throwable ex) {
            ex.printStackTrace();
        }
        executor = Executors.newSingleThreadExecutor();
        pendingEvents = new LinkedDictionaryKeyValue();
        // From here until initialize, events are buffered instead of sent.
        initialized = false;
    }

    public static void trackEvent(String eventName, DictionaryKeyValue eventParameters, boolean foreground, boolean addRIPrefix) {
        debugLog("----start-----");

        String eventOffset = null;
        if (eventParameters != null) {
            // Present only on events that were buffered before initialization.
            eventOffset = (String) eventParameters.getOrDefault("eventOffset", null);
        }

        Map<String, String> parameters = new HashMap<>();
        Map<String, String> riParameters = new HashMap<>();

        try {
            // Example: "level_start" becomes "level_start_ri"; names starting with "ri_" or "sv_"
            // or already ending in "_ri" are kept as they are.
            if (addRIPrefix && !eventName.startsWith("ri_")) {
                if(!eventName.startsWith("sv_") && !eventName.endsWith("_ri")) {
                    eventName = eventName + "_ri";
                }
            }

            debugLog("event: " + eventName);
            debugLog("eventOffset" + eventOffset);
            if (blockedEvents != null && blockedEvents.contains(eventName)) {
                debugLog("skipping event: " + eventName);
                return;
            }

            if (eventParameters != null) {
                // Removed from the caller's dictionary, so Flurry, Firebase and Facebook never
                // receive it; the RI agent gets it as a separate argument.
                eventParameters.remove("eventOffset");
                // Session parameters go into the shared parameters only when size() returns at most
                // 8; the RI copy always gets them.
                if (eventParameters.size() <= 8) {
                    // Writes into the caller's dictionary, which also feeds the Firebase and
                    // Facebook bundle below.
                    addSessionParams(eventParameters);
                }

                DictionaryKeyValue riParams = new DictionaryKeyValue();
                riParams.putAll(eventParameters);
                // The RI copy is taken after the step above and gets session params regardless of
                // size.
                addSessionParams(riParams);

                Object[] keys = eventParameters.keys();
                for(int x = 0; x < keys.length;x++){
                    // Only literal spaces are replaced here; the Firebase bundle below replaces
                    // any whitespace run.
                    String key = keys[x].toString().replaceAll(" ", "_");
                    String value = eventParameters.get(keys[x]).toString().replaceAll(" ", "_");
                    parameters.put(key, value);
                    if(debugEnabled){
                        debugLog(key + " " +value);
                    }
                }
                Object[] riKeys = riParams.keys();
                for(int x = 0; x < riKeys.length;x++){
                    String key = riKeys[x].toString().replaceAll(" ", "_");
                    String value = riParams.get(riKeys[x]).toString().replaceAll(" ", "_");
                    riParameters.put(key, value);
                }
            }
        }catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            if(debugEnabled || AppInitializeConfig.getInstance().isAnalyticsDebugEnabled()) {
                long currTimeStampInMillis = System.currentTimeMillis();
                // Blocks the calling thread, normally the executor thread, in one-second sleeps
                // until 3000 ms have passed since the last toast, which delays every later event.
                while (currTimeStampInMillis - lastLogTime < 3000) {
                    Utility.sleep(1000);
                    currTimeStampInMillis = System.currentTimeMillis();
                }
                lastLogTime = System.currentTimeMillis();
                Utility.showToast("Logging Event: " + eventName + ", Params: " + parameters.toString(), 3000);
            }

            try {
                // Flurry receives the string map with underscores and without the background
                // marker.
                FlurryAgent.logEvent(eventName, parameters, false);
            } catch (Exception ex) {
            }

            try {
                if (!foreground) {
                    // Only the RI agent is told the event happened in the background.
                    riParameters.put("isBackgroundEvent", "true");
                }
                RIAnalyticsAgent.logEvent(eventName, riParameters, eventOffset);
            } catch (Exception ex) {
            }

            Bundle bundle = new Bundle();
            // A null eventParameters map gives an empty bundle, so the event is still logged.
            Object[] keys = eventParameters != null ? eventParameters.keys() : new Object[0];
            try {
                for (int i = 0; i < keys.length; i++) {
                    String k = ("" + keys[i]).replaceAll("\\s+", "_");
                    // Values are converted with string concatenation, so a null value becomes the
                    // text "null".
                    String v = ("" + eventParameters.get(keys[i])).replaceAll("\\s+", "_");
                    bundle.putString(k, v);
                }

                // Fails into the catch below if firebaseAnalytics was never created, e.g. when
                // initialize returned early.
                firebaseAnalytics.logEvent(eventName, bundle);
            } catch (Exception ex) {
                Debug.log("Error Logging FireBaseEvent");
                ex.printStackTrace();
            }

            try {
                if (facebookLogger != null) {
                    // Facebook reuses the Firebase bundle, so both get the same keys and values.
                    facebookLogger.logEvent(eventName, bundle);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } catch (Exception ex){
            ex.printStackTrace();
        }


        debugLog("----end----");
    }

    public static void logEventUnprefixed(String eventName, DictionaryKeyValue eventParameters, @Deprecated boolean foreground) {
        // addRIPrefix false leaves the name untouched by trackEvent, unless the event is buffered
        // and later replayed with the prefix flag set.
        queueEvent(eventName, eventParameters, ExtensionManager.inForeground, false);
    }

    public static void logRiEvent(String eventName, DictionaryKeyValue eventParameters, @Deprecated boolean foreground) {
        String newEventName = eventName;
        // Example: "app_update" becomes "ri_app_update"; trackEvent then adds no suffix because of
        // the "ri_" start.
        if (!eventName.startsWith("ri_")) {
            newEventName = "ri_" + eventName;
        }
        // The foreground argument is ignored; the current ExtensionManager.inForeground value is
        // used.
        queueEvent(newEventName, eventParameters, ExtensionManager.inForeground, true);
    }

    public static void logPaymentEvent(String price, String currency, int quantity, double cost, String transId, String transDataJSON, DictionaryKeyValue params) {
        Debug.log("Analytics Manager log PaymentEvent - Overload: Explicit Parameters Flurry Analytics");
        Map<String, String> stringDict = new HashMap<String, String>();
        // With null params nothing is logged, not even the payment itself.
        if (params != null) {
            Object[] keySet = params.keys();

            if (keySet.length > 10) {
                Debug.log("WARNING!!! MORE THAN 10 PARAMETERS SENT WITH EVENT (MAX 10 for FLURRY, MAX 25 for Firebase)");
            }
            for (int x = 0; x < keySet.length; x++) {
                stringDict.put(keySet[x].toString(), (params.get(keySet[x])).toString());
                Debug.log(keySet[x] + " --> " + (((params.get(keySet[x]))).toString()));
            }
            try {
                // Payments go to Flurry only, bypassing the queue and the other providers.
                FlurryAgent.logPayment(price, currency, quantity, cost, transId, transDataJSON, stringDict);
            } catch (Exception ex) {
                Debug.log("Error logging payment Event");
            }
        }
    }

    public static void logPermissionDenied(String permissionName) {
        try {
            DictionaryKeyValue dictionaryKeyValue = new DictionaryKeyValue();
            dictionaryKeyValue.put("permissionName", permissionName);
            // The "ri_" prefix is already present, so logRiEvent keeps the name unchanged.
            logRiEvent("ri_permission_denied", dictionaryKeyValue, false);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void logPermissionGranted(String permissionName) {
        try {
            DictionaryKeyValue dictionaryKeyValue = new DictionaryKeyValue();
            dictionaryKeyValue.put("permissionName", permissionName);
            logRiEvent("ri_permission_granted", dictionaryKeyValue, false);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void logPermissionRequested(String permissionName) {
        try {
            DictionaryKeyValue dictionaryKeyValue = new DictionaryKeyValue();
            dictionaryKeyValue.put("permissionName", permissionName);
            logRiEvent("ri_permission_requested", dictionaryKeyValue, false);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void logEventsFromJson(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }

        try {
            // Expects {"event": {"param": "value"}}; e.g. {"level_end": {"score": "10"}} logs
            // sv_level_end with score 10.
            JSONArray keys = jsonObject.names();
            for (int i = 0; i < keys.length(); ++i) {
                String event = keys.getString(i);
                if (event == null || event.isEmpty()) {
                    continue;
                }

                DictionaryKeyValue dictionary = new DictionaryKeyValue();
                JSONObject parameterValuePair = jsonObject.getJSONObject(event);
                JSONArray eventParameterKeys = parameterValuePair.names();
                // An event object with no fields has null names, which the null check turns into
                // an event without parameters.
                for (int j = 0; eventParameterKeys != null && j < eventParameterKeys.length(); ++j) {
                    String key = eventParameterKeys.getString(j);
                    if (key == null || key.isEmpty()) {
                        continue;
                    }
                    dictionary.put(key, parameterValuePair.getString(key));
                }
                // One try wraps the whole loop, so an exception stops all remaining events.
                AnalyticsManager.logSvEvent(event, dictionary, false);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void logSvEvent(String eventName, DictionaryKeyValue eventParameters, @Deprecated boolean foreground) {
        String newEventName = eventName;
        // The "sv_" prefix also stops trackEvent from adding its "_ri" suffix.
        if (!eventName.startsWith("sv_")) {
            newEventName = "sv_" + eventName;
        }
        queueEvent(newEventName, eventParameters, ExtensionManager.inForeground, true);
    }

    public static void logSessionStart() {
        DictionaryKeyValue dictionaryKeyValue = new DictionaryKeyValue();
        dictionaryKeyValue.put("osVersion", Build.VERSION.RELEASE);
        // Records the consent flag as it stands when the session starts, which is after initialize
        // has read it.
        dictionaryKeyValue.put("consent", consent);
        // Campaign comes from the install referrer, whatever it has at this point in initialize.
        dictionaryKeyValue.put("campaign", InstallReferrerUtility.getInstance().getCampaign());
        logRiEvent("ri_session_start", dictionaryKeyValue, false);
    }

    public static void setConsent(boolean granted) {
        consent = granted;
    }

    public static void setDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
    }

    public static void shutdownExecutor() {
        if (executor != null) {
            // Interrupts a running task and discards waiting ones; queueEvent calls then fail
            // quietly until reset makes a new executor.
            executor.shutdownNow();
            executor = null;
        }
    }

    public static void startSession() {
        Debug.log("Analytics Manager startSession");
        try {
            // Called from initialize only when consent is true, right after the Flurry agent is
            // built.
            FlurryAgent.onStartSession((Context) ExtensionManager.activity);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
