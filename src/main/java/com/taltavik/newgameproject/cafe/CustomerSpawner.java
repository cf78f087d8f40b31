/*
 * Releases the level's customers in waves and ends the level once every customer has left. Wave
 * sizes come from the level's "|"-separated stack text in onCreatedAllObjects, and that text must
 * be parsed before the initial timer runs out. waveTimer delays the first wave, nextWaveTimer
 * spaces spawns inside a wave, and customerTimer starts the next wave once the current one has
 * fully left. onCustomerLeft, called from outside, keeps the activeCustomers and finishedCount
 * counters in step.
 */
package com.taltavik.newgameproject.cafe;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Timer;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.PlatformService;

public class CustomerSpawner extends GameObject {
    /**
     * Last constructed spawner, assigned in the constructor.
     */
    public static CustomerSpawner instance;
    public int finishedCount;
    public int[] waveSizes;
    public int currentWaveSize;
    public Timer waveTimer = new Timer(5.0f);
    public Timer customerTimer = new Timer(2.0f);
    public Timer nextWaveTimer = new Timer(2.0f);


    public int waveIndex = -1;
    public int spawnedCount;
    public int waveCount;

    /**
     * Read when the object is built, so the current level must already be set.
     */
    public int totalCustomers = LevelInfo.getCurrentLevel().getCustomerCount();

    public void checkLevelEnd() {
        // Fires only on exact equality, so an overcount never ends the level.
        if (this.finishedCount == totalCustomers) {

            this.endLevel();
        }
    }

    /**
     * Example: "3-6" passes 3 and 7 to randomIntInRange, and "4" gives a fixed four seconds. Any
     * other form throws NumberFormatException.
     */
    public final void resetWaveTimer() {
        int time;
        String stringVal = LevelInfo.getCurrentLevel().getIntervalBetweenSpawn();
        // A value of the form "min-max" picks a random time in that range
        if(stringVal.contains("-")){
            String[] arr = stringVal.split("-");
            time = PlatformService.randomIntInRange(Integer.parseInt(arr[0]), Integer.parseInt(arr[1]) + 1);
        }else{
            time = Integer.parseInt(stringVal);
        }
        nextWaveTimer.setDurationSeconds(time);
    }

    public final void resetSpawnTimer() {
        int time;
        String stringVal = LevelInfo.getCurrentLevel().getIntervalBetweenStack();
        if(stringVal.contains("-")){
            String[] arr = stringVal.split("-");
            time = PlatformService.randomIntInRange(Integer.parseInt(arr[0]), Integer.parseInt(arr[1]) + 1);
        }else{
            time = Integer.parseInt(stringVal);
        }
        customerTimer.setDurationSeconds(time);
    }

    public final boolean hasMoreInWave() {
        return waveCount < currentWaveSize;
    }

    public final boolean hasMoreWaves(){
        return waveIndex < waveSizes.length - 1;
    }





    public final void endLevel() {
        ViewGameplay.getPlayer().onLevelComplete(false);
    }

    /**
     * waveIndex starts at -1, so the first call selects waveSizes[0].
     */
    public final void startNextWave() {
        waveCount = 0;
        waveIndex++;
        currentWaveSize = waveSizes[waveIndex];

    }


    /**
     * Nothing is scheduled after the last customer leaves. A new wave starts only when the current
     * wave is fully spawned and every one of its customers has gone.
     */
    public void onCustomerLeft() {
        activeCustomers--;
        finishedCount++;
        if(finishedCount == totalCustomers) return;
        if(activeCustomers == 0 && waveCount == currentWaveSize){
            if(hasMoreWaves()){
                resetSpawnTimer();
                customerTimer.start();
            }else{
                // Out of waves but customers remain: repeat the last wave size
                if(finishedCount < totalCustomers){
                    // Steps back one so the increment in startNextWave lands on the last wave
                    // again. With two waves, index 1 goes to 0, then back to 1.
                    waveIndex--;
                    resetSpawnTimer();
                    customerTimer.start();
                }
            }
        }
    }


    public final void spawnCustomer(CafeCornerCustomerQueue cornerQueue, int characterIndex) {
        String[] characterIndexes = LevelInfo.getCurrentLevel().getCustomerFolderOrder();
        // The folder order is indexed by the running spawn count. Customers beyond its length get
        // a null skeleton.
        CornerCustomer.spawn(cornerQueue, spawnedCount < characterIndexes.length ? BitmapCacher.getCustomerSkeleton(characterIndexes[spawnedCount]) : null, characterIndex);
    }

    public int activeCustomers;
    /**
     * -1 means no cap on customers present at once.
     */
    public int maxActiveCustomers = LevelInfo.getCurrentLevel().getLimitSpawnedCustomers();

    public void spawnOne() {
        // Stops at the level total even if the current wave still has room.
        if(spawnedCount == totalCustomers) return;

        CafeCornerCustomerQueue cornerQueue = CafeCornerCustomerQueue.findLongestQueue(spawnedCount);
        spawnCustomer(cornerQueue, spawnedCount);
        spawnedCount ++;
        waveCount++;
        activeCustomers++;

        // Another spawn in this wave is timed only while the wave has room.
        if(hasMoreInWave()){

            resetWaveTimer();
            nextWaveTimer.start();
        }
    }

    public void resetInitialTimer(){
        float time;
        time = LevelInfo.getCurrentLevel().getInitialTimer();
        waveTimer.setDurationSeconds(time);
        waveTimer.start();
    }



    public CustomerSpawner(EntityMapInfo eMapInfo) {
        super(375, eMapInfo);
        instance = this;
        ScoreManager.setCustomerTarget(totalCustomers);
        BitmapCacher.loadCustomers();





    }


    @Override
    public boolean shouldUpdateObject(Rect cameraRect) {
        return true;
    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public void update() {
        // On expiry the first wave starts with an immediate spawn.
        if(waveTimer.tick()){
            waveTimer.stop();
            startNextWave();
            spawnOne();

        }

        if(waveTimer.isRunning()) return;
        // While the cap is reached this returns before either timer below is ticked, so spawning
        // pauses until a customer leaves.
        if(maxActiveCustomers != -1 && activeCustomers >= maxActiveCustomers) return;


        if(nextWaveTimer.tick()){
            nextWaveTimer.stop();
            spawnOne();
        }

        if(customerTimer.tick()){
            customerTimer.stop();
            startNextWave();
            spawnOne();
        }
    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point point) {

    }

    @Override
    public void animationEvent(int animState, float f, String str) {

    }

    @Override
    public void animationStateComplete(int animState) {

    }

    @Override
    public void onAwake() {
        super.onAwake();
        CafeFoodOrder.initOrderQueues(totalCustomers);
    }

    @Override
    public void onCreatedAllObjects() {
        super.onCreatedAllObjects();
        // Example: "3|2|4" gives waves of 3, 2 and 4. The initial timer starts only after parsing,
        // because its expiry reads waveSizes.
        String[] arr = LevelInfo.getCurrentLevel().getCustomerStackText().split("\\|");
        waveSizes = new int[arr.length];
        for(int i = 0; i < arr.length; ++i){
            waveSizes[i] = Integer.parseInt(arr[i]);
        }
        resetInitialTimer();

    }
}
