/*
 * Shows the task list of one meta-loop area as an animated panel: a title, a progress bar and
 * percentage, and one slab per incomplete task of the current group, each with a star cost and a
 * Do It button. Opening runs in a fixed order: onEnter picks the area and plays the panel's enter
 * animation, and only when that completes are slabs built by loadTaskSlabs and stacked by
 * layoutSlabs with staggered enter timers. A tap on Do It plays the slab's click animation. When
 * that completes, the slab either spends stars and parks itself in pendingSlab, which the next
 * update hands to the view, or raises a not-enough-stars popup that takes over input and drawing
 * until it exits. Touch drags feed a smoothed scroll speed that is damped every frame and zeroed
 * at the list bounds.
 */
package com.taltavik.newgameproject.screens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.cafe.TutorialHand2;
import com.taltavik.newgameproject.metaLoop.MetaLoopAreaInfo;
import com.taltavik.newgameproject.metaLoop.MetaLoopJsonInfo;
import com.taltavik.newgameproject.metaLoop.MetaLoopTaskInfo;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.views.ViewMetaLoop;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

/**
 * Screen that owns the panel skeleton, the popup skeleton and the slab list; it is the animation
 * listener for both of its skeletons, while each TaskSlab listens to its own.
 */
public class ScreenMLTaskList extends Screen {
    public ViewMetaLoop viewMetaLoop;
    /**
     * When set, the view's tutorial hand is played and pinned to the first slab's Do It bone, back
     * presses are ignored, and the first slab is redrawn above the overlay; a completed Do It
     * click clears it.
     */
    public boolean tutorialActive;

    //Assets
    public SkeletonResources taskSkeleton;
    /**
     * Panel skeleton; completion of its enter and exit animations drives slab loading and closing
     * the screen in animationStateCompleteOfSkeleton.
     */
    public SpineSkeleton taskPanelAnim;
    public CollisionSpine collision;
    /**
     * Top bone of the first slab and bottom bone of the last one, set by layoutSlabs; they stay
     * null until the panel's enter animation completes, and scroll damping skips its bound checks
     * until then.
     */
    public Bone firstSlabTop, lastSlabBottom;

    //Touch and scroll state
    public int activePointer;
    /**
     * Last y seen from the active pointer; each drag measures its delta from here.
     */
    public int lastTouchY;
    /**
     * Sum of the absolute smoothed scroll speed over one drag; a release after more than 10 counts
     * as a drag, not a tap.
     */
    public int dragDistance;
    /**
     * scrollTop and scrollBottom are refreshed from the panel's top and bottom bones on each
     * damping pass and are drawn as red lines in debug mode.
     */
    public float scrollSpeed, scrollTop, scrollBottom;

    public ArrayList<TaskSlab> slabs;
    /**
     * Set from inside a slab's animation callback and consumed in update, not acted on inside the
     * callback.
     */
    public TaskSlab pendingSlab; //slab whose task gets completed on the next update
    public MetaLoopAreaInfo area;

    // Bones of the task panel
    public Bone areaNameBone, progressLabelBone, progressBarBone, top, bottom;

    /**
     * Slabs are not created here because the area is only chosen in onEnter.
     */
    public ScreenMLTaskList(int screenX, String name, ViewMetaLoop view) {
        super(screenX, view); this.name = name;
        this.viewMetaLoop = view;

        // Task Panel (Title, progressBar etc)
        taskSkeleton = new SkeletonResources("Images/MetaLoop/taskPanel_skeleton", 0.67f);
        taskPanelAnim = new SpineSkeleton(this, taskSkeleton);
        // After this, taskSkeleton is reassigned to the slab resources that every TaskSlab shares;
        // the panel keeps its own SpineSkeleton built from the earlier resources.
        collision = new CollisionSpine(taskPanelAnim.skeleton);

        // Task Slab Skeleton
        taskSkeleton = new SkeletonResources("Images/MetaLoop/taskTab_skeleton", 0.67f);

        //Bones of the task panel
        areaNameBone = taskPanelAnim.skeleton.findBone("areaName");
        progressLabelBone = taskPanelAnim.skeleton.findBone("areaProgress");
        progressBarBone = taskPanelAnim.skeleton.findBone("barFill");
        top = taskPanelAnim.skeleton.findBone("top");
        bottom = taskPanelAnim.skeleton.findBone("bottom");
        percentageBone = taskPanelAnim.skeleton.findBone("percentage");

        //Init Not enough stars
        SkeletonResources sr = new SkeletonResources("Images/MetaLoop/notEnoughStars_skeleton", 0.64f);
        notEnoughStarsAnim = new SpineSkeleton(this, sr);
        notEnoughStarsCollision = new CollisionSpine(notEnoughStarsAnim.skeleton);
        requiredStarsBone = notEnoughStarsAnim.skeleton.findBone("starCount");
        // While hidden, the popup skeleton is neither updated nor drawn.
        notEnoughStarsShowing = false;
    }

