/*
 * Keeps two static number pools for AI leave settings. initPools fills them with defaults, and
 * comma-separated configuration strings can replace them.
 */
package com.taltavik.newgameproject.ludo;

import com.taltavik.gamemanager.NumberPool;

public class AILeaveCondition {

        public static NumberPool leaveCountPool;
        public static NumberPool leaveAfterPool;

        public static void initPools() {
            leaveCountPool = new NumberPool<>(new Integer[]{5, 8});
            leaveAfterPool = new NumberPool<>(new Integer[]{5, 10, 20});
        }

        /**
         * Spaces are removed before splitting, so "5, 8, 12" becomes the pool 5, 8, 12. A
         * non-numeric entry makes Integer.valueOf throw before the existing pool is replaced.
         */
        public static void setLeaveCountPool(String csv) {
            csv = csv.replace(" ", "");
            String[] parts = csv.split(",");
            Integer[] ids = new Integer[parts.length];
            for (int i = 0; i < parts.length; i++) {
                ids[i] = Integer.valueOf(parts[i]);
            }
            if(ids.length >0)
                leaveCountPool = new NumberPool<>(ids);
        }
        /**
         * Parses in the same way as setLeaveCountPool.
         */
        public static void setLeaveAfterPool(String csv) {
            csv = csv.replace(" ", "");
            String[] parts = csv.split(",");
            Integer[] ids = new Integer[parts.length];
            for (int i = 0; i < parts.length; i++) {
                ids[i] = Integer.valueOf(parts[i]);
            }
            if(ids.length >0)
                leaveAfterPool = new NumberPool<>(ids);
        }
}
