package com.soldaren.ui.chat;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;

import com.soldaren.base.bean.RingSheetInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The listening room (一起听) the user is in. While the room's screen is open nothing else shows
 * it; when the user leaves the screen without leaving the room, the listeners (the player bars)
 * show the room, and tapping them opens it again. Leaving the room (from its menu or a bar's
 * close button) ends it. Called on the main thread.
 */
public class LiveSheetManager {

    public interface LiveSheetListener {
        /** The user is in this room, and its screen is not open. */
        void showLiveSheet(RingSheetInfo sheet);

        /** No room to show: the user is in its screen, or left the room. */
        void hideLiveSheet();

        /** The shown room's online count changed. */
        void updateOnlineNum(RingSheetInfo sheet);
    }

    private static final String ROOM_ACTIVITY = "com.soldaren.ui.chat.v2.RingChatV2Activity";
    private static final String EXTRA_SHEET = "ring_sheet_info";

    private static final LiveSheetManager INSTANCE = new LiveSheetManager();

    private final List<LiveSheetListener> listeners = new ArrayList<>();
    private RingSheetInfo currentSheet;
    private boolean suspended;

    private LiveSheetManager() {
    }

    public static LiveSheetManager getInstance() {
        return INSTANCE;
    }

    /** The room the user is in, or null. */
    @Nullable
    public RingSheetInfo getCurrentSheet() {
        return currentSheet;
    }

    /** Whether the user is in a room whose screen is not open. */
    public boolean isSuspended() {
        return currentSheet != null && suspended;
    }

    /** The room's screen opened: the user is in this room. */
    public void enter(RingSheetInfo sheet) {
        currentSheet = sheet;
        suspended = false;
        notifyListeners();
    }

    /** The room's screen closed while the user stays in the room. */
    public void suspend() {
        if (currentSheet != null) {
            suspended = true;
            notifyListeners();
        }
    }

    /** The user left the room. */
    public void quit() {
        currentSheet = null;
        suspended = false;
        notifyListeners();
    }

    /** Leaving the room from outside its screen (a player bar's close button). */
    public void stopLiveSheet() {
        quit();
    }

    /** Opens the screen of the room the user is in (RingChatV2Activity, by its Intent). */
    public void openLiveSheet(Context context) {
        if (currentSheet != null) {
            Intent intent = new Intent().setClassName(context, ROOM_ACTIVITY).putExtra(EXTRA_SHEET, currentSheet);
            if (!(context instanceof android.app.Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }

    public void addListener(LiveSheetListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(LiveSheetListener listener) {
        listeners.remove(listener);
    }

    private void notifyListeners() {
        for (LiveSheetListener listener : new ArrayList<>(listeners)) {
            if (isSuspended()) {
                listener.showLiveSheet(currentSheet);
            } else {
                listener.hideLiveSheet();
            }
        }
    }
}
