package com.soldaren.ui.cailing;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soldaren.base.bean.DDList;
import com.soldaren.base.bean.RingData;
import com.soldaren.core.listener.PlayStatusListener;
import com.soldaren.core.observer.ObserverCenter;
import com.soldaren.core.observer.ObserverType;
import com.soldaren.player.PlayerService;
import com.soldaren.ringtone.R;
import com.soldaren.ui.utils.BaseListAdapter;
import com.soldaren.ui.utils.ViewFinder;
import com.soldaren.util.PlayerManager;

/**
 * The rows of the user's cailing library (the rings of their carrier's cailing list): number,
 * name and artist of each, the one playing from this list in green. A tap plays it (the screen's
 * item listener does that).
 */
public class CailingListAdapter extends BaseListAdapter {
    private final Context context;
    private DDList ringList;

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

    public CailingListAdapter(Context context) {
        this.context = context;
    }

    private void refreshIfMine(String listId) {
        if (ringList != null && TextUtils.equals(ringList.getListId(), listId)) {
            notifyDataSetChanged();
        }
    }

    @Override
    public void registerObserver() {
        ObserverCenter.getInstance().attach(ObserverType.OBSERVER_PLAY_STATUS, playStatusListener);
    }

    @Override
    public void unRegisterObserver() {
        ObserverCenter.getInstance().detach(ObserverType.OBSERVER_PLAY_STATUS, playStatusListener);
    }

    @Override
    public void setRingList(DDList list) {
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
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.listitem_play_list, parent, false);
        }
        TextView number = ViewFinder.find(convertView, R.id.serNum);
        TextView name = ViewFinder.find(convertView, R.id.ringName);
        TextView artist = ViewFinder.find(convertView, R.id.ringArtist);

        Object item = getItem(position);
        RingData ring = item instanceof RingData ? (RingData) item : null;
        boolean playing = position == playingPosition();
        int color = context.getResources().getColor(playing ? R.color.text_green : R.color.text_black);
        number.setText(String.valueOf(position + 1));
        number.setTextColor(color);
        name.setText(ring != null ? ring.name : "");
        name.setTextColor(color);
        artist.setText(ring != null && ring.artist != null ? ring.artist : "");
        return convertView;
    }
}
