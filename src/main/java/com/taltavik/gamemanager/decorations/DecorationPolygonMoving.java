/*
 * A decoration polygon that can move and rotate each update, dragging its collision polygon and
 * any players standing on it along. Each update saves the previous position, may pin the object to
 * the camera, and turns it by one of several rotation modes. It then moves it by its velocity or
 * along its path, carries the players and shifts the collision polygon by the frame's change.
 * Last, it drives an optional sound from its volume and from whether its bounds are on screen.
 * Switch events change speed, angles, direction, position and sound, and parent movement arrives
 * through updateFromParent. With path finding enabled it builds a skewed grid of cells for an A*
 * finder and is not painted.
 */
package com.taltavik.gamemanager.decorations;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.Pathfinding.AStarV2;
import com.taltavik.debug.Debug;
import com.taltavik.debug.GameError;
import com.taltavik.gamemanager.ColorRGBA;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.camera.CameraEventListerner;
import com.taltavik.gamemanager.collisions.Collision;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.GridBlocker;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.cafe.CafeTable;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Sound;
import com.taltavik.platform.SoundCallBack;

/**
 * Animated object with movable collision, it sets the collision polygon for an
 * animated decoration polygon every frame and allows it to move with a user
 * defined velocity, rotation etc. A path can also be defined for
 * this polygon which it uses to move automatically.
 */
public class DecorationPolygonMoving extends DecorationPolygon implements CameraEventListerner , SoundCallBack {
    /**
     * When followCamera is set, the position is re-derived from the camera on each update and on
     * camera changes, per axis as followCameraX and followCameraY allow.
     */
    public boolean followCamera, followCameraX, followCameraY;
    public boolean deallocated = false;
    /**
     * Degrees added to rotation per update by every rotation mode; its sign gives the direction,
     * and several modes set it to zero or negate it.
     */
    public float angularVelocity;
    /**
     * Set by setRotationDelay to the delay itself, so any nonzero delay makes rotateByMode
     * oscillate instead of bounce.
     */
    public int rotationType;
    /**
     * Selects the rotation mode in rotateByType: 1, 2 and 4 have their own handlers, and every
     * other value rotates continuously.
     */
    public int movementType;

    public float velocityX, velocityY;
    public int pathIndex;
    public Point initialPosition = new Point();
    /**
     * Period in degrees at which the timed modes pause: when the normalized angle modulo this is
     * below |angularVelocity|, rotation waits for rotationTimer.
     */
    public float cycleAngle;
    /**
     * Angle where the sweeping modes turn or stop; oscillation and bouncing swap it with sweepEnd
     * on each turn.
     */
    public int sweepStart;
    public int sweepEnd;
    public Timer rotationTimer;
    public float initialRotation;
    public float previousRotation;
    public float previousX;
    public float previousY;
    public boolean ignoreParentRotation;
    public boolean ignoreParentX;
    public boolean ignoreParentY;
    public int soundId;
    /**
     * -1 means no sound instance has been reported by onSoundEvent yet, and updateSounds skips its
     * volume and restart work while it holds.
     */
    public long soundInstanceId = -1L;
    /**
     * -1 requests a looping sound; only such a sound is restarted after being silenced by volume
     * or sleep.
     */
    public int soundLoopCount;
    public float soundVolume;
    public float soundPitch;
    public int soundPlayType;
    public int soundStopType;
    /**
     * Play and stop types are compared with these values; without a soundPath both types stay 0
     * and match neither screen type.
     */
    public int enterScreenType = 1;
    public int switchPlayType = 2;
    public int exitScreenType = 1;
    public int switchStopType = 2;
    public boolean soundNeedsRestart;
    /**
     * Exists only when soundPlayDelayTime is nonzero; playSound then starts it and updateSounds
     * plays the sound when it fires.
     */
    public Timer soundDelayTimer;
    /**
     * Size of one path finding cell in world units; integer halves (45) give the offset of a cell
     * centre.
     */
    public int gridCellWidth = 90;
    public int gridCellHeight = 90;
    public boolean ignoreParentUpdate;
    public int maxAngle;
    public boolean hasMaxAngle;
    public int gridColumns;
    public int gridRows;
    public CollisionPoly collisionPoly;
    public boolean insideScreen;
    public boolean movedByTimeline;
    /**
     * Both arrays are indexed as column + gridColumns * row, so column 3 of row 2 in a 10-column
     * grid is index 23.
     */
    public boolean[] gridBlocked;
    public Point[] gridPoints;

    public float gridRowOffset;
    public int gridAngle;

    public AStarV2 pathFinder;
    /**
     * Static, so the last object constructed with path finding enabled replaces any earlier one.
     */
    public static DecorationPolygonMoving pathfindingInstance;
    /**
     * Updates counted since the playing sound's volume was last refreshed.
     */
    public int volumeCheckCounter;

