/*
 * Shows one loot card on a card-opening screen: a palette skeleton draws the card, a star skeleton
 * shows the rarity, and a separate additive VFX skeleton plays the opening burst. The constructor
 * works out the title, name and bottom texts with their unscaled widths and loads the item image.
 * tryReveal, on a collision hit, starts the open and star animations along with the rarity burst.
 * Any animation event reported to the card sets revealed and swaps in the rarity card face, after
 * which paint draws the texts, stars and image. Finishing a burst clears opening and returns to
 * idle.
 */
package com.taltavik.newgameproject.views;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Slot;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.menu.SelectableButton;
import com.taltavik.newgameproject.shop.Information;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.newgameproject.shop.LootCrate;
import com.taltavik.newgameproject.shop.OpenCardScreen;
import com.taltavik.newgameproject.shop.SkillsTracker;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SpineSkeleton;

public class LootCard extends GameObject implements SelectableButton {
    public LootCrate.Item item;
    public SpineSkeleton skeleton;
    /**
     * These resources are shared by all cards, created lazily by loadResources and released by
     * _deallocateStatic; a later loadResources recreates them.
     */
    public static SkeletonResources palletteResources, starResources;
    public Bone nameBone,productsBone,titleBone,bottomTitleBone;
    public Slot cardSlot;
    public SkeletonAnimation starAnimation;
    public final OpenCardScreen screen;
    public boolean disposed = false;
    public boolean opening = false;
    public String nameText, titleText;
    public float  titleScale, nameScale, productsScale, imageScale, imageScaleX=1.0f, imageScaleY=1.0f;
    public float titleWidth, nameWidth, bottomTitleWidth;
    public Bitmap image;
    public String bottomTitleText, imageLabel;

    public static void loadResources() {
        if (palletteResources == null) {
            palletteResources = new SkeletonResources("Images/GUI/Menu/GUIPallate/", 0.7F);
        }
        if (starResources == null) {
            starResources = new SkeletonResources("Images/GUI/storeItemAssets/stars", 0.5F);
        }
    }

    public static void _deallocateStatic() {
        if (palletteResources != null) palletteResources.dispose();
        palletteResources = null;

        if (starResources != null) starResources.dispose();
        starResources = null;
    }

    /**
     * Picks the additive burst animation for each rarity; any rarity not listed gives -1.
     */
    public final int cardIdForRarity(LootCrate.ItemRarity rarity) {
        switch (rarity) {
            case Common:
                return AdditiveVFX.CARD_COMMON;
            case Rare:
                return AdditiveVFX.CARD_RARE;
            case Epic:
                return AdditiveVFX.CARD_EPIC;
            case Legendary:
                return AdditiveVFX.CARD_LEGENDARY;
            default:
                return -1;
        }
    }
    public String rarityName(LootCrate.ItemRarity rarity) {
        switch (rarity) {
            case Common:
                return "common";
            case Rare:
                return "rare";
            case Epic:
                return "epic";
            case Legendary:
                return "legendary";
            default:
                return null;
        }
    }
    /**
     * A weapon part shows progress such as "Parts: 3 / 10"; a skill shows hours with a plural, so
     * 1 gives "+1 Hour" and 2 gives "+2 Hours". Otherwise itemName is used, which also sets
     * nameScale.
     */
    public final String bottomText(LootCrate.Item item) {
        productsScale = 0.8F;
        Information information = InformationCenter.getInformation(item.id);
        if (information != null && information.isWeaponPart()) {
            return "Parts: " + item.quantity + " / " + information.partsRequired;
        } else if (SkillsTracker.isSkill(item.id)) {
            return "+" + item.quantity + " Hour" + ((item.quantity == 1) ? "" : "s");
        } else return itemName(item);
    }

    /**
     * A weapon part gets imageScale 45 and the label "x1". Drone, adrenaline and airstrike items
     * load a HUD png at double x and y scale. Other known items use the store image, while the two
     * currencies use their own icons. Anything else falls back to USD.png.
     */
    public final Bitmap loadImage(LootCrate.Item item){
        imageLabel = "";
            Information information = InformationCenter.getInformation(item.id);
            if (information != null) {
                if (information.isWeaponPart()) {
                    imageScale = 45;
                    imageLabel= "x1";
                    return new Bitmap("Images/GUI/storeItemAssets/images/" + item.id);
                } else if(information.id.toUpperCase().contains("Drone".toUpperCase()) || information.id.toUpperCase().equals("adrenaline".toUpperCase()) || information.id.toUpperCase().equals("airstrike".toUpperCase())){
                    imageScaleX = 2.0f;
                    imageScaleY = 2.0f;
                    imageLabel = "x1";
                    return new Bitmap("Images/GUI/GamePlayView/HUD/" + item.id+".png");
                }else {
                    return new Bitmap("Images/GUI/storeItemAssets/images/" + item.id);
                }
            }else if(item.id.equals("RegularCurrency")){
                return new Bitmap("Images/GUI/cash.png");
            }else if(item.id.equals("PremiumCurrency")){
                return new Bitmap("Images/GUI/PC.png");
            }
        return new Bitmap("Images/GUI/storeItemAssets/images/USD.png");
    }

