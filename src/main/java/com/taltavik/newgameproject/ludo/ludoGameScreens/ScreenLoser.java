/*
 * Shows the loss result panel over a Ludo or Snakes and Ladders board, using a Spine skeleton
 * whose layout depends on the game mode and the player count. The constructor finds the named
 * bones and per-row slots once. paint draws names, costs, ranks and stat counters at those bones'
 * world positions, while update recentres the skeleton and swaps attachments for the local
 * player's row. onEnter logs analytics once, records the loss, sets a recover amount for pvp and
 * starts the enter animation. Finished animations then chain to idle or to the home and replay
 * actions, and a rewarded ad from the recover button credits at most 2000 to wallet currency 1.
 */
package com.taltavik.newgameproject.ludo.ludoGameScreens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.Debug;
import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GUIObjectAnimated;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.OfflineLevelWallet;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.ludo.LudoGamePlayView;
import com.taltavik.newgameproject.ludo.LudoMenuView;
import com.taltavik.newgameproject.ludo.LudoPlayer;
import com.taltavik.newgameproject.ludo.PlayerDataLudoGame;
import com.taltavik.newgameproject.ludo.settings.GameModeCosts;
import com.taltavik.newgameproject.ludo.settings.GameModeSettings;
import com.taltavik.newgameproject.ludo.settings.PassNPlayGameSettings;
import com.taltavik.newgameproject.ludo.settings.PvpGameSettings;
import com.taltavik.newgameproject.ludo.snakesAndLadder.SnakesAndLadderPlayer;
import com.taltavik.newgameproject.ludo.snakesAndLadder.SnakesAndLaddersGamePlayView;
import com.taltavik.newgameproject.menu.AdEventListener;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.GUIObjectEventListener;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.utilities.Utility;

/**
 * Listens to GUI object events for the recover button and to ad events for the rewarded recover
 * ad.
 */
public class ScreenLoser extends Screen implements GUIObjectEventListener, AdEventListener
{


    /**
     * Loaded from getSkeletonPath at construction and drawn centred on the world every update.
     */
    public SpineSkeleton skeleton;
    /**
     * Hit boxes of the skeleton, looked up by box name in pointerReleased.
     */
    public CollisionSpine collision;

    /**
     * Taken from the play view's static instance at construction; it stays 0 if gameView is
     * neither play view type, so no rows are made and the animation names start with "0P_".
     */
    public int playerCount;
    /**
     * Hashed from "<count>P_enter", "<count>P_idle" and "<count>P_exit"; with 4 players the enter
     * id is the hash of "4P_enter".
     */
    public int enterAnimId;
    public int idleAnimId;
    public int exitAnimId;

    /**
     * Both games share these stat bones: in Snakes and Ladders the kills bone shows ladders and
     * the deaths bone shows snakes.
     */
    public Bone killsBone,deathsBone,winsBone,lossesBone,themeBone;
    /**
     * Indexed by row, length playerCount, and read in paint for rank drawing.
     */
    public Bone[] userLevelBones;

    public GameFont nameFont;
    /**
     * One DictionaryKeyValue per row, holding that row's "name" and "score" bones.
     */
    public ArrayList playerSlots;

    /**
     * Animation ids, compared with the skeleton's current animation on release and with the
     * finished animation in animationStateCompleteOfSkeleton.
     */
    public static final int homePressId = PlatformService.hashString("homePress");
    public static final int replayPressId = PlatformService.hashString("replayPress");
    /**
     * Set to null in onAdShown, after which update, paint and pointerReleased skip it and the home
     * exit passes no recover reward.
     */
    public GUIObjectAnimated recoverButton;

    /**
     * Stays 0 unless onEnter sets it for a pvp loss; a value above zero is what places the recover
     * button on screen.
     */
    public double recoverAmount;


