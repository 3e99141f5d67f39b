/*
 * Shows the user's made videos in a three-column grid, where each cell has a duration, a cover
 * image and a delete button. The adapter reads the "make_video_list" user list once, when it is
 * built. A delete removes the entry through the user list manager after a confirm dialog. Tapping
 * a cell opens the player at that position, with the same list stored under "video_list".
 */
package com.soldaren.ui.makevideo;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.melnodex.duonewslib.base.BaseFragment;
import com.melnodex.duonewslib.image.ImageLoader;
import com.soldaren.base.bean.MakeRingData;
import com.soldaren.ringtone.R;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.ui.utils.ConfirmDialog;
import com.soldaren.ui.video.VideoPlayActivity;
import com.umeng.umzid.pro.SimpleViewHolder;
import com.soldaren.core.data.DataManager;
import app.ring.user.MakeVideoList;
import app.ring.user.UserRingListManager;

public class MakeVideoFragment extends BaseFragment {
	public static MakeVideoFragment newInstance() {
		return new MakeVideoFragment();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragmnet_make_video;
	}

	@Override
	protected void initViews() {
		RecyclerView recyclerView = (RecyclerView) findView(R.id.recyclerView);
		recyclerView.setAdapter(new VideoAdapter(getContext()));

		recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
	}

	@Override
	protected void loadData() {

	}

	private static class VideoAdapter extends RecyclerView.Adapter<SimpleViewHolder> {
		private final MakeVideoList videoList;
		private Context context;

		public VideoAdapter(Context context) {
			// The cast requires the manager to return a MakeVideoList for this key. A null result
			// shows as an empty grid through getItemCount.
			videoList = (MakeVideoList) DataManager.getUserListMgr().getList("make_video_list");
			this.context = context;
		}

		/**
		 * Closes the dialog first, then removes the entry and redraws every cell, which also
		 * rebinds the position captured by each click listener.
		 */
		private void deleteVideo(int pos, Dialog dialog) {
			dialog.cancel();
			UserRingListManager manager = DataManager.getUserListMgr();

			manager.removeRingAt("make_video_list", pos);
			notifyDataSetChanged();
		}

		private void confirmDelete(int pos, View v) {
			new ConfirmDialog(context).setMessage("确定要删除该视频吗？")
					.setPositiveButton(dialog -> deleteVideo(pos, dialog))
					.setNegativeButton(Dialog::cancel)
					.show();
		}

		private void playVideo(int pos, View v) {
			Intent intent = new Intent(RingDDApp.getAppContext(), VideoPlayActivity.class);
			intent.putExtra("from", "make_video");
			intent.putExtra("from_userpage", true);
			intent.putExtra("select_pos", pos);
			// The player gets the list from the data manager under "video_list", and select_pos is
			// an index into that list.
			RingDDApp.getDataManager().put("video_list", DataManager.getUserListMgr().getList("make_video_list"));
			context.startActivity(intent);
		}

		@Override
		public int getItemCount() {
			return videoList == null ? 0 : videoList.size();
		}

		@Override
		public void onBindViewHolder(@NonNull SimpleViewHolder holder, int position) {
			// The duration is divided by 1000 before formatting, so 75000 becomes 75 and shows as
			// 01:15.
			holder.setText(R.id.local_video_duration, DateUtils.formatElapsedTime(videoList.get(position).duration / 1000));
			ImageView image = (ImageView) holder.getView(R.id.local_video_cover);
			// The cast requires every entry in the list to be a MakeRingData, whose coverPath is
			// the image source.
			ImageLoader.load(holder.getContext(), ((MakeRingData) videoList.get(position)).coverPath, image);
			// The listeners capture the bound position. Those positions stay current because a
			// delete calls notifyDataSetChanged, which rebinds every cell.
			holder.setOnClickListener(R.id.local_video_delete, v -> confirmDelete(position, v));

			holder.itemView.setOnClickListener(v -> playVideo(position, v));
		}

		@NonNull
		@Override
		public SimpleViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
			View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_make_video, parent, false);
			return new SimpleViewHolder(root);
		}
	}
}