    //******************************************************************************
    public DecorationPolygonMoving(EntityMapInfo entityMapInfo) {
        super(entityMapInfo);
        ID = 9991;
        insideScreen = false;

        loadSoundSettings(entityMapInfo);

        // Attributes are read as strings and parsed with Boolean.parseBoolean, so anything but a
        // case-insensitive "true" counts as false.
        String followCameraString = (String) entityMapInfo.attributes.getOrDefault("followCamera", "false");

        followCamera = Boolean.parseBoolean(followCameraString);
        if (followCamera) {
            // The per-axis flags are read only when followCamera is on at creation; turning it on
            // later through a switch event leaves both false.
            followCameraX = Boolean.parseBoolean((String) entityMapInfo.attributes.getOrDefault("followCameraX", "true"));
            followCameraY = Boolean.parseBoolean((String) entityMapInfo.attributes.getOrDefault("followCameraY", "true"));
            // Registration is what lets onCameraChanged reposition the object when the camera
            // changes.
            CameraController.addListener(this);
        }

        boolean enablePathFinding = Boolean.parseBoolean((String) this.entityMapInfo.attributes.getOrDefault("enablePathFinding", "false"));
        // The grid is built for the explicit attribute or for any object whose name contains
        // ri_terrain in any letter case.
        if (enablePathFinding || name.toLowerCase().contains("ri_terrain")) {
            pathfindingInstance = this;
            int gridWidth = (int) Math.abs(left - right);
            int gridHeight = (int) Math.abs(top - bottom);

            // Integer division drops partial cells: a bounds box 905 units wide gives 10 columns
            // of 90.
            gridColumns = gridWidth / gridCellWidth;
            gridRows = gridHeight / gridCellHeight;

            this.gridBlocked = new boolean[gridColumns * gridRows];
            gridPoints = new Point[gridColumns * gridRows];
            Point[] gridPointsFinal = new Point[gridColumns * gridRows];

            // Builds a skewed grid of path finding cells rotated around the first cell
            for (int i = 0; i < gridColumns; i++) {
                for (int j = 0; j < gridRows; j++) {
                    // Each row is shifted left by gridRowOffset, so column 2 of row 1 has its
                    // unturned centre at left + 45 + 180 - 49 = left + 176 and top + 45 + 90 = top
                    // + 135.
                    float offsetX = gridCellWidth / 2;
                    float offsetY = gridCellHeight / 2;
                    float cellX = left + offsetX;
                    float cellY = top + offsetY;
                    // gridRowOffset and gridAngle are assigned only here, so getGridIndex depends
                    // on the grid having been built.
                    gridRowOffset = 49;
                    gridAngle = -30;
                    float cellXFinal = cellX + gridCellWidth * i - j * gridRowOffset;
                    float cellYFinal = cellY + gridCellHeight * j;
                    // The turned centre goes into gridPoints, which the blocking test and debug
                    // drawing use, while gridPointsFinal keeps the unturned centre; both arrays go
                    // to AStarV2.
                    Point rotatedPoint = new Point(Utility.scaledRotateX(cellX, cellY, cellXFinal, cellYFinal, gridAngle, 1.0f, 1.0f), Utility.scaledRotateY(cellX, cellY, cellXFinal, cellYFinal, gridAngle, 1.0f, 1.0f));
                    this.gridPoints[i + gridColumns * j] = rotatedPoint;
                    this.gridBlocked[i + gridColumns * j] = false;
                    gridPointsFinal[i + gridColumns * j] = new Point(cellXFinal, cellYFinal);
                }

            }
            pathFinder = new AStarV2(gridPoints, gridPointsFinal, gridColumns, gridRows, this);
        }
    }

    /**
     * Recomputes the edges from the position plus the bounds offsets, read as [left, top, right,
     * bottom]; without bounds it uses a 200 by 200 box around the position, and a collision
     * polygon, when set, overrides both with its own extents.
     */
    public final void updateBounds() {
        // A missing position or bounds is only logged here; the branches below still read
        // position.
        if (position == null || bounds == null) {
            Debug.print("nullPointer: " + this + ", pos: " + position + ", bounds: " + bounds, (short) 1);
        }

        if (bounds != null) {
            left = position.x + bounds[0];
            right = position.x + bounds[2];
            top = position.y + bounds[1];
            bottom = position.y + bounds[3];
        } else {
            left = position.x - 100;
            right = position.x + 100;
            top = position.y - 100;
            bottom = position.y + 100;
        }
        if (collisionPoly != null) {
            left = collisionPoly.left;
            right = collisionPoly.right;
            top = collisionPoly.top;
            bottom = collisionPoly.bottom;
        }
    }

    /**
     * Moves the polygon by the change since previousX and previousY, so those must hold the
     * position from before this frame's movement, then sets its rotation about the current
     * position.
     */
    public void updateCollisionPoly() {
        if (collisionPoly != null) {
            collisionPoly.translate(position.x - previousX, position.y - previousY);
            collisionPoly.setRotation(position, rotation);
        }
    }

    /**
     * Carries each player on the collision polygon by this frame's translation and rotation
     * change, both measured from values saved earlier in the same update.
     */
    public final void carryPlayersRotated() {
        if (collisionPoly == null || collisionPoly.playersOnTop.size() <= 0)
            return;

        Iterator playerIterator = collisionPoly.playersOnTop.iterator();
        while (playerIterator.hasNext()) {
            carryPlayerRotated((Player) playerIterator.next());
        }
    }

    public final void carryPlayerRotated(final Player player) {
        // If the vertical step this frame exceeds the player's maxVelocityY, the player is not
        // carried.
        if ((position.y - previousY) > player.maxVelocityY) return;
        // The point carried is the player's position offset by half its collision height,
        // translated by the platform's step and turned about the platform's position by the
        // rotation change; the half height is removed again when the player is placed.
        float worldRX = player.position.x + (position.x - previousX);
        float worldRY = player.position.y + (position.y - previousY) + player.collision.getHeight() / 2f;

        float tempX = Utility.rotateX(position.x, position.y, worldRX, worldRY, this.rotation - this.previousRotation);
        float tempY = Utility.rotateY(position.x, position.y, worldRX, worldRY, this.rotation - this.previousRotation);
        player.setPlayerPosition(tempX, tempY - player.collision.getHeight() / 2f);
    }