    ////Slab scroll
    public float scrollDamping = 0.1f; //scroll deceleration

    @Override
    public void keyPressed(int i) {
    }

    @Override
    public void deallocate() {
        // taskSkeleton holds the slab resources shared by all slabs, so it is disposed once here;
        // TaskSlab.deallocate disposes only each slab's own skeleton and icon.
        if (taskSkeleton != null) taskSkeleton.dispose();
        taskSkeleton = null;
        viewMetaLoop = null;
        if (taskPanelAnim != null) taskPanelAnim.dispose();
        taskPanelAnim = null;
        collision = null;
        firstSlabTop = lastSlabBottom = null;
        if (slabs != null) {
            for (int i = 0; i < slabs.size(); i++) {
                TaskSlab slab = slabs.get(i);
                if (slab != null) slab.deallocate();
            }
        }
        slabs = null;
        pendingSlab = null;
        area = null;
        areaNameBone = progressLabelBone = progressBarBone = top = bottom = null;
        if (addStarButton != null) {addStarButton.deallocate(); addStarButton = null;}

        //notEnoughStars
        if (notEnoughStarsAnim != null)  notEnoughStarsAnim.dispose();
        notEnoughStarsAnim = null;
        notEnoughStarsCollision = null;
        requiredStarsBone = null;
        percentageBone = null;
        notEnoughStarsShowing = false;
    }

    @Override
    public void onExit() {
        // Relies on onEnter having set area.
        viewMetaLoop.updateTaskIcon(area);
    }


    @Override
    public void pointerMoved(int x, int y) {
    }

    public void refresh() {
    }

    @Override
    public void keyReleased(int id) {
    }

    @Override
    public void animationStateCompleteOfSkeleton(int id) {
        // While the popup is up, completions are read as popup states and the method returns
        // early, so panel states are not handled then.
        if(notEnoughStarsShowing) {
            if(id == NOT_ENOUGH_STARS_ENTER) {
                notEnoughStarsAnim.setAnimation(NOT_ENOUGH_STARS_IDLE, true);
            }
            // Finishing the press animation hides the popup and starts a level through the view;
            // finishing exit only hides it.
            if(id == NOT_ENOUGH_STARS_PRESS) {
                notEnoughStarsShowing = false;
                viewMetaLoop.onPlayLevel();
            } else if(id == NOT_ENOUGH_STARS_EXIT) {
                notEnoughStarsShowing = false;
            }
            return;
        }
        // Slabs are loaded and laid out only once the panel has finished entering, so the list
        // never shows during the enter animation.
        if (id == ENTER) {
            taskPanelAnim.setAnimation(IDLE, true);
            loadTaskSlabs();
            layoutSlabs();
        } else if (id == EXIT) {
            taskPanelAnim.setAnimation(IDLE, true);
            viewMetaLoop.setPendingScreen(null);
        }
    }

    @Override
    public void onEnter() {
        // One frame is applied at once so bone positions are valid before the first update.
        taskPanelAnim.setAnimation(ENTER, false);
        taskPanelAnim.updateFrame();
        // Slabs left from an earlier visit are freed before a fresh empty list replaces them; new
        // slabs arrive only after the enter animation completes.
        if (slabs != null) {
            for (int i = 0; i < slabs.size(); i++) {
                TaskSlab old = slabs.get(i);
                if (old != null) old.deallocate();
            }
        }
        slabs = new ArrayList<>();
        // -999 marks that no pointer is tracking a drag.
        activePointer = -999;
        area = MetaLoopJsonInfo.getArea(viewMetaLoop.areaIndex);
        // Cleared on each visit, then recreated only in debug or test builds, with a box 10 pixels
        // wider and taller than its label.
        addStarButton = null;
        // Debug button that grants a star
        if (Debug.debugMode || Game.isTestBuild) {
            // The button is placed at 25% of worldWidth and 5% of worldHeight. With worldWidth 1280,
            // x is 320.
            addStarButton = GUIObject.fromText(567, "ADD STAR",
                    (int) (GameManager.worldWidth * 0.25f), (int) (GameManager.worldHeight * 0.05f),
                    Bitmap.defaultFont.getStringWidth("ADD STAR") + 10, Bitmap.defaultFont.getHeight() + 10);
        }
        // Shows the area's own item on the panel by swapping the attachment in the item slot.
        taskPanelAnim.skeleton.setAttachment("item", area.attachment);
        if (tutorialActive) {
            viewMetaLoop.tutorialSkeleton.playAnimation(TutorialHand2.TAP_ANIMATION, -1);
        }
    }

