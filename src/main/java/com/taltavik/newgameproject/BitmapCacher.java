/*
 * Holds the game's loaded bitmaps, sprite frame arrays, fonts and skeleton resources in static
 * fields, together with float scales read from a key-value config, so screens and game objects
 * share one copy of each. loadScales should run first: it replaces scaleConfig and sets the scale
 * floats, and many load methods read one or the other when they build a skeleton. Most load
 * methods fill a field only while it is null, so the first caller fixes its directory and scale
 * and later calls reuse it; a few dispose and rebuild on every call. disposeAll disposes what is
 * held and nulls the fields so the next load rebuilds them, while resetAll only drops references
 * and zeroes scales. The draw methods center flag bitmaps and rank text on a Spine bone's world
 * position.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.SkeletonBinary;
import com.esotericsoftware.spine.SkeletonData;
import com.taltavik.debug.Debug;
import com.taltavik.ext_gamemanager.assetbundles.AssetsBundleManager;
import com.taltavik.gamemanager.Deallocator;
import com.taltavik.gamemanager.FrameAnimation;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.NumberPool;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.gamemanager.permanence.BloodSplatter;
import com.taltavik.newgameproject.ludo.LudoGamePlayView;
import com.taltavik.newgameproject.ludo.PlayerDataLudoGame;
import com.taltavik.newgameproject.ludo.ludoGameScreens.ScreenAvatarAndCountrySelect;
import com.taltavik.newgameproject.ludo.ludoGameScreens.ScreenViewLoadingHelper;
import com.taltavik.newgameproject.menu.GUIData;
import com.taltavik.newgameproject.menu.buttons.IAPGUIButtonScrollable;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.LoadResources;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpriteFrame;

import java.io.IOException;

/**
 * Every member is static, so the fields act as shared state for every caller; a resource loaded by
 * one screen is the same object another screen sees until disposeAll or resetAll nulls it.
 */
public class BitmapCacher {
    public static Bitmap chatBitmap,lockBitmap,backgroundBitmap;
    public static Bitmap avatarFillCoverBitmap,coinPanelBitmap;
    /**
     * Both maps are keyed by the country string passed to loadFlag or taken from
     * ScreenAvatarAndCountrySelect.countryCodes, and hold Bitmap values. The draw flag methods
     * look up here, and disposeAll disposes every value before clearing and nulling both maps.
     */
    public static DictionaryKeyValue smallFlags,bigFlags;
    public static Bitmap textBitmap;

    public static SkeletonResources loadingSkeleton;

    public static Bitmap usdIcon, rcIcon, pcIcon,timeIcon;

    /**
     * gameFont is only a reference to Game.titleFont, userLevelFont is what drawRank and
     * drawPlayerRank write with, and whiteFont is built with packing switched off.
     */
    public static GameFont gameFont,userLevelFont,whiteFont;

    public static SkeletonResources boardWinIconSkeleton;
    public static SkeletonResources emojiMessageSkeleton;
    public static SkeletonResources themeUnlockSkeleton;
    public static SkeletonResources diceUnlockSkeleton;
    public static SkeletonResources templateMessageSkeleton;
    public static SkeletonResources diceUnlockBgSkeleton;
    public static Bitmap diceUnlockMiddleBg;

    public static Bitmap avatarFillBitmap,giftBitmap;

    public static SkeletonResources tokenSkeleton;

    /**
     * spriteFramesV1 and trailArmsFrames are filled by loadTrails; trailFrames is released by
     * disposeAll and resetAll, but no load method in this class assigns it.
     */
    public static SpriteFrame[] spriteFramesV1,trailArmsFrames,trailFrames;

    /**
     * Keyed by the normalised path that getCachedSkeleton builds; each value is a
     * SkeletonResources built at scale 2.0. disposeAll disposes the values and drops the map, and
     * the next getCachedSkeleton call creates a new one.
     */
    public static DictionaryKeyValue skeletonCache;

    public static Bitmap noAdsBitmap;

    public static SkeletonResources containerUpgradeSkeletonB;

    /**
     * customerPool and customerSkeletons are built together by loadCustomers, and a null
     * customerPool is what makes loadCustomers rebuild both.
     */
    public static NumberPool customerPool;
    public static DictionaryKeyValue customerSkeletons;
    public static Bitmap customerTimerFill,customerTimerBg;
    public static Bitmap timerBgRed,timerRingRed,timerFgRed,timerBgGreenB,timerRingGreenB,timerFgGreen;
    public static Bitmap smallHealthBarBitmap,smallHealthFillBitmap,smallHealthOutlineBitmap,smallHealthBarSkeletonBitmap;
    /** Old shooter HUD, pause and stamina bitmaps; nothing in this game loads them. */
    public static Bitmap hudBarFill, hudBarFrame, hudIconBackground, hudIconFill, hudIconFrame, hpCountBackground, pauseBackground, fullScreenOverlay;
    public static Bitmap pinBitmapB,foodCountBitmap;
    public static SkeletonResources tableFormationSkeleton,tableSkeleton,chairSkeleton;

    public static SpriteFrame[] orangeCircleConfettiFrames,redCircleConfettiFrames,yellowCircleConfettiFrames,
            blueSquareConfettiFrames,greenSquareConfettiFrames,pinkSquareConfettiFrames,orangeSquareConfettiFrames,redSquareConfettiFrames,
            groupConfettiFrames, sparkleConfettiFrames,ribbon5Frames,ribbon6Frames;
    /**
     * Despite their names, these four fields hold SpriteFrame arrays for ribbon sets 1 to 4,
     * filled by loadConfetti.
     */
    public static SpriteFrame[] tutorialHandSkeleton,pinBitmap,timerRingGreen,timerBgGreen;
    /**
     * All three are SpriteFrame arrays filled together by loadBurstConfetti;
     * containerUpgradeSkeleton holds the frames of burstConfetti/2.
     */
    public static SpriteFrame[] burstConfettiFrames3,containerUpgradeSkeleton,burstConfettiFrames3b;

    public static Bitmap redTickBitmap,timerRingRedBitmap;
    public static SkeletonResources tutorialHandSkeletonB;
    public static SkeletonResources comboTextSkeleton;

    public static SkeletonResources levelClearSkeleton,metaloopSkeleton,victoryStarSkeleton;

    public static Bitmap reviewEmptyBitmap,reviewFullBitmap,rateUsBaseBitmap,submitBitmap,submitPressedBitmap;

    public static SkeletonResources levelSelectSkeletonB;
    public static SkeletonResources pauseSkeleton;
    public static SkeletonResources viewLevelSelectSkeleton,viewLevelSelectPalletteSkeleton;

    public static SkeletonResources shakeSkeletonB;

    /**
     * Both laser maps are keyed by the last path segment of each collected png, are built together
     * inside loadLasers, and are cleared and nulled at the end of disposeAll.
     */
    public static DictionaryKeyValue laserAnticipations;
    public static DictionaryKeyValue laserAnimations;

    public static SkeletonResources coverSkeleton;

    /**
     * The key-value map loaded by loadScales, holding String values that the load methods parse
     * with Float.parseFloat. It is null before loadScales and after disposeAll, and an empty map
     * after resetAll.
     */
    public static DictionaryKeyValue scaleConfig;

    public static SkeletonResources handSkeleton;
    public static SkeletonResources cloudSyncSkeleton;
    public static SkeletonResources buttonsSkeleton;
    public static SkeletonResources shopButtonSkeletonB;
    public static SkeletonResources shopItemsSkeletonB;

    public static SkeletonResources fireVfxSkeleton;
    public static SkeletonResources additiveVfxSkeleton,vfxSkeleton;
    public static SkeletonResources spareSkeletonJ,spareSkeletonK;
    public static SkeletonResources powerUpSkeleton;
    public static SkeletonResources assistantSkeleton,smallAssistantSkeleton;
    public static SkeletonResources skeletonSlotA,skeletonSlotB,skeletonSlotL;
    public static SkeletonResources levelClearPlayerSkeleton;
    public static SkeletonResources chefGuiSkeleton;
    public static SkeletonResources playerSkeleton;
    public static SkeletonResources levelClearVfxSkeleton;
    public static SkeletonResources orderBubbleSkeleton,orderBubbleSkeletonB,directionSkeleton;

    public static Bitmap panelBitmapL1b,playerGuiBitmapM1,playerGuiBitmapN1,playerGuiBitmapO1,playerGuiBitmapP1,playerGuiBitmapQ1;
    public static Bitmap bubblesBitmapB,bitmapS1b,bitmapT1b,bitmapW1b,bitmapY1b;
    public static Bitmap shopPanelBitmapE1,shopPanelBitmapF1,shopPanelBitmapG1,shopPanelBitmapH1,shopPanelBitmapI1;
    public static Bitmap pauseBitmapQ1,bubblesBitmap,shopBitmapS1,shopBitmapT1,shopBitmapU1;

    public static Bitmap panelBitmapA2b,panelBitmapB2b,panelBitmapC2b,droneBulletBitmapB,panelBitmapF2b,panelBitmapG2b,
            panelBitmapH2b,panelBitmapI2b,panelBitmapJ2b,panelBitmapK2b,panelBitmapL2b,playerGuiBitmapM2,playerGuiBitmapN2;

    public static Bitmap panelBitmapV2, panelBitmapW2, foodCountPanelBitmapX2, panelBitmapY2, panelBitmapZ2, shopPanelBitmapA2, shopPanelBitmapB2,
            shopPanelBitmapC2, shopPanelBitmapD2, shopPanelBitmapE2, shopPanelBitmapF2, shopPanelBitmapG2, shopPanelBitmapH2, shopPanelBitmapI2, shopPanelBitmapJ2;

    public static Bitmap pauseBitmapK2,pauseBitmapL2,pauseBitmapM2,pauseBitmapN2,pauseBitmapO2,pauseBitmapP2,pauseBitmapQ2,
            pauseBitmapR2,pauseBitmapS2,pauseBitmapT2,pauseBitmapU2,pauseBitmapV2,pauseBitmapW2,pauseBitmapX2;

    public static Bitmap panelBitmapG3b,panelBitmapH3b,panelBitmapI3b,panelBitmapJ3b,panelBitmapK3b,panelBitmapL3b;

    /**
     * Each float is set by loadScales when its config key is present and is otherwise left at its
     * current value; a float never set stays 0, while vfxScale starts at 0.5. vfxScale,
     * powerUpScale, playerScale and directionScale are read by load methods here at the moment a
     * skeleton is built, so changing them later does not rescale a skeleton already held.
     */
    public static float hudScale, powerUpGUIScale, shotGunBulletScale, bulletsScale, vfxScale = 0.5f, flyingBot1Scale, flyingBot2Scale,
            helicopterScale, bigGuyScale, fatGuyScale, smallGuyScale, humanTurretScale, bombThrowerPlaneScale, smasherPlaneScale,
            policeJeepScale, truckScale, waveCompleteScale, bugBossScale, jumBossScale, jumBossWaveScale, motherSpawnerBossScale,
            smallBugBotScale, robotWithShieldScale, tank1Scale, tank2Scale, tank3Scale, tank4Scale, tank5Scale, jellyFishScale,
            submarine1Scale, submarine2Scale, submarine3Scale, parachuteScale, powerUpScale, playerScale, ninjaRoboScale, aerialAI,
            mothertankBossScale, smasherScale, dancingBotScale, crawlerScale, switchScale, giantRoboBossScale, wallTurretScale,
            waterMineScale, sensorBombScale, motherbotScale, runningBombScale, antBossScale, airStrikePlaneScale, explosiveObjectScale,
            armyTruckScale, playerDroneScale, directionScale, laserNodeScale, platformScale, collapsingPlatformScale, raftPlatformScale,
            machineGunScale, crawlerBotScale, directionPointerScale, wallCrawlerBossScale, formationAttackScale, ariesBossScale,
            scorpioBossScale, sagittariusBossScale, geminiBossScale, zodiacBossScale, wallMachineBossScale, wallMachineBossSpawnerScale,
            wallMachineBossWeakSpotScale, komodoBossScale, dropPodScale, bombSiteScale, formationBlastScale;
    public static float tutorialSceneScale;
    public static float tutorialPanelScale;
    public static float watchScale;
    /**
     * Starts at 1 and resetAll puts it back to 1; loadScales never changes it, so only code that
     * assigns it directly can alter the viewLevelSelect skeleton's scale.
     */
    public static float viewLevelSelectScale = 1F;
    public static float bulletsGUIScale;
    /**
     * Starts at 0.15 and changes only when loadScales finds the key vfxScaleGUI, whose spelling
     * differs from the field name.
     */
    public static float vfxScaleGui = 0.15f;

    /**
     * Fills boardWinIconSkeleton with the board win icon skeleton. The "crownScale" key must be
     * present, or Float.parseFloat(null) throws.
     */
    public static void loadBoardWinIcon(){
        if(boardWinIconSkeleton == null){
            boardWinIconSkeleton = new SkeletonResources("Images/GUI/boardWinIcon_skeleton", Float.parseFloat((String)scaleConfig.get("crownScale")));
        }
    }
    /**
     * After this call gameFont and Game.titleFont are the same object; disposeAll and resetAll
     * never touch gameFont.
     */
    public static void loadGameFont(){
        gameFont = Game.titleFont;
    }
    /**
     * Builds a new GameFont on every call from a backslash-separated path. On IOException the
     * stack trace is printed and userLevelFont keeps its previous value, which is null before any
     * successful load; drawRank and drawPlayerRank use it without a null check.
     */
    public static void loadUserLevelFont(){
        try {
            userLevelFont = new GameFont("fonts\\ludo\\userLevelFont\\fonts");
        }catch (IOException e){
            e.printStackTrace();
        }
    }
    public static void loadWhiteFont(){
        // Packing is switched to NONE only for the font's bitmaps and restored afterwards; the
        // catch keeps an IOException from skipping resetPacking.
        Bitmap.setPacking(Bitmap.Packing.NONE);
        try {
            // Built only while whiteFont is null; disposeAll disposes and nulls it and resetAll
            // nulls it, so a later call builds it again.
            if(whiteFont == null){
                whiteFont = new GameFont("fonts/white/White");
            }
        } catch (IOException e){
            e.printStackTrace();
        }
        Bitmap.resetPacking();
    }

    /**
     * Fetches the four icons from GUIData on each call, overwriting whatever the fields held.
     * clearCurrencyIcons only drops these references, while disposeAll calls dispose on each
     * non-null icon before nulling it.
     */
    public static void loadCurrencyIcons(){
        usdIcon = GUIData.getIconBitmap("USD");
        rcIcon = GUIData.getIconBitmap("RC");
        pcIcon = GUIData.getIconBitmap("PC");
        timeIcon = GUIData.getIconBitmap("time");
    }

    public static void clearCurrencyIcons(){
        usdIcon = null;
        rcIcon = null;
        pcIcon = null;
        timeIcon = null;
    }

