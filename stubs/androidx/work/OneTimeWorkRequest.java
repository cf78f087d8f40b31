// Stand-in for androidx.work OneTimeWorkRequest: a worker class to run once, after a delay, with input.
package androidx.work;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

public final class OneTimeWorkRequest {
    final UUID id = UUID.randomUUID();
    final Class<? extends Worker> workerClass;
    final long initialDelayMs;
    final Data inputData;

    OneTimeWorkRequest(Builder builder) {
        workerClass = builder.workerClass;
        initialDelayMs = builder.initialDelayMs;
        inputData = builder.inputData;
    }

    public static final class Builder {
        private final Class<? extends Worker> workerClass;
        private long initialDelayMs;
        private Data inputData = new Data.Builder().build();

        /**
         * Accepts only Worker subclasses, where the library's builder takes any ListenableWorker
         * subclass.
         */
        public Builder(Class<? extends Worker> workerClass) {
            this.workerClass = workerClass;
        }

        public Builder setInitialDelay(long duration, TimeUnit unit) {
            initialDelayMs = unit.toMillis(duration);
            return this;
        }

        public Builder setInputData(Data inputData) {
            this.inputData = inputData;
            return this;
        }

        public OneTimeWorkRequest build() {
            return new OneTimeWorkRequest(this);
        }
    }
}
