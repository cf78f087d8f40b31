/*
 * Plays an online two-seat classic match from the menu: matchmaking picks a computer opponent, the
 * local seat rolls by tapping its dice, and a tap takes back an auto-played seat. Quick chat and
 * the gift panel then open and close, and the game runs until a token leaves base. The name and
 * avatar that matchmaking showed are captured in the shown array on the render thread and compared
 * at the end with the opponent seat's aiData. LudoGamePlayView.instance is read as static state
 * throughout, and the app exits in finally.
 */
package com.taltavik.newgameproject.ludo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.esotericsoftware.spine.Bone;
import com.taltavik.HeadlessGame;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.ludo.ludoGameScreens.ScreenMatchMaking;
import com.taltavik.newgameproject.ludo.settings.GameModeSettings;
import com.taltavik.newgameproject.ludo.settings.MatchMakingAIDataInfo;
import com.taltavik.newgameproject.ludo.settings.PvpGameSettings;
import com.taltavik.platform.Storage;

import org.junit.Test;

public class LudoPvpTest {

    /**
     * Taps at the bone's world position, the place where that part of a skeleton is drawn.
     */
    private static void tapAt(Bone b) throws Exception {
        HeadlessGame.tap((int) b.getWorldX(), (int) b.getWorldY());
    }

    /** Menu -> online play (ScreenGameSettingPvp's play: onPlayClick) -> matchmaking picks the opponent -> the game runs. */
    @Test
    public void matchmakingStartsGameAgainstPickedOpponent() throws Exception {
        HeadlessApplication app = LudoGameRunner.startAtMenu();
        try {
            // Passing -1 skips Game.pushView, so the view is reached through onPlayClick and
            // matchmaking, as the menu's play does.
            LudoGameRunner.enter(() -> {
                Storage.saveValue("isTutorialComplete", "true");
                GameModeSettings.setPvpGameMode(GameModeSettings.PvpGameModes.classic);
                PvpGameSettings.reset();
                PvpGameSettings.setPlayerCount(2);
                PvpGameSettings.setEntryConfig(0, 0);
                ScreenMatchMaking.setSnakesAndLaddersMode(false);
                ((LudoMenuView) GameManager.currentView).onPlayClick();
            }, -1);
            // The opponent that matchmaking shows (name and avatar).
            String[] shown = new String[2];
            // await repeats this render-thread check for up to 30 seconds until getAIData(2)
            // returns data, then keeps its name and avatar path for the final comparison.
            assertTrue(HeadlessGame.await(() -> HeadlessGame.onRender(() -> {
                AIData a = MatchMakingAIDataInfo.getAIData(2);
                if (a != null) {
                    shown[0] = a.getName();
                    shown[1] = a.getAvatarPath();
                }
                return a != null;
            }), 30));
            // The player taps the own dice on screen: it rolls (the seat's panel box must not take the tap).
            assertTrue(HeadlessGame.await(() -> HeadlessGame.onRender(() -> {
                LudoGamePlayView v = LudoGamePlayView.instance;
                return v != null && GameManager.currentView == v && LudoGamePlayView.currentScreen == null
                        && v.skeletonAnimationDone && v.players.get(v.currentTurnIndex) == v.localPlayer
                        && !v.turnInProgress && v.dice.isRollEnabled();
            }), 60));
            Bone dice = LudoGamePlayView.instance.dice.parentBone;
            HeadlessGame.tap((int) dice.getWorldX(), (int) dice.getWorldY());
            // A turn in progress with no screen opened means the tap reached the dice rather than
            // the seat's panel box.
            assertTrue(LudoGamePlayView.instance.turnInProgress && LudoGamePlayView.currentScreen == null);
            // A tap takes an auto-played seat back.
            LudoGamePlayView v = LudoGamePlayView.instance;
            LudoPlayer me = v.localPlayer;
            // The seat is marked auto-played on the render thread; the tap at 360, 640 must clear
            // isAiControlled.
            HeadlessGame.onRender(() -> me.isAiControlled = true);
            HeadlessGame.tap(360, 640);
            assertTrue(!me.isAiControlled());
            // Normal taps open quick chat and the opponent's gift panel; a tap outside closes one; picks are shown.
            tapAt(v.chatBone);
            assertTrue(HeadlessGame.await(() -> me.templateMessage.skeleton.currentAnimation == TemplateMessage.idleAnim, 5));
            tapAt(me.templateMessage.skeleton.skeleton.findBone("r1"));
            assertTrue(me.templateMessage.isShowing());
            // The gift bone name comes from the opponent's playerId; for example, playerId 3 gives
            // "P3_gift".
            Bone gift = v.boardSkeleton.skeleton.findBone("P" + ((LudoPlayer) v.players.get(1)).playerId + "_gift");
            tapAt(gift);
            assertTrue(HeadlessGame.await(() -> me.emojiMessage.skeleton.currentAnimation == EmojiMessage.idleAnimation, 5));
            // This tap lands outside the gift panel, which must fall back to its blank animation.
            HeadlessGame.tap(360, 100);
            assertTrue(HeadlessGame.await(() -> me.emojiMessage.skeleton.currentAnimation == EmojiMessage.blankAnimation, 5));
            // The panel is reopened so that emoji e1 can be picked and its animation checked.
            tapAt(gift);
            assertTrue(HeadlessGame.await(() -> me.emojiMessage.skeleton.currentAnimation == EmojiMessage.idleAnimation, 5));
            tapAt(me.emojiMessage.skeleton.skeleton.findBone("e1"));
            assertTrue(me.emojiMessage.isAnimating());
            // Taps for the human seat through playLudoUntil for up to 120 seconds, until any
            // player has a token out of base.
            assertTrue(LudoGameRunner.playLudoUntil(() -> LudoGamePlayView.instance != null
                    && LudoGamePlayView.instance.players != null
                    && LudoGameRunner.tokensOut(LudoGamePlayView.instance) >= 1, 120));
            // Seat index 1 is the matched opponent; it must be a computer seat with AI data and
            // logic.
            LudoPlayer opponent = (LudoPlayer) LudoGamePlayView.instance.players.get(1);
            assertTrue(!opponent.isHuman && opponent.aiData != null && opponent.aiLogic != null);
            assertEquals(shown[0], opponent.aiData.getName());
            assertEquals(shown[1], opponent.aiData.getAvatarPath());
        } finally {
            app.exit();
        }
    }
}
