/*
 * Drives the meta-loop hub view, which shows an area's animated scene, task and play buttons,
 * sound and music toggles, a star counter and a stack of sub-screens. The constructor starts a
 * background load of the area's skeletons, animations and screens. While the volatile loading flag
 * is set, every input and frame handler returns early and paintGui draws only a loading visual.
 * After loading, onFrameStart updates skeletons and entities each frame and swaps in any screen
 * queued with setPendingScreen, while input goes to the current screen or to the menu buttons.
 * Finished Spine animations report back through animationStateCompleteOfSkeleton, which applies
 * button toggles and menu choices, and static flags carry resume, star travel and area-select
 * state into the next instance of this view.
 */
package com.taltavik.newgameproject.views;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GUIObjectAnimated;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.ListsToDisposeLists;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.Level;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.SpriteVFX;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.VFXTrail;
import com.taltavik.newgameproject.cafe.TutorialHand2;
import com.taltavik.newgameproject.metaLoop.MetaLoopAnim;
import com.taltavik.newgameproject.metaLoop.MetaLoopAreaInfo;
import com.taltavik.newgameproject.metaLoop.MetaLoopJsonInfo;
import com.taltavik.newgameproject.metaLoop.MetaLoopTaskAnimInfo;
import com.taltavik.newgameproject.metaLoop.MetaLoopTaskInfo;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.screens.ScreenAreaSelect;
import com.taltavik.newgameproject.screens.ScreenLoading;
import com.taltavik.newgameproject.screens.ScreenMLAreaComplete;
import com.taltavik.newgameproject.screens.ScreenMLNextAreaUnlock;
import com.taltavik.newgameproject.screens.ScreenMLTaskList;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GUIObjectEventListener;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

import java.util.Collections;

public class ViewMetaLoop extends GameView implements AnimationEventListener, GUIObjectEventListener {
    /**
     * Assigned near the end of loadAreaContent and cleared in deallocate, so it is null while the
     * view is still loading and after disposal.
     */
    public static ViewMetaLoop instance;
    /**
     * Animation names are hashed once into ints; these values are compared with a skeleton's
     * currentAnimation and with the argument passed to animationStateCompleteOfSkeleton.
     */
    public static final int bgIdleId = PlatformService.hashString("bg_idle");
    public static final int areaSelectId = PlatformService.hashString("areaSelect");
    public static final int areaSelectPressId = PlatformService.hashString("areaSelectPress");
    public static final int levelSelectId = PlatformService.hashString("levelSelect");
    public static final int levelSelectPressId = PlatformService.hashString("levelSelectPress");

    public static final int soundOnIdleId = PlatformService.hashString("sound_on_idle");
    public static final int soundOffIdleId = PlatformService.hashString("sound_off_idle");
    public static final int soundOnPressId = PlatformService.hashString("sound_on_press");
    public static final int soundOffPressId = PlatformService.hashString("sound_off_press");
    public static final int musicOnIdleId = PlatformService.hashString("music_on_idle");
    public static final int musicOffIdleId = PlatformService.hashString("music_off_idle");
    public static final int musicOnPressId = PlatformService.hashString("music_on_press");
    public static final int musicOffPressId = PlatformService.hashString("music_off_press");
    public static final int starTravelId = PlatformService.hashString("starTravel");

    // Shows the area loading image and opens the area select screen once the view is rebuilt
    public static boolean showLoading = false;
    /**
     * Read in paintGui and loadAreaContent, and cleared when the starTravel animation completes or
     * by resetStates; while it is set, the main menu is not drawn.
     */
    public static boolean inStarTravel = false;
    public static boolean resumingFromSave = false;
    /**
     * Used in place of the area index stored in MetaLoopJsonInfo when resumingFromSave is set at
     * construction; resetStates leaves it unchanged.
     */
    public static int savedAreaIndex = 0;
    public SpineSkeleton menuSkeleton;
    public CollisionSpine menuCollision;
    public int areaIndex;
    public boolean isBonusLevel;
    public boolean isFinalArea;
    
    /**
     * Set by onUserSelection when the exit dialog is confirmed; onFrameStart acts on it on its
     * next frame.
     */
    public boolean exitRequested;
    public String levelLabel;
    
    public SpineSkeleton tutorialSkeleton;
    public CollisionSpine tutorialCollision;
    public boolean showTutorial;
    
    public Bitmap loadingBitmap;
    
    public Bone taskIconBone;
    public int taskCount;
    public SpineSkeleton musicButtonSkeleton;
    public CollisionSpine musicButtonCollision;
    public SpineSkeleton soundButtonSkeleton;
    public CollisionSpine soundButtonCollision;
    public SpineSkeleton starTravelSkeleton;
    public boolean starTravelPlaying;
    /**
     * Written by the background loader thread and read by the render and input thread, hence
     * volatile.
     */
    public volatile boolean loading;
    public Bone playLevelNameBone;
    public Bone taskLevelNameBone;
    /**
     * Set by startAreaChange; once the last queued transition has played, advanceMetaAnimation
     * uses it to choose between showing the continue button and refreshing the task icon.
     */
    public boolean areaChangePending;
    /**
     * Holds only the MetaLoopAnim subset of entities, in creation order, which is the order the
     * transitions are replayed by index.
     */
    public ArrayList metaAnims;
    public ArrayList entities;
    /**
     * Index into metaAnims of the transition currently playing while resuming.
     */
    public int animIndex;
    public GUIObjectAnimated taskButton;
    public GUIObjectAnimated playButton;
    public GUIObjectAnimated closeButton;
    public boolean closeActive;
    public GUIObjectAnimated continueButton;
    public boolean continueVisible;
    /**
     * Rebuilt every frame by updateEntities from the entities not due for removal, then sorted by
     * drawOrder for painting.
     */
    public ArrayList visibleEntities;
    public Bitmap starPanelBitmap;
    public Bitmap starBitmap;
    public SkeletonResources areaResources;
    public SpineSkeleton mainSkeleton;
    public SpineSkeleton loadingSkeleton;
    public Screen currentScreen;
    public Screen pendingScreen;
    public ScreenMLTaskList taskListScreen;
    public ScreenMLAreaComplete areaCompleteScreen;
    public ScreenMLNextAreaUnlock nextAreaUnlockScreen;
    public ScreenAreaSelect areaSelectScreen;
    /**
     * Set when a task is chosen; onFrameStart clears it once no animation reports running and then
     * opens the next screen.
     */
    public boolean taskCompletePending;
    public GUIObject levelSelectDebugButton;
    public GUIObject nextAreaDebugButton;

