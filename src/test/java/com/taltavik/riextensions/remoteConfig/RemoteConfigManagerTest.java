package com.taltavik.riextensions.remoteConfig;

import static org.junit.Assert.assertEquals;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.remoteConfig.RemoteConfigManager.RemoteConfigState;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;

public class RemoteConfigManagerTest {

    @After
    public void tearDown() {
        ExtensionManager.serverFeedbackJson = null;
        RemoteConfigManager.listeners.clear();
        RemoteConfigManager.listener = null;
        RemoteConfigManager.init();
    }

    /** Without a server answer the listeners hear "defaults" once (a timeout after it adds
     *  nothing), a late listener hears it at once, and a later server config goes to the refetch
     *  listener and wins over the defaults. */
    @Test
    public void defaultsReportedOnceThenServerConfig() {
        List<String> heard = new ArrayList<>();
        RemoteConfigManager.init();
        RemoteConfigManager.listeners.clear();
        RemoteConfigManager.addListener(s -> heard.add("first:" + s));
        RemoteConfigManager.setListener(s -> heard.add("refetch:" + s));
        ExtensionManager.serverFeedbackJson = null;

        RemoteConfigManager.parseConfig();
        RemoteConfigManager.applyConfig();
        RemoteConfigManager.onTimeout(System.currentTimeMillis());
        RemoteConfigManager.addListener(s -> heard.add("late:" + s));
        assertEquals("[first:defaults, late:defaults]", heard.toString());
        assertEquals("fallback", RemoteConfigManager.getValue("entryFee", "fallback"));

        RemoteConfigManager.apply(new JSONObject("{\"remote_config\":{\"entryFee\":250}}"), RemoteConfigState.refetched);
        assertEquals("refetch:refetched", heard.get(2));
        assertEquals("250", RemoteConfigManager.getValue("entryFee", "fallback"));
    }
}
