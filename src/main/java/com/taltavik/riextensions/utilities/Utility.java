/*
 * Static helpers that mostly branch on isAndroid: the Android path uses ExtensionManager.activity
 * as the Context, and the other path uses libGDX or DesktopStub. The request helpers build
 * parameters with getRequestParams, encode them with encodeParams, and send them over
 * HttpURLConnection; failure reasons go into the shared requestErrors dictionary, which onCreate
 * replaces. The lifecycle hooks connect to AppInitializeConfig and RemoteConfigManager:
 * initManagers makes the config instance and loads the local defaults, and onServerFeedbackLoaded
 * parses the backend response and then reports the remote config. The Android branches need
 * ExtensionManager.activity to be set to a Context before they are called.
 */
package com.taltavik.riextensions.utilities;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.Toast;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.files.FileHandle;
import com.taltavik.DesktopStub;
import com.taltavik.ext_gamemanager.ExtensionGDX;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.remoteConfig.AppInitializeConfig;
import com.taltavik.riextensions.remoteConfig.RemoteConfigManager;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.NetworkInterface;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * The SDK's helpers: preferences (SharedPreferences on Android, libGDX Preferences elsewhere),
 * app and device facts, request parameters and HTTP requests.
 */
public class Utility {
    /**
     * Preferences the platform backs up to the cloud.
     */
    public static final String SYNCED_PREFS = "com.taltavik.extension";
    /**
     * Holds the same text as AppInitializeConfig.PREFS, so the stored appInitializeJson is kept in
     * this file.
     */
    public static final String NON_CLOUD_PREFS = "com.taltavik.non_cloud_prefs";
    /**
     * getWorkerExtraInfo reads this file back whole.
     */
    public static final String WORKER_INFO_PREFS = "com.taltavik.worker_info";
    /**
     * Sent as extensionVersion in every request that getRequestParams builds.
     */
    public static final String EXTENSION_VERSION = "1.0";

    /**
     * Reason of the last failed request of each request id.
     */
    public static DictionaryKeyValue requestErrors = new DictionaryKeyValue();

    /**
     * On Android the SDK starts before libGDX, so no application yet also means Android.
     */
    public static boolean isAndroid() {
        // The null check runs first, so getType is never called on a missing application; the
        // method returns false only when a libGDX application exists and it is not Android.
        return Gdx.app == null || Gdx.app.getType() == Application.ApplicationType.Android;
    }

    // ---------------------------------------------------------------- preferences

