/*
 * Static ids and limits shared by the game. Most ids are name hashes, grouped in nested classes by
 * use: jump animations, laser, loot card, parachute, player poses, HP bar placement, sounds and
 * pause-menu animations. The two dialog ids are fixed numbers instead. The enemy-kind tests answer
 * false for any id. ViewSettings maps view ids to settings text in three separate maps.
 */
package com.taltavik.newgameproject;

import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;

/**
 * Shared ids and limits. Animation, sound and bar-type ids are hashes of their names, as
 * PlatformService.hashString gives them; the Ludo coin caps can be overridden by remote config.
 */
public class Constants {

    // Ludo coin caps: recovery of a lost entry fee, and the double-coins reward.
    public static int maxCoinsOnRecoverLostCoins = 2000;
    /**
     * Not final, so other code can replace it at run time; its default equals the recovery cap
     * above.
     */
    public static int maxCoinsOnDoubleCoins = 2000;

    /**
     * Fixed numbers rather than name hashes, unlike the ids that follow.
     */
    public static final int QUIT_DIALOG = 9001;
    public static final int PURCHASE_CONFIRMATION_DIALOG = 9002;

    /**
     * Each value is computed once, when Constants is first initialised, and equals any other
     * hashString call on the same text.
     */
    public static final int SHAKE_ANIM = PlatformService.hashString("shake_anim");
    public static final int SHAKE_LIGHT = PlatformService.hashString("shake_light");
    public static final int SHAKE_HEAVY = PlatformService.hashString("shake_heavy");
    public static final int SWITCH_LIGHT_OFF = PlatformService.hashString("SWITCH_LIGHT_OFF");
    public static final int SWITCH_LIGHT_ON = PlatformService.hashString("SWITCH_LIGHT_ON");
    public static final int SWITCH_ON_IDLE = PlatformService.hashString("SWITCH_ON_IDLE");
    public static final int SWITCH_OFF_IDLE = PlatformService.hashString("SWITCH_OFF_IDLE");
    public static final int SWITCH_TURN_ON = PlatformService.hashString("SWITCH_TURN_ON");
    public static final int SWITCH_TURN_OFF = PlatformService.hashString("SWITCH_TURN_OFF");

    /**
     * Nested classes only group names. Each one is initialised the first time it is used, not when
     * Constants loads, so its hashes are computed at that point.
     */
    public static class HUMAN_JUMP {
        public static final int bazooka = PlatformService.hashString("bazooka");
        public static final int chaser = PlatformService.hashString("chaser");
        public static final int groundRoll = PlatformService.hashString("groundRoll");
        public static final int heavy = PlatformService.hashString("heavy");
        public static final int jumpAir = PlatformService.hashString("jumpAir");
        public static final int jumpLand = PlatformService.hashString("jumpLand");
        public static final int jumpStart = PlatformService.hashString("jumpStart");
        public static final int knife = PlatformService.hashString("knife");
        public static final int knifeShield = PlatformService.hashString("knifeShield");
        public static final int pistol = PlatformService.hashString("pistol");
        public static final int rollAir = PlatformService.hashString("rollAir");
        public static final int rollLand = PlatformService.hashString("rollLand");
        public static final int rollStart = PlatformService.hashString("rollStart");
        public static final int shield = PlatformService.hashString("shield");
    }

    public static class LASER {
        /**
         * The group name does not enter the hash: LASER.IDLE equals any other id hashed from
         * "IDLE", so two groups with the same text share a value.
         */
        public static final int IDLE = PlatformService.hashString("IDLE");
        public static final int MUZZLE_FIRE = PlatformService.hashString("MUZZLE_FIRE");
        public static final int MUZZLE_IDLE = PlatformService.hashString("MUZZLE_IDLE");
    }

    /**
     * Lower-case names, unlike the upper-case ids of most other groups; a lookup must use the same
     * spelling.
     */
    public static class LOOT_CARD {
        public static final int idle = PlatformService.hashString("idle");
        public static final int open = PlatformService.hashString("open");
    }

    public static class PARACHUTE {
        public static final int DESCEND = PlatformService.hashString("DESCEND");
        public static final int EXIT = PlatformService.hashString("EXIT");
        public static final int LAND = PlatformService.hashString("LAND");
    }

