package com.taltavik.newgameproject.shop;

/**
 * A shooter loot crate: the items it gives, each with a rarity.
 */
public class LootCrate {

    public enum ItemRarity {
        Common, Rare, Epic, Legendary
    }

    public static class Item {
        public String id;
        public int quantity;
        public ItemRarity rarity;

        public Item(String id, int quantity, ItemRarity rarity) {
            this.id = id;
            this.quantity = quantity;
            this.rarity = rarity;
        }
    }
}
