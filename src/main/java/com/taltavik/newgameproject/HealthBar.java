/*
 * Draws an entity's health either as a HUD bar fixed near a screen edge or as a small bar that
 * follows a skeleton bone. init must run once to choose the mode from the hashed bar type and to
 * set the starting values. After that, update runs each frame to move the bar and ease displayedHp
 * and displayHp toward the owner's current HP. draw renders the HUD form and drawHpBars renders
 * the on-entity form, both from that eased state. When hideWhenFull is set, updateFade shows the
 * bar on each HP change and fades it out when the timer fires.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.ColorRGBA;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.hud.HUDManager;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class HealthBar {

    public MultiColourHealthBar colourBar;
    /**
     * barType is a hash of the type string. displayHp is a 0–255 value used as the icon fill's
     * alpha, and alpha applies to the small bar.
     */
    public int barType, displayHp, fadeAlphaTarget, alpha;
    /**
     * displayedHp is the eased copy of HP that the drawing code uses. lastHp is the previous
     * frame's HP, used to detect changes.
     */
    public float boneLength, barScale, lastHp, displayedHp, targetHp;
    public Point position;
    public Entity owner;
    public SpineSkeleton skeleton;
    public Bone skeletonBone, hpBone;
    /**
     * disposing guards dispose against re-entry while it releases the owner and resources.
     */
    public boolean isHidden, disposing = false, hideWhenFull, isFilled, hasSkeleton;
    public Timer fadeTimer;

    public HealthBar(Entity owner, String barType, Point origin) {
        this(owner, barType, origin, null);
    }

    public HealthBar(Entity owner, String barType, Point origin, Bone hpBone) {
        this.barType = PlatformService.hashString(barType);
        // Copies the origin, so later moves of the bar do not alter the caller's point.
        this.position = new Point(origin);
        this.owner = owner;
        this.hpBone = hpBone;
        this.alpha = 255;
        fadeTimer = new Timer(1);
    }

    public void dispose() {
        if (disposing) {
            return;
        }
        disposing = true;

        if (this.owner != null)
            owner._deallocateClass();
        owner = null;
        if (this.position != null)
            position.release();
        position = null;
        if (skeleton != null)
            skeleton.dispose();
        skeleton = null;
        skeletonBone = null;
        hpBone = null;
        if (colourBar != null)
            colourBar.deallocate();
        colourBar = null;

        // Resetting the flag lets a later call run again; the null checks then make it do nothing.
        disposing = false;
    }

    public final void drawHpText(PolygonSpriteBatch spriteBatch, float x, float y) {
        GameFont font = HUDManager.font;
        // The text shows how many colour bars displayedHp spans.
        String displayHpString = "x" + colourBar.getBarCount(displayedHp);
        x += 29;
        y += 45;
        Bitmap.drawBitmap(spriteBatch, BitmapCacher.hpCountBackground, x - BitmapCacher.hpCountBackground.getWidth() / 2, y - BitmapCacher.hpCountBackground.getHeight() / 2);
        // The font is drawn at scale 0.5, so half of the scaled width and height centres the text
        // on the background.
        font.drawScaledTinted(spriteBatch, displayHpString, x - font.getStringWidth(displayHpString) * 0.5f / 2, y - font.getHeight() * 0.5f / 2, 0.5f, 0.5f);
    }

    public final void updateFade() {
        // Any HP change since the last frame restarts the timer and shows the bar fully.
        if (lastHp != owner.currentHP) {
            fadeTimer.start();
            alpha = 255;
            fadeAlphaTarget = 255;
        }

        alpha = (int) Utility.lerp(alpha, fadeAlphaTarget, 0.1f * owner.deltaTime);
        // Once the timer fires, the target drops to 0, and the lerp above fades the bar out over
        // the following frames.
        if (fadeTimer.update(owner.deltaTime)) {
            fadeAlphaTarget = 0;
        }

        lastHp = owner.currentHP;
    }

    public void drawHpBars(PolygonSpriteBatch spriteBatch, Point cameraPos) {
        // HUD bars only have hpBone if one was passed in, so normally only on-entity bars draw
        // here.
        if (isHidden || hpBone == null) {
            return;
        }

        // A dead owner's bar keeps drawing until the eased value has drained to about zero.
        if (displayedHp <= 0.1f && owner.currentHP <= 0) {
            return;
        }

        float x = position.x - cameraPos.x;
        float y = position.y - cameraPos.y;

        // With displayedHp 45 and maxHP 100 the ratio is 0.45, which picks yellow and crops the
        // fill to 45% of its width.
        float hpPercentage = displayedHp / owner.maxHP;

        Bitmap.drawBitmap(spriteBatch, BitmapCacher.smallHealthBarBitmap, x - BitmapCacher.smallHealthBarBitmap.getWidth() / 2, y - BitmapCacher.smallHealthBarBitmap.getHeight() / 2, -1, -1, -1, -1,
                255, 255, 255, alpha,
                BitmapCacher.smallHealthBarBitmap.getWidth() / 2, BitmapCacher.smallHealthBarBitmap.getHeight() / 2,
                90, 0.8f, 0.8f);

        int r = 255;
        int g = 255;
        int b = 0;

        // From 60% upward the fill is green, from 30% to under 60% yellow; every
        // other value takes the red branch.
        if (hpPercentage >= 0.6f) {
            r = 0;
        } else if ((hpPercentage < 0.6f) && (hpPercentage >= 0.3f)) {
            r = 255;
            g = 255;
        } else {
            r = 255;
            g = 0;
        }

        // The source width is cropped by the ratio, so the fill shrinks from one side while the
        // frame and outline stay full size.
        Bitmap.drawBitmap(spriteBatch, BitmapCacher.smallHealthFillBitmap, x - BitmapCacher.smallHealthFillBitmap.getWidth() / 2, y - BitmapCacher.smallHealthFillBitmap.getHeight() / 2, 0, 0, (int) (BitmapCacher.smallHealthFillBitmap.getWidth() * hpPercentage), BitmapCacher.smallHealthFillBitmap.getHeight(),
                r, g, b, alpha,
                BitmapCacher.smallHealthFillBitmap.getWidth() / 2, BitmapCacher.smallHealthFillBitmap.getHeight() / 2,
                90, 0.8f, 0.8f);

        Bitmap.drawBitmap(spriteBatch, BitmapCacher.smallHealthOutlineBitmap, x - BitmapCacher.smallHealthOutlineBitmap.getWidth() / 2, y - BitmapCacher.smallHealthOutlineBitmap.getHeight() / 2, -1, -1, -1, -1,
                255, 255, 255, alpha,
                BitmapCacher.smallHealthOutlineBitmap.getWidth() / 2, BitmapCacher.smallHealthOutlineBitmap.getHeight() / 2,
                90, 0.8f, 0.8f);

        if (Debug.debugMode) {
            Bitmap.drawPoint(spriteBatch, x, y, ColorRGBA.RED);
        }

    }

    public void draw(PolygonSpriteBatch spriteBatch) {
        float bitmapHp;

        // The icon row sits below the bar, offset by half the frame and icon heights plus 6.
        bitmapHp = position.y - BitmapCacher.hudBarFrame.getHeight() / 2 - BitmapCacher.hudIconBackground.getHeight() / 2 + 6.0f;

        drawHpText(spriteBatch, position.x, bitmapHp);

        // The back colour is drawn at full scale and the front colour on top is scaled by the fill
        // fraction. This shows the current bar over the one beneath it, using a negative vertical
        // scale.
        Bitmap.drawBitmap(spriteBatch, BitmapCacher.hudBarFill,
                position.x + 1 * 1.0f - BitmapCacher.hudBarFill.getWidth() / 2,
                position.y + 0 * 1.0f + BitmapCacher.smallHealthBarSkeletonBitmap.getHeight() / 2,
                -1, -1, -1, -1,
                colourBar.getBackRed(displayedHp),
                colourBar.getBackGreen(displayedHp),
                colourBar.getBackBlue(displayedHp),
                colourBar.getBackAlpha(displayedHp), 0, 0, 0, 1, -barScale);

        Bitmap.drawBitmap(spriteBatch, BitmapCacher.hudBarFill,
                position.x + 1 * 1.0f - BitmapCacher.hudBarFill.getWidth() / 2,
                position.y + 0 * 1.0f + BitmapCacher.smallHealthBarSkeletonBitmap.getHeight() / 2,
                -1, -1, -1, -1,
                colourBar.getFrontRed(displayedHp),
                colourBar.getFrontGreen(displayedHp),
                colourBar.getFrontBlue(displayedHp),
                colourBar.getFrontAlpha(displayedHp), 0, 0, 0, 1, -barScale * colourBar.getFillFraction(displayedHp));

        Bitmap.drawBitmap(spriteBatch, BitmapCacher.hudBarFrame,
                position.x - BitmapCacher.hudBarFrame.getWidth() / 2,
                position.y - BitmapCacher.hudBarFrame.getHeight() / 2);

        // Clamped before it is used as the icon fill's alpha.
        if (displayHp < 1) {
            displayHp = 0;
        }

        Bitmap.drawBitmap(spriteBatch, BitmapCacher.hudIconBackground,
                position.x - BitmapCacher.hudIconBackground.getWidth() / 2,
                bitmapHp - BitmapCacher.hudIconBackground.getHeight() / 2);
        Bitmap.drawBitmap(spriteBatch, BitmapCacher.hudIconFill,
                position.x + 3 * 1.0f - BitmapCacher.hudIconFill.getWidth() / 2,
                bitmapHp - BitmapCacher.hudIconFill.getHeight() / 2,
                -1, -1, -1, -1, 255, 255, 255, displayHp, 0, 0, 0, 1, 1);
        Bitmap.drawBitmap(spriteBatch, BitmapCacher.hudIconFrame,
                position.x - BitmapCacher.hudIconFrame.getWidth() / 2,
                bitmapHp - BitmapCacher.hudIconFrame.getHeight() / 2);

        if (Debug.debugMode) {
            Bitmap.drawPoint(spriteBatch, position.x, position.y, ColorRGBA.BLUE);
        }

        if (hasSkeleton) {
            // These hold the batch's blend functions, which are restored after the Spine render
            // because that render can change them.
            int cameraX = spriteBatch.getBlendSrcFunc();
            int cameraY = spriteBatch.getBlendDstFunc();

            SpineSkeleton.render(spriteBatch, skeleton.skeleton, false);
            spriteBatch.setBlendFunction(cameraX, cameraY);
        }
    }

    /**
     * Must run after the owner has hp values and, for entity bars, a skeleton. HUD_LEFT sits at
     * 0.04 of worldWidth and HUD_RIGHT at 0.96, both at 0.66 of worldHeight. With worldWidth 800, x
     * is 32 or 768.
     */
    public void init() {
        int hideHash = Constants.SHOW_HP_BAR.HUD_RIGHT;
        if (barType == hideHash || barType == Constants.SHOW_HP_BAR.HUD_LEFT) {
            boolean onRight = (barType == Constants.SHOW_HP_BAR.HUD_LEFT);
            position.x = GameManager.worldWidth * (onRight ? 1 * 0.04f : 1 * 0.96f);
            position.y = GameManager.worldHeight * 1 * 0.66f;
            // The HUD fill is scaled so its height matches the skeleton bar image.
            barScale = BitmapCacher.smallHealthBarSkeletonBitmap.getHeight() / BitmapCacher.hudBarFill.getHeight();
            int hp = 255;
            // The icon starts fully opaque, and displayedHp starts at current HP so the bar does
            // not ease up from zero.
            displayHp = hp;
            targetHp = hp;
            displayedHp = owner.currentHP;
            colourBar = new MultiColourHealthBar(owner.maxHP);
        } else if (barType == Constants.SHOW_HP_BAR.ON_ENTITY) {
            barScale = 1;
            // Prefers a passed bone, then a bone named "hpBarBone", then the root bone.
            hpBone = hpBone != null ? hpBone : owner.gameObject.animation.spineSkeleton.skeleton.findBone("hpBarBone");
            hpBone = hpBone != null ? hpBone : owner.gameObject.animation.spineSkeleton.skeleton.getRootBone();
            displayedHp = owner.currentHP;
            boneLength = -hpBone.getRotation();
            // Setting lastHp here keeps the first updateFade from treating the starting HP as a
            // change; hideWhenFull must be set before init for the bar to start hidden.
            lastHp = owner.currentHP;
            if (hideWhenFull) {
                alpha = 0;
            }
        }
    }

    public void update() {
        if (barType == Constants.SHOW_HP_BAR.ON_ENTITY && hpBone != null) {
            position.x = hpBone.getWorldX();
            position.y = hpBone.getWorldY();
        }

        if(hasSkeleton) {
            // The skeleton is placed at the top edge of the front fill, so it moves down as the
            // fill fraction drops.
            float bitmapY = position.y + (BitmapCacher.smallHealthBarSkeletonBitmap.getHeight() / 2) - (BitmapCacher.hudBarFill.getHeight()) * ((barScale) * colourBar.getFillFraction(displayedHp));
            skeleton.skeleton.setY(bitmapY);
            skeleton.skeleton.setX(position.x);
            skeletonBone.setRotation(90);
            skeleton.updateFrame();
        }

        // The easing rate doubles once the owner is dead, so the bar drains faster.
        float rate = owner.currentHP <= 0 ? 0.1f : 0.05f;
        displayedHp = Utility.lerp(displayedHp, owner.currentHP, rate * owner.deltaTime);
        // With targetHp 255, currentHP 50 and maxHP 100, the icon alpha eases toward 127.5. The
        // int cast drops the fraction on each frame.
        displayHp = (int) Utility.lerp(displayHp, targetHp * owner.currentHP / owner.maxHP, 0.01f * owner.deltaTime);

        if (hideWhenFull) {
            updateFade();
        }
    }

}
