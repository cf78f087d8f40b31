/*
 * Shows the opponent-search animation before a Ludo or Snakes and Ladders match, then loads
 * gameplay resources and hands over to the gameplay view. onEnter picks random search and stop
 * animations for the current player count. The completion callbacks chain the search animation to
 * the stop animation, and the stop animation sets searchStopped. From then on, update calls
 * continueLoading each frame, and each call advances one loading stage. Meanwhile paint keeps both
 * skeletons animating and draws the loading dice over the panel. Opponent names and levels are
 * stored per slot by animationEventOfSkeleton, and paint reads them back on every frame.
 */
package com.taltavik.newgameproject.ludo.ludoGameScreens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.ListsToDisposeLists;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.BurstingConfettiGenerator;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.SpriteVFX;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.ludo.AIData;
import com.taltavik.newgameproject.ludo.HudManagerLudoGame;
import com.taltavik.newgameproject.ludo.LudoGamePlayView;
import com.taltavik.newgameproject.ludo.LudoMenuView;
import com.taltavik.newgameproject.ludo.LudoPlayer;
import com.taltavik.newgameproject.ludo.PlayerDataLudoGame;
import com.taltavik.newgameproject.ludo.RemoteConfigReader;
import com.taltavik.newgameproject.ludo.settings.GameModeSettings;
import com.taltavik.newgameproject.ludo.settings.MatchMakingAIDataInfo;
import com.taltavik.newgameproject.ludo.settings.PvpGameSettings;
import com.taltavik.newgameproject.ludo.snakesAndLadder.SnakesAndLaddersGamePlayView;
import com.taltavik.newgameproject.matchmaking.MatchMakingEntryAmountLogic;
import com.taltavik.newgameproject.matchmaking.MatchMakingInfo;
import com.taltavik.newgameproject.matchmaking.MatchMakingLogic;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

import java.io.IOException;

public class ScreenMatchMaking extends Screen {

    public SpineSkeleton skeleton;
    public SpineSkeleton loadingSkeleton;
    public GameFont textFont;
    public GameFont entryFont;
    public Bitmap background;

    //Resources
    public GameView gameplayView;
    /**
     * Set by the second stage of continueLoading once gameplay resources and the gameplay view
     * exist; the next call then hands over to the gameplay view.
     */
    public boolean resourcesLoaded = false;

    //Bones
    public Bone entryAmountBone ;
    public Bone timerBone;
    public Bone[] nameBones;
    public Bone[] levelBones;
    public Bone entryAmountPanelBone;

    //Search
    public static boolean snakesAndLaddersMode = false;
    public static final int eventBackPress = PlatformService.hashString("backPress");
    /**
     * Hashed names of the search and stop animations, chosen again in each onEnter; their
     * completion events drive the search sequence.
     */
    public int searchStopEventId,searchEventId;
    public int playerCount ;
    /**
     * Becomes true when the stop animation completes and is not cleared in this class; from then
     * on update only advances loading, and paint takes over frame updates.
     */
    public boolean searchStopped;
    public Timer searchTimer;

    /**
     * First-stage flag of continueLoading: once it is set, the next call loads resources instead
     * of starting the loading thread again.
     */
    public boolean resourcesStarted;
    public CollisionSpine collision;

    /**
     * The mode is static, so every instance shares it and it outlives the screen; it picks the
     * back destination, the gameplay view built, the view id pushed, and whether AI levels are
     * rolled or matched.
     */
    public static void setSnakesAndLaddersMode(boolean value){
        snakesAndLaddersMode = value;
    }