    /**
     * Known items always use their Information name; currencies combine quantity with a word, so
     * 250 regular currency becomes "250 cash"; anything else shows the raw id.
     */
    public final String itemName(LootCrate.Item item) {
        nameScale = 0.8F;
        Information information = InformationCenter.getInformation(item.id);
        if (information != null && information.isWeaponPart()) return information.name;
        else if (information != null) return information.name;
        else if (item.id.equals("RegularCurrency")) {
            return item.quantity + " cash";
        } else if (item.id.equals("PremiumCurrency")) {
            return item.quantity + " gold";
        }
        return item.id;
    }

    /**
     * Lowercases the enum name, so Legendary gives "legendary", which is played as the star
     * animation name.
     */
    public final String rarityKey(LootCrate.ItemRarity rarity) {
        return rarity.toString().toLowerCase();
    }

    /**
     * Checks run in priority order: weapon part, itemType 9 as "gadget", skill, drone, then the
     * Information name, then currency words, and finally the raw id.
     */
    public final String titleText(LootCrate.Item item) {
        titleScale = 0.8F;
        Information information = InformationCenter.getInformation(item.id);
        if (information != null) {
            if (information.isWeaponPart()) return "weapon part";
            else if (information.itemType == 9) return "gadget";
        }
        if (SkillsTracker.isSkill(item.id)) return "skill";
        else if (item.id.toUpperCase().contains("Drone".toUpperCase())) return "Drone";
        else if (information != null) return information.name;
        else if (item.id.equals("RegularCurrency")) return "cash";
        else if (item.id.equals("PremiumCurrency")) return "gold";
        return item.id;
    }

    public boolean revealed = false;

    public boolean isRevealed() {
        return revealed;
    }

    /**
     * Builds the additive burst skeleton at the card position; the constructor calls this last, so
     * skeleton exists before startOpenAnimation needs it.
     */
    public void setPosition2(float x, float y) {
        BitmapCacher.loadAdditiveVFX(false);
        skeleton = new SpineSkeleton(this, BitmapCacher.additiveVfxSkeleton);
        skeleton.skeleton.setX(x);
        skeleton.skeleton.setY(y);
    }

    public LootCard(int id, float x, float y, LootCrate.Item item, OpenCardScreen screen) {
        super(id);
        this.screen = screen;
        this.item = item;
        position.x = x;
        position.y = y;
        loadResources();

        animation = new SkeletonAnimation(this, palletteResources);
        animation.setAnimation(Constants.LOOT_CARD.idle, true, -1);

        starAnimation = new SkeletonAnimation(this, starResources);

        collision = new CollisionSpine(animation.spineSkeleton.skeleton);
        cardSlot = animation.spineSkeleton.skeleton.findSlot("openCards");
        nameBone = animation.spineSkeleton.skeleton.findBone("name");
        productsBone = animation.spineSkeleton.skeleton.findBone("products");
        titleBone = animation.spineSkeleton.skeleton.findBone("title");
        bottomTitleBone = animation.spineSkeleton.skeleton.findBone("bottomTitle");

        // Widths are measured unscaled, and paint multiplies them by the scale each text helper
        // set; the raw id assignment is replaced two lines later by itemName.
        nameText = item.id;
        titleText = titleText(item).toUpperCase();
        titleWidth = screen.view.font.getStringWidth(titleText);
        nameText = itemName(item).toUpperCase();
        nameWidth = screen.view.font.getStringWidth(nameText);
        image = loadImage(item);
        bottomTitleText = bottomText(item).toUpperCase();
        bottomTitleWidth = screen.view.font.getStringWidth(bottomTitleText);

        this.setPosition2(x,y);
    }

