/*
 * Runs a Spine panel of emoji messages that opens at a player's bone in Ludo or Snakes and
 * Ladders, lets the user start an unlocked message by touch, and plays delayed automatic replies.
 * The constructor builds the skin table from remote-config JSON, or from a bundled file, and shows
 * a lock on every skin that is not unlocked. The queue methods store a pending template key or
 * message name, a target bone and a delay, and update plays that entry when the timer fires. The
 * completion callback chains each enter animation into its idle, then returns the panel to blank
 * and lowers the pending counters.
 */
package com.taltavik.newgameproject.ludo;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.ludo.snakesAndLadder.SnakesAndLadderPlayer;
import com.taltavik.newgameproject.ludo.snakesAndLadder.SnakesAndLaddersGamePlayView;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.LoadResources;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

import org.json.JSONObject;

public class EmojiMessage implements AnimationEventListener {

    /**
     * Animations are identified by hashes of their names, and the code compares these hashes with
     * skeleton.currentAnimation rather than comparing strings.
     */
    public static final int enterAnimation = PlatformService.hashString("panel_enter");
    public static final int idleAnimation = PlatformService.hashString("panel_idle");
    public static final int backPressAnimation = PlatformService.hashString("panel_backPress");
    public static final int blankAnimation = PlatformService.hashString("blank");


    /**
     * These hold the hashes of the last played message's "_enter" and "_idle" animations;
     * playMessage sets them so the completion callback can chain one into the other.
     */
    public  int currentEnterAnim;
    public  int currentIdleAnim;

    public SpineSkeleton skeleton;
    public CollisionSpine collision;
    public Timer timer;
    /**
     * This is the bone that update slides the panel toward; when it is null, update centres the
     * panel on the screen instead.
     */
    public Bone targetBone;

    public float moveProgress = 0f;
    /**
     * When the timer fires, update plays the template if one is set and only otherwise plays
     * pendingMessage, so at most one of the two plays.
     */
    public String pendingTemplate = null;
    public  String pendingMessage  = null;   // stores full message name

    public DictionaryKeyValue skins = new DictionaryKeyValue();
    /**
     * The counter is static and shared by every instance, and both the constructor and
     * resetMessage set it back to zero.
     */
    public static int pendingCount = 0;

