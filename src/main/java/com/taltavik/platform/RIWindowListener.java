package com.taltavik.platform;

/**
 * Window events of the desktop backend.
 */
public interface RIWindowListener {
}
