/*
 * Lets players of a pass-and-play game choose the seat count, which seats are bots and the names
 * of human seats, all on one Spine skeleton. The skeleton's current animation holds the chosen
 * seat count. pointerReleased switches animations; update reads the count back through
 * getSelectedCount and, when it differs from the previous frame, applySelection resets and
 * reconfigures PassNPlayGameSettings. paint draws the skeleton, then writes the bot tally and seat
 * names at bones cached by initBones. The back and play presses act only when their animation
 * finishes, in animationStateCompleteOfSkeleton.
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
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.ludo.settings.GameModeSettings;
import com.taltavik.newgameproject.ludo.settings.PassNPlayGameSettings;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

import java.io.IOException;

/**
 * Keeps the skeleton, its hit boxes and the previous frame's seat count as frame-to-frame state;
 * the game settings themselves are read and written through static PassNPlayGameSettings calls.
 */
public class ScreenGameSettingPnP extends Screen {

    //Animation
    public static final int enter2P = PlatformService.hashString("2P_enter"), idle2P1 = PlatformService.hashString("2P_idle1"), idle2P2 = PlatformService.hashString("2P_idle2"), exit2P = PlatformService.hashString("2P_exit");
    /**
     * Animation ids are hashes of the skeleton's animation names, compared as ints with
     * skeleton.currentAnimation and with the id passed to animationStateCompleteOfSkeleton, so
     * each string must match the animation name in the skeleton data exactly.
     */
    public static final int idle3P = PlatformService.hashString("3P_idle");
    public static final int idle4P = PlatformService.hashString("4P_idle");
    public static final int idle5P = PlatformService.hashString("5P_idle");
    public static final int idle6P = PlatformService.hashString("6P_idle");
    public static final int backPress = PlatformService.hashString("backPress"), playPress = PlatformService.hashString("playPress");
    public static final int playOneTokenOutPress = PlatformService.hashString("play_oneTokenOutPress");

    public SpineSkeleton skeleton;
    public CollisionSpine collision;

    /**
     * The two two-player entries differ only in the start player that applySelection sets (1 for
     * _2p1, 2 for _2p2); both give zero extra players.
     */
    public enum playerCount { _2p1, _2p2, _3p, _4p, _5p, _6p }

    /**
     * Both start at _2p1, matching what onEnter configures, so the first update after entering
     * finds no change and does not reset the settings again.
     */
    public playerCount selectedCount = playerCount._2p1, lastCount = selectedCount;

