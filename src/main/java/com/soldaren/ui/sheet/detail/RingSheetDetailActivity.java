/*
 * Shows one ring sheet's detail screen: a header with cover, title, play count, description, tags,
 * author and follow button, a favorite or add-ring button, and the sheet's ring list with play-all
 * and shuffle. onCreate reads the launch intent, builds the views, draws any sheet info passed in,
 * then fetches the full detail from the server. Network and blur-image results are posted to a
 * SheetHandler, which holds the activity weakly and calls back on the thread that created it.
 * Observers attached to ObserverCenter keep favorite state, ring additions and removals, admin
 * hiding and the single open detail page in sync. onDestroy detaches them and clears the handler.
 */
package com.soldaren.ui.sheet.detail;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnodex.duonewslib.image.ImageLoader;
import com.melnodex.duonewslib.widget.swipeback.app.SwipeBackActivity;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.soldaren.base.bean.DDList;
import com.soldaren.base.bean.HttpJsonRes;
import com.soldaren.base.bean.ListType;
import com.soldaren.base.bean.RandomAbilityList;
import com.soldaren.base.bean.RingData;
import com.soldaren.base.bean.RingSheetDetail;
import com.soldaren.base.bean.RingSheetInfo;
import com.soldaren.base.bean.SheetTag;
import com.soldaren.base.bean.UserInfo;
import com.soldaren.player.PlayerService;
import com.soldaren.ringtone.R;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.ui.mine.MainPageLifecycle;
import com.soldaren.ui.mine.RingListAdapter;
import com.soldaren.ui.mine.UserMainPageV2Activity;
import com.soldaren.ui.player.DuoPlayerActivity;
import com.soldaren.ui.sheet.addring.AddRingActivity;
import com.soldaren.ui.sheet.RingSheetListUtil;
import com.soldaren.ui.sheet.SheetTagManager;
import com.soldaren.ui.user.UserLoginActivity;
import com.soldaren.ui.utils.RingMultiEditActivity;
import com.soldaren.ui.utils.ConfirmDialog;
import com.soldaren.util.AsyncExecutor;
import com.soldaren.util.PlayerManager;
import com.soldaren.util.AdConfig;
import com.soldaren.util.CountFormatter;
import com.soldaren.util.HttpUtils;
import com.soldaren.util.ServerConfig;
import com.soldaren.util.widget.LoadMoreView;
import com.soldaren.util.widget.ToastUtils;
import com.soldaren.util.widget.listvideo.ScreenRectHolder;
import com.soldaren.util.DeviceUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.umzid.pro.BaseObserver;
import com.soldaren.core.observer.ObserverType;
import core.lib.app.listener.SheetListListener;
import com.soldaren.core.observer.ObserverCenter;
import com.soldaren.ringtone.kernel.Logger;
import com.soldaren.core.data.DataManager;
import com.umeng.umzid.pro.ActivityObserverCallback;
import core.lib.app.listener.SheetHideListener;
import core.lib.app.listener.SheetRingListListener;
import com.soldaren.data.list.DataList;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 铃单详情页
 */
public class RingSheetDetailActivity extends SwipeBackActivity {
    /**
     * Log tag passed to every Logger.debug call in this screen.
     */
    private static final String M0 = "RingSheetDetailActivity";
    /**
     * Intent extra key for a Parcelable RingSheetInfo. When present, readIntent takes the sheet id
     * from it and the header can be drawn before the network detail arrives.
     */
    private static final String N0 = "ring_sheet_info";
    /**
     * Intent extra key for a bare long sheet id. It is read only when the N0 extra is absent, and
     * defaults to 0 when missing.
     */
    private static final String O0 = "ring_sheet_id";
    /**
     * Intent extra key for the source list name. The value "push" makes autoPlayPushList start
     * playback, and the value is also passed to the DataList and to addFavoriteSheet.
     */
    private static final String P0 = "ring_sheet_list_from";
    /**
     * Intent extra key for the ring id to highlight in the list. The launch methods write it only
     * when it is non-empty, so readIntent otherwise gets null.
     */
    private static final String Q0 = "ring_sheet_current_ring";
    /**
     * 屏蔽铃单按钮，仅管理员可见。
     */
    private TextView hideButtonView;
    /**
     * Follow button. It is hidden on the user's own sheet and shown otherwise by refreshSheetInfo.
     */
    private View followButtonView;
    /**
     * Icon beside the follow text, visible only in the not-followed state.
     */
    private ImageView followImgView;
    /**
     * 收藏、取消收藏按钮。自己的铃单时为添加铃声按钮。
     */
    private View addBtnView;
    /**
     * App bar whose vertical offset drives the header fade in bindListeners, and which receives
     * the blurred cover as its background.
     */
    private AppBarLayout appBarLayoutView;
    /**
     * Its height minus the title bar and status bar heights is the denominator of the collapse
     * percentage.
     */
    private CollapsingToolbarLayout collapsingLayoutView;
    /**
     * Collapsed title. It is filled with the sheet title once the bar is at least half collapsed
     * and cleared below that.
     */
    private TextView appbarTitleView;
    /**
     * 细节页标题
     */
    private TextView sheetNameView;
    /**
     * 作者昵称
     */
    private TextView nickNameView;
    /**
     * Label of the favorite/add button, e.g. a favorite count, or the add-ring label on the user's
     * own sheet.
     */
    private TextView addBtnTextView;
    private ImageView userIconView;
    /**
     * Current sheet info. It is null when the screen is launched by id, until the detail request
     * returns. onSheetInfoChanged passes this same object to copyTo instead of replacing it.
     */
    private RingSheetInfo sheetInfo;
    /**
     * 批量编辑铃声的按钮
     */
    private TextView editRingView;
    /**
     * 编辑铃单信息的按钮，自己的铃单时显示
     */
    private TextView editButtonView;
    /**
     * Id used for the server request and for the list id built in initRingAdapter. It is 0 when
     * neither id extra is present.
     */
    private long sheetId;
    /**
     * Source list name from the intent, e.g. "push".
     */
    private String sheetListFrom;
    /**
     * 首次进入显示的铃声 ID。
     */
    private String currentRingId;
    /**
     * 封面图
     */
    private ImageView coverImgView;
    /**
     * 播放量
     */
    private TextView playCountView;
    /**
     * 显示 "id : " 和铃单描述。需要根据状态显示不同的内容
     */
    private TextView descTextView;
    /**
     * 标题栏背景，随折叠程度改变透明度
     */
    private View appbarBkgView;
    /**
     * 关注文字
     */
    private TextView followTipView;
    /**
     * 铃单相关信息，标题、播放量、铃单描述等。title bar滚动时渐变消失。
     */
    private View infoContainView;
    /**
     * Icon on the favorite/add button. It is hidden while the sheet is favorited.
     */
    private ImageView addBtnImgView;
    /**
     * 播放全部
     */
    private View playAllButtonView;
    /**
     * 随机播放
     */
    private View randomPlayButtonView;
    /**
     * Ring list. It is hidden or made invisible in the error and empty states.
     */
    private RecyclerView ringListView;
    /**
     * 添加铃声按钮。铃单没有铃声且是自己的铃单时显示。
     */
    private View addRingBtnView;
    /**
     * 加载失败的提示
     */
    private View loadErrorTipView;
    /**
     * 铃声列表上方的区域
     */
    private View centerBarView;
    /**
     * List model that backs the adapter and is handed to the player as the play list.
     * initRingAdapter creates it, so it is null before initView runs.
     */
    private DataList ringDataList;
    private RingSheetDetail sheetDetail;
    /**
     * Adapter over ringDataList. It is also registered with ScreenRectHolder and as a play
     * observer, and both are undone in onDestroy.
     */
    private RingListAdapter ringAdapter;
    /**
     * Helper that receives the create, pause, resume, focus and destroy lifecycle calls from this
     * activity.
     */
    private MainPageLifecycle lifecycleHelper;
    /**
     * Volatile, so the null written by onDestroy is seen by network and background callbacks,
     * which check the field before sending messages.
     */
    private volatile SheetHandler handler;
    /**
     * True while a follow or unfollow request or its confirm dialog is pending. toggleFollow sets
     * it, and each outcome handler or a dialog cancel clears it.
     */
    private boolean requesting;
    /**
     * 加载铃单时的进度条
     */
    private View loadingView;
    /**
     * Prevents overlapping detail requests. loadSheetDetail sets it, and onLoadDetailSuccess or
     * onLoadDetailFail clears it.
     */
    private boolean loadingDetail;
    /**
     * Container shown in place of the list for the empty and error states. Either loadErrorTipView
     * or addRingBtnView is visible inside it.
     */
    private View listStateView;

