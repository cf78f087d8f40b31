// Stand-in for the gameplay recording SDK: nothing is recorded.
package com.taltavik.riextensions.recorder;

public class RIGamePlayRecorder {
    public static void init() {
    }
}
