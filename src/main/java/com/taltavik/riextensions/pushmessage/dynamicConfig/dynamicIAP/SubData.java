package com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP;

import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

import org.json.JSONObject;

import java.util.Iterator;

/**
 * One billing period of a subscription offer: its store product id and the rewards
 * ("rewards": key -> amount) it grants.
 */
public class SubData {
    public String productId;
    public int days;
    public DictionaryKeyValue productDetails = new DictionaryKeyValue();

    public SubData(JSONObject json, int days) {
        this.days = days;
        productId = json.optString("productId", "");
        JSONObject rewards = json.optJSONObject("rewards");
        if (rewards != null) {
            for (Iterator<String> keys = rewards.keys(); keys.hasNext(); ) {
                String key = keys.next();
                productDetails.put(key, String.valueOf(rewards.get(key)));
            }
        }
    }
}
