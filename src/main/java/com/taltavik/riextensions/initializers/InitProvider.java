/*
 * Static factories, each returning a new anonymous provider that forwards to the extension's own
 * managers. Dynamic config init and fetch go to DynamicConfigManager, billing init to IAP.init,
 * and install referrer init to InstallReferrerUtility.init. Platform info comes from Utility and
 * JVM system properties. The onCreate methods do nothing.
 */
package com.taltavik.riextensions.initializers;

import com.taltavik.riextensions.InstallReferrer.InstallReferrerUtility;
import com.taltavik.riextensions.iap.IAP;
import com.taltavik.riextensions.interfaces.platformproviders.Ads;
import com.taltavik.riextensions.interfaces.platformproviders.DynamicConfig;
import com.taltavik.riextensions.interfaces.platformproviders.Iap;
import com.taltavik.riextensions.interfaces.platformproviders.InstallReferrerProvider;
import com.taltavik.riextensions.interfaces.platformproviders.PlatformInfoProvider;
import com.taltavik.riextensions.pushmessage.dynamicConfig.DynamicConfigManager;
import com.taltavik.riextensions.utilities.Utility;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands out the providers that connect the extension to the SDK's services.
 */
public class InitProvider {

    public static Ads getAds() {
        // Ads declares no methods, so an empty implementation is enough.
        return new Ads() {
        };
    }

    public static DynamicConfig getDynamicConfig() {
        return new DynamicConfig() {
            @Override
            public void onCreate() {
            }

            @Override
            public void init() {
                // init clears the offer and spot tables, and fetch reads offers from the stored
                // server response. Calling init after fetch throws away the offers already read.
                DynamicConfigManager.init();
            }

            @Override
            public void fetch() {
                DynamicConfigManager.initialize();
            }
        };
    }

    public static Iap getIap() {
        return new Iap() {
            @Override
            public void onCreate() {
            }

            @Override
            public void init() {
                IAP.init();
            }
        };
    }

    public static InstallReferrerProvider getInstallReferrer() {
        return new InstallReferrerProvider() {
            @Override
            public void init() {
                InstallReferrerUtility.init();
            }
        };
    }

    public static PlatformInfoProvider getPlatformInfo() {
        return new PlatformInfoProvider() {
            @Override
            public String getDeviceID() {
                return Utility.getDeviceUID();
            }

            @Override
            public String getInstallationID() {
                // This platform has no installation id, which PlatformInfoProvider allows by
                // returning null.
                return null;
            }

            @Override
            public Map getExtraParameters() {
                // Raw Map of the JVM's os.name and os.version properties. System.getProperty
                // returns null for either one if it is absent.
                Map params = new HashMap();
                params.put("osName", System.getProperty("os.name"));
                params.put("osVersion", System.getProperty("os.version"));
                return params;
            }
        };
    }
}
