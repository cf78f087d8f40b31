/*
 * Shows a scrolling leaderboard screen: a spine skeleton frames a column of per-level panels,
 * filled from a score server or from a static cache kept between views. The constructor builds the
 * panels far from view and then either loads scores at once or starts a timer that asks the player
 * for a name; onMessage checks that name before loading. A fetch runs fetchScores on a new thread
 * through run(), and the response listener sets the loading, scoresReady and loadFailed flags,
 * then hands parsing to the main thread, where parseScores fills the shared cache and the panels.
 * Each frame onFrameStart works out the visible panel range from panel scores and applies damped
 * scrolling, and paintGui draws either a status message or the panels. While the sub screen is
 * active it receives the input, painting and updates instead; when the exit animation completes,
 * the view to push next is chosen.
 */
package com.taltavik.newgameproject.views;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.esotericsoftware.spine.Skeleton;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.Level;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.screens.ScreenLoading;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.Storage;
import com.taltavik.riextensions.utilities.Utility;

/**
 * Runnable lets a plain Thread run fetchScores, and AnimationEventListener receives the frame
 * skeleton's animation callbacks.
 */
public class ViewLeaderBoard extends GameView implements Runnable, AnimationEventListener {
    /**
     * Index of the first visible panel whose rank is not 1 and whose level is unlocked. It is
     * found once in onFrameStart, and -1 means none has been found yet.
     */
    public int unlockedPanel;
    public boolean loading;
    /**
     * The sentinel -999 means no pointer owns the drag; only a press made while no pointer owns it
     * can claim it.
     */
    public int activePointerId = -999;
    /**
     * The scroll velocity of the panels which will linearly interpolate
     * to zero with the current scroll's velocity accounted for.
     */
    public float scrollVelocity;
    /**
     * Fraction used each frame to ease scrollVelocity toward zero in updateScrolling.
     */
    public float scrollDamping;
    /**
     * Both bounds stay -1 until some panel has a score above zero; lastVisiblePanel marks the end
     * of the leading run of scored panels.
     */
    public int firstVisiblePanel;
    public int lastVisiblePanel;
    /**
     * Loader thread will set this to false or true based on whether
     * the request was successful.
     */
    public boolean loadFailed;
    public boolean scoresReady;
    /**
     * Contains the last Y location in between any drag/slides.
     */
    public int lastTouchY;
    /**
     * Sum of absolute scroll velocities since the press; above 10 the release counts as a fling,
     * not a tap.
     */
    public int dragDistance;
    public CollisionSpine collision;
    /**
     * Upper clamp used by updateScrolling and scrollToPanel, so the first panel never moves past
     * this y.
     */
    public float panelStartY;
    public boolean inputPending;
    public boolean initialized;
    public ArrayList panels;
    public ScreenLeaderboardSubSet subScreen;
    public GameFont whiteFont;
    public GameFont yellowFont;
    /**
     * Delays the name prompt by a few frames and is restarted after a rejected name so the prompt
     * comes back.
     */
    public Timer nameInputTimer;
    public String scoreSubmission;
    public static final int idleAnimation = PlatformService.hashString("idle");
    public static final int exitAnimation = PlatformService.hashString("exit");
    public static final int enterAnimation = PlatformService.hashString("enter");
    /**
     * Raw server text, shared by all instances so loadCachedOrFetch can parse it again without a
     * request.
     */
    public static String responseData = "";
    /**
     * When true, loadCachedOrFetch discards the cache and fetches even if scores are stored.
     */
    public static boolean forceFetch = false;
    /**
     * Level the player just came from, or -1. It selects the panel to scroll to and, on exit,
     * whether the next level starts.
     */
    public static int currentLevel;
    /**
     * Static cache of parsed scores keyed by 1-based level number; it outlives this view, so a
     * later view with entries skips the network.
     */
    public static DictionaryKeyValue leaderBoardInfos;
    /**
     * Per-panel values from the second section of the response; each constructor replaces the
     * list.
     */
    public static ArrayList levelIndexes;
    public SpineSkeleton spineSkeleton;
    public SkeletonResources tabResources;
    public Bitmap background;

    @Override
    public void animationEventOfSkeleton(int i, float f, String str) {
    }