    /**
     * Shares emojiMessageSkeleton with loadEmojiSkeleton but reads the key emojiMessageGUIScale
     * instead of emojiMessageScale. Both return early once the field is set, so whichever runs
     * first fixes the scale. Only this variant clears attachmentLoader, and only when it builds
     * the skeleton; a missing key makes Float.parseFloat(null) throw NullPointerException.
     */
    public static void loadEmojiGUISkeleton(){
        if(emojiMessageSkeleton == null){
            emojiMessageSkeleton = new SkeletonResources("Images/GUI/emoji_skeleton", Float.parseFloat((String)scaleConfig.get("emojiMessageGUIScale")));
            emojiMessageSkeleton.attachmentLoader = null;
        }
    }
    /**
     * Built once; the themeCardScale key must be present in scaleConfig, or Float.parseFloat(null)
     * throws NullPointerException.
     */
    public static void loadThemeUnlock(){
        if(themeUnlockSkeleton == null){
            themeUnlockSkeleton = new SkeletonResources("Images/GUI/themeUnlockPanel_skeleton", Float.parseFloat((String)scaleConfig.get("themeCardScale")));
        }
    }
    /**
     * Built once from the diceCardScale key, which must be present for the same reason.
     */
    public static void loadDiceUnlock(){
        if(diceUnlockSkeleton == null){
            diceUnlockSkeleton = new SkeletonResources("Images/GUI/diceUnlockPanel_skeleton", Float.parseFloat((String)scaleConfig.get("diceCardScale")));
        }
    }
    /**
     * The skeleton and the middle bitmap are guarded separately, so a call after only one of them
     * was nulled rebuilds just that one; the skeleton needs the diceScreenScale key.
     */
    public static void loadDiceUnlockBg(){
        if(diceUnlockBgSkeleton == null){
            diceUnlockBgSkeleton = new SkeletonResources("Images/GUI/diceUnlockBg_skeleton", Float.parseFloat((String)scaleConfig.get("diceScreenScale")));
        }
        if(diceUnlockMiddleBg == null){
            diceUnlockMiddleBg = new Bitmap("Images/GUI/diceUnlockBg_skeleton/middleBg.png");
        }
    }
    /**
     * Builds the template skeleton once, then always calls loadEmojiSkeleton, so after this call
     * emojiMessageSkeleton is set too, scaled by emojiMessageScale unless loadEmojiGUISkeleton
     * built it earlier.
     */
    public static void loadTemplateMessage(){
        if(templateMessageSkeleton == null){
            templateMessageSkeleton = new SkeletonResources("Images/GUI/templateMessage_skeleton", Float.parseFloat((String)scaleConfig.get("templateMessageScale")));
        }

        loadEmojiSkeleton();
    }

    public static void loadNoAdsBitmap(){
        if (noAdsBitmap == null){
            noAdsBitmap = new Bitmap("Images/GUI/NoAds.png");
        }
    }

    /**
     * Loads the confetti package first, then fills each frame array that is still null. All loads
     * share one try, so an IOException on one folder prints a trace and leaves every later array
     * in the list null; the next call retries only the arrays that are still null.
     */
    public static void loadConfetti(){
        Bitmap.loadPackage("Images/Confetti/package");
        try {
           if(orangeCircleConfettiFrames == null){
               orangeCircleConfettiFrames = SpriteFrame.loadFrames("Images/Confetti/circle/orange/orange");
           }
            if(redCircleConfettiFrames == null){
                redCircleConfettiFrames = SpriteFrame.loadFrames("Images/Confetti/circle/red/red");
            }
            if(yellowCircleConfettiFrames == null){
                yellowCircleConfettiFrames = SpriteFrame.loadFrames("Images/Confetti/circle/yellow/yellow");
            }
            if(blueSquareConfettiFrames == null){
                blueSquareConfettiFrames = SpriteFrame.loadFrames("Images/Confetti/square/blue/blue");
            }
            if(greenSquareConfettiFrames == null){
                greenSquareConfettiFrames = SpriteFrame.loadFrames("Images/Confetti/square/green/green");
            }
            if(pinkSquareConfettiFrames == null){
                pinkSquareConfettiFrames = SpriteFrame.loadFrames("Images/Confetti/square/pink/pink");
            }
            if(orangeSquareConfettiFrames == null){
                orangeSquareConfettiFrames = SpriteFrame.loadFrames("Images/Confetti/square/orange/orange");
            }
            if(redSquareConfettiFrames == null){
                redSquareConfettiFrames = SpriteFrame.loadFrames("Images/Confetti/square/red/red");
            }
            if(groupConfettiFrames ==  null){
                groupConfettiFrames = SpriteFrame.loadFrames("Images/Confetti/group/group");
            }
            if(sparkleConfettiFrames ==  null){
                sparkleConfettiFrames = SpriteFrame.loadFrames("Images/Confetti/sparkle/sparkle");
            }
            // These four ribbon sets go into the fields named tutorialHandSkeleton, pinBitmap,
            // timerBgGreen and timerRingGreen, in that order; disposeAll frees them with the other
            // confetti arrays.
            if(tutorialHandSkeleton == null){
                tutorialHandSkeleton = SpriteFrame.loadFrames("Images/Confetti/ribbons/1");
            }
            if(pinBitmap == null){
                pinBitmap = SpriteFrame.loadFrames("Images/Confetti/ribbons/2");
            }
            if(timerBgGreen == null){
                timerBgGreen = SpriteFrame.loadFrames("Images/Confetti/ribbons/3");
            }
            if(timerRingGreen == null){
                timerRingGreen = SpriteFrame.loadFrames("Images/Confetti/ribbons/4");
            }
            if(ribbon5Frames == null){
                ribbon5Frames = SpriteFrame.loadFrames("Images/Confetti/ribbons/5");
            }
            if(ribbon6Frames == null){
                ribbon6Frames = SpriteFrame.loadFrames("Images/Confetti/ribbons/6");
            }


        } catch (IOException e){
            e.printStackTrace();
        }
    }

    /**
     * Creates either map on first use, then loads the small and big bitmap for one country and
     * puts each under that country key, replacing any earlier entry. Because this can create
     * bigFlags, a later loadBigFlags sees a non-null map and loads nothing, so bigFlags then holds
     * only the countries added here.
     */
    public static void loadFlag(String country){
        if(smallFlags == null){
            smallFlags = new DictionaryKeyValue<>();
        }
        if(bigFlags == null){
            bigFlags = new DictionaryKeyValue<>();
        }
        // The country string is spliced into a backslash path, so country xx reads
        // Images\GUI\flags\smallFlags\xx.png and the matching bigFlags file below.
        Bitmap smallFlag = new Bitmap("Images\\GUI\\flags\\smallFlags\\" + country + ".png");
        smallFlags.put(country, smallFlag);
        Bitmap bigFlag = new Bitmap("Images\\GUI\\flags\\bigFlags\\" + country + ".png");
        bigFlags.put(country, bigFlag);
    }

    /**
     * Runs only while bigFlags is null: it loads the big-flag package, then one Bitmap for each
     * entry in ScreenAvatarAndCountrySelect.countryCodes, keyed by that code; with three codes the
     * map ends with three entries. smallFlags is not filled here.
     */
    public static void loadBigFlags(){
        if(bigFlags == null){
            Bitmap.loadPackage("Images/GUI/flags/bigFlags/package");
            bigFlags = new DictionaryKeyValue<>();
            String[] countries = ScreenAvatarAndCountrySelect.countryCodes;
            for(int i = 0; i < countries.length; i++){
                Bitmap bigFlag = new Bitmap("Images\\GUI\\flags\\bigFlags\\" + countries[i] + ".png");
                bigFlags.put(countries[i], bigFlag);
            }
        }
    }

    /**
     * Loads menu resources in a fixed order: trails, the no-ads bitmap, VFX and additive VFX with
     * the mini flag, then the direction skeleton. Because loadVFX and loadAdditiveVFX build only
     * while their field is null, the 0.15 mini scale chosen here stays in place for later gameplay
     * calls until disposeAll nulls those skeletons.
     */
    public static void loadMenuResources(){
        loadTrails();
        loadNoAdsBitmap();
        loadMiniResources(true);
        loadVFX(true);
        loadAdditiveVFX(true);
        loadDirection();
        // Packing is off only around the drone bullet bitmap, which is rebuilt on every call to
        // this method.
        Bitmap.setPacking(Bitmap.Packing.NONE);
        droneBulletBitmapB =new Bitmap("Images/GameObjects/Player/Drones/bullet.png");
        Bitmap.resetPacking();
    }
    /**
     * Only avatarFillBitmap is checked, so the eight gameplay-view bitmaps are built together on
     * the first call and reused after that. Burst confetti and the two SpriteVFX frame sets are
     * requested on every call.
     */
    public static void loadGameplayViewResources(){
        if(avatarFillBitmap == null){
            backgroundBitmap=new Bitmap("Images/GUI/backgrounds/bg");
            avatarFillBitmap=new Bitmap("Images/GUI/gameplay/avatarFill");
            giftBitmap=new Bitmap("Images/GUI/gameplay/gift");
            avatarFillCoverBitmap=new Bitmap("Images/GUI/gameplay/avatarFill_cover");
            coinPanelBitmap=new Bitmap("Images/GUI/gameplay/coinPanel");
            chatBitmap=new Bitmap("Images/GUI/gameplay/chat");
            lockBitmap=new Bitmap("Images/GUI/gameplay/lock");
            textBitmap=new Bitmap("Images/GUI/gameplay/text");
        }
        loadBurstConfetti();
        if(Game.isLowEndDevice()){
            // Low-end devices read the lowEnd subfolders of the same two confetti sets; other
            // devices read the folders directly.
            SpriteVFX.loadSpriteFrame(Utility.normalizePath("Images/Sprites/sideConfetti/lowEnd/1"));
            SpriteVFX.loadSpriteFrame(Utility.normalizePath("Images/Sprites/confetti/lowEnd/2"));
        }else {
            SpriteVFX.loadSpriteFrame(Utility.normalizePath("Images/Sprites/sideConfetti/1"));
            SpriteVFX.loadSpriteFrame(Utility.normalizePath("Images/Sprites/confetti/2"));
        }
    }

    /**
     * Prepares in-game resources. The VFX, level-clear VFX, fire and additive VFX skeletons are
     * built at full scale only if not already held, so an earlier mini load keeps its 0.15 scale.
     * Each bitmap below is disposed if present and then rebuilt, so calling this again replaces
     * them, and packing stays NONE from the pin bitmap down to the final resetPacking.
     */
    public static void loadGameplayResources(){
        loadVFX(false);
        loadLevelClearVFX(false);
        loadFireVFX(); loadAdditiveVFX(false);
        loadSmallHealthBar();
        // The bubbles bitmap is built before packing is switched off, so it uses whatever packing
        // is current when this method is called.
        if(bubblesBitmapB != null) bubblesBitmapB.dispose();
        bubblesBitmapB=new Bitmap("Images/bubbles.png");
        Bitmap.setPacking(Bitmap.Packing.NONE);
        if(pinBitmapB != null) pinBitmapB.dispose();
        pinBitmapB=new Bitmap("Images/GameObjects/Player/pin.png");

        if(timerBgGreenB != null) timerBgGreenB.dispose();
        if(timerRingGreenB != null) timerRingGreenB.dispose();
        if(timerFgGreen != null) timerFgGreen.dispose();
        timerBgGreenB=new Bitmap("Images/GameObjects/timer/bgGreen.png");
        timerRingGreenB=new Bitmap("Images/GameObjects/timer/ringGreen.png");
        timerFgGreen=new Bitmap("Images/GameObjects/timer/fgGreen.png");

        if(timerBgRed != null) timerBgRed.dispose();
        if(timerRingRed != null) timerRingRed.dispose();
        if(timerFgRed != null) timerFgRed.dispose();
        timerBgRed=new Bitmap("Images/GameObjects/timer/bgRed.png");
        timerRingRed=new Bitmap("Images/GameObjects/timer/ringRed.png");
        timerFgRed=new Bitmap("Images/GameObjects/timer/fgRed.png");

        if(foodCountBitmap != null) foodCountBitmap.dispose();
        foodCountBitmap=new Bitmap("Images/GUI/GamePlayView/foodCount.png");
        loadContainerUpgradePanel();
        if(customerTimerFill != null) customerTimerFill.dispose();
        if(customerTimerBg != null) customerTimerBg.dispose();
        // tutorialHandSkeletonB is disposed here together with the customer timer bitmaps and
        // rebuilt just below at scale 1, still inside the NONE packing stretch.
        if(tutorialHandSkeletonB != null) tutorialHandSkeletonB.dispose();
        customerTimerFill =new Bitmap("Images/GameObjects/timer/customer/fill.png");
        customerTimerBg =new Bitmap("Images/GameObjects/timer/customer/bg.png");
        tutorialHandSkeletonB = new SkeletonResources("Images/GameObjects/TutorialHand/", 1.f);
        loadBurstConfetti();
        loadPowerUp();
        loadAssistantSkeleton();
        if(comboTextSkeleton != null) comboTextSkeleton.dispose();
        // getOrDefault supplies 0.8 when comboTextScale is absent, so unlike the get-based lookups
        // a missing key does not throw; the old skeleton is disposed first.
        comboTextSkeleton = new SkeletonResources("Images/GameObjects/comboText/",Float.parseFloat((String) scaleConfig.getOrDefault("comboTextScale","0.8")));
        Bitmap.resetPacking();

    }

