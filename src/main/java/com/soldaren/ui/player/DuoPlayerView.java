/*
 * A full-screen player panel that mirrors and drives the shared PlayerService obtained through
 * PlayerManager. Clicks go through one onClick switch: transport buttons call the service
 * directly, while favourite uses DataManager and the other actions pass the current ring to a
 * listener the host registers. The service reports back through the mode, ring and state
 * callbacks, which refresh icons, labels, the favourite state and the two pager fragments. A timer
 * runs only while state 2 is reported and refreshes the seek bar and elapsed time. The constructor
 * inflates the layout, binds views and then listeners, in that order, because every step after
 * inflation looks views up by id.
 */
package com.soldaren.ui.player;

import android.content.Context;
import android.os.Build;
import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.melnodex.duonewslib.image.ImageLoader;
import com.soldaren.base.bean.DDList;
import com.soldaren.base.bean.RingData;
import com.soldaren.player.PlayerService;
import com.soldaren.ringtone.R;
import com.soldaren.ui.mine.UserMainPageV2Activity;
import com.soldaren.util.DeviceUtils;
import com.soldaren.util.PermissionHelper;
import com.soldaren.util.PlayerManager;
import com.soldaren.util.StatisticsHelper;
import com.soldaren.util.widget.ToastUtils;
import com.soldaren.util.CarrierUtils;
import com.soldaren.util.cucc.CuccCailingManager;
import com.soldaren.ringtone.kernel.Logger;
import com.soldaren.core.data.DataManager;
import app.ring.user.FavoriteRingList;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements the three PlayerContract listener types, so its callbacks only fire once something
 * registers this view with the player side; nothing in this class registers itself.
 */
