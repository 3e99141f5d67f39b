/*
 * Hosts a pager of room tabs whose entries come from an SdkConfig request, with a row of four
 * radio buttons kept in step with the pager. onCreateView inflates the layout and starts the
 * config request. The reply, or an error, builds the MainFragmentAdapter, and only then does
 * initUI wire up the pager and buttons. Checking a button moves the pager, and swiping checks the
 * matching button, for pages 0 to 3. When ads are on, onCreate also starts loading feed ads.
 */
package cn.symetix.aichang.entry;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.app.res.R;
import cn.symetix.aichang.ad.FeedAdData;

import com.android.volley.VolleyError;
import com.garretra.kshare.requestobjs.JsonResponseListener;
import com.garretra.kshare.requestobjs.SdkConfig;

import java.util.List;

import org.json.JSONObject;

public class RoomsEntryFragment extends BaseFragment {
	private RadioGroup mRadioGroup = null;
	private MainFragmentAdapter mAdapter;
	private ViewPager mPager;
	public SdkConfig mSdkConfig = null;
	private List<SdkConfig.SdkEntry> mEntrys = null;
	private View container;
	private FeedAdData mFeedAd;
	/**
	 * Static, so each newInstance call sets it for every instance, and all of them see the last
	 * value set.
	 */
	private static boolean mSupportAd = false;
	
	public static RoomsEntryFragment newInstance(boolean supportAd) {
		RoomsEntryFragment fragment = new RoomsEntryFragment();
		RoomsEntryFragment.mSupportAd = supportAd;
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Ad data is set up and fetched on each fragment creation, before onCreateView starts the
		// config request.
		if (mSupportAd) {
			mFeedAd = FeedAdData.getInstance(getActivity());
			mFeedAd.initData();
			mFeedAd.fetchFeedAd();
		}
	}

	private void initData() {
		mSdkConfig = new SdkConfig();
		mSdkConfig.setListener(new JsonResponseListener() {

			@Override
			public void onResponse(JSONObject arg0) {
				// Replies that arrive after the fragment is detached are dropped, since the child
				// fragment manager and views need it attached.
				if (!isAdded()) {
					return;
				}
				mSdkConfig.parseJson(arg0);
				mEntrys = mSdkConfig.entries;
				mAdapter = new MainFragmentAdapter(getChildFragmentManager(),mEntrys, mSupportAd);
				initUI();
			}
			
			@Override
			public void onErrorResponse(VolleyError arg0) {
				super.onErrorResponse(arg0);
				if (!isAdded()) {
					return;
				}
				// On error the adapter gets whatever mEntrys holds, which is null unless an
				// earlier reply set it.
				mAdapter = new MainFragmentAdapter(getChildFragmentManager(),mEntrys, mSupportAd);
				initUI();
			}
		});
		// Each onCreateView creates a new SdkConfig and requests the entries again.
		mSdkConfig.refresh();
	}

	private void initUI() {
		mPager = (ViewPager) container.findViewById(R.id.pager);
		// The limit equals the page count, so every page stays alive once created instead of being
		// rebuilt on swipe.
		mPager.setOffscreenPageLimit(mAdapter.getCount());
		mPager.setAdapter(mAdapter);
		mPager.setOnPageChangeListener(mOnPageChangeListener);
		mRadioGroup = (RadioGroup) container.findViewById(R.id.radiogroup_ad_type);
		// Button titles come from the first four entries only when there are at least four;
		// otherwise the layout's own titles stay.
		if (mEntrys != null && mEntrys.size() >= 4) {
			((RadioButton) container.findViewById(R.id.adbtn_1)).setText(mEntrys.get(0).name);
			((RadioButton) container.findViewById(R.id.adbtn_2)).setText(mEntrys.get(1).name);
			((RadioButton) container.findViewById(R.id.adbtn_3)).setText(mEntrys.get(2).name);
			((RadioButton) container.findViewById(R.id.adbtn_4)).setText(mEntrys.get(3).name);
		}

		mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Button ids map to fixed pages 0 to 3, whatever the adapter's count.
				if (checkedId == R.id.adbtn_1) {
					mPager.setCurrentItem(0);
				}
				if (checkedId == R.id.adbtn_2) {
					mPager.setCurrentItem(1);
				}
				if (checkedId == R.id.adbtn_3) {
					mPager.setCurrentItem(2);
				}
				if (checkedId == R.id.adbtn_4) {
					mPager.setCurrentItem(3);
				}
			}

		});
		
		// Checking the first button goes through the listener above to select page 0.
		mRadioGroup.check(R.id.adbtn_1);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.container = (ViewGroup) inflater.inflate(R.layout.fra_main_tab, null);
		initData();
		return this.container;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int arg0) {
			// Pages past 3 have no button, so the current check stays as it was; checking a button
			// calls onCheckedChanged, which sets the same page again.
			switch (arg0) {
			case 0:
				mRadioGroup.check(R.id.adbtn_1);
				break;
			case 1:
				mRadioGroup.check(R.id.adbtn_2);
				break;
			case 2:
				mRadioGroup.check(R.id.adbtn_3);
				break;
			case 3:
				mRadioGroup.check(R.id.adbtn_4);
				break;

			default:
				break;
			}
		}
	};
}
