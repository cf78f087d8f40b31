package com.taltavik.riextensions.remoteConfig;

import com.taltavik.ext_gamemanager.PlatformService;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.utilities.Utility;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Switches and timeouts for the SDK's own start-up, from the backend's app-initialize config. The
 * last config fetched is kept in the non-cloud preferences ("appInitializeJson") and read at the
 * next start; until one exists the defaults below hold.
 */
public class AppInitializeConfig {
    public static final String PREFS = "com.taltavik.non_cloud_prefs";
    public static final String URL = "https://backend.example/AppInitialize/appInitialize.php";

    public static AppInitializeConfig instance;

    public JSONObject json = new JSONObject();

    /**
     * ANR report timeout in ms; -1 turns it off.
     */
    public int anrTimeout = -1;
    public int anrInterceptorTimeout = -1;
    public boolean useRIAnrWatchDog;
    public boolean adsInitEnabled = true;
    public boolean intentDataLoggingEnabled;
    public boolean audioFocusEnabled;
    public boolean pauseTaskEnabled;
    public boolean serverResponseWorkerEnabled;
    /**
     * Names of events analytics must not send.
     */
    public JSONArray blockedEvents = new JSONArray();
    /**
     * Names of events uploaded as soon as they are stored; null for none.
     */
    public JSONArray criticalEvents;

    public static AppInitializeConfig getInstance() {
        if (instance == null) {
            instance = new AppInitializeConfig();
        }
        return instance;
    }

    public static void init() {
        instance = new AppInitializeConfig();
    }

    /**
     * Reads the stored config. fromBackend tells that it has just been fetched.
     */
    public static void load(boolean fromBackend) {
        AppInitializeConfig config = new AppInitializeConfig();
        try {
            String stored = Utility.getPreference(PREFS, "appInitializeJson", null);
            if (stored != null) {
                config.json = new JSONObject(stored);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        config.anrTimeout = config.json.optInt("anrTimeout", -1);
        config.anrInterceptorTimeout = config.json.optInt("anrInterceptorTimeout", -1);
        config.useRIAnrWatchDog = config.json.optBoolean("useRIAnrWatchDog", false);
        config.adsInitEnabled = config.json.optBoolean("adsInitEnabled", true);
        config.intentDataLoggingEnabled = config.json.optBoolean("intentDataLoggingEnabled", false);
        config.audioFocusEnabled = config.json.optBoolean("audioFocusEnabled", false);
        config.pauseTaskEnabled = config.json.optBoolean("pauseTaskEnabled", false);
        config.serverResponseWorkerEnabled = config.json.optBoolean("serverResponseWorkerEnabled", false);
        if (config.json.optJSONArray("blockedEvents") != null) {
            config.blockedEvents = config.json.getJSONArray("blockedEvents");
        }
        config.criticalEvents = config.json.optJSONArray("criticalEvents");
        instance = config;
        System.out.println("AppInitializeConfig>> loaded " + (fromBackend ? "from backend" : "from storage"));
    }

    /**
     * Fetches the config, stores it and loads it. A failed request keeps the current one.
     */
    public void fetchFromBackend() {
        String response = new PlatformService().sendRequest(URL, Utility.encodeParams(Utility.getRequestParams(true)), 15000);
        if (response == null) {
            return;
        }
        try {
            new JSONObject(response);
            Utility.savePreference(PREFS, "appInitializeJson", response);
            load(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called when the app comes back to the foreground after a pause that began at
     * pauseTimeMillis: a pause longer than "refetchAfterPauseSeconds" refetches the backend
     * response.
     */
    public void onStart(long pauseTimeMillis) {
        long limitSeconds = json.optLong("refetchAfterPauseSeconds", -1);
        if (limitSeconds < 0 || pauseTimeMillis <= 0) {
            return;
        }
        if (System.currentTimeMillis() - pauseTimeMillis >= limitSeconds * 1000) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    ExtensionManager.refetchServerResponse("onStart");
                }
            }, "refetch_on_start").start();
        }
    }

    /**
     * Longest wait for the backend before the remote config falls back to its defaults, in ms;
     * -999 leaves the SDK's own wait.
     */
    public long getRemoteConfigTimeout() {
        return json.optLong("remoteConfigTimeout", -999L);
    }

    /**
     * Where the remote config comes from; "backend" is the only source the SDK reads.
     */
    public String getRemoteConfigProvider() {
        return json.optString("remoteConfigProvider", "backend");
    }

    /**
     * Logs each analytics event on screen, at most one per 3 s.
     */
    public boolean isAnalyticsDebugEnabled() {
        return json.optBoolean("analyticsDebugEnabled", false);
    }

    public boolean isBackendUpdateThreadEnabled() {
        return json.optBoolean("backendUpdateThreadEnabled", false);
    }

    public boolean isServerResponseCacheEnabled() {
        return json.optBoolean("serverResponseCacheEnabled", false);
    }

    public boolean isCacheMigrationDisabled() {
        return json.optBoolean("cacheMigrationDisabled", false);
    }

    public boolean isDBAnalyticsEnabled() {
        return json.optBoolean("dbAnalyticsEnabled", true);
    }

    public boolean isDBDebugLogEnabled() {
        return json.optBoolean("dbDebugLogEnabled", false);
    }

    public boolean isDBWorkerInfoLoggingEnabled() {
        return json.optBoolean("dbWorkerInfoLoggingEnabled", false);
    }

    /**
     * Seconds between automatic uploads of the analytics database; 0 or less turns them off.
     */
    public float getDBAutoUploadInterval() {
        return (float) json.optDouble("dbAutoUploadInterval", 0);
    }

    public int getDBUploadBatchSize() {
        return json.optInt("dbUploadBatchSize", 1000);
    }

    public String getDBUploadEndpoint() {
        return json.optString("dbUploadEndpoint", "https://backend.example/RIAnalytics/upload.php");
    }

    public long getDBWorkerDelay() {
        return json.optLong("dbWorkerDelay", 1000L);
    }
}