    /**
     * Same carrying as carryPlayersRotated but with a translation and rotation change supplied by
     * the caller, as updateFromParent does.
     */
    public final void carryPlayers(float dx, float dy, float drotation) {
        if (collisionPoly == null || collisionPoly.playersOnTop.size() <= 0)
            return;

        Iterator playerIterator = collisionPoly.playersOnTop.iterator();
        while (playerIterator.hasNext()) {
            carryPlayer((Player) playerIterator.next(), dx, dy, drotation);
        }
    }

    public final void carryPlayer(final Player player, float dx, float dy, float drotation) {
        float worldRX = player.position.x + dx;
        float worldRY = player.position.y + dy + player.collision.getHeight() / 2f;
        float tempX = Utility.rotateX(position.x, position.y, worldRX, worldRY, drotation);// 2d rotation
        float tempY = Utility.rotateY(position.x, position.y, worldRX, worldRY, drotation);
        player.setPlayerPosition(tempX, tempY - player.collision.getHeight() / 2f);
    }

    @Override
    public void _deallocateClass() {

        // The flag makes a nested call during release return at once; it is cleared again after
        // the parent class has released its part.
        if (deallocated) {
            return;
        }
        deallocated = true;
        if (collisionPoly != null) {
            collisionPoly.deallocate();
        }
        collisionPoly = null;
        if (initialPosition != null) {
            initialPosition.release();
        }
        initialPosition = null;

        if (rotationTimer != null) {
            rotationTimer.dispose();
        }
        rotationTimer = null;

        if (soundDelayTimer != null) {
            soundDelayTimer.dispose();
        }
        soundDelayTimer = null;

        super._deallocateClass();
        deallocated = false;
    }

    /**
     * Updates the decoration
     */
    @Override
    public void update() {
        // Saved before any movement; carryPlayersRotated and updateCollisionPoly measure this
        // frame's change from these values.
        previousX = position.x;
        previousY = position.y;
        super.update();
        // While the camera is locked the object keeps its own position instead of following.
        if(followCamera && !CameraController.isLocked()) {
            // The first following update records camera scale and offset; later updates scale that
            // offset by how much the camera scale has changed.
            captureCameraScale();
            if(followCameraX){
                float actualScaleX = CameraController.getScaleX() / cameraScaleX;
                float offsetX = cameraOffsetX * actualScaleX;
                position.x = CameraController.getPosX() - offsetX;
            }
            if(followCameraY){
                float actualScaleY = CameraController.getScaleY() / cameraScaleY;
                float offsetY = cameraOffsetY * actualScaleY;
                position.y = CameraController.getPosY() - offsetY;
            }
        }
        // rotateByType also saves previousRotation, and both it and moveAlongPath must run before
        // players and the collision polygon are moved by the combined change.
        rotateByType();
        moveAlongPath();
        carryPlayersRotated();
        updateCollisionPoly();
        updateSounds();
        updateScreenVisibility();
    }

    public final void updateSounds() {
        // A fired delay timer is stopped, so each playSound call plays the sound once.
        if (soundDelayTimer != null && soundDelayTimer.update(deltaTime)) {
            soundDelayTimer.stop();
            playSoundOnce();
        }
        if (soundInstanceId != -1) {
            // The volume is refreshed on every 31st update: the counter reaches 31, passes the
            // test and resets to 0.
            if (++volumeCheckCounter > 30) {
                adjustSoundVolume();
                volumeCheckCounter = 0;
            }
            // Only a looping sound that was silenced by volume or sleep is restarted, and only
            // once the effective volume is above zero again.
            if (soundNeedsRestart && soundLoopCount == -1 && (volume * soundVolume) > 0) {
                playSound();
                soundNeedsRestart = false;
            }

        }
    }

    private void adjustSoundVolume() {
        // applies the current volume to the playing sound and stops it once silent
        Sound sound = SoundManager.getSound(soundId);
        // Effective volume is the object's volume times soundVolume; at zero or below the sound is
        // stopped and flagged for restart.
        if (sound.isPlaying(soundInstanceId)) {
            sound.applyVolume(soundInstanceId, volume * soundVolume);
            if ((volume * soundVolume) <= 0) {
                stopSound();
                soundNeedsRestart = true;
            }
        }
    }

    public final void updateScreenVisibility() {
        // Acts only on transitions; insideScreen starts false, so an object already on screen runs
        // playSoundOnEnter on its first update.
        if (insideScreen) {
            if (!areObjectBoundsInsideRect(PolygonMap.paintRect)) {
                stopSoundOnExit();
                insideScreen = false;
            }
        } else {
            if (areObjectBoundsInsideRect(PolygonMap.paintRect)) {
                playSoundOnEnter();
                insideScreen = true;
            }
        }
    }

    /**
     * Marks every grid cell that is covered by a blocker, a cafe table or the map
     */
    public void updateBlockedCells() {
        // Does nothing unless the path grid was built.
        if (gridPoints != null) {
            for (int i = 0; i < gridColumns; i++) {
                for (int j = 0; j < gridRows; j++) {
                    float cellX = gridPoints[i + gridColumns * j].x;
                    float cellY = gridPoints[i + gridColumns * j].y;
                    // Checks stop at the first source that reports the cell's turned centre as
                    // blocked.
                    boolean blocked = GridBlocker.isPointBlocked(cellX, cellY);
                    if (!blocked) {
                        blocked = CafeTable.isPointOnAnyTable(cellX, cellY);
                    }
                    if (!blocked) {
                        blocked = CafeTable.isPointOnAnyTable(cellX, cellY);
                    }
                    if (!blocked) {
                        blocked = PolygonMap.getInstance().isPointBlocked(cellX, cellY);
                    }
                    // Cells are only ever set to blocked here and never cleared, so a blocked cell
                    // stays blocked across later calls.
                    if (blocked) {
                        gridBlocked[i + gridColumns * j] = true;
                    }
                }
            }
        }
    }