    public ViewMetaLoop() {
        super("ViewMetaLoop");
        viewId = 532;
        // The lists are created before startLoadingScreen because the background load adds task
        // animations to them through createTaskAnims.
        initSounds();
        if(resumingFromSave) {
            areaIndex = savedAreaIndex;
        } else {
            areaIndex = MetaLoopJsonInfo.getCurrentAreaIndex();
        }
        metaAnims = new ArrayList();
        entities = new ArrayList();
        startLoadingScreen();

        //debug buttons for level select and go to next area
        levelSelectDebugButton = null;
        nextAreaDebugButton = null;
        // The debug buttons exist only in debug mode or when Game.isRewardGranted is set;
        // otherwise both stay null, which paintGui and onPointerPressed check before using them.
        if (Debug.debugMode || Game.isRewardGranted) {
            levelSelectDebugButton = GUIObject.fromText(567, "Level Select", (int) (GameManager.worldWidth * 0.35f), (int) (GameManager.worldHeight * 0.05f), Bitmap.defaultFont.getStringWidth("Level Select") + 10, Bitmap.defaultFont.getHeight() + 10);
            nextAreaDebugButton = GUIObject.fromText(567, "Next Area", (int) (GameManager.worldWidth * 0.65f), (int) (GameManager.worldHeight * 0.05f), Bitmap.defaultFont.getStringWidth("Next Area") + 10, Bitmap.defaultFont.getHeight() + 10);
        }
    }
    
    /**
     * Called from the background task submitted in startLoadingScreen, off the thread that paints
     * and handles input.
     */
    public static void initAreaAsync(ViewMetaLoop arg) {
        arg.loadAreaContent();
    }

    /**
     * Returns the value it stores so the call can be used as an expression.
     */
    public static boolean setLoading(ViewMetaLoop view, boolean loading) {
        view.loading = loading;
        return loading;
    }

    public static ViewMetaLoop getInstance() {
        return instance;
    }
    
    // Reset of states
    public static void resetStates() {
        resumingFromSave = false;
        inStarTravel = false;
        showLoading = false;
    }

    /**
     * Moves the tutorial hand and refreshes its collision boxes so that the tap tests in the
     * pointer handlers match where the hand is drawn; onFrameStart calls it each frame with the
     * task button position.
     */
    public void setTutorialPosition(float x, float y) {
        tutorialSkeleton.skeleton.setX(x);
        tutorialSkeleton.skeleton.setY(y);
        tutorialSkeleton.updateFrame();
        tutorialCollision.update();
    }
    
    @Override
    public void onBackPressed() {
        if (loading) {
            //Cannot leave while loading
            return;
        }
        if (closeActive) {
            openLoadingScreen();
            return;
        }
        if (currentScreen != null) {
            currentScreen.onBackPressed();
        } else {
            PlatformService.createCheckboxDialog(123, "Exit", "Are you sure you want to exit?", new String[]{"YES", "NO"}, null, new boolean[]{false, true});
        }
    }
    
    /**
     * Only the current screen's overlay is drawn here; the scene itself is drawn in paintGui.
     */
    public void paint(PolygonSpriteBatch gl, float deltaTime) {
        if (currentScreen != null) {
            currentScreen.paintOverlay(gl);
        }
    }
    
    @Override
    public void paint3D(ModelBatch modelBatch) {
    }
    
    @Override
    public void paintGui(PolygonSpriteBatch spriteBatch) {
        if (loading) {
            // With showLoading set, the static area image and a LOADING.. caption are centered on
            // screen. Otherwise the animated loading skeleton is centered and advanced one frame
            // here, because onFrameStart returns early while loading.
            if (showLoading) {
                Bitmap.drawBitmap(spriteBatch, loadingBitmap, (GameManager.worldWidth / 2) - (loadingBitmap.getWidth() / 2), (GameManager.worldHeight / 2) - (loadingBitmap.getHeight() / 2));
                Game.labelFont.drawCenteredScaled(spriteBatch, "LOADING..", GameManager.worldWidth / 2, GameManager.worldHeight / 2, 1.0f);
            } else {
                //paint loading
                loadingSkeleton.skeleton.setX(GameManager.worldWidth / 2);
                loadingSkeleton.skeleton.setY(GameManager.worldHeight / 2);
                loadingSkeleton.updateFrame();
                SpineSkeleton.render(spriteBatch, loadingSkeleton.skeleton);
            }
            return;
        }
        
        //paint background
        SpineSkeleton.render(spriteBatch, mainSkeleton.skeleton);
        int i = 0;
        
        //paint props behind uis (e.g animations, decorations and etc)
        for (; i < visibleEntities.size(); i++) {
            Entity entity = (Entity) visibleEntities.get(i);
            entity.paintEntity(spriteBatch, Point.ZERO);
        }
        //paint props in front of uis
        for (i = 0; i < visibleEntities.size(); i++) {
            Entity entity = (Entity) visibleEntities.get(i);
            entity.paintOnGUI(spriteBatch);
        }
        
        // Continue  Button
        if (continueVisible) {
            continueButton.draw(spriteBatch);
        }
        
        // Close Button
        if (closeButton != null && closeActive) {
            closeButton.draw(spriteBatch);
        }
        if(resumingFromSave){
            //Don't show anything else, else everything flashes
            return;
        }
        // Paint Screens and button
        if (currentScreen != null) {
            currentScreen.paint(spriteBatch);
        } else if (pendingScreen == null && !continueVisible && !inStarTravel) {
            // While a chosen task's animations run, only the star panel is drawn, so the menu
            // buttons stay hidden until onFrameStart opens the next screen.
            if (taskCompletePending || hasRunningAnimations()) {
                //STAR PANEL ONLY
                drawStarPanel(spriteBatch);
                return;
            }
            //this main menu
            drawMenuButtons(spriteBatch);
            
            //task list button
            drawTaskButton(spriteBatch);
            
            //play button
            if (playButton != null) {
                playButton.draw(spriteBatch);
                if (isBonusLevel || isFinalArea) {
                    Game.labelFont.drawCenteredScaled(spriteBatch, "BONUS LEVEL", playLevelNameBone.getWorldX(), playLevelNameBone.getWorldY(), playLevelNameBone.getWorldScaleX() * 0.7f);
                } else {
                    Game.labelFont.drawCenteredScaled(spriteBatch, levelLabel, playLevelNameBone.getWorldX(), playLevelNameBone.getWorldY(), playLevelNameBone.getWorldScaleX());
                }
            }
            
            //sound button
            SpineSkeleton.render(spriteBatch, soundButtonSkeleton.skeleton);
            
            //music button
            SpineSkeleton.render(spriteBatch, musicButtonSkeleton.skeleton);
            
            soundButtonCollision.paint(spriteBatch, Point.ZERO);
            drawStarPanel(spriteBatch);

            // Tutorial
            if (showTutorial) {
                drawTutorial(spriteBatch);
                drawTaskButton(spriteBatch);
            }
        } else if (inStarTravel) {
            // While starTravelPlaying is set, the counter shows one star fewer than the profile
            // holds, for example 6 when 7 are stored; the animation event on trackIndex 5 clears
            // the flag and the full count appears.
            if (starTravelPlaying) {
                drawStarCount(spriteBatch, PlayerProfile.getMetaLoopStars() - 1);
            } else {
                drawStarCount(spriteBatch, PlayerProfile.getMetaLoopStars());
            }
            //star travel skeleton
            SpineSkeleton.render(spriteBatch, starTravelSkeleton.skeleton);
        }

        //Debugging buttons for level select and next area
        if(levelSelectDebugButton != null)
        {
            levelSelectDebugButton.draw(spriteBatch);
        }
        if(nextAreaDebugButton != null)
        {
            nextAreaDebugButton.draw(spriteBatch);
        }
    }
    
