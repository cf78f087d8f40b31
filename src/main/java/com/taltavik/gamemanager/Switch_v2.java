/*
 * Runs a map-placed switch that, when turned on or off, sends property values to the entities
 * named in its rules. onCreate calls initState, which parses the attribute dictionary into rules,
 * activation and deactivation codes, HP, animation style and a collision shape.
 * onCreatedAllObjects and resetGameObject then call linkActors, which resolves each rule's target
 * by name, wires belongsTo links and pushes the off values once. Triggers come from per-frame
 * update (touch edges, timers, linked-switch logic) and from external, switch, cinematic, click,
 * damage, awake and sleep callbacks. All of these funnel into activate and deactivateWithFlag.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.debug.GameError;
import com.taltavik.gamemanager.cinematic.Cinematic;
import com.taltavik.gamemanager.collisions.CollisionBlender;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.gamemanager.collisions.CollisionSpineAABB;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.RewardBasket;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.WaveManager;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.SpineSkeleton;

/**
 * A switch entity whose state, isOn, drives events to the targets listed in its rules.
 */
public class Switch_v2 extends GameObject
{

    /**
     * Re-entry guard for _deallocateClass; it is set for the duration of the teardown.
     */
    public boolean isDeallocating = false;
    /**
     * When true, activate and deactivateWithFlag return at once, so the switch and its targets
     * stay in their current state.
     */
    public boolean isDisabled = false;

    /**
     * One rule per '|'-separated actor set in the actorAttributes attribute. They are built by
     * parseActorAttributes and their target entities are filled in by linkActors.
     */
    public SwitchRule_v2 rules[];
    public boolean applyGravity;

    /**
     * Created only for deactivationType "timer". It is started on every activate and, when it
     * expires in updateDeactivationTimer, turns the switch off.
     */
    public Timer deactivationTimer;
    public boolean isOn;

    /**
     * Resolved from the checkCollisionWith attribute. When set, each update tests this entity
     * against the switch's collision instead of relying on contact being reported from elsewhere.
     */
    public Entity checkCollisionEntity;
    public String checkCollisionWithName;

    /**
     * isTouching means contact seen this frame. touchPending means the current contact has already
     * been handled. Together they make collision triggers fire once per contact rather than every
     * frame.
     */
    public boolean isTouching;
    public boolean touchPending;
    /**
     * Activation codes: 1 collisionEnter/touch (default), 2 playerAction, 3 rewardBasket, 6
     * otherSwitch, 7 automatic, 8 button, 9 collisionStay, 10 timer. Deactivation codes: 1
     * collisionEnter, 2 playerAction, 3 timer, 4 collisionExit (default), 5 never, 6 otherSwitch,
     * 7 automatic, 8 button.
     */
    public int activationType, deactivationType;

    public boolean ignoreCollisions;

    /**
     * Spawn values copied from the map data. initialZ comes from the z rotation and is handed to
     * parseActivationTypes.
     */
    public float initialX;
    public float initialY;
    public float initialZ;
    public DictionaryKeyValue attributes;
    /**
     * Collision data from the map, used as offset/resize values when a CollisionBlender is built.
     */
    public float[] blendValues;
    /**
     * A value of -1 means unlimited. Otherwise activate stops doing anything once activationCount
     * reaches it.
     */
    public int maxActivations;
    public int activationCount;
    public Timer activationTimer;
    /**
     * When true, the next playSwitchSound call is swallowed and clears the flag.
     */
    public boolean skipInitialSound;
    public boolean enemyActivated;

    /**
     * 1 = lights, 2 = default (blender collision, gravity forced off), 3 = lever.
     */
    public int animationType;

    /**
     * Holds the rule indices 0..rules.length-1 and supplies the index used when isRandom is set.
     * It is built in onCreatedAllObjects.
     */
    public NumberPool randomPool;

    public boolean isRandom;
    /**
     * Switches named in belongsTo when a logicCondition attribute is present. update combines
     * their isOn flags.
     */
    public ArrayList linkedSwitches;
    public enum logicConditions{
        AND,
        OR,
        NA;

        /**
         * Returns a fresh array of the three conditions on each call.
         */
        public static logicConditions[] allConditions() {
            return new logicConditions[]{AND, OR, NA};
        }
    }
    /**
     * NA makes update return before the linked-switch check.
     */
    public logicConditions logicCondition = logicConditions.NA;
    /**
     * Remembers the rule chosen by the last random activate so that deactivation sends the off
     * value to that same rule.
     */
    public int selectedRuleIndex;

