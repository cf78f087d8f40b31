// Stand-in for androidx.work ExistingWorkPolicy: what enqueueing unique work does with earlier work of the name.
package androidx.work;

public enum ExistingWorkPolicy {
    REPLACE, KEEP
}