    public ScreenGameSettingPnP(int id, GameView v) {
        super(id, v);
        this.name = "ScreenGameSettingsPnP";

        // The scale entry must be a String holding a float; otherwise the cast or Float.parseFloat
        // throws and the screen is not constructed.
        SkeletonResources res = new SkeletonResources("Images/GUI/pNpPlayerSelect_skeleton", Float.parseFloat((String) BitmapCacher.scaleConfig.get("pNpSettingsScale")));

        skeleton = new SpineSkeleton(this, res);
        // The hit boxes come from the same skeleton, so they follow its current pose; update
        // refreshes them after each frame of animation.
        collision = new CollisionSpine(skeleton.skeleton);

        // Bones are looked up once here, after the skeleton exists, and reused every paint.
        initBones();

        // A load failure is only printed, which leaves the affected font field null.
        try {
            colorFont = new GameFont("fonts/ludo/colorSelectionWhite/fonts");
            nameFont = new GameFont("fonts/ludo/nameFont/fonts");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Index 0..5 holds bones player1..player6; paint places each seat's name at its bone's world
     * position and scale.
     */
    public Bone[] playerBones;
    public Bone cpuCountBone;

    private void initBones() {
        // Spine's findBone returns null for an unknown name, so the skeleton must define cpuCount
        // and player1 to player6 for paint to draw.
        cpuCountBone = skeleton.skeleton.findBone("cpuCount");

        playerBones = new Bone[6];

        for (int i = 0; i < playerBones.length; i++) {
            playerBones[i] = skeleton.skeleton.findBone("player" + (i + 1));
        }
    }

    @Override
    public void animationStateCompleteOfSkeleton(int animID) {
        // The one-shot entry animation hands over to looping idle2P1, which getSelectedCount also
        // maps to _2p1, so the switch does not count as a change of selection.
        if (animID == enter2P) {
            skeleton.setAnimation(idle2P1, true);
        }
        else if (animID == backPress) {
            // Back and play react only when their one-shot press animation completes, so the press
            // is shown in full before the screen changes.
            this.gameView.showScreen(null, false);
        } else if (animID == playPress) {
            // The game mode is set at completion, replacing the classic mode that onEnter set; the
            // one-token-out press sets its own mode the same way.
            GameModeSettings.setPassNPlayGameMode(GameModeSettings.PassNPlayGameModes.classic);
            Game.pushView(500);
        } else if(animID == playOneTokenOutPress)
        {
            GameModeSettings.setPassNPlayGameMode(GameModeSettings.PassNPlayGameModes.oneTokenOut);
            Game.pushView(500);
        }
    }

    @Override
    public void keyReleased(int animID) {
    }

    public void onStop() {
    }

    public void update() {
        // The order matters: read the count from the animation, apply it while lastCount still
        // holds the previous frame's value, and only then update lastCount.
        selectedCount = getSelectedCount();

        applySelection();

        // The skeleton is re-centred every frame on the current world size.
        skeleton.skeleton.setPosition(GameManager.worldWidth / 2f, GameManager.worldHeight / 2f);
        skeleton.updateFrame();
        collision.update();

        lastCount = selectedCount;
        // Only seats up to the current player count get their bot1..botN attachment set, to bot_on
        // or bot_off from the seat's bot flag.
        for(int i = 0; i < PassNPlayGameSettings.getPlayerCount(); i++)
        {
            if(PassNPlayGameSettings.isBot(i+1))
                skeleton.skeleton.setAttachment("bot" + (i+1), "bot_on");
            else
                skeleton.skeleton.setAttachment("bot" + (i+1), "bot_off");
        }
    }

    public final int getExtraPlayerCount() {
        // Returns how many seats beyond two may be bots: for example _5p gives 3. Both two-player
        // entries give 0, so canAddBot is false in two-player mode.
        if (selectedCount == playerCount._2p1 || selectedCount == playerCount._2p2)
            return 0;
        else if (selectedCount == playerCount._3p)
            return 1;
        else if (selectedCount == playerCount._4p)
            return 2;
        else if (selectedCount == playerCount._5p)
            return 3;
        else if (selectedCount == playerCount._6p)
            return 4;

        // Reached only when selectedCount is null, since every enum value is handled above.
        return 0;
    }

    public GameFont colorFont;
    public GameFont nameFont;

    @Override
    public void paint(PolygonSpriteBatch pbs) {
        SpineSkeleton.render(pbs, skeleton.skeleton);

        // Shows bots in use over the bots allowed, for example "1/2" with four players and one
        // bot.
        String sttr = PassNPlayGameSettings.getBotCount() + "/" + getExtraPlayerCount();
        nameFont.draw(pbs, sttr, cpuCountBone.getWorldX(), cpuCountBone.getWorldY(), cpuCountBone.getWorldScaleX());
        // All six seats are drawn whatever the player count; a bot seat shows "Bot" plus its seat
        // number, for example "Bot3", instead of the stored name.
        for(int i = 0; i < 6; i++)
        {
            String name = PassNPlayGameSettings.isBot(i + 1) ? "Bot" + (i + 1) :  PassNPlayGameSettings.getPlayerName(i + 1);
            colorFont.drawCentered(pbs, name, playerBones[i].getWorldX(), playerBones[i].getWorldY(), playerBones[i].getWorldScaleX(), 0);
        }
    }

    @Override
    public void onPause() {

    }

    @Override
    public void pointerPressed(int screenX, int x, int y) {

    }

    @Override
    public void pointerReleased(int screenX, int x, int y) {
        String collided = collision.getCollidedBoxName(x, y);
        // The same box name goes through three switches: seat count, play and back first, then bot
        // toggles, then name editing. Each box name appears in only one of them.
        switch (collided)
        {
            case "2P_box":
            case "tick1_box":
                Game.playClickSound();
                // Pressing the count already shown does not restart its animation, so
                // getSelectedCount sees no change and the settings are not reset.
                if (skeleton.currentAnimation != idle2P1)
                    skeleton.setAnimation(idle2P1, true);
                break;
            case "tick2_box":
                Game.playClickSound();
                if (skeleton.currentAnimation != idle2P2)
                    skeleton.setAnimation(idle2P2, true);
                break;
            case "play_oneTokenOut_box":
                // Press animations are non-looping so that their completion fires
                // animationStateCompleteOfSkeleton, which performs the action.
                if (skeleton.currentAnimation != playOneTokenOutPress)
                    skeleton.setAnimation(playOneTokenOutPress, false);
                break;
            case "3P_box":
                Game.playClickSound();
                if (skeleton.currentAnimation != idle3P)
                    skeleton.setAnimation(idle3P, true);
                break;
            case "4P_box":
                Game.playClickSound();
                if (skeleton.currentAnimation != idle4P)
                    skeleton.setAnimation(idle4P, true);
                break;
            case "5P_box":
                Game.playClickSound();
                if (skeleton.currentAnimation != idle5P)
                    skeleton.setAnimation(idle5P, true);
                break;
            case "6P_box":
                Game.playClickSound();
                if (skeleton.currentAnimation != idle6P)
                    skeleton.setAnimation(idle6P, true);
                break;
            case "play_box":
                if(skeleton.currentAnimation != playPress)
                    skeleton.setAnimation(playPress, false);
                break;
            case "back_box":
                if(skeleton.currentAnimation != backPress)
                    skeleton.setAnimation(backPress, false);
                break;
        }

        // The limit uses selectedCount from the last update, so a count change made in this same
        // release applies only from the next frame. Example: with four players and two bots, 2 < 2
        // is false and no bot can be added.
        boolean canAddBot = (PassNPlayGameSettings.getBotCount() < getExtraPlayerCount() ? true : false);

        switch (collided)
        {
            case "bot1_box":
                // A bot is added only to a human seat while there is room under the limit; every
                // other press on the box goes to removeBot.
                if(!PassNPlayGameSettings.isBot(1) && canAddBot)
                {
                    Game.playClickSound();
                    PassNPlayGameSettings.addBot(1);
                }
                else
                {
                    Game.playClickSound();
                    PassNPlayGameSettings.removeBot(1);
                }
                break;
            case "bot2_box":
                if(!PassNPlayGameSettings.isBot(2) && canAddBot)
                {
                    Game.playClickSound();
                    PassNPlayGameSettings.addBot(2);
                }
                else
                {
                    Game.playClickSound();
                    PassNPlayGameSettings.removeBot(2);
                }
                break;
            case "bot3_box":
                if(!PassNPlayGameSettings.isBot(3) && canAddBot)
                {
                    Game.playClickSound();
                    PassNPlayGameSettings.addBot(3);
                }
                else
                {
                    Game.playClickSound();
                    PassNPlayGameSettings.removeBot(3);
                }
                break;
            case "bot4_box":
                if(!PassNPlayGameSettings.isBot(4) && canAddBot)
                {
                    Game.playClickSound();
                    PassNPlayGameSettings.addBot(4);
                }
                else
                {
                    Game.playClickSound();
                    PassNPlayGameSettings.removeBot(4);
                }
                break;
            case "bot5_box":
                if(!PassNPlayGameSettings.isBot(5) && canAddBot)
                {
                    Game.playClickSound();
                    PassNPlayGameSettings.addBot(5);
                }
                else
                {
                    Game.playClickSound();
                    PassNPlayGameSettings.removeBot(5);
                }
                break;
            case "bot6_box":
                if(!PassNPlayGameSettings.isBot(6) && canAddBot)
                {
                    Game.playClickSound();
                    PassNPlayGameSettings.addBot(6);
                }
                else
                {
                    Game.playClickSound();
                    PassNPlayGameSettings.removeBot(6);
                }
                break;
        }

        switch (collided)
        {
            case "player1_box":
                // Bot seats cannot be renamed and play sound 152 instead; human seats open a text
                // dialog whose id, 1010 plus the seat index minus one, is decoded in onUserInput.
                if(!PassNPlayGameSettings.isBot(1))
                {
                    Game.playClickSound();
                    GameGDX.instance.platformUtilities.showTextInput(1010, "Set Name For " + PassNPlayGameSettings.getPlayerName(1));
                }
                else
                    SoundManager.playSoundSimple(152, false);
                break;
            case "player2_box":
                if(!PassNPlayGameSettings.isBot(2))
                {
                    Game.playClickSound();
                    GameGDX.instance.platformUtilities.showTextInput(1011, "Set Name For " + PassNPlayGameSettings.getPlayerName(2));
                }
                else
                    SoundManager.playSoundSimple(152, false);

                break;
            case "player3_box":
                if(!PassNPlayGameSettings.isBot(3))
                {
                    Game.playClickSound();
                    GameGDX.instance.platformUtilities.showTextInput(1012, "Set Name For " + PassNPlayGameSettings.getPlayerName(3));
                }
                else
                    SoundManager.playSoundSimple(152, false);

                break;
            case "player4_box":
                if(!PassNPlayGameSettings.isBot(4))
                {
                    Game.playClickSound();
                    GameGDX.instance.platformUtilities.showTextInput(1013, "Set Name For " + PassNPlayGameSettings.getPlayerName(4));
                }
                else
                    SoundManager.playSoundSimple(152, false);
                break;
            case "player5_box":
                if(!PassNPlayGameSettings.isBot(5))
                {
                    Game.playClickSound();
                    GameGDX.instance.platformUtilities.showTextInput(1014, "Set Name For " + PassNPlayGameSettings.getPlayerName(5));
                }
                else
                    SoundManager.playSoundSimple(152, false);
                break;
            case "player6_box":
                if(!PassNPlayGameSettings.isBot(6))
                {
                    Game.playClickSound();
                    GameGDX.instance.platformUtilities.showTextInput(1015, "Set Name For " + PassNPlayGameSettings.getPlayerName(6));
                }
                else
                    SoundManager.playSoundSimple(152, false);
                break;
        }

    }

    @Override
    public void pointerDragged(int screenX, int x, int y) {

    }

    @Override
    public void keyPressed(int key) {
    }

    public void onDestroy() {
    }

    // Name dialogs are opened with ids 1010..1015, which map to players 1..6
    @Override
    public void onUserInput(int index, String text) {
        // For example, a name typed into the dialog opened from player4_box arrives with index
        // 1013, and 1013 − 1009 stores it for player 4.
        PassNPlayGameSettings.setPlayerName(index - 1009, text);
    }

    @Override
    public void onUserSelection(int index, int status, String[] data) {
    }

    @Override
    public void onResume() {

    }

    public final playerCount getSelectedCount() {
        // enter2P counts as _2p1 so the selection during the entry animation matches onEnter. Back
        // and play press animations are not listed, so while they run the method returns lastCount
        // and the selection holds.
        if (skeleton.currentAnimation == enter2P || skeleton.currentAnimation == idle2P1)
            return playerCount._2p1;
        else if (skeleton.currentAnimation == idle2P2)
            return playerCount._2p2;
        else if (skeleton.currentAnimation == idle3P)
            return playerCount._3p;
        else if (skeleton.currentAnimation == idle4P)
            return playerCount._4p;
        else if (skeleton.currentAnimation == idle5P)
            return playerCount._5p;
        else if (skeleton.currentAnimation == idle6P)
            return playerCount._6p;
        return lastCount;
    }

    public final void applySelection()
    {
        // Settings are reset and rebuilt only when the count changed since the last frame, not on
        // every update.
        if (selectedCount != lastCount)
        {
            PassNPlayGameSettings.reset();

            if (selectedCount == playerCount._2p1) {
                PassNPlayGameSettings.setPlayerCount(2);
                PassNPlayGameSettings.setStartPlayer(1);
            } else if(selectedCount == playerCount._2p2){
                PassNPlayGameSettings.setPlayerCount(2);
                PassNPlayGameSettings.setStartPlayer(2);
            }
            else if (selectedCount == playerCount._3p) {
                PassNPlayGameSettings.setPlayerCount(3);
                PassNPlayGameSettings.setStartPlayer(1);
            }
            else if (selectedCount == playerCount._4p) {
                PassNPlayGameSettings.setPlayerCount(4);
                PassNPlayGameSettings.setStartPlayer(1);
            }
            else if (selectedCount == playerCount._5p) {
                PassNPlayGameSettings.setPlayerCount(5);
                PassNPlayGameSettings.setStartPlayer(1);
            }
            else if (selectedCount == playerCount._6p)
            {
                PassNPlayGameSettings.setPlayerCount(6);
                PassNPlayGameSettings.setStartPlayer(1);
            }
        }
    }

    @Override
    public void onEnter() {
        // Sets up the same configuration that _2p1 selects, with classic mode, so the settings
        // match the animation started below.
        PassNPlayGameSettings.reset();
        PassNPlayGameSettings.setPlayerCount(2);
        PassNPlayGameSettings.setStartPlayer(1);

        GameModeSettings.setPassNPlayGameMode(GameModeSettings.PassNPlayGameModes.classic);
        // Non-looping, so its completion fires animationStateCompleteOfSkeleton, which starts the
        // idle2P1 loop.
        skeleton.setAnimation(enter2P, false);
    }

    @Override
    public void onResize(int l, int m) {

    }

    @Override
    public void paintOverlay(PolygonSpriteBatch pbs) {
    }

    @Override
    public void deallocate() {
    }
}
