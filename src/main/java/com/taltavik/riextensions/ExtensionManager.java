/*
 * Holds the static state and startup sequence for the game's platform services on Android, and
 * forwards activity lifecycle callbacks to registered listeners. onCreate() picks the providers,
 * clears listeners left from an earlier activity and rebuilds both executors. initialize() then
 * resets per-launch state and counts launches, and startInitThread() runs initializeServices() off
 * the main thread. That first phase loads cached and local config, starts the remote-config
 * timeout watcher, ads, the ANR watchdog and the managers. The second phase, onGdprConsent(), runs
 * on its own thread and fetches server feedback, starts analytics and providers, and records
 * install source, storage and retention data. initialize() allocates lifeCycleListeners, which
 * onCreate() sets to null, so initialize must follow onCreate for lifecycle listeners to receive
 * calls.
 */
package com.taltavik.riextensions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Build;
import android.util.Log;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.github.anrwatchdog.ANRError;
import com.github.anrwatchdog.ANRWatchDog;
import com.github.anrwatchdog.ANRWatchDogListener;
import com.github.anrwatchdog.EventLogger;
import com.github.anrwatchdog.RIAnrWatchDog;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.taltavik.ext_gamemanager.ExtensionGDX;
import com.taltavik.ext_gamemanager.PlatformService;
import com.taltavik.ext_gamemanager.assetbundles.AssetsBundleManager;
import com.taltavik.riextensions.InstallReferrer.InstallReferrerUtility;
import com.taltavik.riextensions.InstallReferrer.IntentDataLogger;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.admanager.promoanims.PromoAnimationManager;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.analytics.analyticsri.RIAnalyticsAgent;
import com.taltavik.riextensions.analytics.analyticsri.workmanagerutils.WorkManagerHelper;
import com.taltavik.riextensions.analytics.analyticsri_db.analytics_room.RIAnalyticsAgentRoomDBClient;
import com.taltavik.riextensions.analytics.analyticsri_db.analytics_room.workers.RIAnalyticsMigrationUploadWorker;
import com.taltavik.riextensions.appsflyer.AppsFlyerManager;
import com.taltavik.riextensions.cloudsync2.CloudSyncManager;
import com.taltavik.riextensions.cloudsync2.RealUserLoadingGUI;
import com.taltavik.riextensions.initializers.InitProvider;
import com.taltavik.riextensions.interfaces.AudioFocusListener;
import com.taltavik.riextensions.interfaces.CrashSaviourListener;
import com.taltavik.riextensions.interfaces.LifeCycleEventListener;
import com.taltavik.riextensions.interfaces.platformproviders.Ads;
import com.taltavik.riextensions.interfaces.platformproviders.DynamicConfig;
import com.taltavik.riextensions.interfaces.platformproviders.Iap;
import com.taltavik.riextensions.interfaces.platformproviders.InstallReferrerProvider;
import com.taltavik.riextensions.interfaces.platformproviders.PlatformInfoProvider;
import com.taltavik.riextensions.privacy.ConsentDialogue;
import com.taltavik.riextensions.privacy.ConsentListener;
import com.taltavik.riextensions.privacy.GDPR;
import com.taltavik.riextensions.privacy.PermissionManager;
import com.taltavik.riextensions.privacy.PermissionResultListener;
import com.taltavik.riextensions.pushmessage.PushMessageManager;
import com.taltavik.riextensions.pushmessage.scheduledNotifications.NotificationManager;
import com.taltavik.riextensions.recorder.RIGamePlayRecorder;
import com.taltavik.riextensions.remoteConfig.AppInitializeConfig;
import com.taltavik.riextensions.remoteConfig.RemoteConfigManager;
import com.taltavik.riextensions.ui.dialogbox.GetLocalizedText;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.Storage;
import com.taltavik.riextensions.utilities.Utility;
import com.taltavik.riextensions.utilities.VolumeObserver;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValueTyped;

