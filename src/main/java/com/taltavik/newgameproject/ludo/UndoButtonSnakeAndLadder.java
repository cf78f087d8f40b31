/*
 * Runs the undo power-up button for snakes and ladders as a Spine skeleton whose taps only count
 * while the undo_timer animation plays. setPlayer and playTimerAnimation open that window. A tap
 * inside it spends a stored free undo first, then coins, and asks SnakesAndLaddersGamePlayView to
 * start a new dice roll. With neither available it opens a coin purchase dialog and registers
 * itself as the shop's pending listener, so onPurchaseComplete can finish the undo. If the timer
 * finishes untouched, the remembered player's turn is resumed.
 */
package com.taltavik.newgameproject.ludo;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.GameFont;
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
import com.taltavik.newgameproject.ludo.snakesAndLadder.SnakesAndLadderPlayer;
import com.taltavik.newgameproject.ludo.snakesAndLadder.SnakesAndLaddersGamePlayView;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.newgameproject.shop.PendingItemListener;
import com.taltavik.newgameproject.shop.ShopManagerV2;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.Storage;

import java.io.IOException;

public class UndoButtonSnakeAndLadder extends GameObject implements PendingItemListener {
    public static final int undoOffAnimation = PlatformService.hashString("undo_off");;
    public static final int undoPressAnimation = PlatformService.hashString("undo_press");;
    public static final int undoTimerAnimation = PlatformService.hashString("undo_timer");
    public Bone countBone;

    public Bone textBone;
    public GameFont font;
    /**
     * The coin price is static, so every instance shares it and it lasts for the process. It is
     * not saved to Storage. Each paid undo adds undoCoinCostIncrement, and update clamps it to
     * undoCoinCostMax. For example, eleven paid undos take it from 400 to 1500.
     */
    public static int undoCoinCost = 400;
    public static int undoCoinCostMax = 1500;
    public static int undoCoinCostIncrement = 100;

    /**
     * undoCount holds the free undos left. It is read from Storage under "count_undo_powerup",
     * defaulting to "2" on first run, and saved again after each use.
     */
    public int undoCount;
    /**
     * currentPlayer is the player whose turn the timer guards. It is passed to resumeTurnIfCurrent
     * when the timer runs out, then cleared.
     */
    public SnakesAndLadderPlayer currentPlayer;

    public UndoButtonSnakeAndLadder() {
        super(-1);
        SkeletonResources res = new SkeletonResources("Images/GUI/undoPowerUps_skeleton",Float.parseFloat((String) BitmapCacher.scaleConfig.get("undoPowerUpScale")));
        animation = new SkeletonAnimation(this, res);
        collision=new CollisionSpine(animation.spineSkeleton.skeleton);
        animation.setAnimation(undoOffAnimation,false,-1);
        try {
            font=new GameFont("fonts/ludo/nameFont/fonts");
        } catch (IOException e) {
            e.printStackTrace();
        }
        countBone = animation.spineSkeleton.skeleton.findBone("count");
        textBone = animation.spineSkeleton.skeleton.findBone("text");
        undoCount=Integer.parseInt(Storage.getValue("count_undo_powerup","2"));
    }
    public void onTap(int x, int y) {
        if(collision.isInside(x,y)){
            // Taps outside the timer window do nothing, so the button cannot be used while it
            // shows the off or press animation.
            if(animation.currentAnimation == undoTimerAnimation) {
                if(undoCount>0) {
                    Game.playClickSound();
                    animation.setAnimation(undoPressAnimation, false, 1);
                    undoCount--;
                    SnakesAndLaddersGamePlayView.instance.startDiceRoll();
                    Storage.saveValue("count_undo_powerup",undoCount+"");
                }else
                if(PlayerWallet.getBalance(1)>=undoCoinCost){
                    Game.playClickSound();
                    animation.setAnimation(undoPressAnimation,false,1);
                    SnakesAndLaddersGamePlayView.instance.startDiceRoll();
                    PlayerWallet.spend(undoCoinCost,1);
                    ScoreManager.logCurrencySink("UndoSNL",undoCoinCost,"pvp", GameModeSettings.getGameMode().name());
                    undoCoinCost+=undoCoinCostIncrement;
                } else {
                    // Neither free undos nor coins cover the cost. Becoming the shop's
                    // pendingItemListener lets a completed purchase call back into
                    // onPurchaseComplete here. Sounds are paused while the dialog is open.
                    SoundManager.playSoundSimple(152,false);
                    ShopManagerV2.pendingItemListener=this;
                    SoundManager.pauseAll();
                    PlatformService.createCheckboxDialog(2006,"Insufficient Coins","   Would you like to purchase     ~ " + InformationCenter.getValue(0,"CoinPack1") + " Coins for " + InformationCenter.getCurrencySymbol("CoinPack1") + " " + InformationCenter.getProductPrice("CoinPack1",100,2), new String[]{"Buy", "Cancel"}, null, new boolean[]{true, false});



                }
            }
        }
    }