    /**
     * getSkeletonPath reads the current game mode, so the pvp or pass-and-play layout is fixed
     * when this screen is built.
     */
    public ScreenLoser(int name, GameView gameView)
    {
        super(name, gameView);
        this.name = "ScreenLoser";

        // The scale comes from the "loseScreenScale" entry of BitmapCacher.scaleConfig;
        // Float.parseFloat throws if that entry is missing or not numeric.
        SkeletonResources skeletonResources = new SkeletonResources(getSkeletonPath(), Float.parseFloat((String)BitmapCacher.scaleConfig.get("loseScreenScale")));
        skeleton = new SpineSkeleton(this, skeletonResources);

        collision = new CollisionSpine(skeleton.skeleton);

        // Both play view types are checked against the passed view, but the count is read from
        // each class's static instance.
        if(gameView instanceof LudoGamePlayView)
        {
            playerCount = LudoGamePlayView.instance.getPlayerCount();
        }
        else if(gameView instanceof SnakesAndLaddersGamePlayView)
        {
            playerCount = SnakesAndLaddersGamePlayView.instance.getPlayerCount();
        }

        enterAnimId = PlatformService.hashString( playerCount + "P_enter");
        idleAnimId	= PlatformService.hashString( playerCount + "P_idle");
        exitAnimId	= PlatformService.hashString( playerCount + "P_exit");

        killsBone 	  = skeleton.skeleton.findBone("kills");
        deathsBone 	  = skeleton.skeleton.findBone("deaths");
        winsBone 	  = skeleton.skeleton.findBone("wins");
        lossesBone 	  = skeleton.skeleton.findBone("losses");
        themeBone	  = skeleton.skeleton.findBone("theme");

        // Bones are named "P1_userLevel", "P2_userLevel" and so on, one per row.
        userLevelBones = new Bone[playerCount];
        for(int i=0;i<playerCount;i++)
        {
            userLevelBones[i] = skeleton.skeleton.findBone("P"+(i+1)+"_userLevel");
        }


        // A load failure is only printed and leaves nameFont null.
        try {
            nameFont = new GameFont("fonts/ludo/nameFont/fonts");
        } catch (Exception e) {
            e.printStackTrace();
        }

        playerSlots = new ArrayList();
        // Row i (from 0) uses bones "P<i+1>_name" and "P<i+1>_score", e.g. row 0 maps to "P1_name"
        // and "P1_score".
        for(int i=0;i<playerCount;i++)
        {
            DictionaryKeyValue playerSlot = new DictionaryKeyValue();

            playerSlot.put("name", skeleton.skeleton.findBone("P" + (i+1)+"_name"));
            playerSlot.put("score", skeleton.skeleton.findBone("P" + (i+1)+"_score"));

            playerSlots.add(playerSlot);
        }

        // The button starts at 0.9 of GameManager.worldWidth and worldHeight and is moved again in
        // update. The four names pair two normal and two pressed animations.
        recoverButton = GUIObjectAnimated.createWithSkeleton(name, new SpineSkeleton(this,new SkeletonResources("Images/GUI/buttons_skeleton",0.5f))
                ,GameManager.worldWidth*0.90f,GameManager.worldHeight*0.90f, new String[]{"recover","recover","recoverPreassed","recoverPreassed"},this);
        recoverButton.triggersGame = false;
    }

    @Override
    public void onExit()
    {

    }