import java.io.File;
import java.security.InvalidParameterException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class ExtensionManager {
    public static boolean debugFlag;
    /**
     * Filled in initializeServices only from the cached response, and only when the cached version
     * name equals the running version; otherwise it stays null.
     */
    public static JSONObject serverResponse;
    /**
     * Result of fetchServerFeedback, which sets it to null first; it is passed to the backend
     * update thread and read by buildVersionSummary.
     */
    public static JSONObject serverFeedbackJson;
    /**
     * Kept as Object and cast to Activity or Context where used; onResume2 restores it from
     * savedActivity.
     */
    public static Object activity;
    public static Object sdkData;
    public static boolean initialized;
    /**
     * Set true by onExit2 and back to false by initialize.
     */
    public static boolean exited;
    /**
     * True only when the live server request failed, caching is enabled and the cached response
     * was stored for the same version name.
     */
    public static boolean readFromCache;
    public static boolean testMode;
    public static GetLocalizedText localizedText;
    public static CrashSaviourListener crashListener;
    public static ANRWatchDogListener anrListener;
    public static ANRWatchDogListener anrInterceptorListener;
    public static String emptyText = "";
    public static Ads adsProvider = null;
    public static DynamicConfig dynamicConfigProvider = null;
    public static Iap iapProvider = null;
    public static InstallReferrerProvider installReferrerProvider = null;
    public static PlatformInfoProvider platformInfoProvider = null;
    /**
     * Only fetchServerFeedback sets this, and only to true, when the feedback JSON carries
     * isTestDevice=true.
     */
    public static boolean isTestDevice = false;
    public static boolean isFireTv = false;
    public static DictionaryKeyValueTyped storageSizes;
    /**
     * initialize throws InvalidParameterException when given null, so code running after
     * initialize can rely on it being set.
     */
    public static DictionaryKeyValue idsDict;//NOT TO BE EXPOSED TO ANY FUNCTIONS OR CLASSES, OTHER THAN CONSTRUCTORS!
    /**
     * Set by updateLaunchCount; getDayNumber substitutes 0 while it is still null.
     */
    public static String dayNumber;
    public static String notificationId = "NA";
    public static String campaignId = "NA";
    public static String campaignReferrer;
    public static String installSource;
    public static String country = "";
    /**
     * Synced preference raised by one on every initialize call; a value of 1 selects the
     * first-launch branch there.
     */
    public static int launchCount;
    /**
     * Read by onGdprConsent to choose the backend config fetch, crash collection and which consent
     * callback fires.
     */
    public static boolean userConsent;
    public static long initStartMillis;
    /**
     * Raw list holding LifeCycleEventListener items; every notify method casts each element back
     * to that type.
     */
    public static ArrayList lifeCycleListeners;
    public static ArrayList backupListeners;
    /**
     * markResumed clears pauseTimeMillis to 0, so a non-zero value means the app is currently
     * paused.
     */
    public static long resumeTimeMillis, pauseTimeMillis;
    /**
     * Set true at the end of a non-test fetchServerFeedback; refetchServerResponse polls it before
     * sending its own request.
     */
    public static boolean fetchComplete;
    public static boolean inForeground;
    /**
     * While true, the remote-config watcher started in initializeServices sleeps without adding to
     * its elapsed time.
     */
    public static boolean rcTimerPaused = false;
    public static DictionaryKeyValue dataStore;
    public static PermissionResultListener permissionListener;
    /**
     * Single-thread executor rebuilt in onCreate; notification tracking tasks run on it one at a
     * time.
     */
    public static ExecutorService taskExecutor;
    /**
     * Single-thread executor that carries the remote-config timeout watcher; onCreate shuts the
     * previous one down, which interrupts a running watcher.
     */
    public static ExecutorService remoteConfigExecutor;

    public static ConsentListener consentListener;
    public static Object savedActivity;
    public static String installTimestamp;
    /**
     * Holds keys already lower-cased with English rules, so isTrustedKey matches them
     * case-insensitively.
     */
    public static HashSet trustedKeys;
    /**
     * Filled in onCreate with a fixed mapping from six ISO currency codes to their symbols.
     */
    public static DictionaryKeyValueTyped currencySymbols;
    /**
     * Created in onGdprConsent only when the app initialize config enables it; lifecycle methods
     * call into it only while it is non-null.
     */
    public static BackEndManagerResponseUpdateThread backendThread = null;

    /**
     * Initializer error codes:
     * 0 = default
     * 1 = IntentDataLogger setup failed
     * 2 = ads initialization failed
     * 3 = ANR watchdog setup failed
     * 4 = VolumeObserver failed
     * 5 = PushMessageManager failed
     * 6 = iapProvider init failed
     */

    public static int initErrorCode = 0;

    /**
     * Returns the Integer 0 while dayNumber is unset and the stored String afterwards, which is
     * why the return type is Object.
     */
    public static Object getDayNumber() {
        return dayNumber == null ? 0 : dayNumber;
    }

    /**
     * From the main thread it starts a thread named init_1; from any other thread it renames the
     * current thread and runs the first phase inline, so initializeServices never runs on the main
     * thread.
     */
    public static void startInitThread() {
        if (Utility.isMainThread()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    runInitializeServicesTask();
                }
            }, "init_1").start();
        } else {
            Thread.currentThread().setName("init_1");
            initializeServices();
        }
    }

    /**
     * Plain delegate used as the body of the init_1 thread.
     */
    public static void runInitializeServicesTask() {
        initializeServices();
    }

    /**
     * Builds the ANR watchdog from the app initialize config, where -1 disables a timeout. It
     * returns at once when both timeouts are -1. When only one is -1, that one is replaced by 5000
     * so the loop interval below still has a number to take the minimum of.
     */
    public static void setupAnrWatchDog() {
        try {
            if (AppInitializeConfig.getInstance().anrTimeout == -1 && AppInitializeConfig.getInstance().anrInterceptorTimeout == -1) {
                return; // both watchdog functionality is not required
            }
            // create ANRWatchDog with timeout
            int timeout = (AppInitializeConfig.getInstance().anrTimeout == -1) ? 5000 : AppInitializeConfig.getInstance().anrTimeout;
            // Example: anrTimeout 3000 and anrInterceptorTimeout -1 give timeout 3000 and
            // interceptorTimeout 5000.
            int interceptorTimeout = (AppInitializeConfig.getInstance().anrInterceptorTimeout == -1) ? 5000 : AppInitializeConfig.getInstance().anrInterceptorTimeout;

            // With this flag on, RIAnrWatchDog is used instead, and none of the listeners below
            // are attached here.
            if (AppInitializeConfig.getInstance().useRIAnrWatchDog) {
                new RIAnrWatchDog();
                return;
            }

            //Watchdog loop will run after every loopIntervalMS
            //loopIntervalMS should be min(timeout, interceptor Timeout)
            int loopIntervalMS = Math.min(timeout, interceptorTimeout);
            //Loop interval never be larger that 5 seconds
            loopIntervalMS = Math.min(loopIntervalMS, 5000);

            // The loop interval is the smaller timeout capped at 5000 ms; with 3000 and 5000 it
            // becomes 3000, and with 8000 and 7000 it becomes 5000.
            ANRWatchDog anrWatchDog = new ANRWatchDog(loopIntervalMS);

            //Set anr timeout listener
            anrWatchDog.setANRListener(new ANRWatchDog.ANRListener() {
                @Override
                public void onAppNotResponding(ANRError error) {
                    // The watchdog also exists when only the interceptor is configured, so reports
                    // are forwarded only when anrTimeout is enabled and a listener is registered.
                    if (AppInitializeConfig.getInstance().anrTimeout > -1 && anrListener != null) {
                        anrListener.onAppNotResponding(error);
                    }
                }
            });

            //Set interceptor listener
            if (AppInitializeConfig.getInstance().anrInterceptorTimeout > -1) {

                // Copied into a final local so the anonymous interceptor can capture it.
                final int finalTimeout = timeout;
                anrWatchDog.setANRInterceptor(new ANRWatchDog.ANRInterceptor() {
                    @Override
                    public long intercept(long duration) {
                        // The interceptor listener hears about a block at most once, because it is
                        // cleared right after its first call; setAnrListener must be called again
                        // to re-arm it.
                        if (duration >= AppInitializeConfig.getInstance().anrInterceptorTimeout && anrInterceptorListener != null) {
                            anrInterceptorListener.onAnrIntercepted(duration);
                            anrInterceptorListener = null;
                        }
                        // The return value is the time the watchdog should still wait before
                        // reporting: with timeout 5000 and a 2000 ms block it returns 3000, and
                        // once duration reaches 5000 it returns zero or less.
                        return finalTimeout - duration;
                    }
                });
            }
            // Blocks are reported even while a debugger is attached.
            anrWatchDog.setIgnoreDebugger(true);
            anrWatchDog.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Initialize all services using this function
     */
    public static void initializeServices() {
        try {
            // An empty client-token string resource throws an Error, which the catch (Exception)
            // below does not handle, so it leaves initializeServices and stops this phase.
            if (((Activity) activity).getString(R.string.facebook_client_token).equals("")) {
                throw new Error("NOTE>> MISSING FACEBOOK CLIENT TOKEN!!!!!!!!! Please add facebookClientToken to string.xml");
            }
            // Cleared first so that a failed or mismatched cache read below leaves it null instead
            // of holding a stale value.
            serverResponse = null;

            try {
                // The migrations move values from Storage into the non-cloud preferences before
                // they are read, so the cache check below sees values written by either store.
                migrateRiUuid();

                migrateStoredValue("last_cached_version_name_backendmanager", "");
                migrateStoredValue("ServerResponse", null);

                migrateStoredValue("appInitializeJson", null);

                // The cached response is used only when it was stored under the current version
                // name; any read or parse failure is caught below and leaves serverResponse null.
                if (Utility.getPreference("com.taltavik.non_cloud_prefs", "last_cached_version_name_backendmanager", "").equals(Utility.getVersionName())) {
                    String response = Utility.getPreference("com.taltavik.non_cloud_prefs", "ServerResponse", null);
                    serverResponse = new JSONObject(response);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Watcher limit in milliseconds: 15000 unless Storage holds a parsable
            // remote_config_timeout_ms, in which case that value wins.
            int len = 15000;
            try {
                len = Integer.parseInt(Storage.getValue("remote_config_timeout_ms", "" + len));
            } catch (Exception e) {
                System.out.println("Timeout is not valid");
            }

            // We will wait for len milliseconds in array
            // since java does not allow us to update primitive datatypes due to being final
            final long[] timeout = new long[]{len};
            // The watcher wakes every 500 ms and adds 500 to elapsed only while the RC timer is
            // not paused. Example: a 15000 ms limit with 4000 ms spent paused ends about 19 s
            // after start. RemoteConfigManager.onTimeout then receives the original start time.
            remoteConfigExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    long start = System.currentTimeMillis();
                    long elapsed = 0;

                    try {
                        while (elapsed < timeout[0]) {
                            final long configTimeout = AppInitializeConfig.getInstance().getRemoteConfigTimeout();
                            // Any value other than -999 from the config replaces the limit on each
                            // pass, so the limit can be raised or lowered while the loop is
                            // running.
                            if (configTimeout != -999L) {
                                timeout[0] = configTimeout;
                            }
                            Thread.sleep(500);
                            if (!isRcTimerPaused()) {//do not add remote config time to timer, if it is paused
                                elapsed += 500;
                            }
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // Also reached after an interrupt, such as onCreate shutting the executor
                    // down, because the InterruptedException is caught above.
                    RemoteConfigManager.onTimeout(start);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Local remote config is loaded first, then the app initialize config that every flag
            // check below reads; the load time is logged in milliseconds.
            RemoteConfigManager.loadLocal();

            long t = System.currentTimeMillis();
            AppInitializeConfig.load(false);
            Log.d("ExtensionManager", "App Initialize config " + (System.currentTimeMillis() - t));
        } catch (Exception e) {
            // A failure is only recorded in InitTracker; the steps below still run and read
            // whatever getInstance() returns.
            InitTracker.end("AppInitConfig.init", InitTracker.status.failed);
        }

        try {
            // A failure inside IntentDataLogger.log is only printed by the inner catch; code 1 is
            // set only when reading the config itself throws.
            if (AppInitializeConfig.getInstance().intentDataLoggingEnabled) {
                try {
                    IntentDataLogger.log();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            initErrorCode = 1;
            e.printStackTrace();
            recordCrash(e);
        }

        try {
            // Each step sits in its own try block, so one failure does not skip the next;
            // initErrorCode keeps the code of the last step that failed.
            if (AppInitializeConfig.getInstance().adsInitEnabled) {
                AdManager.initializeAds();
            }
        } catch (Exception e) {
            initErrorCode = 2;
            e.printStackTrace();
            recordCrash(e);
        }

        try {
            // setupAnrWatchDog catches its own exceptions, so this outer handler sees only what
            // escapes that catch.
            setupAnrWatchDog();
        } catch (Exception e) {
            initErrorCode = 3;
            e.printStackTrace();
            recordCrash(e);
        }

        //Initialize Volume Observer
        try {
            VolumeObserver.init();
        } catch (Exception e) {
            initErrorCode = 4;
            recordCrash(e);
            e.printStackTrace();
        }

        // Runs after the config load so the managers see the loaded app initialize config.
        initManagers(idsDict);

        // The permission config is a network request, so it runs on its own thread and this phase
        // does not wait for it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                fetchPermissionConfig();
            }
        }).start();

        country = Utility.getSyncedPreference("country", "NA");

        // Pausing here keeps time spent waiting for GDPR consent out of the remote-config timeout;
        // onGdprConsent unpauses it.
        setRcTimerPaused(true);
        // With consent already resolved the second phase starts now; otherwise nothing below runs
        // until onGdprConsent is called by the consent flow.
        if (GDPR.isConsentResolved()) {
            onGdprConsent(activity, idsDict);
        }

        // Set even when steps above failed; initErrorCode holds the last failure code.
        initialized = true;
    }

    /**
     * Second phase of startup. It unpauses the remote-config timer, starts thread init_2 for the
     * network and provider work, and then reports the consent outcome to consentListener on the
     * calling thread, without waiting for init_2.
     */
    public static void onGdprConsent(Object activity, final DictionaryKeyValue idsDict) {
        setRcTimerPaused(false);
        InitTracker.end("GDPR", InitTracker.status.success);
        Debug.log("CONSENT STRING:----> initOnConsent");

        // Runs in a fixed order: consent flag, cloud sync, install source, backend config,
        // analytics providers, server feedback, providers, notification tracking, crash
        // collection, storage analysis, UUID check and retention day. Each step has its own try
        // block, so a failure moves on to the next step.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    GDPR.setConsent(userConsent);
                } catch (Exception exp) {
                }

                try {
                    CloudSyncManager.init();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    InitTracker.begin("getInstallSourceInfo");
                    // API 30 and later read the installer from getInstallSourceInfo; older
                    // versions use getInstallerPackageName. Both a null result and any Throwable
                    // end with "UnknownSource".
                    setInstallSource(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ? ((Context) ExtensionManager.activity).getPackageManager().getInstallSourceInfo(Utility.getPackageName()).getInstallingPackageName() : ((Context) ExtensionManager.activity).getPackageManager().getInstallerPackageName(((Context) ExtensionManager.activity).getPackageName()));
                    if (getInstallSource() == null) {
                        setInstallSource("UnknownSource");
                    }
                    InitTracker.end("getInstallSourceInfo", InitTracker.status.success);
                } catch (Throwable throwable) {
                    InitTracker.end("getInstallSourceInfo", InitTracker.status.failed);
                    setInstallSource("UnknownSource");
                    throwable.printStackTrace();
                }

                try {
                    // The backend copy of the app initialize config is requested only when the
                    // user consented.
                    if (userConsent) {
                        //get appinitialize config data from backend
                        AppInitializeConfig.getInstance().fetchFromBackend();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                /**
                 * Initialize AppsFlyer And other analytics providers below
                 */

                try {
                    AppsFlyerManager.getInstance().init();
                } catch (Exception exp) {
                }

                try {
                    // fetchServerFeedback blocks on the bundle wait and the network request, so
                    // the backend thread below is built with the feedback it produced, or with
                    // null when none arrived.
                    fetchServerFeedback();
                    if (AppInitializeConfig.getInstance().isBackendUpdateThreadEnabled()) {
                        setBackendThread(new BackEndManagerResponseUpdateThread(serverFeedbackJson));
                        getBackendThread().start();

                    }
                } catch (Exception exp) {
                }

                try {
                    AdManager.onConsent();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    AnalyticsManager.initialize();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    // init must come before fetch on the dynamic config provider; a failure in
                    // init does not stop the fetch from being attempted.
                    dynamicConfigProvider.init();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    dynamicConfigProvider.fetch();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    installReferrerProvider.init();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    // Stored-notification and click tracking is queued on the single-thread
                    // executor, so it never runs at the same time as another queued tracking task.
                    getExecutor().execute(new Runnable() {
                        @Override
                        public void run() {
                            runTrackStoredNotifications();
                            trackNotificationIntent(((Activity) activity).getIntent());
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    // Crash report collection follows the consent flag every time this phase runs.
                    FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(userConsent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    WorkManagerHelper.pruneWork();
                } catch (Exception exp) {
                }

                /**
                 * Important methods Executed on a new thread
                 */
                try {
                    // Walks the whole app data directory, which can be slow; on failure only the
                    // InitTracker status changes.
                    InitTracker.begin("AnalyseStorage");
                    analyseStorage((Context) ExtensionManager.activity);
                    InitTracker.end("AnalyseStorage", InitTracker.status.success);
                } catch (Exception e) {
                    InitTracker.end("AnalyseStorage", InitTracker.status.failed);
                }

                try {
                    String currentUUID = Utility.getDeviceUID();
                    // The previous UUID defaults to the current one, so the first run logs
                    // nothing; deviceUID_updated is logged only when a stored UUID differs, and
                    // the current value is then saved.
                    String previousUUID = Utility.getPreference("com.taltavik.non_cloud_prefs", ExtensionConstants.RI_NON_SYNCED_RI_UUID, currentUUID);
                    if (!currentUUID.equals(previousUUID)) {
                        DictionaryKeyValue dict = new DictionaryKeyValue();
                        dict.put("userConsent", userConsent);
                        AnalyticsManager.logEvent("deviceUID_updated", dict, false);
                    }
                    Utility.savePreference("com.taltavik.non_cloud_prefs", ExtensionConstants.RI_NON_SYNCED_RI_UUID, currentUUID);
                } catch (Exception exp) {
                    exp.printStackTrace();
                }

                // InitTracker.finish runs after every earlier step, whatever their outcome, and
                // before the retention check.
                InitTracker.finish();
                trackRetentionDay();

            }
        }, "init_2").start();

        // Called on the thread that invoked onGdprConsent, right after init_2 is started, so
        // listeners may run before any init_2 step completes.
        if (consentListener != null) {
            if (userConsent) {
                consentListener.onConsentGranted();
            } else {
                consentListener.onConsentDenied();
            }
        }
    }

    /**
     * Whole days since install, counted in 86400000 ms steps. Example: an install 3 days and 5
     * hours ago gives day 3. The stored day starts at -1, so day 0 logs ri_day_start once, and
     * each later day index logs it at most once. A missing install timestamp falls back to now,
     * giving day 0.
     */
    public static void trackRetentionDay() {
        int oldDay = Integer.parseInt(Utility.getPreference("com.taltavik.non_cloud_prefs", "recordedRetentionDay", "-1"));
        long current = System.currentTimeMillis();
        long installTime = Long.parseLong(Utility.getPreference("com.taltavik.non_cloud_prefs", "install_timestamp", "" + current));
        long msElapsedFromInstall = current - installTime;
        int newDay = (int) (msElapsedFromInstall / (1000 * 60 * 60 * 24));
        if (newDay > oldDay) {
            System.out.println("new_DAY! " + newDay);
            Utility.savePreference("com.taltavik.non_cloud_prefs", "recordedRetentionDay", "" + newDay);
            DictionaryKeyValue params = new DictionaryKeyValue();
            AnalyticsManager.logEvent("ri_day_start", params, false);
            return;
        }
        System.out.println("new_DAY_Ignored! " + newDay);

    }

    public static void setConsentListener(ConsentListener consentListener) {
        ExtensionManager.consentListener = consentListener;
    }

    /**
     * Reads the synced launch count, adds one and saves it back; an unreadable value counts as 0,
     * so that launch becomes 1. On launch 1 it also stores the version code as firstInstallVersion
     * unless one is stored already. It then refreshes dayNumber.
     */
    public static void updateLaunchCount() {

        try {
            launchCount = Integer.parseInt(Utility.getSyncedPreference("launchCount", "0"));
        } catch (Exception e) {
            launchCount = 0;
            Debug.log("EXCEPTION IN LAUNCH COUNT" + e.getMessage());
            e.printStackTrace();
        }

        try {
            launchCount++;
            Utility.saveSyncedPreference("launchCount", "" + launchCount);
        } catch (Exception e) {
            e.printStackTrace();
        }


        try {
            if (launchCount == 1 && Utility.getSyncedPreference("firstInstallVersion", "---").equals("---")) {
                Utility.saveSyncedPreference("firstInstallVersion", "" + Integer.parseInt(Utility.getVersionCode()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            dayNumber = Utility.getDayNumber();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets per-launch static state, runs the launch-count update and the first-launch
     * bookkeeping, then initializes the asset bundle, GDX, ads, app config, remote config and
     * gameplay recorder managers in that order.
     */
    public static void initialize(Object activity, final DictionaryKeyValue idsD, Object data) {

        setCampaignReferrer("init");
        trustedKeys = new HashSet();
        ExtensionManager.activity = activity;
        ExtensionManager.savedActivity = activity;
        initStartMillis = System.currentTimeMillis();
        fetchComplete = false;
        serverFeedbackJson = null;
        notificationId = "NA";
        // Sets the default locale used by later default-locale calls, such as the DecimalFormat in
        // formatMegabytes, which then formats with a '.' decimal point.
        Locale.setDefault(Locale.ENGLISH);//safe check

        dataStore = new DictionaryKeyValue();
        // The null check comes after activity, savedActivity, trustedKeys and dataStore are
        // already assigned, but before sdkData and idsDict are.
        if (idsD == null) {
            throw new InvalidParameterException("ExtensionManager-> idsDict can not be null");
        }

        sdkData = data;
        idsDict = idsD;

        // New empty lists, so every listener has to register after initialize to receive lifecycle
        // calls.
        lifeCycleListeners = new ArrayList();
        backupListeners = new ArrayList();

        exited = false;
        readFromCache = false;
        isFireTv = false;


        resumeTimeMillis = System.currentTimeMillis();
        /**
         * Update launch count
         */
        updateLaunchCount();

        // First launch only: stores firstLaunchDate and install_timestamp, logs first_open with
        // that timestamp when it was saved, and sets DynamicIAPCloudSync to "false".
        if (launchCount == 1) {
            try {
                Utility.saveSyncedPreference("firstLaunchDate", Utility.getCurrentDate());
            } catch (Exception exp) {
            }

            try {
                Utility.savePreference("com.taltavik.non_cloud_prefs", "install_timestamp", "" + System.currentTimeMillis());

            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                DictionaryKeyValue params = new DictionaryKeyValue();
                String ts = Utility.getPreference("com.taltavik.non_cloud_prefs", "install_timestamp", null);
                if (ts != null) {
                    params.put("install_timestamp", ts);
                }

                AnalyticsManager.logEvent("first_open", params, false);
            } catch (Exception exp) {
            }
            Debug.log("<<DynamicIAP>> LaunchCount " + launchCount);
            Utility.saveSyncedPreference("DynamicIAPCloudSync", "false");
        }
        // Read after the first-launch branch, so on launch 1 it holds the value just saved; it is
        // null only if no install timestamp was ever stored.
        installTimestamp = Utility.getPreference("com.taltavik.non_cloud_prefs", "install_timestamp", null);
        campaignId = "NA";
        try {
            InstallReferrerUtility.init();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Must come after activity is assigned, because detectFireTv casts it to Context.
        detectFireTv();

        AssetsBundleManager.init();
        ExtensionGDX.init();
        AdManager.init();
        AppInitializeConfig.init();
        RemoteConfigManager.init();
        RIGamePlayRecorder.init();
    }

    /**
     * Stops any backend update thread from an earlier run and clears the field, then sets up each
     * manager in its own try block so that one failure does not stop the rest.
     */
    public static void initManagers(final DictionaryKeyValue idsDict) {
        try {
            if (backendThread != null) {
                getBackendThread().resetTimer();
                getBackendThread().interrupt();
            }
            backendThread = null;
        } catch (Exception ignored) {
        }

        try {
            Utility.initManagers();
        } catch (Exception ignored) {
        }

        try {
            AppsFlyerManager.setup();
        } catch (Exception exp) {
        }

        try {
            AdManager.setup();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            PromoAnimationManager.init();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            Storage.init();

            //Stores a variable
            Storage.saveValue("buildType", (String) idsDict.getOrDefault("buildType", "NA"));
        } catch (NoClassDefFoundError ex) {
            ex.printStackTrace();
        } catch (Exception exp) {
        }

        try {
            PushMessageManager.init();
        } catch (NoClassDefFoundError ex) {
            ex.printStackTrace();
        } catch (Exception e) {
            recordCrash(e);
            initErrorCode = 5;
        }

        try {
            // iapProvider is assigned in onCreate; if it is still null, the resulting exception is
            // caught below and sets code 6.
            iapProvider.init();
        } catch (NoClassDefFoundError ex) {
            ex.printStackTrace();
        } catch (Exception e) {
            initErrorCode = 6;
            e.printStackTrace();
            recordCrash(e);
        }

        try {
            InitTracker.begin("NotifManager.init");
            NotificationManager.init();
            InitTracker.end("NotifManager.init", InitTracker.status.success);
        } catch (Exception e) {
            InitTracker.end("NotifManager.init", InitTracker.status.failed);
            e.printStackTrace();
        }
    }


    /**
     * Sends the standard request parameters by POST and stores the raw response string for
     * PermissionManager.
     */
    public static void fetchPermissionConfig() {
        DictionaryKeyValue params = Utility.getRequestParams(true);
        String paramsString = Utility.encodeParams(params);
        PermissionManager.permissionConfig = Utility.requestUrl("https://backend.example/PrivacyPolicyGDPR/permission.php", paramsString, "POST");
    }

    /**
     * Forwards the activity result to each listener in registration order; one try block wraps the
     * whole loop, so a throwing listener stops delivery to every listener after it.
     */
    public static void notifyActivityResult(int requestCode, int resultCode,
                                            Object data) {
        Locale.setDefault(Locale.ENGLISH);
        if (lifeCycleListeners == null || lifeCycleListeners.size() == 0) {
            return;
        }
        try {
            for (int i = 0; i < lifeCycleListeners.size(); i++) {
                ((LifeCycleEventListener) lifeCycleListeners.get(i)).onActivityResult(requestCode, resultCode, data);
            }
        } catch (Throwable err) {
            err.printStackTrace();
        }
    }

    /**
     * Same delivery rule as notifyActivityResult: registration order, and the first listener that
     * throws ends the loop.
     */
    public static void notifyBackKey(Object data) {
        Debug.log("ExtensionManager#onBackKey()");
        if (lifeCycleListeners == null || lifeCycleListeners.size() == 0) {
            return;
        }

        try {
            for (int i = 0; i < lifeCycleListeners.size(); i++) {
                ((LifeCycleEventListener) lifeCycleListeners.get(i)).onBackKey(data);
            }

        } catch (Throwable err) {
            err.printStackTrace();
        }
    }

    /**
     * Called for each new activity instance. It picks the providers, stores the activity, starts
     * the analytics and event loggers, and clears every static listener so callbacks from an
     * earlier instance are not reused. It then rebuilds both executors and calls the providers'
     * onCreate hooks.
     */
    public static void onCreate(Object activity2) {
        adsProvider = InitProvider.getAds();
        dynamicConfigProvider = InitProvider.getDynamicConfig();
        iapProvider = InitProvider.getIap();
        installReferrerProvider = InitProvider.getInstallReferrer();
        platformInfoProvider = InitProvider.getPlatformInfo();

        activity = activity2;
        savedActivity = activity2;

        // Drops any server-response fetch still scheduled from an earlier session, so a fresh
        // fetch happens during this startup.
        ServerResponseFetchWorkerTask.cancelPendingFetch((Context) activity);
        RIAnalyticsMigrationUploadWorker.init((Context) activity);


        Utility.onCreate();
        ConsentDialogue.init();
        GDPR.init();

        markResumed();
        InitTracker.init();

        RIAnalyticsAgent.init();

        EventLogger.init();
        EventLogger.log("RI_onCreate");

        PushMessageManager.setMessageListener(null);
        PushMessageManager.setTokenListener(null);

        AppsFlyerManager.onCreate();

        // lifeCycleListeners and backupListeners end up null here, and initialize creates new
        // lists for them.
        if (lifeCycleListeners != null) {
            lifeCycleListeners = null;
        }
        if (backupListeners != null) {
            backupListeners = null;
        }
        if (crashListener != null) {
            crashListener = null;
        }

        if (localizedText != null) {
            localizedText = null;
        }

        if (consentListener != null) {
            consentListener = null;
        }

        if (anrListener != null) {
            anrListener = null;
        }
        if (anrInterceptorListener != null) {
            anrInterceptorListener = null;
        }

        if (lifeCycleListeners != null) {
            lifeCycleListeners = null;
        }
        if (backupListeners != null) {
            backupListeners = null;
        }

        if (permissionListener != null) {
            permissionListener = null;
        }


        currencySymbols = new DictionaryKeyValueTyped();
        currencySymbols.put("USD", "$");
        currencySymbols.put("INR", "₹");
        currencySymbols.put("GBP", "£");
        currencySymbols.put("EUR", "€");
        currencySymbols.put("IDR", "Rp");
        currencySymbols.put("BRL", "R$");


        try {
            if (taskExecutor != null) {
                // shutdownNow interrupts tasks still running on the old executor, such as a
                // previous remote-config watcher, which then calls onTimeout as it exits.
                taskExecutor.shutdownNow();
            }
            taskExecutor = Executors.newSingleThreadExecutor();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (remoteConfigExecutor != null) {
                remoteConfigExecutor.shutdownNow();
            }
            remoteConfigExecutor = Executors.newSingleThreadExecutor();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Loads the AsyncTask class so its static initialization runs on the thread calling
            // onCreate; any failure is ignored.
            Class.forName("android.os.AsyncTask");
        } catch (Throwable thr) {
        }

        try {
            iapProvider.onCreate();
        } catch (Exception exp) {
        }

        try {
            dynamicConfigProvider.onCreate();
        } catch (Exception exp) {
        }

        try {
            AnalyticsManager.reset();
        } catch (Exception exp) {
        }

        try {
            AdManager.onCreate();
        } catch (Exception exp) {
        }

        // The consent dialogue is loaded on a background thread, so onCreate returns without
        // waiting for it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ConsentDialogue.load();
                } catch (Exception exp) {
                    exp.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Flushes both analytics stores and notifies ads before any listener runs. After notifying
     * listeners it clears the list, so later lifecycle calls find it empty and return early.
     */
    public static void onExit2(Object data) {
        RIAnalyticsAgent.onExit();
        RIAnalyticsAgentRoomDBClient.flush();
        EventLogger.log("RI_onExit");
        AdManager.onExit();
        Debug.log("ExtensionManager#onExit()");
        exited = true;
        if (lifeCycleListeners == null || lifeCycleListeners.size() == 0) {
            return;
        }
        try {
            for (int i = 0; i < lifeCycleListeners.size(); i++) {
                ((LifeCycleEventListener) lifeCycleListeners.get(i)).onExit(data);
            }

        } catch (Throwable err) {
            err.printStackTrace();
        }
        lifeCycleListeners.clear();
    }

    /**
     * Logs the focus change twice: once as an analytics event, and once synchronously to both the
     * analytics agent and its Room database client. Focus loss also calls onFocusLost, and then
     * the listeners receive the change with the activity's simple class name.
     */
    public static void onFocusChanged2(boolean hasFocus, String activity, String classSimpleName) {
        Debug.log("ExtensionManager#FocusChanged(" + hasFocus + ") Activity : " + activity);

        try {
            Debug.log("ExtensionManager#onFocusChanged(" + hasFocus + ")");
            DictionaryKeyValue dictionaryKeyValue = new DictionaryKeyValue();
            dictionaryKeyValue.put("hasFocus", hasFocus);
            AnalyticsManager.sendEvent("onWindowFocusChanged", dictionaryKeyValue, inForeground, true);
            HashMap focusEventParams = new HashMap();
            focusEventParams.put("hasFocus", hasFocus + "");
            focusEventParams.put("currentActivity", activity + "");
            focusEventParams.put("session_num", launchCount + "");
            // day_num is dayNumber as stored, which may still be null if updateLaunchCount has not
            // run.
            focusEventParams.put("day_num", dayNumber);

            RIAnalyticsAgent.logEvent("onWindowFocusChangedSynchronous", focusEventParams, null);
            RIAnalyticsAgentRoomDBClient.logEventInternal("onWindowFocusChangedSynchronous", focusEventParams, null, true);

            if (!hasFocus) {
                RIAnalyticsAgent.onFocusLost();
            }

            RIAnalyticsAgentRoomDBClient.onWindowFocusChanged(hasFocus);
            for (int i = 0; i < lifeCycleListeners.size(); i++) {
                ((LifeCycleEventListener) lifeCycleListeners.get(i)).onFocusChanged(hasFocus, classSimpleName);
            }

        } catch (Throwable err) {
            err.printStackTrace();
        }
    }

    /**
     * Queues stored-notification tracking and click tracking for the given intent on taskExecutor;
     * an executor that is not yet created or already shut down only produces a printed stack
     * trace.
     */
    public static void trackNotificationsAsync(final Intent intent) {
        try {
            taskExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    runTrackStoredNotifications();
                    trackNotificationIntent(intent);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On a background thread whose name does not contain "glthread", focus is requested inline.
     * The main thread and the GL render thread instead hand the request to a new thread, so
     * neither waits on the audio service.
     */
    public static void requestAudioFocus2(final AudioFocusListener listener) {
        if (!Utility.isMainThread() && !Thread.currentThread().getName().toLowerCase().contains("glthread")) {
            applyAudioFocus(listener);
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    applyAudioFocusAsync(listener);
                }
            }).start();
        }
    }

    /**
     * Requests music-stream focus with the activity itself as change listener, and only when the
     * config enables audio focus and the activity implements that interface. In every other case,
     * including an exception, the callback is never called.
     */
    public static void applyAudioFocus(AudioFocusListener listener) {

        try {
            if (AppInitializeConfig.getInstance().audioFocusEnabled) {

                if (activity instanceof AudioManager.OnAudioFocusChangeListener) {
                    AudioManager am = (AudioManager) ((Activity) activity).getSystemService(Context.AUDIO_SERVICE);
                    int result = am.requestAudioFocus((AudioManager.OnAudioFocusChangeListener) activity, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

                    System.out.println("<<AUDIO>> EXT " + result);
                    if (listener != null) {
                        listener.onAudioFocusResult(result);
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static void applyAudioFocusAsync(AudioFocusListener listener) {
        applyAudioFocus(listener);
    }

    /**
     * The same listener is stored in both slots; the interceptor copy is cleared after its first
     * intercept, while anrListener keeps receiving reports.
     */
    public static void setAnrListener(ANRWatchDogListener anrListener) {
        ExtensionManager.anrListener = anrListener;
        ExtensionManager.anrInterceptorListener = anrListener;
    }

    /**
     * Pauses the backend thread, records the pause time and pauses analytics and cloud sync before
     * the listener check. The optional Utility.onPause task and the listener callbacks run only
     * when listeners exist.
     */
    public static void onPause2(Object data) {

        if (backendThread != null) {
            getBackendThread().onPause();
        }
        Debug.log("ExtensionManager#onPause()");
        Locale.setDefault(Locale.ENGLISH);
        EventLogger.log("RI_onPause");
        markPaused();
        RIAnalyticsAgent.onPause();

        CloudSyncManager.onPause();
        if (lifeCycleListeners == null || lifeCycleListeners.size() == 0) {
            return;
        }

        if (AppInitializeConfig.getInstance().pauseTaskEnabled) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Utility.onPause();
                }
            }).start();
        }

        try {
            for (int i = 0; i < lifeCycleListeners.size(); i++) {
                ((LifeCycleEventListener) lifeCycleListeners.get(i)).onPause(data);
            }

        } catch (Throwable err) {
            err.printStackTrace();
        }
    }

    public static void setDebugFlag(boolean debugFlag) {
        ExtensionManager.debugFlag = debugFlag;
    }

    /**
     * The pause time stored here is what onStart2 hands to the app initialize config.
     */
    public static void markPaused() {
        pauseTimeMillis = System.currentTimeMillis();
        inForeground = false;
    }

    /**
     * Only request code 5 reaches permissionListener, which is then cleared so it hears one result
     * at most. Every result is then logged per permission: an empty grantResults array counts each
     * permission as denied, and a length mismatch ends the loop inside the silent catch.
     */
    public static void onPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        if (permissionListener != null) {
            if (requestCode == 5) {
                System.out.println("<<Permission>> onRequestPermissionResult.." + requestCode + "-" + permissions + "-" + grantResults);
                permissionListener.onRequestPermissionsResult(requestCode, permissions, grantResults);
                permissionListener=null;
            }
        }

        try {
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults.length == 0 || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    AnalyticsManager.logPermissionDenied(permissions[i]);

                } else if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    AnalyticsManager.logPermissionGranted(permissions[i]);
                }

            }
        } catch (Exception exp) {
        }

    }

    /**
     * Puts savedActivity back as the current activity and marks the app resumed before the
     * listeners run.
     */
    public static void onResume2(Object data) {
        resumeTimeMillis = System.currentTimeMillis();
        Debug.log("ExtensionManager#onResume()");
        EventLogger.log("RI_onResume");
        Locale.setDefault(Locale.ENGLISH);
        markResumed();
        activity = savedActivity;

        if (lifeCycleListeners == null || lifeCycleListeners.size() == 0) {
            return;
        }

        try {
            for (int i = 0; i < lifeCycleListeners.size(); i++) {
                ((LifeCycleEventListener) lifeCycleListeners.get(i)).onResume(data);
            }

        } catch (Throwable err) {
            err.printStackTrace();
        }
    }

    /**
     * Resets pauseTimeMillis to 0 and sets inForeground, so the value 0 means not paused.
     */
    public static void markResumed() {
        pauseTimeMillis = 0;
        inForeground = true;
    }

    /**
     * The config receives pauseTimeMillis before markResumed resets it to 0; reversing these two
     * steps would always pass 0.
     */
    public static void onStart2() {

        if (backendThread != null) {
            getBackendThread().onStart();
        }
        EventLogger.log("RI_onStart");
        Debug.log("ExtensionManager#onStart()");
        Locale.setDefault(Locale.ENGLISH);
        AppInitializeConfig.getInstance().onStart(pauseTimeMillis);
        markResumed();

        if (lifeCycleListeners == null || lifeCycleListeners.size() == 0) {
            return;
        }

        try {
            for (int i = 0; i < lifeCycleListeners.size(); i++) {
                ((LifeCycleEventListener) lifeCycleListeners.get(i)).onStart();
            }

        } catch (Throwable err) {
            err.printStackTrace();
        }
    }

    /**
     * Notifies listeners of onStop in registration order; unlike onPause2, it does not mark the
     * app as paused.
     */
    public static void onStop2() {
        EventLogger.log("RI_onStop");
        Debug.log("ExtensionManager#onStop()");
        if (lifeCycleListeners == null || lifeCycleListeners.size() == 0) {
            return;
        }

        try {
            for (int i = 0; i < lifeCycleListeners.size(); i++) {
                ((LifeCycleEventListener) lifeCycleListeners.get(i)).onStop();
            }

        } catch (Throwable err) {
            err.printStackTrace();
        }
    }

    /**
     * Loads the server feedback JSON used by the second startup phase. Test mode reads
     * testJson.json; otherwise it waits for asset bundles, posts to the backend and logs the
     * outcome. It then falls back to a cached copy, and after that to the bundled
     * defaultServerFeedback.json.
     */
    public static void fetchServerFeedback() {

        InitTracker.begin("getServerFeedback");
        JSONObject jsonObject = null;
        serverFeedbackJson = null;

        if (testMode) {
            String data = Utility.readFile(true, "testJson.json");
            try {
                serverFeedbackJson = new JSONObject(data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Log.d("ExtensionManager", "Getting String Response From Server ");

            // The campaign referrer is refreshed from Storage before the request parameters are
            // built, so the request carries the stored value.
            setCampaignReferrer(Storage.getValue("campaignReferrer", "NA"));
            DictionaryKeyValue dictArguments = Utility.getRequestParams(true);
            String args = Utility.encodeParams(dictArguments);

            long startTime = System.currentTimeMillis();

            InitTracker.begin("AssetBundleManager_wait");
            // Polls every 16 ms until asset bundles are initialized, unless the platform service
            // skips this wait.
            if (!PlatformService.skipsBundleWait()) {
                while (!AssetsBundleManager.isInitialized()) {
                    Utility.sleep(16);
                }
            }
            if (!AssetsBundleManager.isDisabled()) {
                //wait for AssetsBundleManager.init to Complete
                long endTime = System.currentTimeMillis();
                long dt = endTime - startTime;
                Debug.log("Wait Time>>" + dt);
                AssetsBundleManager.BundlesMetaData bundlesMetaData = AssetsBundleManager.getBundlesMetaData();
                if ((bundlesMetaData.bundleName != null)) {
                    if (!bundlesMetaData.bundleName.isEmpty()) {
                        // Added only for a non-empty bundle name, e.g. args gain
                        // "&bundleName=main&initialize=true" for a bundle named main.
                        args += "&bundleName=" + bundlesMetaData.bundleName;
                        args += "&initialize=true";
                    }
                }
                InitTracker.end("AssetBundleManager_wait", InitTracker.status.success);
            } else {
                InitTracker.end("AssetBundleManager_wait", InitTracker.status.disabled);
            }
            long requestStartTime = System.currentTimeMillis();
            // Request id 99 is the key under which Utility records this request's failure reason,
            // read back just below.
            String response = Utility.requestUrlWithId("https://backend.example/BackendManager/BackendManager.php", args, "POST", 99);
            long requestEndTime = System.currentTimeMillis();

            if (response == null) {
                Debug.log("Failed to get ad orders from server");
                try {
                    DictionaryKeyValue dictionaryKeyValue = new DictionaryKeyValue();
                    DictionaryKeyValue errorMap = Utility.getRequestErrors();
                    if (errorMap != null && errorMap.containsKey(99)) {
                        dictionaryKeyValue.put("reason", errorMap.get(99));
                    }
                    dictionaryKeyValue.put("isInternetConnected", Utility.isInternetConnected());
                    if (installTimestamp != null) {
                        dictionaryKeyValue.put("install_timestamp", installTimestamp);
                    }

                    AnalyticsManager.logEvent("ri_serverFeedbackFailed", dictionaryKeyValue, false);
                    // When enabled, a failed fetch schedules a background worker to fetch again
                    // with the non-forced parameter set.
                    if (AppInitializeConfig.getInstance().serverResponseWorkerEnabled) {
                        ServerResponseFetchWorkerTask.schedule((Context) activity, Utility.encodeParams(Utility.getRequestParams(false)));
                    }
                } catch (Exception exp) {
                }

            } else {
                DictionaryKeyValue dictionaryKeyValue = new DictionaryKeyValue();
                dictionaryKeyValue.put("isInternetConnected", Utility.isInternetConnected());
                // Duration in seconds as a float, e.g. a 2350 ms request gives 2.35.
                dictionaryKeyValue.put("timeInSec", (requestEndTime - requestStartTime) / 1000f);
                if (Utility.isInternetConnected()) {
                    dictionaryKeyValue.put("isWiFi", Utility.isWiFi());
                }
                if (installTimestamp != null) {
                    dictionaryKeyValue.put("install_timestamp", installTimestamp);
                }

                AnalyticsManager.logEvent("ri_serverFeedbackReceived", dictionaryKeyValue, false);
            }

            // With caching on there are three cases: a success is stamped and saved; a failure
            // with a cache for this version uses the cache; a failure with a cache for another
            // version deletes the stale cache.
            if (AppInitializeConfig.getInstance().isServerResponseCacheEnabled()) {
                System.out.println("ResponseCache>> " + "Server response cache is enabled");
                if (response == null) {
                    if (Utility.getPreference("com.taltavik.non_cloud_prefs", "last_cached_version_name_backendmanager", "").equals(Utility.getVersionName())) {
                        readFromCache = true;
                        System.out.println("ResponseCache>> " + "Server response will read from cache");
                        response = Utility.getPreference("com.taltavik.non_cloud_prefs", "ServerResponse", null);
                    } else {
                        readFromCache = false;
                        System.out.println("ResponseCache>> " + "Version does not match for cached Server Response");
                        Utility.removePreference("com.taltavik.non_cloud_prefs", "ServerResponse");
                    }
                } else {
                    readFromCache = false;
                    System.out.println("ResponseCache>> " + "Server response will save in cache");
                    try {
                        jsonObject = new JSONObject(response);
                        // The timestamp is added before caching, and jsonObject is reused below,
                        // so serverFeedbackJson carries response_timestamp as well.
                        jsonObject.put("response_timestamp", System.currentTimeMillis());
                        cacheServerResponse(jsonObject.toString());
                    } catch (JSONException e) {
                        jsonObject = null;
                        e.printStackTrace();
                    }
                }
            }

            try {
                if (response == null) {
                    // Last fallback is the default feedback file in the app's internal assets,
                    // read through libGDX.
                    FileHandle file = Gdx.files.internal("defaultServerFeedback.json");
                    if (file.exists()) {
                        response = file.readString();
                    }
                }

                if (response != null) {
                    if (jsonObject != null) {
                        serverFeedbackJson = jsonObject;
                    } else {
                        serverFeedbackJson = new JSONObject(response);
                    }
                    Log.d("ExtensionManager", "Successful String response from server ");
                    InitTracker.end("getServerFeedback", InitTracker.status.success);

                    // The worker event fires only for a cached response that the background worker
                    // had written; getString converts the stored timestamp to a String.
                    if (readFromCache && serverFeedbackJson.has("isFetchedByWorker")) {
                        DictionaryKeyValue dictionaryKeyValue = new DictionaryKeyValue();
                        dictionaryKeyValue.put("isInternetConnected", Utility.isInternetConnected());
                        dictionaryKeyValue.put("isWiFi", Utility.isWiFi());
                        dictionaryKeyValue.put("response_timestamp", serverFeedbackJson.getString("response_timestamp"));
                        AnalyticsManager.logEvent("ri_serverFeedbackReceivedFromWorker", dictionaryKeyValue, false);
                    }

                    // Marks the device as a test device only when the flag is present and true;
                    // nothing here sets it back to false.
                    if (serverFeedbackJson.has("isTestDevice")) {
                        if (serverFeedbackJson.getBoolean("isTestDevice")) {
                            isTestDevice = true;
                            ExtensionGDX.instance.setTestDevice(isTestDevice);
                            RealUserLoadingGUI.onTestDevice();
                        }
                    }
                } else {
                    InitTracker.end("getServerFeedback", InitTracker.status.failed);
                }

                // Runs whether or not any response was obtained, but is skipped if parsing above
                // throws.
                Utility.onServerFeedbackLoaded();
            } catch (Exception e) {
                Debug.log("getServerFeedback Server Response exception");
                e.printStackTrace();
            }
            // Reached after the success, cache and fallback paths, so refetchServerResponse stops
            // waiting even when no feedback was obtained.
            fetchComplete = true;
        }
    }

    /**
     * Logs a notification click only for intents whose extras contain "delay"; the title, content
     * and payload extras default to "NA", "NA" and "{}".
     */
    public static void trackNotificationClick(Intent intent) {

        try {
            if (intent != null) {
                if (intent.getExtras() != null) {
                    DictionaryKeyValue params = new DictionaryKeyValue();

                    if (intent.getExtras().containsKey("delay")) {
                        params.put("delay", getIntentExtra(intent, "delay", "NA"));
                        params.put("title", getIntentExtra(intent, "title", "NA"));
                        params.put("content", getIntentExtra(intent, "content", "NA"));
                        params.put("payload_data", getIntentExtra(intent, "payload_data", "{}"));
                        AnalyticsManager.logEvent("ri_notificationClicked", params, false);
                    }
                }
            }
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    /**
     * Works on a copy of the shared preferences map. "alarm_notification_received_" values are
     * split on '|' and may carry a payload at index 3; "notification_received_" values are split
     * on '_'. Each matching key logs one ri_notificationReceived event and is then removed, even
     * when its fields were too few to log.
     */
    public static void trackStoredNotifications() {

        try {
            HashSet notificationRemoved = new HashSet();

            SharedPreferences sharedPreferences = Utility.getSharedPreferences();
            Map allEntries = new HashMap();
            allEntries.putAll(sharedPreferences.getAll());

            for (Iterator iterator = allEntries.entrySet().iterator(); iterator.hasNext(); ) {
                Map.Entry entry = (Map.Entry) iterator.next();
                if (entry != null && entry.getKey() != null) {
                    String key = (String) entry.getKey();
                    if (key.startsWith("alarm_notification_received_")) {
                        notificationRemoved.add(key);//ensures we only need to check one time for each notification
                        // Example: "3600|Title|Body|null" gives delay 3600, title Title, content
                        // Body and payload "{}".
                        String[] fields = ((String) allEntries.get(key)).split("\\|");
                        try {
                            DictionaryKeyValue params = new DictionaryKeyValue();
                            params.put("delay", fields[0]);
                            params.put("title", fields[1]);
                            params.put("content", fields[2]);
                            if (fields.length > 3) {
                                params.put("payload", getPayload(fields));
                            } else {
                                params.put("payload", "{}");
                            }
                            AnalyticsManager.logEvent("ri_notificationReceived", params, false);
                        } catch (Exception exp) {
                        }
                    }

                    if (key.startsWith("notification_received_")) {
                        notificationRemoved.add(key);//ensures we only need to check one time for each notification
                        String[] fields = ((String) allEntries.get(key)).split("_");
                        try {
                            DictionaryKeyValue params = new DictionaryKeyValue();
                            params.put("delay", fields[0]);
                            params.put("title", fields[1]);
                            params.put("content", fields[2]);
                            AnalyticsManager.logEvent("ri_notificationReceived", params, false);
                        } catch (Exception exp) {
                        }
                    }

                }
            }

            // Keys are removed only after iterating the copy, so removal never changes the map
            // being walked.
            Iterator iterator = notificationRemoved.iterator();
            while (iterator.hasNext()) {
                try {
                    String key = (String) iterator.next();
                    Storage.removeValue(key);
                } catch (Exception sub_exp) {
                    sub_exp.printStackTrace();
                }
            }

        } catch (Exception exp) {
        }
    }

    public static void runTrackStoredNotifications() {
        trackStoredNotifications();
    }

    /**
     * Both a null entry and the literal text "null" become an empty JSON object string.
     */
    public static String getPayload(String[] fields) {
        if (fields[3] == null || fields[3].equals("null")) {
            return "{}";
        }
        return fields[3];
    }

    public static String getIntentExtra(Intent intent, String key, String defValue) {
        // Expects getExtras to be non-null; trackNotificationClick checks that before calling.
        return intent.getExtras().getString(key, defValue);
    }

    public static String getCampaignReferrer() {
        return campaignReferrer;
    }

    public static void setCampaignReferrer(String c) {
        campaignReferrer = c;
    }

    public static String getInstallSource() {
        return installSource;
    }

    public static void setInstallSource(String s) {
        installSource = s;
    }

    public static void setCountry(String s) {
        // A null or empty value leaves both the field and the stored country unchanged.
        if (s != null && !s.equalsIgnoreCase("")) {
            country = s;
            Storage.saveValue("country", country);
        }
    }

    public static String getCampaignId() {
        return campaignId;
    }

    public static String getNotificationId() {
        return notificationId == null ? "NA" : notificationId;
    }

    /**
     * Every call logs firebase_notification_id_initialized, including calls that set the same id
     * again.
     */
    public static void setNotificationId(String notificationId) {
        ExtensionManager.notificationId = notificationId;
        DictionaryKeyValue dict = new DictionaryKeyValue();
        dict.put("notification_id", ExtensionManager.notificationId);
        AnalyticsManager.logEvent("firebase_notification_id_initialized", dict, false);
    }

    public static ExecutorService getExecutor() {
        return taskExecutor;
    }

    public static void trackNotificationIntent(Intent intent) {
        trackNotificationClick(intent);
    }

    /**
     * The exception is recorded in Crashlytics without rethrowing, so startup carries on.
     */
    public static void recordCrash(Exception exp) {
        if (FirebaseCrashlytics.getInstance() != null) {
            FirebaseCrashlytics.getInstance().recordException(exp);
        }
    }

    public static void detectFireTv() {

        boolean isAFT = Build.MODEL.matches("AFTN");//amazon fire tv
        // matches needs the whole model string to equal "AFTN"; failing that, the package
        // manager's system feature check decides.
        isFireTv = isAFT || ((Context) activity).getPackageManager().hasSystemFeature("amazon.hardware.fire_tv");
    }

    /**
     * Lower-cases with English rules to match the lookup in isTrustedKey, and creates the set if
     * initialize has not run yet.
     */
    public static void addTrustedKey(String key) {
        if (trustedKeys == null) {
            trustedKeys = new HashSet();
        }
        key = key.toLowerCase(Locale.ENGLISH);
        trustedKeys.add(key);
    }

    /**
     * Joins with commas and no spaces, e.g. ["a","b"] gives "a,b"; an empty list gives "".
     */
    public static String joinList(com.taltavik.riextensions.utilities.collections.ArrayList list) {
        StringBuilder builder = new StringBuilder();

        for (int i = 0; i < list.size(); i++) {
            builder.append((String) list.get(i));
            if (i < list.size() - 1) {
                builder.append(",");
            }
        }

        return builder.toString();
    }

    public static boolean isRcTimerPaused() {
        return rcTimerPaused;

    }

    public static void setRcTimerPaused(boolean rcTimerPaused) {
        System.out.println("RC timer paused: " + rcTimerPaused);
        ExtensionManager.rcTimerPaused = rcTimerPaused;
    }

    /**
     * Resets every size counter, walks the app data directory (the parent of the files directory)
     * and logs the total plus per-area sizes in megabytes. storageSizes must be created before the
     * walk, because calculateDirectorySize writes into it.
     */
    public static void analyseStorage(Context context) {
        long t = System.currentTimeMillis();
        storageSizes = new DictionaryKeyValueTyped();
        dynamicIapSize = 0;
        filesSize = 0;
        sharedPrefsSize = 0;
        miscSize = 0;
        long totalSize = calculateDirectorySize(context.getFilesDir().getParentFile());
        Log.d("storageAnalyserResult", "App uses " + totalSize + " total bytes Calculated in " + (System.currentTimeMillis() - t) + " MS");

        DictionaryKeyValue data = new DictionaryKeyValue();
        data.put("totalSizeMB", formatMegabytes(totalSize));
        addSharedPrefsSizes(data, storageSizes);
        addFilesSizes(data, storageSizes);
        data.put("dynamiciap", formatMegabytes(dynamicIapSize));
        Log.d("storageAnalyserResult", data.toString());
        AnalyticsManager.logEvent("ri_app_storage_info", data, false);
    }

    /**
     * Adds the shared_prefs total and the two remote-config file sizes. It also adds each
     * "com.taltavik." entry that is not a .bak file, with that prefix removed, e.g.
     * "com.taltavik.non_cloud_prefs.xml" becomes "non_cloud_prefs.xml".
     */
    public static void addSharedPrefsSizes(DictionaryKeyValue data, DictionaryKeyValueTyped storageSizes) {
        try {
            data.put("shared_prefs_totalSizeMB", formatMegabytes(sharedPrefsSize));
            data.put("store_data_keys", formatMegabytes((Long) storageSizes.getOrDefault("_remote_config_" + ".xml", Long.valueOf(0))));
            data.put("remote_config_keys", formatMegabytes((Long) storageSizes.getOrDefault("_ri_remote_config_" + ".xml", Long.valueOf(0))));
            for (Object key : storageSizes.keys()) {
                String fname = key.toString();
                if (fname.contains("com.taltavik.")) {
                    if (!fname.contains(".bak")) {
                        data.put(fname.replace("com.taltavik.", ""), formatMegabytes((Long) storageSizes.getOrDefault(fname, Long.valueOf(0))));
                    }
                }
            }
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    /**
     * Missing entries count as 0 bytes, which formatMegabytes turns into "0".
     */
    public static void addFilesSizes(DictionaryKeyValue data, DictionaryKeyValueTyped storageSizes) {
        try {
            data.put("files_totalSizeMB", formatMegabytes(filesSize));
            data.put("assets_bundles", formatMegabytes((Long) storageSizes.getOrDefault("assets_bundles", Long.valueOf(0))));
            data.put("assets_bundles_extracted", formatMegabytes((Long) storageSizes.getOrDefault("assets_bundles_extracted", Long.valueOf(0))));
            data.put("analyticsReport_cached", formatMegabytes((Long) storageSizes.getOrDefault("analyticsReport_cached", Long.valueOf(0))));
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    /**
     * Example: 1572864 bytes gives 1.500; 500 bytes gives 0.000477, formatted as 0.000 and
     * returned as "0".
     */
    public static String formatMegabytes(long bytes) {
        String str = new DecimalFormat("#0.000").format(bytes / (1024f * 1024f));
        if (str.equals("0.000")) {
            str = "0";
        }
        return str;
    }

    /**
     * Set during calculateDirectorySize by matching directory path suffixes; analyseStorage resets
     * them to 0 before each walk.
     */
    public static long filesSize;
    public static long dynamicIapSize;
    public static long miscSize;
    public static long sharedPrefsSize;

    /**
     * Sums file lengths recursively. A directory whose path ends in one of the tracked names
     * stores its subtotal, and if several directories at any depth match, the last one visited
     * wins. Files are stored in storageSizes by bare name, so two files with the same name keep
     * the last size seen.
     */
    public static long calculateDirectorySize(File file) {
        long length = 0;
        File[] files = file.listFiles();
        for (File child : files) {
            String filePath = child.getPath();
            if (child.isDirectory()) {
                long childSize = calculateDirectorySize(child);
                length += childSize;
                if (filePath.endsWith("/shared_prefs")) {
                    sharedPrefsSize = childSize;
                }
                if (filePath.endsWith("/app_dynamiciap")) {
                    dynamicIapSize = childSize;
                }
                if (filePath.endsWith("/files")) {
                    filesSize = childSize;
                }
                if (filePath.endsWith("/assets_bundles") || filePath.endsWith("/assets_bundles_extracted")) {
                    storageSizes.put(child.getName(), childSize);
                }
            } else {
                length += child.length();
                String fileName = child.getName();
                if (fileName.contains("com.taltavik")) {
                    storageSizes.put(fileName, child.length());
                } else if (fileName.contains("_remote_config_")) {
                    storageSizes.put(fileName, child.length());
                } else if (fileName.contains("_ri_remote_config_")) {
                    storageSizes.put(fileName, child.length());
                } else if (fileName.contains("analyticsReport_cached")) {
                    storageSizes.put(fileName, child.length());
                }
            }
        }
        if (file.isDirectory()) {
            if (Debug.enabled) {
                Log.d("storageAnalyser", file.getAbsolutePath() + " uses " + length + " bytes");
            }
        }
        return length;
    }

    /**
     * Moves a value from the non-cloud preferences into Storage
     */
    public static void migrateSharedPref(String key, String defaultVal) {
        // Moves a value into Storage only when it differs from the default, then deletes it from
        // the non-cloud preferences, so repeating the call changes nothing.
        String val = Utility.getPreference("com.taltavik.non_cloud_prefs", key, defaultVal);
        if (val != null) {
            if (!val.equals(defaultVal)) {
                Storage.saveValue(key, val);
                Utility.removePreference("com.taltavik.non_cloud_prefs", key);
            }
        }
    }

    /**
     * Reverse of migrateSharedPref: Storage to non-cloud preferences. With a null default, any
     * stored value is moved; a missing key returns the default and is left alone.
     */
    public static void migrateStoredValue(String key, String defaultVal) {
        String val = Storage.getValue(key, defaultVal);
        if (val == null) {
            return;
        }
        if (!val.equals(defaultVal)) {
            Utility.savePreference("com.taltavik.non_cloud_prefs", key, val);
            Storage.removeValue(key);
        }

    }

    /**
     * Checks Utility's rule first, then the local set with an English lower-cased lookup, so "Key"
     * and "KEY" both match a key added as "key".
     */
    public static boolean isTrustedKey(String key) {
        if (Utility.isTrustedKey(key)) {
            return true;
        }
        return trustedKeys != null && trustedKeys.contains(key.toLowerCase(Locale.ENGLISH));
    }

    /**
     * Runs only while the non-cloud preferences still hold RI_UUID. migrateSharedPref removes that
     * entry, so later launches return at the first check. The UUID is copied to
     * RI_NON_SYNCED_RI_UUID at the same time.
     */
    public static void migrateRiUuid() {
        String cloudSyncedRiUuid = Utility.getPreference("com.taltavik.non_cloud_prefs", "RI_UUID", "---");
        if (cloudSyncedRiUuid.equals("---")) {
            return;
        }

        migrateSharedPref("RI_UUID", "");
        Utility.savePreference("com.taltavik.non_cloud_prefs", "RI_NON_SYNCED_RI_UUID", cloudSyncedRiUuid);
    }

    /**
     * Stores the response together with the current version name, so after an app update the
     * version check treats the cache as stale.
     */
    public static void cacheServerResponse(String response) {
        if (AppInitializeConfig.getInstance().isServerResponseCacheEnabled()) {
            Utility.savePreference("com.taltavik.non_cloud_prefs", "ServerResponse", response);
            Utility.savePreference("com.taltavik.non_cloud_prefs", "last_cached_version_name_backendmanager", Utility.getVersionName());
        }
    }

    /**
     * Synchronized, so concurrent refetches run one after another. It polls every 100 ms until ads
     * are initialized and the first fetch is complete, counting that wait in waitTime. It returns
     * true only when a response was received and parsed; the ads marked for dropping are then
     * removed, the response is cached and remote config is reapplied.
     */
    public static synchronized boolean refetchServerResponse(String requestSource) {
        long waitTime = 0;
        long requestStartTime;
        String str;
        long requestEndTime;
        try {
            while (!AdManager.initialized || !fetchComplete) {
                PlatformService.sleep(100);
                waitTime += 100;
            }


            requestStartTime = System.currentTimeMillis();
            str = fetchServerResponse(requestSource);

            requestEndTime = System.currentTimeMillis();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        try {
            if (str != null) {
                JSONObject responseJson = new JSONObject(str);
                responseJson.put("response_timestamp", System.currentTimeMillis());

                // The stamped response goes to AdManager first, because the list of ads to drop is
                // read from AdManager right after.
                AdManager.setServerResponse(responseJson);

                com.taltavik.riextensions.utilities.collections.ArrayList listToDrop = AdManager.getAdsToDrop();

                // A successful refetch replaces any background fetch still scheduled.
                ServerResponseFetchWorkerTask.cancelPendingFetch((Context) activity);
                try {
                    DictionaryKeyValue values = new DictionaryKeyValue();
                    values.put("isInternetConnected", Utility.isInternetConnected());
                    values.put("timeInSec", (requestEndTime - requestStartTime) / 1000f);
                    values.put("adsToDrop", joinList(listToDrop));
                    values.put("waitTime", waitTime);
                    values.put("requestSource", requestSource);

                    if (Utility.isInternetConnected()) {
                        values.put("isWiFi", Utility.isWiFi());
                    }
                    if (installTimestamp != null) {
                        values.put("install_timestamp", installTimestamp);
                    }
                    AnalyticsManager.logEvent("ri_serverFeedbackRefetch", values, false);
                    if (backendThread != null) {
                        backendThread.resetTimer();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                for (int i = 0; i < listToDrop.size(); i++) {
                    AdManager.dropAd((String) listToDrop.get(i));
                }

                if (AppInitializeConfig.getInstance().isServerResponseCacheEnabled()) {
                    System.out.println("ResponseCache>> " + "Server response cache is enabled");
                    cacheServerResponse(responseJson.toString());
                }

                try {
                    RemoteConfigManager.apply(responseJson, RemoteConfigManager.RemoteConfigState.refetched);
                } catch (Exception e) {
                    Debug.log("Error in remote config re-fetching");
                    e.printStackTrace();
                }
                return true;


            } else {
                return false;
            }

        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Marks the request as a refetch with its source and posts it under request id 101; a null
     * response logs ri_serverFeedbackRefetchFailed with the recorded reason for that id.
     */
    public static String fetchServerResponse(String requestSource) {
        String args = null;
        String response;
        try {
            DictionaryKeyValue dictArguments = Utility.getRequestParams(true);
            dictArguments.put("isRequestForRefetch", "true");
            dictArguments.put("requestSource", requestSource);
            args = Utility.encodeParams(dictArguments);
            response = Utility.requestUrlWithId("https://backend.example/BackendManager/BackendManager.php", args, "POST", 101);
        } catch (Exception e) {
            return null;
        }

        if (response == null) {
            try {
                DictionaryKeyValue dictData = new DictionaryKeyValue();
                DictionaryKeyValue errorMap = Utility.getRequestErrors();
                if (errorMap != null && errorMap.containsKey(101)) {
                    dictData.put("reason", errorMap.get(101));
                }
                dictData.put("isInternetConnected", Utility.isInternetConnected());
                dictData.put("requestSource", requestSource);
                if (installTimestamp != null) {
                    dictData.put("install_timestamp", installTimestamp);
                }


                AnalyticsManager.logEvent("ri_serverFeedbackRefetchFailed", dictData, false);
            } catch (Exception ignored) {

            }

            return null;
        } else {
            return response;
        }
    }

    public static BackEndManagerResponseUpdateThread getBackendThread() {
        return backendThread;
    }

    /**
     * Returns its argument so a caller can store and start the thread in one expression.
     */
    public static BackEndManagerResponseUpdateThread setBackendThread(BackEndManagerResponseUpdateThread backendThread) {
        ExtensionManager.backendThread = backendThread;
        return backendThread;
    }

    /**
     * Needs serverFeedbackJson with remote_config.sd_rule_number; the IAP rule and response time
     * fall back to "NA". Example result: "v57, sd_rc_3, sd_iap_NA, NA".
     */
    public static String buildVersionSummary() throws JSONException {
        String rcRule = serverFeedbackJson.getJSONObject("remote_config").getString("sd_rule_number");
        String version = Utility.getVersionCode();
        String iapRule = serverFeedbackJson.has("iap_pack") ? serverFeedbackJson.getJSONObject("iap_pack").getString("sd_rule_number") : "NA";
        String serverResponseTime = serverFeedbackJson.has("response_time") ? serverFeedbackJson.getString("response_time") : "NA";
        return "v" + version + ", sd_rc_" + rcRule + ", sd_iap_" + iapRule + ", " + serverResponseTime;
    }
}