    /**
     * Pose names join a movement (IDLE, JUMP, RUN, RUN_LEFT, RUN_RIGHT, RUN_STOP, TURN_LEFT,
     * TURN_RIGHT) with a hand state (BOTH_HANDS, LEFT_HAND, RIGHT_HAND, NO_HAND). Any name built
     * from these parts must spell both the same way to get the same id. Inside Constants, the
     * simple name Player means this nested class.
     */
    public static class Player {
        public static final int CHEF_IDLE = PlatformService.hashString("CHEF_IDLE");
        public static final int IDLE_BOTH_HANDS = PlatformService.hashString("IDLE_BOTH_HANDS");
        public static final int IDLE_LEFT_HAND = PlatformService.hashString("IDLE_LEFT_HAND");
        public static final int IDLE_NO_HAND = PlatformService.hashString("IDLE_NO_HAND");
        public static final int IDLE_RIGHT_HAND = PlatformService.hashString("IDLE_RIGHT_HAND");
        public static final int JUMP_BOTH_HANDS = PlatformService.hashString("JUMP_BOTH_HANDS");
        public static final int JUMP_LEFT_HAND = PlatformService.hashString("JUMP_LEFT_HAND");
        public static final int JUMP_NO_HAND = PlatformService.hashString("JUMP_NO_HAND");
        public static final int JUMP_RIGHT_HAND = PlatformService.hashString("JUMP_RIGHT_HAND");
        /**
         * Three idle poses that sit outside the movement and hand scheme above.
         */
        public static final int PLAYER_IDLE = PlatformService.hashString("PLAYER_IDLE");
        public static final int PLAYER_ONE_IDLE = PlatformService.hashString("PLAYER_ONE_IDLE");
        public static final int PLAYER_TWO_IDLE = PlatformService.hashString("PLAYER_TWO_IDLE");
        public static final int RUN_BOTH_HANDS = PlatformService.hashString("RUN_BOTH_HANDS");
        public static final int RUN_LEFT_BOTH_HANDS = PlatformService.hashString("RUN_LEFT_BOTH_HANDS");
        public static final int RUN_LEFT_HAND = PlatformService.hashString("RUN_LEFT_HAND");
        public static final int RUN_LEFT_LEFT_HAND = PlatformService.hashString("RUN_LEFT_LEFT_HAND");
        public static final int RUN_LEFT_NO_HAND = PlatformService.hashString("RUN_LEFT_NO_HAND");
        public static final int RUN_LEFT_RIGHT_HAND = PlatformService.hashString("RUN_LEFT_RIGHT_HAND");
        public static final int RUN_NO_HAND = PlatformService.hashString("RUN_NO_HAND");
        public static final int RUN_RIGHT_BOTH_HANDS = PlatformService.hashString("RUN_RIGHT_BOTH_HANDS");
        public static final int RUN_RIGHT_HAND = PlatformService.hashString("RUN_RIGHT_HAND");
        public static final int RUN_RIGHT_LEFT_HAND = PlatformService.hashString("RUN_RIGHT_LEFT_HAND");
        public static final int RUN_RIGHT_NO_HAND = PlatformService.hashString("RUN_RIGHT_NO_HAND");
        public static final int RUN_RIGHT_RIGHT_HAND = PlatformService.hashString("RUN_RIGHT_RIGHT_HAND");
        public static final int RUN_STOP_BOTH_HANDS = PlatformService.hashString("RUN_STOP_BOTH_HANDS");
        public static final int RUN_STOP_LEFT_HAND = PlatformService.hashString("RUN_STOP_LEFT_HAND");
        public static final int RUN_STOP_NO_HAND = PlatformService.hashString("RUN_STOP_NO_HAND");
        public static final int RUN_STOP_RIGHT_HAND = PlatformService.hashString("RUN_STOP_RIGHT_HAND");
        public static final int TURN_LEFT_BOTH_HANDS = PlatformService.hashString("TURN_LEFT_BOTH_HANDS");
        public static final int TURN_LEFT_LEFT_HAND = PlatformService.hashString("TURN_LEFT_LEFT_HAND");
        public static final int TURN_LEFT_NO_HAND = PlatformService.hashString("TURN_LEFT_NO_HAND");
        public static final int TURN_LEFT_RIGHT_HAND = PlatformService.hashString("TURN_LEFT_RIGHT_HAND");
        public static final int TURN_RIGHT_BOTH_HANDS = PlatformService.hashString("TURN_RIGHT_BOTH_HANDS");
        public static final int TURN_RIGHT_LEFT_HAND = PlatformService.hashString("TURN_RIGHT_LEFT_HAND");
        public static final int TURN_RIGHT_NO_HAND = PlatformService.hashString("TURN_RIGHT_NO_HAND");
        public static final int TURN_RIGHT_RIGHT_HAND = PlatformService.hashString("TURN_RIGHT_RIGHT_HAND");
    }

