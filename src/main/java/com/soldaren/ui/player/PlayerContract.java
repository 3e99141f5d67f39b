package com.soldaren.ui.player;

import com.soldaren.base.bean.DDList;
import com.soldaren.base.bean.RingData;
import com.soldaren.core.listener.PlayStatusListener;
import com.soldaren.core.observer.ObserverCenter;
import com.soldaren.core.observer.ObserverType;
import com.soldaren.player.PlayerService;
import com.soldaren.util.PlayerManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Links a player screen to PlayerService: it observes OBSERVER_PLAY_STATUS and hands the changes
 * (current ring, play list, play state, play mode) to the listeners added to it. The listener
 * interfaces are one set of callbacks under the names the screens implement; every callback has an
 * empty default, so a screen overrides only what it shows.
 */
public class PlayerContract implements PlayStatusListener {

    /** The callbacks a player screen can receive. */
    public interface Listener {
        /** The current ring changed (null when there is none). */
        default void onRingChanged(RingData ring) {
            onPlayRingChanged(ring);
        }

        /** Another name of onRingChanged, for screens that implement this one. */
        default void onPlayRingChanged(RingData ring) {
        }

        /** The play state changed: 1 buffering, 2 playing, 3 paused, 4 completed, 5 stopped, 6 error. */
        default void onPlayStateChanged(int playState) {
            onPlayModeChanged(playState);
        }

        /** Another name of onPlayStateChanged (the int is the play state), for screens that implement this one. */
        default void onPlayModeChanged(int playState) {
        }

        /** The play mode (list loop, single loop, random) changed. */
        default void onPlayModeChanged(PlayerService.PlayMode playMode) {
        }

        /** The list being played changed. */
        default void onListChanged(DDList list) {
        }

        /** A position (or state) handed on by the player view to its video page. */
        default void onPositionChanged(int position) {
        }
    }

    public interface PlayModeListener extends Listener {
    }

    public interface RingChangeListener extends Listener {
    }

    public interface PlayStateListener extends Listener {
    }

    public interface PlaylistListener extends Listener {
    }

    private final List<Listener> listeners = new ArrayList<>();
    private final boolean notifyCurrentOnAdd;
    private boolean attached = false;

    /** The list id last reported, so a list change is told only once. */
    private String currentListId = null;

    /** A contract whose new listeners are told the current ring, list, state and mode at once. */
    public PlayerContract() {
        this(true);
    }

    /**
     * @param notifyCurrentOnAdd whether a listener added later is told the current ring, list, state
     *                           and mode at once, or only hears the next change
     */
    public PlayerContract(boolean notifyCurrentOnAdd) {
        this.notifyCurrentOnAdd = notifyCurrentOnAdd;
    }

    /** Starts observing the player. */
    public void init() {
        if (!attached) {
            attached = true;
            PlayerService service = getService();
            if (service != null) {
                currentListId = service.getListId();
            }
            ObserverCenter.getInstance().attach(ObserverType.OBSERVER_PLAY_STATUS, this);
        }
    }

    /** Stops observing the player and drops every listener. */
    public void release() {
        ObserverCenter.getInstance().detach(ObserverType.OBSERVER_PLAY_STATUS, this);
        attached = false;
        listeners.clear();
    }

    public void addPlayModeListener(PlayModeListener listener) {
        addListener(listener);
    }

    public void removePlayModeListener(PlayModeListener listener) {
        listeners.remove(listener);
    }

    public void addRingChangeListener(RingChangeListener listener) {
        addListener(listener);
    }

    public void removeRingChangeListener(RingChangeListener listener) {
        listeners.remove(listener);
    }

    public void addPlaylistListener(PlaylistListener listener) {
        addListener(listener);
    }

    public void removePlaylistListener(PlaylistListener listener) {
        listeners.remove(listener);
    }

    /** The view that shows the progress follows the play state (it runs its timer while playing). */
    public void bindProgressView(PlayStateListener view) {
        addListener(view);
    }

    /** The view with the controls follows the current ring and the play mode. */
    public void bindControlView(RingChangeListener view) {
        addListener(view);
    }

    private void addListener(Listener listener) {
        if (listener == null || listeners.contains(listener)) {
            return;
        }
        listeners.add(listener);
        if (notifyCurrentOnAdd) {
            PlayerService service = getService();
            if (service != null) {
                listener.onListChanged(service.getCurrentList());
                listener.onRingChanged(service.getCurrentRing());
                listener.onPlayModeChanged(service.getPlayMode());
                listener.onPlayStateChanged(service.getPlayStatus());
            }
        }
    }

    private PlayerService getService() {
        return PlayerManager.getInstance().getPlayerService();
    }

    private List<Listener> snapshot() {
        return new ArrayList<>(listeners);
    }

    @Override
    public void onSetPlay(String listId, int index) {
        PlayerService service = getService();
        DDList list = service != null ? service.getCurrentList() : null;
        // The service reports the new list and index before it stores the new current ring, so the
        // ring is read from the list.
        RingData ring = null;
        if (list != null && index >= 0 && index < list.size()) {
            Object item = list.get(index);
            if (item instanceof RingData) {
                ring = (RingData) item;
            }
        }
        boolean listChanged = currentListId == null || !currentListId.equals(listId);
        currentListId = listId;
        for (Listener listener : snapshot()) {
            if (listChanged) {
                listener.onListChanged(list);
            }
            listener.onRingChanged(ring);
        }
    }

    @Override
    public void onStatusChange(String listId, int index, int status) {
        for (Listener listener : snapshot()) {
            listener.onPlayStateChanged(status);
        }
    }

    @Override
    public void onPlayModeChange(PlayerService.PlayMode mode) {
        for (Listener listener : snapshot()) {
            listener.onPlayModeChanged(mode);
        }
    }
}
