/*
 * Shows the end-of-game panel for a won match as a Spine skeleton chosen at construction: the pvp
 * panel or the pass-and-play one. The panel has one name, score and level bone per seat and plays
 * an enter animation that then loops an idle one. onEnter records the result through
 * prepareResults. The analyticsLogged guard there makes the win count and wallet credit happen
 * once per game, even when a gameplay view already called it, until resetAnalytics reopens it. A
 * tap on replay or home only starts a press animation, and the action runs when that animation
 * completes. paint reads the finishing order from the active gameplay view on every frame.
 */
package com.taltavik.newgameproject.ludo.ludoGameScreens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.BurstingConfettiGenerator;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.ludo.LudoGamePlayView;
import com.taltavik.newgameproject.ludo.LudoMenuView;
import com.taltavik.newgameproject.ludo.LudoPlayer;
import com.taltavik.newgameproject.ludo.PlayerDataLudoGame;
import com.taltavik.newgameproject.ludo.settings.GameModeSettings;
import com.taltavik.newgameproject.ludo.settings.PassNPlayGameSettings;
import com.taltavik.newgameproject.ludo.settings.PvpGameSettings;
import com.taltavik.newgameproject.ludo.snakesAndLadder.SnakesAndLadderPlayer;
import com.taltavik.newgameproject.ludo.snakesAndLadder.SnakesAndLaddersGamePlayView;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.analytics.AnalyticsManager;

/**
 * Result screen for a won Ludo or Snakes and Ladders game (id 404), the sibling of ScreenLoser:
 * it lists the seats in finishing order, records the win once and pays the pvp prize, and handles
 * home and replay. The static helpers name the current mode and stats for analytics.
 */
public class ScreenWinner extends Screen {

    /**
     * Animation ids are hashes of animation names, as with enterAnimId and idleAnimId. They are
     * passed to setAnimation and compared with currentAnimation and with the ids reported on
     * completion.
     */
    public static final int homePressId = PlatformService.hashString("homePress");
    public static final int replayPressId = PlatformService.hashString("replayPress");

    public SpineSkeleton skeleton;
    public CollisionSpine collision;
    /**
     * Set once in the constructor from the active gameplay view; it sizes the bone arrays and
     * picks the animation names.
     */
    public int playerCount;
    public int enterAnimId, idleAnimId;
    public Bone[] nameBones, scoreBones, userLevelBones;
    public GameFont nameFont;
    /**
     * Guard for prepareResults, cleared only by resetAnalytics.
     */
    public boolean analyticsLogged;
    /**
     * Set by prepareResults and drawn on the local player's row; it stays 0 outside pvp.
     */
    public int prizeAmount;