    /**
     * The 9992 ID passed here is set again in initState, so a reset keeps it.
     */
    public Switch_v2(EntityMapInfo entityMapInfo) {

        super(9992, entityMapInfo);
        setInitialValues(entityMapInfo.position[0], entityMapInfo.position[1], entityMapInfo.rotation[2], entityMapInfo.attributes, entityMapInfo.collisionData);

    }

    /**
     * Only stores the raw spawn data; all derived state is built from it in initState.
     */
    public final void setInitialValues(float initialX, float initialY, float initialZ, DictionaryKeyValue attributes, float[] blendValues) {
        this.initialX = initialX;
        this.initialY = initialY;
        this.initialZ = initialZ;
        this.attributes = attributes;
        this.blendValues = blendValues;
    }

    public SwitchRule_v2[] getRules() {
        return rules;
    }

    /**
     * Keeps the switch updating while a deactivation timer runs, so the timer still expires when
     * the switch is outside the paint rect.
     */
    @Override
    public boolean shouldUpdateObject(Rect paintRect) {
        if (deactivationTimer != null && deactivationTimer.isRunning()) {
            return true;
        }
        return super.shouldUpdateObject(paintRect);
    }

    /**
     * Adds 0.5 to the fall speed per call and caps it at 8, then moves by velocity times
     * deltaTime. Starting from rest it reaches the cap after 16 calls.
     */
    private void applyGravity() {
        if (isOnGround) {
            return;
        }
        velocity.y += 0.5f;
        if (velocity.y > 8) {
            velocity.y = 8;
        }
        position.y += velocity.y * deltaTime;
    }

    /**
     * True when the switch's bounds overlap PolygonMap.paintRect. update uses this to run the
     * timer activation only in that case.
     */
    public final boolean isPlayerOverlapping() {
        return Utility.entityOverlapsRect(this, PolygonMap.paintRect);
    }

    /**
     * When both codes are 1, each contact toggles the switch. Otherwise code 1 only turns it on
     * when off, or only off when on. For example, activation 1 with deactivation 4 turns it on
     * here and leaves turning off to the contact end.
     */
    public final void checkAutomaticActivation() {
        if (activationType == 1 && deactivationType == 1) {
            toggle();
        } else {
            if (activationType == 1 && !isOn) {
                activate();
            }

            if (deactivationType == 1 && isOn) {
                deactivate();
            }
        }
    }

    /**
     * Deactivation code 4 (collisionExit). It is called by updateTouchRelease when a contact ends.
     */
    public final void deactivateOnCollisionEnd() {
        if (deactivationType == 4) {
            deactivate();
        }
    }

    /**
     * Only the first call of a contact reaches checkAutomaticActivation. The flags are set
     * afterwards, so repeated calls while touchPending is true only keep isTouching alive.
     */
    public final void onTouched() {
        if (!touchPending && !ignoreCollisions) {
            checkAutomaticActivation();
        }

        isTouching = true;
        touchPending = true;
    }

    /**
     * Shared by onCreate and resetGameObject. Position is reset only when the parent's ID is -1.
     * parseActivationTypes must run before createCollision, because the collision type and tag
     * depend on animationType, enemyActivated and maxHP set there.
     */
    private void initState() {
        ID = 9992;

        if (parent.ID == -1) {
            position = new Point(initialX, initialY);
        }
        velocity = new Point();
        touchPending = false;
        isTouching = false;
        isOnGround = false;
        parseActorAttributes(attributes);
        parseActivationTypes(attributes, initialZ);

        createCollision(attributes, blendValues);

        gameObject = this;
    }

    /**
     * Reached through external event 608.
     */
    public final void checkButtonActivation() {
        if (!isOn && activationType == 8) {
            activate();
        } else if (isOn && deactivationType == 8) {
            deactivate();
        }
    }

    /**
     * Reached through external event 605. It is blocked entirely while ignoreCollisions is set.
     */
    public final void checkPlayerActionActivation() {
        if (ignoreCollisions) {
            return;
        }

        if (!isOn && activationType == 2) {
            activate();
        } else if (isOn && deactivationType == 2) {
            deactivate();
        }
    }

    /**
     * External event 603. It counts as a touch only when no checkCollisionWith entity is
     * configured.
     */
    public void checkNoCollisionActivation() {
        if (checkCollisionEntity == null) {
            onTouched();
        }
    }


    /**
     * Sound 379 plays only while a light animation is current, so the turn animations used by
     * other styles are silent here.
     */
    public final void playSwitchSound() {
        if (skipInitialSound) {
            skipInitialSound = false;
            return;
        }
        if (animation != null) {
            int mode = animation.currentAnimation;
            if (mode == Constants.SWITCH_LIGHT_ON || mode == Constants.SWITCH_LIGHT_OFF) {
                SoundManager.playSoundSimple(379, false);
            }
        }
    }

