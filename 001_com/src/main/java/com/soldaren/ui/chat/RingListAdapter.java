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
import com.umeng.umzid.pro.nf0;

/** A room's ring list; the ring being played is marked. */
public class RingListAdapter extends RecyclerView.Adapter<nf0> {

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
	public nf0 onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		return new nf0(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_fragment_play_list, parent, false));
	}

	@Override
	public void onBindViewHolder(@NonNull nf0 holder, int position) {
		RingData ring = ringList.get(position);
		boolean playing = !TextUtils.isEmpty(playingRid) && playingRid.equals(ring.rid);
		holder.k(R.id.ringName, ring.name)
				.k(R.id.serNum, String.valueOf(position + 1))
				.d(R.id.itemLayout, playing ? R.color.play_list_item_bkg_selected_color : R.color.play_list_item_bkg_unselected_color)
				.g(v -> {
					if (listener != null) {
						listener.onRingClick(ring);
					}
				});
	}
}