    /**
     * Only smallHealthBarBitmap is checked, so the three bitmaps load together;
     * smallHealthBarSkeletonBitmap is not loaded here.
     */
    public static void loadSmallHealthBar(){
        if (smallHealthBarBitmap == null){
            smallHealthBarBitmap= new Bitmap("Images/GUI/HealthBar/SmallNormal/smallBar.png");
            smallHealthFillBitmap= new Bitmap("Images/GUI/HealthBar/SmallNormal/smallFill.png");
            smallHealthOutlineBitmap= new Bitmap("Images/GUI/HealthBar/SmallNormal/smallBar_outline.png");
        }
    }
    /**
     * Runs only while laserAnimations is null. For each png path collected below
     * Images/lasers/animated, its frames load, each frame's bitmap gets setWrap(1, 0), and the
     * frames become one FrameAnimation. An IOException on one path prints a trace and skips only
     * that entry.
     */
    public static void loadLasers(){
        if(laserAnimations == null){
            laserAnimations = new DictionaryKeyValue();
            DictionaryKeyValue laserAnimSpeeds = LoadResources.loadKeyValues("Configs/GameObjects/Bullets/laserAnimSpeeds.csv");
            ArrayList<String> paths = new ArrayList<>();
            BitmapCacher.collectAssetPaths("Images/lasers/animated", paths, true);
            for(int i = 0; i < paths.size(); i++){
                FrameAnimation frameAnimation = new FrameAnimation(null);
                try {
                    SpriteFrame[] spriteFrames = SpriteFrame.loadFrames(paths.get(i));
                    for(int j = 0; j < spriteFrames.length; j++) {
                        spriteFrames[j].bitmap.setWrap(1, 0);
                    }
                    // The key is the text after the last slash: a path ending in /beam.png gives
                    // beam.png, and that same string is looked up in the speeds file, whose value
                    // is parsed with Integer.parseInt.
                    String key = paths.get(i).split("/")[paths.get(i).split("/").length - 1];
                    // 150 is the default frame time when no speed is configured
                    frameAnimation.addSpriteFrames(spriteFrames, laserAnimSpeeds.get(key) == null ? 150 : Integer.parseInt((String) laserAnimSpeeds.get(key)));
                    // A later path whose file name matches an earlier one replaces that entry,
                    // since the key is only the last segment.
                    laserAnimations.put(key, frameAnimation);
                }catch (IOException e){
                    e.printStackTrace();
                }
            }
            // Anticipations are built inside the same guard, so they are only ever created
            // alongside the animations.
            laserAnticipations = new DictionaryKeyValue();
            ArrayList<String> paths1 = new ArrayList<>();
            // Collected as paths (usePath true), and each entry is used both as the
            // map key's source and as the Bitmap path.
            BitmapCacher.collectAssetPaths("Images/lasers/anticipations", paths1, true);
            for(int i = 0; i < paths1.size(); i++){
                // Uses the same key rule as the animations, so two anticipation files with the
                // same name in different folders leave only the later one.
                laserAnticipations.put(paths1.get(i).split("/")[paths1.get(i).split("/").length - 1], new Bitmap(paths1.get(i)));
            }

        }
    }

    //  =================                        Level Clear                ================================= //

    public static void loadLevelClearResources(){
        // The three level-clear skeletons are built on every call with no null check, at fixed
        // scales, while the rate-us bitmaps below are loaded only while null.
        levelClearSkeleton = new SkeletonResources("Images/GUI/LevelClearScreen/", 0.65f);
        metaloopSkeleton = new SkeletonResources("Images/GUI/LevelClearScreen/metaloop/", 0.65f);
        victoryStarSkeleton = new SkeletonResources("Images/GUI/LevelClearScreen/victoryStar/", 0.3f);
        // These share fields with loadRateUs but read from LevelClearScreen/rateUs; whichever
        // method runs first decides which files the fields hold until they are nulled.
        if (reviewEmptyBitmap == null){
            reviewEmptyBitmap = new Bitmap("Images/GUI/LevelClearScreen/rateUs/reviewEmpty.png");
        }
        if(reviewFullBitmap == null){
            reviewFullBitmap = new Bitmap("Images/GUI/LevelClearScreen/rateUs/reviewFull.png");
        }
        if(rateUsBaseBitmap == null){
            rateUsBaseBitmap = new Bitmap("Images/GUI/LevelClearScreen/rateUs/base.png");
        }
        // submitPressedBitmap rides on the submitBitmap check, so the two always load together.
        if(submitBitmap == null){
            submitBitmap = new Bitmap("Images/GUI/LevelClearScreen/rateUs/submit.png");
            submitPressedBitmap = new Bitmap("Images/GUI/LevelClearScreen/rateUs/submitPressed.png");
        }

    }

    /**
     * Built once. The platform flag picks the directory, and ScreenViewLoadingHelper.progressFactor
     * is the scale.
     */
    public static void loadLoadingSkeleton(){
        if(loadingSkeleton == null){
            if(PlatformService.useSimpleLoadingAnimation()){
                loadingSkeleton = new SkeletonResources("Images/GUI/loadingWithoutDice_skeleton", ScreenViewLoadingHelper.progressFactor);
            } else {
                loadingSkeleton = new SkeletonResources("Images/GUI/loadingDice_skeleton", ScreenViewLoadingHelper.progressFactor);
            }
        }
    }

    public static void onEmptyHook(){
    }

    /**
     * Shares tableFormationSkeleton with loadTables, but uses the tableFormation directory at a
     * fixed scale of 1 instead of tableFormation_skeleton with a configured scale; the first of
     * the two to run fixes which one is held.
     */
    public static void loadTableSkeletons(){
        if(tableFormationSkeleton == null){
            tableFormationSkeleton = new SkeletonResources("Images/GameObjects/tableFormation/", 1f);
        }
    }

    /**
     * A missing OrderBubble key falls back to the string 1, so the skeleton is built at scale 1.
     */
    public static void loadOrderBubble(){
        if(orderBubbleSkeleton == null){
            orderBubbleSkeleton = new SkeletonResources("Images/GameObjects/OrderBubble/", Float.parseFloat((String) scaleConfig.getOrDefault("OrderBubble", "1")));
        }
    }

    /**
     * Replaces scaleConfig with the key-value file at path, so every later lookup in this class
     * reads it, and copies each present key into its float. A key absent from the file leaves its
     * float unchanged, so values from an earlier call or the field default survive. A hudScale
     * entry of 1.25 sets hudScale to 1.25f. A value Float.parseFloat cannot read throws
     * NumberFormatException and leaves the remaining floats unset.
     */
    public static void loadScales(String path){
        scaleConfig = LoadResources.loadKeyValues(path);
        if (scaleConfig.containsKey("hudScale")) {
            hudScale  = Float.parseFloat((String) scaleConfig.get("hudScale"));
        }
        if (scaleConfig.containsKey("tutorialSceneScale")) {
            tutorialSceneScale = Float.parseFloat((String) scaleConfig.get("tutorialSceneScale"));
        }
        if (scaleConfig.containsKey("tutorialPanelScale")) {
            tutorialPanelScale = Float.parseFloat((String) scaleConfig.get("tutorialPanelScale"));
        }
        if (scaleConfig.containsKey("watchScale")) {
            watchScale = Float.parseFloat((String) scaleConfig.get("watchScale"));
        }
        if (scaleConfig.containsKey("bigGuyScale")) {
            bigGuyScale  = Float.parseFloat((String) scaleConfig.get("bigGuyScale"));
        }
        if (scaleConfig.containsKey("fatGuyScale")) {
            fatGuyScale  = Float.parseFloat((String) scaleConfig.get("fatGuyScale"));
        }
        if (scaleConfig.containsKey("smallGuyScale")) {
            smallGuyScale  = Float.parseFloat((String) scaleConfig.get("smallGuyScale"));
        }
        if (scaleConfig.containsKey("humanTurretScale")) {
            humanTurretScale  = Float.parseFloat((String) scaleConfig.get("humanTurretScale"));
        }
        // Most keys repeat their field name, but bombThrowerPlane, smasherPlane, playerDrone and
        // vfxScaleGUI each fill a field spelled differently.
        if (scaleConfig.containsKey("bombThrowerPlane")) {
            bombThrowerPlaneScale  = Float.parseFloat((String) scaleConfig.get("bombThrowerPlane"));
        }
        if (scaleConfig.containsKey("smasherPlane")) {
            smasherPlaneScale  = Float.parseFloat((String) scaleConfig.get("smasherPlane"));
        }
        if (scaleConfig.containsKey("flyingBot1Scale")) {
            flyingBot1Scale  = Float.parseFloat((String) scaleConfig.get("flyingBot1Scale"));
        }
        if (scaleConfig.containsKey("flyingBot2Scale")) {
            flyingBot2Scale  = Float.parseFloat((String) scaleConfig.get("flyingBot2Scale"));
        }
        if (scaleConfig.containsKey("wallTurretScale")) {
            wallTurretScale  = Float.parseFloat((String) scaleConfig.get("wallTurretScale"));
        }
        if (scaleConfig.containsKey("tank1Scale")) {
            tank1Scale  = Float.parseFloat((String) scaleConfig.get("tank1Scale"));
        }
        if (scaleConfig.containsKey("tank2Scale")) {
            tank2Scale  = Float.parseFloat((String) scaleConfig.get("tank2Scale"));
        }
        if (scaleConfig.containsKey("tank3Scale")) {
            tank3Scale  = Float.parseFloat((String) scaleConfig.get("tank3Scale"));
        }
        if (scaleConfig.containsKey("tank4Scale")) {
            tank4Scale  = Float.parseFloat((String) scaleConfig.get("tank4Scale"));
        }
        if (scaleConfig.containsKey("tank5Scale")) {
            tank5Scale  = Float.parseFloat((String) scaleConfig.get("tank5Scale"));
        }
        if (scaleConfig.containsKey("bulletsScale")) {
            bulletsScale  = Float.parseFloat((String) scaleConfig.get("bulletsScale"));
        }
        if (scaleConfig.containsKey("powerUpGUIScale")) {
            powerUpGUIScale  = Float.parseFloat((String) scaleConfig.get("powerUpGUIScale"));
        }
        if (scaleConfig.containsKey("shotGunBulletScale")) {
            shotGunBulletScale  = Float.parseFloat((String) scaleConfig.get("shotGunBulletScale"));
        }
        if (scaleConfig.containsKey("bulletsGUIScale")) {
            bulletsGUIScale  = Float.parseFloat((String) scaleConfig.get("bulletsGUIScale"));
        }
        if (scaleConfig.containsKey("vfxScaleGUI")) {
            vfxScaleGui  = Float.parseFloat((String) scaleConfig.get("vfxScaleGUI"));
        }
        if (scaleConfig.containsKey("formationBlastScale")) {
            formationBlastScale  = Float.parseFloat((String) scaleConfig.get("formationBlastScale"));
        }
        if (scaleConfig.containsKey("policeJeepScale")) {
            policeJeepScale  = Float.parseFloat((String) scaleConfig.get("policeJeepScale"));
        }
        if (scaleConfig.containsKey("truckScale")) {
            truckScale  = Float.parseFloat((String) scaleConfig.get("truckScale"));
        }
        if (scaleConfig.containsKey("waveCompleteScale")) {
            waveCompleteScale  = Float.parseFloat((String) scaleConfig.get("waveCompleteScale"));
        }
        if (scaleConfig.containsKey("armyTruckScale")) {
            armyTruckScale  = Float.parseFloat((String) scaleConfig.get("armyTruckScale"));
        }
        if (scaleConfig.containsKey("helicopterScale")) {
            helicopterScale  = Float.parseFloat((String) scaleConfig.get("helicopterScale"));
        }
        if (scaleConfig.containsKey("smallBugBotScale")) {
            smallBugBotScale  = Float.parseFloat((String) scaleConfig.get("smallBugBotScale"));
        }
        if (scaleConfig.containsKey("robotWithShieldScale")) {
            robotWithShieldScale  = Float.parseFloat((String) scaleConfig.get("robotWithShieldScale"));
        }
        if (scaleConfig.containsKey("jellyFishScale")) {
            jellyFishScale  = Float.parseFloat((String) scaleConfig.get("jellyFishScale"));
        }
        if (scaleConfig.containsKey("submarine1Scale")) {
            submarine1Scale  = Float.parseFloat((String) scaleConfig.get("submarine1Scale"));
        }
        if (scaleConfig.containsKey("submarine2Scale")) {
            submarine2Scale  = Float.parseFloat((String) scaleConfig.get("submarine2Scale"));
        }
        if (scaleConfig.containsKey("submarine3Scale")) {
            submarine3Scale  = Float.parseFloat((String) scaleConfig.get("submarine3Scale"));
        }
        // vfxScale is read when loadVFX, loadAdditiveVFX and loadFireVFX build their skeletons, so
        // this must run before them to affect those skeletons.
        if (scaleConfig.containsKey("vfxScale")) {
            vfxScale  = Float.parseFloat((String) scaleConfig.get("vfxScale"));
        }
        if (scaleConfig.containsKey("waterMineScale")) {
            waterMineScale  = Float.parseFloat((String) scaleConfig.get("waterMineScale"));
        }
        if (scaleConfig.containsKey("sensorBombScale")) {
            sensorBombScale  = Float.parseFloat((String) scaleConfig.get("sensorBombScale"));
        }
        if (scaleConfig.containsKey("bugBossScale")) {
            bugBossScale  = Float.parseFloat((String) scaleConfig.get("bugBossScale"));
        }
        if (scaleConfig.containsKey("jumBossScale")) {
            jumBossScale  = Float.parseFloat((String) scaleConfig.get("jumBossScale"));
        }
        if (scaleConfig.containsKey("jumBossWaveScale")) {
            jumBossWaveScale  = Float.parseFloat((String) scaleConfig.get("jumBossWaveScale"));
        }
        if (scaleConfig.containsKey("ninjaRoboScale")) {
            ninjaRoboScale  = Float.parseFloat((String) scaleConfig.get("ninjaRoboScale"));
        }
        if (scaleConfig.containsKey("motherSpawnerBossScale")) {
            motherSpawnerBossScale  = Float.parseFloat((String) scaleConfig.get("motherSpawnerBossScale"));
        }
        if (scaleConfig.containsKey("parachuteScale")) {
            parachuteScale  = Float.parseFloat((String) scaleConfig.get("parachuteScale"));
        }
        // playerScale is the value loadPlayerSkeleton passes to SkeletonBinary.setScale.
        if (scaleConfig.containsKey("playerScale")) {
            playerScale  = Float.parseFloat((String) scaleConfig.get("playerScale"));
        }
        // powerUpScale is the scale loadPowerUp uses when it first builds its skeleton.
        if (scaleConfig.containsKey("powerUpScale")) {
            powerUpScale  = Float.parseFloat((String) scaleConfig.get("powerUpScale"));
        }
        if (scaleConfig.containsKey("mothertankBossScale")) {
            mothertankBossScale  = Float.parseFloat((String) scaleConfig.get("mothertankBossScale"));
        }
        if (scaleConfig.containsKey("aerialAI")) {
            aerialAI  = Float.parseFloat((String) scaleConfig.get("aerialAI"));
        }
        if (scaleConfig.containsKey("motherbotScale")) {
            motherbotScale  = Float.parseFloat((String) scaleConfig.get("motherbotScale"));
        }
        if (scaleConfig.containsKey("runningBombScale")) {
            runningBombScale  = Float.parseFloat((String) scaleConfig.get("runningBombScale"));
        }
        if (scaleConfig.containsKey("runningBombScale")) {
            runningBombScale  = Float.parseFloat((String) scaleConfig.get("runningBombScale"));
        }
        if (scaleConfig.containsKey("antBossScale")) {
            antBossScale  = Float.parseFloat((String) scaleConfig.get("antBossScale"));
        }
        if (scaleConfig.containsKey("smasherScale")) {
            smasherScale  = Float.parseFloat((String) scaleConfig.get("smasherScale"));
        }
        if (scaleConfig.containsKey("airStrikePlaneScale")) {
            airStrikePlaneScale  = Float.parseFloat((String) scaleConfig.get("airStrikePlaneScale"));
        }
        if (scaleConfig.containsKey("explosiveObjectScale")) {
            explosiveObjectScale  = Float.parseFloat((String) scaleConfig.get("explosiveObjectScale"));
        }
        if (scaleConfig.containsKey("formationAttackScale")) {
            formationAttackScale  = Float.parseFloat((String) scaleConfig.get("formationAttackScale"));
        }
        if (scaleConfig.containsKey("playerDrone")) {
            playerDroneScale  = Float.parseFloat((String) scaleConfig.get("playerDrone"));
        }
        if (scaleConfig.containsKey("dancingBotScale")) {
            dancingBotScale  = Float.parseFloat((String) scaleConfig.get("dancingBotScale"));
        }
        if (scaleConfig.containsKey("switchScale")) {
            switchScale  = Float.parseFloat((String) scaleConfig.get("switchScale"));
        }
        if (scaleConfig.containsKey("crawlerScale")) {
            crawlerScale  = Float.parseFloat((String) scaleConfig.get("crawlerScale"));
        }
        // directionScale is read by loadDirection, which loadMenuResources calls.
        if (scaleConfig.containsKey("directionScale")) {
            directionScale  = Float.parseFloat((String) scaleConfig.get("directionScale"));
        }
        if (scaleConfig.containsKey("wallCrawlerBossScale")) {
            wallCrawlerBossScale  = Float.parseFloat((String) scaleConfig.get("wallCrawlerBossScale"));
        }
        if (scaleConfig.containsKey("ariesBossScale")) {
            ariesBossScale  = Float.parseFloat((String) scaleConfig.get("ariesBossScale"));
        }
        if (scaleConfig.containsKey("scorpioBossScale")) {
            scorpioBossScale  = Float.parseFloat((String) scaleConfig.get("scorpioBossScale"));
        }
        if (scaleConfig.containsKey("sagittariusBossScale")) {
            sagittariusBossScale  = Float.parseFloat((String) scaleConfig.get("sagittariusBossScale"));
        }
        if (scaleConfig.containsKey("geminiBossScale")) {
            geminiBossScale  = Float.parseFloat((String) scaleConfig.get("geminiBossScale"));
        }
        if (scaleConfig.containsKey("zodiacBossScale")) {
            zodiacBossScale  = Float.parseFloat((String) scaleConfig.get("zodiacBossScale"));
        }
        if (scaleConfig.containsKey("wallMachineBossScale")) {
            wallMachineBossScale  = Float.parseFloat((String) scaleConfig.get("wallMachineBossScale"));
        }
        if (scaleConfig.containsKey("wallMachineBossSpawnerScale")) {
            wallMachineBossSpawnerScale  = Float.parseFloat((String) scaleConfig.get("wallMachineBossSpawnerScale"));
        }
        if (scaleConfig.containsKey("wallMachineBossWeakSpotScale")) {
            wallMachineBossWeakSpotScale  = Float.parseFloat((String) scaleConfig.get("wallMachineBossWeakSpotScale"));
        }
        if (scaleConfig.containsKey("komodoBossScale")) {
            komodoBossScale  = Float.parseFloat((String) scaleConfig.get("komodoBossScale"));
        }
        if (scaleConfig.containsKey("komodoBossScale")) {
            komodoBossScale  = Float.parseFloat((String) scaleConfig.get("komodoBossScale"));
        }
        if (scaleConfig.containsKey("giantRoboBossScale")) {
            giantRoboBossScale  = Float.parseFloat((String) scaleConfig.get("giantRoboBossScale"));
        }
        if (scaleConfig.containsKey("laserNodeScale")) {
            laserNodeScale  = Float.parseFloat((String) scaleConfig.get("laserNodeScale"));
        }
        if (scaleConfig.containsKey("platformScale")) {
            platformScale  = Float.parseFloat((String) scaleConfig.get("platformScale"));
        }
        if (scaleConfig.containsKey("collapsingPlatformScale")) {
            collapsingPlatformScale  = Float.parseFloat((String) scaleConfig.get("collapsingPlatformScale"));
        }
        if (scaleConfig.containsKey("raftPlatformScale")) {
            raftPlatformScale  = Float.parseFloat((String) scaleConfig.get("raftPlatformScale"));
        }
        if (scaleConfig.containsKey("machineGunScale")) {
            machineGunScale  = Float.parseFloat((String) scaleConfig.get("machineGunScale"));
        }
        if (scaleConfig.containsKey("crawlerBotScale")) {
            crawlerBotScale  = Float.parseFloat((String) scaleConfig.get("crawlerBotScale"));
        }
        if (scaleConfig.containsKey("directionPointerScale")) {
            directionPointerScale  = Float.parseFloat((String) scaleConfig.get("directionPointerScale"));
        }
        if (scaleConfig.containsKey("dropPodScale")) {
            dropPodScale  = Float.parseFloat((String) scaleConfig.get("dropPodScale"));
        }
        if (scaleConfig.containsKey("bombSiteScale")) {
            bombSiteScale  = Float.parseFloat((String) scaleConfig.get("bombSiteScale"));
        }
    }

