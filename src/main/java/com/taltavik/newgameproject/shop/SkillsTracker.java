package com.taltavik.newgameproject.shop;

import com.taltavik.platform.ArrayList;

/**
 * Skills of the shooter that loot cards can grant. No skill is sold in this version, so the list
 * stays empty.
 */
public class SkillsTracker {

    public static ArrayList<String> skills = new ArrayList<String>();

    public static void loadSkills() {
        skills = new ArrayList<String>();
    }

    public static boolean isSkill(String id) {
        return skills.contains(id);
    }
}
