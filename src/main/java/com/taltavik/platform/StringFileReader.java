package com.taltavik.platform;

import com.badlogic.gdx.Gdx;

import java.io.BufferedReader;
import java.io.IOException;

/** Reads a text file of the assets line by line (UTF-8). */
public class StringFileReader extends FileReader {

    private final BufferedReader reader;

    public StringFileReader(String path) {
        reader = new BufferedReader(Gdx.files.internal(path).reader("UTF-8"));
    }

    @Override
    public String readLine() throws IOException {
        return reader.readLine();
    }

    @Override
    public void close() throws IOException {
        reader.close();
    }
}
