/*
 * Runs the gameplay objective panel's Spine skeleton, a list of flying coins and the combo ring on
 * the HUD. updateCoinMode picks the timer or coin animation set from the current level's price
 * goal and starts that set's entry animation. Completion callbacks then chain the entry, the
 * transition and a looping idle. updateCoins advances the skeleton and the coins and drops coins
 * that report removal, while paintCoins and paintComboHud draw them. The static combo helpers
 * spawn text effects that stack upward through the shared vfxYOffset.
 */
package com.taltavik.newgameproject.hud;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.AboveGUIEntitiy;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.Coin;
import com.taltavik.newgameproject.ComboManager;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.VFX;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class HUDPlayerInfo implements AnimationEventListener {

    public SpineSkeleton skeleton;
    public Point position;
    public static Bitmap coinPanel;
    public Bone bone;

    /**
     * Animation hashes shared by every instance: updateCoinMode fills them and
     * animationStateCompleteOfSkeleton compares finished tracks against them, so updateCoinMode
     * has to run before the chain can advance.
     */
    public static int startAnim;
    public static int idleAnim;
    public static int transitionAnim;

    public static final int timerCenterAnim = PlatformService.hashString("timer_center");
    public static final int timerRightAnim = PlatformService.hashString("timer_right");
    public static final int timerCenterToRightAnim = PlatformService.hashString("timer_centerToRight");

    public static final int coinCenterAnim = PlatformService.hashString("coin_center");
    public static final int coinRightAnim = PlatformService.hashString("coin_right");
    public static final int coinCenterToRightAnim = PlatformService.hashString("coin_centerToRight");

    /**
     * True when the current level has a nonzero price goal, as set by updateCoinMode.
     */
    public boolean isCoinMode;

    /**
     * Coins being animated; updateCoins removes each one once it reports shouldRemove.
     */
    public ArrayList coins = new ArrayList();

    // RGB fill colour for each combo level
    public ArrayList comboColors = new ArrayList();

    public Bitmap barBase;
    public Bitmap barFill;

    /**
     * Extra factor on the combo number's size; at a bone scale of 1 the font is drawn at 1 × 1.3 ×
     * 0.7 = 0.91.
     */
    public float comboTextScale = 0.7f;

    public static final float screenCenterX = GameManager.worldWidth / 2f;
    /**
     * Combo text effects start at 40% of the world height, centred horizontally.
     */
    public static final float vfxBaseY = GameManager.worldHeight * 0.4f;

    /**
     * Added to vfxYOffset's base height for each new combo effect and raised by 50 after every one
     * that is created, so consecutive effects appear 50 units apart.
     */
    public static float vfxYOffset = 0f;

    public static void resetStatic() {
    }

    public static void releaseStatic() {
    }

    public HUDPlayerInfo() {


        // drawComboRing reads the row at combo count minus one, so a combo of 1 takes the first
        // row and a combo of 9 takes the ninth.
        comboColors.add(new Integer[]{0, 208, 255});
        comboColors.add(new Integer[]{255, 238, 0});
        comboColors.add(new Integer[]{255, 34, 69});
        comboColors.add(new Integer[]{1, 244, 45});
        comboColors.add(new Integer[]{255, 61, 168});
        comboColors.add(new Integer[]{55, 236, 179});
        comboColors.add(new Integer[]{230, 69, 255});
        comboColors.add(new Integer[]{255, 140, 0});
        comboColors.add(new Integer[]{10, 120, 255});

        barBase = new Bitmap("Images/GUI/GamePlayView/HUD/barBase_circle.png");
        barFill = new Bitmap("Images/GUI/GamePlayView/HUD/barFill_circle.png");
        coinPanel = new Bitmap("Images/GUI/GamePlayView/HUD/coinPanel.png");

        position = new Point(120, 40);

        // Skeleton assets load at half scale; updateCoins moves the skeleton to the world centre
        // on each call.
        skeleton = new SpineSkeleton(this, new SkeletonResources("Images/GUI/GamePlayView/ObjectiveScreen/", 0.5f));
        bone = skeleton.skeleton.findBone("bone");

        isCoinMode = false;

    }

    /**
     * Counts above 5 are capped to 5, and counts below 2 match no case, so nothing spawns; for
     * example a combo of 8 plays a random 5X effect and a combo of 1 plays none.
     */
    public static void playComboVFX(int combo) {

        Debug.print("combo: " + combo);
        if(combo > 5){
            combo = 5;
        }
        switch (combo) {
            case 2:
                spawnComboVFX(VFX.getRandom2XComboVFX(), null);
                break;
            case 3:
                spawnComboVFX(VFX.getRandom3XComboVFX(), null);
                break;
            case 4:
                spawnComboVFX(VFX.getRandom4XComboVFX(), null);
                break;
            case 5:
                spawnComboVFX(VFX.getRandom5XComboVFX(), null);
                break;

        }
    }

    public static void spawnComboVFX(int vfxType, String text) {

        // The world-space centre and stacked height are mapped to screen coordinates, and
        // AboveGUIEntitiy's instance is passed as the effect's owner.
        VFX v = VFX.createVFX(vfxType, Utility.polygonMapToScreenX(screenCenterX), Utility.polygonMapToScreenY(vfxBaseY + vfxYOffset), false, 1, 0f, 2.8f, AboveGUIEntitiy.getInstance());

        // createVFX may return null; only a created effect is flagged as text and pushes the next
        // one 50 units further, so a failed spawn leaves the offset unchanged.
        if (v != null) {
            v.isTextVFX = true;
            vfxYOffset += 50;
        }
    }

    @Override
    public void animationEventOfSkeleton(int trackIndex, float time, String event) {

    }

    @Override
    public void animationInterruptedOfSkeleton(int i, int i1) {

    }

    @Override
    public void animationStateCompleteOfSkeleton(int trackIndex) {

        // The entry animation plays once and hands over to the transition, which plays once and
        // hands over to the looping idle; completions of any other track change nothing.
        if (trackIndex == startAnim) {
            skeleton.setAnimation(transitionAnim, false);
        } else if (trackIndex == transitionAnim) {
            skeleton.setAnimation(idleAnim, true);
        }

    }

    public void addCoin(Coin coin) {
        coins.add(coin);
    }

    public void updateCoinMode(){

        // A price goal of 0 selects the timer animations; any other value selects the coin
        // animations.
        if(LevelInfo.getCurrentLevel().getPriceGoal() == 0) {
            isCoinMode = false;
            startAnim       = timerCenterAnim;
            transitionAnim  = timerCenterToRightAnim;
            idleAnim        = timerRightAnim;
        } else {
            isCoinMode = true;
            startAnim       = coinCenterAnim;
            transitionAnim  = coinCenterToRightAnim;
            idleAnim        = coinRightAnim;
        }

        // Played without looping so that its completion fires animationStateCompleteOfSkeleton and
        // starts the chain.
        skeleton.setAnimation(startAnim, false);

    }

    public void paintCoins(PolygonSpriteBatch polygonSpriteBatch) {

        Iterator it = coins.iterator();

        while(it.hasNext()) {
            Coin coin = (Coin) it.next();
            // Painted with a zero offset, so each coin draws at its own coordinates with no camera
            // shift.
            coin.paint(polygonSpriteBatch, Point.ZERO);

        }

    }

    public void deallocate() {
    }

    public final void drawComboText(PolygonSpriteBatch polygonSpriteBatch, float centerX, float centerY, float scale) {

        // Centres the current combo count on (centerX, centerY) by measuring the scaled string and
        // subtracting half its width and height; for example, a width of 40 at fontScale 0.91
        // becomes 36.4, so drawX = centerX − 18.2.
        GameFont font = Game.titleFont;

        String text = "" + ComboManager.getComboCount();
        float fontScale = scale * 1.3f * comboTextScale;

        float textWidth  = font.getStringWidth(text)  * fontScale;
        float textHeight = font.getHeight() * fontScale;

        float drawX = centerX - textWidth  / 2f;
        float drawY = centerY - textHeight / 2f;

        font.draw(polygonSpriteBatch, text, drawX, drawY, fontScale);
    }

    public final void drawComboRing(PolygonSpriteBatch polygonSpriteBatch, float centerX, float centerY, Bitmap BASEimg,
                               Bitmap barFillImg, float ratio, float scale) {
        // The fill sweep shrinks as the timer ratio grows: ratio 0 gives a full 360° ring, 0.25
        // gives 270°, and 1 gives 0°.
        float degrees      = 360f - ratio * 360f;
        // Halves are taken with integer division before the cast, so an odd width of 101 gives an
        // offset of 50.
        int baseDrawX      = (int) (centerX - (float) (BASEimg.getWidth() / 2));
        int baseDrawY      = (int) (centerY - (float) (BASEimg.getHeight() / 2));
        int fillDrawX      = (int) (centerX - (float) (barFillImg.getWidth() / 2));
        int fillDrawY      = (int) (centerY - (float) (barFillImg.getHeight() / 2));

        // The base ring is always drawn, unrotated about its own centre and scaled by the bone's
        // scale.
        Bitmap.drawBitmap(
                polygonSpriteBatch,
                BASEimg,
                baseDrawX, // destX
                baseDrawY, // destY
                -1, -1, -1, -1,
                255, 255, 255, 255,
                (float) (BASEimg.getWidth() / 2),
                (float) (BASEimg.getHeight() / 2),
                0f, scale, scale
        );

        // The coloured fill is drawn only while a combo runs, tinted with the comboColors row for
        // the current count and starting from 90°.
        if (ComboManager.isComboRunning()) {

            int index = ComboManager.getComboCount() - 1;

            int r = ((Integer[]) comboColors.get(index))[0];
            int g = ((Integer[]) comboColors.get(index))[1];
            int b = ((Integer[]) comboColors.get(index))[2];

            Bitmap.drawRadialFill(polygonSpriteBatch, barFillImg,
                    fillDrawX, fillDrawY,
                    degrees, 90f, scale, scale, r, g, b, 255);
        }
    }

    public void paintComboHud(PolygonSpriteBatch polygonSpriteBatch, Bone waveBarAnimBone) {

        // Only values above 1 are clamped. The ring is placed and scaled from the bone's world
        // position and X scale, and the count text is drawn over it only while a combo runs.
        float ratio = ComboManager.getComboTimerRatio();

        ratio = (ratio > 1f) ? 1f : ratio;
        drawComboRing(
                polygonSpriteBatch,
                waveBarAnimBone.getWorldX(),
                waveBarAnimBone.getWorldY(),
                barBase,
                barFill,
                ratio,
                waveBarAnimBone.getWorldScaleX()
        );


        if (ComboManager.isComboRunning()) {
            drawComboText(
                    polygonSpriteBatch,
                    waveBarAnimBone.getWorldX(),
                    waveBarAnimBone.getWorldY(),
                    waveBarAnimBone.getWorldScaleX()
            );
        }
    }

    public void updateCoins(){

        // Keeps the skeleton at the world centre before advancing its frame.
        skeleton.skeleton.setX(GameManager.worldWidth / 2);
        skeleton.skeleton.setY(GameManager.worldHeight / 2);
        skeleton.updateFrame();

        Iterator it = coins.iterator();

        while (it.hasNext()) {

            Coin o = (Coin) it.next();

            o.update();
            if(o.shouldRemove()){
                // Removing through the iterator keeps the walk valid while coins are dropped
                // mid-loop.
                it.remove();
            }
        }

    }
}