    /**
     * Releases what the class holds and nulls each field, which is what lets every null-guarded
     * load method build again afterwards. Skeletons, bitmaps, fonts and frame arrays are disposed,
     * the flag, customer, skeleton-cache and laser maps have their values released before being
     * cleared or dropped, and scaleConfig is set to null. gameFont, userLevelFont and every scale
     * float are left as they are.
     */
    public static void disposeAll(){
        // The try catches whatever dispose throws, including the NullPointerException raised when
        // cloudSyncSkeleton was never loaded, so the rest of the teardown still runs.
        try {
            cloudSyncSkeleton.dispose();
        }catch (Exception e){
            e.printStackTrace();
        }
        cloudSyncSkeleton =null;
        if(handSkeleton != null){
            handSkeleton.dispose();
        }
        handSkeleton =null;
        if(diceUnlockMiddleBg != null){
            diceUnlockMiddleBg.dispose();
        }
        diceUnlockMiddleBg = null;
        if(diceUnlockBgSkeleton != null){
            diceUnlockBgSkeleton.dispose();
        }
        diceUnlockBgSkeleton = null;
        if(textBitmap !=null){
            textBitmap.dispose();
        }
        textBitmap =null;

        if(BitmapCacher.boardWinIconSkeleton !=null){
            BitmapCacher.boardWinIconSkeleton.dispose();
        }
        BitmapCacher.boardWinIconSkeleton =null;
        if(loadingSkeleton !=null){
            loadingSkeleton.dispose();
        }
        loadingSkeleton =null;
        if(lockBitmap !=null){
            lockBitmap.dispose();
        }
        lockBitmap =null;
        if(backgroundBitmap !=null){
            backgroundBitmap.dispose();
        }
        backgroundBitmap =null;
        if(chatBitmap !=null){
            chatBitmap.dispose();
        }
        chatBitmap =null;
        if(coinPanelBitmap !=null){
            coinPanelBitmap.dispose();
        }
        coinPanelBitmap =null;
        // Starts at 0 and serves only as the loop counter for the laser anticipations near the
        // end, so that loop covers every key.
        int anticipationIndex = 0;
        // Each flag bitmap is disposed through its key before the map is cleared and dropped;
        // values are cast to Bitmap, as loadFlag and loadBigFlags store them.
        if(bigFlags !=null){
            Object keys[] = bigFlags.keys();
            for (int i = 0; i < keys.length; i++) {
                ((Bitmap)bigFlags.get((String) keys[i])).dispose();
            }
            BitmapCacher.bigFlags.clear();
        }
        BitmapCacher.bigFlags =null;
        if(smallFlags !=null){
            Object keys[] = smallFlags.keys();
            for (int i = 0; i < keys.length; i++) {
                ((Bitmap)smallFlags.get((String) keys[i])).dispose();
            }
            BitmapCacher.smallFlags.clear();
        }
        BitmapCacher.smallFlags =null;
        if(emojiMessageSkeleton != null)
            emojiMessageSkeleton.dispose();
        emojiMessageSkeleton = null;
        if(BitmapCacher.themeUnlockSkeleton != null){
            BitmapCacher.themeUnlockSkeleton.dispose();
        }
        BitmapCacher.themeUnlockSkeleton = null;
        if(BitmapCacher.diceUnlockSkeleton != null){
            BitmapCacher.diceUnlockSkeleton.dispose();
        }
        BitmapCacher.diceUnlockSkeleton = null;
        if(BitmapCacher.templateMessageSkeleton != null){
            BitmapCacher.templateMessageSkeleton.dispose();
        }
        BitmapCacher.templateMessageSkeleton = null;
        if(giftBitmap !=null){
            giftBitmap.dispose();
        }
        giftBitmap =null;
        if(avatarFillBitmap !=null){
            avatarFillBitmap.dispose();
        }
        avatarFillBitmap =null;
        if(avatarFillCoverBitmap !=null){
            avatarFillCoverBitmap.dispose();
        }
        avatarFillCoverBitmap =null;
        if(BitmapCacher.tokenSkeleton !=null){
            BitmapCacher.tokenSkeleton.dispose();
        }
        BitmapCacher.tokenSkeleton =null;
        // Parachute.bitmap is only dropped here; no dispose is called on it.
        Parachute.bitmap =null;
        // The pause and panel groups have helpers of their own, each of which checks a single
        // field for its whole group.
        disposePauseBitmaps();
        disposePanelBitmaps();

        // The three health bar bitmaps and pinBitmapB are disposed in this stretch but nulled
        // further down, after the customer maps.
        if(BitmapCacher.smallHealthBarBitmap !=null){
            BitmapCacher.smallHealthBarBitmap.dispose();
        }
        if(BitmapCacher.tableSkeleton !=null){
            BitmapCacher.tableSkeleton.dispose();
        }
        BitmapCacher.tableSkeleton =null;
        // buttonsSkeleton is wrapped like cloudSyncSkeleton, so an exception from its dispose only
        // prints a trace.
        if(buttonsSkeleton!=null){
            try {
                buttonsSkeleton.dispose();
            }catch (Exception e){
                e.printStackTrace();
            }

        }
        buttonsSkeleton =null;

        if(BitmapCacher.chairSkeleton !=null){
            BitmapCacher.chairSkeleton.dispose();
        }
        BitmapCacher.chairSkeleton =null;

        if(BitmapCacher.smallHealthFillBitmap !=null){
            BitmapCacher.smallHealthFillBitmap.dispose();
        }
        if(BitmapCacher.smallHealthOutlineBitmap !=null){
            BitmapCacher.smallHealthOutlineBitmap.dispose();
        }
        if(BitmapCacher.pinBitmapB !=null){
            BitmapCacher.pinBitmapB.dispose();
        }
        if(BitmapCacher.tableFormationSkeleton !=null){
            BitmapCacher.tableFormationSkeleton.dispose();
        }
        BitmapCacher.tableFormationSkeleton =null;

        if(orangeCircleConfettiFrames != null){
            SpriteFrame.disposeFrames(orangeCircleConfettiFrames);
        }
        orangeCircleConfettiFrames = null;
        if(redCircleConfettiFrames != null){
            SpriteFrame.disposeFrames(redCircleConfettiFrames);
        }
        redCircleConfettiFrames = null;
        if(yellowCircleConfettiFrames != null){
            SpriteFrame.disposeFrames(yellowCircleConfettiFrames);
        }
        yellowCircleConfettiFrames = null;
        if(blueSquareConfettiFrames != null){
            SpriteFrame.disposeFrames(blueSquareConfettiFrames);
        }
        blueSquareConfettiFrames = null;
        if(greenSquareConfettiFrames != null){
            SpriteFrame.disposeFrames(greenSquareConfettiFrames);
        }
        greenSquareConfettiFrames = null;
        if(pinkSquareConfettiFrames != null){
            SpriteFrame.disposeFrames(pinkSquareConfettiFrames);
        }
        pinkSquareConfettiFrames = null;
        if(orangeSquareConfettiFrames != null){
            SpriteFrame.disposeFrames(orangeSquareConfettiFrames);
        }
        orangeSquareConfettiFrames = null;
        if(redSquareConfettiFrames != null){
            SpriteFrame.disposeFrames(redSquareConfettiFrames);
        }
        redSquareConfettiFrames = null;
        if(groupConfettiFrames != null){
            SpriteFrame.disposeFrames(groupConfettiFrames);
        }
        groupConfettiFrames = null;
        if(sparkleConfettiFrames != null){
            SpriteFrame.disposeFrames(sparkleConfettiFrames);
        }
        sparkleConfettiFrames = null;
        if(tutorialHandSkeleton != null){
            SpriteFrame.disposeFrames(tutorialHandSkeleton);
        }
        tutorialHandSkeleton = null;
        if(pinBitmap != null){
            SpriteFrame.disposeFrames(pinBitmap);
        }
        pinBitmap = null;
        if(timerBgGreen != null){
            SpriteFrame.disposeFrames(timerBgGreen);
        }
        timerBgGreen = null;
        if(timerRingGreen != null){
            SpriteFrame.disposeFrames(timerRingGreen);
        }
        timerRingGreen = null;
        if(ribbon5Frames != null){
            SpriteFrame.disposeFrames(ribbon5Frames);
        }
        ribbon5Frames = null;
        if(ribbon6Frames != null){
            SpriteFrame.disposeFrames(ribbon6Frames);
        }
        ribbon6Frames = null;
        // Disposes each customer skeleton and removes its key through the iterator while walking,
        // leaving the map empty before it is dropped; customerPool is dropped as well, so the next
        // loadCustomers rebuilds both.
        if(customerSkeletons !=null){
            Iterator i = customerSkeletons.keyIterator();
            String s;
            SkeletonResources skeletonResources;
            while(i.hasNext()){
                s= (String) i.next();
                skeletonResources= (SkeletonResources) customerSkeletons.get(s);
                if(skeletonResources !=null){
                    skeletonResources.dispose();
                }
                i.remove();
            }
        }
        customerSkeletons =null;
        customerPool=null;
        BitmapCacher.smallHealthBarBitmap =null;
        BitmapCacher.smallHealthFillBitmap =null;
        BitmapCacher.smallHealthOutlineBitmap =null;
        BitmapCacher.pinBitmapB =null;

        if(BitmapCacher.timerBgGreenB !=null){
            BitmapCacher.timerBgGreenB.dispose();
        }
        BitmapCacher.timerBgGreenB =null;

        if(BitmapCacher.timerRingGreenB !=null){
            BitmapCacher.timerRingGreenB.dispose();
        }
        BitmapCacher.timerRingGreenB =null;

        if(BitmapCacher.timerFgGreen !=null){
            BitmapCacher.timerFgGreen.dispose();
        }
        BitmapCacher.timerFgGreen =null;

        if(BitmapCacher.containerUpgradeSkeletonB !=null){
            BitmapCacher.containerUpgradeSkeletonB.dispose();
        }
        BitmapCacher.containerUpgradeSkeletonB =null;

        if(foodCountBitmap!=null){
            foodCountBitmap.dispose();
        }
        foodCountBitmap=null;

        // Same walk for the skeleton cache; the map is nulled inside the check, and
        // getCachedSkeleton creates a new one on its next call.
        if(BitmapCacher.skeletonCache !=null){
            Iterator i = BitmapCacher.skeletonCache.keyIterator();
            String s;
            SkeletonResources skeletonResources;
            while(i.hasNext()){
                s= (String) i.next();
                skeletonResources= (SkeletonResources) BitmapCacher.skeletonCache.get(s);
                if(skeletonResources !=null){
                    skeletonResources.dispose();
                }
                i.remove();
            }
            BitmapCacher.skeletonCache =null;
        }
        if(BitmapCacher.timerBgRed !=null){
            BitmapCacher.timerBgRed.dispose();
        }
        BitmapCacher.timerBgRed =null;

        if(BitmapCacher.shopItemsSkeletonB !=null){
            BitmapCacher.shopItemsSkeletonB.dispose();
        }
        BitmapCacher.shopItemsSkeletonB =null;

        if(BitmapCacher.shopButtonSkeletonB !=null){
            BitmapCacher.shopButtonSkeletonB.dispose();
        }
        BitmapCacher.shopButtonSkeletonB =null;

        if(BitmapCacher.timerRingRed !=null){
            BitmapCacher.timerRingRed.dispose();
        }
        BitmapCacher.timerRingRed =null;

        if(timerFgRed !=null){
            timerFgRed.dispose();
        }
        timerFgRed =null;

        if(customerTimerBg !=null){
            customerTimerBg.dispose();
        }
        customerTimerBg =null;

        if(BitmapCacher.smallAssistantSkeleton !=null){
            BitmapCacher.smallAssistantSkeleton.dispose();
        }
        BitmapCacher.smallAssistantSkeleton =null;
        if(BitmapCacher.playerSkeleton !=null){
            BitmapCacher.playerSkeleton.dispose();
        }
        BitmapCacher.playerSkeleton =null;

        if(BitmapCacher.assistantSkeleton !=null){
            BitmapCacher.assistantSkeleton.dispose();
        }
        BitmapCacher.assistantSkeleton =null;

        if(BitmapCacher.levelClearPlayerSkeleton !=null){
            BitmapCacher.levelClearPlayerSkeleton.dispose();
        }
        BitmapCacher.levelClearPlayerSkeleton =null;
        if(BitmapCacher.chefGuiSkeleton !=null){
            BitmapCacher.chefGuiSkeleton.dispose();
        }
        BitmapCacher.chefGuiSkeleton =null;
        if( BitmapCacher.customerTimerFill !=null){
            BitmapCacher.customerTimerFill.dispose();
        }
        BitmapCacher.customerTimerFill =null;

        if( trailFrames !=null){
            SpriteFrame.disposeFrames(trailFrames);
        }
        trailFrames =null;

        if (BitmapCacher.spriteFramesV1 != null) {
            SpriteFrame.disposeFrames(BitmapCacher.spriteFramesV1);
        }
        BitmapCacher.spriteFramesV1 = null;
        if (BitmapCacher.trailArmsFrames != null) {
            SpriteFrame.disposeFrames(BitmapCacher.trailArmsFrames);
        }
        BitmapCacher.trailArmsFrames = null;

        if(BitmapCacher.shakeSkeletonB != null){
            BitmapCacher.shakeSkeletonB.dispose();
        }
        BitmapCacher.shakeSkeletonB = null;
        if(BitmapCacher.skeletonSlotA != null){
            BitmapCacher.skeletonSlotA.dispose();
        }
        BitmapCacher.skeletonSlotA = null;
        if(BitmapCacher.skeletonSlotB != null){
            BitmapCacher.skeletonSlotB.dispose();
        }
        BitmapCacher.skeletonSlotB = null;
        if(BitmapCacher.comboTextSkeleton != null){
            BitmapCacher.comboTextSkeleton.dispose();
        }
        BitmapCacher.comboTextSkeleton = null;
        if(BitmapCacher.tutorialHandSkeletonB != null){
            BitmapCacher.tutorialHandSkeletonB.dispose();
        }
        BitmapCacher.tutorialHandSkeletonB = null;
        if(BitmapCacher.levelClearVfxSkeleton != null){
            BitmapCacher.levelClearVfxSkeleton.dispose();
        }
        BitmapCacher.levelClearVfxSkeleton = null;
        if(BitmapCacher.coverSkeleton != null){
            BitmapCacher.coverSkeleton.dispose();
        }
        BitmapCacher.coverSkeleton = null;
        BitmapCacher.coverSkeleton = null;

        if(BitmapCacher.fireVfxSkeleton != null){
            BitmapCacher.fireVfxSkeleton.dispose();
        }
        BitmapCacher.fireVfxSkeleton = null;
        if(BitmapCacher.additiveVfxSkeleton != null){
            BitmapCacher.additiveVfxSkeleton.dispose();
        }
        BitmapCacher.additiveVfxSkeleton = null;
        if(BitmapCacher.vfxSkeleton != null){
            BitmapCacher.vfxSkeleton.dispose();
        }
        BitmapCacher.vfxSkeleton = null;
        if(BitmapCacher.powerUpSkeleton != null){
            BitmapCacher.powerUpSkeleton.dispose();
        }
        BitmapCacher.powerUpSkeleton = null;
        if(BitmapCacher.spareSkeletonJ != null){
            BitmapCacher.spareSkeletonJ.dispose();
        }
        BitmapCacher.spareSkeletonJ = null;
        if(BitmapCacher.spareSkeletonK != null){
            BitmapCacher.spareSkeletonK.dispose();
        }
        BitmapCacher.spareSkeletonK = null;

        if(BitmapCacher.burstConfettiFrames3 != null){
            SpriteFrame.disposeFrames(BitmapCacher.burstConfettiFrames3);
        }
        BitmapCacher.burstConfettiFrames3 = null;


        if(BitmapCacher.containerUpgradeSkeleton != null){
            SpriteFrame.disposeFrames(BitmapCacher.containerUpgradeSkeleton);
        }
        BitmapCacher.containerUpgradeSkeleton = null;

        if(burstConfettiFrames3b != null){
            SpriteFrame.disposeFrames(burstConfettiFrames3b);
        }
        burstConfettiFrames3b = null;
        // BurstingConfettiGenerator.disposeAll runs after this class has released its own three
        // burst confetti frame sets.
        BurstingConfettiGenerator.disposeAll();

        if(BitmapCacher.skeletonSlotL != null){
            BitmapCacher.skeletonSlotL.dispose();
        }
        BitmapCacher.skeletonSlotL = null;

        // From here scaleConfig stays null until loadScales runs again, so any load method that
        // reads it throws NullPointerException if called before that.
        BitmapCacher.scaleConfig = null;
        if(BitmapCacher.orderBubbleSkeleton != null){
            BitmapCacher.orderBubbleSkeleton.dispose();
        }
        BitmapCacher.orderBubbleSkeleton = null;
        if(BitmapCacher.orderBubbleSkeletonB != null){
            BitmapCacher.orderBubbleSkeletonB.dispose();
        }
        BitmapCacher.orderBubbleSkeletonB = null;
        if(BitmapCacher.directionSkeleton != null){
            BitmapCacher.directionSkeleton.dispose();
        }
        BitmapCacher.directionSkeleton = null;
        if(BitmapCacher.panelBitmapL1b != null){
            BitmapCacher.panelBitmapL1b.dispose();
        }
        BitmapCacher.panelBitmapL1b = null;
        if(BitmapCacher.playerGuiBitmapM1 != null){
            BitmapCacher.playerGuiBitmapM1.dispose();
        }
        BitmapCacher.playerGuiBitmapM1 = null;
        if(BitmapCacher.playerGuiBitmapN1 != null){
            BitmapCacher.playerGuiBitmapN1.dispose();
        }
        BitmapCacher.playerGuiBitmapN1 = null;
        if(BitmapCacher.playerGuiBitmapO1 != null){
            BitmapCacher.playerGuiBitmapO1.dispose();
        }
        BitmapCacher.playerGuiBitmapO1 = null;
        if(BitmapCacher.playerGuiBitmapP1 != null){
            BitmapCacher.playerGuiBitmapP1.dispose();
        }
        BitmapCacher.playerGuiBitmapP1 = null;
        if(BitmapCacher.playerGuiBitmapQ1 != null){
            BitmapCacher.playerGuiBitmapQ1.dispose();
        }
        BitmapCacher.playerGuiBitmapQ1 = null;
        if(bubblesBitmapB != null){
            bubblesBitmapB.dispose();
        }
        bubblesBitmapB = null;
        if(bitmapS1b != null){
            bitmapS1b.dispose();
        }
        bitmapS1b = null;
        if(bitmapT1b != null){
            bitmapT1b.dispose();
        }
        bitmapT1b = null;
        if(bitmapW1b != null){
            bitmapW1b.dispose();
        }
        bitmapW1b = null;
        if(viewLevelSelectSkeleton != null){
            viewLevelSelectSkeleton.dispose();
        }
        viewLevelSelectSkeleton = null;
        if(bitmapY1b != null){
            bitmapY1b.dispose();
        }
        bitmapY1b = null;
        if(whiteFont != null){
            whiteFont.dispose();
        }
        whiteFont = null;
        if(BitmapCacher.shakeSkeletonB != null){
            BitmapCacher.shakeSkeletonB.dispose();
        }
        BitmapCacher.shakeSkeletonB = null;
        if(usdIcon != null){
            usdIcon.dispose();
        }
        usdIcon = null;
        if(rcIcon != null){
            rcIcon.dispose();
        }
        rcIcon = null;
        if(pcIcon != null){
            pcIcon.dispose();
        }
        pcIcon = null;
        if(timeIcon != null){
            timeIcon.dispose();
        }
        timeIcon = null;

        if(shopPanelBitmapE1 != null){
            shopPanelBitmapE1.dispose();
        }
        shopPanelBitmapE1 = null;

        if(shopPanelBitmapF1 != null){
            shopPanelBitmapF1.dispose();
        }
        shopPanelBitmapF1 = null;

        if(shopPanelBitmapG1 != null){
            shopPanelBitmapG1.dispose();
        }
        shopPanelBitmapG1 = null;

        if(shopPanelBitmapH1 != null){
            shopPanelBitmapH1.dispose();
        }
        shopPanelBitmapH1 = null;

        if(shopPanelBitmapI1 != null){
            shopPanelBitmapI1.dispose();
        }
        shopPanelBitmapI1 = null;
        if(pauseSkeleton != null){
            pauseSkeleton.dispose();
        }
        pauseSkeleton = null;

        if(submitBitmap != null){
            submitBitmap.dispose();
        }
        submitBitmap = null;

        if(submitPressedBitmap != null){
            submitPressedBitmap.dispose();
        }
        submitPressedBitmap = null;

        if(rateUsBaseBitmap != null){
            rateUsBaseBitmap.dispose();
        }
        rateUsBaseBitmap = null;

        if(reviewFullBitmap != null){
            reviewFullBitmap.dispose();
        }
        reviewFullBitmap = null;

        if(reviewEmptyBitmap != null){
            reviewEmptyBitmap.dispose();
        }
        reviewEmptyBitmap = null;

        if(pauseBitmapQ1 != null){
            pauseBitmapQ1.dispose();
        }
        pauseBitmapQ1 = null;

        if(bubblesBitmap != null){
            bubblesBitmap.dispose();
        }
        bubblesBitmap = null;

        if(shopBitmapS1 != null){
            shopBitmapS1.dispose();
        }
        shopBitmapS1 = null;

        if(shopBitmapT1 != null){
            shopBitmapT1.dispose();
        }
        shopBitmapT1 = null;

        if(shopBitmapU1 != null){
            shopBitmapU1.dispose();
        }
        shopBitmapU1 = null;

        if(redTickBitmap != null){
            redTickBitmap.dispose();
        }
        redTickBitmap = null;

        if(timerRingRedBitmap != null){
            timerRingRedBitmap.dispose();
        }
        timerRingRedBitmap = null;

        if (BitmapCacher.panelBitmapA2b != null) {
            BitmapCacher.panelBitmapA2b.dispose();
        }
        BitmapCacher.panelBitmapA2b = null;

        if (BitmapCacher.panelBitmapB2b != null) {
            BitmapCacher.panelBitmapB2b.dispose();
        }
        BitmapCacher.panelBitmapB2b = null;

        if (BitmapCacher.panelBitmapC2b != null) {
            BitmapCacher.panelBitmapC2b.dispose();
        }
        BitmapCacher.panelBitmapC2b = null;

        if (BitmapCacher.droneBulletBitmapB != null) {
            BitmapCacher.droneBulletBitmapB.dispose();
        }
        BitmapCacher.droneBulletBitmapB = null;

        if (BitmapCacher.noAdsBitmap != null) {
            BitmapCacher.noAdsBitmap.dispose();
        }
        BitmapCacher.noAdsBitmap = null;

        if (BitmapCacher.panelBitmapF2b != null) {
            BitmapCacher.panelBitmapF2b.dispose();
        }
        BitmapCacher.panelBitmapF2b = null;

        if (BitmapCacher.panelBitmapG2b != null) {
            BitmapCacher.panelBitmapG2b.dispose();
        }
        BitmapCacher.panelBitmapG2b = null;

        if (BitmapCacher.panelBitmapH2b != null) {
            BitmapCacher.panelBitmapH2b.dispose();
        }
        BitmapCacher.panelBitmapH2b = null;

        if (BitmapCacher.panelBitmapI2b != null) {
            BitmapCacher.panelBitmapI2b.dispose();
        }
        BitmapCacher.panelBitmapI2b = null;

        if (BitmapCacher.panelBitmapJ2b != null) {
            BitmapCacher.panelBitmapJ2b.dispose();
        }
        BitmapCacher.panelBitmapJ2b = null;

        if (BitmapCacher.panelBitmapK2b != null) {
            BitmapCacher.panelBitmapK2b.dispose();
        }
        BitmapCacher.panelBitmapK2b = null;

        if (BitmapCacher.panelBitmapL2b != null) {
            BitmapCacher.panelBitmapL2b.dispose();
        }
        BitmapCacher.panelBitmapL2b = null;

        if (BitmapCacher.playerGuiBitmapM2 != null) {
            BitmapCacher.playerGuiBitmapM2.dispose();
        }
        BitmapCacher.playerGuiBitmapM2 = null;

        if (BitmapCacher.playerGuiBitmapN2 != null) {
            BitmapCacher.playerGuiBitmapN2.dispose();
        }
        BitmapCacher.playerGuiBitmapN2 = null;
        if (BitmapCacher.smallHealthBarSkeletonBitmap != null) {
            BitmapCacher.smallHealthBarSkeletonBitmap.dispose();
        }
        BitmapCacher.smallHealthBarSkeletonBitmap = null;

        if (BitmapCacher.panelBitmapG3b != null) {
            BitmapCacher.panelBitmapG3b.dispose();
        }
        BitmapCacher.panelBitmapG3b = null;

        if (BitmapCacher.panelBitmapH3b != null) {
            BitmapCacher.panelBitmapH3b.dispose();
        }
        BitmapCacher.panelBitmapH3b = null;

        if (BitmapCacher.panelBitmapI3b != null) {
            BitmapCacher.panelBitmapI3b.dispose();
        }
        BitmapCacher.panelBitmapI3b = null;

        if (BitmapCacher.panelBitmapL3b != null) {
            BitmapCacher.panelBitmapL3b.dispose();
        }
        BitmapCacher.panelBitmapL3b = null;
        if (BitmapCacher.panelBitmapJ3b != null) {
            BitmapCacher.panelBitmapJ3b.dispose();
        }
        BitmapCacher.panelBitmapJ3b = null;
        if (BitmapCacher.panelBitmapK3b != null) {
            BitmapCacher.panelBitmapK3b.dispose();
        }
        BitmapCacher.panelBitmapK3b = null;
        if (levelClearSkeleton != null) {
            levelClearSkeleton.dispose();
        }
        levelClearSkeleton = null;
        if (metaloopSkeleton != null) {
            metaloopSkeleton.dispose();
        }
        metaloopSkeleton = null;

        if (BitmapCacher.victoryStarSkeleton != null) {
            BitmapCacher.victoryStarSkeleton.dispose();
        }
        BitmapCacher.victoryStarSkeleton = null;

        // Laser animations are released with FrameAnimation.deallocate and anticipations with
        // Bitmap.dispose; both maps are cleared and nulled, so loadLasers rebuilds them on its
        // next call.
        if(laserAnimations != null){
            Object keys[] = laserAnimations.keys();
            for (int i = 0; i < keys.length; i++) {
                ((FrameAnimation)laserAnimations.get((String) keys[i])).deallocate();
            }
            laserAnimations.clear();
            laserAnimations = null;
        }

        if(laserAnticipations != null){
            Object keys[] = laserAnticipations.keys();
            for (; anticipationIndex < keys.length; anticipationIndex++) {
                ((Bitmap)laserAnticipations.get((String) keys[anticipationIndex])).dispose();
            }
            laserAnticipations.clear();
            laserAnticipations = null;
        }
    }

