/*
 * Runs the full-screen player page: a slide-out drawer holding a player view above a nested,
 * tab-switched pager of playlist, lyric and comment fragments. onCreate reads the target tab from
 * the intent, then builds the views, pager, listeners and the PlayerContract controller. It then
 * registers on the single-task observer channel and announces itself there, so any other open
 * instance finishes. Ring changes arrive through onRingChanged, which picks a cover URL for
 * CoverLoader; onCoverLoaded then sets the small cover and animates the drawer and nested-layout
 * background toward the result's color. Colors requested before the drawer reports it is shown
 * wait in pendingBgColor, and video playback skips cover coloring.
 */
package com.soldaren.ui.player;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;

import com.melnodex.duonewslib.widget.swipeback.app.SwipeBackActivity;
import com.soldaren.base.bean.RingData;
import com.soldaren.base.bean.UserInfo;
import com.soldaren.core.data.DataManager;
import com.soldaren.player.PlayerService;
import com.soldaren.ringtone.R;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.ui.sheet.FavoriteSheetDialog;
import com.soldaren.ui.user.UserLoginActivity;
import com.soldaren.ui.video.SameRingVideoActivity;
import com.soldaren.util.cmcc.CmccVipActivity;
import com.soldaren.util.cmcc.CmccChecker;
import com.soldaren.util.cmcc.CmccRingManager;
import com.soldaren.util.PlayerManager;
import com.soldaren.util.RingDownloadManager;
import com.soldaren.util.DownloadRewardManager;
import com.soldaren.util.PrefsUtils;
import com.soldaren.util.CallShowSetter;
import com.soldaren.util.RingTransfer;
import com.soldaren.util.widget.CustomTextureView;
import com.soldaren.util.widget.SlideDrawerLayout;
import com.soldaren.util.widget.DownloadConfirmDialog;
import com.soldaren.util.widget.ToastUtils;
import com.soldaren.util.DeviceUtils;
import com.soldaren.util.StatisticsHelper;
import com.soldaren.util.CarrierUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.umzid.pro.BaseObserver;
import com.soldaren.core.observer.ObserverType;
import com.soldaren.core.observer.ObserverCenter;
import com.umeng.umzid.pro.oi0;
import com.umeng.umzid.pro.ActivityObserverCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives fragment scroll-top reports, ring and play-mode changes from the controller, and cover
 * load results; each callback feeds the shared view and color state below.
 */
public class DuoPlayerActivity extends SwipeBackActivity implements NestedFragment.ScrollTopListener, PlayerContract.PlayModeListener, CoverLoader.CoverListener {
    /**
     * Intent key for one of the TARGET_ values; read only in onCreate, defaulting to
     * TARGET_DEFAULT when absent.
     */
    private static final String EXTRA_TARGET = "extra_target";
    //------------------------START OPEN METHOD---------------------------------------------------
    public static final int TARGET_DEFAULT = 0;
    /**
     * Non-default targets open the pager on page 1 (lyric) or page 2 (comment) and pass false to
     * setInitExpand; see selectInitialTab.
     */
    public static final int TARGET_LYRIC = 1;
    public static final int TARGET_COMMENT = 2;

    /**
     * Opens on the playlist page.
     */
    public static void start(Context context) {
        startWithTarget(context, TARGET_DEFAULT);
    }

