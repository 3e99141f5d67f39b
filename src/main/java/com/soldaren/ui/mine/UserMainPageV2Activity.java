/*
 * Profile page for one user, built as three tab fragments (audio, video, sheet) in a ViewPager
 * under a collapsing app bar. onCreate requires a non-empty tuid extra and finishes otherwise. It
 * then builds the fragments, binds views and listeners, and announces itself on the single-task
 * observer channel so that any older instance of this page finishes. The video tab's edit mode
 * drives a bottom bar with cancel and delete buttons. The play controller is shown only on the
 * audio tab while the player service is playing, and lifecycle, window-focus and activity-result
 * callbacks are forwarded to helper objects.
 */
package com.soldaren.ui.mine;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aliyun.svideo.editor.R;
import com.melnodex.duonewslib.widget.swipeback.app.SwipeBackActivity;
import com.soldaren.player.PlayerService;
import com.soldaren.util.AdConfig;
import com.soldaren.util.DeviceUtils;
import com.soldaren.util.PlayerManager;
import com.umeng.umzid.pro.ActivityObserverCallback;
import com.umeng.umzid.pro.BaseObserver;
import com.soldaren.core.observer.ObserverCenter;
import com.soldaren.core.observer.ObserverType;
import com.soldaren.data.list.DataList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 个人主页
 */
public class UserMainPageV2Activity extends SwipeBackActivity implements UserListFragment.ListReadyListener {

	public static final int TAB_AUDIO = 0;
	public static final int TAB_VIDEO = 1;
	public static final int TAB_SHEET = 2;
	public static final String SELECT_INDEX_KEY = "extra_key_select_index";
	public static final String TUID_KEY = "extra_key_tuid";
	public static final String FANS_NUM_KEY = "extra_key_fansNum";
	public static final String FOLLOW_NUM_KEY = "extra_key_followNum";

	private String tuid;
	private List<Fragment> fragments;
	private List<String> titles;
	//上下文相关工具
	private MainPageLifecycle lifecycleHelper;
	//activity result 处理器
	private ActivityResultHandler resultHandler;
	private UserInfoView userInfoView;
	//状态栏高度
	private int statusBarHeight;

	private ViewPager viewPager;
	private AppBarLayout appBarLayout;
	private CollapsingToolbarLayout collapsingLayout;
	private Toolbar toolbar;
	private View floatAppBar;
	private View editBtnContain;
	private TextView cancelView;
	private TextView deleteView;
	private LinearLayout playControllerContain;

	private Animator editBarAnimator;

	private UserVideoFragment videoFragment;

	private UserVideoFragment.SelectionListener videoSelectionListener;

	private int selectIndex = TAB_AUDIO;

	private void showEditBar() {
		editBtnContain.setVisibility(View.VISIBLE);
		if (editBarAnimator == null) {
			// Built once and reused, the animator slides the bar up from 50dp below its place to 0
			// over 250 ms.
			editBarAnimator = ObjectAnimator.ofFloat(editBtnContain, "translationY", DeviceUtils.dp2px(50.0f), 0.0f);
			editBarAnimator.setDuration(250);
			editBarAnimator.addListener(new AnimatorListenerAdapter() {
				// When the animation is cancelled, as the page-scroll listener does, the bar is
				// left hidden rather than half-shown.
				@Override
				public void onAnimationCancel(Animator animation) {
					editBtnContain.setVisibility(View.GONE);
				}
			});
		}
		editBarAnimator.start();
	}

	private void setupFragments() {
		//初始化选项卡名字
		titles = Arrays.asList("音频", "视频", "铃单");
		// The title, fragment and TAB_ constant indexes must stay aligned: 0 is audio, 1 is video
		// and 2 is sheet.
		fragments = new ArrayList<>(3);
		//添加子fragment
		Bundle bundle = new Bundle();
		bundle.putString(UserListFragment.TUID_KEY, tuid);
		// Only the ad flag is passed, so the audio fragment falls back to server-config values for
		// the gap and start position.
		bundle.putBoolean(UserListFragment.AD_ENABLE_KEY, AdConfig.isFeedAdEnabled());
		fragments.add(UserRingFragment.newInstance(bundle));

		//视频
		videoFragment = UserVideoFragment.newInstance(tuid);
		videoSelectionListener = new UserVideoFragment.SelectionListener() {
			@Override
			public void onSelectionCountChanged(int size) {
				// The label shows the current selection count; for example, 3 selected items give
				// "删除(3)".
				deleteView.setText("删除(" + size + ")");
			}

			@Override
			public void onEditModeChanged(boolean edit) {
				if (edit) {
					showEditBar();
				} else {
					editBtnContain.setVisibility(View.GONE);
				}
			}
		};
		videoFragment.setSelectionListener(videoSelectionListener);
		fragments.add(videoFragment);

		fragments.add(UserRingSheetFragment.newInstance(tuid));
	}

