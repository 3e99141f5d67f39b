/*
 * Shows the player's current playlist in a RecyclerView and highlights the ring now playing.
 * Playlist changes replace the adapter's list and ring changes move the highlight. Tapping a row
 * asks the PlayerService to play the list from that index. The adapter keeps the playing position,
 * so a ring change rebinds only the old and new highlighted rows.
 */
package com.soldaren.ui.player;

import android.graphics.drawable.AnimationDrawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.melnodex.duonewslib.image.ImageLoader;
import com.soldaren.base.bean.DDList;
import com.soldaren.base.bean.RingData;
import com.soldaren.player.PlayerService;
import com.soldaren.ringtone.R;
import com.soldaren.util.DeviceUtils;
import com.soldaren.util.PlayerManager;
import com.umeng.umzid.pro.SimpleViewHolder;

public class PlayListFragment extends NestedFragment{
	private PlayListAdapter adapter;
	
	public PlayListFragment() {
	}
	
	/**
	 * Callbacks that arrive before initViews find no adapter and are dropped; the next change
	 * fills the list.
	 */
	@Override
	public void onListChanged(DDList list) {
		super.onListChanged(list);
		if(adapter != null){
			adapter.setList(list);
		}
	}
	
	@Override
	protected void initViews() {
		RecyclerView rv = (RecyclerView) findView(R.id.recyclerView);
		// With no item animator, notifyItemChanged rebinds the row in place instead of
		// cross-fading it.
		rv.setItemAnimator(null);
		rv.setAdapter(adapter = new PlayListAdapter());
		rv.setLayoutManager(new LinearLayoutManager(getContext()));
		bindScrollView(rv);
	}
	
	@Override
	public void onRingChanged(RingData data) {
		super.onRingChanged(data);
		if(adapter != null){
			adapter.updatePlayingItem(data);
		}
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.fragment_duo_player_play_list;
	}
	
	private static class PlayListAdapter extends RecyclerView.Adapter<SimpleViewHolder>{
		private static final int NO_POSITION = -1;
		private final int coverRadius = DeviceUtils.dp2px(4.0F);
		DDList list;
		/**
		 * Index of the playing ring in list, or NO_POSITION when it is not in it.
		 */
		int playingIndex = NO_POSITION;
		RingData playingRing;
		
		private void playItem(RingData ringData, int index, View v) {
			PlayerService ps = PlayerManager.getInstance().getPlayerService();
			if (ps != null) {
				// Reference comparison with the ring last reported by the player, so tapping that
				// row does not restart it.
				if (ringData == playingRing) {
					return;//当前正在播放
				}
				// Passes the whole list with the tapped index; the service gets no other selection
				// data.
				ps.play(list, index);
			}
		}
		
		private void updatePlayingItem(RingData data) {
			playingRing = data;
			// With no list set, playingIndex is left as it was and only playingRing is updated.
			if(list != null){
				int index = NO_POSITION;
				for(int i=0; i<list.size();i ++){
					RingData tmp = (RingData) list.get(i);
					// The first item whose non-empty rid matches wins; a null ring matches nothing
					// and clears the highlight.
					if(tmp != null && !TextUtils.isEmpty(tmp.rid) && data != null && tmp.rid.equals(data.rid)){
						index = i;
						break;
					}
				}
				int lastIndex = playingIndex;
				playingIndex = index;
				// The bounds checks skip NO_POSITION and indexes beyond a list that has shrunk.
				if(lastIndex >= 0 && lastIndex < getItemCount()){
					notifyItemChanged(lastIndex);
				}
				if(playingIndex >=0 && playingIndex < getItemCount()){
					notifyItemChanged(playingIndex);
				}
			}
			
		}
		
		private PlayListAdapter() {
		}
		
		private void setList(DDList list) {
			this.list = list;
			// Full rebind. playingIndex is not recomputed, so it keeps its old position until the
			// next ring change.
			notifyDataSetChanged();
		}
		
		@Override
		public int getItemCount() {
			return list == null ? 0 : list.size();
		}
		
		@Override
		public void onBindViewHolder(@NonNull SimpleViewHolder holder, int position) {
			RingData ringData = (RingData) list.get(position);
			holder.setText(R.id.ringName, ringData.name).setVisibility(R.id.serNum, View.GONE)
					.setOnItemClickListener(v -> playItem(ringData, position, v));
			String coverUrl = DeviceUtils.getCoverUrl(ringData);
			ImageView coverView = (ImageView) holder.getView(R.id.ringCover);
			if(!TextUtils.isEmpty(coverUrl)){
				ImageLoader.loadRoundedImage(holder.getContext(), coverUrl, R.drawable.ic_duo_player_default_cover_small, coverView, coverRadius);
			} else {
				coverView.setImageResource(R.drawable.ic_duo_player_default_cover_small);
			}
			ImageView curAniming = (ImageView) holder.getView(R.id.curAniming);
			// The row's drawable must be an AnimationDrawable. Holders are reused, so it is
			// started on the playing row and stopped on every other bind.
			AnimationDrawable animationDrawable = (AnimationDrawable) curAniming.getDrawable();
			if(position == playingIndex){
				holder.setVisibility(R.id.serNum, View.GONE)
						.setBackgroundResource(R.id.itemLayout, R.color.play_list_item_bkg_selected_color)
						.setVisibility(R.id.curAniming, View.VISIBLE);
				animationDrawable.start();
			} else {
				animationDrawable.stop();
				// The sequence number shows only on rows that are not playing.
				holder.setVisibility(R.id.serNum, View.VISIBLE)
						.setBackgroundResource(R.id.itemLayout, R.color.play_list_item_bkg_unselected_color)
						.setVisibility(R.id.curAniming,View.GONE);
			}
		}
		
		@NonNull
		@Override
		public SimpleViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
			View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_fragment_play_list, parent, false);
			return new SimpleViewHolder(v);
		}
	}
}
