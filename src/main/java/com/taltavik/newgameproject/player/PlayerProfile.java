/*
 * Keeps the player's persistent progress and settings in static fields: stamina, lives, loot
 * crates, energy drinks, rank and XP, best waves, and audio, vibration and display options.
 * loadProfile fills them from Storage key by key, falling back to a default string when a key is
 * absent. Most mutators write the new value back to Storage straight away, so a field and its
 * stored string stay in step. Rewards arrive as string codes through giveReward, grantRankRewards
 * (which reads rank data from PlayerRankInfo) and claimAdReward. These route each code to
 * PlayerWallet, PlayerInventory or a counter here. Lives are never stored; loadProfile sets them
 * to 3.
 */
package com.taltavik.newgameproject.player;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.GameMode;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.menu.InGameRankCalculater;
import com.taltavik.newgameproject.menu.buttons.GUIButtonAbstract;
import com.taltavik.newgameproject.screens.ScreenPause;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.newgameproject.shop.ShopManagerV2;
import com.taltavik.newgameproject.shop.StoreConstants;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.newgameproject.views.ViewGunTry;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Storage;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.interfaces.AudioFocusListener;

public class PlayerProfile {
    /**
     * Starts at 1 but is replaced by the stored value (default 3) in loadProfile; addStamina caps
     * it at maxStamina.
     */
    public static int stamina = 1;
    public static String profileName = "P1";
    public static int maxStamina = 10;
    public static int lives;
    /**
     * Computed by updateCashMultiplier as 1 or 2 and not stored.
     */
    public static int cashMultiplier;
    public static int deaths;
    public static boolean vibrationEnabled = true;
    public static float musicMultiplier = 1f;
    public static boolean audioFocused = true;
    public static float sfxMultiplier = 1f;
    public static int commonLootCrates;
    public static int legendaryLootCrates;
    public static int rareLootCrates;
    public static int energyDrinks;
    public static boolean diagonalShooting;
    public static boolean fullscreenMode;
    public static int controllerPreference;
    public static int gadgetsPurchased;
    /**
     * Read in loadProfile from four separate Storage keys; nothing in this class writes them back.
     */
    public static int bestWave, bestWaveMercenary, bestWaveTimeTrial, bestWaveBossRush;
    public static int currentRank = 1;
    public static float xp;
    /**
     * Comma-separated rank numbers whose rewards are still unclaimed. loadProfile does not read
     * it, and removeRankReward works from the stored copy instead of this field.
     */
    public static String rankRewardsPending = "";
    public static int metaLoopStars;
    public static boolean hasVisitedCrate;
    public static boolean hasVisitedRareCrate;
    public static boolean dataLoaded = false;


    public static void resetDeaths() {
        deaths = 0;
    }

    public static float getSfxMultiplier() {
        return sfxMultiplier;
    }


    /**
     * count is parsed as a float, so "3" and "3.0" both work for the cast-to-int branches.
     * EnergyDrink parses the original string with Integer.parseInt, so "3.0" throws
     * NumberFormatException there. A shop item with a count of exactly 1 is unlocked through
     * InformationCenter before any code matching.
     */
    public static void giveReward(String rewardCode, String count) {
        float fCount = Float.parseFloat(count);
        Debug.print("giveReward: " + rewardCode + ", count: " + fCount);

        if (InformationCenter.isShopItem(rewardCode) && fCount == 1) {
            InformationCenter.unlockItem(rewardCode);
            return;
        }

        // Upper-casing both sides makes the matches below case-insensitive. For example,
        // ("premiumCurrency", "50") becomes "PREMIUMCURRENCY" and adds 50 to wallet slot 0. The
        // shop-item check above still sees the original case.
        rewardCode = rewardCode.toUpperCase();


        // Matched only so that health-pack rewards are not reported as unknown below.
        if (rewardCode.equals("HealthPack".toUpperCase())) {
            // Health packs are ignored here.
        } else if (rewardCode.equals("PremiumCurrency".toUpperCase())) {
            // PlayerWallet slot 0 receives premium currency and slot 1 regular currency, as the
            // next branch shows.
            PlayerWallet.add(fCount, 0);
        } else if (rewardCode.equals("RegularCurrency".toUpperCase())) {
            PlayerWallet.add(fCount, 1);
        } else if (rewardCode.equals("Adrenaline".toUpperCase()) || rewardCode.equals("AdrenalinePack".toUpperCase())) {
            PlayerInventory.addAdrenaline((int) fCount, true, null);
        } else if (rewardCode.equals("AirStrike".toUpperCase())) {
            PlayerInventory.addAirstrike((int) fCount, true, null);
        } else if (rewardCode.equals("EnergyDrink".toUpperCase())) {
            PlayerProfile.addEnergyDrinks(Integer.parseInt(count));
        } else if (rewardCode.equals("RefillEnergyBar".toUpperCase())) {
            // Fills stamina to maxStamina whatever the count is.
            refillEnergyBar();
        } else if (rewardCode.equals("chaserDrone".toUpperCase())) {
            PlayerInventory.addChaserDrone((int) (fCount), true, null);
        } else if (rewardCode.equals("heavyDrone".toUpperCase())) {
            PlayerInventory.addHeavyDrone((int) (fCount), true, null);
        } else if (rewardCode.equals("lives".toUpperCase())) {
            PlayerProfile.addLives((int) (fCount));
        } else if (rewardCode.equals("mgDrone".toUpperCase()) || rewardCode.equals("machineGunDrone".toUpperCase())) {
            PlayerInventory.addMachineGunDrone((int) (fCount), true, null);
        } else {
            // Unknown codes grant nothing and are only logged at level 4.
            Debug.print("REWARD NOT FOUND: " + rewardCode + ", " + fCount, (short) 4);
        }
    }