    /**
     * The activation is counted before anything else. With maxActivations 2, the third call
     * returns without animating, starting timers or sending events.
     */
    public void activate() {
        if (isDisabled)
            return;
        if (maxActivations == -1 || activationCount < maxActivations) {
            activationCount++;
        } else {
            return;
        }

        if (animation != null) {
            playActivationAnimation();
        }


        // Restarting here means every activation restarts the countdown to automatic deactivation.
        if (deactivationTimer != null) {
            deactivationTimer.start();
        }
        if (!isRandom)
        {
            for (int i = 0; i < rules.length ; i++) {
                activateRuleTargets(rules[i]);
            }
        }
        else
        {
            // Needs randomPool, which exists only after onCreatedAllObjects. The chosen index is
            // kept for the matching deactivation.
            selectedRuleIndex = (int)randomPool.getNext() ;
            activateRuleTargets(rules[selectedRuleIndex]);
        }
        // isOn is set after the events are sent, so targets reacting synchronously still see the
        // switch as off.
        isOn = true;
    }

    /**
     * A normal deactivation that sends off values to every target, WaveManager ones included.
     */
    public void deactivate() {
        deactivateWithFlag(false);
    }

    /**
     * With awakeFlag true, WaveManager targets are skipped; linkActors uses this for the initial
     * reset. Unlike activate, this does not touch activationCount.
     */
    public void deactivateWithFlag(boolean awakeFlag) {
       if(isDisabled)
           return;
        Debug.print("Switch Dectivate: " + this);

        if (animation != null) {
            playDeactivationAnimation();
        }

        if (!isRandom) {
            for (int i = 0; i < rules.length; i++) {
                deactivateRuleTargets(rules[i], awakeFlag);
            }
        } else {
            deactivateRuleTargets(rules[selectedRuleIndex], awakeFlag);
        }
        // Restoring HP lets a damage-triggered switch be shot again after it turns off.
        if (maxHP != 0) {
            currentHP = maxHP;
        }
        isOn = false;
    }

    /**
     * After the one-shot turn animations finish, the matching idle animation is selected so the
     * lever rests in its new pose.
     */
    @Override
    public void animationStateComplete(int animId) {
        if (animId == Constants.SWITCH_TURN_ON) {
            animation.setAnimation(Constants.SWITCH_ON_IDLE, false, -1);
        } else if (animId == Constants.SWITCH_TURN_OFF) {
            animation.setAnimation(Constants.SWITCH_OFF_IDLE, false, -1);
        }
    }

    /**
     * The lights style switches the light animation and plays the click sound. Other styles play
     * the turn-off animation, which animationStateComplete then replaces with the off idle.
     */
    public final void playDeactivationAnimation() {
        if (animationType == 1) {
            animation.setAnimation(Constants.SWITCH_LIGHT_OFF, false, -1);
            playSwitchSound();
        } else {
            animation.setAnimation(Constants.SWITCH_TURN_OFF, false, 1);
        }
    }

    /**
     * Mirror of playDeactivationAnimation for the on state.
     */
    public final void playActivationAnimation() {
        if (animationType == 1) {
            animation.setAnimation(Constants.SWITCH_LIGHT_ON, false, -1);
            playSwitchSound();
        } else {
            animation.setAnimation(Constants.SWITCH_TURN_ON, false, 1);
        }
    }

    /**
     * Starts the countdown only while the switch is off and the timer is idle. When tick reports
     * expiry, the timer is stopped before activate so it does not fire again.
     */
    public final void updateTimerActivation() {
        if (activationTimer == null) return;

        if (!activationTimer.isRunning() && !isOn) {
            activationTimer.start();
        }

        if (activationTimer.tick()) {
            activationTimer.stop();
            activate();
        }
    }

    /**
     * Advances the countdown by deltaTime and turns the switch off once when it expires.
     */
    public final void updateDeactivationTimer() {
        if (deactivationTimer != null && deactivationTimer.isRunning()) {
            if (deactivationTimer.update(deltaTime)) {
                deactivationTimer.stop();
                deactivate();
            }
        }
    }

    /**
     * collisionStay calls activate on every frame of contact. Each call counts toward
     * maxActivations and resends the on events.
     */
    public final void updateCollisionStay() {
        if (activationType == 9 && isTouching && !ignoreCollisions) {
            activate();
        }
    }

    /**
     * The entity's old collision list is cleared first so the test reflects only this frame. A
     * miss clears isTouching, which updateTouchRelease reads on the next update.
     */
    public final void updateCollisionCheck() {
        checkCollisionEntity.clearCollisions();
        if (checkCollisionEntity.isCollisionWith(collision)) {
            onTouched();
        } else {
            isTouching = false;
        }
    }