    @Override
    public void onPause() {
        if (currentScreen != null) {
            currentScreen.onPause();
        }
    }
    
    @Override
    public void onPointerDragged(int touchId, int x, int y) {
        if (loading) {
            //it's busy
            return;
        }
        if (currentScreen != null) {
            currentScreen.pointerDragged(touchId, x, y);
        }
    }
    
    @Override
    public void onPointerPressed(int touchId, int x, int y) {
        if (loading) {
            //it's busy
            return;
        }
        if (levelSelectDebugButton != null && levelSelectDebugButton.containsPoint(x, y)) {
            Game.pushView(505);
        }

        if(nextAreaDebugButton != null && nextAreaDebugButton.containsPoint(x, y))
        {
            // Marks the current area complete and pushes view 532, the same id this class assigns
            // to its own viewId.
            MetaLoopJsonInfo.getArea(areaIndex).setCompleted(true);
            Game.pushView(532);
        }

        // While a tutorial is showing, a press passes only if it lands on a box of the tutorial
        // hand's collision; a non-empty box name counts as a hit.
        if (!(showTutorial || taskListScreen.tutorialActive)|| !tutorialCollision.getCollidedBoxName(x, y).equals("")) {
            if (resumingFromSave) {
                //don't do anything here
                return;
            } else {
                if (currentScreen != null) {
                    currentScreen.pointerPressed(touchId, x, y);
                }
            }
        }
    }
    
    @Override
    public void onPointerReleased(int touchId, int x, int y) {
        if (loading) {
            //it's busy
            return;
        }
        if (!(showTutorial || taskListScreen.tutorialActive) || !tutorialCollision.getCollidedBoxName(x, y).equals("")) {
            if (resumingFromSave) {
                if (closeActive) {
                    if (closeButton != null) {
                        closeButton.containsPoint(x, y);
                    }
                }
            } else {
                if (currentScreen != null) {
                    currentScreen.pointerReleased(touchId, x, y);
                } else if (pendingScreen == null && !continueVisible) {
                    // While a chosen task's animations are running, releases on the main menu are
                    // ignored.
                    if (taskCompletePending || hasRunningAnimations()) {
                        //this is area quest animations as a result area quest end
                        return;
                    } else {
                        // A hit on the task or play button ends the handling of this release here.
                        if (taskButton != null) {
                            if (taskButton.containsPoint(x, y)) {
                                return;
                            }
                        }
                        if (playButton != null) {
                            if (playButton.containsPoint(x, y)) {
                                return;
                            }
                        }
                        if (!soundButtonCollision.getCollidedBoxName(x, y).equals("")) {
                            // Example: with sound on, the button loops soundOnIdle, so
                            // soundOffPress plays once; when it completes, the button loops
                            // soundOffIdle and sound effects are disabled in the profile.
                            if (soundButtonSkeleton.currentAnimation == soundOffIdleId) {
                                soundButtonSkeleton.setAnimation(soundOnPressId, false);
                            }
                            if (soundButtonSkeleton.currentAnimation == soundOnIdleId) {
                                soundButtonSkeleton.setAnimation(soundOffPressId, false);
                            }
                            return;
                            
                        } else if (!musicButtonCollision.getCollidedBoxName(x, y).equals("")) {
                            
                            if (musicButtonSkeleton.currentAnimation == musicOffIdleId) {
                                musicButtonSkeleton.setAnimation(musicOnPressId, false);
                            }
                            if (musicButtonSkeleton.currentAnimation == musicOnIdleId) {
                                musicButtonSkeleton.setAnimation(musicOffPressId, false);
                            }
                            return;
                        } else {
                            // Any other point is tested against the top menu's areaSelect and
                            // levelSelect boxes.
                            if (handleMenuTap(x, y)) {
                                return;
                            }
                        }
                    }
                } else if (continueVisible) {
                    if (continueButton != null) {
                        if (continueButton.containsPoint(x, y)) {
                            return;
                        }
                    }
                }
            }
        }
    }
    
    @Override
    public void onResume() {
        if (currentScreen != null) {
            currentScreen.onResume();
        }
    }
    
