/*
 * Shows one user's ring sheets in a RecyclerView split into up to three sections: sheets they
 * created, room sheets (those with a room id, under the "一起听" title) and favorited sheets.
 * getLayoutId reads the user id and sets isSelf before initViews builds the adapter around the
 * fragment's three lists, which the adapter shares by reference. Each change to those lists is
 * followed by notifyDataSetChanged. loadData asks RingSheetListUtil for the lists, and the
 * callback posts the result to SheetHandler, which calls back into the fragment. When the page
 * belongs to the logged-in user, an observer keeps the lists in step with local edits.
 */
package com.soldaren.ui.mine;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnodex.duonewslib.base.BaseFragment;
import com.melnodex.duonewslib.image.ImageLoader;
import com.soldaren.base.bean.RingSheetInfo;
import com.soldaren.base.bean.SheetListContent;
import com.soldaren.ringtone.R;
import com.soldaren.ui.chat.RingChatActivity;
import com.soldaren.ui.sheet.RingSheetListUtil;
import com.soldaren.ui.sheet.SheetListManagerActivity;
import com.soldaren.util.DeviceUtils;
import com.soldaren.util.ListNavigator;
import com.soldaren.util.StatisticsHelper;
import com.soldaren.util.widget.LoadingView;
import com.soldaren.util.widget.ToastUtils;
import com.umeng.umzid.pro.BaseObserver;
import com.soldaren.core.observer.ObserverType;
import core.lib.app.listener.SheetListListener;
import com.soldaren.core.observer.ObserverCenter;
import com.soldaren.ringtone.kernel.Logger;
import com.soldaren.core.data.DataManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class UserRingSheetFragment extends BaseFragment {
	private static final String ARG_TUID = "tuid";

	private LoadingView loadingView;
	private SheetHandler handler;

	private String tuid;
	private boolean isSelf;

	private SheetListAdapter adapter;

	private ArrayList<RingSheetInfo> createdSheets = new ArrayList<>();
	private ArrayList<RingSheetInfo> favoriteSheets = new ArrayList<>();
	private ArrayList<RingSheetInfo> roomSheets = new ArrayList<>();

	//各个列表的数据观察
	private BaseObserver sheetObserver = new SheetListListener() {
		@Override
		public void onSheetInfoChanged(String listKey, RingSheetInfo sheetInfo) {
			if (!isSelf) {
				// 他人此页不支持本地的编辑、删除，故不需相关的更新通知。
				return;
			}
			if (sheetInfo == null) {
				return;
			}
			// Only created sheets are searched. The first one with a matching sheet id is passed
			// to copyTo and the list is redrawn. Any later matches are left alone.
			if ("mine".equals(listKey)) {
				for (int i = 0; i < createdSheets.size(); i++) {
					RingSheetInfo mySheet = createdSheets.get(i);
					if (sheetInfo.getSheetId() == (mySheet.getSheetId())) {
						sheetInfo.copyTo(mySheet);
						adapter.notifyDataSetChanged();
						return;
					}
				}
			}
		}

		@Override
		public void onSheetsRefreshed(String listKey, @NonNull List<RingSheetInfo> changedList) {
			// 整表变更不处理
		}

		@Override
		public void onSheetsAdded(String listKey, final List<RingSheetInfo> addedList) {
			if (!isSelf) {
				// 他人此页不支持本地的编辑、删除，故不需相关的更新通知。
				return;
			}
			if (addedList == null || addedList.isEmpty()) {
				return;
			}
			// Room sheets from "mine" are each inserted at index 0, and those from "favorite" are
			// appended. This keeps the order that setCreatedSheets and setFavoriteSheets build.
			// Adding [A, B] from "mine" leaves B ahead of A. Other keys change nothing but still
			// trigger a redraw.
			if ("mine".equals(listKey)) {
				for (RingSheetInfo addedInfo : addedList) {
					if (TextUtils.isEmpty(addedInfo.getRoomId())) {
						createdSheets.add(addedInfo);
					} else {
						roomSheets.add(0, addedInfo);
					}
				}
			} else if ("favorite".equals(listKey)) {
				for (RingSheetInfo addedInfo : addedList) {
					if (TextUtils.isEmpty(addedInfo.getRoomId())) {
						favoriteSheets.add(addedInfo);
					} else {
						roomSheets.add(addedInfo);
					}
				}
			}

			adapter.notifyDataSetChanged();
		}

		@Override
		public void onSheetsRemoved(String listKey, List<RingSheetInfo> removedList) {
			if (!isSelf) {
				// 他人此页不支持本地的编辑、删除，故不需相关的更新通知。
				return;
			}
			if (removedList == null || removedList.isEmpty()) {
				return;
			}

			// Any key other than "mine" is treated as the favorite list. Room sheets are removed
			// from roomSheets whatever the key.
			List<RingSheetInfo> targetList = "mine".equals(listKey) ? createdSheets : favoriteSheets;
			for (RingSheetInfo removedInfo : removedList) {
				Iterator<RingSheetInfo> it;
				if (TextUtils.isEmpty(removedInfo.getRoomId())) {
					it = targetList.iterator();
				} else {
					it = roomSheets.iterator();
				}
				// Only the first entry with the removed sheet id is dropped.
				while (it.hasNext()) {
					if (removedInfo.getSheetId() == it.next().getSheetId()) {
						it.remove();
						break;
					}
				}
			}
			Logger.debug(tag, "onSheetListRemove: " + createdSheets.size());
			adapter.notifyDataSetChanged();
		}
	};

	/**
	 * Prepends the created room sheets, so they sit ahead of any favorite room sheets already
	 * added. roomSheets is not cleared here; onSheetListLoaded clears it first.
	 */
	private void setCreatedSheets(@NonNull List<RingSheetInfo> list) {
		createdSheets.clear();

		List<RingSheetInfo> chatRoomSheets = new ArrayList<>();
		for (RingSheetInfo sheet : list) {
			if (TextUtils.isEmpty(sheet.getRoomId())) {
				createdSheets.add(sheet);
			} else {
				chatRoomSheets.add(sheet);
			}
		}
		roomSheets.addAll(0, chatRoomSheets);
	}

	private void setFavoriteSheets(@NonNull List<RingSheetInfo> list) {
		favoriteSheets.clear();

		List<RingSheetInfo> chatRoomSheets = new ArrayList<>();
		for (RingSheetInfo sheet : list) {
			if (TextUtils.isEmpty(sheet.getRoomId())) {
				favoriteSheets.add(sheet);
			} else {
				chatRoomSheets.add(sheet);
			}
		}
		roomSheets.addAll(chatRoomSheets);
	}

	private void updateEmptyState() {
		// The loading view is reused to show the "no more" state when all three sections are
		// empty.
		if (favoriteSheets.isEmpty() && createdSheets.isEmpty() && roomSheets.isEmpty()) {
			loadingView.setVisibility(View.VISIBLE);
			loadingView.showNoMore();
		} else {
			loadingView.setVisibility(View.GONE);
		}
	}

	private void requestSheetList() {
		// The callback posts to the handler rather than touching views directly. After
		// onDestroyView nulls the handler, late results are dropped.
		RingSheetListUtil.getRingSheetList(tuid, false, false, new RingSheetListUtil.SheetListCallback() {
			@Override
			public void onSuccess(@NonNull SheetListContent bean) {
				if (handler != null) {
					Message msg = Message.obtain();
					msg.what = SheetHandler.MSG_SHEET_LIST_LOADED;
					msg.obj = bean;
					handler.sendMessage(msg);
				}
			}

			@Override
			public void onError(String msg) {
				if (handler != null) {
					handler.sendEmptyMessage(SheetHandler.MSG_LOAD_FAILED);
				}
			}
		});
	}

	/**
	 * The id travels in the arguments Bundle, which Android restores when it recreates the
	 * fragment.
	 */
	public static BaseFragment newInstance(@NonNull String userTUID) {
		UserRingSheetFragment fragment = new UserRingSheetFragment();
		Bundle args = new Bundle();
		args.putString(ARG_TUID, userTUID);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Keeps whatever the lists already hold and shows a toast. The empty state appears only if all
	 * three lists are empty.
	 */
	private void onSheetListLoadFailed() {
		updateEmptyState();
		adapter.notifyDataSetChanged();

		ToastUtils.show("铃单列表获取失败");
	}

	private void onSheetListLoaded(@Nullable SheetListContent bean) {
		if (bean != null) {
			final List<RingSheetInfo> createList = bean.getCreateList();
			final List<RingSheetInfo> favoriteList = bean.getFavoriteList();
			// Both setters add to roomSheets without clearing it, so it is cleared once here. A
			// null list from the server leaves that section's previous contents in place.
			roomSheets.clear();
			if (favoriteList != null) {
				setFavoriteSheets(favoriteList);
			}

			if (createList != null) {
				setCreatedSheets(createList);
			}

			adapter.notifyDataSetChanged();
		}

		// Runs even for a null bean, so the loading view shown by loadData is hidden or turned
		// into the empty state.
		updateEmptyState();
	}

	@Override
	protected void loadData() {
		loadingView.setVisibility(View.VISIBLE);
		requestSheetList();
	}

	@Override
	protected int getLayoutId() {
		final Bundle args = getArguments();
		if (args != null) {
			tuid = args.getString(ARG_TUID);

			// isSelf is true only when the id is non-empty, a user is logged in and the id equals
			// the logged-in uid. With no arguments it stays false, which hides editing and
			// disables the observer.
			isSelf = !TextUtils.isEmpty(tuid) && DataManager.getInstance().isLogin() && tuid.equals(DataManager.getInstance().getUid());
		}

		// The Handler is created with no Looper, so it uses the Looper of the thread that runs
		// getLayoutId.
		handler = new SheetHandler(this);
		return R.layout.fragment_user_ring_sheet;
	}

	@Override
	protected void initViews() {
		loadingView = findView(R.id.loadingView);

		RecyclerView recyclerView = findView(R.id.sheetList);
		recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

		// isSelf is passed as the adapter's editable flag, so edit buttons appear only on one's
		// own page.
		adapter = new SheetListAdapter(createdSheets, favoriteSheets, roomSheets, isSelf);
		adapter.setClickListener(new SheetListAdapter.SheetItemListener() {
			@Override
			public void onSheetClick(String listKey, @NonNull RingSheetInfo info) {
				// getContext is null once the fragment is detached, so clicks are ignored then.
				Context context = getContext();
				if (context == null) {
					return;
				}

				// Sheets without a room id open the sheet page and report a click with source
				// "mainpage" and page name "&tuid=<id>". Room sheets open the chat screen.
				if (TextUtils.isEmpty(info.getRoomId())) {
					ListNavigator.openSheet(context, "mainpage", info);
					String pageName = "&tuid=" + tuid;
					StatisticsHelper.reportSheetClick(info.getSheetId(), "mainpage", pageName);
				} else {
					RingChatActivity.start(context, info);
				}
			}

			@Override
			public void onEditClick(String listKey) {
				final ArrayList<RingSheetInfo> targetList;
				// The adapter reports room sections with the key "", which falls through to
				// roomSheets.
				if ("mine".equals(listKey)) {
					targetList = createdSheets;
				} else if ("favorite".equals(listKey)) {
					targetList = favoriteSheets;
				} else {
					targetList = roomSheets;
				}

				if (targetList.isEmpty()) {
					return;
				}

				Context context = getContext();
				if (context == null) {
					return;
				}

				SheetListManagerActivity.launch(context, listKey, targetList);
			}
		});
		recyclerView.setAdapter(adapter);

		ObserverCenter.getInstance().attach(ObserverType.OBSERVER_MY_RING_SHEET_LIST, sheetObserver);
	}

	@Override
	public void onDestroyView() {
		// Undoes the attach in initViews. It also clears pending messages and nulls the handler so
		// queued results cannot reach the torn-down views.
		ObserverCenter.getInstance().detach(ObserverType.OBSERVER_MY_RING_SHEET_LIST, sheetObserver);

		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}

		super.onDestroyView();
	}

	/**
	 * Holds the fragment only weakly, so a queued message does not keep a destroyed fragment
	 * alive.
	 */
	private static class SheetHandler extends Handler {
		private static final int MSG_SHEET_LIST_LOADED = 1;
		private static final int MSG_LOAD_FAILED = 2;

		private WeakReference<UserRingSheetFragment> fragmentRef;

		@Override
		public void handleMessage(Message msg) {
			UserRingSheetFragment fragment = fragmentRef.get();
			if (fragment == null) {
				return;
			}

			switch (msg.what) {
			case MSG_SHEET_LIST_LOADED:
				final Object obj = msg.obj;
				// Messages whose obj is not a SheetListContent are ignored.
				if (obj instanceof SheetListContent) {
					fragment.onSheetListLoaded((SheetListContent)obj);
				}
				break;

			case MSG_LOAD_FAILED:
				fragment.onSheetListLoadFailed();
				break;
			}
		}

		private SheetHandler(UserRingSheetFragment fragment) {
			fragmentRef = new WeakReference<>(fragment);
		}
	}

	/**
	 * Lays out the sections in a fixed order: created, joined, favorite. Each non-empty section is
	 * a title row followed by its items, and an empty section takes no rows at all.
	 */
	private static class SheetListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
		private final int TYPE_TITLE = 1;
		private final int TYPE_ITEM = 0;

		private List<RingSheetInfo> createdList;
		private List<RingSheetInfo> favoriteList;
		private List<RingSheetInfo> joinedList;
		private boolean editable;

		private SheetItemListener clickListener;

		private interface SheetItemListener {
			void onSheetClick(String listKey, @NonNull RingSheetInfo info);
			void onEditClick(String listKey);
		}

		private static class TitleViewHolder extends RecyclerView.ViewHolder {
			private TextView titleText;
			private TextView countText;
			private ImageView editButton;

			private TitleViewHolder(@NonNull View view) {
				super(view);
				titleText = view.findViewById(R.id.title);
				countText = view.findViewById(R.id.sheetNum);
				editButton = view.findViewById(R.id.editSheetBtn);
			}
		}

		private static class SheetItemViewHolder extends RecyclerView.ViewHolder {
			private ImageView coverImage;
			private ImageView privateTag;
			private TextView titleText;
			private TextView countText;

			private void bindSheet(RingSheetInfo sheetInfo) {
				countText.setVisibility(View.VISIBLE);

				titleText.setText(sheetInfo.getSheetTitle());

				String cover = sheetInfo.getCoverImg();
				if (!TextUtils.isEmpty(cover)) {
					ImageLoader.loadRoundImage(itemView.getContext(), cover, coverImage, DeviceUtils.dip2px(5.0F));
				} else {
					ImageLoader.displayRoundResource(itemView.getContext(), R.drawable.ic_ring_sheet_cover_default, coverImage, DeviceUtils.dip2px(5.0F));
				}

				countText.setText(sheetInfo.getRingCount() + "首");

				privateTag.setVisibility(sheetInfo.isPrivate() ? View.VISIBLE : View.GONE);
			}

			private SheetItemViewHolder(@NonNull View view) {
				super(view);
				coverImage = view.findViewById(R.id.sheetCover);
				privateTag = view.findViewById(R.id.privateTag);
				titleText = view.findViewById(R.id.sheetTitle);
				countText = view.findViewById(R.id.ringCount);
			}
		}

		private SheetListAdapter(@NonNull List<RingSheetInfo> createdList, @NonNull List<RingSheetInfo> favoriteList,
		                         @NonNull List<RingSheetInfo> roomList, boolean editable) {
			this.createdList = createdList;
			this.favoriteList = favoriteList;
			this.editable = editable;

			this.joinedList = roomList;
		}

		private void setClickListener(SheetItemListener listener) {
			clickListener = listener;
		}

		@Override
		public int getItemCount() {
			// Example: with 2 created, 1 joined and 3 favorites the count is (1+2)+(1+1)+(1+3)=9.
			return (createdList.isEmpty() ? 0 : 1 + createdList.size())
					+ (joinedList.isEmpty() ? 0 : 1 + joinedList.size())
					+ (favoriteList.isEmpty() ? 0 : 1 + favoriteList.size());
		}

		@Override
		public int getItemViewType(int position) {
			// The joined and favorite header positions still produce a number when their list is
			// empty, and that number falls on an item row. So those headers count only when their
			// list is non-empty. With 2 created and none joined, the joined "header" is 2, which
			// is the last created item.
			if (position == getCreatedHeaderPosition() || (position == getJoinedHeaderPosition() && !joinedList.isEmpty()) || (position == getFavoriteHeaderPosition() && !favoriteList.isEmpty())) {
				return TYPE_TITLE;
			} else {
				return TYPE_ITEM;
			}
		}

		@Override
		public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
			if (holder instanceof SheetItemViewHolder) {
				String listType = "mine";
				RingSheetInfo selectedSheet = null;

				final int createdHeaderPos = getCreatedHeaderPosition();
				final int joinedHeaderPos = getJoinedHeaderPosition();
				final int favoriteHeaderPos = getFavoriteHeaderPosition();

				// Each range is the header position plus 1 through header plus list size. The
				// index is position minus (header plus 1). With 2 created and 1 joined, position 4
				// is index 0 of joinedList under the header at 3.
				if (createdHeaderPos >= 0 && position > createdHeaderPos && position <= (createdHeaderPos + createdList.size())) {
					selectedSheet = createdList.get(position - (createdHeaderPos + 1));
				} else if (!joinedList.isEmpty() && joinedHeaderPos >= 0 && position > joinedHeaderPos && position <= (joinedHeaderPos + joinedList.size())) {
					listType = "";
					selectedSheet = joinedList.get(position - (joinedHeaderPos + 1));
				} else if (!favoriteList.isEmpty() && favoriteHeaderPos >= 0 && position > favoriteHeaderPos && position <= (favoriteHeaderPos + favoriteList.size())) {
					listType = "favorite";
					selectedSheet = favoriteList.get(position - (favoriteHeaderPos + 1));
				}

				if (selectedSheet != null) {
					((SheetItemViewHolder)holder).bindSheet(selectedSheet);

					final String finalListType = listType;
					final RingSheetInfo finalSelectedSheet = selectedSheet;
					// The listener is set again on every bind because recycled holders would
					// otherwise keep an earlier sheet.
					holder.itemView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (clickListener != null) {
								clickListener.onSheetClick(finalListType, finalSelectedSheet);
							}
						}
					});
				}
			} else if (holder instanceof TitleViewHolder) {
				String listType = "mine";
				int count = 0;
				String title = "";

				final int createdHeaderPos = getCreatedHeaderPosition();
				final int joinedHeaderPos = getJoinedHeaderPosition();
				final int favoriteHeaderPos = getFavoriteHeaderPosition();

				if (position == createdHeaderPos) {
					count = createdList.size();
					title = "自建铃单";
				} else if (position == favoriteHeaderPos) {
					count = favoriteList.size();
					title = "收藏铃单";
					listType = "favorite";
				} else if (position == joinedHeaderPos) {
					count = joinedList.size();
					title = "一起听";
					listType = "";
				} else {
					// Any position matching no header gets an empty title and a count of 0.
					listType = "";
				}

				final TitleViewHolder titleHolder = (TitleViewHolder)holder;

				titleHolder.titleText.setText(title);
				titleHolder.countText.setText("(" + count + "个)");

				titleHolder.editButton.setVisibility(editable ? View.VISIBLE : View.GONE);
				View.OnClickListener editClickListener = null;
				if (editable) {
					final String finalListType = listType;
					editClickListener = new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							notifyEditClick(finalListType, v);
						}
					};
				}
				// A null listener on non-editable pages keeps a recycled title row from carrying
				// an earlier edit action.
				titleHolder.editButton.setOnClickListener(editClickListener);
			}
		}

		private void notifyEditClick(String listType, View v) {
			if (clickListener != null) {
				clickListener.onEditClick(listType);
			}
		}

		/**
		 * Returns -1 when there are no created sheets. The later positions then start one lower,
		 * so the joined header lands at 0.
		 */
		private int getCreatedHeaderPosition() {
			if (createdList.isEmpty()) {
				return -1;
			}
			return 0;
		}

		private int getJoinedHeaderPosition() {
			// Example: with 2 created and 1 joined this gives 0+2+1=3. With no created sheets it
			// gives -1+0+1=0.
			return getCreatedHeaderPosition() + createdList.size() + (joinedList.isEmpty() ? 0 : 1);
		}

		private int getFavoriteHeaderPosition() {
			// Example: continuing with 1 joined and 3 favorites this gives 3+1+1=5, so the
			// favorite items are rows 6 to 8.
			return getJoinedHeaderPosition() + joinedList.size() + (favoriteList.isEmpty() ? 0 : 1);
		}

		@NonNull
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
			// getItemViewType returns TYPE_TITLE only for header rows, which get the title layout.
			// Every other row gets the sheet layout.
			if (viewType == TYPE_TITLE) {
				View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_user_sheet_title, parent, false);
				return new TitleViewHolder(view);
			}

			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_user_sheet, parent, false);
			return new SheetItemViewHolder(view);
		}
	}
}
