/*
 * Shows a stats card for either the local player or an AI opponent: a Spine skeleton with a name,
 * flag, counters and an optional rank drawn at named bones. The constructor loads the skeleton and
 * binds the bones once. onEnter picks an animation set based on the hosting view and plays its
 * enter animation; when that finishes, the looping idle animation takes over. update refreshes the
 * avatar and position every frame, and paint reads from aiData when it is set, otherwise from
 * PlayerDataLudoGame. Tapping back plays the back-press animation, and its completion closes the
 * screen.
 */
package com.taltavik.newgameproject.ludo.ludoGameScreens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.ludo.AIData;
import com.taltavik.newgameproject.ludo.LudoGamePlayView;
import com.taltavik.newgameproject.ludo.LudoMenuView;
import com.taltavik.newgameproject.ludo.PlayerDataLudoGame;
import com.taltavik.newgameproject.ludo.settings.GameModeSettings;
import com.taltavik.newgameproject.ludo.snakesAndLadder.SnakesAndLaddersGamePlayView;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

import java.io.IOException;

public class ScreenPlayerStats extends Screen {

    /**
     * Animation ids are hashes of Spine animation names. These starting values are replaced on
     * every showing in onEnter, and the completion callback compares against whatever onEnter last
     * set.
     */
    public int enterAnim = PlatformService.hashString("playerStats_enter");
    public int idleAnim = PlatformService.hashString("playerStats_idle");
    public int backPressAnim = PlatformService.hashString("playerStats_backPress");

    public SpineSkeleton skeleton;
    public CollisionSpine collision;
    public GameFont font;
    /**
     * paint draws each value at its bone's world position, scale and rotation, so moving a bone in
     * the skeleton moves its text.
     */
    public Bone killsBone, deathsBone, winsBone, lossesBone, killsSnakesBone, deathsSnakesBone, winsSnakesBone, lossesSnakesBone, nameBone, coinsBone, countryBone , userLevelBone;

    /**
     * When non-null, the card describes this AI opponent instead of the local player. Nothing in
     * this class clears it, so it stays in effect across showings until setAiData is called again.
     */
    public AIData aiData;