    public ScreenWinner(int id, GameView gameView) {
        super(id, gameView);
        name = "ScreenWinner";
        // Decided once here, so this instance keeps the skeleton it was built with even if the
        // mode settings change later.
        boolean pvp = isPvp(gameView);
        // The scale is stored as text in scaleConfig; a value Float.parseFloat cannot read makes
        // the constructor throw.
        SkeletonResources resources = new SkeletonResources(pvp ? "Images/GUI/winScreen_skeleton" : "Images/GUI/winScreenPnP_skeleton", Float.parseFloat((String) BitmapCacher.scaleConfig.get("winScreenScale")));
        skeleton = new SpineSkeleton(this, resources);
        collision = new CollisionSpine(skeleton.skeleton);

        // The count comes from the static instance of the matching view rather than from gameView.
        // For any other view it stays 0, giving empty bone arrays and animation names starting
        // with "0P_".
        if (gameView instanceof LudoGamePlayView) playerCount = LudoGamePlayView.instance.getPlayerCount();
        else if (gameView instanceof SnakesAndLaddersGamePlayView) playerCount = SnakesAndLaddersGamePlayView.instance.getPlayerCount();
        // For 4 players this looks up "4P_enter" and "4P_idle", so the skeleton needs one pair per
        // supported player count.
        enterAnimId = PlatformService.hashString(playerCount + "P_enter");
        idleAnimId = PlatformService.hashString(playerCount + "P_idle");

        nameBones = new Bone[playerCount];
        scoreBones = new Bone[playerCount];
        userLevelBones = new Bone[playerCount];
        // Bone names count seats from 1, so 3 players use P1 to P3. findBone gives null for a bone
        // the skeleton lacks, and paint checks each bone before drawing.
        for (int i = 0; i < playerCount; i++) {
            nameBones[i] = skeleton.skeleton.findBone("P" + (i + 1) + "_name");
            scoreBones[i] = skeleton.skeleton.findBone("P" + (i + 1) + "_score");
            userLevelBones[i] = skeleton.skeleton.findBone("P" + (i + 1) + "_userLevel");
        }
        // A font that fails to load is only printed; nameFont then stays null, and paint draws the
        // skeleton and confetti without any rows.
        try {
            nameFont = new GameFont("fonts/ludo/nameFont/fonts");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the settings at call time, and each game type is checked against its own mode setting.
     * A Snakes and Ladders view therefore ignores the Ludo GameModes value.
     */
    public static boolean isPvp(GameView gameView) {
        return (gameView instanceof LudoGamePlayView && GameModeSettings.getGameMode() == GameModeSettings.GameModes.pvp)
                || (gameView instanceof SnakesAndLaddersGamePlayView && GameModeSettings.getSnakesNLadderGameMode() == GameModeSettings.SnakesNLadderGameModes.pvp);
    }

    /**
     * Called by the views before the end-of-game ad, so the result is recorded whichever way the
     * screen is reached. Runs once until resetAnalytics.
     */
    public void prepareResults() {
        // The guard is set before any work, so a second call from onEnter after a view's own call
        // changes nothing.
        if (analyticsLogged) return;
        analyticsLogged = true;
        // The analytics event is logged before the wallet credit and the win count. Its currency
        // and wins fields therefore show the values from before this win.
        logLevelClearAnalytics(gameView);
        // Cleared first so that modes paying no prize show 0 rather than the previous game's
        // amount.
        prizeAmount = 0;
        if (gameView instanceof LudoGamePlayView) {
            if (GameModeSettings.getGameMode() == GameModeSettings.GameModes.pvp) {
                prizeAmount = PvpGameSettings.getPrizeAmount();
                PlayerDataLudoGame.addLudoWin();
                // Currency type 1 is the same one whose balance the analytics event reads with
                // getBalance(1).
                PlayerWallet.add(prizeAmount, 1);
                ScoreManager.logCurrencySource("Ludo_WinnerAmount", prizeAmount, "NA", "NA");
            } else if (GameModeSettings.getGameMode() == GameModeSettings.GameModes.vsComputer && PlayerDataLudoGame.getWins() == 0) {
                PlayerDataLudoGame.addLudoWin();
            }
        } else if (gameView instanceof SnakesAndLaddersGamePlayView && GameModeSettings.getSnakesNLadderGameMode() == GameModeSettings.SnakesNLadderGameModes.pvp) {
            prizeAmount = PvpGameSettings.getPrizeAmount();
            PlayerDataLudoGame.addSnLWin();
            PlayerWallet.add(prizeAmount, 1);
            ScoreManager.logCurrencySource("SnakesAndLadder_WinnerAmount", prizeAmount, "NA", "NA");
        }
    }

    /** Lets the next game record its result again. */
    public void resetAnalytics() {
        analyticsLogged = false;
    }

    @Override
    public void onEnter() {
        // The "middle" ad is requested only when ads are enabled and it is neither loaded nor
        // loading, so re-entering the screen does not queue a second request.
        if (!Game.adsDisabled && !AdManager.isAdLoaded("middle") && !AdManager.isAdLoading("middle")) {
            AdManager.cacheAd("middle");
        }
        // The view is told the result is on screen before the result is recorded.
        if (gameView instanceof LudoGamePlayView) ((LudoGamePlayView) gameView).onResultShown();
        else if (gameView instanceof SnakesAndLaddersGamePlayView) ((SnakesAndLaddersGamePlayView) gameView).onResultShown();
        prepareResults();

        BurstingConfettiGenerator.getInstance().setActive(true);
        playCelebrationSound();
        // Centred on the world every frame, here and in update, so the panel follows a change of
        // world size.
        skeleton.skeleton.setPosition(GameManager.worldWidth / 2.0f, GameManager.worldHeight / 2.0f);
        // The enter animation plays once; its completion switches to the looping idle in
        // animationStateCompleteOfSkeleton.
        skeleton.setAnimation(enterAnimId, false);
        // The frame and the hit boxes are refreshed at once, so a tap arriving before the first
        // update hits the right boxes.
        skeleton.updateFrame();
        collision.update();
    }

    @Override
    public void update() {
        skeleton.skeleton.setPosition(GameManager.worldWidth / 2.0f, GameManager.worldHeight / 2.0f);
        skeleton.updateFrame();
        collision.update();
        BurstingConfettiGenerator.getInstance().update();
    }

    @Override
    public void pointerReleased(int pointerId, int x, int y) {
        // Only the replay and home boxes react; any other box name falls through.
        switch (collision.getCollidedBoxName(x, y)) {
            case "replay_box":
                // The check keeps repeated taps from restarting a press animation that is already
                // playing.
                if (skeleton.currentAnimation != replayPressId) skeleton.setAnimation(replayPressId, false);
                break;
            case "home_box":
                if (skeleton.currentAnimation != homePressId) skeleton.setAnimation(homePressId, false);
                break;
        }
    }

    @Override
    public void animationStateCompleteOfSkeleton(int animationId) {
        if (animationId == enterAnimId) {
            skeleton.setAnimation(idleAnimId, true);
        } else if (animationId == homePressId) {
            // The home action runs only once the press animation has finished.
            Game.pushView(508);
        } else if (animationId == replayPressId) {
            // As on the loser screen: pvp replays go through the menu, other modes restart in place.
            if (isPvp(gameView)) {
                LudoMenuView.requestOnlinePlay();
                Game.pushView(508);
            } else if (gameView instanceof LudoGamePlayView) {
                // The Ludo restart is resetGame and the Snakes and Ladders restart is restartGame;
                // both go through the static instances.
                LudoGamePlayView.instance.resetGame();
            } else if (gameView instanceof SnakesAndLaddersGamePlayView) {
                SnakesAndLaddersGamePlayView.instance.restartGame();
            } else {
                Game.pushView(508);
            }
        }
    }

    @Override
    public void paintBackground(PolygonSpriteBatch g) {
        // The board is drawn under the panel through the static instance of the view type.
        if (gameView instanceof LudoGamePlayView) LudoGamePlayView.instance.paintGame(g);
        else if (gameView instanceof SnakesAndLaddersGamePlayView) SnakesAndLaddersGamePlayView.instance.paintBoard(g);
    }

    @Override
    public void paint(PolygonSpriteBatch g) {
        // The skeleton and confetti are drawn before the names, so the text sits on top.
        SpineSkeleton.render(g, skeleton.skeleton);
        BurstingConfettiGenerator.getInstance().paint(g);
        if (nameFont == null) return;
        // Row i is the i-th finisher. Ludo takes sortedPlayers in list order; Snakes and Ladders
        // looks up the player with rank i + 1.
        for (int i = 0; i < playerCount; i++) {
            String name;
            String avatar;
            boolean isUser;
            int seat;
            String level = null;
            if (gameView instanceof LudoGamePlayView) {
                LudoPlayer player = (LudoPlayer) LudoGamePlayView.instance.sortedPlayers.get(i);
                isUser = player.isHuman;
                seat = player.playerId;
                // Ludo reads the mode from LudoGamePlayView.gameMode, while Snakes and Ladders
                // reads GameModeSettings. Pass-and-play shows the name stored for the seat, the
                // local player gets the profile name, and AI seats get their own name.
                name = LudoGamePlayView.gameMode == GameModeSettings.GameModes.passAndPlay ? PassNPlayGameSettings.getPlayerName(seat) : isUser ? PlayerDataLudoGame.getPlayerName() : player.aiData.getName();
                avatar = isUser ? PlayerDataLudoGame.getAvatar() : player.aiData.getAvatarPath();
                // A level string is built only for AI seats; the local player's level is drawn by
                // drawPlayerRank instead.
                if (!isUser) level = player.aiData.getLevel() + "";
            } else {
                SnakesAndLadderPlayer player = (SnakesAndLadderPlayer) playerWithRank(SnakesAndLaddersGamePlayView.instance.players, i);
                isUser = player.isLocalPlayer;
                seat = player.playerIndex;
                name = GameModeSettings.getSnakesNLadderGameMode() == GameModeSettings.SnakesNLadderGameModes.passNPlay ? PassNPlayGameSettings.getDefaultPlayerName(seat) : isUser ? PlayerDataLudoGame.getPlayerName() : player.aiData.getName();
                avatar = isUser ? PlayerDataLudoGame.getAvatar() : player.aiData.getAvatarPath();
                if (!isUser) level = player.aiData.getLevel() + "";
            }
            if (nameBones[i] != null)
                nameFont.drawRotated(name, g, nameBones[i].getWorldX(), nameBones[i].getWorldY(), nameBones[i].getWorldScaleX(), 0, 0, nameBones[i].getWorldRotationX());
            if (isPvp(gameView)) {
                // The avatar attachment is set on every frame from the player data, so a changed
                // avatar shows on the next frame.
                skeleton.skeleton.setAttachment("P" + (i + 1) + "_avatar", avatar);
                // The prize goes only on the local player's row, with a "~ " prefix; a prize of
                // 500 draws "~ 500".
                if (isUser && scoreBones[i] != null)
                    nameFont.drawRotated("~ " + prizeAmount, g, scoreBones[i].getWorldX(), scoreBones[i].getWorldY(), scoreBones[i].getWorldScaleX(), 0, 0, scoreBones[i].getWorldRotationX());
                if (userLevelBones[i] != null) {
                    // A failure drawing a rank is printed and skips only that badge, so the
                    // remaining rows still draw.
                    try {
                        if (isUser) BitmapCacher.drawPlayerRank(g, userLevelBones[i]);
                        else BitmapCacher.drawRank(g, userLevelBones[i], level);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // Outside pvp the avatar follows the seat number; seat 2 uses the attachment
                // "avatar/P2".
                skeleton.skeleton.setAttachment("P" + (i + 1) + "_avatar", "avatar/P" + seat);
            }
        }
    }

    /** The Snakes and Ladders seat with rank i + 1, or the seat at index i when ranks tie. */
    private static Object playerWithRank(ArrayList players, int i) {
        // Ranks start at 1, so row 0 looks for rank 1. The scan returns the first player with that
        // rank.
        for (int j = 0; j < players.size(); j++) {
            if (((SnakesAndLadderPlayer) players.get(j)).getRank() == i + 1) return players.get(j);
        }
        return players.get(i);
    }

    public static void playCelebrationSound() {
        SoundManager.playSoundSimple(925, false);
    }

    /** Event 200 of the winner animations (rank icon, balloon VFX) bursts the confetti. */
    public static void onWinnerEvent() {
        // Shares the confetti and sound with onEnter, so an animation event can restart the
        // celebration while the screen is showing.
        BurstingConfettiGenerator.getInstance().setActive(true);
        playCelebrationSound();
    }

    /** "ludo" modes by GameModes name, Snakes and Ladders as "snakesNLadder"; "NA" elsewhere. */
    public static String getGameModeName(GameView gameView, boolean base) {
        // With base set, this returns the top-level mode name. Without it, it returns the sub-mode
        // name: Ludo pvp set to quick gives "quick".
        if (gameView instanceof LudoGamePlayView) {
            GameModeSettings.GameModes mode = GameModeSettings.getGameMode();
            if (base) return mode.toString();
            if (mode == GameModeSettings.GameModes.pvp) return GameModeSettings.getPvpGameMode().toString();
            if (mode == GameModeSettings.GameModes.vsComputer) return GameModeSettings.getVsComputerGameMode().toString();
            if (mode == GameModeSettings.GameModes.passAndPlay) return GameModeSettings.getPassNPlayGameMode().toString();
            // Reached when a Ludo view is active while the stored mode is snakesNLadder.
            return "NA";
        } else if (gameView instanceof SnakesAndLaddersGamePlayView) {
            // For Snakes and Ladders the base name is always "snakesNLadder", whatever the stored
            // GameModes value. The secondary name is its own mode, such as "passNPlay".
            return base ? GameModeSettings.GameModes.snakesNLadder.toString() : GameModeSettings.getSnakesNLadderGameMode().toString();
        }
        return "NA";
    }

    public static String getTotalPlayers(GameView gameView) {
        // Unlike the constructor, this reads the count from the given view rather than from the
        // static instance.
        if (gameView instanceof LudoGamePlayView) return "" + ((LudoGamePlayView) gameView).getPlayerCount();
        if (gameView instanceof SnakesAndLaddersGamePlayView) return "" + ((SnakesAndLaddersGamePlayView) gameView).getPlayerCount();
        return "NA";
    }

    public static String getWins(GameView gameView) {
        // Any view that is not Snakes and Ladders, including a non-game view, reports the Ludo
        // counters.
        return "" + (gameView instanceof SnakesAndLaddersGamePlayView ? PlayerDataLudoGame.getWinsSnL() : PlayerDataLudoGame.getWins());
    }

    public static String getLosses(GameView gameView) {
        return "" + (gameView instanceof SnakesAndLaddersGamePlayView ? PlayerDataLudoGame.getLossesSnL() : PlayerDataLudoGame.getLosses());
    }

    /**
     * Like ScreenLoser.logLevelFailAnalytics; any failure is only printed.
     */
    public static void logLevelClearAnalytics(GameView gameView) {
        try {
            com.taltavik.riextensions.utilities.collections.DictionaryKeyValue info = new com.taltavik.riextensions.utilities.collections.DictionaryKeyValue<>();
            // The balance is cast to int, dropping any fraction, and every value in the event is
            // sent as text.
            info.put("currency", ((int) PlayerWallet.getBalance(1)) + "");
            info.put("streak", PlayerDataLudoGame.getStreak() + "");
            info.put("streakSnL", PlayerDataLudoGame.getStreakSnL() + "");
            info.put("totalPlayers", getTotalPlayers(gameView));
            info.put("baseGameMode", getGameModeName(gameView, true));
            info.put("secondaryGameMode", getGameModeName(gameView, false));
            info.put("wins", getWins(gameView));
            info.put("losses", getLosses(gameView));
            AnalyticsManager.logEvent("Level_Clear", info, false);
        } catch (Exception e) {
            // Only a message is printed, so prepareResults still goes on to count the win and pay
            // the prize.
            Debug.print("Error While Creating Analytics Level clear Event");
        }
    }
}
