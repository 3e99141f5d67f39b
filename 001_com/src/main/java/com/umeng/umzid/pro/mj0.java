package com.umeng.umzid.pro;

import com.soldaren.core.listener.PlayStatusListener;
import com.soldaren.core.observer.ObserverCenter;
import com.soldaren.player.PlayerService;

/**
 * PlayStatusListener under its short names: u onSetPlay, w onCancelPlay, c onStatusChange,
 * j onPlayModeChange.
 */
public interface mj0 extends PlayStatusListener, BaseObserver {

    @ObserverCenter.SameAs("onSetPlay")
    void u(String listId, int index);

    @ObserverCenter.SameAs("onCancelPlay")
    void w(String listId, int index);

    @ObserverCenter.SameAs("onStatusChange")
    void c(String listId, int index, int status);

    @ObserverCenter.SameAs("onPlayModeChange")
    void j(PlayerService.PlayMode mode);

    @Override
    default void onSetPlay(String listId, int index) {
        u(listId, index);
    }

    @Override
    default void onCancelPlay(String listId, int index) {
        w(listId, index);
    }

    @Override
    default void onStatusChange(String listId, int index, int status) {
        c(listId, index, status);
    }

    @Override
    default void onPlayModeChange(PlayerService.PlayMode mode) {
        j(mode);
    }
}
