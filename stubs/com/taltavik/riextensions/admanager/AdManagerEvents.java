// Stand-in for the ad network SDK: the events an ad manager reports to the game (none are sent here).
package com.taltavik.riextensions.admanager;

public interface AdManagerEvents {
    void onAdReady();

    void onReturnFromAdEvent();

    void onAdDownloadEvent2(String adDownloadEvent);

    void onAdSkipped();

    void onAdStarted();

    void onAdShown();

    void onAdDownloadFailed2(String adName);
}