    public ViewLeaderBoard() {
        super();

        // Id used by the game's view system for this screen.
        this.viewId = 531;

        SkeletonResources sr = new SkeletonResources("Images/GUI/leaderboard/screen/", .55f);

        spineSkeleton = new SpineSkeleton(this, sr);
        spineSkeleton.skeleton.setX(GameManager.worldWidth / 2);
        spineSkeleton.skeleton.setY(0);
        Skeleton skeleton = spineSkeleton.skeleton;

        collision = new CollisionSpine(skeleton);

        // The enter animation plays once; its completion in animationStateCompleteOfSkeleton
        // switches to the looping idle animation.
        spineSkeleton.setAnimation(enterAnimation, false);

        scrollVelocity = 0f;
        scrollDamping = .1f;

        firstVisiblePanel = -1;
        lastVisiblePanel = -1;
        unlockedPanel = -1;

        tabResources = new SkeletonResources("Images/GUI/leaderboard/tab/", .6f);

        panels = new ArrayList();

        levelIndexes = new ArrayList();
        // A font that fails to load is only logged, so the fields can be left null.
        try {
            whiteFont = new GameFont("Images/GUI/leaderboard/leaderBoard_white/fonts");
            yellowFont = new GameFont("Images/GUI/leaderboard/leaderBoard_yellow/fonts");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A start far beyond the world height keeps every panel out of view until refreshPanels
        // places them.
        panelStartY = GameManager.worldHeight * 50f;

        for (int i = 0; i < LevelInfo.levels.size(); i++) {
            float x = GameManager.worldWidth / 2f;
            // Panels are spaced 160 apart, so panel i starts at panelStartY + 160 * i.
            float y = panelStartY + (i * 160);

            LeaderBoardPanel panel = new LeaderBoardPanel(i, x, y, tabResources);
            panels.add(panel);
            panel.leaderBoard = this;
        }

        // Reuses a cache filled by an earlier instance.
        if (leaderBoardInfos == null) {
            leaderBoardInfos = new DictionaryKeyValue();
        }

        background = new Bitmap("Images/GUI/leaderboard/bg1.png");
        // Converts 10 frames to seconds for the name prompt delay.
        float nameInputInterval = Timer.intFramesToSeconds(10);
        nameInputTimer = new Timer(nameInputInterval);
        // With a saved name, scores load right away; without one, onFrameStart shows the prompt
        // when the timer fires.
        if (PlayerDataManager.hasPlayerName()) {
            loadCachedOrFetch();
            refreshPanels();
        } else {
            nameInputTimer.start();
        }
        inputPending = false;

        // Built last so its constructor sees a fully set up leaderboard.
        subScreen = new ScreenLeaderboardSubSet(11, this);
    }

    /**
     * Fetches when the cache is empty or forceFetch is set. Otherwise it marks the scores as ready
     * and parses the stored responseData again, which refills the panels without a request.
     */
    private void loadCachedOrFetch() {
        if (leaderBoardInfos.size() == 0 || forceFetch) {
            leaderBoardInfos.clear();
            requestScores();
        } else {
            scoresReady = true;
            loading = false;
            loadFailed = false;
            parseScoresOnMainThread();
        }
    }

    /**
     * Uses the UUID saved under "UUID" if there is one; otherwise GameManager creates a new one.
     */
    private void loadUuid() {
        if (Storage.getValue("UUID", null) != null)
            GameManager.uuid = Storage.getValue("UUID", "");
        else GameManager.generateUuid();

    }

    /**
     * Flags are set before the thread starts, so a paint that runs before the reply already shows
     * "Loading".
     */
    private void startFetch() {
        loadFailed = false;
        scoresReady = false;
        loading = true;
        (new Thread(this)).start();
    }

    /**
     * While the last scored panel has an index below 5, the limit is that panel's own bottom edge,
     * so a short list can barely scroll upward. From index 5 on, it is 90% of the world height.
     */
    private float getBottomScrollLimit() {
        float bottomScrollLimit;

        if (lastVisiblePanel < 5) {
            bottomScrollLimit = ((LeaderBoardPanel) panels.get(lastVisiblePanel)).y + ((LeaderBoardPanel) panels.get(lastVisiblePanel)).collision.getHeight() / 2;
        } else {
            bottomScrollLimit = GameManager.worldHeight * .9f;
        }

        return bottomScrollLimit;
    }

    /**
     * On desktop it adds fixed appVersion, appName and deviceUID tokens to postData. On other
     * platforms it returns only the URL-encoded device UID.
     */
    private String appendClientParams(String postData) {
        String finalData;
        if (Gdx.app.getType() != Application.ApplicationType.Desktop) {
            finalData = Utility.urlEncode(Utility.getDeviceUID());
        } else {
            finalData = (postData + "&appVersion=150");
            finalData = finalData + "&appName=ludo";
            finalData = finalData + "&deviceUID=" + "desktopID";
        }
        return finalData;
    }

    private float getPanelStartY() {
        return panelStartY;
    }

    /**
     * Null gives false. The empty string matches the * pattern, so onMessage rejects empty names
     * in a separate check.
     */
    public static boolean isAlphanumeric(String s) {
        return (s != null && s.matches("^[a-zA-Z0-9]*$"));
    }

    /**
     * Builds the request body from the UUID, player name, package and count tokens, client
     * parameters and an optional score submission, then sends it with a listener that updates this
     * view's flags.
     */
    private void fetchScores() {
        String postData = "";

        String loadUrl = "https://scores.example/Leaderboards/cookingcorner.php";

        postData += "&UUID=" + GameManager.uuid + "&fname=" + PlayerDataManager.getPlayerName();
        Debug.print("postData: " + postData);

        String packagenameTokens = "&packageName=com.taltavik.ludogame&responseEntriesCount=3&levelEntriesCount=" + LevelInfo.levels.size();

        // The local shadows the field, but buildScoreSubmission also writes the field.
        String scoreSubmission = buildScoreSubmission();
        String submitTokens = "";
        // An empty submission string means no level has a positive score, so no submitScore token
        // is sent.
        if (!scoreSubmission.equals("")) {
            submitTokens = "&submitScore=" + scoreSubmission;
        }

        String encodedTokens = appendClientParams("") + packagenameTokens;

        if (!submitTokens.equals("")) {
            encodedTokens += submitTokens;
        }

        postData += encodedTokens;

        // A non-null reply is stored and parsed; a null reply or an exception sets the failed
        // state. The flags are set before parsing is dispatched, so a later parse failure can
        // still change them to failed.
        PlatformService.sendRequest(loadUrl, postData, new NetworkResponseListener() {
            @Override
            public void onResponse(String response) {
                Debug.print("response:" + response);
                try {
                    if (response != null) {
                        setResponse(response);
                        setLoadFailed(ViewLeaderBoard.this, false);
                        setScoresReady(ViewLeaderBoard.this, true);
                        setLoading(ViewLeaderBoard.this, false);
                        dispatchScoreParsing(ViewLeaderBoard.this);
                    } else {
                        setLoadFailed(ViewLeaderBoard.this, true);
                        setLoading(ViewLeaderBoard.this, false);
                        setScoresReady(ViewLeaderBoard.this, false);
                    }
                } catch (Exception e) {
                    setLoadFailed(ViewLeaderBoard.this, true);
                    setLoading(ViewLeaderBoard.this, false);
                    setScoresReady(ViewLeaderBoard.this, false);
                }
            }
        });
    }

    /**
     * Static setters let the anonymous listener and runnable write this view's state through an
     * explicit instance.
     */
    public static String setResponse(String response) {
        return responseData = response;
    }

    public static boolean setLoadFailed(ViewLeaderBoard viewLeaderBoard, boolean loadFailed) {
        return viewLeaderBoard.loadFailed = loadFailed;
    }

    public static boolean setScoresReady(ViewLeaderBoard viewLeaderBoard, boolean scoresReady) {
        return viewLeaderBoard.scoresReady = scoresReady;
    }

    public static boolean setLoading(ViewLeaderBoard viewLeaderBoard, boolean loading) {
        return viewLeaderBoard.loading = loading;
    }

    public static void dispatchScoreParsing(ViewLeaderBoard viewLeaderBoard) {
        viewLeaderBoard.parseScoresOnMainThread();
    }

    public static void parseScoresFromRunnable(ViewLeaderBoard viewLeaderBoard) {
        viewLeaderBoard.parseScores();
    }

    /**
     * The response has two sections split by '-'. The first is pipe-separated groups of four:
     * name, uuid, level, score. The second holds pipe-separated per-panel values. For example,
     * "ann|u1|1|50|bob|u2|1|40-3|5" adds two scores to level 1 and sets levelIndexes to [3, 5].
     */
    private void parseScores() {
        String[] splits = responseData.split("-");
        String scoresStr = splits[0];

        String levelIndexesStr = splits[1];

        splits = scoresStr.split("\\|");

        // Empties each cached level's score list but keeps the info objects, so parsing again does
        // not duplicate entries.
        if (leaderBoardInfos != null) {
            Object[] keys = leaderBoardInfos.keys();
            for (int i = 0; i < keys.length; i++) {
                ((LeaderBoardInfo) leaderBoardInfos.get((int) keys[i])).scores.clear();
            }
        }

        // Steps through whole groups of four; an incomplete last group throws an index exception,
        // which parseScoresOnMainThread catches as a failure.
        for (int i = 0; i < splits.length; i += 4) {
            String name = splits[i];
            int levelIndex = Integer.parseInt(splits[i + 2]);
            String uuid = splits[i + 1];
            int score = Integer.parseInt(splits[i + 3]);

            LeaderBoardInfo leaderBoardInfo = (LeaderBoardInfo) leaderBoardInfos.get(levelIndex);
            if (leaderBoardInfo != null) {
                LeaderBoardInfoScore scoreInfo = new LeaderBoardInfoScore(uuid, name, score);

                leaderBoardInfo.addScore(scoreInfo);
            } else {
                // The first score seen for a level creates its cache entry.
                leaderBoardInfo = new LeaderBoardInfo(levelIndex);

                LeaderBoardInfoScore scoreInfo = new LeaderBoardInfoScore(uuid, name, score);
                leaderBoardInfo.addScore(scoreInfo);
                leaderBoardInfos.put(levelIndex, leaderBoardInfo);
            }
        }

        // Values are appended; the list is only replaced in the constructor.
        splits = levelIndexesStr.split("\\|");
        for (int i = 0; i < splits.length; i++) {
            levelIndexes.add(Integer.valueOf(splits[i]));
        }

        // Keys are 1-based level numbers, so key 1 fills panel 0. Each panel gets the entry at
        // position 0 of that level's scores and its value from levelIndexes.
        Object[] keys = leaderBoardInfos.keys();
        for (int i = 0; i < keys.length; i++) {
            int panelIndex = (int) keys[i] - 1;

            LeaderBoardInfo info = (LeaderBoardInfo) leaderBoardInfos.get((int) keys[i]);
            ((LeaderBoardPanel) panels.get(panelIndex)).setPlayerEntry(((LeaderBoardInfoScore) info.scores.get(0)).name, ((LeaderBoardInfoScore) info.scores.get(0)).score,
                    ((Integer) levelIndexes.get(panelIndex)).intValue());
        }
    }

    /**
     * Parsing changes panels, so it runs only on the main thread. A call from the network thread
     * is posted with postRunnable to run there. In either path, an exception leaves the view in
     * the failed state.
     */
    private void parseScoresOnMainThread() {
        if (Thread.currentThread().getId() == GameGDX.mainThreadId) {
            try {
                parseScores();
            } catch (Exception e) {
                loading = false;
                scoresReady = false;
                loadFailed = true;
            }
        } else {
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    try {
                        parseScoresFromRunnable(ViewLeaderBoard.this);
                    } catch (Exception e) {
                        setLoading(ViewLeaderBoard.this, false);
                        setScoresReady(ViewLeaderBoard.this, false);
                        setLoadFailed(ViewLeaderBoard.this, true);
                    }
                }
            });
        }
    }

    /**
     * Sets the flags for a new fetch and starts it.
     */
    private void requestScores() {
        loadFailed = false;
        loading = true;
        scoresReady = false;
        startFetch();
    }

    /**
     * Clamps the velocity so the first panel cannot pass panelStartY and the last panel's bottom
     * cannot rise above getBottomScrollLimit. For example, with panelStartY 201.6, the first panel
     * at 190 and velocity 20, the excess 8.4 is removed, leaving 11.6, and the panel stops at
     * 201.6. It needs lastVisiblePanel above 0, so a single scored panel never moves.
     */
    private void updateScrolling() {
        LeaderBoardPanel firstPanel;
        LeaderBoardPanel lastPanel;
        if (firstVisiblePanel > -1 && lastVisiblePanel > 0) {
            firstPanel = (LeaderBoardPanel) panels.get(firstVisiblePanel);
            lastPanel = (LeaderBoardPanel) panels.get(lastVisiblePanel);

            if (scrollVelocity > 0f && firstPanel.getY() + scrollVelocity > getPanelStartY()) {
                scrollVelocity -= Math.abs((firstPanel.getY() + scrollVelocity) - getPanelStartY());
            } else if (scrollVelocity < 0 && lastPanel.getY() + lastPanel.collision.getHeight() / 2 + scrollVelocity < getBottomScrollLimit()) {
                scrollVelocity += Math.abs((lastPanel.getY() + lastPanel.collision.getHeight() / 2 + scrollVelocity) - getBottomScrollLimit());
            }

            for (int i = firstVisiblePanel; i <= lastVisiblePanel; i++) {
                ((LeaderBoardPanel) panels.get(i)).shift(scrollVelocity);
            }
        }
        // The velocity decays every frame, even when no panels moved.
        scrollVelocity = com.taltavik.gamemanager.Utility.lerp(scrollVelocity, 0, scrollDamping);

    }

    @Override
    public void onBackPressed() {
        // Back closes the sub screen first. Otherwise the exit animation starts, and its
        // completion picks the next view.
        if (subScreen.active) {
            subScreen.onBackPressed();
        } else {
            spineSkeleton.setAnimation(exitAnimation, false);
        }
    }

    @Override
    public void handleKeyHeld(int KeyCode, int repeatCount) {
    }

    @Override
    public void handleKeyPressed(int KeyCode, int repeatCount) {
    }

    @Override
    public void handleKeyReleased(int KeyCode, int repeatCount) {
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, float f) {

    }

    @Override
    public void paint3D(ModelBatch modelBatch) {
    }

    @Override
    public void paintGui(PolygonSpriteBatch polygonSpriteBatch) {
        // An active sub screen replaces all of this view's drawing for the frame.
        if (subScreen.active) {
            subScreen.paint(polygonSpriteBatch);
            return;
        }

        // The background is centred horizontally and drawn at the bottom.
        Bitmap.drawBitmap(polygonSpriteBatch, background, GameManager.worldWidth / 2f - background.getWidth() / 2f, 0f, background.getWidth() / 2f, 0f, 0f, 1f, 1f);
        // Priority is loading text first, then the failure text, then the panels. A successful
        // load in which no panel has a positive score still shows the failure text.
        if (loading) {
            Game.titleFont.drawFast("Loading", polygonSpriteBatch, GameManager.worldWidth / 2f - Game.titleFont.getStringWidth("Loading") / 2f, GameManager.worldHeight / 2 - Game.titleFont.getHeight() / 2);
        } else if (loadFailed || (firstVisiblePanel == -1 && lastVisiblePanel == -1)) {
            Game.titleFont.drawFast("Could not load scores", polygonSpriteBatch, GameManager.worldWidth / 2f - Game.titleFont.getStringWidth("Could not load scores") / 2f, GameManager.worldHeight / 2);
            Game.titleFont.drawFast("Please Try Again later..", polygonSpriteBatch, GameManager.worldWidth / 2f - Game.titleFont.getStringWidth("Please Try Again later..") / 2f, GameManager.worldHeight / 2 + Game.titleFont.lineHeight);
        } else {
            if (scoresReady && firstVisiblePanel > -1 && lastVisiblePanel > -1) {
                for (int i = firstVisiblePanel; i <= lastVisiblePanel; i++) {
                    ((LeaderBoardPanel) panels.get(i)).paint(polygonSpriteBatch);
                }
            }
        }

        // The frame skeleton is drawn after the panels so it sits on top of them.
        SpineSkeleton.render(polygonSpriteBatch, spineSkeleton.skeleton);
        collision.paint(polygonSpriteBatch, Point.ZERO);
    }

    @Override
    public void onPointerDragged(int pointerId, int x, int y) {
        if (subScreen.active) {
            subScreen.pointerDragged(pointerId, x, y);
            return;
        }
        // Only the pointer that claimed the drag scrolls. The velocity is blended halfway toward
        // this event's y delta, and lastTouchY updates before the early return so the next delta
        // stays correct.
        if (activePointerId == pointerId) {
            scrollVelocity = com.taltavik.gamemanager.Utility.lerp(scrollVelocity, y - lastTouchY, .5f);

            lastTouchY = y;

            // Velocities above 100 do not add to dragDistance.
            if (scrollVelocity > 100) {
                return;
            }
            dragDistance += Math.abs(scrollVelocity);
        }
    }

    @Override
    public void onPointerPressed(int pointerId, int x, int y) {

        if (subScreen.active) {
            subScreen.pointerPressed(pointerId, x, y);
            return;
        }
        // Hit-tests the skeleton's named boxes. closeBox starts the exit, and a press on
        // boundingbox claims no drag.
        String tapId = collision.getCollidedBoxName(x, y);

        if (tapId.equals("closeBox")) {
            spineSkeleton.setAnimation(exitAnimation, false);
            return;
        } else if (tapId.equals("boundingbox")) {
            return;
        }

        // A second finger is ignored while another pointer owns the drag.
        if (activePointerId == -999) {
            activePointerId = pointerId;
            lastTouchY = y;
            dragDistance = 0;
        }

    }

    @Override
    public void onPointerReleased(int pointerId, int x, int y) {

        if (subScreen.active) {
            subScreen.pointerReleased(pointerId, x, y);
            return;
        }

        String tapId = collision.getCollidedBoxName(x, y);


        // Releasing over the close box or bounding box ends the drag without sending a tap to the
        // panels.
        if (tapId.equals("closeBox") || tapId.equals("boundingbox")) {
            if (activePointerId == pointerId) {
                activePointerId = -999;
            }
            return;
        }

        // After a drag longer than 10, the early return skips the velocity reset below, so the
        // fling keeps moving and decays.
        if (activePointerId == pointerId) {
            activePointerId = -999;

            if (dragDistance > 10) {
                return;
            }
        }

        // Every visible panel gets the tap and tests it against itself.
        if (firstVisiblePanel > -1 && lastVisiblePanel > -1) {
            for (int i = firstVisiblePanel; i <= lastVisiblePanel; i++) {
                ((LeaderBoardPanel) panels.get(i)).handleTap(x, y);
            }
        }


        // A tap stops any scrolling still in progress.
        scrollVelocity = 0f;
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onFrameStart() {
        // An active sub screen takes the whole frame update.
        if (subScreen.active) {
            subScreen.update();
            return;
        }
        // The timer fires once and is stopped so the prompt appears only once; id 111 is matched
        // in onMessage.
        if (nameInputTimer.tick()) {
            nameInputTimer.stop();
            GameGDX.instance.platformUtilities.showTextInput(111, "Set Your User Name, Max 8 characters");
        }

        // Scrolling uses the range found in the previous frame; the range is recomputed below.
        updateScrolling();

        // Extends lastVisiblePanel through the leading run of scored panels and stops at the first
        // zero. Scores [50, 30, 0, 20] give 1. The value is never lowered here.
        for (int i = 0; i < panels.size(); i++) {
            if (((LeaderBoardPanel) panels.get(i)).score > 0) {
                lastVisiblePanel = i;
            } else {
                break;
            }
        }

        if (lastVisiblePanel >= 0) {
            firstVisiblePanel = 0;
        }

        if (firstVisiblePanel > -1 && lastVisiblePanel > -1) {
            for (int i = firstVisiblePanel; i <= lastVisiblePanel; i++) {
                ((LeaderBoardPanel) panels.get(i)).refreshSkeleton();
                // The first non-top-ranked panel whose level id is at or below the last unlocked
                // level is recorded once.
                if (((LeaderBoardPanel) panels.get(i)).rank != 1 && unlockedPanel == -1) {
                    Level level = LevelInfo.getLevelById(i);
                    if (level != null && level.getId() <= LevelInfo.getLastLevelUnlocked()) {
                        unlockedPanel = i;
                    }
                }
            }
        }

        spineSkeleton.updateFrame();
        collision.update();
    }

    @Override
    public void onMessage(int requestId, String value) {
        // Messages are ignored while the sub screen is active.
        if (subScreen.active) {
            return;
        }
        // Id 111 is the name prompt. A null value returns without asking again. A name is accepted
        // only if it has no spaces, is alphanumeric, is not empty and is at most 8 characters; it
        // is then saved and scores load. Any other name shows an error and restarts the timer so
        // the prompt returns.
        if (requestId == 111) {
            if (value == null) {
                return;
            }
            if (!value.contains(" ") && isAlphanumeric(value) && !value.equals("")) {
                if (value.length() > 8) {
                    PlatformService.showOkDialogChecked("Error", "Please enter max 8 characters");
                    nameInputTimer.start();
                    return;
                }
                PlayerDataManager.setPlayerName(value);
                loadCachedOrFetch();
                refreshPanels();
            } else {
                PlatformService.showOkDialogChecked("Error", "Name cannot contain spaces or special characters");
                nameInputTimer.start();
                return;
            }
        }
    }

    @Override
    public void onUserSelection(int requestId, int selectedIndex, String[] selectedOptions) {
    }

    @Override
    public void animationStateCompleteOfSkeleton(int animationId) {
        // Once the enter animation ends, idle loops.
        if (animationId == enterAnimation) {
            spineSkeleton.setAnimation(idleAnimation, true);
        }

        // With a loading index set, it returns to view 505. Otherwise, if a level was being
        // played, it is not the last one, and the next level is below the last unlocked level,
        // that level starts and view 500 is pushed. For example, currentLevel 2 with 10 levels and
        // last unlocked 5 starts level 3. Every other case goes to view 505.
        if (animationId == exitAnimation) {
            int nextLevel = currentLevel + 1;

            if (ScreenLoading.getLoadingIndex() > -1) {
                Game.pushView(505);
            } else if (currentLevel > -1 && currentLevel < ViewLevelSelect.levelCount - 1 && nextLevel < LevelInfo.getLastLevelUnlocked()) {
                LevelInfo.startLevelById(nextLevel);
                currentLevel = -1;
                Game.pushView(500);
                return;
            }
            Game.pushView(505);
        }
    }

    @Override
    public void animationInterruptedOfSkeleton(int i, int i2) {

    }

    /**
     * Moves the visible panels once, so the chosen panel heads toward the vertical middle of the
     * world. The sign is positive when the panel is above the middle. It clamps with the same
     * rules as updateScrolling, but applies the distance directly instead of through velocity.
     */
    public final void scrollToPanel(int panelIndex) {
        float distanceToScroll = com.taltavik.gamemanager.Utility.magnitudeDifference(((LeaderBoardPanel) panels.get(panelIndex)).getY(), GameManager.worldHeight / 2f);
        distanceToScroll *= ((LeaderBoardPanel) panels.get(panelIndex)).getY() < GameManager.worldHeight / 2f ? 1f : -1f;

        if (firstVisiblePanel > -1 && lastVisiblePanel > 0) {
            LeaderBoardPanel firstPanel = (LeaderBoardPanel) panels.get(firstVisiblePanel);
            LeaderBoardPanel lastPanel = (LeaderBoardPanel) panels.get(lastVisiblePanel);

            if (distanceToScroll > 0f && firstPanel.getY() + distanceToScroll > getPanelStartY()) {
                distanceToScroll -= Math.abs((firstPanel.getY() + distanceToScroll) - getPanelStartY());
            } else if (distanceToScroll < 0 && lastPanel.getY() + lastPanel.collision.getHeight() / 2 + distanceToScroll < getBottomScrollLimit()) {
                distanceToScroll += Math.abs((lastPanel.getY() + lastPanel.collision.getHeight() / 2 + distanceToScroll) - getBottomScrollLimit());
            }

            for (int i = firstVisiblePanel; i <= lastVisiblePanel; i++) {
                ((LeaderBoardPanel) panels.get(i)).shift(distanceToScroll);
            }
        }
    }

    /**
     * Disposes what this view owns and nulls it. The static cache and responseData stay, so a
     * later view can reuse them.
     */
    @Override
    public void deallocate() {
        if (subScreen != null) {
            subScreen.deallocate();
        }
        if (tabResources != null) {
            tabResources.dispose();
        }
        tabResources = null;
        if (background != null) {
            background.dispose();
        }
        background = null;

        panels.clear();
        panels = null;
        if (spineSkeleton != null) {
            spineSkeleton.dispose();
            spineSkeleton = null;
        }
    }

    /**
     * Lays out the panels again, fills in the player's local scores where they beat the panel's
     * score, and refreshes the skeletons. It then offsets the column so the target level is near
     * the top, and marks the view initialized.
     */
    public void refreshPanels() {
        loadUuid();
        // Passed as the third argument where parseScores passes the server's per-panel value.
        int DEFAULT_SCORE = 1;

        // Clears each panel's scroll offset before the panels get their base positions again.
        for (int i = 0; i < panels.size(); i++) {
            ((LeaderBoardPanel) panels.get(i)).resetOffset();
        }

        // Panels are laid out 160 apart from 28% of worldHeight. For example, worldHeight 720 puts
        // panel 0 at 201.6 and panel 1 at 361.6. The constructor's worldHeight * 50 start keeps
        // panels far from view until this runs.
        panelStartY = GameManager.worldHeight * 0.28f;

        for (int i = 0; i < LevelInfo.levels.size(); i++) {
            ((LeaderBoardPanel) panels.get(i)).y = panelStartY + (i * 160);
        }

        // A loading index takes precedence over currentLevel. A better local score is animated
        // into that panel before scrolling to it.
        if (ScreenLoading.getLoadingIndex() > -1) {
            int i = ScreenLoading.getLoadingIndex();
            int index = ScreenLoading.getLoadingIndex();

            int scoreGot = ((LeaderBoardPanel) panels.get(index)).score;

            if (PlayerDataManager.getScore(index) > scoreGot) {

                ((LeaderBoardPanel) panels.get(index)).setEntryAnimated(PlayerDataManager.getPlayerName(), PlayerDataManager.getScore(index), DEFAULT_SCORE);
            }

            scrollToPanel(i);

        } else if (currentLevel > -1) {
            int scoreGot = ((LeaderBoardPanel) panels.get(currentLevel)).score;

            if (PlayerDataManager.getScore(currentLevel) > scoreGot) {

                ((LeaderBoardPanel) panels.get(currentLevel)).setEntryAnimated(PlayerDataManager.getPlayerName(), PlayerDataManager.getScore(currentLevel), DEFAULT_SCORE);
            }

            scrollToPanel(currentLevel);

        } else if (firstVisiblePanel > -1 && lastVisiblePanel > -1 && unlockedPanel > -1) {
            for (int i = 0; i < panels.size(); i++) {
                int scoreGot = ((LeaderBoardPanel) panels.get(i)).score;
                if (PlayerDataManager.getScore(i) > scoreGot) {
                    ((LeaderBoardPanel) panels.get(i)).setPlayerEntry(PlayerDataManager.getPlayerName(), PlayerDataManager.getScore(i), DEFAULT_SCORE);
                }
            }
        }

        // Updates every panel skeleton, including hidden ones, so each shows its new entry.
        for (int i = 0; i < panels.size(); i++) {
            ((LeaderBoardPanel) panels.get(i)).refreshSkeleton();
        }


        float diff;

        // Shifts the whole column so the panel two above the target takes panel 0's place. With
        // the 160 spacing and no other offset on y, currentLevel 4 gives panelIndex 2 and diff
        // 320. Levels 0 and 1 clamp to panel 0, so diff is 0.
        if (currentLevel > -1) {
            int panelIndex = currentLevel - 2;
            if (panelIndex < 0) {
                panelIndex = 0;
            }
            diff = ((LeaderBoardPanel) panels.get(panelIndex)).y - ((LeaderBoardPanel) panels.get(0)).y;

            for (int i = 0; i < panels.size(); i++) {
                ((LeaderBoardPanel) panels.get(i)).y -= diff;
            }

        } else if (ScreenLoading.getLoadingIndex() > -1) {
            int panelIndex = ScreenLoading.getLoadingIndex() - 2;
            if (panelIndex < 0) {
                panelIndex = 0;
            }
            diff = ((LeaderBoardPanel) panels.get(panelIndex)).y - ((LeaderBoardPanel) panels.get(0)).y;

            for (int i = 0; i < panels.size(); i++) {
                ((LeaderBoardPanel) panels.get(i)).y -= diff;
            }

        }
        Debug.print("");
        initialized = true;
    }

    /**
     * Builds "level|score;" for each level with a positive saved score, using 1-based level
     * numbers. Saved scores [120, 0, 75] give "1|120;3|75;". No positive score gives an empty
     * string.
     */
    public String buildScoreSubmission() {
        int completedLevels = LevelInfo.levels.size();

        int levelIndex;
        int score;

        scoreSubmission = "";

        for (int i = 0; i < completedLevels; i++) {
            levelIndex = i;
            score = PlayerDataManager.getScore(i);

            if (score > 0) {
                String currentScore = levelIndex + 1 + "|" + score;
                scoreSubmission += currentScore + ";";
            }
        }

        return scoreSubmission;
    }

    /**
     * Runs on the thread started by startFetch.
     */
    @Override
    public void run() {
        fetchScores();
    }

    /**
     * Converts the panel's 0-based index to a 1-based level number for the sub screen.
     */
    public void onPanelClicked(LeaderBoardPanel panel) {
        inputPending = false;
        int levelNumber = panel.levelIndex + 1;
        int rank = panel.rank;

        showSubScreen(levelNumber, rank);
    }

    /**
     * setLevel must come before buildPanels, so the panels are built for that level and rank.
     */
    public void showSubScreen(int levelNumber, int rank) {
        subScreen.setLevel(levelNumber, rank);
        subScreen.buildPanels();
    }

}
