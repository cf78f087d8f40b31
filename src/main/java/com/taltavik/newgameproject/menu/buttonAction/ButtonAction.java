package com.taltavik.newgameproject.menu.buttonAction;

import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.newgameproject.menu.buttons.GUIButtonAbstract;

/**
 * An action a GUI button runs on the map, written "type>target": "hide" and "unhide" hide or show
 * the entity named target. Other types do nothing.
 */
public class ButtonAction {

    public String type;
    public String target;
    public GUIButtonAbstract button;

    public ButtonAction(String type, String target, GUIButtonAbstract button) {
        this.type = type;
        this.target = target;
        this.button = button;
    }

    public static ButtonAction create(String type, String target, GUIButtonAbstract button) {
        return new ButtonAction(type, target, button);
    }

    public void execute(PolygonMap map, Entity source) {
        Entity entity = PolygonMap.entityByName.get(target);
        if (entity == null)
            return;
        if (type.equals("hide"))
            entity.hide = true;
        else if (type.equals("unhide"))
            entity.hide = false;
    }
}
