package com.soldaren.ui.chat;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnodex.duonewslib.image.ImageLoader;
import com.soldaren.base.bean.TouristMessage;
import com.soldaren.ringtone.R;
import com.soldaren.ringtone.tim.ChatTextRenderer;
import com.umeng.umzid.pro.SimpleViewHolder;

import java.util.ArrayList;
import java.util.List;

/** A visitor's view of a room's messages, the newest first (the list is laid out reversed). */
public class TouristMessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	private final List<TouristMessage> messages = new ArrayList<>();

	public void addMessage(TouristMessage message) {
		messages.add(0, message);
		notifyItemInserted(0);
	}

	@Override
	public int getItemCount() {
		return messages.size();
	}

	@Override
	public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
		SimpleViewHolder holder = (SimpleViewHolder) viewHolder;
		TouristMessage message = messages.get(i);
		ImageLoader.loadImage(holder.getContext(), message.getHeadUrl(), (ImageView) holder.getView(R.id.userHead));
		holder.setText(R.id.userName, message.getUserName());
		ChatTextRenderer.render((TextView) holder.getView(R.id.message), message.getText(), false);
	}

	@NonNull
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
		View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_tourist_chat_message, viewGroup, false);
		return new SimpleViewHolder(view);
	}
}
