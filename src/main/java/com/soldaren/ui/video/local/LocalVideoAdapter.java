package com.soldaren.ui.video.local;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.soldaren.ringtone.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The grid of the phone's videos: each cell shows the video's first frame and length (or the
 * percent of a download under way); a tap hands the video to the listener.
 */
public class LocalVideoAdapter extends RecyclerView.Adapter<LocalVideoAdapter.Holder> {
	private final Context context;
	private final List<LocalVideoBean> videos = new ArrayList<>();
	private final Map<String, Integer> progress = new HashMap<>();
	private OnItemActionListener listener;

	public interface OnItemActionListener {
		void onItemClick(LocalVideoBean bean);

		void onDownloadRequest(String path, int position);
	}

	public LocalVideoAdapter(Context context) {
		this.context = context;
	}

	public void setListener(OnItemActionListener listener) {
		this.listener = listener;
	}

	public void setVideos(List<LocalVideoBean> list) {
		videos.clear();
		videos.addAll(list);
		notifyDataSetChanged();
	}

	public void updateProgress(String url, int percent) {
		progress.put(url, percent);
		for (int i = 0; i < videos.size(); i++) {
			if (url.equals(videos.get(i).getPath())) {
				notifyItemChanged(i);
			}
		}
	}

	@Override
	public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new Holder(LayoutInflater.from(context).inflate(R.layout.item_local_video, parent, false));
	}

	@Override
	public void onBindViewHolder(Holder holder, int position) {
		final LocalVideoBean video = videos.get(position);
		Integer percent = progress.get(video.getPath());
		holder.duration.setText(percent != null && percent >= 0 && percent < 100 ? percent + "%"
				: DateUtils.formatElapsedTime(video.getDuration() / 1000));
		Glide.with(context).load(Uri.fromFile(new File(video.getPath()))).into(holder.cover);
		holder.itemView.setOnClickListener(v -> {
			if (listener != null) {
				listener.onItemClick(video);
			}
		});
	}

	@Override
	public int getItemCount() {
		return videos.size();
	}

	static class Holder extends RecyclerView.ViewHolder {
		final ImageView cover;
		final TextView duration;

		Holder(View itemView) {
			super(itemView);
			cover = (ImageView) itemView.findViewById(R.id.local_video_cover);
			duration = (TextView) itemView.findViewById(R.id.local_video_duration);
		}
	}
}