    public ScreenPlayerStats(int id, GameView gameView) {
        super(id, gameView);
        name = "SceenPlayerStats";
        SkeletonResources skeletonResources;


        // The scale is a string entry in BitmapCacher.scaleConfig parsed with Float.parseFloat, so
        // a non-numeric entry makes construction throw.
        skeletonResources = new SkeletonResources("Images/GUI/playerStats_skeleton", Float.parseFloat((String) BitmapCacher.scaleConfig.get("playerStatsScreenScale")));

        this.skeleton = new SpineSkeleton(this, skeletonResources);
        this.collision = new CollisionSpine(this.skeleton.skeleton);
        // Bones are bound once, after the skeleton exists, because this class never replaces the
        // skeleton instance.
        bindBones();

        // A font load failure is only printed and not rethrown, so construction still completes.
        try {
            font = new GameFont("fonts/ludo/nameFont/fonts");
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    private void bindBones() {
        killsBone = skeleton.skeleton.findBone("kills");
        deathsBone = skeleton.skeleton.findBone("deaths");
        winsBone = skeleton.skeleton.findBone("wins");
        lossesBone = skeleton.skeleton.findBone("losses");

        killsSnakesBone = skeleton.skeleton.findBone("kills_snakes");
        deathsSnakesBone = skeleton.skeleton.findBone("deaths_snakes");
        winsSnakesBone = skeleton.skeleton.findBone("wins_snakes");
        lossesSnakesBone = skeleton.skeleton.findBone("losses_snakes");

        nameBone = skeleton.skeleton.findBone("name");
        coinsBone = skeleton.skeleton.findBone("coins");
        countryBone = skeleton.skeleton.findBone("country");

        userLevelBone = skeleton.skeleton.findBone("userLevel");


    }

    @Override
    public void onPause() {

    }

    @Override
    public void pointerPressed(int pointerId, int x, int y) {

    }

    @Override
    public void pointerReleased(int pointerId, int x, int y) {
        // The name of the box under the released touch picks the action; taps outside both boxes
        // do nothing.
        String slot = collision.getCollidedBoxName(x, y);
        if(slot.equals("back_box")) {
            // Repeated taps while back-press is playing do not restart it, so the close at its end
            // happens once.
            if (skeleton.currentAnimation != backPressAnim) {
                skeleton.setAnimation(backPressAnim, false);
            }
        } else if(slot.equals("avatar_box")) {
            // Only the menu view owns an avatar screen, so in gameplay views a tap on the avatar
            // is ignored.
            if(gameView instanceof LudoMenuView) {
                Game.playClickSound();
                gameView.showScreen(((LudoMenuView) gameView).avatarScreen , false);
            }
        }
    }

    @Override
    public void pointerDragged(int pointerId, int x, int y) {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void update() {
        // The avatar attachment is set every frame, so a new aiData or a changed player avatar
        // shows on the next frame without re-entering the screen.
        if(aiData != null) {
            skeleton.skeleton.setAttachment("avatar", aiData.getAvatarPath());
        } else {
            skeleton.skeleton.setAttachment("avatar", PlayerDataLudoGame.getAvatar());
        }

        // Re-centering every frame keeps the card in the middle of the world even if the world
        // size changes.
        skeleton.skeleton.setPosition(GameManager.worldWidth / 2.0f, GameManager.worldHeight / 2.0f);
        skeleton.updateFrame();
        collision.update();
    }

    @Override
    public void onUserSelection(int requestCode, int resultCode, String[] results) {

    }
    /**
     * Passing null makes later paints show the local player's data again.
     */
    public void setAiData(AIData aiData) {
        this.aiData = aiData;
    }
    @Override
    public void animationStateCompleteOfSkeleton(int animation) {
        // Enter plays once and then hands over to idle; the finish of back-press is what closes
        // the screen.
        if (animation == enterAnim) {
            skeleton.setAnimation(idleAnim, true);
        } else if(animation == backPressAnim) {
            gameView.showScreen(null, false);
        }
    }

    @Override
    public void onEnter() {

        // The animation prefix depends on the host: the menu uses playerStats, Ludo gameplay uses
        // ludoStats, and any other view uses snakesStats. The ids must be set before setAnimation
        // below, because completion callbacks compare against them.
        if(gameView instanceof LudoMenuView) {
            enterAnim = PlatformService.hashString("playerStats_enter");
            idleAnim = PlatformService.hashString("playerStats_idle");
            backPressAnim = PlatformService.hashString("playerStats_backPress");
        } else if(gameView instanceof LudoGamePlayView) {
            enterAnim = PlatformService.hashString("ludoStats_enter");
            idleAnim = PlatformService.hashString("ludoStats_idle");
            backPressAnim = PlatformService.hashString("ludoStats_backPress");
        } else {
            enterAnim = PlatformService.hashString("snakesStats_enter");
            idleAnim = PlatformService.hashString("snakesStats_idle");
            backPressAnim = PlatformService.hashString("snakesStats_backPress");
        }

        // paint draws the player's big flag; the menu has not loaded the flags before.
        BitmapCacher.loadBigFlags();
        skeleton.setAnimation(enterAnim, false);
        // Advancing one frame applies the enter animation, so the bones read by paint are posed
        // before the first draw.
        skeleton.updateFrame();
    }


    @Override
    public void onResize(int width, int height) {

    }

    @Override
    public void onExit() {

    }

    @Override
    public void keyPressed(int keyCode) {

    }

    @Override
    public void keyReleased(int keyCode) {

    }

    @Override
    public void onBackPressed() {

    }

    @Override
    public void paintBackground(PolygonSpriteBatch polygonSpriteBatch) {
        // In gameplay the board is painted behind the card so the card appears as an overlay; from
        // the menu nothing is drawn here.
        if(gameView instanceof LudoGamePlayView) {
            ((LudoGamePlayView)gameView).paintGame(polygonSpriteBatch);
        } else if(gameView instanceof SnakesAndLaddersGamePlayView) {
            ((SnakesAndLaddersGamePlayView)gameView).paintBoard(polygonSpriteBatch);
        }
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch) {
        // The skeleton is drawn first so the flag, text and rank land on top of it.
        SpineSkeleton.render(polygonSpriteBatch, skeleton.skeleton);
        if(aiData != null) {
            // For an AI, eight stats reuse the player's eight counter anchors: attack at kills,
            // move at deaths, defense at wins, roll at losses, risk at deaths_snakes, cut at
            // kills_snakes, guard at wins_snakes and finish at losses_snakes.
            BitmapCacher.drawBigFlag(polygonSpriteBatch, aiData.getCountry(),  countryBone);
            // Concatenating with "" turns each value into text; a null name prints as "null".
            font.drawTopCentered(polygonSpriteBatch, "" + aiData.getName(), nameBone.getWorldX(), nameBone.getWorldY(), nameBone.getWorldScaleX(), nameBone.getWorldRotationX());
            font.drawCenteredRotated(polygonSpriteBatch, "" + aiData.getAttackStat(), killsBone.getWorldX(), killsBone.getWorldY(), killsBone.getWorldScaleX(), killsBone.getWorldRotationX());
            font.drawCenteredRotated(polygonSpriteBatch, "" + aiData.getMoveStat(), deathsBone.getWorldX(), deathsBone.getWorldY(), deathsBone.getWorldScaleX(), deathsBone.getWorldRotationX());
            font.drawCenteredRotated(polygonSpriteBatch, "" + aiData.getDefenseStat(), winsBone.getWorldX(), winsBone.getWorldY(), winsBone.getWorldScaleX(), winsBone.getWorldRotationX());
            font.drawCenteredRotated(polygonSpriteBatch, "" + aiData.getRollStat(), lossesBone.getWorldX(), lossesBone.getWorldY(), lossesBone.getWorldScaleX(), lossesBone.getWorldRotationX());
            font.drawCenteredRotated(polygonSpriteBatch, "" + aiData.getRiskStat(), deathsSnakesBone.getWorldX(), deathsSnakesBone.getWorldY(), deathsSnakesBone.getWorldScaleX(), deathsSnakesBone.getWorldRotationX());
            font.drawCenteredRotated(polygonSpriteBatch, "" + aiData.getCutStat(), killsSnakesBone.getWorldX(), killsSnakesBone.getWorldY(), killsSnakesBone.getWorldScaleX(), killsSnakesBone.getWorldRotationX());
            font.drawCenteredRotated(polygonSpriteBatch, "" + aiData.getGuardStat(), winsSnakesBone.getWorldX(), winsSnakesBone.getWorldY(), winsSnakesBone.getWorldScaleX(), winsSnakesBone.getWorldRotationX());
            font.drawCenteredRotated(polygonSpriteBatch, "" + aiData.getFinishStat(), lossesSnakesBone.getWorldX(), lossesSnakesBone.getWorldY(), lossesSnakesBone.getWorldScaleX(), lossesSnakesBone.getWorldRotationX());

            // The rank appears when either game's mode is pvp, whichever view hosts the screen.
            // For example, Ludo in pvp with Snakes and Ladders not in pvp still shows it.
            if (GameModeSettings.getGameMode() == GameModeSettings.GameModes.pvp || GameModeSettings.getSnakesNLadderGameMode() == GameModeSettings.SnakesNLadderGameModes.pvp) {
                BitmapCacher.drawRank(polygonSpriteBatch,userLevelBone, aiData.getLevel()+"");
            }

        }else {
            BitmapCacher.drawPlayerFlag(polygonSpriteBatch, countryBone);
            font.drawTopCentered(polygonSpriteBatch, "" + PlayerDataLudoGame.getPlayerName(), nameBone.getWorldX(), nameBone.getWorldY(), nameBone.getWorldScaleX(), nameBone.getWorldRotationX());
            font.drawCenteredRotated(polygonSpriteBatch, "" + PlayerDataLudoGame.getKills(), killsBone.getWorldX(), killsBone.getWorldY(), killsBone.getWorldScaleX(), killsBone.getWorldRotationX());
            font.drawCenteredRotated(polygonSpriteBatch, "" + PlayerDataLudoGame.getDeaths(), deathsBone.getWorldX(), deathsBone.getWorldY(), deathsBone.getWorldScaleX(), deathsBone.getWorldRotationX());
            font.drawCenteredRotated(polygonSpriteBatch, "" + PlayerDataLudoGame.getWins(), winsBone.getWorldX(), winsBone.getWorldY(), winsBone.getWorldScaleX(), winsBone.getWorldRotationX());
            font.drawCenteredRotated(polygonSpriteBatch, "" + PlayerDataLudoGame.getLosses(), lossesBone.getWorldX(), lossesBone.getWorldY(), lossesBone.getWorldScaleX(), lossesBone.getWorldRotationX());
            // For the local player, snakes go at the deaths_snakes bone and ladders at
            // kills_snakes, while the Snakes and Ladders wins and losses use their matching bones.
            font.drawCenteredRotated(polygonSpriteBatch, "" + PlayerDataLudoGame.getSnakes(), deathsSnakesBone.getWorldX(), deathsSnakesBone.getWorldY(), deathsSnakesBone.getWorldScaleX(), deathsSnakesBone.getWorldRotationX());
            font.drawCenteredRotated(polygonSpriteBatch, "" + PlayerDataLudoGame.getLadders(), killsSnakesBone.getWorldX(), killsSnakesBone.getWorldY(), killsSnakesBone.getWorldScaleX(), killsSnakesBone.getWorldRotationX());
            font.drawCenteredRotated(polygonSpriteBatch, "" + PlayerDataLudoGame.getWinsSnL(), winsSnakesBone.getWorldX(), winsSnakesBone.getWorldY(), winsSnakesBone.getWorldScaleX(), winsSnakesBone.getWorldRotationX());
            font.drawCenteredRotated(polygonSpriteBatch, "" + PlayerDataLudoGame.getLossesSnL(), lossesSnakesBone.getWorldX(), lossesSnakesBone.getWorldY(), lossesSnakesBone.getWorldScaleX(), lossesSnakesBone.getWorldRotationX());

            if (GameModeSettings.getGameMode() == GameModeSettings.GameModes.pvp || GameModeSettings.getSnakesNLadderGameMode() == GameModeSettings.SnakesNLadderGameModes.pvp) {
                BitmapCacher.drawPlayerRank(polygonSpriteBatch, userLevelBone);
            }
        }

    }

    @Override
    public void deallocate() {

    }
}
