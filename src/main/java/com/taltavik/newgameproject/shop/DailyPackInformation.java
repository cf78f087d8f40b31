package com.taltavik.newgameproject.shop;

import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.menu.GUIGameView;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Storage;

/**
 * Stored as "Record_<id>" = "daysLeft|currencyType|amountPerDay|date", where date is the last
 * claim day.
 */
public class DailyPackInformation extends Information {

    public int currencyType, amountPerDay,daysLeft;
    public boolean wasCollected, hasRecord, claimPending = false;
    public long lastClaimTime;

    public DailyPackInformation(String id, int itemType, JsonValue itemJSON) {
        super(id, itemType);
        loadInformation();

        JsonValue itemInfo = itemJSON.get("itemInfo");
        // JSON defaults; loadRecord overrides them when a stored record exists.
        daysLeft = Integer.parseInt(itemInfo.getString("days"));
        amountPerDay = Integer.parseInt(itemInfo.getString("amountToGiveEachDay"));
        currencyType = PlayerWallet.getCurrencyType(itemInfo.getString("currency"));

    }

    @Override
    public void updateInformation() {
        super.updateInformation();
        loadRecord();
    }

    @Override
    public void onPurchaseSuccess() {

        recordClaim();

        ((GUIGameView) GameManager.currentView).shopMenu.refreshItem(id);

    }

    @Override
    public void onRestore() {

    }

    public void claimRewards(){
        wasCollected = false;

        /* Fetch the remaining days for which to give the reward. */
        String[] currentRecord = Utility.splitString(Storage.getValue("Record_" + id, null), "\\|");
        // Needs an existing record. Elapsed days are capped at daysLeft: 50 per day, 3 days left,
        // 5 days elapsed pays 150 and leaves 0.
        int daysToGain = (int) PlatformService.daysBetween(currentRecord[3], PlatformService.getTodayDate());
        daysToGain = daysToGain > daysLeft ? daysLeft : daysToGain;

        /* Give the last remaining rewards */
        PlayerWallet.add(amountPerDay * daysToGain, currencyType);

        daysLeft -= daysToGain;
        // Stamps today's date, so claiming again the same day pays 0 days. At 0 days left the
        // record is removed.
        saveRecord();
    }

    public String getRewardText(){
        String rewardText;
        /* Fetch the remaining days for which to give the reward. */
        String[] currentRecord = Utility.splitString(Storage.getValue("Record_" + id, null), "\\|");
        int daysToGain = (int) PlatformService.daysBetween(currentRecord[3], PlatformService.getTodayDate());
        daysToGain = daysToGain > daysLeft ? daysLeft : daysToGain;

        if(currencyType == 0)
            rewardText = GameFont.separator + " " + amountPerDay * daysToGain;
        else
            rewardText = " " + amountPerDay * daysToGain;

        return rewardText;

    }

    public final void loadRecord(){

        /* Load the daily reward record from storage */
        String record = Storage.getValue("Record_" + id, null);
        /* Assign the corresponding values if a valid record exists. */
        if(record != null){
            // wasCollected becomes true once at least one day has passed since the stored date.
            hasRecord = true;
            String[] recordData = Utility.splitString(record, "\\|");
            daysLeft = Integer.parseInt(recordData[0]);
            currencyType = Integer.parseInt(recordData[1]);
            amountPerDay = Integer.parseInt(recordData[2]);

            /* Days since the last claim */
            int daysBetween = (int) PlatformService.daysBetween(recordData[3], PlatformService.getTodayDate());

            /* Update the value of wasCollected according to the days since the last claim. */
            if(daysBetween > 0)
                wasCollected = true;

            lastClaimTime = PlatformService.hoursBetween(PlatformService.getDateOffsetString(), PlatformService.getTodayDate());
        }


    }

    public final void saveRecord(){

        /* Fetch the current record */
        String[] currentRecord = Utility.splitString(Storage.getValue("Record_" + id, null), "\\|");

        // A record is kept only while days remain.
        if(daysLeft > 0) {
            /* If remaining days exist for this pack then save the remaining records*/
            Storage.saveValue("Record_" + id, daysLeft + "|" + currencyType + "|" + amountPerDay + "|" + PlatformService.getTodayDate());
        } else {
            /* Else just delete the records */
            hasRecord = false;
            Storage.remove("Record_" + id);
        }
    }

    /**
     * Storing yesterday's date makes one day elapse immediately, so the first day's reward can be
     * claimed on purchase day.
     */
    public void recordClaim(){

        /* Record the last claim time/date. */
        hasRecord = true;
        wasCollected = true;
        lastClaimTime = PlatformService.hoursBetween(PlatformService.getDateOffsetString(), PlatformService.getTodayDate());
        /* Assign the last claim time to yesterday's date and save the reward record to storage */
        Storage.saveValue("Record_" + id, daysLeft + "|" + currencyType + "|" + amountPerDay + "|" + PlatformService.getYesterdayDate());
    }

}
