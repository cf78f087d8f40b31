package com.taltavik.newgameproject.menu;

import com.taltavik.platform.ArrayList;

/**
 * The views entered so far, as Game.pushView records them: each entry is the view left and the
 * view entered. popView removes the latest entry and returns the view it was left from.
 */
public class StackOfViewsEntered {

    public static ArrayList<int[]> stack = new ArrayList<int[]>();

    public static void push(int fromViewId, int toViewId) {
        stack.add(new int[]{fromViewId, toViewId});
    }

    /**
     * Returns -1 when the stack is empty.
     */
    public static int popView() {
        if (stack.size() == 0)
            return -1;
        return stack.removeAt(stack.size() - 1)[0];
    }

    public static void clear() {
        stack.clear();
    }

    public static void resetStatics() {
        stack = new ArrayList<int[]>();
    }
}
