/*
 * Tests coin purchases paid from the wallet and the handling of store payment results, on a
 * headless app with an empty ApplicationAdapter. setUp clears storage, flags the profile as
 * loaded, loads the wallet, empties the credit packs, loads item information and adds a test item
 * "goldBoard". tearDown exits the app and resets the storage and item-information statics. Results
 * delivered on the render thread are awaited with drainRenderThread before any assertion.
 */
package com.taltavik.newgameproject.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.HeadlessGame;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.platform.Storage;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ShopManagerV2Test {

    private HeadlessApplication app;

    @Before
    public void setUp() {
        app = HeadlessGame.start(new ApplicationAdapter() {
        });
        Storage.resetStatics();
        PlayerProfile.dataLoaded = true;
        PlayerWallet.load();
        CreditPacks.goldPacks.clear();
        CreditPacks.cashPacks.clear();
        InformationCenter.initialize();
        InformationCenter.loadInformation();
        // In "0,500,0" the second entry is the price in currency 1: the purchase below takes 800
        // down to 300.
        JsonValue item = new JsonReader().parse("{\"kind\":\"plain\",\"name\":\"Gold board\",\"cost\":\"0,500,0\"}");
        InformationCenter.itemsJSON.addChild("goldBoard", item);
        InformationCenter.informations.put("goldBoard", InformationCenter.createInformation(item));
    }

    /**
     * Runnables run in the order they are posted, so once this no-op countdown runs, all work
     * posted before it has run; if it does not run within 10 seconds the test fails.
     */
    private void drainRenderThread() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        Gdx.app.postRunnable(done::countDown);
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }

    @After
    public void tearDown() {
        app.exit();
        Storage.resetStatics();
        InformationCenter.resetStatics();
    }

    /** A coin purchase takes its price from the wallet and grants the item; one the wallet cannot
     *  pay grants nothing and takes nothing; the balance comes back from storage on a new load. */
    @Test
    public void coinPurchaseDeductsWalletAndFailsWhenUnaffordable() throws Exception {
        PlayerWallet.add(800, 1);
        ShopManagerV2.purchase("goldBoard", 100, 1);
        assertEquals(300f, PlayerWallet.getBalance(1), 0f);
        assertTrue(InformationCenter.isItemPurchased("goldBoard"));

        // Clears the purchased flag in storage and refreshes the item's information, so the item
        // can be bought again.
        Storage.saveValue("Purchased_goldBoard", "false");
        InformationCenter.getInformation("goldBoard").updateInformation();
        // The listener would add 1 to currency 0. A balance of 0 there afterwards shows it never
        // ran, and a null pendingItemId shows the failed purchase cleared the pending item.
        ShopManagerV2.setPendingItem("goldBoard", 500, (itemId, packId) -> PlayerWallet.add(1, 0));
        // Only 300 is left against a price of 500, so this purchase is refused.
        ShopManagerV2.purchase("goldBoard", 100, 1);
        drainRenderThread();
        assertEquals(null, ShopManagerV2.pendingItemId);
        assertEquals(0f, PlayerWallet.getBalance(0), 0f);
        assertEquals(300f, PlayerWallet.getBalance(1), 0f);
        assertFalse(InformationCenter.isItemPurchased("goldBoard"));

        // Saving, dropping the cached statics and balances, then loading again shows that the 300
        // was read back from storage.
        Storage.save();
        Storage.resetStatics();
        PlayerWallet.clearBalances();
        PlayerWallet.load();
        assertEquals(300f, PlayerWallet.getBalance(1), 0f);
    }

    /** Only the billing success code grants a store product; 101 (desktop) and the failure codes grant nothing. */
    @Test
    public void paymentGrantsOnlyOnBillingSuccess() throws Exception {
        PaymentInformation info = new PaymentInformation(1);
        info.productId = "percent60offcoinpack";
        // 101 is the desktop result and 1 and 3 are failure codes; none of them may add coins.
        for (int code : new int[]{101, 1, 3}) {
            PaymentManager.onPurchaseResult(info, code);
        }
        drainRenderThread();
        assertEquals(0f, PlayerWallet.getBalance(1), 0f);
        PaymentManager.onPurchaseResult(info, PaymentManager.RESULT_OK);
        drainRenderThread();
        // This product grants 10000 in currency 1 when the result is RESULT_OK.
        assertEquals(10000f, PlayerWallet.getBalance(1), 0f);
    }
}
