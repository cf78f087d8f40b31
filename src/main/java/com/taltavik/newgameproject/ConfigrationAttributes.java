/*
 * Loads one key-value file through LoadResources and copies each value it recognises into a typed
 * public field; fields for absent keys keep their defaults. Each key is parsed with the matching
 * Java parser, so a malformed number throws NumberFormatException out of the constructor. Boolean
 * keys read as true only for the text true, in any case. The raw map stays in attributes until
 * release, which drops it and the hp multiplier array unless locked is set.
 */
package com.taltavik.newgameproject;

import com.taltavik.gamemanager.Utility;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.LoadResources;
import com.taltavik.platform.PlatformService;

/**
 * Reads configuration attributes from a key-value file.
 *
 */
public class ConfigrationAttributes {

    /**
     * Stays 0 unless the file names a bulletImpact, in which case it holds that name's hash.
     */
    public int bulletImpactId=0;
    public float rangeCenterOffset;
    /**
     * When true, release returns without clearing anything.
     */
    public  boolean locked;

    public ConfigrationAttributes(String filePath) {

        // Defaults are set before the file is read so that the key checks below can overwrite
        // them.
        rangeCenterOffset = 100;
        locked = false;
        // Every read below goes through this map, so it must be assigned before any key is
        // checked.
        attributes = LoadResources.loadKeyValues(filePath);

        // Pattern for each key: containsKey is tested first, so a missing key never reaches the
        // parser and the field keeps its value, e.g. 0 for hp when HP is absent. The stored value
        // is cast to String before parsing.
        if (attributes.containsKey("HP")) this.hp = Float.parseFloat((String) attributes.get("HP"));
        // Parsed as a list of floats by Utility.parseFloatList, not as a single value.
        if (attributes.containsKey("hp_multipliers")) this.hpMultipliers = Utility.parseFloatList((String) attributes.get("hp_multipliers"));
        if (attributes.containsKey("attackSpeedTimer")) this.attackSpeedTimer = Float.parseFloat((String) attributes.get("attackSpeedTimer"));
        if (attributes.containsKey("timeBetweenEnemySpawn")) this.timeBetweenEnemySpawn = Float.parseFloat((String) attributes.get("timeBetweenEnemySpawn"));
        // Integer.parseInt takes only whole numbers; a value such as 2.5 throws
        // NumberFormatException.
        if (attributes.containsKey("bombPlantLoop")) this.bombPlantLoop = Integer.parseInt((String) attributes.get("bombPlantLoop"));
        if (attributes.containsKey("shootSpeed")) this.shootSpeed = Float.parseFloat((String) attributes.get("shootSpeed"));
        if (attributes.containsKey("changeDirectionTimer")) this.changeDirectionTimer = Float.parseFloat((String) attributes.get("changeDirectionTimer"));
        if (attributes.containsKey("configInitialMoveStraightTime")) this.configInitialMoveStraightTime = Float.parseFloat((String) attributes.get("configInitialMoveStraightTime"));
        if (attributes.containsKey("damage")) this.damage = Float.parseFloat((String) attributes.get("damage"));
        if (attributes.containsKey("damageMultiplier")) this.damageMultiplier = Float.parseFloat((String) attributes.get("damageMultiplier"));
        // Without a scale key this stays 0; no other default is set for it here.
        if (attributes.containsKey("scale")) this.scale = Float.parseFloat((String) attributes.get("scale"));
        if (attributes.containsKey("maxEnemySpawned")) this.maxEnemySpawned = Integer.parseInt((String) attributes.get("maxEnemySpawned"));
        if (attributes.containsKey("explosionScale")) this.explosionScale = Float.parseFloat((String) attributes.get("explosionScale"));
        // Parsed as a long to match the long field.
        if (attributes.containsKey("destroyTime")) this.destroyTime = Long.parseLong((String) attributes.get("destroyTime"));
        if (attributes.containsKey("speed")) this.speed = Float.parseFloat((String) attributes.get("speed"));
        if (attributes.containsKey("chargedSpeed")) this.chargedSpeed = Float.parseFloat((String) attributes.get("chargedSpeed"));
        if (attributes.containsKey("gravity")) this.gravity = Float.parseFloat((String) attributes.get("gravity"));
        if (attributes.containsKey("maxDownwardVelocity")) this.maxDownwardVelocity = Float.parseFloat((String) attributes.get("maxDownwardVelocity"));
        if (attributes.containsKey("range")) this.range = Float.parseFloat((String) attributes.get("range"));
        // A file value replaces the 100 set above; with no key, the 100 remains.
        if (attributes.containsKey("rangeCenterOffset")) this.rangeCenterOffset = Float.parseFloat((String) attributes.get("rangeCenterOffset"));
        if (attributes.containsKey("rangeY")) this.rangeY = Float.parseFloat((String) attributes.get("rangeY"));
        if (attributes.containsKey("dieVelocityX")) this.dieVelocityX = Float.parseFloat((String) attributes.get("dieVelocityX"));
        if (attributes.containsKey("dieVelocityY")) this.dieVelocityY = Float.parseFloat((String) attributes.get("dieVelocityY"));
        if (attributes.containsKey("dieBlinkTime")) this.dieBlinkTime = Float.parseFloat((String) attributes.get("dieBlinkTime"));
        // Boolean.parseBoolean never throws: True or TRUE give true, and any other text, including
        // yes, gives false.
        if (attributes.containsKey("facePlayer")) this.facePlayer = Boolean.parseBoolean((String) attributes.get("facePlayer"));
        if (attributes.containsKey("hpShield")) this.hpShield = Float.parseFloat((String) attributes.get("hpShield"));
        if (attributes.containsKey("radius")) this.radius = Float.parseFloat((String) attributes.get("radius"));
        if (attributes.containsKey("angularVelocity")) this.angularVelocity = Float.parseFloat((String) attributes.get("angularVelocity"));
        if (attributes.containsKey("playerChaserAngularVelocity")) this.playerChaserAngularVelocity = Float.parseFloat((String) attributes.get("playerChaserAngularVelocity"));
        if (attributes.containsKey("criticalAngularVelocity")) this.criticalAngularVelocity = Float.parseFloat((String) attributes.get("criticalAngularVelocity"));
        if (attributes.containsKey("isLoop")) this.isLoop = Boolean.parseBoolean((String) attributes.get("isLoop"));
        if (attributes.containsKey("isSequence")) this.isSequence = Boolean.parseBoolean((String) attributes.get("isSequence"));
        // The interval, attachment and range-distance values are kept as raw strings and are not
        // parsed here.
        if (attributes.containsKey("intervalBetweenTwoObjects")) this.intervalBetweenTwoObjects = (String) attributes.get("intervalBetweenTwoObjects");
        if (attributes.containsKey("intervalBetweenTwoWaves")) this.intervalBetweenTwoWaves = (String) attributes.get("intervalBetweenTwoWaves");
        if (attributes.containsKey("powerUpAttachnment")) this.powerUpAttachnment = (String) attributes.get("powerUpAttachnment");
        if (attributes.containsKey("rangeDistance")) this.rangeDistance = (String) attributes.get("rangeDistance");
        if (attributes.containsKey("restTimer")) this.restTimer = Float.parseFloat((String) attributes.get("restTimer"));
        if (attributes.containsKey("hurtVelocityX")) this.hurtVelocityX = Float.parseFloat((String) attributes.get("hurtVelocityX"));
        if (attributes.containsKey("keepRunning")) this.keepRunning = Boolean.parseBoolean((String) attributes.get("keepRunning"));
        if (attributes.containsKey("immuneTimer")) this.immuneTimer = Float.parseFloat((String) attributes.get("immuneTimer"));
        if ( attributes.containsKey("clipSize")) this.clipSize = Integer.parseInt((String) attributes.get("clipSize"));
        if ( attributes.containsKey("fireRate")) this.fireRate = Float.parseFloat((String) attributes.get("fireRate"));
        // criticalChance, acidicBodyDamage and bulletDamage are float fields filled by
        // Integer.parseInt. The file must give whole numbers such as 25, which are widened to
        // 25.0.
        if ( attributes.containsKey("criticalChance")) this.criticalChance = Integer.parseInt((String) attributes.get("criticalChance"));
        if ( attributes.containsKey("criticalDamage")) this.criticalDamage = Float.parseFloat((String) attributes.get("criticalDamage"));
        if ( attributes.containsKey("removeTimer")) this.removeTimer = Float.parseFloat((String) attributes.get("removeTimer"));
        if ( attributes.containsKey("breakTimer")) this.breakTimer = Float.parseFloat((String) attributes.get("breakTimer"));
        if ( attributes.containsKey("standLoop")) this.standLoop = Integer.parseInt((String) attributes.get("standLoop"));
        if ( attributes.containsKey("attackLoop")) this.attackLoop = Integer.parseInt((String) attributes.get("attackLoop"));
        if ( attributes.containsKey("timeInterval")) this.timeInterval = Float.parseFloat((String) attributes.get("timeInterval"));
        if ( attributes.containsKey("count")) this.count = Integer.parseInt((String) attributes.get("count"));
        if ( attributes.containsKey("jumpSpeed")) this.jumpSpeed = Float.parseFloat((String) attributes.get("jumpSpeed"));
        if ( attributes.containsKey("jumpHeight")) this.jumpHeight = Float.parseFloat((String) attributes.get("jumpHeight"));
        if ( attributes.containsKey("botJumpHeight")) this.botJumpHeight = Float.parseFloat((String) attributes.get("botJumpHeight"));
        if ( attributes.containsKey("isRandomSpawn")) this.isRandomSpawn = Boolean.parseBoolean((String) attributes.get("isRandomSpawn"));
        if ( attributes.containsKey("acidicBodyDamage")) this.acidicBodyDamage = Integer.parseInt((String) attributes.get("acidicBodyDamage"));
        if ( attributes.containsKey("bulletDamage")) this.bulletDamage = Integer.parseInt((String) attributes.get("bulletDamage"));
        if ( attributes.containsKey("isDestroyable")) this.isDestroyable = Boolean.parseBoolean((String) attributes.get("isDestroyable"));
        if ( attributes.containsKey("bulletLifeTimer")) this.bulletLifeTimer = Float.parseFloat((String) attributes.get("bulletLifeTimer"));
        // The impact name is kept only as its PlatformService hash, not as text.
        if ( attributes.containsKey("bulletImpact")) this.bulletImpactId = PlatformService.hashString((String) attributes.get("bulletImpact"));
        if ( attributes.containsKey("randomBlasts")) this.randomBlasts = (String) attributes.get("randomBlasts");
        if ( attributes.containsKey("bigBlast")) this.bigBlast = (String) attributes.get("bigBlast");
        if ( attributes.containsKey("dieBlastTime")) this.dieBlastTime = Float.parseFloat((String) attributes.get("dieBlastTime"));
        // The grenade path type stays a raw string, while its speed and gravity are parsed as
        // floats.
        if ( attributes.containsKey("grenadePathType")) this.grenadePathType = (String) attributes.get("grenadePathType");
        if ( attributes.containsKey("grenadeSpeed")) this.grenadeSpeed = Float.parseFloat((String) attributes.get("grenadeSpeed"));
        if ( attributes.containsKey("grenadeGravity")) this.grenadeGravity = Float.parseFloat((String) attributes.get("grenadeGravity"));
        // Unlike the other fields, bulletSpeed is always assigned: getOrDefault supplies "0" when
        // the key is missing, which gives 0.0.
        bulletSpeed = Float.parseFloat((String) attributes.getOrDefault("bulletSpeed", "0"));

    }

