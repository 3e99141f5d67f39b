/*
 * Shows the rings of one ring sheet as a list for the shared-listening screen, keeping them in a
 * single DataList that the adapter reads directly. The sheet detail comes from
 * RingSheetListUtil.fetchSheetDetail, and its callbacks post messages to a weak-referenced
 * Handler, which calls showSheetDetail or showErrorView to switch between the loading, error,
 * add-ring and list views. An observer attached in initViews and detached in onDestroy merges ring
 * additions and removals for the same sheet id into that list. Playback changes arrive through
 * onPlayRingChanged and move the adapter's highlighted row. A multi-edit result that reports a new
 * order refreshes the highlight and pushes the order through SheetApi.
 */
package com.soldaren.ui.chat;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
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

import com.melnodex.duonewslib.base.BaseFragment;
import com.melnodex.duonewslib.image.ImageLoader;
import com.soldaren.base.bean.ListType;
import com.soldaren.base.bean.RingData;
import com.soldaren.base.bean.RingSheetDetail;
import com.soldaren.base.bean.RingSheetInfo;
import com.soldaren.player.PlayerService;
import com.soldaren.ringtone.R;
import com.soldaren.ui.player.PlayerContract;
import com.soldaren.ui.sheet.RingSheetListUtil;
import com.soldaren.ui.sheet.SheetApi;
import com.soldaren.ui.utils.RingMultiEditActivity;
import com.soldaren.util.DeviceUtils;
import com.soldaren.util.PlayerManager;
import com.umeng.umzid.pro.BaseObserver;
import com.soldaren.core.observer.ObserverType;
import com.soldaren.core.observer.ObserverCenter;
import com.umeng.umzid.pro.SimpleViewHolder;
import com.soldaren.ringtone.kernel.Logger;
import core.lib.app.listener.SheetRingListListener;
import com.soldaren.data.list.DataList;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 一起听的铃声列表界面
 */
public class ChatRingListFragment extends BaseFragment implements PlayerContract.PlayModeListener, PlayerContract.RingChangeListener {
	/**
	 * Bundle key under which newInstance stores the RingSheetInfo and onCreate reads it back.
	 */
	private static final String ARG_SHEET_INFO = "ring_sheet_info";

	private RecyclerView mRecyclerView;
	private RingAdapter mAdapter;
	private ChatRingListHandler mHandler;

	/**
	 * One DataList shared by the fragment and the adapter, created in getLayoutId; changes made to
	 * it show on screen only after an adapter notify or setRingList call.
	 */
	private DataList mRingList;
	private RingSelectListener mSelectListener;
	private RingListListener mStateListener;

	/**
	 * Last ring reported by onPlayRingChanged, kept so initViews can restore the highlight if
	 * playback changed before the adapter existed.
	 */
	private RingData mCurrentPlayRing;

	private RingSheetInfo mRingSheetInfo;

	/**
	 * Request code passed to RingMultiEditActivity and matched again in onActivityResult.
	 */
	private final int REQUEST_MULTI_EDIT = 100;

	private View mLoadingView;
	private View mErrorView;
	private View mAddRingBtn;