    @Override
    public void onFrameStart() {
        if (loading) {
            //it's busy
            return;
        }
        // Exit was confirmed in dialogClosed. The view reference is saved and cleared before
        // disposal, and deallocate runs on the saved reference. Exceptions are only printed, so
        // exitApp still runs afterwards.
        if (exitRequested) {
            //exit confirmed: release the current view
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
            PlatformService.exitApp();
            return;
        }

        //animations have ended because of quest end, need to unlock next task
        if (taskCompletePending && !hasRunningAnimations()) {
            taskCompletePending = false;
            //get area info and check completion stat
            MetaLoopAreaInfo areaInfo = MetaLoopJsonInfo.getArea(areaIndex);
            int completed = areaInfo.countCompletedTasks();
            if (completed < areaInfo.getTaskCount()) {
                setPendingScreen(taskListScreen);
            } else if (completed == areaInfo.getTaskCount()) {
                //area completed
                areaInfo.setCompleted(true);
                setPendingScreen(areaCompleteScreen);
            }
        }

        // The swap runs after the completion check, so a screen queued there is entered in this
        // same frame, before update is called on it.
        swapPendingScreen();
        
        if (currentScreen != null) {
            currentScreen.update();
        }
        mainSkeleton.skeleton.setX(GameManager.worldWidth / 2);
        mainSkeleton.skeleton.setY(GameManager.worldHeight / 2);
        mainSkeleton.updateFrame();
        
        // Tasks Button
        if (taskButton != null) {
            // The root bone scale is set to 1.5 before every update, so any scale set elsewhere on
            // these buttons is replaced each frame.
            taskButton.skeleton.skeleton.getRootBone().setScale(1.5f);
            taskButton.update();
        }
        
        // Play Button
        if (playButton != null) {
            playButton.skeleton.skeleton.getRootBone().setScale(1.5f);
            playButton.update();
        }
        
        // Close Button
        if (closeButton != null) {
            closeButton.skeleton.skeleton.getRootBone().setScale(1.5f);
            closeButton.update();
        }
        if (continueButton != null) {
            continueButton.skeleton.skeleton.getRootBone().setScale(1.5f);
            continueButton.update();
        }
        // sound Button
        if (soundButtonSkeleton != null) {
            soundButtonSkeleton.updateFrame();
            soundButtonCollision.update();
            
        }
        //music Button
        if (musicButtonCollision != null) {
            musicButtonSkeleton.updateFrame();
            musicButtonCollision.update();
          
        }
        //star travel
        if (inStarTravel) {
            starTravelSkeleton.updateFrame();
        }
        
        // Entities are updated, pruned and re-sorted after the skeletons, so paintGui draws this
        // frame's visibleEntities list.
        updateEntities();
        
        menuSkeleton.updateFrame();
        menuCollision.update();
        
        // Tutorial
        if (showTutorial) {
            setTutorialPosition(taskButton.getX(), taskButton.getY());
        }
    }
    
    public void textInputCompleted(int requestCode, String text) {
        if (currentScreen != null) {
            currentScreen.onUserInput(requestCode, text);
        }
    }
    
    /**
     * With a screen showing, the dialog result goes to that screen. Otherwise only request code
     * 123, the exit dialog opened in onBackPressed, is handled, and button index 0 ("YES")
     * requests the exit.
     */
    public void onUserSelection(int requestCode, int dialogClickId, String[] inputText) {
        if (currentScreen != null) {
            currentScreen.onUserSelection(requestCode, dialogClickId, inputText);
        } else {
            if (requestCode == 123) {
                // "YES", "NO"
                if (dialogClickId == 0) {
                    exitRequested = true;
                }
            }
        }
    }

    /**
     * Every entity goes into entities; MetaLoopAnim instances are also kept in metaAnims so they
     * can be found by index and by task.
     */
    public final void addEntity(GameObject entity) {
        if (entity instanceof MetaLoopAnim) {
            metaAnims.add((MetaLoopAnim) entity);
        }
        entities.add(entity);
    }
    
    /**
     * Exits the old screen before the new one is initialized and entered, then clears
     * pendingScreen so the swap happens once. A null pendingScreen does nothing here; closing a
     * screen is done through setPendingScreen(null) instead.
     */
    public final void swapPendingScreen() {
        if (pendingScreen != null) {
            if (currentScreen != null) {
                currentScreen.onExit();
            }
            currentScreen = pendingScreen;
            currentScreen.init();
            currentScreen.onEnter();
            pendingScreen = null;
        }
    }

    /**
     * Builds one MetaLoopAnim per animation entry of every task, in task order. Only the very last
     * entry is marked finishing: with tasks holding 2 and 3 entries, just task 1, entry 2 gets
     * true, and if the last task has no entries none does.
     */
    public final void createTaskAnims(MetaLoopAreaInfo areaInfo) {
        for (int i = 0; i < areaInfo.getTaskCount(); i++) {
            MetaLoopTaskInfo task = (MetaLoopTaskInfo) areaInfo.getAllTasks().get(i);
            ArrayList animationInfos = task.animations;
            for (int j = 0; j < animationInfos.size(); j++) {
                MetaLoopTaskAnimInfo animInfo = (MetaLoopTaskAnimInfo) animationInfos.get(j);
                MetaLoopAnim anim = new MetaLoopAnim(animInfo, areaResources, this);
                boolean isLast = (i == areaInfo.getTaskCount() - 1) && (j == animationInfos.size() - 1);
                anim.setFinishing(isLast);
                addEntity(anim);
            }
        }
    }
    
    /**
     * Tasks are matched by reference, and each matching animation starts its transition timer
     * rather than switching at once.
     */
    public void stopTaskAnims(MetaLoopTaskInfo task) {
        for (int i = 0; i < metaAnims.size(); i++) {
            MetaLoopAnim anim = (MetaLoopAnim) metaAnims.get(i);
            if (anim.animInfo.task == task) {
                anim.startTransitionTimer();
            }
        }
    }
    
    @Override
    public void animationEventOfSkeleton(int trackIndex, float idk, String eventName) {
        if (trackIndex == 5) {
            
            starTravelPlaying = false;
        }
    }
    
    @Override
    public void animationInterruptedOfSkeleton(int i, int i1) {
        
    }
    
    @Override
    public void animationStateCompleteOfSkeleton(int trackIndex) {
        
        if (trackIndex == areaSelectPressId) {
            setPendingScreen(areaSelectScreen);
            menuSkeleton.setAnimation(areaSelectId, true);
        } else if (trackIndex == levelSelectPressId) {
            // setPendingScreen(null) exits any current screen at once.
            setPendingScreen(null);
            menuSkeleton.setAnimation(levelSelectId, true);
        } else if (trackIndex == ScreenLoading.enterLoadingId) {
            loadingSkeleton.setAnimation(ScreenLoading.idleLoadingId, true);
        } else if (trackIndex == musicOffPressId) {
            musicButtonSkeleton.setAnimation(musicOffIdleId, true);
            PlayerProfile.setMusicEnabled(false);
        } else if (trackIndex == musicOnPressId) {
            musicButtonSkeleton.setAnimation(musicOnIdleId, true);
            PlayerProfile.setMusicEnabled(true);

        } else if (trackIndex == soundOffPressId) {
            soundButtonSkeleton.setAnimation(soundOffIdleId, true);
            PlayerProfile.setSfxEnabled(false);
        } else if (trackIndex == soundOnPressId) {
            soundButtonSkeleton.setAnimation(soundOnIdleId, true);
            PlayerProfile.setSfxEnabled(true);
        } else if (trackIndex == starTravelId) {
            
            // Star travel end
            inStarTravel = false;
            
            //once area animations ended ; start next area animations
            MetaLoopAreaInfo areaInfo = MetaLoopJsonInfo.getArea(areaIndex);
            // Once star travel ends, the tutorial is shown only in area index 1 with no completed
            // tasks; otherwise the task list opens unless every area is complete.
            boolean isFirstArea = areaIndex == 1;
            showTutorial = isFirstArea && areaInfo.countCompletedTasks() == 0;
            if (!showTutorial) {
                if (!MetaLoopJsonInfo.areAllCompleted()) {
                    //start task animations if area not completed
                    setPendingScreen(taskListScreen);
                }
            }
            
        }
    }
    
