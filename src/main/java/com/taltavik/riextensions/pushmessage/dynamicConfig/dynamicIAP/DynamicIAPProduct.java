/*
 * Builds an offer from its backend JSON. The constructor copies each tuning value with a default,
 * stores "rewards" as strings, and stores "metadata" as strings or string arrays. downloadAssets
 * then fills the offer's folder and points the skeleton and icon files into it. startPurchase buys
 * through IAP on a new thread and reports to DynamicConfigManager.listener. handlePurchase and
 * onPurchased record a completed purchase and save a "Dynamic_<id>" flag. Events are logged as
 * "dynamic_iap_" plus the lowercased event name.
 */
package com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP;

import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.iap.IAP;
import com.taltavik.riextensions.iap.IAPPurchase;
import com.taltavik.riextensions.iap.billing.IAPPurchaseResponse;
import com.taltavik.riextensions.pushmessage.dynamicConfig.DynamicConfigManager;
import com.taltavik.riextensions.utilities.Storage;
import com.taltavik.riextensions.utilities.Utility;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.Iterator;

/**
 * One server-driven offer: what it grants, how it is drawn (a Spine skeleton from its downloaded
 * assets, with the price and timer on named bones) and its purchase.
 */
public class DynamicIAPProduct {

    public enum State {
        HIDDEN, SHOWING, MINIMIZED, PURCHASED
    }

    public enum DisplayType {
        POPUP, SCROLLING
    }

    public enum Type {
        IAP, FREE, SUBSCRIPTION
    }

    public enum EVENTS {
        IMPRESSION, STICKER_IMPRESSION, DISMISS, PURCHASE, PURCHASE_FAILED
    }

    public String id;
    public State productState = State.HIDDEN;
    public DisplayType displayType = DisplayType.POPUP;
    public Type productType = Type.IAP;
    public boolean isSubscription;
    public boolean downloaded;
    /**
     * A limited-time offer: it may be bought again and shows its time left.
     */
    public boolean countDown;
    public long timeLeftInMillis;
    public int purchaseCount;
    public DictionaryKeyValue rewards = new DictionaryKeyValue();
    public DictionaryKeyValue metadata = new DictionaryKeyValue();
    /**
     * The offer this one belongs to, if any.
     */
    public JSONObject linkedData;
    public String successFeedback;
    public String priceLabel = "";
    public String currency = "";

    public float x, y;
    public float animAlpha = 1, animScale = 1, fontSize = 1, buttonScale = 1, skeletonScale = 1;
    public String animation = "idle";
    public String priceBone = "price";
    public String timerBone = "timer";

    public String folderName;
    public File skeletonAtlas, skeletonPng, skeletonJson, skeletonSkel;
    public File buttonSkeletonAtlas, buttonSkeletonPng, buttonSkeletonJson, buttonSkeletonSkel;
    public File bgSkeletonAtlas, bgSkeletonPng, bgSkeletonJson, bgSkeletonSkel;
    public File iconFile;

    public DynamicIAPProduct(JSONObject json, String key) {
        // id and folderName both fall back to the products map key. "timeLeft" is given in seconds
        // and stored in milliseconds, so 3600 becomes 3600000.
        id = json.optString("productId", key);
        folderName = json.optString("folderName", key);
        countDown = json.optBoolean("countDown", false);
        timeLeftInMillis = json.optLong("timeLeft", 0) * 1000;
        // Without "purchaseCount", an offer starts with 1000 purchases left.
        purchaseCount = json.optInt("purchaseCount", 1000);
        successFeedback = json.optString("successFeedback", null);
        priceLabel = json.optString("price", "");
        // A missing currency becomes a single space, while a missing price becomes empty and a
        // missing successFeedback stays null.
        currency = json.optString("currency", " ");
        x = (float) json.optDouble("x", 0);
        y = (float) json.optDouble("y", 0);
        animAlpha = (float) json.optDouble("animAlpha", 1);
        animScale = (float) json.optDouble("animScale", 1);
        fontSize = (float) json.optDouble("fontSize", 1);
        buttonScale = (float) json.optDouble("buttonScale", 1);
        skeletonScale = (float) json.optDouble("skeletonScale", 1);
        // When these keys are missing, the field initializers "idle", "price" and "timer" are
        // kept.
        animation = json.optString("animation", animation);
        priceBone = json.optString("priceBone", priceBone);
        timerBone = json.optString("timerBone", timerBone);
        linkedData = json.optJSONObject("linkedData");
        // Only the words "scrolling" and "free", in any letter case, change the POPUP and IAP
        // defaults. This constructor never chooses SUBSCRIPTION.
        if ("scrolling".equalsIgnoreCase(json.optString("displayType"))) {
            displayType = DisplayType.SCROLLING;
        }
        if ("free".equalsIgnoreCase(json.optString("type"))) {
            productType = Type.FREE;
        }
        JSONObject rewardsJson = json.optJSONObject("rewards");
        if (rewardsJson != null) {
            for (Iterator<String> keys = rewardsJson.keys(); keys.hasNext(); ) {
                String rewardKey = keys.next();
                // Each reward value is stored in string form, so the number 50 becomes "50".
                rewards.put(rewardKey, String.valueOf(rewardsJson.get(rewardKey)));
            }
        }
        JSONObject metadataJson = json.optJSONObject("metadata");
        if (metadataJson != null) {
            for (Iterator<String> keys = metadataJson.keys(); keys.hasNext(); ) {
                String metaKey = keys.next();
                // An array value becomes a String[], so "spot": ["shop","map"] gives
                // {"shop","map"}. Any other value is stored as its string.
                JSONArray array = metadataJson.optJSONArray(metaKey);
                if (array != null) {
                    String[] values = new String[array.length()];
                    for (int i = 0; i < values.length; i++) {
                        values[i] = array.optString(i);
                    }
                    metadata.put(metaKey, values);
                } else {
                    metadata.put(metaKey, String.valueOf(metadataJson.get(metaKey)));
                }
            }
        }
    }