    /**
     * Returns the number of incomplete tasks in the category of the
     * first incomplete task of the given area.
     */
    public int countIncompleteTasks(MetaLoopAreaInfo area) {
        // Takes the group of the first incomplete task in list order; e.g. tasks A (done, group
        // g1), B (open, g1), C (open, g2) pick g1 and return 1. If every task is done the group
        // stays the empty string, and a null group list yields 0.
        ArrayList<MetaLoopTaskInfo> tasks = area.getAllTasks();
        String category = "";
        for (int i = 0; i < tasks.size(); i++) {
            MetaLoopTaskInfo t = tasks.get(i);
            if (!t.isCompleted()) {
                category = t.groupName;
                break;
            }
        }
        ArrayList<MetaLoopTaskInfo> categoryTasks = area.getTasksForGroup(category);
        int remaining = 0;
        if (categoryTasks != null) {
            for (int i = 0; i < categoryTasks.size(); i++) {
                if (!categoryTasks.get(i).isCompleted()) remaining++;
            }
        }
        return remaining;
    }


    /////Not enough stars popup
    public SpineSkeleton notEnoughStarsAnim;
    public CollisionSpine notEnoughStarsCollision;
    /**
     * Popup animation ids hashed from state names and compared with the popup skeleton's current
     * animation and completion ids.
     */
    public static final int NOT_ENOUGH_STARS_ENTER = PlatformService.hashString("notEnoughStars_enter");
    public static final int NOT_ENOUGH_STARS_IDLE = PlatformService.hashString("notEnoughStars_idle") ;
    public static final int NOT_ENOUGH_STARS_PRESS = PlatformService.hashString("notEnoughStars_press") ;
    public static final int NOT_ENOUGH_STARS_EXIT = PlatformService.hashString("notEnoughStars_exit");
    public Bone requiredStarsBone;
    /**
     * Star cost shown on the popup, stored as text when a slab cannot afford its task.
     */
    public String starCountText;
    public boolean notEnoughStarsShowing;

    // ── Task panel animation states ───────────────────────────────────────────
    public static final int ENTER  = PlatformService.hashString("enter");
    public static final int IDLE  = PlatformService.hashString("idle");
    public static final int EXIT  = PlatformService.hashString("exit");

    // ── Slab animation states ─────────────────────────────────────────────────
    public static final int BLANK  = PlatformService.hashString("blank");
    /**
     * SLAB_ENTER, SLAB_EXIT and SLAB_IDLE hash the same names as ENTER, EXIT and IDLE, so each
     * pair holds equal values; TaskSlab mixes them, starting enter with ENTER and checking its
     * completion with SLAB_ENTER.
     */
    public static final int SLAB_ENTER   = PlatformService.hashString("enter");
    public static final int SLAB_EXIT   = PlatformService.hashString("exit");
    public static final int SLAB_IDLE    = PlatformService.hashString("idle");
    public static final int DO_IT_CLICK   = PlatformService.hashString("doItClick");

    // ── Layout
    private static final float SLAB_TOP_PAD    = 0.1f;   // enter delay of the first slab
    /**
     * The pad above is a timer duration, not a distance: layoutSlabs adds 0.1 per slab, so delays
     * run 0.1, 0.2, 0.3. The gap is placed between a slab's bottom bone and the next slab's half
     * height.
     */
    private static final float SLAB_GAP        = 10f;    // pixel gap between slabs

    /**
     * Debug or test build button; each tap on it grants one meta-loop star.
     */
    public GUIObject addStarButton;

    public Bone percentageBone;


