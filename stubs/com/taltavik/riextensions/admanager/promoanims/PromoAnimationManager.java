// Stand-in for the ad network SDK's promo animations: none are loaded.
package com.taltavik.riextensions.admanager.promoanims;

public class PromoAnimationManager {
    public static void init() {
    }
}
