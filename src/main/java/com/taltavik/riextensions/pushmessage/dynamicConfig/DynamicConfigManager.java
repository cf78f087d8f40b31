package com.taltavik.riextensions.pushmessage.dynamicConfig;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.iap.IAPPurchase;
import com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.DynamicIAPProduct;
import com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.DynamicSubProduct;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * Server-driven offers: reads the "iap_pack" object of the backend response, builds a product
 * for each entry of its "products", fetches the product's assets and hands it to the listener.
 * "spots" maps a view id to the spot name that products list in their "spot" metadata. The game
 * extends this class with its client.
 */
public class DynamicConfigManager {

    public interface DynamicConfigListener {
        void onConfigReceived(JSONObject config);

        /**
         * A product's assets are ready. required products are shown only on the spots they
         * name.
         */
        void onDynamicIAPReady(DynamicIAPProduct product, boolean required);

        void onPurchaseCompleted(DynamicIAPProduct product, String purchaseData);

        boolean onPurchaseReceived(DynamicIAPProduct product, IAPPurchase iapPurchase);

        void onPurchaseFailed(DynamicIAPProduct product);

        void onLogMessage(String msg);
    }

    public static DynamicConfigListener listener;
    public static DictionaryKeyValue products = new DictionaryKeyValue();
    public static DictionaryKeyValue spots = new DictionaryKeyValue();
    /**
     * Index of the offer shown on the current spot; -1 for none.
     */
    public static int currentIndex = -1;

    public static void init() {
        products = new DictionaryKeyValue();
        spots = new DictionaryKeyValue();
        currentIndex = -1;
    }

    public static void setListener(DynamicConfigListener dynamicConfigListener) {
        listener = dynamicConfigListener;
    }

    /**
     * The spot of a view, or null when no offer is placed on it.
     */
    public static String getSpot(int viewId) {
        return (String) spots.get("" + viewId);
    }

    /**
     * Reads the offers of ExtensionManager.serverFeedbackJson. Without an "iap_pack" nothing
     * happens.
     */
    public static void initialize() {
        JSONObject response = ExtensionManager.serverFeedbackJson;
        if (response == null || response.optJSONObject("iap_pack") == null) {
            return;
        }
        JSONObject pack = response.getJSONObject("iap_pack");
        if (listener != null) {
            listener.onConfigReceived(pack);
        }
        JSONObject spotsJson = pack.optJSONObject("spots");
        if (spotsJson != null) {
            for (Iterator<String> keys = spotsJson.keys(); keys.hasNext(); ) {
                String viewId = keys.next();
                spots.put(viewId, spotsJson.getString(viewId));
            }
        }
        JSONObject productsJson = pack.optJSONObject("products");
        if (productsJson == null) {
            return;
        }
        for (Iterator<String> keys = productsJson.keys(); keys.hasNext(); ) {
            String key = keys.next();
            try {
                JSONObject productJson = productsJson.getJSONObject(key);
                DynamicIAPProduct product = productJson.has("subs_data") ? new DynamicSubProduct(productJson, key) : new DynamicIAPProduct(productJson, key);
                products.put(product.id, product);
                JSONArray assets = productJson.optJSONArray("assets");
                product.downloadAssets(assets == null ? new JSONArray() : assets);
                product.downloaded = true;
                if (listener != null) {
                    listener.onDynamicIAPReady(product, productJson.optBoolean("required", false));
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (listener != null) {
                    listener.onLogMessage("Offer " + key + " skipped: " + e.getMessage());
                }
            }
        }
    }
}
