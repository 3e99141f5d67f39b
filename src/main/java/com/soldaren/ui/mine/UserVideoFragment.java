/*
 * Shows the videos a user has uploaded in a three-column grid and lets the page owner delete them
 * one at a time or several at once. The list is read-only when the signed-in uid differs from the
 * tuid argument. Taps in the adapter's view holders either open the player or toggle a selection.
 * A long press or an edit-mode switch fills the adapter's selected set, and confirmDelete then
 * deleteVideos send the chosen rids to the server. The reply goes back through DeleteResultHandler
 * to onDeleteResult, which trims the list and leaves edit mode; the deleting flag blocks a second
 * delete until that point.
 */
package com.soldaren.ui.mine;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldaren.base.bean.DDList;
import com.soldaren.base.bean.ListType;
import com.soldaren.base.bean.RingData;
import com.soldaren.ringtone.R;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.ui.utils.ConfirmDialog;
import com.soldaren.ui.utils.ImageOptions;
import com.soldaren.ui.video.VideoPlayActivity;
import com.soldaren.util.DeviceUtils;
import com.soldaren.util.HttpUtils;
import com.soldaren.util.PrefsUtils;
import com.soldaren.util.widget.ToastUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.soldaren.ringtone.kernel.Logger;
import com.soldaren.core.data.DataManager;
import com.soldaren.data.list.DataList;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class UserVideoFragment extends UserListFragment {
	private VideoAdapter adapter2;

	/**
	 * Preference flag that is set to 1 after the first successful delete, so the multi-delete tip
	 * toast appears only once.
	 */
	private static final String deleteTipPrefKey = "pref_key_user_delete_video_tip";
	private SelectionListener selectionListener;
	private DeleteResultHandler deleteHandler;
	/**
	 * Set sent in the current request, kept so the result handler can remove the same entries from
	 * the list.
	 */
	private Set<RingData> pendingDeleteSet;
	/**
	 * True from the start of confirmation until the dialog is cancelled, the activity is gone, or
	 * a delete result arrives.
	 */
	private boolean deleting;

	public static UserVideoFragment newInstance(String tuid) {
		UserVideoFragment fragment = new UserVideoFragment();

		Bundle bundle = new Bundle();
		bundle.putString("extra_key_tuid", tuid);
		fragment.setArguments(bundle);

		return fragment;
	}

	@NonNull
	@Override
	protected DataList createList() {
		// The list is editable only when the viewed tuid equals the signed-in uid.
		boolean isReadOnly = !DataManager.getInstance().getUid().equals(getTuid());
		DataList list = new DataList(ListType.LIST_TYPE.list_video_user_upload, getTuid(), isReadOnly);
		// Ten minutes, 10 × 60 × 1000 = 600000 ms.
		list.setUpdateInterval(10 * 60 * 1000);
		return list;
	}

	@NonNull
	@Override
	protected UserListAdapter createAdapter() {
		// Built once and reused, so adapter2 and the adapter handed to the base class stay the
		// same object.
		if (adapter2 == null) {
			adapter2 = new VideoAdapter(getContext(), getList());
		}
		return adapter2;
	}

	@NonNull
	@Override
	protected RecyclerView.LayoutManager createLayoutManager() {
		final GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 3);
		layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
			@Override
			public int getSpanSize(int position) {
				// The last adapter position fills the whole row; for example, with 3 spans and 7
				// items, position 6 gets span 3 and every other position gets 1.
				if (position == layoutManager.getItemCount() - 1) {
					return layoutManager.getSpanCount();
				}
				return 1;
			}
		});
		return layoutManager;
	}

	@Override
	public void onDestroyView() {
		// Drops queued delete results so onDeleteResult does not run after the view is gone.
		if (deleteHandler != null) {
			deleteHandler.removeCallbacksAndMessages(null);
		}
		super.onDestroyView();
	}

	private void deleteVideos(Set<RingData> deleteSet) {
		// 组装所要删除的视频 rid
		StringBuilder params = new StringBuilder();
		pendingDeleteSet = deleteSet;
		for (RingData data : deleteSet) {
			// Each rid is followed by "|", so rids 5 and 9 give "5|9|" (HashSet order is not
			// fixed).
			params.append(data.rid).append("|");
		}

		if (deleteHandler == null) {
			// Created on the calling thread, which is the dialog's confirm callback, so results
			// are handled on that thread's looper.
			deleteHandler = new DeleteResultHandler(UserVideoFragment.this);
		}

		showLoadingView();

		// Both callbacks post a Boolean to the handler instead of touching the UI directly, so the
		// fragment code runs on the handler's thread.
		HttpUtils.request("uservideodel", "&rid=" + params.toString(), new HttpUtils.HttpCallback() {
			private void sendFailure() {
				if (deleteHandler != null) {
					Message msg = Message.obtain();
					msg.what = DeleteResultHandler.MSG_DELETE_RESULT;
					msg.obj = Boolean.valueOf(false);
					deleteHandler.sendMessage(msg);
				}
			}

			@Override
			public void onFailure(String err, String tips) {
				Logger.debug(tag, "onFailure: code = " + err + " , msg = " + tips);
				sendFailure();
			}

			@Override
			public void onSuccess(String response) {
				Logger.debug(tag, "onSuccess: " + response);
				// Only the exact body "success" counts; any other reply is reported as a failure.
				if ("success".equals(response)) {
					if (deleteHandler != null) {
						Message msg = Message.obtain();
						msg.what = DeleteResultHandler.MSG_DELETE_RESULT;
						msg.obj = Boolean.valueOf(true);
						deleteHandler.sendMessage(msg);
					}
				} else {
					sendFailure();
				}
			}
		});
	}

	private void onDeleteResult(boolean success) {
		// Releases the lock set in confirmDelete, so a new delete can start.
		deleting = false;
		hideLoadingView();
		if (success) {
			if (adapter2 != null) {
				Set<RingData> deleteSet = pendingDeleteSet;
				ArrayList<RingData> listData = getList().getRingList();
				if (listData != null && deleteSet != null) {
					// Removal must happen before setEditMode(false), because that call clears
					// selectedItems, which can be the same set as pendingDeleteSet when the delete
					// came from deleteSelected.
					listData.removeAll(deleteSet);
				}
				// setEditMode returns false when edit mode was already off and then has not
				// refreshed, so the list is refreshed here instead.
				if (!adapter2.setEditMode(false)) {
					adapter2.notifyDataSetChanged();
				}

				if (PrefsUtils.loadPrefInt(RingDDApp.getContext(), deleteTipPrefKey, 0) == 1) {
					return;
				}
				ToastUtils.show("长按可删除多条视频");
				PrefsUtils.savePrefInt(RingDDApp.getContext(), deleteTipPrefKey, 1);
			}
		} else {
			ToastUtils.show("视频删除失败");
		}
	}

	public boolean isEditMode() {
		return adapter2 != null ? adapter2.editMode : false;
	}

	public void setEditMode(boolean editMode) {
		if (adapter2 != null) {
			adapter2.setEditMode(editMode);
		}
	}

	public void deleteSelected() {
		// The adapter's live set is passed on, not a copy.
		Set<RingData> selected = adapter2.selectedItems;
		if (selected.isEmpty()) {
			ToastUtils.show("请选择视频");
			return;
		}
		confirmDelete(selected);
	}

	private void confirmDelete(final Set<RingData> deleteSet) {
		if (deleting) {
			ToastUtils.show("删除中...");
			return;
		}
		// Set before the dialog opens, so a second tap while the dialog or request is pending only
		// shows a toast.
		deleting = true;
		Activity activity = getActivity();
		if (activity == null || activity.isFinishing()) {
			deleting = false;
			return;
		}
		//删除确认对话框
		new ConfirmDialog(activity).setCancelListener(new ConfirmDialog.CancelListener() {
					@Override
					public void onCancel(Dialog dialog) {
						deleting = false;
						dialog.cancel();
					}
				})
				.setConfirmListener(new ConfirmDialog.ConfirmListener() {
					@Override
					public void onConfirm(Dialog dialog) {
						dialog.cancel();
						// deleting stays true here; only onDeleteResult clears it after the
						// request finishes.
						deleteVideos(deleteSet);
					}
				})
				.setMessage("确定要删除选中的视频吗?").show();
	}

	public void setSelectionListener(SelectionListener selectionListener) {
		this.selectionListener = selectionListener;
	}

	public interface SelectionListener {
		void onEditModeChanged(boolean editMode);
		void onSelectionCountChanged(int count);
	}

	/**
	 * Holds the fragment weakly and does nothing once it has been collected.
	 */
	private class DeleteResultHandler extends Handler {
		private static final int MSG_DELETE_RESULT = 1;
		private final WeakReference<UserVideoFragment> fragmentRef;

		public DeleteResultHandler(UserVideoFragment fragment) {
			fragmentRef = new WeakReference<>(fragment);
		}

		@Override
		public void handleMessage(@NonNull Message msg) {
			UserVideoFragment fragment = fragmentRef.get();
			if (fragment == null) {
				return;
			}
			if (msg.what == MSG_DELETE_RESULT) {
				// A message without a Boolean payload is treated as a failure.
				if (msg.obj instanceof Boolean) {
					fragment.onDeleteResult((boolean) msg.obj);
				} else {
					fragment.onDeleteResult(false);
				}
			}
		}
	}

	private class VideoAdapter extends UserListAdapter {
		/**
		 * Items ticked in edit mode; cleared whenever edit mode is turned off.
		 */
		private final Set<RingData> selectedItems = new HashSet<>();
		private boolean editMode;

		private VideoAdapter(@NonNull Context context, @NonNull DDList list) {
			super(context, list);
		}

		@Override
		protected RecyclerView.ViewHolder createItemViewHolder(@NonNull ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(parent.getContext())
			      .inflate(R.layout.item_user_list_video, parent, false);
			return new VideoViewHolder(view);
		}

		@Override
		protected FooterHolder createFooterViewHolder(@NonNull ViewGroup parent) {
			return null;
		}

		@Override
		protected void bindItem(@NonNull RecyclerView.ViewHolder holder, RingData data) {
			if (data == null || !(holder instanceof VideoViewHolder)) {
				return;
			}
			ImageLoader.getInstance().displayImage(
					data.getVideoCoverUrl(), ((VideoViewHolder) holder).coverImage,
					ImageOptions.getInstance().whiteStretchOptions());

			((VideoViewHolder) holder).scoreText.setText(DeviceUtils.formatCount(data.score));
			((VideoViewHolder) holder).checkboxContainer.setVisibility(
					editMode ? View.VISIBLE : View.GONE);
			((VideoViewHolder) holder).infoContainer.setVisibility(
					editMode ? View.GONE : View.VISIBLE);
			((VideoViewHolder) holder).deleteButton.setVisibility(
					isSelf() ? View.VISIBLE : View.GONE);
			((VideoViewHolder) holder).checkBox.setChecked(selectedItems.contains(data));
		}

		@Override
		public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
			// Only a Boolean payload, as sent by notifyItemChanged(pos, true) on a tap, takes the
			// light path that refreshes checkbox state without reloading the cover; anything else
			// gets a full bind.
			if (payloads.isEmpty() || !(payloads.get(0) instanceof Boolean) || !(holder instanceof VideoViewHolder)) {
				super.onBindViewHolder(holder, position, payloads);
				return;
			}
			int pos = getDataPosition(position);
			RingData data = getRingData(pos);
			if (data == null) {
				return;
			}
			((VideoViewHolder) holder).checkboxContainer.setVisibility(
					editMode ? View.VISIBLE : View.GONE);
			((VideoViewHolder) holder).infoContainer.setVisibility(
					editMode ? View.GONE : View.VISIBLE);
			((VideoViewHolder) holder).checkBox.setChecked(selectedItems.contains(data));
		}

		/**
		 * Returns whether the mode actually changed. Entering edit mode reports the current count
		 * to the listener, so a long press reports 1.
		 */
		private boolean setEditMode(boolean editMode) {
			if (this.editMode == editMode) {
				return false;
			}
			this.editMode = editMode;
			if (!editMode) {
				selectedItems.clear();
			}
			notifyDataSetChanged();
			if (selectionListener != null) {
				selectionListener.onEditModeChanged(this.editMode);
				if (this.editMode) {
					selectionListener.onSelectionCountChanged(selectedItems.size());
				}
			}
			return true;
		}

		private class VideoViewHolder extends RecyclerView.ViewHolder {
			private ImageView coverImage;
			private TextView scoreText;
			private ImageView deleteButton;
			private CheckBox checkBox;
			private View checkboxContainer;
			private View infoContainer;

			private VideoViewHolder(@NonNull View itemView) {
				super(itemView);
				coverImage = itemView.findViewById(R.id.cover_image);
				scoreText = itemView.findViewById(R.id.score);
				deleteButton = itemView.findViewById(R.id.delete);
				checkBox = itemView.findViewById(com.kwad.sdk.R.id.checkbox);
				checkboxContainer = itemView.findViewById(R.id.checkboxContain);
				infoContainer = itemView.findViewById(R.id.infoContain);

				itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						int pos = getDataPosition(VideoViewHolder.this.getAdapterPosition());
						RingData ringData = getRingData(pos);
						if (ringData == null) {
							return;
						}
						// In edit mode a tap toggles the item and redraws only that row with the
						// Boolean payload.
						if (editMode) {
							if (selectedItems.contains(ringData)) {
								selectedItems.remove(ringData);
							} else {
								selectedItems.add(ringData);
							}
							notifyItemChanged(
									VideoViewHolder.this.getAdapterPosition(), true);
							if (selectionListener != null) {
								selectionListener.onSelectionCountChanged(selectedItems.size());
							}
						} else {
							Intent intent = new Intent(RingDDApp.getContext(), VideoPlayActivity.class);
							// The whole list is cached under "video_list" and select_pos is an
							// index into it, so the player opens at the tapped video.
							RingDDApp.getInstance().setCache("video_list", getDataList());
							intent.putExtra("select_pos", pos);
							intent.putExtra("from_userpage", true);
							intent.putExtra("from", "user_page");
							startActivity(intent);
						}
					}
				});

				itemView.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View view) {
						// A long press starts multi-select only on the user's own page and only
						// when not already editing.
						if (editMode) {
							return false;
						}
						if (!isSelf()) {
							return false;
						}
						int pos = VideoViewHolder.this.getAdapterPosition();
						RingData ringData = getRingData(pos);
						if (ringData == null) {
							return false;
						}
						// The item is added before setEditMode, so the count sent on entering edit
						// mode already includes it.
						selectedItems.clear();
						selectedItems.add(ringData);
						setEditMode(true);
						return true;
					}
				});
				deleteButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						int pos = VideoViewHolder.this.getAdapterPosition();
						RingData ringData = getRingData(pos);
						if (ringData == null) {
							return;
						}
						// A single-item set goes straight to confirmation, bypassing and leaving
						// unchanged the multi-select set.
						Set<RingData> data = new HashSet<>(1);
						data.add(ringData);
						confirmDelete(data);
					}
				});
			}
		}
	}
}
