package com.taltavik.riextensions.remoteConfig;

/**
 * Told when RemoteConfigManager has a config: the server's, or its local defaults.
 */
public interface RemoteConfigListener {
    void onRemoteConfigFetched(RemoteConfigManager.RemoteConfigState state);
}
