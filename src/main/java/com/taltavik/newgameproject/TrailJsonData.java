package com.taltavik.newgameproject;

/**
 * Settings of one named trail, from the shooter's trail table.
 */
public class TrailJsonData {

    public String name;
}
