/*
 * Runs RIAnalyticsAgentRoomDBClient.migrateCachedReports again as delayed WorkManager work.
 * schedule enqueues one unique request MIGRATION_DELAY_MS ahead, carrying the upload settings.
 * doWork returns at once if migrationDone is already set. Otherwise it fills the client's static
 * endpoint, batch size, delay and encoder when they are unset, runs the migration, and reports
 * success based on migrationDone. onMigrationComplete cancels the pending request by its name.
 */
package com.taltavik.riextensions.analytics.analyticsri_db.analytics_room.workers;

import android.content.Context;

import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.taltavik.riextensions.analytics.analyticsri.compression.Base64EncoderAndroid;
import com.taltavik.riextensions.analytics.analyticsri_db.analytics_room.RIAnalyticsAgentRoomDBClient;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Backs up the upload of the old cached report file: if the migration started at launch has not
 * finished MIGRATION_DELAY_MS later, this worker runs it again. It is cancelled when the
 * migration completes.
 */
public class RIAnalyticsMigrationUploadWorker extends Worker {

    public static final String WORK_NAME = "analytics_migration_worker";
    public static final long MIGRATION_DELAY_MS = 60000L;

    /**
     * Set by init so that onMigrationComplete can still reach WorkManager when it is given a null
     * context.
     */
    public static Context appContext;

    public RIAnalyticsMigrationUploadWorker(Context context, WorkerParameters params) {
        super(context, params);
    }

    public static void init(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * A migration worker already waiting is kept.
     */
    public static void schedule(Context context, String endpoint, String extraInfo, int batchSize, long workerDelayMs) {
        Data input = new Data.Builder()
                .putString("endpoint", endpoint)
                .putString("extraInfo", extraInfo)
                .putInt("batchSize", batchSize)
                .putLong("workerDelayMs", workerDelayMs)
                .build();
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(RIAnalyticsMigrationUploadWorker.class)
                .setInitialDelay(MIGRATION_DELAY_MS, TimeUnit.MILLISECONDS)
                .setInputData(input)
                .build();
        // With KEEP, later schedule calls add nothing while a request named WORK_NAME is pending,
        // so repeated launches do not stack up workers.
        WorkManager.getInstance(context).enqueueUniqueWork(WORK_NAME, ExistingWorkPolicy.KEEP, request);
    }

    public static void onMigrationComplete(Context context) {
        WorkManager.getInstance(context != null ? context : appContext).cancelUniqueWork(WORK_NAME);
    }

    /**
     * The migration runs on the client's init executor when there is one, so it never overlaps the
     * migration passes queued there.
     */
    @Override
    public Result doWork() {
        // A worker that fires after the migration has already finished in this process does
        // nothing.
        if (RIAnalyticsAgentRoomDBClient.migrationDone) {
            return Result.success();
        }
        Data input = getInputData();
        // The client's settings are taken from the input only when endpoint is null, so values the
        // client has already set are not overwritten. batchSize keeps its current value if the key
        // is missing.
        if (RIAnalyticsAgentRoomDBClient.endpoint == null) {
            RIAnalyticsAgentRoomDBClient.endpoint = input.getString("endpoint");
            RIAnalyticsAgentRoomDBClient.batchSize = input.getInt("batchSize", RIAnalyticsAgentRoomDBClient.batchSize);
            RIAnalyticsAgentRoomDBClient.workerDelayMs = input.getLong("workerDelayMs", 0);
        }
        if (RIAnalyticsAgentRoomDBClient.base64Encoder == null) {
            RIAnalyticsAgentRoomDBClient.base64Encoder = new Base64EncoderAndroid();
        }
        try {
            // Future.get blocks this worker until the submitted migration ends and rethrows its
            // exception wrapped in ExecutionException, which is caught below.
            ExecutorService initExecutor = RIAnalyticsAgentRoomDBClient.getInitExecutor();
            if (initExecutor != null && !initExecutor.isShutdown()) {
                initExecutor.submit(new Runnable() {
                    @Override
                    public void run() {
                        RIAnalyticsAgentRoomDBClient.migrateCachedReports();
                    }
                }).get();
            } else {
                RIAnalyticsAgentRoomDBClient.migrateCachedReports();
            }
        } catch (Exception e) {
            // Errors are only printed. The result depends on migrationDone alone.
            e.printStackTrace();
        }
        return RIAnalyticsAgentRoomDBClient.migrationDone ? Result.success() : Result.failure();
    }
}
