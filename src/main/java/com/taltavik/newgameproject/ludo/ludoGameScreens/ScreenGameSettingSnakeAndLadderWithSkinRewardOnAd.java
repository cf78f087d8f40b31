/*
 * Settings screen for a Snakes and Ladders match: the player picks 2 or 4 players, a mode (online,
 * pass-and-play or vs computer) and an entry cost, and can also watch a rewarded ad to claim up to
 * three reward cards before starting. Input only starts press animations on one Spine skeleton,
 * and animationStateCompleteOfSkeleton performs the matching action when each animation ends.
 * Every update() recomputes cost from GameModeCosts, and every paint() derives reward from it, so
 * startGame and the ad path read whatever the last frame left. The shared fields awaitingAd and
 * gameStarting decide what onAdShown does: claim the cards and start a match, or grant free coins.
 */
package com.taltavik.newgameproject.ludo.ludoGameScreens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.ListsToDisposeLists;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.ludo.LudoMenuView;
import com.taltavik.newgameproject.ludo.PlayerDataLudoGame;
import com.taltavik.newgameproject.ludo.TutorialManagerLudoGame;
import com.taltavik.newgameproject.ludo.settings.GameModeCosts;
import com.taltavik.newgameproject.ludo.settings.GameModeSettings;
import com.taltavik.newgameproject.ludo.settings.PassNPlayGameSettings;
import com.taltavik.newgameproject.ludo.settings.PvpGameSettings;
import com.taltavik.newgameproject.ludo.settings.VsComputerGameSettings;
import com.taltavik.newgameproject.menu.AdEventListener;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

import java.io.IOException;

public class ScreenGameSettingSnakeAndLadderWithSkinRewardOnAd extends Screen implements AdEventListener {
    //region ATTRIBUTES
    public static final int idleAnim = PlatformService.hashString("idle");
    /**
     * Animation ids are hashed once from their names so they can be compared as ints against
     * currentAnimation and the ids passed to animationStateCompleteOfSkeleton.
     */
    public static final int idlePnPAnim = PlatformService.hashString("idlePnP");
    public static final int enterAnim = PlatformService.hashString("enter");
    public static final int plusPressAnim = PlatformService.hashString("plusPress");
    public static final int minusPressAnim = PlatformService.hashString("minusPress");
    public static final int playPressAnim = PlatformService.hashString("playPress");
    public static final int adPlayPressAnim = PlatformService.hashString("adPlayPress");
    public static final int backPressAnim = PlatformService.hashString("backPress");
    public static int blankAnim = PlatformService.hashString("blank");

    /**
     * Card type codes: Card and claim test only for diceCardType and skinCardType, so any other
     * value, including coinCardType, is handled as a coin card.
     */
    public static int diceCardType = 0;
    public static int skinCardType = 1;
    public static int coinCardType = 3;
    /**
     * Scale applied to cardBitmap both when spacing cards in layoutCards and when drawing them in
     * Card.draw.
     */
    public float cardScale = 0.52f;
    public Bitmap cardBitmap;

    public SpineSkeleton settingsSkeleton;
    public CollisionSpine collision;
    public GameFont textFont, coinFont;
    public Bone totalCoinBone, winCostBone, entryCostBone;
    public final SpineSkeleton tutorialSkeleton;

    /**
     * cost is the entry fee shown and charged, reward is cost times the winning multiplier (set in
     * paint), and stepCount is either a plus-increment count or a slab index, depending on whether
     * GameModeCosts has entry slabs for this player count.
     */
    public int cost, reward, stepCount = 0;
    /**
     * Set each update from where cost falls against the min and max; plus and minus taps return
     * early while the matching flag is set, and the matching button attachment is hidden.
     */
    public boolean minReached, maxReached;
    /**
     * True only between a tap on the ad-play button and the end of that ad flow; onAdShown uses it
     * to tell a card-reward ad from an insufficient-coins ad.
     */
    public boolean awaitingAd;
    /**
     * Once set, pointerReleased ignores all taps and onAdShown does nothing, so a match cannot be
     * started twice; onEnter clears it.
     */
    public boolean gameStarting;

    public int playerCount;
    public Bone twoPlayerBone;

    /**
     * Player count seen by the previous update in the no-slab cost path; a change resets stepCount
     * to 0 there.
     */
    public int lastPlayerCount = -999;
    public ArrayList cards = new ArrayList();
    public String cardPath = "";

    /**
     * Id passed to the insufficient-coins dialog and matched in onUserSelection.
     */
    public int insufficientCoinsDialogId = 10001;

    /**
     * Ids of the skins currently offered on the reward cards; layoutCards keeps them while they
     * stay locked and picks new ones otherwise.
     */
    public String diceSkin;
    public String emojiSkin;
    //endregion