    /**
     * Only the first call while additiveVfxSkeleton is null has any effect, and its flags pick the
     * directory and scale. The scale is 0.15 when isMini is true and vfxScale otherwise, whatever
     * isMetaLoop says, so a metaloop load that is not mini uses vfxScale, 0.5 at its default.
     */
    public static void loadAdditiveVFX(boolean isMini, boolean isMetaLoop){
        float scale = isMini ? 0.15f : vfxScale;
        if (additiveVfxSkeleton == null){
            if(isMetaLoop){
                additiveVfxSkeleton = new SkeletonResources("Images/MetaLoop/AdditiveVFX/",scale );
            } else {
                additiveVfxSkeleton = new SkeletonResources("Images/GameObjects/AdditiveVFX/",scale );
            }
        }
    }

    /**
     * Built once at vfxScale as it stands at that moment; a later loadScales call does not rescale
     * a skeleton already held.
     */
    public static void loadFireVFX(){
        if(fireVfxSkeleton == null){
            fireVfxSkeleton = new SkeletonResources("Images/GameObjects/FireVFX/", vfxScale);
        }
        Bitmap.setPacking(Bitmap.Packing.NONE);
        Bitmap.resetPacking();
    }
    /**
     * Shorthand for the non-metaloop variant, so it always picks the GameObjects/VFX directory
     * when it builds.
     */
    public static void loadVFX(boolean isMini){
        loadVFX(isMini,false);
    }
    /**
     * Unlike the additive version, isMetaLoop also forces the 0.15 scale: loadVFX(false, true)
     * gives 0.15, loadVFX(false, false) gives vfxScale. Once vfxSkeleton exists no call changes it
     * until disposeAll or resetAll nulls it.
     */
    public static void loadVFX(boolean isMini, boolean isMetaLoop){
        float scale = (isMini || isMetaLoop) ? 0.15f : vfxScale;
        if (vfxSkeleton == null){
            if(isMetaLoop){
                vfxSkeleton = new SkeletonResources("Images/MetaLoop/VFX/",scale );
            } else {
                vfxSkeleton = new SkeletonResources("Images/GameObjects/VFX/",scale );
            }
        }
        Bitmap.setPacking(Bitmap.Packing.NONE);
        Bitmap.resetPacking();
    }
    /**
     * Built once at a fixed 0.2, whatever the argument.
     */
    public static void loadLevelClearVFX(boolean isMini){
        if(levelClearVfxSkeleton == null){
            levelClearVfxSkeleton = new SkeletonResources("Images/GameObjects/levelClearVFX/", 0.2f);
        }
        Bitmap.setPacking(Bitmap.Packing.NONE);
        Bitmap.resetPacking();
    }
    /**
     * Looks up the big flag for the player's country and draws it centered on the bone: the corner
     * is offset by half the bitmap size and the origin sits at the center, so the bone's rotation
     * and scale act around that point. For a 64 by 48 bitmap on a bone at (100, 200) the corner is
     * (68, 176) and the origin (32, 24). bigFlags must be non-null; a missing entry or texture
     * draws nothing.
     */
    public static void drawPlayerFlag(PolygonSpriteBatch polygonSpriteBatch, Bone bone) {
        Bitmap bitmap = ((Bitmap) bigFlags.get(PlayerDataLudoGame.getCountry()));
        if (bitmap != null && bitmap.texture != null) {
            Bitmap.drawBitmap(polygonSpriteBatch, bitmap, bone.getWorldX() - (bitmap.getWidth() / 2.0f), bone.getWorldY() - (bitmap.getHeight() / 2.0f), bitmap.getWidth() / 2.0f, bitmap.getHeight() / 2.0f, bone.getWorldRotationX(), bone.getWorldScaleX(), bone.getWorldScaleY());
        }
    }
    /**
     * Same placement as drawPlayerFlag for any country, with the bone's scale multiplied by 0.8,
     * so a bone scale of 1.5 draws at 1.2.
     */
    public static void drawBigFlag(PolygonSpriteBatch polygonSpriteBatch, String country, Bone bone) {
        Bitmap bitmap = ((Bitmap) bigFlags.get(country));
        if (bitmap != null && bitmap.texture != null) {
            Bitmap.drawBitmap(polygonSpriteBatch, bitmap, bone.getWorldX() - (bitmap.getWidth() / 2.0f), bone.getWorldY() - (bitmap.getHeight() / 2.0f), bitmap.getWidth() / 2.0f, bitmap.getHeight() / 2.0f, bone.getWorldRotationX(), bone.getWorldScaleX() * 0.8f, bone.getWorldScaleY() * 0.8f);
        }
    }
    /**
     * Reads smallFlags, which only loadFlag fills, and multiplies the bone scale by 1.6, so a bone
     * scale of 0.5 draws at 0.8.
     */
    public static void drawSmallFlag(PolygonSpriteBatch polygonSpriteBatch, String country, Bone bone) {
        Bitmap bitmap = ((Bitmap) smallFlags.get(country));
        if (bitmap != null && bitmap.texture != null) {
            Bitmap.drawBitmap(polygonSpriteBatch, bitmap, bone.getWorldX() - (bitmap.getWidth() / 2.0f), bone.getWorldY() - (bitmap.getHeight() / 2.0f), bitmap.getWidth() / 2.0f, bitmap.getHeight() / 2.0f, bone.getWorldRotationX(), bone.getWorldScaleX() * 1.6f, bone.getWorldScaleY() * 1.6f);
        }
    }
    /**
     * Draws currentRankIndex as text centered horizontally on the bone: x is worldX minus half the
     * string width at the bone's X scale, so width 40, scale 0.5 and worldX 100 give x 90. The
     * vertical offset is scaled by the X scale as well, and userLevelFont must already be loaded.
     */
    public static void drawPlayerRank(PolygonSpriteBatch polygonSpriteBatch, Bone bone) {
        userLevelFont.draw(polygonSpriteBatch,""+PlayerDataLudoGame.currentRankIndex,bone.getWorldX() -userLevelFont.getStringWidth(""+PlayerDataLudoGame.currentRankIndex)*bone.getWorldScaleX()/2.0f,bone.getWorldY()-userLevelFont.getHeight()/2*bone.getWorldScaleX(), bone.getWorldScaleX());
    }
    /**
     * Same layout for a given rank string; the empty-string prefix turns a null rank into the text
     * null instead of throwing.
     */
    public static void drawRank(PolygonSpriteBatch polygonSpriteBatch, Bone bone,String rank) {
        userLevelFont.draw(polygonSpriteBatch,""+rank,bone.getWorldX() -userLevelFont.getStringWidth(""+rank)*bone.getWorldScaleX()/2.0f,bone.getWorldY()-userLevelFont.getHeight()/2*bone.getWorldScaleX(), bone.getWorldScaleX());
    }

