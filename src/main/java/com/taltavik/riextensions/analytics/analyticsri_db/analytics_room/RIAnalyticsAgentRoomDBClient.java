/*
 * Stores analytics events in a Room database, uploads them in batches, and migrates events from an
 * older cache file that holds one event per line. initialize reads the config and creates the
 * executors. On initExecutor it recovers a leftover temp file and starts the migration.
 * logEventInternal inserts each event on logExecutor. requestUpload runs an upload task, and after
 * a successful upload it queues the migration again on initExecutor. All state is static and
 * shared. Logging and uploads do nothing until initialize sets initialized, and after close they
 * stop again.
 */
package com.taltavik.riextensions.analytics.analyticsri_db.analytics_room;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.taltavik.ext_gamemanager.PlatformService;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.InitTracker;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.analytics.analyticsri.RIAnalyticsDebug;
import com.taltavik.riextensions.analytics.analyticsri.RIEventJSON;
import com.taltavik.riextensions.analytics.analyticsri.compression.Base64EncoderAndroid;
import com.taltavik.riextensions.analytics.analyticsri.workmanagerutils.WorkManagerHelper;
import com.taltavik.riextensions.analytics.analyticsri_db.analytics_room.utils.RIAnalyticsDBCustomDataUploadTask;
import com.taltavik.riextensions.analytics.analyticsri_db.analytics_room.utils.RIAnalyticsDBManager;
import com.taltavik.riextensions.analytics.analyticsri_db.analytics_room.utils.RIAnalyticsDBUploadTask;
import com.taltavik.riextensions.analytics.analyticsri_db.analytics_room.utils.RIAnalyticsDBUploadTaskResult;
import com.taltavik.riextensions.analytics.analyticsri_db.analytics_room.workers.RIAnalyticsDBRoomWorker;
import com.taltavik.riextensions.analytics.analyticsri_db.analytics_room.workers.RIAnalyticsMigrationUploadWorker;
import com.taltavik.riextensions.remoteConfig.AppInitializeConfig;
import com.taltavik.riextensions.utilities.Storage;
import com.taltavik.riextensions.utilities.Utility;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class RIAnalyticsAgentRoomDBClient {

    public static RIAnalyticEventDB eventDatabase;
    public static RIAnalyticsDBAccessor accessor = null;
    /**
     * Loaded from storage during initialize and advanced only on logExecutor, so event numbers
     * follow the order the events were submitted.
     */
    public static int eventCounter;
    public static boolean initialized = false;
    public static ExecutorService initExecutor;
    public static ExecutorService uploadExecutor, criticalExecutor,logExecutor;
    /**
     * The default is replaced by the configured batch size during initialize. It caps both
     * migration batches and how many uploaded-report lines are read.
     */
    public static int batchSize = 1000;
    /**
     * workerDelayMs paces migration batches and spaces auto uploads; accumulatedTime and
     * lastTickTime form the auto-upload timer used by checkAutoUpload.
     */
    public static long workerDelayMs, accumulatedTime, lastTickTime;
    public static String endpoint;
    /**
     * Mirrors the last window-focus state and is passed to logWorkerInfo as hasWindowFocus; close
     * and restartUploadTimer set it to true.
     */
    public static boolean uploadPending;
    public static Base64EncoderAndroid base64Encoder;

    /**
     * Once true, processCachedReport and migrateCachedReports return at once. It is set only when
     * the cache file is missing, empty, or drained.
     */
    public static boolean migrationDone = false;

    /**
     * Sends the given raw event lines with requestInitiator "init". Any exception gives false, so
     * the caller keeps the cache unchanged for a later retry.
     */
    public static boolean uploadInitialBatch(List<String> eventJSON) {
        try{
            DictionaryKeyValue extraInfo = Utility.getExtraInfo(false);
            extraInfo.put("requestInitiator","init");
            String extraInfoString = Utility.toJSONString(extraInfo);

            RIAnalyticsDBCustomDataUploadTask task = new RIAnalyticsDBCustomDataUploadTask(base64Encoder, Utility.getUploadSettings(), null);
            RIAnalyticsDBUploadTaskResult result = task.upload(eventJSON, endpoint, "init", extraInfoString);
            return result.isSuccessful();
        }
        catch (Exception ignored){
        }
        return false;
    }

    /**
     * Example with batchSize 1000 and 2500 new lines: the first 1000 are uploaded and the cache is
     * rewritten with the 1500 unread lines, then the method recurses. The next 1000 go the same
     * way. The last 500 leave an empty cache, so migrationDone is set. If an upload fails the file
     * stays as it was, nothing recurses, and migrationDone stays false.
     */
    public static void processCachedReport(HashSet<String> allEventsInRoomDB, String file_key)throws Exception {

        if(migrationDone){
            return;
        }

        //read the cached file events.
        File cacheFile = Gdx.files.local(file_key).file();
        // A missing or empty cache means there is nothing to migrate.
        if(!cacheFile.exists() || cacheFile.length() == 0){
            migrationDone = true;
            return;
        }
        String cacheFilePath = cacheFile.getPath();

        //read the cache file line by line.
        String eventString_cached;
        BufferedReader br = new BufferedReader(new FileReader(cacheFilePath));
        List<String> eventStringBatch = new ArrayList<>();
        boolean uploadSuccessful = false;
        // Stays true only if the loop reads to end of file; a full batch breaks out early and
        // clears it.
        boolean reachedEnd = true;
        try{
            while ((eventString_cached = br.readLine())!=null){
                //skip events already listed in the uploaded report.
                if(!allEventsInRoomDB.contains(eventString_cached)){
                    eventStringBatch.add(eventString_cached);
                }
                // Lines skipped as already uploaded do not count, so a batch always holds
                // batchSize new lines before it is sent.
                if(eventStringBatch.size() >= batchSize){
                    //Upload the Batch & Also rewrite the cache file.
                    uploadSuccessful = uploadBatchAndRewrite(eventStringBatch, br);
                    eventStringBatch.clear();

                    // Pauses between batches for the configured worker delay.
                    PlatformService.sleep(workerDelayMs);
                    reachedEnd = false;
                    break;
                }
            }
            // Reached with a non-empty batch only when the file ended before the batch filled,
            // since a full batch is cleared before the break.
            if(!eventStringBatch.isEmpty()){
                uploadSuccessful = uploadBatchAndRewrite(eventStringBatch, br);
                PlatformService.sleep(workerDelayMs);
            }
            else if(reachedEnd){
                //every remaining line was already uploaded, so the cache is rewritten as empty.
                rewriteCacheFile(br);
            }
        }
        finally{
            // Closed only after the rewrite has drained the rest of this reader.
            br.close();
        }
        // Checks the fixed cache name, not file_key, because the rewrite always writes to that
        // name.
        File remainingCacheFile = Gdx.files.local("analyticsReport_cached").file();
        if(remainingCacheFile.length()>0){
            if(uploadSuccessful){
                processCachedReport(allEventsInRoomDB, "analyticsReport_cached");
            }
        }
        else{
            migrationDone = true;
            // The uploaded report only served to skip duplicates, so it is removed once the cache
            // is empty.
            Gdx.files.local("analyticsReport_uploaded").delete();
        }
    }

    public static void migrateCachedReportsNow(){
        migrateCachedReports();
    }

    public static int getEventCounter(){
        return eventCounter;
    }

    public static int nextEventCounter(){
        // Post-increment: it returns the old value, so callers read the new one with
        // getEventCounter.
        return eventCounter++;
    }

    public static RIAnalyticsDBAccessor getAccessor(){
        return accessor;
    }

    public static void setUploadScheduleTime(long timeStamp){
        storeUploadScheduleTime(timeStamp);
    }

    public static int getBatchSize() {
        return batchSize;
    }

    public static String getEndpoint(){
        return endpoint;
    }

    public static ExecutorService getInitExecutor(){
        return initExecutor;
    }

    /**
     * Copies every unread line of br into a temp file, deletes the cache, then moves the temp file
     * into its place. If the write fails the temp file is deleted and the cache is left alone. If
     * the old cache can't be deleted, the full temp file stays on disk, and initialize moves it
     * into place on its next run.
     */
    public static void rewriteCacheFile(BufferedReader br)throws Exception{
        //re-write the temp with existing events in cache.
        try{
            FileHandle cacheFile = Gdx.files.local("analyticsReport_cached_temp");
            cacheFile.parent().mkdirs();
            // FileWriter truncates any temp file left over from an earlier attempt.
            BufferedWriter bw = new BufferedWriter(new FileWriter(cacheFile.file().getPath()));
            String eventString_cached;
            while ((eventString_cached = br.readLine()) != null){
                bw.write(eventString_cached);
                bw.newLine();
            }
            bw.close();
        }
        catch (Exception e){
            Gdx.files.local("analyticsReport_cached_temp").delete();
            throw new Exception("Could not write temp cache file");
        }

        //delete the old file.
        boolean isDeleted = Gdx.files.local("analyticsReport_cached").delete();
        if(!isDeleted){
            throw new Exception("Could not delete old cache file");
        }

        try{
            //move the temp file in place of the cache file.
            Gdx.files.local("analyticsReport_cached_temp").moveTo(Gdx.files.local("analyticsReport_cached"));
            //delete the temp file if it is still there.
            isDeleted = !Gdx.files.local("analyticsReport_cached_temp").exists() || Gdx.files.local("analyticsReport_cached_temp").delete();
            if(!isDeleted){
                throw new Exception("Could not delete temp cache file");
            }
        }
        catch (Exception ignored){
            throw new Exception("Error Moving temp cache file");
        }
    }

    /**
     * Returns at most batchSize lines of the given file. A missing file gives an empty list, and a
     * read error also gives an empty list, dropping any lines already read. Strings are interned
     * so that equal lines share one instance.
     */
    public static List<String> readReportLines(String alreadyReportsFile)
    {
        List<String> lines = new ArrayList<>();
        File alreadyUploadedReportsFile = Gdx.files.local(alreadyReportsFile).file();
        if(alreadyUploadedReportsFile.exists())
        {
            try (BufferedReader bufferedReader = new BufferedReader(new FileReader(alreadyUploadedReportsFile.getPath()))) {
                String line;
                while ((line= bufferedReader.readLine())!=null){
                    lines.add(line.intern());
                    if(lines.size()>=batchSize){
                        break;
                    }
                }
            } catch (Exception ignored) {
                ignored.printStackTrace();
                return new ArrayList<>();
            }
        }
        return lines;
    }
    /**
     * Order matters here. The config values are set before the migration job is queued, because
     * the migration uses endpoint, batchSize and workerDelayMs. initialized is set before
     * requestUpload, which returns early while it is false. Any exception, such as a non-numeric
     * stored counter, logs an exception event and marks the init as failed with initialized still
     * false.
     */
    public static void initialize(){
        try {

            InitTracker.begin("ri_analytics_db_client");

            if (!AppInitializeConfig.getInstance().isDBAnalyticsEnabled()) {
                InitTracker.end("ri_analytics_db_client", InitTracker.status.disabled);
                initialized = false;
                return;
            }

            initExecutor = Executors.newSingleThreadExecutor();
            base64Encoder = new Base64EncoderAndroid();
            batchSize = AppInitializeConfig.getInstance().getDBUploadBatchSize();
            workerDelayMs = AppInitializeConfig.getInstance().getDBWorkerDelay();
            endpoint = AppInitializeConfig.getInstance().getDBUploadEndpoint();

            //if cache migration is enabled.
            if(!AppInitializeConfig.getInstance().isCacheMigrationDisabled()){

                initExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        WorkManagerHelper.prepare();

                        try{
                            //move a leftover temp file in place of the cache file.
                            FileHandle cacheFile_temp = Gdx.files.local("analyticsReport_cached_temp");
                            // A temp file remains when a rewrite deleted the cache but could not
                            // move the temp file. Moving it restores the unread events.
                            if(cacheFile_temp.exists()){
                                boolean moved = false;
                                try{
                                    cacheFile_temp.moveTo(Gdx.files.local("analyticsReport_cached"));
                                    moved = true;
                                }
                                catch (Exception ignored){
                                }
                                catch (Error er){
                                    // On an Error the temp file is deleted before rethrowing; on
                                    // an Exception it is kept for the next start.
                                    cacheFile_temp.delete();
                                    throw er;
                                }
                                //the temp file is kept if it could not be moved.
                                if(moved){
                                    cacheFile_temp.delete();
                                }
                            }
                        }
                        catch (Exception e){
                            e.printStackTrace();
                        }

                        FileHandle cacheFile = Gdx.files.local("analyticsReport_cached");
                        // Migration runs only for a non-empty cache. It is scheduled as a worker
                        // and also run here on initExecutor.
                        if(cacheFile.exists() && cacheFile.file().length()>0){
                            String json = Utility.toJSONString(Utility.getExtraInfo(false));
                            RIAnalyticsMigrationUploadWorker.schedule((Context) ExtensionManager.activity, AppInitializeConfig.getInstance().getDBUploadEndpoint(),json, AppInitializeConfig.getInstance().getDBUploadBatchSize(), AppInitializeConfig.getInstance().getDBWorkerDelay());
                            migrateCachedReportsNow();
                        }

                    }
                });
            }

            eventDatabase = RIAnalyticsDBManager.getInstance((Context) ExtensionManager.activity).getDatabase();
            accessor = eventDatabase.getAccessor();
            // Falls back to the older key "EVENT_COUNTER" and then to "0".
            eventCounter = Integer.parseInt(Storage.getValue("globalEventCounter_db_room", Storage.getValue("EVENT_COUNTER", "0")));
            criticalExecutor = Executors.newSingleThreadExecutor();
            // Ordinary uploads may run up to five at a time; critical uploads and log inserts each
            // get their own single thread.
            uploadExecutor = Executors.newFixedThreadPool(5);
            logExecutor = Executors.newSingleThreadExecutor();
            logWorkerInfo("init", uploadPending);
            initialized = true;
            InitTracker.end("ri_analytics_db_client", InitTracker.status.success);
            requestUpload("init");
        }
        catch (Exception ex) {
            DictionaryKeyValue params = new DictionaryKeyValue();
            params.put("reason", ex.getMessage());
            AnalyticsManager.logEvent("db_analytics_client_exception", params, false);
            InitTracker.end("ri_analytics_db_client",InitTracker.status.failed);
        }
    }

    /**
     * Clearing initialized makes later log and upload calls return early.
     */
    public static void close() throws IOException {
        uploadPending = true;
        initialized = false;
        RIAnalyticsDBManager.close();
    }

    /**
     * Reports each WorkManager entry of unique work "analytics_db_worker", adding the info stored
     * in preferences under its id for finished or running workers. Those ids are dropped from
     * allEntries. The stored entries left over, which WorkManager no longer lists, are reported
     * with state "NA" and removed from preferences. The report is logged as an event, then
     * finished work is pruned. The get() call blocks until WorkManager answers.
     */
    public static void logWorkerInfo(String place, boolean hasWindowFocus){
        try{

            SharedPreferences sharedPreferences = Utility.getWorkerInfoPreferences();
            Map<String, ?> allEntries = sharedPreferences.getAll();
            HashMap<String,String> runningWorkers = new HashMap<>();
            DictionaryKeyValue workerInfoMap = new DictionaryKeyValue();
            workerInfoMap.put("total_workers", 0);

            int workerCount = 0;
            List<WorkInfo> workInfoList = WorkManager.getInstance((Context) ExtensionManager.activity).getWorkInfosForUniqueWork("analytics_db_worker").get();
            for(int i=0;i<workInfoList.size();i++){
                WorkInfo workInfo = workInfoList.get(i);
                JSONObject workerInfo = new JSONObject();
                workerInfo.put("state",workInfo.getState());
                if(workInfo.getState()==WorkInfo.State.SUCCEEDED || workInfo.getState()==WorkInfo.State.FAILED){
                    String key = String.valueOf(workInfo.getId());
                    workerInfo.put("info",sharedPreferences.getString(key,"{}"));
                }
                else if(workInfo.getState() == WorkInfo.State.RUNNING){
                    String key = String.valueOf(workInfo.getId());
                    workerInfo.put("info",sharedPreferences.getString(key,"{}"));
                    runningWorkers.put(key,key);
                }
                workerInfoMap.put(workInfo.getId().toString(), workerInfo);
                workerCount++;
                allEntries.remove(workInfo.getId().toString());
            }
            for(Object key:allEntries.keySet()){
                JSONObject workerInfo = new JSONObject();
                String workerKey = (String)key;
                if(!runningWorkers.containsKey(workerKey)){
                    workerInfo.put("state","NA");//not available.
                    workerInfo.put("info", sharedPreferences.getString(workerKey, "{}"));
                    workerInfoMap.put(workerKey,workerInfo);
                    sharedPreferences.edit().remove(workerKey).apply();
                }
            }
            workerInfoMap.put("total_workers",workerCount);
            workerInfoMap.put("place", place);
            workerInfoMap.put("hasWindowFocus", hasWindowFocus);

            AnalyticsManager.logEvent("db_workerInfoUpdated", workerInfoMap, false);

            WorkManager.getInstance((Context) ExtensionManager.activity).pruneWork();
        }
        catch (Exception ignored){
            ignored.printStackTrace();
        }
    }

    public static void logEvent(String eventName, Map<String, String> params, String eventOffset){
        logEventInternal(eventName, params, eventOffset,false);
    }

    /**
     * Synchronized, so concurrent callers queue their events one at a time. The JSON is built on
     * the caller's thread with eventNum -1, and logExecutor later sets the real number. Events
     * logged before initialization or after close are dropped.
     */
    public static synchronized void logEventInternal(final String eventName, final Map<String, String> params, final String eventOffset, boolean waitForEventLog){
        if (!initialized) {
            RIAnalyticsDebug.log("Agent not initialized, unable to log event","RIAnalyticsAgent");
            return;
        }
        if (eventName == null) {
            RIAnalyticsDebug.log("Event Name is null, unable to log event","RIAnalyticsAgent");
            return;
        }

        Map<String, String> eventParams;
        if (params == null) {
            eventParams = new HashMap<>();
            eventParams.put("params", "passed null");
            RIAnalyticsDebug.log("parameters passed to log event were null","RIAnalyticsAgent");
        }
        else{
            eventParams = params;
        }

        try{

            RIEventJSON riEventJSON = new RIEventJSON(-1,eventName,eventParams);
            final JSONObject eventJson = riEventJSON.getEventJson();
            // A supplied offset replaces the one RIEventJSON computed.
            if(eventOffset!=null){
                eventJson.put("eventOffset",eventOffset);
            }

            final boolean[] eventLogged = {false};

            logExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        
                        // Example: a stored counter of 41 becomes 42, "42" is saved, and the event
                        // gets eventNum 42, so the first event from a fresh "0" is numbered 1.
                        RIAnalyticsAgentRoomDBClient.nextEventCounter();
                        Storage.saveValue("globalEventCounter_db_room", "" + RIAnalyticsAgentRoomDBClient.getEventCounter());

                        eventJson.put("eventNum", RIAnalyticsAgentRoomDBClient.getEventCounter());

                        long startTime = System.currentTimeMillis();

                        //add the event to the database.
                        RIAnalyticsAgentRoomDBClient.getAccessor().insert(new RIAnalyticEventsTableRow(eventJson.toString()));

                        long endTime = System.currentTimeMillis();

                        if (RIAnalyticsDebug.isLoggingEnabled()) {
                            RIAnalyticsDebug.log("Log Event Scheduled[took " + (endTime - startTime) + " ms]" + eventJson, "DATABASE_ROOM");
                        }

                        // Critical events start an upload right after their insert, on the
                        // critical executor.
                        if(AnalyticsManager.isCriticalEvent(eventName)){
                            requestUpload("criticalEvent");
                        }

                        eventLogged[0] = true;
                    }
                    catch (Exception ignored){
                        // Set on failure too, so a waiting caller stops polling.
                        eventLogged[0] = true;
                        ignored.printStackTrace();
                    }
                }
            });

            if(waitForEventLog){
                //wait up to 200 ms for the event to be logged.
                final int delay = 2;
                final int maxTime = 200;
                int timeWaited = 0;
                // Polls every 2 ms, about 100 checks, and returns after 200 ms even if the event
                // has not been logged.
                while (timeWaited<maxTime){
                    if(eventLogged[0]){
                        break;
                    }
                    timeWaited+=delay;
                    PlatformService.sleep(delay);
                }
            }
        }
        catch (Exception er){
            er.printStackTrace();
        }

    }

    public static void logDebug(String x){
        if(AppInitializeConfig.getInstance().isDBDebugLogEnabled()){
            System.out.println("DBRoomClient>> "+x);
        }
    }
    public static void storeUploadScheduleTime(long timestamp){
        Storage.saveValue("RIAnalyticsDBUploadScheduleTime", ""+timestamp);
    }

    /**
     * Schedules the exit upload before closing the database that the upload reads.
     */
    public static void flush(){
        RIAnalyticsAgentRoomDBClient.onExit();
        try
        {
            RIAnalyticsAgentRoomDBClient.eventDatabase.close();
        } catch (Exception ex){
            ex.printStackTrace();
        }
    }

    public static void onExit()
    {
        // Passes hasFocus false so that scheduleUpload takes its upload branch.
        if(initialized){
            scheduleUpload(false,true);
        }
    }

    public static void onWindowFocusChanged(boolean hasFocus){
        // Gaining focus only updates this flag; only losing focus starts uploads.
        RIAnalyticsAgentRoomDBClient.uploadPending = hasFocus;
        if(initialized){
            scheduleUpload(hasFocus,false);
        }
    }

    /**
     * On losing focus it starts an upload in the process and also schedules a WorkManager worker
     * with a 1000 ms delay. The immediate upload always uses the initiator "onWindowFocusChanged",
     * while the logged place and the worker's extra info tell onExit apart.
     */
    public static void scheduleUpload(boolean hasFocus, boolean onExit) {

        if(!initialized){
            return;
        }

        if (!hasFocus){

            requestUpload("onWindowFocusChanged");

            DictionaryKeyValue params = new DictionaryKeyValue();
            params.put("place",onExit ? "onExit" : "onWindowFocusChanged");
            params.put("delayMs", 1000L);
            AnalyticsManager.logEvent("db_worker_scheduled", params, false);

            DictionaryKeyValue json = Utility.getWorkerExtraInfo();
            json.put("requestInitiator", onExit ? "onExit" : "onWindowFocusChanged");
            String tempJson = Utility.toJSONString(json);
            RIAnalyticsDBRoomWorker.schedule((Context) ExtensionManager.activity, "analytics_db_worker", "onWindowFocusChanged", tempJson, 1000L, endpoint, RIAnalyticsAgentRoomDBClient.workerDelayMs, batchSize, true, true);

            logWorkerInfo("onWindowFocusChanged", uploadPending);
        }
    }

    public static boolean uploadBatchAndRewrite(List<String> eventStringBatch, BufferedReader br) throws Exception
    {
        // The cache is rewritten only after a successful upload, so the lines of a failed batch
        // stay in the file.
        boolean uploadSuccessful = uploadInitialBatch(eventStringBatch);
        if(uploadSuccessful){
            rewriteCacheFile(br);
        }
        return uploadSuccessful;
    }

    /**
     * Builds the skip set from the uploaded report and drains the cache. On completion it notifies
     * the migration worker. Errors are caught as well as exceptions, so a failure is reported as
     * an event instead of ending the initExecutor task.
     */
    public static void migrateCachedReports() {
        try{
            if(migrationDone){
                return;
            }
            //load the already uploaded events from the uploaded report.
            List<String> allEventsInRoomDB = readReportLines("analyticsReport_uploaded");
            HashSet<String> allEventsInRoomDBHashSet = new HashSet<>();
            for(int i=0;i<allEventsInRoomDB.size();i++){
                allEventsInRoomDBHashSet.add(allEventsInRoomDB.get(i).intern());
            }
            processCachedReport(allEventsInRoomDBHashSet, "analyticsReport_cached");

            if(migrationDone){
                RIAnalyticsMigrationUploadWorker.onMigrationComplete((Context) ExtensionManager.activity);
            }
        }
        catch (Error | Exception ae){
            DictionaryKeyValue dk = new DictionaryKeyValue();
            dk.put("reason", ae.getMessage());
            AnalyticsManager.dispatchEvent("ri_migrationDataUploadError",dk,ExtensionManager.inForeground,true);
            ae.printStackTrace();
        }
    }

    /**
     * Critical uploads go to their own single thread, so they do not wait behind the pool of
     * ordinary uploads.
     */
    public static void requestUpload(final String initiator) {
        if(!initialized){
            return;
        }
        logDebug("Upload Request Received..."+initiator);

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    if(AppInitializeConfig.getInstance().isDBWorkerInfoLoggingEnabled()){
                        logWorkerInfo(initiator,uploadPending);
                    }

                    // Saves the start time, which checkAutoUpload reads to space automatic
                    // uploads.
                    setUploadScheduleTime(System.currentTimeMillis());

                    DictionaryKeyValue extraInfo = Utility.getExtraInfo(false);
                    extraInfo.put("requestInitiator",initiator);
                    String extraInfoString = Utility.toJSONString(extraInfo);

                    RIAnalyticsDBUploadTask task = new RIAnalyticsDBUploadTask(RIAnalyticsDBManager.getInstance((Context) ExtensionManager.activity).getDatabase(), Utility.getUploadSettings(),null);
                    RIAnalyticsDBUploadTaskResult result = task.upload(getBatchSize(), getEndpoint(), initiator,extraInfoString);

                    if(AppInitializeConfig.getInstance().isDBWorkerInfoLoggingEnabled()){
                        DictionaryKeyValue params = new DictionaryKeyValue();
                        params.put("isSuccessful", result.isSuccessful());
                        params.put("taskInfo",task.getTaskInfo());
                        AnalyticsManager.logEvent("ri_db_uploadTaskInfoUpdated", params, false);
                    }

                    Storage.saveValue("last_executed_task_info",task.getTaskInfo().toString());
                    if(result.isSuccessful()){
                        // After a successful upload the migration is queued on initExecutor; once
                        // migrationDone is set it returns at once.
                        getInitExecutor().execute(new Runnable() {
                            @Override
                            public void run() {
                                migrateCachedReportsNow();
                            }
                        });
                    }
                }
                catch (Exception ignored){
                    ignored.printStackTrace();
                }
            }
        };

        if(initiator.equals("criticalEvent")){
            criticalExecutor.execute(runnable);
        }
        else{
            uploadExecutor.execute(runnable);
        }
    }

    public static void restartUploadTimer(long time){
        uploadPending = true;
        accumulatedTime = 0;
        lastTickTime = time;
    }

    /**
     * The interval accumulates from wall-clock ticks, with abs keeping backward clock jumps from
     * subtracting time. Example: with interval 30000 and workerDelayMs 10000, an upload scheduled
     * 4000 ms earlier gives delta 4000. Then accumulatedTime drops by 6000 to 24000, so the next
     * attempt comes about 6000 ms later. In the background the timer resets without uploading.
     */
    public static void checkAutoUpload() {
        try {
            if(!initialized){
                return;
            }
            if (AppInitializeConfig.getInstance().getDBAutoUploadInterval() > 0.0F) {
                long current = System.currentTimeMillis();
                accumulatedTime += Math.abs(current - lastTickTime);
                lastTickTime = current;

                if (accumulatedTime >= AppInitializeConfig.getInstance().getDBAutoUploadInterval()) {
                    long delta = Math.abs(current-Long.parseLong(Storage.getValue("RIAnalyticsDBUploadScheduleTime", "0")));
                    if(delta<workerDelayMs){
                        //can't upload yet, will try later.
                        long oldDelta = accumulatedTime;
                        accumulatedTime -= (workerDelayMs - delta);
                        logDebug("Skipping Auto update, Adjusting threshold to "+(workerDelayMs - delta)+"old delta : "+oldDelta+" new delta : "+accumulatedTime);
                        return;
                    }
                    accumulatedTime = 0;
                    if(ExtensionManager.inForeground){
                        requestUpload("auto");
                    }
                }
            }
        }
        catch (Exception ignored) {
        }
    }
}
