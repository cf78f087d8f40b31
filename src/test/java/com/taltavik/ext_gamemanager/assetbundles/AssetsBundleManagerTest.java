/*
 * Tests how AssetsBundleManager resolves paths before and after a bundle download. Gdx.files is a
 * proxy that serves local() from a temporary directory and forwards every other call to headless
 * files. Downloaded bundles therefore land in the temporary directory while shipped assets resolve
 * as Internal. The test checks the shipped-only state, then serves a zip from a local HTTP server
 * through processRemoteAssets. It then resets metaData and runs init again to act as a restart.
 */
package com.taltavik.ext_gamemanager.assetbundles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessFiles;
import com.badlogic.gdx.files.FileHandle;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;

public class AssetsBundleManagerTest {

    /**
     * A temporary directory standing in for local storage.
     */
    private File local;

    @After
    public void tearDown() {
        new FileHandle(local).deleteDirectory();
        // The manager's state is static, so it is reset here to keep it from leaking into the next
        // test.
        Gdx.files = null;
        AssetsBundleManager.metaData = null;
        AssetsBundleManager.initialized = false;
    }

    /** A path resolves to the shipped asset until a downloaded bundle holds it, then to the
     *  bundle's file (also after a restart); a path neither has is unavailable. */
    @Test
    public void resolvesToBundleFileOrShippedAsset() throws Exception {
        local = java.nio.file.Files.createTempDirectory("bundles").toFile();
        HeadlessFiles shipped = new HeadlessFiles();
        // Only local() is redirected, to a file in the temporary directory. Every other Files
        // method is invoked on the headless instance with the same arguments.
        Gdx.files = (Files) Proxy.newProxyInstance(Files.class.getClassLoader(), new Class<?>[]{Files.class},
                (proxy, method, args) -> method.getName().equals("local")
                        ? new FileHandle(new File(local, (String) args[0])) : method.invoke(shipped, args));
        // Cleared so init() builds its state from the empty temporary directory.
        AssetsBundleManager.metaData = null;
        AssetsBundleManager.init();
        // This call uses a backslash separator while the availability checks use slashes, so both
        // forms are exercised.
        assertEquals(Files.FileType.Internal, AssetsBundleManager.getFileHandle("jsonFiles\\ranks.json").type());
        assertFalse(AssetsBundleManager.isUnavailable("jsonFiles/ranks.json"));
        assertTrue(AssetsBundleManager.isUnavailable("jsonFiles/bundleOnly.json"));

        ByteArrayOutputStream zipBytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(zipBytes)) {
            // ranks.json overrides a shipped file, while bundleOnly.json exists only in the
            // bundle. Each entry holds "bundle " plus its name, so the later read shows which copy
            // was served.
            for (String name : new String[]{"jsonFiles/ranks.json", "jsonFiles/bundleOnly.json"}) {
                zip.putNextEntry(new ZipEntry(name));
                zip.write(("bundle " + name).getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/b1.zip", exchange -> {
            exchange.sendResponseHeaders(200, zipBytes.size());
            exchange.getResponseBody().write(zipBytes.toByteArray());
            exchange.close();
        });
        server.start();
        try {
            JSONObject remote = new JSONObject().put("bundleName", "b1").put("url", "http://127.0.0.1:" + server.getAddress().getPort() + "/b1.zip");
            // The server stops right after this, so anything used later must already be on disk.
            AssetsBundleManager.processRemoteAssets(AssetsBundleManager.getBundlesMetaData().bundles, remote, false);
        } finally {
            server.stop(0);
        }

        // Dropping metaData and calling init again reads the bundle state back from local storage,
        // as after a restart.
        AssetsBundleManager.metaData = null;
        AssetsBundleManager.init();
        assertEquals("b1", AssetsBundleManager.getBundlesMetaData().bundleName);
        assertEquals("bundle jsonFiles/ranks.json", AssetsBundleManager.getFileHandle("jsonFiles\\ranks.json").readString());
        assertFalse(AssetsBundleManager.isUnavailable("jsonFiles/bundleOnly.json"));
        // levelInfo.json is not in the zip, so it still resolves to the shipped asset.
        assertEquals(Files.FileType.Internal, AssetsBundleManager.getFileHandle("jsonFiles/levelInfo.json").type());
    }
}