    /**
     * A null context is ignored. onNewIntent never rereads the target, so an instance that is
     * already running keeps its current tab.
     */
    public static void startWithTarget(Context context, int target) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, DuoPlayerActivity.class);
        intent.putExtra(EXTRA_TARGET, target);
        context.startActivity(intent);
    }

    //-------------------------END OPEN METHOD----------------------------------------------------

    //--------------------------------------UI------------------------------------------
    private ViewPager viewPager;
    private TabLayout tabLayout;

    private SlideDrawerLayout slideDrawerLayout;
    private NestedLinearLayout nestedLayout;
    private DuoPlayerView playerView;
    /**
     * Indexed by pager position in getPageTitle, so it must stay in step with the three fragments
     * added in initViewPager.
     */
    private final String[] tabTitles = {"播放列表", "歌词", "评论"};

    /**
     * Order is fixed by initViewPager: 0 playlist, 1 lyric, 2 comment; updateCommentTab and
     * refreshComments hard-code index 2.
     */
    private List<NestedFragment> fragments = new ArrayList<>(3);
    /**
     * One-shot flag read by the tab listener: while false, the next tab selection skips
     * setNested(false) and then resets the flag to true. selectPlaylistTab clears it so its
     * programmatic switch leaves the nested state alone.
     */
    private boolean allowNested = true;

    private int targetTab = TARGET_DEFAULT;

    //--------------------------------------LOGIC---------------------------------------------
    private boolean expandedOnStart = false;
    private PlayerContract controller;
    private FavoriteSheetDialog addToSheetDialog;
    private RingData currentRing;
    private RingData pendingRing;
    /**
     * Set true in the drawer's onShown and false in finish; while false, animateBackgroundColor
     * only records the color in pendingBgColor.
     */
    private boolean slidingOut;
    private CoverLoader coverLoader;
    private CailingSetHelper cailingHelper;
    /**
     * Color the background has committed to; animations interpolate from it, and only the end and
     * cancel handlers move it to the target.
     */
    private int currentBgColor;
    /**
     * Latest color requested before the drawer was shown; onShown replays it.
     */
    private int pendingBgColor;

    /**
     * Latest background animation; onRingChanged cancels it when running, and the cancel handler
     * still commits that animation's target.
     */
    private ValueAnimator colorAnimator;
    private CustomTextureView textureView;
    private FrameLayout.LayoutParams textureParams;

    /**
     * Interpolates each ARGB channel linearly and truncates toward zero. Example: fraction 0.5
     * from 0xFF000000 to 0xFF0000FF gives blue 0 + 0.5 * 255 = 127.5, truncated to 127, with alpha
     * kept at 255, so the result is 0xFF00007F.
     */
    private TypeEvaluator<Integer> argbEvaluator = (fraction, startValue, endValue) -> {
        int startA = Color.alpha(startValue);
        int startR = Color.red(startValue);
        int startG = Color.green(startValue);
        int startB = Color.blue(startValue);

        int endA = Color.alpha(endValue);
        int endR = Color.red(endValue);
        int endG = Color.green(endValue);
        int endB = Color.blue(endValue);

        return Color.argb((int) (startA + fraction * (endA - startA)),
                (int) (startR + fraction * (endR - startR)),
                (int) (startG + fraction * (endG - startG)),
                (int) (startB + fraction * (endB - startB)));
    };
    /**
     * The announcement sent from onCreate can reach this same observer, so finishIfOtherPlayer
     * checks identity to keep the announcing instance open.
     */
    private BaseObserver activityObserver = (ActivityObserverCallback) activity -> finishIfOtherPlayer(activity);

    //-----------------------------------------LOGIC------------------------------------------------
    private void animateBackgroundColor(int newColor) {
        //滑动隐藏动画已开启，不是最前台Activity，等待界面显示后再刷新背景色
        if (!slidingOut) {
            // Only the most recent request is kept; earlier deferred colors are overwritten.
            pendingBgColor = newColor;
            return;
        }
        if (currentBgColor == newColor) {
            return;
        }

        // Requires the nested layout's background to be a LayerDrawable whose R.id.background
        // layer is a GradientDrawable; any other drawable type makes these casts throw.
        LayerDrawable layerDrawable = (LayerDrawable) nestedLayout.getBackground();
        final GradientDrawable background = (GradientDrawable) layerDrawable.findDrawableByLayerId(R.id.background);
        // Runs a 0..1 fraction for 500 ms, mapping each frame to a color in updateBackgroundFrame.
        // The start color stays fixed at currentBgColor until end or cancel commits newColor.
        colorAnimator = ValueAnimator.ofFloat(0, 1.0f);
        colorAnimator.setDuration(500).addUpdateListener(animation -> {
            updateBackgroundFrame(newColor, background, animation);
        });

        colorAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        colorAnimator.addListener(new AnimatorListenerAdapter() {
            // Cancel and end both commit the target. ValueAnimator.cancel also calls
            // onAnimationEnd, so a cancelled transition applies the same final color twice and
            // then snaps to it rather than stopping midway.
            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                currentBgColor = newColor;
                slideDrawerLayout.setBackgroundColor(newColor);
                background.setColor(newColor);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                currentBgColor = newColor;
                slideDrawerLayout.setBackgroundColor(newColor);
                background.setColor(newColor);
            }
        });
        colorAnimator.start();
    }

    /**
     * Creates the helper on first use and reuses it afterwards.
     */
    private void showCailingDialog(RingData data, String src) {
        if (cailingHelper == null) {
            cailingHelper = new CailingSetHelper(this);
        }
        cailingHelper.setCailing(data, src);
    }

    /**
     * Reads the views and the fragments list, so it must run after findViews and initViewPager.
     */
    private void initListeners() {
        playerView.setOnBackButtonClickListener(() -> collapseDrawer());
        playerView.setOnDownloadClickListener((data, view) -> {
            downloadRing(data, view);
        });
        playerView.setOnAdditionClickListener(((data, from) -> showAddToSheet(data, from)));
        playerView.setOnSetButtonClickListener(this::setAsRing);
        playerView.setOnCailingClickListener((data, from) -> showCailingDialog(data, from));
        playerView.setOnShareButtonListener(() -> shareRing());
        playerView.setOnRecordButtonListener(() -> openSameRingVideo());
        // Mode 0 from the player view enables drawer interception; any other value disables it.
        playerView.setOnPlayerContentChangeListener((enable) -> updateSlideEnable(enable));
        playerView.setOnSimpleControllerListener(() -> expandNested());

        // Selecting or reselecting a tab calls setNested(false) unless a programmatic switch
        // cleared allowNested; either way the flag is restored for the next tap.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                if (allowNested) {
                    nestedLayout.setNested(false);
                }
                allowNested = true;
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (allowNested) {
                    nestedLayout.setNested(false);
                }
                allowNested = true;
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }
        });

        // Every fragment is told about expand and collapse changes before the activity's own
        // listener is added.
        for (NestedFragment fragment : fragments) {
            nestedLayout.addExpandStateListener(fragment);
        }
        nestedLayout.addExpandStateListener((expand) -> onNestedStateChanged(expand));
        //嵌套滑动时通知评论页
        nestedLayout.setOnNestedListener((offset) -> onNestedScroll(offset));

        // onHidden finishes the activity, so hiding the drawer (back button, back press) is how
        // this page closes.
        slideDrawerLayout.setSlideOutListener(new SlideDrawerLayout.OnSlideOutListener() {
            @Override
            public void onHidden() {
                finish();
            }

            @Override
            public void onShown() {
                // From here on, color changes animate at once instead of being deferred.
                slidingOut = true;
                PlayerService service = PlayerManager.getInstance().getPlayerService();
                //播放视频时不刷新背景色
                if (service != null && service.isVideoPlaying()) {
                    return;
                }
                // Replays the color recorded while hidden; on first show that is the default theme
                // color set in onCreate.
                animateBackgroundColor(pendingBgColor);
            }
        });
    }

    /**
     * Used during video playback: sets the drawer to the black background at once, with no
     * animation, and sets the inner layer to a fixed gray.
     */
    private void resetBackgroundColor() {
        int bgColor = ContextCompat.getColor(this, R.color.bkg_black);

        // Already black means an early return, and the inner layer keeps its current color.
        if (currentBgColor == bgColor) {
            return;
        }

        LayerDrawable layerDrawable = (LayerDrawable) nestedLayout.getBackground();
        final GradientDrawable background = (GradientDrawable) layerDrawable.findDrawableByLayerId(R.id.background);

        // Committing here makes a later animation start from black.
        currentBgColor = bgColor;
        slideDrawerLayout.setBackgroundColor(currentBgColor);
        background.setColor(Color.parseColor("#7D7D7D"));
    }

    /**
     * Shares as a video while the service reports video playback, otherwise as a ring. The page
     * key is the service's list id, or empty with no service, and nothing is shared without a
     * current ring.
     */
    private void shareRing() {
        PlayerService service = PlayerManager.getInstance().getPlayerService();
        String pageKey = "";
        boolean playing = false;
        if (service != null) {
            pageKey = service.getListId();
            playing = service.isVideoPlaying();
        }
        if (currentRing != null) {
            if (playing) {
                RingTransfer.getInstance().shareVideo(this, currentRing, pageKey);
            } else {
                RingTransfer.getInstance().shareRing(this, currentRing, pageKey);
            }
        }
    }


    /**
     * Chooses among three paths. A ring with no cid, or a failed carrier check, downloads
     * directly; a null ring also goes there and is then skipped. Otherwise the high-quality
     * download runs at once only when both oi0.h() checks pass and download_vip_ring_only equals
     * 1. In every other case a confirm dialog anchored at sourceView offers a plain download or a
     * VIP check.
     */
    private void downloadRing(RingData ring, final View sourceView) {

        if (ring == null || TextUtils.isEmpty(ring.cid) || !CarrierUtils.isCmcc()) {
            downloadRingDirect(ring);
            return;
        }

        // Defaults to 0 when unset, which sends CMCC users to the confirm dialog.
        int vipRingDownload = PrefsUtils.getInt(this, "download_vip_ring_only", 0);

        if (oi0.h().y() && oi0.h().i0() && vipRingDownload == 1) { // 已经登录并且是VIP用户
            downloadHqRing(ring);
            return;
        }

        DownloadConfirmDialog dialog = new DownloadConfirmDialog(this, new DownloadConfirmDialog.Callback() {
            @Override
            public void onConfirm() {
                downloadRingDirect(ring);
            }

            @Override
            public void onCheckVip() {
                UserInfo userInfo = oi0.h().A();
                if (!oi0.h().y() || userInfo == null || TextUtils.isEmpty(userInfo.getPhoneNum())) { // 未登录，登录未绑定手机号
                    Intent intent = new Intent(DuoPlayerActivity.this, UserLoginActivity.class);
                    // Extra sent only from this path; the plain login from showAddToSheet omits
                    // it.
                    intent.putExtra("extra_phone_only", true);
                    startActivity(intent);
                } else { // 已登录绑定手机号
                    // Logged-in users with a phone number proceed only when CmccChecker accepts
                    // them: VIPs get the high-quality download, and others are sent to
                    // CmccVipActivity.
                    if (CmccChecker.isCmccUser()) {
                        if (oi0.h().i0()) { // 判断VIP
                            downloadHqRing(ring);
                        } else { // 非VIP 显示打开VIP的dialog
                            CmccVipActivity.launchWithType(DuoPlayerActivity.this, true,
                                    2, "download");
                        }
                    } else {
                        ToastUtils.show("目前仅移动运营商支持");
                    }
                }
            }
        });
        dialog.show(sourceView);
    }

    /**
     * Queues ring.copy() rather than the player's instance. Only a successful add counts toward
     * the download limit, while the click event and statistics are logged whether or not the add
     * succeeded.
     */
    private void downloadRingDirect(RingData ring) {
        // 超过下载限制时不允许下载
        if (DownloadRewardManager.getInstance().checkRewardBeforeDownload(this)) {
            return;
        }

        if (ring != null) {
            RingData r = ring.copy();
            boolean success = RingDownloadManager.getInstance(RingDDApp.getContext()).addDownload(this, r);
            if (!success) {
                ToastUtils.show("下载失败");
            } else {
                ToastUtils.show("已添加到我的下载");
                DownloadRewardManager.getInstance().countDownload();
            }
            MobclickAgent.onEvent(RingDDApp.getContext(), "click_play_controller_download");
            PlayerService service = PlayerManager.getInstance().getPlayerService();
            String pageKey = service != null ? service.getListId() : "";
            // Example: list id "hot", cucid "c1" and uid "u9" give "&from=hot&cucid=c1&tuid=u9";
            // with no service the value starts "&from=&cucid=".
            String params = "&from=" + pageKey +
                    "&cucid=" + r.cucid + "&tuid=" + r.uid;
            StatisticsHelper.logRingAction(r.rid, 21, params);
        }
    }

    /**
     * The toast shows immediately, whatever the outcome; two true flags and a null callback are
     * passed on.
     */
    private void downloadHqRing(@NonNull RingData data) {
        ToastUtils.show("开始下载高品质铃声");
        CmccRingManager.getInstance().download(this, data, true, true,
                null);
    }


    /**
     * Must run after initViewPager, because ViewPager ignores setCurrentItem while it has no
     * adapter pages. With smooth scrolling off, the pager jumps straight to the page, and any
     * unknown target falls back to the playlist.
     */
    private void selectInitialTab() {
        // 根据启动参数选择初始tab
        if (targetTab == TARGET_COMMENT) {
            viewPager.setCurrentItem(2, false);
            nestedLayout.setInitExpand(false);
        } else if (targetTab == TARGET_LYRIC) {
            viewPager.setCurrentItem(1, false);
            nestedLayout.setInitExpand(false);
        } else {
            viewPager.setCurrentItem(0, false);
        }
    }

    /**
     * Only hides the comment fragment's keyboard; the size and type checks make this a no-op
     * unless index 2 holds a CommentFragment.
     */
    private void refreshComments() {
        if (fragments != null && fragments.size() > 2) {
            NestedFragment fragment = fragments.get(2);
            if (fragment instanceof CommentFragment) {
                ((CommentFragment) fragment).hideKeyboard();
            }
        }
    }

    //--------------------------------------LIFECYCLE-----------------------------------------

    private void initController() {
        // Registers both the activity and the player view for play-mode changes and binds the
        // player view for progress and controls; playerView must already exist, and onDestroy
        // releases the controller.
        controller = new PlayerContract();
        controller.init();
        controller.addPlayModeListener(this);
        controller.addPlayModeListener(playerView);
        controller.bindProgressView(playerView);
        controller.bindControlView(playerView);
    }

    /**
     * The texture view is kept so onRingChanged can apply each ring's aspect during video
     * playback.
     */
    private void initTextureView() {
        textureView = new CustomTextureView(this);
        textureParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        textureParams.gravity = Gravity.CENTER;
    }

    /**
     * An offscreen limit of 3 keeps all three pages alive, so fragment state survives tab
     * switches. The drawer is shown at once with interception on; its onShown later sets
     * slidingOut.
     */
    private void findViews() {
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.setOffscreenPageLimit(3);
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        tabLayout.setupWithViewPager(viewPager);
        nestedLayout = (NestedLinearLayout) findViewById(R.id.nestedLinearLayout);
        playerView = (DuoPlayerView) findViewById(R.id.duoPlayerView);
        slideDrawerLayout = (SlideDrawerLayout) findViewById(R.id.coordinatorLayout);
        slideDrawerLayout.setInterceptEnabled(true);
        slideDrawerLayout.show();
    }

    /**
     * Closes this instance when a different DuoPlayerActivity announces itself, so the newest
     * player page is the one left open.
     */
    private void finishIfOtherPlayer(Activity activity) {
        if (activity instanceof DuoPlayerActivity && activity != this) {
            finish();
        }
    }

    /**
     * Reads currentRing when the posted call runs, so a ring changed before then loads the newer
     * ring's ringCover.
     */
    private void reloadCover() {
        coverLoader.load(currentRing.ringCover,
                playerView.smallCover.getWidth(), playerView.smallCover.getHeight(),
                DeviceUtils.dip2px(5.0f));
    }

    /**
     * Deferred form of the direct load in onRingChanged; by the time the posted call runs the
     * cover view has been laid out and reports its size. The last argument is 5dp converted to
     * pixels.
     */
    private void loadCover(String url) {
        coverLoader.load(url,
                playerView.smallCover.getWidth(), playerView.smallCover.getHeight(),
                DeviceUtils.dip2px(5.0f));
    }

    /**
     * Blends from currentBgColor to newColor by the interpolated fraction. Example: fraction 0.25
     * from 0xFF000000 to 0xFFFFFFFF gives 0.25 * 255 = 63.75, truncated to 63 in each color
     * channel, so 0xFF3F3F3F.
     */
    private void updateBackgroundFrame(int newColor, GradientDrawable background, ValueAnimator animation) {
        Integer curColor = argbEvaluator.evaluate(animation.getAnimatedFraction(),
                currentBgColor, newColor);
        slideDrawerLayout.setBackgroundColor(curColor);
        background.setColor(curColor);
    }

    private void collapseDrawer() {
        slideDrawerLayout.hide();
    }

    /**
     * Clears first, so a repeat call never appends duplicates. On each page change, nested
     * scrolling is enabled only if the newly selected page is scrolled to its top.
     */
    private void initViewPager() {
        fragments.clear();
        fragments.add(new PlayListFragment().setScrollTopListener(this));
        fragments.add(new LyricFragment().setScrollTopListener(this));
        fragments.add(new CommentFragment().setScrollTopListener(this));
        viewPager.setAdapter(new TabPagerAdapter(getSupportFragmentManager()));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                boolean scrollTop = fragments.get(position).isAtTop();
                nestedLayout.setNestedScrollEnable(scrollTop);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Mode 0 lets the drawer intercept touches; any other mode hands them to the player content.
     */
    private void updateSlideEnable(int mode) {
        slideDrawerLayout.setInterceptEnabled(mode == 0);
    }

    private void expandNested() {
        nestedLayout.setNested(true);
    }

    /**
     * Refreshes the comment count with curVisible true and allows drawer sliding only while
     * expanded. On collapse it returns to the playlist page when expandedOnStart is set.
     */
    private void onNestedStateChanged(boolean expand) {
        updateCommentTab(currentRing, true);
        slideDrawerLayout.setSlideEnable(expand);

        if (!expand && expandedOnStart) {
            selectPlaylistTab();
        }
    }

    /**
     * The offset is ignored; any nested scroll hides the comment keyboard.
     */
    private void onNestedScroll(float offset) {
        refreshComments();
    }

    /**
     * Page key is the service's list id or empty; nothing opens without a current ring.
     */
    private void openSameRingVideo() {
        String pageKey = "";
        PlayerService service = PlayerManager.getInstance().getPlayerService();
        if (service != null) {
            pageKey = service.getListId();
        }
        if (currentRing != null) {
            SameRingVideoActivity.start3(this, currentRing, pageKey);
        }
    }

    /**
     * Clears allowNested only when the page actually changes. Reselecting the shown page fires no
     * tab selection, so nothing would reset the flag, and the user's next tap would skip
     * setNested(false).
     */
    private void selectPlaylistTab() {
        if (viewPager.getCurrentItem() != 0) {
            allowNested = false;
        }
        viewPager.setCurrentItem(0, false);
    }

    /**
     * Logged-out users go to login instead. The dialog is built once with the first from value and
     * reused, so later calls keep that original source.
     */
    private void showAddToSheet(RingData data, String from) {
        if (DataManager.getInstance().isLogin()) {
            if (addToSheetDialog == null) {
                addToSheetDialog = new FavoriteSheetDialog(this, false, from);
            }
            addToSheetDialog.setRing(data).show();
        } else {
            startActivity(new Intent(this, UserLoginActivity.class));
        }
    }

    /**
     * Sets the label to 评论(n) unless all three hold: curVisible is true, the nested layout is
     * expanded, and the comment page is visible. Example: with 12 comments and the layout
     * collapsed, the tab reads 评论(12); while expanded on the visible comment page the label is
     * left unchanged.
     */
    public void updateCommentTab(RingData data, boolean curVisible) {
        if (data == null) {
            return;
        }

        TabLayout.Tab commentTab = tabLayout.getTabAt(2);

        if (commentTab == null) {
            return;
        }

        // 当在播放页展开，滑动至评论Fragment过程中，不更新评论个数
        if (!curVisible
                || !nestedLayout.isExpanded()
                || !fragments.get(2).isPageVisible()) {
            commentTab.setText("评论(" + data.commentNum + ")");
        }
    }

    /**
     * Always passes false as the last argument to CallShowSetter.
     */
    public void setAsRing(RingData ring, String from) {
        CallShowSetter.setRing(this, ring, from, false);
    }

    public PlayerContract getController() {
        return controller;
    }

    //---------------------------------------LIFECYCLE------------------------------------------------

    @Override
    public void finish() {
        // Clearing the flag first means colors arriving during teardown are only stored. The zero
        // transition matches the one in onCreate, so the drawer's slide is the only visible
        // motion.
        slidingOut = false;
        super.finish();
        overridePendingTransition(0, 0);
    }

    //----------------------------------------CALLBACK_LISTENER---------------------------------------
    @Override
    public void onScrollTopChanged(NestedFragment fragment, boolean atTop) {
        // Only the fragment on the current page controls nested scrolling; reports from offscreen
        // pages are ignored.
        int item = viewPager.getCurrentItem();
        if (fragments.get(item) == fragment) {
            nestedLayout.setNestedScrollEnable(atTop);
        }
    }

    /**
     * Resets the small cover and cancels a running color animation, which commits that animation's
     * target. The user's own ring (uid equal to the logged-in uid) uses the raw ringCover, and
     * other rings use DeviceUtils.getCoverUrl. During video the screen stays on, the texture
     * follows the ring's aspect and the background resets. Otherwise the cover loads, or the
     * background animates to the default color when there is no URL.
     */
    @Override
    public void onRingChanged(RingData data) {
        currentRing = data;

        playerView.smallCover.setImageResource(R.drawable.ic_duo_player_default_cover_small);

        if (colorAnimator != null && colorAnimator.isRunning()) {
            colorAnimator.cancel();
        }

        if (!nestedLayout.isExpanded() && expandedOnStart) {
            selectPlaylistTab();
        }

        if (data != null) {
            String cover = (data.uid != null && data.uid.equals(DataManager.getInstance().getUid()))
                    ? data.ringCover
                    : DeviceUtils.getCoverUrl(data);
            PlayerService playerService = PlayerManager.getInstance().getPlayerService();
            if (playerService != null && playerService.isVideoPlaying()) {
                slideDrawerLayout.setKeepScreenOn(true);
                textureView.setAspect(data.aspect);
                resetBackgroundColor();
            } else {
                slideDrawerLayout.setKeepScreenOn(false);
                if (!TextUtils.isEmpty(cover)) {
                    int width = playerView.smallCover.getWidth();
                    int height = playerView.smallCover.getHeight();

                    //若尺寸为0，插入队列等待布局完成后再加载
                    if (width == 0 || height == 0) {
                        // The posted call runs after the pending layout pass, when loadCover can
                        // read real sizes.
                        playerView.smallCover.post(() -> loadCover(cover));
                    } else {
                        coverLoader.load(cover,
                                width, height,
                                DeviceUtils.dip2px(5.0f));
                    }
                } else {
                    int defaultColor = ContextCompat.getColor(this, R.color.duo_player_background_theme_color_default);
                    animateBackgroundColor(defaultColor);
                }
            }
            updateCommentTab(data, true);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first calls setNested(true) while expanded, then hides the drawer, whose onHidden
        // finishes the activity. The default handling runs only when the drawer is null.
        if (nestedLayout != null && nestedLayout.isExpanded()) {
            nestedLayout.setNested(true);
        } else if (slideDrawerLayout != null) {
            slideDrawerLayout.hide();
        } else
            super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super so no window animation plays; the drawer's show() in findViews provides
        // the entrance.
        overridePendingTransition(0, 0);
        super.onCreate(savedInstanceState);

        PlayerService service = PlayerManager.getInstance().getPlayerService();
        // Resumes only when the service reports play state 3; onNewIntent repeats the same check.
        if (service != null && service.getPlayState() == 3) {
            service.resume();
        }
        // Starts from one default color and queues a second default as pending, so the first
        // onShown animates between them even before any cover loads.
        currentBgColor = ContextCompat.getColor(getApplicationContext(), R.color.duo_player_background_theme_color_default1);
        pendingBgColor = ContextCompat.getColor(getApplicationContext(), R.color.duo_player_background_theme_color_default);
        targetTab = getIntent().getIntExtra(EXTRA_TARGET, TARGET_DEFAULT);
        setSwipeBackEnable(false);
        setContentView(R.layout.activity_duo_player);
        // The cover loader and texture view must exist before initController registers this
        // activity for onRingChanged, which uses both.
        coverLoader = new CoverLoader(this);
        coverLoader.setListener(this);
        initTextureView();
        findViews();
        initViewPager();
        selectInitialTab();
        initListeners();
        initController();

        // Attached before announcing, so this instance may hear its own announcement; the identity
        // check in finishIfOtherPlayer keeps it open.
        ObserverCenter.getInstance().attach(ObserverType.OBSERVER_ACTIVITY_SINGLE_TASK, this.activityObserver);
        //通知已打开的其它播放页关闭
        ObserverCenter.getInstance().notifyAsync(ObserverType.OBSERVER_ACTIVITY_SINGLE_TASK, new ObserverCenter.ObserverCallback<ActivityObserverCallback>() {
            @Override
            public void call() {
                observer.onActivityCreated(DuoPlayerActivity.this);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Each release is null-guarded because the dialog is created lazily; detaching from the
        // observer channel happens after super.onDestroy.
        if (controller != null) {
            controller.release();
        }
        if (addToSheetDialog != null) {
            addToSheetDialog.release();
        }
        if (coverLoader != null) {
            coverLoader.release();
        }

        super.onDestroy();
        ObserverCenter.getInstance().detach(ObserverType.OBSERVER_ACTIVITY_SINGLE_TASK, this.activityObserver);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Re-shows the drawer and resumes as onCreate does; the new intent's target tab is not
        // read.
        super.onNewIntent(intent);
        if (slideDrawerLayout != null) {
            slideDrawerLayout.show();
        }
        PlayerService service = PlayerManager.getInstance().getPlayerService();
        if (service != null && service.getPlayState() == 3) {
            service.resume();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The service's page-visible flag follows onStart and onStop, so it is false whenever the
        // page is fully hidden.
        PlayerService service = PlayerManager.getInstance().getPlayerService();
        if (service != null) {
            service.setPlayerPageVisible(true);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        PlayerService service = PlayerManager.getInstance().getPlayerService();
        if (service != null) {
            service.setPlayerPageVisible(false);
        }
    }

    /**
     * Ignores results when there is no current ring or service, or during video. Only a result
     * whose URL equals DeviceUtils.getCoverUrl(currentRing) is applied, which drops loads for
     * rings that have since changed. A null bitmap restores the default image, but the result's
     * color is still animated.
     */
    @Override
    public void onCoverLoaded(@NonNull CoverLoader.CoverResult result) {
        PlayerService playerService = PlayerManager.getInstance().getPlayerService();
        //若播放视频，不修改背景色
        if (currentRing == null || playerService == null || playerService.isVideoPlaying()) {
            return;
        }
        String coverUrl = DeviceUtils.getCoverUrl(currentRing);

        if (!TextUtils.isEmpty(coverUrl) && coverUrl.equals(result.getUrl())) {
            if (result.getBitmap() == null) {
                playerView.smallCover.setImageResource(R.drawable.ic_duo_player_default_cover_small);
            } else {
                Bitmap bitmap = result.getBitmap();
                playerView.smallCover.setImageBitmap(bitmap);
            }
            animateBackgroundColor(result.getColor());
        }
    }

    /**
     * Compares by reference, so it acts only when given the exact current ring object. Reloads
     * from ringCover, deferring through post while the view is unmeasured.
     */
    public void refreshCover(RingData data) {
        if (currentRing == data) {
            int width = playerView.smallCover.getWidth();
            int height = playerView.smallCover.getHeight();

            if (width == 0 || height == 0) {
                playerView.smallCover.post(() -> reloadCover());
            } else {
                coverLoader.load(currentRing.ringCover,
                        width, height,
                        DeviceUtils.dip2px(5.0f));
            }
        }
    }

    //-----------------------------------ASSIST CLASS-------------------------------
    private class TabPagerAdapter extends FragmentStatePagerAdapter {

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the prebuilt instances from fragments rather than creating new ones.
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }
    }
}