    /**
     * Where an HP bar is drawn: on one of the two HUD sides, over the entity, or in one of two
     * views.
     */
    public static class SHOW_HP_BAR {
        public static final int HUD_LEFT = PlatformService.hashString("HUD_LEFT");
        public static final int HUD_RIGHT = PlatformService.hashString("HUD_RIGHT");
        public static final int ON_ENTITY = PlatformService.hashString("ON_ENTITY");
        public static final int VIEW_1 = PlatformService.hashString("VIEW_1");
        public static final int VIEW_2 = PlatformService.hashString("VIEW_2");
    }

    /**
     * Sound ids are hashes in the same way as the animation ids, so an id matches only a sound
     * looked up by the same name.
     */
    public static class SOUND {
        public static final int LEVEL_CLEAR = PlatformService.hashString("LEVEL_CLEAR");
        public static final int SCORE_TICK = PlatformService.hashString("SCORE_TICK");
        public static final int VICTORY = PlatformService.hashString("VICTORY");
    }

    /**
     * Music, sound and vibration each have an on and an off animation; the rest are single menu
     * actions.
     */
    public static class pauseAnimConstants {
        public static final int idleAnim = PlatformService.hashString("idleAnim");
        public static final int introAnim = PlatformService.hashString("introAnim");
        public static final int musicOffAnim = PlatformService.hashString("musicOffAnim");
        public static final int musicOnAnim = PlatformService.hashString("musicOnAnim");
        public static final int quitAnim = PlatformService.hashString("quitAnim");
        public static final int restartAnim = PlatformService.hashString("restartAnim");
        public static final int resumeAnim = PlatformService.hashString("resumeAnim");
        public static final int skipIntroAnim = PlatformService.hashString("skipIntroAnim");
        public static final int soundOffAnim = PlatformService.hashString("soundOffAnim");
        public static final int soundOnAnim = PlatformService.hashString("soundOnAnim");
        public static final int vibrationOffAnim = PlatformService.hashString("vibrationOffAnim");
        public static final int vibrationOnAnim = PlatformService.hashString("vibrationOnAnim");
    }

    // The shooter's enemy kinds; no enemy of the shipped data is of these kinds.
    public static boolean isBoss(int id) {
        // The id is never read, so every enemy counts as not a boss; each of the kind tests below
        // behaves the same way.
        return false;
    }

    public static boolean isMiniBoss(int id) {
        return false;
    }

    public static boolean isCarrier(int id) {
        return false;
    }

    public static boolean isFlying(int id) {
        return false;
    }

    public static boolean isStationary(int id) {
        return false;
    }

    /**
     * With both parent tests false, no enemy is treated as attached to or detachable from a
     * parent.
     */
    public static boolean isAttachedParent(int id) {
        return false;
    }

    public static boolean isDetachableParent(int id) {
        return false;
    }

    /**
     * One shared instance, created when Constants is initialised; its three maps start empty.
     */
    public static final ViewSettings GUI_VIEW_INITIAL_SETTINGS = new ViewSettings();

    /**
     * Initial settings text of the old GUI views, keyed by view id; views with no entry get null.
     */
    public static class ViewSettings {
        /**
         * Backs get; buttonSettings and screenSettings back the other two getters, and all three
         * use the same view-id keys.
         */
        public DictionaryKeyValue<Integer, String> settings = new DictionaryKeyValue<Integer, String>();
        public DictionaryKeyValue<Integer, String> buttonSettings = new DictionaryKeyValue<Integer, String>();
        public DictionaryKeyValue<Integer, String> screenSettings = new DictionaryKeyValue<Integer, String>();

        public String get(int viewId) {
            // viewId is boxed to an Integer for the lookup, matching the map's key type.
            return settings.get(viewId);
        }

        public String getButtonSettings(int viewId) {
            return buttonSettings.get(viewId);
        }

        public String getScreenSettings(int viewId) {
            return screenSettings.get(viewId);
        }
    }
}
