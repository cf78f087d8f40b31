/*
 * Builds a randomised opponent profile for the Ludo game. It holds a name and avatar path, a
 * country code, a coin balance and eight stats, each stat being one of the local player's recorded
 * counters plus a small random amount. The level stays -1 until rollLevel or assignLevel sets it,
 * and both return unchanged once a level exists, so whichever runs first wins. Avatar numbers come
 * from two static pools shared by every instance; the two-argument constructor skips all of this
 * randomisation.
 */
package com.taltavik.newgameproject.ludo;

import com.taltavik.gamemanager.NumberPool;
import com.taltavik.gamemanager.Utility;
import com.taltavik.platform.PlatformService;

public class AIData {
    public String name, avatarPath, country;
    /**
     * -1 marks a level that has not been assigned.
     */
    public int coins, level = -1;
    public int  attackStat, defenseStat, rollStat, moveStat, riskStat, cutStat, guardStat, finishStat;

    public static NumberPool maleAvatarPool, femaleAvatarPool;

    public AIData() {
        // Female ids run from 1 to 83 and male ids from 1 to 72. Each pool is built only while its
        // field is null and is kept for later instances.
        if (femaleAvatarPool == null) {
            Integer[] femaleIds = new Integer[83];
            for (int i = 0; i < 83; i++) {
                femaleIds[i] = i + 1;
            }
            femaleAvatarPool = new NumberPool<>(femaleIds);
        }

        if (maleAvatarPool == null) {
            int count = 72;
            Integer[] maleIds = new Integer[72];
            for (int i = 0; i < count; i++) {
                maleIds[i] = i + 1;
            }
            maleAvatarPool = new NumberPool<>(maleIds);
        }
        // Percent threshold: a roll above it gives a named profile with a pooled avatar. Before
        // the tutorial is complete the threshold drops to 0, so any roll above 0 takes that
        // branch. Because the male test also needs tutorialComplete, that branch then picks a
        // female profile.
        int ranDiceValue = 10;
        if(!TutorialManagerLudoGame.tutorialComplete) ranDiceValue = 0;
        if (PlatformService.randomIntInRange(1,101)  > ranDiceValue ) {
            if (PlatformService.randomIntInRange(1,101) < 40 && TutorialManagerLudoGame.tutorialComplete) {
                this.name = PlayerDataLudoGame.getRandomMaleName();
                this.avatarPath = "avatar/male/male" + maleAvatarPool.getNext();
            } else {
                this.name = PlayerDataLudoGame.getRandomFemaleName();
                this.avatarPath = "avatar/female/girl" + femaleAvatarPool.getNext();
            }

        } else {
            // Generic-avatar branch. A roll of 10 or less gives a numbered "Player" name and
            // anything higher gives a male name; either way the avatar is one of the numbered
            // generic ones.
            if (PlatformService.randomIntBelow(101) <= 10) {
                this.name = "Player" + PlatformService.randomIntInRange(100,200);
            } else {
                this.name = PlayerDataLudoGame.getRandomMaleName();
            }
            this.avatarPath = "avatar/avatar" + PlatformService.randomIntInRange(1,15);
        }
        String[] countries = {"US", "IN", "BR", "ID", "AE", "MX", "EG", "PK", "GB", "CN", "RU", "FR", "LK"};

        this.country = countries[PlatformService.randomIntBelow(countries.length)] + "";

        coins = PlatformService.randomIntInRange(2000, 25000);

        // Stats follow the local player's own counters, so the opponent's shown numbers grow with
        // the player's history. The random part comes from randomIntInRange(0, 15) or
        // randomIntInRange(0, 10).
        attackStat = PlayerDataLudoGame.getKills() + PlatformService.randomIntInRange(0, 15);
        defenseStat = PlayerDataLudoGame.getWins() + PlatformService.randomIntInRange(0, 15);
        rollStat = PlayerDataLudoGame.getLosses() + PlatformService.randomIntInRange(0, 10);
        moveStat = PlayerDataLudoGame.getDeaths() + PlatformService.randomIntInRange(0, 10);
        riskStat = PlayerDataLudoGame.getSnakes() + PlatformService.randomIntInRange(0, 15);
        cutStat = PlayerDataLudoGame.getLadders() + PlatformService.randomIntInRange(0, 15);
        guardStat = PlayerDataLudoGame.getWinsSnL() + PlatformService.randomIntInRange(0, 10);
        finishStat = PlayerDataLudoGame.getLossesSnL() + PlatformService.randomIntInRange(0, 10);
    }

