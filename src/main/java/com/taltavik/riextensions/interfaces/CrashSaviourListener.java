package com.taltavik.riextensions.interfaces;

/**
 * Registered by the game to hear of crashes the extension catches; ExtensionManager drops it when
 * a new activity is created.
 */
public interface CrashSaviourListener {
}
