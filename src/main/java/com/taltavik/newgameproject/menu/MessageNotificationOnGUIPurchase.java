package com.taltavik.newgameproject.menu;

/**
 * Purchase notice of the shooter GUI views; nothing of it is kept between runs.
 */
public class MessageNotificationOnGUIPurchase {

    public static void deallocateStatic() {
    }
}
