/*
 * Shows one level's leaderboard as a scrolling column of 20 rank panels plus a separate panel for
 * the player, and loads the rows over the network. buildPanels lays out the panels and calls
 * refreshScores, which either starts a worker thread (run, then postScores, then the request
 * callback) or, when offline, reuses the stored response text. applyScores hands parsing to the
 * render thread, where parseScores fills panels in order. The loading, loaded and loadFailed flags
 * choose what paint shows. update recomputes the visible range each frame from panels holding a
 * positive score. setLevel must come before buildPanels, and buildPanels before update or paint,
 * because userPanel is created there.
 */
package com.taltavik.newgameproject.views;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.Game;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.Storage;

public class ScreenLeaderboardSubSet extends Screen implements Runnable {
    public static final int idleAnimation= PlatformService.hashString("idle");
    public static final int backAnimation=PlatformService.hashString("back");
    public static final int enterAnimation=PlatformService.hashString("enter");
    public static final int closeAnimation=PlatformService.hashString("close");
    /**
     * Raw text of the last server response, shared by every instance; the offline path of
     * refreshScores parses it again.
     */
    public static String responseData="";
    public static boolean online=true;
    private final int BUTTON_COUNT = 20;
    public ArrayList panels;
    public SkeletonResources tabResources;
    public LeaderBoardPanel userPanel;
    public boolean active;
    /**
     * -999 means no pointer is captured; only the captured pointer scrolls the list.
     */
    public int dragId = -999;
    /**
     * Sum of the absolute scroll speeds during the current press; pointerReleased treats more than
     * 10 as a scroll rather than a tap.
     */
    public int dragDistance;
    public int dragStartY;
    public int userRank;
    public int currentLevel;
    public float scrollDamping = 0.1f;
    public float scrollVelocity = 0.0f;
    /**
     * Both stay -1 until at least one panel holds a positive score; -1 means there are no rows to
     * scroll, tap or paint.
     */
    public int firstVisible = -1;
    public int lastVisible = -1;
    public int selectedIndex = -1;
    public boolean loadFailed, loaded, loading;
    public SpineSkeleton screenSkeleton;
    public String scoreSubmitData;
    public float listStartY;
    public boolean initialized;
    public GameFont levelFont;
    public Bone levelNameBone;
    public Bitmap background;
    public CollisionSpine collision;
    /**
     * Reset to a new list each time a screen is constructed, so every instance shares the most
     * recent one.
     */
    public static ArrayList allEntries;
    //For LevelRank Screen
    public ScreenLeaderboardSubSet(int s, GameView p) {
        super(s, p);
        SkeletonResources tabButtonsResources = new SkeletonResources("Images/GUI/leaderboard/levelRank/screenPanel_skeleton", 0.55f);
        // The frame skeleton is centred horizontally with its origin at the bottom; its collision
        // boxes supply the back and close buttons.
        screenSkeleton = new SpineSkeleton(this, tabButtonsResources);
        screenSkeleton.skeleton.setX(GameManager.worldWidth/2);
        screenSkeleton.skeleton.setY(0f);
        // Anchor that paint uses to place and scale the level label.
        levelNameBone = screenSkeleton.skeleton.findBone("levelName");
        collision = new CollisionSpine(screenSkeleton.skeleton);
        // The enter animation plays once; when it completes, animationStateCompleteOfSkeleton
        // switches to the looping idle animation.
        screenSkeleton.setAnimation(enterAnimation, false);

        tabResources = new SkeletonResources("Images/GUI/leaderboard/levelRank/leaderboardTab_skeleton", 0.50f);
        panels = new ArrayList();
        allEntries = new ArrayList();
        try {
            levelFont = new GameFont("Images/GUI/leaderboard/levelRank/levelFont/fonts");
        } catch (Exception e) {
            // A font that fails to load is only printed, and construction carries on.
            e.printStackTrace();
        }
        background = new Bitmap("Images/GUI/leaderboard/bg1.png");
    }

    @Override
    public void onPause() {

    }

