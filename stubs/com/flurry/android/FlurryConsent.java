// Stand-in for Flurry's consent holder: nothing reads it here.
package com.flurry.android;

import java.util.Map;

public class FlurryConsent {
    public FlurryConsent(boolean isGdprScope, Map<String, String> consentStrings) {
    }
}
