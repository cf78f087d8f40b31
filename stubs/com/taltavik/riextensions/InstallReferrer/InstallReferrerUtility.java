// Stand-in for the Play Install Referrer library: there is no referrer, the campaign is "NA".
package com.taltavik.riextensions.InstallReferrer;

public class InstallReferrerUtility {
    public static InstallReferrerUtility instance;

    public static InstallReferrerUtility getInstance() {
        if (instance == null) {
            instance = new InstallReferrerUtility();
        }
        return instance;
    }

    public static void init() {
    }

    public String getCampaign() {
        return "NA";
    }
}
