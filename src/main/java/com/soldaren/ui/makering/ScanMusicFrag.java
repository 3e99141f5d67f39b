/*
 * Shows a pull-to-refresh list of locally scanned songs or ringtones, picked by a "type" argument,
 * and plays the tapped entry through the player service. Entries come from the shared music
 * scanner: onCreateView fills the list at once if a scan has already finished, and otherwise
 * scanObserver fills it when a scan completes. Pulling down starts a new scan. ScannedList wraps
 * the scanner's list as a DDList, so the adapter and the player see one playlist whose id and type
 * follow scanType. Both observers are attached in onCreateView and detached in onDestroyView,
 * which ties their callbacks to the view's lifetime.
 */
package com.soldaren.ui.makering;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.baoyz.widget.PullRefreshLayout;
import com.soldaren.core.observer.ObserverCenter;
import com.soldaren.core.observer.ObserverType;
import com.soldaren.core.data.DataManager;
import com.soldaren.core.listener.PlayStatusListener;
import com.soldaren.core.listener.ScanListener;
import com.soldaren.ringtone.kernel.Logger;
import com.soldaren.base.bean.DDList;
import com.soldaren.base.bean.ListType;
import com.soldaren.base.bean.RingData;
import com.soldaren.player.PlayerService;
import com.soldaren.ringtone.R;
import com.soldaren.ui.utils.BaseListAdapter;
import com.soldaren.ui.utils.RingListAdapter;
import com.soldaren.util.PlayerManager;
import com.soldaren.ringtone.util.widget.IndexListView;
import com.soldaren.util.widget.ToastUtils;

import java.util.ArrayList;

/**
 * 扫描本地音乐或铃声并展示列表的界面
 */