public class DuoPlayerView extends FrameLayout implements View.OnClickListener,
		PlayerContract.PlayModeListener,
		PlayerContract.RingChangeListener,
		PlayerContract.PlayStateListener {
	private static final String TAG = "DuoPlayerView";
	private final int collapseOffset;
	/**
	 * Created lazily by startProgressTimer and dropped to null on detach, so after a reattach a
	 * fresh timer is built.
	 */
	private RepeatingTimer mProgressTimer;
	public static final int TAB_AUDIO = 0;
	public static final int TAB_VIDEO = 1;
	/**
	 * Read once in the constructor and used by applyTopMargin to push the top bars below the
	 * status bar.
	 */
	private final int statusBarHeight;
	private SeekBar seekBar;
	ImageView smallCover;
	private TextView smallRingName;
	private TextView smallAuthor;
	private TextView currentDuration;
	private TextView totalDuration;
	private ImageView playTiming;
	private ImageView nextButton;
	private ImageView playPauseButton;
	private ImageView previousButton;
	private ImageView playModeButton;
	private ImageView addButton;
	private ImageView downloadButton;
	private ImageView favButton;
	private ImageView smallNextButton;
	private ImageView backButton;
	private ImageView userIcon;
	private ImageView smallPlayPauseButton;
	private TextView cailingButton;
	private TextView setButton;
	private TextView recordVideo;
	View ringButtonContainer;
	ViewPager viewPager;
	private RadioGroup viewPagerTab;
	private RadioButton ringtoneTabButton;
	private RadioButton videoTabButton;
	private PlayerVideoFragment videoFragment;
	private PlayerCoverFragment coverFragment;
	View simpleControllerContainer;
	View appBar;
	View bottomContainer;

	/**
	 * Restricts int arguments annotated with it to TAB_AUDIO or TAB_VIDEO, which are also the
	 * pager page indexes: 0 is the cover page and 1 the video page.
	 */
	@IntDef({TAB_AUDIO, TAB_VIDEO})
	@Retention(RetentionPolicy.SOURCE)
	public @interface PlayerAnnotation {

	}

	/**
	 * Every listener below is optional; each click handler checks for null and silently does
	 * nothing when no listener is set.
	 */
	private OnBackButtonClickListener backButtonListener;
	private OnShareButtonListener shareListener;
	private OnSimpleControllerListener simpleControllerListener;
	private OnPlayerContentChangeListener contentChangeListener;
	private OnDownloadClickListener downloadListener;
	private OnAdditionClickListener additionListener;
	private OnSetButtonClickListener setButtonListener;
	private OnCailingClickListener cailingListener;
	private OnRecordButtonListener recordListener;

	public DuoPlayerView(@NonNull Context context) {
		this(context, null);
	}

	public DuoPlayerView(@NonNull Context context, @Nullable AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * The other two constructors delegate here. Inflation must run before bindViews, because every
	 * findViewById call depends on it.
	 */
	public DuoPlayerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		LayoutInflater.from(context).inflate(R.layout.layout_duo_player_view, this);
		statusBarHeight = DeviceUtils.getStatusBarHeight(context);
		// Negative pixel value for 40 dp, for example -120 on a 3x density screen.
		collapseOffset = -DeviceUtils.dp2px(40.0F);

		bindViews();
		bindClickListeners();
	}

	private void playNext() {
		PlayerService service = getPlayerService();
		if (service != null) {
			service.playNext(false);
		}
	}

	/**
	 * Chooses the action from the service status code: 1 is ignored, 2 pauses, 3 resumes, 6
	 * replays the current list from the current index, and any other code calls play() with no
	 * arguments. With status 6 and a null current list, nothing happens.
	 */
	private void togglePlayPause() {
		PlayerService service = getPlayerService();
		if (service != null) {
			if (service.getStatus() == 1) {
				return;
			}
			// 如果已经在播放，则暂停播放
			if (service.getStatus() == 2) {
				service.pause();
			} else if (service.getStatus() == 3) {
				service.resume();
			} else if (service.getStatus() == 6) {
				// 获取当前播放的列表，重新播放
				DDList ddList = service.getCurrentList();
				int curPos = service.getCurrentIndex();
				if (ddList != null) {
					service.play(ddList, curPos);
				}
			} else {
				service.play();
			}
		}
	}

	private void playPrevious() {
		PlayerService service = getPlayerService();
		if (service != null) {
			service.playPrevious();
		}
	}

	/**
	 * Every button shares this view as its click listener, so adding a button means giving it an
	 * id and a case in onClick.
	 */
	private void bindClickListeners() {
		backButton.setOnClickListener(this);
		userIcon.setOnClickListener(this);
		simpleControllerContainer.setOnClickListener(this);
		favButton.setOnClickListener(this);
		downloadButton.setOnClickListener(this);
		addButton.setOnClickListener(this);
		cailingButton.setOnClickListener(this);
		setButton.setOnClickListener(this);
		recordVideo.setOnClickListener(this);
		playModeButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		previousButton.setOnClickListener(this);
		playPauseButton.setOnClickListener(this);
		playTiming.setOnClickListener(this);
		smallNextButton.setOnClickListener(this);
		smallPlayPauseButton.setOnClickListener(this);
		findViewById(R.id.shareButton).setOnClickListener(this);
		// Seeking happens only when the finger is lifted, so dragging does not flood the service
		// with seek calls.
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				PlayerService service = getPlayerService();
				if (service != null) {
					// Treats progress as a percentage of duration, so progress 25 with a duration
					// of 200000 gives 50000. A duration of 0 gives position 0.
					int seekPos = (int) (seekBar.getProgress() / 100f * service.getDuration());
					// Skips the seek when the product is negative, for example when the service
					// reports a negative duration.
					if (seekPos >= 0) {
						service.seekTo(seekPos);
						// Keeps the video page in step with the new position as well as the
						// service.
						if (videoFragment != null) {
							videoFragment.updatePlaybackProgress(seekPos);
						}
					}
				}
			}
		});
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		Logger.debug(TAG, "onAttachedToWindow: ");
	}

	/**
	 * Stops the timer and clears its queued callbacks before detaching, so updateProgress cannot
	 * run against a detached view.
	 */
	@Override
	protected void onDetachedFromWindow() {
		if (mProgressTimer != null) {
			mProgressTimer.stop();
			mProgressTimer.removeCallbacksAndMessages(null);
			mProgressTimer = null;
		}
		super.onDetachedFromWindow();

		Logger.debug(TAG, "onDetachedFromWindow: ");
	}

	/**
	 * Android calls this only when the view is inflated from XML. The cover height is posted so
	 * that bottomContainer has been laid out and getHeight returns its measured height instead of
	 * 0.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		bottomContainer.post(this::adjustCoverHeight);
	}

	/**
	 * Called on every state-2 report. The existing timer is reused and simply restarted with
	 * 1000L.
	 */
	private void startProgressTimer() {
		if (mProgressTimer == null) {
			mProgressTimer = new RepeatingTimer(this::updateProgress);
		}
		mProgressTimer.start(1000L);
	}

	private void stopProgressTimer() {
		if (mProgressTimer != null) {
			mProgressTimer.stop();
		}
	}

	/**
	 * Position is in milliseconds: 65400 shows as 01:05, and with a duration of 200000 the seek
	 * bar gets (int)(65400*100/200000) = 32.
	 */
	private void updateProgress() {
		PlayerService service = getPlayerService();
		if (service != null) {
			int curPosition = service.getCurrentPosition();
			currentDuration.setText(DateUtils.formatElapsedTime(curPosition / 1000));
			// Computed in double, so a duration of 0 gives infinity or NaN, which the int cast
			// turns into Integer.MAX_VALUE or 0.
			seekBar.setProgress((int) (curPosition * 100d / service.getDuration()));
		}
	}

	private PlayerService getPlayerService() {
		return PlayerManager.getInstance().getPlayerService();
	}

	/**
	 * The view's layout params must be MarginLayoutParams, or the cast throws ClassCastException.
	 */
	private void applyTopMargin(View view) {
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
		params.topMargin = statusBarHeight;
		view.setLayoutParams(params);
	}

	// 判断当前用户能否对该铃声设置彩铃
	private boolean isRingAccessible(RingData ringData) {
		// Each carrier check needs its own id field to be non-empty; a null cid or ctcid field
		// would throw NullPointerException here.
		if (!ringData.cid.equals("") && CarrierUtils.isCmcc()) {
			return true;
		}
		if (!ringData.ctcid.equals("") && CarrierUtils.isCtcc()) {
			return true;
		}
		// For isCucc with the service enabled, the answer rests only on cuvip being 2 and never
		// falls through to the final false.
		if (CarrierUtils.isCucc() && CuccCailingManager.getInstance().isServiceEnabled()) {
			return ringData.cuvip == 2;
		}
		return false;
	}

	/**
	 * The context must be an AppCompatActivity, because the fragments are attached through its
	 * support FragmentManager; any other context throws ClassCastException.
	 */
	private void initViewPager() {
		coverFragment = new PlayerCoverFragment();
		videoFragment = new PlayerVideoFragment();
		List<Fragment> fragmentList = new ArrayList<>();
		fragmentList.add(coverFragment);
		fragmentList.add(videoFragment);
		FragmentManager fragmentManager = ((AppCompatActivity) getContext()).getSupportFragmentManager();
		// Both fragments are created up front and the adapter returns these same instances, so the
		// fields stay valid for onRingChanged and the seek handler.
		viewPager.setAdapter(new PlayerPagerAdapter(fragmentList, fragmentManager));
		viewPager.setCurrentItem(TAB_AUDIO);
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// A pixel offset of 0 means the pager has settled on a page. During a drag the
				// ring controls fade with the offset: at offset 0.4 the icon alpha is
				// (int)(255*0.6) = 153 and the other views use 0.6.
				if (positionOffsetPixels == 0) {
					if (position == TAB_VIDEO) {
						userIcon.setVisibility(INVISIBLE);
						recordVideo.setVisibility(INVISIBLE);
						ringButtonContainer.setVisibility(INVISIBLE);
					} else if (position == TAB_AUDIO) {
						userIcon.setVisibility(VISIBLE);
						recordVideo.setVisibility(VISIBLE);
						ringButtonContainer.setVisibility(VISIBLE);
						userIcon.setImageAlpha(255);
						recordVideo.setAlpha(1);
						ringButtonContainer.setAlpha(1);
					}
				} else {
					userIcon.setVisibility(VISIBLE);
					recordVideo.setVisibility(VISIBLE);
					ringButtonContainer.setVisibility(VISIBLE);
					userIcon.setImageAlpha((int) (255 * (1 - positionOffset)));
					recordVideo.setAlpha(1 - positionOffset);
					ringButtonContainer.setAlpha(1 - positionOffset);
				}
			}

			@Override
			public void onPageSelected(int position) {
				// Text size unit 2 is TypedValue.COMPLEX_UNIT_SP, so the selected tab is drawn at
				// 16sp and the other at 15sp.
				if (position == TAB_AUDIO) {
					ringtoneTabButton.setChecked(true);
					ringtoneTabButton.setTextSize(2, 16);
					videoTabButton.setTextSize(2, 15);
					// 非视频页面可息屏
					setKeepScreenOn(false);
				} else {
					videoTabButton.setChecked(true);
					ringtoneTabButton.setTextSize(2, 15);
					videoTabButton.setTextSize(2, 16);
					// 视频页面不可息屏
					setKeepScreenOn(true);
				}

				// The host learns of each page change as the page index, 0 or 1.
				if (contentChangeListener != null) {
					contentChangeListener.onContentChanged(position);
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		// Checking a tab moves the pager, and the page change checks the tab back. onTabChecked
		// compares against the current item so this round trip stops after one pass.
		viewPagerTab.setOnCheckedChangeListener((group, checkedId) -> {
			onTabChecked(group, checkedId);
		});
		// Playback that is already showing video opens straight on the video page, without a
		// scroll animation.
		PlayerService service = getPlayerService();
		// 如果正在显示视频，直接显示视频界面
		if (service != null && service.isVideoPlaying()) {
			viewPager.setCurrentItem(1, false);
		}
	}

	/**
	 * initViewPager runs before most views are bound. This works only because its pager callbacks
	 * reach those views later, after binding has finished.
	 */
	private void bindViews() {

		ringButtonContainer = findViewById(R.id.ringButtonContainer);
		viewPagerTab = findViewById(R.id.viewPagerTab);
		ringtoneTabButton = findViewById(R.id.ringtoneTab);
		videoTabButton = findViewById(R.id.videoTab);
		ringtoneTabButton.setTextSize(2, 16);
		videoTabButton.setTextSize(2, 15);
		viewPager = findViewById(R.id.testViewPager);
		initViewPager();
		cailingButton = findViewById(R.id.cailingButton);
		setButton = findViewById(R.id.setButton);
		recordVideo = findViewById(R.id.recordVideo);
		seekBar = findViewById(R.id.seekBar);
		totalDuration = findViewById(R.id.totalDuration);
		currentDuration = findViewById(R.id.currentDuration);
		smallAuthor = findViewById(R.id.smallAuthor);
		smallRingName = findViewById(R.id.smallRingName);
		playTiming = findViewById(R.id.playTiming);
		nextButton = findViewById(R.id.nextButton);
		playPauseButton = findViewById(R.id.playPauseButton);
		previousButton = findViewById(R.id.previousButton);
		playModeButton = findViewById(R.id.playMode);
		addButton = findViewById(com.soldaren.callshow.R.id.addButton);
		downloadButton = findViewById(R.id.downloadButton);
		favButton = findViewById(R.id.favButton);
		smallNextButton = findViewById(R.id.smallNextButton);
		backButton = findViewById(R.id.backButton);
		userIcon = findViewById(R.id.userIcon);
		smallPlayPauseButton = findViewById(R.id.smallPlayPauseButton);
		simpleControllerContainer = findViewById(R.id.simpleControllerContainer);
		appBar = findViewById(R.id.appBar);
		bottomContainer = findViewById(com.soldaren.callshow.R.id.bottomContainer);
		smallCover = findViewById(R.id.smallCover);

		// SDK_INT above KITKAT means API 20 and later; on older versions the bars keep their
		// layout margins.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
			applyTopMargin(appBar);
			applyTopMargin(simpleControllerContainer);
			applyTopMargin(findViewById(R.id.ringContainer));
		}
	}

	private void onTabChecked(RadioGroup group, int checkedId) {
		if (checkedId == R.id.ringtoneTab && viewPager.getCurrentItem() != TAB_AUDIO) {
			viewPager.setCurrentItem(TAB_AUDIO);
		} else if (checkedId == R.id.videoTab && viewPager.getCurrentItem() != TAB_VIDEO) {
			viewPager.setCurrentItem(TAB_VIDEO);
		}
	}

	/**
	 * Gives the cover page the height of the bottom controls, so its content can leave room for
	 * them.
	 */
	private void adjustCoverHeight() {
		coverFragment.setControllerSpaceHeight(bottomContainer.getHeight());
	}

	// 添加到视频、铃声列表中
	private void onAddClick() {
		// Needs the service, a current ring and a listener; if any is missing the click is
		// dropped. The list id is passed as fromId.
		PlayerService service = getPlayerService();
		if (service != null) {
			RingData ringData = service.getCurrentRing();
			if (ringData != null) {
				if (additionListener != null) {
					additionListener.onClick(ringData, service.getCurrentListId());
				}
			}
		}
	}

	private void onCailingClick() {
		PlayerService playerService = getPlayerService();
		if (playerService != null) {
			RingData ringData = playerService.getCurrentRing();
			if (ringData != null) {
				if (cailingListener != null) {
					cailingListener.onClick(ringData, playerService.getCurrentListId());
				}
			}
		}
	}

	/**
	 * Cycles one_circle to random to circle and back to one_circle. The button icon is changed
	 * only in onPlayModeChanged, not here.
	 */
	private void switchPlayMode() {
		PlayerService service = getPlayerService();
		if (service != null) {
			PlayerService.PlayMode playMode = service.getPlayMode();
			switch (playMode) {
				case one_circle:
					service.setPlayMode(PlayerService.PlayMode.random);
					break;
				case random:
					service.setPlayMode(PlayerService.PlayMode.circle);
					break;
				case circle:
					service.setPlayMode(PlayerService.PlayMode.one_circle);
					break;
				default:
					break;
			}
		}
	}

	private void onDownloadClick() {
		PlayerService service = getPlayerService();
		if (service != null) {
			RingData ringData = service.getCurrentRing();
			if (ringData != null) {
				if (downloadListener != null) {
					// The download button itself is passed as the progress view, so the listener
					// can show progress on it.
					downloadListener.onClick(ringData, downloadButton);
				}
			}
		}
	}

	/**
	 * Acts only when both a current ring and a current list exist. Removing a favourite takes
	 * effect at once, but adding one waits for the storage permission callback.
	 */
	private void toggleFavorite() {
		PlayerService service = getPlayerService();
		if (service != null) {
			RingData ringData = service.getCurrentRing();
			DDList DDList = service.getCurrentList();
			if (ringData != null && DDList != null) {
				// The list is fetched by the key "favorite_ring_list" and cast to
				// FavoriteRingList. Unlike onRingChanged, this path does not check it for null.
				FavoriteRingList favList = (FavoriteRingList) DataManager.getUserListMgr().getList("favorite_ring_list");
				// 如果已经是喜爱的铃声，则移除
				if (favList.contains(ringData)) {
					favList.removeRing(ringData);
					favButton.setImageResource(R.drawable.ic_duo_player_view_fav_normal);
				} else {
					// Only onGranted changes anything. On denial the ring stays unfavourited and
					// the icon keeps its normal state.
					PermissionHelper.requestStorage(getContext(), new PermissionHelper.PermissionCallback() {
						@Override
						public void onGranted() {
							// The statistics string built below reads, for example,
							// "&from=L1&listType=T&cucid=C&tuid=U", logged with the ring's rid and
							// action 0.
							DataManager.getUserListMgr().addRing(ringData, "favorite_ring_list");
							ToastUtils.show(R.string.add_favorite_suc, 0);
							favButton.setImageResource(R.drawable.ic_duo_player_view_fav);

							//添加统计
							final String extraData =
									"&from=" + DDList.getListId()
											+ "&listType=" + DDList.getListType()
											+ "&cucid=" + ringData.cucid
											+ "&tuid=" + ringData.uid;
							// 统计音乐收藏：rid: 音乐id, tuid: 发表音频的用户uid, cucid: 彩铃cucid, from：播放来源
							StatisticsHelper.logRingAction(ringData.rid, 0, extraData);
						}

						// Left empty; the denial text is supplied through getDeniedMessage.
						@Override
						public void onDenied() {
						}

						@Override
						public String getRationale() {
							return "收藏铃声需要使用存储权限，请您授予该权限";
						}

						@Override
						public String getDeniedMessage() {
							return "收藏失败，收藏铃声需要 [存储] 权限";
						}
					});

				}
			}
		}
	}

	private void setOnClick() {
		PlayerService service = getPlayerService();
		if (service != null) {
			RingData ringData = service.getCurrentRing();
			if (ringData != null) {
				if (setButtonListener != null) {
					setButtonListener.onClick(ringData, service.getCurrentListId());
				}
			}
		}
	}

	/**
	 * A new dialog is built on every click, with no reference kept here.
	 */
	private void showTimingDialog() {
		SleepTimerDialog dialog = new SleepTimerDialog(getContext());
		dialog.show();
	}

	/**
	 * Opens the profile of the uploader of the current ring, using ringData.uid, on its audio tab.
	 */
	private void openUserPage() {
		PlayerService service = getPlayerService();
		if (service != null) {
			RingData ringData = service.getCurrentRing();
			if (ringData != null) {
				UserMainPageV2Activity.startWithAudioTab(getContext(), ringData.uid);
			}
		}
	}

	@Override
	public void onClick(View v) {

		// Cases rely on the ids being compile-time constants. addButton and bottomContainer come
		// from the com.soldaren.callshow R class, not this package's R.
		switch (v.getId()) {
			case R.id.backButton:
				if (backButtonListener != null) {
					backButtonListener.onClick();
				}
				break;
			case R.id.simpleControllerContainer:
				if (simpleControllerListener != null) {
					simpleControllerListener.onClick();
				}
				break;
			case R.id.cailingButton:
				onCailingClick();
				break;
			case R.id.setButton:
				setOnClick();
				break;
			case R.id.playMode:
				switchPlayMode();
				break;
			case R.id.previousButton:
				playPrevious();
				break;
			// The full-size and small controller buttons share the same handlers.
			case R.id.nextButton:
			case R.id.smallNextButton:
				playNext();
				break;
			case R.id.playPauseButton:
			case R.id.smallPlayPauseButton:
				togglePlayPause();
				break;
			case R.id.playTiming:
				showTimingDialog();
				break;
			case R.id.userIcon:
				openUserPage();
				break;
			case R.id.shareButton:
				if (shareListener != null) {
					shareListener.onClick();
				}
				break;
			case R.id.favButton:
				toggleFavorite();
				break;
			case R.id.downloadButton:
				onDownloadClick();
				break;
			case com.soldaren.callshow.R.id.addButton:
				onAddClick();
				break;
			case R.id.recordVideo:
				if (recordListener != null) {
					recordListener.onClick();
				}
				break;

		}
	}

	public void setOnSimpleControllerListener(OnSimpleControllerListener simpleControllerListener) {
		this.simpleControllerListener = simpleControllerListener;
	}

	public void setOnShareButtonListener(OnShareButtonListener shareListener) {
		this.shareListener = shareListener;
	}

	public void setOnBackButtonClickListener(OnBackButtonClickListener backButtonListener) {
		this.backButtonListener = backButtonListener;
	}

	/**
	 * The new listener is told the current page at once, so it does not have to wait for the first
	 * page change.
	 */
	public void setOnPlayerContentChangeListener(OnPlayerContentChangeListener contentChangeListener) {
		this.contentChangeListener = contentChangeListener;
		if (contentChangeListener != null) {
			contentChangeListener.onContentChanged(viewPager.getCurrentItem());
		}
	}

	public void setOnDownloadClickListener(OnDownloadClickListener downloadListener) {
		this.downloadListener = downloadListener;
	}

	public void setOnAdditionClickListener(OnAdditionClickListener additionListener) {
		this.additionListener = additionListener;
	}

	public void setOnSetButtonClickListener(OnSetButtonClickListener setButtonListener) {
		this.setButtonListener = setButtonListener;
	}

	public void setOnCailingClickListener(OnCailingClickListener cailingListener) {
		this.cailingListener = cailingListener;
	}

	public void setOnRecordButtonListener(OnRecordButtonListener recordListener) {
		this.recordListener = recordListener;
	}

	/**
	 * Only updates the button icon; modes other than the three listed leave the icon as it was.
	 */
	@Override
	public void onPlayModeChanged(PlayerService.PlayMode playMode) {
		switch (playMode) {
			case one_circle:
				playModeButton.setImageResource(R.drawable.ic_duo_player_view_mode_one_circle);
				break;
			case random:
				playModeButton.setImageResource(R.drawable.ic_duo_player_view_mode_random);
				break;
			case circle:
				playModeButton.setImageResource(R.drawable.ic_duo_player_view_mode_circle);
				break;
			default:
				break;
		}
	}

	/**
	 * The seek bar is reset even for a null ring, and both fragments always receive the ring, null
	 * included.
	 */
	@Override
	public void onRingChanged(RingData ringData) {
		seekBar.setProgress(0);
		if (ringData != null) {
			smallRingName.setText(ringData.name);
			smallAuthor.setText(ringData.artist);

			// With no head image URL, a default avatar replaces the previous ring's uploader
			// image.
			if (!TextUtils.isEmpty(ringData.userHead)) {
				ImageLoader.load(getContext(), ringData.userHead, userIcon);
			} else {
				userIcon.setImageResource(R.drawable.icon_fans_def_head);
			}

			// 设置收藏按钮图标颜色不同
			FavoriteRingList favList = (FavoriteRingList) DataManager.getUserListMgr().getList("favorite_ring_list");
			// Here the favourite list may be null, and then the normal icon is shown.
			if (favList != null && favList.contains(ringData)) {
				favButton.setImageResource(R.drawable.ic_duo_player_view_fav);
			} else {
				favButton.setImageResource(R.drawable.ic_duo_player_view_fav_normal);
			}

			Logger.debug(TAG, "onPlayerRingChange: " + ringData.duration);
			// Duration is passed straight to formatElapsedTime as seconds, unlike the elapsed
			// label, which divides milliseconds by 1000: a duration of 95 shows 01:35.
			totalDuration.setText(DateUtils.formatElapsedTime(ringData.duration));

			// GONE rather than INVISIBLE, so the button also gives up its layout space when the
			// ring cannot be used for this.
			cailingButton.setVisibility(isRingAccessible(ringData) ? VISIBLE : GONE);
		}


		coverFragment.onRingChanged(ringData);
		videoFragment.onRingChanged(ringData);
	}

	public interface OnSimpleControllerListener {
		void onClick();
	}

	public interface OnShareButtonListener {
		void onClick();
	}

	public interface OnBackButtonClickListener {
		void onClick();
	}

	/**
	 * fromId is the service's current list id at the time of the click.
	 */
	public interface OnAdditionClickListener {
		void onClick(RingData ringData, String fromId);
	}

	public interface OnSetButtonClickListener {
		void onClick(RingData ringData, String fromId);
	}

	public interface OnCailingClickListener {
		void onClick(RingData ringData, String fromId);
	}

	/**
	 * progressView is the download button that was clicked.
	 */
	public interface OnDownloadClickListener {
		void onClick(RingData ringData, View progressView);
	}

	/**
	 * position is the pager page, TAB_AUDIO or TAB_VIDEO.
	 */
	public interface OnPlayerContentChangeListener {
		void onContentChanged(int position);
	}

	public interface OnRecordButtonListener {
		void onClick();
	}

	/**
	 * The fragment list is held as given and sized by it, so getCount is 2 for the cover and video
	 * pages.
	 */
	private static class PlayerPagerAdapter extends FragmentStatePagerAdapter {
		private final List<Fragment> fragments;

		public PlayerPagerAdapter(List<Fragment> fragments, FragmentManager fm) {
			super(fm);
			this.fragments = fragments;
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}
	}

	/**
	 * The video page receives every state code before the buttons are updated.
	 */
	@Override
	public void onPlayStateChanged(int playState) {
		if (videoFragment != null) {
			videoFragment.onPositionChanged(playState);

		}

		switch (playState) {
			// State 1 leaves both the icons and the timer as they are.
			case 1:
				break;
			case 2:
				// 播放中，显示暂停按钮
				playPauseButton.setImageResource(R.drawable.ic_duo_player_view_pause_btn);
				smallPlayPauseButton.setImageResource(R.drawable.ic_duo_player_view_simple_pause);

				startProgressTimer();
				break;
			// Every code other than 1 and 2 shows the play icons and stops the timer, so the seek
			// bar freezes at its last value.
			default:
				playPauseButton.setImageResource(R.drawable.ic_duo_player_view_play_btn);
				smallPlayPauseButton.setImageResource(R.drawable.ic_duo_player_view_simple_play);

				stopProgressTimer();
				break;
		}
	}
}
