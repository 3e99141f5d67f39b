/*
 * Drives a "my ringtones" screen inside an activity. It shows a three-page ViewPager of favourite,
 * collected and made ringtone fragments with matching tab buttons and a sliding indicator image, a
 * user header chosen by login, carrier and VIP state, and an optional share-app banner. initScene
 * wires the views and registers three observers with ObserverCenter, each built with this scene;
 * unregisterObservers removes them. Tab clicks move the pager, and the pager callbacks recolour
 * the tabs and move the indicator through a matrix derived from the screen width in initSeparator.
 * refreshLists turns on edit mode for the current page and the back key turns it off, hiding and
 * then restoring the share banner.
 */
package com.soldaren.ui.mine;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.soldaren.base.bean.UserInfo;
import com.soldaren.ringtone.kernel.Logger;
import com.soldaren.core.data.DataManager;
import com.soldaren.core.observer.ObserverCenter;
import com.soldaren.core.observer.ObserverType;
import com.soldaren.core.observers.SceneObserver;
import com.soldaren.core.observers.UserCenterObserver;
import com.soldaren.core.observers.VipListener;
import com.soldaren.player.PlayerService;
import com.soldaren.ringtone.R;
import com.soldaren.ui.user.UserCenterActivity;
import com.soldaren.ui.user.UserLoginActivity;
import com.soldaren.ui.utils.ImageOptions;
import com.soldaren.util.DeviceUtils;
import com.soldaren.util.PlayerManager;
import com.soldaren.util.RingTransfer;
import com.soldaren.util.CommonUtils;
import com.soldaren.util.CarrierUtils;
import com.umeng.onlineconfig.OnlineConfigAgent;

import java.util.ArrayList;

/**
 * 我的铃声列表管理，管理FavoriteRingFragment和MakeRingFragment
 **/

public class MyRingtoneScene implements View.OnClickListener {
	private static final String TAG = "MyRingtoneScene";
	/**
	 * Sizes tabButtons and divides the screen width into tab slots, so it must match the three
	 * fragments that initScene adds.
	 */
	private static final int PAGE_COUNT = 3;
	Activity activity;
	private ViewPager pager;
	FavoriteRingFragment favoriteFragment;
	MakeRingFragment makeFragment;
	UserCollectFragment collectFragment;
	private ArrayList<Fragment> fragments;

	private Button[] tabButtons = new Button[PAGE_COUNT];
	private int screenWidth = 0;
	/**
	 * Indicator geometry set by initSeparator: tabWidth is a third of the screen, indicatorOffset
	 * is a quarter of a tab, and indicatorScale stretches the page_bar bitmap to tabWidth minus
	 * indicatorOffset.
	 */
	private int tabWidth;
	private int indicatorOffset;
	private float indicatorScale;
	private ImageView indicator;
	RelativeLayout shareAppLayout;
	private TextView shareTips;
	private Button shareButton;
	private ImageButton closeButton;
	/**
	 * Set once the close button is pressed; after that, leaving edit mode no longer brings the
	 * banner back. shareAppSwitch, read from online config, decides whether the banner shows at
	 * all.
	 */
	boolean shareDismissed;
	boolean shareAppSwitch;

	RelativeLayout userLayout;

	private RelativeLayout noLoginView;
	private RelativeLayout loginView;
	private RelativeLayout loginVipView;
	private RelativeLayout notSupportVipView;

	/**
	 * Registered in initScene and removed in unregisterObservers; each observer is constructed
	 * with a reference to this scene.
	 */
	private UserCenterObserver userCenterObserver = new MyRingUserCenterObserver(this);

	private VipListener vipObserver = new MyRingVipObserver(this);

	private SceneObserver sceneObserver = new MyRingSceneObserver(this);

	/**
	 * The fragments exist from construction, but pager and the other views are looked up only in
	 * initScene. initScene must therefore run before handleKeyDown, refreshLists or selectTab.
	 */
	public MyRingtoneScene(Activity activity) {
		this.activity = activity;
		favoriteFragment = new FavoriteRingFragment();
		makeFragment = new MakeRingFragment();
		collectFragment = new UserCollectFragment();
	}

