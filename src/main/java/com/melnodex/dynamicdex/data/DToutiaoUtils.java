package com.melnodex.dynamicdex.data;

/**
 * The Toutiao part of the DuoMob ad jar. The jar is never asked for a Toutiao ad: the app reaches
 * Toutiao ads through its own Toutiao SDK wrappers instead.
 */
public class DToutiaoUtils {
}