    /**
     * Returns the index of the grid cell containing the given world point
     */
    public int getGridIndex(float x, float y) {
        // Turns the point back by -gridAngle about the first cell centre, takes the row from its
        // vertical distance to top, then the column after undoing the row shift. With 10 columns,
        // a point that turns back to left + 176, top + 135 gives row 135 / 90 = 1 and column (176
        // + 49) / 90 = 2, so index 12.
        float originX = left + gridCellWidth / 2;
        float originY = top + gridCellHeight / 2;
        float rotatedX = Utility.scaledRotateX(originX, originY, x, y, -gridAngle, 1.0f, 1.0f);
        int row = (int) ((Utility.scaledRotateY(originX, originY, x, y, -gridAngle, 1.0f, 1.0f) - top) / gridCellHeight);
        // No range check is made, so points outside the grid produce indexes outside the arrays or
        // in a neighbouring row.
        return (int) ((rotatedX + gridRowOffset * row - left) / gridCellWidth) + row * gridColumns;
    }

    @Override
    public float getLeftWithParallax() {
        // Shifts the edge by the camera's distance from the position times parallaxFactor, or not
        // at all when ignored; camera x 500, position x 300 and factor 0.2 move it by 40.
        float parallaxEffect = (CameraController.getPosX() - position.x) * ((ignoreParallaxX) ? 0.0f : this.parallaxFactor);
        return left + parallaxEffect;
    }

    @Override
    public float getRightWithParallax() {
        float parallaxEffect = (CameraController.getPosX() - position.x) * ((ignoreParallaxX) ? 0.0f : this.parallaxFactor);
        return right + parallaxEffect;
    }

    @Override
    public float getTopWithParallax() {
        float parallaxEffect = (CameraController.getPosY() - position.y) * ((ignoreParallaxY) ? 0.0f : this.parallaxFactor);
        return top + parallaxEffect;
    }

    @Override
    public float getBottomWithParallax() {
        float parallaxEffect = (CameraController.getPosY() - position.y) * ((ignoreParallaxY) ? 0.0f : this.parallaxFactor);
        return bottom + parallaxEffect;
    }

    public boolean drawPathGrid(PolygonSpriteBatch spriteBatch, Point cameraPoint) {
        if (gridPoints == null) {
            return false;
        }

        // Draws only in debug mode with bounds shown; each free cell gets a green point labelled
        // with its index, and blocked cells are skipped.
        if (!Debug.debugMode || !Debug.showBounds) return false;
        for (int i = 0; i < gridColumns; i++) {
            for (int j = 0; j < gridRows; j++) {
                if (!gridBlocked[i + gridColumns * j]) {
                    Bitmap.drawPoint(spriteBatch, gridPoints[i + gridColumns * j].x, gridPoints[i + gridColumns * j].y, cameraPoint, ColorRGBA.GREEN);
                    String text = "" + (i + gridColumns * j);
                    Bitmap.drawString(spriteBatch, text, gridPoints[i + gridColumns * j].x + 3, gridPoints[i + gridColumns * j].y + 3, cameraPoint);
                }
            }
        }

        return true;
    }



    @Override
    public void drawBoundsWithParallax(PolygonSpriteBatch spriteBatch, Point cameraPoint) {
        float parallaxX = (CameraController.getPosX() - position.x) * ((ignoreParallaxX) ? 0.0f : this.parallaxFactor);
        float parallaxY = (CameraController.getPosY() - position.y) * ((ignoreParallaxY) ? 0.0f : this.parallaxFactor);
        // The four edges are drawn in distinct colours after shifting by parallax and subtracting
        // the camera point.
        if (Debug.showBounds) {

            Bitmap.drawLine(spriteBatch, left + parallaxX - cameraPoint.x, top + parallaxY - cameraPoint.y, left + parallaxX - cameraPoint.x, bottom + parallaxY - cameraPoint.y, 3, 255, 255, 0, 255);
            Bitmap.drawLine(spriteBatch, right + parallaxX - cameraPoint.x, top + parallaxY - cameraPoint.y, right + parallaxX - cameraPoint.x, bottom + parallaxY - cameraPoint.y, 3, 255, 150, 0, 255);

            Bitmap.drawLine(spriteBatch, right + parallaxX - cameraPoint.x, top + parallaxY - cameraPoint.y, left + parallaxX - cameraPoint.x, top + parallaxY - cameraPoint.y, 3, 64, 224, 208, 255);
            Bitmap.drawLine(spriteBatch, right + parallaxX - cameraPoint.x, bottom + parallaxY - cameraPoint.y, left + parallaxX - cameraPoint.x, bottom + parallaxY - cameraPoint.y, 3, 0, 0, 255, 255);

        }
    }

    /**
     * Checks the object is valid for the update
     *
     * @param cameraRect defines the camera rect
     */
    @Override
    public boolean shouldUpdateObject(Rect cameraRect) {
        boolean shouldUpdate = false;
        // The parent is consulted unless its ID is -1, and an updating parent keeps this object
        // updating too.
        if (parent.ID != -1) {
            shouldUpdate = parent.shouldUpdateObject(cameraRect);
        }

        if (shouldUpdate) {
            return true;
        }

        // An object on a path stays active while the path's box overlaps the camera rect, even if
        // the object itself is off screen.
        boolean pathInMap = pathWay != null && isPathInMap(cameraRect);

        if (currentEntityTimeLineManager != null && currentEntityTimeLineManager.timelineEntity.shouldUpdateObject(cameraRect)) {
            return true;
        }

        return pathInMap || super.shouldUpdateObject(cameraRect);
    }

