package com.taltavik.newgameproject.shop;

import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.platform.Storage;

/**
 * One item or product of the store: its values, its cost in each currency and whether it was
 * bought. Its data is the entry with its id in InformationCenter's item table.
 */
public class Information {

    public String id;
    public int itemType;
    public String name;
    public String currencyCode;
    public String[] values = new String[0];
    public Cost cost;
    public int partsRequired;
    public boolean isSpecialType;
    public boolean purchased;

    public Information(String id, int itemType) {
        this.id = id;
        this.itemType = itemType;
    }

    /**
     * Reads this item's entry of the item table, then its stored state.
     */
    public void loadInformation() {
        JsonValue itemJSON = InformationCenter.itemsJSON.get(id);
        name = itemJSON.getString("name", id);
        currencyCode = itemJSON.getString("currency", "INR");
        cost = new Cost(itemJSON.getString("cost", "0,0,0"));
        partsRequired = itemJSON.getInt("partsRequired", 0);
        JsonValue valuesJSON = itemJSON.get("values");
        if (valuesJSON != null)
            values = valuesJSON.asStringArray();
        updateInformation();
    }

    public void updateInformation() {
        purchased = Boolean.parseBoolean(Storage.getValue("Purchased_" + id, "false"));
    }

    /**
     * The value at index; items here have one level, so level 0 is the only one.
     */
    public String getValue(int index, int level) {
        return values[index];
    }

    public void setValue(int index, String value) {
        values[index] = value;
    }

    /**
     * The price in currencyType at percent of the full cost.
     */
    public float getPrice(int percent, int currencyType) {
        return cost.getComponent(currencyType) * percent / 100f;
    }

    public boolean isWeaponPart() {
        return partsRequired > 0;
    }

    public String getTitle() {
        return name;
    }

    public void onPurchaseSuccess() {
        purchased = true;
        Storage.saveValue("Purchased_" + id, "true");
    }

    public void onRestore() {
        onPurchaseSuccess();
    }

    public void onPurchaseResult(int success, String error) {
    }
}
