/*
 * Runs the Ludo version of the undo power-up button, a Spine skeleton that acts on taps only
 * during its undo_timer animation. setPlayer and playTimerAnimation open that window. A tap spends
 * a stored free undo, else coins, and rerolls the dice of LudoGamePlayView. With neither available
 * it shows a coin purchase dialog, with itself as the shop's pending listener. If the timer ends
 * untouched, the view auto-plays the stored player's turn. The hide flag suppresses both taps and
 * drawing.
 */
package com.taltavik.newgameproject.ludo;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.ludo.settings.GameModeSettings;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.newgameproject.shop.PendingItemListener;
import com.taltavik.newgameproject.shop.ShopManagerV2;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.Storage;

public class Undobutton extends GameObject implements PendingItemListener {
    public static final int undoOffAnimation = PlatformService.hashString("undo_off");;
    public static final int undoPressAnimation = PlatformService.hashString("undo_press");;
    public static final int undoTimerAnimation = PlatformService.hashString("undo_timer");

    /**
     * This price is static and unsaved. It starts at 400, rises by 100 per paid undo and is
     * clamped to 1500 in update. It is separate from the snakes-and-ladders button's fields,
     * though both read and write the same "count_undo_powerup" stored count.
     */
    public static int undoCoinCost = 400;
    public static int undoCoinCostMax = 1500;
    public static int undoCoinCostIncrement = 100;
    public Bone countBone;
    public Bone textBone;
    public int undoCount;
    /**
     * player is the player handed to autoPlayTurn when the timer expires. It is nulled afterwards.
     */
    public LudoPlayer player;

    public Undobutton() {
        super(-1);
        SkeletonResources res = new SkeletonResources("Images/GUI/undoPowerUps_skeleton",Float.parseFloat((String) BitmapCacher.scaleConfig.get("undoPowerUpScale")));
        animation = new SkeletonAnimation(this, res);
        collision=new CollisionSpine(animation.spineSkeleton.skeleton);
        animation.setAnimation(undoOffAnimation,false,-1);
        countBone = animation.spineSkeleton.skeleton.findBone("count");
        textBone = animation.spineSkeleton.skeleton.findBone("text");
        undoCount=Integer.parseInt(Storage.getValue("count_undo_powerup","2"));
    }
    public void onTap(int x, int y) {
        // A hidden button ignores taps even where its collision box would match.
        if(hide)
            return;
        if(collision.isInside(x,y)){
            if(animation.currentAnimation == undoTimerAnimation) {
                // Free undos are used before coins. The decremented count is saved at once so it
                // survives restarts.
                if(undoCount>0) {
                    Game.playClickSound();
                    animation.setAnimation(undoPressAnimation, false, 1);
                    undoCount--;
                    LudoGamePlayView.instance.dice.roll();
                    Storage.saveValue("count_undo_powerup",undoCount+"");
                }else
                if(PlayerWallet.getBalance(1)>=undoCoinCost){
                    Game.playClickSound();
                    animation.setAnimation(undoPressAnimation,false,1);
                    LudoGamePlayView.instance.dice.roll();
                    PlayerWallet.spend(undoCoinCost,1);
                    ScoreManager.logCurrencySink("Undo",undoCoinCost,"pvp", GameModeSettings.getGameMode().name());
                    undoCoinCost+=undoCoinCostIncrement;
                } else {
                    // The player can afford no undo. The shop will call onPurchaseComplete on this
                    // object after a successful buy. Sounds are paused before the dialog opens.
                    ShopManagerV2.pendingItemListener=this;
                    SoundManager.pauseAll();
                    PlatformService.createCheckboxDialog(2006,"Insufficient Coins","   Would you like to purchase     ~ " + InformationCenter.getValue(0,"CoinPack1") + " Coins for " + InformationCenter.getCurrencySymbol("CoinPack1") + " " + InformationCenter.getProductPrice("CoinPack1",100,2), new String[]{"Buy", "Cancel"}, null, new boolean[]{true, false});
                    SoundManager.playSoundSimple(152,false);


                }
            }
        }
    }

    @Override
    public void animationStateComplete(int animID) {
        // Only an expired timer reaches autoPlayTurn. A tap switches to the press animation, whose
        // completion lands in the else branch and just shows off again. Nulling player keeps a
        // later expiry from auto-playing a stale player.
        if(animID==undoTimerAnimation){
            LudoGamePlayView.instance.autoPlayTurn(player);
            player=null;
            animation.setAnimation(undoOffAnimation,false,-1);
        }else{
            animation.setAnimation(undoOffAnimation,false,-1);
        }
    }

    public void setPlayer(LudoPlayer ludoPlayer) {
        player=ludoPlayer;
    }

    public void playTimerAnimation() {
        animation.setAnimation(undoTimerAnimation,false,1);
    }

    public void playOffAnimation() {
        animation.setAnimation(undoOffAnimation,true,-1);
    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public void animationEvent(int animID, float time, String event) {

    }

    /**
     * After a purchase the undo is finished only if the timer is still running and the balance now
     * covers undoCoinCost. Unlike the tap path, no click sound plays.
     */
    @Override
    public void onPurchaseComplete(String productID, String receiptData) {
        //after buying coins, only while the timer window is still open
        if(animation.currentAnimation == undoTimerAnimation && PlayerWallet.getBalance(1)>=undoCoinCost){
            animation.setAnimation(undoPressAnimation,false,1);
            LudoGamePlayView.instance.dice.roll();
            PlayerWallet.spend(undoCoinCost,1);
            ScoreManager.logCurrencySink("Undo",undoCoinCost,"pvp", GameModeSettings.getGameMode().name());
            undoCoinCost+=undoCoinCostIncrement;
        }
    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void paint(PolygonSpriteBatch pbatch, Point cameraPosition) {
        if(hide)
            return;
        SpineSkeleton.render(pbatch, animation.spineSkeleton.skeleton);
        // The count and the price are drawn with the gameplay view's nameFont, centred on their
        // bones. The price comes with a leading "~".
        if(undoCount>0)
            LudoGamePlayView.instance.nameFont.drawCenteredScaled(pbatch,""+undoCount,countBone.getWorldX(),countBone.getWorldY(),countBone.getWorldScaleX());
        else
            LudoGamePlayView.instance.nameFont.drawCenteredScaled(pbatch,"~"+undoCoinCost,textBone.getWorldX(),textBone.getWorldY(),textBone.getWorldScaleX());

    }

    @Override
    public void update() {
        // The price can sit one increment above the maximum until this runs. For example, 1500
        // becomes 1600 on a paid undo and is clamped back here.
        if(undoCoinCost>undoCoinCostMax)
            undoCoinCost=undoCoinCostMax;
        // The button follows parentBone, which must be set before the first update.
        position.x=parentBone.getWorldX();
        position.y=parentBone.getWorldY();
        animation.update();
        collision.update();
        // Attachments are toggled to match paint. The count slot shows while free undos remain,
        // and the coin-price slot shows once they reach zero.
        if(undoCount>0){
            animation.spineSkeleton.skeleton.setAttachment("count","count");
            animation.spineSkeleton.skeleton.setAttachment("coinCount",null);
        }else{
            animation.spineSkeleton.skeleton.setAttachment("count",null);
            animation.spineSkeleton.skeleton.setAttachment("coinCount","coinCount");
        }
    }
}
