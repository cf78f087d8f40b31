/*
 * Builds a subscription product from a JSON config entry and prepares its local asset files. The
 * constructor reads the optional subs_data object into one SubData per period, keyed by period
 * name, and sets the class-wide subsEnabled flag. findProductBySku then searches those SubData
 * entries by product id. downloadAssets fetches or copies each listed asset into the manager's
 * storage folder, then points the inherited skeleton and icon File fields at their expected
 * locations.
 */
package com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP;

import com.taltavik.riextensions.utilities.Utility;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValueTyped;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DynamicSubProduct extends DynamicIAPProduct {

    /**
     * Static, so every instance shares it. Each constructed product that has subs_data overwrites
     * it, and the last one built decides the value.
     */
    public static boolean subsEnabled = false;
    /**
     * Holds at most four entries, keyed weekly, monthly, quarterly and annual. Only periods
     * present in subs_data are added.
     */
    public DictionaryKeyValueTyped<String, SubData> subDataByPeriod = new DictionaryKeyValueTyped<String, SubData>();

    public DynamicSubProduct(JSONObject jsonObject, String key) {
        super(jsonObject, key);
        productType = Type.SUBSCRIPTION;
        isSubscription = true;
        if (jsonObject.has("subs_data")) {
            // A missing or non-boolean enabled field throws before any period is read, which
            // leaves subDataByPeriod empty. A failure on a later period keeps the periods already
            // added.
            try {
                // Stays enabled once a subscription has been purchased
                subsEnabled = jsonObject.getJSONObject("subs_data").getBoolean("enabled") || !Utility.getPreferences(true).getString("dynamicSubPurchased", "").equals("");
                // Each period passes its own JSON object to SubData, with 7, 30, 90 or 365 as the
                // second argument.
                if (jsonObject.getJSONObject("subs_data").has("weekly"))
                    subDataByPeriod.put("weekly", new SubData(jsonObject.getJSONObject("subs_data").getJSONObject("weekly"), 7));
                if (jsonObject.getJSONObject("subs_data").has("monthly"))
                    subDataByPeriod.put("monthly", new SubData(jsonObject.getJSONObject("subs_data").getJSONObject("monthly"), 30));
                if (jsonObject.getJSONObject("subs_data").has("quarterly"))
                    subDataByPeriod.put("quarterly", new SubData(jsonObject.getJSONObject("subs_data").getJSONObject("quarterly"), 90));
                // The config key yearly is stored under the key annual, so lookups in
                // subDataByPeriod must use annual.
                if (jsonObject.getJSONObject("subs_data").has("yearly"))
                    subDataByPeriod.put("annual", new SubData(jsonObject.getJSONObject("subs_data").getJSONObject("yearly"), 365));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public DictionaryKeyValue findProductBySku(String sku) {
        // Walks the keys in order and returns the details of the first period whose product id
        // equals sku. Returns null when no period matches or the map is empty.
        for (int i = 0; i < subDataByPeriod.keys().length; i++) {
            SubData subData = subDataByPeriod.get((String) subDataByPeriod.keys()[i]);
            if (subData.productId.equals(sku)) {
                return subData.productDetails;
            }
        }
        return null;
    }

    @Override
    public void downloadAssets(JSONArray jsonArray) {
        // Keeps the last listed file name that contains icon. It stays empty when none does, and
        // the code below then falls back to icon.png.
        String iconName = "";

        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                String path = jsonArray.getString(i);
                // Takes the part after the last slash, e.g. pack/button/glow.png gives glow.png. A
                // path with no slash is used whole.
                String filename = path.substring(path.lastIndexOf('/') + 1);
                if (filename.contains("icon")) {
                    iconName = filename;
                }

                String savePath;
                // With no usable folder name, every file lands flat in the storage root. Otherwise
                // /button/ and /bg/ paths keep that subfolder under folderName, and everything
                // else goes directly under folderName.
                if (folderName == null || folderName.equals("") || folderName.equals("null")) {
                    savePath = DynamicIAPManager.getInstance().getStoragePath() + "/" + filename;
                } else if (path.contains("/button/")) {
                    savePath = DynamicIAPManager.getInstance().getStoragePath() + "/" + folderName + "/button/" + filename;
                } else if (path.contains("/bg/")) {
                    savePath = DynamicIAPManager.getInstance().getStoragePath() + "/" + folderName + "/bg/" + filename;
                } else {
                    savePath = DynamicIAPManager.getInstance().getStoragePath() + "/" + folderName + "/" + filename;
                }

                // Files already on disk are skipped, so a repeated call only fetches what is
                // missing.
                if(!new File(savePath).exists()) {
                    // Paths starting with assets/ go through copyAssetFile; all other paths go
                    // through downloadFile.
                    if(path.startsWith("assets/")) {
                        if (!Utility.copyAssetFile(path, savePath)) {
                            DynamicIAPManager.log("Failed to copy file " + path);
                            // A single failure returns at once. The remaining files stay
                            // unfetched, and the File fields below are not assigned by this call.
                            return;
                        }
                    } else if(!Utility.downloadFile(path, savePath)){
                        DynamicIAPManager.log("Failed to download file " + path);
                        return;
                    }
                }
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }

        // These paths are built from folderName no matter which files were actually fetched, so a
        // File here can name a path that does not exist.
        skeletonAtlas = new File(DynamicIAPManager.getInstance().getStoragePath() + "/" + folderName + "/skeleton.atlas");
        skeletonPng = new File(DynamicIAPManager.getInstance().getStoragePath() + "/" + folderName + "/skeleton.png");
        skeletonJson = new File(DynamicIAPManager.getInstance().getStoragePath() + "/" + folderName + "/skeleton.json");
        skeletonSkel = new File(DynamicIAPManager.getInstance().getStoragePath() + "/" + folderName + "/skeleton.skel");

        buttonSkeletonAtlas = new File(DynamicIAPManager.getInstance().getStoragePath() + "/" + folderName + "/button/skeleton.atlas");
        buttonSkeletonPng = new File(DynamicIAPManager.getInstance().getStoragePath() + "/" + folderName + "/button/skeleton.png");
        buttonSkeletonJson = new File(DynamicIAPManager.getInstance().getStoragePath() + "/" + folderName + "/button/skeleton.json");
        buttonSkeletonSkel = new File(DynamicIAPManager.getInstance().getStoragePath() + "/" + folderName + "/button/skeleton.skel");

        bgSkeletonAtlas = new File(DynamicIAPManager.getInstance().getStoragePath() + "/" + folderName + "/bg/skeleton.atlas");
        bgSkeletonPng = new File(DynamicIAPManager.getInstance().getStoragePath() + "/" + folderName + "/bg/skeleton.png");
        bgSkeletonJson = new File(DynamicIAPManager.getInstance().getStoragePath() + "/" + folderName + "/bg/skeleton.json");
        bgSkeletonSkel = new File(DynamicIAPManager.getInstance().getStoragePath() + "/" + folderName + "/bg/skeleton.skel");

        if (iconName.equalsIgnoreCase(""))
            iconFile = new File(DynamicIAPManager.getInstance().getStoragePath() + "/" + folderName + "/icon.png");
        else
            iconFile = new File(DynamicIAPManager.getInstance().getStoragePath() + "/" + folderName + "/" + iconName);
    }
}
