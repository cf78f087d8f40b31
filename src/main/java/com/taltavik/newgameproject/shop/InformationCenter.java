/*
 * Loads the store table once and turns each entry into an Information, picking the subclass by its
 * kind, then answers lookups, prices and purchases by item id. initialize must run first to make
 * the empty maps, then loadInformation fills informations. Lookups need both to have run.
 * rankUnlocks, itemValues and priceMultipliers are filled from outside through setRankUnlocks,
 * setItemValue and setPriceMultiplier. Purchases in currency 2 leave for the store and are granted
 * later through PaymentManager or onProductPurchased. Other purchases are paid from PlayerWallet
 * right here.
 */
package com.taltavik.newgameproject.shop;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.newgameproject.Level;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.platform.IAPManager;
import com.taltavik.platform.Storage;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

import java.util.Currency;

/**
 * Registry of the store's items and products, read from jsonFiles/storeItems.json. Each entry is
 * keyed by item id and gives "kind" (credit, combo, daily, consumable or plain), "itemType",
 * "name", "values", "cost" ("c0,c1,c2", one price per currency) and "currency" (store currency
 * code). instance is set once initialize has run; other threads wait for it.
 */
public class InformationCenter {

    public static InformationCenter instance;
    public static JsonValue itemsJSON;
    public static DictionaryKeyValue<String, Information> informations;
    /**
     * Rank at which an item unlocks, from the rank table.
     */
    public static DictionaryKeyValue<String, Integer> rankUnlocks;
    /**
     * In-game amounts of items such as gadgets, reset with each run.
     */
    public static DictionaryKeyValue<String, Integer> itemValues;
    public static DictionaryKeyValue<String, Float> priceMultipliers;

    public static void initialize() {
        informations = new DictionaryKeyValue<String, Information>();
        rankUnlocks = new DictionaryKeyValue<String, Integer>();
        itemValues = new DictionaryKeyValue<String, Integer>();
        priceMultipliers = new DictionaryKeyValue<String, Float>();
        // instance is assigned only after all four maps exist.
        instance = new InformationCenter();
    }

    public static void loadInformation() {
        // The parsed table stays in itemsJSON because Information.loadInformation and
        // isAdRewardItem read entries from it by id after this point.
        itemsJSON = new JsonReader().parse(Gdx.files.internal("jsonFiles/storeItems.json"));
        // Each child of the root object is one item, and its JSON name is the item id used as the
        // key.
        for (JsonValue itemJSON = itemsJSON.child; itemJSON != null; itemJSON = itemJSON.next) {
            informations.put(itemJSON.name, createInformation(itemJSON));
        }
    }

    public static Information createInformation(JsonValue itemJSON) {
        String id = itemJSON.name;
        int itemType = itemJSON.getInt("itemType", 0);
        String kind = itemJSON.getString("kind", "");
        // An unknown or missing kind (default "") falls through to a plain Information, which is
        // the only branch here that calls loadInformation; the subclasses get only id and
        // itemType, plus the JSON entry for combo and daily.
        if (kind.equals("credit"))
            return new CreditPacks(id, itemType);
        if (kind.equals("combo"))
            return new ComboPack(id, itemType, itemJSON);
        if (kind.equals("daily"))
            return new DailyPackInformation(id, itemType, itemJSON);
        if (kind.equals("consumable"))
            return new ConsumableItems(id, itemType);
        Information information = new Information(id, itemType);
        information.loadInformation();
        return information;
    }

    public static Information getInformation(String id) {
        return informations.get(id);
    }

    public static boolean contains(String id) {
        return informations.containsKey(id);
    }

    public static String getValue(int index, String id) {
        return getInformation(id).getValue(index, 0);
    }

    /**
     * Example: if the cost component for currency 0 is 100 and percent is 80, the base is
     * 100*80/100 = 80; a multiplier of 1.5 set for the id makes it 120, and with none set 80 is
     * returned.
     */
    public static float getProductPrice(String id, int percent, int currencyType) {
        float price = getInformation(id).getPrice(percent, currencyType);
        Float multiplier = priceMultipliers.get(id);
        return multiplier == null ? price : price * multiplier;
    }

    public static String getCurrencyCode(String id) {
        return getInformation(id).currencyCode;
    }

    /**
     * The code defaults to "INR" when the entry has none; Currency.getInstance throws
     * IllegalArgumentException for a code it does not know.
     */
    public static String getCurrencySymbol(String id) {
        return Currency.getInstance(getCurrencyCode(id)).getSymbol();
    }

    public static boolean isItemPurchased(String id) {
        // contains is checked first, so an id missing from the table gives false instead of a null
        // dereference.
        return contains(id) && getInformation(id).purchased;
    }

    public static boolean isShopItem(String id) {
        return contains(id);
    }

    public static boolean isAdRewardItem(String id) {
        // adReward is read straight from the JSON entry rather than from Information, and a
        // missing flag counts as false.
        return contains(id) && itemsJSON.get(id).getBoolean("adReward", false);
    }

    /**
     * Grants the item without a payment (rewards and pack contents).
     */
    public static void unlockItem(String id) {
        getInformation(id).onPurchaseSuccess();
    }

