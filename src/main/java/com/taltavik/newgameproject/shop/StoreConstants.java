/*
 * Keeps the item ids and reward amounts shared by the store and the rewards, plus five gadget ids.
 * Each gadget id holds 0 until initialize sets it to PlatformService.hashString of its gadget
 * name. resetStatics puts them back to 0, so code comparing gadget ids needs initialize to have
 * run first.
 */
package com.taltavik.newgameproject.shop;

import com.taltavik.platform.PlatformService;

/**
 * Item ids and reward amounts the store and the rewards share. Gadget ids are the hashes of the
 * gadget names; initialize registers them, so PlatformService.getStringByHash gives the names back.
 */
public class StoreConstants {

    public static class FreePremiumCurrency {
        public static final String ITEM_VALUE = "freePremiumCurrency";
        public static final String ITEM_VALUE_2 = "freePremiumCurrency2";
        public static final String ITEM_VALUE_3 = "freePremiumCurrency3";
        public static final int ITEM_REWARD = 10;
    }

    public static class RewardsOnAdReturn {
        public static final String ITEM_VALUE = "adRewardGold";
        public static final String ITEM_VALUE_2 = "adRewardStamina";
        /**
         * STAMINA is the same string as ITEM_VALUE_2, so both names refer to one item.
         */
        public static final String STAMINA = ITEM_VALUE_2;
        public static final int ITEM_REWARD = 10;
        public static final int ITEM_REWARD_2 = 1;
    }

    /**
     * The three strings are item ids; each nested class holds only a runtime id, which initialize
     * sets.
     */
    public static class Gadgets {
        public static final String PRIMARY_GADGET = "primaryGadget";
        public static final String SECONDARY_GADGET = "secondaryGadget";
        public static final String ENERGY_DRINK_PACK_VALUE = "energyDrinkPack";

        public static class Adrenaline {
            public static int id;
        }

        public static class AirStrike {
            public static int id;
        }

        public static class MachineGunDrone {
            public static int id;
        }

        public static class ChaserDrone {
            public static int id;
        }

        public static class HeavyDrone {
            public static int id;
        }
    }

    public static void initialize() {
        // Each id is the hash of the fixed name string here, so changing a name string changes
        // that gadget's id.
        Gadgets.Adrenaline.id = PlatformService.hashString("adrenaline");
        Gadgets.AirStrike.id = PlatformService.hashString("airstrike");
        Gadgets.MachineGunDrone.id = PlatformService.hashString("machineGunDrone");
        Gadgets.ChaserDrone.id = PlatformService.hashString("chaserDrone");
        Gadgets.HeavyDrone.id = PlatformService.hashString("heavyDrone");
    }

    public static void resetStatics() {
        Gadgets.Adrenaline.id = 0;
        Gadgets.AirStrike.id = 0;
        Gadgets.MachineGunDrone.id = 0;
        Gadgets.ChaserDrone.id = 0;
        Gadgets.HeavyDrone.id = 0;
    }
}