    /**
     * Request code for RingMultiEditActivity. onActivityResult checks it before handling a result.
     */
    private final int REQUEST_EDIT_CODE = 100;

    /**
     * Created and attached only for super users in onCreate. It stays null otherwise, which
     * onDestroy checks before detaching.
     */
    private BaseObserver adminHideObserver;
    /**
     * Receives every activity-created broadcast on the single-task channel, including this
     * activity's own from onCreate. finishIfOtherDetail ignores that one.
     */
    private BaseObserver activityObserver = (ActivityObserverCallback) activity -> finishIfOtherDetail(activity);
    /**
     * Title bar height of 45dp. Added to the status bar height, it gives the collapsed header
     * height used in initView and in the offset listener.
     */
    private final int titleBarHeight = DeviceUtils.dp2px(45.0F);
    private final int statusBarHeight = DeviceUtils.getStatusBarHeight(RingDDApp.getAppContext());
    /**
     * toggleFollow compares followTipView's text with this to choose follow or unfollow. Every
     * label written to followTipView must match it or followedText exactly.
     */
    private final String followText = "关注";
    private final String followedText = "已关注";
    /**
     * Listens on the my-sheet-list channel. It reacts only when an event's first sheet has the
     * same id as sheetInfo.
     */
    private BaseObserver favoriteObserver = new SheetListListener() {
        @Override
        public void onSheetsRefreshed(String sheetFrom, @NonNull List<RingSheetInfo> sheetList) {
        }

        @Override
        public void onSheetsRemoved(String sheetFrom, @Nullable List<RingSheetInfo> sheetList) {
            // Only removals from the favorite list matter here, and only element 0 of the list is
            // compared with this sheet.
            if ("favorite".equals(sheetFrom)) {
                if (sheetList != null && !sheetList.isEmpty()) {
                    RingSheetInfo shouldBeFav = sheetList.get(0);
                    if (shouldBeFav != null && sheetInfo != null && shouldBeFav.getSheetId() == sheetInfo.getSheetId()) {
                        ToastUtils.show("取消收藏成功");
                        // Restores the not-favorited look: the default background, white text, the
                        // icon shown again, and the count taken from the event's sheet.
                        addBtnView.setBackgroundResource(R.drawable.shape_sheet_detail_add_bg);
                        sheetInfo.setFavCount(shouldBeFav.getFavCount());
                        addBtnTextView.setText("收藏(" + shouldBeFav.getFavCount() + ")");
                        addBtnTextView.setTextColor(Color.parseColor("#FFFFFF"));
                        addBtnImgView.setVisibility(View.VISIBLE);
                    }
                }
            }
        }

        @Override
        public void onSheetsAdded(String sheetFrom, @Nullable List<RingSheetInfo> sheetList) {
            if ("favorite".equals(sheetFrom)) {
                // An empty or null favorite event is ignored without any toast.
                if (sheetList == null || sheetList.isEmpty()) {
                    return;
                }
                RingSheetInfo sheet = sheetList.get(0);
                if (sheet != null && sheetInfo != null && sheet.getSheetId() == sheetInfo.getSheetId()) {
                    ToastUtils.show("收藏成功");
                    sheetInfo.setFavCount(sheet.getFavCount());
                    addBtnTextView.setText("已收藏(" + sheet.getFavCount() + ")");
                    addBtnImgView.setVisibility(View.GONE);
                }
            } else if ("mine".equals(sheetFrom)) {
                // 我创建的铃单里面增加了一个铃单
                ToastUtils.show("铃单创建成功");
            } else {
                // Any source other than favorite or mine is reported as a failed favorite.
                ToastUtils.show("收藏失败");
            }
        }

        @Override
        public void onSheetInfoChanged(String sheetFrom, RingSheetInfo sheet) {
            // Only the owner's view follows info changes. On other users' sheets the header keeps
            // what was loaded.
            if (!isMySheet()) {
                return;
            }
            if (sheet == null) {
                return;
            }
            if (sheetInfo != null && sheetInfo.getSheetId() == sheet.getSheetId()) {
                // The existing sheetInfo object stays in place as the copyTo target, then
                // refreshSheetInfo redraws the whole header from it.
                sheet.copyTo(sheetInfo);
                refreshSheetInfo();
            }
        }
    };
    /**
     * Applies ring removals and top insertions made elsewhere to this list, but only when the
     * event's sheet id equals sheetInfo's.
     */
    private BaseObserver ringListObserver = new SheetRingListListener() {
        @Override
        public void onRingsRemoved(@NonNull List<RingData> data, @NonNull RingSheetInfo sheet) {
            if (ringDataList == null || sheetInfo == null || sheetInfo.getSheetId() != sheet.getSheetId()) {
                return;
            }
            // Matches by rid and collects the list's own instances, so removeRings receives stored
            // objects rather than the event's copies. For example, list [a,b,c] and event [b,x]
            // give deleteData [b]; x is skipped.
            List<RingData> deleteData = new ArrayList<>();
            for (RingData delete : data) {
                for (int i = 0; i < ringDataList.size(); i++) {
                    RingData exist = ringDataList.get(i);
                    if (exist.rid.equals(delete.rid)) {
                        deleteData.add(exist);
                        break;
                    }
                }
            }
            ringDataList.removeRings(deleteData);
            ringAdapter.notifyDataSetChanged();
            // Once the last ring is removed, the add-ring prompt replaces the list and the center
            // bar is hidden.
            if (ringDataList.size() == 0) {
                ringListView.setVisibility(View.INVISIBLE);
                listStateView.setVisibility(View.VISIBLE);
                loadErrorTipView.setVisibility(View.GONE);
                addRingBtnView.setVisibility(View.VISIBLE);
                centerBarView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onRingsAddResult(boolean addToFirst, @NonNull List<RingData> data, @NonNull RingSheetInfo sheet) {
            // Only insertions at the top are mirrored here; other add results are ignored.
            if (addToFirst) {
                if (ringDataList == null || sheetInfo == null || sheetInfo.getSheetId() != sheet.getSheetId()) {
                    return;
                }
                // Copies the event list and drops rids already present to avoid duplicates. For
                // example, list [a,b] and event [c,a] insert [c] at index 0, giving [c,a,b].
                List<RingData> addRings = new ArrayList<>(data);
                for (Iterator<RingData> iterator = addRings.iterator(); iterator.hasNext(); ) {
                    RingData add = iterator.next();
                    for (int i = 0; i < ringDataList.size(); i++) {
                        if (ringDataList.get(i).rid.equals(add.rid)) {
                            iterator.remove();
                            break;
                        }
                    }
                }
                // The list and center bar are shown even when every added ring was a duplicate.
                ringListView.setVisibility(View.VISIBLE);
                listStateView.setVisibility(View.INVISIBLE);
                ringDataList.addRings(0, addRings);
                ringAdapter.notifyDataSetChanged();
                centerBarView.setVisibility(View.VISIBLE);
            }
        }
    };
    /**
     * Registered at most once, when tags are not loaded yet. onDestroy removes it.
     */
    private SheetTagManager.SheetLoadListener tagsListener;
    /**
     * Built by loadTags as "#name " for each known tag. loadTags rebuilds it only while it is
     * empty.
     */
    private String sheetTagsText = "";

    /**
     * 根据 sheet 详情打开铃单
     */
    public static void launchWithInfo(@NonNull Context context, @NonNull String listFrom, @NonNull RingSheetInfo sheet) {
        // Same as launchWithInfoAndRing with no ring to highlight.
        launchWithInfoAndRing(context, listFrom, sheet, null);
    }

    /**
     * 已知铃单详情和铃声 ID，打开铃单，并打开列表后设置显示到该铃声。
     */
    public static void launchWithInfoAndRing(@NonNull Context context, @NonNull String listFrom, @NonNull RingSheetInfo sheet, @Nullable String ringId) {
        Intent intent = new Intent(context, RingSheetDetailActivity.class);
        // The sheet travels as a Parcelable, so the header can be drawn from it in onCreate.
        intent.putExtra(RingSheetDetailActivity.N0, sheet);
        intent.putExtra(RingSheetDetailActivity.P0, listFrom);
        if (!TextUtils.isEmpty(ringId)) {
            intent.putExtra(RingSheetDetailActivity.Q0, ringId);
        }
        // Android requires FLAG_ACTIVITY_NEW_TASK to start an activity from a non-Activity
        // context, and no flag is added here.
        context.startActivity(intent);
    }

    /**
     * 已知铃单id，打开铃单。铃单的详情需要加载。
     *
     * @param listFrom 从哪个列表进入
     * @param sheetId  要打开的铃单 id
     */
    public static void launchWithId(@NonNull Context context, @NonNull String listFrom, long sheetId) {
        // Same as launchWithIdAndRing with no ring to highlight.
        launchWithIdAndRing(context, listFrom, sheetId, null);
    }

    /**
     * 已知铃单id和铃声 ID，打开铃单，并打开列表后设置显示到该铃声。
     */
    public static void launchWithIdAndRing(@NonNull Context context, @NonNull String listFrom, long sheetId, @Nullable String ringId) {
        Intent intent = new Intent(context, RingSheetDetailActivity.class);
        // Only the id is sent. The header stays empty until onLoadDetailSuccess adopts the
        // server's info and calls refreshSheetInfo.
        intent.putExtra(RingSheetDetailActivity.O0, sheetId);
        intent.putExtra(RingSheetDetailActivity.P0, listFrom);
        if (!TextUtils.isEmpty(ringId)) {
            intent.putExtra(RingSheetDetailActivity.Q0, ringId);
        }
        context.startActivity(intent);
    }

    @Override
    public void finish() {
        // With both arguments 0, the exit transition is suppressed, matching the call at the start
        // of onCreate.
        super.finish();

        // 关闭 activity 动画
        overridePendingTransition(0, 0);
    }

    /**
     * 打开了另一个铃单详情页时，关闭当前页面。
     */
    private void finishIfOtherDetail(Activity prevActivity) {
        // Runs for every activity announced on the single-task channel. Creating another detail
        // page closes this one, while this page's own announcement is ignored.
        if (prevActivity instanceof RingSheetDetailActivity) {
            if (prevActivity != this) {
                finish();
            }
        }
    }

    /**
     * 打开添加铃声页面
     */
    private void openAddRing() {
        // Opens the add-ring screen for the current sheetInfo. It is reached from the add-ring
        // prompt and from the favorite button on the user's own sheet.
        AddRingActivity.start(RingSheetDetailActivity.this, sheetInfo);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Only multi-edit results are handled, and the order is saved only when the edit succeeded
        // on the user's own sheet.
        if (requestCode == REQUEST_EDIT_CODE) {
            if (resultCode == Activity.RESULT_OK && isMySheet()) {
                if (RingMultiEditActivity.isOrderChanged(data)) {
                    Logger.debug(M0, "onActivityResult: order changed !");
                    // Refreshes the playing indicator because positions may have moved, then
                    // saveRingOrder sends ringDataList's current order.
                    ringAdapter.refreshPlayingState();
                    saveRingOrder();
                }
            }
        }
    }

    /**
     * 从 push 进入时，如果当前播放的不是该铃单的列表，则播放该铃单。
     */
    private void autoPlayPushList() {
        // Only sheets opened from a push start playing automatically.
        if (!"push".equals(sheetListFrom)) {
            return;
        }
        PlayerService player = PlayerManager.getInstance().getPlayerService();
        if (player == null) {
            return;
        }
        String currPlayListId = player.getCurrentListId();
        DDList currList = player.getCurrentList();
        boolean isRandomList = false;
        // 当前播放的是随机列表时也重新播放
        if (currList instanceof RandomAbilityList) {
            isRandomList = ((RandomAbilityList) currList).isRandomModeList();
        }
        // Playback restarts at index 0 unless the player already plays a list whose id equals this
        // list's, in normal mode. A shuffled play of this same list therefore also restarts in
        // order.
        if (TextUtils.isEmpty(currPlayListId) || !currPlayListId.equals(ringDataList.getListId()) || isRandomList) {
            // Registers the adapter with ScreenRectHolder before playing. onPause, onResume and
            // onDestroy pause, resume and detach it.
            ScreenRectHolder.getInstance().attach(ringAdapter);
            player.play(ringDataList, 0);
        }
    }

    /**
     * Removes sheetInfo from the "favorite" list from the unfavorite confirm dialog.
     * favoriteObserver.onSheetsRemoved updates the button when the removal is reported.
     */
    private void favoriteSheet(Dialog dlg) {
        List<RingSheetInfo> sheets = new ArrayList<>(1);
        sheets.add(sheetInfo);
        RingSheetListUtil.deleteRingSheets("favorite", sheets);
        dlg.cancel();
    }

    /**
     * 从铃单中删除铃声
     */
    private void deleteRingFromSheet(RingData ring, Dialog dlg) {
        // The removal comes back through ringListObserver.onRingsRemoved, which updates the list.
        RingSheetListUtil.removeRingFromSheet(ring, sheetInfo);
        dlg.cancel();
    }

    private void setAppBarBackground(Drawable drawable) {
        appBarLayoutView.setBackground(drawable);
    }

    private void setAppbarBkgBackground(Drawable drawable) {
        appbarBkgView.setBackground(drawable);
    }

    /**
     * Runs on a background thread through loadCoverBlur, with 128 as the blur argument. A sheet
     * without a cover URL still posts a message, with a null bitmap that onBlurImageReady ignores.
     */
    private void prepareBlurImage(RingSheetInfo detailInfo, int width, int height) {
        Bitmap cover;
        if (!TextUtils.isEmpty(detailInfo.getCoverImg())) {
            cover = ImageLoader.loadBlurBitmap(RingDDApp.getAppContext(), detailInfo.getCoverImg(), 128, width, height);
        } else {
            cover = null;
        }
        Logger.debug(M0, "prepareBlurImage: " + cover);
        // 生成模糊图片后，交给 UI 线程更新背景
        SheetHandler blurHandler = handler;
        if (blurHandler != null) {
            Message message = Message.obtain();
            message.what = SheetHandler.MSG_BLUR_READY;
            message.obj = cover;
            blurHandler.sendMessage(message);
        }
    }


    /**
     * ---------------- 列表相关操作 --------------------
     */

    private void playAll(View btn) {
        // Does nothing on an empty list. It uses the same restart rule as autoPlayPushList and
        // logs an analytics event, but does not open the player screen.
        if (ringDataList != null && ringDataList.size() > 0) {
            PlayerService player = PlayerManager.getInstance().getPlayerService();
            if (player == null) {
                return;
            }
            String currPlayListId = player.getCurrentListId();
            DDList currList = player.getCurrentList();
            boolean isRandomList = false;
            // 当前播放的是随机列表时也重新播放
            if (currList instanceof RandomAbilityList) {
                isRandomList = ((RandomAbilityList) currList).isRandomModeList();
            }
            if (TextUtils.isEmpty(currPlayListId) || !currPlayListId.equals(ringDataList.getListId()) || isRandomList) {
                ScreenRectHolder.getInstance().attach(ringAdapter);
                player.play(ringDataList, 0);
                MobclickAgent.onEvent(this, "ring_sheet_play_button", "playAll");
            }
        }
    }

    private void playRandom(View btn) {
        if (ringDataList != null && ringDataList.size() > 0) {
            PlayerService player = PlayerManager.getInstance().getPlayerService();
            if (player == null) {
                return;
            }
            String currPlayListId = player.getCurrentListId();
            DDList currList = player.getCurrentList();
            boolean isRandomList = false;
            // 当前播放的不是随机列表时重新播放
            if (currList instanceof RandomAbilityList) {
                isRandomList = ((RandomAbilityList) currList).isRandomModeList();
            }
            // The inverse of playAll's mode check: shuffle restarts unless this list is already
            // playing in random mode. For example, if this list is playing in order, !isRandomList
            // is true, so a shuffled list starts and the player screen opens.
            if (TextUtils.isEmpty(currPlayListId) || !currPlayListId.equals(ringDataList.getListId()) || !isRandomList) {
                ScreenRectHolder.getInstance().attach(ringAdapter);
                player.play(ringDataList.getRandomRingList(), 0);
                DuoPlayerActivity.start(this);
                MobclickAgent.onEvent(this, "ring_sheet_play_button", "playRandom");
            }
        }
    }

    /**
     * Without the DataManager.getInstance().isLogin() check passing, the tap opens the login screen. On the owner's own
     * sheet this button opens the add-ring page instead of favoriting.
     */
    private void onFavoriteClick(View btn) {
        if (DataManager.getInstance().isLogin()) {
            if (sheetInfo != null) {
                // Unfavoriting takes precedence: a favorited sheet always gets the confirm dialog,
                // and only an unfavorited sheet falls through to the owner check.
                if (isFavoriteSheet()) {
                    new ConfirmDialog(this).setCancelListener(dlg -> dlg.cancel()).setConfirmListener(dlg -> favoriteSheet(dlg))
                            .setMessage("确定取消收藏该铃单吗？").show();
                } else {
                    if (isMySheet()) {
                        openAddRing();
                    } else {
                        // The outcome comes back through favoriteObserver.onSheetsAdded, which
                        // updates the label and shows the toast.
                        RingSheetListUtil.addFavoriteSheet(sheetInfo, sheetListFrom);
                    }
                }
            }
        } else {
            startActivity(new Intent(this, UserLoginActivity.class));
        }
    }

    private void onAddRingClick(View btn) {
        openAddRing();
    }

    private void onLoadErrorClick(View btn) {
        // 加载铃单详情
        listStateView.setVisibility(View.INVISIBLE);
        loadSheetDetail();
    }

    private void onFollowClick(View btn) {
        if (DataManager.getInstance().isLogin()) {
            // 已登录
            toggleFollow();
        } else {
            startActivity(new Intent(this, UserLoginActivity.class));
        }
    }

    /**
     * 显示确认隐藏对话框。
     */
    private void showHideDialog() {
        new ConfirmDialog(this).setMessage("确定屏蔽该铃单？").setCancelListener(new ConfirmDialog.CancelListener() {
            @Override
            public void onCancel(Dialog dlg) {
                dlg.cancel();
            }
        }).setConfirmListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm(Dialog dlg) {
                dlg.cancel();
                // The spinner stays visible until onSheetHidden handles the admin hide result.
                loadingView.setVisibility(View.VISIBLE);
                RingSheetListUtil.adminHideSheet(sheetInfo);
            }
        }).show();
    }