    @Override
    public void update() {
        // slabs is null before the first onEnter and after deallocate.
        if (slabs == null) return;
        applyScrollDamping();
        // Slabs are recentred on x every frame; only their y comes from layoutSlabs.
        for (int i = 0; i < slabs.size(); i++) {
            slabs.get(i).setX(GameManager.worldWidth / 2);
        }
        for (int i = 0; i < slabs.size(); i++) {
            // Each call also ticks the slab's enter timer, so the staggered enter animations start
            // from here.
            slabs.get(i).updateLayout();
        }
        // The selection reaches the view on the frame after the click completes, outside the
        // slab's animation callback.
        if (pendingSlab != null) {
            viewMetaLoop.onTaskSelected(pendingSlab.taskInfo);
            pendingSlab = null;
        }

        // ── Task panel
        float progressItoF = (float) area.countCompletedTasks() / (float) area.getTaskCount();
        progressBarBone.setScaleX(progressItoF);
        taskPanelAnim.skeleton.setX(GameManager.worldWidth / 2);
        taskPanelAnim.skeleton.setY(GameManager.worldHeight / 2);
        taskPanelAnim.updateFrame();
        collision.update();

        // ── Not enough stars
        if(notEnoughStarsShowing) {
            notEnoughStarsAnim.skeleton.setX(GameManager.worldWidth / 2);
            notEnoughStarsAnim.skeleton.setY(GameManager.worldHeight / 2);
            notEnoughStarsAnim.updateFrame();
            notEnoughStarsCollision.update();
        }

        // The tutorial hand follows the first slab's Do It bone each frame.
        if (tutorialActive && slabs.size() > 0) {
            TaskSlab firstSlab = slabs.get(0);
            viewMetaLoop.setTutorialPosition(firstSlab.doItBone.getWorldX(), firstSlab.doItBone.getWorldY());
        }
    }

    @Override
    public void onPause() {
    }

    @Override
    public void pointerDragged(int pointer, int x, int y) {
        // Only the pointer that started the press scrolls; other pointers are ignored.
        if (activePointer == pointer) {
            float delta = y - lastTouchY;
            // Speed moves halfway toward the new delta: from 0, a 20 pixel move gives 10, and a
            // second 20 gives 15.
            scrollSpeed = Utility.lerp(scrollSpeed, delta, 0.5f);
            lastTouchY = y;
            // Speeds above 100 still drive scrolling but are not added to dragDistance.
            if (scrollSpeed > 100) return;
            dragDistance += (int) Math.abs(scrollSpeed);
        }
    }

    @Override
    public void pointerPressed(int pointer, int x, int y) {
        // Touches are not tracked while the popup is up; its buttons react on release.
        if(notEnoughStarsShowing) return;
        activePointer = pointer;
        lastTouchY = y;
        dragDistance = 0;
        scrollSpeed  = 0;
    }

    @Override
    public void pointerReleased(int pointer, int x, int y) {
        if(notEnoughStarsShowing) {
            String touchedBox = notEnoughStarsCollision.getCollidedBoxName(x, y);
            // Popup buttons respond only once it idles, so taps during its enter, press or exit
            // are dropped.
            if(notEnoughStarsAnim.currentAnimation == NOT_ENOUGH_STARS_IDLE && touchedBox.equals("playBox")) notEnoughStarsAnim.setAnimation(NOT_ENOUGH_STARS_PRESS, false);
            else if(notEnoughStarsAnim.currentAnimation == NOT_ENOUGH_STARS_IDLE && touchedBox.equals("closeBox")) notEnoughStarsAnim.setAnimation(NOT_ENOUGH_STARS_EXIT, false);
            return;
        }
        // A release from the tracked pointer ends the drag, and past 10 it is not a tap; a release
        // from another pointer skips this check and is treated as a tap.
        if (activePointer == pointer) {
            activePointer = -999;
            if (dragDistance > 10) {
                return;
            }
        }
        if (slabs == null) return;

        // The first slab whose Do It box is hit takes the tap and nothing else is checked.
        for (int i = 0; i < slabs.size(); i++) {
            TaskSlab slab = slabs.get(i);
            if (slab.isDoItTouched(x, y)) {
                slab.playDoItPress();
                return;
            }
        }
        // Close works only from panel idle, so taps during enter or exit do nothing.
        if (taskPanelAnim.currentAnimation == IDLE && collision.getCollidedBoxName(x, y).equals("close_box")) {
            taskPanelAnim.setAnimation(EXIT, false);
        }

        if(addStarButton != null && addStarButton.containsPoint(x, y)) {
            PlayerProfile.addMetaLoopStars(1);
        }
    }