    /**
     * Pauses sounds and loads level star data; music is switched only when nothing is playing, so
     * music already running carries over into this view.
     */
    public final void initSounds() {
        SoundManager.pauseAll();
        LevelInfo.loadLevelStars();
        if (!MusicManager.isPlaying()) {
            MusicManager.switchMusic(1);
        }
        LevelInfo.updateMissionLevels();
    }
    
    /**
     * Runs on the background executor. Any pending JSON is applied first, so the area data read
     * below is current. It then loads the VFX bitmaps and pools, the area's skeletons and task
     * animations, the menu, buttons, screens, star panel and tutorial, and finally applies the
     * resume and loading flags. instance is assigned partway through, after the screens exist.
     */
    public final void loadAreaContent() {

        MetaLoopJsonInfo.applyPendingJson();

        BitmapCacher.loadVFX(true, true);
        BitmapCacher.loadAdditiveVFX(true, true);
        BitmapCacher.loadLevelClearVFX(true);

        VFX.initVFXPool(15);
        VFXTrail.initVFXPool(20);
        AdditiveVFX.initAdditiveVFXPool(15);

        MetaLoopAreaInfo area = MetaLoopJsonInfo.getArea(areaIndex);
        
        // Skeletons and Collisions
        String areaSpritePacketPath = "Images/MetaLoop/" + "areas" + "/" + area.path + "/" + "skeleton" + "/";
        areaResources = new SkeletonResources(areaSpritePacketPath, area.spineScale);
        createTaskAnims(area);
        
        // Update
        updateAnimations();
        
        // Menu Buttons
        SkeletonResources buttonsResources = new SkeletonResources("Images/MetaLoop/menuButtons_skeleton", 0.72f);
        menuSkeleton = new SpineSkeleton(this, buttonsResources);
        menuSkeleton.setAnimation(levelSelectId, true);
        menuCollision = new CollisionSpine(menuSkeleton.skeleton);
        menuSkeleton.skeleton.setY(GameManager.worldHeight * 0.95f);
        menuSkeleton.skeleton.setX(GameManager.worldWidth / 2);
        menuSkeleton.updateFrame();
        menuSkeleton.updateFrame();
        
        // Area
        mainSkeleton = new SpineSkeleton(this, areaResources);
        mainSkeleton.setAnimation(bgIdleId, true);
        
        taskListScreen = new ScreenMLTaskList(424, "ScreenMetaLoopTaskList", this);
        areaCompleteScreen = new ScreenMLAreaComplete(this);
        nextAreaUnlockScreen = new ScreenMLNextAreaUnlock(this);
        areaSelectScreen = new ScreenAreaSelect(this);
        
        instance = this;
        visibleEntities = new ArrayList();
        
        Point taskButtonPosition = new Point(950, 500);
        Point playButtonPosition = new Point(300, 500);
        Point closeButtonPosition = new Point(1150, 600);
        Point soundButtonPosition = new Point(100, 50);
        Point musicButtonPosition = new Point(220, 50);
        Point continueButtonPosition = new Point(950, 600);
        // Big buttons: Task list - play - close
        SkeletonResources big_buttonsResources = new SkeletonResources("Images/MetaLoop/" + "buttons" + "_skeleton", 1.0f);
        // The buttons are created with ids 11 to 14 and four animation names each; their presses
        // come back through onGUIObjectPressed, which tells them apart by reference.
        taskButton = GUIObjectAnimated.createWithSkeleton(11, new SpineSkeleton(this, big_buttonsResources), taskButtonPosition.x, taskButtonPosition.y, new String[]{"task", "task", "taskPress", "taskPress"}, this);
        taskButton.triggersGame = false;
        taskLevelNameBone = taskButton.skeleton.skeleton.findBone("levelName");
        taskIconBone = taskButton.skeleton.skeleton.findBone("taskIcon");
        // The button starts inactive if the area is already complete; when not resuming,
        // updateTaskIcon replaces this further down.
        taskButton.inactive = area.isCompleted();
        
        
        playButton = GUIObjectAnimated.createWithSkeleton(12, new SpineSkeleton(this, big_buttonsResources), playButtonPosition.x, playButtonPosition.y, new String[]{"play", "play", "playPreassed", "playPreassed"}, this);
        
        playLevelNameBone = playButton.skeleton.skeleton.findBone("levelName");
        // The bonus level is offered when the level after the latest cleared one equals
        // ViewLevelSelect.levelCount.
        isBonusLevel = LevelInfo.getLatestLevelCleared() + 1 == ViewLevelSelect.levelCount;
        isFinalArea = MetaLoopJsonInfo.areAllCompleted();
        
        //Animated GUI Button
        closeButton = GUIObjectAnimated.createWithSkeleton(13, new SpineSkeleton(this, big_buttonsResources), closeButtonPosition.x, closeButtonPosition.y, new String[]{"close", "close", "closePress", "closePress"}, this);
        closeActive = false;
        
        //Continue button
        continueButton = GUIObjectAnimated.createWithSkeleton(14, new SpineSkeleton(this, big_buttonsResources), continueButtonPosition.x, continueButtonPosition.y, new String[]{"continue", "continue", "continuePress", "continuePress"}, this);
        continueButton.triggersGame = false;
        continueVisible = false;
        
        // Sound button
        soundButtonSkeleton = new SpineSkeleton(this, big_buttonsResources);
        soundButtonSkeleton.skeleton.setX(soundButtonPosition.x);
        soundButtonSkeleton.skeleton.setY(soundButtonPosition.y);
        soundButtonCollision = new CollisionSpine(soundButtonSkeleton.skeleton);
        if (PlayerProfile.isSfxEnabled()) {
            soundButtonSkeleton.setAnimation(soundOnIdleId, true);
        } else {
            soundButtonSkeleton.setAnimation(soundOffIdleId, true);
        }
        
        //music button
        musicButtonSkeleton = new SpineSkeleton(this, big_buttonsResources);
        musicButtonSkeleton.skeleton.setX(musicButtonPosition.x);
        musicButtonSkeleton.skeleton.setY(musicButtonPosition.y);
        musicButtonCollision = new CollisionSpine(musicButtonSkeleton.skeleton);
        if (PlayerProfile.isMusicEnabled()) {
            musicButtonSkeleton.setAnimation(musicOnIdleId, true);
        } else {
            musicButtonSkeleton.setAnimation(musicOffIdleId, true);
        }
        
        //starPanel
        starPanelBitmap = new Bitmap("Images/MetaLoop/starPanel.png");
        starBitmap = new Bitmap("Images/MetaLoop/star.png");

        // The label names the level after last unlocked minus one: a found level whose getId() is
        // 4 gives "Level 5", and no found level gives "Level 1". onPlayLevel repeats the same
        // lookup to start that level.
        Level latestLevelCleared = LevelInfo.findLevelById(LevelInfo.getLastLevelUnlocked() - 1);
        int levelNumber = latestLevelCleared!=null?latestLevelCleared.getId(): 0;
        levelLabel = "Level " + (levelNumber + 1);
        
        // Tutorial condition
        SkeletonResources tutorialSkeloResources = new SkeletonResources("Images/GameObjects/TutorialHand/", 1.0f);
        tutorialSkeleton = new SpineSkeleton(this, tutorialSkeloResources);
        tutorialCollision = new CollisionSpine(tutorialSkeleton.skeleton);
        tutorialSkeleton.setAnimation(TutorialHand2.arrowAnim, -1);
        tutorialSkeleton.skeleton.setX(taskButton.getX());
        tutorialSkeleton.skeleton.setY(taskButton.getY());
        tutorialSkeleton.updateFrame();
        
        // Same rule as at the end of star travel: the tutorial shows only for area index 1 with no
        // completed tasks.
        showTutorial = areaIndex == 1 && area.countCompletedTasks() == 0;
        
        //Star Travel
        SkeletonResources starTravelBitmap = new SkeletonResources("Images/MetaLoop/starTravel_skeleton/", 0.7f);
        starTravelSkeleton = new SpineSkeleton(this, starTravelBitmap);
        starTravelSkeleton.skeleton.setX(GameManager.worldWidth / 2);
        starTravelSkeleton.skeleton.setY(GameManager.worldHeight / 2);
        // When the view is constructed for star travel, the starTravel animation starts now, and
        // starTravelPlaying lowers the drawn star count until the animation event clears it.
        if (inStarTravel) {
            starTravelPlaying = true;
            starTravelSkeleton.setAnimation(starTravelId, 1);
            starTravelSkeleton.updateFrame();
        }
        
        // When resuming an area change, the close button becomes active and the first stored
        // animation starts its transition; advanceMetaAnimation then steps through the rest.
        if (resumingFromSave) {
            closeActive = true;
            animIndex = 0;
            if (metaAnims.size() > 0) {
                ((MetaLoopAnim) metaAnims.get(animIndex)).startTransitionTimer();
            }
        } else {
            updateTaskIcon(area);
        }

        // showLoading, set by openLoadingScreen, makes the new view open straight onto area select
        // with the menu in its area-select state.
        if (showLoading) {
            menuSkeleton.setAnimation(areaSelectId, true);
            setPendingScreen(areaSelectScreen);
        }
    }
    
