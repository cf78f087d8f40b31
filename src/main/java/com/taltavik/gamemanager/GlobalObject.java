/*
 * Singleton level entity that turns map switch events into camera and gameplay settings, and
 * paints every particle effect during its paint pass. getInstance creates the object once. When
 * called without map info, it builds a default info named after the class and registers the object
 * in the polygon map itself. Numeric switches set the current camera node's offsets, lerp and
 * scaleMax. String switches attach nodes, retarget the camera, toggle trapping and scroll locks,
 * choose a scroll function, and start shakes or vibration. Teardown clears the static, so the next
 * getInstance builds a fresh object.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.camera.CamNode;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.particleEngine.ParticleEffectManager;
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.PlatformService;

/**
 * Global entity of a level. It handles camera related switch events and paints the particle effects.
 */
public class GlobalObject extends Entity {
    /**
     * Shared across the level and reset to null in _deallocateClass.
     */
    public static GlobalObject instance = null;

    /**
     * Once an instance exists, later calls return it and ignore their argument. Only the path
     * without map info registers the object in the map; when map info is given, this method does
     * not register it.
     */
    public static GlobalObject getInstance(EntityMapInfo entityMapInfo) {
        if (instance == null) {
            if (entityMapInfo == null) {
                entityMapInfo = new EntityMapInfo();
                entityMapInfo.init();
                entityMapInfo.name = GlobalObject.class.getSimpleName();
                instance = new GlobalObject(entityMapInfo);
                EntityCreatorAlphaGuns2.addToList(PolygonMap.getInstance(), instance, instance.name, entityMapInfo.uid);
            } else {
                instance = new GlobalObject(entityMapInfo);
            }
        }
        return instance;
    }

    /**
     * The value is either name or name*count, e.g. "hit*3" hashes "hit" as the shake type and
     * loops 3 times, while "hit" alone loops once. A non-numeric count throws
     * NumberFormatException. camNode is read only in debug mode, to build the label.
     */
    public final void applySpineShake(String str, CamNode camNode) {
        String[] strArr = str.split("\\*");
        int shakeType = PlatformService.hashString(strArr[0]);
        int loopCount = strArr.length == 1 ? 1 : Integer.parseInt(strArr[1]);
        CameraController.startSpineShake(shakeType, loopCount, Debug.debugMode?camNode.name+" "+str:null);
    }

    public GlobalObject(EntityMapInfo entityMapInfo) {
        super(entityMapInfo);
    }

    @Override
    public void update() {
    }

    @Override
    public void paint(PolygonSpriteBatch spriteBatch, Point point) {
        ParticleEffectManager.paintAll(spriteBatch, point);
    }

    @Override
    public void delayedUpdate() {
    }

    @Override
    public void animationEvent(int trackIndex, float delta, String eventName) {
    }

    @Override
    public void animationStateComplete(int trackIndex) {
    }

    @Override
    public void resetEntity() {

    }

    @Override
    public void _deallocateClass() {
        instance = null;
        super._deallocateClass();
    }

    @Override
    public void onSwitchEvent(Switch_v2 sw_v, String key, float value) {
        switch (key) {
            // drawOrder is applied even when no camera node is current, and position.z is kept
            // equal to it.
            case "drawOrder":
                position.z = drawOrder = value;
                break;
        }

        CamNode camNode = CameraController.getCurrentNode();
        if (camNode != null) {
            if (key.equalsIgnoreCase("offsetX")) {
                // Each of these keys writes both the default and the current config, so the two
                // stay equal.
                camNode.defaultConfig.offsetX = camNode.currentConfig.offsetX = value;
            } else if ((key.equalsIgnoreCase("offsetY"))) {
                camNode.defaultConfig.offsetY = camNode.currentConfig.offsetY = value;
            } else if ((key.equalsIgnoreCase("lerp"))) {
                camNode.defaultConfig.lerp = camNode.currentConfig.lerp = value;
            } else if ((key.equalsIgnoreCase("scaleMax"))) {
                camNode.defaultConfig.scaleMax = camNode.currentConfig.scaleMax = value;
            }
        }

        if (key.contains("showWarning")) {
        }
    }
    @Override
    public void onSwitchEvent(Switch_v2 sw_v, String key, String value) {
        CamNode camNode = CameraController.getCurrentNode();
        if (camNode != null) {
            // Looks up the node by name and attaches it to the current node; an unknown name
            // changes nothing.
            if ((key.equalsIgnoreCase("setCamNode")) ||  (key.equalsIgnoreCase("set"))) {
                CamNode node = CameraController.findNode(value);
                if (node != null) {
                    node.attachTo(CameraController.getCurrentNode());
                }
            } else if (key.equalsIgnoreCase("setTargetObject")) {
                Entity entity = (Entity) PolygonMap.entityByName.get(value);
                // The name Player is resolved through the player query; any other name uses the
                // entity map, whose lookup may return null.
                CameraController.setTarget(value.equals("Player")? ViewGameplay.playerQuery.getPlayer(): entity);
            } else if ((key.equalsIgnoreCase("isTrapPlayerX"))) {
                camNode.currentConfig.trapPlayerX = camNode.defaultConfig.trapPlayerX = value.equalsIgnoreCase("true");
            } else if ((key.equalsIgnoreCase("isTrapPlayerY"))) {
                camNode.currentConfig.trapPlayerY = camNode.defaultConfig.trapPlayerY = value.equalsIgnoreCase("true");
            } else if (key.equalsIgnoreCase("lockScrollX")) {
                // Stored as 1 for true and -1 for anything else; "true" is matched in any case.
                camNode.currentConfig.lockScrollX = camNode.defaultConfig.lockScrollX = (byte) (value.equalsIgnoreCase("true")?1:-1);
            } else if (key.equalsIgnoreCase("lockScrollY")) {
                camNode.currentConfig.lockScrollY = camNode.defaultConfig.lockScrollY = (byte) (value.equalsIgnoreCase("true")?1:-1);
            } else if ((key.equalsIgnoreCase("scrollFunction"))) {
                // The setting is stored as the name's index in the table; an unknown name leaves
                // it unchanged.
                for (int i = 0; i < CamNode.scrollFunctionNames.length; i++) {
                    if (value.equalsIgnoreCase(CamNode.scrollFunctionNames[i])) {
                        camNode.defaultConfig.scrollFunction = camNode.currentConfig.scrollFunction = i;
                        break;
                    }
                }
            } else if (key.equalsIgnoreCase("spineShake")) {
                applySpineShake(value, camNode);
            } else if (key.equalsIgnoreCase("shake")) {
                String str[] = Utility.splitString(value, "-");
                // The value holds three dash-separated numbers. The first and third are multiplied
                // by 1000 and truncated, e.g. "0.5-4-0.2" gives 500, 4.0 and 200. Fewer than three
                // parts or a non-numeric part throws.
                CameraController.shake((int) (Float.parseFloat(str[0]) * 1000), Float.parseFloat(str[1]), (int) (Float.parseFloat(str[2]) * 1000));
            } else if (key.equalsIgnoreCase("vibrate")) {
                String[] str = Utility.splitString(value, "-");
                Game.vibrateFromArgs(str);
            }
        }

        // Runs whether or not a camera node exists. A key containing showWarning is skipped even
        // if it also contains enemyBlink.
        if (!key.contains("showWarning")) {
            if (key.contains("enemyBlink")) {
                Enemy.setKeepCorpses(Boolean.parseBoolean(value));
            }
        }
    }

}