    @Override
    public void onResume() {
    }

    public void keyTyped(String key) {
    }

    public void multiKeyEvent(int hashKey, int keyStatus, String[] keys) {
    }

    @Override
    public void onBackPressed() {
        // Back is ignored during the tutorial.
        if (tutorialActive) return;
        if(notEnoughStarsShowing) {
            notEnoughStarsAnim.setAnimation(NOT_ENOUGH_STARS_EXIT, false);
        } else {
            // Exit starts only from idle, so repeated presses do not restart it.
            if (taskPanelAnim.currentAnimation == IDLE) {
                taskPanelAnim.setAnimation(EXIT, false);
            }
        }
    }

    @Override
    public void paintBackground(PolygonSpriteBatch bg) {
    }

    @Override
    public void paint(PolygonSpriteBatch batch) {
        viewMetaLoop.paintGui(batch);
        // Dims everything the view drew with black at alpha 180, padded 500 past each edge.
        Bitmap.fillRect(batch, -500, -500, GameManager.worldWidth + 1000, GameManager.worldHeight + 1000, 0, 0, 0, 180);
        if (slabs == null) return;

        // ── Not enough stars
        if (notEnoughStarsShowing) {
            // While the popup shows, only it and its cost text are drawn over the dimmer; the
            // panel and slabs are skipped.
            SpineSkeleton.render(batch, notEnoughStarsAnim.skeleton);
            notEnoughStarsCollision.paint(batch, Point.ZERO);
            Game.notEnoughStarsFont.draw(batch, starCountText, requiredStarsBone.getWorldX(), requiredStarsBone.getWorldY(), requiredStarsBone.getWorldScaleX());
            return;
        }

        // ── Task panel
        SpineSkeleton.render(batch, taskPanelAnim.skeleton);
        collision.paint(batch, Point.ZERO);
        Game.areaNameFont.draw(batch, area.displayName, areaNameBone.getWorldX(), areaNameBone.getWorldY(), areaNameBone.getWorldScaleX());
        // The integer percent truncates: 5 of 12 gives 500 / 12 = 41.67, drawn as 41%.
        int percent = (int) ((float) (area.countCompletedTasks() * 100) / area.getTaskCount());
        Game.smallFont.draw(batch, percent + "%", percentageBone.getWorldX(), percentageBone.getWorldY(), percentageBone.getWorldScaleX());

        // Slabs are drawn only while the panel idles, so they are hidden during its enter and
        // exit.
        if (taskPanelAnim.currentAnimation == IDLE) {
            for (int i = 0; i < slabs.size(); i++) {
                TaskSlab slab = slabs.get(i);
                slab.render(batch);
                if (Debug.debugMode) {
                    Bitmap.drawString(batch, "" + (i + 1), slab.position.x, slab.position.y);
                }
            }
        }

        // ── Scroll bounds
        if (Debug.debugMode) {
            if (firstSlabTop != null && lastSlabBottom != null) {
                Bitmap.drawPoint(batch, firstSlabTop.getWorldX(), firstSlabTop.getWorldY());
                Bitmap.drawPoint(batch, lastSlabBottom.getWorldX(), lastSlabBottom.getWorldY());
                Bitmap.fillRect(batch, 0f, scrollTop, GameManager.worldWidth, 2f, 255, 0, 0, 255);
                Bitmap.fillRect(batch, 0f, scrollBottom, GameManager.worldWidth, 2f, 255, 0, 0, 255);
            }
        }
        // The view's overlay is drawn over the list, then the debug button above it.
        viewMetaLoop.paintOverlay(batch);
        if (addStarButton != null) {
            addStarButton.draw(batch);
        }

        // ── Tutorial: first slab drawn above the overlay
        if (tutorialActive && taskPanelAnim.currentAnimation == IDLE) {
            // The first slab is drawn a second time above the overlay; the tutorial graphic goes
            // under it only while that slab idles or clicks, and the overlay is painted again
            // afterwards.
            if (slabs != null && slabs.size() > 0) {
                TaskSlab firstSlab = slabs.get(0);
                int state = firstSlab.skeleton.currentAnimation;
                if (state == SLAB_IDLE || state == DO_IT_CLICK) {
                    viewMetaLoop.drawTutorial(batch);
                }
                firstSlab.render(batch);
            }
            viewMetaLoop.paintOverlay(batch);
        }
    }

