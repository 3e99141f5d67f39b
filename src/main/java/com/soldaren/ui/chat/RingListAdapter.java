package com.soldaren.ui.chat;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.soldaren.base.bean.RingData;
import com.soldaren.data.list.DataList;
import com.soldaren.ringtone.R;
import com.umeng.umzid.pro.SimpleViewHolder;

/** A room's ring list; the ring being played is marked. */
public class RingListAdapter extends RecyclerView.Adapter<SimpleViewHolder> {

	public interface OnRingClickListener {
		void onRingClick(RingData ring);
	}

	private DataList ringList;
	private String playingRid;
	private OnRingClickListener listener;

	public void setOnRingClickListener(OnRingClickListener listener) {
		this.listener = listener;
	}

	public void setRingList(DataList ringList) {
		this.ringList = ringList;
		notifyDataSetChanged();
	}

	public void setPlayingRing(RingData ring) {
		playingRid = ring == null ? null : ring.rid;
		notifyDataSetChanged();
	}

	public void reset() {
		ringList = null;
		playingRid = null;
		notifyDataSetChanged();
	}

	@Override
	public int getItemCount() {
		return ringList == null ? 0 : ringList.size();
	}

	@NonNull
	@Override
	public SimpleViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		return new SimpleViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_fragment_play_list, parent, false));
	}

	@Override
	public void onBindViewHolder(@NonNull SimpleViewHolder holder, int position) {
		RingData ring = ringList.get(position);
		boolean playing = !TextUtils.isEmpty(playingRid) && playingRid.equals(ring.rid);
		holder.setText(R.id.ringName, ring.name)
				.setText(R.id.serNum, String.valueOf(position + 1))
				.setBackgroundResource(R.id.itemLayout, playing ? R.color.play_list_item_bkg_selected_color : R.color.play_list_item_bkg_unselected_color)
				.setOnItemClickListener(v -> {
					if (listener != null) {
						listener.onRingClick(ring);
					}
				});
	}
}