    public static String getProfileName() {
        return profileName;
    }

    public static int getStamina() {
        return stamina;
    }

    public static int getLives() {
        return lives;
    }

    public static int getMaxStamina() {
        return maxStamina;
    }

    public static void incrementDeaths() {
        deaths++;
    }

    public static boolean isVibrationEnabled() {
        return vibrationEnabled;
    }

    public static float getMusicMultiplier() {
        return musicMultiplier;
    }

    public static boolean isAudioFocused() {
        return audioFocused;
    }

    /**
     * While Game.isDebugSkipAds is set, this getter and the rare and legendary getters report 0.
     * The stored field is unchanged, and the spend methods still use it.
     */
    public static int getCommonLootCrates() {
        if (Game.isDebugSkipAds)
            return 0;
        return commonLootCrates;
    }

    public static int getEnergyDrinks() {
        return energyDrinks;
    }

    public static int getLegendaryLootCrates() {
        if (Game.isDebugSkipAds)
            return 0;
        return legendaryLootCrates;
    }

    public static int getMetaLoopStars() {
        return metaLoopStars;
    }

    public static int getRareLootCrates() {
        if (Game.isDebugSkipAds)
            return 0;
        return rareLootCrates;
    }

    public static boolean hasStamina(int howMuch) {
        return stamina >= howMuch;
    }

    /**
     * Any nonzero multiplier, even 0.1, counts as enabled.
     */
    public static boolean isMusicEnabled() {
        return musicMultiplier != 0;
    }


    public static boolean isSfxEnabled() {
        return sfxMultiplier != 0;
    }

