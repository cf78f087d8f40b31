// Stand-in for the SDK's native Android dialog: none is ever showing.
package com.taltavik.riextensions.ui.dialogbox.implementations;

public class AndroidDialogbox {
    public static boolean isShowing = false;
}