    @Override
    public void update()
    {
        // Collision boxes are updated before the skeleton is moved and posed.
        collision.update();
        // Recentred on each update, so the panel follows the current world size.
        skeleton.skeleton.setPosition(GameManager.worldWidth/2.0f, GameManager.worldHeight/2.0f);
        skeleton.updateFrame();

        // Only the pvp layout relabels the shared stat bones, choosing captures for Ludo and snake
        // bites and ladders for Snakes and Ladders.
        if(
            (gameView instanceof LudoGamePlayView && GameModeSettings.getGameMode() == GameModeSettings.GameModes.pvp) ||
            (gameView instanceof SnakesAndLaddersGamePlayView && GameModeSettings.getSnakesNLadderGameMode() == GameModeSettings.SnakesNLadderGameModes.pvp)
                )
        {

            if(gameView instanceof LudoGamePlayView) {
                skeleton.skeleton.setAttachment("deaths", "tokenCaptured");
                skeleton.skeleton.setAttachment("kills", "myTokensCaptured");
            }
            else
            {
                skeleton.skeleton.setAttachment("deaths", "snakeBites");
                skeleton.skeleton.setAttachment("kills", "ladderClimbed");
            }
        }

        if(recoverButton != null)
        {
            // With nothing to recover, the button is parked far off screen at (9999, 9999);
            // otherwise it sits on the theme bone.
            if(recoverAmount<=0)
            {
                recoverButton.setPosition(9999, 9999);
            }
            else
                recoverButton.setPosition(themeBone.getWorldX(), themeBone.getWorldY());

            recoverButton.update();
        }

        if (gameView instanceof SnakesAndLaddersGamePlayView) {
            if (GameModeSettings.getSnakesNLadderGameMode() == GameModeSettings.SnakesNLadderGameModes.pvp
                    || GameModeSettings.getSnakesNLadderGameMode() == GameModeSettings.SnakesNLadderGameModes.vsComputer) {
                // Row defaults to 1 when no player is the user; if several are, the last one
                // wins. The user's row (rows follow paint's order) is then reskinned: for the user
                // on row 3, slot "P3" takes the "P1" art and "P3_you" shows "you".
                int p = 1;
                for (int i = 0; i < SnakesAndLaddersGamePlayView.instance.players.size(); i++) {
                    if (((SnakesAndLadderPlayer) SnakesAndLaddersGamePlayView.instance.players.get(i)).isLocalPlayer)
                        p = i + 1;
                }

                skeleton.skeleton.setAttachment("P" + p, "P1");
                skeleton.skeleton.setAttachment("P" + p+"_you", "you");
            }
        } else if (gameView instanceof LudoGamePlayView) {
            if (GameModeSettings.getGameMode() == GameModeSettings.GameModes.pvp
                    || GameModeSettings.getGameMode() == GameModeSettings.GameModes.vsComputer) {

                // Same row choice as for Snakes and Ladders, but it tests isHuman over
                // sortedPlayers, the order paint uses for Ludo rows; the loop bound is
                // players.size(), so get(i) on sortedPlayers expects both lists to hold the same
                // number of entries.
                int p = 1;
                for (int i = 0; i < LudoGamePlayView.instance.players.size(); i++) {
                    if (((LudoPlayer) LudoGamePlayView.instance.sortedPlayers.get(i)).isHuman)
                        p = i + 1;
                }

                skeleton.skeleton.setAttachment("P" + p, "P1");
                skeleton.skeleton.setAttachment("P" + p+"_you", "you");

            }
        }
    }

    @Override
    public void onPause()
    {

    }

    @Override
    public void onResume()
    {

    }

    @Override
    public void pointerPressed(int id, int _x, int _y)
    {

    }

    @Override
    public void pointerDragged(int id, int _x, int _y)
    {

    }

    @Override
    public void pointerReleased(int id, int _x, int _y)
    {
        // Releases do not act directly: they start a press animation, and its completion runs the
        // home or replay action.
        String variableName = collision.getCollidedBoxName(_x, _y);
        switch (variableName) {
            case "replay_box":
                // The check keeps a repeated tap from restarting a press animation that is already
                // playing.
                if (skeleton.currentAnimation != replayPressId)
                    skeleton.setAnimation(replayPressId, false);
                break;

            case "home_box":
                if (skeleton.currentAnimation != homePressId)
                    skeleton.setAnimation(homePressId, false);
                break;
        }

        // Lets the recover button test the release point against its own bounds.
        if(recoverButton != null) recoverButton.containsPoint(_x,_y);
    }

    @Override
    public void keyReleased(int keyCode)
    {

    }

    @Override
    public void onBackPressed()
    {

    }

    @Override
    public void onUserSelection(int selectedButton, int choiceType, String[] values)
    {

    }