    /**
     * Runs at the start of update, using isTouching from the previous frame. It fires the
     * collisionExit deactivation once and re-arms onTouched.
     */
    public final void updateTouchRelease() {
        if (touchPending && !isTouching) {
            if (!ignoreCollisions) {
                deactivateOnCollisionEnd();
            }
            touchPending = false;
        }
    }

    public final void toggle() {
        if (isOn) {
            deactivate();
        } else {
            activate();
        }
    }

    /**
     * A name containing "currentCam" that is not in the map falls back to the global object
     * instance.
     */
    public final Entity findActor(String name) {
        Entity o = (Entity) PolygonMap.entityByName.get(name);
        if (o == null && name.contains("currentCam")) {
            return GlobalObject.getInstance(null);
        } else {
            return o;
        }
    }

    /**
     * Non-blender styles need a Spine animation. They build an AABB from its skeleton, show the
     * off pose and apply the tint. The tag is chosen in priority order: enemy-activated first,
     * then "switch" when there is no HP, otherwise the bullet-hit tag.
     */
    public final void createCollision(DictionaryKeyValue attributes, float[] offsetResizeValues) {
        if (animationType != 2) {
            BitmapCacher.onEmptyHook();
            collision = new CollisionSpineAABB(animation.spineSkeleton.skeleton, this);
            playDeactivationAnimation();
            applyTint(attributes);
        } else {
            collision = new CollisionBlender(this, offsetResizeValues);
        }

        if (enemyActivated) {
            collision.setCollisionTag("switch_with_enemy");
        } else if (maxHP == 0) {
            collision.setCollisionTag("switch");
        } else {
            collision.setCollisionTag("switch_with_bullet");
        }
        // The shape is updated once here so bounds are valid before the first frame.
        collision.update();

    }

    /**
     * Expects lowercase input, as setBelongsTo lowercases it. Any other text gives NA.
     */
    public final logicConditions parseLogicCondition(String condition){
        switch(condition)
        {
            case "and":
                return logicConditions.AND;
            case "or":
                return logicConditions.OR;
        }

        return logicConditions.NA;
    }
    /**
     * Shows on/off and the activation timer truncated to two decimals, for example 1.237 becomes
     * 123 and then 1.23.
     */
    @Override
    public void paintDebug(PolygonSpriteBatch g, Point cameraPosition)
    {
        super.paintDebug(g, cameraPosition);
        drawBounds(g, cameraPosition);
        collision.paint(g,cameraPosition);
        drawString(g, isOn ? "on " : "off ", -50, cameraPosition);

        if (activationTimer != null) {
            float val = activationTimer.getSeconds();
            val = (int) (val * 100) / 100.0f;
            drawString(g, "" + val, -100, cameraPosition);
        }
    }
    /**
     * Draws each rule's link as two segments split at the midpoint, in different colours, so the
     * direction from switch to target is visible. Global-object targets and unresolved rules are
     * skipped.
     */
    public void paintRuleLinks(PolygonSpriteBatch g, Point pos)
    {
        if(rules == null) return;



        for(int i = 0; i < rules.length; i++)
        {
            Entity e = rules[i].getEntity();
            if(e instanceof GlobalObject)
                continue;

            if(e != null) {

                float midx = (e.position.x + position.x)/2.0f;
                float midy = (e.position.y + position.y)/2.0f;
               Bitmap.drawLine(g, position.x-pos.x, position.y -pos.y, midx-pos.x, midy-pos.y, 3, 0, 255, 255, 255);
                Bitmap.drawLine(g, midx-pos.x, midy-pos.y, e.position.x - pos.x, e.position.y -pos.y, 3, 0, 153, 255, 255);
            }

        }
    }

    /**
     * The HP readout is drawn only in debug mode and only for damage-triggered switches.
     */
    @Override
    public void paint(PolygonSpriteBatch gl, Point pos)
    {
        if (animation != null) {
            SpineSkeleton.render(gl, animation.spineSkeleton.skeleton, pos);
        }


        if (Debug.debugMode) {
            if (maxHP > 0) {
                drawString(gl, "Switch HP: " + currentHP, 0, pos);
            }
        }
    }

