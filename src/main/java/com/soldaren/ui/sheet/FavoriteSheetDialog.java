package com.soldaren.ui.sheet;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;

import com.soldaren.base.bean.RingData;
import com.soldaren.base.bean.RingSheetInfo;
import com.soldaren.base.bean.SheetListContent;
import com.soldaren.core.data.DataManager;
import com.soldaren.util.widget.ToastUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * "Collect to": lets the user put the chosen rings into one of the sheets they created, or, when
 * showFavorite is set, into "我喜欢" (the favorites, handed to the OnCollectListener). The user's
 * sheets are asked from the server each time the dialog opens. from names the list the rings come
 * from (statistics).
 */
public class FavoriteSheetDialog {

    public interface OnCollectListener {
        void onCollected(List<RingData> rings);
    }

    private final Context context;
    private final boolean showFavorite;
    private final String from;
    private final List<RingData> rings = new ArrayList<>();
    private OnCollectListener collectListener;
    private AlertDialog dialog;
    private boolean released;

    public FavoriteSheetDialog(Context context, boolean showFavorite, String from) {
        this.context = context;
        this.showFavorite = showFavorite;
        this.from = from == null ? "" : from;
    }

    public FavoriteSheetDialog setRing(RingData ring) {
        return setRings(ring == null ? Collections.<RingData>emptyList() : Collections.singletonList(ring));
    }

    public FavoriteSheetDialog setRings(List<RingData> list) {
        rings.clear();
        if (list != null) {
            rings.addAll(list);
        }
        return this;
    }

    public FavoriteSheetDialog setOnCollectListener(OnCollectListener listener) {
        this.collectListener = listener;
        return this;
    }

    /** Opens the choice once the user's sheets are known (none when not signed in). */
    public void show() {
        if (rings.isEmpty()) {
            return;
        }
        released = false;
        final List<RingData> chosen = new ArrayList<>(rings);
        if (!DataManager.getInstance().isLogin()) {
            showChoices(chosen, Collections.<RingSheetInfo>emptyList());
            return;
        }
        RingSheetListUtil.getRingSheetList(DataManager.getInstance().getUid(), true, false, new RingSheetListUtil.SheetListCallback() {
            @Override
            public void onSuccess(@NonNull SheetListContent content) {
                List<RingSheetInfo> mine = content.getCreateList();
                showChoices(chosen, mine == null ? Collections.<RingSheetInfo>emptyList() : mine);
            }

            @Override
            public void onError(String msg) {
                showChoices(chosen, Collections.<RingSheetInfo>emptyList());
            }
        });
    }

    private void showChoices(final List<RingData> chosen, final List<RingSheetInfo> sheets) {
        if (released) {
            return;
        }
        final int offset = showFavorite ? 1 : 0;
        if (offset + sheets.size() == 0) {
            ToastUtils.show("您还没有创建铃单");
            return;
        }
        String[] items = new String[offset + sheets.size()];
        if (showFavorite) {
            items[0] = "我喜欢";
        }
        for (int i = 0; i < sheets.size(); i++) {
            RingSheetInfo sheet = sheets.get(i);
            items[offset + i] = sheet.getSheetTitle() + " (" + sheet.getRingCount() + ")";
        }
        dismiss();
        dialog = new AlertDialog.Builder(context)
                .setTitle("收藏到")
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (which < offset) {
                            if (collectListener != null) {
                                collectListener.onCollected(chosen);
                            }
                        } else {
                            RingSheetListUtil.addRingsToSheet(chosen, sheets.get(which - offset), from);
                        }
                    }
                })
                .setNegativeButton("取消", null)
                .create();
        dialog.show();
    }

    private void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }

    /** Closes the dialog and drops a choice still being loaded; the owner is going away. */
    public void release() {
        released = true;
        dismiss();
    }
}
