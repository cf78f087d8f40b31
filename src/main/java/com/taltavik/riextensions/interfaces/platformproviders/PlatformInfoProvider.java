package com.taltavik.riextensions.interfaces.platformproviders;

import java.util.Map;

/**
 * Device and installation facts that go with every backend request.
 */
public interface PlatformInfoProvider {
    String getDeviceID();

    /**
     * The id of this installation, or null where the platform has none.
     */
    String getInstallationID();

    Map getExtraParameters();
}