    @Override
    public void pointerDragged(int pointer, int x, int y) {
        // Drags that land on the close box never move the list.
        if (collision.getCollidedBoxName(x, y).equals("closeBox")) return;
        if (dragId == pointer) {
            // The speed blends halfway towards this event's vertical movement, and dragStartY is
            // moved on so the next event measures only its own movement.
            scrollVelocity = Utility.lerp(scrollVelocity, y - dragStartY, .5f);
            dragStartY = y;

            // Speeds above 100 still scroll the list but are not added to the tap-versus-scroll
            // distance.
            if (scrollVelocity > 100) {
                return;
            }

            dragDistance = dragDistance + (int) Math.abs(scrollVelocity);
        }
    }

    @Override
    public void pointerPressed(int pointer, int x, int y) {
        if (collision.getCollidedBoxName(x, y).equals("closeBox")) return;
        // Only the first pointer is captured; other pointers pressed during a drag are ignored
        // until it is released.
        if (dragId == -999) {
            dragId = pointer;
            dragStartY = y;
            dragDistance = 0;
        }
    }

    @Override
    public void pointerReleased(int pointer, int x, int y) {
        String collisionName = collision.getCollidedBoxName(x, y);
        // The back and close boxes only start an animation here; the hide or view change happens
        // when that animation completes.
        if(collisionName.equals("backBox")){
            screenSkeleton.setAnimation(backAnimation, false);
            return;
        }
        else if(collisionName.equals("closeBox")){
            screenSkeleton.setAnimation(closeAnimation,false);
            return;
        }
        // Releasing the captured pointer frees the capture; a release from any other pointer goes
        // straight on to tap handling.
        if (dragId == pointer) {
            dragId = -999;
            // Cases of scroll.
            if (dragDistance > 10) {
                return;
            }
        }

        if (firstVisible > -1 && lastVisible > -1) {
            // Tapping on a panel.
            for (int i = firstVisible; i <= lastVisible; i++) {
                LeaderBoardPanel p = (LeaderBoardPanel) panels.get(i);
                // Panels are tried from the top, and the first one to return 1 takes the tap.
                int result = p.handleTap(x, y);
                if (result == 1) {
                    break;
                }
            }
        }
        // Any tap stops leftover scroll momentum.
        scrollVelocity = 0;
    }

    @Override
    public void onResume() {

    }

    @Override
    public void update() {
        // Shift buttons according to scroll.
        updateScroll();

        // lastVisible becomes the index of the last panel in the leading run of positive scores;
        // the scan stops at the first empty panel, because parseScores fills panels from index 0
        // without gaps.
        for (int i = 0; i < panels.size(); i++) {
            LeaderBoardPanel lbPanel = (LeaderBoardPanel) panels.get(i);
            if (lbPanel.score > 0) {
                lastVisible = i;
            } else {
                break;
            }
        }

        // first visible always is 0.
        if (lastVisible >= 0)
            firstVisible = 0;

        // Refresh the visible entries.
        if (firstVisible > -1 && lastVisible > -1) {
            for (int i = firstVisible; i <= lastVisible; i++) {
                LeaderBoardPanel p = (LeaderBoardPanel) panels.get(i);
                p.refreshSkeleton();
            }
        }

        // userPanel is refreshed on every frame, so buildPanels must have run before the first
        // update.
        userPanel.refreshSkeleton();
        screenSkeleton.updateFrame();
        collision.update();
    }

    /**
     * Stores the one-based level and the player's rank; buildPanels reads both, and postScores
     * sends the level.
     */
    public void setLevel(int level, int lbRank) {
        this.userRank=lbRank;
        active = true;
        this.currentLevel = level;
    }

    /**
     * Offline, the screen is marked loaded at once and parses whatever response text was last
     * stored, without any request.
     */
    public final void refreshScores() {
        if (online)
            beginFetch();
        else {
            loaded = true;
            loading = false;
            loadFailed = false;
            applyScores();
        }
    }

    public final void loadUuid() {
        // A null default is used only to test whether a UUID was stored; postScores sends
        // GameManager.uuid.
        if (Storage.getValue("UUID", null) != null) {
            GameManager.uuid = Storage.getValue("UUID", "");
        } else {
            GameManager.generateUuid();
        }
    }

    public void hide() {
        active = false;
    }

