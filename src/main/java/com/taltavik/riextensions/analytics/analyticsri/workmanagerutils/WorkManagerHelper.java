package com.taltavik.riextensions.analytics.analyticsri.workmanagerutils;

import android.content.Context;

import androidx.work.WorkManager;

import com.taltavik.riextensions.ExtensionManager;

/**
 * Gets WorkManager ready off the main thread and keeps its list of finished work short.
 */
public class WorkManagerHelper {

    /**
     * Creates the WorkManager instance, so the analytics workers do not pay for it later.
     */
    public static void prepare() {
        WorkManager.getInstance((Context) ExtensionManager.activity);
    }

    /**
     * Drops finished work from earlier runs.
     */
    public static void pruneWork() {
        WorkManager.getInstance((Context) ExtensionManager.activity).pruneWork();
    }
}