    /**
     * Built once. With a gameplay view present, the scale key is tokenScale plus the board's
     * player count plus the equipped skin, falling back to tokenScale plus the count, and the
     * directory ends in the skin name; with count 4 and skin s the keys tried are tokenScale4s,
     * then tokenScale4. Without a view, tokenScale4 and the default directory are used. A missing
     * fallback key makes Float.parseFloat(null) throw NullPointerException.
     */
    public static void loadTokenSkeleton(){
        if (tokenSkeleton == null) {

            if(LudoGamePlayView.instance != null){
                float tokenScale;
                // a board skin may override the per-player-count token scale
                if(BitmapCacher.scaleConfig.get("tokenScale"+LudoGamePlayView.instance.boardPlayerCount+ PlayerDataLudoGame.getEquippedBoardSkin()) != null){
                    tokenScale = Float.parseFloat((String) BitmapCacher.scaleConfig.get("tokenScale"+LudoGamePlayView.instance.boardPlayerCount+ PlayerDataLudoGame.getEquippedBoardSkin()));
                }else {
                    tokenScale = Float.parseFloat((String) BitmapCacher.scaleConfig.get("tokenScale"+LudoGamePlayView.instance.boardPlayerCount));
                }
                tokenSkeleton = new SkeletonResources("Images/GameObjects/token_skeleton/"+PlayerDataLudoGame.getEquippedBoardSkin(), tokenScale);
            }else {
                float tokenScale = Float.parseFloat((String) BitmapCacher.scaleConfig.get("tokenScale4"));
                tokenSkeleton = new SkeletonResources("Images/GameObjects/token_skeleton/default", tokenScale);
            }
        }
    }
    /**
     * Each of the two level-clear GUI skeletons is built once at its own fixed scale, 1 and 1.3.
     */
    public static void loadLevelClearGUI(){

        if(levelClearPlayerSkeleton == null){
            levelClearPlayerSkeleton = new SkeletonResources("Images/GUI/LevelClearScreen/PlayerGUI/",1f);
        }

        if(chefGuiSkeleton == null){
            chefGuiSkeleton = new SkeletonResources("Images/GUI/LevelClearScreen/chefGUI/",1.3f);
        }
    }
    /**
     * Builds the player skeleton once from the skin folder named by the current profile: the atlas
     * loads first, then the binary skeleton is read against it and both are wrapped in one
     * SkeletonResources.
     */
    public static void loadPlayerSkeleton(){
        if(playerSkeleton == null){
            Debug.print("Loading loadPlayerSkeleton");
            float scale = playerScale;
            // Both the atlas and the skeleton path come from PlayerProfile.getProfileName, so
            // another profile's skin loads only after playerSkeleton has been nulled by disposeAll
            // or resetAll.
            TextureAtlas textureAtlas = Bitmap.loadAtlas("Images/GameObjects/Player/Skin/" + PlayerProfile.getProfileName() + "/skeleton.atlas");
            SkeletonBinary json = new SkeletonBinary(textureAtlas);
            json.setScale(scale);
            SkeletonData skeletonData = null;
            String path = "Images/GameObjects/Player/Skin/" + PlayerProfile.getProfileName() + "/";
            // When the .skel file is missing, the method returns before the assistant load below.
            // playerSkeleton then stays null, and the atlas loaded above is disposed.
            if(AssetsBundleManager.isUnavailable(path + "/skeleton.skel")){
                Bitmap.onRenderThread(() -> { textureAtlas.dispose(); return null; });
                return;
            }
            // readSkeletonData applies the scale set above, so the skeleton data is read already
            // scaled by playerScale, which loadScales must have set.
            skeletonData = json.readSkeletonData(AssetsBundleManager.getFileHandle(path + "/skeleton.skel"));
            playerSkeleton = new SkeletonResources(textureAtlas, skeletonData);
        }
        // Reached only when the player skeleton exists or was just built. It uses the Assistant
        // key like loadAssistantSkeleton, but this field defaults to scale 1 while
        // smallAssistantSkeleton defaults to 0.5.
        if(assistantSkeleton == null){
            assistantSkeleton = new SkeletonResources("Images/GameObjects/Assistant/", Float.parseFloat((String) scaleConfig.getOrDefault("Assistant", "1")));
        }
    }
    /**
     * Built once at powerUpScale, which is 0 unless loadScales has read the powerUpScale key.
     */
    public static void loadPowerUp(){
        if(powerUpSkeleton == null){
            powerUpSkeleton = new SkeletonResources("Images/GameObjects/PowerUp/",powerUpScale );
        }
    }
    public static void loadShop(){
        if(shopButtonSkeletonB == null){
            shopButtonSkeletonB = new SkeletonResources("Images/GUI/GamePlayView/Shop/shopButton",1F );
        }
        if(shopItemsSkeletonB == null){
            shopItemsSkeletonB = new SkeletonResources("Images/GUI/GamePlayView/Shop/items",1F );
        }
    }
    /**
     * Same fields and null checks as the rate-us part of loadLevelClearResources, but reads from
     * Images/GUI/rateUs; whichever runs first decides which files the fields hold.
     */
    public static void loadRateUs(){
        if (reviewEmptyBitmap == null){
            reviewEmptyBitmap = new Bitmap("Images/GUI/rateUs/reviewEmpty.png");
        }
        if(reviewFullBitmap == null){
            reviewFullBitmap = new Bitmap("Images/GUI/rateUs/reviewFull.png");
        }
        if(rateUsBaseBitmap == null){
            rateUsBaseBitmap = new Bitmap("Images/GUI/rateUs/base.png");
        }
        if(submitBitmap == null){
            submitBitmap = new Bitmap("Images/GUI/rateUs/submit.png");
            submitPressedBitmap = new Bitmap("Images/GUI/rateUs/submitPressed.png");
        }
    }
    public static void loadCloudSync(){
        if(cloudSyncSkeleton == null){
            cloudSyncSkeleton = new SkeletonResources("Images/GUI/SaveYourProgressScreen/cloudSync_skeleton", 0.85f);
        }
    }
    public static void loadPauseScreen(){
        if(pauseSkeleton == null){
            pauseSkeleton = new SkeletonResources("Images/GUI/PauseScreen/skeleton/", 0.75f);
        }
    }
    public static void loadButtons(){
        if(buttonsSkeleton == null){
            buttonsSkeleton = new SkeletonResources("Images/GUI/buttons_skeleton", 1.3f );
        }
    }
    /**
     * Builds both skeletons on every call with no null check, replacing the references held
     * before.
     */
    public static void loadLevelSelectSkeletons(){
        levelSelectSkeletonB = new SkeletonResources("Images/GUI/viewLevelSelect", 1f );
        viewLevelSelectPalletteSkeleton= new SkeletonResources("Images/GUI/viewLevelSelect/pallette", 1f );
    }
    /**
     * viewLevelSelectScale is 1 unless assigned elsewhere; the red tick is loaded once, by a path
     * with no extension like the background bitmap.
     */
    public static void loadViewLevelSelect(){
        if(viewLevelSelectSkeleton == null){
            viewLevelSelectSkeleton = new SkeletonResources("Images/GUI/viewLevelSelect/", viewLevelSelectScale );
        }
        if(redTickBitmap == null){
            redTickBitmap = new Bitmap("Images/GUI/viewLevelSelect/redTick");
        }
    }
    public static void loadMiniResources(boolean isMini){
    }
    /**
     * Needs tutorialFingerScale in scaleConfig; a missing key makes Float.parseFloat(null) throw
     * NullPointerException on the first build.
     */
    public static void loadHandSkeleton(){
        if(handSkeleton == null){
            handSkeleton = new SkeletonResources("Images/GUI/hand_skeleton", Float.parseFloat((String) scaleConfig.get("tutorialFingerScale") ));
        }
    }