    public String getAvatarPath() {
        return avatarPath;
    }

    public int getCoins() {
        return coins;
    }

    public String getCountry() {
        return country;
    }

    public int getDefenseStat() {
        return defenseStat;
    }

    public int getAttackStat() {
        return attackStat;
    }

    public int getCutStat() {
        return cutStat;
    }

    public int getMoveStat() {
        return moveStat;
    }

    public int getFinishStat() {
        return finishStat;
    }

    public String getName() {
        return name;
    }

    public int getLevel() {
        return level;
    }

    public int getRiskStat() {
        return riskStat;
    }

    public int getRollStat() {
        return rollStat;
    }

    public int getGuardStat() {
        return guardStat;
    }

    public void addCoins(int newCoins) {
        coins += newCoins;
    }

    /**
     * Draws a level from the player's rank index up to ten above it, held within 1 to 99. For rank
     * index 30 the draw is randomIntInRange(30, 40).
     */
    public void rollLevel() {
        if(level != -1) return;

        int playerRank = PlayerDataLudoGame.currentRankIndex;
        level = (int) Utility.clamp(1,99,PlatformService.randomIntInRange(playerRank,playerRank+10));
    }

    /**
     * The server type picks the band (dumb, easy, medium or hard) and the client type shifts the
     * level within it: either unlucky type gives the lowest range, AILucky the highest, and
     * anything else the middle. Client types are compared in lower case. The server type must be
     * non-null and match exactly, and an unknown one leaves the level at -1. For example, "easy"
     * with "AILessUnlucky" lowers to "ailessunlucky", counts as unlucky and draws from
     * randomIntInRange(5, 7).
     */
    public void assignLevel(String aiTypeFromServer, String aiTypeFromClient) {
        if(level != -1) return;
        if (aiTypeFromClient != null) {
            aiTypeFromClient = aiTypeFromClient.toLowerCase();
        } else {
            aiTypeFromClient = "";
        }
        boolean isUnlucky = (aiTypeFromClient.equals("AIUnLucky".toLowerCase()) || aiTypeFromClient.equals("AILessUnlucky".toLowerCase()));
        if (aiTypeFromServer.equals("dumb") && isUnlucky) {
            this.level = PlatformService.randomIntInRange(1,2);
        }else if(aiTypeFromServer.equals("dumb") && (aiTypeFromClient.equals("AILucky".toLowerCase()))){
            this.level = PlatformService.randomIntInRange(3,5);
        }else if(aiTypeFromServer.equals("dumb")){
            this.level = PlatformService.randomIntInRange(2,3);
        }else if(aiTypeFromServer.equals("easy") && isUnlucky){
            this.level = PlatformService.randomIntInRange(5,7);
        }else if(aiTypeFromServer.equals("easy") && (aiTypeFromClient.equals("AILucky".toLowerCase()))){
            this.level = PlatformService.randomIntInRange(9,11);
        }else if(aiTypeFromServer.equals("easy")){
            this.level = PlatformService.randomIntInRange(7,9);
        }else if(aiTypeFromServer.equals("medium") && isUnlucky){
            this.level = PlatformService.randomIntInRange(11,13);
        }else if(aiTypeFromServer.equals("medium") && (aiTypeFromClient.equals("AILucky".toLowerCase()))){
            this.level = PlatformService.randomIntInRange(16,26);
        }else if(aiTypeFromServer.equals("medium")){
            this.level = PlatformService.randomIntInRange(13,16);
        }else if(aiTypeFromServer.equals("hard") && isUnlucky){
            this.level = PlatformService.randomIntInRange(26,36);
        }else if(aiTypeFromServer.equals("hard") && (aiTypeFromClient.equals("AILucky".toLowerCase()))){
            this.level = PlatformService.randomIntInRange(41,51);
        }else if(aiTypeFromServer.equals("hard")){
            this.level = PlatformService.randomIntInRange(36,41);
        }
    }

    /**
     * Fixed-profile constructor. It leaves country null, level -1 and coins and stats at 0, and it
     * does not touch the avatar pools.
     */
    public AIData(String name, String avatar){
        this.name = name;
        this.avatarPath = "avatar/"+avatar;
        this.country = null;
    }



}
