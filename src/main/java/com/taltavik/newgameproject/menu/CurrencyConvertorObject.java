package com.taltavik.newgameproject.menu;

/**
 * Currency converter of the shooter menu; nothing of it is kept between runs.
 */
public class CurrencyConvertorObject {

    public static void _initStatic() {
    }

    public static void _deallocateStatic() {
    }
}
