/*
 * Runs the settings screen for an online Ludo match, where the player picks the player count, the
 * match type, the classic or quick mode and a stake, and can watch a rewarded ad to win the reward
 * cards shown at the bottom. Taps in pointerReleased only change settings or start a press
 * animation. animationStateCompleteOfSkeleton does the real work once that animation ends: it
 * starts the match, shows the ad, or leaves the screen. Each frame, update reads the shared static
 * PvpGameSettings and GameModeSettings, recomputes totalCost from extraStake and the cost tables,
 * and refreshes ticks and buttons. paint computes winReward, which startMatch later reads. The ad
 * callbacks use skinRewardAdPending to choose between applying the card rewards and granting free
 * coins.
 */
package com.taltavik.newgameproject.ludo.ludoGameScreens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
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
import com.taltavik.newgameproject.ludo.RemoteConfigReader;
import com.taltavik.newgameproject.ludo.TutorialManagerLudoGame;
import com.taltavik.newgameproject.ludo.settings.GameModeCosts;
import com.taltavik.newgameproject.ludo.settings.GameModeSettings;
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

/**
 * A Screen that is also the AdEventListener for the two rewarded ads it requests. Its settings
 * live in the static settings classes, so they persist beyond this instance.
 */
public class ScreenGameSettingPvpWithSkinRewardOnAD extends Screen implements AdEventListener {
    /**
     * Animation ids are hashes of the animation names. They are compared with currentAnimation and
     * with the id passed to animationStateCompleteOfSkeleton.
     */
    public static final int tutorialIdle = PlatformService.hashString("tutorialSetting");
    public static final int fourPlayerQuickIdle = PlatformService.hashString("4P_quick_idle");
    public static final int fourPlayerIdle = PlatformService.hashString("4P_idle");
    public static final int fivePlayerIdle = PlatformService.hashString("5P_idle");
    public static final int sixPlayerIdle = PlatformService.hashString("6P_idle");
    /**
     * Hash of the animation named "enter", which onEnter plays. When it completes, the idle for
     * the current player count is started.
     */
    public static final int outAnim = PlatformService.hashString("enter");
    public static final int plusAnim = PlatformService.hashString("plusPress");
    public static final int minusAnim = PlatformService.hashString("minusPress");
    public static final int playAnim = PlatformService.hashString("playPress");
    public static final int playadAnim = PlatformService.hashString("adPlayPress");
    public static final int backAnim = PlatformService.hashString("backPress");
    /**
     * Entry animation for the classic popup. updatePopupAnims picks either this or popupQuickEnter
     * into popupEnterAnim.
     */
    public static final int popupEnter = PlatformService.hashString("classic_enter");
    public static final int popupClassicIdle = PlatformService.hashString("classic_idle");
    public static final int classicClose = PlatformService.hashString("classic_exit");
    public static final int popupQuickEnter = PlatformService.hashString("quick_enter");
    public static final int popupQuickIdle = PlatformService.hashString("quick_idle");
    public static final int quickClose = PlatformService.hashString("quick_exit");
    /**
     * Used to hide the hand and the popup by looping an animation that shows nothing.
     */
    public static int blankAnim = PlatformService.hashString("blank");
    /**
     * Card type codes. The Card constructor builds a coin card for any type other than dice or
     * emoji. drawCard prints the amount only when the type equals cardTypeCoin.
     */
    public static int cardTypeDice = 0;
    public static int cardTypeEmoji = 1;
    public static int cardTypeCoin = 3;
    public SpineSkeleton menuSkeleton;
    public CollisionSpine menuCollision;
    public final SpineSkeleton tutorialAnim;
    public SpineSkeleton popupSkeleton;
    public CollisionSpine popupCollision;
    public Bone entryCostBone;
    public Bone winCostBone;
    public Bone totalCoinBone;
    public Bone minusBone;
    public Bone plusBone;
    public Bone hudBone;
    public Bone twoPlayerBone;
    public int totalCost;
    public int winReward;
    public GameFont font;
    public Bitmap cardBitmap;
    /**
     * Set when the ad-play button is tapped. onAdShown reads it to tell a skin-reward ad from the
     * insufficient-coins ad. onEnter, onUserSelection, onAdFailed and a shown skin-reward ad all
     * clear it.
     */
    public boolean skinRewardAdPending;
    /**
     * Refreshed every update from the current mode, so the info button and the popup completion
     * handler always use the pair for that mode.
     */
    public int popupEnterAnim;
    public int popupIdleAnim;
    /**
     * When the cost tables have entry-amount slabs, this is passed as the slab index instead of
     * being multiplied by an increment.
     */
    public int extraStake = 0; // Changed by the plus/minus buttons; used to calculate totalCost
    /**
     * Starts at a value no player count can have, so the first non-slab frame always sees a change
     * and resets extraStake to 0.
     */
    public int lastPlayerCount = -999;
    /**
     * Passed to showCheckboxDialog and matched in onUserSelection to recognise the
     * insufficient-coins dialog.
     */
    public int insufficientCoinsDialogId = 10001;
    /**
     * Holds the Card objects built by buildRewardCards, in the order emoji, dice, coin. A coin
     * card is always added, so the list has one to three entries after a build.
     */
    public ArrayList cards = new ArrayList();
    /**
     * Scale applied to card.png both when spacing the cards and when drawing them.
     */
    public float cardBitmapScale = 0.52f;
    public String cardPath = "";
    /**
     * Ids of the locked skins currently offered on the cards. They are null when no skin of that
     * kind was locked at the last build.
     */
    public String selectedDice;
    public String selectedEmoji;
    /**
     * Base Y of the HUD bone, captured in onEnter. update subtracts GameGDX.currentOffset from
     * this base each frame instead of from the bone's live Y, so the offset does not accumulate.
     */
    public float hudBoneY;
    /**
     * Recomputed each update from the cost bounds. While set, the tap is ignored and update hides
     * the matching attachment.
     */
    public boolean plusDisabled;
    public boolean minusDisabled;
    /**
     * Written by each coin Card constructor through setCardFont and read in drawCard through
     * getCardFont.
     */
    public GameFont cardFont;

