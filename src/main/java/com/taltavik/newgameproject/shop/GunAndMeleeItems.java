package com.taltavik.newgameproject.shop;

import com.taltavik.newgameproject.player.guns.Gun;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

/**
 * The shooter's guns by name, made as the game equips them.
 */
public class GunAndMeleeItems {

    public static DictionaryKeyValue<String, Gun> guns = new DictionaryKeyValue<String, Gun>();

    public static Gun getGun(String name) {
        return guns.get(name);
    }

    public static void reset() {
        guns.clear();
    }
}
