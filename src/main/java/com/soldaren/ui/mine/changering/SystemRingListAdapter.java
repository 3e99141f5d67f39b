package com.soldaren.ui.mine.changering;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldaren.base.bean.DDList;
import com.soldaren.base.bean.RingData;
import com.soldaren.core.listener.PlayStatusListener;
import com.soldaren.core.observer.ObserverCenter;
import com.soldaren.core.observer.ObserverType;
import com.soldaren.player.PlayerService;
import com.soldaren.ui.utils.BaseListAdapter;
import com.soldaren.util.PlayerManager;

/**
 * The rows of the phone's own ringtones (system ringtones, notification sounds or alarms) in
 * the change-ring screen: number and name of each sound, the one playing from this list in
 * green. A tap plays the sound (the screen's item listener does that).
 */
public class SystemRingListAdapter extends BaseListAdapter {
    private static final int COLOR_NORMAL = 0xFF333333;
    private static final int COLOR_NUMBER = 0xFF999999;
    private static final int COLOR_PLAYING = 0xFF2FC97A;

    private final Context context;
    private DDList ringList;
    private boolean attached;

    private final PlayStatusListener playStatusListener = new PlayStatusListener() {
        @Override
        public void onSetPlay(String listId, int index) {
            refreshIfMine(listId);
        }

        @Override
        public void onCancelPlay(String listId, int index) {
            refreshIfMine(listId);
        }

        @Override
        public void onStatusChange(String listId, int index, int status) {
            refreshIfMine(listId);
        }
    };

    public SystemRingListAdapter(Context context) {
        this.context = context;
    }

    private void refreshIfMine(String listId) {
        if (ringList != null && TextUtils.equals(ringList.getListId(), listId)) {
            notifyDataSetChanged();
        }
    }

    @Override
    public void init() {
        if (!attached) {
            ObserverCenter.getInstance().attach(ObserverType.OBSERVER_PLAY_STATUS, playStatusListener);
            attached = true;
        }
    }

    @Override
    public void release() {
        if (attached) {
            ObserverCenter.getInstance().detach(ObserverType.OBSERVER_PLAY_STATUS, playStatusListener);
            attached = false;
        }
    }

    @Override
    public void setList(DDList list) {
        ringList = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return ringList == null ? 0 : ringList.size();
    }

    @Override
    public Object getItem(int position) {
        return ringList == null ? null : ringList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /** The position of the ring playing from this list, or -1. */
    private int playingPosition() {
        PlayerService service = PlayerManager.getInstance().getPlayerService();
        if (service == null || ringList == null
                || !TextUtils.equals(service.getPlayingListId(), ringList.getListId())) {
            return -1;
        }
        return service.getCurrentIndex();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RowViews row;
        if (convertView == null) {
            row = new RowViews(context);
            convertView = row.root;
            convertView.setTag(row);
        } else {
            row = (RowViews) convertView.getTag();
        }
        Object item = getItem(position);
        String name = item instanceof RingData ? ((RingData) item).name : "";
        boolean playing = position == playingPosition();
        row.number.setText(String.valueOf(position + 1));
        row.name.setText(name);
        row.name.setTextColor(playing ? COLOR_PLAYING : COLOR_NORMAL);
        row.number.setTextColor(playing ? COLOR_PLAYING : COLOR_NUMBER);
        return convertView;
    }

    /** The views of one row, built in code. */
    private static class RowViews {
        final LinearLayout root;
        final TextView number;
        final TextView name;

        RowViews(Context context) {
            float density = context.getResources().getDisplayMetrics().density;
            root = new LinearLayout(context);
            root.setOrientation(LinearLayout.HORIZONTAL);
            root.setGravity(Gravity.CENTER_VERTICAL);
            root.setMinimumHeight((int) (56 * density));
            int padding = (int) (16 * density);
            root.setPadding(padding, 0, padding, 0);
            root.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            number = new TextView(context);
            number.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            number.setGravity(Gravity.CENTER);
            root.addView(number, new LinearLayout.LayoutParams((int) (32 * density),
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            name = new TextView(context);
            name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            name.setSingleLine();
            name.setEllipsize(TextUtils.TruncateAt.END);
            LinearLayout.LayoutParams nameParams = new LinearLayout.LayoutParams(0,
                    ViewGroup.LayoutParams.WRAP_CONTENT, 1);
            nameParams.leftMargin = (int) (8 * density);
            root.addView(name, nameParams);
        }
    }
}