    @Override
    public void deallocate() {
        playLevelNameBone = null;
        taskLevelNameBone = null;
        currentScreen = null;
        pendingScreen = null;

        instance = null;
        if (areaResources != null) {
            areaResources.dispose();
        }
        areaResources = null;
        metaAnims = null;
        int i = 0;
        while (entities != null && i < entities.size()) {
            Entity e = (Entity) entities.get(i);
            if (e != null) {
                e.deallocate();
            }
            i++;
        }
        entities = null;

        VFX.deallocateVFXPool();
        AdditiveVFX.deallocatePool();
        VFXTrail.deallocateVFXPool();
        SpriteVFX.deallocateVFXPool();

        if (mainSkeleton != null) {
            mainSkeleton.dispose();
        }
        mainSkeleton = null;
        currentScreen = null;
        if (taskListScreen != null) {
            taskListScreen.deallocate();
        }
        taskListScreen = null;
        if (nextAreaUnlockScreen != null) {
            nextAreaUnlockScreen.deallocate();
        }
        nextAreaUnlockScreen = null;
        if (areaCompleteScreen != null) {
            areaCompleteScreen.deallocate();
        }
        areaCompleteScreen = null;
        if (areaSelectScreen != null) {
            areaSelectScreen.deallocate();
        }
        areaSelectScreen = null;
        if (loadingSkeleton != null) {
            loadingSkeleton.dispose();
        }
        loadingSkeleton = null;
        visibleEntities = null;
        if (taskButton != null) {
            taskButton.deallocate();
        }
        taskButton = null;
        if (playButton != null) {
            playButton.deallocate();
        }
        playButton = null;
        if (closeButton != null) {
            closeButton.deallocate();
        }
        closeButton = null;
        if (starPanelBitmap != null) {
            starPanelBitmap.dispose();
        }
        starPanelBitmap = null;
        if (continueButton != null) {
            continueButton.deallocate();
        }
        continueButton = null;
        if (starBitmap != null) {
            starBitmap.dispose();
        }
        starBitmap = null;
        
        //menu uis
        if (menuSkeleton != null) {
            menuSkeleton.dispose();
        }
        menuSkeleton = null;
        if (tutorialSkeleton != null) {
            tutorialSkeleton.dispose();
        }
        tutorialSkeleton = null;
        tutorialCollision = null;
        
        if (loadingBitmap != null) {
            loadingBitmap.dispose();
        }
        loadingBitmap = null;
        if (loadingSkeleton != null) {
            loadingSkeleton.dispose();
        }
        loadingSkeleton = null;
        if (soundButtonSkeleton != null) {
            soundButtonSkeleton.dispose();
        }
        soundButtonSkeleton = null;
        soundButtonCollision = null;
        
        if (musicButtonSkeleton != null) {
            musicButtonSkeleton.dispose();
        }
        musicButtonSkeleton = null;
        musicButtonCollision = null;
        if (starTravelSkeleton != null) {
            starTravelSkeleton.dispose();
        }
        starTravelSkeleton = null;
        //deallocating  vfx bitmaps
        if(BitmapCacher.vfxSkeleton != null)
            BitmapCacher.vfxSkeleton.dispose();
        BitmapCacher.vfxSkeleton = null;
        if(BitmapCacher.additiveVfxSkeleton != null)
            BitmapCacher.additiveVfxSkeleton.dispose();
        BitmapCacher.additiveVfxSkeleton = null;
        if(BitmapCacher.levelClearVfxSkeleton != null)
            BitmapCacher.levelClearVfxSkeleton.dispose();
        BitmapCacher.levelClearVfxSkeleton = null;
    }
    