    /**
     * dx and dy are rates per unit of time scaled by deltaTime; a rate of 120 with deltaTime 0.016
     * moves 1.92 units, after which the edges are recomputed.
     */
    public void moveBy(float dx, float dy) {
        position.x += dx * deltaTime;
        position.y += dy * deltaTime;
        updateBounds();
    }

    /**
     * Applies the object's velocity to move it on the map
     */
    private void applyVelocity() {
        float speed = movementSpeed;
        // The scaled velocity is stored in velocityX and velocityY before moving.
        moveBy(velocityX = velocity.x * speed, velocityY = velocity.y * speed);
    }

    /**
     * Moves the decoration along its path if defined
     */
    private void moveAlongPath() {
        // Without a path the current velocity is reused, so an object with a nonzero velocity
        // keeps moving each update.
        if (pathWay != null) {
            // get velocity
            velocity = pathWay.getVelocity(
                    position,
                    velocity,
                    movementSpeed,
                    pathIndex);
        }
        applyVelocity();
    }

    /**
     * Checks whether the path bounds overlap the parameter rect
     */
    private boolean isPathInMap(Rect cameraRect) {
        // Strict comparisons mean a path box that only touches the rect's edge does not count as
        // overlapping.
        return pathWay.left < cameraRect.getLeft() + cameraRect.getWidth()
                && pathWay.right > cameraRect.getLeft()
                && pathWay.top < cameraRect.getBottom()
                && pathWay.bottom > cameraRect.getTop();
    }

    @Override
    public void stopSoundsOnSleep() {
        super.stopSoundsOnSleep();
        // A sound stopped by sleep is flagged so updateSounds can restart it if it loops.
        if (SoundManager.isSoundPlaying(soundId, soundInstanceId)) {
            stopSound();
            soundNeedsRestart = true;
        }
    }

    public final void playSound() {
        // With a delay timer the sound starts only when updateSounds sees the timer fire.
        if (soundDelayTimer != null) {
            soundDelayTimer.start();
        } else {
            playSoundOnce();
        }
    }

    private void playSoundOnce() {
        Sound sound = SoundManager.getSound(soundId);
        // Nothing is played while the known instance still plays; the loop flag is set only for
        // soundLoopCount -1, and the new instance id arrives through onSoundEvent because this
        // object is passed as the callback.
        if (!sound.isPlaying(soundInstanceId)) {
            String sound_start_text = "ONCE DECOPOLY SOUND from " + this + ", path: ";
            SoundManager.playSoundNamedWithCallback(soundId, volume * soundVolume, soundLoopCount == -1, sound_start_text, this);
        }
    }

    private void stopSound() {
        SoundManager.getSound(soundId).stop(soundInstanceId);
    }

    @Override
    public void printDecoPolySounds() {


        // Logs the sound's file name only for an instance that is currently playing.
        if (soundInstanceId != -1) {
            Sound sound = SoundManager.getSound(soundId);
            if (sound != null) {
                if (sound.isPlaying(soundInstanceId)) {
                    String sound_start_text = "LOOP DECOPOLY SOUND from " + this + ", path: ";
                    Debug.print(sound_start_text + sound.fileName, (short) 32);
                }
            }
        }
    }

    public final void playSoundOnEnter() {
        // Only objects whose soundPlayType attribute was "enterScreen" react to entering; others
        // rely on the playSound switch event.
        if (soundPlayType == enterScreenType) playSound();
    }

    public final void stopSoundOnExit() {
        if (soundStopType == exitScreenType) stopSound();
    }

    public final void rotateByType() {
        // Saved before any mode changes rotation, which gives carryPlayersRotated this frame's
        // turn.
        previousRotation = rotation;
        if (movementType == 1) {
            rotateByMode();
        } else if (movementType == 2) {
            rotateWithLimits();
        } else if (movementType == 4 && pathWay != null) {
            rotateTowardVelocity();
        } else {
            rotateContinuously();
        }
    }

    private void rotateTowardVelocity() {
        float target;
        // Velocity with x of 0 gives ±90 directly, avoiding division by zero; otherwise the angle
        // is atan of |vy/vx|, negated when both components share a sign, so velocity (1, 1) gives
        // -45.
        if (velocity.x == 0) {
            target = (velocity.y <= 0) ? 90f : -90f;
        } else {
            float tangent = Math.abs(velocity.y / velocity.x);
            target = Utility.atanDegrees(tangent);
            if ((velocity.x * velocity.y) > 0) {
                target = -target;
            }
            // When the current rotation is more than 180 from the target, the target is lowered by
            // 360 before easing.
            if (Math.abs(rotation - target) > 180) {
                target -= 360;
            }
        }
        // Moves 5% of the remaining way to the target each update rather than snapping.
        rotation = Utility.lerp(rotation, target, 0.05f);
    }

    public final void rotateContinuously() {
        float currentAngle = Utility.normalizeAngle(rotation);
        // Rotation pauses near each multiple of cycleAngle until rotationTimer fires; with
        // cycleAngle 90 and angularVelocity 2, an angle of 181 gives 181 % 90 = 1 < 2, so it
        // waits. The short-circuit advances the timer only while paused, and a stopped timer never
        // pauses. rotationTimer must exist, which setRotationDelay ensures.
        if (!rotationTimer.isRunning()
                || currentAngle % cycleAngle >= Math.abs(angularVelocity)
                || rotationTimer.update(deltaTime)) {
            rotation += angularVelocity;
        }
    }