    private void openMultiEdit(View btn) {
        // Needs both the list and sheetInfo. The result returns to onActivityResult under
        // REQUEST_EDIT_CODE, where an order change is saved.
        if (ringDataList == null) {
            return;
        }
        ArrayList<RingData> editDataList = ringDataList.getRingList();
        if (editDataList == null || sheetInfo == null) {
            return;
        }
        RingMultiEditActivity.launchFromActivity(this, editDataList, sheetInfo, isMySheet(), REQUEST_EDIT_CODE);
    }

    /**
     * 关注作者
     *
     * @param userId 要关注的用户ID
     */
    private void followAuthor(String userId, String params) {
        // Any result other than "success", and any JSON parse failure, falls through to
        // MSG_FOLLOW_FAIL, which only clears requesting. The handler carries the result to its own
        // thread before views are touched.
        HttpUtils.request("follow", params, new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(String response) {
                HttpJsonRes jsonRes;
                try {
                    jsonRes = new Gson().fromJson(response, HttpJsonRes.class);
                    if (jsonRes.getResult().equals("success")) {
                        ToastUtils.show("关注成功");
                        // Updates the local following set that refreshSheetInfo reads to choose
                        // the follow label.
                        DataManager.getInstance().addFollowing(userId);
                        if (handler != null) {
                            handler.sendEmptyMessage(SheetHandler.MSG_FOLLOW_OK);
                        }
                        // Returning here skips the failure message below.
                        return;
                    } else {
                        ToastUtils.show(jsonRes.getMsg());
                    }
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }

                // 如果关注失败，则发一个 failed 消息给 UI 线程，重置关注按钮状态
                if (handler != null) {
                    handler.sendEmptyMessage(SheetHandler.MSG_FOLLOW_FAIL);
                }
            }

            @Override
            public void onFailure(String code, String errorMsg) {
                ToastUtils.show("关注失败");
                if (handler != null) {
                    handler.sendEmptyMessage(SheetHandler.MSG_FOLLOW_FAIL);
                }
            }
        });
    }

    private void unfollowAuthor(String params, final String userId) {
        // The response body is not examined: any success callback counts as unfollowed and updates
        // the local following set.
        HttpUtils.request("unfollow", params, new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(String response) {
                // 取消关注成功，不解析返回内容
                ToastUtils.show("取消关注成功");
                DataManager.getInstance().removeFollowing(userId);
                if (handler != null) {
                    handler.sendEmptyMessage(SheetHandler.MSG_UNFOLLOW_OK);
                }
            }

            @Override
            public void onFailure(String code, String errorMsg) {
                ToastUtils.show("取消失败");
                if (handler != null) {
                    handler.sendEmptyMessage(SheetHandler.MSG_UNFOLLOW_FAIL);
                }
            }
        });
    }

    /**
     * Created in onCreate, so its messages are handled on the main thread. The activity is held
     * weakly, and messages arriving after it has been collected are dropped.
     */
    private static class SheetHandler extends Handler {
        private static final int MSG_BLUR_READY = 1;
        private static final int MSG_DETAIL_LOADED = 2;
        private static final int MSG_LOAD_FAILED = 3;
        private static final int MSG_FOLLOW_OK = 4;
        private static final int MSG_FOLLOW_FAIL = 5;
        private static final int MSG_UNFOLLOW_OK = 6;
        private static final int MSG_UNFOLLOW_FAIL = 7;
        private WeakReference<RingSheetDetailActivity> activityRef;

        private SheetHandler(RingSheetDetailActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            RingSheetDetailActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case MSG_BLUR_READY:
                    // The instanceof checks turn a missing or wrong payload into null, which
                    // onBlurImageReady ignores and onLoadDetailSuccess treats as a failed load.
                    Bitmap img = msg.obj instanceof Bitmap ? (Bitmap) msg.obj : null;
                    activity.onBlurImageReady(img);
                    break;
                case MSG_DETAIL_LOADED:
                    RingSheetDetail detail = msg.obj instanceof RingSheetDetail ? (RingSheetDetail) msg.obj : null;
                    activity.onLoadDetailSuccess(detail);
                    break;
                case MSG_LOAD_FAILED:
                    activity.onLoadDetailFail();
                    break;
                case MSG_FOLLOW_OK:
                    activity.onFollowSuccess();
                    break;
                case MSG_FOLLOW_FAIL:
                    activity.onFollowFail();
                    break;
                case MSG_UNFOLLOW_OK:
                    activity.onUnfollowSuccess();
                    break;
                case MSG_UNFOLLOW_FAIL:
                    activity.onUnfollowFail();
                    break;
            }
        }
    }

    private void onHideClick(View btn) {
        showHideDialog();
    }

    private void toggleFollow() {
        // Drops taps while a follow or unfollow request or its confirm dialog is still pending.
        if (requesting) {
            Logger.debug(M0, "isRequesting, return");
            return;
        }

        // 1. 检查状态，判断是关注还是取消关注
        // 2. 发送服务器请求
        // 3. 成功后更新界面
        // 4. 失败后弹 toast

        if (sheetInfo == null) {
            return;
        }

        // 要关注的用户
        String userId = sheetInfo.getAuthorId();
        // The label currently shown, not DataManager, decides which request is sent. It must equal
        // followText exactly for a follow.
        String status = followTipView.getText().toString();
        UserInfo userInfo = DataManager.getInstance().getUserInfo();
        // Query fragment sent with both requests. The user name and head picture are URL-encoded;
        // the author id is appended as is.
        String params = "&tuid=" + userId +
                "&username=" + CountFormatter.urlEncode(userInfo.getUserName()) +
                "&headurl=" + CountFormatter.urlEncode(userInfo.getHeadPic());
        // Set before branching. The unfollow path clears it on dialog cancel or when the unfollow
        // result arrives.
        requesting = true;
        if (followText.equals(status)) {
            // 关注
            followAuthor(userId, params);
        } else {
            // 取消关注
            new ConfirmDialog(this).setMessage("确定不再关注TA?").setCancelListener(dialog -> dismissFollowDialog(dialog))
                    .setConfirmListener(dialog -> confirmUnfollow(params, userId, dialog)).show();
        }
    }

    private void onBackClick(View btn) {
        finish();
    }

    private void initRingAdapter() {
        // List id built from sheetId, e.g. 42 gives "sheetId_42". Playback checks compare the
        // player's current list id with this list's id.
        String id = "sheetId_" + sheetId;
        ringDataList = new DataList(ListType.LIST_TYPE.list_ring_sheet, id, sheetListFrom, false);
        ringDataList.clear();
        ringAdapter = new RingListAdapter(this, ringDataList);
        // Only the owner gets delete mode. The remove callback goes to confirmDeleteRing, which
        // checks ownership again.
        ringAdapter.setDeleteMode(isMySheet());
        ringAdapter.setHighlightRid(currentRingId);
        // The whole list arrives in one detail response, so the footer is a placeholder that loads
        // nothing.
        ringAdapter.setLoadMoreListener(new PlaceholderListView(this));
        ringAdapter.setOnRemoveListener(data -> confirmDeleteRing(data));

        // Feed ad gap and first position come from server config, defaulting to 9 and 6 when the
        // keys are absent.
        int fcAdInterval = ServerConfig.getInstance().getInt("feed_ad_v3_gap", 9);
        int fcAdFirstPos = ServerConfig.getInstance().getInt("feed_ad_v3_start_pos", 6);
        ringAdapter.setInsertEnabled(AdConfig.isFeedAdEnabled()).setInsertInterval(fcAdInterval).setInsertStart(fcAdFirstPos);
    }

    private void initAdminObserver() {
        // Hide results are forwarded to onSheetHidden.
        adminHideObserver = (SheetHideListener) (hidden, sheet) -> onSheetHidden(hidden, sheet);
    }

    private void onEditClick(View view) {
        // The edit screen opens only on the user's own sheet.
        if (isMySheet()) {
            SheetDetailEditActivity.start2(this, sheetInfo);
        }
    }

    private void initView() {
        FrameLayout appbarContain1 = findViewById(R.id.appbarContain);
        hideButtonView = findViewById(R.id.hideButton);
        randomPlayButtonView = findViewById(R.id.randomPlayButton);
        playAllButtonView = findViewById(R.id.playAllButton);
        editRingView = findViewById(R.id.editRing);
        // Visibility is decided once, from the login state at creation. bindListeners likewise
        // binds the click listener only then.
        hideButtonView.setVisibility(isSuperUser() ? View.VISIBLE : View.GONE);
        playCountView = findViewById(R.id.playCount);
        followTipView = findViewById(R.id.followTip);
        descTextView = findViewById(R.id.sheetDesc);
        editButtonView = findViewById(R.id.editButton);
        appbarBkgView = findViewById(R.id.appbarBkg);
        infoContainView = findViewById(R.id.infoContain);
        followButtonView = findViewById(R.id.followButton);
        addRingBtnView = findViewById(R.id.addRingBtn);
        centerBarView = findViewById(R.id.centerBar);
        // Stays hidden until a ring list is shown.
        centerBarView.setVisibility(View.GONE);
        loadErrorTipView = findViewById(R.id.loadErrorTip);
        addBtnView = findViewById(R.id.addBtn);
        listStateView = findViewById(R.id.listStateView);
        listStateView.setVisibility(View.INVISIBLE);
        loadingView = findViewById(R.id.loadingView);
        loadingView.setVisibility(View.GONE);
        appbarTitleView = findViewById(R.id.appbarTitle);
        sheetNameView = findViewById(R.id.sheetName);
        nickNameView = findViewById(R.id.nickName);
        addBtnTextView = findViewById(R.id.addBtnText);
        ringListView = findViewById(R.id.ringList);
        // Without an item animator, row changes from notifyDataSetChanged and the insert and
        // remove handlers appear without animation.
        ringListView.setItemAnimator(null);
        // Must run after readIntent, because the adapter setup uses sheetId, sheetListFrom,
        // currentRingId and isMySheet.
        initRingAdapter();
        ringListView.setLayoutManager(new LinearLayoutManager(this));
        ringListView.setAdapter(ringAdapter);
        coverImgView = findViewById(R.id.coverImg);
        followImgView = findViewById(R.id.followImg);
        userIconView = findViewById(R.id.userIcon);
        addBtnImgView = findViewById(R.id.addBtnImg);
        // Posted so the title background starts fully transparent after layout. The offset
        // listener sets its alpha afterward.
        appbarBkgView.post(() -> resetAlpha());
        appBarLayoutView = findViewById(R.id.appBarLayout);
        collapsingLayoutView = findViewById(R.id.collapsingLayout);
        // On Lollipop and above, the title area grows by the status bar height and the
        // description's bottom margin shrinks by it. The margin can go negative: at density 3,
        // 15dp is 45px, and a 72px status bar gives -27px.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 标题栏区域高度包含状态栏高度
            ViewGroup.LayoutParams appbarContainParams = appbarContain1.getLayoutParams();
            appbarContainParams.height = titleBarHeight + statusBarHeight;
            appbarContain1.setLayoutParams(appbarContainParams);

            // 铃单描述的底部边距扣除状态栏高度
            int bottomMargin = DeviceUtils.dp2px(15.0F) - statusBarHeight;
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) descTextView.getLayoutParams();
            params.bottomMargin = bottomMargin;
            descTextView.setLayoutParams(params);
        }
        // Created last. The onPause, onResume, onWindowFocusChanged and onDestroy overrides
        // forward to it only when it is non-null.
        lifecycleHelper = new MainPageLifecycle(this);
        lifecycleHelper.onCreate();
    }

    private void readIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            // The Parcelable sheet takes precedence; the id extra is read only when it is absent.
            sheetInfo = intent.getParcelableExtra(N0);
            if (sheetInfo == null) {
                sheetId = intent.getLongExtra(O0, 0L);
            } else {
                sheetId = sheetInfo.getSheetId();
            }
            sheetListFrom = intent.getStringExtra(P0);
            currentRingId = intent.getStringExtra(Q0);
        }
    }

    private void refreshSheetInfo() {
        // Does nothing while sheetInfo is null, which is the case when launched by id before the
        // detail arrives.
        if (sheetInfo != null) {
            // 显示已有的铃单信息
            // 封面图
            if (TextUtils.isEmpty(sheetInfo.getCoverImg())) {
                ImageLoader.displayRoundResource(this, R.drawable.ic_sheet_detail_default, coverImgView, DeviceUtils.dp2px(5.0F));
            } else {
                ImageLoader.loadRoundImage(this, sheetInfo.getCoverImg(), coverImgView, DeviceUtils.dp2px(5.0F));
            }
            // 播放量
            playCountView.setText(CountFormatter.formatCount(sheetInfo.getPlayCount()));
            // 细节页标题
            sheetNameView.setText(sheetInfo.getSheetTitle());
            descTextView.setVisibility(View.VISIBLE);
            // ID、描述、tags
            String description;
            if (TextUtils.isEmpty(sheetInfo.getSheetDesc())) {
                // The first draw usually has an empty tags prefix. loadTags later rewrites the
                // text, and super users also see an "id : <id> , " prefix.
                description = sheetTagsText + "还没有关于该铃单的描述";
            } else {
                description = sheetTagsText + sheetInfo.getSheetDesc();
            }
            String postfix = isSuperUser() ? "id : " + sheetInfo.getSheetId() + " , " + description : description;
            descTextView.setText(postfix);
            updateFavButton(sheetInfo);
            // 关注按钮
            if (isMySheet()) {
                followButtonView.setVisibility(View.GONE);
            } else {
                followButtonView.setVisibility(View.VISIBLE);
                // Following ids are a comma-separated string matched exactly. For example, "7,12"
                // with author "12" shows the followed label and hides the icon.
                String followIds = DataManager.getInstance().getFollowingIds();
                if (!TextUtils.isEmpty(followIds) && Arrays.asList(followIds.split(",")).contains(sheetInfo.getAuthorId())) {
                    followTipView.setText("已关注");
                    followImgView.setVisibility(View.GONE);
                } else {
                    followTipView.setText("关注");
                    followImgView.setVisibility(View.VISIBLE);
                }
            }
            // 加载 tags
            if (SheetTagManager.getInstance().isLoaded()) {
                loadTags();
            } else {
                if (tagsListener == null) {
                    tagsListener = () -> loadTags();
                    SheetTagManager.getInstance().addLoadListener(tagsListener);
                }
            }

            // 封面模糊图
            loadCoverBlur(sheetInfo, DeviceUtils.dp2px(50.0F), DeviceUtils.dp2px(50.0F));
        }
    }

    private void onUserInfoClick(View view) {
        if (sheetInfo != null) {
            // Opens the author's page on the sheet tab. It does nothing before sheetInfo is known.
            UserMainPageV2Activity.startWithSheetTab(this, sheetInfo.getAuthorId());
        }
    }

    private void loadTags() {
        // Runs only while sheetTagsText is empty, so the text is built once unless no tag
        // resolves. Unknown ids are skipped. For example, tags [3,9] with only 3 known as "pop"
        // and description "hi" give "#pop  hi", with two spaces. With no description, no
        // placeholder sentence is added.
        if (TextUtils.isEmpty(sheetTagsText) && sheetInfo != null && sheetInfo.getTags() != null) {
            // 获取数据
            List<Long> tagIds = sheetInfo.getTags();
            StringBuilder sb = new StringBuilder();
            for (Long id : tagIds) {
                SheetTag tag = SheetTagManager.getInstance().getTag(id);
                if (tag != null) {
                    sb.append("#");
                    sb.append(tag.getName());
                    sb.append(" ");
                }
            }
            sheetTagsText = sb.toString();

            // 设置最终显示
            String description;
            if (sheetInfo != null && !TextUtils.isEmpty(sheetInfo.getSheetDesc())) {
                description = sheetTagsText + " " + sheetInfo.getSheetDesc();
            } else {
                description = sheetTagsText;
            }
            String postfix = isSuperUser() ? "id : " + sheetInfo.getSheetId() + " , " + description : description;
            descTextView.setText(postfix);
        }
    }

    /**
     * 是否是当前登录用户自己的铃单
     */
    private boolean isMySheet() {
        // False while logged out or while sheetInfo is null, so every owner-only path stays off
        // until the info is known.
        return sheetInfo != null && DataManager.getInstance().isLogin() && DataManager.getSheetData().isMine(sheetInfo);
    }

    private void loadSheetDetail() {
        // A second call while a request is running is ignored.
        if (loadingDetail) {
            return;
        }
        loadingDetail = true;
        loadingView.setVisibility(View.VISIBLE);
        // isMySheet is evaluated now, so a launch by id sends false because sheetInfo is still
        // null. Both callbacks go through the handler rather than touching views.
        RingSheetListUtil.fetchSheetDetailNoCache(sheetId, isMySheet(), new RingSheetListUtil.SheetDetailCallback() {
            @Override
            public void onSuccess(@NonNull RingSheetDetail detail) {
                if (handler != null) {
                    Message m = Message.obtain();
                    m.what = SheetHandler.MSG_DETAIL_LOADED;
                    m.obj = detail;
                    handler.sendMessage(m);
                }
            }

            @Override
            public void onError(String reason) {
                if (handler != null) {
                    handler.sendEmptyMessage(SheetHandler.MSG_LOAD_FAILED);
                }
            }
        });
    }

    /**
     * 当前登录用户是否已收藏该铃单
     */
    private boolean isFavoriteSheet() {
        // Same null and login guards as isMySheet, with the favorite lookup from the sheet data.
        return sheetInfo != null && DataManager.getInstance().isLogin() && DataManager.getSheetData().isFavorited(sheetInfo);
    }

    /**
     * Failure clears the pending flag and leaves the follow label unchanged.
     */
    private void onFollowFail() {
        requesting = false;
    }

    /**
     * The followedText label makes the next toggleFollow take the unfollow path.
     */
    private void onFollowSuccess() {
        requesting = false;
        followTipView.setText(followedText);
        followImgView.setVisibility(View.GONE);
    }


    /**
     * **************** 权限校验 ****************************
     */
    private boolean isSuperUser() {
        // Requires a logged-in user flagged as super user; a null user info counts as not super.
        UserInfo info = DataManager.getInstance().getUserInfo();
        return info != null && info.isLogin() && info.isSuperUser();
    }

    private void onBlurImageReady(@Nullable Bitmap cover) {
        // 生成模糊图片后，更新背景
        if (cover != null) {
            // toDrawable is called twice so each of the two views gets its own result. Posting
            // places the change on each view's message queue.
            Drawable background = DeviceUtils.toDrawable(cover);
            Drawable blurDrawable = DeviceUtils.toDrawable(cover);
            appBarLayoutView.post(() -> setAppBarBackground(background));
            appbarBkgView.post(() -> setAppbarBkgBackground(blurDrawable));
        }
    }


    /**
     * 从服务器获取铃单详情失败时，显示加载失败提示。并弹出 toast。
     */
    private void onLoadDetailFail() {
        // Shows the retry tip and hides the list, center bar and add-ring prompt. loadingDetail is
        // cleared so a retry can start.
        loadingDetail = false;
        loadingView.setVisibility(View.GONE);
        ToastUtils.show("铃单详情加载失败");
        // 铃单详情加载失败，则铃声列表也不显示
        centerBarView.setVisibility(View.GONE);
        ringListView.setVisibility(View.GONE);
        listStateView.setVisibility(View.VISIBLE);
        loadErrorTipView.setVisibility(View.VISIBLE);
        addRingBtnView.setVisibility(View.GONE);
    }

    private void dismissFollowDialog(Dialog dlg) {
        // Cancelling the unfollow dialog clears the pending flag so the button works again.
        requesting = false;
        dlg.cancel();
    }

    /**
     * 根据网络请求加载到的铃单详情，更新视图。
     * 如果列表为空并且是自己的铃单，显示添加铃声按钮。
     */
    private void onLoadDetailSuccess(@Nullable RingSheetDetail networkDetail) {
        // Cleared first so a failure path taken below can also retry.
        loadingDetail = false;
        if (networkDetail != null) {
            loadingView.setVisibility(View.GONE);
            sheetDetail = networkDetail;
            RingSheetInfo netSheetInfo = networkDetail.getInfo();
            if (netSheetInfo != null) {
                // 更新作者昵称and头像
                String authorName = netSheetInfo.getAuthorName();
                // A missing name shows an empty string. A missing avatar leaves the current image.
                nickNameView.setText(TextUtils.isEmpty(authorName) ? "" : authorName);
                String authorImg = netSheetInfo.getAuthorImg();
                if (!TextUtils.isEmpty(authorImg)) {
                    ImageLoader.loadImage(this, authorImg, userIconView);
                }
                // 之前没有 sheetInfo（从 id 进入），使用服务器端的信息，并显示所有信息
                if (sheetInfo == null) {
                    // Launch by id: the server's info becomes sheetInfo and the whole header is
                    // drawn. This is also the first point at which isMySheet can return true.
                    sheetInfo = netSheetInfo;
                    refreshSheetInfo();
                } else {
                    // 已经有 info 信息，只更新主要的值
                    String coverImg = netSheetInfo.getCoverImg();
                    if (!TextUtils.isEmpty(coverImg)) {
                        Logger.debug(M0, "onLoadDetailSuccess: cover img = " + coverImg);
                        ImageLoader.loadRoundImage(this, coverImg, coverImgView, DeviceUtils.dp2px(5.0F));
                    }
                    // 播放量
                    playCountView.setText(CountFormatter.formatCount(netSheetInfo.getPlayCount()));
                    // 收藏按钮
                    updateFavButton(netSheetInfo);
                }
            }
            List<RingData> list = networkDetail.getList();
            if (list != null && !list.isEmpty()) {
                ringDataList.clear();
                ringDataList.addRings(list);
                ringAdapter.notifyDataSetChanged();
                listStateView.setVisibility(View.INVISIBLE);
                ringListView.setVisibility(View.VISIBLE);
                centerBarView.setVisibility(View.VISIBLE);
                // Auto-play from a push runs only for a non-empty list.
                autoPlayPushList();
            } else {
                // An empty list shows the add-ring prompt to the owner. Other users see the empty
                // list with the center bar.
                if (isMySheet()) {
                    // 如果列表为空，是自己的铃单的话显示添加铃声按钮。
                    listStateView.setVisibility(View.VISIBLE);
                    ringListView.setVisibility(View.INVISIBLE);
                    centerBarView.setVisibility(View.GONE);
                    loadErrorTipView.setVisibility(View.GONE);
                    addRingBtnView.setVisibility(View.VISIBLE);
                } else {
                    listStateView.setVisibility(View.INVISIBLE);
                    ringListView.setVisibility(View.VISIBLE);
                    centerBarView.setVisibility(View.VISIBLE);
                }
            }
        } else {
            // A null detail is treated like a failed request.
            onLoadDetailFail();
        }
    }

    /**
     * 保存铃声列表的排序结果
     */
    private void saveRingOrder() {
        if (ringDataList != null && sheetInfo != null) {
            ArrayList<RingData> sortedList = ringDataList.getRingList();
            // Sends the whole current list in order, with the list's id, to the sheet.
            RingSheetListUtil.addRingsToSheetOrdered(sortedList, sheetInfo, ringDataList.getListId(), true);
        }
    }

    /**
     * 取消关注的二次确认对话框确认后
     */
    private void confirmUnfollow(String params, String userId, Dialog dlg) {
        dlg.cancel();
        // The dialog closes before the request is sent. requesting stays true until the unfollow
        // result arrives.
        unfollowAuthor(params, userId);
    }

    private void onUnfollowFail() {
        requesting = false;
    }

    private void onUnfollowSuccess() {
        // The followText label makes the next toggleFollow take the follow path.
        requesting = false;
        followTipView.setText(followText);
        followImgView.setVisibility(View.VISIBLE);
    }

    /**
     * 显示删除铃声确认对话框
     *
     * @param item 要删除的铃声
     */
    private void confirmDeleteRing(RingData item) {
        // Ownership is checked again here even though delete mode is already limited to the owner.
        if (isMySheet()) {
            new ConfirmDialog(this).setConfirmListener(dlg -> deleteRingFromSheet(item, dlg)).setCancelListener(dlg -> dlg.cancel())
                    .setMessage("确定从铃单中删除该铃声吗？").show();
        }
    }

    /**
     * 在后台线程加载铃单封面图的模糊图。
     *
     * @param detailInfo 铃单详情
     */
    private void loadCoverBlur(@NonNull RingSheetInfo detailInfo, int blurRadius, int blendColor) {
        // Hands prepareBlurImage to AsyncExecutor so bitmap loading stays off the calling thread.
        AsyncExecutor.execute(() -> prepareBlurImage(detailInfo, blurRadius, blendColor));
    }

    private void bindListeners() {
        // The hide click listener is bound only for super users at creation.
        if (isSuperUser()) {
            hideButtonView.setOnClickListener(view -> onHideClick(view));
        }
        appBarLayoutView.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            // title bar 是否显示标题
            boolean titleShown;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
                // Collapse fraction from the offset. For example, with the collapsing layout at
                // 600px, title 135px and status bar 72px, the range is 393px: offset -393 gives
                // 1.0 and offset -196 gives about 0.5.
                float percentage = (float) -offset / (collapsingLayoutView.getHeight() - titleBarHeight - statusBarHeight);
                // At full collapse the title background's alpha is set to 0 rather than 1;
                // otherwise it follows the fraction.
                appbarBkgView.setAlpha(percentage == 1 ? 0 : percentage);
                infoContainView.setAlpha(1 - percentage);
                // The title appears at half collapse. titleShown keeps the text from being
                // rewritten on every offset event.
                if (percentage < 0.5d) {
                    if (titleShown) {
                        appbarTitleView.setText("");
                        titleShown = false;
                    }
                } else {
                    if (!titleShown && sheetInfo != null) {
                        appbarTitleView.setText(sheetInfo.getSheetTitle());
                        titleShown = true;
                    }
                }
            }
        });
        findViewById(R.id.appbarBack).setOnClickListener(view -> onBackClick(view));
        editButtonView.setOnClickListener(view -> onEditClick(view));
        findViewById(R.id.userInfoContain).setOnClickListener(view -> onUserInfoClick(view));
        playAllButtonView.setOnClickListener(view -> playAll(view));
        randomPlayButtonView.setOnClickListener(view -> playRandom(view));
        addBtnView.setOnClickListener(view -> onFavoriteClick(view));
        addRingBtnView.setOnClickListener(view -> onAddRingClick(view));
        loadErrorTipView.setOnClickListener(view -> onLoadErrorClick(view));
        followButtonView.setOnClickListener(view -> onFollowClick(view));
        editRingView.setOnClickListener(view -> openMultiEdit(view));
    }

    private void onSheetHidden(boolean hidden, RingSheetInfo hideSheet) {
        loadingView.setVisibility(View.GONE);
        // The spinner is hidden for any hide result, but the page closes only when the hidden
        // sheet has this sheet's id.
        if (hidden && sheetInfo != null && hideSheet.getSheetId() == sheetInfo.getSheetId()) {
            finish();
        }
    }

    /**
     * 更新收藏按钮状态
     */
    private void updateFavButton(@NonNull RingSheetInfo newSheet) {
        // The owner always sees the add-ring label and edit button, whatever newSheet holds.
        if (isMySheet()) {
            addBtnTextView.setText("添加铃声");
            addBtnImgView.setVisibility(View.VISIBLE);
            editButtonView.setVisibility(View.VISIBLE);
        } else {
            // A negative favorite count is shown as 0.
            int count = newSheet.getFavCount() < 0 ? 0 : newSheet.getFavCount();
            if (isFavoriteSheet()) {
                addBtnTextView.setText("已收藏(" + count + ")");
                addBtnImgView.setVisibility(View.GONE);
            } else {
                addBtnTextView.setText("收藏(" + count + ")");
                addBtnImgView.setVisibility(View.VISIBLE);
            }
            editButtonView.setVisibility(View.GONE);
        }
    }

    /**
     * --------------- 生命周期函数 -----------------
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 取消 activity 动画
        overridePendingTransition(0, 0);
        // Layout is set before the handler and views are created.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ring_sheet_detail);
        // Created before loadSheetDetail, so its callbacks have a target.
        handler = new SheetHandler(this);

        // Order matters: intent fields feed initView's adapter setup, views must exist for
        // bindListeners and refreshSheetInfo, and the header is drawn from local info before the
        // network request.
        readIntent();
        initView();
        bindListeners();
        refreshSheetInfo();
        loadSheetDetail();

        // Play observer registration is undone by unregisterPlayObserver in onDestroy.
        ringAdapter.registerPlayObserver();
        ObserverCenter.getInstance().attach(ObserverType.OBSERVER_MY_RING_SHEET_LIST, favoriteObserver);
        ObserverCenter.getInstance().attach(ObserverType.OBSERVER_SHEET_RING_LIST, ringListObserver);
        ObserverCenter.getInstance().attach(ObserverType.OBSERVER_ACTIVITY_SINGLE_TASK, activityObserver);
        // Announces this page to single-task observers. Older detail pages finish, and this page's
        // own observer ignores it.
        ObserverCenter.getInstance().notifyAsync(ObserverType.OBSERVER_ACTIVITY_SINGLE_TASK, new ObserverCenter.ObserverCallback<ActivityObserverCallback>() {
            @Override
            public void call() {
                observer.onActivityCreated(RingSheetDetailActivity.this);
            }
        });
        // The super-user check is made once, so logging in as an admin later does not attach the
        // hide observer.
        if (isSuperUser()) {
            initAdminObserver();
            ObserverCenter.getInstance().attach(ObserverType.OBSERVER_ADMIN_HIDE_SHEET, adminHideObserver);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 去掉标签 listener
        if (tagsListener != null) {
            SheetTagManager.getInstance().removeLoadListener(tagsListener);
        }
        ObserverCenter.getInstance().detach(ObserverType.OBSERVER_MY_RING_SHEET_LIST, favoriteObserver);
        ObserverCenter.getInstance().detach(ObserverType.OBSERVER_SHEET_RING_LIST, ringListObserver);
        ObserverCenter.getInstance().detach(ObserverType.OBSERVER_ACTIVITY_SINGLE_TASK, activityObserver);
        // Null for non-super users, because initAdminObserver never ran.
        if (adminHideObserver != null) {
            ObserverCenter.getInstance().detach(ObserverType.OBSERVER_ADMIN_HIDE_SHEET, adminHideObserver);
        }
        if (ringAdapter != null) {
            ringAdapter.unregisterPlayObserver();
            ScreenRectHolder.getInstance().detach(ringAdapter);
        }
        if (lifecycleHelper != null) {
            lifecycleHelper.onDestroy();
        }
        // Pending messages are removed and the field nulled, so callbacks that finish later skip
        // sending.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    @Override
    protected void onPause() {
        if (lifecycleHelper != null) {
            // The helper is paused first, then ScreenRectHolder pauses the adapter after
            // super.onPause.
            lifecycleHelper.onPause();
        }
        super.onPause();

        if (ringAdapter != null) {
            ScreenRectHolder.getInstance().pause(ringAdapter);
        }
    }

    @Override
    protected void onResume() {
        if (lifecycleHelper != null) {
            // The helper resumes first, then ScreenRectHolder resumes the adapter after
            // super.onResume.
            lifecycleHelper.onResume();
        }
        super.onResume();
        if (ringAdapter != null) {
            ScreenRectHolder.getInstance().resume(ringAdapter);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (lifecycleHelper != null) {
            lifecycleHelper.onWindowFocusChanged(hasFocus);
        }
    }

    /**
     * 占位 View，作为列表的加载更多视图，不做任何加载。
     */
    private static class PlaceholderListView extends View implements LoadMoreView {

        public PlaceholderListView(Context context) {
            super(context);
            setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    DeviceUtils.dp2px(50.0F)));
        }

        @Override
        public boolean isIdle() {
            return false;
        }

        @Override
        public void reset() {

        }

        @Override
        public void showNoMore() {

        }

        @Override
        public void showLoadFailed() {

        }

        @Override
        public View getView() {
            // The view itself serves as the footer.
            return this;
        }

        @Override
        public void loadMore() {

        }

        @Override
        public void refresh() {

        }

        @Override
        public void setOnLoadMoreListener(LoadMoreView.LoadMoreListener listener) {

        }
    }

    /**
     * Posted from initView, so the title background starts hidden once laid out.
     */
    private void resetAlpha() {
        appbarBkgView.setAlpha(0.0F);
    }
}