    /**
     * loading is set before the background task is submitted, so the handlers see the busy state
     * from the first frame. The loader skeleton plays its enter animation once, and its completion
     * switches it to the looping idle. If the load throws, the error is logged and loading stays
     * true.
     */
    public final void startLoadingScreen() {
        loading = true;
        SkeletonResources loadingBitmap = new SkeletonResources("Images/GUI/LoadingScreen", 0.68f);
        loadingSkeleton = new SpineSkeleton(this, loadingBitmap);
        loadingSkeleton.setAnimation(ScreenLoading.enterLoadingId, false);
        
        this.loadingBitmap = new Bitmap("Images/MetaLoop/loadingAreaView.png");
        
        Game.backgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    initAreaAsync(ViewMetaLoop.this);
                    setLoading(ViewMetaLoop.this, false);
                } catch (Exception e) {
                    e.printStackTrace();
                    PlatformService.logError("ViewMetaLoopError", e);
                }
            }
        });
    }
    
    /**
     * Resets the static state, then sets showLoading so the next view shows the area loading image
     * and opens area select; 532 is this class's own viewId.
     */
    public final void openLoadingScreen() {
        ViewMetaLoop.resetStates();
        showLoading = true;
        Game.pushView(532);
    }
    
    /**
     * Acts only while resumingFromSave is set. Each call moves to the next stored animation and
     * plays its transition: with 3 animations, the calls after startAreaChange play indexes 1 and
     * 2, and the third call reaches the end. If an area change is pending at that point, the flags
     * clear, and either the continue button appears because the current area index moved forward,
     * or the task icon and final-area flag are refreshed.
     */
    public void advanceMetaAnimation() {
        if (resumingFromSave) {
            animIndex++;
            if (animIndex < metaAnims.size()) {
                ((MetaLoopAnim) metaAnims.get(animIndex)).playTransition();
            } else {
                if (areaChangePending) {
                    resumingFromSave = false;
                    areaChangePending = false;
                    int newAreaIndex = MetaLoopJsonInfo.getCurrentAreaIndex();
                    if (newAreaIndex > areaIndex) {
                        continueVisible = true;
                    } else {
                        MetaLoopAreaInfo currentArea = MetaLoopJsonInfo.getArea(areaIndex);
                        updateTaskIcon(currentArea);
                        isFinalArea = MetaLoopJsonInfo.areAllCompleted();
                    }
                }
            }
        }
    }
    
    public void drawMenuButtons(PolygonSpriteBatch spriteBatch) {
        SpineSkeleton.render(spriteBatch, menuSkeleton.skeleton);
        menuCollision.paint(spriteBatch, Point.ZERO);
    }
    
    public void onGUIObjectDisabled(GUIObjectAnimated r) {
        return;
    }
    
    /**
     * Shows the profile's full star count; drawStarCount is called directly when star travel needs
     * a different number.
     */
    public void drawStarPanel(PolygonSpriteBatch spriteBatch) {
        drawStarCount(spriteBatch, PlayerProfile.getMetaLoopStars());
    }
    
    public void drawStarCount(PolygonSpriteBatch spriteBatch, int count) {
        // The panel is centered on world point (1190, 44), and the count is centered on the same
        // point at scale 0.8.
        Bitmap.drawBitmap(spriteBatch, starPanelBitmap, (1190 - starPanelBitmap.getWidth() * 1.0f / 2) * 1.0f, (44 - starPanelBitmap.getHeight() * 1.0f / 2) * 1.0f, 1.0f);
        Game.numberFont.drawCenteredScaled(spriteBatch, "" + count, 1190, 44, 0.8f);
        
    }
    
    /**
     * The labels are skipped for an inactive button, and the count badge appears only while
     * incomplete tasks remain.
     */
    public final void drawTaskButton(PolygonSpriteBatch spriteBatch) {
        if (taskButton != null) {
            taskButton.draw(spriteBatch);
            if (!taskButton.inactive) {
                Game.labelFont.drawCenteredScaled(spriteBatch, "Tasks", taskLevelNameBone.getWorldX(), taskLevelNameBone.getWorldY(), taskLevelNameBone.getWorldScaleX());
                if (taskCount > 0) {
                    Game.labelFont.drawCenteredScaled(spriteBatch, "" + taskCount, taskIconBone.getWorldX(), taskIconBone.getWorldY(), taskIconBone.getWorldScaleX());
                }
            }
        }
    }
    
    /**
     * Buttons are matched by reference. Pressing tasks during the tutorial hands the tutorial over
     * to the task list screen. Continue is honored only while continueVisible is set, and it
     * prepares the unlock screen with the area at the next index.
     */
    public void onGUIObjectPressed(GUIObjectAnimated guiObject) {
        if ((playButton != null && guiObject == playButton)) {
            onPlayLevel();
        } else if (taskButton != null && guiObject == taskButton) {
            setPendingScreen(taskListScreen);
            if (showTutorial) {
                taskListScreen.tutorialActive = true;
                showTutorial = false;
            }
        } else if (closeButton != null && guiObject == closeButton) {
            openLoadingScreen();
        } else if (continueVisible) {
            if (continueButton != null && guiObject == continueButton) {
                nextAreaUnlockScreen.setAreaInfo(MetaLoopJsonInfo. getArea(areaIndex + 1));
                setPendingScreen(nextAreaUnlockScreen);
                continueVisible = false;
            }
        }
        return;
    }
    
    public void drawTutorial(PolygonSpriteBatch spriteBatch) {
        // The dim rectangle extends 500 units past every edge of the world area, in black at alpha
        // 180.
        Bitmap.fillRect(spriteBatch, -500, -500, GameManager.worldWidth + 1000, GameManager.worldHeight + 1000, 0, 0, 0, 180);
        SpineSkeleton.render(spriteBatch, tutorialSkeleton.skeleton);
        tutorialCollision.paint(spriteBatch, Point.ZERO);
    }
    
    /**
     * Returns true when the tap hit one of the two menu boxes; the matching screen change waits
     * until the press animation completes.
     */
    public boolean handleMenuTap(int x, int y) {
        String name = menuCollision.getCollidedBoxName(x, y);
        if (name.equals("areaSelect_Box")) {
            menuSkeleton.setAnimation(areaSelectPressId, false);
            Game.playClickSound();
            return true;
        } else if (name.equals("levelSelect_Box")) {
            menuSkeleton.setAnimation(levelSelectPressId, false);
            Game.playClickSound();
            return true;
        }
        return false;
    }

    /**
     * Sorts the list in place by drawOrder with a Hoare-style quicksort that takes the middle
     * element as pivot; equal keys can be swapped, so the order among equal drawOrder values is
     * not kept. Trace for [3,1,2]: pivot 1, one swap gives [1,3,2]; recursing on 1..2 with pivot 3
     * gives [1,2,3]. Needs low <= high with both in range.
     */
    public void quickSortEntities(int low, int high, ArrayList a) {
        // The midpoint is written as an offset from low, which does not overflow the way (low +
        // high) / 2 could.
        int dividor = (high - low) / 2 + low;
        Entity pivot = (Entity) a.get(dividor);
        int i = low;
        int j = high;

        while (i <= j) {
            while (((Entity) a.get(i)).drawOrder < pivot.drawOrder) {
                i++;
            }
            while (((Entity) a.get(j)).drawOrder > pivot.drawOrder) {
                j--;
            }
            if (i <= j) {
                swapEntries(i, j, a);
                i++;
                j--;
            }
        }

        // Recursion
        if (low < j) {
            quickSortEntities(low, j, a);
        }
        if (i < high) {
            quickSortEntities(i, high, a);
        }
    }
    
    /**
     * Closes the task list at once, starts the task's animation transitions and marks the task
     * complete; onFrameStart opens the next screen once no animation is running.
     */
    public void onTaskSelected(MetaLoopTaskInfo task) {
        setPendingScreen(null);
        stopTaskAnims(task);
        task.setCompleted(true);
        taskCompletePending = true;
    }
    
    /**
     * Returns -1 while resuming, showing a screen or running task animations, and 0 otherwise.
     */
    public int getIdleState() {
        if (resumingFromSave || currentScreen != null || hasRunningAnimations()) {
            return -1;
        }
        return 0;
    }
    
    public final void sortVisibleEntities() {
        //sort visible
        if (visibleEntities.size() > 0) {
            quickSortEntities(0, visibleEntities.size() - 1, visibleEntities);
        }
    }

    /**
     * Same as openLoadingScreen but without showLoading, so the new view shows the animated loader
     * and then the plain main menu.
     */
    public void resetAndExit() {
        ViewMetaLoop.resetStates();
        Game.pushView(532);
    }

    /**
     * Starts either the bonus mission or the level found for last unlocked minus one (id 0 if none
     * is found), then pushes view 500.
     */
    public void onPlayLevel() {
        if (isBonusLevel) {
            LevelInfo.startBonusMission();
        } else {
            Level currentLevel = LevelInfo.findLevelById(LevelInfo.getLastLevelUnlocked() - 1);
            LevelInfo.startLevelById(currentLevel!=null?currentLevel.getId():0);
        }
        Game.pushView(500);
    }
    
    public void handleKeyHeld(int x, int y) {
    }

    /**
     * Swaps the entries in the wrapper's backing list through Collections.swap.
     */
    public final void swapEntries(int i, int j, ArrayList a) {
        Collections.swap(a.list, i, j);
    }
    
    @Override
    public void handleKeyPressed(int x, int y) {
        if (currentScreen != null) {
            currentScreen.keyPressed(x);
        }
    }
    
    /**
     * Counts incomplete tasks through the task list screen. The icon attachment is shown and the
     * button enabled only when at least one task remains; setting the attachment to null hides the
     * icon.
     */
    public void updateTaskIcon(MetaLoopAreaInfo area) {
        taskCount = taskListScreen.countIncompleteTasks(area);
        if (taskCount > 0) {
            taskButton.skeleton.skeleton.setAttachment("taskIcon", "taskIcon");
            taskButton.inactive = false;
        } else {
            //reset the bone to null
            taskButton.skeleton.skeleton.setAttachment("taskIcon", null);
            taskButton.inactive = true;
        }
    }
    
    /**
     * Scans metaAnims and returns true as soon as any animation reports isDone(); an empty list
     * returns false.
     */
    public final boolean hasRunningAnimations() {
        for (int i = 0; i < metaAnims.size(); i++) {
            MetaLoopAnim anim = (MetaLoopAnim) metaAnims.get(i);
            if (anim.isDone()) {
                return true;
            }
        }
        return false;
    }
    
    @Override
    public void handleKeyReleased(int x, int y) {
        if (currentScreen != null) {
            currentScreen.keyReleased(x);
        }
    }
    
    /**
     * Animations of incomplete tasks play their old idle and those of completed tasks their new
     * idle; while resuming, all play the old idle so the transitions can be replayed in order.
     */
    public final void updateAnimations() {
        for (int i = 0; i < metaAnims.size(); i++) {
            MetaLoopAnim anim = (MetaLoopAnim) metaAnims.get(i);
            if (resumingFromSave || !anim.animInfo.task.isCompleted()) {
                anim.playOldIdle();
            } else {
                anim.playNewIdle();
            }
            anim.update();
        }
    }
    
    /**
     * Works in two passes: all entities update first and removals follow, so each shouldRemove
     * check sees the state after every update this frame.
     */
    public final void updateEntities() {
        // Update all
        for (int i = 0; i < entities.size(); i++) {
            Entity entity = (Entity) entities.get(i);
            entity.updateEntity();
        }
        
        //only visible entities into separate array, remove entities which should be removed
        visibleEntities.clear();
        for (int i = 0; i < entities.size(); i++) {
            Entity entity = (Entity) entities.get(i);
            if (entity.shouldRemove()) {
                entity.destroy();
                // Decrementing i after removeAt keeps the element that slides into this slot from
                // being skipped.
                entities.removeAt(i);
                i--;
            } else {
                visibleEntities.add(entity);
            }
        }
        
        sortVisibleEntities();
    }

    /**
     * Queues a screen for the next swapPendingScreen. Passing null closes the current screen
     * immediately, calling onExit and clearing currentScreen, instead of waiting for a frame.
     */
    public void setPendingScreen(Screen screen) {
        pendingScreen = screen;
        if (pendingScreen == null) {
            if (currentScreen != null) {
                currentScreen.onExit();
                currentScreen = null;
            }
        }
    }

    /**
     * Sets resumingFromSave so that paintGui stops after the close button and the pointer handlers
     * skip the menu, puts every animation back to its old idle, then starts the first transition;
     * advanceMetaAnimation steps through the rest and finishes the change.
     */
    public void startAreaChange() {
        resumingFromSave = true;
        areaChangePending = true;
        updateAnimations();
        animIndex = 0;
        if (metaAnims.size() > 0) {
            ((MetaLoopAnim) metaAnims.get(animIndex)).startTransitionTimer();
        }
    }
}