    /**
     * Format: "actor,attribute,onValue,offValue|actor2,...". Each set needs at least four comma
     * fields. DONT_CARE or --- becomes the -999 sentinel, which makes that direction skip the
     * rule. If a value is not numeric, string values are used instead.
     */
    public final void parseActorAttributes(DictionaryKeyValue attributes) {

        String actorAttributes = ((String) attributes.get("actorAttributes")).trim();
        String actorSets[] = Utility.splitString(actorAttributes, "|"); //attributes per actor are separated by '|'
        rules = new SwitchRule_v2[actorSets.length];

        for (int i = 0; i < actorSets.length; i++) {
            String ruleValues[] = Utility.splitString(actorSets[i], ",");
            for (int j = 0; j < ruleValues.length; j++) {
                rules[i] = new SwitchRule_v2();

                rules[i].setActorName(ruleValues[0].trim());
                rules[i].setAttribute(ruleValues[1].trim());

                String positive = ruleValues[2].trim();
                String negative = ruleValues[3].trim();

                try {
                    if (positive.equalsIgnoreCase("DONT_CARE") || positive.equalsIgnoreCase("---")) {
                        rules[i].setActivationValue(-999);
                    } else {
                        rules[i].setActivationValue(Float.parseFloat(positive));
                    }

                    if (negative.equalsIgnoreCase("DONT_CARE") || negative.equalsIgnoreCase("---")) {
                        rules[i].setDeactivationValue(-999);
                    } else {
                        rules[i].setDeactivationValue(Float.parseFloat(negative));
                    }
                } catch (NumberFormatException e) {

                    if (positive.equalsIgnoreCase("DONT_CARE") || positive.equalsIgnoreCase("---")) {
                        rules[i].setActivationString("---");
                    } else {
                        rules[i].setActivationString(positive);
                    }

                    if (negative.equalsIgnoreCase("DONT_CARE") || negative.equalsIgnoreCase("---")) {
                        rules[i].setDeactivationString("---");
                    } else {
                        rules[i].setDeactivationString(negative);
                    }
                }

            }

        }
    }

    /**
     * A string value, when present, wins over the float. A "---" string suppresses the event.
     */
    public final void sendActivationEvent(SwitchRule_v2 rule, Entity entity) {

        if (rule.getActivationString() == null) {
            entity.entitySwitchEvent(this, rule.getAttribute(), rule.getActivationValue());
        } else {
            if (!rule.getActivationString().equalsIgnoreCase("---")) {
                entity.entitySwitchEvent(this, rule.getAttribute(), rule.getActivationString());
            }
        }
    }

    /**
     * Same precedence as sendActivationEvent, applied to the off value.
     */
    public final void sendDeactivationEvent(SwitchRule_v2 rule, Entity entity) {

        if (rule.getDeactivationString() == null) {
            entity.entitySwitchEvent(this, rule.getAttribute(), rule.getDeactivationValue());
        } else {
            if (!rule.getDeactivationString().equalsIgnoreCase("---")) {
                entity.entitySwitchEvent(this, rule.getAttribute(), rule.getDeactivationString());
            }
        }
    }

    /**
     * The -999 sentinel skips the rule. A target with ID 100 is fanned out to every current player
     * rather than sent to the single entity.
     */
    public final void deactivateRuleTargets(SwitchRule_v2 rule, boolean isAwake) {
        if (rule.getDeactivationValue() == -999.0f) {
            return;
        }

        Entity e = rule.getEntity();

        if (isAwake && e instanceof WaveManager) {
            return;
        }

        if (e.ID == 100) {

            Iterator iterator = ViewGameplay.playerQuery.getPlayers().iterator();
            while (iterator.hasNext()) {
                Player player = (Player) iterator.next();
                sendDeactivationEvent(rule, player);
            }
        } else {
            sendDeactivationEvent(rule, e);
        }
    }

    /**
     * Mirror of deactivateRuleTargets without the WaveManager exception.
     */
    public final void activateRuleTargets(SwitchRule_v2 rule) {
        if (rule.getActivationValue() == -999.0f) {
            return;
        }

        Entity e = rule.getEntity();

        if (e.ID == 100) {

            Iterator iterator = ViewGameplay.playerQuery.getPlayers().iterator();
            while (iterator.hasNext()) {
                Player player = (Player) iterator.next();
                sendActivationEvent(rule, player);
            }
        } else {
            sendActivationEvent(rule, e);
        }
    }

    /**
     * Maps external events: 608 button, 605 player action, 603 no-collision touch, 604 forced
     * activation, 10 damage.
     */
    @Override
    public void onExternalEvent(int eventType, Entity fromEntity)
    {
        switch (eventType) {
            case 608:
                checkButtonActivation();
                break;
            case 605:
                checkPlayerActionActivation();
                break;
            case 603:
                checkNoCollisionActivation();
                break;
            case 604:
                activate();
                break;
            case 10:
                takeDamage(fromEntity);
                break;
        }
    }