    /**
     * Each numeric key is parsed without a guard, so a non-numeric stored string throws and leaves
     * later fields unloaded. InGameRankCalculater is initialised before any field is read.
     */
    public static void loadProfile() {
        InGameRankCalculater.initialize();
        commonLootCrates = Integer.parseInt(Storage.getValue("commonLootCrate", "0"));
        rareLootCrates = Integer.parseInt(Storage.getValue("rareLootCrate", "0"));
        legendaryLootCrates = Integer.parseInt(Storage.getValue("legendaryLootCrate", "0"));
        hasVisitedCrate = Boolean.parseBoolean(Storage.getValue("hasPlayerVistedCrate", "false"));
        hasVisitedRareCrate = Boolean.parseBoolean(Storage.getValue("hasPlayerVistedCrateRare", "false"));

        // The flag is saved before the crate is added, so the free common crate is granted once
        // per storage and not on every load.
        if (!Boolean.parseBoolean(Storage.getValue("freeCommonCrate", "false"))) {
            Storage.saveValue("freeCommonCrate", "true");
            addCommonLootCrates(1);
        }


        gadgetsPurchased = Integer.parseInt(Storage.getValue("total_gadgets_purchased", "0"));

        controllerPreference = Integer.parseInt(readControllerPreference());

        // The prologue flag is read but its value is not used.
        Storage.getValue("prologuePlayed", "false").equals("true");
        dataLoaded = true;

        bestWave = Integer.parseInt(Storage.getValue("BestWave", "0"));
        bestWaveMercenary = Integer.parseInt(Storage.getValue("BestWave_Mercenary", "0"));
        bestWaveTimeTrial = Integer.parseInt(Storage.getValue("BestWave_TimeTrial", "0"));
        bestWaveBossRush = Integer.parseInt(Storage.getValue("BestWaveBossRush", "0"));
        // A fresh profile starts with 3 stamina and 1 energy drink.
        stamina = Integer.parseInt(Storage.getValue("storageStamina", "3"));
        energyDrinks = Integer.parseInt(Storage.getValue("storageEnergyDrink", "1"));

        currentRank = Integer.parseInt(Storage.getValue("currentRank", "1"));
        xp = Float.parseFloat(Storage.getValue("xp", "0"));
        // Lives are reset on every load, whatever was left in the previous session.
        lives = 3;
        metaLoopStars = Integer.parseInt(Storage.getValue("noOfMetaLoopStars", "0"));

        //Settings
        sfxMultiplier = Float.parseFloat(Storage.getValue("storageSFXMultiplier", "1"));
        musicMultiplier = Float.parseFloat(Storage.getValue("storageMusicMultiplier", "1"));
        diagonalShooting = Boolean.parseBoolean(Storage.getValue("storageDiagonalShooting", "false"));
        vibrationEnabled = Boolean.parseBoolean(Storage.getValue("storageVibration", "true"));


        // The stored storageFullscreenMode value written by setFullscreenMode is not read here, so
        // each load starts windowed.
        fullscreenMode = false;
        if (PlayerProfile.getLives() <= 0)
            PlayerProfile.resetLivesFromLevel();

        setProfileName(PlayerProfile.profileName);
        if (!PlayerProfile.dataLoaded) {
            resetProfile();
        }
    }

    /**
     * Reads the purchase state at call time, so it must be called again after doubleCash is bought
     * for the multiplier to change.
     */
    public static void updateCashMultiplier() {
        if (InformationCenter.isItemPurchased("doubleCash")) {
            cashMultiplier = 2;
        } else {
            cashMultiplier = 1;
        }
    }

    /**
     * Draws only in debug mode. Lines stack 25 world units apart from 60% of world width and 20%
     * of height, so the third line (Heavy Drone) sits at 0.2·worldHeight + 50.
     */
    public static void drawDebugInfo(PolygonSpriteBatch polygonSpriteBatch) {
        if (!Debug.debugMode) return;
        ArrayList<String> strings = new ArrayList<>();
        strings.add("Lives: " + getLives());
        strings.add("MG Drone: " + PlayerInventory.getGadgetCountByName("machineGunDrone", null));

        strings.add("Heavy Drone: " + PlayerInventory.getGadgetCountByName("heavyDrone", null));
        strings.add("ChaserF Drone: " + PlayerInventory.getGadgetCountByName("chaserDrone", null));
        strings.add("Adrenaline: " + PlayerInventory.getGadgetCountByName("adrenaline", null));
        strings.add("Airstrike: " + PlayerInventory.getGadgetCountByName("airstrike", null));
        for (int i = 0; i < strings.size(); i++) {
            Bitmap.drawString(polygonSpriteBatch, strings.get(i), 0.6f * GameManager.worldWidth, 0.2f * GameManager.worldHeight + 25 * i, 1.0f);
        }
    }

    /**
     * There is no lower-bound check, so spending more than is held leaves a negative count, and it
     * is saved.
     */
    public static void spendMetaLoopStars(int amount) {
        metaLoopStars -= amount;
        Storage.saveValue("noOfMetaLoopStars", "" + metaLoopStars);
    }

    public static void refillEnergyBar() {
        // Adding the maximum always ends at maxStamina because addStamina clamps, e.g. 4 + 10
        // becomes 10.
        addStamina(maxStamina);
        StaminaRecharger.refresh();
    }

    /**
     * Rebuilds the stored list without any entry equal to rankNumber, removing duplicates too.
     * Each kept entry gets a trailing comma: removing 3 from entries 2,3,4 stores "2,4,".
     */
    public static void removeRankReward(int rankNumber) {
        String[] ranks = Utility.splitString(Storage.getValue("rankRewardsPending", ""), ",");
        String s = "";
        for (int i = 0; i < ranks.length; i++) {
            if (!ranks[i].equals(rankNumber + ""))
                s += ranks[i] + ",";
        }
        setRankRewardsPending(s);
    }