    public static boolean isLocked(String id) {
        Integer rank = rankUnlocks.get(id);
        // No rank entry means never locked; otherwise the item stays locked while currentRank is
        // strictly below, so at exactly the unlock rank it is open.
        return rank != null && PlayerProfile.currentRank < rank;
    }

    public static void setRankUnlocks(String[] unlocks, int rankNumber) {
        // Every id in unlocks gets the same rankNumber; an empty array changes nothing.
        for (int i = 0; i < unlocks.length; i++) {
            rankUnlocks.put(unlocks[i], rankNumber);
        }
    }

    /**
     * Store currency (2) goes through the store; a purchase in game currency is paid from the
     * wallet and granted at once.
     */
    public static void purchaseProduct(String id, int percent, int currencyType, int quantity) {
        Information information = getInformation(id);
        // Store currency only builds the PaymentInformation and hands it to IAPManager; nothing is
        // granted here, the grant comes through PaymentManager.onPurchaseResult.
        if (currencyType == 2) {
            PaymentInformation paymentInfo = new PaymentInformation(quantity);
            paymentInfo.productId = id;
            paymentInfo.percent = percent;
            paymentInfo.currencyType = currencyType;
            IAPManager.purchase(paymentInfo, id);
            return;
        }
        // Unit price times quantity, e.g. 80 per unit times 3 is 240; a balance below that returns
        // with no spend and no grant.
        float price = getProductPrice(id, percent, currencyType) * quantity;
        if (PlayerWallet.getBalance(currencyType) < price)
            return;
        // The cast truncates toward zero, so a total of 240.6 spends 240.
        PlayerWallet.spend((int) price, currencyType);
        for (int i = 0; i < quantity; i++) {
            // onPurchaseSuccess runs once per unit; for a plain Information each call just sets
            // purchased and stores "true" again.
            information.onPurchaseSuccess();
        }
    }

    public static DictionaryKeyValue<String, String> getPaymentDetails(PaymentInformation paymentInfo) {
        DictionaryKeyValue<String, String> details = new DictionaryKeyValue<String, String>();
        details.put("productId", paymentInfo.productId);
        // Numbers are stored as decimal strings by concatenation, so percent 80 becomes "80".
        details.put("percent", "" + paymentInfo.percent);
        details.put("currencyType", "" + paymentInfo.currencyType);
        details.put("quantity", "" + paymentInfo.quantity);
        return details;
    }

    /**
     * A store purchase that completed while the game was not waiting for it.
     */
    public static void onProductPurchased(String id) {
        if (contains(id))
            getInformation(id).onPurchaseSuccess();
    }

    public static int getItemCategory(String id) {
        // -1 marks an id that is not in the table.
        return contains(id) ? getInformation(id).itemType : -1;
    }

    public static String getDisplayName(String id) {
        // An unknown id is shown as the raw id itself.
        return contains(id) ? getInformation(id).name : id;
    }

    public static float getPower(String id) {
        // Power is values[0] parsed as a float; an unknown id gives 0, but a known id whose first
        // value is not numeric throws NumberFormatException.
        return contains(id) ? Float.parseFloat(getValue(0, id)) : 0;
    }

    public static void markEquipped(String id) {
        Storage.saveValue("Equipped_" + id, "true");
    }

    public static void markUnequipped(String id) {
        Storage.saveValue("Equipped_" + id, "false");
    }

    public static void setItemValue(String id, int value) {
        itemValues.put(id, value);
    }

    public static float getAmmo(String id) {
        // An id never set counts as 0, so hasItem is true only after a positive value was set.
        Integer value = itemValues.get(id);
        return value == null ? 0 : value;
    }

    public static boolean hasItem(String id) {
        return getAmmo(id) > 0;
    }

    public static String getMaxAllowed(String id) {
        return getValue(0, id);
    }

    public static String getMaxLabel(String id) {
        return getDisplayName(id);
    }

    public static void setPriceMultiplier(String id, float multiplier) {
        priceMultipliers.put(id, multiplier);
    }

    /**
     * No store item in this version names a gun or item for a game mode or level, so these
     * lookups find none and the callers keep their own defaults.
     */
    public static String getPrimaryItem(int index) {
        return null;
    }

    public static String getSecondaryItem(int index) {
        return null;
    }

    public static String getGunA(int timeLimit) {
        return null;
    }

    public static String getGunB(int timeLimit) {
        return null;
    }

    public static String getRecommendedPistol(Level.MODE mode) {
        return null;
    }

    public static String getRecommendedRifle1(int power) {
        return null;
    }

    public static String getRecommendedRifle2(int power) {
        return null;
    }

    public static String getRecommendedMelee(int power) {
        return null;
    }

    public static void reset() {
        // Only the per-run itemValues are cleared; loaded items and their purchased state stay.
        itemValues.clear();
    }

    public static void resetStatics() {
        // Afterwards every static is null, so initialize and loadInformation must run again before
        // any lookup.
        instance = null;
        itemsJSON = null;
        informations = null;
        rankUnlocks = null;
        itemValues = null;
        priceMultipliers = null;
    }
}
