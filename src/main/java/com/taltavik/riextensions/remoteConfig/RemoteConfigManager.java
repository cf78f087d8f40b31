package com.taltavik.riextensions.remoteConfig;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Key/value config from the "remote_config" object of the backend response. Without one, the
 * local defaults (remoteConfigDefaults.json in the assets, if shipped) serve; a key the server
 * leaves out also falls back to its default.
 * <p>
 * The first result (server config, or the defaults when the request failed or timed out) goes to
 * the listeners added with addListener, each told once; one added after that result is told at
 * once. Every later result (a refetch) goes to the listener set with setListener.
 */
public class RemoteConfigManager {

    public enum RemoteConfigState {
        /**
         * The server's config.
         */
        fetched,
        /**
         * The local defaults, the server having given none.
         */
        defaults,
        /**
         * A newer server config, fetched after the first.
         */
        refetched
    }

    public static JSONObject config = new JSONObject();
    public static JSONObject defaults;
    /**
     * State of the first result; null until there is one.
     */
    public static RemoteConfigState state;
    public static RemoteConfigState parsedState;
    public static RemoteConfigListener listener;
    /**
     * The source of the config named by the app-initialize config ("backend").
     */
    public static String provider = "backend";
    public static ArrayList<RemoteConfigListener> listeners = new ArrayList<>();

    /**
     * Starts over: no config and no result yet. Listeners stay registered.
     */
    public static synchronized void init() {
        config = new JSONObject();
        defaults = null;
        state = null;
        parsedState = null;
    }

    /**
     * Reads the local defaults, once.
     */
    public static synchronized void loadLocal() {
        if (defaults != null) {
            return;
        }
        defaults = new JSONObject();
        try {
            if (Gdx.files != null) {
                FileHandle file = Gdx.files.internal("remoteConfigDefaults.json");
                if (file.exists()) {
                    defaults = new JSONObject(file.readString("UTF-8"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes the config from ExtensionManager.serverFeedbackJson, or the defaults when there is
     * none; applyConfig then reports it.
     */
    public static synchronized void parseConfig() {
        loadLocal();
        JSONObject response = ExtensionManager.serverFeedbackJson;
        if (response != null && response.optJSONObject("remote_config") != null) {
            config = response.getJSONObject("remote_config");
            parsedState = RemoteConfigState.fetched;
        } else {
            config = new JSONObject();
            parsedState = RemoteConfigState.defaults;
        }
    }

    public static void applyConfig() {
        RemoteConfigState result;
        synchronized (RemoteConfigManager.class) {
            if (parsedState == null) {
                parseConfig();
            }
            result = parsedState;
        }
        report(result);
    }

    /**
     * Takes the config of a later backend response and reports it as resultState.
     */
    public static void apply(JSONObject response, RemoteConfigState resultState) {
        synchronized (RemoteConfigManager.class) {
            loadLocal();
            if (response != null && response.optJSONObject("remote_config") != null) {
                config = response.getJSONObject("remote_config");
            }
        }
        report(resultState);
    }

    /**
     * The wait for the backend, begun at startMillis, has run out: if nothing has been reported
     * yet, the defaults are.
     */
    public static void onTimeout(long startMillis) {
        synchronized (RemoteConfigManager.class) {
            if (state != null) {
                return;
            }
            loadLocal();
            System.out.println("RemoteConfig>> timed out after " + (System.currentTimeMillis() - startMillis) + " ms, using defaults");
        }
        report(RemoteConfigState.defaults);
    }

    public static void report(RemoteConfigState resultState) {
        ArrayList<RemoteConfigListener> toTell = new ArrayList<>();
        synchronized (RemoteConfigManager.class) {
            if (state == null) {
                state = resultState;
                toTell.addAll(listeners);
                listeners.clear();
            } else if (listener != null) {
                toTell.add(listener);
            }
        }
        for (RemoteConfigListener l : toTell) {
            l.onRemoteConfigFetched(resultState);
        }
    }

    public static void setProvider(String remoteConfigProvider) {
        provider = remoteConfigProvider;
    }

    public static void setListener(RemoteConfigListener remoteConfigListener) {
        listener = remoteConfigListener;
    }

    public static void addListener(RemoteConfigListener remoteConfigListener) {
        RemoteConfigState result;
        synchronized (RemoteConfigManager.class) {
            result = state;
            if (result == null) {
                listeners.add(remoteConfigListener);
                return;
            }
        }
        remoteConfigListener.onRemoteConfigFetched(result);
    }

    /**
     * The value as text (JSON text for objects and arrays), or defaultValue.
     */
    public static synchronized String getValue(String key, String defaultValue) {
        if (config.has(key)) {
            return String.valueOf(config.get(key));
        }
        if (defaults != null && defaults.has(key)) {
            return String.valueOf(defaults.get(key));
        }
        return defaultValue;
    }

    public static JSONObject getJSONObject(String key, JSONObject defaultValue) {
        String value = getValue(key, null);
        if (value == null) {
            return defaultValue;
        }
        try {
            return new JSONObject(value);
        } catch (Exception e) {
            e.printStackTrace();
            return defaultValue;
        }
    }

    /**
     * Every key with its value as text, defaults first, then the server's over them.
     */
    public static synchronized DictionaryKeyValue getAllValues() {
        DictionaryKeyValue values = new DictionaryKeyValue();
        if (defaults != null) {
            for (Iterator<String> keys = defaults.keys(); keys.hasNext(); ) {
                String key = keys.next();
                values.put(key, String.valueOf(defaults.get(key)));
            }
        }
        for (Iterator<String> keys = config.keys(); keys.hasNext(); ) {
            String key = keys.next();
            values.put(key, String.valueOf(config.get(key)));
        }
        return values;
    }
}
