package com.taltavik.riextensions.interfaces.platformproviders;

/**
 * The platform's billing provider.
 */
public interface Iap {
    void onCreate();

    void init();
}
