/*
 * Static store for per-level counters, the level timer and the coin balance that persists between
 * sessions. initialize loads the coin balance from Storage, and every coin change writes it back
 * at once. startLevelTimer replaces the timer with one for the current level's time, and
 * updateCombo drives ComboManager and ends time-objective levels when that timer ticks.
 * getProgressPercent turns the counters into a percentage of the level goal, and two helpers send
 * currency analytics events.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Timer;
import com.taltavik.newgameproject.ludo.PlayerDataLudoGame;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Storage;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

public class ScoreManager {

    /**
     * Shared by all callers; resetCounters clears most of these, but not total or totalCoins.
     */
    public static int score, amountCollected, totalCoins, customerTarget, served, bonusCount;
    public static int total;
    public static Timer timer;

    public static class AccuracyTracker
    {

    }

    public static void initialize() {
        score = 0;
        timer = new Timer(1);
        // A player with no stored value starts with 50 coins; Integer.parseInt throws if the
        // stored string is not an integer.
        totalCoins = Integer.parseInt(Storage.getValue("TotalCoinsCollected","50"));
        served = 0;
        customerTarget = 0;


    }




    /**
     * Sends a fixed currency of "Regular" and level "NA" plus both streak values; currencyName and
     * reason are not included, and any exception is printed so logging never breaks the caller.
     */
    public static void logCurrencySink(String place, int count, String currencyName, String reason) {
        try
        {
            DictionaryKeyValue params = new DictionaryKeyValue();
            params.put("place", place);
            params.put("count", count + "");
            params.put("currency", "" + "Regular");
            params.put("level", "" + "NA");
            params.put("streak", PlayerDataLudoGame.getStreak()+"");
            params.put("streakSnL", PlayerDataLudoGame.getStreakSnL()+"");
            AnalyticsManager.logEvent("currencySink", params, false);
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Same fields as the sink event, sent under the name "currencySource".
     */
    public static void logCurrencySource(String place, int count, String currencyName, String reason) {
        try
        {
            DictionaryKeyValue params = new DictionaryKeyValue();
            params.put("place", place);
            params.put("count", count + "");
            params.put("currency", "" + "Regular");
            params.put("level", "" + "NA");
            params.put("streak", PlayerDataLudoGame.getStreak()+"");
            params.put("streakSnL", PlayerDataLudoGame.getStreakSnL()+"");
            AnalyticsManager.logEvent("currencySource", params, false);
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    public static void addScore(int value) {
        score += value;
    }

    public static void setTotalCoins(int value) {
        totalCoins = value;
        // Stored as a string under the same key that initialize reads.
        Storage.saveValue("TotalCoinsCollected",""+ getTotalCoins());
    }

    public static void addTotalCoins(int amt) {
        totalCoins += amt;
        Storage.saveValue("TotalCoinsCollected",""+ getTotalCoins());
    }

    public static void subtractTotalCoins(int amt) {
        totalCoins -= amt;
        Storage.saveValue("TotalCoinsCollected",""+ getTotalCoins());
    }

    public static void onObjectCollected(GameObject collected, Entity player){

    }

    public static void addAmount(int amount) {

        amountCollected += amount;
    }

    public static int getAmountCollected() {
        return amountCollected;
    }

    public static void setAmountCollected(int value) {

        amountCollected = value;
    }
    public static void setCustomerTarget(int value) {

        customerTarget = value;

    }
    /**
     * The goal is the total, or the customer target, times priceGoal percent. With total 200 and
     * priceGoal 50 the goal is 100, so 37 collected gives 37; with target 8, priceGoal 75 and 4
     * served, ceil(66.67) gives 67. Objectives other than amount, customer and time give 0.
     */
    public static float getProgressPercent(){
        Level level = LevelInfo.getCurrentLevel();
        if (level.getObjective() == Level.Objective.amount)
            return (int) Math.ceil(getAmountCollected() * 100.0f/ (getTotal() * (level.getPriceGoal() / 100.0f)));
        else if (level.getObjective() == Level.Objective.customer || level.getObjective() == Level.Objective.time)
            return (int) Math.ceil(getServed() * 100.0f/ (getCustomerTarget() * (level.getPriceGoal() / 100.0f)));
        return 0;
    }

    public static int getTimerValue() {
        return timer.getRemainingSeconds();
    }

    public static void advanceTimer(float amnt) {
        timer.rewind(amnt);
    }

    public static void pauseTimer() {
        timer.stop();
    }

    public static void restartTimer() {
        // A zero-duration timer is left alone; otherwise the timer starts with auto-reset turned
        // off.
        if (timer != null && timer.getDuration() == 0) return;
        timer.start();
        timer.setAutoReset(false);
    }

    public static boolean isTimerRunning(){
        return timer != null && timer.isRunning();
    }

    public static void startLevelTimer(){
        timer = new Timer(LevelInfo.getCurrentLevel().getLevelTime());
        restartTimer();
        // total is cleared each time a level timer starts.
        total = 0;
    }

    public static int getServed() {
        return served;
    }

    public static void addServed() {
        served++;
    }

    public static float getTimerDuration() {
        return timer.getDuration();
    }

    public static void resetCounters() {
        score = 0;
        bonusCount = 0;
        ComboManager.initTimers();
        amountCollected = 0;
        served = 0;
        customerTarget = 0;
    }

    public static int getBonusCount() {
        return bonusCount;
    }

    public static int getTotal()
    {
        return total;
    }

    public static void addTotal(int count)
    {
        total += count;
    }

    public static int getElapsedTime(){
        // With a 60-second duration and 45 seconds left, this returns 15.
        return (int) (timer.getDuration() - timer.getRemainingSeconds());
    }

    public static int getTotalCoins() {
        return totalCoins;
    }

    public static void updateCombo() {
        ComboManager.updateCombo();
        // Completion runs only for time-objective levels with no overlay screen open, and only
        // when tick reports expiry; the elapsed time is reset before onLevelComplete(false) is
        // called.
        if (LevelInfo.getCurrentLevel().getObjective() == Level.Objective.time && ViewGameplay.currentScreen == null && timer.tick()) {
            timer.resetElapsed();
            ViewGameplay.getPlayer().onLevelComplete(false);
        }
    }
    public static void paintCombo(PolygonSpriteBatch polygonSpriteBatch) {
        ComboManager.paintCombo(polygonSpriteBatch);
    }

    public static int getCustomerTarget() {
        return customerTarget;
    }
}
