// Stand-in for androidx.work ListenableWorker: base of workers, with the Result they return.
package androidx.work;

import android.content.Context;

import java.util.UUID;

public abstract class ListenableWorker {
    private final Context context;
    private final WorkerParameters params;
    private volatile boolean stopped;

    public ListenableWorker(Context context, WorkerParameters params) {
        this.context = context;
        this.params = params;
    }

    public final Context getApplicationContext() {
        return context;
    }

    public final UUID getId() {
        return params.id;
    }

    public final Data getInputData() {
        return params.inputData;
    }

    public final boolean isStopped() {
        return stopped;
    }

    /**
     * Only sets the flag; the library's stop also calls onStopped, which this stub does not have.
     */
    final void stop() {
        stopped = true;
    }

    public abstract static class Result {
        Result() {
        }

        public static Result success() {
            return new Success();
        }

        public static Result failure() {
            return new Failure();
        }

        static final class Success extends Result {
        }

        static final class Failure extends Result {
        }
    }
}
