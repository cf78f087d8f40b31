package com.taltavik.riextensions;

import org.json.JSONObject;

/**
 * Fetches the backend response again every refetch interval ("backend_refetch_interval" seconds
 * in the response, default 30 minutes) while the app is in the foreground. The timer restarts
 * after each refetch.
 */
public class BackEndManagerResponseUpdateThread extends Thread {
    public static final long DEFAULT_INTERVAL_MILLIS = 30 * 60 * 1000L;

    public long intervalMillis;
    public volatile long elapsedMillis;
    public volatile boolean paused;

    public BackEndManagerResponseUpdateThread(JSONObject serverResponse) {
        super("backend_update");
        intervalMillis = DEFAULT_INTERVAL_MILLIS;
        if (serverResponse != null && serverResponse.has("backend_refetch_interval")) {
            intervalMillis = serverResponse.optLong("backend_refetch_interval", DEFAULT_INTERVAL_MILLIS / 1000) * 1000;
        }
        setDaemon(true);
    }

    @Override
    public void run() {
        try {
            while (!isInterrupted()) {
                Thread.sleep(1000);
                if (paused) {
                    continue;
                }
                elapsedMillis += 1000;
                if (elapsedMillis >= intervalMillis) {
                    elapsedMillis = 0;
                    ExtensionManager.refetchServerResponse("backend_update_thread");
                }
            }
        } catch (InterruptedException e) {
            // interrupt() ends the thread.
        }
    }

    public void resetTimer() {
        elapsedMillis = 0;
    }

    public void onPause() {
        paused = true;
    }

    public void onStart() {
        paused = false;
    }
}
