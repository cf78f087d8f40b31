/*
 * Reads asset text through AssetsBundleManager after stripping any leading slash, and parses
 * "key;value" files into a DictionaryKeyValue. readText gathers the bytes in chunks of up to 1000
 * from readChunk and returns null for assets the bundle reports unavailable. loadKeyValues returns
 * a map from cache when one is present there, but it does not put its own result into cache.
 */
package com.taltavik.platform;

import com.badlogic.gdx.files.FileHandle;
import com.taltavik.debug.Debug;
import com.taltavik.ext_gamemanager.assetbundles.AssetsBundleManager;
import com.taltavik.gamemanager.Utility;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class LoadResources {

    public static DictionaryKeyValue cache = null;

    public static boolean exists(String path) {
        // Bundle paths are relative, so "/a.txt" and "a.txt" name the same asset.
        path = path.startsWith("/") ? path.substring(1) : path;
        return AssetsBundleManager.getFileHandle(path).exists();
    }

    // parses "key;value" lines, skipping "//" comment lines and trailing comments
    public static DictionaryKeyValue loadKeyValues(String gPath) {
        if (cache != null && cache.get(gPath) != null)
            return (DictionaryKeyValue) cache.get(gPath);
        else {
            final DictionaryKeyValue propertyMap = new DictionaryKeyValue();
            String buffer = "";
            try {
                buffer = LoadResources.readText(gPath);


            } catch (IOException e) {
                Debug.print("Crash on searching for " + gPath);
                e.printStackTrace();
            }
            // A null buffer from an unavailable asset is treated as empty, and removing \r makes
            // CRLF files split the same as LF files.
            buffer = buffer == null ? "" : buffer.replace("\r", "").trim();
            final String delim = "\n";
            final String []lines = Utility.splitByDelimiter(buffer, delim);
            for (final String str : lines) {
                // Checked before any trimming, so a comment line indented with spaces is not
                // skipped.
                if (str.startsWith("//")) continue;
                final String[] sections = Utility.splitString(str, ";");
                // Lines without ";" are ignored, and fields after the second are dropped; "speed;
                // 5 // px" gives key "speed" and value "5".
                if (sections.length > 1) {
                    {
                        String sec1 = sections[0].trim();
                        String sec2 = sections[1].trim();
                        if(sec2.contains("//"))
                            sec2 = Utility.splitString(sec2, "//")[0].trim();
                        propertyMap.put(sec1, sec2);
                    }
                }
            }


            return propertyMap;
        }
    }

    public static String readText(String URI) throws IOException {
        if (URI.startsWith("/")) URI = URI.substring(1);
        if (AssetsBundleManager.isUnavailable(URI)) {
            return null;
        }
        FileHandle file = AssetsBundleManager.getFileHandle(URI);
        Debug.print("Loading..." + URI, (short) 64);
        InputStream stream = file.read();
        ByteArrayOutputStream res = new ByteArrayOutputStream();
        try {
            while (true) {
                final byte[] mod = readChunk(stream);
                if (mod == null) {

                    break;
                }
                res.write(mod);
            }
        } finally {
            stream.close();
        }
        // Decodes with the platform default charset.
        return new String(res.toByteArray());
    }

    public static byte[] readChunk(final InputStream stream) throws IOException {
        final byte[] buffer = new byte[1000];
        final int val = stream.read(buffer, 0, 1000);
        // A read of 0 bytes is also treated as the end; each chunk is trimmed to the bytes
        // actually read.
        if (val == 0 || val == -1) {
            return null;
        }
        final byte[] toRet = new byte[val];
        System.arraycopy(buffer, 0, toRet, 0, val);
        return toRet;
    }
}