	public void initScene() {
		Logger.info(TAG, "MyRingtoneScene initScene in");
		// With a null activity, initScene does nothing and every view field stays null.
		if (activity != null) {
			// Runs first so that indicator, tabWidth and indicatorScale are set before
			// selectTab(0) positions the indicator.
			initSeparator();

			// 初始化 user 区域
			userLayout = (RelativeLayout) activity.findViewById(R.id.user_layout);
			refreshUserLayout();
			userLayout.setOnClickListener(this);

			tabButtons[0] = (Button) activity.findViewById(R.id.btn_myring_like);
			tabButtons[0].setOnClickListener(this);
			tabButtons[1] = (Button) activity.findViewById(R.id.btn_myring_collect);
			tabButtons[1].setOnClickListener(this);
			tabButtons[2] = (Button) activity.findViewById(R.id.btn_myring_make);
			tabButtons[2].setOnClickListener(this);

			fragments = new ArrayList<>();
			fragments.add(favoriteFragment);
			fragments.add(collectFragment);
			fragments.add(makeFragment);

			pager = (ViewPager) activity.findViewById(R.id.vp_myring_pager);
			pager.setAdapter(new ScenePagerAdapter(((FragmentActivity)activity).getSupportFragmentManager()));
			pager.setOnPageChangeListener(new MyOnPageChangeListener());
			pager.setOffscreenPageLimit(2);
			// Clicking tab 0 goes through onClick, because this object is already the button's
			// listener, and that sets the pager to page 0.
			selectTab(0);

			// Only the exact string "true" turns the banner on.
			shareAppSwitch = OnlineConfigAgent.getInstance().getConfigParams(activity, "share_app_switch").equals("true");
			shareAppLayout = (RelativeLayout) activity.findViewById(R.id.share_app_layout);
			shareTips = (TextView)shareAppLayout.findViewById(R.id.share_tips);
			String shareTipsTest = OnlineConfigAgent.getInstance().getConfigParams(activity, "share_app_entrance");
			// An empty config value keeps the tips text defined in the layout.
			if (!TextUtils.isEmpty(shareTipsTest)){
				shareTips.setText(shareTipsTest);
			}
			shareButton = (Button)shareAppLayout.findViewById(R.id.share_btn);
			shareButton.setOnClickListener(this);
			closeButton = (ImageButton)shareAppLayout.findViewById(R.id.close_btn);
			closeButton.setOnClickListener(this);
			shareAppLayout.setVisibility(shareAppSwitch?View.VISIBLE:View.GONE);

			ObserverCenter.getInstance().addObserver(ObserverType.OBSERVER_VIP, vipObserver);
			ObserverCenter.getInstance().addObserver(ObserverType.OBSERVER_SCENE, sceneObserver);
			ObserverCenter.getInstance().addObserver(ObserverType.OBSERVER_USER_CENTER, userCenterObserver);

			Logger.info(TAG, "MyRingtoneScene initScene out");
		}
	}

	public void unregisterObservers(){
		ObserverCenter.getInstance().removeObserver(ObserverType.OBSERVER_VIP, vipObserver);
		ObserverCenter.getInstance().removeObserver(ObserverType.OBSERVER_SCENE, sceneObserver);
		ObserverCenter.getInstance().removeObserver(ObserverType.OBSERVER_USER_CENTER, userCenterObserver);
	}

	/**
	 * Each header view is inflated once and cached, then rebound with the current user's data on
	 * every call. refreshUserLayout removes all children before adding one, so a cached view is
	 * detached before it is attached again.
	 */
	private View getNotSupportVipView(){
		if(notSupportVipView == null){
			notSupportVipView = (RelativeLayout) LayoutInflater.from(activity).inflate(R.layout.layout_userinfo_not_support_vip, null);
		}

		UserInfo user = DataManager.getUserCenter().getUserInfo();
		ImageView head = (ImageView) notSupportVipView.findViewById(R.id.user_head);
		ImageLoader.getInstance().displayImage(user.getHeadPicUrl(), head, ImageOptions.getInstance().getHeadOptions());

		TextView mTvMobile = (TextView) notSupportVipView.findViewById(R.id.user_name);
		mTvMobile.setText(user.getUserName());

		Button btLogout = (Button) notSupportVipView.findViewById(R.id.logout);
		// A new listener is set on every call, replacing the previous one.
		btLogout.setOnClickListener(new LogoutClickListener(this));

		return notSupportVipView;
	}
	private View getNoLoginView(){
		if(noLoginView == null){
			noLoginView = (RelativeLayout) LayoutInflater.from(activity).inflate(R.layout.layout_userinfo_no_login, null);
		}

		Button mBtLogin = (Button) noLoginView.findViewById(R.id.login);
		mBtLogin.setOnClickListener(new LoginClickListener(this));

		return noLoginView;
	}

