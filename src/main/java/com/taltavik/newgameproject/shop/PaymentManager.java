package com.taltavik.newgameproject.shop;

import com.badlogic.gdx.Gdx;

/**
 * Receives the store's answer for a payment. Only the billing service's success code grants the
 * product; any other code (the desktop path reports 101) grants nothing and ends the pending
 * purchase.
 */
public class PaymentManager {

    /**
     * The billing service's success response code (Play Billing's OK).
     */
    public static final int RESULT_OK = 0;

    public static void onPurchaseResult(final PaymentInformation paymentInfo, final int resultCode) {
        // The store answers on its own thread; the grant runs on the render thread.
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                Information information = InformationCenter.getInformation(paymentInfo.productId);
                if (information != null)
                    information.onPurchaseResult(resultCode, resultCode == RESULT_OK ? null : "Purchase failed: " + resultCode);
                if (resultCode == RESULT_OK && information != null) {
                    information.onPurchaseSuccess();
                } else {
                    ShopManagerV2.onPurchaseCancelled();
                }
            }
        });
    }

    public static void resetStatics() {
    }

    public static void deallocateStatic() {
    }
}
