/*
 * A mutable RGBA colour whose components are public shorts, normally in the range 0 to 255, with
 * shared preset instances. Because any holder can change the components, the copy constructor
 * gives an independent instance.
 */
package com.taltavik.gamemanager;

import com.taltavik.platform.PlatformService;

public class ColorRGBA {
    public static final ColorRGBA WHITE = new ColorRGBA(255, 255, 255, 255);
    public static final ColorRGBA RED = new ColorRGBA(255, 0, 0, 255);
    public static final ColorRGBA BLUE = new ColorRGBA(0, 0, 255, 255);
    public static final ColorRGBA YELLOW = new ColorRGBA(255, 255, 0, 255);
    public static final ColorRGBA LIGHT_GRAY = new ColorRGBA(211, 211, 211, 255);
    public static final ColorRGBA MAROON = new ColorRGBA(128, 0, 0, 255);
    public static final ColorRGBA GREEN = new ColorRGBA(0, 255, 0, 255);
    public static final ColorRGBA BLACK = new ColorRGBA(0, 0, 0, 255);
    public static final ColorRGBA TRANSPARENT = new ColorRGBA(0, 0, 0, 0);

    public short red;
    public short green;
    public short blue;
    public short alpha;
    public boolean locked=false;
    /**
     * Each int is narrowed by a cast, so values outside short range wrap. For example, 70000
     * becomes 4464, while 300 stays 300 because no clamping is done.
     */
    public ColorRGBA(int r, int g, int b, int a) {
        super();
        red=(short)r;
        blue=(short)b;
        green=(short)g;
        alpha=(short)a;
    }

    /**
     * All four components, including alpha, are drawn independently, so a random colour may be
     * partly transparent.
     */
    public static ColorRGBA randomColor() {
        return (new ColorRGBA(PlatformService.randomIntBelow(255), PlatformService.randomIntBelow(255), PlatformService.randomIntBelow(255), PlatformService.randomIntBelow(255)));
    }

    public void unlock() {
        locked = false;
    }

    public void deallocate() {
    }

    /**
     * Prints the components in red, green, blue, alpha order.
     */
    public String toString() {
        return "Color (" + red + "," + green + "," + blue + "," + alpha + ")";
    }

    /**
     * Copies only the four components. locked is not copied, so the copy starts with it false.
     */
    public ColorRGBA(ColorRGBA o) {
        super();
        this.red=o.red;
        this.green=o.green;
        this.blue=o.blue;
        this.alpha=o.alpha;
    }

}
