/*
 * Bridges the dynamic IAP config manager to the game's screens and wallet. Manager callbacks
 * create one DynamicIAPClient per product id in productClients and add the ones to show now to
 * clients. Each frame, paintClients calls refresh, which clears clients when the view changes and
 * drops those whose product is purchased, then draws the rest. Touches reach the same list through
 * onTouch, and reward dictionaries are credited by fulfillPurchase. All state is static, so reset
 * rebuilds it and registers a new listener instance.
 */
package com.taltavik.newgameproject.dynamicConfig;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.newgameproject.shop.PaymentInformation;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Storage;
import com.taltavik.riextensions.iap.IAPPurchase;
import com.taltavik.riextensions.pushmessage.dynamicConfig.DynamicConfigManager;
import com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.DynamicIAPProduct;
import com.taltavik.riextensions.utilities.Utility;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

/////////////////////////////////////////////////
//	DYNAMIC CONFIG Client Handler
/////////////////////////////////////////////////
public class DynamicConfigClient extends DynamicConfigManager implements DynamicConfigManager.DynamicConfigListener {

    /**
     * Clients shown on the current view; cleared on every view change.
     */
    public static ArrayList clients = new ArrayList();
    /**
     * Every client created so far, keyed by product id and kept across view changes, so a product
     * that reappears reuses its client.
     */
    public static DictionaryKeyValue productClients = new DictionaryKeyValue();
    /**
     * Set while onTouch walks the clients and cleared when it finishes.
     */
    public static boolean isProcessing = false;
    public static String currentSpot;
    public static int lastViewId = -1;
    /**
     * When true, paintClients neither refreshes nor draws.
     */
    public static boolean disabled = false;
    public DynamicConfigClient() {

    }

    //
    // Log
    //
    public static void log(String s) {
        Debug.print("<<DynamicConfigClient>> " + s);
    }


    //
    // Update
    //
    public static void refresh() {
        // For view id -1 the else branch resets the index and empties the list.
        if (GameManager.currentView.getViewId() != -1) {
            // If view has changed then reset last view pushed handelers
            if (lastViewId != GameManager.currentView.getViewId()) {
                currentIndex = -1;
                lastViewId = GameManager.currentView.getViewId();
                clients.clear();
            }

            // getSpot maps the view id to a spot name; views without a spot skip the update and
            // purchase cleanup.
            currentSpot = getSpot(GameManager.currentView.getViewId());
            if (currentSpot == null) {
                return;
            }

            if (!clients.isEmpty()) {
                // An explicit iterator is used so clients can be removed while walking the list.
                Iterator<DynamicIAPClient> iterator = ((ArrayList<DynamicIAPClient>) clients).iterator();
                while (iterator.hasNext()) {
                    DynamicIAPClient client = iterator.next();
                    client.update();
                    // Clients whose product has reached PURCHASED are dropped after their update.
                    if (client.getProductWith(true) != null && client.getProductWith(true).productState == DynamicIAPProduct.State.PURCHASED) {
                        iterator.remove();
                    }
                }
            }
        } else {
            currentIndex = -1;
            clients.clear();
        }

    }


    //
    // Reward fulfilment
    //
    public static void fulfillPurchase(DynamicIAPProduct iapProduct, DictionaryKeyValue rewardList, boolean fromStore, int source) {
        // Keys are copied into a String array first so each can be compared by name.
        Object[] tempKeyArray = rewardList.keys();
        String[] keyArray = new String[tempKeyArray.length];
        for (int i = 0; i < tempKeyArray.length; i++) {
            keyArray[i] = (String) tempKeyArray[i];
        }


        System.out.println("Dynamic Purchase fullFillPurchase ");
        for (int i = 0; i < keyArray.length; i++) {
            String value = (String) rewardList.get(keyArray[i]);
            new PaymentInformation(1);
            // Example: {coins: 500, removeAds: x, gun7: y} adds 500 coins and logs the source,
            // removes ads, and stores isUnlocked_gun7 = true. A non-numeric coins value makes
            // parseInt throw out of this method.
            if (keyArray[i].equalsIgnoreCase("coins")) {
                int coins = Integer.parseInt(value);
                PlayerWallet.add(coins, 1);
                ScoreManager.logCurrencySource("dynamicIAP", coins, "NA", "NA");
            } else if (keyArray[i].equalsIgnoreCase("removeAds")) {
                Game.removeAds();
            } else {
                Storage.saveValue("isUnlocked_" + keyArray[i], "true");
            }
        }


    }

    //
    // To show message
    //
    public static void showMessage(String title, String msg, int duration) {
        // Delegates to the asynchronous version so the caller is not held up by its waits.
        showMessageAsync(title, msg, duration);
    }

    //
    // Factory reset
    //
    public static void reset() {
        // DictionaryKeyValue
        clients = new ArrayList();
        productClients = new DictionaryKeyValue();
        currentSpot = null;

        // Reset flags
        isProcessing = false;

        lastViewId = -1;

        // Register a fresh client with the config manager
        setListener(new DynamicConfigClient());
    }


