// Stand-in for the consent (GDPR) SDK: told the user's consent choice.
package com.taltavik.riextensions.privacy;

public interface ConsentListener {
    void onConsentGranted();

    void onConsentDenied();
}
