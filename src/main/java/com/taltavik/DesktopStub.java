/*
 * Collects app identity and device parameters, sends them in one background request, and hands the
 * reply to the remote config, asset and dynamic-config managers. loadAppInfo reads the Android
 * manifest and strings file next to the desktop assets folder into the shared static appInfo.
 * getParams reads appInfo, so loadAppInfo has to run before any parameter map or backend request
 * is built. sendBackendRequest merges the default parameters with extension parameters, encodes
 * them with toQueryString and sends them. It stores the JSON reply in
 * ExtensionManager.serverFeedbackJson, then applies remote config, remote assets and dynamic
 * config in that order.
 */
package com.taltavik;

import com.badlogic.gdx.Gdx;
import com.taltavik.ext_gamemanager.ExtensionGDX;
import com.taltavik.ext_gamemanager.PlatformService;
import com.taltavik.ext_gamemanager.assetbundles.AssetsBundleManager;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.pushmessage.dynamicConfig.DynamicConfigManager;
import com.taltavik.riextensions.remoteConfig.RemoteConfigManager;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValueTyped;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONObject;
import org.w3c.dom.Document;

public class DesktopStub {

    /**
     * Set only by loadAppInfo, and only once the manifest has parsed; null until then.
     */
    public static AppInfo appInfo;

    public static class AppInfo {
        public String versionCode;
        public String versionName;
        public String packageName;
        public String appName;
        public final boolean ready = true;
    }

