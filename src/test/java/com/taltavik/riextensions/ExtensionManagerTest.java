/*
 * Runs the SDK's start sequence on a Robolectric activity and checks the launch counter, the init
 * flags and that remote config settles on its local defaults when nothing answers. The order
 * matters: a files handle and an activity come first, then onCreate and initialize, then the
 * listener is added and a short timeout saved, and only then initializeServices. A second
 * initialize at the end shows that each call adds one to launchCount.
 */
package com.taltavik.riextensions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessFiles;

import com.taltavik.riextensions.analytics.analyticsri_db.analytics_room.utils.RIAnalyticsDBManager;
import com.taltavik.riextensions.remoteConfig.RemoteConfigManager;
import com.taltavik.riextensions.utilities.Storage;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExtensionManagerTest {

    @After
    public void tearDown() {
        // Static SDK state outlives a single test under the runner, so the libGDX files handle is
        // cleared and the analytics database closed, and a later test sees neither.
        Gdx.files = null;
        RIAnalyticsDBManager.close();
    }

    /** The SDK starts on an activity: it counts the launch, starts its services, and with no
     *  backend answering the remote config wait ends with the local defaults. */
    @Test
    public void initStartsServicesAndFallsBackToDefaults() throws Exception {
        // HeadlessFiles gives the SDK's libGDX file calls a backend without a running libGDX
        // application.
        Gdx.files = new HeadlessFiles();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ExtensionManager.onCreate(activity);
        ExtensionManager.initialize(activity, new DictionaryKeyValue(), null);
        // One initialize counts one launch; the second call at the end must bring this to 2.
        assertEquals(1, ExtensionManager.launchCount);

        // One-slot array because the lambda may only capture effectively final locals; the
        // listener writes the state here and the latch tells the test thread it has been set.
        final RemoteConfigManager.RemoteConfigState[] told = new RemoteConfigManager.RemoteConfigState[1];
        final CountDownLatch latch = new CountDownLatch(1);
        // Listeners left by earlier tests are dropped so that only this one is told and counts
        // down the latch.
        RemoteConfigManager.listeners.clear();
        RemoteConfigManager.addListener(state -> {
            told[0] = state;
            latch.countDown();
        });
        // A 500 ms timeout keeps the wait for an absent backend short; it is saved before
        // initializeServices so it is already in storage when the services start.
        Storage.saveValue("remote_config_timeout_ms", "500");
        ExtensionManager.initializeServices();
        // Robolectric's main looper runs posted tasks only when idled, so the init flags are
        // checked after this.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ExtensionManager.initialized);
        assertEquals(0, ExtensionManager.initErrorCode);
        // Twenty seconds is far above the 500 ms timeout; await returns false, failing the test,
        // if the listener was never called.
        assertTrue(latch.await(20, TimeUnit.SECONDS));
        assertEquals(RemoteConfigManager.RemoteConfigState.defaults, told[0]);

        ExtensionManager.initialize(activity, new DictionaryKeyValue(), null);
        assertEquals(2, ExtensionManager.launchCount);
    }
}