	private View getLoginView(){
		if(loginView == null){
			loginView = (RelativeLayout) LayoutInflater.from(activity).inflate(R.layout.layout_userinfo_login, null);
		}

		UserInfo user = DataManager.getUserCenter().getUserInfo();
		ImageView head = (ImageView) loginView.findViewById(R.id.user_head);
		ImageLoader.getInstance().displayImage(user.getHeadPicUrl(), head, ImageOptions.getInstance().getHeadOptions());

		TextView tvMobile = (TextView) loginView.findViewById(R.id.user_name);
		tvMobile.setText(user.getUserName());

		Button btOpenVip = (Button) loginView.findViewById(R.id.open_vip);
		btOpenVip.setOnClickListener(new OpenVipClickListener(this));

		return loginView;
	}
	private View getLoginVipView(){
		if(loginVipView == null){
			loginVipView = (RelativeLayout) LayoutInflater.from(activity).inflate(R.layout.layout_userinfo_login_vip, null);
		}

		ImageView head = (ImageView) loginVipView.findViewById(R.id.user_head);
		UserInfo user = DataManager.getUserCenter().getUserInfo();
		// Only the VIP header falls back to a bundled head picture when the head URL is empty.
		if (!TextUtils.isEmpty(user.getHeadPicUrl())) {
			ImageLoader.getInstance().displayImage(user.getHeadPicUrl(), head, ImageOptions.getInstance().getHeadOptions());
		} else {
			head.setImageResource(R.drawable.vip_headpic_small);
		}

		TextView tvMobile = (TextView) loginVipView.findViewById(R.id.user_name);
		tvMobile.setText(user.getUserName());

		return loginVipView;
	}