    @Override
    public void paintBackground(PolygonSpriteBatch polygonSpriteBatch)
    {

        // Draws the board of the game that was lost, under the result panel.
        if(gameView instanceof LudoGamePlayView) {
            LudoGamePlayView.instance.paintGame(polygonSpriteBatch);
        }
        else if(gameView instanceof  SnakesAndLaddersGamePlayView){
            SnakesAndLaddersGamePlayView.instance.paintBoard(polygonSpriteBatch);
        }


    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch)
    {
        // The skeleton is drawn first so the text and ranks below land on top of it.
        SpineSkeleton.render(polygonSpriteBatch, skeleton.skeleton);

        for(int i=0;i<playerCount;i++)
        {
             DictionaryKeyValue playerSlot = (DictionaryKeyValue)playerSlots.get(i);

            // Ludo rows follow sortedPlayers order, while Snakes and Ladders rows follow players
            // order.
            if(gameView instanceof LudoGamePlayView) {
                LudoPlayer player = (LudoPlayer)LudoGamePlayView.instance.sortedPlayers.get(i);

                if (GameModeSettings.getGameMode() == GameModeSettings.GameModes.pvp) {

                    // In pvp the local user's row uses the profile name, profile avatar and the
                    // player's own rank.
                    if (player.isHuman) {
                        String name = PlayerDataLudoGame.getPlayerName();
                        Bone nameBone = (Bone) playerSlot.get("name");
                        nameFont.drawRotated(name, polygonSpriteBatch, nameBone.getWorldX(), nameBone.getWorldY(), nameBone.getWorldScaleX(), 0, 0, nameBone.getWorldRotationX());

                        // The score is "~ " plus the formatted getPlayerCost for this player id.
                        String score = "~ " + com.taltavik.gamemanager.Utility.formatCountNoDecimal(getPlayerCost(player.playerId) + "");
                        Bone scoreBone = (Bone) playerSlot.get("score");
                        nameFont.drawRotated(score, polygonSpriteBatch, scoreBone.getWorldX(), scoreBone.getWorldY(), scoreBone.getWorldScaleX(), 0, 0, scoreBone.getWorldRotationX());

                        skeleton.skeleton.setAttachment("P" + (i + 1) + "_avatar", PlayerDataLudoGame.getAvatar());
                        BitmapCacher.drawPlayerRank(polygonSpriteBatch, userLevelBones[i]);

                    } else {
                        String name = player.aiData.getName();
                        Bone nameBone = (Bone) playerSlot.get("name");
                        nameFont.drawRotated(name, polygonSpriteBatch, nameBone.getWorldX(), nameBone.getWorldY(), nameBone.getWorldScaleX(), 0, 0, nameBone.getWorldRotationX());

                        String score = "~ " + com.taltavik.gamemanager.Utility.formatCountNoDecimal(getPlayerCost(player.playerId) + "");
                        // An AI player whose isFinished returns true shows "Left" in place of its
                        // cost.
                        score = player.isFinished() ? "Left" : score;
                        Bone scoreBone = (Bone) playerSlot.get("score");
                        nameFont.drawRotated(score, polygonSpriteBatch, scoreBone.getWorldX(), scoreBone.getWorldY(), scoreBone.getWorldScaleX(), 0, 0, scoreBone.getWorldRotationX());

                        skeleton.skeleton.setAttachment("P" + (i + 1) + "_avatar", player.aiData.getAvatarPath());
                        // A rank drawing failure is printed and skipped, so the remaining rows
                        // still draw.
                        try {
                            BitmapCacher.drawRank(polygonSpriteBatch, userLevelBones[i], player.aiData.getLevel() + "");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // The four counters come from the local profile, not from the row's player,
                    // and are drawn at the shared stat bones.
                    nameFont.drawCenteredRotated(polygonSpriteBatch, PlayerDataLudoGame.getKills() + "", killsBone.getWorldX(), killsBone.getWorldY(), killsBone.getWorldScaleX(), killsBone.getWorldRotationX());
                    nameFont.drawCenteredRotated(polygonSpriteBatch, PlayerDataLudoGame.getDeaths() + "", deathsBone.getWorldX(), deathsBone.getWorldY(), deathsBone.getWorldScaleX(), deathsBone.getWorldRotationX());
                    nameFont.drawCenteredRotated(polygonSpriteBatch, PlayerDataLudoGame.getWins() + "", winsBone.getWorldX(), winsBone.getWorldY(), winsBone.getWorldScaleX(), winsBone.getWorldRotationX());
                    nameFont.drawCenteredRotated(polygonSpriteBatch, PlayerDataLudoGame.getLosses() + "", lossesBone.getWorldX(), lossesBone.getWorldY(), lossesBone.getWorldScaleX(), lossesBone.getWorldRotationX());
                } else {
                    // Pass-and-play names come from the pass-and-play settings by player id;
                    // otherwise a human row shows the profile name and an AI row shows its AI
                    // name. The mode here is read from LudoGamePlayView.gameMode, not from
                    // GameModeSettings.
                    String name = LudoGamePlayView.gameMode==GameModeSettings.GameModes.passAndPlay?PassNPlayGameSettings.getPlayerName(player.playerId):player.isHuman?PlayerDataLudoGame.getPlayerName():player.aiData.getName();
                    Bone nameBone = (Bone) playerSlot.get("name");
                    nameFont.drawRotated(name, polygonSpriteBatch, nameBone.getWorldX(), nameBone.getWorldY(), nameBone.getWorldScaleX(), 0, 0, nameBone.getWorldRotationX());

                    // The avatar attachment is built from the player id; player id 2 gives
                    // "avatar/P2".
                    skeleton.skeleton.setAttachment("P" + (i + 1) + "_avatar", "avatar/P" + player.playerId);
                }
            }
            else{

                SnakesAndLadderPlayer player = (SnakesAndLadderPlayer)SnakesAndLaddersGamePlayView.instance.players.get(i);

                // Mirrors the Ludo pvp branch, with isLocalPlayer, playerIndex and hasLeft in
                // place of isHuman, playerId and isFinished.
                if (GameModeSettings.getSnakesNLadderGameMode() == GameModeSettings.SnakesNLadderGameModes.pvp) {

                    if (player.isLocalPlayer) {
                        String name = PlayerDataLudoGame.getPlayerName();
                        Bone nameBone = (Bone) playerSlot.get("name");
                        nameFont.drawRotated(name, polygonSpriteBatch, nameBone.getWorldX(), nameBone.getWorldY(), nameBone.getWorldScaleX(), 0, 0, nameBone.getWorldRotationX());

                        // Unlike the Ludo branch, the Snakes and Ladders cost is printed without
                        // number formatting.
                        String score = "~ " + getPlayerCost(player.playerIndex);
                        Bone scoreBone = (Bone) playerSlot.get("score");
                        nameFont.drawRotated(score, polygonSpriteBatch, scoreBone.getWorldX(), scoreBone.getWorldY(), scoreBone.getWorldScaleX(), 0, 0, scoreBone.getWorldRotationX());

                        skeleton.skeleton.setAttachment("P" + (i + 1) + "_avatar", PlayerDataLudoGame.getAvatar());
                        BitmapCacher.drawPlayerRank(polygonSpriteBatch, userLevelBones[i]);

                    } else {
                        String name = player.aiData.getName();
                        Bone nameBone = (Bone) playerSlot.get("name");
                        nameFont.drawRotated(name, polygonSpriteBatch, nameBone.getWorldX(), nameBone.getWorldY(), nameBone.getWorldScaleX(), 0, 0, nameBone.getWorldRotationX());

                        String score = "~ " + getPlayerCost(player.playerIndex);
                        score = player.hasLeft() ? "Left" : score;
                        Bone scoreBone = (Bone) playerSlot.get("score");
                        nameFont.drawRotated(score, polygonSpriteBatch, scoreBone.getWorldX(), scoreBone.getWorldY(), scoreBone.getWorldScaleX(), 0, 0, scoreBone.getWorldRotationX());

                        skeleton.skeleton.setAttachment("P" + (i + 1) + "_avatar", player.aiData.getAvatarPath());
                        try {
                            BitmapCacher.drawRank(polygonSpriteBatch, userLevelBones[i], player.aiData.getLevel() + "");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // Ladders go on the kills bone and snakes on the deaths bone, matching the
                    // "ladderClimbed" and "snakeBites" attachments set in update.
                    nameFont.drawCenteredRotated(polygonSpriteBatch, PlayerDataLudoGame.getLadders() + "", killsBone.getWorldX(), killsBone.getWorldY(), killsBone.getWorldScaleX(), killsBone.getWorldRotationX());
                    nameFont.drawCenteredRotated(polygonSpriteBatch, PlayerDataLudoGame.getSnakes() + "", deathsBone.getWorldX(), deathsBone.getWorldY(), deathsBone.getWorldScaleX(), deathsBone.getWorldRotationX());
                    nameFont.drawCenteredRotated(polygonSpriteBatch, PlayerDataLudoGame.getWinsSnL() + "", winsBone.getWorldX(), winsBone.getWorldY(), winsBone.getWorldScaleX(), winsBone.getWorldRotationX());
                    nameFont.drawCenteredRotated(polygonSpriteBatch, PlayerDataLudoGame.getLossesSnL() + "", lossesBone.getWorldX(), lossesBone.getWorldY(), lossesBone.getWorldScaleX(), lossesBone.getWorldRotationX());
                } else {
                    // In pass-and-play each row shows its default name by playerIndex; otherwise
                    // the local player shows the profile name and others their AI name.
                    String name = GameModeSettings.getSnakesNLadderGameMode() == GameModeSettings.SnakesNLadderGameModes.passNPlay ? PassNPlayGameSettings.getDefaultPlayerName(player.playerIndex) : player.isLocalPlayer ? PlayerDataLudoGame.getPlayerName() : player.aiData.getName();
                    Bone nameBone = (Bone) playerSlot.get("name");
                    nameFont.drawRotated(name, polygonSpriteBatch, nameBone.getWorldX(), nameBone.getWorldY(), nameBone.getWorldScaleX(), 0, 0, nameBone.getWorldRotationX());

                    skeleton.skeleton.setAttachment("P" + (i + 1) + "_avatar", "avatar/P" + player.playerIndex);
                }
            }
        }

        // The recover button is drawn last, above the panel and text.
        if(recoverButton != null) recoverButton.draw(polygonSpriteBatch);
    }

    @Override
    public void deallocate()
    {}

    /**
     * Player 1 costs exactly the pvp entry amount; any other player gets reward percent times
     * entry amount, truncated, e.g. 1.5 × 100 = 150 and 0.333 × 100 = 33.3 giving 33. The percent
     * is looked up by the pvp sub-mode name in pvp, else by the main mode name, and always with
     * PvpGameSettings' player count.
     */
    public final int getPlayerCost(int p)
    {
        if(p==1) return PvpGameSettings.getEntryAmount();

        // the multiplier is scaled by the base cost before truncating to int
        if(GameModeSettings.getGameMode() == GameModeSettings.GameModes.pvp) {
            return (int) (GameModeCosts.getRewardPercent(GameModeSettings.getPvpGameMode().toString(), PvpGameSettings.getPlayerCount(), p) * PvpGameSettings.getEntryAmount());
        }else{
            return (int) (GameModeCosts.getRewardPercent(GameModeSettings.getGameMode().toString(), PvpGameSettings.getPlayerCount(), p) * PvpGameSettings.getEntryAmount());
        }

    }

    /**
     * A pvp match in either game uses the full loss layout with stats; every other case uses the
     * pass-and-play layout.
     */
    public final String getSkeletonPath()
    {
        if(
                (gameView instanceof LudoGamePlayView && GameModeSettings.getGameMode() == GameModeSettings.GameModes.pvp) ||
                (gameView instanceof SnakesAndLaddersGamePlayView && GameModeSettings.getSnakesNLadderGameMode() == GameModeSettings.SnakesNLadderGameModes.pvp)
                )
        {
            return "Images/GUI/loseScreen_skeleton";
        }

        return "Images/GUI/loseScreenPnP_skeleton";
    }



    /**
     * Guards onEnter so analytics and loss counting run once; resetAnalytics clears it so the next
     * entry logs again.
     */
    public boolean analyticsLogged;

    public void resetAnalytics(){

        analyticsLogged = false;
    }

    @Override
    public void onAdLoaded()
    {

    }

    @Override
    public void onAdFailed()
    {

    }

    @Override
    public void onAdShown()
    {
        // Clearing the button stops further presses and keeps the home exit from passing the same
        // reward to the menu.
        recoverButton = null;
        // The grant is capped at 2000 in the dialog, the wallet credit and the currency log alike:
        // a recoverAmount of 5000 grants 2000, while 1500 grants 1500.
        PlatformService.showOkDialogChecked("Congratulations", "You have recovered ~"+(int)Math.min(recoverAmount,2000.0)+" coins");
        PlayerWallet.add((float)Math.min(recoverAmount,2000.0), 1);

        ScoreManager.logCurrencySource("ScreenLoserRecoverAd",(int)Math.min(recoverAmount,2000.0),ScreenWinner.getGameModeName(gameView,true),ScreenWinner.getGameModeName(gameView,false));
    }

    @Override
    public void onAdClosed()
    {

    }

    @Override
    public void onGUIObjectDisabled(GUIObjectAnimated object)
    {
    }

    @Override
    public void onGUIObjectPressed(GUIObjectAnimated guiObject)
    {
        // The coins are only granted in onAdShown.
        Game.showRewardedAd("ScreenLoserRecoverAd",this,"ScreenLoserRecoverAd");
    }



    @Override
    public void animationStateCompleteOfSkeleton(int animationId)
    {

        // The enter animation hands over to the looping idle animation once it ends.
        if (animationId == enterAnimId) {
            skeleton.setAnimation(idleAnimId, true);

        } else
        if (animationId == homePressId) {
            // While the button still exists the menu receives the unclaimed amount, capped at
            // Constants.maxCoinsOnRecoverLostCoins, before view 508 is pushed.
            if (recoverButton != null) LudoMenuView.setRecoverReward("ScreenLoser",(int) Math.min(recoverAmount, Constants.maxCoinsOnRecoverLostCoins));

            Game.pushView(508);
        } else if (animationId == replayPressId) {

            // Replay for pvp of either game requests a new online match and pushes view 508; other
            // modes restart the current board in place.
            if (GameModeSettings.getGameMode() == GameModeSettings.GameModes.pvp) {
                LudoMenuView.requestOnlinePlay();
                Game.pushView(508);
            }
            else if(GameModeSettings.getSnakesNLadderGameMode() == GameModeSettings.SnakesNLadderGameModes.pvp) {
                LudoMenuView.requestOnlinePlay();
                Game.pushView(508);
            }
            else {

                if (gameView instanceof LudoGamePlayView) {
                    LudoGamePlayView.instance.resetGame();
                } else if (gameView instanceof SnakesAndLaddersGamePlayView) {
                    SnakesAndLaddersGamePlayView.instance.restartGame();
                } else
                    Game.pushView(508);
            }
        }
    }


    @Override
    public void onEnter()
    {
        // The "middle" ad is cached only when ads are enabled and it is neither loaded nor already
        // loading.
        if(!Game.adsDisabled)
        {
            if(!AdManager.isAdLoaded("middle")) {
                if (!AdManager.isAdLoading("middle")) {
                    System.out.println("<<AdFlow>> Level fail >>  downloading middle...");
                    AdManager.cacheAd("middle");
                }
            }
        }

        // Tells the play view its result is now on screen.
        if(gameView instanceof LudoGamePlayView)
            ((LudoGamePlayView)gameView).onResultShown();
        else if(gameView instanceof SnakesAndLaddersGamePlayView)
            ((SnakesAndLaddersGamePlayView)gameView).onResultShown();

        if(!analyticsLogged) {
            logLevelFailAnalytics(gameView);
            analyticsLogged = true;

            // Only pvp losses set recoverAmount above zero. That value is what later shows the
            // recover button in update and sizes the reward.
            if (GameModeSettings.getGameMode() == GameModeSettings.GameModes.pvp) {
                // A pvp loss makes the entry amount recoverable and adds one Ludo loss.
                recoverAmount = PvpGameSettings.getEntryAmount();
                PlayerDataLudoGame.addLudoLoss();
            }
            else if(GameModeSettings.getGameMode() == GameModeSettings.GameModes.vsComputer && PlayerDataLudoGame.getLosses() == 0)
            {
                PlayerDataLudoGame.addLudoLoss();
            }
            else if(GameModeSettings.getGameMode() == GameModeSettings.GameModes.snakesNLadder && GameModeSettings.getSnakesNLadderGameMode() == GameModeSettings.SnakesNLadderGameModes.pvp)
            {
                recoverAmount = PvpGameSettings.getEntryAmount();
                PlayerDataLudoGame.addSnLLoss();
            }
        }


        // The enter animation is started and advanced three frames so the bones read by update and
        // paint already have posed positions.
        skeleton.setAnimation(enterAnimId, false);
        skeleton.updateFrame();
        skeleton.updateFrame();
        skeleton.updateFrame();


        // Offline levels are added only for vsComputer, snakesNLadder or passAndPlay modes, with
        // an internet connection, once sessionCounter reaches OfflineLevelWallet.showAfterLevel.
        if((GameModeSettings.getGameMode() == GameModeSettings.GameModes.vsComputer  || GameModeSettings.getGameMode() == GameModeSettings.GameModes.snakesNLadder || GameModeSettings.getGameMode() == GameModeSettings.GameModes.passAndPlay) && Utility.isInternetConnected() )
        {
            if(Game.sessionCounter >= OfflineLevelWallet.showAfterLevel)
            {
                OfflineLevelWallet.addOfflineLevels();
            }
        }

        // Runs one update so the recover button position and the row attachments are set before
        // the first paint.
        update();
    }

    /**
     * Builds a "Level_Fail" event from the wallet, streaks and ScreenWinner's mode and score data;
     * any exception is caught and only printed, so entering the screen goes on.
     */
    public static void logLevelFailAnalytics(GameView gameView)
    {
        try
        {
            com.taltavik.riextensions.utilities.collections.DictionaryKeyValue info = new com.taltavik.riextensions.utilities.collections.DictionaryKeyValue<>();
            // The balance of wallet currency 1 is truncated to an int before it is turned into
            // text.
            info.put("currency", ((int)PlayerWallet.getBalance(1)) + "");
            info.put("streak", PlayerDataLudoGame.getStreak() +"");
            info.put("streakSnL", PlayerDataLudoGame.getStreakSnL() +"");

            String baseGameMode = ScreenWinner.getGameModeName(gameView,true),secondaryGameMode = ScreenWinner.getGameModeName(gameView,false);
            info.put("totalPlayers" , ScreenWinner.getTotalPlayers(gameView));
            info.put("baseGameMode" , baseGameMode);
            info.put("secondaryGameMode" , secondaryGameMode);
            info.put("wins" , ScreenWinner.getWins(gameView));
            info.put("losses" , ScreenWinner.getLosses(gameView));

            AnalyticsManager.logEvent("Level_Fail" , info, false);

            DebugScreenDisplay.addDebugText("Level_Fail"+"Base "+baseGameMode + "Secondary "+secondaryGameMode,10000);
        }
        catch (Exception e)
        {
            Debug.print("Error While Creating Analytics View gamePlay Event");
        }
    }
}
