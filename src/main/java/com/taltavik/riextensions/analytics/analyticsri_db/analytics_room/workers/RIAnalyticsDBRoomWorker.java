/*
 * Runs the event database upload as WorkManager work. schedule packs the upload settings into
 * input Data and enqueues a unique one-time request. doWork unpacks them, opens the shared
 * database through RIAnalyticsDBManager and sends RIAnalyticsDBUploadTask batches in a loop. The
 * loop stops when a batch fails, a short batch arrives, uploadAll is off or the worker is stopped.
 * The batch count, event count, start and end times, the last task's info and any error go into a
 * JSON record, saved to preferences under the work id.
 */
package com.taltavik.riextensions.analytics.analyticsri_db.analytics_room.workers;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.taltavik.ext_gamemanager.PlatformService;
import com.taltavik.riextensions.analytics.analyticsri_db.analytics_room.RIAnalyticEventDB;
import com.taltavik.riextensions.analytics.analyticsri_db.analytics_room.utils.RIAnalyticsDBManager;
import com.taltavik.riextensions.analytics.analyticsri_db.analytics_room.utils.RIAnalyticsDBUploadTask;
import com.taltavik.riextensions.analytics.analyticsri_db.analytics_room.utils.RIAnalyticsDBUploadTaskResult;
import com.taltavik.riextensions.utilities.Utility;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Uploads the events database in the background, batch after batch, workerDelayMs apart. What it
 * did is stored in the worker info preferences under its work id, where
 * RIAnalyticsAgentRoomDBClient.logWorkerInfo reads it.
 */
public class RIAnalyticsDBRoomWorker extends Worker {

    public RIAnalyticsDBRoomWorker(Context context, WorkerParameters params) {
        super(context, params);
    }

    /**
     * replaceExisting replaces a pending work of the same name instead of keeping it; uploadAll
     * keeps uploading until the database is empty, otherwise one batch is sent.
     */
    public static void schedule(Context context, String workName, String initiator, String extraInfo, long delayMs, String endpoint, long workerDelayMs, int batchSize, boolean replaceExisting, boolean uploadAll) {
        Data input = new Data.Builder()
                .putString("initiator", initiator)
                .putString("extraInfo", extraInfo)
                .putString("endpoint", endpoint)
                .putLong("workerDelayMs", workerDelayMs)
                .putInt("batchSize", batchSize)
                .putBoolean("uploadAll", uploadAll)
                .build();
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(RIAnalyticsDBRoomWorker.class)
                .setInitialDelay(delayMs, TimeUnit.MILLISECONDS)
                .setInputData(input)
                .build();
        // Work is unique by workName. KEEP leaves a pending request of that name in place and
        // drops this one; REPLACE cancels the old one and enqueues this one.
        WorkManager.getInstance(context).enqueueUniqueWork(workName, replaceExisting ? ExistingWorkPolicy.REPLACE : ExistingWorkPolicy.KEEP, request);
    }

    @Override
    public Result doWork() {
        Data input = getInputData();
        String initiator = input.getString("initiator");
        String extraInfo = input.getString("extraInfo");
        String endpoint = input.getString("endpoint");
        long workerDelayMs = input.getLong("workerDelayMs", 0);
        // Defaults for missing keys: no pause between batches, 1000 events per batch, and a single
        // batch.
        int batchSize = input.getInt("batchSize", 1000);
        boolean uploadAll = input.getBoolean("uploadAll", false);

        JSONObject info = new JSONObject();
        int batches = 0;
        int uploaded = 0;
        boolean successful = true;
        try {
            info.put("initiator", initiator);
            info.put("startTime", System.currentTimeMillis());
            RIAnalyticEventDB database = RIAnalyticsDBManager.getInstance(getApplicationContext()).getDatabase();
            // A stopped worker (cancelled, or replaced by a newer one) sends no more batches.
            while (!isStopped()) {
                // A new task each round gives each batch its own task info, and lastTask holds
                // only the final round's.
                RIAnalyticsDBUploadTask task = new RIAnalyticsDBUploadTask(database, Utility.getUploadSettings(), getId().toString());
                RIAnalyticsDBUploadTaskResult result = task.upload(batchSize, endpoint, initiator, extraInfo);
                batches++;
                info.put("lastTask", task.getTaskInfo());
                if (!result.isSuccessful()) {
                    successful = false;
                    break;
                }
                // A failed batch counts toward batches but not toward uploaded. Example: with
                // batchSize 1000 and uploadAll set, batches of 1000, 1000 and 400 upload 2400
                // events in 3 batches. The loop stops because 400 < 1000.
                uploaded += result.eventCount;
                // A short batch means the database is now empty.
                if (!uploadAll || result.eventCount < batchSize) {
                    break;
                }
                // Sleeps on the worker thread between batches. isStopped is checked again only
                // after the sleep ends.
                PlatformService.sleep(workerDelayMs);
            }
        } catch (Exception e) {
            // Any exception, including one from JSONObject.put, marks the run as failed, but the
            // record below is still written.
            successful = false;
            try {
                info.put("error", "" + e.getMessage());
            } catch (Exception ignored) {
            }
        }

        try {
            info.put("batches", batches);
            info.put("eventsUploaded", uploaded);
            info.put("endTime", System.currentTimeMillis());
            SharedPreferences preferences = Utility.getWorkerInfoPreferences();
            // apply writes in the background. The key is this request's work id, so each request
            // keeps its own entry.
            preferences.edit().putString(getId().toString(), info.toString()).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // WorkManager does not retry a failure result. Rows that were not uploaded stay in the
        // database for a later scheduled run.
        return successful ? Result.success() : Result.failure();
    }
}