	private void finishOtherMainPage(Activity activity) {
		if (activity instanceof UserMainPageV2Activity && activity != this) {
			finish();
		}
	}

	/**
	 * Every page instance receives each announcement, and a receiver finishes itself when the
	 * announcer is a different page instance. As a result only the newest page stays open.
	 */
	private BaseObserver singleTaskObserver = (ActivityObserverCallback) activity -> {
		finishOtherMainPage(activity);
	};

	private void setupListeners() {
		// verticalOffset is 0 when the header is fully expanded and grows more negative as it
		// collapses. The sum in the check is therefore the header height still visible below the
		// status bar.
		appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
			@Override
			public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
				//头部折叠到接近工具栏高度时渐显浮动标题栏
				if ((collapsingLayout.getHeight() - statusBarHeight + verticalOffset) <= toolbar.getHeight() * 2) {
					if (floatAppBar.getVisibility() == View.GONE) {
						floatAppBar.setVisibility(View.VISIBLE);
					}
					// Example with header 600, status bar 60 and toolbar 100: the visible height
					// is 540 plus the offset. The float bar appears at offset -340 with alpha 0,
					// reaches 0.5 at -390 and 1.0 at -440.
					float alpha = (toolbar.getHeight() * 2 - (collapsingLayout.getHeight() - statusBarHeight + verticalOffset)) / (toolbar.getHeight() * 1.0f);
					floatAppBar.setAlpha(alpha);
				} else {
					if (floatAppBar.getVisibility() == View.VISIBLE) {
						floatAppBar.setVisibility(View.GONE);
					}
				}
			}
		});
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
				// Any drag or settle hides the edit bar and cancels its animation. Once the pager
				// is idle, the bar comes back only if the page now showing is the video tab in
				// edit mode.
				if (state != ViewPager.SCROLL_STATE_IDLE) {
					editBtnContain.setVisibility(View.GONE);
					if (editBarAnimator != null) {
						editBarAnimator.cancel();
					}
				} else {
					int currentItem = viewPager.getCurrentItem();
					Fragment f = fragments.get(currentItem);
					if (f instanceof UserVideoFragment && ((UserVideoFragment) f).isEditMode()) {
						showEditBar();
					}
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				PlayerService service = PlayerManager.getInstance().getService();
				// The controller is changed only while playback is on. On the audio page its alpha
				// follows the swipe: halfway to the video tab (offset 0.5) it is 0.5. On later
				// pages it is hidden.
				if (service != null && service.isPlaying()) {
					if (position == TAB_AUDIO) {
						playControllerContain.setVisibility(View.VISIBLE);
						playControllerContain.setAlpha(1 - positionOffset);
					} else {
						playControllerContain.setVisibility(View.GONE);
					}
				}
			}

			@Override
			public void onPageSelected(int position) {
				PlayerService service = PlayerManager.getInstance().getService();
				if (service != null && service.isPlaying()) {
					playControllerContain.setVisibility(position == TAB_AUDIO ? View.VISIBLE : View.GONE);
				}
			}
		});

		cancelView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (videoFragment != null) {
					videoFragment.setEditMode(false);
				}
			}
		});

		deleteView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (videoFragment != null) {
					videoFragment.deleteSelected();
				}
			}
		});
	}

	/**
	 * Opens the page on tabIndex; the counts travel as extras together with the tuid.
	 */
	public static void start(@NonNull Context fromActivity, @NonNull String tuid, int tabIndex, int fansNum, int followNum) {
		Intent intent = new Intent(fromActivity, UserMainPageV2Activity.class);
		intent.putExtra(TUID_KEY, tuid);
		intent.putExtra(SELECT_INDEX_KEY, tabIndex);
		intent.putExtra(FANS_NUM_KEY, fansNum);
		intent.putExtra(FOLLOW_NUM_KEY, followNum);
		fromActivity.startActivity(intent);
	}

	/**
	 * 以音频选项卡打开个人主页
	 *
	 * @param fromActivity 发起activity
	 * @param tuid         用户id
	 */
	public static void startWithAudioTab(@NonNull Context fromActivity, @NonNull String tuid) {
		UserMainPageV2Activity.start(fromActivity, tuid, TAB_AUDIO, 0, 0);
	}

	public static void startWithSheetTab(@NonNull Context fromActivity, @NonNull String tuid) {
		UserMainPageV2Activity.start(fromActivity, tuid, TAB_SHEET, 0, 0);
	}

	public static void startWithVideoTab(@NonNull Context fromActivity, @NonNull String tuid) {
		UserMainPageV2Activity.start(fromActivity, tuid, TAB_VIDEO, 0, 0);
	}

	/** Another name of startWithAudioTab, used by the list adapters. */
	public static void start(@NonNull Context fromActivity, @NonNull String tuid) {
		startWithAudioTab(fromActivity, tuid);
	}

	private void initView() {
		editBtnContain = findViewById(com.soldaren.ringtone.R.id.editBtnContain);
		cancelView = findViewById(com.aliyun.svideo.record.R.id.cancel);
		deleteView = findViewById(com.soldaren.ringtone.R.id.delete);
		playControllerContain = findViewById(com.soldaren.ringtone.R.id.play_controller_contain);
		playControllerContain.setClickable(true);//防止透传点击

		toolbar = (Toolbar) findViewById(com.soldaren.ringtone.R.id.user_pager_tool_bar);
		collapsingLayout = findViewById(com.soldaren.ringtone.R.id.user_pager_collapsing_layout);
		floatAppBar = findViewById(com.soldaren.ringtone.R.id.user_pager_float_app_bar);

		appBarLayout = (AppBarLayout) findViewById(com.soldaren.ringtone.R.id.user_pager_app_bar_layout);
		viewPager = (ViewPager) findViewById(com.soldaren.ringtone.R.id.user_main_pager_vp);
		// With three pages, a limit of 3 keeps every tab fragment created instead of destroying
		// off-screen ones.
		viewPager.setOffscreenPageLimit(3);
		// The adapter reads fragments and titles, so setupFragments must run before initView.
		viewPager.setAdapter(new TabPagerAdapter(getSupportFragmentManager()));
		TabLayout tabs = (TabLayout) findViewById(com.soldaren.ringtone.R.id.user_main_pager_tab);
		// Below Lollipop, statusBarHeight stays 0 in the offset calculation.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			statusBarHeight = DeviceUtils.getStatusBarHeight(this);
		}

		tabs.setupWithViewPager(viewPager);
		viewPager.setCurrentItem(selectIndex);
	}

	@Override
	public void finish() {
		super.finish();
		// Paired with onCreate, so the page opens and closes with no transition animation.
		overridePendingTransition(0, 0);
	}

	@Override
	public void onListReady(DataList list) {
		// Called by the audio fragment when it builds its list. lifecycleHelper is null if
		// onCreate finished early.
		if (lifecycleHelper != null) {
			lifecycleHelper.setList(list);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both the handler and the user info view receive every result; each is null if onCreate
		// finished early.
		if (resultHandler != null) {
			resultHandler.onActivityResult(requestCode, resultCode, data);
		}
		if (userInfoView != null) {
			userInfoView.handleActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * 主页的 ViewPager 选项卡适配器
	 */
	private class TabPagerAdapter extends FragmentStatePagerAdapter {

		TabPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		@Nullable
		@Override
		public CharSequence getPageTitle(int position) {
			return titles.get(position);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// After state restore, the FragmentManager can return a restored fragment instead of
			// the one in the list. The list slot is therefore replaced, and the selection listener
			// is reattached so edit-mode callbacks still reach this page.
			Fragment f = (Fragment) super.instantiateItem(container, position);
			fragments.set(position, f);
			if (f instanceof UserVideoFragment) {
				videoFragment = (UserVideoFragment) f;
				videoFragment.setSelectionListener(videoSelectionListener);
			}
			return f;
		}
	}

	@Override
	public void onBackPressed() {
		//视频选项卡处于编辑模式时，先退出编辑模式
		if (viewPager == null) {
			// viewPager is null when onCreate finished before initView.
			super.onBackPressed();
			return;
		}
		int currentItem = viewPager.getCurrentItem();
		// While the current page is the video tab in edit mode, back only leaves edit mode;
		// otherwise the page closes.
		if (fragments != null && fragments.size() > 0 && currentItem < fragments.size()) {
			Fragment fragment = fragments.get(currentItem);
			if (fragment instanceof UserVideoFragment) {
				UserVideoFragment videoFragment = (UserVideoFragment) fragment;
				if (videoFragment.isEditMode()) {
					((UserVideoFragment) fragments.get(currentItem)).setEditMode(false);
					return;
				}
			}
		}
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Called before super.onCreate so that no enter transition runs.
		overridePendingTransition(0, 0);
		super.onCreate(savedInstanceState);
		setContentView(com.soldaren.ringtone.R.layout.activity_user_main_page_v2);
		//设置状态栏模式
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
				!DeviceUtils.isDarkMode(this)) {
			// Dark status-bar icons are set on Marshmallow and later, unless the device is in dark
			// mode.
			getWindow().getDecorView().setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
		}
		Intent intent = getIntent();
		// Without an intent or tuid the page closes before any helper, fragment or view is set,
		// which is why later callbacks null-check them.
		if (intent == null) {
			finish();
			return;
		}
		tuid = intent.getStringExtra(TUID_KEY);
		if (TextUtils.isEmpty(tuid)) {
			finish();
			return;
		}
		//获取所选 tab 下标
		selectIndex = intent.getIntExtra(SELECT_INDEX_KEY, TAB_AUDIO);
		resultHandler = new ActivityResultHandler(this);

		//获取帮助类
		lifecycleHelper = new MainPageLifecycle(this);
		lifecycleHelper.onCreate();

		// Order matters: the fragments come before initView because the pager adapter reads them,
		// and the views come before UserInfoView and setupListeners.
		setupFragments();

		initView();
		userInfoView = new UserInfoView(this);

		setupListeners();

		//非音频选项卡不显示播放控制View
		if (selectIndex == TAB_VIDEO || selectIndex == TAB_SHEET) {
			// The page listener is added after the initial setCurrentItem, so no page callback
			// handles the first tab. The controller is hidden here instead for the video and sheet
			// tabs.
			playControllerContain.setVisibility(View.GONE);
		}

		// Registering before notifying means this instance receives its own announcement, which
		// finishOtherMainPage ignores because activity is this, while older instances finish.
		ObserverCenter.getInstance().addObserver(ObserverType.OBSERVER_ACTIVITY_SINGLE_TASK,singleTaskObserver);
		ObserverCenter.getInstance().notifyObservers(ObserverType.OBSERVER_ACTIVITY_SINGLE_TASK, new ObserverCenter.ObserverCallback<ActivityObserverCallback>() {
			@Override
			public void call() {
				observer.onActivityCreated(UserMainPageV2Activity.this);
			}
		});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters so that this page no longer reacts to later announcements.
		ObserverCenter.getInstance().removeObserver(ObserverType.OBSERVER_ACTIVITY_SINGLE_TASK, singleTaskObserver);
		if (lifecycleHelper != null) {
			lifecycleHelper.onDestroy();
		}
	}

	@Override
	protected void onPause() {
		if (lifecycleHelper != null) {
			// The helper pauses before super.onPause, and in onResume it resumes before
			// super.onResume.
			lifecycleHelper.onPause();
		}
		super.onPause();

	}

	@Override
	protected void onResume() {
		if (lifecycleHelper != null) {
			lifecycleHelper.onResume();
		}
		super.onResume();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (lifecycleHelper != null) {
			lifecycleHelper.onWindowFocusChanged(hasFocus);
		}
	}

}
