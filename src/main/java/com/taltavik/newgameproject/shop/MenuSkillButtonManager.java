package com.taltavik.newgameproject.shop;

/**
 * Skill buttons of the shooter menu; nothing of it is kept between runs.
 */
public class MenuSkillButtonManager {

    public static void deallocateStatic() {
    }
}
