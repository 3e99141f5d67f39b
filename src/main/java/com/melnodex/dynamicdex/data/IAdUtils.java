package com.melnodex.dynamicdex.data;

/**
 * One ad network's part of the DuoMob ad jar: it takes its wrapper classes from the jar's class
 * loader and makes ads from them.
 */
public interface IAdUtils {

    /** True when none of the network's wrapper classes could be taken from the jar. */
    boolean isEmpty();

    /** Takes the network's wrapper classes from {@code aLoader}, the loader of jar {@code bdFile}. */
    void load(String bdFile, ClassLoader aLoader);
}
