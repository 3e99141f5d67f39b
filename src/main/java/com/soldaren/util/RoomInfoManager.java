package com.soldaren.util;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.soldaren.base.bean.RingData;
import com.soldaren.base.bean.RingSheetDetail;
import com.soldaren.base.bean.RingSheetInfo;
import com.soldaren.ui.sheet.RingSheetListUtil;

import java.util.ArrayList;

/**
 * The state of the listening room the user is in, from the server: while in a room it asks for
 * the room's sheet every REFRESH_MS and tells the listener the number of people online, the rings,
 * and the background when it changes. Called and answered on the main thread.
 */
public class RoomInfoManager {
    private static final long REFRESH_MS = 30_000;

    public interface RoomInfoListener {
        /**
         * @param count the people online in the room, as the server counts them
         * @param code  the id of the room's sheet this information is of
         * @param total the number of rings in the room's list
         * @param list  the room's rings
         */
        void onRoomInfo(int count, long code, long total, ArrayList<RingData> list);

        /** The room's background image changed (empty: no own background). */
        void onBackgroundChanged(String bg);
    }

    private static final RoomInfoManager INSTANCE = new RoomInfoManager();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable refreshTask = this::refresh;
    private RoomInfoListener listener;
    private long sheetId = -1;
    private String background;

    private RoomInfoManager() {
    }

    public static RoomInfoManager getInstance() {
        return INSTANCE;
    }

    public void setListener(RoomInfoListener listener) {
        this.listener = listener;
    }

    /** Enters the room of this sheet and starts asking for its state. */
    public void enterRoom(String sheetId) {
        handler.removeCallbacks(refreshTask);
        try {
            this.sheetId = Long.parseLong(sheetId);
        } catch (NumberFormatException e) {
            this.sheetId = -1;
            return;
        }
        background = null;
        refresh();
    }

    /** Leaves the room: no more requests, and the listener is dropped. */
    public void release() {
        handler.removeCallbacks(refreshTask);
        sheetId = -1;
        listener = null;
        background = null;
    }

    private void refresh() {
        final long id = sheetId;
        if (id < 0) {
            return;
        }
        RingSheetListUtil.fetchSheetDetailNoCache(id, true, new RingSheetListUtil.SheetDetailCallback() {
            @Override
            public void onSuccess(@NonNull RingSheetDetail detail) {
                handler.post(() -> onDetail(id, detail));
            }

            @Override
            public void onError(String msg) {
                handler.post(() -> scheduleRefresh(id));
            }
        });
    }

    private void scheduleRefresh(long id) {
        if (id == sheetId) {
            handler.removeCallbacks(refreshTask);
            handler.postDelayed(refreshTask, REFRESH_MS);
        }
    }

    private void onDetail(long id, RingSheetDetail detail) {
        if (id != sheetId) {
            return;
        }
        RingSheetInfo info = detail.getInfo();
        ArrayList<RingData> rings = detail.getList() == null ? new ArrayList<>() : new ArrayList<>(detail.getList());
        if (listener != null) {
            listener.onRoomInfo(info == null ? 0 : info.getOnline(), id, rings.size(), rings);
        }
        String bg = info == null || info.getBgImg() == null ? "" : info.getBgImg();
        if (background == null || !TextUtils.equals(background, bg)) {
            background = bg;
            if (listener != null) {
                listener.onBackgroundChanged(bg);
            }
        }
        scheduleRefresh(id);
    }
}