    //
    // To Check whether product is showing or not
    //
    public static boolean hasShowingProduct() {
        // True only when some client's product is SHOWING and has no linkedData. Any exception
        // while checking yields false.
        if (clients == null) {
            return false;
        }
        try {
            for (int i = 0; i < clients.size(); i++) {
                if (((DynamicIAPClient) (clients.get(i))).product != null && ((DynamicIAPClient) (clients.get(i))).product.linkedData == null && ((DynamicIAPClient) (clients.get(i))).product.productState == DynamicIAPProduct.State.SHOWING) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    //
    // OnTouch
    //
    public static boolean onTouch(int x, int y) {
        boolean consumed = false;
        if (!isProcessing) {
            // Every client is offered the touch, even after one has consumed it; the result is
            // true if any did.
            for (DynamicIAPClient client : (ArrayList<DynamicIAPClient>) clients)
            {
                isProcessing = true;
                if (client.handleTouch(x, y)) {
                    consumed = true;
                }
            }
        }
        isProcessing = false;
        return consumed;
    }

    //
    // Paint
    //
    public static void paintClients(PolygonSpriteBatch ex) {
        if (disabled) {
            return;
        }
        // Refreshing first keeps the list in step with view changes before anything is drawn.
        refresh();
        if (!clients.isEmpty()) {
            for (DynamicIAPClient client : (ArrayList<DynamicIAPClient>) clients) {
                // onShown is called on every frame for each client, just before it paints.
                client.onShown();
                client.paint(ex);
            }
        }
    }


    //
    // Other Methods
    //

    //
    // On Config Changed
    //
    @Override
    public void onConfigReceived(JSONObject config) {
    }


    //
    // OnDynamicIAPReady
    //
    @Override
    public void onDynamicIAPReady(DynamicIAPProduct product, boolean required) {
        try {
            log("onDynamicIAPReady");
            // A known product id reuses its stored client and is shown at once.
            if (productClients.containsKey(product.id)) {
                DynamicIAPClient client = (DynamicIAPClient) productClients.get(product.id);
                clients.add(client);
                // SHOWING products log an impression; any other state logs a sticker impression.
                if (client.product.productState == DynamicIAPProduct.State.SHOWING) {
                    product.logEvent(DynamicIAPProduct.EVENTS.IMPRESSION, product.id);
                } else {
                    product.logEvent(DynamicIAPProduct.EVENTS.STICKER_IMPRESSION, product.id);
                }
            } else if (!required && !productClients.containsKey(product.id)) {
                DynamicIAPClient client = new DynamicIAPClient(product);
                productClients.put(product.id, client);
                clients.add(client);
                if (client.product.productState == DynamicIAPProduct.State.SHOWING) {
                    product.logEvent(DynamicIAPProduct.EVENTS.IMPRESSION, product.id);
                } else {
                    product.logEvent(DynamicIAPProduct.EVENTS.STICKER_IMPRESSION, product.id);
                }
            } else {
                // A new required product is registered, but it is added to clients only if its
                // metadata spot list contains currentSpot. The loop returns after the first match.
                DynamicIAPClient client = new DynamicIAPClient(product);
                productClients.put(product.id, client);
                if (product.metadata != null && product.metadata.get("spot") != null) {
                    String[] spot = (String[]) product.metadata.get("spot");
                    //for specific spots
                    for (int i = 0; i < spot.length; i++) {
                        if (spot[i].equals(currentSpot)) {
                            clients.add(client);
                            if (client.product.productState == DynamicIAPProduct.State.SHOWING) {
                                product.logEvent(DynamicIAPProduct.EVENTS.IMPRESSION, product.id);
                            } else {
                                product.logEvent(DynamicIAPProduct.EVENTS.STICKER_IMPRESSION, product.id);
                            }
                            return;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    //
    // On Purhcase Completed
    //
    @Override
    public void onPurchaseCompleted(DynamicIAPProduct product, String purchaseData) {
        PlatformService.hideProgressDialog();
        if (product != null) {
            // Every client whose product id matches shows its reward popup and clears the shared
            // showing flag.
            for (DynamicIAPClient client : (ArrayList<DynamicIAPClient>) clients) {
                if (client.getProduct().id.equals(product.id)) {
                    client.showRewardPopup();
                    DynamicIAPClient.showing = false;
                }
            }
        }

    }

    //
    // on Purchase Received
    //
    @Override
    public boolean onPurchaseReceived(DynamicIAPProduct product, IAPPurchase iapPurchase) {
        // The product handles the purchase itself, and false is returned in every case.
        product.handlePurchase(iapPurchase);

        PlatformService.hideProgressDialog();
        return false;
    }

    @Override
    public void onPurchaseFailed(DynamicIAPProduct shopProduct) {
        // Failure only hides the progress dialog; clients are left as they are.
        PlatformService.hideProgressDialog();
    }

    @Override
    public void onLogMessage(String msg) {
    }

    //
    // Show Message Async
    //
    public static void showMessageAsync(final String title, final String msg, final int duration) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Counts one-second waits: while the splash view stays current the loop sleeps up
                // to 3000 times. If that count runs out, the message is dropped.
                int timerSplashView = 3000;
                while (true) {
                    GameView currentView = GameManager.currentView;
                    if (currentView == null || !currentView.viewName.equalsIgnoreCase("SplashView") || timerSplashView <= 0) {
                        break;
                    }
                    timerSplashView--;
                    Utility.sleep(1000);
                }
                if (timerSplashView <= 0) {
                    return;
                }
                // Waits duration ms more before posting the dialog to the render thread.
                Utility.sleep(duration);
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        PlatformService.showDialogWithButtons(10022, title, msg, new String[]{"OK"});
                    }
                });
            }
        });
        thread.start();
    }
}
