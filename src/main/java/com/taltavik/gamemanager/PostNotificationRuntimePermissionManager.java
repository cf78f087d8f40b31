package com.taltavik.gamemanager;

import org.json.JSONObject;

/**
 * Holds the remote condition for asking the post-notification permission.
 */
public class PostNotificationRuntimePermissionManager {
    public static JSONObject config;

    public static void setConfig(JSONObject condition) {
        config = condition;
    }
}