    /**
     * Builds the shared emoji skeleton with the emojiMessageScale key; loadEmojiGUISkeleton is the
     * other entry point to the same field.
     */
    public static void loadEmojiSkeleton(){
        if(emojiMessageSkeleton == null){
            emojiMessageSkeleton = new SkeletonResources("Images/GUI/emoji_skeleton", Float.parseFloat((String)scaleConfig.get("emojiMessageScale")));
        }
    }

    public static void loadShakeSkeleton(){
        if(shakeSkeletonB == null){
            shakeSkeletonB = new SkeletonResources("Images/GameObjects/ShakeSkeleton/", 2.0f);
        }
    }

    public static void loadOptionalResources(){
    }

    public static void deallocate(){
        Deallocator.deallocateStatics(BitmapCacher.class, null, true);
    }

    /**
     * Reloads both trail frame sets on every call, overwriting the fields. The two loads share one
     * try, so an IOException on the arms folder leaves spriteFramesV1 as it was.
     */
    public static void loadTrails(){
        try {
            trailArmsFrames = SpriteFrame.loadFrames("Images/GameObjects/Trail/arms");
            spriteFramesV1 = SpriteFrame.loadFrames("Images/GameObjects/Trail/trail");
        } catch (IOException e){
            e.printStackTrace();
        }
    }

    /**
     * Needs loadCustomers to have run, or customerSkeletons is null and this throws. The key is
     * the customers path plus the type plus "_skeleton", as loadCustomers stores it. It returns
     * null when loadCustomers stored no entry under exactly that key.
     */
    public static SkeletonResources getCustomerSkeleton(String customerType){
        String path = "Images/GameObjects/Customers/" + customerType + "_skeleton";
        return (SkeletonResources) customerSkeletons.get(path);
    }

    // Recursively collects the png files below the handle, as paths or as names.
    public static void collectPngFiles(FileHandle handle, ArrayList list, boolean usePath){
        // Walks depth-first: a directory is fully expanded before the loop moves to the next
        // child. A file whose extension contains png is added as its full path when usePath is
        // true, else by name only, so a/b/c.png adds a/b/c.png or c.png; other files are skipped.
        for (FileHandle child : handle.list()) {
            if (child.isDirectory()) {
                collectPngFiles(child, list, usePath);
            } else if (child.extension().contains("png")) {
                if (usePath) {
                    list.add(child.path());
                } else {
                    list.add(child.name());
                }
            }
        }
    }

    /**
     * Normalises the path to one cache key, so equivalent spellings share one SkeletonResources
     * built at scale 2.0. It trims spaces, drops one leading slash, turns every slash into a
     * backslash and, since no slash can then remain at the end, always appends one: the path "
     * /Images/Foo " gives the key Images\Foo/. A miss builds the resource with that key as its
     * path and stores it.
     */
    public static SkeletonResources getCachedSkeleton(String path){
        String trimmed = path.trim();
        String key = (trimmed.startsWith("/") ? trimmed.substring(1) : trimmed).replace('/', '\\');
        if (!key.endsWith("/")) {
            key = key + "/";
        }
        if (skeletonCache == null) {
            skeletonCache = new DictionaryKeyValue<>();
        }
        SkeletonResources resources = (SkeletonResources) skeletonCache.get(key);
        if (resources == null) {
            resources = new SkeletonResources(key, 2.0f);
            skeletonCache.put(key, resources);
        }
        return resources;
    }

    public static void loadAdditiveVFX(boolean mini){
        loadAdditiveVFX(mini, false);
    }

    /**
     * Uses the Assistant key with a default of 0.5 when absent; Float.parseFloat accepts the
     * trailing f in 0.5f.
     */
    public static void loadAssistantSkeleton(){
        if(smallAssistantSkeleton == null){
            smallAssistantSkeleton = new SkeletonResources("Images/GameObjects/Assistant", Float.parseFloat((String) scaleConfig.getOrDefault("Assistant", "0.5f")));
        }
    }

    public static void prepare(){
    }

    // Extracted asset bundles take precedence over the packaged assets.
    public static boolean collectAssetPaths(String path, ArrayList list, boolean usePath){
        // If the extracted local copy exists, the packaged internal folder is not read at all. The
        // return value is false on both branches.
        if (Gdx.files.local("assets_bundles_extracted/" + path).exists()) {
            collectPngFiles(Gdx.files.local("assets_bundles_extracted/" + path), list, usePath);
        } else {
            collectPngFiles(Gdx.files.internal(path), list, usePath);
        }
        return false;
    }

    public static void loadBackground(){
        if(backgroundBitmap == null){
            backgroundBitmap = new Bitmap("Images/GUI/backgrounds/bg");
        }
    }

    /**
     * Treats the fifteen panel bitmaps as one group: only panelBitmapV2 is checked, so all fifteen
     * must have been loaded together, and every field is nulled afterwards even when nothing was
     * disposed.
     */
    public static void disposePanelBitmaps(){
        if(panelBitmapV2 != null){
            panelBitmapV2.dispose();
            panelBitmapW2.dispose();
            foodCountPanelBitmapX2.dispose();
            panelBitmapY2.dispose();
            panelBitmapZ2.dispose();
            shopPanelBitmapA2.dispose();
            shopPanelBitmapB2.dispose();
            shopPanelBitmapC2.dispose();
            shopPanelBitmapD2.dispose();
            shopPanelBitmapE2.dispose();
            shopPanelBitmapF2.dispose();
            shopPanelBitmapG2.dispose();
            shopPanelBitmapH2.dispose();
            shopPanelBitmapI2.dispose();
            shopPanelBitmapJ2.dispose();
        }
        panelBitmapV2 = null;
        panelBitmapW2 = null;
        foodCountPanelBitmapX2 = null;
        panelBitmapY2 = null;
        panelBitmapZ2 = null;
        shopPanelBitmapA2 = null;
        shopPanelBitmapB2 = null;
        shopPanelBitmapC2 = null;
        shopPanelBitmapD2 = null;
        shopPanelBitmapE2 = null;
        shopPanelBitmapF2 = null;
        shopPanelBitmapG2 = null;
        shopPanelBitmapH2 = null;
        shopPanelBitmapI2 = null;
        shopPanelBitmapJ2 = null;
    }

    /**
     * Pause bitmaps K2 to U2, eleven of them, are disposed on the strength of pauseBitmapK2 alone,
     * while V2, W2 and X2 are checked one by one, so those three may be absent. All fourteen
     * fields are nulled afterwards.
     */
    public static void disposePauseBitmaps(){
        if(pauseBitmapK2 != null){
            pauseBitmapK2.dispose();
            pauseBitmapL2.dispose();
            pauseBitmapM2.dispose();
            pauseBitmapN2.dispose();
            pauseBitmapO2.dispose();
            pauseBitmapP2.dispose();
            pauseBitmapQ2.dispose();
            pauseBitmapR2.dispose();
            pauseBitmapS2.dispose();
            pauseBitmapT2.dispose();
            pauseBitmapU2.dispose();
            if(pauseBitmapV2 != null){
                pauseBitmapV2.dispose();
            }
            if(pauseBitmapW2 != null){
                pauseBitmapW2.dispose();
            }
            if(pauseBitmapX2 != null){
                pauseBitmapX2.dispose();
            }
        }
        pauseBitmapK2 = null;
        pauseBitmapL2 = null;
        pauseBitmapM2 = null;
        pauseBitmapN2 = null;
        pauseBitmapO2 = null;
        pauseBitmapP2 = null;
        pauseBitmapQ2 = null;
        pauseBitmapR2 = null;
        pauseBitmapS2 = null;
        pauseBitmapT2 = null;
        pauseBitmapU2 = null;
        pauseBitmapV2 = null;
        pauseBitmapW2 = null;
        pauseBitmapX2 = null;
    }

    /**
     * Each of the three skeletons is built once with a configured scale, defaulting to 1 when its
     * key is missing.
     */
    public static void loadTables(){
        if(tableFormationSkeleton == null){
            tableFormationSkeleton = new SkeletonResources("Images/GameObjects/tableFormation_skeleton/", Float.parseFloat((String) scaleConfig.getOrDefault("tableFormation_skeleton", "1")));
        }
        if(tableSkeleton == null){
            tableSkeleton = new SkeletonResources("Images/GameObjects/table_skeleton/", Float.parseFloat((String) scaleConfig.getOrDefault("table_skeleton", "1")));
        }
        if(chairSkeleton == null){
            chairSkeleton = new SkeletonResources("Images/GameObjects/chair_skeleton/", Float.parseFloat((String) scaleConfig.getOrDefault("chair_skeleton", "1")));
        }
    }

