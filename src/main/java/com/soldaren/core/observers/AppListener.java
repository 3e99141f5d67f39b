package com.soldaren.core.observers;

/** Observer of OBSERVER_APP: the app closes, the sd card fails, the app is shown or replaced. */
public interface AppListener {

    void onAppExit();

    default void onSdcardError() {
    }

    default void onAppStateChanged(boolean isShow, boolean isReplaced) {
    }
}