    public EmojiMessage() {
        BitmapCacher.loadTemplateMessage();
        skeleton = new SpineSkeleton(this, BitmapCacher.emojiMessageSkeleton);
        collision = new CollisionSpine(skeleton.skeleton);
        skeleton.setAnimation(blankAnimation, true);
        // This starting duration only matters until a queue method replaces it through
        // setDuration.
        timer = new Timer(PlatformService.randomIntInRange(3, 7));
        pendingCount = 0;
        skeleton.updateFrame();
        skeleton.updateFrame();

        try {
            // Remote config takes precedence over the bundled file. If anything throws, the catch
            // only logs it, so skins keeps the entries added before the failure.
            JSONObject jsonObject = RemoteConfigReader.emojiJson != null ? RemoteConfigReader.emojiJson : new JSONObject(LoadResources.readText("jsonFiles/emojis.json"));

            int total = jsonObject.length();

            // entries are keyed "1" to total
            for (int i = 0; i < total; i++) {
                // Entries are read by keys "1" to total; for example, a total of 3 reads "1", "2"
                // and "3". A missing key throws and ends the loop.
                final JSONObject jSkin = jsonObject.getJSONObject("" + (i + 1));
                // Cost and ad count are stored as strings and default to 0 when absent; a
                // non-numeric value throws.
                final int cost = jSkin.has("cost") ? Integer.parseInt(jSkin.getString("cost")) : 0;
                final int adsRequired = jSkin.has("numberOfAdsRequiredToWatch") ? Integer.parseInt(jSkin.getString("numberOfAdsRequiredToWatch")) : 0;


                // Type 3 is passed here, so GamePlaySkin's constructor unlocks any skin whose cost
                // and ad count are both zero.
                final GamePlaySkin skin = new GamePlaySkin(jSkin.getString("ID"), jSkin.getString("displayName"), cost, 3, adsRequired);

                // This unlock is in memory only and is never saved; resetMessage sets it back to
                // locked.
                if (skin.id.equals(PlayerDataLudoGame.getPendingPlayerAvatar())) {
                    skin.unlocked = true;
                }
                skins.put(skin.id, skin);

                // Attaching "lock" to the slot named id + "_lock" shows a padlock over that
                // message.
                if (!skin.unlocked)
                    skeleton.skeleton.setAttachment(skin.id + "_lock", "lock");

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * A null player does nothing. playerId is 1-based, so player 1 uses emojiBones[0]. The
     * enter animation is not restarted if it is already playing. The lock pairing is reapplied for
     * every locked skin each time the panel opens.
     */
    public void showForLudoPlayer(LudoPlayer player) {
        if(player != null){
            targetBone = LudoGamePlayView.instance.emojiBones[player.playerId-1];

            if(skeleton.currentAnimation != enterAnimation)
                skeleton.setAnimation(enterAnimation,false);
            Iterator it = skins.keyIterator();
            while (it.hasNext())  {
                String key = (String) it.next();
                GamePlaySkin s = (GamePlaySkin) skins.get(key);
                if (!s.unlocked)
                    skeleton.skeleton.setAttachment(key + "_lock", "lock");
            }
        }
    }

    /**
     * Behaves like showForLudoPlayer, but reads bones from the Snakes and Ladders view, where
     * playerIndex is also 1-based.
     */
    public void showForSnakesPlayer(SnakesAndLadderPlayer player) {
        if(player != null){
            targetBone = SnakesAndLaddersGamePlayView.instance.emojiBones[player.playerIndex-1];

            if(skeleton.currentAnimation != enterAnimation)
                skeleton.setAnimation(enterAnimation,false);
            Iterator it = skins.keyIterator();
            while (it.hasNext())  {
                String key = (String) it.next();
                GamePlaySkin s = (GamePlaySkin) skins.get(key);
                if (!s.unlocked)
                    skeleton.skeleton.setAttachment(key + "_lock", "lock");
            }
        }
    }

    /**
     * This flag marks a message started by touch, so that its completion does not lower the
     * pending counters, which only the Ludo queue methods raise.
     */
    public boolean selectionPending = false;

    @Override
    public void animationStateCompleteOfSkeleton(int animationIndex) {
        if (animationIndex == enterAnimation) {
            skeleton.setAnimation(idleAnimation, true);
        } else if (animationIndex == currentEnterAnim) {
            skeleton.setAnimation(currentIdleAnim, false);
        } else {
            if (animationIndex != backPressAnimation && !selectionPending) {
                if (--TemplateMessage.pendingCount < 0) TemplateMessage.pendingCount = 0;
                if (--pendingCount < 0) pendingCount = 0;
            }
            if(selectionPending)
                selectionPending = false;

            skeleton.setAnimation(blankAnimation,true);
        }

    }

    @Override
    public void animationInterruptedOfSkeleton(int trackIndex, int animationIndex) { }

    @Override
    public void animationEventOfSkeleton(int eventIndex, float time, String data) { }

    /**
     * The animation names are built from the message name; for example, "hello" becomes
     * "hello_enter" and "hello_idle". The Ludo turn timer is reset first, but only when a Ludo
     * view exists.
     */
    public final void playMessage(String name) {
        LudoGamePlayView view = LudoGamePlayView.instance;
        if (view != null) {
            view.resetTurnTimer();
        }

        currentEnterAnim = PlatformService.hashString(name + "_enter");
        currentIdleAnim = PlatformService.hashString(name + "_idle");

        skeleton.setAnimation(currentEnterAnim, false);
    }

    public void playBackPress() {
        if (skeleton.currentAnimation != backPressAnimation)
            skeleton.setAnimation(backPressAnimation, false);
    }

    /**
     * The name is recovered by looking up the current hash and stripping the suffixes. The method
     * returns null while the panel or blank animation is showing.
     */
    public String getMessageName(){
        if(isAnimating() ){
            return PlatformService.getStringByHash(skeleton.currentAnimation).replace("_enter","").replace("_idle","");
        }
        return null;
    }
    public boolean isAnimating() {

        // Any animation other than the four panel animations counts as a message in progress.
        return skeleton.currentAnimation != blankAnimation && skeleton.currentAnimation !=   idleAnimation && skeleton.currentAnimation != enterAnimation && skeleton.currentAnimation != backPressAnimation;
    }

    public boolean isTimerActive() {
        return timer.isRunning();
    }

    public void render(PolygonSpriteBatch batch) {
        // While the open panel is showing (enter, idle or back press), the screen behind it is
        // dimmed with translucent black, drawn 500 units past every edge.
        if (!isAnimating() && skeleton.currentAnimation != blankAnimation)
            Bitmap.fillRect(batch, -500, -500, GameManager.worldWidth + 1000, GameManager.worldHeight + 1000, 0, 0, 0, 200);
        SpineSkeleton.render(batch, skeleton.skeleton);
    }

    /**
     * The method returns true only when it starts an unlocked message. The back box is checked
     * first, so back press works even while a message plays. An empty name means no box was hit.
     */
    public boolean onTouch(float x, float y) {
        String selected = collision.getCollidedBoxName(x, y);

        if (selected.equals("back_box")) {
            SoundManager.playSoundSimple(157, false);
            playBackPress();
        } else if (!isAnimating() && !selected.equals("")) {
            // Removing "_box" from the box name gives the skin id; for example, "smile_box"
            // becomes "smile".
            selected = selected.replace("_box", "");
            final GamePlaySkin s = (GamePlaySkin) skins.get(selected);
            if (!s.unlocked) {
                SoundManager.playSoundSimple(152, false);
                // A locked message plays a different sound and starts nothing.
                return false;
            }
            playMessage(selected);
            selectionPending = true;

            return true;
        }

        return false;
    }

    public final void showRandomTemplate(String template) {
        // A template with no reply list falls back to TemplateMessage.fallbackReplies. Any
        // exception is logged and nothing plays.
        if (template == null) return;

        try {
            ArrayList replies = (ArrayList) TemplateMessage.replies.get(template);
            if (replies != null) {
                playMessage((String) replies.get(PlatformService.randomIntInRange(0, replies.size())));
            } else {
                ArrayList fallback = TemplateMessage.fallbackReplies;
                playMessage((String) fallback.get(PlatformService.randomIntInRange(0, fallback.size())));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void queueLudoTemplate(String templateKey,  final LudoPlayer player) {
        // A queue call is ignored while a message plays or the timer runs, so only one entry can
        // be pending at a time. Both counters go up here and come down in the completion callback.
        if (isAnimating() || isTimerActive()) return;
        TemplateMessage.pendingCount++;
        pendingCount++;
        timer.setDuration(((Integer) TemplateMessage.delayPool.getNext()).intValue());
        timer.start();
        pendingTemplate = templateKey;
        targetBone = LudoGamePlayView.instance.emojiBones[player.playerId-1];
        pendingMessage = null;
    }
    public void queueSnakesTemplate(String templateKey,  final SnakesAndLadderPlayer player) {
        // Unlike the Ludo variant, this leaves both pending counters unchanged.
        if (isAnimating() || isTimerActive()) return;
        timer.setDuration(((Integer) TemplateMessage.delayPool.getNext()).intValue());
        timer.start();
        pendingTemplate = templateKey;
        targetBone = SnakesAndLaddersGamePlayView.instance.emojiBones[player.playerIndex-1];
        pendingMessage = null;
    }
    /**
     * Returns the panel to blank with a fresh random delay and clears the target and all pending
     * state. It also locks again, in memory only, the avatar skin that the constructor unlocked.
     */
    public void resetMessage() {
        skeleton.setAnimation(blankAnimation, true);
        timer = new Timer(PlatformService.randomIntInRange(3, 7));
        targetBone = null;
        moveProgress = 0f;
        pendingMessage = null;
        pendingTemplate = null;
        pendingCount = 0;
        try {
            if( PlayerDataLudoGame.getPendingPlayerAvatar() != null && !PlayerDataLudoGame.getPendingPlayerAvatar().equals(""))
            {
                GamePlaySkin boardSkin = (GamePlaySkin) skins.get(PlayerDataLudoGame.getPendingPlayerAvatar());
                boardSkin.unlocked = false;
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The message name is used directly as the animation prefix when the timer fires. As with
     * queueLudoTemplate, both counters are raised.
     */
    public void queueLudoPlayerMessage(String messageName, final LudoPlayer player) {
        if (messageName == null) return;
        if (isAnimating() || isTimerActive()) return;
        TemplateMessage.pendingCount++;
        pendingCount++;
        pendingMessage  = messageName;
        pendingTemplate = null;
        targetBone = LudoGamePlayView.instance.emojiBones[player.playerId-1];
        timer.setDuration(((Integer) TemplateMessage.delayPool.getNext()).intValue());
        timer.start();
    }

    /**
     * Snakes and Ladders variant of queueLudoPlayerMessage, which does not touch the pending
     * counters.
     */
    public void queueSnakesPlayerMessage(String messageName, final SnakesAndLadderPlayer player) {
        if (messageName == null) return;
        if (isAnimating() || isTimerActive()) return;
        pendingMessage  = messageName;
        pendingTemplate = null;
        targetBone = SnakesAndLaddersGamePlayView.instance.emojiBones[player.playerIndex-1];
        timer.setDuration(((Integer) TemplateMessage.delayPool.getNext()).intValue());
        timer.start();
    }

    /**
     * The panel slides from bone toward targetBone. Each call starts the lerp at bone's current
     * position, and progress grows by 0.015, reaching 1 after about 67 calls (1 / 0.015 ≈ 66.7).
     * Without both bones, progress resets and the panel centres at half worldWidth and worldHeight.
     */
    public void update(Bone bone) {
        float moveSpeed = 0.015f;
        if(bone != null && targetBone != null){
            float lerpedX = LudoUtils.lerp(bone.getWorldX(), targetBone.getWorldX(),moveProgress);
            float lerpedY = LudoUtils.lerp(bone.getWorldY(),targetBone.getWorldY(),moveProgress);
            moveProgress += moveSpeed;

            if (moveProgress > 1f) {
                moveProgress = 1f;
            }
            skeleton.skeleton.setPosition(lerpedX, lerpedY);
        } else {
            moveProgress = 0f;
            skeleton.skeleton.setPosition(GameManager.worldWidth / 2.0F, GameManager.worldHeight / 2.0F);

        }

        skeleton.updateFrame();
        // The collision update runs after the frame update so the hit boxes follow the skeleton's
        // new position.
        collision.update();

        if (timer.tick()) {
            // Stopping the timer at once means each queue call plays its entry a single time.
            timer.stop();
            if (pendingTemplate != null) {
                showRandomTemplate(pendingTemplate);
            } else if (pendingMessage != null) {
                playMessage(pendingMessage);
            }
            pendingMessage = null;
        }
    }

}
