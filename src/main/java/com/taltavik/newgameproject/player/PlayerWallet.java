/*
 * Keeps the player's two spendable balances, PC and RC (currency types 0 and 1), plus lifetime
 * spend totals in static fields, and writes each change straight to Storage under "PC", "RC",
 * "SPEND_PC" and "SPEND_RC". load reads those keys back once PlayerProfile.dataLoaded is set.
 * canAfford is the check before spend, and add credits rewards. Type 2 is labelled "USD", never
 * touches a balance and always counts as affordable. With Game.isDebugSkipAds on, PC amounts go
 * through Cost.scaleCost and are charged or credited as RC instead.
 */
package com.taltavik.newgameproject.player;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.shop.Cost;
import com.taltavik.newgameproject.shop.SidePacksManager;
import com.taltavik.platform.Storage;

public class PlayerWallet {

    public static float pcBalance;
    public static float rcBalance;

    /**
     * Lifetime totals are persisted, so the supply events in spend fire on spending across
     * sessions.
     */
    public static float totalSpentRc = 0;
    public static float totalSpentPc = 0;
    public static int defaultRc = 0;

    public static void init(){
    }

    public static void reset() {
        pcBalance = 0;
        rcBalance = 0;
    }


    //Adds the amount to the balance of the given currency type
    public static void add(float amount , int currencyType) {

        switch (currencyType) {
            case 1:
                rcBalance += amount;
                Storage.saveValue("RC", rcBalance + "");
                break;
            case 0:
                if (Game.isDebugSkipAds){
                    // PC is converted and credited to the RC balance in this mode
                    rcBalance += (int) Cost.scaleCost(amount);
                    Storage.saveValue("RC", rcBalance + "");
                }
                else{
                    // The PC credit is truncated to a whole number, so add(2.7f, 0) adds 2; the RC
                    // branch keeps the fraction.
                    pcBalance += (int) amount;
                    Storage.saveValue("PC", pcBalance + "");
                }
                break;
            case 2:
                break;
        }
    }

    public static boolean canAfford(float amount, int currencyType) {

        // In debug mode the check runs against the RC balance with the scaled price, which is what
        // spend will deduct.
        if (Game.isDebugSkipAds && currencyType == 0){
            amount = Cost.scaleCost(amount);
            currencyType = 1;
        }

        if (Game.isDebugSkipAds && currencyType == 2) {
            currencyType = 1;
        }

        // Negative prices are rejected before the currency is looked at, so even type 2 returns
        // false for them.
        if (amount < 0) return false;

        boolean canBuy = false;
        switch (currencyType) {
            case 1:
                canBuy = (amount <= rcBalance);
                break;
            case 0:
                canBuy = (amount <= pcBalance);
                break;
            case 2:
                canBuy = true;
                break;
        }
        return canBuy;
    }


    public static float getBalance(int currencyType){
        // Any type other than 0, including 2, reports the RC balance.
        return currencyType == 0 ? pcBalance : rcBalance;
    }

    public static String getCurrencySymbol(int currencyType) {

        String symbol = null;
        switch (currencyType) {
            case 1:
                symbol = "~";
                break;
            case 2:
                symbol = "USD";
                break;
            case 0:
                symbol = "|";
                break;
        }
        return symbol;
    }

    //Return the currency type for the given currency name
    public static int getCurrencyType(String currency) {

        // Matching ignores case, so "rc" also gives 1; any other name falls through to 2, and a
        // null name throws a NullPointerException.
        if (currency.equalsIgnoreCase("RC")) return 1;
        else if (currency.equalsIgnoreCase("PC")) return 0;
        return 2;
    }


    public static void load() {
        if (PlayerProfile.dataLoaded) {

            pcBalance = Float.parseFloat(Storage.getValue("PC", "0"));
            // Seeding the key first means a fresh install reads defaultRc below, and that value is
            // now persisted.
            if (Storage.getValue("RC", null) == null)
                Storage.saveValue("RC", defaultRc + "");
            rcBalance = Float.parseFloat(Storage.getValue("RC", defaultRc + ""));
            totalSpentPc = Float.parseFloat(Storage.getValue("SPEND_PC", "0"));
            totalSpentRc = Float.parseFloat(Storage.getValue("SPEND_RC", "0"));
        } else {
            clearBalances();
        }
    }

    public static void spend(int amount, int currencyType) {

        if (Game.isDebugSkipAds && currencyType == 0){
            amount = (int) Cost.scaleCost(amount);
            currencyType = 1;
        }
        switch (currencyType) {
            case 1:
                rcBalance -= amount;
                totalSpentRc += amount;
                Storage.saveValue("SPEND_RC", totalSpentRc + "");
                GameView currentView = GameManager.currentView;
                if (currentView != null) {
                    // RC spent while the current view's id is 500 is also added to the score.
                    if (currentView.viewId == 500)
                        ScoreManager.addScore(amount);
                }
                // The total is never lowered here, so once it reaches 20000 every later RC spend
                // fires the event again.
                if (totalSpentRc >= 20000) {
                    SidePacksManager.triggerEvent("EVENT_CASH_SUPPLY");
                }
                if (rcBalance < 0) rcBalance = 1;
                Storage.saveValue("RC", rcBalance + "");
                break;
            case 0:
                pcBalance -= amount;
                totalSpentPc += amount;
                if (pcBalance < 0) pcBalance = 1;
                Storage.saveValue("SPEND_PC", totalSpentPc + "");
                Storage.saveValue("PC", pcBalance + "");
                // PC uses the same rule with a threshold of 80: a total of 70 plus a spend of 15
                // gives 85 and fires the event.
                if (totalSpentPc >= 80) {
                    SidePacksManager.triggerEvent("EVENT_GOLD_SUPPLY");
                }
                break;
            case 2:
                break;
        }
    }


    /**
     * Zeroes only the live balances; spend totals and stored values stay as they are.
     */
    public static void clearBalances() {
        pcBalance = 0;
        rcBalance = 0;
    }

}