    public static void resetLivesFromLevel() {
        GameMode gameMode = LevelInfo.currentGameMode;
        // With no current mode, mode id 1001 or a boss mode, lives default to 3. Any other mode
        // supplies its own unusedCount.
        if (gameMode != null && gameMode.modeId != 1001 && !gameMode.bossMode) {
            lives = gameMode.unusedCount;
        } else {
            lives = 3;
        }
    }

    public static String readControllerPreference() {
        return Storage.getValue("controllerPreference", "3");
    }

    /**
     * The three free-currency codes are matched case-insensitively and marked "done" in Storage
     * under their own key. The later branches match by substring, so a reward containing
     * RewardsOnAdReturn.ITEM_VALUE is handled there before the ITEM_VALUE_2 check. A reward
     * matching none of the branches is ignored.
     */
    public static void claimAdReward(String reward) {
        if (reward.equalsIgnoreCase(StoreConstants.FreePremiumCurrency.ITEM_VALUE)) {
            PlayerWallet.add(StoreConstants.FreePremiumCurrency.ITEM_REWARD, 0);
            Storage.saveValue(StoreConstants.FreePremiumCurrency.ITEM_VALUE, "done");
        } else if (reward.equalsIgnoreCase("guntry")) {
            ViewGunTry.startGunTry();
        } else if (reward.equalsIgnoreCase(StoreConstants.FreePremiumCurrency.ITEM_VALUE_2)) {
            PlayerWallet.add(StoreConstants.FreePremiumCurrency.ITEM_REWARD, 0);
            Storage.saveValue(StoreConstants.FreePremiumCurrency.ITEM_VALUE_2, "done");
        } else if (reward.equalsIgnoreCase(StoreConstants.FreePremiumCurrency.ITEM_VALUE_3)) {
            PlayerWallet.add(StoreConstants.FreePremiumCurrency.ITEM_REWARD, 0);
            Storage.saveValue(StoreConstants.FreePremiumCurrency.ITEM_VALUE_3, "done");
        } else if (reward.contains(StoreConstants.RewardsOnAdReturn.ITEM_VALUE)) {
            PlayerWallet.add(StoreConstants.RewardsOnAdReturn.ITEM_REWARD, 0);
            PlatformService.showOkDialog(2, "Thank You", "You received " + GameFont.separator + " " + StoreConstants.RewardsOnAdReturn.ITEM_REWARD);
        } else if (reward.contains(StoreConstants.RewardsOnAdReturn.ITEM_VALUE_2)) {
            PlayerProfile.addStamina(StoreConstants.RewardsOnAdReturn.ITEM_REWARD_2);
            PlatformService.showOkDialog(2, "Thank You", "You received # # #");
        } else if (InformationCenter.isAdRewardItem(reward)) {
            // The dialog text depends on whether the code contains "Gold" or "Cash". Other ad
            // reward items are unlocked without a dialog.
            InformationCenter.unlockItem(reward);
            if (reward.contains("Gold"))
                PlatformService.showOkDialog(2, "Thank You", "You received " + GameFont.separator + " " + StoreConstants.RewardsOnAdReturn.ITEM_REWARD);
            else if (reward.contains("Cash"))
                PlatformService.showOkDialog(2, "Thank You", "You received  " + InformationCenter.getValue(0, reward));
        }
    }


    public static void saveCommonLootCrates() {
        Storage.saveValue("commonLootCrate", commonLootCrates + "");
    }

    public static void saveControllerPreference() {
        Storage.saveValue("controllerPreference", controllerPreference + "");
    }



    /**
     * The body is empty, so the rank unlocks that grantRankRewards passes here change nothing in
     * this class.
     */
    public static void giveItem(String shopCode) {
    }


    public static void addMetaLoopStars(int amount) {
        metaLoopStars += amount;
        Storage.saveValue("noOfMetaLoopStars", "" + metaLoopStars);
    }


    public static void setProfileName(String i_profileName) {
        profileName = i_profileName;
    }


    public static void setMusicEnabled(boolean b) {
        setMusicMultiplier(b ? 1 : 0);
    }

