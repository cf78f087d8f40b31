// Stand-in for androidx.work WorkManager: runs unique one-time work in this process on a scheduled
// thread pool (no persistence across runs, no constraints).
package androidx.work;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public final class WorkManager {
    private static WorkManager instance;

    private final Context context;
    private final ScheduledExecutorService executor = Executors.newScheduledThreadPool(2, r -> {
        Thread t = new Thread(r, "WorkManager");
        t.setDaemon(true);
        return t;
    });
    private final Map<String, List<Work>> uniqueWork = new HashMap<>();

    private WorkManager(Context context) {
        this.context = context;
    }

    public static synchronized WorkManager getInstance(Context context) {
        if (instance == null) {
            instance = new WorkManager(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return instance;
    }

    /**
     * Returns nothing, where the library returns an Operation; the work runs on this two-thread
     * pool in this process and is lost when the process ends.
     */
    public synchronized void enqueueUniqueWork(String name, ExistingWorkPolicy policy, OneTimeWorkRequest request) {
        List<Work> works = uniqueWork.computeIfAbsent(name, k -> new ArrayList<>());
        for (Work work : works) {
            if (!work.state.isFinished()) {
                if (policy == ExistingWorkPolicy.KEEP) {
                    return;
                }
                work.cancel();
            }
        }
        Work work = new Work(request);
        works.add(work);
        work.schedule(request.initialDelayMs);
    }

    public synchronized void cancelUniqueWork(String name) {
        List<Work> works = uniqueWork.get(name);
        if (works != null) {
            for (Work work : works) {
                work.cancel();
            }
        }
    }

    /**
     * Hands back an already completed plain Future, where the library returns a ListenableFuture.
     */
    public synchronized Future<List<WorkInfo>> getWorkInfosForUniqueWork(String name) {
        List<WorkInfo> infos = new ArrayList<>();
        List<Work> works = uniqueWork.get(name);
        if (works != null) {
            for (Work work : works) {
                infos.add(new WorkInfo(work.request.id, work.state));
            }
        }
        return CompletableFuture.completedFuture(infos);
    }

    /** Forgets finished work. */
    public synchronized void pruneWork() {
        for (List<Work> works : uniqueWork.values()) {
            for (Iterator<Work> it = works.iterator(); it.hasNext(); ) {
                if (it.next().state.isFinished()) {
                    it.remove();
                }
            }
        }
    }

    private final class Work implements Runnable {
        final OneTimeWorkRequest request;
        volatile WorkInfo.State state = WorkInfo.State.ENQUEUED;
        volatile Worker worker;
        ScheduledFuture<?> future;

        Work(OneTimeWorkRequest request) {
            this.request = request;
        }

        void schedule(long delayMs) {
            future = executor.schedule(this, delayMs, TimeUnit.MILLISECONDS);
        }

        void cancel() {
            if (!state.isFinished()) {
                state = WorkInfo.State.CANCELLED;
                if (future != null) {
                    future.cancel(false);
                }
                if (worker != null) {
                    worker.stop();
                }
            }
        }

        @Override
        public void run() {
            if (state != WorkInfo.State.ENQUEUED) {
                return;
            }
            state = WorkInfo.State.RUNNING;
            ListenableWorker.Result result;
            try {
                worker = request.workerClass.getConstructor(Context.class, WorkerParameters.class)
                        .newInstance(context, new WorkerParameters(request.id, request.inputData));
                if (state == WorkInfo.State.CANCELLED) {
                    worker.stop(); // cancelled while it was being made
                }
                result = worker.doWork();
            } catch (Throwable t) {
                result = ListenableWorker.Result.failure();
            }
            synchronized (WorkManager.this) {
                if (state != WorkInfo.State.RUNNING) {
                    return;
                }
                // Any result other than Success, or a thrown exception, ends as FAILED; this
                // stub's Result has no retry, which the library offers.
                state = result instanceof ListenableWorker.Result.Success ? WorkInfo.State.SUCCEEDED : WorkInfo.State.FAILED;
            }
        }
    }
}