    @Override
    public void onCreate()
    {
        initState();
    }

    /**
     * Lets other switches drive this one. For "activate", any nonzero value turns it on and zero
     * turns it off. For "ignoreCollisions", only 1 means true. "activationTimer" replaces the
     * timer and starts it right away.
     */
    @Override
    public void onSwitchEvent(Switch_v2 self, String prop, float value) {
        if (prop.contains("activate")) {
            if (value != 0) {
                activate();
            } else {
                deactivate();
            }
        } else if (prop.contains("ignoreCollisions")) {
            ignoreCollisions = value == 1;
        } else if (prop.contains("activationTimer")) {
            activationTimer = new Timer(value);
            activationTimer.start();
        }
    }

    /**
     * String form. Here the new activation timer is created but not started; updateTimerActivation
     * starts it while the switch is off.
     */
    @Override
    public void onSwitchEvent(Switch_v2 self, String propName, String value) {
        if (propName.contains("ignoreCollisions")) {
            ignoreCollisions = Boolean.parseBoolean(value);
        } else if (propName.contains("activationTimer")) {
            float secs = Float.parseFloat(value);
            activationTimer = new Timer(secs);
        }
    }

    /**
     * The automatic deactivation type turns the switch off when the object goes to sleep.
     */
    @Override
    public void onSleep()
    {
        super.onSleep();
        if (deactivationType == 7) {
            deactivate();
        }
    }
    /**
     * For ignoreCollisions, the second parameter decides, and only the text "1" turns it on.
     */
    @Override
    public void onCinematicEvent(String event, String[] params, Cinematic cinematic)
    {
        if (event.equalsIgnoreCase("activate")) {
            activate();
        } else if (event.equalsIgnoreCase("deactivate")) {
            deactivate();
        } else if (event.equalsIgnoreCase("ignoreCollisions")) {
            ignoreCollisions = params[1].equals("1");
        }
    }

    /**
     * Rules must be parsed and linked first. Three rules give a pool of {0, 1, 2} for random
     * activation.
     */
    @Override
    public void onCreatedAllObjects() {
        linkActors();

        int m= rules.length;
        Integer[] pool =new Integer[m];
        for(int i= 0;i<m;i++)
        {
            pool[i]=i;
        }
        randomPool = new NumberPool(pool);
    }

    /**
     * Only the collisionEnter/touch type reacts to clicks, and not while collisions are ignored.
     */
    @Override
    public void onClick(float x, float y) {
        super.onClick(x, y);
        if (activationType == 1 && !ignoreCollisions) {
            activate();
        }
    }

    /**
     * Only bullets of type 1 count. With maxHP 3 and damage 2, HP goes 3, then 1, then -1 clamped
     * to 0, which activates the switch. Further hits are ignored until deactivation restores HP.
     */
    @Override
    public void takeDamage(Entity bullet, float damage)
    {

        if (ignoreCollisions) return;

        if (bullet.type == 1) {

            if (currentHP <= 0) return;
            currentHP -= damage;
            if (currentHP <= 0) {
                currentHP = 0;
                activate();
            }
        }
    }

    /**
     * Rebuilds state from the stored spawn data, then relinks. linkActors also pushes the off
     * values again.
     */
    @Override
    public void resetGameObject() {

        initState();
        linkActors();
    }

    @Override
    public void delayedUpdate()
    {
    }

    /**
     * The automatic activation type turns on when woken, unless it is already on.
     */
    @Override
    public void onAwake() {
        if (activationType == 7 && !isOn) {
            activate();
        }
    }

    /**
     * Probes one unit below the bottom of the collision (y grows downward, as gravity adds to y).
     * The found polygon is cached as the lookup hint. The intersection nearest the current y is
     * chosen, and the switch bottom is placed on it.
     */
    public final void snapToGround() {
        isOnGround = false;
        PolygonMap ply = PolygonMap.getInstance();

        CollisionPoly polygon = ply.findPolyAnyFlag(position.x, position.y + collision.getHeight() / 2 + 1, belowCollisionPoly);

        if (polygon != null) {
            belowCollisionPoly = polygon;
        }

        if (polygon != null && !polygon.ignoreGround) {

            float[] heights = polygon.getIntersectionsAtX(position.x);
            float groundY = heights[Utility.nearestIndex(heights, position.y)];

            position.y = groundY - collision.getHeight() / 2;
            isOnGround = true;
        }
    }

