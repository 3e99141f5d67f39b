/*
 * Builds a tabbed ad wall inside the hosting activity. init reads two online-config URLs to decide
 * which pages exist, then builds a list of one to three fragments in a fixed order (app,
 * e-business, game) and binds it to a ViewPager. A server-config default picks the starting page
 * and currentType, and per-device preference counters decide whether the left or right hint dot
 * shows. Page swipes click the matching radio button and update currentType, which handleKeyDown
 * uses to send the back key to the visible fragment. init must run before handleKeyDown, because
 * the fragment fields stay null until then.
 */
package com.soldaren.ui.adwall;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldaren.ringtone.kernel.Logger;
import com.soldaren.ringtone.R;
import com.soldaren.util.DeviceUtils;
import com.soldaren.util.PrefsUtils;
import com.soldaren.util.ServerConfig;
import com.umeng.analytics.MobclickAgent;
import com.umeng.onlineconfig.OnlineConfigAgent;

import java.util.ArrayList;

/**
 * 广告墙，处理各种广告墙的展示，加载
 **/

public class WallAdView {
	private static final String TAG = WallAdView.class.getSimpleName();
	private ArrayList<Fragment> fragments;
	private AppWallFragment appWallFragment;
	private EbusinessWallFragment ebusinessWallFragment;
	private GameWallFragment gameWallFragment;
	private boolean hasGameWall;
	boolean hasAppWall;
	private RelativeLayout topBanner;
	private RadioGroup adTypeGroup;
	/**
	 * Keys carry a per-device suffix from DeviceUtils.getKeySuffix. A stored 0, which is also the
	 * default when the key is missing, is what makes init show the matching hint dot.
	 */
	static final String prefAdAppPressed = "pref_ad_app_pressed_"+ DeviceUtils.getKeySuffix();
	static final String prefAdBusinessPressed = "pref_ad_business_pressed_" + DeviceUtils.getKeySuffix();
	static final String prefAdGamePressed = "pref_ad_game_pressed_" + DeviceUtils.getKeySuffix();
	ImageView leftPoint;
	ImageView rightPoint;
	ViewPager pager;
	Context context;
	private TextView taobaoTips;
	public enum WallType{
		game,
		ebusiness,
		app,
	}

	/**
	 * The context must be a FragmentActivity, because init casts it both to Activity and to
	 * FragmentActivity.
	 */
	public WallAdView(Context context) {
		this.context = context;
	}

	public void init() {
        Logger.debug(TAG, "WallAdView init in");

        long time = System.currentTimeMillis();

        topBanner = (RelativeLayout) ((Activity)context).findViewById(R.id.wall_top_banner);
		adTypeGroup = (RadioGroup) ((Activity)context).findViewById(R.id.radiogroup_ad_type);
		leftPoint = (ImageView) ((Activity)context).findViewById(R.id.iv_ad_left_point);
		rightPoint = (ImageView) ((Activity)context).findViewById(R.id.iv_ad_right_point);
		taobaoTips = (TextView) ((Activity)context).findViewById(R.id.taobao_tips);
		// An empty value for either key drops that wall. With both keys empty, the tab group is
		// hidden, only the tips text shows, and the pager holds a single e-business page.
		String ucUrl = OnlineConfigAgent.getInstance().getConfigParams(context, "uc_wall_url");
		String jifenbaoUrl = OnlineConfigAgent.getInstance().getConfigParams(context, "mjb_wall_url");
		if (TextUtils.isEmpty(ucUrl) && TextUtils.isEmpty(jifenbaoUrl)){
			taobaoTips.setVisibility(View.VISIBLE);
			adTypeGroup.setVisibility(View.GONE);
		} else {
			if (TextUtils.isEmpty(jifenbaoUrl)){
				adTypeGroup.removeViewAt(1);
				((RadioButton)adTypeGroup.getChildAt(0)).setText(R.string.ebusiness_wall_title);
				hasAppWall = false;
			} else {
				hasAppWall = true;
			}
			// This check runs after the app-wall check, so when both removals happen, this
			// removeViewAt(1) acts on a group that is already one button shorter.
			if (TextUtils.isEmpty(ucUrl)){
				adTypeGroup.removeViewAt(1);
				((RadioButton)adTypeGroup.getChildAt(0)).setText(R.string.app_wall_title);
				((RadioButton)adTypeGroup.getChildAt(1)).setText(R.string.ebusiness_wall_title);
				hasGameWall = false;
			} else {
				hasGameWall = true;
			}
		}
		// The order of this list fixes the index mapping used by setCurrentItem below and by
		// onPageSelected: the app wall, when present, is page 0, e-business comes next, and the
		// game wall comes last.
		fragments = new ArrayList<>();
		if (hasAppWall){
			appWallFragment = new AppWallFragment();
			fragments.add(appWallFragment);
		}
		ebusinessWallFragment = new EbusinessWallFragment();
		fragments.add(ebusinessWallFragment);
		if (hasGameWall) {
			gameWallFragment = new GameWallFragment();
			fragments.add(gameWallFragment);
		}

		pager = (ViewPager) ((Activity)context).findViewById(R.id.vAdPager);
		MyViewPagerAdapter adapter = new MyViewPagerAdapter(((FragmentActivity)context).getSupportFragmentManager());
		// With at most three pages, a limit of 2 keeps every page attached whichever one is
		// current.
		pager.setOffscreenPageLimit(2);
		pager.setAdapter(adapter);
		pager.setOnPageChangeListener(new MyOnPageChangeListener());
		// Example: with both URLs set and the default "ebusiness", page 1 shows, and the left dot
		// appears while the app counter is still 0. Without the app wall, e-business is page 0 and
		// its radio button is clicked explicitly. Any other value, or a default wall that is
		// absent, leaves currentType at ebusiness and the pager on its first page.
		String defaultWall = ServerConfig.getInstance().getConfig("ad_wall_default");
		if (defaultWall.equalsIgnoreCase("ebusiness")){
			currentType = WallType.ebusiness;
			if (PrefsUtils.getInt(context, prefAdGamePressed, 0) == 0 && hasGameWall){
				rightPoint.setVisibility(View.VISIBLE);
			}
			if (hasAppWall){
				pager.setCurrentItem(1, true);
				if (PrefsUtils.getInt(context, prefAdAppPressed, 0) == 0 ){
					leftPoint.setVisibility(View.VISIBLE);
				}
			} else {
				pager.setCurrentItem(0, true);
				adTypeGroup.getChildAt(0).performClick();
			}
		} else if (defaultWall.equalsIgnoreCase("game") && hasGameWall) {
			currentType = WallType.game;
			if (hasAppWall){
				if (PrefsUtils.getInt(context, prefAdGamePressed, 0) == 0){
					rightPoint.setVisibility(View.VISIBLE);
				}
				pager.setCurrentItem(2, true);
			}else{
				pager.setCurrentItem(1, true);
			}
		} else if (defaultWall.equalsIgnoreCase("jifen") && hasAppWall){
			currentType = WallType.app;
			pager.setCurrentItem(0, true);
			if (PrefsUtils.getInt(context, prefAdAppPressed, 0) == 0 ){
				leftPoint.setVisibility(View.VISIBLE);
			}
		}

		// The listener is attached after the initial selection, so the explicit performClick above
		// does not reach AdTypeCheckedChangeListener.
		adTypeGroup.setOnCheckedChangeListener(new AdTypeCheckedChangeListener(this));
        Logger.debug(TAG, "WallAdView init out, cost:" + (System.currentTimeMillis() - time));
	}

