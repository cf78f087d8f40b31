// Stand-in for the consent (GDPR) SDK: consent counts as resolved; the choice passed in is kept.
package com.taltavik.riextensions.privacy;

public class GDPR {
    public static boolean consent;

    public static void init() {
    }

    public static boolean isConsentResolved() {
        return true;
    }

    public static void setConsent(boolean granted) {
        consent = granted;
    }
}
