package com.soldaren.util;

/** Another name of PlayerManager; the work is PlayerManager's. */
public class PlayerServiceManager extends PlayerManager {
}
