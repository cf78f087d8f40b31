package com.taltavik.newgameproject.ludo;

import com.taltavik.platform.PlatformService;

/**
 * Ids of the board effects, hashed from their animation names.
 */
public class VFXConstants {
    public static final int KILL_TARGET_HIGHLIGHT = PlatformService.hashString("killTargetHighlight");
    public static final int TURN_ARROW = PlatformService.hashString("turnArrow");
    public static final int DICE_HIGHLIGHT = PlatformService.hashString("diceHighlight");
}
