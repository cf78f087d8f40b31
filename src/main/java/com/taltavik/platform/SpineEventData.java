/*
 * Turns the pieces of an animation event string into SpineEventData records describing a sound to
 * play or stop, an effect to spawn or stop, or a slow-motion start. Parsing has side effects:
 * sounds are loaded through SoundManager and timeline effects through ParticleEffectManager. Sound
 * ids are hashes of normalized .ogg paths, so stop records match the ids of play records for the
 * same path. Parsers print exceptions and return null or a partly filled record rather than throw,
 * except for parseStopSound's path handling.
 */
package com.taltavik.platform;

import com.esotericsoftware.spine.Animation;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.particleEngine.ParticleEffectManager;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.SpriteVFX;
import com.taltavik.newgameproject.VFXData;

public class SpineEventData {
    public Type type;
    public Command command;

    //sound
    public int[] soundIds;
    public float volume;
    public float pitch;
    public int loopCount;
    public boolean randomOnce;

    //vfx
    public VFXData vfxData;
    /**
     * Signed draw-order offset from a drawOrder token; 1 when absent or when drawOrderSlot is
     * given.
     */
    public int drawOrder;
    public String vfxName;
    public String drawOrderSlot;
    public String attachName;
    public boolean boneBound;
    /**
     * Bone index from the sixth field; stays 0 when that field is a rotation keyword.
     */
    public int boneIndex;
    public boolean boneRotation;
    public boolean boneFlip;
    /**
     * Hash of the seventh field, or -1 when absent.
     */
    public int spawnSoundId;

    // Slow motion
    public float slowMotionScale;
    public float slowMotionDuration;
    public float slowMotionFadeTime;

