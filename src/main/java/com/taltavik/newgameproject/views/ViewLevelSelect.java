/*
 * Shows a horizontally scrollable level map built from a Spine skeleton, with one animated button
 * per level bone and a back button that starts the last unlocked level. The constructor loads
 * shared resources, builds the map skeleton, reads its bones, then creates buttons positioned on
 * those bones, so that order must be kept. Each frame, onFrameStart applies scroll momentum to the
 * map's root bone, refreshes the skeleton and moves, enables or disables each button depending on
 * whether its bone is near the visible area. Pointer events feed one tracked touch whose drag sets
 * the scroll velocity; a short drag counts as a tap. A confirmed exit dialog sets a flag that the
 * next frame turns into teardown and app exit.
 */
package com.taltavik.newgameproject.views;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.DeallocateStatic;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GUIObjectAnimated;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.ListsToDisposeLists;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.screens.ScreenLoading;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GUIObjectEventListener;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class ViewLevelSelect extends GameView implements AnimationEventListener, GUIObjectEventListener {

    /**
     * Animation names are kept as hashes; createLevelButtons turns them back into strings with
     * getStringByHash.
     */
    public static final int ANIM_IDLE = PlatformService.hashString("idle");
    public static final int ANIM_CLICKED = PlatformService.hashString("clicked");
    public static final int ANIM_IDLE_CURRENT_LEVEL = PlatformService.hashString("idle_currentLevel");
    public static final int ANIM_IDLE_LOCK = PlatformService.hashString("idle_lock");
    /**
     * Copied into levelTotal by the constructor, so changing it only affects views built
     * afterwards.
     */
    public static int levelCount = 50;
    /**
     * Shared across instances; while it is non-null it receives updates and pointer releases
     * instead of the map, and the map stops scrolling.
     */
    public static Screen overlayScreen;
    public int levelTotal;
    public Bone[] levelBones;
    public GUIObjectAnimated[] levelButtons;
    public GUIObjectAnimated backButton;
    public SpineSkeleton mapSkeleton;
    public SpineSkeleton backgroundSkeleton;
    public Bone mapRoot, firstLevelBone, comingSoonBone;
    public CollisionSpine collision;
    // -999 means no pointer is currently tracked
    public int touchId = -999;
    public float scrollVelocity = 0.0f;
    public int lastDragX, dragDistance;
    public float scrollFriction = 0.1f, levelSpacing = 0.68f;
    public GameFont gameFont;
    public boolean exitConfirmed, inputLocked;
    public final SkeletonResources skeletonResources;
    public Bone levelNameBone;

    public ViewLevelSelect() {
        super("ViewLevelSelect");
        SoundManager.loadLudoCoreSounds();
        LevelInfo.loadLevelStars();
        BitmapCacher.loadLevelSelectSkeletons();
        BitmapCacher.loadGameFont();

        levelTotal = levelCount;

        createSkeletons();
        findBones();
        createLevelButtons();
        PlatformService.logMemoryStats();
        gameFont = Game.timerFont;
        if (!MusicManager.isPlaying()) {
            MusicManager.switchMusic(1);
        }
        LevelInfo.updateMissionLevels();


        Point point1 = new Point(190.0f, 660.0f);
        Point point = new Point(1110.0f, 650.0f);


        skeletonResources = new SkeletonResources("Images/GUI/buttons", 0.9f);
        SpineSkeleton skeleton = new SpineSkeleton(this, skeletonResources);
        backButton = GUIObjectAnimated.createWithSkeleton(12, skeleton, point.x, point.y,
                new String[]{"play", "play", "playPreassed", "playPreassed"},
                this);

        levelNameBone = backButton.skeleton.skeleton.findBone("levelName");
        ScreenLoading.clearLoadingInfo();
        ViewLeaderBoard.currentLevel = -1;


    }


    private void scrollMap() {
        // Stop scrolling once the first level or the "coming soon" marker reaches its limit
        if ((scrollVelocity > 0 && (float) firstLevelBone.getWorldX() + scrollVelocity > GameManager.worldWidth * 0.25f) || (scrollVelocity < 0 && (float) comingSoonBone.getWorldX() + scrollVelocity < GameManager.worldWidth * 0.60f)) {
            return;
        }

        // The scroll is applied to the map root bone, not the skeleton position, because
        // updateMapPosition resets the skeleton position every frame.
        mapRoot.setX(mapRoot.getX() + scrollVelocity);
        // Eases momentum toward zero with factor 0.1 so a fling slows over several frames.
        scrollVelocity = Utility.lerp(scrollVelocity, 0.0f, 0.1f);
    }

    private void findBones() {
        firstLevelBone = mapSkeleton.skeleton.findBone("level1");
        mapRoot = mapSkeleton.skeleton.findBone("map");
        // Index i holds bone "level(i+1)"; an entry is null when the skeleton has no such bone,
        // and createLevelButtons skips those.
        levelBones = new Bone[levelTotal];
        for (int i = 0; i < levelTotal; i++) {
            levelBones[i] = mapSkeleton.skeleton.findBone("level" + (i + 1));
        }
        comingSoonBone = mapSkeleton.skeleton.findBone("commingSoon");

        Bone lastUnlockedBone = mapSkeleton.skeleton.findBone("level" + LevelInfo.getLastLevelUnlocked());
        // For the first two levels the map stays at its default offset; later, the map is shifted
        // so the last unlocked level sits at the horizontal centre, e.g. bone at x 900 with width
        // 1280 gives diff 260 and the root moves 260 left.
        if (LevelInfo.getLastLevelUnlocked() > 2) {
            float diff = lastUnlockedBone.getWorldX() - (GameManager.worldWidth / 2.0f);
            mapRoot.setX(mapRoot.getX() - diff);
        }
    }

    @Override
    public void handleKeyPressed(int keyCode, int key) {

    }

    @Override
    public void handleKeyReleased(int keyCode, int key) {

    }

    @Override
    public void handleKeyHeld(int keyCode, int key) {

    }

    @Override
    public void onBackPressed() {
        // Dialog id 123 and button index 0 ("YES") are matched in onUserSelection to request exit.
        PlatformService.createCheckboxDialog(123, "Exit", "Are you sure you want to exit?", new String[]{"YES", "NO"}, null, new boolean[]{false, true});
    }

    @Override
    public void paint(PolygonSpriteBatch polyBatch, float alpha) {
    }

    @Override
    public void paint3D(ModelBatch modelBatch) {
    }

    @Override
    public void paintGui(PolygonSpriteBatch polygonSpriteBatch) {
        // The map goes first so that buttons, the dimming rectangle, the back button and the
        // overlay screen all draw on top of it.
        SpineSkeleton.render(polygonSpriteBatch, mapSkeleton.skeleton);
        for (int i = 0; i < levelTotal; i++) {
            GUIObjectAnimated button = levelButtons[i];
            if (button != null) {
                // Buttons whose bones are outside the isOnScreen band are disabled each frame and
                // so are not drawn.
                if (button.isEnabled()) {
                    levelButtons[i].drawWithLabel(polygonSpriteBatch, gameFont);
                }
                // Prints each button's id under it whenever debug mode or the reward flag is on.
                if (Debug.debugMode || Game.isRewardGranted) {
                    Bitmap.defaultFont.drawFast(levelButtons[i].getId() + "", polygonSpriteBatch, levelButtons[i].getX(), levelButtons[i].getBottom());
                }
            }
        }

        // Dims everything drawn so far with black at alpha 130 of 255; the 500-unit margin on
        // every side keeps the edges covered under camera offsets.
        Bitmap.fillRect(polygonSpriteBatch, -500, -500, GameManager.worldWidth + 1000, GameManager.worldHeight + 1000, 0, 0, 0, 130);
        if (backButton != null) {
            backButton.draw(polygonSpriteBatch);
        }

        if (overlayScreen != null) {
            overlayScreen.paint(polygonSpriteBatch);
        }

        // The label follows the back button skeleton's "levelName" bone, so its position and size
        // come from that animation.
        Game.timerFont.drawCenteredScaled(polygonSpriteBatch, "LEVEL " + LevelInfo.getLastLevelUnlocked(), levelNameBone.getWorldX(), levelNameBone.getWorldY(), levelNameBone.getScaleX());
    }

    @Override
    public void onPause() {

    }


    @Override
    public void onPointerDragged(int id, int x, int y) {
        // Only the pointer captured on press scrolls the map; other fingers are ignored.
        if (touchId == id) {
            dragMap(x, y);
        }
    }

    @Override
    public void onPointerPressed(int id, int x, int y) {
        // Only the first pointer down is tracked until it is released.
        if (touchId == -999) {
            touchId = id;
            lastDragX = x;
            dragDistance = 0;
        }
    }

    @Override
    public void onPointerReleased(int id, int x, int y) {
        // When input is locked or an overlay is open, the tracked pointer is dropped so a later
        // drag cannot scroll the map underneath.
        if (touchId == id && (inputLocked || overlayScreen != null)) touchId = -999;
        if (inputLocked) return;
        if (overlayScreen != null) {
            overlayScreen.pointerReleased(id, x, y);
            return;
        }

        if (touchId == id) {
            touchId = -999;
            // A release after more than 10 accumulated pixels of drag is treated as the end of a
            // scroll and triggers no button.
            if (dragDistance > 10) {
                return;
            }
        }


        // Returning here also keeps the current scroll velocity, unlike a release elsewhere.
        if (backButton != null && backButton.containsPoint(x, y)) {
            return;
        }

        for (int i = 0; i < levelTotal; i++) {
            GUIObjectAnimated button = levelButtons[i];
            if (button != null) {
                // Each existing level button is hit-tested against the release point.
                button.containsPoint(x, y);
            }
        }
        // A tap on the map cancels any remaining momentum.
        scrollVelocity = 0;
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onFrameStart() {

        if (exitConfirmed) {
            // The current view is detached from GameManager before the dispose lists and the view
            // itself are released; any exception is only printed so the exit still happens.
            try {
                GameView currentView = GameManager.currentView;
                GameManager.currentView = null;
                ListsToDisposeLists.disposeAll();
                if (currentView != null) {
                    currentView.deallocate();
                }
                ListsToDisposeLists.addToDisposeList = false;
            } catch (Exception e) {
                e.printStackTrace();
            }
            com.taltavik.platform.GameGDX.instance.exitApp();
            exitConfirmed = false;
            return;
        }

        // An open overlay freezes the map: only the overlay updates this frame.
        if (overlayScreen != null) {
            overlayScreen.update();
            return;
        }

        scrollMap();
        if (backButton != null) {
            // The back button's root scale is forced to 1.5 on every frame before its update.
            backButton.skeleton.skeleton.getRootBone().setScale(1.5f);
            backButton.update();
        }
        updateMapPosition();
        // The map skeleton is updated after the scroll and repositioning so the bone world
        // positions read below are current for this frame.
        mapSkeleton.updateFrame();

        for (int i = 0; i < levelTotal; i++) {
            if (levelButtons[i] != null) {
                // Buttons are only moved and updated while their bone is inside the visible band,
                // saving work for off-screen levels.
                if (isOnScreen(levelBones[i])) {
                    levelButtons[i].enabled = true;
                    levelButtons[i].setPosition(levelBones[i].getWorldX(), levelBones[i].getWorldY());
                    levelButtons[i].update();
                } else {
                    levelButtons[i].enabled = false;
                }
            }
        }
    }

    public final boolean isOnScreen(Bone boneToCheck) {
        // Accepts a margin of 15% of the world width on each side, e.g. width 1280 gives x between
        // -192 and 1472, so buttons appear before fully scrolling in.
        return (boneToCheck.getWorldX()) > -(GameManager.worldWidth * 0.15f) && (boneToCheck.getWorldX()) < (GameManager.worldWidth * 1.15f);
    }

    public void keyTyped(int keyCode, String keyChar) {

    }

    @Override
    public void onUserSelection(int popupId, int result, String[] textInputs) {
        if (popupId == 123 && result == 0) {
            // Exit is deferred to the next onFrameStart rather than done inside the dialog
            // callback.
            exitConfirmed = true;
        }
    }

    public void dragMap(int x, int y) {

        // Blends velocity halfway toward this event's horizontal finger movement, e.g. velocity 0
        // and a 20-pixel move give 10.
        scrollVelocity = Utility.lerp(scrollVelocity, x - lastDragX, 0.5f);
        lastDragX = x;
        // Very fast movement above 100 per event is not added to dragDistance.
        if (scrollVelocity > 100) return;
        // dragDistance is what onPointerReleased uses to tell a drag from a tap.
        dragDistance += (int) Math.abs(scrollVelocity);
    }


    public int getViewType() {
        return 1;
    }

    public final void createSkeletons() {

        mapSkeleton = new SpineSkeleton(this, BitmapCacher.levelSelectSkeletonB);
        updateMapPosition();
        backgroundSkeleton = new SpineSkeleton(this, BitmapCacher.viewLevelSelectPalletteSkeleton);
        // The background skeleton loops the idle animation; it is created and updated here but
        // paintGui does not draw it.
        backgroundSkeleton.setAnimation(ANIM_IDLE, true);

        collision = new CollisionSpine(mapSkeleton.skeleton);

        // An initial update computes bone world transforms so findBones can read world positions
        // right after.
        mapSkeleton.updateFrame();
        backgroundSkeleton.updateFrame();
    }

    public final void createLevelButtons() {
        mapSkeleton.updateFrame();

        mapSkeleton.updateFrame();
        mapSkeleton.updateFrame();
        int levelNumber;
        levelButtons = new GUIObjectAnimated[levelTotal];
        for (int i = 0; i < levelTotal; i++) {
            if (levelBones[i] != null) {
                levelNumber = i + 1;
                // Each level gets its own skeleton instance from the shared palette data so
                // animations and star attachments can differ per button; the id is the 1-based
                // level number, which onGUIObjectPressed compares with the last unlocked level.
                levelButtons[i] = GUIObjectAnimated.createWithSkeleton(levelNumber, new SpineSkeleton(this, BitmapCacher.viewLevelSelectPalletteSkeleton), GameManager.worldWidth / 2.0f, GameManager.worldHeight / 2.0f, new String[]{PlatformService.getStringByHash(ANIM_IDLE), PlatformService.getStringByHash(ANIM_IDLE_LOCK), PlatformService.getStringByHash(ANIM_CLICKED), PlatformService.getStringByHash(ANIM_IDLE_CURRENT_LEVEL)}, this);
                levelButtons[i].levelNumber = levelNumber;
                // The last unlocked level gets the current-level animation starting at 10% root
                // scale, earlier levels the plain idle, and later levels the locked idle.
                if (levelNumber == LevelInfo.getLastLevelUnlocked()) {
                    levelButtons[i].skeleton.setAnimation(ANIM_IDLE_CURRENT_LEVEL, true);
                    levelButtons[i].skeleton.skeleton.getRootBone().setScaleX(0.1f);
                    levelButtons[i].skeleton.skeleton.getRootBone().setScaleY(0.1f);
                } else if (levelNumber < LevelInfo.getLastLevelUnlocked()) {
                    levelButtons[i].skeleton.setAnimation(ANIM_IDLE, true);
                } else {
                    levelButtons[i].skeleton.setAnimation(ANIM_IDLE_LOCK, true);
                }

                int stars = LevelInfo.getLevelStars(levelNumber);
                // For n stars (1 to 3), the first n blank star slots are hidden and slots
                // Star1..Starn get the "Star" attachment, e.g. 2 stars hide blankStar and
                // blankStar2 and show Star1 and Star2; 0 or any other count leaves the default
                // look.
                switch (stars) {
                    case 0:
                        break;

                    case 1:
                        levelButtons[i].skeleton.skeleton.setAttachment("blankStar", null);
                        levelButtons[i].skeleton.skeleton.setAttachment("Star1", "Star");
                        break;

                    case 2:
                        levelButtons[i].skeleton.skeleton.setAttachment("blankStar", null);
                        levelButtons[i].skeleton.skeleton.setAttachment("blankStar2", null);
                        levelButtons[i].skeleton.skeleton.setAttachment("Star1", "Star");
                        levelButtons[i].skeleton.skeleton.setAttachment("Star2", "Star");
                        break;

                    case 3:
                        levelButtons[i].skeleton.skeleton.setAttachment("blankStar", null);
                        levelButtons[i].skeleton.skeleton.setAttachment("blankStar2", null);
                        levelButtons[i].skeleton.skeleton.setAttachment("blankStar3", null);
                        levelButtons[i].skeleton.skeleton.setAttachment("Star1", "Star");
                        levelButtons[i].skeleton.skeleton.setAttachment("Star2", "Star");
                        levelButtons[i].skeleton.skeleton.setAttachment("Star3", "Star");
                        break;
                }
                levelButtons[i].setPosition(levelBones[i].getWorldX(), levelBones[i].getWorldY());
                levelButtons[i].update();
            }

        }
    }

    public final void updateMapPosition() {
        // Anchors the map at the horizontal centre and 90% of world height less the camera offset,
        // e.g. height 720 and offset 0 gives y 648.
        mapSkeleton.skeleton.setPosition(GameManager.worldWidth * 0.5f, GameManager.worldHeight * 0.9f - GameManager.cameraOffsetX);
    }

    @Override
    public void deallocate() {
        // Releases all bitmaps, sub-views, registered statics and the cached level select
        // resources when the view is torn down.
        Bitmap.disposeAll();
        clearSubViews();
        DeallocateStatic.deallocateAll();
        BitmapCacher.deallocate();
        BitmapCacher.resetAll();
    }

    public void onGUIObjectDisabled(GUIObjectAnimated obj) {
        return;
    }

    public void onGUIObjectPressed(GUIObjectAnimated obj) {
        if (backButton != null && obj == backButton) {
            // startLevelById takes a 0-based index, so the last unlocked level n is started as n -
            // 1.
            LevelInfo.startLevelById(LevelInfo.getLastLevelUnlocked() - 1);
            Game.pushView(500);
        } else if (obj.getId() > LevelInfo.getLastLevelUnlocked() && Game.isAnalyticsEnabled && !Game.isRewardGranted) {
            PlatformService.showOkDialog(1, "Level Locked", "Complete the Previous Level to Unlock !!");
        } else {
            LevelInfo.startLevelById(obj.getId() - 1);

            Game.pushView(500);
        }
        return;
    }

    @Override
    public void animationEventOfSkeleton(int trackIndex, float time, String name) {

    }

    @Override
    public void animationInterruptedOfSkeleton(int trackIndex, int loopCount) {

    }

    @Override
    public void animationStateCompleteOfSkeleton(int trackIndex) {

    }
}
