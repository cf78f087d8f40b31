/*
 * Draws the Ludo dice as a spine skeleton that follows a parent bone and swaps skins according to
 * whose turn it is. The constructor loads up to four skins (the pending player skin, the equipped
 * skin, a default skin outside pass-and-play, and in pvp a random skin given to one opponent) and
 * resets DiceNumberGenerator. A touch inside the active collision calls roll, which takes the
 * number from DiceNumberGenerator and plays that number's animation. animationStateComplete then
 * clears rolling and hands control to LudoGamePlayView.processTurnRoll. update reselects the skin
 * whenever the parent bone changes while no roll is running.
 */
package com.taltavik.newgameproject.ludo;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ludo.settings.GameModeSettings;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class Dice extends GameObject {

    /**
     * Skin built from the equipped dice skin; it is the fallback wherever playerAnimation is null.
     */
    public SkeletonAnimation mainAnimation;
    /**
     * Built only outside pass-and-play; used for turns that belong to neither the local player in
     * pvp nor a human in vsComputer.
     */
    public SkeletonAnimation defaultAnimation;
    /**
     * Built only when a pending player name exists, and cleared by reset, after which the main
     * skin takes its place.
     */
    public SkeletonAnimation playerAnimation;
    /**
     * Built only in pvp with enableRandomSkins set; shown on specialPlayerIndex's turns.
     */
    public SkeletonAnimation pvpAnimation;
    public CollisionSpine mainCollision;
    public CollisionSpine defaultCollision;
    public CollisionSpine playerCollision;
    public CollisionSpine pvpCollision;
    /**
     * Bone seen on the previous update. It starts null, so the first update treats the bone as
     * changed unless a roll is under way.
     */
    public Object lastParentBone;
    public boolean rollEnabled = true;
    public boolean rolling = false;
    /**
     * Turn index that rolls with the pvp skin; it stays -1 when no pvp skin is made.
     */
    public int specialPlayerIndex = -1;

    public static boolean enableRandomSkins = true;
    /**
     * Animation ID of the idle "default" pose as hashed by PlatformService.hashString; roll
     * numbers are looked up the same way.
     */
    public static final int defaultAnimIndex = PlatformService.hashString("default");

    public Dice() {
        super(-1);

        // Each skin loads from Images/GameObjects/dice/ plus its name, scaled by the diceScale
        // string in BitmapCacher.scaleConfig. It starts in the idle pose and gets a collision
        // built from its own skeleton.
        if (PlayerDataLudoGame.getPendingPlayerName() != null) {
            SkeletonResources playerSR = new SkeletonResources("Images/GameObjects/dice/" + PlayerDataLudoGame.getPendingPlayerName(),
                    Float.parseFloat((String) BitmapCacher.scaleConfig.get("diceScale")));
            playerAnimation = new SkeletonAnimation(this, playerSR);
            playerAnimation.setAnimation(defaultAnimIndex, false, -1);
            playerCollision = new CollisionSpine(playerAnimation.spineSkeleton.skeleton);
        }

        SkeletonResources mainSR = new SkeletonResources("Images/GameObjects/dice/" + PlayerDataLudoGame.getEquippedDiceSkin(),
                Float.parseFloat((String) BitmapCacher.scaleConfig.get("diceScale")));
        mainAnimation = new SkeletonAnimation(this, mainSR);
        mainAnimation.setAnimation(defaultAnimIndex, false, -1);
        mainCollision = new CollisionSpine(mainAnimation.spineSkeleton.skeleton);

        if (GameModeSettings.getGameMode() != GameModeSettings.GameModes.passAndPlay) {
            SkeletonResources defaultSR = new SkeletonResources("Images/GameObjects/dice/default",
                    Float.parseFloat((String) BitmapCacher.scaleConfig.get("diceScale")));
            defaultAnimation = new SkeletonAnimation(this, defaultSR);
            defaultAnimation.setAnimation(defaultAnimIndex, false, -1);
            defaultCollision = new CollisionSpine(defaultAnimation.spineSkeleton.skeleton);
        }

        if (GameModeSettings.getGameMode() == GameModeSettings.GameModes.pvp && enableRandomSkins) {

            String[] diceSkins = new String[] {
                    "casino",
                    "woodenBox",
                    "jackpot",
                    "candyDice",
                    "balloonPop",
                    "TNT",
                    "crystalBall",
                    "genie",
                    "dart",
            };
            // The bound 9 matches the number of names in diceSkins.
            int randomSkinIndex = PlatformService.randomIntBelow(9);

            SkeletonResources pvpSR = new SkeletonResources("Images/GameObjects/dice/" + diceSkins[randomSkinIndex],
                    Float.parseFloat((String) BitmapCacher.scaleConfig.get("diceScale")));
            pvpAnimation = new SkeletonAnimation(this, pvpSR);
            pvpAnimation.setAnimation(defaultAnimIndex, false, -1);
            pvpCollision = new CollisionSpine(pvpAnimation.spineSkeleton.skeleton);

            // One opponent (never the local player) rolls with the random pvp skin
            int localPlayerIndex = LudoGamePlayView.instance.players.indexOf(LudoGamePlayView.instance.localPlayer);
            ArrayList<Integer> availableIndices = new ArrayList<>();
            for (int i = 0; i < LudoGamePlayView.instance.getPlayerCount(); i++) {
                availableIndices.add(i);
            }

            // availableIndices holds 0 to playerCount-1 in order, so the entry at position
            // localPlayerIndex is localPlayerIndex itself, and removing by position or by value
            // drops the same entry; with four players and local index 1, entries 0, 2 and 3
            // remain.
            availableIndices.remove(localPlayerIndex);
            specialPlayerIndex = availableIndices.get(PlatformService.randomIntBelow(availableIndices.size()));
        }

        // Starts on the default skin when one exists, otherwise on the equipped skin, so
        // pass-and-play always starts on main.
        if (defaultAnimation != null) {
            animation = defaultAnimation;
            collision = defaultCollision;
        } else {
            animation = mainAnimation;
            collision = mainCollision;
        }

        // Needs LudoGamePlayView.instance and its players already set, because resetRollSettings
        // walks that list to seed each player's six counter.
        DiceNumberGenerator.resetRollSettings();
        // While the tutorial is unfinished, the dice becomes the tutorial's target.
        if (!TutorialManagerLudoGame.tutorialComplete) {
            TutorialManagerLudoGame.getInstance().onTargetChanged(this);
        }
    }

    public void setRollEnabled(boolean rollEnabled) {
        this.rollEnabled = rollEnabled;
    }

    public boolean isRolling() {
        return rolling;
    }

    public boolean isRollEnabled() {
        return rollEnabled;
    }

    /**
     * Ends a roll without waiting for its animation to complete.
     */
    public void stopRolling() {
        rolling = false;
    }

    /**
     * Tests only the active skin's collision; returns true only when the touch started a roll.
     */
    public boolean handleTouch(float x, float y) {
        boolean pointerInside = collision.isInside(x, y);
        if (pointerInside && rollEnabled) {
            roll();
            return true;
        }
        return false;
    }

    /**
     * Locks further rolls until setRollEnabled, reset or an update with a new parent bone turns
     * them back on, marks a roll in progress, and clears the tutorial target and the turn effect.
     * The number comes from DiceNumberGenerator for the player at currentTurnIndex and is stored
     * in lastDiceRoll before its animation starts; a 4 plays the animation hashed from "4".
     */
    public void roll() {

        TutorialManagerLudoGame.getInstance().onTargetChanged(null);
        rollEnabled = false;
        rolling = true;
        LudoGamePlayView.instance.removeTurnVfx();

        LudoPlayer currentPlayer = (LudoPlayer) LudoGamePlayView.instance.players.get(LudoGamePlayView.instance.currentTurnIndex);
        LudoGamePlayView.instance.lastDiceRoll = DiceNumberGenerator.nextDiceNumber(currentPlayer);
        animation.setAnimation(PlatformService.hashString("" + LudoGamePlayView.instance.lastDiceRoll), true, 1);
    }

    /**
     * Picks the skin and collision for the current turn. In pvp, the special index gets the pvp
     * skin, the local player's turn gets the player or main skin, and anyone else gets the default
     * skin. Pass-and-play uses the player skin when one exists, else main, for every turn.
     * vsComputer gives humans the player or main skin and computers the default skin. Any other
     * mode keeps the current pair.
     */
    public final void updateAnimationForTurn() {
        if (GameModeSettings.getGameMode() == GameModeSettings.GameModes.pvp) {

            if (LudoGamePlayView.instance.currentTurnIndex == specialPlayerIndex) {
                animation = pvpAnimation;
                collision = pvpCollision;
            } else if (LudoGamePlayView.instance.localPlayer != null && LudoGamePlayView.instance.localPlayer.equals(LudoGamePlayView.instance.players.get(LudoGamePlayView.instance.currentTurnIndex))) {
                if (playerAnimation != null) {
                    animation = playerAnimation;
                    collision = playerCollision;
                } else {
                    animation = mainAnimation;
                    collision = mainCollision;
                }
            } else {
                animation = defaultAnimation;
                collision = defaultCollision;
            }
        } else if (GameModeSettings.getGameMode() == GameModeSettings.GameModes.passAndPlay) {
            if (playerAnimation != null) {
                animation = playerAnimation;
                collision = playerCollision;
            } else {
                animation = mainAnimation;
                collision = mainCollision;
            }
        } else if (GameModeSettings.getGameMode() == GameModeSettings.GameModes.vsComputer) {
            if (((LudoPlayer) LudoGamePlayView.instance.players.get(LudoGamePlayView.instance.currentTurnIndex)).isHuman) {
                if (playerAnimation != null) {
                    animation = playerAnimation;
                    collision = playerCollision;
                } else {
                    animation = mainAnimation;
                    collision = mainCollision;
                }
            } else {
                animation = defaultAnimation;
                collision = defaultCollision;
            }
        }
    }

    @Override
    public void animationEvent(int i, float v, String s) {

    }

    /**
     * Fires when the roll animation ends. rolling is cleared before processTurnRoll so that update
     * may switch skins again once the dice moves to the next player's bone.
     */
    @Override
    public void animationStateComplete(int i) {
        rolling = false;
        LudoGamePlayView.instance.processTurnRoll();
    }

    @Override
    public void paint(PolygonSpriteBatch g, Point offset) {
        // Renders the active skin, then lets its collision paint itself at the offset.
        SpineSkeleton.render(g, animation.spineSkeleton.skeleton);
        collision.paint(g, offset);
    }

    /**
     * Drops the player skin, so later turns fall back to the equipped skin, then re-enables
     * rolling, reselects the pair for the turn and returns it to the idle pose. A failure in the
     * selection is printed, and the idle pose is set on whichever skin was already active.
     */
    @Override
    public void reset() {
        rolling = false;
        playerAnimation = null;
        playerCollision = null;
        rollEnabled = true;
        try {
            updateAnimationForTurn();
        } catch (Exception e) {
            e.printStackTrace();
        }
        animation.setAnimation(defaultAnimIndex, false, -1);
    }

    @Override
    public void update() {
        // The dice moved to another player's bone: switch to that player's skin
        // A roll started for the new turn before this update plays on: its end plays the turn.
        if (!parentBone.equals(lastParentBone) && !rolling) {

            // Repeats the per-mode choice of updateAnimationForTurn inline, so a change to one
            // needs the same change in the other.
            if (GameModeSettings.getGameMode() == GameModeSettings.GameModes.pvp) {

                if (LudoGamePlayView.instance.currentTurnIndex == specialPlayerIndex) {
                    animation = pvpAnimation;
                    collision = pvpCollision;
                } else if (LudoGamePlayView.instance.localPlayer != null && LudoGamePlayView.instance.localPlayer.equals(LudoGamePlayView.instance.players.get(LudoGamePlayView.instance.currentTurnIndex))) {
                    if (playerAnimation != null) {
                        animation = playerAnimation;
                        collision = playerCollision;
                    } else {
                        animation = mainAnimation;
                        collision = mainCollision;
                    }
                } else {
                    animation = defaultAnimation;
                    collision = defaultCollision;
                }
            } else if (GameModeSettings.getGameMode() == GameModeSettings.GameModes.passAndPlay) {
                if (playerAnimation != null) {
                    animation = playerAnimation;
                    collision = playerCollision;
                } else {
                    animation = mainAnimation;
                    collision = mainCollision;
                }
            } else if (GameModeSettings.getGameMode() == GameModeSettings.GameModes.vsComputer) {
                if (((LudoPlayer) LudoGamePlayView.instance.players.get(LudoGamePlayView.instance.currentTurnIndex)).isHuman) {
                    if (playerAnimation != null) {
                        animation = playerAnimation;
                        collision = playerCollision;
                    } else {
                        animation = mainAnimation;
                        collision = mainCollision;
                    }
                } else {
                    animation = defaultAnimation;
                    collision = defaultCollision;
                }
            }

            // The new skin starts idle and the dice accepts touches again; this is one of the
            // places that re-opens rolling after roll locked it.
            animation.setAnimation(defaultAnimIndex, false, -1);
            setRollEnabled(true);
        }

        // Runs every frame: the root bone copies the parent bone's world X scale and the dice sits
        // at the bone's world position, then the skin and collision advance.
        animation.spineSkeleton.skeleton.getRootBone().setScale(parentBone.getWorldScaleX());
        position.x = parentBone.getWorldX();
        position.y = parentBone.getWorldY();

        animation.update();
        collision.update();

        // Stored after the switch check, so a bone change is acted on in one frame only. It is
        // stored during a roll too, which means a move that happened mid-roll is not handled
        // later.
        lastParentBone = parentBone;
    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void resetGameObject() {

    }
}
