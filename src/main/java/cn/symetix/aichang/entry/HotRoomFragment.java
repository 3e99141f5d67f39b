/*
 * Shows a pull-to-refresh list of live rooms, paged from a RoomList request whose JSON reply fills
 * a HotRoomAdapter. onCreate builds the whole view tree and starts the first load, so onCreateView
 * only hands back that tree and registers the adapter for feed ad updates, which onDestroyView
 * undoes. Pulling down calls refresh, and pulling up or reaching the last row calls loadNext; both
 * end in mRequestListener, which stops the refresh spinner. After each reply the adapter's first
 * room is also drawn in a large header view above the list.
 */
package cn.symetix.aichang.entry;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import cn.app.res.R;
import cn.symetix.aichang.ad.FeedAdData;
import cn.symetix.aichang.utils.KShareUtil;
import cn.symetix.aichang.utils.Toaster;
import cn.symetix.aichang.utils.UIUtil;
import com.soldaren.ringtone.kernel.Logger;
import cn.symetix.aichang.widget.PullToRefreshBase;
import cn.symetix.aichang.widget.PullToRefreshListView;

import com.android.volley.VolleyError;
import com.garretra.kshare.requestobjs.JsonResponseListener;
import com.garretra.kshare.requestobjs.LiveRoom;
import com.garretra.kshare.requestobjs.RoomList;

import org.json.JSONObject;

public class HotRoomFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener2 {
	private ViewGroup container;
	private PullToRefreshListView mRefreshListView;
	private ListView mListView;
	/**
	 * Created in initData during onCreate, so the request listener and refresh handlers need
	 * onCreate to have run first.
	 */
	private RoomList mRoomList = null;
	private RoomList.RoomType mType;
	private String mUrl;
	private View headView;
	private HotRoomAdapter mAdapter;
	private boolean useCache = false;
	private static final float WIDTH = 320;
	private static final float HEIGHT = 44;
	private View mHeadBannerView, mHeadBannerLayout;
	/**
	 * Passed twice into the HotRoomAdapter constructor in initView, so it must be set before
	 * onCreate; both factory methods set it during construction.
	 */
	private boolean mSupportAd = false;

	public static HotRoomFragment newInstance(boolean ad) {
		HotRoomFragment newHeadlineFragment = new HotRoomFragment(ad);
		return newHeadlineFragment;
	}

	/**
	 * 创建一个fragment
	 */
	public static HotRoomFragment newInstance(RoomList.RoomType type, String url, boolean ad) {
		HotRoomFragment fragment = new HotRoomFragment(type, url);
		fragment.mSupportAd = ad;
		return fragment;
	}

	/**
	 * Leaves mType and mUrl null, which makes initData fall back to the hot room list, with ads
	 * off.
	 */
	public HotRoomFragment() {
	}

	public HotRoomFragment(RoomList.RoomType type, String url) {
		mType = type;
		mUrl = url;
	}

	public HotRoomFragment(boolean ad) {
		mSupportAd = ad;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The tree is built here rather than in onCreateView, so the same list and its data
		// outlive each destroyed view.
		container = (ViewGroup) getActivity().getLayoutInflater().inflate(
				R.layout.public_pulllistview, null);
		initView(container);
		initData();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Registered here and removed in onDestroyView, so the adapter gets ad updates while the
		// view exists.
		FeedAdData.getInstance(getActivity()).addListener(mAdapter);
		return this.container;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The same container is returned on every onCreateView, so it must leave its old parent
		// before it can be attached again.
		ViewGroup vg = (ViewGroup) container.getParent();
		if (vg != null)
			vg.removeAllViewsInLayout();
		FeedAdData.getInstance(getActivity()).removeListener(mAdapter);
	}

