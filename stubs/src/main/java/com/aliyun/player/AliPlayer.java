// Stand-in for the Aliyun player SDK (com.aliyun.player, not on Maven Central): the player made by AliPlayerFactory.
package com.aliyun.player;

/**
 * The player that AliPlayerFactory makes.
 */
public interface AliPlayer extends IPlayer {
}
