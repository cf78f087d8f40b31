/*
 * schedule queues one unique WorkManager job, which runs doWork after one minute with the request
 * parameters as its input data. A later schedule replaces a job still queued, and
 * cancelPendingFetch removes it. doWork posts those parameters, tags the JSON reply and hands it
 * to ExtensionManager's cache.
 */
package com.taltavik.riextensions;

import android.content.Context;

import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.taltavik.riextensions.utilities.Utility;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Fetches the backend response in the background after the request at start failed, and caches
 * it marked "isFetchedByWorker", so the next start can use it.
 */
public class ServerResponseFetchWorkerTask extends Worker {

    public static final String WORK_NAME = "server_response_fetch_worker";
    public static final long FETCH_DELAY_MS = 60000L;

    public ServerResponseFetchWorkerTask(Context context, WorkerParameters params) {
        super(context, params);
    }

    /**
     * A fresh response is at hand: a fetch still waiting is cancelled.
     */
    public static void cancelPendingFetch(Context context) {
        WorkManager.getInstance(context).cancelUniqueWork(WORK_NAME);
    }

    public static void schedule(Context context, String requestParams) {
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(ServerResponseFetchWorkerTask.class)
                .setInitialDelay(FETCH_DELAY_MS, TimeUnit.MILLISECONDS)
                .setInputData(new Data.Builder().putString("requestParams", requestParams).build())
                .build();
        // Because of REPLACE, repeated failures at start leave at most one fetch pending, and the
        // parameters of the latest request win.
        WorkManager.getInstance(context).enqueueUniqueWork(WORK_NAME, ExistingWorkPolicy.REPLACE, request);
    }

    @Override
    public Result doWork() {
        try {
            String response = Utility.requestUrl("https://backend.example/BackendManager/BackendManager.php", getInputData().getString("requestParams"), "POST");
            // A null reply counts as failure. WorkManager does not rerun work that returns
            // failure, unlike work that returns retry.
            if (response == null) {
                return Result.failure();
            }
            JSONObject json = new JSONObject(response);
            json.put("isFetchedByWorker", true);
            // Stores the time of the fetch, in epoch milliseconds, next to the worker flag.
            json.put("response_timestamp", System.currentTimeMillis());
            ExtensionManager.cacheServerResponse(json.toString());
            return Result.success();
        } catch (Exception e) {
            e.printStackTrace();
            return Result.failure();
        }
    }
}