	private JsonResponseListener mRequestListener = new JsonResponseListener() {
		/**
		 * 出错回调
		 */
		@Override
		public void onErrorResponse(VolleyError arg0) {
			super.onErrorResponse(arg0);
			commonRequestEnd();
		}

		/**
		 * 返回列表数据
		 */
		@Override
		public void onResponse(JSONObject arg0) {
			// The spinner is stopped before parsing, so it ends even when the status check below
			// returns early.
			commonRequestEnd();
			Logger.d("RoomList", "arg0: " + arg0);
			mRoomList.parseJson(arg0);
			// Any status other than -1000 is shown as a toast, and the reply's rooms are not
			// added.
			if (mRoomList.statusCode != -1000) {
				KShareUtil.showToastJsonStatus(getActivity(), mRoomList);
				return;
			}
			
			// A pull-down replaces the list only when the new page has rooms, so an empty refresh
			// keeps the old rows; load-more replies are appended.
			if (mRefreshListView.getCurrentMode() == PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH) {
				if (mRoomList.getRooms().size() > 0) {
					mAdapter.clearItem();
				}
			}
			mAdapter.addItem(mRoomList.getRooms());
			// The header shows the first room of the whole list, not of this page; with no rooms
			// it is hidden.
			if (mAdapter.getList().size() > 0) {
				adapterHeaderView(mAdapter.getList().get(0));
			}
			else {
				adapterHeaderView(null);
			}
		}
	};

	private void commonRequestEnd() {
		mRefreshListView.onRefreshComplete();
	}

	@SuppressLint("InflateParams")
	private void initView(ViewGroup container) {
		mRefreshListView = (PullToRefreshListView) container.findViewById(R.id.public_items_listview);
		mRefreshListView.setOnRefreshListener(this);
		// Reaching the last row loads the next page the same way a pull-up does.
		mRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				onPullUpToRefresh();
			}
		});
		mListView = mRefreshListView.getRefreshableView();
		mListView.setDividerHeight(0);
		// The header is added before setAdapter, which older ListView versions require.
		addHeaderView();
		mAdapter = new HotRoomAdapter(getActivity(), mSupportAd, mSupportAd); 
		mListView.setAdapter(mAdapter);
	}
	
	private void addHeaderView() {
		// The header reuses the room row layout, hides its second item, and stays hidden until
		// adapterHeaderView has a room to show.
		headView = LayoutInflater.from(getActivity()).inflate(R.layout.item_hot_room, null);
		headView.setVisibility(View.GONE);
		headView.findViewById(R.id.hot_item_02).setVisibility(View.GONE);
		((ImageView)headView.findViewById(R.id.hot_item_image_01)).setBackgroundResource(R.drawable.default_my);
		View top = headView.findViewById(R.id.hot_item_layout_top);
		ViewGroup.LayoutParams vl = top.getLayoutParams();
		// The top area gets 5/8 of the screen width, multiplied before the integer division: 720
		// px wide gives 3600 / 8 = 450 px.
		vl.height = 5*UIUtil.getInstance().getmScreenWidth()/8;
		top.setLayoutParams(vl);
		mListView.addHeaderView(headView);
	}

	private void initData() {
		// A custom list is built only when both a non-empty url and a type were given; otherwise
		// the hot room list is used.
		if (!TextUtils.isEmpty(mUrl) && mType != null)
			mRoomList = new RoomList(mType, mUrl);
		else
			mRoomList = new RoomList(RoomList.RoomType.HOT);
		useCache = true;
		mRoomList.setListener(mRequestListener);
		mRoomList.loadNext();
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	private void adapterHeaderView(LiveRoom top) {
		if (headView == null) return;
		if (top != null) {
			headView.setVisibility(View.VISIBLE);
			// A holder is made over the header view so the adapter's own row binding fills it.
			mAdapter.showRoom(mAdapter.createHolder(headView, false), top);
		}
		else {
			headView.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onPullDownToRefresh() {
		mRoomList.refresh();
	}

	@Override
	public void onPullUpToRefresh() {
		// With no more pages the spinner is stopped here, since no request will reach
		// mRequestListener to stop it.
		if (mRoomList.hasMore()) {
			mRoomList.loadNext();
		} else {
			Toaster.showShort(getActivity(), R.string.listview_no_more);
			mRefreshListView.onRefreshComplete();
		}
	}
}
