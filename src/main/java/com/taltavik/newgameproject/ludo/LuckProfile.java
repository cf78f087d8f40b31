/*
 * Models a two-phase luck pattern in which each phase has a probability and a streak length rolled
 * from a range, and the phases alternate. Callers read getProbability for the active phase and
 * call advanceStreak once per step to move through it. The JSON constructor fills both phases from
 * string values, and RandomRange turns a "min-max" or single-number spec into rolled lengths.
 */
package com.taltavik.newgameproject.ludo;

import com.taltavik.platform.PlatformService;

import org.json.JSONException;
import org.json.JSONObject;

public class LuckProfile {

    public String name = "default_random";
    /**
     * Slot 0 holds phase one and slot 1 phase two; streakLengths and ranges use the same slots.
     */
    public int[] probabilities = new int[2];
    public int[] streakLengths = new int[2];
    public RandomRange[] ranges = new RandomRange[2];
    /**
     * streakCount counts the steps taken in the current phase, and streakIndex selects that phase.
     */
    public int streakCount;
    public int streakIndex;

    public LuckProfile() {

    }

    public int getProbability(){
        return probabilities[streakIndex];
    }

    /**
     * With streakLengths[0] = 3, the calls raise the count to 1, 2 and 3, and the fourth call
     * (count 4 > 3) switches to phase 1 with the count reset to 0.
     */
    public void advanceStreak(){
        streakCount++;
        if(streakCount > streakLengths[streakIndex]){
            streakIndex++;
            streakIndex = streakIndex % probabilities.length;
            streakCount = 0;
            // A fresh length is rolled each time a phase is entered; the first lengths of both
            // phases are rolled in the constructor.
            streakLengths[streakIndex] = ranges[streakIndex].roll();
        }
    }

    /**
     * All values are read as strings. On JSONException the fields not yet set keep their defaults,
     * and a missing range becomes a fixed range of the streak's current length.
     */
    public LuckProfile(String name, JSONObject pattern) {
        this.name = name;

        try {
            probabilities[0] = Integer.parseInt(pattern.getString("probability1"));
            String streak1 = pattern.getString("streak1");
            ranges[0] = new RandomRange(streak1.split("-"));
            streakLengths[0] = ranges[0].roll();

            String streak2 = pattern.getString("streak2");
            probabilities[1] = Integer.parseInt(pattern.getString("probability2"));
            ranges[1] = new RandomRange(streak2.split("-"));
            streakLengths[1] = ranges[1].roll();
        } catch (JSONException e) {
            e.printStackTrace();
            for (int i = 0; i < ranges.length; i++) {
                if (ranges[i] == null) {
                    ranges[i] = new RandomRange(new String[]{String.valueOf(streakLengths[i])});
                }
            }
        }
    }

    public class RandomRange {

        public int min;
        public int max;

        // Accepts either "min-max" or a single fixed value
        public RandomRange(String[] range) {
            // "2-5" gives min 2 and max 5; a single "3" sets only max, leaving min at 0.
            if (range.length > 1) {
                min = Integer.parseInt(range[0]);
                max = Integer.parseInt(range[1]);
            } else {
                max = Integer.parseInt(range[0]);
            }
        }

        public int roll() {
            // A min of 0 means a fixed length: "3" and "0-4" always return 3 and 4.
            if (min == 0) return max;
            // For "2-5" this calls randomIntInRange(2, 6), passing max + 1 as the upper bound.
            return PlatformService.randomIntInRange(min, max + 1);
        }
    }
}