    /**
     * Returns true only when a named timeline effect fails to load, which makes parseVfx return
     * null; other types load nothing and return false.
     */
    public static boolean ensureParticleEffect(String[] parts, String mEntityName, Animation animation, String data) {
        if (parts[0].contains("timelineFX")) {
            // parts[1] must be "group/name": "fire/burst" loads
            // Images/GameObjects/particleEffects/fire/burst/. Without a slash the next index
            // throws, caught only by parseVfx.
            String[] timelineParts = parts[1].split("/");
            String effectGroup = timelineParts[0];
            String effectName = timelineParts[1];
            String path = "Images/GameObjects/particleEffects/" + effectGroup + '/' + effectName + '/';
            try {
                ParticleEffectManager.getInstance().loadEffect(path);
            } catch (RuntimeException e) {
                try {
                    Debug.print("Effect Missing: " + effectGroup + '/' + effectName + " From  " + (mEntityName != null ? mEntityName : data)
                        + ", anim: " + animation, (short) 4);
                } catch (Exception ignored) {
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Scale, duration and an optional fade defaulting to 0.2: {"0.3", "1.5"} gives 0.3, 1.5 and
     * 0.2. A bad number leaves a record whose later fields are 0.
     */
    public static SpineEventData parseSlowMotion(String string[]) {
        SpineEventData spineEventData = null;
        try {
            spineEventData = new SpineEventData();
            spineEventData.command = Command.START_SLOW_MOTION;
            spineEventData.type = Type.SLOW_MOTION;
            spineEventData.slowMotionScale = Float.parseFloat(string[0]);
            spineEventData.slowMotionDuration
                    = Float.parseFloat(string[1]);
            spineEventData.slowMotionFadeTime = string.length > 2 ? Float.parseFloat(string[2]) : 0.2f;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return spineEventData;
    }

    /**
     * Fields: [0] path, [1] loop count (default 1), [3] volume (default 1.0), [4] "randomOnce",
     * [5] pitch (default 1.0); [2] is not read. The record is built only after all parsing
     * succeeds, so any exception returns null.
     */
    public static SpineEventData parseSound(String[] inputString, String data, Animation animation) {
        SpineEventData soundData = null;
        try {
            String string = inputString[0].trim();
            if (string.equals("")) {
                return null;
            }
            int[] randomSoundIds;
            int loopCount;
            // Normalization matches parseStopSound so both produce the same hashed ids.
            string = string.replace(" ", "_");
            string = string.replace('\\', '/');
            // The name runs from after the last slash to the first dot: "sfx\Big Hit.ogg" becomes
            // "sfx/Big_Hit.ogg", giving name "Big_Hit" and base "sfx/".
            int i = string.lastIndexOf("/");
            int j = string.indexOf(".");
            String soundName = null;
            try {
                soundName = string.substring(i + 1, j);
            } catch (Exception e) {
                if (!Game.isVideoRewardShown) e.printStackTrace();
            }
            String[] randomSoundNames = Utility.parseRangeOrList(soundName);
            randomSoundIds = new int[randomSoundNames.length];

            String basePath = string.substring(0, i + 1);
            // Each expanded name is loaded under the hash of its full .ogg path, and the record
            // keeps those hashes.
            for (i = 0; i < randomSoundNames.length; i++) {

                String soundPath = basePath + randomSoundNames[i] + ".ogg";
                int soundId = PlatformService.hashString(soundPath);
                Debug.print("Loading Sound : " + soundPath + " from " + data + ", anim: " + animation);
                SoundManager.loadSound(soundId, soundPath);

                randomSoundIds[i] = soundId;
            }

            if (inputString.length <= 1) {
                loopCount = 1;
            } else {
                loopCount = Integer.parseInt(inputString[1].trim());
            }
            float volume = (inputString.length > 3 ? Float.parseFloat(inputString[3]) : 1.0f);
            float pitch = 1.0f;
            boolean randomOnce = false;
            if (inputString.length > 4) {
                randomOnce = inputString[4].equals("randomOnce");
            }
            if (inputString.length > 5) {
                pitch = Float.parseFloat(inputString[5]);
            }


            soundData = new SpineEventData();
            soundData.type = Type.SOUND;
            soundData.command = Command.PLAY_SOUND;
            soundData.randomOnce = randomOnce;
            soundData.pitch = pitch;
            soundData.volume = volume;
            soundData.loopCount = loopCount;
            soundData.soundIds = randomSoundIds;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return soundData;
    }

    /**
     * Normalization and splitting happen outside the try, so a malformed path throws to the
     * caller; only ids are computed, nothing is loaded.
     */
    public static SpineEventData parseStopSound(String soundPath) {
        soundPath = soundPath.replace(" ", "_");
        soundPath = soundPath.replace('\\', '/');

        int i = soundPath.lastIndexOf("/");
        int j = soundPath.indexOf(".");

        String soundName = soundPath.substring(i + 1, j);
        String basePath = soundPath.substring(0, i + 1);

        String[] randomSoundNames = Utility.parseRangeOrList(soundName);
        int[] randomSoundIds = new int[randomSoundNames.length];

        SpineEventData soundData = null;
        try {
            soundData = new SpineEventData();
            soundData.type = Type.SOUND;
            soundData.command = Command.STOP_SOUND;
            for (i = 0; i < randomSoundNames.length; i++) {
                String s = basePath + randomSoundNames[i] + ".ogg";
                randomSoundIds[i] = PlatformService.hashString(s);
            }

            soundData.soundIds = randomSoundIds;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return soundData;
    }

    /**
     * Fields: [0] type, [1] name, [2] attach point, then optional draw order, loop count, bone
     * binding and spawn sound path. Any parse error returns null.
     */
    public static SpineEventData parseVfx(String[] inputString, String string, Animation animation, String data) {

        try {
            SpineEventData vfxData = new SpineEventData();
            vfxData.type = Type.VFX;
            vfxData.command = Command.SPAWN_VFX;

            int drawOrder = 1;
            String drawOderSlot = null;
            int loopCount = 1;
            boolean boneBound = false;
            boolean boneRotation = false;
            boolean boneFlip = false;
            int boneIndex = 0;
            int spawnSoundId = -1;

            String type = inputString[0];
            String vfxName = inputString[1];
            String attachName = inputString[2];

            if (inputString.length > 3) {
                String forwardUpdate = inputString[3];
                // "drawOrderSlot+" is 14 characters, so "drawOrderSlot+weapon" yields slot
                // "weapon" with drawOrder 1.
                if (forwardUpdate.contains("drawOrderSlot+")) {
                    drawOrder = 1;
                    drawOderSlot = forwardUpdate.substring(14);
                } else {
                    // Otherwise the first 9 characters are skipped and the sign comes from the
                    // next one, anything but '+' counting as negative: "drawOrder+2" gives 2,
                    // "drawOrder-3" gives -3.
                    drawOrder = forwardUpdate.substring(9).equals("+1") ? 1 : -1;
                    if (forwardUpdate.substring(9).equals("-1")) {
                        drawOrder = -1;
                    } else {
                        int sign = -1;
                        if (forwardUpdate.substring(9).charAt(0) == '+') {
                            sign = 1;
                        }
                        drawOrder = sign * Integer.parseInt(forwardUpdate.substring(9).substring(1, forwardUpdate.substring(9).length()));
                    }
                }
            }
            if (inputString.length > 4) {
                loopCount = Integer.parseInt(inputString[4]);
            }

            if (inputString.length > 5) {
                // A rotation keyword binds with bone rotation, plus flip for "boneRotationFlip";
                // any other value must be an integer bone index.
                if (inputString[5].equals("boneRotation")) {
                    boneRotation = true;
                    boneBound = true;
                } else if (inputString[5].equals("boneRotationFlip")) {
                    boneRotation = true;
                    boneFlip = true;
                    boneBound = true;
                } else {
                    boneBound = true;
                    boneIndex = Integer.parseInt(inputString[5]);
                }
            }
            if (inputString.length > 6) {
                spawnSoundId = PlatformService.hashString(inputString[6]);
            }

            // second argument of createFromName is the vfx kind
            if (type.contains("timelineFX")) {
                // A timeline effect that fails to load drops the whole event.
                if (ensureParticleEffect(inputString, string, animation, data)) {
                    return null;
                }
                vfxData.vfxData = VFXData.createFromName(vfxName, 3);
            } else {
                // Case-sensitive substring tests taken in order; an unmatched type gets kind 1.
                if (type.contains("trailSprite")) {
                    vfxData.vfxData = VFXData.createFromName(vfxName, 5);
                } else if (type.contains("additiveSpine")) {
                    vfxData.vfxData = VFXData.createFromName(vfxName, 2);
                } else if (type.contains("sprite")) {
                    // Sprite effects load their frame first, and the record stores the normalized
                    // name.
                    SpriteVFX.loadSpriteFrame(vfxName);
                    vfxName = Utility.normalizePath(vfxName);
                    vfxData.vfxData = VFXData.createFromName(vfxName, 4);
                } else {
                    vfxData.vfxData = VFXData.createFromName(vfxName, 1);
                }
            }

            vfxData.attachName = attachName;
            vfxData.loopCount = loopCount;
            vfxData.drawOrder = drawOrder;
            vfxData.drawOrderSlot = drawOderSlot;
            vfxData.vfxName = vfxName;
            vfxData.boneIndex = boneIndex;
            vfxData.boneRotation = boneRotation;
            vfxData.boneFlip = boneFlip;
            vfxData.boneBound = boneBound;
            vfxData.spawnSoundId = spawnSoundId;

            return vfxData;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Takes the effect name from [1] and attach point from [2]; when the array is too short the
     * exception is printed and the unread names stay null.
     */
    public static SpineEventData parseStopVfx(String[] string) {
        SpineEventData skeletonEventData = null;
        try {
            skeletonEventData = new SpineEventData();
            skeletonEventData.command = Command.STOP_VFX;
            skeletonEventData.type = Type.VFX;
            skeletonEventData.vfxName = string[1];
            skeletonEventData.attachName = string[2];
        } catch (Exception e) {
            e.printStackTrace();
        }
        return skeletonEventData;

    }

    public enum Type {
        SOUND,
        VFX,
        SLOW_MOTION;

        /**
         * Returns a new array on each call in declaration order, so callers may change it freely.
         */
        public static Type[] all() {
            return new Type[]{
                    SOUND,
                    VFX,
                    SLOW_MOTION
            };
        }
    }

    public enum Command {
        PLAY_SOUND,
        STOP_SOUND,
        SPAWN_VFX,
        STOP_VFX,
        START_SLOW_MOTION;

        /**
         * Like Type.all, a fresh array in declaration order on each call.
         */
        public static Command[] all() {
            return new Command[]{
                    PLAY_SOUND,
                    STOP_SOUND,
                    SPAWN_VFX,
                    STOP_VFX,
                    START_SLOW_MOTION
            };
        }
    }
}