    public final void rotateWithLimits() {
        float currentAngle = Utility.normalizeAngle(rotation);
        // Same timed pause as in rotateContinuously.
        if (rotationTimer.isRunning()
                && currentAngle % cycleAngle < Math.abs(angularVelocity)
                && !rotationTimer.update(deltaTime)) {
            return;
        }
        rotation += angularVelocity;
        float newAngle = Utility.normalizeAngle(rotation);

        if (hasMaxAngle) {
            // The maxAngle test uses the raw rotation, not the normalized one; passing maxAngle in
            // the current direction snaps to it and stops the turn.
            if ((rotation <= maxAngle && angularVelocity < 0) || (rotation > maxAngle && angularVelocity > 0)) {
                rotation = maxAngle;
                angularVelocity = 0;
            }
        }

        // Rotation also stops once the normalized angle comes within one step of sweepStart; only
        // a switch event setting angularVelocity starts it again.
        if (Utility.angleDifference(newAngle, sweepStart) < Math.abs(angularVelocity)) {
            angularVelocity = 0;
        }
    }

    public final void rotateByMode() {
        if (rotationType != 0) {
            oscillateRotation();
        } else {
            bounceRotation();
        }
    }

    public final void oscillateRotation() {
        float currentAngle = Utility.normalizeAngle(rotation);
        if (rotationTimer.isRunning()
                && currentAngle % cycleAngle < Math.abs(angularVelocity)
                && !rotationTimer.update(deltaTime)) return;

        rotation += angularVelocity;
        float newAngle = Utility.normalizeAngle(rotation);

        // At sweepStart the direction flips and the limits swap, with the turning angle becoming
        // the new end: sweepStart 90, sweepEnd 0 and step 2 reaching 89 give sweepStart 0,
        // sweepEnd 89 and step -2.
        if (Utility.angleDifference(newAngle, sweepStart) < Math.abs(angularVelocity)) {
            sweepStart = sweepEnd;
            sweepEnd = (int) newAngle;
            angularVelocity = -angularVelocity;
        }
    }

    public final void bounceRotation() {
        rotation += angularVelocity;
        int newAngle = (int) Utility.normalizeAngle(rotation);
        // The flip needs the truncated normalized angle to equal sweepStart exactly; with step 1
        // from 0 and sweepStart 30 it flips at 30.
        if (newAngle == sweepStart) {
            sweepStart = sweepEnd;
            sweepEnd = newAngle;
            angularVelocity = -angularVelocity;
        }
    }

    @Override
    public void onCreatedAllObjects() {
        super.onCreatedAllObjects();
    }

    @Override
    public boolean isCollisionWith(Collision collision) {
        // Requires a collision polygon set through setCollisionPoly.
        return (collisionPoly.isIntersecting(collision));
    }

    @Override
    public void onPathEndReached() {
        super.onPathEndReached();
    }

    @Override
    public void resetEntity() {
        // Old parameters are saved before the saved start position and rotation are restored, and
        // children are updated afterwards.
        saveOldParameters();
        rotation = initialRotation;
        position.x = initialPosition.x;
        position.y = initialPosition.y;
        if (collisionPoly != null) {
            // The collision polygon is placed directly at the restored position rather than
            // translated.
            collisionPoly.setPosition(position.x, position.y);
        }
        if (pathWay != null) {
            pathWay.reset(this, -1);
        }
        updateChildren();
    }

    public void setCollisionPoly(CollisionPoly cp) {
        // cp must be non-null; it is bound to this object, marked movable and TYPE_MOVING, and
        // moveEnemy defaults to true unless the attribute says otherwise.
        collisionPoly = cp;
        collisionPoly.parentEntity = this;
        collisionPoly.isMovable = true;
        collisionPoly.collisionFlags |= CollisionPoly.TYPE_MOVING;
        collisionPoly.moveEnemy = Boolean.parseBoolean((String) entityMapInfo.attributes.getOrDefault("moveEnemy", "true"));
    }

    public void setMovementSpeed(float movementSpeed) {
        this.movementSpeed = movementSpeed;
    }

    @Override
    public void onSwitchEvent(Switch_v2 dSwitch, String eventName, String value) {
        if (eventName.equals("followCamera")) {
            // Only the exact lowercase "true" turns following on; any other value turns it off.
            followCamera = value.equals("true") ? true : false;
            return;
        }
        super.onSwitchEvent(dSwitch, eventName, value);
    }