    /**
     * Damps the scroll speed each frame and stops it
     * once the list reaches its first or last slab.
     */
    public final void applyScrollDamping() {
        // Speed decays 10% toward zero each frame, e.g. 10, 9, 8.1; this runs before the null
        // check, so decay happens even before layout.
        scrollSpeed = Utility.lerp(scrollSpeed, 0f, scrollDamping);
        float offset = scrollSpeed;
        if (firstSlabTop == null || lastSlabBottom == null) return;
        float firstTop = firstSlabTop.getWorldY();
        float lastBot = lastSlabBottom.getWorldY();

        //bounds
        scrollTop = top.getWorldY();
        scrollBottom = bottom.getWorldY();

        // A non-negative offset stops once the first slab's top would reach scrollTop, a
        // non-positive one once the last slab's bottom would reach scrollBottom; an offset of
        // exactly 0 passes a sign test on either side, and the next check returns for it anyway.
        if(offset >= 0 && firstTop+offset>=scrollTop || offset <=0 && lastBot+offset<=scrollBottom) {
            scrollSpeed = 0f;
            return;
        }
        if(offset == 0) return;
        applyScroll(offset);
    }
    public final void applyScroll(float delta) {
        for(int i=0; i< slabs.size(); i++) {
            TaskSlab slab = slabs.get(i);
        }
    }

    /**
     * Lays out slabs TOP → BOTTOM using each slab's measured height,
     * staggers their enter animations, then sets firstSlabTop / lastSlabBottom.
     */
    public final void layoutSlabs() {
        // Stacks slabs from the panel's top bone in list order.
        float topLimit = top.getWorldY();
        float offsetX = SLAB_TOP_PAD;

        for (int i = 0; i < slabs.size(); i++) {
            TaskSlab slab = slabs.get(i);
            // Height is measured from each slab's own bones while the slab is still in the blank
            // pose set at construction.
            float w = slab.bottom.getWorldY() - slab.top.getWorldY();
            if (i == 0) {
                slab.startTimer(offsetX);
                slab.setY(w/2 + topLimit);
                // Updating right after setY moves the bones, so the next slab reads this slab's
                // new bottom.
                slab.updateLayout();
            } else {
                TaskSlab prev = slabs.get(i - 1);
                float prevBot = prev.bottom.getWorldY();
                // Example: prevBot 720 and height 120 put the next centre at 720 + 10 + 60 = 790.
                float y = prevBot + SLAB_GAP + w / 2;
                slab.startTimer(offsetX);
                slab.setY(y);
                slab.updateLayout();
            }
            if(i==0) firstSlabTop = slab.top;
            if(i==slabs.size()-1) lastSlabBottom = slab.bottom;
            offsetX+=0.1f;
        }
        // Each slab gets two more layout passes, and each pass also ticks its enter timer.
        for(int i=0; i<slabs.size(); i++) {
            TaskSlab slab = slabs.get(i);
            slab.updateLayout();
            slab.updateLayout();
        }
    }

    // ── loading task ─────────────────────────────────────────────
    public final void loadTaskSlabs() {
        // Same group pick as countIncompleteTasks, so the number of slabs matches its result.
        ArrayList<MetaLoopTaskInfo> list = area.getAllTasks();
        String category = "";
        for(int i=0; i< list.size(); i++) {
            if(list.get(i).isCompleted()) continue;
            category = list.get(i).groupName;
            break;
        }
        ArrayList<MetaLoopTaskInfo> tasks = area.getTasksForGroup(category);
        // A null group list leaves the slab list empty.
        if (tasks == null) return;
        for (int i = 0; i < tasks.size(); i++) {
            MetaLoopTaskInfo t = tasks.get(i);
            if (t.isCompleted()) continue;
            // Every slab shares the slab skeleton resources held in taskSkeleton.
            TaskSlab f = new TaskSlab(t, taskSkeleton);
            this.slabs.add(f);
        }
    }

    // ── Slab inner class ──────────────────────────────────────────────────────
    public class TaskSlab implements AnimationEventListener {

        /**
         * The slab's own skeleton, with this slab as listener; disposed in deallocate.
         */
        public SpineSkeleton skeleton;
        public CollisionSpine collision;
        public MetaLoopTaskInfo taskInfo;

