package com.soldaren.ui.utils;

import android.content.Context;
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
import com.soldaren.util.PlayerManager;

/**
 * The rows of PlayListDialog: the rings of the player's current list, the one playing marked.
 * Between {@link #start()} and {@link #stop()} it follows the player and redraws when the
 * playing ring changes.
 */
public class PlayListAdapter extends BaseListAdapter {
    private final Context context;
    private DDList list;

    private final PlayStatusListener playStatusListener = new PlayStatusListener() {
        @Override
        public void onSetPlay(String listId, int index) {
            notifyDataSetChanged();
        }

        @Override
        public void onCancelPlay(String listId, int index) {
            notifyDataSetChanged();
        }
    };

    public PlayListAdapter(Context context) {
        this.context = context;
    }

    @Override
    public void start() {
        ObserverCenter.getInstance().attach(ObserverType.OBSERVER_PLAY_STATUS, playStatusListener);
    }

    @Override
    public void stop() {
        ObserverCenter.getInstance().detach(ObserverType.OBSERVER_PLAY_STATUS, playStatusListener);
    }

    @Override
    public void setData(DDList list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list == null ? null : list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /** The row of the ring now playing, or -1 when the player has none. */
    private int getPlayingIndex() {
        PlayerService service = PlayerManager.getInstance().getService();
        if (service == null || service.getCurrentRing() == null) {
            return -1;
        }
        return service.getCurrentIndex();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.listitem_play_list, parent, false);
        }
        TextView serial = ViewFinder.find(convertView, R.id.serNum);
        TextView name = ViewFinder.find(convertView, R.id.ringName);
        TextView artist = ViewFinder.find(convertView, R.id.ringArtist);

        Object item = getItem(position);
        RingData ring = item instanceof RingData ? (RingData) item : null;
        serial.setText(String.valueOf(position + 1));
        name.setText(ring != null ? ring.name : "");
        artist.setText(ring != null && ring.artist != null ? ring.artist : "");

        boolean playing = position == getPlayingIndex();
        convertView.setBackgroundResource(playing ? R.color.play_list_item_bkg_selected_color
                : R.color.play_list_item_bkg_unselected_color);
        int textColor = context.getResources().getColor(playing ? R.color.text_green : R.color.text_black);
        name.setTextColor(textColor);
        serial.setTextColor(textColor);
        return convertView;
    }
}