    /**
     * Order matters. Touch release uses last frame's contact before this frame's collision check
     * overwrites isTouching. Collision and children are updated before the linked-switch logic.
     */
    @Override
    public void update() {
        saveOldParameters();
        updateTouchRelease();
        updateCollisionStay();

        if (activationType == 10) {
            if (isPlayerOverlapping()) {
                updateTimerActivation();
            }
        }

        if (applyGravity) {
            applyGravity();
            snapToGround();

        }

        if (checkCollisionEntity != null) {
            updateCollisionCheck();
        } else {
            isTouching = false;
        }

        if (deactivationType == 3) {
            updateDeactivationTimer();
        }

        if (animation != null) {
            animation.update(3);
        }

        updateCollision();

        updateChildren();

        // activate once the linked switches satisfy the logic condition
        boolean activate = false;
        // AND over an empty list stays true, and OR over an empty list stays false. This logic
        // only ever turns the switch on, never off.
        switch(logicCondition)
        {
            case AND:
                activate = true;
                for(int i = 0; i < linkedSwitches.size(); i++)
                    activate = activate && ((Switch_v2)linkedSwitches.get(i)).isOn;
                break;
            case OR:

                for(int i = 0; i < linkedSwitches.size(); i++)
                    activate = activate || ((Switch_v2)linkedSwitches.get(i)).isOn;
                break;
            case NA:
                return;
        }

        if(activate && !isOn)
            activate();

    }


    /**
     * Also deallocates the checkCollisionWith entity, then the base class. The guard stops
     * recursion if that teardown calls back here.
     */
    @Override
    public void _deallocateClass() {
        if (isDeallocating) {
            return;
        }
        isDeallocating = true;

        rules = null;
        applyGravity = false;

        if (deactivationTimer != null) {
            deactivationTimer.dispose();
        }
        deactivationTimer = null;

        if (checkCollisionEntity != null) {
            checkCollisionEntity._deallocateClass();
        }
        checkCollisionEntity = null;
        attributes = null;
        blendValues = null;

        super._deallocateClass();
        isDeallocating = false;
    }


    /**
     * Refreshes the collision shape to the current position every frame.
     */
    public void updateCollision() {
        collision.update();
    }

    /**
     * Bounds come from the collision shape. They are left unchanged while there is no collision.
     */
    @Override
    public void updateObjectBounds() {
        if (collision != null) {
            left = collision.getLeft();
            right = collision.getRight();
            top = collision.getTop();
            bottom = collision.getBottom();
        }
    }

    /**
     * A missing actor is reported through GameError and the rule keeps a null entity. It ends by
     * turning everything off with the awake flag, so targets start in their off state while
     * WaveManager targets are left alone.
     */
    public final void linkActors() {
        for (int i = 0; i < rules.length; i++) {
            String actorName = rules[i].getActorName();
            Entity e = findActor(actorName);

            if (e == null) {
                GameError.showError(name + " could not find actor: " + actorName);
            }

            rules[i].setEntity(e);
        }

        String belongName = (String) attributes.get("belongsTo");

        if (belongName != null) {
            setBelongsTo(belongName);
        }

        if (attributes.containsKey("checkCollisionWith")) {
            checkCollisionWithName = (String) attributes.get("checkCollisionWith");
            checkCollisionEntity = (Entity) PolygonMap.entityByName.get(checkCollisionWithName);
        }
        deactivateWithFlag(true);
        skipInitialSound = true;
    }
    /**
     * With a logicCondition attribute, belongsTo is a comma list of switch names. Names not found
     * are dropped. Otherwise it names one entity, and a reward basket (ID 113) is bound and forces
     * the rewardBasket activation type.
     */
    public final void setBelongsTo(String linkName)
    {

        if(attributes.containsKey("logicCondition"))
        {
            String[] names = linkName.split(",");
            linkedSwitches = new ArrayList();
            for(int i = 0; i < names.length; i++) {
                Switch_v2 linked = (Switch_v2)PolygonMap.getInstance().entityByName.get(names[i].trim());
                if (linked != null)
                    linkedSwitches.add(linked);
            }

            logicCondition = parseLogicCondition(((String)attributes.get("logicCondition")).toLowerCase());

            return;
        }

        Entity linkEntity = (Entity) PolygonMap.entityByName.get(linkName);

        if (linkEntity != null) {
            switch (linkEntity.ID) {


                case 113:
                    linkRewardBasket((RewardBasket) linkEntity);
                    activationType = 3;
                    break;

            }
        }
    }

    /**
     * Copies positionX/positionY rule values into the basket's point. The Y value is negated when
     * copied.
     */
    public final void linkRewardBasket(RewardBasket rewardBasket) {
        rewardBasket.triggerSwitch = this;

        for (int i = 0; i < rules.length; i++) {

            if (rules[i].getAttribute().equalsIgnoreCase("positionX")) {
                rewardBasket.point.x = rules[i].getActivationValue();
            }
            if (rules[i].getAttribute().equalsIgnoreCase("positionY")) {
                rewardBasket.point.y = -rules[i].getActivationValue();
            }
        }
    }

