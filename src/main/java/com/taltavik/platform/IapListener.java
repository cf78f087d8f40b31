/*
 * Singleton that IAP calls back with pending purchases; registerPendingListener hooks it in. Each
 * batch is processed on a new thread. Entries without details are skipped; the rest remove ads and
 * are credited through InformationCenter after mapping the store id back with
 * IAPManager.storeToProductIds, which requires IAPManager.initIdMaps to have run. Each credited
 * purchase is then acknowledged and either consumed or recorded in Storage.
 */
package com.taltavik.platform;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.riextensions.iap.IAP;
import com.taltavik.riextensions.iap.PendingIAPInfo;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValueTyped;

public class IapListener implements IAP.PendingPurchases
{
    public static IapListener instance;

    public static IapListener getInstance()
    {
        if(instance == null)
            instance = new IapListener();
        return instance;
    }

   public static void registerPendingListener()
    {
        IAP.setPendingPurchaseListener(getInstance());
    }
    
    @Override
    public void onPendingPurchases(final DictionaryKeyValueTyped pendingPurchases)
    {
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    Object []keys = pendingPurchases.keys();
                    for(int i=0; i<keys.length; i++)
                    {
                        PendingIAPInfo info = (PendingIAPInfo) pendingPurchases.get((String) keys[i]);
                        // Entries with null or empty details are skipped and left untouched.
                        if(info.details == null || info.details.size() <= 0) continue;
                        {
                            // Ads are removed for every processed pending purchase, whatever the
                            // product.
                            Game.removeAds();

                            InformationCenter.onProductPurchased((String) IAPManager.storeToProductIds.get(info.productId));
                            IAP.acknowledgePurchase(info.purchase.token);
                     
                            // Consumables are consumed so they can be bought again; other
                            // purchases are saved in Storage under their store id with "true".
                            if(info.consumable)
                                IAP.consumePurchase(info.purchase);
                            else
                                Storage.saveValue(info.productId, "true");
                     
                     
                                // The dialog appears only outside gameplay, and its id comes from
                                // hashing the product id.
                                if(!(GameManager.currentView instanceof ViewGameplay))
                                PlatformService.showOkDialog(PlatformService.hashString(info.purchase.productId),"Success", "Your Purchase of "+info.purchase.productId+
                                        " is Complete, If Rewards are not received, re-purchase the same pack again to automatically get the rewards without paying");
                     
                            System.out.println("Pending Purchase Complete ... "+info.productId);
                        }
                    }
                } catch (Exception e) { e.printStackTrace(); }
            }
        }).start();
    }
}