	public void release(){
	}

	/**
	 * Returns false, leaving the key unconsumed, when the current wall's fragment does not handle
	 * it.
	 */
	public boolean handleKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;

		switch (currentType){
		case game:
			handled = gameWallFragment.handleBackKey(keyCode, event);
			break;
		case app:
			handled = appWallFragment.handleBackKey(keyCode, event);
			break;
		case  ebusiness:
			handled = ebusinessWallFragment.handleBackKey(keyCode, event);
			break;
		default:
			break;
		}
		return handled;
	}

	/**
	 * Starts as ebusiness and is changed only by init and onPageSelected.
	 */
	private WallType currentType = WallType.ebusiness;

	public WallType getCurrentType(){
		return currentType;
	}

	/**
	 * Serves the shared fragments list, which init fills before setting the adapter. Page titles
	 * are empty strings; the tab labels come from the radio buttons.
	 */
	public class MyViewPagerAdapter extends FragmentPagerAdapter {
		public MyViewPagerAdapter(FragmentManager fm) {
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

		@Override
		public CharSequence getPageTitle(int position) {
			return "";
		}
	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrolled(int i, float v, int i1) {
		}

		@Override
		public void onPageSelected(int index) {
			Logger.debug(TAG, "page selected: " + index);
			// Clicking the radio button at the same index keeps the tab row in step with the page.
			// This click happens even while the group is hidden.
			adTypeGroup.getChildAt(index).performClick();
			if (adTypeGroup.isShown()) {
				// The meaning of an index depends on hasAppWall. With the app wall, 0 is app, 1 is
				// e-business and 2 is game; without it, 0 is e-business and 1 is game. currentType
				// and the analytics events change only while the tab group is visible.
				switch (index) {
					case 0:
						if (hasAppWall) {
							currentType = WallType.app;
							if (adTypeGroup.isShown()){
								Logger.debug("ad", "log game");
								MobclickAgent.onEvent(context, "USER_SEE_APPWALL");
							}
						} else {
							currentType = WallType.ebusiness;
							if (adTypeGroup.isShown()){
								Logger.debug("ad", "log ebusiness");
								MobclickAgent.onEvent(context, "USER_SEE_EBUSINESS_WALL");
							}
						}
						break;
					case 1:
						if (hasAppWall) {
							currentType = WallType.ebusiness;
							if (adTypeGroup.isShown()){
								Logger.debug("ad", "log ebusiness");
								MobclickAgent.onEvent(context, "USER_SEE_EBUSINESS_WALL");
							}
						} else {
							currentType = WallType.game;
							if (adTypeGroup.isShown()){
								Logger.debug("ad", "log app");
								MobclickAgent.onEvent(context, "USER_SEE_GAME");
							}
						}
						break;
					case 2:
						currentType = WallType.game;
						if (adTypeGroup.isShown()){
							Logger.debug("ad", "log app");
							MobclickAgent.onEvent(context, "USER_SEE_GAME");
						}
						break;
					default:
						break;
				}
			}
		}

		@Override
		public void onPageScrollStateChanged(int i) {

		}
	}
}
