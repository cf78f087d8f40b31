/*
 * Base behaviour for every enemy object: the constructor reads map attributes and builds timers,
 * ranges, blood and blast effects, and a separate shake skeleton, then update() runs once per
 * frame. Each frame applies any state requested earlier, does one-time spawn setup, turns the aim
 * bone, and passes control to exactly one of four paths: carrier child, parachute, entry jump or
 * roll, or the subclass's updateEnemy. After that it ticks the shared timers. Damage goes through
 * takeDamage and applyDamage, which either show hurt feedback or call handleHitState to pick a
 * death or hit state through requestState. requestState only records the state ID; the change
 * happens at the start of the next update(), so subclasses must fill states with every ID they may
 * request. The nested Range class tests whether a point lies inside a radius and between two edge
 * directions, mirrored when the enemy faces left, and clamps aim angles to the shooting cone.
 */
package com.taltavik.newgameproject.enemies;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Skin;
import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.attachments.Attachment;
import com.taltavik.GameMode;
import com.taltavik.debug.Debug;
import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.debug.GameError;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.NumberPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.TimelineFXAnimation;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.gamemanager.permanence.BloodSplatter;
import com.taltavik.newgameproject.AchievementsStorageClass;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Coin;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.DieExplosions;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.ExplosionFrame;
import com.taltavik.newgameproject.FireBurn;
import com.taltavik.newgameproject.FormationBlasts;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.Parachute;
import com.taltavik.newgameproject.ParticleFX;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.SimpleObject;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.VFXData;
import com.taltavik.newgameproject.Wave;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.newgameproject.bullets.enemybullets.CustomBullet;
import com.taltavik.newgameproject.hud.HUDManager;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public abstract class Enemy extends GameObject {
    /**
     * Radius of sightRange, twice the world width, so the sight test is limited by angle rather
     * than distance in practice.
     */
    public static final float RANGE_RADIUS = GameManager.worldWidth * 2;
    /**
     * Set on tintColor by onHurt and replaced with white by updateTimers when shootCooldown
     * expires.
     */
    public static final Color HURT_TINT = new Color(0.7f, 0.0f, 0.0f, 1.0f);
    /**
     * Static, so one setting applies to every enemy; handleDeath reads it to choose between
     * starting the corpse deathTimer and removing the enemy at once.
     */
    public static boolean keepCorpses = true;

	/**
	 * Bone named "shake" in the shake skeleton built in the constructor, not in the enemy's own
	 * animation skeleton.
	 */
	public final Bone shakeBone;
	public final VFXData blastVfx;
	public VFXData fatBloodVfx;
	public VFXData bigBloodVfx;
	public VFXData smallBloodVfx;
	/**
	 * Read in readAttributes with a default of 0; scoreForHit multiplies maxHP by it, so with 0
	 * only the per-source minimums in scoreForHit can give a non-zero score.
	 */
	public float timeConversionMultiplier;
	/**
	 * Full cone width in degrees; readAttributes reads a half-angle from the map and doubles it,
	 * so with no attribute the default string "45.0" gives back 90.
	 */
	public float rangeAngle = 90.0f;
	public boolean isTurning = false;
	public float turnSpeed = 0.0f;
	public int enemyType = -1;
	/**
	 * Blend fraction passed to lerpAngle in updateBoneRotation each frame.
	 */
	public float turnLerp = 0.8f;
    /**
     * Local position of targetBone saved before a shake animation starts; it is written back when
     * the shake finishes or when a new hit retargets another bone, so offsets do not pile up.
     */
    public float savedBoneX;
    public float savedBoneY;

	public NumberPool powerUps;
	/**
	 * Power-up names from the comma-separated powerUpList attribute; one name is drawn each time
	 * powerUpTimer fires.
	 */
	public NumberPool<String> powerUpPool;

	public Player player;

    public BulletData bulletData;

    public Range sightRange;
    public boolean isDancing;

    public Timer powerUpTimer;
    public Bone aimBone;
    public Bone bodyBone;
    public Bone headBone;
    public Bone pelvisBone;
    public Bone scaleBone;
    public Bone launcherBone;

    public EnemyState previousState;
	public boolean shakeCameraOnDie;
    public float powerUpFlySpeed;
    public boolean powerUpMoveInScreen;
    /**
     * Only one of powerUpRangeY and powerUpRangeX is set by readPowerUps, and spawnPowerUp chooses
     * its branch by whether powerUpRangeX is null; both hold fractions of the camera size.
     */
    public float[] powerUpRangeY;
    public float[] powerUpRangeX;

    public int knifeAnimation;
	public int rocketAnimation;
	public int heavyAnimation;
	public int pistolAnimation;
	public int shieldAnimation;
	public int knifeShieldAnimation;
	public int chaserAnimation;

    public boolean applyRotation;
    /**
     * Defaults to true; when set, takeDamage tells the parent wave about the death through
     * notifyWaveRemoved.
     */
    public boolean removeFromWaveOnDie;
	public FormationBlasts formationBlasts;

	public FireBurn fireBurn;

	public SpineSkeleton skeleton;

	public boolean isDisposed = false;

	public static void setKeepCorpses(boolean enabled) {
		keepCorpses = enabled;
	}

    public DieExplosions dieExplosions;
    public ExplosionFrame explosionFrame;
    public VFX effectVfx;

	public boolean needsInit;

	public boolean needsSpawnSetup;

	/**
	 * -999 means no request; requestState stores an ID here and applyPendingState applies it and
	 * resets the sentinel at the start of the next update.
	 */
	public int pendingStateId = -999;
	public float aimSpeed = 2.0f;
	/**
	 * -1 lets placeOnSpawn pick a side at random, 0 keeps the map position, 1 places the enemy
	 * left of the camera and 2 right of it.
	 */
	public byte spawnSide;

	/**
	 * Runs for 0.032 s after a tinted hit; when it expires updateTimers restores white tint and
	 * starts hitCooldownTimer, and onHurt does nothing while either timer runs.
	 */
	public Timer shootCooldown;
	public Timer flashTimer;
	public Timer hitCooldownTimer;
	/**
	 * Each use in this class null-checks it; when present, paint blinks the body and
	 * updateDeathTimer removes the enemy when it fires.
	 */
	public Timer deathTimer;
	public Timer parentWaveTimer;

	public Color flashColor;

	public EnemyState state;

	/**
	 * State objects keyed by ID; requestState throws for any ID not present here.
	 */
	public DictionaryKeyValue<Integer, EnemyState> states;

	/**
	 * Kept in step with hpSwitchThresholds: the list holds thresholds in map order and this
	 * dictionary maps the same boxed Float to its switch.
	 */
	public DictionaryKeyValue<Float, Switch_v2> hpSwitches;
	public ArrayList<Float> hpSwitchThresholds;
	public Timer hurtTimer;
	public float speedMultiplier;
	/**
	 * When this object is destroyed the parent's childCount is decremented, and an event 618 sent
	 * by this parent kills this enemy.
	 */
	public Enemy parentEnemy;
	public int childCount;
	public Range aimRange;
	public float targetAngle;
	public float boneRotation;
	public float bulletAngle;

	public int sleepAnimation;
	public int dizzyAnimation;
	public int punchAnimation;
	public int hurtAnimation;
	public int knockbackAnimation;
	public int bounceAnimation;
	public ArrayList customBullets;

	public int parachuteAnimation;
	public int walkAnimation;
	public int runAnimation;
	public int jumpAnimation;
	public int jumpAirAnimation;
	public int landAnimation;
	public int deathAnimation;
	public int rollAnimation;
	public int reloadAnimation;
	public int hitAnimation;
	public int fallAnimation;
	public int stunAnimation;
	public int crouchAnimation;
	public int ladderAnimation;
	public int attackStartAnimation;
	public int attackAnimation;
	public int attackEndAnimation;
	public int aimAnimation;
	public int shootAnimation;
	public int dieAnimation;
	public int initialAnimation;
	public int initialLoop;

	public float damageDisplayValue;
	public boolean keepRunning;
	public int dieStateId;
	public int deathStateId;
	public int spawnState;
	public boolean removeWhenLanded;
	public Point lastPosition;
	/**
	 * HP that must be lost before hasLowHp returns true.
	 */
	public float maxHpLoss;
	/**
	 * 0 until read from the map: "jump" gives 1 and "roll" gives 2, both of which make
	 * isJumpingOrRolling true, and 3 marks the entry phase as over.
	 */
	public int entryState;
	public boolean isHuman;
	public boolean isAlerted;
	public boolean isSpawned;
	public boolean isDirectPlayerRide;
	public boolean parachuteLanded;
	public int playerRideId;
	public DictionaryKeyValue<Integer, Slot> impactSlots;
	public DictionaryKeyValue<Integer, Attachment> impactAttachments;
	public ArrayList<Bone> impactBones;
	public ArrayList<Bone> shakeBones;
	public Bone targetBone;
	/**
	 * True from playHitAnim until the shake animation completes, meaning targetBone is displaced
	 * and savedBoneX/Y must be restored.
	 */
	public boolean isBoneBlending;
	public Timer parachuteTimer;
	public boolean isDeathPending;
	/**
	 * Set when the player is out of range; playAttackOrLoop consumes it to choose the looping
	 * stand animation.
	 */
	public boolean pendingShot;
	public boolean isMelee;
	public Point previousVelocity;

	public Slot shadowSlot;
	public Attachment shadowAttachment;
	public Slot jetpackSlot;
	public Slot jetpack2Slot;
	public Slot jetMuzzleSlot;
	public Slot jetMuzzle2Slot;
	public Slot helmetSlot;
	public Attachment jetpackAttachment;
	public Attachment jetpack2Attachment;
	public Attachment jetMuzzleAttachment;
	public Attachment jetMuzzle2Attachment;
	public Attachment helmetAttachment;

	public float damageTextScale;
	public Timer damageTextTimer;
	public Point damageTextPosition;
	public String damageText;

	/**
	 * Map-derived flags are read before the timers and effects below are built; the order of the
	 * remaining steps does not depend on them except loadDefaultAnims, which uses isHuman and
	 * entryState.
	 */
	public Enemy(int objectID, EntityMapInfo mapInfo) {
		super(objectID, mapInfo);
		this.isEnemy = true;
		this.enemy = this;
		this.canPlayerRide = false;
		initFromMapInfo(mapInfo);
		this.bulletData = new BulletData();
		GameMode gameMode = LevelInfo.currentGameMode;
		if (gameMode != null && gameMode.modeId == 1002) {
		}
		// Sight cone from +90 to -90 degrees, the whole half-plane in front of the enemy.
		this.sightRange = new Range(RANGE_RADIUS, 90.0f, -90.0f, this);
		this.shootCooldown = new Timer(0.032f);
		// flashTimer lasts one frame and hitCooldownTimer two frames, converted to seconds by
		// Timer.framesToSeconds.
		this.flashTimer = new Timer(Timer.framesToSeconds(1.0f));
		this.hitCooldownTimer = new Timer(Timer.framesToSeconds(2.0f));

		loadDefaultAnims();

		this.flashColor = new Color(0.0f, 0.0f, 1.0f, 1.0f);
		this.hurtTimer = new Timer(0.5f);
		this.parentWaveTimer = new Timer(3.0f);
		this.speedMultiplier = 1.0f;
		this.needsInit = true;
		this.needsSpawnSetup = true;
		this.targetable = true;
		this.customBullets = new ArrayList<>();
		// Classifies the enemy from the name already set by the superclass constructor; the result
		// chooses blood effects and hurt sounds.
		setTypeFromName();

		damageTextPosition = new Point();
		damageTextTimer = new Timer(1.0f);

		// Separate shake skeleton; playHitAnim replays shake animations on it while the saved bone
		// offsets are kept on the enemy's own skeleton.
		skeleton = new SpineSkeleton(this, BitmapCacher.shakeSkeletonB);
		skeleton.setAnimation(Constants.SHAKE_LIGHT, 1);
		shakeBone = skeleton.skeleton.findBone("shake");
		blastVfx = VFXData.parse("timelineFX/blast_ground/small_bot");
		fatBloodVfx = VFXData.parse("timelineFX/blood/sideBlood_fatGuy");
		bigBloodVfx = VFXData.parse("timelineFX/blood/sideBlood_bigGuy");
		smallBloodVfx = VFXData.parse("timelineFX/blood/sideBlood_smallGuy");
	}

	private void resetFx() {
	}

	/**
	 * Boolean.parseBoolean gives true only for "true" in any case, so any other value, including a
	 * typo, counts as false.
	 */
	private void initFromMapInfo(EntityMapInfo entityMapInfo) {
		readKillFlags(entityMapInfo);
		readPlayerRide(entityMapInfo);
		readEntryState(entityMapInfo);
		readPowerUps(entityMapInfo);
        readShakeCamera(entityMapInfo);
        applyRotation = Boolean.parseBoolean((String) entityMapInfo.attributes.getOrDefault("applyRotation", "false"));
		removeFromWaveOnDie = Boolean.parseBoolean((String) entityMapInfo.attributes.getOrDefault("removeFromWaveOnDie", "true"));
	}

	/**
	 * Only called when deathTimer exists; a dead enemy is drawn on frames where the elapsed frame
	 * count is a multiple of 4, so it shows one frame in four, while a living one draws every
	 * frame.
	 */
	public final void paintBlinking(PolygonSpriteBatch ePBatch, Point mVector) {
		if (this.currentHP <= 0.0f && this.deathTimer.getElapsedFrames() % 4 == 0) {
			drawEnemy(ePBatch, mVector);
		} else if (this.currentHP > 0.0f) {
			drawEnemy(ePBatch, mVector);
		}
	}

	/**
	 * Runs while entryState is 1 or 2. If the current state is 12, 13 or the die state, the only
	 * step is to set entryState to 3, which ends the entry phase so update() calls updateEnemy
	 * from the next frame on.
	 */
	public final void updateGroundEnemy() {
		int stateId = this.state.id;
		if (stateId != 12 && stateId != 13 && stateId != this.dieStateId) {
			float currentHP = this.currentHP;
			if (currentHP > 0.0f) {
				// Alive: a grounded enemy plays the land animation, whose completion in
				// animationStateComplete ends the entry; in the air gravity is applied.
				if (this.isOnGround) {
					playLandAnim();
				} else {
					EnemyUtils.applyGravity(this);
				}
				// A jump starts with negative y velocity, so positive y means falling; while
				// falling the enemy takes the parent wave's draw order.
				if (this.velocity.y > 0.0f) {
					Entity parentWave = this.parentWave;
					if (parentWave != null) {
						this.drawOrder = parentWave.drawOrder;
					}
				}
			} else if (currentHP <= 0.0f && (this.isOnGround || !Utility.entityOverlapsRect(this.enemy, PolygonMap.paintRect))) {
				handleDeath();
				if (this.fireBurn != null && this.fireBurn.isBurning) {
					this.fireBurn.stopBurn();
				}
			}
			EnemyUtils.updatePhysics(this, false);
			this.animation.spineSkeleton.skeleton.setScaleX((this.facingDirection == -1) ? -1 : 1);
			updateFacingTarget();
			this.animation.update();
			this.collision.update();
			return;
		}
		this.entryState = 3;
	}

	/**
	 * Used while the parent is a parachute: a living enemy faces the player, follows its path and,
	 * if human, attacks or turns; the enemy detaches once it or the parachute's game object is on
	 * the ground.
	 */
	public final void updateParachuting() {
		if (this.currentHP > 0.0f) {
			faceTowardsPlayer();
			if (this.pathWay != null) {
                followPath();
            }
			if (isHuman) {
                tryAttackOrTurn();
            }
		}
		if (!this.isOnGround) {
			Entity entity = parent.gameObject;
			if (entity != null && entity.isOnGround) {
                detachFromParachute();
            }
		} else {
			detachFromParachute();
		}
        EnemyUtils.updatePhysics(this.enemy, false);
        this.animation.spineSkeleton.skeleton.setScaleX((this.facingDirection == -1) ? -1 : 1);
		this.animation.update();
		this.collision.update();
	}

	/**
	 * Parses "threshold-switchName" pairs, e.g. "50-gateA,25-gateB" gives thresholds [50, 25].
	 * Switch names are looked up in PolygonMap.entityByName, so this is called from
	 * onCreatedAllObjects once all entities exist. takeDamage walks the list in this order and
	 * stops at the first threshold not crossed, so descending order lets every threshold fire.
	 */
	public final void initHpSwitches() {
		String str = (String) this.entityMapInfo.attributes.get("hpSwitchToActivate");
		if (str != null) {
			this.hpSwitchThresholds = new ArrayList<Float>();
			this.hpSwitches = new DictionaryKeyValue<Float, Switch_v2>();
			for (String split : str.split(",")) {
				String[] split2 = split.split("-");
				Float parseFloat = Float.parseFloat(split2[0]);
				Switch_v2 hpSwitch = (Switch_v2) PolygonMap.entityByName.get(split2[1]);
				this.hpSwitches.put(parseFloat, hpSwitch);
				this.hpSwitchThresholds.add(parseFloat);
			}
		}
	}

	/**
	 * Used for human children sitting on a carrier during their entry jump; spawnChildren gives
	 * each such child a parachuteTimer of 1 to 5 s, and when it fires under game state 33 the
	 * child detaches and restarts its entry jump.
	 */
	public final void updateChildEnemy() {
		if (this.parachuteTimer.update(this.deltaTime) && LevelInfo.isGameState33()) {
			breakFromParent();
			resetAndRefresh();
		}
        faceTowardsPlayer();
        this.animation.spineSkeleton.skeleton.setScaleX((this.facingDirection == -1) ? -1 : 1);
		this.animation.update();
	}

	/**
	 * Collects bones whose name contains "slotImpact", then for each finds the slot with the same
	 * name. Slots are stored by bone index and attachments by slot index, which is how
	 * restoreImpactSprites looks them up. The stored attachment is the first one the default skin
	 * has for that slot. The lists stay null when no bone matches, and onHurt then uses tinting
	 * instead.
	 */
	public final void collectImpactBones() {
		Array<Bone> bones = this.animation.spineSkeleton.skeleton.getBones();
		for (int i = 0; i < bones.size; i++) {
			Bone bone = bones.get(i);
			if (bone.getData().getName().contains("slotImpact")) {
				if (this.impactBones == null) {
					this.impactBones = new ArrayList<Bone>();
					this.impactSlots = new DictionaryKeyValue<Integer, Slot>();
					this.impactAttachments = new DictionaryKeyValue<Integer, Attachment>();
				}
				this.impactBones.add(bone);
			}
		}
		if (this.impactBones != null) {
			Iterator<Bone> iterator = this.impactBones.iterator();
			while (iterator.hasNext()) {
				Bone impactBone = iterator.next();
				Slot slot = this.animation.spineSkeleton.skeleton.findSlot(impactBone.getData().getName());
				if (slot != null) {
					this.impactSlots.put(impactBone.getData().getIndex(), slot);
					int slotIndex = slot.getData().getIndex();
					Array<Skin.SkinEntry> array = new Array<Skin.SkinEntry>();
					this.animation.spineSkeleton.skeleton.getData().getDefaultSkin().getAttachments(slotIndex, array);
					this.impactAttachments.put(slotIndex, array.get(0).getAttachment());
				}
			}
		}
	}

	/**
	 * In range: start the attack chain and aim at the player with the angle clamped to the
	 * shooting cone. Out of range: aim straight ahead and mark pendingShot so the next stand
	 * animation loops.
	 */
	public final void tryAttackOrTurn() {
		if (isPlayerInRange()) {
			playAttackAnim();
			if (enemy.aimBone != null) {
				enemy.targetAngle = enemy.aimRange.clampAngle(enemy.getAimAngle());
			}
		} else {
            enemy.updateFacingTarget();
            pendingShot = true;
		}
	}

	/**
	 * Finds "shakeBone", then "shakeBone2", "shakeBone3" and so on, stopping at the first name
	 * that is missing; with shakeBone, shakeBone2 and shakeBone4 only the first two are collected.
	 * shakeBones stays null when none exist, and findNearestBone then falls back to the root bone.
	 */
	public final void collectShakeBones() {
		String str;
		Bone found = this.animation.spineSkeleton.skeleton.findBone("shakeBone");
		int i = 1;
		while (true) {
			Bone bone = found;
			if (bone != null) {
				if (this.shakeBones == null) {
					this.shakeBones = new ArrayList<Bone>();
				}
				this.shakeBones.add(bone);
				i++;
				str = "shakeBone" + i;
				found = this.animation.spineSkeleton.skeleton.findBone(str);
			} else {
				return;
			}
		}
	}

	/**
	 * powerUpTimer exists only when powerUpList was in the map, and takeDamage stops it when the
	 * enemy dies.
	 */
	public final void updatePowerUpTimer() {
		if (this.powerUpTimer != null && this.powerUpTimer.update(this.deltaTime)) {
            spawnPowerUp((String) this.powerUpPool.getNext());
		}
	}

	/**
	 * Entity ID 351 and shock damage draw no blood. The effect is placed at the source's position
	 * or, for bullets, at the bullet's impact point, chosen by enemyType, scaled to 80% of the
	 * enemy's X scale and turned 180 degrees when the source rotation is exactly 0.
	 */
	public final void spawnBloodEffect(Entity entity) {
		if (entity.ID != 351 && !entity.doesShockDamage) {
			float rotation = entity.rotation;
			if (rotation != 270.0f) {
				int direction = rotation > 90.0f ? 1 : rotation == 90.0f ? 0 : -1;
			}
			boolean flip = rotation == 0.0f;
			Point point = entity.position;
			if (entity.isBullet) {
				point = entity.bullet.getImpactVFXPos();
			}
			Entity spawn = VFXData.spawn(pickBloodVfx(enemyType), point.x, point.y, false, 1, 0.0f, getScaleX() * 0.8f, false, this, false, (Bone) null);
			if (spawn != null) {
				((TimelineFXAnimation) ((ParticleFX) spawn).animation).particleEffect.setRotation(flip ? 180.0f : 0.0f);
			}
			if (entity.isBullet) {
				entity.bullet.onPlayedBloodEffect();
			}
		}
	}

	/**
	 * Picks uniformly among two or three sound IDs for enemy types 1 to 3; any other type,
	 * including -1 for unmatched names, plays nothing. Called for humans on animation event 44.
	 */
	public final void playHurtSound() {
		switch (enemyType) {
			case 1:
				switch (PlatformService.randomIntBelow(3)) {
					case 0:
						SoundManager.playSoundAt(373, 1.0f, false);
						break;
					case 1:
						SoundManager.playSoundAt(374, 1.0f, false);
						break;
					case 2:
						SoundManager.playSoundAt(375, 1.0f, false);
						break;
				}
				break;
			case 2:
				switch (PlatformService.randomIntBelow(2)) {
					case 0:
						SoundManager.playSoundAt(371, 1.0f, false);
						break;
					case 1:
						SoundManager.playSoundAt(372, 1.0f, false);
						break;
				}
				break;
			case 3:
				switch (PlatformService.randomIntBelow(3)) {
					case 0:
						SoundManager.playSoundAt(376, 1.0f, false);
						break;
					case 1:
						SoundManager.playSoundAt(377, 1.0f, false);
						break;
					case 2:
						SoundManager.playSoundAt(378, 1.0f, false);
						break;
				}
				break;
			default:
		}
	}

	/**
	 * flashTimer is started by restoreImpactSprites; when its single frame elapses all impact
	 * attachments are hidden again, so the impact sprite flashes briefly.
	 */
	public void updateHitFlash() {
		if (this.flashTimer.update(this.deltaTime)) {
            resetImpactSprites();
			this.flashTimer.stop();
		}
	}

	/**
	 * Marks the enemy for removal and spawns the ground blast at its position only when it
	 * overlaps the paint rectangle.
	 */
	public void dieInstantly() {
		setRemove(true);
		if (Utility.entityOverlapsRect(this, PolygonMap.paintRect)) {
			VFXData vFXData = this.blastVfx;
			Point point = this.position;
			VFXData.spawn(vFXData, point.x, point.y, false, 1, 0.0f, 1.0f, false, this, false, (Bone) null);
		}
	}

	/**
	 * Sequence after a tinted hit: shootCooldown runs 0.032 s, then white tint is restored and
	 * hitCooldownTimer runs two frames; onHurt ignores hits during both.
	 */
	public void updateTimers() {
		if (this.shootCooldown.update(this.deltaTime)) {
			this.shootCooldown.stop();
			this.tintColor.set(1.0f, 1.0f, 1.0f, 1.0f);
			this.hitCooldownTimer.start();
		}
        updateHitFlash();
        if (this.hitCooldownTimer.update(this.deltaTime)) {
			this.hitCooldownTimer.stop();
		}
	}

	/**
	 * playerDanceOnDie also forces killBulletsOnDie to true.
	 */
	public final void readKillFlags(EntityMapInfo entityMapInfo) {
		this.killBulletsOnDie = Boolean.parseBoolean((String) entityMapInfo.attributes.getOrDefault("killBulletsOnDie", "false"));
		this.isDancing = Boolean.parseBoolean((String) entityMapInfo.attributes.getOrDefault("playerDanceOnDie", "false"));
		if (this.isDancing) {
			this.killBulletsOnDie = true;
		}
	}

    /**
     * Only the presence of the key counts, so even "false" enables the camera shake.
     */
    public final void readShakeCamera(EntityMapInfo entityMapInfo) {
        if (entityMapInfo.attributes.get("shakeCamera") != null) {
            this.shakeCameraOnDie = true;
        }
	}

	/**
	 * Without configuration attributes no dieExplosions is built. Otherwise, unless
	 * particleEffectBlasts is "true", blast names from randomBlasts (default smallBlast and
	 * inAirExplosionBIG) are hashed to IDs, bigBlast is hashed or falls back to VFX.SMALL_BLAST,
	 * and a dieBlastTime of 0 becomes 0.2. With "true" the names are passed as strings instead.
	 * Fire burns are built only for non-humans.
	 */
	public final void initExplosions(ConfigrationAttributes configrationAttributes) {
		String[] strArr;
		int i = 0;
		Array<Bone> bones = this.animation.spineSkeleton.skeleton.getBones();
		if (configrationAttributes != null) {
			String str = (String) configrationAttributes.attributes.getOrDefault("particleEffectBlasts", "false");
			if (str == null || !str.equals("true")) {
				if (configrationAttributes.randomBlasts != null) {
					strArr = configrationAttributes.randomBlasts.split(",");
				} else {
					strArr = new String[]{"smallBlast", "inAirExplosionBIG"};
				}
				int[] iArr = new int[strArr.length];
				while (i < iArr.length) {
					iArr[i] = PlatformService.hashString(strArr[i]);
					i++;
				}
				this.dieExplosions = new DieExplosions(this, iArr, configrationAttributes.bigBlast != null ? PlatformService.hashString(configrationAttributes.bigBlast) : VFX.SMALL_BLAST, configrationAttributes.dieBlastTime != 0.0f ? configrationAttributes.dieBlastTime : 0.2f, bones);
			} else {
				this.dieExplosions = new DieExplosions(this, new int[0], 0, configrationAttributes.dieBlastTime != 0.0f ? configrationAttributes.dieBlastTime : 0.2f, bones, configrationAttributes.randomBlasts != null ? configrationAttributes.randomBlasts.split(",") : new String[]{"smallBlast", "inAirExplosionBIG"}, configrationAttributes.bigBlast == null ? "" : configrationAttributes.bigBlast);
			}
		}
		if (!this.isHuman) {
			this.fireBurn = new FireBurn(this, bones);
		}
		this.formationBlasts = createFormationBlasts();
	}

	/**
	 * "---" is the default and leaves entryState unchanged; any value other than "jump" or "roll"
	 * sets 3, which skips the entry phase.
	 */
	public void readEntryState(EntityMapInfo entityMapInfo) {
		String str = (String) entityMapInfo.attributes.getOrDefault("entryState", "---");
		switch (str) {
			case "---":
				break;
			case "jump":
				this.entryState = 1;
				break;
			case "roll":
				this.entryState = 2;
				break;
			default:
				this.entryState = 3;
				break;
		}
	}

	/**
	 * When both keys are present directPlayerRide is read last, so its ID wins; a non-numeric
	 * value makes parseInt throw.
	 */
	public void readPlayerRide(EntityMapInfo entityMapInfo) {
		if (entityMapInfo.attributes.get("playerRide") != null) {
			this.canPlayerRide = true;
			this.playerRideId = Integer.parseInt(((String) entityMapInfo.attributes.get("playerRide")).toLowerCase());
		}
		if (entityMapInfo.attributes.get("directPlayerRide") != null) {
			this.isDirectPlayerRide = true;
			this.playerRideId = Integer.parseInt(((String) entityMapInfo.attributes.get("directPlayerRide")).toLowerCase());
		}
	}

	/**
	 * exit() is called on the current state before enter() on the new one, so state must already
	 * be set before the first call; requestState has already rejected unknown IDs.
	 */
	public final void setState(int i) {
		this.previousState = this.state;
		this.previousState.exit();
		this.state = this.states.get(i);
		this.state.enter();
	}

	/**
	 * The map's isRandomSpawn defaults to the configuration's value as a string. A parachute spawn
	 * or a non-random spawn reads spawnLeft and spawnRight, with left taking precedence; otherwise
	 * spawnSide is -1. For example, isRandomSpawn "true" without spawnWithParachute gives -1.
	 */
	public final void readSpawnSide(ConfigrationAttributes configrationAttributes) {
		DictionaryKeyValue dictionary = this.entityMapInfo.attributes;
		boolean parseBoolean = Boolean.parseBoolean((String) dictionary.getOrDefault("isRandomSpawn", configrationAttributes.isRandomSpawn + ""));
		if (Boolean.parseBoolean((String) dictionary.getOrDefault("spawnWithParachute", "false")) || !parseBoolean) {
			if (Boolean.parseBoolean((String) dictionary.getOrDefault("spawnLeft", "false"))) {
				this.spawnSide = 1;
			} else if (Boolean.parseBoolean((String) dictionary.getOrDefault("spawnRight", "false"))) {
                this.spawnSide = 2;
            } else {
                this.spawnSide = 0;
            }
		}
		else
		{
			this.spawnSide = -1;
		}
	}

	/**
	 * False only while the current screen ID is 421; Range.isTargetInRange then reports every
	 * target as out of range.
	 */
	public boolean isScreenActive() {
		Screen screen = ViewGameplay.currentScreen;
		return screen == null || screen.id != 421;
	}

	/**
	 * The interval defaults to 15 s and the timer starts at construction. powerUpRangeX takes the
	 * form "low-high" as fractions of camera width, e.g. "0.2-0.8"; without it the power-up flies
	 * in at 20% to 30% of camera height with flySpeed defaulting to 5.
	 */
	public void readPowerUps(EntityMapInfo entityMapInfo) {
		if (entityMapInfo.attributes.containsKey("powerUpList")) {
			this.powerUpPool = new NumberPool<String>(Utility.splitString((String) entityMapInfo.attributes.get("powerUpList"), ","));
			float parseFloat = Float.parseFloat((String) entityMapInfo.attributes.getOrDefault("powerUpInterval", "15"));
			this.powerUpTimer = new Timer(parseFloat);
			this.powerUpTimer.start();
			if (entityMapInfo.attributes.containsKey("powerUpRangeX")) {
				String[] split = ((String) entityMapInfo.attributes.get("powerUpRangeX")).split("-");
				this.powerUpRangeX = new float[]{Float.parseFloat(split[0]), Float.parseFloat(split[1])};
			} else {
				this.powerUpRangeY = new float[]{0.2f, 0.3f};
                this.powerUpFlySpeed = Float.parseFloat((String) entityMapInfo.attributes.getOrDefault("powerUpFlySpeed", "5"));
			}
            this.powerUpMoveInScreen = Boolean.parseBoolean((String) entityMapInfo.attributes.getOrDefault("moveInScreen", "false"));
		}
	}

	/**
	 * Eases the rotation 15% of the remaining angle per call toward the heading computed from
	 * velocity, then normalizes it.
	 */
	public void alignRotationToVelocity() {
		this.rotation = Utility.normalizeAngle(Utility.lerpAngle(this.rotation, -Utility.atan2Degrees(this.velocity.x, this.velocity.y) - 90.0f, 0.15f));
	}

	/**
	 * Marks the parachute's object as grounded, plays the parachute's exit animation, breaks the
	 * parent link, clears the parachute's children and requests the death state.
	 */
	public void detachFromParachute() {

		if(parent != null && parent.gameObject != null)
			parent.gameObject.isOnGround = true;

		((Parachute) this.parent).playExitAnimation();
		breakFromParent();
		this.parent.removeAllChildren();
		requestState(this.deathStateId);
	}

	/**
	 * turnSpeed sets how fast x velocity is eased toward zero; turning ends only once it reaches
	 * exactly 0.
	 */
	public final void updateTurning() {
		if (isTurning) {
			this.velocity.x = Utility.lerpToZero(this.velocity.x, this.turnSpeed);
		}
		if (this.velocity.x == 0.0f) {
			isTurning = false;
		}
	}

	public void updateDeathTimer() {
		if (this.deathTimer != null && this.deathTimer.update(this.deltaTime)) {
			setRemove(true);
		}
	}

	/**
	 * Immune enemies ignore hits. Entity 109 and rocket bullets play the heavy shake; everything
	 * else, including a null source, plays the light shake through onHitDefault. takeDamage calls
	 * this only for non-humans that survive.
	 */
	public void onHit(Entity entity) {
		if (!this.isImmune) {
			if (entity == null || !(entity.ID == 109 || isRocketBullet(entity))) {
				onHitDefault(entity);
			} else {
                playHitAnim(entity, Constants.SHAKE_HEAVY);
			}
		}
	}

	/**
	 * Reads the aim bone's rotation as a normalized, negated angle, blends it toward targetAngle
	 * by turnLerp and adds the normalized difference back to the bone. The sign flips when the
	 * skeleton is mirrored with negative X scale, so the same target angle turns a left-facing
	 * skeleton the right way.
	 */
	public void updateBoneRotation() {
		this.boneRotation = Utility.normalizeAngle(-this.aimBone.getRotation());
		float delta = Utility.normalizeAngle(Utility.lerpAngle(this.boneRotation, this.targetAngle, this.turnLerp) - this.boneRotation) * ((float) (this.animation.spineSkeleton.skeleton.getScaleX() < 0 ? -1 : 1));
		this.aimBone.setRotation(this.aimBone.getRotation() + delta);
	}

	public void applyPendingState() {
		if (this.pendingStateId != -999) {
			setState(this.pendingStateId);
			this.pendingStateId = -999;
		}
	}

	/**
	 * 0 degrees when facing right (1), 180 for any other facing value.
	 */
	public void updateFacingTarget() {
		this.targetAngle = this.facingDirection == 1 ? 0.0f : 180.0f;
	}

	/**
	 * Checked in the order small, big, fat, so a name containing both "small" and "big" gets type
	 * 3; names matching none keep -1.
	 */
	public final void setTypeFromName() {
		if (name != null) {
			if (name.toLowerCase().contains("small")) {
				this.enemyType = 3;
			} else if (name.toLowerCase().contains("big")) {
				this.enemyType = 2;
			} else if (name.toLowerCase().contains("fat")) {
				this.enemyType = 1;
			}
		}
	}

	/**
	 * Substring checks run in a fixed order, so "bazooka" beats every later match and "knife" with
	 * "shield" picks knifeShieldAnimation before the plain shield check. Each match plays once,
	 * and the fallback is jumpAnimation.
	 */
	public final void playAnimationByName() {
		if (this.name.toLowerCase().contains("bazooka")) {
			animation.setAnimation(rocketAnimation, false, 1);
		} else if (this.name.toLowerCase().contains("chaser")) {
			animation.setAnimation(chaserAnimation, false, 1);
		} else if (this.name.toLowerCase().contains("heavy")) {
			animation.setAnimation(heavyAnimation, false, 1);
		} else if (this.name.toLowerCase().contains("knife")) {
			if (this.name.toLowerCase().contains("shield")) {
				animation.setAnimation(knifeShieldAnimation, false, 1);
			} else {
				animation.setAnimation(knifeAnimation, false, 1);
			}
		} else if (this.name.toLowerCase().contains("shield")) {
			animation.setAnimation(shieldAnimation, false, 1);
		} else if (this.name.toLowerCase().contains("pistol")) {
			animation.setAnimation(pistolAnimation, false, 1);
		} else {
			animation.setAnimation(jumpAnimation, false, 1);
		}
	}

	/**
	 * Uses the mirrored cone when facing is anything but right; player is refreshed at the start
	 * of every update.
	 */
	public boolean isPlayerInRange() {
		Range range = this.aimRange;
		Point point = enemy.player.position;
		return range.isTargetInRange(point.x, point.y, this.facingDirection != 1);
	}

	public final void loadHumanJumpAnims() {
		this.rocketAnimation = Constants.HUMAN_JUMP.bazooka;
		this.chaserAnimation = Constants.HUMAN_JUMP.chaser;
		this.heavyAnimation = Constants.HUMAN_JUMP.heavy;
		this.pistolAnimation = Constants.HUMAN_JUMP.pistol;
		this.shieldAnimation = Constants.HUMAN_JUMP.shield;
		this.knifeAnimation = Constants.HUMAN_JUMP.knife;
		this.knifeShieldAnimation = Constants.HUMAN_JUMP.knifeShield;
	}

	/**
	 * True once HP has dropped by maxHpLoss or more; with maxHP 100 and maxHpLoss 30 it is true at
	 * 70 or below.
	 */
	public boolean hasLowHp() {
		Enemy enemy = this.enemy;
		return enemy.currentHP <= enemy.maxHP - enemy.maxHpLoss;
	}

	/**
	 * Returns true while HP is still above the maxHP - maxHpLoss mark; shouldFlee uses this
	 * result.
	 */
	public final boolean isHealthLow() {
		return !hasLowHp();
	}

	/**
	 * Sends event 607 to the wave and clears the reference so onDestroy does not send it a second
	 * time.
	 */
	public final void notifyWaveRemoved() {
		Wave parentWave = this.parentWave;
		if (parentWave != null) {
			parentWave.onExternalEvent(607, parentWave);
			this.parentWave = null;
		}
	}

	/**
	 * Called every frame while dead. removeWhenLanded wins over keepCorpses. When corpses are
	 * kept, the timer is started only if it exists and is not running yet, so calling this again
	 * does not restart it; with no deathTimer the corpse simply stays.
	 */
	public void handleDeath() {
		if (this.removeWhenLanded) {
			setRemove(true);
		} else if (keepCorpses) {
			if (this.deathTimer != null && !this.deathTimer.isRunning()) {
				this.deathTimer.start();
			}
		} else {
			setRemove(true);
		}
	}

	/**
	 * Drawn only during the 1 s damageTextTimer started in takeDamage. Values above 2 use a tint
	 * argument of 0 instead of 255 on two channels and a target scale of 1.8 instead of 1.5. The
	 * scale eases 40% toward its target on each draw, starting from 0. The text rises 0.2 units
	 * per draw and is centred on its position minus the camera offset, e.g. "+2.5s".
	 */
	public final void drawDamageText(PolygonSpriteBatch ePBatch, Point offsetVector) {
		if (!damageTextTimer.isRunning()) {
			return;
		}
		int tint;
		float damageTextScale;
		if(damageDisplayValue > 2) {
			tint = 0;
			damageTextScale= 1.8f;
		}else {
			tint = 255;
			damageTextScale= 1.5f;
		}

		this.damageTextScale = Utility.lerp(this.damageTextScale, damageTextScale, 0.4f);
		String formatedDamageText = "+" + damageText + "s";
		float width = HUDManager.font.getStringWidth(formatedDamageText);
		float height = HUDManager.font.getHeight();
		damageTextPosition.y -= 0.2f;
		HUDManager.font.drawTintedScaled(formatedDamageText, ePBatch,
				(damageTextPosition.x - offsetVector.x) - ((width * this.damageTextScale) / 2.0f),
				(damageTextPosition.y - offsetVector.y) - ((height * this.damageTextScale) / 2.0f),
				tint, 255,tint, 255, this.damageTextScale);
	}

	/**
	 * Reached from handleHitState for humans that are not melee, or whose ID is 94. A null source
	 * means collider damage: state 11 and a bounce. Shock damage gives 13; sources 123, 425, 120
	 * and 112 give 12. Source 109 gives 37, adding a blood splatter behind a grounded human. Any
	 * other source gives 11 and a bounce away along the source's x velocity.
	 */
	public final void handleNonHumanHit(Entity entity, float damage) {
		if (entity == null) {
			requestState(11);
			bounceOffGround();
			return;
		}
		if (entity.doesShockDamage) {
			requestState(13);
		} else {
			int id = entity.ID;
			if (id != 123 && id != 425 && id != 120 && id != 112) {
				if (id == 109) {
					if (this.isHuman && this.isOnGround) {
						Point position = this.position;
						BloodSplatter.addSplatter(position.x, position.y, this.drawOrder - 2.0f);
					}
					requestState(37);
				} else {
					requestState(11);
					bounceFromHit(entity);
				}
			} else {
				requestState(12);
			}
		}
	}

	/**
	 * A dead enemy only runs handleDeath. Otherwise the attack chain advances from start to the
	 * looping attack to the end animation and back to stand. The second check is separate: a
	 * finished parachute animation starts the attack, and a finished shoot, aim or reload
	 * animation returns to stand.
	 */
	public final void onParachuteAnimComplete(int i) {
		if (this.currentHP <= 0.0f) {
			handleDeath();
			return;
		} else if (i == this.attackStartAnimation) {
			this.animation.setAnimation(this.attackAnimation, false, this.attackloop);
		} else if (i == this.attackAnimation) {
			this.animation.setAnimation(this.attackEndAnimation, false, 1);
		} else if (i == this.attackEndAnimation) {
			playAttackOrLoop();
		}
		if (i == this.parachuteAnimation) {
			playAttackAnim();
		} else if (isShootAnim()) {
			playAttackOrLoop();
		}
	}

	/**
	 * Called from applyDamage only once HP has reached 0, and ignored while any animation counted
	 * by isDeadAnim is playing. A human on a parachute leaves it, enters a hit or die state, is
	 * thrown back at 8 units opposite its facing and 10 upward, and has HP forced to 0; facing 1
	 * gives x velocity -8. Non-humans go straight to the die state.
	 */
	public void handleHitState(Entity bullet, float damage) {
		if ((isDeadAnim())) {
			return;
		}
		if (isHuman) {
			if (this.parent.ID == 111) {
				((Parachute) this.parent).playExitAnimation();
				breakFromParent();
				this.parachuteLanded = true;
				if (bullet != null && bullet.doesShockDamage) {
					requestState(13);
				} else if (bullet == null || !(bullet.ID == 123 || bullet.ID == 425)) {
					if (states.get(this.dieStateId) == null) {
						requestState(11);
					} else {
						requestState(this.dieStateId);
					}
				} else {
					requestState(12);
				}
				this.velocity.x = this.facingDirection * -8;
				this.velocity.y = -10.0f;
				this.currentHP = 0.0f;
			} else if (!isMelee || this.ID == 94) {
				handleNonHumanHit(bullet, damage);
			} else if (this.dieStateId == 6) {
				if (bullet != null && bullet.doesShockDamage) {
					requestState(13);
				} else {
					requestState(6);
				}
			} else if (bullet == null || !bullet.doesShockDamage) {
				requestState(132);
			} else {
				requestState(13);
			}
		} else {
            requestState(this.dieStateId);
		}
	}

	/**
	 * isDisposed is true while teardown runs, so nested calls on this same object return at once.
	 * Pooled points are released, timers, states and bullets are disposed, and parentEnemy is torn
	 * down as well.
	 */
	@Override
	public void _deallocateClass() {
		if (!this.isDisposed) {
			this.isDisposed = true;
			if (this.lastPosition != null) {
				this.lastPosition.release();
			}
			this.lastPosition = null;
			if (this.deathTimer != null) {
				this.deathTimer.dispose();
			}
			this.deathTimer = null;
			this.aimBone = null;
			this.bodyBone = null;
			if (this.effectVfx != null) {
				this.effectVfx._deallocateClass();
			}
			this.effectVfx = null;
			if (this.bulletData != null) {
				this.bulletData.dispose();
			}
			this.bulletData = null;
			if (this.parentEnemy != null) {
				this.parentEnemy._deallocateClass();
			}
			this.parentEnemy = null;
			this.aimRange = null;
			this.sightRange = null;
			if (this.shootCooldown != null) {
				this.shootCooldown.dispose();
			}
			this.shootCooldown = null;
			this.flashColor = null;
			if (this.state != null) {
				this.state.dispose();
			}
			this.state = null;
			if (this.previousState != null) {
				this.previousState.dispose();
			}
			this.previousState = null;
			// Each entry of states is disposed through its key before the dictionary is cleared.
			if (this.states != null) {
				Iterator<Integer> keys = this.states.keyIterator();
				while (keys.hasNext()) {
					EnemyState nextState = this.states.get(keys.next());
					if (nextState != null) {
						nextState.dispose();
					}
				}
				this.states.clear();
			}
			this.states = null;
			this.powerUps = null;
			if (this.hurtTimer != null) {
				this.hurtTimer.dispose();
			}
			this.hurtTimer = null;
			this.headBone = null;
			this.pelvisBone = null;
			if (this.parentWaveTimer != null) {
				this.parentWaveTimer.dispose();
			}
			this.parentWaveTimer = null;
			this.scaleBone = null;
			if (this.fireBurn != null) {
				this.fireBurn._deallocateClass();
			}
			this.fireBurn = null;
			if (this.dieExplosions != null) {
				this.dieExplosions.dispose();
			}
			this.dieExplosions = null;
			if (this.explosionFrame != null) {
				this.explosionFrame._deallocateClass();
			}
			this.explosionFrame = null;
			if (this.previousVelocity != null) {
				this.previousVelocity.release();
			}
			this.previousVelocity = null;
			if (this.parachuteTimer != null) {
				this.parachuteTimer.dispose();
			}
			this.parachuteTimer = null;
			if (this.customBullets != null) {
				for (int i2 = 0; i2 < this.customBullets.size(); i2++) {
					if (this.customBullets.get(i2) != null) {
						((CustomBullet) this.customBullets.get(i2))._deallocateClass();
					}
				}
				this.customBullets.clear();
			}
			this.customBullets = null;
			this.launcherBone = null;
            this.isDisposed = false;
		}
	}

	public void onCustomAnimationEvent(int i, float f, String str) {
	}

	/**
	 * Reloads the entry animation IDs for the current entryState and restarts the entry jump or
	 * parachute animation.
	 */
	public final void resetAndRefresh() {
		loadDefaultAnims();
		startJump();
	}

	/**
	 * Event 404 spawns a coin and stops all further handling. Events 40, 50, 60, 70, 191 and 222
	 * act only while dead; 44, 55 and 81 act at any HP. Parachute and subclass hooks run last for
	 * every other event.
	 */
	@Override
	public void animationEvent(int event, float f, String str) {
		ArrayList visibleLivingEnemies;
		int i2;
		if (event == 404) {
			Coin.spawn(this.position.x, this.position.y);
			return;
		}
		if (this.currentHP <= 0.0f) {
			// Event 40 sends event 12 to every visible living enemy, which onExternalEvent turns
			// into 9999 damage.
			if (event != 40) {
				if (event != 50) {
					if (event != 60) {
						if (event != 70) {
							if (event != 191) {
								if (event == 222) {
									spawnDebris(str);
								}
							} else {
								// Event 191 sprays blood at this x and a random height up to 99
								// units below the camera's Y, scaled 4 and drawn at order 200.
								VFXData createFromId = VFXData.createFromId(PlatformService.hashString("fatGuyBlood"), 1);
								Point point = this.position;
								Entity spawn = VFXData.spawn(createFromId, point.x, CameraController.getPosY() + ((float) PlatformService.randomIntBelow(100)), false, 1, 0.0f, 4.0f, false, this, false, (Bone) null);
								if (spawn != null) {
									spawn.drawOrder = 200.0f;
								}
							}
						} else if (Utility.entityOverlapsRect(this, PolygonMap.paintRect)) {
							this.dieExplosions.reset();
							this.dieExplosions.start();
						}
					} else {
						this.dieExplosions.playNextBlast();
					}
				} else {
					// Event 50 replaces customBullets with the map's bullet list and sends each
					// bullet event 611, then sends 618 to visible enemies, which kills those whose
					// parentEnemy is this enemy.
					this.customBullets.clear();
					this.customBullets = PolygonMap.getInstance().getBullets();
					for (i2 = 0; i2 < this.customBullets.size(); i2++) {
						((CustomBullet) this.customBullets.get(i2)).onExternalEvent(611, this);
					}
					visibleLivingEnemies = PolygonMap.getInstance().getVisibleLivingEnemies();
					for (i2 = 0; i2 < visibleLivingEnemies.size(); i2++) {
						((GameObject) visibleLivingEnemies.get(i2)).onExternalEvent(618, this);
                    }
                }
			} else {
				visibleLivingEnemies = PolygonMap.getInstance().getVisibleLivingEnemies();
				for (i2 = 0; i2 < visibleLivingEnemies.size(); i2++) {
					((GameObject) visibleLivingEnemies.get(i2)).onExternalEvent(12, this);
				}
			}
		}
		if (event != 44) {
			if (event != 55) {
				if (event == 81 && this.formationBlasts != null) {
					this.formationBlasts.playBlast(str);
				}
			} else if (this.isDancing) {
				enemy.player.onExternalEvent(612, this);
				this.isDancing = false;
			}
		} else if (this.isHuman) {
			playHurtSound();
		}
		// While parented to a parachute, event 10 is forwarded to onHitFinished through
		// onParachuteEvent.
		if (this.parent.ID == 111) {
			onParachuteEvent(event);
		}
		onCustomAnimationEvent(event, f, str);
	}

	/**
	 * Parachuted enemies use onParachuteAnimComplete. A finished shake restores the displaced
	 * bone. A finished jump start switches to the looping air animation. A finished landing loops
	 * walk, stops x movement and sets entryState to 3, ending the entry. Other animations go to
	 * onStateComplete only outside the entry phase. The die and death checks below run in every
	 * case.
	 */
	@Override
	public void animationStateComplete(int animId) {
		if (this.parent.ID == 111) {
			onParachuteAnimComplete(animId);
		} else if (animId == Constants.SHAKE_LIGHT || animId == Constants.SHAKE_HEAVY) {
			this.isBoneBlending = false;
			if (this.targetBone != null) {
				this.targetBone.setX(this.savedBoneX);
				this.targetBone.setY(this.savedBoneY);
			}
		} else if (animId == this.jumpAnimation) {
			playJumpAnim();
		} else if (animId == this.landAnimation) {
			animation.setAnimation(this.walkAnimation, false, -1);
			this.velocity.x = 0.0f;
			this.entryState = 3;
			enemy.updateFacingTarget();
		} else if (!isJumpingOrRolling()) {
			onStateComplete(animId);
		}
		if (animId == dieAnimation && isDeathPending) {
			isDeathPending = false;
		}
		if (animId == deathAnimation) {
			requestState(deathStateId);
		}
	}

	/**
	 * A parachuting enemy's visibility is decided by the parachute's bounds.
	 */
	@Override
	public boolean areObjectBoundsInsideRect(Rect rect) {
		return this.parent.ID == 111 ? parent.areObjectBoundsInsideRect(rect) : super.areObjectBoundsInsideRect(rect);
	}

	public final void onParachuteEvent(int i) {
		if (i == 10) {
			onHitFinished();
		}
	}

	/**
	 * On a parachute the parachute animation loops, falling back to walk when it is 0. During an
	 * entry jump or roll the enemy leaves the ground with jumpSpeedX and an upward (negative)
	 * jumpSpeedY. A human skeleton without "rollJumpStart" uses the jump animations whatever
	 * entryState is. The weapon-specific animation is applied with one animation update before
	 * jumpAnimation replaces it.
	 */
	public void startJump() {
		if (this.parent.ID == 111) {
			if (this.parachuteAnimation == 0) {
				this.parachuteAnimation = this.walkAnimation;
			}
			animation.setAnimation(this.parachuteAnimation, false, -1);
		} else if (isJumpingOrRolling()) {
			this.isOnGround = false;
			this.velocity.x = (float) this.jumpSpeedX;
			this.velocity.y = (float) (-this.jumpSpeedY);
			if (this.isHuman && this.animation.spineSkeleton.skeleton.getData().findAnimation("rollJumpStart") == null) {
				loadRollAnims();
			}
			playAnimationByName();
			animation.update();
            this.animation.setAnimation(this.jumpAnimation, false, 1);
		}
	}

	public void onStateComplete(int i) {
	}

	@Override
	public void createParachuteObject() {
		super.createParachuteObject();
		startJump();
	}

	public final void playJumpAnim() {
		animation.setAnimation(this.jumpAirAnimation, false, -1);
	}

	/**
	 * Does nothing when there is no player or the player's state is active; equal x counts as the
	 * player being on the left.
	 */
	public void faceTowardsPlayer() {
		if (enemy.player != null && !enemy.player.isStateActive()) {
			if (enemy.player.position.x > this.position.x) {
                this.movingDirection = 1;
                this.facingDirection = 1;
			} else {
                this.movingDirection = -1;
                this.facingDirection = -1;
			}
		}
	}

	public void faceTowardsPlayerNow() {
		if (enemy.player != null && !enemy.player.isStateActive()) {
			if (enemy.player.position.x > this.position.x) {
                this.movingDirection = 1;
                this.facingDirection = 1;
			} else {
                this.movingDirection = -1;
                this.facingDirection = -1;
			}
		}
	}

	public final void loadRollAnims() {
		this.jumpAnimation = Constants.HUMAN_JUMP.jumpStart;
		this.jumpAirAnimation = Constants.HUMAN_JUMP.jumpAir;
		this.landAnimation = Constants.HUMAN_JUMP.jumpLand;
	}

	public final void playLandAnim() {
		if (this.animation.currentAnimation != this.landAnimation) {
			animation.setAnimation(this.landAnimation, false, 1);
		}
	}

	public final void loadHumanFallAnims() {
		this.jumpAnimation = Constants.HUMAN_JUMP.rollStart;
		this.jumpAirAnimation = Constants.HUMAN_JUMP.rollAir;
		this.landAnimation = Constants.HUMAN_JUMP.rollLand;
	}

	/**
	 * Replaces velocity with the direction returned by the path, moves position by that direction
	 * times movementSpeed times deltaTime, and optionally turns the sprite toward it.
	 */
	public void followPath() {
		Point point = this.pathWay.getVelocity(this.position, this.velocity, this.movementSpeed, this.pathType);
		this.velocity = point;
		Point point2 = this.position;
		point2.x += point.x * this.movementSpeed * this.deltaTime;
		point2.y += point.y * this.movementSpeed * this.deltaTime;
		if (this.applyRotation) {
            alignRotationToVelocity();
		}
	}

	/**
	 * Linear scan for the bone whose world position is closest to the entity. A null entity or
	 * list returns the root bone. Both lists passed here are created only when their first bone is
	 * added, so the scan always has a candidate.
	 */
	public final Bone findNearestBone(Entity entity, ArrayList<Bone> arrayList) {
		if (entity == null || arrayList == null) {
			return this.animation.spineSkeleton.skeleton.getRootBone();
		}
		Point point = entity.position;
		float x = point.x;
		float y = point.y;
		Iterator<Bone> iterator = arrayList.iterator();
		Bone bone = null;
		float nearestDistance = 2.14748365E9f;
		while (iterator.hasNext()) {
			Bone candidate = iterator.next();
			float distance = Utility.distance(x, y, candidate.getWorldX(), candidate.getWorldY());
			if (distance < nearestDistance) {
				nearestDistance = distance;
				bone = candidate;
			}
		}
		return bone;
	}

	/**
	 * Does not restart while any attack phase is playing, and an attackStartAnimation of 0 means
	 * the enemy has no attack chain.
	 */
	public final void playAttackAnim() {
		if (!isAttackAnim() && this.attackStartAnimation != 0) {
			this.animation.setAnimation(this.attackStartAnimation, false, 1);
		}
	}

	/**
	 * The result is used as an angle by tryAttackOrTurn, which clamps it with aimRange.clampAngle.
	 */
	public float getAimAngle() {
		Enemy enemy = this.enemy;
		return EnemyUtils.distanceToBone(enemy, enemy.aimBone);
	}

	/**
	 * Sets 0.2 s crossfades between landing, walking, running and rolling; setAnimMix ignores
	 * non-humans.
	 */
	public final void setupAnimMixes() {
		if (this.isHuman && this.animation.spineSkeleton.skeleton.getData().findAnimation("rollJumpStart") == null) {
			loadRollAnims();
		}
		setAnimMix(this.landAnimation, this.walkAnimation, 0.2f);
		setAnimMix(this.landAnimation, this.runAnimation, 0.2f);
        setAnimMix(this.walkAnimation, this.runAnimation, 0.2f);
		setAnimMix(this.runAnimation, this.walkAnimation, 0.2f);
		setAnimMix(this.rollAnimation, this.runAnimation, 0.2f);
		setAnimMix(this.runAnimation, this.rollAnimation, 0.2f);
	}

	/**
	 * Starts the one-frame flash and shows the stored attachment on the impact slot nearest the
	 * hit. A null entity yields the root bone, which has no parent, so nothing is shown while the
	 * flash timer still runs.
	 */
	public final void restoreImpactSprites(Entity entity) {
		if (this.impactBones != null) {
            this.flashTimer.start();
			Bone bone = findNearestBone(entity, this.impactBones);
			if (bone.getParent() != null) {
				Slot slot = this.impactSlots.get(bone.getData().getIndex());
				if (slot != null) {
					slot.setAttachment(this.impactAttachments.get(slot.getData().getIndex()));
				}
			}
		}
	}

	/**
	 * Type -1 and any unknown type fall back to the small-enemy blood.
	 */
	public final VFXData pickBloodVfx(int i) {
		switch (i) {
			case 1:
				return fatBloodVfx;
			case 2:
				return bigBloodVfx;
			case 3:
				return smallBloodVfx;
			default:
				return smallBloodVfx;
		}
	}

	/**
	 * Runs once. Side 1 or 2 puts the enemy one animation width outside the left or right camera
	 * edge. Side -1, for enemies that are neither specially spawned nor parachuted, faces the
	 * player and, when the random draw returns 1, moves the enemy to the camera edge opposite the
	 * side of the camera centre it is on. Side 0 keeps the map position.
	 */
	public final void placeOnSpawn() {
		if (this.needsInit) {
			int side = this.spawnSide;
			if (side != -1) {
				if (side != 1) {
					if (side == 2) {
						this.position.x = CameraController.getCameraRight() + this.animation.getWidth();
					}
				} else {
					this.position.x = CameraController.getCameraLeft() - this.animation.getWidth();
				}
			} else if (!this.enemyNotNormalSpawn && this.parent.ID != 111) {
				faceTowardsPlayer();
				if (PlatformService.randomIntInRange(0, 2) == 1) {
					if (this.position.x > CameraController.getPosX()) {
						this.position.x = CameraController.getCameraLeft() - this.animation.getWidth();
					} else {
						this.position.x = CameraController.getCameraRight() + this.animation.getWidth();
					}
				}
			}
			resetAndRefresh();
			this.needsInit = false;
		}
	}

	/**
	 * Hides every impact attachment; restoreImpactSprites shows one afterwards.
	 */
	public final void resetImpactSprites() {
		if (this.impactSlots != null) {
			Iterator<Integer> keys = this.impactSlots.keyIterator();
			while (keys.hasNext()) {
				Slot slot = this.impactSlots.get(keys.next());
				if (slot != null) {
					slot.setAttachment(null);
				}
			}
		}
	}

	/**
	 * Mixing applies only to humans; an animation ID of 0 means the skeleton lacks that animation,
	 * so a debug message is shown instead of setting the mix.
	 */
	public void setAnimMix(int i, int i2, float f) {
		if (this.isHuman) {
			if (i == 0 || i2 == 0) {
				DebugScreenDisplay.showMessage("Animation state not found for enemy mixing " + this.name, 2000);
			} else {
				this.animation.spineSkeleton.setMix(i, i2, f);
			}
		}
	}

    /**
     * Runs once, on the first update. A map parentWave key starts the 3 s parentWaveTimer,
     * spawnWithParachute creates a parachute, and an enemy already on a parachute moves the
     * parachute to its position one unit lower in z and one lower in draw order, so the parachute
     * draws behind it.
     */
    public void spawnChildren() {
		if (this.needsSpawnSetup) {
			if (this.entityMapInfo.attributes.containsKey("parentWave")) {
				this.parentWaveTimer.start();
			} else if (Boolean.parseBoolean((String) this.entityMapInfo.attributes.getOrDefault("spawnWithParachute", "false"))) {
				createParachuteObject();
			} else if (this.parent.ID == 111) {
				Point point = this.parent.position;
				Point point2 = this.position;
				point.set(point2.x, point2.y, point2.z - 1.0f);
				this.parent.drawOrder = this.drawOrder - 1.0f;
			}
			// Carriers and ID 34 place each child on their top edge, shifted by a random step
			// times 10% of their width; a width of 200 and a step of 3 puts the child 60 units
			// right. Children in an entry jump loop the walk animation and get the 1 to 5 s
			// parachuteTimer used by updateChildEnemy.
			if (Constants.isCarrier(this.ID) || this.ID == 34) {
				if (this.childrenList != null) {
					for (int i = 0; i < this.childrenList.size(); i++) {
						Enemy enemy = (Enemy) this.childrenList.get(i);
						enemy.position.y = this.top - (enemy.collision.getHeight() / 2.0f);
						enemy.position.x = this.position.x + (this.animation.getWidth() * 0.1f * ((float) PlatformService.randomIntInRange(-4, 4)));
						if (isChildJumping(enemy)) {
							enemy.animation.setAnimation(enemy.walkAnimation, false, -1);
							enemy.parachuteTimer = new Timer(PlatformService.randomFloatInRange(1.0f, 5.0f));
							enemy.parachuteTimer.start();
						}
					}
				}
			}
            faceTowardsPlayer();
			this.needsSpawnSetup = false;
		}
	}

	public final boolean isChildJumping(Enemy enemy) {
		return enemy.entryState == 1 || enemy.entryState == 2;
	}

	public void onHitDefault(Entity bullet) {
        playHitAnim(bullet, Constants.SHAKE_LIGHT);
	}

	/**
	 * True for spawn state 18, death states 19 or 21, or when isHealthLow returns true;
	 * applyDamage then skips blood for living humans.
	 */
	public final boolean shouldFlee() {
		return this.spawnState == 18 || this.deathStateId == 19 || this.deathStateId == 21 || isHealthLow();
	}

	/**
	 * bulletAngle points back along the bullet, e.g. rotation 30 gives 210. If an earlier shake is
	 * still running, its bone is restored first so offsets do not add up. The new nearest bone's
	 * local position is then saved and the shake animation plays once on the shake skeleton.
	 */
	public void playHitAnim(Entity bullet, int animIndex) {
		if (bullet != null && bullet.isBullet) {
			this.bulletAngle = bullet.rotation + 180.0f;
		} else {
			this.bulletAngle = 0.0f;
		}
		Bone nearestBone = findNearestBone(bullet, this.shakeBones);
		if (this.isBoneBlending && this.targetBone != null) {
			this.targetBone.setX(this.savedBoneX);
			this.targetBone.setY(this.savedBoneY);
		}
		this.targetBone = nearestBone;
		this.savedBoneX = nearestBone.getX();
		this.savedBoneY = nearestBone.getY();
        skeleton.setAnimation(animIndex, 1);
		this.isBoneBlending = true;
	}

	public final boolean isAttackAnim() {
		return this.animation.currentAnimation == this.attackStartAnimation || this.animation.currentAnimation == this.attackAnimation || this.animation.currentAnimation == this.attackEndAnimation;
	}

	/**
	 * entryState 1 and 2 mark the entry phase; it ends when the value becomes 3.
	 */
	public final boolean isJumpingOrRolling() {
		return this.entryState == 1 || this.entryState == 2;
	}

	public void onHitFinished() {
	}

	/**
	 * State 20 ignores damage. Humans hit by sources 123, 109, 120, 112 or a rocket take 999. HP
	 * drops by damage times damageTakenMultiplier, e.g. 50 - 1.5 * 20 = 20. Survivors show blood
	 * (humans) or hurt feedback (others). At 0 or below, a pending death removes the enemy at
	 * once; otherwise blood and handleHitState follow with the scaled damage.
	 */
	public void applyDamage(Entity bullet, float damage) {
		State state = this.state;
		if (state != null && state.id == 20) {
			return;
		}
		if (this.isHuman && bullet != null) {
			int id = bullet.ID;
			if (id == 123 || id == 109 || id == 120 || id == 112 || isRocketBullet(bullet)) {
				damage = 999.0f;
			}
		}
		float hp = this.currentHP - this.damageTakenMultiplier * damage;
		this.currentHP = hp;
		if (hp > 0.0f) {
			if (this.isHuman) {
				if (bullet != null && !shouldFlee()) {
					spawnBloodEffect(bullet);
				}
			} else {
				onHurt(bullet);
			}
		} else if (hp <= 0.0f) {
			if (this.isDeathPending) {
				dieInstantly();
			} else {
				if (this.isHuman && bullet != null) {
					spawnBloodEffect(bullet);
				}
				handleHitState(bullet, damage * this.damageTakenMultiplier);
			}
		}
	}

	/**
	 * An enemy already at 0 HP ignores further damage, so death handling runs once. On death: stop
	 * sounds, notify the wave, make non-rideable non-humans ignore collisions, score bullets and
	 * source 100 (also a special-kill achievement), add time in game mode 1009, and stop
	 * power-ups. Non-humans that survive also run onHit.
	 */
	@Override
	public final void takeDamage(Entity bullet, float damage) {
		if (this.currentHP <= 0.0f) {
			return;
		}
		applyDamage(bullet, damage);
		if (this.currentHP <= 0.0f) {
			stopSpineSounds();
			if (this.removeFromWaveOnDie) {
				notifyWaveRemoved();
			}
			if (!(this.canPlayerRide || this.isHuman)) {
                this.collision.setCollisionTag("ignoreCollisions");
			}
			if (bullet != null && (bullet.isBullet || bullet.ID == 100)) {
				if (bullet.ID == 100) {
					AchievementsStorageClass.addSpecialKill();
				}
				ScoreManager.onObjectCollected(this, bullet);
			}
			GameMode gameMode = LevelInfo.currentGameMode;
			// In mode 1009 the kill adds scoreForHit to the timer; a non-zero value is shown as
			// text formatted with one decimal place, using the default locale's separator.
			if (gameMode != null && gameMode.modeId == 1009) {
				float scoreForHit = scoreForHit(bullet);
				ScoreManager.advanceTimer(scoreForHit);
				if (scoreForHit != 0.0f) {
					this.damageDisplayValue = scoreForHit;
					this.damageText = String.format("%.1f", new Object[]{Float.valueOf(scoreForHit)});
					this.damageTextPosition.x = this.position.x;
					this.damageTextPosition.y = this.top - 0.0f;
					this.damageTextScale = 0.0f;
					this.damageTextTimer.start();
				}
			}
			if (this.powerUpTimer != null) {
				this.powerUpTimer.stop();
			}
		} else if (!this.isHuman) {
            onHit(bullet);
		}
		// Each crossed threshold activates its switch and is removed so it fires once; the walk
		// stops at the first threshold still below HP. With [50, 25], a drop from 60 to 20 fires
		// both; with [25, 50] at HP 40, 50 is never reached.
		if (this.hpSwitchThresholds != null) {
			Iterator<Float> iterator = this.hpSwitchThresholds.iterator();
			while (iterator.hasNext()) {
				Float threshold = iterator.next();
				if (this.currentHP <= threshold.floatValue()) {
					this.hpSwitches.get(threshold).activate();
					iterator.remove();
				} else {
					return;
				}
			}
		}
	}

	public boolean keepsRunning() {
		return this.keepRunning;
	}

	/**
	 * applyPendingState runs first, so a state requested during the previous frame is active
	 * before any movement or animation this frame.
	 */
	@Override
	public final void update() {
        findViewPlayer();
        applyPendingState();
		if (this.formationBlasts != null) {
			this.formationBlasts.update();
		}

        spawnChildren();

		// Humans in their entry jump or roll do not aim.
		if (this.aimBone != null) {
			if (!(this.isHuman && isJumpingOrRolling())) {
                updateBoneRotation();
			}
		}
		// One path per frame, in this precedence: human entry jump on a carrier, parachute, entry
		// jump, then the subclass update. The carrier child draws one step behind its carrier.
		if (this.isHuman && isJumpingOrRolling() && Constants.isCarrier(this.parent.ID)) {
			this.drawOrder = this.parent.drawOrder - 1.0f;
            updateChildEnemy();
		} else if (this.parent.ID == 111) {
            updateParachuting();
		} else if (isJumpingOrRolling()) {
            updateGroundEnemy();
		} else {
            updateEnemy();
		}
		// The shadow attachment is shown only while grounded.
		if (this.shadowSlot != null) {
			if (!this.isOnGround) {
				this.shadowSlot.setAttachment(null);
			} else {
				this.shadowSlot.setAttachment(this.shadowAttachment);
			}
		}

		updateWithSimpleObject();
        updateTurning();
		if (this.scaleBone != null) {
			this.scaleBone.setScaleX(getScaleX());
			this.scaleBone.setScaleY(getScaleY());
		}
		if (this.dieExplosions != null) {
			this.dieExplosions.update();
		}
        updateDeathTimer();
        updatePowerUpTimer();
        updateTimers();

		if(damageTextTimer.update(this.deltaTime)) {
			damageTextTimer.stop();
		}

		// The fx reset is skipped during a cinematic, and updateAfterCinematicTimeLineUpdate runs
		// it instead.
		if(!this.isCinematicPlaying)
			resetFx();
	}

	@Override
	public void updateAfterCinematicTimeLineUpdate() {
		resetFx();
	}

	/**
	 * Keeps the root bone's scale in step with the entity scale while a cinematic drives the
	 * object.
	 */
	@Override
	public void updateBeforeCinematicTimeLineUpdate() {
		super.updateBeforeCinematicTimeLineUpdate();
		if(scaleBone!=null){
			this.scaleBone.setScaleX(getScaleX());
			this.scaleBone.setScaleY(getScaleY());
		}
	}

	/**
	 * Caches the root bone as scaleBone; update copies the entity's X and Y scale onto it every
	 * frame.
	 */
	public void cacheTargetBone() {
		if (this.animation != null && this.animation.spineSkeleton != null) {
			this.scaleBone = this.animation.spineSkeleton.skeleton.getRootBone();
		}
	}

	/**
	 * A parachuting enemy takes its top edge from the parachute, which spawnChildren and damage
	 * text positioning rely on.
	 */
	@Override
	public void updateObjectBounds() {
		super.updateObjectBounds();
		if (this.parent.ID == 111) {
			this.top = this.parent.top;
		}
	}

	/**
	 * Moves against the scroll velocity when dead and neither boss nor flying, or when grounded
	 * and not stationary. A moving human whose x speed is exactly 8, the knock-back speed set in
	 * handleHitState, is also stopped.
	 */
	public void updateWithSimpleObject(){
		if (SimpleObject.getInstance() != null && this.position != null) {
			if ((!Constants.isBoss(this.ID) && !Constants.isFlying(this.ID) && this.currentHP <= 0.0f) || (!Constants.isStationary(this.ID) && this.isOnGround)) {
				this.position.x -= SimpleObject.getInstance().scrollVelocity.x * this.deltaTime;
				this.position.y -= SimpleObject.getInstance().scrollVelocity.y * this.deltaTime;
				if (this.isHuman && Math.abs(this.velocity.x) == 8.0f) {
					this.velocity.x = 0.0f;
				}
			}
		}
	}

	public void onDestroyHook() {
	}

	/**
	 * Event 607 is routed through this enemy's onExternalEvent, which forwards it to the parent
	 * wave before the reference is cleared. The enemy then leaves the map's enemy list, runs the
	 * subclass hook, removes its effect, decrements its parent's child count and ends any player
	 * dance.
	 */
	@Override
	public void onDestroy() {
		if (this.parentWave != null) {
			onExternalEvent(607, this);
			this.parentWave = null;
		}
		PolygonMap.getInstance().enemies.remove(this);
		onDestroyHook();

		if (this.effectVfx != null) {
			this.effectVfx.setRemove(true);
		}
		if (this.parentEnemy != null) {
			this.parentEnemy.childCount--;
		}
		if (this.isDancing) {
			enemy.player.onExternalEvent(612, this);
			this.isDancing = false;
		}
	}

	/**
	 * Needs the animation skeleton, since cacheTargetBone, initExplosions, mixes and the launcher
	 * bone read it. rangeAngle comes from a half-angle in the map, so "30" gives 60 and a cone
	 * from +30 to -30. rangeShootAngle is a full angle that defaults to the doubled rangeAngle and
	 * is halved into the shoot limits. "Swimming" enemies skip animation mixes, and only rideable
	 * ones look up launcherBone.
	 */
	public void readAttributes(ConfigrationAttributes configrationAttributes) {
		readSpawnSide(configrationAttributes);
		String defaultRangeAngle = "" + this.rangeAngle / 2.0f;
		this.rangeAngle = Float.parseFloat((String) this.entityMapInfo.attributes.getOrDefault("rangeAngle", defaultRangeAngle)) * 2.0f;
		float parseFloat = Float.parseFloat((String) this.entityMapInfo.attributes.getOrDefault("rangeCenterOffset", "" + configrationAttributes.rangeCenterOffset));
		String defaultShootAngle = (String) configrationAttributes.attributes.getOrDefault("rangeShootAngle", String.valueOf(this.rangeAngle));
		float shootAngle = Float.parseFloat((String) this.entityMapInfo.attributes.getOrDefault("rangeShootAngle", defaultShootAngle));
		this.aimRange = new Range(this.range, this.rangeAngle / 2.0f, (-this.rangeAngle) / 2.0f, this, parseFloat, shootAngle / 2.0f, (-shootAngle) / 2.0f);
		cacheTargetBone();
		initExplosions(configrationAttributes);
		if (this.isHuman) {
			this.rollAnimation = Constants.HUMAN_JUMP.groundRoll;
		}
		if (!this.enemy.name.toLowerCase().contains("swimming")) {
			setupAnimMixes();
		}
		if (this.canPlayerRide) {
			this.launcherBone = this.animation.spineSkeleton.skeleton.findBone("launcherExplosion");
		}
		this.timeConversionMultiplier = Float.parseFloat((String) this.entityMapInfo.attributes.getOrDefault("timeConversionMultiplier", "0"));
		this.keepRunning = Boolean.parseBoolean((String) this.entityMapInfo.attributes.getOrDefault("keepRunning", "false"));
		generateDebris();
	}

	/**
	 * Also reached through event 613. Ignored while either cooldown runs. Enemies with impact
	 * bones flash the impact sprite nearest the hit and return without tint or cooldown; the
	 * others turn HURT_TINT and start shootCooldown.
	 */
	public void onHurt(Entity bullet) {
		if (!(this.shootCooldown.isRunning() || this.hitCooldownTimer.isRunning())) {
			if (this.impactBones != null) {
                resetImpactSprites();
				restoreImpactSprites(bullet);
				return;
			}
			if (this.tintColor != null) {
				this.tintColor.set(HURT_TINT);
			}
			this.shootCooldown.start();
		}
	}

	/**
	 * Any of these animations makes handleHitState ignore a lethal hit.
	 */
	public boolean isDeadAnim() {
		int current = this.animation.currentAnimation;
		return current == this.punchAnimation || current == this.sleepAnimation || current == this.stunAnimation || current == this.hurtAnimation || current == this.bounceAnimation || current == this.knockbackAnimation || current == this.fallAnimation || current == this.dizzyAnimation || current == this.dieAnimation || current == this.hitAnimation || current == this.crouchAnimation || current == this.ladderAnimation;
	}

	/**
	 * Humans only: thrown 5 units per frame in their moving direction and 8 upward, and taken off
	 * the ground so gravity applies.
	 */
	public final void bounceOffGround() {
		if (this.isHuman) {
			this.velocity.x = (float) (this.movingDirection * 5);
			this.velocity.y = -8.0f;
			enemy.isOnGround = false;
		}
	}

	public boolean isShootAnim() {
		int current = this.animation.currentAnimation;
		return current == this.shootAnimation || current == this.aimAnimation || current == this.reloadAnimation;
	}

	/**
	 * The direction follows the source's x velocity; zero velocity counts as moving left.
	 */
	public final void bounceFromHit(Entity entity) {
		if (this.isHuman) {
			float direction;
			if (entity.velocity.x > 0.0f) {
				direction = 1.0f;
			} else {
				direction = -1.0f;
			}
			this.velocity.x = direction * 5.0f;
			this.velocity.y = -8.0f;
			enemy.isOnGround = false;
		}
	}

	/**
	 * keepAlive defaults to true, and those objects are registered by name in the map.
	 */
	@Override
	public void setKeepAlive() {
		String str = (String) this.entityMapInfo.attributes.getOrDefault("keepAlive", "true");
		this.keepAlive = Boolean.parseBoolean(str);
		if (this.keepAlive) {
			PolygonMap.getInstance().registerName(this);
		}
	}

	/**
	 * A rocket is any entity whose bullet has gunType 5.
	 */
	public final boolean isRocketBullet(Entity entity) {
		return entity != null && (entity.bullet != null && entity.bullet.gunType == 5);
	}

	/**
	 * A non-human caller only triggers an error message; the damage is still applied. Damage is
	 * skipped in states 13, 11 and 37, and shock colliders also request state 13.
	 */
	public final void takeDamageFromCollider(CollisionPoly collisionPoly, float f) {
		if (!this.isHuman) {
			GameError.showError("takeDamageFromCollider should only be called for human Enemies !!!");
		}
		int stateId = this.state.id;
		if (stateId != 13 && stateId != 11 && stateId != 37) {
			takeDamage(null, collisionPoly.damage);
			if (collisionPoly.isShock) {
				requestState(13);
			}
		}
	}

	/**
	 * maxHP times timeConversionMultiplier, raised to a minimum only for sources 337, 115 and 312:
	 * 5 for bosses and mini-bosses, 0.5 for humans, 1 for the rest. With maxHP 10 and multiplier
	 * 0.02 the base is 0.2; a human hit by 337 gets 0.5, while any other source gives 0.2.
	 */
	public final float scoreForHit(Entity entity) {
		float maxHP = ((float) this.maxHP) * this.timeConversionMultiplier;
		if (entity != null && (entity.ID == 337 || entity.ID == 115 || entity.ID == 312)) {
			if (Constants.isBoss(this.ID) || Constants.isMiniBoss(this.ID)) {
				if (maxHP < 5.0f) {
					maxHP = 5.0f;
				}
			} else if (this.isHuman) {
				if (maxHP < 0.5f) {
					maxHP = 0.5f;
				}
			} else if (maxHP < 1.0f) {
				maxHP = 1.0f;
			}
		}
		return maxHP;
	}

	/**
	 * Consumes pendingShot, so the looping stand variant is used only once per flag.
	 */
	public final void playAttackOrLoop() {
		if (this.pendingShot) {
			this.pendingShot = false;
			playStandAnim(true);
			return;
		}
		playStandAnim(false);
	}

	/**
	 * Builds map info for a timed power-up drawn 20 above the player. With an X range it appears
	 * at the paint rectangle's top, between those fractions of camera width from the left edge;
	 * with camera left 100, width 1000 and range 0.2 to 0.8, x lies between 300 and 900. Otherwise
	 * it flies in from the left edge when flySpeed is positive, else the right, at 20% to 30% of
	 * camera height above the minimum Y.
	 */
	public final void spawnPowerUp(String powerUpName) {
		EntityMapInfo entityMapInfo = new EntityMapInfo();
		entityMapInfo.init();
		entityMapInfo.name = powerUpName;
		entityMapInfo.attributes.put("removeOnTimer", "true");
		entityMapInfo.attributes.put("moveInScreen", "" + this.powerUpMoveInScreen);
		if (this.powerUpRangeX != null) {
			entityMapInfo.position = new float[]{PlatformService.randomFloatInRange(CameraController.getCameraLeft() + this.powerUpRangeX[0] * CameraController.getWidth(),
					CameraController.getCameraLeft() + this.powerUpRangeX[1] * CameraController.getWidth()), PolygonMap.paintRect.getTop(), this.enemy.player.drawOrder + 20.0f};
		} else {
            entityMapInfo.attributes.put("isFlying", "true");
            entityMapInfo.attributes.put("flySpeed", "" + this.powerUpFlySpeed);
			entityMapInfo.position = new float[]{this.powerUpFlySpeed > 0.0f ? PolygonMap.paintRect.getLeft() : PolygonMap.paintRect.getRight(),
					PlatformService.randomFloatInRange(CameraController.getMinY() + this.powerUpRangeY[0] * CameraController.getHeight(),
					CameraController.getMinY() + this.powerUpRangeY[1] * CameraController.getHeight()), this.enemy.player.drawOrder + 20.0f};
		}
	}

	/**
	 * Both variants play parachuteAnimation; they differ in the second setAnimation argument and
	 * in the loop count, -1 against standloop.
	 */
	public final void playStandAnim(boolean loop) {
        if (loop) {
            animation.setAnimation(this.parachuteAnimation, false, -1);
        } else {
            animation.setAnimation(this.parachuteAnimation, true, this.standloop);
        }
	}

	/**
	 * Humans first get the per-weapon jump animations, then entry-specific ones: entryState 2
	 * loads the roll set and 1 the jump set.
	 */
	public final void loadDefaultAnims() {
		if (isHuman) {
			loadHumanJumpAnims();
			if (entryState == 2) {
				loadHumanFallAnims();
			} else if (entryState == 1) {
				loadRollAnims();
			}
		}
	}

	/**
	 * Unknown IDs throw at once; known ones wait for applyPendingState, and only the last request
	 * made before the next update takes effect.
	 */
	public void requestState(int desiredState) {
		if (states.get(desiredState) == null) {
			throw new RuntimeException("STATE NOT FOUND FOR: " + this + ", " + desiredState);
		}
		pendingStateId = desiredState;
	}

	@Override
	public void onAwake() {
		placeOnSpawn();
	}

	@Override
	public void delayedUpdate() {
	}

	@Override
	public void resetGameObject() {
	}

	/**
	 * Runs after all objects exist, so HP switch names can be resolved. It records the initial
	 * animation and loop count, and collects shake and impact bones that hit handling uses later.
	 * Humans also cache the shadow slot and the jetpack and helmet slots.
	 */
	@Override
	public void onCreatedAllObjects() {
		findViewPlayer();
		initHpSwitches();
		if (this.animation != null) {
            this.initialAnimation = this.animation.currentAnimation;
            this.initialLoop = this.animation.loopCount;
			this.previousVelocity = this.velocity;
			if (this.animation.spineSkeleton != null) {
                collectShakeBones();
                collectImpactBones();
            }
		}
		if (this.isHuman && this.animation != null && this.animation.spineSkeleton != null) {
			this.shadowSlot = this.animation.spineSkeleton.skeleton.findSlot("shadow");
			this.shadowAttachment = this.animation.spineSkeleton.skeleton.getAttachment("shadow", "shadow");
			cacheJetpackSlots();
		}
	}

	/**
	 * Event 12 is lethal, 613 runs hurt feedback, and 618 is lethal only when sent by this enemy's
	 * parentEnemy, matched by UID. 606 and 607 are forwarded to the parent wave.
	 */
	@Override
	public void onExternalEvent(int i, Entity entity) {
		super.onExternalEvent(i, entity);
		if (i != 12) {
			if (i != 613) {
				if (i != 618) {
					switch (i) {
						case 606:
							this.parentWave.onExternalEvent(606, this.parentWave);
							return;
						case 607:
							this.parentWave.onExternalEvent(607, this.parentWave);
							return;
						default:
							return;
					}
				} else if (this.parentEnemy != null && entity.UID == this.parentEnemy.UID) {
                    takeDamage(null, 9999.0f);
                }
			} else {
                onHurt(entity);
            }
        } else {
            takeDamage(null, 9999.0f);
        }
    }

    /**
     * A dead enemy that sleeps while the player is dancing ends the dance, as onDestroy does.
     */
    @Override
	public void onSleep() {
		super.onSleep();
		if (this.isDancing && this.currentHP <= 0.0f) {
			enemy.player.onExternalEvent(612, this);
			this.isDancing = false;
		}
	}

	/**
	 * Reads each slot's data index directly, so the human skeleton is expected to have jetpack,
	 * jetpack2, jetMuzzle, jetMuzzle2 and Helmet slots.
	 */
	public final void cacheJetpackSlots() {
		this.jetpackSlot = this.animation.spineSkeleton.skeleton.findSlot("jetpack");
		this.jetpack2Slot = this.animation.spineSkeleton.skeleton.findSlot("jetpack2");
		this.jetMuzzleSlot = this.animation.spineSkeleton.skeleton.findSlot("jetMuzzle");
		this.jetMuzzle2Slot = this.animation.spineSkeleton.skeleton.findSlot("jetMuzzle2");
		this.jetpackAttachment = this.animation.spineSkeleton.skeleton.getAttachment(this.jetpackSlot.getData().getIndex(), "jetpack");
		this.jetpack2Attachment = this.animation.spineSkeleton.skeleton.getAttachment(this.jetpack2Slot.getData().getIndex(), "jetpack");
		this.jetMuzzleAttachment = this.animation.spineSkeleton.skeleton.getAttachment(this.jetMuzzleSlot.getData().getIndex(), "jetMuzzle");
		this.jetMuzzle2Attachment = this.animation.spineSkeleton.skeleton.getAttachment(this.jetMuzzle2Slot.getData().getIndex(), "jetMuzzle");
		this.helmetSlot = this.animation.spineSkeleton.skeleton.findSlot("Helmet");
		this.helmetAttachment = this.animation.spineSkeleton.skeleton.getAttachment(this.helmetSlot.getData().getIndex(), "Helmet");
	}

	/**
	 * Refreshed every update, so target checks use the player currently nearest this enemy.
	 */
	public final void findViewPlayer() {
		this.player = ViewGameplay.playerQuery.getNearestPlayer(this.position);
	}

	/**
	 * Blinks when a corpse timer exists and draws the damage text once a score has been set.
	 */
	@Override
	public void paint(PolygonSpriteBatch ePBatch, Point mVector) {
		if (this.deathTimer != null) {
            paintBlinking(ePBatch, mVector);
		} else {
            drawEnemy(ePBatch, mVector);
		}
		if (this.damageDisplayValue != 0.0f) {
			drawDamageText(ePBatch, mVector);
		}
		if (this.aimRange != null) {
			String[] debugOptions = Debug.debugOptions;
		}
        drawBounds(ePBatch, mVector);
	}

	@Override
	public void paintDebug(PolygonSpriteBatch ePBatch, Point mVector) {
		if (this.state != null) {
			this.entityProperiesDebug.add("state: " + this.state);
		}
	}

	public abstract void drawEnemy(PolygonSpriteBatch ePBatch, Point mVector);

	public abstract void updateEnemy();

	/**
	 * Returns null when the skeleton has no "formation" bone; update and event 81 both check for
	 * null.
	 */
	public final FormationBlasts createFormationBlasts() {
		Bone bone = this.animation.spineSkeleton.skeleton.findBone("formation");
		if (bone == null) {
			return null;
		}
		return new FormationBlasts(bone, BitmapCacher.spareSkeletonK, this);
	}

	/**
	 * Cone test in coordinates relative to the owner. Edge points lie on the radius at the start
	 * and end angles, and back edges mirror them across the vertical axis using 180 minus the
	 * angle, so a start angle of 30 gives a back edge at 150.
	 */
	public class Range {
        public Point backEndEdge;
        public float startAngle;
        public float endAngle;
        public float radius;
        public float centerOffset;
		public Enemy owner;
		public float shootStartAngle;
		public float shootEndAngle;
		public Point startEdge;
		public Point endEdge;
        public Point backStartEdge;
        public Point shootStartEdge;
        public Point shootEndEdge;
        public Point shootBackStartEdge;
        public Point shootBackEndEdge;

        public Range(float radius, float startAngle, float endAngle, Enemy enemy) {
			this.radius = radius;
            this.startAngle = startAngle;
            this.endAngle = endAngle;
            this.startEdge = new Point(Utility.cosDegrees(startAngle) * radius, Utility.sinDegrees(startAngle) * radius);
            this.endEdge = new Point(Utility.cosDegrees(endAngle) * radius, Utility.sinDegrees(endAngle) * radius);
            float newStartAngle = 180.0F - startAngle;
            this.backStartEdge = new Point(Utility.cosDegrees(newStartAngle) * radius, Utility.sinDegrees(newStartAngle) * radius);
            float newEndAngle = 180.0F - endAngle;
            this.backEndEdge = new Point(Utility.cosDegrees(newEndAngle) * radius, radius * Utility.sinDegrees(newEndAngle));
            this.owner = enemy;
		}

        /**
         * Adds a horizontal centre offset and a narrower shooting cone whose edges are built the
         * same way.
         */
        public Range(float radius, float startAngle, float endAngle, Enemy enemy, float centerOffset, float shootStartAngle, float shootEndAngle) {
            this(radius, startAngle, endAngle, enemy);
            this.centerOffset = centerOffset;
            this.shootStartAngle = shootStartAngle;
            this.shootEndAngle = shootEndAngle;
            this.shootStartEdge = new Point(Utility.cosDegrees(shootStartAngle) * radius, Utility.sinDegrees(shootStartAngle) * radius);
            this.shootEndEdge = new Point(Utility.cosDegrees(shootEndAngle) * radius, Utility.sinDegrees(shootEndAngle) * radius);
            shootStartAngle = 180.0F - shootStartAngle;
            this.shootBackStartEdge = new Point(Utility.cosDegrees(shootStartAngle) * radius, Utility.sinDegrees(shootStartAngle) * radius);
            shootEndAngle = 180.0F - shootEndAngle;
            this.shootBackEndEdge = new Point(Utility.cosDegrees(shootEndAngle) * radius, radius * Utility.sinDegrees(shootEndAngle));
        }

        /**
         * Sign test of the cross product between the edge (f, f2) and the target (f3, f4). With
         * edge (1, 0) the target (0, -1) gives 1 and true, while (0, 1) gives -1 and false.
         */
        public final boolean isPointOnSide(float f, float f2, float f3, float f4) {
            return (f * -f4) + (f2 * f3) >= 0.0F;
        }

        /**
         * Compares squared lengths, avoiding a square root; a point exactly on the radius counts
         * as inside.
         */
        public final boolean isInsideRadius(float f, float f2) {
            float f3 = this.radius;
            return (f * f) + (f2 * f2) <= f3 * f3;
        }

        /**
         * The target is first made relative to the owner. The forward cone is centred at owner x
         * minus centerOffset and the mirrored cone at owner x plus it; with offset 20 and owner x
         * 100 the centres are 80 and 120. A target inside the radius must then lie on the accepted
         * side of one edge and not of the other.
         */
        public boolean isTargetInRange(float f, float f2, boolean z) {
            if (isScreenActive()) {
                boolean z2 = false;
                f2 -= this.owner.position.y;
                if (!z) {
                    f -= this.owner.position.x - this.centerOffset;
                    if (isInsideRadius(f, f2)) {
                        Point point = this.startEdge;
                        if (isPointOnSide(point.x, point.y, f, f2)) {
                            point = this.endEdge;
                            if (!isPointOnSide(point.x, point.y, f, f2)) {
                                z2 = true;
                            }
                            return z2;
                        }
                    }
                } else {
                    f -= this.owner.position.x + this.centerOffset;
                    if (isInsideRadius(f, f2)) {
                        Point point = this.backStartEdge;
                        if (!isPointOnSide(point.x, point.y, f, f2)) {
                            point = this.backEndEdge;
                            if (isPointOnSide(point.x, point.y, f, f2)) {
                                z2 = true;
                            }
                            return z2;
                        }
                    }
                }
            }
            return false;
        }

        /**
         * Angles in the right half (up to 90 or from 270) are clamped to the shoot limits
         * directly. Left-half angles are mirrored with 180 minus the angle, tested the same way
         * and mirrored back. With a start limit of 30 and an end limit of 330: 50 gives 30, 300
         * gives 330, 130 mirrors to 50 and returns 150, and 10 is returned unchanged.
         */
        public float clampAngle(float f) {
            float angle = Utility.normalizeAngle(f);
            float startLimit = this.shootStartAngle;
            float endLimit = Utility.normalizeAngle(this.shootEndAngle);
            if (!(angle <= 90.0F) && !(angle >= 270.0F)) {
                float mirrored = Utility.normalizeAngle(180.0F - angle);
                if (mirrored < 90.0F && mirrored > startLimit) {
                    return Utility.normalizeAngle(180.0F - startLimit);
                }
                if (mirrored > 270.0F && mirrored < endLimit) {
                    return Utility.normalizeAngle(180.0F - endLimit);
                }
            } else {
                if (angle <= 90.0F && angle > startLimit) {
                    return startLimit;
                }
                if (angle >= 270.0F && angle < endLimit) {
                    return endLimit;
                }
            }
            return Utility.normalizeAngle(f);
        }
    }
}