public class ScanMusicFrag extends Fragment implements PullRefreshLayout.OnRefreshListener {
	private static String TAG = "ScanMusicFrag";
	private RingListAdapter adapter;
	private IndexListView musicListView;
	private ArrayList<RingData> ringDataList;
	private ScannedList scannedList;
	/**
	 * Defaults to music and stays music when the fragment has no arguments bundle.
	 */
	private ScanType scanType = ScanType.music;
	private View loadingView;
	private PullRefreshLayout refreshLayout;
	private boolean isScanning;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ringDataList = new ArrayList<RingData>();
		scannedList = new ScannedList();
		adapter = new RingListAdapter(getActivity());
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.layout_scanmusic, container, false);
		musicListView = (IndexListView) v.findViewById(R.id.lv_choose_music_list);
		musicListView.setFastScrollEnabled(true);
		musicListView.setOnItemClickListener(new ItemClickHandler());
		musicListView.setVisibility(View.INVISIBLE);

		loadingView = v.findViewById(R.id.layout_scan_loading);

		refreshLayout = (PullRefreshLayout) v.findViewById(R.id.swipeRefreshLayout);
		refreshLayout.setOnRefreshListener(this);

		adapter.init();

		// A "type" of "ring" selects ringtones; any other value, or a missing key, selects music.
		Bundle bundle = getArguments();
		if (bundle != null) {
			String type = bundle.getString("type");
			if ("ring".equals(type)) {
				scanType = ScanType.ring;
			} else {
				scanType = ScanType.music;
			}
		}

		// If no scan has finished yet, the list stays invisible behind loadingView until
		// onScanComplete calls refreshMusicList.
		if (DataManager.getMusicScanner().isScanFinished()) {
			refreshMusicList();
		}

		ObserverCenter.getInstance().attach(ObserverType.OBSERVER_SCAN_MUSIC, scanObserver);
		ObserverCenter.getInstance().attach(ObserverType.OBSERVER_PLAY_STATUS, playStatusObserver);

		return v;
	}

	@Override
	public void onRefresh() {
		if (isScanning) {
			Logger.d(TAG, "onRefresh, is scaning, do nothing");
		} else {
			Logger.d(TAG, "onRefresh, scan again");
			// Results arrive through scanObserver.onScanComplete, which also stops the refresh
			// spinner.
			DataManager.getMusicScanner().startScan();
		}
	}

	private void refreshMusicList() {
		ringDataList = scanType == ScanType.music ? DataManager.getMusicScanner().getMusicList() : DataManager.getMusicScanner().getRingList();
		// scannedList.items now refers to the same list object that ringDataList holds, so the
		// adapter, the player and ScannedList.del all work on it.
		scannedList.items = ringDataList;

		adapter.setList(scannedList);
		musicListView.setAdapter(adapter);
		// The adapter is reset and re-attached on every refresh, so a rescan replaces the shown
		// rows.
		adapter.setContentState(BaseListAdapter.ListContentState.LIST_CONTENT);
		adapter.notifyDataSetChanged();
		loadingView.setVisibility(View.INVISIBLE);
		musicListView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (adapter != null) {
			adapter.release();
		}
		// Detaching here matches the attach in onCreateView; without it a later scan or play event
		// would call into views of a destroyed layout.
		ObserverCenter.getInstance().detach(ObserverType.OBSERVER_SCAN_MUSIC, scanObserver);
		ObserverCenter.getInstance().detach(ObserverType.OBSERVER_PLAY_STATUS, playStatusObserver);
	}

	private enum ScanType {
		music, // 扫描音乐
		ring    // 扫描铃音
	}

	// 点击列表，播放指定的铃声
	private class ItemClickHandler implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
			// A negative row id is skipped, because it cannot index scannedList.
			if (scannedList != null && l >= 0) {
				// The row id, not the raw position i, is used as the index into scannedList.
				int pos = (int) l;
				if (adapterView.getAdapter().getItemViewType(i) == 0) {
					PlayerService ps = PlayerManager.getInstance().getPlayerService();
					if (ps != null) {
						ps.playList(scannedList, pos);
					}
				} else {
					PlayerService ps = PlayerManager.getInstance().getPlayerService();
					if (ps != null) {
						ps.playList(scannedList, pos);
					}
				}
			}
		}
	}

	/**
	 * Fixed in-memory playlist: it has no base URL and no paging, its retrieve, refresh and reload
	 * calls do nothing, and isRetrieving and hasMoreData are always false.
	 */
	private class ScannedList implements DDList {

		private ArrayList<RingData> items;

		ScannedList() {
			items = new ArrayList<>();
		}

		@Override
		public Object get(int pos) {
			return items.get(pos);
		}

		@Override
		public void del(int pos) {
			// An out-of-range position is ignored rather than throwing.
			if (pos >= 0 && pos < items.size()) {
				items.remove(pos);
			}
		}

		@Override
		public String getBaseURL() {
			return "";
		}

		@Override
		public String getListId() {
			// scanType is read at call time, so the id matches whichever list type was loaded.
			return scanType == ScanType.music ? "local_music_song" : "local_ring";
		}

		@Override
		public ListType.LIST_TYPE getListType() {
			return scanType == ScanType.music ? ListType.LIST_TYPE.list_local_music : ListType.LIST_TYPE.list_local_ring;
		}

		@Override
		public int size() {
			return items.size();
		}

		@Override
		public boolean isRetrieving() {
			return false;
		}

		@Override
		public void retrieveData() {

		}

		@Override
		public void refreshData() {

		}

		@Override
		public void reloadData() {

		}

		@Override
		public boolean hasMoreData() {
			return false;
		}
	}

	/*
	 * 监听音乐扫描
	 */
	private ScanListener scanObserver = new ScanListener() {
		@Override
		public void onScanStart() {

		}

		@Override
		public void onScanComplete() {
			refreshMusicList();
			refreshLayout.setRefreshing(false);
		}

		@Override
		public void onScanFail(String errmsg) {
			// On failure the loading view is hidden and the spinner stopped, but the current list
			// is left unchanged.
			loadingView.setVisibility(View.INVISIBLE);
			refreshLayout.setRefreshing(false);
			ToastUtils.showToast("检索音乐失败");
		}
	};

	/*
	 * 监听播放状态
	 */
	private PlayStatusListener playStatusObserver = new PlayStatusListener() {
		@Override
		public void onSetPlay(final String listId, final int position) {
			PlayerService ps = PlayerManager.getInstance().getPlayerService();
			// Only the "local_music_song" list id is handled, so playback from the ring list never
			// scrolls.
			if (ps != null && "local_music_song".equals(listId) && ps.isPlaying()) {
				// 如果是本地音乐，并且处于“正在播放”状态，则将列表滚动到对应位置附近
				musicListView.post(new Runnable() {
					@Override
					public void run() {
						// Selecting four rows early keeps the playing entry in view below some
						// context; for example, position 10 selects row 6.
						musicListView.setSelection(position - 4);
					}
				});
			}
		}

		@Override
		public void onStatusChange(String listId, int position, int duration) {
		}

		@Override
		public void onCancelPlay(String listId, int errcode) {
		}

		@Override
		public void onPlayModeChange(PlayerService.PlayMode m) {
		}

	};

}