    /**
     * Only burstConfettiFrames3 is checked, so the three sets load together. If the first set
     * loads and a later one throws IOException, the first set is non-null and blocks a retry,
     * leaving the later sets null.
     */
    public static void loadBurstConfetti(){
        if(burstConfettiFrames3 == null){
            try {
                burstConfettiFrames3 = SpriteFrame.loadFrames("Images/Sprites/burstConfetti/1");
                containerUpgradeSkeleton = SpriteFrame.loadFrames("Images/Sprites/burstConfetti/2");
                burstConfettiFrames3b = SpriteFrame.loadFrames("Images/Sprites/burstConfetti/3");
            } catch (IOException e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Disposes any existing panel skeleton and builds a new one at scale 1 on every call, and
     * loadGameplayResources calls it each time.
     */
    public static void loadContainerUpgradePanel(){
        if(containerUpgradeSkeletonB != null) containerUpgradeSkeletonB.dispose();
        containerUpgradeSkeletonB = new SkeletonResources("Images/GameObjects/ContainerUpgradePanel/", 1.0f);
    }

    /**
     * Built once; the default string 0.5f parses to 0.5, since Float.parseFloat accepts a trailing
     * f.
     */
    public static void loadCover(){
        if(coverSkeleton == null){
            coverSkeleton = new SkeletonResources("Images/GameObjects/cover_skeleton/", Float.parseFloat((String) scaleConfig.getOrDefault("cover_skeleton", "0.5f")));
        }
    }

    /**
     * Built once while customerPool is null: a fresh customerSkeletons map is filled in the order
     * of the current level's customerFolderOrder, one skeleton per type, keyed by the same path
     * getCustomerSkeleton rebuilds. The pool wraps that same array and receives the level's
     * useRandomSequence flag.
     */
    public static void loadCustomers(){
        if(customerPool == null){
            customerSkeletons = new DictionaryKeyValue<>();
            String[] customerTypes = LevelInfo.getCurrentLevel().customerFolderOrder;
            SkeletonResources[] resources = new SkeletonResources[customerTypes.length];
            for (int i = 0; i < customerTypes.length; i++) {
                String customerType = customerTypes[i];
                // The name is the text after the first character with code 47, or the whole type
                // when there is none, because indexOf returns -1 and -1 + 1 is 0. Its scale key is
                // the name plus _skeleton, defaulting to 0.21.
                String customerName = customerType.substring(customerType.indexOf(47) + 1);
                String path = "Images/GameObjects/Customers/" + customerType + "_skeleton";
                SkeletonResources skeletonResources = resources[i] = new SkeletonResources(path, Float.parseFloat((String) scaleConfig.getOrDefault(customerName + "_skeleton", "0.21f")));
                customerSkeletons.put(path, skeletonResources);
            }
            boolean shuffle = LevelInfo.getCurrentLevel().useRandomSequence;
            customerPool = new NumberPool<>(resources, shuffle);
        }
    }

    /**
     * Built once at directionScale, which stays 0 until loadScales reads the directionScale key,
     * and which resetAll sets back to 0.
     */
    public static void loadDirection(){
        if(directionSkeleton == null){
            directionSkeleton = new SkeletonResources("Images/GameObjects/Direction/",directionScale);
        }
    }

    /**
     * Drops references and zeroes scales without calling dispose on anything, unlike disposeAll,
     * so whatever these fields held is not released here. Nulling the fields makes the
     * null-guarded load methods build again. It also clears IAPGUIButtonScrollable.cachedResources
     * and calls BloodSplatter.reset. hudScale, watchScale, vfxScale and vfxScaleGui keep their
     * values, and viewLevelSelectScale returns to 1.
     */
    public static void resetAll(){
        buttonsSkeleton = null;
        textBitmap = null;
        boardWinIconSkeleton = null;
        loadingSkeleton = null;
        lockBitmap = null;
        backgroundBitmap = null;
        bigFlags = null;
        chatBitmap = null;
        smallFlags = null;
        coinPanelBitmap = null;
        avatarFillCoverBitmap = null;
        emojiMessageSkeleton = null;
        themeUnlockSkeleton = null;
        diceUnlockSkeleton = null;
        templateMessageSkeleton = null;
        avatarFillBitmap = null;
        giftBitmap = null;
        tokenSkeleton = null;
        spriteFramesV1 = null;
        trailArmsFrames = null;
        IAPGUIButtonScrollable.cachedResources = null;
        noAdsBitmap = null;
        customerPool = null;
        customerSkeletons = null;
        containerUpgradeSkeletonB = null;
        burstConfettiFrames3 = null;
        containerUpgradeSkeleton = null;
        burstConfettiFrames3b = null;
        customerTimerFill = null;
        customerTimerBg = null;
        timerBgRed = null;
        tableFormationSkeleton = null;
        timerRingRed = null;
        timerFgRed = null;
        timerBgGreenB = null;
        timerRingGreenB = null;
        timerFgGreen = null;
        trailFrames = null;
        redTickBitmap = null;
        tutorialHandSkeletonB = null;
        comboTextSkeleton = null;
        skeletonSlotB = null;
        levelClearVfxSkeleton = null;
        coverSkeleton = null;
        scaleConfig = null;
        bulletsScale = 0f; flyingBot1Scale = 0f; flyingBot2Scale = 0f; helicopterScale = 0f; bigGuyScale = 0f; fatGuyScale = 0f;
        smallGuyScale = 0f; humanTurretScale = 0f; bombThrowerPlaneScale = 0f; smasherPlaneScale = 0f; policeJeepScale = 0f; truckScale = 0f;
        bugBossScale = 0f; jumBossScale = 0f; jumBossWaveScale = 0f; motherSpawnerBossScale = 0f; smallBugBotScale = 0f; robotWithShieldScale = 0f;
        tank1Scale = 0f; tank2Scale = 0f; tank3Scale = 0f; tank4Scale = 0f; tank5Scale = 0f; jellyFishScale = 0f; submarine1Scale = 0f;
        submarine2Scale = 0f; submarine3Scale = 0f; parachuteScale = 0f; powerUpScale = 0f; waveCompleteScale = 0f; playerScale = 0f;
        ninjaRoboScale = 0f; aerialAI = 0f; mothertankBossScale = 0f; smasherScale = 0f; dancingBotScale = 0f; crawlerScale = 0f; switchScale = 0f;
        giantRoboBossScale = 0f; wallTurretScale = 0f; waterMineScale = 0f; sensorBombScale = 0f; motherbotScale = 0f; runningBombScale = 0f;
        antBossScale = 0f; airStrikePlaneScale = 0f; explosiveObjectScale = 0f; armyTruckScale = 0f; playerDroneScale = 0f; directionScale = 0f;
        laserNodeScale = 0f; platformScale = 0f; collapsingPlatformScale = 0f; raftPlatformScale = 0f; machineGunScale = 0f; crawlerBotScale = 0f;
        directionPointerScale = 0f; wallCrawlerBossScale = 0f; formationAttackScale = 0f; ariesBossScale = 0f; scorpioBossScale = 0f;
        sagittariusBossScale = 0f; geminiBossScale = 0f; zodiacBossScale = 0f; wallMachineBossScale = 0f; wallMachineBossSpawnerScale = 0f;
        wallMachineBossWeakSpotScale = 0f; komodoBossScale = 0f; dropPodScale = 0f;
        orderBubbleSkeleton = null;
        orderBubbleSkeletonB = null;
        directionSkeleton = null;
        panelBitmapL1b = null;
        playerGuiBitmapM1 = null;
        playerGuiBitmapN1 = null;
        playerGuiBitmapO1 = null;
        playerGuiBitmapP1 = null;
        playerGuiBitmapQ1 = null;
        playerSkeleton = null;
        levelClearPlayerSkeleton = null;
        chefGuiSkeleton = null;
        bubblesBitmapB = null;
        bitmapS1b = null;
        bitmapT1b = null;
        bitmapW1b = null;
        viewLevelSelectSkeleton = null;
        bitmapY1b = null;
        whiteFont = null;
        usdIcon = null;
        rcIcon = null;
        pcIcon = null;
        timeIcon = null;
        shopPanelBitmapE1 = null;
        shopPanelBitmapF1 = null;
        shopPanelBitmapG1 = null;
        shopPanelBitmapH1 = null;
        shopPanelBitmapI1 = null;
        pauseSkeleton = null;
        tutorialSceneScale = 0.0f;
        tutorialPanelScale = 0.0f;
        viewLevelSelectScale = 1.0f;
        skeletonSlotA = null;
        fireVfxSkeleton = null;
        additiveVfxSkeleton = null;
        vfxSkeleton = null;
        spareSkeletonJ = null;
        powerUpSkeleton = null;
        assistantSkeleton = null;
        skeletonSlotL = null;
        shopButtonSkeletonB = null;
        shopItemsSkeletonB = null;
        // scaleConfig is an empty map from here rather than null, so getOrDefault lookups return
        // their defaults, while get-based lookups such as loadHandSkeleton's return null and throw
        // when parsed, until loadScales runs again.
        scaleConfig = new DictionaryKeyValue<>();
        bulletsScale = 0f; flyingBot1Scale = 0f; flyingBot2Scale = 0f; helicopterScale = 0f; bigGuyScale = 0f; fatGuyScale = 0f;
        smallGuyScale = 0f; humanTurretScale = 0f; bombThrowerPlaneScale = 0f; smasherPlaneScale = 0f; policeJeepScale = 0f;
        bugBossScale = 0f; jumBossScale = 0f; jumBossWaveScale = 0f; motherSpawnerBossScale = 0f; smallBugBotScale = 0f; robotWithShieldScale = 0f;
        tank1Scale = 0f; tank2Scale = 0f; tank3Scale = 0f; tank4Scale = 0f; tank5Scale = 0f; jellyFishScale = 0f; submarine1Scale = 0f;
        submarine2Scale = 0f; submarine3Scale = 0f; parachuteScale = 0f; powerUpScale = 0f; playerScale = 0f;
        ninjaRoboScale = 0f; aerialAI = 0f; mothertankBossScale = 0f; smasherScale = 0f; dancingBotScale = 0f; crawlerScale = 0f; switchScale = 0f;
        giantRoboBossScale = 0f; wallTurretScale = 0f; waterMineScale = 0f; sensorBombScale = 0f; motherbotScale = 0f; runningBombScale = 0f;
        antBossScale = 0f; airStrikePlaneScale = 0f; explosiveObjectScale = 0f; armyTruckScale = 0f; playerDroneScale = 0f; directionScale = 0f;
        laserNodeScale = 0f; platformScale = 0f; collapsingPlatformScale = 0f; raftPlatformScale = 0f; machineGunScale = 0f; crawlerBotScale = 0f;
        directionPointerScale = 0f; wallCrawlerBossScale = 0f; formationAttackScale = 0f; ariesBossScale = 0f; scorpioBossScale = 0f;
        sagittariusBossScale = 0f; geminiBossScale = 0f; zodiacBossScale = 0f; wallMachineBossScale = 0f; wallMachineBossSpawnerScale = 0f;
        wallMachineBossWeakSpotScale = 0f; komodoBossScale = 0f; dropPodScale = 0f;
        orderBubbleSkeleton = null;
        orderBubbleSkeletonB = null;
        directionSkeleton = null;
        panelBitmapL1b = null;
        playerGuiBitmapM1 = null;
        playerGuiBitmapN1 = null;
        playerGuiBitmapO1 = null;
        playerGuiBitmapP1 = null;
        playerGuiBitmapQ1 = null;
        bubblesBitmapB = null;
        bitmapS1b = null;
        bitmapT1b = null;
        bitmapW1b = null;
        viewLevelSelectSkeleton = null;
        bitmapY1b = null;
        whiteFont = null;
        usdIcon = null;
        rcIcon = null;
        pcIcon = null;
        timeIcon = null;
        shopPanelBitmapE1 = null;
        shopPanelBitmapF1 = null;
        shopPanelBitmapG1 = null;
        shopPanelBitmapH1 = null;
        shopPanelBitmapI1 = null;
        pauseSkeleton = null;
        tutorialSceneScale = 0.0f;
        tutorialPanelScale = 0.0f;
        viewLevelSelectScale = 1.0f;
        skeletonSlotA = null;
        fireVfxSkeleton = null;
        additiveVfxSkeleton = null;
        vfxSkeleton = null;
        powerUpSkeleton = null;
        skeletonSlotL = null;
        scaleConfig = new DictionaryKeyValue<>();
        bulletsScale = 0f; flyingBot1Scale = 0f; flyingBot2Scale = 0f; helicopterScale = 0f; bigGuyScale = 0f; fatGuyScale = 0f;
        smallGuyScale = 0f; humanTurretScale = 0f; bombThrowerPlaneScale = 0f; smasherPlaneScale = 0f; policeJeepScale = 0f;
        bugBossScale = 0f; jumBossScale = 0f; jumBossWaveScale = 0f; motherSpawnerBossScale = 0f; smallBugBotScale = 0f; robotWithShieldScale = 0f;
        tank1Scale = 0f; tank2Scale = 0f; tank3Scale = 0f; tank4Scale = 0f; tank5Scale = 0f; jellyFishScale = 0f; submarine1Scale = 0f;
        submarine2Scale = 0f; submarine3Scale = 0f; parachuteScale = 0f; powerUpScale = 0f; playerScale = 0f;
        ninjaRoboScale = 0f; aerialAI = 0f; mothertankBossScale = 0f; smasherScale = 0f; dancingBotScale = 0f; crawlerScale = 0f; switchScale = 0f;
        giantRoboBossScale = 0f; wallTurretScale = 0f; waterMineScale = 0f; sensorBombScale = 0f; motherbotScale = 0f; runningBombScale = 0f;
        antBossScale = 0f; airStrikePlaneScale = 0f; explosiveObjectScale = 0f; armyTruckScale = 0f; playerDroneScale = 0f; directionScale = 0f;
        laserNodeScale = 0f; platformScale = 0f; collapsingPlatformScale = 0f; raftPlatformScale = 0f; machineGunScale = 0f; crawlerBotScale = 0f;
        directionPointerScale = 0f; wallCrawlerBossScale = 0f; formationAttackScale = 0f; ariesBossScale = 0f; scorpioBossScale = 0f;
        sagittariusBossScale = 0f; geminiBossScale = 0f; zodiacBossScale = 0f; wallMachineBossScale = 0f; wallMachineBossSpawnerScale = 0f;
        wallMachineBossWeakSpotScale = 0f; komodoBossScale = 0f; dropPodScale = 0f;
        orderBubbleSkeleton = null;
        orderBubbleSkeletonB = null;
        directionSkeleton = null;
        panelBitmapL1b = null;
        playerGuiBitmapM1 = null;
        playerGuiBitmapN1 = null;
        playerGuiBitmapO1 = null;
        playerGuiBitmapP1 = null;
        playerGuiBitmapQ1 = null;
        bubblesBitmapB = null;
        bitmapS1b = null;
        bitmapT1b = null;
        bitmapW1b = null;
        viewLevelSelectSkeleton = null;
        bitmapY1b = null;
        whiteFont = null;
        usdIcon = null;
        rcIcon = null;
        pcIcon = null;
        timeIcon = null;
        shopPanelBitmapE1 = null;
        shopPanelBitmapF1 = null;
        shopPanelBitmapG1 = null;
        BloodSplatter.reset();
        shopPanelBitmapH1 = null;
        shopPanelBitmapI1 = null;
        pauseSkeleton = null;
        tutorialSceneScale = 0.0f;
        tutorialPanelScale = 0.0f;
        viewLevelSelectScale = 1.0f;
        skeletonSlotA = null;
        fireVfxSkeleton = null;
        additiveVfxSkeleton = null;
        vfxSkeleton = null;
        powerUpSkeleton = null;
        skeletonSlotL = null;
        // The last assignment leaves scaleConfig as an empty map when resetAll returns.
        scaleConfig = new DictionaryKeyValue<>();
        bulletsScale = 0f; flyingBot1Scale = 0f; flyingBot2Scale = 0f; helicopterScale = 0f; bigGuyScale = 0f; fatGuyScale = 0f;
        smallGuyScale = 0f; humanTurretScale = 0f; bombThrowerPlaneScale = 0f; smasherPlaneScale = 0f; policeJeepScale = 0f;
        bugBossScale = 0f; waveCompleteScale = 0f; jumBossScale = 0f; jumBossWaveScale = 0f; motherSpawnerBossScale = 0f; smallBugBotScale = 0f;
        robotWithShieldScale = 0f; tank1Scale = 0f; tank2Scale = 0f; tank3Scale = 0f; tank4Scale = 0f; tank5Scale = 0f; jellyFishScale = 0f;
        submarine1Scale = 0f; submarine2Scale = 0f; submarine3Scale = 0f; parachuteScale = 0f; powerUpScale = 0f; playerScale = 0f;
        ninjaRoboScale = 0f; aerialAI = 0f; mothertankBossScale = 0f; smasherScale = 0f; dancingBotScale = 0f; crawlerScale = 0f; switchScale = 0f;
        giantRoboBossScale = 0f; wallTurretScale = 0f; waterMineScale = 0f; sensorBombScale = 0f; motherbotScale = 0f; runningBombScale = 0f;
        antBossScale = 0f; airStrikePlaneScale = 0f; explosiveObjectScale = 0f; armyTruckScale = 0f; playerDroneScale = 0f; directionScale = 0f;
        laserNodeScale = 0f; platformScale = 0f; collapsingPlatformScale = 0f; raftPlatformScale = 0f; machineGunScale = 0f; crawlerBotScale = 0f;
        directionPointerScale = 0f; wallCrawlerBossScale = 0f; formationAttackScale = 0f; ariesBossScale = 0f; scorpioBossScale = 0f;
        sagittariusBossScale = 0f; geminiBossScale = 0f; zodiacBossScale = 0f; wallMachineBossScale = 0f; wallMachineBossSpawnerScale = 0f;
        wallMachineBossWeakSpotScale = 0f; komodoBossScale = 0f; dropPodScale = 0f;
        tableSkeleton = null;
        chairSkeleton = null;
        orderBubbleSkeleton = null;
        orderBubbleSkeletonB = null;
        directionSkeleton = null;
        panelBitmapL1b = null;
        playerGuiBitmapM1 = null;
        playerGuiBitmapN1 = null;
        playerGuiBitmapO1 = null;
        playerGuiBitmapP1 = null;
        playerGuiBitmapQ1 = null;
        bubblesBitmapB = null;
        bitmapS1b = null;
        bitmapT1b = null;
        bitmapW1b = null;
        viewLevelSelectSkeleton = null;
        bitmapY1b = null;
        whiteFont = null;
        usdIcon = null;
        rcIcon = null;
        pcIcon = null;
        timeIcon = null;
        shopPanelBitmapE1 = null;
        shopPanelBitmapF1 = null;
        tutorialSceneScale = 0.0f;
        tutorialPanelScale = 0.0f;
        shopPanelBitmapG1 = null;
        shopPanelBitmapH1 = null;
        shopPanelBitmapI1 = null;
        pauseSkeleton = null;
    }
}