    /**
     * With no tintColor attribute, the default is opaque white. A given tint must parse to at
     * least four floats.
     */
    public final void applyTint(DictionaryKeyValue attributes) {
        float colorComponents[];
        if (attributes != null && attributes.get("tintColor") != null) {
            String tintColor = (String) attributes.get("tintColor");
            colorComponents = Utility.parseFloatList(tintColor);
        } else {
            colorComponents = new float[]{1, 1, 1, 1};
        }
        tintColor = new Color(colorComponents[0], colorComponents[1], colorComponents[2], colorComponents[3]);
        animation.spineSkeleton.skeleton.setColor(tintColor);
    }

    /**
     * Unknown or missing strings leave activation at 1 and deactivation at 4. "enemies" and
     * "lastWave" also keep activation 1, but set enemyActivated or ignoreCollisions instead.
     * Timers default to 1 second. The default animation style 2 forces gravity off.
     */
    public final void parseActivationTypes(DictionaryKeyValue attributes, float onTime) {
        String at = (String) attributes.getOrDefault("activationType", "collisionEnter");
        activationType = 1;

        if (at.equals("collisionStay")) {
            activationType = 9;
        } else if (at.equals("playerAction")) {
            activationType = 2;
        } else if (at.equals("rewardBasket")) {
            activationType = 3;
        } else if (at.equals("otherSwitch")) {
            activationType = 6;
        } else if (at.equals("automatic")) {
            activationType = 7;
        } else if (at.equals("button")) {
            activationType = 8;
        } else if (at.equals("touch")) {
            activationType = 1;
            isClickable = true;
        } else if (at.equals("timer")) {
            activationType = 10;
            String sec = (String) attributes.getOrDefault("timerSec", "1");
            float s = Float.parseFloat(sec);
            activationTimer = new Timer(s);
        } else if (at.equals("lastWave")) {
            ignoreCollisions = true;
        }

        String dt = (String) attributes.getOrDefault("deactivationType", "collisionExit");
        deactivationType = 4;

        if (dt.equals("collisionEnter")) {
            deactivationType = 1;
        } else if (dt.equals("never")) {
            deactivationType = 5;
        } else if (dt.equals("playerAction")) {
            deactivationType = 2;
        } else if (dt.equals("timer")) {
            deactivationType = 3;
            String sec = (String) attributes.getOrDefault("timerSec", "1");

            float s = Float.parseFloat(sec);
            deactivationTimer = new Timer(s);
        } else if (dt.equals("otherSwitch")) {
            deactivationType = 6;
        } else if (dt.equals("automatic")) {
            deactivationType = 7;
        } else if (dt.equals("button")) {
            deactivationType = 8;
        }

        // HP is read from entityMapInfo's own attributes, not the dictionary passed in.
        if (entityMapInfo.attributes.containsKey("hp")) {
            maxHP = Float.parseFloat((String) entityMapInfo.attributes.get("hp"));
            currentHP = maxHP;
        }

        if (entityMapInfo.attributes.containsKey("isRandom"))
        {
            isRandom = true;
        }
        if (at.equals("enemies")) {
            enemyActivated = true;
        }

        String animType = (String) attributes.getOrDefault("animationType", "false");
        animationType = 2;

        if (animType.equals("lights")) {
            animationType = 1;
        } else if (animType.equals("lever")) {
            animationType = 3;
        }

        String gravity = (String) attributes.getOrDefault("applyGravity", "true");
        if (gravity.equals("true")) {
            applyGravity = true;
        }
        if (animationType == 2) {
            applyGravity = false;
        }
        // The default of -1 means activations are unlimited.
        String maxActivationStr = (String) attributes.getOrDefault("maxActivation", "-1");
        maxActivations = Integer.parseInt(maxActivationStr);

        setParentName(attributes);
    }


    @Override public boolean allowTakeDamageFromKnife() {
        return false;
    }

    @Override public boolean removeWithParent() {
        return false;
    }

    @Override public void animationEvent(int event, float time, String stringEvent) {
    }


    /**
     * keepAlive defaults to true. Only kept-alive switches are registered by name in the map.
     */
    @Override
    public void setKeepAlive() {
        keepAlive = Boolean.parseBoolean((String) entityMapInfo.attributes.getOrDefault("keepAlive", "true"));

        if (keepAlive) {
            PolygonMap.getInstance().registerName(this);
        }
    }

}
