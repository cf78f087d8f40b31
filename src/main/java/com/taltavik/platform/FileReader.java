package com.taltavik.platform;

import java.io.IOException;

/** Reads a map file line by line; readLine() returns null at the end. */
public abstract class FileReader {

    public abstract String readLine() throws IOException;

    public abstract void close() throws IOException;
}