	/**
	 * Consumes only BACK on ACTION_DOWN, and only while the current page is in edit mode. It then
	 * leaves edit mode and shows the share banner again, unless the banner was closed. In every
	 * other case it returns false.
	 */
	public boolean handleKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				// Page indexes follow the order initScene added the fragments: 0 is favourite, 1
				// is collect, 2 is make.
				switch (pager.getCurrentItem()) {
				case 0:
					if (favoriteFragment.isEditMode()) {
						handled = true;
						favoriteFragment.setEditMode(false);
						if (!shareDismissed) {
							shareAppLayout.setVisibility(shareAppSwitch?View.VISIBLE:View.GONE);
						}
					}
					break;
				case 1:
					if (collectFragment.isEditMode()) {
						handled = true;
						collectFragment.setEditMode(false);
						if (!shareDismissed) {
							shareAppLayout.setVisibility(shareAppSwitch?View.VISIBLE:View.GONE);
						}
					}
					break;
				case 2:
					if (makeFragment.isEditMode()) {
						handled = true;
						makeFragment.setEditMode(false);
						if (!shareDismissed) {
							shareAppLayout.setVisibility(shareAppSwitch?View.VISIBLE:View.GONE);
						}
					}
					break;
				default:
					break;
				}
			}
		}
		return handled;
	}

	/**
	 * Picks one of four header views. A logged-out user gets the login prompt. A logged-in user
	 * whose carrier is unknown, is not ct, or has the switch off gets the not-supported view.
	 * Otherwise isVip chooses between the VIP view and the plain logged-in view.
	 */
	final void refreshUserLayout(){
		userLayout.removeAllViews();

		if (DataManager.getUserCenter().isLogin()){
			CommonUtils.Carrier carrier = DeviceUtils.getCarrier();
			// 开关为off时，对电信 vip 不响应
			boolean ctSwitch = !"off".equals(OnlineConfigAgent.getInstance().getConfigParams(activity, "ctcc_vip_switch"));
			// Example: on ct with ctcc_vip_switch missing or set to "on", ctSwitch is true and the
			// VIP branch is reached. On ct with the switch set to "off", the not-supported view
			// shows.
			if(carrier == null || !carrier.equals(CommonUtils.Carrier.ct) || !ctSwitch){
				userLayout.addView(getNotSupportVipView(), new TableLayout.LayoutParams(
						TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT));
			}else{
				if(DataManager.getUserCenter().isVip()){
					userLayout.addView(getLoginVipView(), new TableLayout.LayoutParams(
							TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT));
				}else {
					userLayout.addView(getLoginView(), new TableLayout.LayoutParams(
							TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT));
				}
			}
		}else{
			userLayout.addView(getNoLoginView(), new TableLayout.LayoutParams(
					TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT));
		}
	}

	/**
	 * Stops playback when PlayerManager has a service, and hides the share banner. It then turns
	 * on edit mode for the current page only when that page's named list in the user list manager
	 * has entries. An empty list leaves edit mode off, but the banner stays hidden.
	 */
	public void refreshLists() {
		PlayerService ps = PlayerManager.getInstance().getService();
		if (ps != null){
			ps.stopPlay();
		}
		shareAppLayout.setVisibility(View.GONE);
		switch (pager.getCurrentItem()){
		case 0:
			if (DataManager.getUserListMgr().getList("favorite_ring_list").size() > 0){
				favoriteFragment.setEditMode(true);
			}
			break;
		case 1:
			if (DataManager.getUserListMgr().getList("collect_ring_list").size() > 0){
				collectFragment.setEditMode(true);
			}
			break;
		case 2:
			if (DataManager.getUserListMgr().getList("make_ring_list").size() > 0){
				makeFragment.setEditMode(true);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * The tab click reaches pager.setCurrentItem through onClick. The indicator is then placed at
	 * that tab directly, and this step is skipped while indicator is still null.
	 */
	public void selectTab(int index) {
		if (index == 0 || index == 1 || index == 2) {
			tabButtons[index].performClick();

			if (indicator != null) {
				Matrix matrix = new Matrix();
				matrix.setScale(indicatorScale, 1.0f);
				if (index == 0 || index == 1 || index == 2) {
					// Only indicatorOffset is divided by 2. With tabWidth 360 and indicatorOffset
					// 90, tab 1 lands at 360 + 45 = 405 px. Indexes outside 0 to 2 are ignored by
					// the outer check.
					matrix.postTranslate(tabWidth * index + indicatorOffset
							/ 2, 0);
				}
				indicator.setImageMatrix(matrix);
			}
		}
	}

	/**
	 * Example: on a screen 1080 px wide, tabWidth is 360, indicatorOffset 90 and showW 270. A
	 * page_bar bitmap 540 px wide then gives a scale of 0.5, and the bar starts at 45 px, centred
	 * in the first tab.
	 */
	private void initSeparator() {
		indicator = (ImageView) activity.findViewById(R.id.iv_myring_seperator);

		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;

		tabWidth = screenWidth / PAGE_COUNT;
		indicatorOffset = tabWidth / 4;

		// The bitmap is decoded only to read its width.
		int bmpW = BitmapFactory.decodeResource(activity.getResources(),
				R.drawable.page_bar).getWidth();
		int showW = tabWidth - indicatorOffset;

		Logger.debug(TAG, "bmpW = " + bmpW + ", showW = " + showW);
		// 设置缩放比例
		indicatorScale = (float) showW / bmpW;

		Matrix matrix = new Matrix();
		matrix.setScale(indicatorScale, 1.0f);
		// postTranslate applies after the scale, so the offset is measured in screen pixels, not
		// bitmap pixels.
		matrix.postTranslate(indicatorOffset / 2, 0);
		indicator.setImageMatrix(matrix);
	}

	@Override
	public void onClick(View v) {
		// A single listener serves the three tabs, the user header, and the share and close
		// buttons, told apart by view id.
		switch (v.getId()) {
		case R.id.share_btn:
			RingTransfer.getInstance().shareApp(activity);
			break;
		case R.id.user_layout:
			// A logged-in user opens the user center only on ctcc with the switch not set to
			// "off"; otherwise the click does nothing. A logged-out user goes to login.
			if (DataManager.getUserCenter().isLogin()){
				// 开关为off时，对电信 vip 不响应
				boolean ctSwitch = !"off".equals(OnlineConfigAgent.getInstance().getConfigParams(activity, "ctcc_vip_switch"));
				if (CarrierUtils.isCtcc() && ctSwitch) {
					Intent userCenter = new Intent(activity, UserCenterActivity.class);
					activity.startActivity(userCenter);
				}
			}else{
				Intent intent = new Intent(activity, UserLoginActivity.class);
				activity.startActivity(intent);
			}

			break;
		case R.id.btn_myring_like:
			pager.setCurrentItem(0);
			break;
		case R.id.btn_myring_collect:
			pager.setCurrentItem(1);
			break;
		case R.id.btn_myring_make:
			pager.setCurrentItem(2);
			break;
		case R.id.close_btn:
			// The dismissal lives only in this field for the lifetime of this object; nothing is
			// written to preferences.
			shareDismissed = true;
			shareAppLayout.setVisibility(View.GONE);
			break;
		default:
			break;
			
		}
	}

	/**
	 * Backed by the fragments list built in initScene, so getCount is three here.
	 */
	private class ScenePagerAdapter extends FragmentPagerAdapter {
		public ScenePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int index) {
			return fragments.get(index);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}
	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrolled(int i, float v, int i1) {
			// i is the left page and v the fraction scrolled toward the next one, so the bar
			// slides smoothly between tabs. Example: with tabWidth 360 and indicatorOffset 90, i =
			// 0 and v = 0.5 give 0 + 45 + 180 = 225 px.
			Matrix matrix = new Matrix();
			matrix.setScale(indicatorScale, 1.0f);
			matrix.postTranslate(tabWidth * i + indicatorOffset / 2
					+ (int) (tabWidth * v), 0);
			indicator.setImageMatrix(matrix);
		}

		@Override
		public void onPageSelected(int i) {
			// Recolours every tab on each selection: the selected index gets the selected colour
			// and every other tab the normal one.
			for (int n = 0; n < tabButtons.length; ++n) {
				tabButtons[n].setTextColor(activity.getResources().getColor(
						n == i ? R.drawable.home_list_button_text_selectcolor
								: R.drawable.home_list_button_text_color));
			}
		}

		@Override
		public void onPageScrollStateChanged(int i) {

		}
	}
}
