package com.taltavik.riextensions.interfaces.platformproviders;

/**
 * The platform's install referrer provider.
 */
public interface InstallReferrerProvider {
    void init();
}