    @Override
    public void onSwitchEvent(Switch_v2 dSwitch, String eventName, float value) {
        // Each event name is tested separately; -999 serves as a no-value marker for several
        // events below.
        if (eventName.equalsIgnoreCase("speed")) {
            movementSpeed = value;
        }
        if (eventName.equalsIgnoreCase("angularVelocity")) {
            angularVelocity = value;
        }
        if (eventName.equalsIgnoreCase("sweepAngle")) {
            sweepStart = (int) value;
        }
        if (eventName.equalsIgnoreCase("maxAngle")) {
            if (value != -999) {
                hasMaxAngle = true;
                maxAngle = (int) value;
                sweepStart = maxAngle;
            }
        }
        if (eventName.equalsIgnoreCase("reverseDirection") || eventName.equalsIgnoreCase("changeDirection")) {
            if (velocity != null && pathWay != null) {
                velocity = pathWay.reverseDirection();
            }
        }
        if (eventName.equalsIgnoreCase("direction")) {
            if (velocity != null && pathWay != null) {
                int speed = (int) value;
                // A direction other than 1 or -1 is reported but still passed to the path.
                if (Math.abs(speed) != 1) {
                    GameError.showError(dSwitch.name + " is setting direction of " + name + " as " + speed + ". Can either be 1 or -1", 1);
                }

                pathWay.setDirection(speed);
            }
        }
        if (eventName.equalsIgnoreCase("ignoreEnemy")) {
            if (value != -999) {
                // Requires a collision polygon.
                this.collisionPoly.ignoreEnemy = true;
            }
        }

        if (eventName.equalsIgnoreCase("posX")) {
            if (value != -999) {
                boolean updateChildren = true;
                // When the same switch also has a posY rule, children, path and polygon are left
                // to the posY event so they update once with both coordinates.
                for (int i = 0; i < dSwitch.getRules().length; i++) {
                    if (dSwitch.getRules()[i].getAttribute().equals("posY")) {
                        updateChildren = false;
                    }
                }

                if (updateChildren)
                    saveOldParameters();

                // posX and posY write initialPosition, not the current position; resetEntity moves
                // the object there.
                initialPosition.x = value;

                if (updateChildren) {
                    updateChildren();
                    if (pathWay != null) {
                        pathWay.reset(this, -1);
                    }
                    if (collisionPoly != null) {
                        updateCollisionPoly();
                    }
                }
            }
        }
        if (eventName.equalsIgnoreCase("posY")) {
            if (value != -999) {
                saveOldParameters();
                // The value is stored negated, so 100 puts the initial y at -100.
                initialPosition.y = -value;
                updateChildren();
                if (pathWay != null) {
                    pathWay.reset(this, -1);
                }
                if (collisionPoly != null) {
                    updateCollisionPoly();
                }
            }
        }

        if (eventName.equalsIgnoreCase("playSound")) {
            // A value of 0 stops the sound and cancels any pending restart; any other value plays
            // it, honouring the delay timer.
            if (value == 0) {
                stopSound();
                soundNeedsRestart = false;
            } else {
                playSound();
            }
        }

        // changePos is applied only to objects with a path.
        if (pathWay != null) {
            if (eventName.equalsIgnoreCase("changePos")) {
                if (value != -999) {
                    saveOldParameters();
                    pathWay.changePosition();
                    updateChildren();
                    if (collisionPoly != null) {
                        updateCollisionPoly();
                    }
                }
            }
        }
    }

    public void setRotationDelay(int delay) {
        // The delay also becomes rotationType, so 0 selects bounceRotation and any other value
        // oscillateRotation; the timer is created and started here.
        rotationType = delay;
        rotationTimer = new Timer(delay);
        rotationTimer.start();
    }

    public void setPathIndex(int index) {
        pathIndex = index;
    }

    public void setPreviousPosition(float previousX, float previousY) {
        this.previousX = previousX;
        this.previousY = previousY;
    }

    /**
     * Parameter order is end, start, velocity; both angles are truncated to whole degrees.
     */
    public void setSweep(float sweepEnd, float sweepStart, float angularVelocity) {
        this.sweepEnd = (int) sweepEnd;
        this.sweepStart = (int) sweepStart;
        this.angularVelocity = angularVelocity;
    }

    /**
     * Sets the type of movement for the decoration
     *
     * @param type The movement type to be assigned
     */
    public void setMovementType(int type) {
        movementType = type;
    }

    public final void loadSoundSettings(EntityMapInfo entityMapInfo) {
        String soundPlayGroup;
        String soundStopGroup;
        String soundPathGroupNamed = (String) entityMapInfo.attributes.get("soundPath");
        // Without soundPath nothing is loaded and soundId stays 0.
        if (soundPathGroupNamed == null)
            return;

        // The path's hash serves as the sound's key for loading and for every later lookup.
        soundId = PlatformService.hashString(soundPathGroupNamed);
        SoundManager.loadSound(soundId, soundPathGroupNamed);
        soundPlayGroup = (String) entityMapInfo.attributes.getOrDefault("soundPlayType", "switch");
        // Any value other than "enterScreen" or "exitScreen" leaves the sound to switch events.
        soundPlayType = soundPlayGroup.equals("enterScreen") ? enterScreenType : switchPlayType;
        soundStopGroup = (String) entityMapInfo.attributes.getOrDefault("soundStopType", "switch");
        soundStopType = soundStopGroup.equals("exitScreen") ? exitScreenType : switchStopType;
        // Defaults are one loop, full volume, pitch 0 and no delay; a non-numeric value makes
        // parseInt or parseFloat throw NumberFormatException.
        soundLoopCount = Integer.parseInt((String) entityMapInfo.attributes.getOrDefault("soundLoopCount", "1"));
        soundVolume = Float.parseFloat((String) entityMapInfo.attributes.getOrDefault("soundVolume", "1"));
        soundPitch = Float.parseFloat((String) entityMapInfo.attributes.getOrDefault("soundPitch", "0"));
        float delay = Float.parseFloat((String) entityMapInfo.attributes.getOrDefault("soundPlayDelayTime", "0"));
        // A zero delay leaves soundDelayTimer null, so playSound plays at once.
        if (delay != 0) {
            soundDelayTimer = new Timer(delay);
        }

    }

