// Stand-in for the consent (GDPR) SDK's dialog: no dialog is shown.
package com.taltavik.riextensions.privacy;

public class ConsentDialogue {
    public static void init() {
    }

    public static void load() {
    }
}