    public ScreenMatchMaking(int id, GameView view) {
        super(id, view);
        this.name = "ScreenMatchMaking";
        // The dispose-list flag is cleared while this screen creates its skeletons, fonts and
        // bitmap, and is restored at the end of the constructor; releaseResources disposes these
        // resources itself.
        ListsToDisposeLists.addToDisposeList = false;

        //Init Skeleton
        SkeletonResources resources = new SkeletonResources("Images/GUI/matchMaking_skeleton",  Float.parseFloat((String) BitmapCacher.scaleConfig.get("matchmakingScreenScale")));
        skeleton = new SpineSkeleton(this, resources);
        // The skeleton is advanced three frames before the collision helper is built from it and
        // before its bones are looked up.
        skeleton.updateFrame();
        skeleton.updateFrame();
        skeleton.updateFrame();
        collision = new CollisionSpine(skeleton.skeleton);

        //Init Bones
        bindBones();

        background = new Bitmap("Images/GUI/backgrounds/bg");
        // A font load failure is only printed, and the field stays null.
        try {
            textFont = new GameFont("fonts/ludo/colorSelectionWhite/fonts");
            entryFont = new GameFont("fonts/ludo/opponentSearchBlue/fonts");
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Five-second countdown shown by paint; it is started here and restarted in every onEnter.
        searchTimer = new Timer(5.0f);
        searchTimer.start();

        // The loading dice is scaled by the loading helper's progress factor rather than by the
        // scale config, loops smallLoading, and is drawn only after the search stops.
        resources = new SkeletonResources("Images/GUI/loadingDice_skeleton", ScreenViewLoadingHelper.progressFactor);
        loadingSkeleton = new SpineSkeleton(this, resources);
        loadingSkeleton.playAnimation("smallLoading", true);

        //Position it at center
        loadingSkeleton.skeleton.setPosition(GameManager.worldWidth /2f,GameManager.worldHeight/2f);
        loadingSkeleton.updateFrame();
        loadingSkeleton.updateFrame();

        ListsToDisposeLists.addToDisposeList = true;
    }

    /**
     * Only bones that exist for every player count are bound here; the per-player name and level
     * bones depend on the player count and are bound in onEnter.
     */
    private void bindBones() {
        entryAmountBone = skeleton.skeleton.findBone("entryAmount");
        timerBone = skeleton.skeleton.findBone("timer");
        entryAmountPanelBone = skeleton.skeleton.findBone("entryAmountPanel");
    }

    @Override
    public void onExit() {}

    @Override
    public void pointerPressed(int pointerId, int x, int y) {

    }

    @Override
    public void pointerReleased(int pointerId, int x, int y) {
        // Only back_box reacts; the press starts an animation, and the screen changes when that
        // animation completes.
        String name = collision.getCollidedBoxName(x,y);
        switch (name){
            case "back_box":
                skeleton.setAnimation(eventBackPress,false);
                break;
        }
    }

    @Override
    public void pointerDragged(int pointerId, int x, int y) {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void update() {
        //Load gameplay once the search has stopped
        if(searchStopped){
            continueLoading();
            return;
        }

        //Search Timer
        searchTimer.tick();
        // The skeleton is re-centred every frame, so it stays centred if worldWidth or worldHeight
        // change.
        skeleton.skeleton.setPosition(GameManager.worldWidth /2f,GameManager.worldHeight / 2f);
        skeleton.updateFrame();
        collision.update();

        // With a zero entry fee, the fee panel bone is moved far off screen, which hides it.
        if (PvpGameSettings.getEntryAmount()==0){
            entryAmountPanelBone.setPosition(-9999f, -9999f);
        }
    }

    @Override
    public void animationStateCompleteOfSkeleton(int stateId) {
        // When the back press completes inside LudoMenuView, the settings screen of the current
        // mode is shown; in any other view, showScreen receives null.
        if(stateId == eventBackPress){
            if (gameView instanceof LudoMenuView) {
                if(snakesAndLaddersMode){
                    gameView.showScreen(((LudoMenuView)gameView).snakeLadderSettingsScreen,false);
                }else{
                    gameView.showScreen(((LudoMenuView)gameView).pvpSettingsScreen, false);
                }
            } else {
                gameView.showScreen(null, false);
            }
        }else  if (stateId == searchEventId){
            skeleton.setAnimation(searchStopEventId, false);
        } else if(stateId == searchStopEventId){
            searchStopped = true;
            // Game.sessionCounter counts only snakes-and-ladders sessions, once per finished
            // search.
            if(GameModeSettings.getGameMode() == GameModeSettings.GameModes.snakesNLadder) Game.sessionCounter++;
        }
    }

    @Override
    public void onEnter() {

        //Start Search Timer
        searchTimer.start();
        MusicManager.setVolume(0.5f);

        MatchMakingAIDataInfo.initialize();

        playerCount = PvpGameSettings.getPlayerCount();

        // The arrays are sized to the current player count and rebuilt on each entry; slot 0 is
        // the local player, and slot i uses bones named P(i+1)_name and P(i+1)_userLevel.
        nameBones = new Bone[playerCount];
        levelBones = new Bone[playerCount];

        for (int i = 0; i < playerCount; i++) {
            nameBones[i] = skeleton.skeleton.findBone("P" + (i + 1 )+"_name");
        }
        for (int i = 0; i < playerCount; i++) {
            levelBones[i] = skeleton.skeleton.findBone("P" + (i + 1 )+"_userLevel");
        }

        // Search variants are picked at random; for example, with 4 players and search_id 2 the
        // animation is "4P_search2".
        int search_id = PlatformService.randomIntInRange(1,4);
        int search_stop_id = PlatformService.randomIntInRange(1,5);

        searchEventId = PlatformService.hashString((playerCount)+ "P_search"+search_id);

        // Two-player matches have a single stop animation with no numeric suffix; larger matches
        // append the random id, so 3 players with search_stop_id 4 give "3P_search_stop4".
        if(playerCount == 2){
            searchStopEventId = PlatformService.hashString( (playerCount)+"P_search_stop");
        }
        else {
            searchStopEventId = PlatformService.hashString( (playerCount)+"P_search_stop"+search_stop_id);
        }

        skeleton.setAnimation(searchEventId, false);
    }

    @Override
    public void onResume() {

    }

    public void keyPressed(int keyCode, int gameAction) {

    }

    public void onStop() {

    }

    public void keyReleased(int keyCode) {

    }

    public void keyRepeated(int keyCode) {
    }

    public void onRefresh() {

    }

    @Override
    public void paintOverlay(PolygonSpriteBatch polygonSpriteBatch) {

    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch) {
        // skeleton is null after releaseResources, so painting stops once the hand-off to gameplay
        // has begun.
        if (skeleton == null) {
            return;
        }

        // update returns early after the search stops, so both skeletons are advanced here
        // instead.
        if(searchStopped){
            //Keep animating while gameplay loads
            skeleton.updateFrame();
            loadingSkeleton.updateFrame();
        }

        // In pvp mode the fee attachment shows the quick or classic variant, and entryAmount2 is
        // switched only for a free match; other modes use the generic entryAmount attachment. Both
        // are set again on every paint.
        if(GameModeSettings.getGameMode()== GameModeSettings.GameModes.pvp){
            if(GameModeSettings.getPvpGameMode()== GameModeSettings.PvpGameModes.quick) {
                if(PvpGameSettings.getEntryAmount() == 0)skeleton.skeleton.setAttachment("entryAmount2","quick2");
                skeleton.skeleton.setAttachment("entryAmount","quick");
            }else{
                if(PvpGameSettings.getEntryAmount() == 0)skeleton.skeleton.setAttachment("entryAmount2","classic2");
                skeleton.skeleton.setAttachment("entryAmount","classic");
            }
        }else{
            skeleton.skeleton.setAttachment("entryAmount","entryAmount");
        }

        //Active Profile
        skeleton.skeleton.setAttachment("P1_avatar", PlayerDataLudoGame.getAvatar());

        // Opponent slots start at 1 and look up AI data by player number i + 1; a slot with no
        // data keeps its current avatar attachment.
        for (int i = 1; i < playerCount; i++) {
            AIData aiData = MatchMakingAIDataInfo.getAIData((i + 1));

            if(aiData != null){
                skeleton.skeleton.setAttachment("P" + (i + 1 )+"_avatar", aiData.getAvatarPath());
            }

        }

        //Draw Background
        Bitmap.drawBitmap(polygonSpriteBatch, background, GameManager.worldWidth/2f - background.getWidth()/2, GameManager.worldHeight/2 - background.getHeight()/2);
        SpineSkeleton.render(polygonSpriteBatch, skeleton.skeleton);
        String text = ""+ PvpGameSettings.getEntryAmount();
        // The fee is prefixed with "~" and drawn at the world position and scale of the
        // entryAmount bone.
        entryFont.draw(polygonSpriteBatch,"~"+ Utility.formatCountString(text),entryAmountBone.getWorldX(),entryAmountBone.getWorldY(),entryAmountBone.getWorldScaleX());

        // The remaining time is truncated toward zero: with a 5 s duration and 1.3 s elapsed, 5 -
        // 1.3 = 3.7 prints "3".
        text = ((int) (searchTimer.getDurationSeconds()-searchTimer.getSeconds())) +"";
        textFont.draw(polygonSpriteBatch,text,timerBone.getWorldX(),timerBone.getWorldY(),timerBone.getWorldScaleX());

        //User Data
        text = PlayerDataLudoGame.getPlayerName();
        // Slot 0 always shows the local player's name and rank.
        textFont.draw(polygonSpriteBatch,text,nameBones[0].getWorldX(),nameBones[0].getWorldY(),nameBones[0].getWorldScaleX());

        BitmapCacher.drawPlayerRank(polygonSpriteBatch, levelBones[0]);


        for (int i = 1; i < playerCount; i++) {
            // Until AI data exists for a slot, it shows "???" and rank "?".
            String name = "???";
            String level = "" + "?";

            AIData aiData = MatchMakingAIDataInfo.getAIData((i + 1));
            if(aiData != null){
                name = aiData.getName();
                level = "" + aiData.getLevel();
            }
            textFont.draw(polygonSpriteBatch, name, nameBones[i].getWorldX(), nameBones[i].getWorldY(),nameBones[i].getWorldScaleX());
            BitmapCacher.drawRank(polygonSpriteBatch, levelBones[i], level);
        }



        // Drawn last, so the loading dice sits on top of the panel while loading runs.
        if(searchStopped){
            SpineSkeleton.render(polygonSpriteBatch, loadingSkeleton.skeleton);
        }

    }

    //Release resources
    public void releaseResources() {
        // The hand-off in continueLoading calls this after analytics has used gameplayView.
        gameplayView = null;

        if (skeleton != null) {
            // Only disposal of the panel skeleton is guarded; setting skeleton to null afterwards
            // is what stops paint, while the other disposed resources keep their field references.
            try {
                skeleton.dispose();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        skeleton = null;

        if (loadingSkeleton != null)loadingSkeleton.dispose();
        if (entryFont != null)entryFont.dispose();
        if (textFont != null)textFont.dispose();
        if (background != null)background.dispose();
    }

    /**
     * Works as a three-call state machine driven by update. The first call disposes menu
     * resources, loads the rank font and starts the loading thread. The second loads gameplay
     * resources and builds the gameplay view. The third call skips both blocks, sends analytics,
     * releases this screen and pushes view 533 for snakes and ladders or 500 otherwise.
     */
    public final void continueLoading() {

        try {
            if (!resourcesStarted) {
                Debug.print("loading screen startLoadingThread");
                LudoMenuView.disposeMenuResources();
                // This screen goes on drawing ranks while the game loads.
                BitmapCacher.loadUserLevelFont();
                PlatformService.startLoadingThread();
                resourcesStarted = true;
                return;
            }

            if (!resourcesLoaded) {
                // Remote config is loaded first, then scales, sounds, VFX pools, gameplay
                // resources, HUD and music, then misc values; only after all of these is the
                // gameplay view constructed.
                RemoteConfigReader.loadAll();

                //load ludo game resources
                BitmapCacher.loadScales("Configs/GameObjects/Scales.csv");
                SoundManager.loadLudoSounds();
                SpriteVFX.initVFXPool();
                BitmapCacher.loadVFX(false);
                VFX.initVFXPool();
                BitmapCacher.loadGameplayViewResources();
                BurstingConfettiGenerator.getInstance().setActive(false);
                HudManagerLudoGame.init();
                MusicManager.applyVolume();

                RemoteConfigReader.loadMiscValues();

                if(snakesAndLaddersMode) {
                    gameplayView = new SnakesAndLaddersGamePlayView(true);
                }else {
                    gameplayView = new LudoGamePlayView(true);
                }

                resourcesLoaded = true;
                // The return delays the hand-off to the next call, one frame after resources are
                // ready.
                PlatformService.resetGameFlags();

                return;
            }
        } catch (Exception e) {
            System.out.println("Exit Loading Thread exception..." + Thread.currentThread().getName());
            // Game flags are reset only when no loading thread exists or when the exception is
            // caught on that thread.
            if (GameGDX.instance.loadingThread == null) {
                PlatformService.resetGameFlags();
            } else if (GameGDX.instance.loadingThread.getId() == Thread.currentThread().getId()) {
                PlatformService.resetGameFlags();
            }
            if (Debug.debugMode) {
                e.printStackTrace();
            }
        }

        ScreenLoadingLudoGame.sendLevelStartAnalytics(gameplayView);
        releaseResources();
        if(snakesAndLaddersMode){
            Game.pushView(533);
        }else{
            Game.pushView(500);
        }
    }

    /**
     * Picks the AI name and level for one opponent slot. Players below dumbAiWinsThreshold wins always
     * get "dumb" / "AIUnlucky".
     */
    public void prepareAiPlayers(int index) {
        String aiName = "dumb";
        String aiLevel;

        if (PlayerDataLudoGame.getWins() < LudoPlayer.dumbAiWinsThreshold) {
            aiLevel = "AIUnlucky";
        } else {

            // Two opponent keys are drawn for this player count, one from the matchmaking rules
            // and one from the entry-amount rules.
            MatchMakingInfo config = MatchMakingLogic.pickRemoteInfo(playerCount);
            MatchMakingInfo entryAmountConfig = MatchMakingEntryAmountLogic.pickRemoteInfo(playerCount);
            String key = config.pickOpponent();
            String key2 = entryAmountConfig.pickOpponent();

            String str = null;

            // If either key is null, str stays null, and the slot falls back to name dumb with
            // level random.
            if (key != null && key2 != null) {

                String[] words1 = key.split("_");
                String[] words2 = key2.split("_");

                // Only the part of each key before the first underscore is ranked.
                int level = LudoPlayer.difficultyLevel(words1[0]);
                int level2 = LudoPlayer.difficultyLevel(words2[0]);

                // On a strength tie, the entry-amount key wins when useEntryAmountMatch is set.
                if (LudoPlayer.useEntryAmountMatch && level2 >= level) {
                    str =  key2;
                } else {
                    str =  key;
                }

            }


            // The chosen key splits into name and level: "abc_7" gives name abc and level 7, while
            // a key with no underscore becomes the whole name with level random.
            if (str != null) {
                String[] words = str.split("_");
                aiName = words[0];
                if (words.length > 1) {
                    aiLevel = words[1];
                } else {
                    aiLevel = "random";
                }
            } else {
                aiLevel = "random";
            }
        }

        // Both values are keyed by the slot index as a string; animationEventOfSkeleton reads them
        // back under the same key.
        MatchMakingAIDataInfo.aiDataBackup.put("" + index, aiName);
        MatchMakingAIDataInfo.aiDataCache.put("" + index, aiLevel);
    }

    @Override
    public void animationEventOfSkeleton(int index, float opponentThinkingTime, String nextTurnDetails) {
        // A fresh AIData replaces any earlier entry for this slot on every event, so the level
        // checks below test the new object.
        AIData aiData = new AIData();
        MatchMakingAIDataInfo.setAIData(index, aiData);

        // Snakes-and-ladders opponents get a rolled level and skip name and level matching.
        if(snakesAndLaddersMode){
            //Fill the AI data only if it is not set yet
            if(aiData.getLevel() == -1){
                aiData.rollLevel();
            }
            return;
        }

        //Set ai name levels if not set already
        if (aiData.getLevel() == -1) {
            prepareAiPlayers(index);
            // An assignLevel failure is only printed; the slot keeps the AIData registered above.
            try {
                aiData.assignLevel((String) MatchMakingAIDataInfo.aiDataBackup.get("" + index), (String) MatchMakingAIDataInfo.aiDataCache.get("" + index));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void deallocate() {

    }
}