    /**
     * Prefixes each pair with "&", so a non-empty result starts with "&" and an empty dictionary
     * gives "". Keys and values are URL-encoded as UTF-8. A value is concatenated with "" first,
     * so null becomes "null". Example: key "mode" with value "a b" gives "&mode=a+b".
     */
    public static String toQueryString(DictionaryKeyValueTyped<String, String> data) {
        Object[] keys = data.keys();
        String s = "";
        for (int i = 0; i < keys.length; i++)
            try {
                s = s + "&" + URLEncoder.encode(((String) keys[i]), "UTF-8") + "=" + URLEncoder.encode((data.get((String) keys[i]) + ""), "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
        return s;
    }

    public static Map getDefaultParams() {
        return getParams(true);
    }

    /**
     * Reads appInfo fields directly, so appInfo must already be set. With safeCall false only the
     * fixed identity and device entries are returned. With true the platform's extra parameters
     * are merged on top and replace any entry with the same key.
     */
    public static Map getParams(boolean safeCall) {
        Map params = new HashMap();
        params.put("platform", "android");
        params.put("appVersionName", appInfo.versionName);
        params.put("buildType", "android");
        params.put("appVersion", appInfo.versionCode);
        params.put("packageName", appInfo.packageName);
        params.put("appName", appInfo.appName);
        // Concatenating with "" stores the string "null" rather than a null value when the
        // platform returns no device ID.
        params.put("deviceUID", ExtensionGDX.platformInterface.getDeviceID() + "");
        String installationID = ExtensionGDX.platformInterface.getInstallationID();
        // installation_id is left out entirely when the platform has none.
        if (installationID != null) {
            params.put("installation_id", installationID + "");
        }
        if (!safeCall) return params;

        params.putAll(ExtensionGDX.platformInterface.getExtraParameters());
        return params;
    }

    /**
     * Runs the whole exchange on a new thread, so it returns at once and callers see results only
     * through the static fields it sets. Any Throwable not caught by an inner block is printed and
     * ends the run.
     */
    public static void sendBackendRequest() {
        new Thread(new Runnable() {

            public boolean running = true;

            @Override
            public void run() {
                try {
                    DictionaryKeyValueTyped<String, String> parameterKeyValue = new DictionaryKeyValueTyped<>();
                    Map params = getDefaultParams();
                    // Extension parameters are merged after the defaults, so they win on duplicate
                    // keys.
                    params.putAll(ExtensionGDX.getExtensionParameters());
                    for (Object o : params.entrySet()) {
                        Map.Entry entry = (Map.Entry) o;
                        // Entries without a key are skipped. Values are cast to String, so a
                        // non-String value throws and ends the run through the outer catch.
                        if (entry == null || entry.getKey() == null) continue;
                        parameterKeyValue.put((String) entry.getKey(), (String) entry.getValue());
                    }
                    String queryParamPairs = toQueryString(parameterKeyValue);
                    AssetsBundleManager.BundlesMetaData bundlesMetaData = null;
                    String url = "https://backend.example/BackendManager/BackendManager.php";
                    // Until the bundle manager is initialized, the request also carries the bundle
                    // name and an initialize flag. The metadata fetched here is kept for the
                    // remote_asset step.
                    if (!AssetsBundleManager.isInitialized()) {
                        bundlesMetaData = AssetsBundleManager.getBundlesMetaData();
                        queryParamPairs += "&bundleName=" + bundlesMetaData.bundleName;
                        queryParamPairs += "&initialize=" + true;
                    }
                    // 15000 is the limit passed to the platform request. A null reply leaves
                    // serverFeedbackJson as it was.
                    String response = (new PlatformService()).sendRequest(url, queryParamPairs, 15000);

                    if (response != null) {
                        ExtensionManager.serverFeedbackJson = new JSONObject(response);
                    }
                    // Remote config errors are printed and do not stop the asset and
                    // dynamic-config steps.
                    try {
                        RemoteConfigManager.parseConfig();
                        RemoteConfigManager.applyConfig();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (ExtensionManager.serverFeedbackJson.has("remote_asset")) {
                        try {
                            JSONObject bundleJsonObject = ExtensionManager.serverFeedbackJson.getJSONObject("remote_asset");
                            // Reuses the metadata fetched for the request when there is one;
                            // otherwise it asks the manager again.
                            AssetsBundleManager.BundlesMetaData remoteMetaData = bundlesMetaData != null ? bundlesMetaData : AssetsBundleManager.getBundlesMetaData();
                            AssetsBundleManager.processRemoteAssets(remoteMetaData.bundles, bundleJsonObject, false);
                        } catch (Exception e) {
                            // Rethrowing sends the failure to the outer catch, which prints it.
                            // That skips dynamic config setup and the response log.
                            throw new RuntimeException(e);
                        }
                    }

                    try {
                        // The listener list is replaced with an empty one before dynamic config
                        // starts. Only Errors are caught here, so an Exception from initialize
                        // goes to the outer catch.
                        ExtensionManager.lifeCycleListeners = new ArrayList<>();
                        DynamicConfigManager.initialize();
                    } catch (Error e) {
                        e.printStackTrace();
                    }

                    Debug.log("Response " + response);
                } catch (Throwable ex) {
                    ex.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * The base path is Gdx.files.getLocalStoragePath(), cut at its last separator+"assets". Any
     * failure, including a path without that part, is printed, and appInfo keeps its old value.
     */
    public static void loadAppInfo() {
        try {

            DocumentBuilderFactory dbFactory;
            DocumentBuilder dBuilder;
            Document doc;
            //Get the DOM Builder Factory
            dbFactory = DocumentBuilderFactory.newInstance();
            // Secure processing plus the disallow-doctype-decl feature makes the parser reject any
            // document with a DOCTYPE declaration.
            dbFactory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
            dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            //Get the DOM Builder
            dBuilder = dbFactory.newDocumentBuilder();
            //Load and Parse the XML document
            //document contains the complete XML as a Tree.

            doc = dBuilder.parse(new File(Gdx.files.getLocalStoragePath().substring(0, Gdx.files.getLocalStoragePath().lastIndexOf(File.separator + "assets")) + File.separator + "AndroidManifest.xml"));
            // The manifest parsed above sits in the directory that holds assets. For a local
            // storage path "/game/android/assets/" the file is
            // "/game/android/AndroidManifest.xml".
            doc.getDocumentElement().normalize();

            // appInfo is replaced only after the manifest has parsed. A later failure reading
            // strings.xml therefore leaves a new AppInfo whose appName is null.
            appInfo = new AppInfo();

            // The DOM returns an empty string, not null, for a missing attribute.
            appInfo.versionCode = doc.getDocumentElement().getAttribute("android:versionCode");
            appInfo.versionName = doc.getDocumentElement().getAttribute("android:versionName");
            appInfo.packageName = doc.getDocumentElement().getAttribute("package");

            // Same base directory as the manifest, with res/values/strings.xml appended.
            File stringFile = new File(Gdx.files.getLocalStoragePath().substring(0, Gdx.files.getLocalStoragePath().lastIndexOf(File.separator + "assets")) + File.separator + "res" + File.separator + "values" + File.separator + "strings.xml");
            try (BufferedReader reader = new BufferedReader(new FileReader(stringFile))) {
                for (; ; ) {
                    String line = reader.readLine();
                    if (line == null) {
                        break;
                    }
                    // Takes the text between the last '">' and the last '</' on the line, e.g.
                    // <string name="app_name">Hero</string> gives Hero. Every matching line
                    // overwrites the value, so the last one wins.
                    if (line.contains("app_name")) {
                        appInfo.appName = line.substring(line.lastIndexOf("\">") + 2, line.lastIndexOf("</"));
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
