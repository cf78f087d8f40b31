/*
 * Records named start-up steps in a static map that keeps them in insertion order. Every method is
 * synchronized on the class, so steps can be reported from several threads. init clears the map
 * and sets the reference time for the total that finish prints. begin and end fill in each step's
 * start time, duration and status.
 */
package com.taltavik.riextensions;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Times the SDK's start-up steps: begin(name) starts a step, end(name, status) closes it, and
 * finish() prints every step with its status and duration.
 */
public class InitTracker {

    public enum status {
        success, failed, disabled
    }

    public static class Step {
        public long startMillis;
        public long durationMillis = -1;
        public status result;
    }

    public static Map<String, Step> steps = new LinkedHashMap<>();
    public static long initMillis;

    public static synchronized void init() {
        steps.clear();
        initMillis = System.currentTimeMillis();
    }

    public static synchronized void begin(String name) {
        Step step = new Step();
        step.startMillis = System.currentTimeMillis();
        // Beginning a name again replaces its earlier step, so only the latest run of that name is
        // reported.
        steps.put(name, step);
    }

    /**
     * A step never begun is recorded as taking no time.
     */
    public static synchronized void end(String name, status result) {
        Step step = steps.get(name);
        long now = System.currentTimeMillis();
        if (step == null) {
            step = new Step();
            step.startMillis = now;
            steps.put(name, step);
        }
        // Example: a begin at 1000 ms and an end at 1250 ms record 250 ms. A step that is begun
        // but never ended prints "unfinished" with a duration of -1.
        step.durationMillis = now - step.startMillis;
        step.result = result;
    }

    public static synchronized void finish() {
        StringBuilder summary = new StringBuilder("InitTracker>> total " + (System.currentTimeMillis() - initMillis) + " ms");
        for (Map.Entry<String, Step> entry : steps.entrySet()) {
            Step step = entry.getValue();
            summary.append("\n  ").append(entry.getKey()).append(": ")
                    .append(step.result == null ? "unfinished" : step.result.name())
                    .append(" ").append(step.durationMillis).append(" ms");
        }
        System.out.println(summary);
    }
}