    @Override
    public void animationStateComplete(int animID) {
        // Only an untouched timer resumes the turn. A tap replaces the timer with the press
        // animation, so its completion takes the else branch and just returns to off. Clearing
        // currentPlayer keeps a later completion from resuming a stale player.
        if(animID==undoTimerAnimation){
            SnakesAndLaddersGamePlayView.instance.resumeTurnIfCurrent(currentPlayer);
            currentPlayer=null;
            animation.setAnimation(undoOffAnimation,false,-1);
        }else{
            animation.setAnimation(undoOffAnimation,false,-1);
        }
    }

    public void setPlayer(SnakesAndLadderPlayer snakesAndLadderPlayer) {currentPlayer=snakesAndLadderPlayer;}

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
     * The undo runs only if the timer window is still open and the new balance covers the price.
     * Otherwise the bought coins simply stay in the wallet. productID is not checked.
     */
    @Override
    public void onPurchaseComplete(String productID, String receiptData) {
        //after buying coins
        if(animation.currentAnimation == undoTimerAnimation && PlayerWallet.getBalance(1)>=undoCoinCost){
            Game.playClickSound();
            animation.setAnimation(undoPressAnimation,false,1);
            SnakesAndLaddersGamePlayView.instance.startDiceRoll();
            PlayerWallet.spend(undoCoinCost,1);
            ScoreManager.logCurrencySink("UndoSNL",undoCoinCost,"pvp", GameModeSettings.getGameMode().name());
            undoCoinCost+=undoCoinCostIncrement;
        }
    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void paint(PolygonSpriteBatch pbatch, Point cameraPosition) {
        SpineSkeleton.render(pbatch, animation.spineSkeleton.skeleton);
        if(undoCount>0)
            font.drawCenteredScaled(pbatch,""+undoCount,countBone.getWorldX(),countBone.getWorldY(),countBone.getWorldScaleX());
        else
            font.drawCenteredScaled(pbatch,"~"+undoCoinCost,textBone.getWorldX(),textBone.getWorldY(),textBone.getWorldScaleX());
    }

    @Override
    public void update() {
        // The increment runs before this clamp, so the price can briefly exceed the maximum. For
        // example, 1500 becomes 1600 after a paid undo, then is pulled back to 1500 on the next
        // update.
        if(undoCoinCost>undoCoinCostMax)
            undoCoinCost=undoCoinCostMax;
        position.x=parentBone.getWorldX();
        position.y=parentBone.getWorldY();
        animation.update();
        collision.update();
        if(undoCount>0){
            animation.spineSkeleton.skeleton.setAttachment("count","count");
            animation.spineSkeleton.skeleton.setAttachment("coinCount",null);
        }else{
            animation.spineSkeleton.skeleton.setAttachment("count",null);
            animation.spineSkeleton.skeleton.setAttachment("coinCount","coinCount");
        }

    }

}