    /**
     * Loads the menu, hand and popup skeletons, looks up the bones that paint and update rely on,
     * then builds the reward cards. cardBitmap must exist before buildRewardCards, which measures
     * its width. buildRewardCards also reads LudoMenuView.instance's dice and emoji screens, so
     * those must already be built.
     */
    public ScreenGameSettingPvpWithSkinRewardOnAD(int i, GameView gameView) {
        super(i, gameView);
        this.name = "ScreenGameSettingsPvP";
        // The scale comes from scaleConfig as a string. A missing key or a non-numeric value makes
        // Float.parseFloat throw, and construction fails.
        SkeletonResources skeletonResources = new SkeletonResources("Images/GUI/gameSettingsWithSkinRewardOnAd_skeleton", Float.parseFloat((String) BitmapCacher.scaleConfig.get("gameSettingsPvpScale")));
        this.menuSkeleton = new SpineSkeleton(this, skeletonResources);
        this.menuCollision = new CollisionSpine(this.menuSkeleton.skeleton);
        // Must run before handSkeleton is read on the next line.
        BitmapCacher.loadHandSkeleton();
        this.tutorialAnim = new SpineSkeleton(this, BitmapCacher.handSkeleton);
        this.tutorialAnim.setAnimation(blankAnim, true);
        skeletonResources = new SkeletonResources("Images/GUI/gameSettingsPopup_skeleton", Float.parseFloat((String) BitmapCacher.scaleConfig.get("gameSettingsPvpPopupScale")));
        this.popupSkeleton = new SpineSkeleton(this, skeletonResources);
        this.popupCollision = new CollisionSpine(this.popupSkeleton.skeleton);
        this.popupSkeleton.setAnimation(blankAnim, true);

        // Starts the idle for the current player count, since no press animation can be playing
        // yet.
        setPlayerCountAnim();

        this.entryCostBone = this.menuSkeleton.skeleton.findBone("entryCost");
        this.winCostBone = this.menuSkeleton.skeleton.findBone("winCost");
        this.totalCoinBone = this.menuSkeleton.skeleton.findBone("totalCoin");
        this.minusBone = this.menuSkeleton.skeleton.findBone("minus");
        this.plusBone = this.menuSkeleton.skeleton.findBone("plus");
        this.hudBone = this.menuSkeleton.skeleton.findBone("hudBone");
        this.twoPlayerBone = this.menuSkeleton.skeleton.findBone("2P");

        // A failed font load is only printed, and construction continues.
        try {
            this.font = new GameFont("fonts/ludo/nameFont/fonts");
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (cardBitmap == null)
            cardBitmap = new Bitmap("Images\\GUI\\gameSettingsWithSkinRewardOnAd_skeleton\\card.png");

        buildRewardCards();
    }

    /**
     * Static accessors that the inner Card class uses to read and replace the outer cardFont.
     */
    public static GameFont getCardFont(ScreenGameSettingPvpWithSkinRewardOnAD screen) {
        return screen.cardFont;
    }

    public static GameFont setCardFont(ScreenGameSettingPvpWithSkinRewardOnAD screen, GameFont gameFont) {
        screen.cardFont = gameFont;
        return gameFont;
    }

    @Override
    public void onPause() {

    }

    @Override
    public void pointerDragged(int i, int i2, int i3) {

    }

    @Override
    public void pointerReleased(int i, int i2, int i3) {
        // The second and third arguments are used as the x and y of the release.
        float x = i2;
        float y = i3;
        // The popup is tested first, so a box on the open popup wins over any menu box beneath it.
        String popupBox = this.popupCollision.getCollidedBoxName(x, y);
        switch (popupBox) {
            // A release on the popup's own body is swallowed, so it never falls through to the
            // menu boxes.
            case "boundingbox":
                break;
            // Plays the exit for whichever tab is idling. While the popup is still entering,
            // neither idle matches and the tap does nothing.
            case "close_box":
                if (this.popupSkeleton.currentAnimation == popupClassicIdle) {
                    this.popupSkeleton.setAnimation(classicClose, false);
                } else if (this.popupSkeleton.currentAnimation == popupQuickIdle) {
                    this.popupSkeleton.setAnimation(quickClose, false);
                }
                break;
            // These switch the open popup between its classic and quick tabs.
            case "classic_box":
                Game.playClickSound();
                this.popupSkeleton.setAnimation(popupClassicIdle, true);
                break;
            case "quick_box":
                Game.playClickSound();
                this.popupSkeleton.setAnimation(popupQuickIdle, true);
                break;
            default:
                // Nothing on the popup was hit, so check the settings screen itself
                String menuBox = this.menuCollision.getCollidedBoxName(x, y);
                // Three switches test the same box name in turn. Each name appears in only one of
                // them, so at most one case acts. The P boxes set the match type, and P2 and P3
                // also recompute the slab index.
                switch (menuBox) {
                    case "P1_box":
                        Game.playClickSound();
                        PvpGameSettings.setMatchType("1");
                        break;
                    case "P2_box":
                        Game.playClickSound();
                        PvpGameSettings.setMatchType("2");
                        updateAffordableSlab();
                        break;
                    case "P3_box":
                        Game.playClickSound();
                        PvpGameSettings.setMatchType("3");
                        updateAffordableSlab();
                        break;
                    case "P4_box":
                        Game.playClickSound();
                        PvpGameSettings.setMatchType("4");
                        break;
                    case "P5_box":
                        Game.playClickSound();
                        PvpGameSettings.setMatchType("5");
                        break;
                    case "P6_box":
                        Game.playClickSound();
                        PvpGameSettings.setMatchType("6");
                        break;
                    default:
                        break;
                }
                // Each player-count box puts back the plus and minus attachments that update may
                // have hidden. It then recomputes the slab index, because the cost table depends
                // on the count.
                switch (menuBox) {
                    case "2P_box":
                        this.menuSkeleton.skeleton.setAttachment("minus", "minus");
                        this.menuSkeleton.skeleton.setAttachment("plus", "plus");
                        Game.playClickSound();
                        PvpGameSettings.setPlayerCount(2);
                        updateAffordableSlab();
                        break;
                    case "4P_box":
                        this.menuSkeleton.skeleton.setAttachment("minus", "minus");
                        this.menuSkeleton.skeleton.setAttachment("plus", "plus");
                        Game.playClickSound();
                        PvpGameSettings.setPlayerCount(4);
                        updateAffordableSlab();
                        break;
                    case "5P_box":
                        this.menuSkeleton.skeleton.setAttachment("minus", "minus");
                        this.menuSkeleton.skeleton.setAttachment("plus", "plus");
                        Game.playClickSound();
                        PvpGameSettings.setPlayerCount(5);
                        updateAffordableSlab();
                        break;
                    case "6P_box":
                        this.menuSkeleton.skeleton.setAttachment("minus", "minus");
                        this.menuSkeleton.skeleton.setAttachment("plus", "plus");
                        Game.playClickSound();
                        PvpGameSettings.setPlayerCount(6);
                        updateAffordableSlab();
                        break;
                    default:
                        break;
                }
                switch (menuBox) {
                    // extraStake changes at once, but bounds are applied on the next update, where
                    // totalCost is clamped and the disable flags are recomputed. The press
                    // animation starts only if it is not already playing.
                    case "plus_box":
                        if (!this.plusDisabled) {
                            if (this.menuSkeleton.currentAnimation != plusAnim) {
                                this.menuSkeleton.setAnimation(plusAnim, false);
                            }
                            this.extraStake++;
                        }
                        break;
                    // A mode change switches the cost table, so the slab index is recomputed. The
                    // next update lets setPlayerCountAnim replace this animation with the idle for
                    // the current count.
                    case "classic_box":
                        Game.playClickSound();
                        GameModeSettings.setPvpGameMode(GameModeSettings.PvpGameModes.classic);
                        this.menuSkeleton.setAnimation(fivePlayerIdle, false);
                        updateAffordableSlab();
                        break;
                    // Opens the popup for the current mode. Its completion handler then loops
                    // popupIdleAnim.
                    case "info_box":
                        Game.playClickSound();
                        if (this.popupSkeleton.currentAnimation != this.popupEnterAnim) {
                            this.popupSkeleton.setAnimation(this.popupEnterAnim, false);
                        }
                        break;
                    // Only flags the ad. The connection check, coin check and ad request happen
                    // when playadAnim completes.
                    case "playAd_box":
                        if (this.menuSkeleton.currentAnimation != playadAnim) {
                            this.menuSkeleton.setAnimation(playadAnim, false);
                        }
                        this.skinRewardAdPending = true;
                        break;
                    case "minus_box":
                        if (!this.minusDisabled) {
                            if (this.menuSkeleton.currentAnimation != minusAnim) {
                                this.menuSkeleton.setAnimation(minusAnim, false);
                            }
                            this.extraStake--;
                        }
                        break;
                    case "quick_box":
                        Game.playClickSound();
                        GameModeSettings.setPvpGameMode(GameModeSettings.PvpGameModes.quick);
                        this.menuSkeleton.setAnimation(fivePlayerIdle, false);
                        updateAffordableSlab();
                        break;
                    // The match is started in animationStateCompleteOfSkeleton once playAnim ends.
                    case "play_box":
                        if (this.menuSkeleton.currentAnimation != playAnim) {
                            this.menuSkeleton.setAnimation(playAnim, false);
                        }
                        break;
                    // The screen is closed once backAnim ends.
                    case "back_box":
                        if (this.menuSkeleton.currentAnimation != backAnim) {
                            this.menuSkeleton.setAnimation(backAnim, false);
                        }
                        break;
                    default:
                        break;
                }
                break;
        }
    }

    @Override
    public void pointerPressed(int i, int i2, int i3) {

    }

    @Override
    public void update() {
        // Shifts the HUD by the global offset, starting from the Y captured in onEnter.
        this.hudBone.setPosition(this.hudBone.getX(), this.hudBoneY - GameGDX.currentOffset);
        setPlayerCountAnim();
        updatePopupAnims();
        // Match types above 4 are only kept while more than four players are selected. For
        // example, switching from 6 players to 4 with type "5" resets the type to "1". parseInt
        // throws if the type is not numeric.
        if (PvpGameSettings.getPlayerCount() <= 4 && Integer.parseInt(PvpGameSettings.getMatchType()) > 4) {
            PvpGameSettings.setMatchType("1");
        }

        // The tutorial hand follows the 2P button.
        this.tutorialAnim.skeleton.setPosition(this.twoPlayerBone.getWorldX(), this.twoPlayerBone.getWorldY());

        // The hand points only for a player with no wins and no losses who has not picked 2
        // players. Otherwise it is blanked.
        if (PlayerDataLudoGame.getWins() == 0 && PlayerDataLudoGame.getLosses() == 0 && PvpGameSettings.getPlayerCount() != 2) {
            if (this.tutorialAnim.currentAnimation != TutorialManagerLudoGame.idleAnim)
                this.tutorialAnim.setAnimation(TutorialManagerLudoGame.idleAnim, true);
        } else {
            if (this.tutorialAnim.currentAnimation != TutorialManagerLudoGame.blankAnim)
                this.tutorialAnim.setAnimation(TutorialManagerLudoGame.blankAnim, true);
        }

        // Half of worldWidth and worldHeight is the same centre render uses for the background.
        this.menuSkeleton.skeleton.setPosition(GameManager.worldWidth / 2.0F, GameManager.worldHeight / 2.0F);
        // Collision boxes are updated after the frame so that hits match the pose just computed.
        this.menuSkeleton.updateFrame();
        this.menuCollision.update();

        this.popupSkeleton.skeleton.setPosition(GameManager.worldWidth / 2.0F, GameManager.worldHeight / 2.0F);
        this.popupSkeleton.updateFrame();
        this.popupCollision.update();

        // updatePlayerTicks also picks the card art through updateCardPath, which reads the
        // totalCost left by the previous frame, because the cost is recomputed below.
        updatePlayerTicks();
        int i = 0;
        try {
            int maxCost;
            int minCost;
            // Without a slab table, cost is the base plus extraStake increments. With base 1000,
            // increment 500 and extraStake 2, the cost is 2000. With a slab table, extraStake
            // selects an entry amount directly.
            if (GameModeCosts.isEntryAmountSlabMissing(GameModeSettings.getPvpGameMode().toString(), PvpGameSettings.getPlayerCount())) {
                // Changing the player count in this scheme discards the extra stake chosen for the
                // previous count.
                if (PvpGameSettings.getPlayerCount() != this.lastPlayerCount) {
                    this.extraStake = 0;
                }
                this.lastPlayerCount = PvpGameSettings.getPlayerCount();

                this.totalCost = GameModeCosts.getCost(GameModeSettings.getPvpGameMode().toString(), PvpGameSettings.getPlayerCount()) + (this.extraStake * GameModeCosts.getPlusIncrement(GameModeSettings.getPvpGameMode().toString(), PvpGameSettings.getPlayerCount()));
                maxCost = GameModeCosts.getMaxCost(GameModeSettings.getPvpGameMode().toString(), PvpGameSettings.getPlayerCount());
                minCost = GameModeCosts.getMinCost(GameModeSettings.getPvpGameMode().toString(), PvpGameSettings.getPlayerCount());
            } else {
                this.totalCost = GameModeCosts.getEntryAmountSlab(GameModeSettings.getPvpGameMode().toString(), PvpGameSettings.getPlayerCount(), this.extraStake);
                maxCost = GameModeCosts.getMaxEntryAmount(GameModeSettings.getPvpGameMode().toString(), PvpGameSettings.getPlayerCount());
                minCost = GameModeCosts.getMinEntryAmount(GameModeSettings.getPvpGameMode().toString(), PvpGameSettings.getPlayerCount());
            }

            // The flags are set from the unclamped cost, so a stake past a bound still disables
            // the right button. With min 500, max 5000 and cost 5500, plus is disabled and
            // totalCost becomes 5000.
            int cost = this.totalCost;
            if (cost <= minCost) {
                this.minusDisabled = true;
                this.plusDisabled = false;
            } else if (cost >= maxCost) {
                this.minusDisabled = false;
                this.plusDisabled = true;
            } else {
                this.plusDisabled = false;
                this.minusDisabled = false;
            }

            // Utility.clamp is called as (min, max, value).
            this.totalCost = (int) Utility.clamp(minCost, maxCost, cost);
        } catch (Exception e) {
            this.totalCost = 1000;
        }

        // Hidden attachments are put back only by the player-count taps in pointerReleased.
        if (this.minusDisabled) {
            this.menuSkeleton.skeleton.setAttachment("minus", null);
        }
        if (this.plusDisabled) {
            this.menuSkeleton.skeleton.setAttachment("plus", null);
        }

        this.tutorialAnim.updateFrame();
        // An exception in one card is printed, so the remaining cards still update.
        while (i < this.cards.size()) {
            try {
                ((Card) this.cards.get(i)).updateCard();
            } catch (Exception e) {
                e.printStackTrace();
            }
            i++;
        }
    }

    /**
     * Only the insufficient-coins dialog is handled, and the choice made in it is not read.
     * Clearing the flag before the ad makes onAdShown take the free-coins branch.
     */
    @Override
    public void onUserSelection(int i, int i2, String[] strArr) {
        if (i == this.insufficientCoinsDialogId) {
            this.skinRewardAdPending = false;
            Game.showRewardedAd("InsufficientCoinsLudo", this, "InsufficientCoins");
        }
    }

    /**
     * Collects the ids of dice skins that are still locked on the dice selection screen and
     * returns one picked with randomIntInRange. Returns null when every dice skin is unlocked.
     */
    public String findSelectedDiceSkin() {
        ArrayList arrayList = new ArrayList();
        ArrayList arrayList2 = LudoMenuView.instance.diceSelectScreen.buttons;
        for (int i = 0; i < arrayList2.size(); i++) {
            if (!((ScreenDiceSelect.DiceSelectButton) arrayList2.get(i)).skin.isUnlocked()) {
                arrayList.add(((ScreenDiceSelect.DiceSelectButton) arrayList2.get(i)).skin.id);
            }
        }
        if (arrayList.size() > 0) {
            return (String) arrayList.get(PlatformService.randomIntInRange(0, arrayList.size()));
        }
        return null;
    }

    /**
     * Same as findSelectedDiceSkin, but over the emoji purchase screen's buttons.
     */
    public final String findSelectedEmojiSkin() {
        ArrayList arrayList = new ArrayList();
        ArrayList arrayList2 = LudoMenuView.instance.emojiPurchaseScreen.buttons;
        for (int i = 0; i < arrayList2.size(); i++) {
            if (!((ScreenEmojiPurchase.EmojiSelectButton) arrayList2.get(i)).skin.isUnlocked()) {
                arrayList.add(((ScreenEmojiPurchase.EmojiSelectButton) arrayList2.get(i)).skin.id);
            }
        }
        if (arrayList.size() > 0) {
            return (String) arrayList.get(PlatformService.randomIntInRange(0, arrayList.size()));
        }
        return null;
    }

    /**
     * Picks the card art from the stake tiers. A totalCost of 12000 is at least 5000 but below
     * 15000, giving seniorCard. Anything below 2000 keeps beginnerCard.
     */
    public void updateCardPath() {
        this.cardPath = "cards/beginnerCard";
        if (this.totalCost >= 50000) {
            this.cardPath = "cards/legendCard";
        } else if (this.totalCost >= 25000) {
            this.cardPath = "cards/masterCard";
        } else if (this.totalCost >= 15000) {
            this.cardPath = "cards/expertCard";
        } else if (this.totalCost >= 5000) {
            this.cardPath = "cards/seniorCard";
        } else if (this.totalCost >= 2000) {
            this.cardPath = "cards/juniorCard";
        }

        this.menuSkeleton.skeleton.setAttachment("cards", this.cardPath);
    }

    /**
     * Chooses the cards offered for the skin-reward ad and lays them out horizontally around the
     * screen centre. The constructor and every onEnter call it.
     */
    public void buildRewardCards() {
        // Rebuild when nothing is offered yet or an offered skin has been unlocked meanwhile
        boolean update = selectedEmoji == null && selectedDice == null;

        if (selectedDice != null) {
            new ArrayList();
            ArrayList buttons = LudoMenuView.instance.diceSelectScreen.buttons;
            for (int i = 0; i < buttons.size(); i++) {
                if (((ScreenDiceSelect.DiceSelectButton) buttons.get(i)).skin.id.equals(selectedDice)
                        && ((ScreenDiceSelect.DiceSelectButton) buttons.get(i)).skin.isUnlocked()) {
                    update = true;
                }
            }
        }

        if (selectedEmoji != null) {
            new ArrayList();
            ArrayList buttons = LudoMenuView.instance.emojiPurchaseScreen.buttons;
            for (int i = 0; i < buttons.size(); i++) {
                if (((ScreenEmojiPurchase.EmojiSelectButton) buttons.get(i)).skin.id.equals(selectedEmoji)
                        && ((ScreenEmojiPurchase.EmojiSelectButton) buttons.get(i)).skin.isUnlocked()) {
                    update = true;
                }
            }
        }

        // The existing offers, and the Card objects with their skeletons, are kept as they are.
        if (!update)
            return;

        this.selectedDice = findSelectedDiceSkin();
        this.selectedEmoji = findSelectedEmojiSkin();
        // The coin amount is randomIntInRange(10, 20) times 20. A draw of 15 gives "300", which is
        // kept as text and parsed back in applyReward.
        String coinReward = String.valueOf(PlatformService.randomIntInRange(10, 20) * 20);
        Bone rewardCard = this.menuSkeleton.skeleton.findBone("rewardCard");
        // New picks replace all old cards, in the fixed order emoji, dice, coin.
        cards.clear();
        if (selectedEmoji != null)
            cards.add(new Card(selectedEmoji, cardTypeEmoji, rewardCard));
        if (selectedDice != null)
            cards.add(new Card(selectedDice, cardTypeDice, rewardCard));
        if (coinReward != null)
            cards.add(new Card(coinReward, cardTypeCoin, rewardCard));
        // Gap between card centres is 1.2 times the scaled card width. A 300-wide card gives 300 ×
        // 0.52 × 1.2 = 187.2.
        float cardSpace = (cardBitmap.getWidth() * cardBitmapScale) * 1.2f;

        // Only position.x is read later: updateCard and drawCard take the vertical position from
        // the anchor bone. Three cards sit at centre − gap, centre and centre + gap. Two cards sit
        // half a scaled width either side of centre. A single card sits at the centre.
        if (cards.size() == 3) {
            float screenCenter = GameManager.worldWidth / 2;
            ((Card) cards.get(0)).position = new Point(screenCenter - cardSpace, rewardCard.getWorldY() - cardBitmap.getHeight() / 2);
            ((Card) cards.get(1)).position = new Point(screenCenter, rewardCard.getWorldY(), rewardCard.getWorldY() - cardBitmap.getHeight() / 2);
            ((Card) cards.get(2)).position = new Point(screenCenter + cardSpace, rewardCard.getWorldY() - cardBitmap.getHeight() / 2);
        } else if (cards.size() == 2) {
            float screenCenter = GameManager.worldWidth / 2;
            ((Card) cards.get(0)).position = new Point(screenCenter - cardBitmapScale * cardBitmap.getWidth() / 2.0F, rewardCard.getWorldY() - cardBitmap.getHeight() / 2);
            ((Card) cards.get(1)).position = new Point(screenCenter + cardBitmapScale * cardBitmap.getWidth() / 2.0F, rewardCard.getWorldY() - cardBitmap.getHeight() / 2);
        } else {
            ((Card) cards.get(0)).position = new Point(GameManager.worldWidth / 2, rewardCard.getWorldY() - cardBitmap.getHeight() / 2);
        }
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onAdShown() {
        // A skin-reward ad applies every card's reward, then starts the match. Any other ad gives
        // free coins to cover the shortfall.
        if (this.skinRewardAdPending) {
            for (int i = 0; i < this.cards.size(); i++) {
                ((Card) this.cards.get(i)).applyReward();
            }
            startMatch();
            this.skinRewardAdPending = false;
        } else {
            // Free coins are totalCost minus balance(2), capped at
            // ScreenGameSettingPvp.maxFreeCoinReward. With a cost of 3000 and a balance of 1200,
            // that is 1800 unless the cap is lower.
            int freeCoins = (int) Utility.minOf((int) (this.totalCost - PlayerWallet.getBalance(2)), ScreenGameSettingPvp.maxFreeCoinReward);
            PlatformService.showOkDialogChecked("Congratulations", "You got ~" + freeCoins + " free coins");
            PlayerWallet.add(freeCoins, 1);
            ScoreManager.logCurrencySource("PvPInsufficientCoins", freeCoins, "NA", "NA");
        }
    }

    @Override
    public void onAdLoaded() {
    }

    @Override
    public void onAdClosed() {
    }

    /**
     * Clearing the flag keeps a later ad from being taken as the skin-reward ad.
     */
    @Override
    public void onAdFailed() {
        this.skinRewardAdPending = false;
    }

    @Override
    public void animationStateCompleteOfSkeleton(int i) {
        // Dispatches on the animation that finished. Press animations do their action and return
        // to the idle for the player count.
        if (i == outAnim) {
            playPlayerCountIdle();
        } else if (i != plusAnim && i != minusAnim) {
            if (i == backAnim) {
                playPlayerCountIdle();
                // Passing null asks the view to leave this screen.
                this.gameView.showScreen(null, false);
            } else if (i == playadAnim) {
                // If PlayerDataLudoGame already holds a name or avatar, the match starts without
                // an ad.
                if (PlayerDataLudoGame.getPlayerName() != null || PlayerDataLudoGame.getAvatar() != null) {
                    startMatch();
                    return;
                }
                // Only a player with a win or loss record has the entry recorded here.
                if (PlayerDataLudoGame.getWins() != 0 || PlayerDataLudoGame.getLosses() != 0) {
                    PvpGameSettings.setEntryConfig(this.totalCost, this.winReward);
                }
                ScreenMatchMaking.setSnakesAndLaddersMode(false);
                if (!GameGDX.instance.platformUtilities.isConnected()) {
                    PlatformService.showOkDialogChecked("No Internet", "You need to be connected to internet to play online");
                } else if (this.totalCost > PlayerWallet.getBalance(1) && !Debug.debugMode) {
                    float shortfall = (int) (this.totalCost - PlayerWallet.getBalance(2));
                    int freeCoins = (int) Utility.minOf(shortfall, ScreenGameSettingPvp.maxFreeCoinReward);
                    PlatformService.showCheckboxDialog(this.insufficientCoinsDialogId, "Insufficient Coins", "Not enough coins to play match", new String[]{"^~" + Utility.formatCountString("" + freeCoins)}, null);
                } else {
                    Game.showRewardedAd("skinRewardAd", this, "skinRewardAd");
                }
                // The idle is restored whichever branch ran above.
                playPlayerCountIdle();
            } else if (i == playAnim) {
                startMatch();
            } else if (i == this.popupEnterAnim) {
                this.popupSkeleton.setAnimation(this.popupIdleAnim, true);
            } else if (i == classicClose || i == quickClose) {
                this.popupSkeleton.setAnimation(blankAnim, true);
            }
        } else {
            // Reached for plusAnim and minusAnim, whose stake change was already made on tap.
            playPlayerCountIdle();
        }
    }

    @Override
    public void onEnter() {
        // Resets this screen's state and the shared PvP settings each time the screen is shown,
        // then forces quick mode.
        this.skinRewardAdPending = false;
        PvpGameSettings.reset();
        this.menuSkeleton.playAnimation("enter", 1);
        GameModeSettings.setPvpGameMode(GameModeSettings.PvpGameModes.quick);
        // Two frames are advanced so the hud bone has its posed Y before it is stored as the base
        // that update offsets from.
        this.menuSkeleton.updateFrame();
        this.menuSkeleton.updateFrame();
        this.hudBoneY = this.hudBone.getY();
        // Must follow the mode change above, because the slab index depends on the mode.
        updateAffordableSlab();
        // Refreshes the offers in case a skin on a card was unlocked while the screen was away.
        buildRewardCards();
    }

    @Override
    public void pointerMoved(int i, int i2) {
    }

    @Override
    public void keyPressed(int i) {

    }

    @Override
    public void keyReleased(int i) {

    }

    @Override
    public void paintBackground(PolygonSpriteBatch polygonSpriteBatch) {
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch) {
        // Draw order is background, menu, numbers, hand, popup, then cards, so the cards appear
        // above the popup.
        Bitmap.drawBitmap(polygonSpriteBatch, BitmapCacher.backgroundBitmap, GameManager.worldWidth / 2.0F - BitmapCacher.backgroundBitmap.getWidth() / 2, GameManager.worldHeight / 2 - BitmapCacher.backgroundBitmap.getHeight() / 2);
        SpineSkeleton.render(polygonSpriteBatch, this.menuSkeleton.skeleton);
        this.menuCollision.paint(polygonSpriteBatch, Point.ZERO);
        Bone bone = this.entryCostBone;
        this.font.drawCenteredScaled(polygonSpriteBatch, Utility.formatCountString("" + this.totalCost), bone.getWorldX(), bone.getWorldY(), bone.getWorldScaleX());
        bone = this.totalCoinBone;
        this.font.drawCenteredScaled(polygonSpriteBatch, Utility.formatCountString("" + ((int) PlayerWallet.getBalance(1))), bone.getWorldX(), bone.getWorldY(), bone.getWorldScaleX());
        int i = 0;
        try {
            bone = this.winCostBone;
            float winMultiplier = GameModeCosts.getWinningMultiplier(GameModeSettings.getPvpGameMode().toString(), PvpGameSettings.getPlayerCount());
            // winReward is derived here, not in update. A stake of 2000 with multiplier 1.5 gives
            // 3000. startMatch sends the value from the most recent paint, or 0 after a failed
            // lookup.
            this.winReward = (int) (this.totalCost * winMultiplier);
            this.font.drawCenteredScaled(polygonSpriteBatch, Utility.formatCountString("" + this.winReward), bone.getWorldX(), bone.getWorldY(), bone.getWorldScaleX());
        } catch (Exception e) {
            this.winReward = 0;
        }
        SpineSkeleton.render(polygonSpriteBatch, this.tutorialAnim.skeleton);
        SpineSkeleton.render(polygonSpriteBatch, this.popupSkeleton.skeleton);
        this.popupCollision.paint(polygonSpriteBatch, Point.ZERO);
        while (i < this.cards.size()) {
            try {
                ((Card) this.cards.get(i)).drawCard(polygonSpriteBatch);
            } catch (Exception e2) {
                e2.printStackTrace();
            }
            i++;
        }
    }

    @Override
    public void deallocate() {
    }

    /**
     * Called every update. It leaves any press or enter animation running, so the matching
     * completion handler still fires.
     */
    private void setPlayerCountAnim() {
        int current = this.menuSkeleton.currentAnimation;
        if (current != plusAnim && current != minusAnim && current != playAnim && current != backAnim && current != playadAnim && current != outAnim) {
            playPlayerCountIdle();
        }
    }

    /**
     * Counts 2 and 4 share the four-player idle, swapped for tutorialIdle for a player without a
     * record unless RemoteConfigReader.showAllOptions is set. Any other count text leaves the
     * animation unchanged.
     */
    private void playPlayerCountIdle() {
        switch (PvpGameSettings.getPlayerCountText()) {
            case "2":
            case "4":
                if (PlayerDataLudoGame.getWins() == 0 && PlayerDataLudoGame.getLosses() == 0 && !RemoteConfigReader.showAllOptions) {
                    if (this.menuSkeleton.currentAnimation != tutorialIdle) {
                        this.menuSkeleton.setAnimation(tutorialIdle, true);
                    }
                    break;
                }
                if (this.menuSkeleton.currentAnimation != fourPlayerQuickIdle) {
                    this.menuSkeleton.setAnimation(fourPlayerQuickIdle, true);
                }
                break;
            case "5":
                if (this.menuSkeleton.currentAnimation != fivePlayerIdle) {
                    this.menuSkeleton.setAnimation(fivePlayerIdle, true);
                }
                break;
            case "6":
                if (this.menuSkeleton.currentAnimation != sixPlayerIdle) {
                    this.menuSkeleton.setAnimation(sixPlayerIdle, true);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Starts play for the current settings. A new player without internet gets a computer match. A
     * new player online enters for free. Anyone else is charged totalCost. Both online paths then
     * check the connection and the coins before onPlayClick.
     */
    private void startMatch() {
        playPlayerCountIdle();
        if (PlayerDataLudoGame.getWins() == 0 && PlayerDataLudoGame.getLosses() == 0) {
            // A new player without internet gets a match against the computer instead
            if (!GameGDX.instance.platformUtilities.isConnected()) {
                GameModeSettings.PvpGameModes mode = GameModeSettings.getPvpGameMode();
                int selectedPlayerCount = PvpGameSettings.getPlayerCount();
                PvpGameSettings.reset();
                VsComputerGameSettings.reset();
                // The count passed on is the one selected on this screen, read before
                // PvpGameSettings.reset().
                VsComputerGameSettings.setPlayerCount(selectedPlayerCount);
                if (mode == GameModeSettings.PvpGameModes.quick) {
                    GameModeSettings.setVsComputerGameMode(GameModeSettings.vsComputerGameModes.quick);
                } else {
                    GameModeSettings.setVsComputerGameMode(GameModeSettings.vsComputerGameModes.classic);
                }
                // Game.pushView(500) is the view change used for the computer match here. The
                // method returns so the PvP checks below never run.
                Game.pushView(500);
                return;
            }
            // The entry is free for a new player, so the coin check below is skipped for them.
            PvpGameSettings.setEntryConfig(0, this.winReward);
        } else {
            PvpGameSettings.setEntryConfig(this.totalCost, this.winReward);
        }
        ScreenMatchMaking.setSnakesAndLaddersMode(false);
        if (!GameGDX.instance.platformUtilities.isConnected()) {
            PlatformService.showOkDialogChecked("No Internet", "You need to be connected to internet to play online");
            playPlayerCountIdle();
        } else if (this.totalCost > PlayerWallet.getBalance(1) && !Debug.debugMode && (PlayerDataLudoGame.getWins() != 0 || PlayerDataLudoGame.getLosses() != 0)) {
            float shortfall = (int) (this.totalCost - PlayerWallet.getBalance(2));
            int freeCoins = (int) Utility.minOf(shortfall, ScreenGameSettingPvp.maxFreeCoinReward);
            PlatformService.showCheckboxDialog(this.insufficientCoinsDialogId, "Insufficient Coins", "Not enough coins to play match", new String[]{"^~" + Utility.formatCountString("" + freeCoins)}, null);
        } else {
            ((LudoMenuView) this.gameView).onPlayClick();
        }
    }

    /**
     * For each index 1 to 6, shows the tick of the selected match type and hides the others. With
     * type "3", only P3Tick stays attached. Player-count slots are toggled only where the skeleton
     * has a slot named like "4P".
     */
    private void updatePlayerTicks() {
        for (int i = 1; i <= 6; i++) {
            if (("" + i).equals(PvpGameSettings.getMatchType())) {
                this.menuSkeleton.skeleton.setAttachment("P" + PvpGameSettings.getMatchType() + "Tick", "P" + PvpGameSettings.getMatchType() + "Tick");
            } else {
                this.menuSkeleton.skeleton.setAttachment("P" + i + "Tick", null);
            }
            if (this.menuSkeleton.skeleton.findSlot(i + "P") != null) {
                if (("" + i).equals(PvpGameSettings.getPlayerCountText())) {
                    this.menuSkeleton.skeleton.setAttachment(PvpGameSettings.getPlayerCountText() + "P", PvpGameSettings.getPlayerCountText() + "P");
                } else {
                    this.menuSkeleton.skeleton.setAttachment(i + "P", null);
                }
            }
        }

        // Exactly one of the mode ticks is attached.
        if (GameModeSettings.getPvpGameMode() == GameModeSettings.PvpGameModes.classic) {
            this.menuSkeleton.skeleton.setAttachment("classicTick", "classicTick");
            this.menuSkeleton.skeleton.setAttachment("quickTick", null);
        } else {
            this.menuSkeleton.skeleton.setAttachment("quickTick", "quickTick");
            this.menuSkeleton.skeleton.setAttachment("classicTick", null);
        }
        updateCardPath();
    }

    /**
     * In slab mode, sets the stake to the index GameModeCosts reports for the current mode and
     * count. In the other mode, extraStake is left for update to reset.
     */
    private void updateAffordableSlab() {
        if (!GameModeCosts.isEntryAmountSlabMissing(GameModeSettings.getPvpGameMode().toString(), PvpGameSettings.getPlayerCount())) {
            this.extraStake = GameModeCosts.getAffordableSlabIndex(GameModeSettings.getPvpGameMode().toString(), PvpGameSettings.getPlayerCount());
        }
    }

    /**
     * Keeps the popup animation pair in step with the mode, since the info button reads
     * popupEnterAnim.
     */
    private void updatePopupAnims() {
        if (GameModeSettings.getPvpGameMode() == GameModeSettings.PvpGameModes.classic) {
            this.popupEnterAnim = popupEnter;
            this.popupIdleAnim = popupClassicIdle;
            return;
        }
        this.popupEnterAnim = popupQuickEnter;
        this.popupIdleAnim = popupQuickIdle;
    }

    /**
     * One reward card. It owns a skeleton chosen by type, sits at position.x, and takes its height
     * and scale from the shared rewardCard bone.
     */
    public class Card implements AnimationEventListener {
        public Point position;
        public Bone anchorBone;
        public int cardType;
        public final String cardId;
        public SpineSkeleton cardSkeleton;
        public float cardScale;
        public Bone amountBone;

        public Card(String id, int type, Bone anchorBone) {
            this.anchorBone = anchorBone;
            this.cardType = type;
            this.cardId = id;
            // A dice card loads its skeleton from the dice folder named by its id. Emoji and coin
            // cards reuse the skeleton resources cached in BitmapCacher.
            if (type == cardTypeDice) {
                SkeletonResources skeletonResources = new SkeletonResources("Images/GameObjects/dice/" + id, Float.parseFloat((String) BitmapCacher.scaleConfig.get("diceScale")));
                cardSkeleton = new SpineSkeleton(this, skeletonResources);
                cardSkeleton.setAnimation(PlatformService.hashString("guiIdle"), true);
                cardScale = 0.6f;
            } else if (type == cardTypeEmoji) {
                cardSkeleton = new SpineSkeleton(this, BitmapCacher.emojiMessageSkeleton);
                cardSkeleton.playAnimation(id + "_idle", true);
                cardScale = 0.6f;
            } else {
                cardSkeleton = new SpineSkeleton(this, BitmapCacher.buttonsSkeleton);
                cardSkeleton.playAnimation("coin", true);
                cardScale = 0.3f;
                amountBone = cardSkeleton.skeleton.findBone("amount");
                try {
                    // Each coin card creates a font and stores it on the outer screen, replacing
                    // any earlier one.
                    setCardFont(ScreenGameSettingPvpWithSkinRewardOnAD.this, new GameFont("fonts/ludo/nameFont/fonts"));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Dice and emoji ids go to the PlayerDataLudoGame setters shown. A coin id is parsed as
         * the amount, so "300" adds 300 through PlayerWallet.add with argument 1.
         */
        public void applyReward() {
            if (cardType == cardTypeDice) {
                PlayerDataLudoGame.setPlayerName(cardId);
            } else if (cardType == cardTypeEmoji) {
                PlayerDataLudoGame.setAvatar(cardId);
            } else {
                PlayerWallet.add(Float.parseFloat(cardId), 1);
            }
        }

        public void drawCard(PolygonSpriteBatch polygonSpriteBatch) {
            Bitmap bitmap = cardBitmap;
            // The card image is centred on position.x and the anchor's Y, and is scaled by the
            // anchor's world scale times cardBitmapScale.
            Bitmap.drawBitmap(polygonSpriteBatch, bitmap, position.x - (bitmap.getWidth() * cardBitmapScale * anchorBone.getWorldScaleX() / 2.0F), anchorBone.getWorldY() - (cardBitmap.getHeight() * cardBitmapScale * anchorBone.getWorldScaleX() / 2.0F), anchorBone.getWorldScaleX() * cardBitmapScale);
            if (cardSkeleton != null)
                SpineSkeleton.render(polygonSpriteBatch, cardSkeleton.skeleton);
            if (cardType == cardTypeCoin) {
                GameFont font = getCardFont(ScreenGameSettingPvpWithSkinRewardOnAD.this);
                // The coin amount, for example "X300", is centred on the amount bone and raised by
                // one scaled font height.
                font.draw(polygonSpriteBatch, "X" + cardId, amountBone.getWorldX() - ((getCardFont(ScreenGameSettingPvpWithSkinRewardOnAD.this).getStringWidth("X" + cardId) * amountBone.getWorldScaleX() * anchorBone.getWorldScaleX()) / 2.0F), amountBone.getWorldY() + (getCardFont(ScreenGameSettingPvpWithSkinRewardOnAD.this).getHeight() * amountBone.getWorldScaleY() * anchorBone.getWorldScaleY()), anchorBone.getWorldScaleX() * amountBone.getWorldScaleX());
            }
        }

        public void updateCard() {
            if (cardSkeleton != null) {
                // The skeleton's position is set only here, so updateCard must run before the
                // first drawCard. With cardScale 0.6 and an anchor scale of 1.0, the root scale is
                // 0.6.
                cardSkeleton.skeleton.getRootBone().setScale(cardScale * anchorBone.getWorldScaleX());
                cardSkeleton.skeleton.setPosition(position.x, anchorBone.getWorldY());
                cardSkeleton.updateFrame();
            }
        }

        /**
         * Card passes itself as the listener for its skeleton and does not act on any of its
         * events.
         */
        @Override
        public void animationEventOfSkeleton(int i, float v, String s) {

        }

        @Override
        public void animationInterruptedOfSkeleton(int i, int i1) {

        }

        @Override
        public void animationStateCompleteOfSkeleton(int i) {

        }

    }
}
