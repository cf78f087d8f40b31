/*
 * Drives first-match tutorial hints: a hand skeleton and a dialogue skeleton follow whatever game
 * object is currently targeted. onTargetChanged records the new target, starts a delay and picks
 * the dialogue for the first dice, the first token, or the first token that has a blocking token.
 * update plays that dialogue when the delay ends and keeps both skeletons on the target. start
 * must run before update, render, or onTargetChanged with a non-null target, since it creates the
 * skeletons and reads the saved completion flags. Three token selections mark the tutorial
 * complete in Storage and analytics.
 */
package com.taltavik.newgameproject.ludo;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ludo.settings.GameModeSettings;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.Storage;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

public class TutorialManagerLudoGame implements AnimationEventListener
{
    /**
     * Shared singleton: getInstance creates one on demand, and resetInstance drops it so the next
     * call builds a fresh manager.
     */
    public static TutorialManagerLudoGame instance;

    /**
     * Both skeletons are static and replaced on each start call, so every instance draws the same
     * ones.
     */
    public static SpineSkeleton tutorialSkeleton;
    public static SpineSkeleton dialogueSkeleton;

    public static final int idleAnim = PlatformService.hashString("idle");
    public static final int blankAnim = PlatformService.hashString("blank");
    public static final int sixToMoveAnim = PlatformService.hashString("6toMove");
    public static final int coinMoveAnim = PlatformService.hashString("coinMove");
    public static final int quickCoinMoveAnim = PlatformService.hashString("coinMove_quick");
    public static final int killOpponentCoinAnim = PlatformService.hashString("killOpponentCoin");

    /**
     * Delay before a hint appears; onTargetChanged sets it to 5 on each change.
     */
    public Timer delayTimer = new Timer(2);
    public boolean started = false;

    public GameObject target;
    /**
     * Dialogue animation to play when the delay ends; blank when the new target triggers no hint.
     */
    public int pendingAnim;
    public int eventCount;
    /**
     * Counts tokens chosen while nothing was targeted before; three of them complete the tutorial.
     */
    public int tokenSelections;

    public boolean diceSeen = false;
    public boolean tokenSeen = false;
    public boolean killSeen = false;
    public static boolean tutorialComplete = false;
    public static boolean killTutorialComplete;

    public TutorialManagerLudoGame()
    {
        instance = this;
    }

    public static void resetInstance()
    {
        instance = null;
    }

    public static TutorialManagerLudoGame getInstance()
    {
        if (instance == null)
        {
            instance = new TutorialManagerLudoGame();
        }

        return instance;
    }

    public void start()
    {
        started = true;

        BitmapCacher.loadHandSkeleton();

        this.tutorialSkeleton = new SpineSkeleton(this, BitmapCacher.handSkeleton);
        this.tutorialSkeleton.setAnimation(blankAnim, true);

        //Dialogues
        SkeletonResources skeletonResources = new SkeletonResources("Images/GUI/dialogues_skeleton", Float.parseFloat((String) BitmapCacher.scaleConfig.get("tutorialDialogueScale")));
        this.dialogueSkeleton = new SpineSkeleton(this, skeletonResources);

        // Flags are stored as "true" or "false" strings, and a missing key reads as false.
        this.tutorialComplete = Boolean.parseBoolean(Storage.getValue("isTutorialComplete", "false"));
        this.killTutorialComplete = Boolean.parseBoolean(Storage.getValue("isKillTutorialComplete", "false"));


    }

    public void render(PolygonSpriteBatch ex)
    {
        // Quick matches draw no tutorial skeletons.
        if (LudoGamePlayView.isQuickMatch())
        {
            return;
        }

        SpineSkeleton.render(ex, tutorialSkeleton.skeleton);
        SpineSkeleton.render(ex, dialogueSkeleton.skeleton);
    }

    @Override
    public void animationStateCompleteOfSkeleton(int animationID)
    {
    }

