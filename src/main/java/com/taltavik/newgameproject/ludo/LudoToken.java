/*
 * Represents one player's token on a Ludo board: where it sits, the tile it occupies, the path of
 * tiles it is following, and its animation and effects. highlightIfMovable computes a path for a
 * die value and shows a selected animation. moveToTarget, reached through handleTouch or called
 * directly, aims the token at the first tile of that path and ends the player's turn. update then
 * runs every frame: while moving it hops tile by tile, and on the last tile it applies finishing,
 * scoring, capture and turn advance. When idle it registers the token on its tile and spreads
 * stacked tokens apart. select sends a captured token home, and reset returns it to its home bone.
 */
package com.taltavik.newgameproject.ludo;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.AboveGUIEntitiy;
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
import com.taltavik.newgameproject.ludo.settings.GameModeSettings;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class LudoToken extends GameObject {
    public LudoPlayer player;

    public LudoTile tile; // The tile the token is positioned on (null if in stored area)
    public Point        startPosition;
    public Bone         homeBone;
    public Bone         targetBone;

    public TokenInfo    info;

    public static final int IDLE_ANIM =  PlatformService.hashString("idle");
    public static final int IDLE_SELECTED_ANIM =  PlatformService.hashString("idle_selected");
    public static final int IDLE_SELECTED2_ANIM =  PlatformService.hashString("idle_selected2");
    public static final int MOVE_ANIM =  PlatformService.hashString("move");
    public static final int STOP_ANIM =  PlatformService.hashString("stop");
    public static final int SMALL_ANIM     =  PlatformService.hashString("small");

    /**
     * Shared by every token, this counts finishing order for the rank bonus in update. Any token's
     * reset sets it back to 1.
     */
    public static int rankCounter = 1;

    /**
     * This is the fraction of the current hop from startPosition to targetBone. It passes 1 on
     * arrival, and the overshoot is carried into the next hop.
     */
    public float        progress;
    /**
     * This is the fraction of the STOP animation already waited between two forward hops while
     * stopping is true.
     */
    public float        waitProgress;
    public boolean      moving;
    public boolean      returning;
    public boolean      stopping;
    /**
     * These are the tiles still to visit. Index 0 is the current target, and update removes each
     * tile as it is reached. highlightIfMovable overwrites it on every call.
     */
    public ArrayList    path;
    /**
     * This is set by moveToTarget when a token with no tile gets a one-tile path, meaning it
     * leaves base. It plays a landing sound once and is then cleared.
     */
    public boolean      firstMove;
    /**
     * update consumes this flag by placing the token on its player's start tile. resetPending is
     * never cleared here, so reset copies it back into needsReset and the placement repeats after
     * every reset.
     */
    public boolean      needsReset;
    public boolean      resetPending;

    public VFX tileVfx;
    /**
     * This is the token on the last tile of this token's highlighted path, set in update for the
     * kill tutorial. Tapping it also triggers the move.
     */
    public LudoToken blockingToken;

    public VFX killEmojiVfx;
    public LudoPlayer killer;
    public int stepCount = 0;
    /**
     * This timer starts when a captured token finishes returning home. When it fires, update
     * removes the kill emoji.
     */
    public Timer deathTimer = new Timer( 4.0f );
    public LudoColour colour;
    /**
     * The token starts at its home bone's world position. startPosition is a separate Point, so
     * later hops can change it without moving the bone. The token and ring attachments take their
     * skins from the player's colour.
     */
    public LudoToken(LudoPlayer player, Bone homeBone) {
        super(-1);

        this.player = player;
        this.colour = player.colour;

        position.x =  homeBone.getWorldX();
        position.y = homeBone.getWorldY();
        startPosition = new Point( position.x , position.y);
        this.homeBone = homeBone;

        this.targetBone = homeBone;

        // The shared skeleton must be loaded before SkeletonAnimation reads
        // BitmapCacher.tokenSkeleton.
        BitmapCacher.loadTokenSkeleton();
        animation = new SkeletonAnimation(this, BitmapCacher.tokenSkeleton);
        collision = new CollisionSpine(animation.spineSkeleton.skeleton);

        animation.setAnimation(IDLE_ANIM, false, -1);
        info = new TokenInfo();
        animation.spineSkeleton.skeleton.setAttachment("token",colour.skinName);
        animation.spineSkeleton.skeleton.setAttachment("ring",colour.skinName +"_ring");
    }


    /**
     * The path is recomputed and stored even when false is returned. A token in base is movable
     * only on a 6, whatever the path is. A token on the board is movable whenever computePath
     * returns non-null, and finished tokens never are. In pvp and vsComputer modes, non-human
     * tokens get IDLE_SELECTED2. handleTouch reacts only to IDLE_SELECTED, so those tokens cannot
     * be tapped, while isSelectable still treats them as selectable.
     */
    public boolean highlightIfMovable( int faceValue ){
        if (info.finished){
            return false;
        }

        path = LudoGamePlayView.instance.computePath(player, tile, faceValue);
        if (info.inBase){
            if (faceValue == 6){
                if (LudoGamePlayView.gameMode == GameModeSettings.GameModes.pvp || LudoGamePlayView.gameMode == GameModeSettings.GameModes.vsComputer   ) {
                    if (player.isHuman) {
                        animation.setAnimation(IDLE_SELECTED_ANIM, false, -1);
                    } else {
                        animation.setAnimation(IDLE_SELECTED2_ANIM, false , -1);
                    }
                } else {
                    animation.setAnimation(IDLE_SELECTED_ANIM, false, -1);
                }
                return true;
            }
        } else {
            if (path != null) {

                if (LudoGamePlayView.gameMode == GameModeSettings.GameModes.pvp || LudoGamePlayView.gameMode == GameModeSettings.GameModes.vsComputer   ) {
                    if (player.isHuman) {
                        animation.setAnimation(IDLE_SELECTED_ANIM, false, -1);
                    } else {
                        animation.setAnimation(IDLE_SELECTED2_ANIM, false , -1);
                    }
                } else {
                    animation.setAnimation(IDLE_SELECTED_ANIM, false, -1);
                }
                return true;
            }
        }
        return false;
    }


    public void setIdle() {
        animation.setAnimation(IDLE_ANIM, false, -1);
    }

    // Returns the 1-based step of a six-move path that lands on an opponent's token, or -1.
    public int findBlockIndex() {
        // The local path shadows the field, so the token's stored path is left untouched.
        ArrayList path = LudoGamePlayView.instance.computePath(player, tile, 6);
        if (path != null) {
            for (int i = 0; i < path.size(); i++) {
                LudoTile currentTile = (LudoTile) path.get(i);
                if (currentTile.canPlace(player.playerId)) {
                    return i + 1;
                }
            }
        }
        return -1;
    }

    // Returns the 1-based step of a six-move path that reaches a highlighted tile, or -1.
    public int findFinishIndex(){
        ArrayList path = LudoGamePlayView.instance.computeMovePath(player, tile, 6);
        if (path != null) {
            for (int i = 0; i < path.size(); i++) {
                LudoTile currentTile = (LudoTile) path.get(i);
                if (currentTile.highlighted) {
                    return i + 1;
                }
            }
        }
        return -1;
    }


    /**
     * Tokens sharing a tile are spread along the perpendicular to the direction of travel, which
     * is (-dir.y, dir.x). Each token gets a slot of tile.width divided by the token count, and the
     * offset is measured from the slot's centre. For example, with width 60 and 3 tokens, the
     * slots are 20 wide, so indexes 0, 1 and 2 give offsets of 20, 0 and -20. A single token, or
     * no tile, gives 0.
     */
    public final float getOffsetX(){
        if (tile == null){
            return 0;
        }
        if (tile.tokens.size() > 1){
            LudoTile nextTile = LudoGamePlayView.instance.getNextTile( tile, player.playerId );
            Point direction = Utility.normalizedDirectionBetween(new Point(tile.x, tile.y), new Point(nextTile.x, nextTile.y));
            float value = 0;
            float tileWidthFraction = (1f / tile.tokens.size()) * tile.width;
            float tileWidthFractionHalf = tileWidthFraction / 2;
            value += tile.indexOfToken( this ) * ( tileWidthFractionHalf * 2 );
            value += tileWidthFractionHalf;
            return -direction.y * (( tile.width / 2) - value);
        }
        return 0;
    }

    /**
     * This is the y part of the same perpendicular spread computed by getOffsetX. Both must use
     * the same slot formula, or stacked tokens will drift apart diagonally.
     */
    public final float getOffsetY(){
        if (tile == null){
            return 0;
        }
        if (tile.tokens.size() > 1){
            LudoTile nextTile = LudoGamePlayView.instance.getNextTile( tile, player.playerId );
            Point direction = Utility.normalizedDirectionBetween(new Point(tile.x, tile.y), new Point(nextTile.x, nextTile.y));
            float value = 0;
            float tileWidthFraction = (1f / tile.tokens.size()) * tile.width;
            float tileWidthFractionHalf = tileWidthFraction / 2;
            value += tile.indexOfToken( this ) * ( tileWidthFractionHalf * 2 );
            value += tileWidthFractionHalf;
            return direction.x * (( tile.width / 2) - value) ;
        }
        return 0;
    }

    public ArrayList getPath(){
        if (path == null){
            Debug.print("");
        }
        return path;
    }

    public float getX(){
        return position.x;
    }

    // Get the exact number of steps token make to reach current tile
    public int getSteps() {
        if(info.inBase)
            return 0;

        return stepCount;
    }

    /**
     * This sends a captured token home. returning is set before moveToTarget, so the kill emoji
     * spawned here is not removed. The killer is kept until the token reaches its home bone, where
     * update reports the capture. Note that moveToTarget also ends this token's player's turn.
     */
    public void select(LudoPlayer killer) {
        this.killer = killer;
        path = LudoGamePlayView.instance.computeHomePath( player.playerId, tile );
        returning = true;
        spawnKillEmoji();
        moveToTarget();
        if (player.isHuman && GameModeSettings.getGameMode() == GameModeSettings.GameModes.pvp) PlayerDataLudoGame.addDeath();
    }

    /**
     * needsReset moves the token to its start tile on the next update. resetPending makes the same
     * happen after each reset.
     */
    public void markReset() {
        needsReset = true;
        resetPending = true;
    }


    /**
     * The player's other tokens return to idle, and motion starts only when the path is non-empty.
     * endTurn and the human tutorial and undo handling run even when there is nothing to move.
     */
    public void moveToTarget() {
        if (!returning){
            removeKillEmoji();
        }

        player.setTokensIdle();

        if (path != null && path.size() > 0){
            targetBone = ((LudoTile)path.get(0)).bone;
            moving = true;
            progress = 0;

            // A one-tile path from no tile is treated as leaving base.
            if (path.size() == 1 && tile == null){
                firstMove = true;
            }
        }

        player.endTurn();

        if (player.isHuman) {
            TutorialManagerLudoGame.getInstance().onTargetChanged(null);
            Undobutton undoButton = LudoGamePlayView.instance.undoButton;
            if (undoButton != null) undoButton.playOffAnimation();
        }
    }

    /**
     * This only detaches the token from its tile and clears its flags. The position is left as it
     * is until the next update.
     */
    public void leaveTile(){
        if (tile != null){
            tile.tokens.remove( this );
        }
        tile = null;
        info.finished = false;
        info.inBase = false;
    }


    @Override
    public void animationEvent(int trackId, float time, String eventName) {
        if(trackId == 10){
            VFX.createVFX( PlatformService.hashString( "P"+player.playerId+"_trail" ), position.x, position.y, false, 1, InvalidEntity.getInstance() );
        }
    }

    public boolean isSelectable() {
        return animation.currentAnimation == IDLE_SELECTED_ANIM || animation.currentAnimation == IDLE_SELECTED2_ANIM;
    }

    /**
     * A human can trigger the move by tapping either this token or the blockingToken it is
     * highlighting, but only while IDLE_SELECTED is showing.
     */
    public void handleTouch( int x, int y ) {
        if (player.isHuman && collision.isInside(x, y) && (animation.currentAnimation == IDLE_SELECTED_ANIM )) {
            moveToTarget();
        } else if (player.isHuman && blockingToken != null && animation.currentAnimation == IDLE_SELECTED_ANIM) {
            if (blockingToken.collision.isInside(x, y)){
                moveToTarget();
            }
        }
    }

    /**
     * The effect is flagged for removal and the reference dropped, so spawnTileVfx can create a
     * new one. Calling this twice is harmless.
     */
    public final void removeTileVfx() {
        if (tileVfx != null){
            tileVfx.setRemove(true);
        }
        tileVfx = null;
    }

    public final void removeKillEmoji() {
        if (killEmojiVfx != null){
            killEmojiVfx.setRemove(true);
        }
        killEmojiVfx = null;
    }

    public void resetTarget() {
        targetBone = homeBone;
    }

    /**
     * This expects tile to be non-null. It creates nothing while an effect is already active.
     */
    public final void spawnTileVfx() {
        if (tileVfx == null){
            Bone tileBone = tile.bone;
            tileVfx = VFX.createVFX( VFXConstants.KILL_TARGET_HIGHLIGHT, tileBone.getWorldX(), tileBone.getWorldY(), false, -1, tileBone.getWorldRotationX(), tileBone.getWorldScaleX(), AboveGUIEntitiy.getInstance() );
        }
    }

    /**
     * The emoji is attached to the skeleton's root bone, so it follows the token as it moves.
     */
    public final void spawnKillEmoji() {
        if (killEmojiVfx == null){
            Bone bone = animation.spineSkeleton.skeleton.getRootBone();
            killEmojiVfx =
                    VFX.createVFX( PlatformService.hashString( "killEmoji" ), bone, true, -1, AboveGUIEntitiy.getInstance() );
        }
    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void animationStateComplete(int trackId) {

    }

    @Override
    public void paint(PolygonSpriteBatch spriteBatch, Point cameraOffset) {
        SpineSkeleton.render(spriteBatch, animation.spineSkeleton.skeleton, cameraOffset);
        collision.paint(spriteBatch, cameraOffset);
    }

    @Override
    public void resetGameObject() {

    }

    /**
     * Restores the token to its home bone with fresh TokenInfo. It also resets the shared
     * rankCounter and keeps a pending start-tile placement through resetPending.
     */
    @Override
    public void reset(){
        rankCounter = 1;
        stepCount = 0;
        needsReset = resetPending;
        info = new TokenInfo();
        targetBone = homeBone;
        position.x = targetBone.getWorldX();
        position.y = targetBone.getWorldY();
        startPosition = new Point( position.x , position.y);
        // The token must leave its tile's list before tile is cleared, or the tile would keep
        // drawing it.
        if (tile != null){
            tile.removeToken( this );
        }
        tile = null;
        animation.setAnimation(IDLE_ANIM, true, -1);
        removeKillEmoji();
        removeTileVfx();
    }


    @Override
    public void update(){
        // In quick match, once anyCaptured is true for this player, only finished tokens are
        // registered with the view. In all other cases every token is registered each frame.
        if(LudoGamePlayView.isQuickMatch()){
            if(player.anyCaptured())
            {
                if (info.finished) LudoGamePlayView.instance.addToken(this);
            }
            else
            {
                LudoGamePlayView.instance.addToken(this);
            }
        }
        else
        {
            LudoGamePlayView.instance.addToken(this);
        }

        // In the kill tutorial, if the selectable human path ends on a tile where canPlace holds,
        // the first token there becomes blockingToken and is highlighted. The highlight is skipped
        // only when the tile's parent marks this player as arrived.
        if (isSelectable() && player.isHuman){
            if (path != null && path.size() > 0) {
                LudoTile lastTile = (LudoTile)path.get( path.size() - 1 );
                if (lastTile.canPlace(player.playerId) && PlayerDataLudoGame.getKills()<PlayerDataLudoGame.killTutorialCount ) {
                    blockingToken = (LudoToken) lastTile.tokens.get(0);
                    // arrivedPlayers is indexed from 0, hence playerId - 1. Tiles without a
                    // parent always get the highlight.
                    if (blockingToken.tile.parentTile != null && !blockingToken.tile.parentTile.arrivedPlayers[player.playerId-1]){
                        blockingToken.spawnTileVfx();
                    } else if (blockingToken.tile.parentTile == null){
                        blockingToken.spawnTileVfx();
                    }
                    if (TutorialManagerLudoGame.getInstance().target == null && !TutorialManagerLudoGame.killTutorialComplete) {
                        TutorialManagerLudoGame.getInstance().onTargetChanged(this);
                    }
                }
            }
        } else if (blockingToken != null){
            blockingToken.removeTileVfx();
            blockingToken = null;
        }

        if (needsReset){
            needsReset = false;
            // The start tile is boardTiles[(playerId-1)*13]. For example, player 1 starts at 0,
            // player 2 at 13 and player 3 at 26.
            tile = (LudoTile) LudoGamePlayView.instance.boardTiles.get( (player.playerId-1) * 13 );
        }


        if (moving){
            if (stopping){
                // Each frame adds one frame's share of the current animation length. The pause
                // therefore lasts about one playthrough of the STOP animation.
                waitProgress += 1.0f / Timer.secondsToFrames( animation.spineSkeleton.getAnimationDuration() );

                if (waitProgress >= 1.0f ){
                    stopping = false;
                    waitProgress = 0;
                }

            } else {



                if (returning){
                    // Going home, each board tile takes 0.095 s. The last hop from the final tile
                    // to the home bone, once tile is null, takes 0.5 s.
                    if(tile==null)
                        progress += 1.0f / Timer.secondsToFrames( 0.5f );
                    else
                        progress += 1.0f / Timer.secondsToFrames( 0.095f );

                    animation.setAnimation(IDLE_ANIM, false , -1);
                } else {
                    // Each forward hop lasts one length of the current animation, so the movement
                    // stays in step with MOVE.
                    progress += 1.0f/ Timer.secondsToFrames( animation.spineSkeleton.getAnimationDuration() );
                    animation.setAnimation(MOVE_ANIM, false , -1);
                }


                // Get the progress from the starting & target position.
                if (returning){
                    // Returns use linear interpolation, while forward hops use interpolateEased.
                    position.x = LudoUtils.lerp( startPosition.x, targetBone.getWorldX(), progress );
                    position.y = LudoUtils.lerp( startPosition.y, targetBone.getWorldY(), progress );
                } else {
                    position.x = LudoUtils.interpolateEased( startPosition.x, targetBone.getWorldX(), progress );
                    position.y = LudoUtils.interpolateEased( startPosition.y, targetBone.getWorldY(), progress );
                }

                // Reached the current target
                if (progress > 1){
                    // Leave the tile the token was on
                    if (tile != null) {
                        tile.removeToken( this );
                    }

                    // Keeping the remainder, rather than zeroing it, keeps the speed steady across
                    // hops.
                    progress -= 1;

                    // We have a target to move to
                    if (path.size() > 0) {
                        // A returning token's step count is zeroed. Each forward tile adds one.
                        if (returning) {
                            stepCount = 0;
                        } else {
                            stepCount++;
                        }
                        // The tile just reached becomes the current tile and is dropped from the
                        // path.
                        tile = (LudoTile) path.get(0);
                        path.removeAt(0);
                    }

                    if (path.size() == 0) {
                        // A returning token that has run out of tiles makes one extra hop from its
                        // current position to the home bone. Its arrival comes back through the
                        // else branch with tile set to null.
                        if (returning && tile != null){
                            tile = null;
                            targetBone = homeBone;
                            startPosition.x = position.x;
                            startPosition.y = position.y;
                        } else {
                            returning = false;
                            moving = false;
                            animation.setAnimation(IDLE_ANIM, false, -1);

                            // A highlighted tile counts as a finish. A crown is shown in the quick
                            // modes or when getRemainingTokenCount is 1. Otherwise a sound plays
                            // with a random target-reached effect.
                            if (tile != null && tile.highlighted) {
                                if (GameModeSettings.getGameMode() == GameModeSettings.GameModes.pvp && GameModeSettings.getPvpGameMode() == GameModeSettings.PvpGameModes.quick) {
                                    player.spawnCenterVfx(PlatformService.hashString("text_crown"));
                                } else if (GameModeSettings.getGameMode() == GameModeSettings.GameModes.vsComputer && GameModeSettings.getVsComputerGameMode() == GameModeSettings.vsComputerGameModes.quick) {
                                    player.spawnCenterVfx(PlatformService.hashString("text_crown"));
                                } else if (player.getRemainingTokenCount() == 1) {
                                    player.spawnCenterVfx(PlatformService.hashString("text_crown"));
                                } else {
                                    SoundManager.playSoundSimple(339, false);
                                    player.spawnCenterVfx(VFX.getRandomTargetReachedVFX());
                                }

                                // nextStackValue is shared by all tokens, so earlier finishers
                                // score more. For example, 4 gives 400 points and the next
                                // finisher gets 300.
                                player.baseScore += LudoGamePlayView.instance.nextStackValue * 100;
                                LudoGamePlayView.instance.nextStackValue--;

                                info.finished = true;
                                // Finishing gives another turn unless all of the player's tokens
                                // are captured.
                                player.rolledSix = !player.allCaptured();

                                if(LudoGamePlayView.isQuickMatch())
                                {
                                    if (player.anyCaptured()) {
                                        // The rank bonus is (playerCount - rankCounter) * 10000.
                                        // With 4 players, the first ranked player gets 30000 and
                                        // the second 20000.
                                        player.baseScore += (LudoGamePlayView.instance.getPlayerCount() - rankCounter) * 10000;
                                        rankCounter++;
                                    }
                                }
                                else
                                {
                                    if (player.allCaptured()) {
                                        player.baseScore += (LudoGamePlayView.instance.getPlayerCount() - rankCounter) * 10000;
                                        rankCounter++;
                                    }
                                }

                                // With exactly three captured, every other player with at least
                                // two active tokens is sent an AI "winning" message.
                                if (player.countCaptured() == 3){
                                    ArrayList availPlayers = new ArrayList();
                                    for (int j = 0; j < LudoGamePlayView.instance.players.size(); j++){
                                        LudoPlayer cPlayer = (LudoPlayer) LudoGamePlayView.instance.players.get(j);
                                        if (cPlayer.playerId != player.playerId && cPlayer.countActive() >= 2){
                                            availPlayers.add(cPlayer);
                                        }
                                    }

                                    if (availPlayers.size() > 0){
                                        LudoPlayer[] players =
                                                new LudoPlayer[availPlayers.size()];
                                        for (int i = 0; i < players.length; i++){
                                            players[i] = (LudoPlayer) availPlayers.get(i);
                                        }
                                        player.sendAiMessage( "winning", players );
                                    }
                                }
                            }

                            // A killer being set means this token was captured and has just
                            // reached home. The capture is reported here, after the return
                            // animation.
                            if (killer != null) {
                                deathTimer.start();
                                player.sendAiMessage("death", killer);
                                killer.onCapture(this);
                                killer = null;
                            } else {
                                // Landing where canPlace holds sets capturesLeft to the number
                                // that evictOpponents returns.
                                if (tile != null && tile.canPlace(player.playerId)) {
                                    if(player.isHuman) player.spawnCenterVfx(VFX.getRandomKillVFX());
                                    SoundManager.playSoundSimple(335, false);
                                    // A capture always grants an extra turn. capturesLeft above
                                    // zero also keeps the turn from advancing below.
                                    player.capturesLeft = tile.evictOpponents(player);
                                    player.rolledSix = true;
                                } else {
                                    // No capture on this move clears any captures still left over.
                                    player.capturesLeft = 0;
                                }


                                if (tile != null) {
                                    if (firstMove) {
                                        SoundManager.playSoundSimple(337, false);
                                        firstMove = false;
                                    }
                                    else if (tile.isBlocked() && tile.index < (LudoGamePlayView.instance.boardPlayerCount * 18) - (LudoGamePlayView.instance.boardPlayerCount*5)) {
                                        SoundManager.playSoundSimple(336, false);
                                    }
                                    else if (tile.hasPlayerToken(player)) {
                                        SoundManager.playSoundSimple(336, false);
                                    }
                                }




                                // The turn passes only when no captures are left, and when, in
                                // quick match, anyCaptured is false, or otherwise allCaptured is
                                // false. rolledSix tells advanceTurn whether to repeat the turn.
                                if (LudoGamePlayView.isQuickMatch()) {
                                    if (player.capturesLeft == 0 && !player.anyCaptured() ) {
                                        LudoGamePlayView.instance.advanceTurn(player.rolledSix);
                                    }
                                } else {
                                    if (player.capturesLeft == 0 && !player.allCaptured()) {
                                        LudoGamePlayView.instance.advanceTurn(player.rolledSix);
                                    }
                                }
                            }
                        }
                    } else {
                        // Forward moves pause on each intermediate tile for the STOP animation.
                        // Returning tokens keep going without a pause.
                        if (!returning) {
                            animation.setAnimation(STOP_ANIM, false, -1);
                            stopping = true;
                        }

                        // The next hop starts from where the token actually is.
                        startPosition.x = position.x;
                        startPosition.y = position.y;

                        targetBone = ((LudoTile)path.get(0)).bone;
                    }
                }
            }

        } else {
            // While idle, progress stays at 0, so the next move starts a hop from the beginning.
            progress = 0;

            if (tile != null) {
                // In quick match, once anyCaptured is true, only finished tokens stay in the
                // tile's list. Others are removed.
                if (LudoGamePlayView.isQuickMatch() && player.anyCaptured()) {
                    if (info.finished) {
                        tile.addToken( this );
                    } else {
                        tile.removeToken( this );
                    }
                } else {
                    // Add this token to the tile to draw the token
                    tile.addToken(this);
                }

                info.inBase = false;
                // A token is vulnerable unless its tile is blocked. finished simply mirrors the
                // tile's highlighted flag.
                info.vulnerable = !tile.isBlocked();
				info.finished = tile.highlighted;

				// Use the targetBone as an offset, for positioning purposes
                targetBone = tile.bone;


                // A highlighted token keeps its selected animation, so isSelectable and
                // handleTouch still work.
                if (animation.currentAnimation != IDLE_SELECTED_ANIM && animation.currentAnimation != IDLE_SELECTED2_ANIM){
                    // Use the small animation when the tile holds more than one token
                    if (tile.tokens.size() > 1) {
                        animation.setAnimation(SMALL_ANIM, false, -1);
                    } else {
                        animation.setAnimation(IDLE_ANIM, false , -1);
                    }
                }
            } else {
                // A token with no tile counts as in base and cannot be captured.
                info.vulnerable = false;
                info.inBase = true;

                stepCount = 0; // Since tile is null, token in stack bone.
            }

            // Adjust offset depending on what kind of position was set above
            position.x = targetBone.getWorldX() + getOffsetX();
            position.y = targetBone.getWorldY() + getOffsetY();
            // startPosition is kept equal to the settled position, so the first hop of the next
            // move starts here.
            startPosition.x = position.x;
            startPosition.y = position.y;
        }

        // The kill emoji is removed when the timer fires, which is 4 s after a captured token
        // reaches home.
        if (deathTimer.tick()){
            deathTimer.stop();
            removeKillEmoji();
        }
        // Animation and collision are updated after positioning, so the collision shape matches
        // this frame's placement.
        animation.update();
        collision.update();
    }
}
