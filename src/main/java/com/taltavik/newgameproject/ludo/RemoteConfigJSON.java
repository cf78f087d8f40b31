/*
 * Pairs a JSON config with the remote-config key that can replace it. json starts as the given
 * default and defaultJson keeps that default. refresh() swaps in the parsed remote string while
 * loaded is set, and clears loaded on failure.
 */
package com.taltavik.newgameproject.ludo;

import com.taltavik.newgameproject.Game;

import org.json.JSONObject;

public class RemoteConfigJSON {
    public boolean loaded = false;
    public JSONObject json;
    public JSONObject defaultJson;
    public String remoteKey;
    public RemoteConfigJSON(JSONObject defaultJson, String remoteKey) {
        this.json  = defaultJson;
        this.defaultJson = defaultJson;
        this.remoteKey = remoteKey;
    }

    public void refresh() {
        if (loaded) {
            try {
                json = new JSONObject(Game.getRemoteConfigString(remoteKey));
                loaded = true;
            } catch (Exception e) {
                loaded = false;
                e.printStackTrace();
            }
        }
    }
}
