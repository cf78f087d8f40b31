// Stand-in for the SDK's promo web view: none is ever open.
package com.taltavik.riextensions.ui.webView.implementations;

public class PromoAdView {
    public static PromoAdView instance;

    public void dismiss() {
        instance = null;
    }
}