    public void release()
    {
        // A locked instance keeps its map and multipliers. Otherwise both references are dropped,
        // while every other parsed field stays readable.
        if(locked)
            return;
        this.attributes =null;
        this.hpMultipliers = null;
        locked = false;
    }

    /**
     * Raw key-value map from the file, kept after parsing until release sets it to null.
     */
    public DictionaryKeyValue attributes;
    public float hp;
    /**
     * One float per entry of hp_multipliers; null when the key is absent or after release.
     */
    public float[] hpMultipliers;
    public float attackSpeedTimer;
    public float timeBetweenEnemySpawn;
    public int bombPlantLoop;
    public float shootSpeed;
    public float changeDirectionTimer;
    public float configInitialMoveStraightTime;
    public float damage;
    public float damageMultiplier;
    public float scale;
    public int maxEnemySpawned;
    public float explosionScale;
    /**
     * Held as a long, so the file value must be an integer within the long range.
     */
    public long destroyTime;
    public float speed;
    public float chargedSpeed;
    public float gravity;
    public float maxDownwardVelocity;
    public float range;
    public float rangeY;
    public float dieVelocityX;
    public float dieVelocityY;
    public float dieBlinkTime;
    public boolean facePlayer;
    public float hpShield;
    public float radius;
    public float angularVelocity;
    public float playerChaserAngularVelocity;
    public float criticalAngularVelocity;
    public boolean isLoop;
    public boolean isSequence;
    public String intervalBetweenTwoObjects;
    public String intervalBetweenTwoWaves;
    public String powerUpAttachnment;
    public String rangeDistance;
    public float restTimer;
    public float hurtVelocityX;
    public boolean keepRunning;
    public  float immuneTimer;
    public int clipSize;
    public float fireRate;
    public float criticalChance;
    public float criticalDamage;
    public float removeTimer;
    public float breakTimer;

    public int standLoop;
    public int attackLoop;
    public float timeInterval;
    public int count ;
    public float jumpSpeed;
    public float jumpHeight;
    public float botJumpHeight;
    public boolean isRandomSpawn;
    public float acidicBodyDamage;
    public float bulletDamage;
    public boolean isDestroyable;
    public float bulletLifeTimer;
    public String randomBlasts;
    public String bigBlast;
    public float dieBlastTime;
    public String grenadePathType;
    public float grenadeSpeed;
    public float grenadeGravity;
    public float bulletSpeed;
    public boolean isActive;

}