    /**
     * The rewards of sku, or null when it is not one of this offer's products.
     */
    public DictionaryKeyValue findProductBySku(String sku) {
        return id.equals(sku) ? rewards : null;
    }

    /**
     * The rewards a purchase of sku grants.
     */
    public DictionaryKeyValue getRewards(String sku) {
        DictionaryKeyValue found = findProductBySku(sku);
        // A sku other than this offer's id falls back to the same rewards map, so any sku gets
        // this offer's rewards.
        return found != null ? found : rewards;
    }

    /**
     * Fetches the listed files (urls, or "assets/..." files shipped with the app) into the
     * offer's folder, then points the skeleton and icon files there.
     */
    public void downloadAssets(JSONArray jsonArray) {
        // Each entry is saved under <storage path>/<folderName> with the last segment of its path
        // as the file name. For example, "assets/offer1/skeleton.png" is saved as
        // <root>/skeleton.png.
        String root = DynamicIAPManager.getInstance().getStoragePath() + "/" + folderName;
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                String path = jsonArray.getString(i);
                String savePath = root + "/" + path.substring(path.lastIndexOf('/') + 1);
                // A file already on disk is not fetched again, so a later call fetches only what
                // is missing.
                if (new File(savePath).exists()) {
                    continue;
                }
                boolean ok = path.startsWith("assets/") ? Utility.copyAssetFile(path, savePath) : Utility.downloadFile(path, savePath);
                // A failed fetch returns before the file fields below are assigned, so they keep
                // their earlier values, which are null on a new product.
                if (!ok) {
                    DynamicIAPManager.log("Failed to fetch file " + path);
                    return;
                }
            }
        } catch (JSONException e) {
            // A JSONException while reading an entry ends the loop, but execution still falls
            // through to assign the file fields.
            e.printStackTrace();
        }
        // These are fixed names inside the folder. They are set whether or not such files were
        // among the assets, so users of these fields should check exists().
        skeletonAtlas = new File(root + "/skeleton.atlas");
        skeletonPng = new File(root + "/skeleton.png");
        skeletonJson = new File(root + "/skeleton.json");
        skeletonSkel = new File(root + "/skeleton.skel");
        iconFile = new File(root + "/icon.png");
    }

    /**
     * Buys the offer through the store on its own thread; the listener hears the outcome.
     */
    public void startPurchase(final boolean notify) {
        final DynamicIAPProduct product = this;
        // The purchase runs off the caller's thread, so listener callbacks arrive on this
        // background thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                IAPPurchaseResponse response = IAP.purchaseProduct(id, null, false);
                DynamicConfigManager.DynamicConfigListener listener = DynamicConfigManager.listener;
                // Success needs a response with code OK and a purchase. Anything else logs
                // PURCHASE_FAILED. This path only hands the purchase to onPurchaseReceived;
                // recording it is done by handlePurchase.
                if (response != null && response.responseCode == IAPPurchaseResponse.OK && response.purchase != null) {
                    if (listener != null) {
                        listener.onPurchaseReceived(product, response.purchase);
                    }
                } else {
                    logEvent(EVENTS.PURCHASE_FAILED, id);
                    if (listener != null) {
                        listener.onPurchaseFailed(product);
                    }
                }
            }
        }, "dynamic_iap_purchase").start();
    }

    /**
     * A store purchase of this offer came in: it is recorded and the listener told to grant it.
     */
    public void handlePurchase(IAPPurchase purchase) {
        // Records the purchase first, so the state and saved flag are in place before
        // onPurchaseCompleted, which receives the purchase's productId as purchaseData.
        onPurchased(purchase);
        if (DynamicConfigManager.listener != null) {
            DynamicConfigManager.listener.onPurchaseCompleted(this, purchase.productId);
        }
    }

    /**
     * Records a purchase: the offer is bought, one chance fewer is left, and "Dynamic_<id>" marks
     * its rewards as granted.
     */
    public void onPurchased(IAPPurchase purchase) {
        productState = State.PURCHASED;
        // Never goes below zero; with the default of 1000, one purchase leaves 999.
        if (purchaseCount > 0) {
            purchaseCount--;
        }
        Storage.saveValue("Dynamic_" + id, "true");
        logEvent(EVENTS.PURCHASE, id);
    }

    public void logEvent(EVENTS event, String productId) {
        logEventWithProperties(event, productId, new DictionaryKeyValue());
    }

    public void logEventWithProperties(EVENTS event, String productId, DictionaryKeyValue properties) {
        // The caller's map is changed in place, and this overwrites any existing productId. For
        // example, PURCHASE_FAILED is logged as "dynamic_iap_purchase_failed".
        properties.put("productId", productId);
        AnalyticsManager.logEvent("dynamic_iap_" + event.name().toLowerCase(), properties, false);
    }
}
