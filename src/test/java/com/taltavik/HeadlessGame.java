package com.taltavik;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.utils.FloatArray;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.collisions.CollisionSpine;

import java.nio.IntBuffer;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

/** Runs a libGDX listener on the headless backend with a mocked GL that accepts every shader. */
public final class HeadlessGame {
    private HeadlessGame() {
    }

    public static GL20 mockGl() {
        GL20 gl = mock(GL20.class);
        when(gl.glCreateShader(anyInt())).thenReturn(1);
        when(gl.glCreateProgram()).thenReturn(1);
        doAnswer(inv -> {
            ((IntBuffer) inv.getArgument(2)).put(0, 1);
            return null;
        }).when(gl).glGetShaderiv(anyInt(), anyInt(), any(IntBuffer.class));
        doAnswer(inv -> {
            IntBuffer b = inv.getArgument(2);
            b.put(0, inv.getArgument(1, Integer.class) == GL20.GL_LINK_STATUS ? 1 : 0);
            return null;
        }).when(gl).glGetProgramiv(anyInt(), anyInt(), any(IntBuffer.class));
        Gdx.gl = gl;
        Gdx.gl20 = gl;
        return gl;
    }

    public static HeadlessApplication start(ApplicationListener listener) {
        HeadlessApplicationConfiguration config = new HeadlessApplicationConfiguration();
        config.updatesPerSecond = 200;
        config.preferencesDirectory = ".prefs-test/" + System.nanoTime();
        mockGl();
        // Reported as the desktop, so the program takes its desktop paths as it does under LWJGL3.
        return new HeadlessApplication(listener, config) {
            @Override
            public ApplicationType getType() {
                return ApplicationType.Desktop;
            }
        };
    }

    /** Waits up to the given seconds for the condition, checked on the render thread. */
    public static boolean await(Callable<Boolean> condition, int seconds) throws Exception {
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(seconds);
        while (System.nanoTime() < end) {
            if (condition.call()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    /** Runs c on the render thread and returns its result. */
    public static <T> T onRender(Callable<T> c) throws Exception {
        CompletableFuture<T> f = new CompletableFuture<>();
        Gdx.app.postRunnable(() -> {
            try {
                f.complete(c.call());
            } catch (Throwable t) {
                f.completeExceptionally(t);
            }
        });
        return f.get(10, TimeUnit.SECONDS);
    }

    /** A player's tap at game coordinates: press, about 150 ms of frames, release, as GameGDX hands them on. */
    public static void tap(int x, int y) throws Exception {
        onRender(() -> {
            GameManager.instance.onPointerPressed(0, x, y);
            return null;
        });
        Thread.sleep(150);
        onRender(() -> {
            GameManager.instance.onPointerReleased(0, x, y);
            return null;
        });
    }

    /** Taps the middle of the named tap area of a collision as a player does. */
    public static void tapBox(CollisionSpine c, String box) throws Exception {
        int[] p = onRender(() -> {
            for (int i = 0; i < c.bounds.getBoundingBoxes().size; i++) {
                if (c.bounds.getBoundingBoxes().get(i).getName().equals(box)) {
                    FloatArray v = c.bounds.getPolygons().get(i);
                    float x = 0, y = 0;
                    for (int k = 0; k < v.size; k += 2) {
                        x += v.get(k);
                        y += v.get(k + 1);
                    }
                    return new int[] {(int) (x * 2 / v.size), (int) (y * 2 / v.size)};
                }
            }
            throw new AssertionError("no " + box);
        });
        tap(p[0], p[1]);
    }
}