	/**
	 * Both callbacks ignore events whose sheet id differs from mRingSheetInfo, so changes to other
	 * sheets never enter this list.
	 */
	private BaseObserver mSheetListObserver = new SheetRingListListener() {
		@Override
		public void onRingsAddResult(boolean suc, @NonNull List<RingData> rings, @NonNull RingSheetInfo info) {
			if (!suc || mRingList == null || mRingSheetInfo == null || mRingSheetInfo.getSheetId() != info.getSheetId()) {
				return;
			}

			//从rings里面移除列表已经有的铃声，防止重复
			List<RingData> newRings = new ArrayList<>(rings);
			// Matches by rid with a nested scan; for example, if the list holds a and b and rings
			// holds b and c, b is dropped and only c is inserted.
			for (Iterator<RingData> iterator = newRings.iterator(); iterator.hasNext(); ) {
				RingData data = iterator.next();
				for (int i = 0; i < mRingList.size(); i++) {
					if (mRingList.get(i).rid.equals(data.rid)) {
						iterator.remove();
						break;
					}
				}
			}

			// The list may have been hidden by the empty or error state, so it is made visible
			// again before rows are added.
			mRecyclerView.setVisibility(View.VISIBLE);
			// New rings go in at index 0, so the latest additions appear at the top.
			mRingList.addRings(0, newRings);
			mAdapter.setRingList(mRingList);

			mErrorView.setVisibility(View.GONE);
			mAddRingBtn.setVisibility(View.GONE);

			// The state listener is told only when at least one ring is listed.
			if (mStateListener != null && mRingList.size() > 0) {
				mStateListener.onListUpdated();
			}
		}

		@Override
		public void onRingsRemoved(@NonNull List<RingData> favRings, @NonNull RingSheetInfo info) {
			if (mRingList == null || mRingSheetInfo == null || mRingSheetInfo.getSheetId() != info.getSheetId()) {
				return;
			}

			//从rings里面移除mRingList没有的铃声，防止出错
			List<RingData> newRings = new ArrayList<>();
			// Collects this list's own RingData instances matched by rid, not the incoming
			// objects, so removeRings receives the entries the list actually holds.
			for (RingData data : favRings) {
				for (int i = 0; i < mRingList.size(); i++) {
					RingData ringData = mRingList.get(i);
					if (ringData.rid.equals(data.rid)) {
						newRings.add(ringData);
						break;
					}
				}
			}

			mRingList.removeRings(newRings);
			mAdapter.notifyDataSetChanged();
			// When the last ring is removed, the list becomes INVISIBLE and the add-ring button
			// takes its place.
			if (mRingList.size() == 0) {
				mRecyclerView.setVisibility(View.INVISIBLE);
				mErrorView.setVisibility(View.GONE);
				mAddRingBtn.setVisibility(View.VISIBLE);
			}
		}
	};

	public ChatRingListFragment() {

	}