    @Override
    public void updateFromParent(float dx, float dy, float drotation, float dflip_x, float dflip_y) {
        // With ignoreParentUpdate set, parent movement is ignored entirely.
        if (ignoreParentUpdate) {
            return;
        }

        float dx2 = ignoreParentX ? 0 : dx;
        // Translation is applied first, then the position is turned about the parent's position
        // (dflip_x and dflip_y carry the sin and cos of the parent's rotation change, see Entity).
        // dx and dy are then recomputed from oldX and oldY, so the bounds, the collision polygon
        // and carried players all move by the real change, turn included.
        float dy2 = ignoreParentY ? 0 : dy;
        saveOldParameters();


        position.x += dx2;
        position.y += dy2;
        float tempX = Utility.interpolateX(parent.position.x, parent.position.y, position.x, position.y, dflip_x, dflip_y);

        float tempY = Utility.interpolateY(parent.position.x, parent.position.y, position.x, position.y, dflip_x, dflip_y);
        position.x = tempX;
        position.y = tempY;
        dx = tempX - oldX;
        dy = tempY - oldY;

        // Both the edge fields and the bounds fields move by the real change, so they stay aligned
        // without recomputing from bounds.
        left += dx;
        right += dx;
        top += dy;
        bottom += dy;
        boundsLeft += dx;
        boundsRight += dx;
        boundsTop += dy;
        boundsBottom += dy;
        if (collisionPoly != null) {
            collisionPoly.translate(dx, dy);
        }
        // With ignoreParentRotation the object keeps its own angle, and the zero is also the turn
        // applied to carried players.
        drotation = ignoreParentRotation ? 0 : drotation;
        rotation += drotation;
        if (collisionPoly != null) {
            collisionPoly.setRotation(position, rotation);
        }

        carryPlayers(dx, dy, drotation);

        updateChildren();

        // The map grid is updated only when a map exists and this object has a gameObject.
        if (PolygonMap.getInstance() != null && gameObject != null) {
            PolygonMap.getInstance().grid.updateEntityCells(this);
        }
    }

    @Override
    public void updateObjectBounds() {
        updateBounds();
    }

    @Override
    public void paint(PolygonSpriteBatch spriteBatch, Point cameraPoint) {
        // Objects holding a path finding grid are never painted.
        if (gridPoints != null) {
            return;
        }
        // rotation terms used when the polygon is drawn
        this.cosRotation = Utility.cosDegrees(rotation);
        this.sinRotation = Utility.sinDegrees(rotation);

        if (movedByTimeline) {
            GameGDX.instance.sb.flush();
        }

        super.paint(spriteBatch, cameraPoint);

        drawBounds(spriteBatch, cameraPoint);
        if (pathWay != null) {
            pathWay.paint(spriteBatch, cameraPoint);
        }
    }

    @Override
    public void updateAfterCinematicTimeLineUpdate() {
        // Repeats the movement part of update without rotation; the previous values come from
        // updateBeforeCinematicTimeLineUpdate, so the two must surround the timeline step as a
        // pair.
        moveAlongPath();
        carryPlayersRotated();
        updateCollisionPoly();
        if (moveWithPlayer && currentEntityTimeLineManager != null && currentEntityTimeLineManager.active && currentEntityTimeLineManager.currentTime != 0) {
            // Nothing in this class clears the flag, so from now on paint flushes the batch before
            // drawing this object.
            movedByTimeline = true;
            PolygonMap map = PolygonMap.getInstance();
            // Vertices are read as five floats each, and the fifth is shifted by the camera's
            // vertical distance from the map origin divided by 512, except when currentTime is -1
            // or 1800.
            float diff = (map.mapOrigin.y - map.cameraPoint.y) / 512;
            for (int j = 0; j < this.meshes.length; j++) {
                for (int i = 0; i < this.meshes[j].vertices.length; i += 5) {

                    float previous = this.meshes[j].vertices[i + 4];
                    if (currentEntityTimeLineManager.currentTime != -1 && currentEntityTimeLineManager.currentTime != 1800) {
                        this.meshes[j].vertices[i + 4] = previous + diff;
                    }
                }
            }
        }

    }

    /**
     * Stores the position and rotation before the cinematic timeline update
     */
    @Override
    public void updateBeforeCinematicTimeLineUpdate() {
        previousX = position.x;
        previousY = position.y;
        previousRotation = rotation;
    }

    @Override
    public void onCameraChanged() {
        // Runs only after captureCameraScale stored nonzero scales; the stored offset scales by
        // the current-to-captured ratio, so an offset of 200 captured at scale 1 becomes 300 at
        // scale 1.5, putting x at camera x - 300.
        if (followCamera && cameraScaleX != 0 && cameraScaleY != 0) {
            float actualScaleX = CameraController.getScaleX() / cameraScaleX;
            float offsetX = cameraOffsetX * actualScaleX;
            // A missing position is created so the assignments below have a target.
            if(position == null){
                position = new Point();
            }
            if(followCameraX){
                position.x = CameraController.getPosX() - offsetX;
            }
            float actualScaleY = CameraController.getScaleY() / cameraScaleY;
            float offsetY = cameraOffsetY * actualScaleY;
            if(followCameraY){
                position.y = CameraController.getPosY() - offsetY;
            }
            updateBounds();
        }
    }

    /**
     * Camera scale and offset captured on the first following update; 0 means not yet captured.
     */
    public float cameraScaleX, cameraScaleY, cameraOffsetX, cameraOffsetY;
    private void captureCameraScale(){
        // Each axis is captured once, with the offset being the camera's distance from the object
        // at that moment.
        if (cameraScaleY == 0) {
            cameraScaleY = CameraController.getScaleY();
            cameraOffsetY = CameraController.getPosY() - position.y;
        }

        if (cameraScaleX == 0) {
            cameraScaleX = CameraController.getScaleX();
            cameraOffsetX = CameraController.getPosX() - position.x;
        }
    }

    @Override
    public void onSoundEvent(int id, long instanceId, float duration) {
        // The id reported when SoundManager starts the sound becomes the instance that later
        // volume, stop and play checks use.
        this.soundInstanceId = instanceId;
    }
}