    public ScreenGameSettingSnakeAndLadderWithSkinRewardOnAd(int id, GameView v) {
        super(id, v);
        this.name = "ScreenGameSettingsSnL";

        // Builds the settings skeleton, its collision boxes and the bones whose world positions
        // anchor the cost, reward and balance text and the tutorial hand.
        SkeletonResources data = new SkeletonResources("Images/GUI/snakeNLadderSettingsReward_skeleton", Float.parseFloat((String) BitmapCacher.scaleConfig.get("gameSettingsPvpScale")));
        settingsSkeleton = new SpineSkeleton(this, data);
        collision = new CollisionSpine(settingsSkeleton.skeleton);
        entryCostBone = settingsSkeleton.skeleton.findBone("entryCost");
        winCostBone = settingsSkeleton.skeleton.findBone("winCost");
        totalCoinBone = settingsSkeleton.skeleton.findBone("totalCoin");
        twoPlayerBone = settingsSkeleton.skeleton.findBone("2P");
        try {
            // The shared ListsToDisposeLists flag is cleared while the font is built and then put
            // back to its earlier value, so later allocations elsewhere keep the setting they had.
            boolean isAlloc = ListsToDisposeLists.addToDisposeList;
            ListsToDisposeLists.addToDisposeList = false;
            textFont = new GameFont("fonts/ludo/nameFont/fonts");
            ListsToDisposeLists.addToDisposeList = isAlloc;
        } catch (IOException e) {
            e.printStackTrace();
        }
        BitmapCacher.loadHandSkeleton();
        tutorialSkeleton = new SpineSkeleton(this, BitmapCacher.handSkeleton);

        // The tutorial hand starts hidden on the blank animation; update switches it to the idle
        // animation when needed.
        tutorialSkeleton.setAnimation(blankAnim, true);
        if (cardBitmap == null)
            cardBitmap = new Bitmap("Images\\GUI\\gameSettingsWithSkinRewardOnAd_skeleton\\card.png");
        // Cards are laid out here once so the screen has cards before onEnter runs; onEnter lays
        // them out again.
        layoutCards();
    }

   /**
    * Collects the ids of emoji skins whose isUnlocked() is false and returns one chosen at random,
    * or null when every emoji skin is unlocked.
    */
   private String firstUnlockedEmoji(){
        ArrayList emojis = new ArrayList();
       ArrayList emojiBtns = LudoMenuView.instance.emojiPurchaseScreen.buttons;
       for (int i = 0; i < emojiBtns.size(); i++) {
           if (!((ScreenEmojiPurchase.EmojiSelectButton) emojiBtns.get(i)).skin.isUnlocked())
           {
               emojis.add(((ScreenEmojiPurchase.EmojiSelectButton) emojiBtns.get(i)).skin.id);
           }

       }

    if(emojis.size()>0) {
        // The random index is taken from a range bounded by the list size, so each call may offer
        // a different skin.
        int pos = PlatformService.randomIntInRange(0, emojis.size());

        return (String) emojis.get(pos);
     }


    return null;
   }
    /**
     * Clears every tick and player-count attachment and then shows only the one for the current
     * count, so exactly one of 2P or 4P is visible each frame.
     */
    private void resetButtons() {
        //Reset play mode button
        settingsSkeleton.skeleton.setAttachment("playOnlineTick", null);
        settingsSkeleton.skeleton.setAttachment("vsComputerTick", null);
        settingsSkeleton.skeleton.setAttachment("playOfflineTick", null);
        settingsSkeleton.skeleton.setAttachment("2P",null);
        settingsSkeleton.skeleton.setAttachment("4P", null);
        // The attachment name is built from the count, so playerCount 4 shows the "4P" attachment.
        settingsSkeleton.skeleton.setAttachment(playerCount+"P",playerCount+"P");
        // This runs inside update before cost is recomputed, so the card tier shown uses the cost
        // from the previous frame.
        updateCardPath();
    }

    /**
     * When entry slabs exist for this player count, jumps stepCount to the slab index
     * GameModeCosts reports as affordable; with no slabs stepCount is left unchanged.
     */
    private void updateCost() {
        if (!GameModeCosts.isEntryAmountSlabMissing(GameModeSettings.GameModes.snakesNLadder.toString(), playerCount))
            stepCount = GameModeCosts.getAffordableSlabIndex(GameModeSettings.GameModes.snakesNLadder.toString(),playerCount);
    }

    /**
     * Online mode uses the "idle" loop and both offline modes use "idlePnP".
     */
    private void updateIdleAnimation() {
        if (GameModeSettings.getSnakesNLadderGameMode() == GameModeSettings.SnakesNLadderGameModes.pvp) {
            settingsSkeleton.setAnimation(idleAnim, true);
        } else {
            settingsSkeleton.setAnimation(idlePnPAnim, true);
        }
    }

