/*
 * Shows one level's leaderboard entry as a Spine skeleton, with texts drawn at named bones.
 * setPlayerEntry, setEntryAnimated and finishResult choose the animation state (plain, normal,
 * golden, or the one-shot golden entry), and paint picks which texts to draw from that state and
 * from finished. refreshSkeleton has to run before paint: it enters a level deferred by a shown
 * ad, toggles the challenge, stats and rank attachments, positions the skeleton and updates
 * collision. Taps start click animations whose completion callbacks either open the level or
 * notify the owning ViewLeaderBoard. shift and resetOffset track scrolling.
 */
package com.taltavik.newgameproject.views;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.menu.AdEventListener;
import com.taltavik.newgameproject.screens.ScreenLoading;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class LeaderBoardPanel implements AnimationEventListener, AdEventListener {

    public String name = "No Leader yet";
    public int score = 0, playerScore = 0, rank, placement;
    public boolean finished;

    /**
     * Animation ids are hashes of animation names; the completion callback compares its track
     * argument against these ids.
     */
    public final int normalPanelId = PlatformService.hashString("normalPanel");
    public final int goldenPanelId = PlatformService.hashString("goldenPanel");
    public final int goldenEntryPanelId = PlatformService.hashString("goldenPanel_entry");
    public final int panelId = PlatformService.hashString("panel");
    public final int challengeClickId = PlatformService.hashString("challengeClick");
    public final int stateClickId = PlatformService.hashString("stateClick");

    public int levelIndex;
    public int currentState = 0;
    public float x = 0, y = 0;
    public boolean pendingSubmit;
    public float scrollOffset = 0;
    public boolean challengeEnabled;
    public SpineSkeleton skeleton;
    public CollisionSpine collision;
    public Bone name1Bone, name2Bone, score1Bone, score2Bone, levelBone, missionBone, challengeBone, rankBone;
    public ViewLeaderBoard leaderBoard;

    public LeaderBoardPanel(int levelIndex, float x, float y, SkeletonResources resources) {
        this.levelIndex = levelIndex;
        skeleton = new SpineSkeleton(this, resources);
        collision = new CollisionSpine(skeleton.skeleton);
        currentState = panelId;

        skeleton.setAnimation(panelId, true);

        this.x = x;
        this.y = y;

        name1Bone = skeleton.skeleton.findBone("name1");
        name2Bone = skeleton.skeleton.findBone("name2");
        score1Bone = skeleton.skeleton.findBone("score1");
        score2Bone = skeleton.skeleton.findBone("score2");
        levelBone = skeleton.skeleton.findBone("level");
        missionBone = skeleton.skeleton.findBone("mission");
        challengeBone = skeleton.skeleton.findBone("challenge");
        rankBone = skeleton.skeleton.findBone("rank");

        int lastLevelIndex = LevelInfo.getLastLevelUnlocked();
        // A challenge is offered only below the last unlocked level: with a last unlocked index of
        // 5, levels 0 to 4 qualify and 5 does not.
        challengeEnabled = this.levelIndex <= (lastLevelIndex - 1);
    }

    /**
     * scrollOffset adds up every shift so that resetOffset can undo the total; shifting by 10
     * twice and then resetting returns y to its start.
     */
    public void shift(float speed) {
        y += speed;
        scrollOffset += speed;
    }

    @Override
    public void animationStateCompleteOfSkeleton(int track) {
        // This is not chained to the checks below, so the stats-click completion only notifies the
        // board before the other animations are tested.
        if (track == stateClickId) {
            if (leaderBoard != null) leaderBoard.onPanelClicked(this);
        }
        if (track == challengeClickId) {
            enterLevel();
        } else if (track == goldenEntryPanelId) {
            currentState = goldenPanelId;
            skeleton.setAnimation(currentState, true);
        }
    }

    @Override
    public void animationEventOfSkeleton(int track, float tick, String eventName) {

    }

    @Override
    public void animationInterruptedOfSkeleton(int track, int state) {

    }

    public final void enterLevel() {
        LevelInfo.startLevelById(levelIndex);
        ScreenLoading.setLoadingInfo("" + name, levelIndex);
        Game.pushView(500);
        // Restarting the current state animation takes the skeleton out of the one-shot click
        // animation.
        skeleton.setAnimation(currentState, true);
    }

    @Override
    public void onAdLoaded() {
    }

    @Override
    public void onAdFailed() {
    }

    @Override
    public void onAdShown() {
        // The level is not entered here; the next refreshSkeleton sees pendingSubmit and calls
        // enterLevel.
        pendingSubmit = true;
    }

    @Override
    public void onAdClosed() {
    }

    public float getY() {
        return y;
    }

    public void paint(PolygonSpriteBatch pSBatch) {
        SpineSkeleton.render(pSBatch, skeleton.skeleton);

        // A finished result shows only the leader name, score and the placement set by
        // setPlacement.
        if (finished) {
            Game.menuFont.drawCenteredScaled(pSBatch, "" + name, name1Bone.getWorldX(), name1Bone.getWorldY(), name1Bone.getWorldScaleX());
            Game.labelFont.drawCenteredScaled(pSBatch, "" + score, score1Bone.getWorldX(), score1Bone.getWorldY(), score1Bone.getWorldScaleX());
            Game.timerFont.drawCenteredScaled(pSBatch, placement + ".", rankBone.getWorldX(), rankBone.getWorldY(), rankBone.getWorldScaleX());
        } else {
            // Golden states put the local player's name in the leader slot, because the setters
            // copied the player's better score into score.
            if (currentState == goldenPanelId || currentState == goldenEntryPanelId) {
                Game.menuFont.drawCenteredScaled(pSBatch, "" + PlayerDataManager.getPlayerName(), name1Bone.getWorldX(), name1Bone.getWorldY(), name1Bone.getWorldScaleX());
                Game.labelFont.drawCenteredScaled(pSBatch, "" + score, score1Bone.getWorldX(), score1Bone.getWorldY(), score1Bone.getWorldScaleX());
                Game.dialogFont.drawCenteredScaled(pSBatch, "Level:", missionBone.getWorldX(), missionBone.getWorldY(), missionBone.getWorldScaleX());
                Game.dialogFont.drawCenteredScaled(pSBatch, "" + (levelIndex + 1), levelBone.getWorldX(), levelBone.getWorldY(), levelBone.getWorldScaleX());
                Game.menuFont.drawCenteredScaled(pSBatch, "You", name2Bone.getWorldX(), name2Bone.getWorldY(), name2Bone.getWorldScaleX());
                Game.labelFont.drawCenteredScaled(pSBatch, "" + playerScore, score2Bone.getWorldX(), score2Bone.getWorldY(), score2Bone.getWorldScaleX());
                // A rank of 0 or less means no rank is known, so nothing is drawn at the rank
                // bone.
                if (rank > 0) {
                    Game.labelFont.drawCenteredScaled(pSBatch, "" + (rank) + ".", rankBone.getWorldX(), rankBone.getWorldY(), rankBone.getWorldScaleX());
                }
            } else if (currentState == normalPanelId || currentState == panelId) {
                Game.menuFont.drawCenteredScaled(pSBatch, "" + name, name1Bone.getWorldX(), name1Bone.getWorldY(), name1Bone.getWorldScaleX());
                Game.labelFont.drawCenteredScaled(pSBatch, "" + score, score1Bone.getWorldX(), score1Bone.getWorldY(), score1Bone.getWorldScaleX());
                Game.menuFont.drawCenteredScaled(pSBatch, "You", name2Bone.getWorldX(), name2Bone.getWorldY(), name2Bone.getWorldScaleX());
                Game.labelFont.drawCenteredScaled(pSBatch, "" + playerScore, score2Bone.getWorldX(), score2Bone.getWorldY(), score2Bone.getWorldScaleX());
                Game.dialogFont.drawCenteredScaled(pSBatch, "Level:", missionBone.getWorldX(), missionBone.getWorldY(), missionBone.getWorldScaleX());
                Game.dialogFont.drawCenteredScaled(pSBatch, "" + (levelIndex + 1), levelBone.getWorldX(), levelBone.getWorldY(), levelBone.getWorldScaleX());
                if (rank > 0) {
                    Game.labelFont.drawCenteredScaled(pSBatch, "" + (rank) + ".", rankBone.getWorldX(), rankBone.getWorldY(), rankBone.getWorldScaleX());
                }
            } else if (currentState == panelId) {
                Game.dialogFont.drawCenteredScaled(pSBatch, "Level:", missionBone.getWorldX(), missionBone.getWorldY(), missionBone.getWorldScaleX());
                Game.dialogFont.drawCenteredScaled(pSBatch, "" + (levelIndex + 1), levelBone.getWorldX(), levelBone.getWorldY(), levelBone.getWorldScaleX());
                if (rank > 0) {
                    Game.labelFont.drawCenteredScaled(pSBatch, "" + (rank) + ".", rankBone.getWorldX(), rankBone.getWorldY(), rankBone.getWorldScaleX());
                }
            }
        }
    }

    /**
     * Unlike paint, this draws rank rather than placement and ignores the animation state.
     */
    public void paintResult(PolygonSpriteBatch spriteBatch) {
        SpineSkeleton.render(spriteBatch, skeleton.skeleton);
        Game.timerFont.drawCenteredScaled(spriteBatch, "" + name, name1Bone.getWorldX(), name1Bone.getWorldY(), name1Bone.getWorldScaleX());
        Game.labelFont.drawCenteredScaled(spriteBatch, "" + score, score1Bone.getWorldX(), score1Bone.getWorldY(), score1Bone.getWorldScaleX());
        Game.timerFont.drawCenteredScaled(spriteBatch, rank + ".", rankBone.getWorldX(), rankBone.getWorldY(), rankBone.getWorldScaleX());
    }

    /**
     * Always returns -1. A challenge-box hit starts challengeClick once, ignoring repeats while
     * that animation plays, and returns early. A stats-box hit needs an attached board with no
     * pending input, and it also needs challengeEnabled.
     */
    public int handleTap(int x, int y) {
        if (challengeEnabled) {
            if (collision.getCollidedBoxName(x, y).equals("challengeBox")) {
                if (skeleton.currentAnimation != challengeClickId) {
                    skeleton.setAnimation(challengeClickId, 1);
                    return -1;
                }
            }
        }

        if (leaderBoard != null && !leaderBoard.inputPending) {
            if (challengeEnabled) {
                if (collision.getCollidedBoxName(x, y).equals("statsBox")) {
                    // Setting the board's inputPending blocks stats taps on any panel of that
                    // board until the flag is cleared.
                    leaderBoard.inputPending = true;
                    skeleton.setAnimation(stateClickId, 1);
                }
            }
        }

        return -1;
    }

    public void resetOffset() {
        y -= scrollOffset;
        scrollOffset = 0;
    }

    public void finishResult(boolean golden) {
        challengeEnabled = false;
        finished = true;
        // A non-golden finish keeps whatever animation state was already playing.
        if (golden) {
            currentState = goldenPanelId;
            skeleton.setAnimation(currentState, true);
        }
    }

    /**
     * The panel turns golden when the local player holds rank 1 or beats the given score; for
     * example, a leader score of 900 against a local best of 1000 gives golden with a displayed
     * score of 1000. A finished panel switches to the plain panel state.
     */
    public void setPlayerEntry(String playerName, int playerScore, int playerRank) {
        this.name = playerName;
        this.score = playerScore;
        this.rank = playerRank;

        this.playerScore = PlayerDataManager.getScore(levelIndex);

        if (finished) currentState = panelId;
        else if (playerRank == 1 || this.playerScore > playerScore) {
            currentState = goldenPanelId;
            this.score = this.playerScore;
        } else {
            currentState = normalPanelId;
        }

        skeleton.setAnimation(currentState, true);
    }

    /**
     * This follows the same rules as setPlayerEntry, but golden plays the entry animation once,
     * and the finished branch changes currentState without restarting the animation.
     */
    public void setEntryAnimated(String playerName, int playerScore, int playerRank) {
        this.name = playerName;
        this.score = playerScore;
        this.rank = playerRank;

        this.playerScore = PlayerDataManager.getScore(levelIndex);

        if (finished) currentState = panelId;
        else if (playerRank == 1 || this.playerScore > playerScore) {
            currentState = goldenEntryPanelId;
            this.score = this.playerScore;
            skeleton.setAnimation(currentState, false);
        } else {
            currentState = normalPanelId;
            skeleton.setAnimation(currentState, true);
        }
    }

    public void setPlacement(int placement) {
        this.placement = placement;

        // Only placements 1 to 3 change the rank attachment; any other value leaves the previous
        // one in place.
        switch (placement) {
            case 1:
                skeleton.skeleton.setAttachment("rank", "1st");
                break;
            case 2:
                skeleton.skeleton.setAttachment("rank", "2nd");
                break;
            case 3:
                skeleton.skeleton.setAttachment("rank", "3rd");
                break;
            default:
                break;
        }
    }

    public void refreshSkeleton() {
        if (pendingSubmit) {
            enterLevel();
            pendingSubmit = false;
        }

        if (!finished) {
            if (challengeEnabled) {
                skeleton.skeleton.setAttachment("challenge", "challenge");
                skeleton.skeleton.setAttachment("stats", "stats");
                // The rank dish depends only on rank, so both branches set it the same way.
                if (rank > 0) skeleton.skeleton.setAttachment("rankDish", "rankDish");
                else skeleton.skeleton.setAttachment("rankDish", null);
            } else {
                skeleton.skeleton.setAttachment("challenge", null);
                skeleton.skeleton.setAttachment("stats", null);
                if (rank > 0) skeleton.skeleton.setAttachment("rankDish", "rankDish");
                else skeleton.skeleton.setAttachment("rankDish", null);
            }
        }

        // Position, then frame update, then collision update: the boxes are read from the posed
        // skeleton, so tap tests match what is drawn.
        skeleton.skeleton.setPosition(x, y);
        skeleton.updateFrame();

        collision.update();
    }

    @Override
    public String toString() {
        if (finished) {
            return name + ": " + score;
        }
        // Only finished panels have a readable name and score form; others fall back to Object's
        // default.
        return super.toString();
    }
}
