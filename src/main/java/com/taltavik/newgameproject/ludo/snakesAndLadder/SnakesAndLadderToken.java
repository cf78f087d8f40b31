/*
 * A player's game piece: a Spine skeleton, skinned in the owner's colour, that walks along tile
 * bones one square per move-animation cycle. handleDiceRoll either brings the token onto the board
 * or asks the view for an exact path. update then interpolates between tile bones, and on arrival
 * checks for the final square and sends AI messages. After that it either passes the turn with
 * nextTurn or stores a jumpTarget for moveToJumpTarget to apply. While idle, update keeps the
 * token registered on its square and eases it into an offset slot, so shared squares show every
 * token.
 */
package com.taltavik.newgameproject.ludo.snakesAndLadder;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.InvalidEntity;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.ludo.LudoColour;
import com.taltavik.newgameproject.ludo.LudoUtils;
import com.taltavik.newgameproject.ludo.PlayerDataLudoGame;
import com.taltavik.newgameproject.ludo.settings.GameModeSettings;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class SnakesAndLadderToken extends GameObject {

    /**
     * Per-square snake bite tally, indexed by tile number minus 1, so its 100 entries cover
     * squares 1 to 100.
     */
    public int[] snakeBiteCounts;

    public static final int ANIM_IDLE = PlatformService.hashString("idle");
    public static final int ANIM_IDLE_SELECTED = PlatformService.hashString("idle_selected");
    public static final int ANIM_IDLE_SELECTED2 = PlatformService.hashString("idle_selected2");
    public static final int ANIM_MOVE = PlatformService.hashString("move");
    public static final int ANIM_STOP = PlatformService.hashString("stop");
    public static final int ANIM_SMALL = PlatformService.hashString("small");
    public SnakesAndLadderPlayer owner;
    public SnakesAndLadderTile currentTile;
    public final SnakesAndLadderTile startTile;
    public SnakesAndLadderTile jumpTarget;
    public Point startPosition;
    public Bone targetBone;
    public final Bone rootBone;
    public ArrayList<SnakesAndLadderTile> path;
    public boolean isMoving;
    public int previousTileNumber = 0;
    public float moveProgress; // 0 to 1
    public float offsetX = 0, offsetY = 0;
    public LudoColour colour;
    public boolean isOnBoard;
    public boolean finished;
    public boolean isPausing;
    public float pauseProgress;
    /**
     * Amount added to the owner's tile index once the token finishes. update sets it to (player
     * count - slot on the final square) * 100.
     */
    public int delay;

    public SnakesAndLadderToken(SnakesAndLadderPlayer owner, SnakesAndLadderTile startTile) {
        super(-1);
        this.owner = owner;
        this.colour = owner.colour;
        currentTile = startTile;
        this.startTile = startTile;
        rootBone = startTile.bone;
        targetBone = rootBone;
        position.x = rootBone.getWorldX();
        position.y = targetBone.getWorldY();
        startPosition = new Point(position.x, position.y);
        BitmapCacher.loadTokenSkeleton();
        animation = new SkeletonAnimation(this, BitmapCacher.tokenSkeleton);
        collision = new CollisionSpine(animation.spineSkeleton.skeleton);
        animation.setAnimation(ANIM_IDLE, false, -1);
        animation.spineSkeleton.skeleton.setAttachment("token", colour.skinName);
        animation.spineSkeleton.skeleton.setAttachment("ring", colour.skinName + "_ring");
        snakeBiteCounts = new int[100];
    }

    /**
     * Horizontal spread applies only to an off-board token on a square holding off-board tokens
     * and more than one token. The width is split into equal cells and the token is centred in its
     * own cell. Example: width 40 with four tokens gives 20 - 5 = 15 for index 0 and 20 - 35 = -15
     * for index 3.
     */
    private float computeOffsetX() {
        if (currentTile.countTokensInBase() <= 0 || currentTile.tokens.size() <= 1 || isOnBoard) {
            return 0;
        }
        return currentTile.width / 2 - (currentTile.width / currentTile.tokens.size() * currentTile.indexOfToken(this) + currentTile.width / currentTile.tokens.size() / 2);
    }
    /**
     * Off-board tokens are lifted by 30. On-board tokens sharing a square spread along the height
     * in the same way, so height 60 with two tokens gives +15 and -15.
     */
    private float computeOffsetY() {
        if (!isOnBoard) {
            return 30;
        } else {
            if (currentTile.tokens.size() <= 1) {
                return 0;
            }
            return currentTile.height / 2 - (currentTile.height / currentTile.tokens.size() * currentTile.indexOfToken(this) + currentTile.height / currentTile.tokens.size() / 2);
        }
    }

    public void playIdleAnimation() {
        animation.setAnimation(ANIM_IDLE, false, -1);
    }

    public float getDisplayX() {
        return position.x + computeOffsetX();
    }

    /**
     * A null path from getTilesAheadExact means no path for that step count; the turn passes
     * without movement. Otherwise the first hop runs from the current position to path[0]. The
     * local player's undo button plays its off animation either way.
     */
    public void startMove(int steps) {
        path = SnakesAndLaddersGamePlayView.instance.getTilesAheadExact(currentTile, steps);
        if (path != null) {
            startPosition = new Point(position.x, position.y);
            isMoving = true;
            moveProgress = 0;
            targetBone = path.get(0).bone;
        } else {
            SnakesAndLaddersGamePlayView.instance.nextTurn(false);
        }

        if(owner.isLocalPlayer && SnakesAndLaddersGamePlayView.instance.undoButton != null){
            SnakesAndLaddersGamePlayView.instance.undoButton.playOffAnimation();
        }
    }

    /**
     * Completes a jump stored by update: the token leaves the old square, takes the target as its
     * current square and passes the turn. update's idle branch then registers it on the new square
     * and moves it to that square's bone.
     */
    public void moveToJumpTarget() {
        currentTile.removeToken(this);
        currentTile = jumpTarget;
        jumpTarget = null;
        SnakesAndLaddersGamePlayView.instance.nextTurn(false);
    }

    /**
     * While the token is still on square 1 and off the board, only a 6 brings it onto the board,
     * and it does not move on that roll. The turn passes whatever the value. Once on the board,
     * the value becomes the number of steps.
     */
    public void handleDiceRoll(int diceValue) {
        if (currentTile.number == 1 && !isOnBoard) {
            if (diceValue == 6) {
                SoundManager.playSoundSimple(337, false);
                isOnBoard = true;
            }
            SnakesAndLaddersGamePlayView.instance.nextTurn(false);
        } else {
            startMove(diceValue);

        }
    }

    public void playSelectedAnimation() {
        animation.setAnimation(ANIM_IDLE_SELECTED, false, -1);
    }

    @Override
    public void animationEvent(int index, float time, String eventName) {
        // Animation event index 10 spawns the owner's trail effect at the token's position.
        if (index == 10) {
            VFX.createVFX(PlatformService.hashString("P" + owner.playerIndex + "_trail"), position.x, position.y, false, 1, InvalidEntity.getInstance());
        }
    }

    @Override
    public void animationStateComplete(int state) {

    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point cameraOffset) {
        SpineSkeleton.render(polygonSpriteBatch, animation.spineSkeleton.skeleton, cameraOffset);
        collision.paint(polygonSpriteBatch, cameraOffset);
    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void resetGameObject() {

    }

    /**
     * Moves the token back to its start square in the off-board state, removing it from the old
     * square so that square no longer counts it.
     */
    @Override
    public void reset() {
        delay = 0;
        isOnBoard = false;
        finished = false;
        parentBone = rootBone;
        if (currentTile != null) {
            currentTile.removeToken(this);
        }
        currentTile = startTile;
        position.x = targetBone.getWorldX();
        position.y = targetBone.getWorldY();
        startPosition = new Point(position.x, position.y);
        animation.setAnimation(ANIM_IDLE, true, -1);
    }

    @Override
    public void update() {
        // Registers the token with the view on every frame, whether it is moving or idle.
        SnakesAndLaddersGamePlayView.instance.addToken(this);
        if (isMoving) {
            if (isPausing) {
                pauseProgress += (1f / Timer.secondsToFrames(animation.spineSkeleton.getAnimationDuration()));
                if (pauseProgress >= animation.spineSkeleton.getAnimationDuration()) {
                    isPausing = false;
                    pauseProgress = 0;
                }
            } else {
                //progress across path
                moveProgress += (1f / Timer.secondsToFrames(animation.spineSkeleton.getAnimationDuration()));
                animation.setAnimation(ANIM_MOVE, false, -1);

                position.x = LudoUtils.lerp(startPosition.x, targetBone.getWorldX(), moveProgress);
                position.y = LudoUtils.lerp(startPosition.y, targetBone.getWorldY(), moveProgress);

                // Progress past 1 ends the hop. The token leaves the old square and keeps the
                // overshoot for the next hop, so the speed stays even. The next path tile then
                // becomes current.
                if (moveProgress > 1) {
                    currentTile.removeToken(this);
                    moveProgress -= 1;

                    //cleanup last tile and update tokens
                    if (path.size() > 0) {
                        previousTileNumber = currentTile.number;
                        currentTile = path.get(0);
                        path.removeAt(0);
                    }

                    if (path.size() == 0) {
                        isMoving = false;
                        animation.setAnimation(ANIM_IDLE, false, -1);
                        if (currentTile.isFinalTile) {
                            // token reached the last tile
                            SoundManager.playSoundSimple(339, false);
                            finished = true;
                            owner.canMove = false;
                        }
                        // Landing on square 90 or above sends "winning" to every seat whose token
                        // has not finished, which can include the owner.
                        if (currentTile.number > 89) {
                            ArrayList<SnakesAndLadderPlayer> playersNonComplete = new ArrayList<>();
                            for (int i = 0; i < SnakesAndLaddersGamePlayView.instance.players.size(); i++) {
                                SnakesAndLadderPlayer player = (SnakesAndLadderPlayer) SnakesAndLaddersGamePlayView.instance.players.get(i);
                                if (!player.token.finished) {
                                    playersNonComplete.add(player);
                                }
                            }

                            int size = playersNonComplete.size();
                            SnakesAndLadderPlayer[] players = new SnakesAndLadderPlayer[size];
                            for (int i = 0; i < size; i++) {
                                players[i] = playersNonComplete.get(i);
                            }


                            owner.sendAIMessage("winning", players);
                        }

                        String currentTileBoneStr = currentTile.bone.toString();
                        // A bone name containing "_" marks a snake or ladder square. Example: a
                        // name whose second part is 31 sets jumpTarget to tiles.get(30). The
                        // method returns without nextTurn, so the turn passes only through
                        // moveToJumpTarget. Ladders send "kill". Snakes add to the bite tally and
                        // send "death". In pvp both are also recorded in player data.
                        if (currentTileBoneStr.contains("_")) {
                            // bone name holds the target tile number and "up" for a ladder
                            String[] bsplit = currentTileBoneStr.split("_");
                            SnakesAndLaddersGamePlayView.instance.playSkeletonAnimation(currentTileBoneStr);
                            jumpTarget = (SnakesAndLadderTile) SnakesAndLaddersGamePlayView.instance.tiles.get(Integer.parseInt(bsplit[1]) - 1);
                            SnakesAndLaddersGamePlayView.setCurrentToken(this);


                            if (bsplit[2].equals("up")) {
                                if (GameModeSettings.getSnakesNLadderGameMode() == GameModeSettings.SnakesNLadderGameModes.pvp) {
                                    PlayerDataLudoGame.addLadder();
                                }
                                owner.sendAIMessage("kill", owner);
                            } else {
                                snakeBiteCounts[currentTile.number - 1]++;
                                if (GameModeSettings.getSnakesNLadderGameMode() == GameModeSettings.SnakesNLadderGameModes.pvp) {
                                    PlayerDataLudoGame.addSnakeBite();
                                }
                                owner.sendAIMessage("death", owner);
                            }
                            return;
                        } else if (!finished) {
                            SnakesAndLaddersGamePlayView.instance.nextTurn(false);
                        }
                    } else {
                        // More hops remain, so the next hop starts from where this one ended.
                        startPosition.x = position.x;
                        startPosition.y = position.y;
                        targetBone = path.get(0).bone;
                    }
                }
            }
        } else {
            // While idle, finished is recomputed every frame. On the final square, the first token
            // (index 0) of four players gets a delay of 400 and the second gets 300.
            moveProgress = 0;
            currentTile.addToken(this);
            finished = currentTile.isFinalTile;

            if (finished) {
                delay = (SnakesAndLaddersGamePlayView.instance.getPlayerCount() - currentTile.indexOfToken(this)) * 100;
            }
            targetBone = currentTile.bone;
            // Selected animations are kept. Otherwise the token shows the small animation when
            // sharing a square and idle when alone.
            if (animation.currentAnimation != ANIM_IDLE_SELECTED && animation.currentAnimation != ANIM_IDLE_SELECTED2) {
                if (currentTile.tokens.size() > 1) {
                    animation.setAnimation(ANIM_SMALL, false, -1);
                } else {
                    animation.setAnimation(ANIM_IDLE, false, -1);
                }
            }

            // Offsets close 10% of the gap each frame, so tokens slide into their slots instead of
            // snapping.
            offsetX = Utility.lerp(offsetX, computeOffsetX(), 0.1f);
            offsetY = Utility.lerp(offsetY, computeOffsetY(), 0.1f);

            position.x = targetBone.getWorldX() + offsetX;
            position.y = targetBone.getWorldY() + offsetY;
            startPosition.x = position.x;
            startPosition.y = position.y;
        }
        // In pvp and vsComputer, the local token shows the "you" attachment.
        if (GameModeSettings.getSnakesNLadderGameMode() == GameModeSettings.SnakesNLadderGameModes.pvp || GameModeSettings.getSnakesNLadderGameMode() == GameModeSettings.SnakesNLadderGameModes.vsComputer) {
            if (owner.isLocalPlayer) {
                ((SpineSkeleton) (animation.spineSkeleton)).skeleton.setAttachment("you", "you");
            }
        }
        animation.update();
    }
}