    @Override
    public void animationEventOfSkeleton(int a, float b, String c)
    {
    }


    public void onTargetChanged(GameObject object)
    {
        // Moving from one token to another keeps the current hint and counts no selection.
        if(object instanceof LudoToken && target instanceof LudoToken)
        {
            return;
        }

        // Hints run only for a player with no recorded wins or losses.
        if(PlayerDataLudoGame.getLosses() != 0 || PlayerDataLudoGame.getWins() != 0)
        {
            return;
        }

        if(object instanceof LudoToken && target == null)
        {
            tokenSelections++;
        }

        target = object;

        if (object == null)
        {
            // Clearing the target hides both skeletons at once, without waiting for the delay.
            this.tutorialSkeleton.setAnimation(blankAnim, true);
            this.dialogueSkeleton.setAnimation(blankAnim, true);
        }

        else
        {
            // The delay is 5 whether or not this is the first event.
            if (eventCount == 0)
            {
                delayTimer.setDuration(5);
            }

            else
            {
                delayTimer.setDuration(5);
            }

            eventCount++;
            delayTimer.start();
            // Each target change starts with no dialogue; only the first dice, token or
            // blocked-token target picks one.
            pendingAnim = blankAnim;

            if (!diceSeen && object instanceof Dice)
            {
                diceSeen = true;

                // In quick PvP mode the dice hint is marked as seen but stays blank.
                if (GameModeSettings.getPvpGameMode() != GameModeSettings.PvpGameModes.quick)
                {
                    pendingAnim = sixToMoveAnim;
                }
            }

            if (!tokenSeen && object instanceof LudoToken)
            {
                tokenSeen = true;

                if(LudoGamePlayView.isQuickMatch())
                {
                     pendingAnim = quickCoinMoveAnim;
                }

                else
                {
                    pendingAnim = coinMoveAnim;
                }
            }
            // Checked after the token hint, so a first token that already has a blocking token
            // shows the kill hint instead of the move hint.
            if(!killSeen && object instanceof LudoToken && ((LudoToken)object).blockingToken != null )
            {
                killTutorialComplete = true;
                killSeen = true;

                Storage.saveValue("isKillTutorialComplete", "true");
                pendingAnim = killOpponentCoinAnim;
            }
        }

        // Runs on every call, including one with a null target, once three selections have been
        // counted.
        if(!tutorialComplete && tokenSelections >= 3)
        {
            tokenSelections=0;
            tutorialComplete = true;

            Storage.saveValue("isTutorialComplete", "true");

            try
            {
                // Analytics failures are logged and do not undo the saved completion.
                AnalyticsManager.logEvent("TutorialComplete", new DictionaryKeyValue<>(), false);
            }

            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    public void update()
    {
        if (delayTimer.tick())
        {
            delayTimer.stop();

            try
            {
                // If setting the pending dialogue throws, the dialogue falls back to blank.
                dialogueSkeleton.setAnimation(pendingAnim, true);
            }

            catch (Exception e)
            {
                dialogueSkeleton.setAnimation(blankAnim, true);
            }

            // The hand idles at the target only if a target is still set when the delay ends.
            if (target != null)
            {
                tutorialSkeleton.setAnimation(idleAnim, true);
            }

            else
            {
                tutorialSkeleton.setAnimation(blankAnim, true);
            }
        }

        if (target != null)
        {
            tutorialSkeleton.skeleton.setPosition(target.position.x, target.position.y);
            dialogueSkeleton.skeleton.setPosition(target.position.x, target.position.y);
        }

        else
        {
            // With no target, both skeletons are parked at the fixed point (999, 999).
            tutorialSkeleton.skeleton.setPosition(999, 999);
            dialogueSkeleton.skeleton.setPosition(999, 999);
        }

        dialogueSkeleton.updateFrame();
        tutorialSkeleton.updateFrame();
    }

    @Override
    public void animationInterruptedOfSkeleton(int a, int b)
    {
    }
}