        /**
         * Centre of the slab, set by setX and setY and reapplied to the skeleton on each
         * updateLayout.
         */
        public Point position;
        public Bone itemBone, nameBone, doItBone, starCountBone;
        public Bone top, bottom;
        public Bitmap icon;
        /**
         * True until the enter timer fires; render draws nothing while hidden.
         */
        public boolean hidden;

        /**
         * Delay before this slab's enter animation, reset by startTimer in layoutSlabs.
         */
        public Timer animTimer;

        /**
         * Needs the outer area to be set, since the icon path is built from area.path and the
         * task's icon name.
         */
        public TaskSlab(MetaLoopTaskInfo taskInfo, SkeletonResources skeletonResources) {
            super();
            this.taskInfo = taskInfo;
            this.skeleton = new SpineSkeleton(this, skeletonResources);
            // The looping blank pose keeps the slab empty until its timer starts enter; the frame
            // update below gives its bones positions for layoutSlabs to measure.
            this.skeleton.setAnimation(BLANK, true);
            this.collision = new CollisionSpine(skeleton.skeleton);
            this.itemBone = skeleton.skeleton.findBone("item");
            this.nameBone = skeleton.skeleton.findBone("name");
            this.doItBone = skeleton.skeleton.findBone("doIt");
            this.starCountBone = skeleton.skeleton.findBone("starCount");
            this.top = skeleton.skeleton.findBone("top");
            this.bottom = skeleton.skeleton.findBone("bottom");
            skeleton.updateFrame();
            this.position = new Point();
            this.icon = new Bitmap("Images/MetaLoop/areas/"+area.path+"/icons/"+taskInfo.icon);
            hidden = true;
            animTimer = new Timer(0.1f);
        }

        public void setX(float x) {
            this.position.x = x;
            skeleton.skeleton.setX(x);
        }

        public void setY(float y) {
            this.position.y = y;
            skeleton.skeleton.setY(y);
        }
        /**
         * Sets the delay and starts counting; updateLayout checks it on each call.
         */
        public void startTimer(float d) {
            animTimer.setDuration(d);
            animTimer.start();
        }

        public void updateLayout() {
            // Once the delay elapses, enter starts, the slab becomes visible and the timer stops,
            // so enter is started only once.
            if(animTimer.tick()) {
                skeleton.setAnimation(ENTER, false);
                skeleton.updateFrame();
                hidden = false;
                animTimer.stop();
            }
            // Position is reapplied on every call, then the frame and collision boxes follow it.
            skeleton.skeleton.setX(this.position.x);
            skeleton.skeleton.setY(this.position.y);
            skeleton.updateFrame();
            collision.update();
        }

        public void render(PolygonSpriteBatch polygonSpriteBatch) {
            if(hidden) return;
            // The skeleton already sits at the slab's position, so it renders with a zero offset.
            Point renderingPoint = Point.ZERO;
            SpineSkeleton.render(polygonSpriteBatch, skeleton.skeleton, renderingPoint);
            collision.paint(polygonSpriteBatch, renderingPoint);
            // Texts and icon appear only in idle or click, not during enter.
            if (skeleton.currentAnimation == IDLE || skeleton.currentAnimation == DO_IT_CLICK) {
                Game.smallFont.draw(polygonSpriteBatch, taskInfo.cost + "", starCountBone.getWorldX(), starCountBone.getWorldY(), starCountBone.getWorldScaleX());
                Game.smallFont.draw(polygonSpriteBatch, "Do It", doItBone.getWorldX(), doItBone.getWorldY(), doItBone.getWorldScaleX());
                Game.taskNameFont.drawWrapped(polygonSpriteBatch, taskInfo.message, nameBone.getWorldX(), nameBone.getWorldY(), nameBone.getWorldScaleX());

                // Centres the icon on the item bone: a 64 pixel wide icon at scale 0.5 starts 16
                // pixels left of the bone.
                Bitmap.drawBitmap(
                    polygonSpriteBatch,
                    icon,
                    itemBone.getWorldX() - icon.getWidth() * itemBone.getWorldScaleX() / 2,
                    itemBone.getWorldY() - icon.getHeight() * itemBone.getWorldScaleY() / 2,
                    itemBone.getWorldScaleX()
                );
            }
        }
        @Override
        public void animationEventOfSkeleton(int key, float partDeltaTime, String eventName) {
        }

