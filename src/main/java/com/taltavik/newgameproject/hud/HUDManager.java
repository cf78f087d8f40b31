/*
 * Holds the gameplay HUD in static state: load builds the bitmaps, the HUD Spine skeleton, its
 * named bones, the objective-specific panel and idle animation, update moves the pause button onto
 * its bone, advances and re-centres the skeleton and eases timerPanel toward followBone, and
 * render draws panel, skeleton, texts, star bar, pause button, combo, coins and the optional next
 * button. update and render dereference the skeleton, bones, font and playerInfo without checks,
 * so load must run first. reset and deallocate release different parts of the state. Level
 * progress from ScoreManager drives the bar fill and three star thresholds at 30%, 60% and 100% of
 * the bar.
 */
package com.taltavik.newgameproject.hud;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.AboveGUIEntitiy;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Coin;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.Level;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.shop.Time;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class HUDManager
{
    /**
     * Animation keys hashed from names; load picks one into idleKey according to the level
     * objective.
     */
    public static final int idleAmountId = PlatformService.hashString("idle_amount");
    public static final int idleCustomerId = PlatformService.hashString("idle_customer");
    public static final int idleTime2Id = PlatformService.hashString("idle_time2");

    public static HUDPlayerInfo playerInfo;
    public static int idleKey = idleAmountId;
    /**
     * Created only in debug mode or once a reward is granted, and not cleared by reset or
     * deallocate.
     */
    public static GUIObject nextButton;

    public static GUIObject timerPanel; // panel that follows the follow bone and shows the objective value

    public static Bitmap purpleStar;
    public static Bitmap yellowStar;
    public static Bitmap greyStar;
    public static Bone followBone;
    /**
     * Lerp factor for timerPanel: 1 jumps to followBone every update, 0.1 eases.
     */
    public static float followSpeed = 1f;

    /**
     * Fraction of the goal reached (percent / 100), rewritten every drawStars call and read by
     * getStarLevel.
     */
    public static float progress;
    /**
     * Keep each star's effect to one play per load; load clears them.
     */
    public static boolean star1Shown;
    public static boolean star2Shown;
    public static boolean star3Shown;
    public static Bitmap barFill;
    /**
     * Displayed bar fill, eased toward the clamped progress each frame.
     */
    public static float barAnimFill;

    public static GameFont font;

    /**
     * Gates pause button drawing and hit testing; set by activate.
     */
    public static boolean active;

    public static Bitmap blackFrame;

    public static SpineSkeleton skeleton;
    public static CollisionSpine skeletonCollision;
    public static GUIObject pauseButton;

    /**
     * Looked up by name in load; Spine's findBone returns null for a missing name.
     */
    public static Bone pauseBone;
    public static Bone star1Bone;
    public static Bone star2Bone;
    public static Bone star3Bone;
    public static Bone barBone;
    public static Bone comboBone;
    public static Bone infoBone;
    public static Bone coinsBone;
    public static Bone shopBone;
    public static Bone timeBone;

    /**
     * Skeleton disposal failures are printed and ignored so the references are still cleared;
     * bitmaps are left to deallocate.
     */
    public static void reset()
    {
        try
        {
            if (skeleton != null) skeleton.dispose();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        followBone = shopBone = timeBone = pauseBone = star3Bone = star2Bone = star1Bone = barBone = comboBone = infoBone = coinsBone = null;
        skeleton = null;
        playerInfo = null;

        if (pauseButton != null) pauseButton.disposeFrames();
        pauseButton = null;
    }

    public static void releasePauseButton()
    {
        // Drops the reference without disposing the button.
        pauseButton = null;
    }

    public static void addCoin(Coin coin)
    {
        if (playerInfo != null) playerInfo.addCoin(coin);
    }

    public static void drawTextAtBone(PolygonSpriteBatch polyBatch, Bone bone, String text, int r, int g, int b)
    {
        // Centres text on the bone at the bone's X scale, shifted 10 right: text width 100 at
        // scale 0.5 gives x = boneX - 25 + 10.
        float scale = bone.getWorldScaleX();
        float strWidth = font.getStringWidth(text) * scale;
        float strHeight = font.getHeight() * scale;
        float x = bone.getWorldX() - strWidth / 2 + 10;
        float y = bone.getWorldY() - strHeight / 2;
        font.drawTintedScaled(text, polyBatch, x, y, r, g, b, 255, scale);
    }

    public static void deallocate()
    {
        // Disposes each bitmap only when set; pauseButton is used without a check, so it must
        // still be set here.
        if (blackFrame != null) blackFrame.dispose();
        blackFrame = null;

        if (playerInfo != null) playerInfo.deallocate();
        playerInfo = null;

        if (purpleStar != null) purpleStar.dispose();
        purpleStar = null;

        if (greyStar != null) greyStar.dispose();
        greyStar = null;

        if (yellowStar != null) yellowStar.dispose();
        yellowStar = null;

        if (barFill != null) barFill.dispose();
        barFill = null;

        pauseButton.deallocate();
        pauseButton = null;
    }

    public static float starScale(int barIndex)
    {
        // Fraction of the bar length where each star sits: 1 gives 0.3, 2 gives 0.6, any other
        // value 1.
        switch (barIndex)
        {
            case 1:
                return 0.3f;
            case 2:
                return 0.6f;
            default:
                return 1;
        }
    }

    public static float getStarX(int n)
    {
        // Bar at x 100 and star3 bone at 500 put star 1 at 220, star 2 at 340 and star 3 at 500.
        return barBone.getWorldX() + ((star3Bone.getWorldX() - barBone.getWorldX()) * starScale(n));
    }

    public static int getStarLevel()
    {
        // The bar length is truncated to int and progress clamped to 1.05; with the example layout
        // thresholds are 0.3, 0.6 and 1, so progress 0.65 returns 2.
        float p = Utility.clamp(0, 1.05f, progress);
        int length = (int) (star3Bone.getWorldX() - barBone.getWorldX());
        float star1Width = (getStarX(1) - barBone.getWorldX()) / length;
        float star2Width = (getStarX(2) - barBone.getWorldX()) / length;
        float star3Width = (star3Bone.getWorldX() - barBone.getWorldX()) / length;
        if (p >= star3Width)
        {
            return 3;
        }
        else if (p >= star2Width)
        {
            return 2;
        }
        else if (p >= star1Width)
        {
            return 1;
        }
        else
        {
            return 0;
        }
    }

    public static void load()
    {
        // Progress and star flags restart so effects replay on each level load.
        progress = 0;
        star3Shown = star2Shown = star1Shown = false;

        Bitmap.loadPackage("Images/GUI/GamePlayView/HUD/package");

        // Pause button
        Bitmap pauseBitmap = new Bitmap("Images/GUI/GamePlayView/HUD/pause.png");
        // The width term is multiplied by zero, so x is 0.7 of the world width; update later moves
        // the button onto the pause bone.
        pauseButton = GUIObject.fromBitmapSized(111, GameManager.worldWidth * 0.7f - (pauseBitmap.getWidth() * 0.0f), pauseBitmap.getHeight() * 0.54f, pauseBitmap, pauseBitmap.getWidth(), pauseBitmap.getHeight());

        Level.Objective objective = LevelInfo.getCurrentLevel().getObjective();
        Bitmap timePanelBitmap = new Bitmap("Images/GUI/GamePlayView/HUD/timerPanel.png");

        // Objectives other than these three keep timerPanel.png.
        switch (objective)
        {
            case time:
                timePanelBitmap.dispose();
                timePanelBitmap = new Bitmap("Images/GUI/GamePlayView/HUD/timerPanel.png");
                break;
            case amount:
                timePanelBitmap.dispose();
                timePanelBitmap = new Bitmap("Images/GUI/GamePlayView/HUD/amountPanel.png");
                break;
            case customer:
                timePanelBitmap.dispose();
                timePanelBitmap = new Bitmap("Images/GUI/GamePlayView/HUD/customerPanel.png");
                break;
        }

        // Placed at the origin until setFollowBone or update moves it.
        timerPanel = GUIObject.fromBitmapSized(555, 0, 0, timePanelBitmap, timePanelBitmap.getWidth(), timePanelBitmap.getHeight());

        SkeletonResources skeletonResources = new SkeletonResources("Images/GUI/GamePlayView/HUD/hud_skeleton/", BitmapCacher.hudScale);
        greyStar = new Bitmap("Images/GUI/GamePlayView/HUD/greyStar");
        yellowStar = new Bitmap("Images/GUI/GamePlayView/HUD/yellowStar");
        barFill = new Bitmap("Images/GUI/GamePlayView/HUD/barFill");
        purpleStar = new Bitmap("Images/GUI/GamePlayView/HUD/purpleStar");
        barAnimFill = 0;

        // The callbacks are empty, so skeleton events are ignored.
        skeleton = new SpineSkeleton(new AnimationEventListener()
        {
            @Override
            public void animationEventOfSkeleton(int type, float trackTime, String animationName)
            {

            }

            @Override
            public void animationStateCompleteOfSkeleton(int track)
            {

            }

            @Override
            public void animationInterruptedOfSkeleton(int type, int track)
            {

            }
        }, skeletonResources);

        // Its height positions the skeleton in update.
        skeletonCollision = new CollisionSpine(skeleton.skeleton);
        pauseBone = skeleton.skeleton.findBone("pause");
        playerInfo = new HUDPlayerInfo();
        pauseBone = skeleton.skeleton.findBone("pause");
        star1Bone = skeleton.skeleton.findBone("star1");
        star2Bone = skeleton.skeleton.findBone("star2");
        star3Bone = skeleton.skeleton.findBone("star3");
        barBone = skeleton.skeleton.findBone("bar");
        comboBone = skeleton.skeleton.findBone("combo");
        infoBone = skeleton.skeleton.findBone("info");
        coinsBone = skeleton.skeleton.findBone("coins");
        shopBone = skeleton.skeleton.findBone("shop");
        timeBone = skeleton.skeleton.findBone("time");

        // An objective outside these cases keeps idleKey from the previous load, since the field
        // is static.
        switch (objective)
        {
            case time:
                idleKey = idleTime2Id;
                break;
            case amount:
                idleKey = idleAmountId;
                break;
            case customer:
                idleKey = idleCustomerId;
                break;
        }

        skeleton.setAnimation(idleKey, -1);
        try
        {
            font = Game.timerFont;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // The next button exists in debug mode or after a reward; onNextTouch still needs the
        // reward.
        if (Debug.debugMode || Game.isRewardGranted)
        {
            nextButton = GUIObject.fromText(567, "NEXT", (int) (GameManager.worldWidth * 0.2f), (int) (GameManager.worldHeight * 0.15f), Bitmap.defaultFont.getStringWidth("NEXT") + 10, Bitmap.defaultFont.getHeight() + 10);
        }
        blackFrame = new Bitmap("Images/GUI/GamePlayView/HUD/blackFrame.png");
    }

    public static boolean isPauseButtonHit(int x, int y)
    {
        return active && pauseButton != null && pauseButton.containsPoint(x, y);
    }

    /**
     * Also refreshes the coin display mode when player info exists.
     */
    public static void activate()
    {
        active = true;
        if (playerInfo != null) playerInfo.updateCoinMode();
    }

    public static void render(PolygonSpriteBatch polyBatch)
    {

        // Drawn first so the skeleton is layered over the objective panel; texts, stars and
        // buttons go on top.
        drawObjectiveHUD(polyBatch);

        SpineSkeleton.render(polyBatch, skeleton.skeleton);

        drawTimeText(polyBatch);
        drawStars(polyBatch);
        if (active) pauseButton.draw(polyBatch);

        playerInfo.paintComboHud(polyBatch, comboBone);
        playerInfo.paintCoins(polyBatch);

        if (nextButton != null) nextButton.draw(polyBatch);

        if (Debug.debugMode)
        {
            // Level ids are shown one-based.
            Bitmap.drawString(polyBatch, "level: " + (LevelInfo.getCurrentLevel().getId() + 1) + ", : " + LevelInfo.getCurrentLevel().getFormation(), GameManager.worldWidth * 0.4f, GameManager.worldHeight * 0.15f);
        }
    }

    public static void drawStars(PolygonSpriteBatch polyBatch)
    {
        int length = (int) (getStarX(3) - barBone.getWorldX());
        // Progress is re-read every frame; the bar eases 10% of the remaining gap per call (0
        // toward 0.5 gives 0.05, then 0.095) and may stretch to 105% of the bitmap width.
        progress = ScoreManager.getProgressPercent() / 100f;
        float fill = Utility.clamp(0, 1.05f, progress);
        barAnimFill = Utility.lerp(barAnimFill, fill, 0.1f);
        Bitmap.drawBitmap(polyBatch, barFill, barBone.getWorldX(), barBone.getWorldY() - (barFill.getHeight() / 2.0f) + 2, 0, 0, (int) (barFill.getWidth() * barAnimFill), barFill.getHeight(), 0xFF, 0xFF, 0xFF, 0xFF, 0, barFill.getHeight() / 2.0f, 0, 1, 1);

        float star1Width = (getStarX(1) - barBone.getWorldX()) / length;
        float star2Width = (getStarX(2) - barBone.getWorldX()) / length;
        float star3Width = (getStarX(3) - barBone.getWorldX()) / length;

        // Play the star effect the first time each threshold is reached
        if (fill >= star1Width && !star1Shown)
        {
            star1Shown = true;
            VFX.createVFX(VFX.HUD_STAR_1, Utility.polygonMapToScreenX(getStarX(1)), Utility.polygonMapToScreenY(star1Bone.getWorldY()), false, 1, 0, 0.4f, AboveGUIEntitiy.getInstance());
        }

        if (fill >= star2Width && !star2Shown)
        {
            star2Shown = true;
            VFX.createVFX(VFX.HUD_STAR_2, Utility.polygonMapToScreenX(getStarX(2)), Utility.polygonMapToScreenY(star2Bone.getWorldY()), false, 1, 0, 0.4f, AboveGUIEntitiy.getInstance());
        }

        if (fill >= star3Width && !star3Shown)
        {
            star3Shown = true;
            VFX.createVFX(VFX.HUD_STAR_3, Utility.polygonMapToScreenX(star3Bone.getWorldX()), Utility.polygonMapToScreenY(star3Bone.getWorldY()), false, 1, 0, 0.4f, AboveGUIEntitiy.getInstance());
        }

        // Reached stars 1 and 2 turn yellow and star 3 purple; all are offset by the grey star's
        // size and scaled by their bone.
        Bitmap.drawBitmap(polyBatch, (fill >= star1Width) ? yellowStar : greyStar, getStarX(1) - (HUDManager.greyStar.getWidth() / 2.0f), star1Bone.getWorldY() - (HUDManager.greyStar.getHeight() / 2.0f), star1Bone.getWorldScaleX());
        Bitmap.drawBitmap(polyBatch, (fill >= star2Width) ? yellowStar : greyStar, getStarX(2) - (HUDManager.greyStar.getWidth() / 2.0f), star2Bone.getWorldY() - (HUDManager.greyStar.getHeight() / 2.0f), star2Bone.getWorldScaleX());
        Bitmap.drawBitmap(polyBatch, (fill >= star3Width) ? purpleStar : greyStar, star3Bone.getWorldX() - (HUDManager.greyStar.getWidth() / 2.0f), star3Bone.getWorldY() - (HUDManager.greyStar.getHeight() / 2.0f), star3Bone.getWorldScaleX());
    }

    public static void drawObjectiveHUD(PolygonSpriteBatch polyBatch)
    {
        Level.Objective objective = LevelInfo.getCurrentLevel().getObjective();
        String text;
        int score;
        switch (objective)
        {
            case time:
                // Targets are the base scaled by the level's price goal percent and truncated:
                // customer target 20 at goal 75 gives 15.
                score = (int) (ScoreManager.getCustomerTarget() * LevelInfo.getCurrentLevel().getPriceGoal() / 100f);
                text = ScoreManager.getServed() + "/" + score;
                drawTextAtBone(polyBatch, infoBone, text, 255, 255, 255);
                // The time objective shows served/target at the info bone and elapsed time in the
                // panel; the others show collected or served against the target in the panel.
                drawPanelText(polyBatch, Time.formatTime(ScoreManager.getElapsedTime()), 1);
                break;
            case amount:
                score = (int) (ScoreManager.getTotal() * LevelInfo.getCurrentLevel().getPriceGoal() / 100f);
                drawPanelText(polyBatch, ScoreManager.getAmountCollected() + "/" + score, 1);
                break;
            case customer:
                score = (int) (ScoreManager.getCustomerTarget() * LevelInfo.getCurrentLevel().getPriceGoal() / 100f);
                drawPanelText(polyBatch, ScoreManager.getServed() + "/" + score, 1);
                break;
        }
    }

    public static void drawTimeText(PolygonSpriteBatch polyBatch)
    {
        // Only the time objective draws text here; the served/target text at infoBone.
        Level.Objective objective = LevelInfo.getCurrentLevel().getObjective();
        int score;
        String text;
        switch (objective)
        {
            case time:
                score = (int) (ScoreManager.getCustomerTarget() * LevelInfo.getCurrentLevel().getPriceGoal() / 100f);
                text = ScoreManager.getServed() + "/" + score;
                drawTextAtBone(polyBatch, infoBone, text, 255, 255, 255);
                break;
        }

    }

    public static void drawPanelText(PolygonSpriteBatch polyBatch, String text, float scale)
    {
        // Nothing is drawn until setFollowBone has given the panel a bone.
        if (followBone == null) return;

        // The panel is drawn at 0.65 of the requested scale, while the text uses followBone's
        // world scale and is centred on the panel with a 10-unit shift right.
        timerPanel.setScale(scale * 0.65f);
        timerPanel.draw(polyBatch);

        if (followBone != null)
        {
            Bone bone = followBone;
            float scaleE = bone.getWorldScaleX();
            float strWidth = font.getStringWidth(text) * scaleE;
            float strHeight = font.getHeight() * scaleE;
            float x = timerPanel.getX() + 10 - strWidth / 2;
            float y = timerPanel.getY() - strHeight / 2;
            font.drawTintedScaled(text, polyBatch, x, y, 255, 255, 255, 255, scaleE);
        }
    }

    public static void drawObjectiveValue(PolygonSpriteBatch polyBatch, Bone infoBone)
    {
        // Shows only the target value, or elapsed time for the time objective, in the follow
        // panel.
        Level.Objective objective = LevelInfo.getCurrentLevel().getObjective();

        switch (objective)
        {
            case time:
                drawPanelText(polyBatch, Time.formatTime(ScoreManager.getElapsedTime()), 1);
                break;
            case amount:
                drawPanelText(polyBatch, "" + (int) (ScoreManager.getTotal() * LevelInfo.getCurrentLevel().getPriceGoal() / 100f), 1);
                break;
            case customer:
                drawPanelText(polyBatch, "" + (int) (ScoreManager.getCustomerTarget() * LevelInfo.getCurrentLevel().getPriceGoal() / 100f), 1);
                break;
        }

    }

    public static void onNextTouch(int screenX, int x, int y)
    {
        // Touches are ignored until a reward is granted, even though debug mode draws the button.
        if (!Game.isRewardGranted) return;
        if (nextButton != null && nextButton.containsPoint(x, y))
        {
            ViewGameplay.getPlayer().onLevelClearAnim();

        }
    }

    public static void setFollowBone(Bone bone, boolean instant)
    {
        // Non-instant follows ease 10% per update: panel x 0 toward bone x 100 goes 10, 19, 27.1.
        followSpeed = 0.1f;
        if (instant)
        {
            followSpeed = 1f;
            timerPanel.setPosition(bone.getWorldX(), bone.getWorldY());
        }
        followBone = bone;
    }

    public static void update()
    {
        if(pauseButton != null)
        {
            // The pause button tracks the pause bone's position and scale every frame.
            pauseButton.setPosition(pauseBone.getWorldX(), pauseBone.getWorldY());
            pauseButton.setScale(pauseBone.getWorldScaleX());
        }


        skeleton.updateFrame();
        skeletonCollision.update();
        // After the frame advances, the skeleton is centred horizontally and placed half its
        // collision height up.
        skeleton.skeleton.setPosition(GameManager.worldWidth / 2.0f, skeletonCollision.getHeight() / 2.0f);
        if (playerInfo != null) playerInfo.updateCoins();
        if (followBone != null)
        {
            float speed = followSpeed;
            float x = Utility.lerp(timerPanel.getX(), followBone.getWorldX(), speed);
            float y = Utility.lerp(timerPanel.getY(), followBone.getWorldY(), speed);
            timerPanel.setPosition(x, y);
        }
    }
}
