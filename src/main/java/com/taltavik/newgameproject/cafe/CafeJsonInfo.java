/*
 * Static lookup tables for cafe data: infoMap maps a food name to the CafeFoodInfo that
 * CafeFoodOrder reads, and findContainerInfo scans containers in order and returns the first
 * ContainerInfo whose key matches, or null.
 */
package com.taltavik.newgameproject.cafe;

import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;

public class CafeJsonInfo {
    public static DictionaryKeyValue infoMap;
    public static ArrayList containers;

    public static ContainerInfo findContainerInfo(String key) {
        for (int i = 0; i < containers.size(); i++) {
            if (((ContainerInfo) containers.get(i)).key.equals(key)) {
                return (ContainerInfo) containers.get(i);
            }
        }
        return null;
    }
}