        @Override
        public void animationStateCompleteOfSkeleton(int key) {
            // After enter the slab idles and accepts Do It taps.
            if(key == getEnterState()) {
                skeleton.setAnimation(getIdleState(), true);
            } else if(key == getDoItClickState()) {
                // The tutorial ends at the first completed click, whatever the outcome.
                tutorialActive = false;
                skeleton.setAnimation(getIdleState(), true);
                int starCost = taskInfo.cost;
                // Cost 3 with 5 stars spends 3 and queues the slab; with 2 stars the popup opens
                // showing 3.
                if (starCost <= PlayerProfile.getMetaLoopStars()) {
                    PlayerProfile.spendMetaLoopStars(starCost);
                    ScreenMLTaskList.setPendingSlab(ScreenMLTaskList.this, this);
                    // Reported after spending, so metaloopCurrency carries the remaining balance.
                    reportCompletion();
                } else {
                    ScreenMLTaskList.setNotEnoughStarsShowing(ScreenMLTaskList.this, true);
                    ScreenMLTaskList.setStarCountText(ScreenMLTaskList.this, starCost + "");
                    ScreenMLTaskList.getNotEnoughStarsSkeleton(ScreenMLTaskList.this).setAnimation(getNotEnoughStarsEnterState(), false);
                }
            }
        }

        public final void reportCompletion() {
            // Exceptions are printed and swallowed, so an analytics failure does not stop task
            // completion.
            try {
                DictionaryKeyValue eventParams = new DictionaryKeyValue();
                String currentCurrency = ScoreManager.getTotalCoins() + "";
                eventParams.put("currency", currentCurrency);
                eventParams.put("unlockedLevel", LevelInfo.getLastLevelUnlocked());
                eventParams.put("metaloopCurrency", PlayerProfile.getMetaLoopStars() + "");
                eventParams.put("metaloopArea", ScreenMLTaskList.getArea(ScreenMLTaskList.this).areaName);
                eventParams.put("metaloopTask", taskInfo.jsonName);

                String sceneID = "MetaLoop_Complete_Task";
                AnalyticsManager.logEvent(sceneID, eventParams, false);
            } catch (Exception e) {
                Debug.print("Error While Creating Analytics Level clear Event");
            }
        }

        @Override
        public void animationInterruptedOfSkeleton(int animationTrack, int animationLoopCount) {
        }

        /**
         * Only idle slabs hit-test, so taps during enter or click are ignored.
         */
        public boolean isDoItTouched(float px, float py) {
            return skeleton.currentAnimation==getIdleState() && collision.getCollidedBoxName(px, py).equals("doItButtonBox");
        }
        public void playDoItPress() {
            skeleton.setAnimation(getDoItClickState(), false);
        }

        /**
         * Frees only this slab's skeleton and icon; the shared skeleton resources stay with the
         * screen.
         */
        public void deallocate() {
            itemBone = null;
            nameBone = null;
            doItBone = null;
            starCountBone = null;
            top = null;
            bottom = null;
            if (skeleton != null) skeleton.dispose();
            skeleton = null;
            collision = null;
            if(icon != null) icon.dispose();
            icon = null;
            taskInfo = null;
        }
    }

    /////Misc

    public static int getNotEnoughStarsEnterState() {
        return NOT_ENOUGH_STARS_ENTER;
    }

    /**
     * These static helpers let TaskSlab read and set screen state through an explicit instance.
     */
    public static SpineSkeleton getNotEnoughStarsSkeleton(ScreenMLTaskList instance) {
        return instance.notEnoughStarsAnim;
    }

    public static int getBlankState() {
        return BLANK;
    }

    public static MetaLoopAreaInfo getArea(ScreenMLTaskList instance) {
        return instance.area;
    }

    public static int getEnterState() {
        return SLAB_ENTER;
    }

    public static int getIdleState() {
        return SLAB_IDLE;
    }

    public static int getDoItClickState() {
        return DO_IT_CLICK;
    }

    /**
     * The setters return the value they store.
     */
    public static TaskSlab setPendingSlab(ScreenMLTaskList instance, TaskSlab pendingSlab) {
        instance.pendingSlab = pendingSlab;
        return pendingSlab;
    }

    public static boolean setNotEnoughStarsShowing(ScreenMLTaskList instance, boolean isNotEnoughStars) {
        instance.notEnoughStarsShowing = isNotEnoughStars;
        return isNotEnoughStars;
    }

    public static String setStarCountText(ScreenMLTaskList instance, String starCountText) {
        instance.starCountText = starCountText;
        return starCountText;
    }
}