    /**
     * Playback follows the clamped value, but the raw argument is what gets stored. For example,
     * 1.5 sets the field to 1.0 and stores "1.5". Starting music after resuming it covers the case
     * where none was playing.
     */
    public static void setMusicMultiplier(float multiplier) {
        musicMultiplier = Utility.clamp(0f, 1f, multiplier);

        if (musicMultiplier > 0) {
            MusicManager.resumeMusic();
            MusicManager.startMusic();
        } else {
            MusicManager.suspendMusic();
        }

        Storage.saveValue("storageMusic", "" + (musicMultiplier > 0));
        Storage.saveValue("storageMusicMultiplier", "" + (multiplier));
    }

    public static void setFullscreenMode(boolean b) {
        PlayerProfile.fullscreenMode = b;
        if (b) PlatformService.refreshDisplayMode();
        else PlatformService.applyDisplayMode();
        Storage.saveValue("storageFullscreenMode", "" + PlayerProfile.fullscreenMode);
    }

    /**
     * Music is switched fully on (1) or off (0).
     */
    public static void setMusicEnabledWithFocus(boolean b, boolean requestAudioFocus, final Runnable onComplete) {
        applyMusicVolume(b ? 1 : 0, requestAudioFocus, onComplete);
    }

    /**
     * When focus is requested and not yet held, music resumes later on the render thread. The
     * focus result code is ignored, and audioFocused is set true regardless. In that path,
     * onComplete runs after this method returns. Without a focus request, or when the multiplier
     * is 0, onComplete is never called. The setting is stored only when requestAudioFocus is true.
     */
    public static void applyMusicVolume(float multiplier, boolean requestAudioFocus, final Runnable onComplete) {
        musicMultiplier = Utility.clamp(0f, 1f, multiplier);

        if (musicMultiplier > 0) {
            if (requestAudioFocus) {
                if (audioFocused) {
                    MusicManager.resumeMusic();
                    if (onComplete != null)
                        onComplete.run();
                } else {
                    ExtensionManager.requestAudioFocus2(new AudioFocusListener() {
                        @Override
                        public void onAudioFocusResult(int state) {
                            // The focus callback may arrive off the render thread, so the music
                            // call and onComplete are posted back to it.
                            Gdx.app.postRunnable(new Runnable() {
                                @Override
                                public void run() {
                                    MusicManager.resumeMusic();
                                    PlayerProfile.setAudioFocused(true);
                                    if (onComplete != null)
                                        onComplete.run();
                                }
                            });
                        }
                    });
                }
            } else {
                MusicManager.resumeMusic();
            }
        } else {
            MusicManager.pauseMusic();
        }


        if (requestAudioFocus) {
            Storage.saveValue("storageMusic", "" + (musicMultiplier > 0));
            Storage.saveValue("storageMusicMultiplier", "" + (multiplier));
        }
    }

    public static void useGadget(GUIButtonAbstract clickedButton) {

        // One energy drink is consumed to refill stamina. When the gameplay view (500) shows
        // screen 401, that screen's pause transition is then finished.
        if (PlayerProfile.getEnergyDrinks() > 0) {
            addEnergyDrinks(-1);
            refillEnergyBar();
            if (GameManager.currentView != null && GameManager.currentView.viewId == 500 && ViewGameplay.currentScreen.id == 401) {
                ScreenPause.finishPauseTransition();
            }
        } else {
            // Both branches make the same purchase, so the clicked button does not change the
            // result.
            if (clickedButton == null) {
                ShopManagerV2.purchase(StoreConstants.Gadgets.ENERGY_DRINK_PACK_VALUE, 100, 0);
            } else
                ShopManagerV2.purchase(StoreConstants.Gadgets.ENERGY_DRINK_PACK_VALUE, 100, 0);

        }
    }

    public static void setAudioFocused(boolean boo) {
        audioFocused = boo;
    }

    public static void setSfxEnabled(boolean b) {
        setSfxMultiplier(b ? 1 : 0);
    }

    /**
     * Setting the multiplier to 0 stops any sound already playing. The raw argument is stored, as
     * in setMusicMultiplier.
     */
    public static void setSfxMultiplier(float multiplier) {
        sfxMultiplier = Utility.clamp(0f, 1f, multiplier);

        if (sfxMultiplier == 0)
            SoundManager.stopAll();

        Storage.saveValue("storageSFX", "" + (multiplier > 0));
        Storage.saveValue("storageSFXMultiplier", "" + (multiplier));
    }

