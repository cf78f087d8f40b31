package com.taltavik.platform;

import com.badlogic.gdx.Gdx;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;

/** Reads the binary form of a map file of the assets: one modified-UTF-8 string per line. */
public class BinaryFileReader extends FileReader {

    private final DataInputStream input;

    public BinaryFileReader(String path) {
        input = new DataInputStream(new BufferedInputStream(Gdx.files.internal(path).read()));
    }

    @Override
    public String readLine() throws IOException {
        try {
            return input.readUTF();
        } catch (EOFException end) {
            return null;
        }
    }

    @Override
    public void close() throws IOException {
        input.close();
    }
}