    /**
     * Sets the flags before the thread starts, so paint shows the loading text at once; the thread
     * only runs postScores.
     */
    public final void fetchScoresAsync() {
        loadFailed = false;
        loaded = false;
        loading = true;
        new Thread(this).start();
    }


    public void textEntered(String query) {

    }

    public void joystickEvent(int joystickID, int action, String[] supportingData) {

    }

    public final float getScrollBottom() {
        // With fewer than five filled rows, the bottom limit is the lower edge of the last filled
        // panel. Otherwise it is 85% of worldHeight, e.g. 1000 gives 850. This method is only
        // reached from updateScroll, where lastVisible > 0.
        if (lastVisible < 5)
            return ((LeaderBoardPanel) panels.get(lastVisible)).y + (((LeaderBoardPanel) panels.get(lastVisible)).collision.getHeight() / 2.0f);
        else
            return GameManager.worldHeight * 0.85f;
    }

    /**
     * Builds one "level|score;" entry for each of the 20 levels that has a positive score, with
     * level numbers starting at 1. For example, index 0 with 500 and index 2 with 80 give
     * "1|500;3|80;". The result is also kept in the field scoreSubmitData.
     */
    public String buildSubmitScores() {
        scoreSubmitData="";
        for (int i = 0; i < BUTTON_COUNT; i++) {
            int score = PlayerDataManager.getScore(i);
            if (score > 0) {
                String entry = (i + 1) + "|" + score;
                scoreSubmitData = scoreSubmitData + entry + ";"; //Separator for each score
            }
        }
        return scoreSubmitData;
    }

    /**
     * Off the desktop, postParams is not used and the encoded request parameters from the
     * extension utility are returned instead. On the desktop, a fixed app version, app name and
     * device id are appended to postParams.
     */
    public final String appendDeviceParams(String postParams) {
        String url;
        if (Gdx.app.getType()!= Application.ApplicationType.Desktop) {
            url = com.taltavik.riextensions.utilities.Utility.encodeParams(
                    com.taltavik.riextensions.utilities.Utility.getRequestParams(true));
        }
        else{
            url = postParams + "&appVersion=150";
            url = url + "&appName=Ludo";
            url = url + "&deviceUID="+"desktopID";
        }
        return url;
    }

    public final float getListTop() {
        return listStartY;
    }

