/*
 * Shows a room's chat to visitors who are not logged in. Taps on the edit layout, the input, or a
 * sender's avatar only open the login screen. The fragment is created by newInstance with the room
 * id in its arguments, attached under a fixed tag by addTo, and later found and removed by that
 * tag in removeFragment. When views are built, a ChatMessageLoader for the room passes loaded
 * batches to MessageAdapter, where position 0 sits at the bottom of a reversed list. It forwards
 * the data of each new message to an optional MessageListener. The loader is released in
 * onDestroyView.
 */
package com.soldaren.ui.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnodex.duonewslib.base.BaseFragment;
import com.melnodex.duonewslib.image.ImageLoader;
import com.soldaren.base.bean.TouristMessage;
import com.soldaren.ringtone.R;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.ringtone.tim.ChatTextRenderer;
import com.soldaren.ui.comment.ChatLayoutManager;
import com.soldaren.ui.user.UserLoginActivity;
import com.soldaren.util.StringUtils;
import com.umeng.umzid.pro.SimpleViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 游客聊天
 */
public class TouristChatFragment extends BaseFragment {
	/**
	 * Shared by addTo and removeFragment. removeFragment finds only a fragment added under this
	 * tag.
	 */
	private static final String TAG_FRAGMENT = "tourist_chat_fragment";
	private static final String EXTRA_ROOM_ID = "extra_room_id";
	private String roomId;
	private MessageAdapter messageAdapter;
	private ChatMessageLoader messageLoader;
	private MessageListener messageListener;

	/**
	 * Does nothing when no tagged fragment is attached. commitAllowingStateLoss keeps the removal
	 * from throwing after the host's state has been saved.
	 */
	public static void removeFragment(FragmentManager fragmentManager) {
		Fragment fragment = fragmentManager.findFragmentByTag(TAG_FRAGMENT);
		if (fragment == null)
			return;
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.remove(fragment);
		transaction.commitAllowingStateLoss();
	}

	public static TouristChatFragment newInstance(String roomId) {
		TouristChatFragment fragment = new TouristChatFragment();
		Bundle args = new Bundle();
		args.putString(EXTRA_ROOM_ID, roomId);
		fragment.setArguments(args);
		return fragment;
	}

	private void openLogin() {
		// The intent is built from the application context. The fragment's startActivity then
		// launches it through its host.
		Context context = RingDDApp.getAppContext();
		startActivity(new Intent(context, UserLoginActivity.class));
	}

	/**
	 * Returns this so calls can chain, for example newInstance(id).setMessageListener(l).addTo(fm,
	 * containerId).
	 */
	public TouristChatFragment setMessageListener(MessageListener messageListener) {
		this.messageListener = messageListener;
		return this;
	}

	/**
	 * Uses add rather than replace, so other fragments already in the container stay in place.
	 */
	public TouristChatFragment addTo(FragmentManager fragmentManager, @IdRes int containerId) {
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.add(containerId, this, TAG_FRAGMENT);
		transaction.commitAllowingStateLoss();
		return this;
	}

	@Override
	protected void initViews() {
		findView(R.id.editLayout).setOnClickListener(this::onEditLayoutClick);

		findView(R.id.chat_message_input).setOnClickListener(this::onInputClick);

		RecyclerView recyclerView = (RecyclerView) findView(R.id.recyclerView);
		// The third argument reverses the layout, so adapter position 0 is drawn at the bottom.
		ChatLayoutManager layoutManager = new ChatLayoutManager(getContext(), RecyclerView.VERTICAL, true);
		// The listener scrolls to position 0, which is the bottom row in this reversed list.
		layoutManager.setLayoutListener(() -> recyclerView.scrollToPosition(0));
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setAdapter(messageAdapter = new MessageAdapter());

		messageLoader = new ChatMessageLoader(roomId);
		messageLoader.setCallback(new ChatMessageLoader.ChatMessageCallback() {
			@Override
			public void onMessagesLoaded(List<TouristMessage> list) {
				// Each loaded batch goes to the front of the list, which is the bottom of the
				// screen. The smooth scroll then brings it into view.
				messageAdapter.prependMessages(list);
				recyclerView.smoothScrollToPosition(0);
			}

			@Override
			public void onNewMessage(TouristMessage msg) {
				// New messages are not added to the list. Their data is only forwarded, and only
				// when a listener is set, the message is non-null and its data is non-empty.
				if (messageListener != null && msg != null && !StringUtils.isEmpty(msg.getData())) {
					messageListener.onMessage(msg.getData());
				}
			}
		});
		messageLoader.start();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle arguments = getArguments();
		if (arguments != null) {
			roomId = arguments.getString(EXTRA_ROOM_ID);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The null check covers a view destroyed before initViews created the loader.
		if (messageLoader != null)
			messageLoader.release();
	}

	@Override
	protected void loadData() {

	}


	@Override
	protected int getLayoutId() {
		return R.layout.fragment_tourist_chat;
	}

	private class MessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
		/**
		 * Index 0 is the bottom row on screen because the layout is reversed.
		 */
		private final List<TouristMessage> messages = new ArrayList<>();

		private void onHeadClick(View view) {
			openLogin();
		}

		private void prependMessages(List<TouristMessage> list) {
			if (list != null) {
				// The batch keeps its own order ahead of older rows: [a,b] added to [c] gives
				// [a,b,c]. A null list is ignored. notifyDataSetChanged rebinds every row.
				messages.addAll(0, list);
				notifyDataSetChanged();
			}
		}

		@Override
		public int getItemCount() {
			return messages.size();
		}

		@Override
		public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
			// onCreateViewHolder only ever creates SimpleViewHolder, so this cast matches.
			SimpleViewHolder simpleViewHolder = (SimpleViewHolder) viewHolder;

			TouristMessage message = messages.get(i);
			ImageView headView = (ImageView) simpleViewHolder.getView(R.id.userHead);
			ImageLoader.loadImage(simpleViewHolder.getContext(), message.getHeadUrl(), headView);
			// The avatar click goes to onHeadClick, which opens login.
			simpleViewHolder.setText(R.id.userName, message.getUserName())
					.setOnClickListener(R.id.userHead, this::onHeadClick);

			TextView messageView = (TextView) simpleViewHolder.getView(R.id.message);
			ChatTextRenderer.render(messageView, message.getText(), false);
		}


		@NonNull
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
			View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_tourist_chat_message, viewGroup, false);
			return new SimpleViewHolder(inflate);
		}

	}

	private void onEditLayoutClick(View view) {
		openLogin();
	}

	private void onInputClick(View view) {
		openLogin();
	}

	/**
	 * Receives the data string of each new room message, never an empty one.
	 */
	public interface MessageListener {
		void onMessage(String message);
	}
}