    public static void setVibrationEnabled(boolean b) {
        vibrationEnabled = b;
        Storage.saveValue("storageVibration", "" + (b));
    }


    /**
     * Only the upper bound is enforced, so a negative amount can take stamina below 0. For
     * example, 8 + 5 with a maximum of 10 is stored as 10.
     */
    public static void addStamina(int howMuch) {
        stamina += howMuch;
        if (stamina > maxStamina) {
            stamina = maxStamina;
        }
        Storage.saveValue("storageStamina", "" + stamina);
    }

    public static void addCommonLootCrates(int amount) {
        commonLootCrates += amount;
        saveCommonLootCrates();
    }

    public static void addLegendaryLootCrates(int amount) {
        legendaryLootCrates += amount;
        saveLegendaryLootCrates();
    }

    public static void addRareLootCrates(int amount) {
        rareLootCrates += amount;
        saveRareLootCrates();
    }

    /**
     * Callers pass -1 to consume a drink. There is no floor at zero.
     */
    public static void addEnergyDrinks(int amount) {
        energyDrinks += amount;
        Storage.saveValue("storageEnergyDrink", "" + energyDrinks);
    }

    /**
     * Lives change only in memory here and in addLives; nothing stores them.
     */
    public static void setLives(int intValue) {
        lives = intValue;
    }

    public static void addLives(int i_lives) {
        lives += i_lives;
    }

    /**
     * The spend methods for each crate type subtract without a bounds check and save the result
     * immediately.
     */
    public static void spendCommonLootCrates(int amount) {
        commonLootCrates -= amount;
        saveCommonLootCrates();
    }

    public static void saveLegendaryLootCrates() {
        Storage.saveValue("legendaryLootCrate", legendaryLootCrates + "");
    }

    public static void spendLegendaryLootCrates(int amount) {
        legendaryLootCrates -= amount;
        saveLegendaryLootCrates();
    }

    public static void saveRareLootCrates() {
        Storage.saveValue("rareLootCrate", rareLootCrates + "");
    }

    public static void spendRareLootCrates(int amount) {
        rareLootCrates -= amount;
        saveRareLootCrates();
    }


    public static void setRankRewardsPending(String i_rankRewardsPending) {
        rankRewardsPending = i_rankRewardsPending;
        Storage.saveValue("rankRewardsPending", rankRewardsPending);
    }

    /**
     * Only wallet, XP, rank, pending rank rewards and lives are reset. Crates, stamina and
     * settings are kept, and XP and rank are not stored here.
     */
    public static void resetProfile() {
        PlayerWallet.reset();
        PlayerProfile.xp = 0;
        PlayerProfile.currentRank = 1;
        PlayerProfile.setRankRewardsPending("");
        PlayerProfile.lives = 3;
    }

    /**
     * Takes comma-separated 1-based rank numbers, such as "2,3". Each rank's reward code/count
     * pairs go through giveReward and its unlocks through giveItem. PlayerRankInfo must already be
     * loaded. A non-numeric entry throws before the pending list is cleared.
     */
    public static void grantRankRewards(String rankNumbers) {
        if (rankNumbers == null || rankNumbers.equals(""))
            return;
        String[] ranks = Utility.splitString(rankNumbers, ",");
        for (int i = 0; i < ranks.length; i++) {

            int curentRank = Integer.parseInt(ranks[i]);

            DictionaryKeyValue rewards = PlayerRankInfo.getRankRewards(curentRank);
            Iterator iterator = rewards.keyIterator();
            while (iterator.hasNext()) {
                String key = (String) iterator.next();
                String value = (String) rewards.get(key);

                PlayerProfile.giveReward(key, value);
            }
            String[] items = PlayerRankInfo.getRankUnlocks(curentRank);
            for (int j = 0; j < items.length; j++) {
                PlayerProfile.giveItem(items[j]);
            }
        }
        // The whole pending list is cleared, not just the ranks passed in.
        setRankRewardsPending("");
    }

    /**
     * Grants rank 1's rewards only while the player is still at rank 1.
     */
    public static void grantFirstRankRewards() {
        if (PlayerProfile.currentRank == 1)
            grantRankRewards(PlayerProfile.currentRank + "");
    }

    public static void applyCashBonus(int cashBonus) {
    }


}
