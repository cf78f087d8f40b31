package com.taltavik.riextensions.interfaces.platformproviders;

/**
 * The platform's dynamic config (server-driven offers) provider.
 */
public interface DynamicConfig {
    void onCreate();

    void init();

    /**
     * Reads the offers from the server response.
     */
    void fetch();
}
