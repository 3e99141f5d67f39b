/*
 * Caches the player's state and fans its changes out to four kinds of UI listener. Once
 * registerListeners attaches it to ObserverManager's play-status events and seeds the cache from
 * PlayerService, each event is compared with the cached value and listeners are notified only on a
 * real change. The int field playMode is filled from getPlayState and feeds PlayModeListener,
 * while playerStatus holds the PlayerService.PlayMode value that feeds StatusListener. A newly
 * added listener is sent the service's current value at once. unregisterListeners detaches and
 * empties every list, so listeners must be added again after re-registering.
 */
package com.soldaren.ui.player;

import com.soldaren.base.bean.DDList;
import com.soldaren.base.bean.RingData;
import com.soldaren.player.PlayerService;
import com.soldaren.util.PlayerManager;

import core.lib.app.observer.ObserverManager;
import com.soldaren.core.observer.ObserverType;
import com.soldaren.core.listener.PlayStatusObserver;

import java.util.ArrayList;
import java.util.List;

class PlayerStatusObserver implements PlayStatusObserver {

    /**
     * 当前播放路径
     */
    private String currentPath = "";

    /**
     * 当前播放索引
     */
    private int currentIndex = -1;

    /**
     * 当前播放模式
     */
    private int playMode = 5;

    /**
     * 当前播放状态
     */
    private PlayerService.PlayMode playerStatus;

    /**
     * Iterated with for-each during notification, so a listener must not add or remove from its
     * own list inside a callback, or ArrayList throws ConcurrentModificationException.
     */
    private final List<PlayModeListener> playModeListeners;
    private final List<ListListener> listListeners;
    private final List<RingDataListener> ringDataListeners;
    private final List<StatusListener> statusListeners;

    PlayerStatusObserver() {
        playModeListeners = new ArrayList<>(5);
        listListeners = new ArrayList<>(5);
        ringDataListeners = new ArrayList<>(5);
        statusListeners = new ArrayList<>(5);
    }

    private void notifyStatusListeners(PlayerService.PlayMode status){
        for (StatusListener listener : statusListeners){
            listener.onStatusChanged(status);
        }
    }

    private void notifyRingDataListeners(RingData ringData){
        for (RingDataListener listener : ringDataListeners){
            listener.onRingDataChanged(ringData);
        }
    }

    private void notifyListListeners(DDList list){
        for (ListListener listener : listListeners){
            listener.onListChanged(list);
        }
    }

    private void notifyPlayModeListeners(int playState){
        for (PlayModeListener listener : playModeListeners){
            listener.onPlayModeChanged(playState);
        }
    }

    @Override
    public void onSetPlay(String paramString, int paramInt) {
        PlayerService service = PlayerManager.getInstance().getPlayerService();
        if (currentPath != null && currentPath.equals(paramString)){
            if (paramInt != currentIndex){
                currentIndex = paramInt;
                notifyRingDataListeners(service.getCurrentRing());
            }
        }else {
            currentPath = paramString;
            currentIndex = paramInt;

            notifyListListeners(service.getPlayList());
            notifyRingDataListeners(service.getCurrentRing());
        }
    }

    @Override
    public void onStatusChange(String s, int i, int i1) {
        // Only the third argument is used; the first two are ignored.
        if (playMode != i1) {
            playMode = i1;
            notifyPlayModeListeners(i1);
        }
    }

    void addStatusListener(StatusListener listener){
        // Null and duplicate listeners are ignored. The immediate callback uses the service's live
        // value, not the cache, and is skipped when no service exists yet.
        if (listener != null && !statusListeners.contains(listener)){
            statusListeners.add(listener);
            PlayerService service = PlayerManager.getInstance().getPlayerService();
            if (service != null){
                listener.onStatusChanged(service.getPlayMode());
            }
        }
    }

    void addRingDataListener(RingDataListener listener){
        if (listener != null && !ringDataListeners.contains(listener)){
            ringDataListeners.add(listener);
            PlayerService service = PlayerManager.getInstance().getPlayerService();
            if (service != null){
                listener.onRingDataChanged(service.getCurrentRing());
            }
        }
    }

    void addListListener(ListListener listener){
        if (listener != null && !listListeners.contains(listener)){
            listListeners.add(listener);
            PlayerService service = PlayerManager.getInstance().getPlayerService();
            if (service != null){
                listener.onListChanged(service.getPlayList());
            }
        }
    }

    void addPlayModeListener(PlayModeListener listener){
        if (listener != null && !playModeListeners.contains(listener)){
            playModeListeners.add(listener);
            PlayerService service = PlayerManager.getInstance().getPlayerService();
            if (service != null){
                // Receives the int play state, the same kind of value onStatusChange compares in
                // playMode.
                listener.onPlayModeChanged(service.getPlayState());
            }
        }
    }

    @Override
    public void onPlayModeChange(PlayerService.PlayMode paramState) {
        // Enum values are compared by reference, so repeated reports of the same mode do not
        // notify again.
        if (playerStatus != paramState) {
            playerStatus = paramState;
            notifyStatusListeners(paramState);
        }
    }

    @Override
    public void onCancelPlay(String paramString, int paramInt) {
        // 不予处理
    }

    void registerListeners(){
        // Attaching before seeding means an event can arrive against the old cache. Without a
        // service, the defaults stay in place (empty path, index -1, 5, null), so the first
        // differing event notifies.
        ObserverManager.getInstance().attach(ObserverType.OBSERVER_PLAY_STATUS, this);
        PlayerService service = PlayerManager.getInstance().getPlayerService();
        if (service != null){
            currentPath = service.getCurrentListId();
            currentIndex = service.getCurrentIndex();
            playMode = service.getPlayState();
            playerStatus = service.getPlayMode();
        }
    }

    void unregisterListeners(){
        ObserverManager.getInstance().detach(ObserverType.OBSERVER_PLAY_STATUS, this);
        // Clearing here means later events reach no one even if the observer is attached again.
        playModeListeners.clear();
        listListeners.clear();
        ringDataListeners.clear();
        statusListeners.clear();
    }

    void removeStatusListener(StatusListener listener){
        // Null is ignored; removing a listener that was never added leaves the list unchanged.
        if (listener != null){
            statusListeners.remove(listener);
        }
    }

    void removeRingDataListener(RingDataListener listener){
        if (listener != null){
            ringDataListeners.remove(listener);
        }
    }

    void removeListListener(ListListener listener){
        if (listener != null){
            listListeners.remove(listener);
        }
    }

    void removePlayModeListener(PlayModeListener listener){
        if (listener != null){
            playModeListeners.remove(listener);
        }
    }

    public interface PlayModeListener {
        void onPlayModeChanged(int playState);
    }

    public interface ListListener {
        void onListChanged(DDList list);
    }

    public interface RingDataListener {
        void onRingDataChanged(RingData ringData);
    }

    public interface StatusListener {
        void onStatusChanged(PlayerService.PlayMode status);
    }
}
