package com.soldaren.core.listener;

import com.soldaren.player.PlayerService;

/**
 * Observer of OBSERVER_PLAY_STATUS, told by PlayerService: a ring is set to play, a ring stops
 * being the current one, the play status changes, the play mode changes.
 */
public interface PlayStatusListener {

    default void onSetPlay(String listId, int index) {
    }

    default void onCancelPlay(String listId, int index) {
    }

    default void onStatusChange(String listId, int index, int status) {
    }

    default void onPlayModeChange(PlayerService.PlayMode mode) {
    }
}