    @Override
    public void paint(PolygonSpriteBatch pSBatch, Point point) {
        SpineSkeleton.render(pSBatch, animation.spineSkeleton.skeleton);
        collision.paint(pSBatch, Point.ZERO);
        if(revealed){
            float x = nameBone.getWorldX();
            float y = nameBone.getWorldY();

            // Each text is centred on its bone: a width of 100 at scale 0.8 starts 40 units left
            // of the bone and half a font height below it.
            screen.view.font.drawTintedScaled(nameText, pSBatch, x - (nameWidth*nameScale)/2, y - screen.view.font.getHeight()/2, 255,255,255,255, nameScale);

            x = titleBone.getWorldX();
            y = titleBone.getWorldY();

            screen.view.font.drawTintedScaled(titleText, pSBatch, x - (titleWidth*titleScale)/2, y - screen.view.font.getHeight()/2, 255,255,255,255, titleScale);

            x = bottomTitleBone.getWorldX();
            y = bottomTitleBone.getWorldY();

            screen.view.font.drawTintedScaled(bottomTitleText, pSBatch, x - (bottomTitleWidth*productsScale)/2, y - screen.view.font.getHeight()/2, 255,255,255,255, productsScale);

            SpineSkeleton.render(pSBatch, starAnimation.spineSkeleton.skeleton);
            x = productsBone.getWorldX();
            y = productsBone.getWorldY();

            Bitmap.drawBitmap(pSBatch,image,x - image.getWidth()/2, y- image.getHeight()/2,
                    image.getWidth()/2,image.getHeight()/2, imageScale,imageScaleY,imageScaleX);

            //Draw the image label offset from the centre of the card image
            screen.view.font.drawTintedScaled(imageLabel,pSBatch,x+25,y+25,255,255,255,255,1);
        }
    }

    public void paintOverlay(PolygonSpriteBatch pSBatch, Point point) {
        if(opening){
            SpineSkeleton.renderAdditive(pSBatch, skeleton.skeleton, Point.ZERO);
        }
    }

    public void tryReveal(int playerId, float x, float y) {
        // A reveal needs the card to be neither revealed nor already opening, and the tap must hit
        // some named collision box; an empty name means a miss.
        if(!isAdditiveAnim && !revealed){
            if(animation.currentAnimation != Constants.LOOT_CARD.open &&
                    !"".equals(((CollisionSpine) this.collision).getCollidedBoxName(x,y))){
                starAnimation.spineSkeleton.playAnimation(rarityKey(item.rarity),true);
                animation.setAnimation(Constants.LOOT_CARD.open, false, 1);

                startOpenAnimation();
            }
        }
    }

    @Override
    public void onSelect() {

    }

    @Override
    public float getWidth() {
        return animation.getWidth();
    }

    @Override
    public float getHeight() {
        return animation.getHeight();
    }

    public void setOpacity(float opacity) {

    }

    public void setVisible(boolean visibility) {

    }

    public float getZ() {
        return position.z;
    }

    public boolean isHighlighted() {
        return false;
    }

    @Override
    public float getY() {
        return position.y;
    }

    @Override
    public boolean isSelectable() {
        return true;
    }

    @Override
    public float getX() {
        return position.x;
    }

    @Override
    public boolean isLocked() {
        return false;
    }

    @Override
    public float getCenterX() {
        return position.x;
    }

    @Override
    public float getCenterY() {
        return position.y;
    }

    @Override
    public boolean isHidden() {
        return hide;
    }

    @Override
    public void update() {
        animation.update();
        starAnimation.applyPosition(productsBone.getWorldX(), productsBone.getWorldY(), 0.0F);
        this.collision.update();
        if(opening){
            // While opening, the burst skeleton's root is kept at double scale before each frame
            // update.
            skeleton.skeleton.getRootBone().setScale(2);
            skeleton.updateFrame();
        }
    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void release() {

    }

    @Override
    public void _deallocateClass() {
        // The disposed flag makes a re-entrant call return at once and is cleared at the end so
        // that a later call runs again.
        if(disposed)
            return;
        disposed = true;

        item = null;
        if(skeleton!=null)
        skeleton.dispose();
        skeleton = null;
        titleBone = null;
        nameBone = null;
        productsBone = null;
        if(image!=null) image.dispose();
        image = null;
        bottomTitleBone = null;
        cardSlot = null;
        if(starAnimation!=null) starAnimation.deallocate();
        starAnimation = null;

        super._deallocateClass();
        disposed = false;
    }

    @Override
    public void resetGameObject() {

    }

    public void startOpenAnimation() {
        opening = true;
        //play the opening effect for the card's rarity
        skeleton.setAnimation(cardIdForRarity(item.rarity), false);
    }

    @Override
    public void animationEvent(int state, float tick, String event) {
        revealed = true;
        // The openCards slot switches to the attachment named after the rarity, for example
        // "epic".
        cardSlot.setAttachment(animation.spineSkeleton.skeleton.getAttachment("openCards", rarityName(item.rarity)));
    }

    @Override
    public void animationStateComplete(int state) {
        // Only completion of a rarity burst ends opening; completions from the other skeletons
        // leave the card in its current animation.
        if (state == AdditiveVFX.CARD_LEGENDARY ||
                state == AdditiveVFX.CARD_EPIC ||
                state == AdditiveVFX.CARD_RARE ||
                state == AdditiveVFX.CARD_COMMON) {
            opening = false;
            animation.setAnimation(Constants.LOOT_CARD.idle, true, -1);
        }
    }
}
