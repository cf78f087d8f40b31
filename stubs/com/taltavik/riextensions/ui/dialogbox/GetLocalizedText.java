// Stand-in for the SDK's native dialogs: supplies localized dialog texts (none are shown here).
package com.taltavik.riextensions.ui.dialogbox;

public interface GetLocalizedText {
}