    public static SharedPreferences getAndroidPreferences(String name) {
        // The cast and the call throw if ExtensionManager.activity is null or is not a Context.
        return ((Context) ExtensionManager.activity).getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static SharedPreferences getSharedPreferences() {
        return getAndroidPreferences(SYNCED_PREFS);
    }

    public static SharedPreferences getPreferences(boolean synced) {
        return getAndroidPreferences(synced ? SYNCED_PREFS : NON_CLOUD_PREFS);
    }

    public static SharedPreferences getWorkerInfoPreferences() {
        return getAndroidPreferences(WORKER_INFO_PREFS);
    }

    public static String getPreference(String prefsName, String key, String defaultValue) {
        if (isAndroid()) {
            return getAndroidPreferences(prefsName).getString(key, defaultValue);
        }
        // libGDX Preferences.getString returns an empty string for a missing key, so the contains
        // check is needed for defaultValue to come back.
        Preferences prefs = Gdx.app.getPreferences(prefsName);
        return prefs.contains(key) ? prefs.getString(key) : defaultValue;
    }

    public static void savePreference(String prefsName, String key, String value) {
        if (isAndroid()) {
            // On Android, apply writes to disk asynchronously; the libGDX branch below flushes
            // right away.
            getAndroidPreferences(prefsName).edit().putString(key, value).apply();
            return;
        }
        Gdx.app.getPreferences(prefsName).putString(key, value).flush();
    }

    public static void removePreference(String prefsName, String key) {
        if (isAndroid()) {
            getAndroidPreferences(prefsName).edit().remove(key).apply();
            return;
        }
        // The removal reaches libGDX storage only when flush runs.
        Preferences prefs = Gdx.app.getPreferences(prefsName);
        prefs.remove(key);
        prefs.flush();
    }

    public static String getSyncedPreference(String key, String defaultValue) {
        return getPreference(SYNCED_PREFS, key, defaultValue);
    }

    public static void saveSyncedPreference(String key, String value) {
        savePreference(SYNCED_PREFS, key, value);
    }

    // ---------------------------------------------------------------- app and device

    public static String getPackageName() {
        if (isAndroid()) {
            return ((Context) ExtensionManager.activity).getPackageName();
        }
        // Returns null on desktop until DesktopStub.appInfo has been set.
        return DesktopStub.appInfo == null ? null : DesktopStub.appInfo.packageName;
    }

    public static String getVersionName() {
        try {
            if (isAndroid()) {
                Context context = (Context) ExtensionManager.activity;
                // An exception here, such as the package not being found, ends in the catch and
                // returns null.
                return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            }
            return DesktopStub.appInfo == null ? null : DesktopStub.appInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String getVersionCode() {
        try {
            if (isAndroid()) {
                Context context = (Context) ExtensionManager.activity;
                // The empty-string concatenation turns the long version code into text; for
                // example, 42 becomes "42".
                return "" + context.getPackageManager().getPackageInfo(context.getPackageName(), 0).getLongVersionCode();
            }
            return DesktopStub.appInfo == null ? null : DesktopStub.appInfo.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String getExtensionVersion() {
        return EXTENSION_VERSION;
    }

    /**
     * The SDK's id of this install ("RI_UUID" in the synced preferences), made on first use.
     */
    public static synchronized String getDeviceUID() {
        // The method is synchronized so that two threads calling it on first use cannot each
        // create and save a different id.
        String uid = getSyncedPreference("RI_UUID", null);
        if (uid == null) {
            uid = UUID.randomUUID().toString();
            saveSyncedPreference("RI_UUID", uid);
        }
        return uid;
    }

    /**
     * Today as yyyy-MM-dd.
     */
    public static String getCurrentDate() {
        // Formats in the device's time zone, and the result is what gets stored and compared as a
        // plain date string.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date());
    }

    /**
     * Days since the first launch ("firstLaunchDate"); 0 on that day.
     */
    public static String getDayNumber() throws Exception {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        // Both strings are parsed as UTC midnights, so the difference is always a whole number of
        // 24-hour days, with no daylight-saving hour that toDays would truncate to one day less.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        // When firstLaunchDate was never saved, it defaults to today, so the result is "0".
        Date first = format.parse(getSyncedPreference("firstLaunchDate", getCurrentDate()));
        Date today = format.parse(getCurrentDate());
        // For example, a first launch three days ago gives 3 × 86400000 ms, which toDays turns
        // into "3".
        return "" + TimeUnit.MILLISECONDS.toDays(today.getTime() - first.getTime());
    }

    public static boolean isMainThread() {
        if (isAndroid()) {
            return Looper.myLooper() == Looper.getMainLooper();
        }
        // On desktop, the current thread counts as main only when its id equals
        // ExtensionGDX.mainThreadId.
        return Thread.currentThread().getId() == ExtensionGDX.mainThreadId;
    }

    public static boolean isInternetConnected() {
        try {
            if (isAndroid()) {
                ConnectivityManager manager = (ConnectivityManager) ((Context) ExtensionManager.activity).getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = manager.getActiveNetworkInfo();
                return info != null && info.isConnected();
            }
            // On desktop, any interface that is up and is not loopback counts as connected; no
            // host is actually contacted.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (ni.isUp() && !ni.isLoopback()) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached when nothing matched or an exception was thrown.
        return false;
    }

    public static boolean isWiFi() {
        try {
            if (isAndroid()) {
                ConnectivityManager manager = (ConnectivityManager) ((Context) ExtensionManager.activity).getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = manager.getActiveNetworkInfo();
                // Desktop always falls through and returns false.
                return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Keys the server may set in the data store whatever the trusted key list says.
     */
    public static boolean isTrustedKey(String key) {
        // The prefix check ignores case: "RI_coins" and "ri_coins" pass, while "coins" and null do
        // not.
        return key != null && key.toLowerCase(Locale.ENGLISH).startsWith("ri_");
    }

    // ---------------------------------------------------------------- life cycle

    public static void onCreate() {
        // A new dictionary drops the failure reasons kept from earlier requests.
        requestErrors = new DictionaryKeyValue();
    }

    public static void initManagers() {
        // getInstance creates a default config only if none exists yet, and loadLocal reads the
        // defaults file only once, so calling this again does no harm.
        AppInitializeConfig.getInstance();
        RemoteConfigManager.loadLocal();
    }

    public static void onPause() {
        if (!isAndroid()) {
            // libGDX preferences are flushed on pause so that pending puts reach disk; the Android
            // writes already went through apply.
            Gdx.app.getPreferences(SYNCED_PREFS).flush();
            Gdx.app.getPreferences(NON_CLOUD_PREFS).flush();
        }
    }

    /**
     * The start-up backend response is in (or has failed): the remote config takes it.
     */
    public static void onServerFeedbackLoaded() {
        // parseConfig re-reads ExtensionManager.serverFeedbackJson even when it has already been
        // parsed, so applyConfig then reports this latest state rather than an older one.
        RemoteConfigManager.parseConfig();
        RemoteConfigManager.applyConfig();
    }

    // ---------------------------------------------------------------- requests

    public static DictionaryKeyValue getRequestParams(boolean withPlatformExtras) {
        DictionaryKeyValue params = new DictionaryKeyValue();
        // The value is fixed at "android", even on desktop.
        params.put("platform", "android");
        params.put("packageName", getPackageName());
        params.put("appVersionName", getVersionName());
        params.put("appVersion", getVersionCode());
        params.put("extensionVersion", getExtensionVersion());
        params.put("deviceUID", getDeviceUID());
        // The platform extras are added last, so any extra whose key matches a base key overwrites
        // it.
        if (withPlatformExtras && ExtensionGDX.platformInterface != null) {
            for (Object o : ExtensionGDX.platformInterface.getExtraParameters().entrySet()) {
                Map.Entry entry = (Map.Entry) o;
                params.put(entry.getKey(), entry.getValue());
            }
        }
        return params;
    }

    /**
     * "&key=value" for every pair, url-encoded.
     */
    public static String encodeParams(DictionaryKeyValue params) {
        // Every pair starts with "&", so the result begins with "&"; for example, {a: "1 2"}
        // becomes "&a=1+2", and an empty dictionary gives "".
        StringBuilder s = new StringBuilder();
        Object[] keys = params.keys();
        for (Object key : keys) {
            s.append("&").append(urlEncode("" + key)).append("=").append(urlEncode("" + params.get(key)));
        }
        return s.toString();
    }

    public static String urlEncode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (Exception e) {
            // If encoding fails, the raw text is returned unencoded.
            return text;
        }
    }

    public static String requestUrl(String url, String params, String method) {
        // Uses id -1, so failures of all untagged requests share one entry in requestErrors.
        return requestUrlWithId(url, params, method, -1);
    }

    /**
     * Sends params (GET: as the query, POST: as the body) and returns the body, or null on
     * failure, whose reason is kept in getRequestErrors() under id.
     */
    public static String requestUrlWithId(String url, String params, String method, int id) {
        HttpURLConnection connection = null;
        try {
            boolean post = "POST".equalsIgnoreCase(method);
            // For GET, the params are appended after "?"; null params or a POST leave the URL
            // unchanged.
            connection = (HttpURLConnection) new URL(post || params == null ? url : url + "?" + params).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setRequestMethod(post ? "POST" : "GET");
            // The body has to be written before getResponseCode, because that call is what sends
            // the request and reads the reply.
            if (post && params != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = connection.getOutputStream();
                out.write(params.getBytes("UTF-8"));
                out.close();
            }
            int code = connection.getResponseCode();
            // Any status other than 200, including other 2xx codes, returns null and records text
            // such as "HTTP 404".
            if (code != HttpURLConnection.HTTP_OK) {
                requestErrors.put(id, "HTTP " + code);
                return null;
            }
            InputStream in = connection.getInputStream();
            String body = new String(readAll(in), "UTF-8");
            in.close();
            return body;
        } catch (Exception e) {
            // Stores, for example, "SocketTimeoutException: timeout". A later successful request
            // with the same id leaves the old entry in place.
            requestErrors.put(id, e.getClass().getSimpleName() + ": " + e.getMessage());
            return null;
        } finally {
            // Runs on every path, including the early returns.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    public static DictionaryKeyValue getRequestErrors() {
        return requestErrors;
    }

    public static byte[] readAll(InputStream in) throws Exception {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        // Reads until the stream reports the end (-1); closing the stream is left to the caller.
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    public static boolean downloadFile(String url, String savePath) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            // No status code is checked; HttpURLConnection throws from getInputStream for error
            // statuses, and that lands in the catch and returns false.
            try (InputStream in = connection.getInputStream()) {
                writeFile(in, savePath);
            } finally {
                connection.disconnect();
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Copies a file shipped with the app ("assets/..." path) to savePath.
     */
    public static boolean copyAssetFile(String path, String savePath) {
        try {
            // libGDX internal paths are relative to the asset root, so "assets/img/a.png" becomes
            // "img/a.png"; a path without the prefix is used as given.
            String assetPath = path.startsWith("assets/") ? path.substring("assets/".length()) : path;
            try (InputStream in = Gdx.files.internal(assetPath).read()) {
                writeFile(in, savePath);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static void writeFile(InputStream in, String savePath) throws Exception {
        File file = new File(savePath);
        // getParentFile is null for a bare file name, and that case skips creating directories.
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        // Overwrites any existing file, and the whole input is held in memory by readAll before it
        // is written.
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(readAll(in));
        }
    }

    /**
     * The image at url, or null on failure.
     */
    public static Bitmap downloadBitmap(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            try (InputStream in = connection.getInputStream()) {
                // decodeStream returns null when the bytes do not decode to an image, so null
                // covers both bad data and network failure.
                return BitmapFactory.decodeStream(in);
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Text of a file: a shipped asset when internal, else a local file. null if it cannot be read.
     */
    public static String readFile(boolean internal, String path) {
        try {
            // Internal means the read-only shipped assets; local means the app's own writable
            // storage.
            FileHandle file = internal ? Gdx.files.internal(path) : Gdx.files.local(path);
            return file.readString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // ---------------------------------------------------------------- analytics upload

    /**
     * Facts sent with each analytics upload. withParams adds the request parameters.
     */
    public static DictionaryKeyValue getExtraInfo(boolean withParams) {
        // With withParams, the method starts from the full request parameters, and the four puts
        // below overwrite the keys of the same name.
        DictionaryKeyValue info = withParams ? getRequestParams(true) : new DictionaryKeyValue();
        info.put("deviceUID", getDeviceUID());
        info.put("appVersion", getVersionCode());
        info.put("appVersionName", getVersionName());
        info.put("launchCount", ExtensionManager.launchCount);
        return info;
    }

    /**
     * getExtraInfo plus the state of the upload workers.
     */
    public static DictionaryKeyValue getWorkerExtraInfo() {
        DictionaryKeyValue info = getExtraInfo(false);
        if (isAndroid()) {
            // Every entry of the worker-info preferences is sent as one JSON text; on desktop the
            // key is left out.
            info.put("workerInfo", new JSONObject(getWorkerInfoPreferences().getAll()).toString());
        }
        return info;
    }

    public static DictionaryKeyValue getUploadSettings() {
        DictionaryKeyValue settings = new DictionaryKeyValue();
        JSONObject json = AppInitializeConfig.getInstance().json;
        // The 15000 ms defaults match the timeouts that requestUrlWithId uses.
        settings.put("connectTimeoutMs", json.optInt("dbConnectTimeoutMs", 15000));
        settings.put("readTimeoutMs", json.optInt("dbReadTimeoutMs", 15000));
        return settings;
    }

    public static String toJSONString(DictionaryKeyValue dictionary) {
        JSONObject json = new JSONObject();
        Object[] keys = dictionary.keys();
        for (Object key : keys) {
            // Keys are turned into strings, while values are passed to the JSONObject as they are.
            json.put("" + key, dictionary.get(key));
        }
        return json.toString();
    }

    // ---------------------------------------------------------------- misc

    public static void sleep(long millis) {
        try {
            // If the thread is interrupted, the stack trace is printed and the method returns
            // early instead of throwing.
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * A short message on screen (Android toast); elsewhere printed.
     */
    public static void showToast(final String message, final int durationMs) {
        if (!isAndroid()) {
            System.out.println("Toast>> " + message);
            return;
        }
        ((android.app.Activity) ExtensionManager.activity).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A durationMs above 2000 picks LENGTH_LONG and anything else LENGTH_SHORT; for
                // example, 3000 gives long and 2000 gives short.
                Toast.makeText((Context) ExtensionManager.activity, message, durationMs > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
            }
        });
    }
}