	/**
	 * The sheet info travels in the fragment arguments, so onCreate can read it again whenever the
	 * fragment is recreated.
	 */
	public static ChatRingListFragment newInstance(RingSheetInfo info) {
		ChatRingListFragment fragment = new ChatRingListFragment();
		Bundle args = new Bundle();
		args.putParcelable(ARG_SHEET_INFO, info);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	protected void loadData() {
		loadSheetDetail();
	}

	/**
	 * Resets to the loading state with every other view hidden, then fetches; the error view's
	 * retry also comes through here.
	 */
	private void loadSheetDetail() {
		mLoadingView.setVisibility(View.VISIBLE);
		mErrorView.setVisibility(View.GONE);
		mAddRingBtn.setVisibility(View.GONE);
		mRecyclerView.setVisibility(View.GONE);

		RingSheetListUtil.fetchSheetDetail(mRingSheetInfo.getSheetId(), new RingSheetListUtil.SheetDetailCallback() {
			@Override
			public void onSuccess(@NonNull RingSheetDetail sheetDetail) {
				// Results are posted to mHandler instead of touching views here, so view updates
				// run on the thread that created the handler; any message still queued at
				// onDestroyView is dropped.
				if (mHandler != null) {
					Message msg = mHandler.obtainMessage(ChatRingListHandler.MSG_SHOW_LIST);
					msg.obj = sheetDetail;
					mHandler.sendMessage(msg);
				}
			}

			@Override
			public void onError(String msg) {
				if (mHandler != null) {
					mHandler.sendEmptyMessage(ChatRingListHandler.MSG_SHOW_ERROR);
				}
			}
		});
	}

	@Override
	protected int getLayoutId() {
		// The handler and the DataList are created here, ahead of initViews, because initViews and
		// the observer both use them.
		mHandler = new ChatRingListHandler(this);
		mRingList = new DataList(ListType.LIST_TYPE.list_ring_sheet, "sheetId", "", false);

		return R.layout.fragment_chat_ring_list;
	}

	@Override
	protected void initViews() {
		mRecyclerView = (RecyclerView) findView(R.id.recyclerView);
		mAdapter = new RingAdapter();
		if (mRingList != null) {
			mAdapter.setRingList(mRingList);
		}
		// Row taps are forwarded to mSelectListener through dispatchRingSelected.
		mAdapter.setItemClickListener(ring -> dispatchRingSelected(ring));
		// Reapplies a playing ring that arrived before the views were built.
		if (mCurrentPlayRing != null) {
			mAdapter.setPlayingRing(mCurrentPlayRing);
		}
		mRecyclerView.setAdapter(mAdapter);
		mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

		mLoadingView = findView(R.id.loadingView);
		mErrorView = findView(R.id.errorView);
		mAddRingBtn = findView(R.id.addRingButton);
		mAddRingBtn.setOnClickListener(v -> onAddRingClicked(v));

		mErrorView.setOnClickListener(v -> onErrorRetryClicked(v));

		// Attached here and detached in onDestroy.
		ObserverCenter.getInstance().attach(ObserverType.OBSERVER_SHEET_RING_LIST, mSheetListObserver);
	}

	@Override
	public void onPlayModeChanged(int newMode) {

	}

	@Override
	public void onPlayRingChanged(RingData ring) {
		// Compares by reference, so a different RingData object with the same rid still counts as
		// a change; the adapter then finds the row by rid.
		if (mCurrentPlayRing == null || ring != mCurrentPlayRing) {
			mCurrentPlayRing = ring;
			if (mAdapter != null) {
				mAdapter.setPlayingRing(mCurrentPlayRing);
			}
		}
	}

	private void dispatchRingSelected(RingData ring) {
		if (mSelectListener != null) {
			mSelectListener.onRingSelected(ring);
		}
	}

	private void onAddRingClicked(View v) {
		if (mStateListener != null) {
			mStateListener.onAddRing();
		}
	}

	private void onErrorRetryClicked(View v) {
		loadSheetDetail();
	}

	private void showErrorView() {
		mErrorView.setVisibility(View.VISIBLE);
		mLoadingView.setVisibility(View.GONE);
		mAddRingBtn.setVisibility(View.GONE);
	}

	private void showSheetDetail(RingSheetDetail detail) {
		List<RingData> list = detail.getList();
		// A null or empty fetched list leaves mRingList untouched, so rings already held, such as
		// those added through the observer, stay on screen.
		if (mRingList != null && list != null && !list.isEmpty()) {
			mRingList.clear();
			mRingList.addRings(list);
		}

		mErrorView.setVisibility(View.GONE);
		mLoadingView.setVisibility(View.GONE);
		DataList ringDataList = mRingList;
		// A non-empty list is shown and the listener notified; otherwise the list is GONE and the
		// add-ring button appears.
		if (ringDataList != null && ringDataList.size() > 0) {
			if (mAdapter != null) {
				mAdapter.setRingList(ringDataList);
			}
			mAddRingBtn.setVisibility(View.GONE);

			mRecyclerView.setVisibility(View.VISIBLE);
			if (mStateListener != null) {
				mStateListener.onListUpdated();
			}
		} else {
			mAddRingBtn.setVisibility(View.VISIBLE);
			mRecyclerView.setVisibility(View.GONE);
		}
	}

	/**
	 * Static, holding only a WeakReference, so queued messages do not keep the fragment alive;
	 * once the fragment is collected, messages are ignored.
	 */
	private static class ChatRingListHandler extends Handler {

		public static final int MSG_SHOW_LIST = 1;
		public static final int MSG_SHOW_ERROR = 2;

		private final WeakReference<ChatRingListFragment> fragmentRef;

		private ChatRingListHandler(ChatRingListFragment fragment) {
			fragmentRef = new WeakReference<>(fragment);
		}

		@Override
		public void handleMessage(@NonNull Message msg) {
			super.handleMessage(msg);
			ChatRingListFragment fragment = fragmentRef.get();
			if (fragment != null) {
				switch (msg.what) {
					case MSG_SHOW_LIST:
						fragment.showSheetDetail((RingSheetDetail) msg.obj);
						break;
					case MSG_SHOW_ERROR:
						fragment.showErrorView();
						break;
					default:
						break;
				}
			}
		}
	}

	/**
	 * Sends the current ring order to SheetApi along with the player's current position, as a
	 * string, and its count; nothing happens while the player service is null.
	 */
	private void syncPlaylistOrder() {
		if (mRingList == null || mRingSheetInfo == null) {
			return;
		}

		PlayerService service = PlayerManager.getInstance().getPlayerService();
		if (service != null) {
			int position = service.getCurrentPosition();
			int count = service.getCount();
			SheetApi.updateSheetRings(mRingList.getRingList(), mRingSheetInfo, mRingList.getListId(), true, position + "", count);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
		// Acts only on an OK result that reports a changed order, refreshing the highlighted row
		// before syncing the order.
		if (requestCode == REQUEST_MULTI_EDIT && resultCode == Activity.RESULT_OK && RingMultiEditActivity.isOrderChanged(data)) {
			Logger.debug(tag, "onActivityResult: order changed !");
			mAdapter.refreshPlayingState();
			syncPlaylistOrder();
		}
	}

	public boolean hasFullList() {
		if (mRingList != null) {
			// True at 30 or more rings: 29 gives false and 30 gives true; a missing list also
			// gives false.
			return mRingList.size() >= 30;
		}
		return false;
	}

	public boolean hasItems() {
		if (mRingList != null) {
			return mRingList.size() > 0;
		}
		return false;
	}

	public void setSelectListener(RingSelectListener selectListener) {
		mSelectListener = selectListener;
	}

	public void setStateListener(RingListListener stateListener) {
		mStateListener = stateListener;
	}

	/**
	 * Opens the multi-edit screen with the current rings; its result returns to onActivityResult
	 * under REQUEST_MULTI_EDIT.
	 */
	public void openMultiEdit() {
		if (mRingList != null) {
			ArrayList<RingData> ringList = mRingList.getRingList();
			if (ringList != null && mRingSheetInfo != null) {
				RingMultiEditActivity.launchFromFragment(this, ringList, mRingSheetInfo, true, REQUEST_MULTI_EDIT);
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Assumes arguments exist, so the fragment must be built through newInstance.
		Bundle args = getArguments();
		mRingSheetInfo = args.getParcelable(ARG_SHEET_INFO);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		ObserverCenter.getInstance().detach(ObserverType.OBSERVER_SHEET_RING_LIST, mSheetListObserver);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Drops pending show-list and show-error messages so they cannot reach views that are
		// gone.
		if (mHandler != null) {
			mHandler.removeCallbacksAndMessages(null);
		}
	}

	public interface RingListListener {
		void onAddRing();

		void onListUpdated();
	}

	public interface RingSelectListener {
		void onRingSelected(RingData ring);
	}

	/**
	 * Reads the fragment's shared DataList; playingPosition is the highlighted row, or NO_POSITION
	 * when there is none.
	 */
	private static class RingAdapter extends RecyclerView.Adapter<SimpleViewHolder> {
		DataList ringList;
		RingData playingRing;
		int playingPosition = NO_POSITION;

		private ItemClickListener itemClickListener;

		/**
		 * Corner radius of 4dp converted to pixels, passed to loadRoundImage.
		 */
		private final int coverSize = DeviceUtils.dp2px(4.0F);

		private static final int NO_POSITION = -1;

		/**
		 * Sets playingPosition only when the service's current list id equals this list's id and a
		 * ring is playing, picking the first row whose rid matches; with no match the previous
		 * value stays. It always ends with a full rebind.
		 */
		private void refreshPlayingState() {
			if (ringList != null) {
				PlayerService service = PlayerManager.getInstance().getPlayerService();
				if (service != null) {
					String listId = service.getCurrentListId();
					RingData curPlayRing = service.getCurrentRing();
					if (!TextUtils.isEmpty(listId)
							&& listId.equals(ringList.getListId())
							&& curPlayRing != null) {
						for (int i = 0; i < ringList.size(); i++) {
							RingData data = ringList.get(i);
							if (!TextUtils.isEmpty(data.rid) && data.rid.equals(curPlayRing.rid)) {
								playingPosition = i;
								break;
							}
						}
					}
				}

				notifyDataSetChanged();
			}
		}

		@Override
		public int getItemCount() {
			return ringList == null ? 0 : ringList.size();
		}

		@Override
		public void onBindViewHolder(@NonNull SimpleViewHolder holder, int position) {
			// Every row starts with serNum hidden; the branch below then sets serNum, the
			// background and the animation for the row's playing state.
			RingData ring = ringList.get(position);

			holder.setText(R.id.ringName, ring.name)
					.setVisibility(R.id.serNum, View.GONE)
					.setOnItemClickListener(v -> onItemClicked(ring, v));

			String coverUrl = DeviceUtils.getCoverUrl(ring);
			ImageView imgView = (ImageView) holder.getView(R.id.ringCover);
			if (!TextUtils.isEmpty(coverUrl)) {
				ImageLoader.loadRoundImage(holder.getContext(), coverUrl, R.drawable.ic_duo_player_default_cover_small, imgView, coverSize);
			} else {
				imgView.setImageResource(R.drawable.ic_duo_player_default_cover_small);
			}

			// The curAniming image's drawable is cast to AnimationDrawable, so the layout must
			// supply a frame animation there; it is started on the playing row and stopped on the
			// others, including recycled holders.
			AnimationDrawable frameAnim = (AnimationDrawable) ((ImageView) holder.getView(R.id.curAniming)).getDrawable();
			if (position == playingPosition) {
				holder.setVisibility(R.id.serNum, View.GONE)
						.setBackgroundResource(R.id.itemLayout, R.color.play_list_item_bkg_selected_color)
						.setVisibility(R.id.curAniming, View.VISIBLE);
				frameAnim.start();
			} else {
				frameAnim.stop();
				holder.setVisibility(R.id.serNum, View.VISIBLE)
						.setBackgroundResource(R.id.itemLayout, R.color.play_list_item_bkg_unselected_color)
						.setVisibility(R.id.curAniming, View.GONE);
			}
		}

		@NonNull
		@Override
		public SimpleViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_fragment_play_list, parent, false);
			return new SimpleViewHolder(view);
		}

		private void onItemClicked(RingData ring, View view) {
			if (itemClickListener != null) {
				itemClickListener.onRingClick(ring);
			}
		}

		/**
		 * Finds the row by rid; a null ring or no match gives NO_POSITION. Only the old and new
		 * rows are rebound, e.g. moving from row 2 to row 5 notifies rows 2 and 5.
		 */
		private void setPlayingRing(RingData ring) {
			playingRing = ring;

			if (ringList != null) {
				int found = NO_POSITION;
				for (int i = 0; i < ringList.size(); i++) {
					RingData data = ringList.get(i);
					if (data != null && !TextUtils.isEmpty(data.rid) && ring != null && data.rid.equals(ring.rid)) {
						found = i;
						break;
					}
				}

				int oldPos = playingPosition;
				playingPosition = found;
				// Bounds checks are needed because the old position may lie past the end after the
				// list shrinks.
				if (oldPos >= 0 && oldPos < getItemCount()) {
					notifyItemChanged(oldPos);
				}
				if (playingPosition >= 0 && playingPosition < getItemCount()) {
					notifyItemChanged(playingPosition);
				}
			}
		}

		private void setItemClickListener(ItemClickListener itemClickListener) {
			this.itemClickListener = itemClickListener;
		}

		/**
		 * Replacing the list rebinds every row, then maps the remembered playing ring onto its row
		 * in the new list.
		 */
		private void setRingList(DataList ringList) {
			this.ringList = ringList;
			notifyDataSetChanged();
			if (playingRing != null) {
				setPlayingRing(playingRing);
			}
		}

		private interface ItemClickListener {
			void onRingClick(RingData ring);
		}
	}
}