    @Override
    public void onEnter() {
        // Every visit starts from a known state: no pending ad, no match starting, two players,
        // online mode, and all three mode settings reset.
        awaitingAd = false;
        gameStarting = false;

        stepCount = 0;
        playerCount = 2;
        PvpGameSettings.reset();
        PassNPlayGameSettings.reset();
        VsComputerGameSettings.reset();
        //Select Pvp
        GameModeSettings.setSnakesNLadderGameMode(GameModeSettings.SnakesNLadderGameModes.pvp);

        // updateCost must follow the mode and player count being set, because the affordable slab
        // depends on both.
        updateCost();
        layoutCards();

        // The enter animation is started and the skeleton is advanced three frames right away; its
        // completion later switches to the idle loop.
        settingsSkeleton.setAnimation(enterAnim, 1);
        settingsSkeleton.updateFrame();
        settingsSkeleton.updateFrame();
        settingsSkeleton.updateFrame();
    }

    @Override
    public void update() {
        // The skeleton is recentred every frame, and collision.update() follows updateFrame so hit
        // boxes match the posed bones.
        settingsSkeleton.skeleton.setPosition(GameManager.worldWidth / 2f, GameManager.worldHeight / 2f);
        settingsSkeleton.updateFrame();
        collision.update();

        resetButtons();
        //Update cost if changed

        try {
            // Two cost models: with no slabs, cost is a base plus stepCount increments; with
            // slabs, stepCount indexes the slab list directly.
            if (GameModeCosts.isEntryAmountSlabMissing(GameModeSettings.GameModes.snakesNLadder.toString(), playerCount)) {
                // Changing the player count restarts the step count in this path, because
                // increments and limits differ per count.
                if (playerCount != lastPlayerCount)
                    stepCount = 0;
                lastPlayerCount = playerCount;
                // Example: a base of 100 and an increment of 50 with stepCount 3 gives 100 + 3 *
                // 50 = 250, before clamping.
                cost = GameModeCosts.getCost(GameModeSettings.GameModes.snakesNLadder.toString(), playerCount) + stepCount * GameModeCosts.getPlusIncrement(GameModeSettings.GameModes.snakesNLadder.toString(), playerCount);
                int max = GameModeCosts.getMaxCost(GameModeSettings.GameModes.snakesNLadder.toString(), playerCount);
                int min = GameModeCosts.getMinCost(GameModeSettings.GameModes.snakesNLadder.toString(), playerCount);
                // The flags are set from the unclamped value, so a cost above max still sets
                // maxReached, and the clamp below pulls it back into range.
                if (cost <= min) {
                    minReached = true;
                    maxReached = false;
                } else if (cost >= max) {
                    minReached = false;
                    maxReached = true;
                } else {
                    minReached = false;
                    maxReached = false;
                }
                // Clamping keeps the displayed cost within [min, max] even when stepCount goes
                // past either end.
                cost = (int) Utility.clamp(min, max, cost);
            } else {
                // Here stepCount is changed only by updateCost and the plus and minus taps; the
                // flags below block it from moving past the first or last slab.
                cost = GameModeCosts.getEntryAmountSlab(GameModeSettings.GameModes.snakesNLadder.toString(), playerCount, stepCount);
                //Slab Game Cost
                int max = GameModeCosts.getMaxEntryAmount(GameModeSettings.GameModes.snakesNLadder.toString(), playerCount);
                int min = GameModeCosts.getMinEntryAmount(GameModeSettings.GameModes.snakesNLadder.toString(), playerCount);
                if (cost <= min) {
                    minReached = true;
                    maxReached = false;
                } else if (cost >= max) {
                    minReached = false;
                    maxReached = true;
                } else {
                    minReached = false;
                    maxReached = false;
                }
                cost = (int) Utility.clamp(min, max, cost);
            }

        } catch (Exception e) {

        }
        // The tutorial hand points at the 2P button; it plays only for a player with no Snakes and
        // Ladders wins or losses who has not picked two players, and the animation is reset only
        // when it changes so the loop is not restarted.
        tutorialSkeleton.skeleton.setPosition(twoPlayerBone.getWorldX(), twoPlayerBone.getWorldY());
        //SnL
        if (PlayerDataLudoGame.getWinsSnL() == 0 && PlayerDataLudoGame.getLossesSnL() == 0 && !(playerCount == 2)) {
            if ( tutorialSkeleton.currentAnimation != TutorialManagerLudoGame.idleAnim)
                tutorialSkeleton.setAnimation(TutorialManagerLudoGame.idleAnim, true);
        } else {
            if ( tutorialSkeleton.currentAnimation != TutorialManagerLudoGame.blankAnim)
                tutorialSkeleton.setAnimation(TutorialManagerLudoGame.blankAnim, true);
        }

        tutorialSkeleton.updateFrame();
        // resetButtons cleared all ticks earlier this frame; only the tick for the active mode is
        // shown again.
        if (GameModeSettings.getSnakesNLadderGameMode() == GameModeSettings.SnakesNLadderGameModes.pvp)
            settingsSkeleton.skeleton.setAttachment("playOnlineTick", "playOnlineTick");
        else if (GameModeSettings.getSnakesNLadderGameMode() == GameModeSettings.SnakesNLadderGameModes.passNPlay) {
            settingsSkeleton.skeleton.setAttachment("playOfflineTick", "playOfflineTick");
        } else if (GameModeSettings.getSnakesNLadderGameMode() == GameModeSettings.SnakesNLadderGameModes.vsComputer) {
            settingsSkeleton.skeleton.setAttachment("vsComputerTick", "vsComputerTick");
        }

        // Hiding the buttons at the limits also makes their state visible; the 2P and 4P taps show
        // them again.
        if (minReached) settingsSkeleton.skeleton.setAttachment("minus", null);
        if (maxReached) settingsSkeleton.skeleton.setAttachment("plus", null);

        // Each card's failure is caught separately, so one bad card does not stop the others from
        // updating.
        for(int i = 0; i< cards.size(); i++)
        {
            try {
                ((Card) cards.get(i)).update();
            }catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void paint(PolygonSpriteBatch g) {
        // Draw order is background, settings skeleton, collision debug, text on bones, tutorial
        // hand, then the cards on top.
        Bitmap.drawBitmap(g, BitmapCacher.backgroundBitmap, GameManager.worldWidth / 2f - BitmapCacher.backgroundBitmap.getWidth() / 2, GameManager.worldHeight / 2 - BitmapCacher.backgroundBitmap.getHeight() / 2);
        SpineSkeleton.render(g, settingsSkeleton.skeleton);

        collision.paint(g, Point.ZERO);

        Bone b = entryCostBone;
        textFont.drawCenteredScaled(g, Utility.formatCountNoDecimal(cost + ""), b.getWorldX(), b.getWorldY(), b.getWorldScaleX());
        b = totalCoinBone;
        textFont.drawCenteredScaled(g,Utility.formatCountNoDecimal((int)PlayerWallet.getBalance(1) + ""), b.getWorldX(), b.getWorldY(), b.getWorldScaleX());
        b = winCostBone;
        float msnl = GameModeCosts.getWinningMultiplier(GameModeSettings.GameModes.snakesNLadder.toString(), playerCount);
        // reward is derived while painting and kept in the field for startGame; for example, cost
        // 1000 with multiplier 1.8 gives (int) 1800.0 = 1800, and any fraction is truncated.
        reward = (int) (cost * msnl);
        textFont.drawCenteredScaled(g, Utility.formatCountNoDecimal(reward + ""), b.getWorldX(), b.getWorldY(), b.getWorldScaleX());

        SpineSkeleton.render(g, tutorialSkeleton.skeleton);


        for(int i = 0; i< cards.size(); i++)
        {
            try {
                ((Card) cards.get(i)).draw(g);
            }catch (Exception e)
            {
                e.printStackTrace();
            }

        }
    }
    @Override
    public void deallocate() {

    }

    //region InputController
    @Override
    public void pointerReleased(int pointerID, int x, int y) {
        // Once a match is starting, every tap is ignored, so a second play or ad press cannot
        // follow the first.
        if (gameStarting)
            return;
        String box = collision.getCollidedBoxName(x, y);
        switch (box) {
            // The three switches test the same box name in turn, and each box name appears in only
            // one of them.
            case "2P_box":
                Game.playClickSound();
                playerCount = 2;
                // Shows plus and minus again in case a limit hid them; the next update hides one
                // again if the new count is already at a limit.
                settingsSkeleton.skeleton.setAttachment("minus", "minus");
                settingsSkeleton.skeleton.setAttachment("plus", "plus");
                break;
            case "4P_box":
                Game.playClickSound();
                playerCount = 4;
                settingsSkeleton.skeleton.setAttachment("minus", "minus");
                settingsSkeleton.skeleton.setAttachment("plus", "plus");
                break;
        }

        //Mode
        switch (box) {
            // Each mode change also re-runs updateCost, so with slabs the cost jumps to the
            // affordable slab for the new mode.
            case "playOnline_box":
                Game.playClickSound();
                GameModeSettings.setSnakesNLadderGameMode(GameModeSettings.SnakesNLadderGameModes.pvp);
                updateIdleAnimation();
                updateCost();
                break;
            case "playOfflineTick_box":
                Game.playClickSound();
                GameModeSettings.setSnakesNLadderGameMode(GameModeSettings.SnakesNLadderGameModes.passNPlay);
                updateIdleAnimation();
                updateCost();
                break;
            case "vsComputer_box":
                Game.playClickSound();
                GameModeSettings.setSnakesNLadderGameMode(GameModeSettings.SnakesNLadderGameModes.vsComputer);
                updateIdleAnimation();
                updateCost();
                break;
        }

        //Utils
        switch (box) {
            // Plus and minus only change stepCount; the next update turns it into a clamped cost
            // and fresh limit flags.
            case "plus_box":
                if (maxReached)
                    return;
                if (settingsSkeleton.currentAnimation != plusPressAnim) {
                    settingsSkeleton.setAnimation(plusPressAnim, false);
                }
                // The press animation is started only if it is not already playing, but each tap
                // still changes stepCount.
                stepCount++;
                break;
            case "minus_box":
                if (minReached)
                    return;
                if (settingsSkeleton.currentAnimation != minusPressAnim) {
                    settingsSkeleton.setAnimation(minusPressAnim, false);
                }
                stepCount--;
                break;
            // Marks that the coming ad pays out the cards; the ad itself is requested when
            // adPlayPressAnim completes.
            case "playAd_box":
                if (settingsSkeleton.currentAnimation != adPlayPressAnim) {
                    settingsSkeleton.setAnimation(adPlayPressAnim, false);
                }
                awaitingAd = true;

                break;
            // Play and back do nothing here beyond their animation;
            // animationStateCompleteOfSkeleton starts the match or leaves the screen when it ends.
            case "play_box":
                if (settingsSkeleton.currentAnimation != playPressAnim) {
                    settingsSkeleton.setAnimation(playPressAnim, false);
                }
                break;
            case "back_box":
                if (settingsSkeleton.currentAnimation != backPressAnim) {
                    settingsSkeleton.setAnimation(backPressAnim, false);
                }
                break;



        }
    }

    /**
     * Same selection as firstUnlockedEmoji but over the dice select buttons: gathers ids whose
     * isUnlocked() is false and returns one at random, or null when none qualify.
     */
    public String firstUnlockedDice(){
        ArrayList dices = new ArrayList();
        ArrayList dicesBtn = LudoMenuView.instance.diceSelectScreen.buttons;
        for (int i = 0; i < dicesBtn.size(); i++) {
            if (!((ScreenDiceSelect.DiceSelectButton) dicesBtn.get(i)).skin.isUnlocked())
            {
                dices.add(((ScreenDiceSelect.DiceSelectButton) dicesBtn.get(i)).skin.id);
            }

        }

        if(dices.size()>0) {
            int pos = PlatformService.randomIntInRange(0, dices.size());
            return (String) dices.get(pos);
        }
        return null;
    }
    /**
     * Picks the card tier from cost by thresholds checked from highest down; for example, cost
     * 20000 fails 50000 and 25000 but meets 15000, giving "cards/expertCard", and any cost under
     * 2000 stays "cards/beginnerCard".
     */
    public void updateCardPath() {
        cardPath = "cards/" + "beginnerCard";
        if (cost >= 50000)
            cardPath = "cards/" + "legendCard";
        else if (cost >= 25000)
            cardPath = "cards/" + "masterCard";
        else if (cost >= 15000)
            cardPath = "cards/" + "expertCard";
        else if (cost >= 5000)
            cardPath = "cards/" + "seniorCard";
        else if (cost >= 2000)
            cardPath = "cards/" + "juniorCard";

        settingsSkeleton.skeleton.setAttachment("cards", cardPath);
    }

    /**
     * Rebuilds the reward cards only when no skins are set yet or when one of the current skins is
     * now unlocked; while both offered skins stay locked the existing cards are kept unchanged.
     */
    public void layoutCards() {
        //Some default cards
        boolean diceUsed = true;
        // diceUsed means the cards must be rebuilt: true when nothing has been picked yet, or when
        // any stored dice or emoji id matches a button whose skin is now unlocked.
        if (diceSkin == null && emojiSkin == null)
            diceUsed = true;
        else // Skin Used
        {
            diceUsed = false;
            // Each list is scanned in full; one unlocked match is enough to set diceUsed.
            if (diceSkin != null) {
                ArrayList dicesBtn = new ArrayList();
                dicesBtn = LudoMenuView.instance.diceSelectScreen.buttons;
                for (int i = 0; i < dicesBtn.size(); i++) {
                    if (((ScreenDiceSelect.DiceSelectButton) dicesBtn.get(i)).skin.id.equals( diceSkin) && ((ScreenDiceSelect.DiceSelectButton) dicesBtn.get(i)).skin.isUnlocked())
                    {
                        diceUsed = true;
                    }
                }
            }
            if (emojiSkin != null) {
                ArrayList emojiBtns = new ArrayList();
                emojiBtns = LudoMenuView.instance.emojiPurchaseScreen.buttons;
                for (int i = 0; i < emojiBtns.size(); i++) {
                    if (((ScreenEmojiPurchase.EmojiSelectButton) emojiBtns.get(i)).skin.id.equals(emojiSkin) && ((ScreenEmojiPurchase.EmojiSelectButton) emojiBtns.get(i)).skin.isUnlocked())
                    {
                        diceUsed = true;
                    }
                }
            }

        }
        if (!diceUsed) { // current rewards are still locked, keep them
            return;
        }

        // Either pick may be null when every skin of that kind is unlocked, and then that card is
        // left out.
        diceSkin = firstUnlockedDice();
        emojiSkin = firstUnlockedEmoji();

        // The coin amount is a multiple of 20; for example, a draw of 15 gives "300".
        String coinCount = PlatformService.randomIntInRange(10,20)*20+"";


        Bone orrietBone = settingsSkeleton.skeleton.findBone("rewardCard");
        cards.clear();

        if (emojiSkin!=null)cards.add(new Card(emojiSkin, skinCardType, orrietBone));
        if(diceSkin!=null)cards.add(new Card(diceSkin, diceCardType, orrietBone));
        // coinCount comes from string concatenation and is never null, so the coin card is always
        // added and cards never ends up empty.
        if(coinCount!=null)cards.add(new Card(coinCount, coinCardType, orrietBone));

        // Three cards are centred on the screen middle and spaced by the scaled card width times
        // 1.2; for example, a 200-wide bitmap gives 200 * 0.52 * 1.2 = 124.8 between centres.
        float xPadding = 1.2f;
        float sepration = cardBitmap.getWidth() * cardScale * xPadding;
        // Only position.x is read by Card.draw and Card.update, while the vertical placement
        // always comes from the anchor bone's world Y.
        if (cards.size() == 3) {
            float x = GameManager.worldWidth / 2;
            ((Card) cards.get(0)).position = new Point(x - sepration, orrietBone.getWorldY() - cardBitmap.getHeight() / 2);
            ((Card) cards.get(1)).position = new Point(x, orrietBone.getWorldY(), orrietBone.getWorldY() - cardBitmap.getHeight() / 2);
            ((Card) cards.get(2)).position = new Point(x + sepration, orrietBone.getWorldY() - cardBitmap.getHeight() / 2);

        } else if (cards.size() == 2) {
            // Two cards sit half a scaled card width either side of centre; for a 200-wide bitmap
            // that is 52 to the left and right.
            float x = GameManager.worldWidth / 2;
            ((Card) cards.get(0)).position = new Point(x -  cardScale * cardBitmap.getWidth() / 2, orrietBone.getWorldY() - cardBitmap.getHeight() / 2);
            ((Card) cards.get(1)).position = new Point(x + cardScale * cardBitmap.getWidth() / 2, orrietBone.getWorldY() - cardBitmap.getHeight() / 2);
        } else {
            float x = GameManager.worldWidth / 2;
            ((Card) cards.get(0)).position = new Point( x, orrietBone.getWorldY() - cardBitmap.getHeight() / 2);
        }

    }


    /**
     * One reward shown on the screen: a dice skin, an emoji skin or a coin amount, each drawn as a
     * Spine skeleton over the shared card bitmap and tracking the "rewardCard" bone for scale and
     * height.
     */
    public class Card implements AnimationEventListener {

        public final String value;
        public int cardType;
        public Bone anchorBone;
        public Point position;
        public SpineSkeleton skeleton;
        public float scale;
        public Bone amountBone;

        /**
         * value holds a skin id for dice and emoji cards and the coin amount as text for coin
         * cards; the type picks which skeleton is loaded and its base scale.
         */
        public Card(String path, int type, Bone bone) {
            anchorBone = bone;
            cardType = type;
            value = path;

            // Dice cards load a skeleton from a path built from the skin id and loop "guiIdle";
            // emoji cards reuse the shared emoji skeleton and play the skin's "_idle" animation.
            if (cardType == diceCardType) {
                SkeletonResources data = new SkeletonResources("Images/GameObjects/dice/"+path, Float.parseFloat((String) BitmapCacher.scaleConfig.get("diceScale")));
                skeleton = new SpineSkeleton(this, data);
                skeleton.setAnimation(PlatformService.hashString("guiIdle"), true);
                scale = 0.7f;
            } else if (cardType == skinCardType)
            {
                skeleton = new SpineSkeleton(this, BitmapCacher.emojiMessageSkeleton);
                skeleton.playAnimation(path+"_idle", true);
                scale = 0.7f;

            }else {
                // Coin cards use the shared buttons skeleton with the "coin" animation at a
                // smaller scale, and the "amount" bone positions the "X" + value text.
                skeleton = new SpineSkeleton(this, BitmapCacher.buttonsSkeleton);
                skeleton.playAnimation("coin",true);
                scale = 0.30f;
                amountBone = skeleton.skeleton.findBone("amount");

                // coinFont belongs to the outer screen, so it is created once and shared by every
                // coin card.
                try {
                    // Same flag save-and-restore as the screen's text font; the null check keeps a
                    // single coinFont even when several coin cards are built.
                    boolean isAlloc = ListsToDisposeLists.addToDisposeList;
                    ListsToDisposeLists.addToDisposeList = false;
                    if (coinFont == null)
                        coinFont = new GameFont("fonts/ludo/nameFont/fonts");
                    ListsToDisposeLists.addToDisposeList = isAlloc;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }


        }

        /**
         * Applies the reward: dice and emoji ids are passed to PlayerDataLudoGame, and any other
         * type parses value as a number and adds it to wallet 1.
         */
        public void claim() {
            if (cardType == diceCardType)
                PlayerDataLudoGame.setPendingPlayerName(value);
            else if (cardType == skinCardType)
                PlayerDataLudoGame.setPendingPlayerAvatar(value);
            else
                PlayerWallet.add(Float.parseFloat( value),1);

        }

        @Override
        public void animationEventOfSkeleton(int trackIndex, float time, String event) {

        }

        @Override
        public void animationInterruptedOfSkeleton(int trackIndex, int animationID) {

        }

        @Override
        public void animationStateCompleteOfSkeleton(int i) {

        }

        /**
         * The card bitmap is scaled by cardScale times the anchor bone's X scale and centred on
         * position.x and the bone's Y; the skeleton is then drawn on top, and coin cards add their
         * amount text.
         */
        public void draw(PolygonSpriteBatch g) {
            Bitmap.drawBitmap(g, cardBitmap, position.x - (cardBitmap.getWidth() * cardScale) * anchorBone.getWorldScaleX() / 2, anchorBone.getWorldY() - (cardBitmap.getHeight() * cardScale) * anchorBone.getWorldScaleX() / 2, anchorBone.getWorldScaleX() * cardScale);
            if(skeleton!=null) SpineSkeleton.render(g, skeleton.skeleton);
            if(cardType == coinCardType)
            {
                // The "X" + value text is centred on the amount bone by subtracting half its
                // scaled width, and raised by one scaled font height.
                coinFont.draw(g, "X"+value, amountBone.getWorldX() -(coinFont.getStringWidth("X"+value) *amountBone.getWorldScaleX() * anchorBone.getWorldScaleX() /2), amountBone.getWorldY()+(coinFont.getHeight() *amountBone.getWorldScaleY() * (anchorBone.getWorldScaleY())), amountBone.getWorldScaleX() * (anchorBone.getWorldScaleX()));

            }
        }

        /**
         * Must run before draw each frame: it applies the combined scale and position to the
         * skeleton's root so the render in draw uses current bones.
         */
        public void update() {
            if(skeleton!=null)
            {
                // For example, a dice card at 0.7 on an anchor with world scale 0.8 gets a root
                // scale of 0.56.
                skeleton.skeleton.getRootBone().setScale(scale*anchorBone.getWorldScaleX());
                skeleton.skeleton.setPosition(position.x, anchorBone.getWorldY());
                skeleton.updateFrame();
            }
        }
    }

    @Override
    public void onUserSelection(int dialogID, int selectedButton, String[] checkedOptions) {
        // Any button on the insufficient-coins dialog clears awaitingAd before asking for a
        // rewarded ad, so onAdShown takes the free-coin branch rather than the card-claim branch.
        if (dialogID == insufficientCoinsDialogId) {
            awaitingAd = false;
            Game.showRewardedAd("InsufficientCoinsSNL", this, "InsufficientCoins");
        }
    }

    public void onAdMessage(String message) {

    }

    @Override
    public void onAdLoaded() {

    }

    @Override
    public void onAdFailed() {

    }

    /**
     * Online mode stores player count, entry cost and reward and then requires a connection and,
     * outside debug mode, enough coins in wallet 1; the two offline modes skip those checks and
     * push view 533 directly.
     */
    public final void startGame(boolean isMatchMaking) {
        if (GameModeSettings.getSnakesNLadderGameMode() == GameModeSettings.SnakesNLadderGameModes.pvp) {
            PvpGameSettings.setPlayerCount(playerCount);
            PassNPlayGameSettings.reset();
            VsComputerGameSettings.reset();

            PvpGameSettings.setEntryConfig(cost, reward);
            ScreenMatchMaking.setSnakesAndLaddersMode(true);

            // On no connection the method returns with gameStarting still false, so the screen
            // keeps taking input.
            if (!GameGDX.instance.platformUtilities.isConnected()) {
                PlatformService.showOkDialogChecked("No Internet", "You need to be connected to internet to play online");
                updateIdleAnimation();
                return;
            }
            if(cost > PlayerWallet.getBalance(1) && !Debug.debugMode) {
                // The dialog offers the shortfall measured against wallet 2, capped at
                // ScreenGameSettingPvp.maxFreeCoinReward; the same figure is computed again in
                // onAdShown when that ad is shown.
                PlatformService.showCheckboxDialog(insufficientCoinsDialogId, "Insufficient Coins", "Not enough coins to play match", new String[]{"^~" + (int) Utility.minOf((int) (cost - PlayerWallet.getBalance(2)), ScreenGameSettingPvp.maxFreeCoinReward)}, null);

                return;
            }
            // Set only after the checks pass, so a failed start leaves the screen usable.
            gameStarting = true;
            if(isMatchMaking) {
                ((LudoMenuView) gameView).showMatchMaking();
            }
            else{
                ((LudoMenuView) gameView).onPlayClick();
                }
        } else if (GameModeSettings.getSnakesNLadderGameMode() == GameModeSettings.SnakesNLadderGameModes.passNPlay) {
            // Each mode resets the other two settings objects, so only the chosen mode carries a
            // player count into the game view.
            gameStarting = true;
            PassNPlayGameSettings.setPlayerCount(playerCount);
            PvpGameSettings.reset();
            VsComputerGameSettings.reset();

            Game.pushView(533);
        } else if (GameModeSettings.getSnakesNLadderGameMode() == GameModeSettings.SnakesNLadderGameModes.vsComputer) {
            gameStarting = true;
            VsComputerGameSettings.setPlayerCount(playerCount);

            PassNPlayGameSettings.reset();
            PvpGameSettings.reset();
            Game.pushView(533);
        }
    }

    @Override
    public void onResume() {

    }

    /**
     * The active rewarded ad has been shown; either it was the card ad (awaitingAd set) or it came
     * from the insufficient-coins dialog.
     */
    @Override
    public void onAdShown() {
        // Once a match is starting, later ad callbacks give no extra cards or coins.
        if (gameStarting)
            return;
        // Every card is claimed before the match starts, and gameStarting is set first so any
        // further callback returns early.
        if (awaitingAd) {
            for(int i = 0; i< cards.size(); i++)
            {
                ((Card) cards.get(i)).claim();
            }
            gameStarting = true;
            // The start is posted to Gdx.app.postRunnable so it runs on the libGDX render thread
            // instead of inside the ad callback.
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    startGameFromAd(ScreenGameSettingSnakeAndLadderWithSkinRewardOnAd.this, true);

                }
            });

            awaitingAd = false;
            // Clearing the shared listener stops later ad events from reaching this screen.
            Game.adEventListener = null;
        } else {
            // Free coins are the shortfall against wallet 2 capped at the maximum; for example,
            // cost 1000, balance 700 and a cap of 500 give min(300, 500) = 300, and a shortfall of
            // 0 or less pays the full cap.
            int reward = (int) Utility.minOf((int) (cost - PlayerWallet.getBalance(2)), ScreenGameSettingPvp.maxFreeCoinReward);
            if (reward <= 0)
                reward = ScreenGameSettingPvp.maxFreeCoinReward;
            PlatformService.showOkDialogChecked("Congratulations", "You got ~" + reward + " free coins");
            PlayerWallet.add(reward,1);
            ScoreManager.logCurrencySource("PvPInsufficientCoins",reward,"NA","NA");
        }
    }