    /**
     * Runs on the worker thread. The request body is the UUID and name, the device parameters, the
     * package name, the entry count of 20, the current level, and submitScore only when the player
     * has at least one score.
     */
    public final void postScores() {
        String username= PlayerDataManager.getPlayerName();
        String uuidData="&UUID="+GameManager.uuid + "&fname="+username;
        Debug.print("postData: "+uuidData);

        String baseParams = "&packageName=com.example.ludogame&responseEntriesCount=" + BUTTON_COUNT + "&currentLevelEntries=" + currentLevel;
        String submitData = buildSubmitScores();
        // This local hides the field that buildSubmitScores fills.
        String scoreSubmitData = "";
        if (!submitData.equals("")) {
            scoreSubmitData = "&submitScore=" + submitData;
        }

        //DeviceInfo
        String postData = appendDeviceParams("") + baseParams;
        if (!scoreSubmitData.equals("")) {
            postData = postData + scoreSubmitData;
        }
        final String finalPostData=postData;
        PlatformService.sendRequest("https://scores.example/Leaderboards/cookingcorner.php",uuidData+finalPostData, new NetworkResponseListener() {
            // A non-null response is stored in the shared responseData and applied; a null
            // response or an exception marks the load as failed.
            @Override
            public void onResponse(String response) {
                Debug.print("response:"+response);
                try {
                    if (response != null) {
                        responseData = response;
                        loadFailed = false;
                        loaded = true;
                        loading = false;
                        applyScores();
                    } else {
                        loadFailed = true;
                        loading = false;
                        loaded = false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    loadFailed = true;
                    loading = false;
                    loaded = false;
                }
            }
        });
    }

    /**
     * Only the text before the first "-" is used. It is split on "|" into groups of four fields,
     * whose second field is the uuid and whose fourth is the score. For example,
     * "1|abc|3|900|2|def|3|850" gives panel 0 abc with 900 and panel 1 def with 850. Any
     * exception, such as an incomplete last group or a field that is not a number, ends the loop
     * and leaves the remaining panels as they were.
     */
    public final void parseScores() {
        String[] entries = responseData.split("-");
        String[] splitScoreSet = entries[0].split("\\|");

        int panelCount = 0;
        int j = 0;

        for (int i = 0; i < splitScoreSet.length; ) {
            try {
                String placement = splitScoreSet[i];
                int levelFetch = Integer.parseInt(splitScoreSet[i + 2]);
                String uuid = splitScoreSet[i + 1];
                int score = Integer.parseInt(splitScoreSet[i + 3]);
                LeaderBoardPanel p = (LeaderBoardPanel) panels.get(panelCount);
                p.setPlayerEntry(uuid, score, 1);
                j = j + 4;
                i = j;
                panelCount++;
            } catch (Exception e) {
                e.printStackTrace();
                break;
            }
        }
    }

    @Override
    public void run() {
        postScores();
    }

    @Override
    public void animationStateCompleteOfSkeleton(int animationId){
        if (animationId == enterAnimation) {
            screenSkeleton.setAnimation(idleAnimation, true);
        }
        // Completing the back animation only sets active to false; completing the close animation
        // pushes view 505.
        if(animationId==backAnimation)
            hide();
        if (animationId==closeAnimation)
            Game.pushView(505);
    }

    /**
     * Parsing changes panels that update and paint use on the render thread. A call from any other
     * thread, such as the network callback, is posted to that thread with postRunnable instead of
     * parsing at once.
     */
    public final void applyScores() {
        if(Thread.currentThread().getId()== GameGDX.mainThreadId) {
            try {
                parseScores();
            } catch (Exception e) {
                e.printStackTrace();
                loading = false;
                loaded = false;
                loadFailed = true;
            }
        }
        else{
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    try {
                        parseScores();
                    } catch (Exception e) {
                        e.printStackTrace();
                        loading = false;
                        loaded = false;
                        loadFailed = true;
                    }
                }
            };
            Gdx.app.postRunnable(r);
        }
    }

    public final void beginFetch() {
        loadFailed = false;
        loading = true;
        loaded = false;
        fetchScoresAsync();
    }

    public void keyEvent(int key, int value) {

    }

    @Override
    public void onExit() {

    }

    @Override
    public void onEnter() {

    }

    @Override
    public void keyPressed(int delta) {

    }

    @Override
    public void keyReleased(int key) {

    }

    @Override
    public void onBackPressed() {
        screenSkeleton.setAnimation(backAnimation, false);
    }

    @Override
    public void paintOverlay(PolygonSpriteBatch spriteBatch) {

    }

    @Override
    public void paint(PolygonSpriteBatch spriteBatch) {
        Bitmap.drawBitmap(spriteBatch, background, GameManager.worldWidth / 2.0f - background.getWidth() / 2.0f,
                0, background.getWidth() / 2.0f, 0, 0, 1, 1);

        if (loading) {
            Game.titleFont.drawFast("Loading", spriteBatch, GameManager.worldWidth / 2.0f - Game.titleFont.getStringWidth("Loading") / 2.0f,
                    GameManager.worldHeight / 2 - Game.titleFont.getHeight() / 2);
        } else if (loadFailed || (firstVisible == -1 && lastVisible == -1)) {
            Game.titleFont.drawFast("Could not load scores", spriteBatch, GameManager.worldWidth / 2.0f - Game.titleFont.getStringWidth("Could not load scores") / 2.0f,
                    GameManager.worldHeight / 2);

            Game.titleFont.drawFast("Please Try Again later..", spriteBatch, GameManager.worldWidth / 2.0f - Game.titleFont.getStringWidth("Please Try Again later..") / 2.0f,
                    GameManager.worldHeight / 2 + Game.titleFont.lineHeight);
        } else if (loaded) {
            if (firstVisible > -1 && lastVisible > -1) {
                for (int i = firstVisible; i <= lastVisible; i++) {
                    LeaderBoardPanel p = (LeaderBoardPanel) panels.get(i);
                    p.paint(spriteBatch);
                }
            }
        }
        SpineSkeleton.render(spriteBatch, screenSkeleton.skeleton);
        collision.paint(spriteBatch, Point.ZERO);
        // The level label follows the levelName bone's world position and horizontal scale, so it
        // moves with the frame animation.
        levelFont.drawCenteredScaled(spriteBatch, "LEVEL-" + currentLevel, levelNameBone.getWorldX(), levelNameBone.getWorldY(), levelNameBone.getWorldScaleX());
        if (userPanel.score > 0)
            userPanel.paintResult(spriteBatch);
    }

    /**
     * Needs at least two filled rows. The speed is trimmed so the first panel stops at the list
     * top and the bottom edge of the last panel stops at getScrollBottom. For example, with a top
     * of 320, the first panel at 310 and a speed of 30, the overshoot of 20 leaves a speed of 10,
     * and the panel lands on 320. After shifting, the speed decays towards zero by scrollDamping
     * on every frame, even when nothing can scroll.
     */
    public final void updateScroll() {
        if (firstVisible > -1 && lastVisible > 0) {
            LeaderBoardPanel first = (LeaderBoardPanel) panels.get(firstVisible);
            LeaderBoardPanel last = (LeaderBoardPanel) panels.get(lastVisible);

            if (scrollVelocity > 0 && first.getY() + scrollVelocity > getListTop()) {
                scrollVelocity -= Math.abs((first.getY() + scrollVelocity - getListTop()));
            } else if (scrollVelocity < 0 && last.getY() + last.collision.getHeight() / 2.0f + scrollVelocity < getScrollBottom()) {
                scrollVelocity += Math.abs((last.getY() + last.collision.getHeight() / 2.0f + scrollVelocity - getScrollBottom()));
            }

            for (int i = firstVisible; i <= lastVisible; i++) {
                LeaderBoardPanel p = (LeaderBoardPanel) panels.get(i);
                p.shift(scrollVelocity);
            }
        }
        scrollVelocity = Utility.lerp(scrollVelocity, 0, scrollDamping);
    }

    public void buildPanels() {
        // Clearing first keeps a rebuild from adding a second set of panels.
        panels.clear();

        // Panels start at 32% of worldHeight and are spaced 100 apart. For example, 1000 gives rows
        // at 320, 420 and so on.
        listStartY = GameManager.worldHeight*0.32f;

        for (int i = 0; i < BUTTON_COUNT; i++) {
            LeaderBoardPanel p = new LeaderBoardPanel(i, GameManager.worldWidth / 2.0f,
                    listStartY + i * 100, tabResources);
            panels.add(p);
            p.finishResult(false);
            // Shown ranks run from 1 to 20.
            p.setPlacement(i + 1);
        }

        // Id BUTTON_COUNT+1 (21) stays outside the list ids 0 to 19. The panel sits at 93% of
        // worldHeight.
        userPanel = new LeaderBoardPanel(BUTTON_COUNT+1, GameManager.worldWidth / 2,
                GameManager.worldHeight * 0.93f, tabResources);
        // Scores are stored by zero-based index while currentLevel counts from 1, so setLevel must
        // run before this.
        int levelScore = PlayerDataManager.getScore(currentLevel - 1);
        userPanel.setPlayerEntry("YOU", levelScore, userRank);
        userPanel.finishResult(true);
        userPanel.setPlacement(userRank);

        // Starts the fetch before the UUID is loaded; postScores reads GameManager.uuid later, on
        // the worker thread.
        refreshScores();
        loadUuid();
        for (int i = 0; i < panels.size(); i++) {
            LeaderBoardPanel p = (LeaderBoardPanel) panels.get(i);
            p.resetOffset();
        }
        Debug.print("");
        initialized=true;
    }

    @Override
    public void deallocate() {
        if (tabResources != null) {
            tabResources.dispose();
        }
        tabResources = null;
        if(background!= null)   background.dispose();
        background = null;
        panels.clear();  // Clear ArrayList of panels
        panels = null;
        if (screenSkeleton != null) {
            screenSkeleton.dispose();
            screenSkeleton = null;
        }
    }
}
