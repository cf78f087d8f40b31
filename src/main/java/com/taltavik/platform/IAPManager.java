/*
 * Maps game product ids to store ids and back, and runs store purchases and purchase queries on
 * background threads. initIdMaps must run before getProductIds or purchase, because both read
 * productToStoreIds, which starts out null. purchase sets the shared purchaseInProgress flag and
 * answers at once with code 101 in debug or desktop builds. Otherwise it starts one worker thread
 * that buys, consumes and reports to PaymentManager, and that thread clears the flag.
 * checkPurchase queries an existing purchase on its own thread and notifies a listener.
 */
package com.taltavik.platform;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.taltavik.IAPPurchaseListener;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.newgameproject.shop.PaymentInformation;
import com.taltavik.newgameproject.shop.PaymentManager;
import com.taltavik.riextensions.iap.IAP;
import com.taltavik.riextensions.iap.IAPPurchase;
import com.taltavik.riextensions.iap.PendingIAPInfo;
import com.taltavik.riextensions.iap.billing.IAPPurchaseResponse;

public class IAPManager
{
    public static DictionaryKeyValue productToStoreIds, storeToProductIds;
    public static boolean purchaseInProgress = false;

    public static boolean isAdsRemoved()
    {
        // The flag is stored as a string and defaults to "false" when absent; parseBoolean gives
        // true only for "true", ignoring case.
        return Boolean.parseBoolean(Storage.getValue("REMOVE_ADS", "false"));
    }

    public static String[] getProductIds()
    {
       // The keys are the game-side product ids, in the order DictionaryKeyValue.keys() returns
       // them.
       Object []keys = productToStoreIds.keys();
       String[] ret = new String[keys.length];

       for(int i=0; i<ret.length; i++)
        {
            ret[i] = (String) keys[i];
            Debug.print("IAP=> getIapIds "+ret[i]);
        }

        return ret;
    }

    public static void initIdMaps()
    {
        productToStoreIds = new DictionaryKeyValue();
        storeToProductIds = new DictionaryKeyValue();

        // Both maps must stay mirror images. For example, CoinPack1 goes to quickcoinpack here,
        // and quickcoinpack goes back to CoinPack1 below, which IapListener uses to credit pending
        // purchases. A new product needs an entry in both maps.
        productToStoreIds.put("CoinPack1", "quickcoinpack");
        productToStoreIds.put("percent60offcoinpack", "percent60offcoinpack");
        productToStoreIds.put("percent90offcoinpack", "quickcoinpack1");

        storeToProductIds.put("quickcoinpack", "CoinPack1");
        storeToProductIds.put("percent60offcoinpack", "percent60offcoinpack");
        storeToProductIds.put("quickcoinpack1", "percent90offcoinpack");
    }

    /**
     * Holds the most recent worker so that a second purchase is refused while it is still alive.
     */
    public static Thread purchaseThread;
    public static void purchase(final PaymentInformation paymentInfo, final String productId)
    {
        purchaseInProgress = true;
        // debug builds and desktop skip the store
        if(Debug.debugMode || PlatformService.isDesktop())
        {
          // Reports code 101 straight to PaymentManager without contacting the store.
          PaymentManager.onPurchaseResult(paymentInfo, 101);
          purchaseInProgress = false;
          return;
        }

        // Returns with purchaseInProgress still true; the running thread is left to clear it.
        if(purchaseThread != null)
            if(purchaseThread.isAlive()) return;

        // The store id is looked up with paymentInfo.productId; an unmapped id yields a null
        // storeId.
        final String storeId = (String) productToStoreIds.get(paymentInfo.productId);
        Debug.print("IAP request made : "+storeId, (short) 1);

        try
        {
            purchaseThread = new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        try
                        {
                            // Packs the store id with the product information and payment details
                            // into the same PendingIAPInfo type that IapListener later receives.
                            final PendingIAPInfo info = new PendingIAPInfo(storeId, InformationCenter.getInformation(paymentInfo.productId), InformationCenter.getPaymentDetails(paymentInfo));
                            IAPPurchaseResponse resp = IAP.purchaseProduct(storeId, info, false);
                            final IAPPurchase purchase = resp.purchase;
                            int res = resp.responseCode;

                            Debug.print(" IAPResponse = "+res);

                            // PaymentManager is called only when the store returned a purchase;
                            // with a null purchase, only the preferences reset and the flag clear
                            // run.
                            if(purchase != null)
                            {
                                // The purchase is attached before consuming, so PaymentManager
                                // sees it alongside the response code.
                                paymentInfo.setPurchase(purchase);
                                IAP.consumePurchase(purchase);
                                PaymentManager.onPurchaseResult(paymentInfo, res);
                            }

                            PlatformService.resetPreferences();
                            purchaseInProgress = false;
                        }
                        catch (Exception e)
                        {
                            // The exception path repeats the reset and flag clear, so a failed
                            // purchase does not block later ones.
                            PlatformService.resetPreferences();
                            purchaseInProgress = false;
                            e.printStackTrace();
                        }
                    }
                    catch (Throwable e)
                    {
                        e.printStackTrace();
                    }
                }
            });
            purchaseThread.start();

            // Runs on the calling thread right after the worker starts, passing half the world
            // width and height.
            PlatformService.setStoredInt(GameManager.worldWidth / 2, GameManager.worldHeight / 2);
        }
        catch (Exception e)
        {
            // Reached if creating or starting the thread fails; the flag is cleared because no
            // worker exists to clear it.
            purchaseInProgress = false;
            e.printStackTrace();
        }
        catch (Error e)
        {
            purchaseInProgress = false;
            e.printStackTrace();
        }
        catch (Throwable e)
        {
            purchaseInProgress = false;
            e.printStackTrace();
        }
    }

    public static void checkPurchase(final String productId, final IAPPurchaseListener listener, final boolean consume)
    {
        // On desktop the product is reported as purchased immediately, without a store query.
        if(Gdx.app.getType() == Application.ApplicationType.Desktop)
        {
            if(listener != null) listener.onPurchaseResult(productId);
            return;
        }
        
        try
        {
            new Thread(new Runnable() 
            {
                @Override
                public void run() 
                {
                    try  
                    { 
                        try
                        {
                            // The consume argument is passed to the query and also decides below
                            // whether the purchase is consumed.
                            IAPPurchaseResponse resp = IAP.queryPurchase(productId, consume, true);
                            IAPPurchase purchase = resp.purchase;
                            int res = resp.responseCode;

                            Debug.print(" IAPResponse = "+res);

                            if(purchase != null)
                            {
                                if(consume)
                                    IAP.consumePurchase(purchase);

                                // The listener fires only when a purchase exists, and it runs on
                                // this worker thread, not on the render thread.
                                if(listener != null)
                                    listener.onPurchaseResult(productId);
                                PlatformService.resetPreferences();
                            }
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                    catch (Throwable e)
                    {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
        catch (Throwable e)
        {
            e.printStackTrace();
        }
    }
}
