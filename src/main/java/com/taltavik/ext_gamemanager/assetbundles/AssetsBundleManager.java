package com.taltavik.ext_gamemanager.assetbundles;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Resolves an asset path to a file of a downloaded asset bundle, else to the asset shipped with
 * the game. Bundles live in local storage under bundles/<name>/ and mirror the assets' paths;
 * bundles/bundles.json records which are there and which was downloaded last.
 */
public class AssetsBundleManager {

    public static class BundlesMetaData {
        /**
         * The bundle downloaded last ("" for none); the backend is told it with each request.
         */
        public String bundleName = "";
        /**
         * Downloaded bundles, oldest first.
         */
        public ArrayList<String> bundles = new ArrayList<>();
    }

    public static boolean initialized;
    public static boolean disabled;
    public static BundlesMetaData metaData;

    /**
     * Reads the bundle records. If local storage cannot be read, bundles stay disabled and every
     * path resolves to the shipped assets.
     */
    public static synchronized void init() {
        try {
            metaData = readMetaData();
            disabled = false;
        } catch (Exception e) {
            e.printStackTrace();
            metaData = new BundlesMetaData();
            disabled = true;
        }
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static boolean isDisabled() {
        return disabled;
    }

    public static synchronized BundlesMetaData getBundlesMetaData() {
        if (metaData == null) {
            try {
                metaData = readMetaData();
            } catch (Exception e) {
                e.printStackTrace();
                metaData = new BundlesMetaData();
            }
        }
        return metaData;
    }

    public static FileHandle getRoot() {
        return Gdx.files.local("bundles");
    }

    public static BundlesMetaData readMetaData() throws Exception {
        BundlesMetaData data = new BundlesMetaData();
        FileHandle file = getRoot().child("bundles.json");
        if (file.exists()) {
            JSONObject json = new JSONObject(file.readString("UTF-8"));
            data.bundleName = json.optString("bundleName", "");
            JSONArray names = json.optJSONArray("bundles");
            for (int i = 0; names != null && i < names.length(); i++) {
                data.bundles.add(names.getString(i));
            }
        }
        return data;
    }

    public static void saveMetaData(BundlesMetaData data) {
        JSONObject json = new JSONObject();
        json.put("bundleName", data.bundleName);
        json.put("bundles", new JSONArray(data.bundles));
        getRoot().child("bundles.json").writeString(json.toString(), false, "UTF-8");
    }

    /**
     * The newest downloaded bundle that holds path, else the shipped asset (which may not exist).
     */
    public static FileHandle getFileHandle(String path) {
        path = path.replace('\\', '/');
        if (path.startsWith("/")) {
            path = path.substring(1);
        }
        if (!disabled) {
            BundlesMetaData data = getBundlesMetaData();
            synchronized (AssetsBundleManager.class) {
                for (int i = data.bundles.size() - 1; i >= 0; i--) {
                    FileHandle file = getRoot().child(data.bundles.get(i)).child(path);
                    if (file.exists()) {
                        return file;
                    }
                }
            }
        }
        return Gdx.files.internal(path);
    }

    /**
     * True when neither a downloaded bundle nor the shipped assets hold path.
     */
    public static boolean isUnavailable(String path) {
        return !getFileHandle(path).exists();
    }

    /**
     * Makes name the current bundle, as reported to the backend.
     */
    public static synchronized void updateLevelBundle(String name) {
        BundlesMetaData data = getBundlesMetaData();
        data.bundleName = name;
        saveMetaData(data);
    }

    /**
     * Downloads the bundle the backend names in remoteAsset ({"bundleName": ..., "url": zip}),
     * unless bundles already holds it, unpacks it under bundles/<name>/ and records it as the
     * newest. With async the work runs on its own thread.
     */
    public static void processRemoteAssets(final ArrayList<String> bundles, final JSONObject remoteAsset, boolean async) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                try {
                    String name = remoteAsset.getString("bundleName");
                    if (bundles.contains(name)) {
                        return;
                    }
                    download(remoteAsset.getString("url"), getRoot().child(name));
                    synchronized (AssetsBundleManager.class) {
                        BundlesMetaData data = getBundlesMetaData();
                        data.bundles.remove(name);
                        data.bundles.add(name);
                        data.bundleName = name;
                        saveMetaData(data);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        if (async) {
            new Thread(task, "asset_bundle").start();
        } else {
            task.run();
        }
    }

    public static void download(String url, FileHandle target) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        try (InputStream in = connection.getInputStream(); ZipInputStream zip = new ZipInputStream(in)) {
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                if (entry.isDirectory() || entry.getName().contains("..")) {
                    continue;
                }
                // FileHandle.write(InputStream) would close the zip stream, so copy by hand.
                try (OutputStream out = target.child(entry.getName()).write(false)) {
                    byte[] buffer = new byte[4096];
                    int n;
                    while ((n = zip.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                }
            }
        } finally {
            connection.disconnect();
        }
    }
}
