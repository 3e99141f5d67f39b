package com.soldaren.ui.utils;

import android.widget.BaseAdapter;
import android.widget.ListView;

import com.soldaren.base.bean.DDList;

/**
 * The base of the list adapters that DDListFragment shows (rings, comments, artists, feeds,
 * sessions …). The fragment drives each of them with the same calls: {@link #init()} when the
 * list starts, {@link #release()} when it ends, {@link #setList} with the list to show,
 * {@link #setSupportFeedAd} for lists with feed ads, and {@link #setContentState} as loading
 * goes on.
 * <p>
 * The adapters implement these steps under several names, which are the hooks below: a
 * subclass overrides the one name it uses and the others stay empty. init() runs the attach
 * hooks (registerObserver, registerObservers, start, onResume), release() the detach hooks
 * (unRegisterObserver, unregisterObservers, stop, onPause), setList the list hooks
 * (setDataList, setData, setRingList) and setSupportFeedAd the hook setFeedAdEnabled.
 */
public abstract class BaseListAdapter extends BaseAdapter {

    /**
     * Where the list's loading stands.
     */
    public enum ListContentState {
        LIST_LOADING,
        LIST_CONTENT,
        LIST_FAILED
    }

    private ListContentState contentState = ListContentState.LIST_LOADING;

    /** Starts the adapter: attaches its observers (see the class comment). */
    public void init() {
        registerObserver();
        registerObservers();
        start();
        onResume();
    }

    /** Ends the adapter: detaches what init() attached. */
    public void release() {
        unRegisterObserver();
        unregisterObservers();
        stop();
        onPause();
    }

    /** The list to show; null for none. */
    public void setList(DDList list) {
        setDataList(list);
        setData(list);
        setRingList(list);
    }

    /** Whether feed ads are mixed into the rows; set before init(). */
    public void setSupportFeedAd(boolean support) {
        setFeedAdEnabled(support);
    }

    public void setContentState(ListContentState state) {
        contentState = state;
        notifyDataSetChanged();
    }

    public ListContentState getContentState() {
        return contentState;
    }

    // Attach hooks, run by init().

    public void registerObserver() {
    }

    public void registerObservers() {
    }

    public void start() {
    }

    public void onResume() {
    }

    // Detach hooks, run by release().

    public void unRegisterObserver() {
    }

    public void unregisterObservers() {
    }

    public void stop() {
    }

    public void onPause() {
    }

    // List hooks, run by setList().

    public void setDataList(DDList list) {
    }

    public void setData(DDList list) {
    }

    public void setRingList(DDList list) {
    }

    /** Feed-ad hook, run by setSupportFeedAd(). */
    public void setFeedAdEnabled(boolean enabled) {
    }

    /** The ListView showing this adapter, for adapters that scroll or measure it. */
    public void setListView(ListView listView) {
    }

    /** Tells the user a load failed; noNetwork when there was no connection. */
    public void showNoNetworkToast(boolean noNetwork) {
    }

    /** Switches the rows to the dark colours. */
    public void setNightMode(boolean nightMode) {
    }
}
