package lib.core.app.observer;

import com.umeng.umzid.pro.BaseObserver;

/** Observer of OBSERVER_VIDEO_REFRESH: the video lists should reload, or one item changed. */
public interface VideoRefreshObserver extends BaseObserver {

    default void onRefresh() {
    }

    default void onUpdate(String position) {
    }
}