    @Override
    public void onAdClosed() {
        // A closed ad ends any pending card-reward request.
        awaitingAd = false;
    }

    @Override
    public void pointerPressed(int pointerID, int x, int y) {

    }

    @Override
    public void onPause() {

    }

    public void onDispose() {

    }

    /**
     * Completed press animations carry out the action the tap asked for; enter, plus and minus
     * only go back to the idle loop.
     */
    @Override
    public void animationStateCompleteOfSkeleton(int animationID) {
        if (animationID == enterAnim) {
            updateIdleAnimation();
        }//+- event
        else if (animationID == plusPressAnim || animationID == minusPressAnim) {
            updateIdleAnimation();
        }else if(animationID == backPressAnim)
        {
            updateIdleAnimation();
            // Back is handled here, after its animation finishes, by clearing the shown screen.
            gameView.showScreen(null, false);
        }
        else if(animationID == adPlayPressAnim)
        {
            updateIdleAnimation();

            // In online mode the ad is offered only after the same connection and balance checks
            // that startGame uses, so a reward is not given for a match that cannot start; offline
            // modes show the ad directly.
            if (GameModeSettings.getSnakesNLadderGameMode() == GameModeSettings.SnakesNLadderGameModes.pvp) {
                PvpGameSettings.setPlayerCount(playerCount);
                PassNPlayGameSettings.reset();
                VsComputerGameSettings.reset();

                PvpGameSettings.setEntryConfig(cost, reward);
                ScreenMatchMaking.setSnakesAndLaddersMode(true);

                if (!GameGDX.instance.platformUtilities.isConnected()) {
                    PlatformService.showOkDialogChecked("No Internet", "You need to be connected to internet to play online");
                    updateIdleAnimation();
                    return;
                }
                if(cost > PlayerWallet.getBalance(1) && !Debug.debugMode) {
                    PlatformService.showCheckboxDialog(insufficientCoinsDialogId, "Insufficient Coins", "Not enough coins to play match", new String[]{"^~" + (int) Utility.minOf((int) (cost - PlayerWallet.getBalance(2)), ScreenGameSettingPvp.maxFreeCoinReward)}, null);

                    return;
                }

                // This screen is the ad listener, so onAdShown sees awaitingAd still true from the
                // tap and claims the cards.
                Game.showRewardedAd("skinRewardAd", this, "skinRewardAd");
            }else{
                Game.showRewardedAd("skinRewardAd", this, "skinRewardAd");
            }

        }  else if (animationID == playPressAnim) {
            // Play starts a match without matchmaking, while the ad path passes true.
            updateIdleAnimation();

            startGame(false);
        }
    }

    /**
     * Static bridge used by the posted Runnable to start the match on the given screen instance.
     */
    public static void startGameFromAd(ScreenGameSettingSnakeAndLadderWithSkinRewardOnAd s, boolean isMatchMaking) {
        s.startGame(isMatchMaking);
    }

    @Override
    public void pointerDragged(int pointerID, int x, int y) {

    }

    @Override
    public void pointerMoved(int x, int y) {

    }

    @Override
    public void keyPressed(int keyCode) {

    }

    @Override
    public void keyReleased(int keyCode) {

    }

    @Override
    public void paintBackground(PolygonSpriteBatch g) {

    }

}
