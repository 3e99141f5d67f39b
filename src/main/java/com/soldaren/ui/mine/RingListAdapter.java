/*
 * Binds a ring list to a RecyclerView, with feed ad rows inserted, and expands the row of the ring
 * now playing into a panel of actions: share, favourite or delete, apply, video, wallpaper and the
 * extra (Cailing) button. Each bind reads PlayerService and compares its current list id and ring
 * rid with this list. The playObserver, attached by registerPlayObserver and detached by
 * unregisterPlayObserver, keeps isPlaying and playingPosition and mostly rebinds just the rows
 * involved. The extra button stores selectedRing and then branches by carrier into check, confirm
 * and order flows. Their asynchronous callbacks read selectedRing, open and close the shared
 * progress and checking dialogs, save UserInfo and notify observers through ObserverManager. The
 * adapter also acts as the PlayWindow that ListVideoManager uses to put list video into the
 * playing row.
 */
package com.soldaren.ui.mine;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.soldaren.base.bean.DDList;
import com.soldaren.base.bean.ListType;
import com.soldaren.base.bean.RingData;
import com.soldaren.base.bean.SheetTag;
import com.soldaren.base.bean.UserInfo;
import com.soldaren.player.PlayerService;
import com.soldaren.ringtone.R;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.ui.cailing.CailingConfirmDialog;
import com.soldaren.ui.cailing.CailingInfoDialog;
import com.soldaren.ui.cailing.CailingLoginDialog;
import com.soldaren.ui.cailing.CailingOrderDialog;
import com.soldaren.ui.player.DuoPlayerActivity;
import com.soldaren.ui.sheet.FavoriteSheetDialog;
import com.soldaren.ui.sheet.SheetTagManager;
import com.soldaren.ui.user.CommentActivity;
import com.soldaren.ui.user.RingListActivity;
import com.soldaren.ui.utils.ImageOptions;
import com.soldaren.ui.utils.PlayProgressTask;
import com.soldaren.ui.video.VideoPlayActivity;
import com.soldaren.ui.wallpaper.WallpaperPreviewActivity;
import com.soldaren.util.AdStatsUtils;
import com.soldaren.util.ListNavigator;
import com.soldaren.util.ChildAppDownloadTask;
import com.soldaren.util.CommonUtils;
import com.soldaren.util.PermissionUtil;
import com.soldaren.util.PlayerManager;
import com.soldaren.util.PrefsUtils;
import com.soldaren.util.CallShowSetter;
import com.soldaren.util.ServerConfig;
import com.soldaren.util.HttpUtils;
import com.soldaren.util.StatisticsHelper;
import com.soldaren.util.StringUtils;
import com.soldaren.util.RingTransfer;
import com.soldaren.util.VerticalCenterImageSpan;
import com.soldaren.util.cmcc.CmccCailingManager;
import com.soldaren.util.ctcc.CtccCailingManager;
import com.soldaren.util.cucc.CuccCailingManager;
import com.soldaren.util.cailing.ApiCallback;
import com.soldaren.util.cailing.CailingApiResult;
import com.soldaren.util.widget.CircleProgressBar;
import com.soldaren.util.widget.CustomDialog;
import com.soldaren.util.widget.MyButton;
import com.soldaren.util.widget.ToastUtils;
import com.soldaren.util.widget.listvideo.ListVideoManager;
import com.soldaren.util.widget.listvideo.PlayWindow;
import com.soldaren.util.DeviceUtils;
import com.soldaren.util.CarrierUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.onlineconfig.OnlineConfigAgent;
import com.umeng.socialize.UMShareAPI;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.soldaren.ringtone.kernel.Logger;
import core.lib.app.listener.CailingObserver;
import com.soldaren.core.listener.PlayStatusObserver;
import core.lib.app.listener.RingChangeObserver;
import com.soldaren.core.observers.UserCenterObserver;
import com.soldaren.core.observers.VipListener;
import com.soldaren.core.data.DataManager;
import core.lib.app.observer.ObserverManager;
import com.soldaren.core.observer.ObserverType;
import app.feed.ad.FeedAdManager.FeedAdItem;
import app.feed.ad.AdResponse;
import com.soldaren.data.list.DataList;
import com.soldaren.util.StatisticsManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implementing PlayWindow lets ListVideoManager place video in this list; acceptsRing,
 * isForeground and setForeground are that side of the contract. Data indexes (positions in
 * getDataList()) and adapter positions are kept apart, and the code converts between them with
 * toAdapterPosition and toDataPosition before any lookup or notify call.
 */
public class RingListAdapter extends UserListAdapter implements PlayWindow {
    private static final String TAG2 = "RingListRvAdapter";
    /**
     * Set to true by onSetPlay and to false by onCancelPlay, only for events about this list.
     * bindRingItem expands a row only while it is true, so before registerPlayObserver has been
     * called no row expands.
     */
    private boolean isPlaying;
    RingData selectedRing; // 点击彩铃按钮时对应的铃声
    private String ownerUid;
    /**
     * Data index of the playing ring, not an adapter position; -1 means none yet. It is written by
     * the observer, by refreshPlayingState and, as a side effect, by every bindRingItem call when
     * a PlayerService exists. The row click compares it with the clicked row to choose between
     * opening the player screen and starting playback.
     */
    private int playingPosition = -1;
    private PlayControllerProvider playControllerProvider;
    /**
     * Rid whose title turns green while it is also the player's current ring. The first onSetPlay
     * callback of any list clears it and rebinds that row.
     */
    private String highlightRid;
    /**
     * When false, trend tags stay hidden on every row whatever RingData.trend holds.
     */
    private boolean showTrend;
    /**
     * Backs isForeground and setForeground of PlayWindow; nothing else in this class reads it.
     */
    private boolean autoPlay;
    /**
     * Switches the first action button between delete and favourite, both its icon and text in
     * bindRingItem and its click behaviour in the holder.
     */
    private boolean deleteMode; // 是否删除模式
    private OnRingRemoveListener onRingRemoveListener;
    /**
     * Built lazily on the first favourite click and then shared by all rows; setRing swaps the
     * ring before each show, and unregisterPlayObserver releases it.
     */
    private FavoriteSheetDialog favoriteDialog;
    /**
     * Feed ad per insert position, so a rebound ad row keeps the same ad until the ad reports
     * isExhausted.
     */
    private SparseArray<FeedAdItem> adCache = new SparseArray<>();

    /**
     * Both dialogs are built on demand and set back to null by their dismiss methods, so a null
     * field means none has been built since the last dismiss.
     */
    private ProgressDialog progressDialog = null;
    private ProgressDialog checkingDialog = null;

    /**
     * The trend arrows are drawn as 5dp squares and the new-trend icon as a 12dp square, with 2dp
     * between arrow and text; the pixel sizes are computed once per adapter.
     */
    private int trendIconSize = CommonUtils.dip2px(5.0F);
    private int newIconSize = CommonUtils.dip2px(12.0F);
    private int trendIconPadding = CommonUtils.dip2px(2.0F);
    /**
     * Set in onAttachedToRecyclerView. acceptsRing returns false while it is still null.
     */
    private RecyclerView recyclerView;
    private Fragment hostFragment;

    public RingListAdapter(@NonNull Context context, @NonNull DDList list) {
        super(context, list);
    }

    public void setHighlightRid(String rid) {
        this.highlightRid = rid;
    }

    public void setPlayControllerProvider(PlayControllerProvider provider) {
        playControllerProvider = provider;
    }

    /**
     * Chained setters return this so a caller can configure the adapter in one expression.
     */
    public RingListAdapter setShowTrend(boolean showTrend) {
        this.showTrend = showTrend;
        return this;
    }

    /**
     * Compared with each ring's uploader uid in bindRingItem; on a match the uploader's name,
     * follow button and avatar are hidden.
     */
    public RingListAdapter setOwnerUid(String ownerUid) {
        this.ownerUid = ownerUid;
        return this;
    }

    /** The fragment that shows this list; it hands its activity results on (onActivityResult). */
    public RingListAdapter setFragment(Fragment fragment) {
        this.hostFragment = fragment;
        return this;
    }

    /**
     * Results of the screens a row opens: the share platforms' screens (share button) answer
     * through the share SDK.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Uses the host fragment's activity when setFragment was called and the fragment is
        // attached, otherwise the adapter's own context; the result is forwarded unchanged to the
        // share SDK.
        Context context = hostFragment != null && hostFragment.getActivity() != null
                ? hostFragment.getActivity() : getContext();
        UMShareAPI.get(context).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Builds the checking dialog once and shows the same instance on later calls until
     * dismissCheckingDialog clears it. Back and the single positive button only dismiss it and
     * leave the field set, so the next call shows that dialog again.
     */
    void showCheckingDialog() {
        if (checkingDialog == null) {
            checkingDialog = new ProgressDialog(getContext());
            checkingDialog.setMessage("正在检查用户信息，请稍后...");
            checkingDialog.setIndeterminate(false);
            checkingDialog.setCancelable(true);
            checkingDialog.setCanceledOnTouchOutside(false);
            checkingDialog.setButton(ProgressDialog.BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }

        checkingDialog.show();
    }

    void showLoadingDialog() {
        showProgressDialog("请稍候...");
    }

    /**
     * Builds and shows a dialog only when none is held. While one is held a second call does
     * nothing, so msg takes effect only on the call that builds it. The order callbacks below
     * close it with dismissProgressDialog.
     */
    void showProgressDialog(String msg) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getContext());
            progressDialog.setMessage(msg);
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }
    }

    /**
     * Setting the field to null makes the next showCheckingDialog build a fresh dialog.
     */
    void dismissCheckingDialog() {
        if (checkingDialog != null) {
            checkingDialog.dismiss();
            checkingDialog = null;
        }
    }

    /**
     * Setting the field to null lets the next showProgressDialog build and show a new dialog with
     * its own message.
     */
    void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }


    @Override
    protected RecyclerView.ViewHolder createItemViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_user_ring_list, parent, false);
        return new RingViewHolder(view);
    }

    @Override
    protected void bindItem(@NonNull RecyclerView.ViewHolder holder, RingData item) {
        if (item != null && holder instanceof RingViewHolder) {
            bindRingItem(item, (RingViewHolder) holder);
        }
    }

    @Override
    protected BindableViewHolder createInsertViewHolder(@NonNull ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(getFeedAdLayout(), parent, false);
        return new AdViewHolder(view);
    }

    /**
     * Reads feed_ad_layout_type from online config: "1" selects listitem_feed_ad and every other
     * value selects listitem_feed_ad2. Types "2" and "3" share a layout; AdViewHolder hides the
     * picture for "3".
     */
    private int getFeedAdLayout() {
        String type = OnlineConfigAgent.getInstance().getConfigParams(RingDDApp.getContext(), "feed_ad_layout_type");
        if (type.equals("1")) {
            return R.layout.listitem_feed_ad;
        } else if (type.equals("2")) {
            return R.layout.listitem_feed_ad2;
        } else if (type.equals("3")) {
            return R.layout.listitem_feed_ad2;
        } else {
            return R.layout.listitem_feed_ad2;
        }
    }

    //设置铃声名、歌手名等基本信息
    private void bindBasicInfo(RingData data, RingViewHolder holder) {
        // Badges that only a condition below turns on are first reset to GONE, because a recycled
        // holder still carries the previous ring's state.
        holder.cailingIcon.setVisibility(View.GONE);
        holder.newIcon.setVisibility(View.GONE);
        holder.videoIcon.setText("视频");
        holder.videoIcon.setVisibility(View.GONE);

        String ringName = data.name;

        // isVipRing decides the Cailing badge. The hq badge follows isCailingRing, which needs a
        // non-empty cid on a cm device.
        if (isVipRing(data)) {
            holder.cailingIcon.setVisibility(View.VISIBLE);
        }

        if (isCailingRing(data)) {
            holder.hqIcon.setVisibility(View.VISIBLE);
        } else {
            holder.hqIcon.setVisibility(View.GONE);
        }

        ImageView commentIcon = holder.commentIconSmall;
        TextView commentNumText = holder.commentNumText;
        TextView commentNumTextSmall = holder.commentNumSmall;
        TextView lyric = holder.lyricTag;
        TextView sheetName = holder.sheetName;
        String trend = data.trend;
        // Trend values are read like this: "new" shows the green icon with no text, or the word
        // itself if the drawable is missing. A leading '-' is stripped and the value shows with a
        // blue down arrow, so "-3" shows "3". A leading '+' is stripped too and, like an unsigned
        // value, gets the red up arrow, so "+5" and "5" both show "5".
        if (showTrend && !TextUtils.isEmpty(trend)) {
            holder.trendTag.setVisibility(View.VISIBLE);
            if ("new".equals(trend)) {
                holder.trendTag.setTextColor(ContextCompat.getColor(getContext(), R.color.text_green));
                Drawable drawable = ContextCompat.getDrawable(getContext(), com.melnodex.duonewslib.R.drawable.search_new);
                if (drawable != null) {
                    // The text is cleared so only the icon shows, with no padding beside it.
                    holder.trendTag.setText("");
                    drawable.setBounds(0, 0, newIconSize, newIconSize);
                    holder.trendTag.setCompoundDrawables(drawable, null, null, null);
                    holder.trendTag.setCompoundDrawablePadding(0);
                } else {
                    // Clears any arrow left from a recycled row before falling back to the plain
                    // word.
                    holder.trendTag.setCompoundDrawables(null, null, null, null);
                    holder.trendTag.setText(trend);
                }
            } else {
                // Substring(1) drops only the sign character, so "-12" shows "12".
                if (trend.startsWith("-")) {
                    trend = trend.substring(1);
                    holder.trendTag.setTextColor(Color.parseColor("#48ACE4"));
                    Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.search_down);
                    if (drawable != null) {
                        drawable.setBounds(0, 0, trendIconSize, trendIconSize);
                        holder.trendTag.setCompoundDrawables(drawable, null, null, null);
                        holder.trendTag.setCompoundDrawablePadding(trendIconPadding);
                    }
                } else {
                    if (trend.startsWith("+")) {
                        trend = trend.substring(1);
                    }

                    holder.trendTag.setTextColor(Color.parseColor("#F86C54"));
                    Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.search_up);
                    if (drawable != null) {
                        drawable.setBounds(0, 0, trendIconSize, trendIconSize);
                        holder.trendTag.setCompoundDrawables(drawable, null, null, null);
                        holder.trendTag.setCompoundDrawablePadding(trendIconPadding);
                    }
                }
                holder.trendTag.setText(trend);
            }
        } else {
            holder.trendTag.setVisibility(View.GONE);
        }

        // Only lyric == 1 shows the lyric tag; every other value hides it.
        if (data.lyric == 1) {
            lyric.setVisibility(View.VISIBLE);
        } else {
            lyric.setVisibility(View.GONE);
        }

        // The sheet label appears when the ring belongs to any sheet, that is, when sheetIds is
        // non-empty.
        if (!TextUtils.isEmpty(data.sheetIds)) {
            sheetName.setVisibility(View.VISIBLE);
        } else {
            sheetName.setVisibility(View.GONE);
        }

        // With comments, the large label shows the raw count and the small one the count formatted
        // by DeviceUtils.formatCount. With none, the large label shows a fixed prompt and the
        // small icon and count are hidden.
        if (data.commentNum > 0) {
            commentNumText.setText("" + data.commentNum);
            commentIcon.setVisibility(View.VISIBLE);
            commentNumTextSmall.setVisibility(View.VISIBLE);
            commentNumTextSmall.setText(DeviceUtils.formatCount(data.commentNum));
        } else {
            commentIcon.setVisibility(View.GONE);
            commentNumTextSmall.setVisibility(View.GONE);
            commentNumText.setText("评论");
        }

        // Any non-zero isNew shows the badge, and the same goes for isHot below.
        if (data.isNew != 0) {
            holder.newIcon.setVisibility(View.VISIBLE);
        }

        if (!StringUtils.isEmpty(data.vurl)) {
            holder.videoIcon.setVisibility(View.VISIBLE);
        }

        //如果是热门铃声，在铃声名后面附加个“热”字
        if (data.isHot != 0) {
            // The hot icon is sized from two dimension resources so it lines up with the title
            // text; VerticalCenterImageSpan centres it vertically.
            Drawable d = getContext().getResources().getDrawable(R.drawable.icon_hot);
            d.setBounds(0, 0,
                    (int) getContext().getResources().getDimension(R.dimen.hot_icon_width),
                    (int) getContext().getResources().getDimension(R.dimen.hot_icon_height));
            VerticalCenterImageSpan span = new VerticalCenterImageSpan(d);
            // Two spaces are appended and the span covers only the last one. The first space stays
            // as a gap and the icon replaces the second: "abc" becomes "abc  " (length 5) with the
            // span on [4, 5).
            SpannableString spanStr = new SpannableString(ringName + "  ");
            //使用空格代替“热”字
            int start = spanStr.length() - 1;
            int end = spanStr.length();
            spanStr.setSpan(span, start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            holder.songName.setText(spanStr);
        } else {//否则不增加小图片
            holder.songName.setText(ringName);
        }
        holder.artistText.setText(data.artist);

        String durationStr = CommonUtils.formatDuration(data.duration);
        holder.durationText.setText(durationStr);
        // INVISIBLE rather than GONE keeps the column width when duration is 0.
        holder.durationText.setVisibility((data.duration == 0) ? View.INVISIBLE : View.VISIBLE);
        // The play count is formatted by the same DeviceUtils.formatCount as the small comment
        // count.
        holder.playTimesText.setText(DeviceUtils.formatCount(data.playcnt));
    }

    private void bindSheetTags(@NonNull RingViewHolder holder, @NonNull RingData data) {
        // Shows up to three sheet tags in place of the second text line. The tags appear only
        // after SheetTagManager has loaded and when the ring has tags; otherwise the second line
        // shows and the tag group is hidden.
        final List<Long> tags = data.getTags();
        if (!SheetTagManager.getInstance().isLoaded() || tags == null || tags.isEmpty()) {
            holder.tagGroup.setVisibility(View.GONE);
            holder.secondLayer.setVisibility(View.VISIBLE);
        } else {
            holder.tagGroup.setVisibility(View.VISIBLE);
            holder.secondLayer.setVisibility(View.GONE);
            TextView[] tagViews = holder.tagViews;
            // All three slots are hidden first, so slots beyond tags.size() don't keep a recycled
            // ring's tags.
            for (TextView tagView : tagViews) {
                tagView.setVisibility(View.GONE);
            }
            // At most three tags are shown, one per slot. Ids that SheetTagManager does not know
            // leave their slot hidden, so a later slot can be visible while an earlier one is not.
            for (int i = 0; i < tags.size() && i < 3; ++i) {
                // getTag resolves each stored id to a SheetTag through the manager's loaded data.
                SheetTag tag = SheetTagManager.getInstance().getTag(tags.get(i));
                if (tag != null) {
                    tagViews[i].setVisibility(View.VISIBLE);
                    tagViews[i].setText(tag.getName());
                }
            }
        }
    }

    //设置按钮显示名、播放状态等动态信息
    private void bindRingItem(RingData data, RingViewHolder holder) {
        // The static fields are bound first, because the expanded branch below hides some of the
        // badges bindBasicInfo has just shown.
        bindBasicInfo(data, holder);

        // Player state is read again on every bind. playingPosition is overwritten with the
        // player's current index even when the player is on another list. With no PlayerService
        // the list id stays "" and no row matches the playing condition.
        PlayerService ps = PlayerManager.getInstance().getPlayerService();
        String playListId = "";
        RingData playingRing = null;
        if (ps != null) {
            playListId = ps.getCurrentListId();
            playingPosition = ps.getCurrentIndex();
            playingRing = ps.getCurrentRing();
        }

        // The title is green only when the highlighted rid matches both this row's ring and the
        // player's current ring. Every other bind sets it back to black, which also clears the
        // colour on recycled holders.
        if (!TextUtils.isEmpty(highlightRid) && highlightRid.equals(data.rid) && playingRing != null && highlightRid.equals(playingRing.rid)) {
            holder.songName.setTextColor(ContextCompat.getColor(getContext(), R.color.text_green));
        } else {
            holder.songName.setTextColor(ContextCompat.getColor(getContext(), R.color.text_black));
        }
        // Baseline visibility for both branches; video mode below overrides parts of it.
        holder.secondLayer.setVisibility(View.VISIBLE);
        holder.ringItemPlayPause.setVisibility(View.VISIBLE);

        holder.emptyView.setVisibility(View.VISIBLE);
        holder.videoContainer.setVisibility(View.GONE);
        // 如果该铃声正在播放，则显示播放中的按钮组
        if (playListId.equals(getDataList().getListId()) && isPlaying && ps != null
                && playingRing != null && !TextUtils.isEmpty(data.rid)
                && data.rid.equals(playingRing.rid)) {
            // Expanded branch: the row is this list's playing ring and isPlaying is set. Share
            // needs an AAC url and share == 1, video and wallpaper need a vurl, and the extra
            // button follows isVipRing.
            holder.shareButton.setVisibility((data.hasAACUrl() && data.share == 1) ? View.VISIBLE : View.GONE);
            bindSheetTags(holder, data);
            boolean hasVideo = !StringUtils.isEmpty(data.vurl);
            holder.videoButton.setVisibility(hasVideo ? View.VISIBLE : View.GONE);
            holder.wallpaperButton.setVisibility(hasVideo ? View.VISIBLE : View.GONE);
            holder.videoButton.setText("视频");
            holder.collectButton.setVisibility(View.VISIBLE);
            holder.applyButton.setVisibility(View.VISIBLE);
            holder.extraButton.setVisibility(isVipRing(data) ? View.VISIBLE : View.GONE);
            holder.buttonContainer.setVisibility(View.VISIBLE);

            // 播放中的铃声，不再显示趋势
            holder.trendTag.setVisibility(View.GONE);
            holder.artistText.setVisibility(View.VISIBLE);
            // In video mode ListVideoManager puts the video into this row's container with this
            // adapter as PlayWindow. The video button is relabelled for wallpaper, matching its
            // click listener, which calls onWallpaperClick while isVideoMode is true. Most badges,
            // the artist, and the share and extra buttons are hidden so the video has room.
            if (ps.isVideoMode()) {
                holder.videoContainer.setVisibility(View.VISIBLE);
                ListVideoManager.getInstance().attachToGroup(holder.videoContainer, data, this);

                holder.videoButton.setText("壁纸");
                holder.videoButton.setVisibility(View.VISIBLE);
                holder.wallpaperButton.setVisibility(View.VISIBLE);

                holder.ringItemPlayPause.setVisibility(View.GONE);
                holder.emptyView.setVisibility(View.GONE);
                holder.cailingIcon.setVisibility(View.GONE);
                holder.hqIcon.setVisibility(View.GONE);
                holder.newIcon.setVisibility(View.GONE);
                holder.videoIcon.setVisibility(View.GONE);
                holder.commentIconSmall.setVisibility(View.GONE);
                holder.commentNumSmall.setVisibility(View.GONE);
                holder.artistText.setVisibility(View.GONE);
                holder.shareButton.setVisibility(View.GONE);
                holder.extraButton.setVisibility(View.GONE);
            } else {
                // Outside video mode the container is emptied, so a recycled holder keeps no
                // player view from an earlier ring.
                holder.videoContainer.setVisibility(View.GONE);
                holder.videoContainer.removeAllViews();
            }

            boolean hasUploader;

            // hasUploader follows whether data.uid is set; userButton ends up GONE in both cases.
            if (StringUtils.isEmpty(data.uid)) {
                holder.userButton.setVisibility(View.GONE);
                hasUploader = false;
            } else {
                holder.userButton.setVisibility(View.GONE);
                hasUploader = true;
            }
            if (hasUploader) {
                // For the owner's own rings the name, follow button and avatar are set INVISIBLE
                // rather than GONE, so the header keeps its layout.
                boolean isMyRing = ownerUid != null && ownerUid.equals(data.uid);
                holder.userHeadLayout.setVisibility(View.VISIBLE);
                if (isMyRing) {
                    holder.userNameText.setVisibility(View.INVISIBLE);
                } else {
                    holder.userNameText.setVisibility(View.VISIBLE);
                    holder.userNameText.setText(data.artist);
                }

                if (isMyRing) {
                    holder.followButton.setVisibility(View.INVISIBLE);
                } else {
                    // The follow button shows only for uploaders missing from the current user's
                    // followings string, and then the name is hidden; for followed uploaders the
                    // name shows instead. containsUid matches whole ids, so "12" does not match
                    // inside "123".
                    UserInfo user = DataManager.getUserInfoManager().getUserInfo();
                    String uids = user.getFollowings();
                    if (uids != null && containsUid(uids, data.uid)) {
                        holder.followButton.setVisibility(View.GONE);
                        holder.userNameText.setVisibility(View.VISIBLE);
                    } else {
                        holder.followButton.setVisibility(View.VISIBLE);
                        holder.userNameText.setVisibility(View.GONE);
                    }
                }

                if (isMyRing) {
                    holder.userHead.setVisibility(View.INVISIBLE);
                } else {
                    holder.userHead.setVisibility(View.VISIBLE);
                    // With no avatar url the default head drawable is set, so a recycled row does
                    // not keep the previous uploader's image.
                    if (!StringUtils.isEmpty(data.userHead)) {
                        ImageLoader.getInstance().displayImage(data.userHead, holder.userHead
                                , ImageOptions.getInstance().fansHeadOptions());
                    } else {
                        holder.userHead.setImageResource(R.drawable.icon_fans_def_head);
                    }
                }
            } else {
                holder.userHeadLayout.setVisibility(View.GONE);
            }

            // In deleteMode the first action button changes both drawable and label to delete,
            // matching the collect click listener, which then calls onRingRemoveListener.
            @DrawableRes int ringItemButton1ImageRes = (deleteMode ? R.drawable.icon_ringitem_delete
                    : R.drawable.icon_ringitem_fav);
            @StringRes int ringItemButton1Text = (deleteMode ? R.string.delete : R.string.like);
            holder.collectButton.setCompoundDrawablesWithIntrinsicBounds(ringItemButton1ImageRes, 0, 0, 0);
            holder.collectButton.setText(ringItemButton1Text);

            // Every status view is hidden first; the switch below turns on only the ones for the
            // current state.
            holder.serialNumberView.setVisibility(View.INVISIBLE);
            holder.downloadProgress.setVisibility(View.INVISIBLE);
            holder.playButton.setVisibility(View.INVISIBLE);
            holder.pauseButton.setVisibility(View.INVISIBLE);
            holder.failedButton.setVisibility(View.INVISIBLE);
            holder.playProgressBar.setVisibility(View.INVISIBLE);

            // The expanded row's play progress bar goes to the controller from
            // PlayControllerProvider, so progress updates reach the holder bound last for the
            // playing ring.
            PlayProgressTask playController = getPlayController();
            if (playController != null) {
                playController.setProgressBar(holder.playProgressBar);
            }
            // Following the existing labels, state 1 shows the download spinner, 2 the pause
            // button with progress, and 6 the failed button. States 3, 4 and 5 show the play
            // button with progress, and any other value leaves every status view hidden.
            int playStatus = ps != null ? ps.getPlayState() : 5;
            switch (playStatus) {
                case 1:
                    // 下载中
                    holder.downloadProgress.setVisibility(View.VISIBLE);
                    holder.playProgressBar.setVisibility(View.INVISIBLE);
                    break;
                case 2:
                    // 播放中
                    holder.pauseButton.setVisibility(View.VISIBLE);
                    holder.playProgressBar.setVisibility(View.VISIBLE);
                    holder.downloadProgress.setVisibility(View.INVISIBLE);
                    break;
                case 3:
                case 4:
                case 5:
                    holder.playButton.setVisibility(View.VISIBLE);
                    holder.playProgressBar.setVisibility(View.VISIBLE);
                    holder.downloadProgress.setVisibility(View.INVISIBLE);
                    break;
                case 6:
                    // 播放失败
                    holder.failedButton.setVisibility(View.VISIBLE);
                    holder.playProgressBar.setVisibility(View.INVISIBLE);
                    holder.downloadProgress.setVisibility(View.INVISIBLE);
                    break;
                default:
                    break;
            }
        }
        // 如果这首歌没有在播放的话，只显示铃声名、歌手、列表序号。
        else {
            // Collapsed branch: the panel buttons, follow button, header, status views and tags
            // are hidden and any video view is removed, leaving title, artist, serial number and
            // the second line.
            holder.artistText.setVisibility(View.VISIBLE);
            holder.userHeadLayout.setVisibility(View.GONE);
            holder.buttonContainer.setVisibility(View.GONE);

            holder.shareButton.setVisibility(View.GONE);
            holder.collectButton.setVisibility(View.GONE);
            holder.applyButton.setVisibility(View.GONE);
            holder.extraButton.setVisibility(View.GONE);
            holder.videoButton.setVisibility(View.GONE);
            holder.wallpaperButton.setVisibility(View.GONE);
            holder.followButton.setVisibility(View.GONE);

            // The serial number is the holder's adapter position plus one, so the row at position
            // 0 shows "1".
            holder.serialNumberView.setText(Integer.toString(holder.getAdapterPosition() + 1));
            holder.serialNumberView.setVisibility(View.VISIBLE);
            holder.downloadProgress.setVisibility(View.INVISIBLE);// 停止状态
            holder.playProgressBar.setVisibility(View.INVISIBLE);

            holder.playButton.setVisibility(View.INVISIBLE);
            holder.pauseButton.setVisibility(View.INVISIBLE);
            holder.failedButton.setVisibility(View.INVISIBLE);
            holder.videoContainer.setVisibility(View.GONE);
            holder.videoContainer.removeAllViews();
            holder.secondLayer.setVisibility(View.VISIBLE);
            holder.tagGroup.setVisibility(View.GONE);
        }
    }

    // True when uid occurs in uids as a whole id, not as part of a longer one.
    private static boolean containsUid(String uids, String uid) {
        // Checks every occurrence. For uids "12,345" and uid "34", the hit at 3 follows '3', an id
        // character, so the search goes on from 4 and finds nothing. Uid "345" hits at 3 after ','
        // and ends at the end of the string, so it matches.
        int from = 0;
        int idx;
        while ((idx = uids.indexOf(uid, from)) >= 0) {
            int end = idx + uid.length();
            boolean startOk = idx == 0 || !isUidChar(uids.charAt(idx - 1));
            boolean endOk = end == uids.length() || !isUidChar(uids.charAt(end));
            if (startOk && endOk) {
                return true;
            }
            from = idx + 1;
        }
        return false;
    }

    /**
     * Letters, digits and '_' count as part of an id; every other character separates ids.
     */
    private static boolean isUidChar(char c) {
        return Character.isLetterOrDigit(c) || c == '_';
    }

    /**
     * Null when no provider is set or it has no controller; callers then skip progress updates.
     */
    private PlayProgressTask getPlayController() {
        PlayProgressTask playController = null;
        if (playControllerProvider != null) {
            playController = playControllerProvider.getController();
        }
        return playController;
    }

    @Override
    public boolean acceptsRing(@NonNull RingData data) {
        // PlayWindow check: true only when the ring's rid is in this list and its adapter position
        // lies between the first and last visible rows of a LinearLayoutManager. It returns false
        // before attachment, for other layout managers, for an empty rid and when the rid is
        // absent. The first matching entry is used.
        if (recyclerView == null) {
            return false;
        }
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (!(layoutManager instanceof LinearLayoutManager)) {
            return false;
        }

        int currentIndex = -1;
        DataList list = getDataList();
        for (int i = 0; i < list.size(); ++i) {
            RingData ring = list.get(i);
            if (ring != null && !StringUtils.isEmpty(data.rid) && data.rid.equals(ring.rid)) {
                currentIndex = i;
                break;
            }
        }

        if (currentIndex == -1) {
            return false;
        }

        // The data index is converted before comparing, because findFirst/LastVisibleItemPosition
        // report adapter positions.
        int pos = toAdapterPosition(currentIndex);
        LinearLayoutManager llManager = (LinearLayoutManager) layoutManager;
        int firstPos = llManager.findFirstVisibleItemPosition();
        int lastPos = llManager.findLastVisibleItemPosition();
        Logger.debug(TAG2, "isCurrentRingInScreen: pos = " + pos + " , first pos = " + firstPos +
                " , last pos = " + lastPos);
        return pos >= firstPos && pos <= lastPos;
    }

    public void registerPlayObserver() {
        // Pair with unregisterPlayObserver when the list goes away; until the observer is
        // attached, isPlaying stays false and no row expands.
        ObserverManager.getInstance().attach(ObserverType.OBSERVER_PLAY_STATUS, playObserver);
    }

    @Override
    public boolean isForeground() {
        return autoPlay;
    }

    @Override
    public void setForeground(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    /**
     * Also releases the shared favourite dialog when one has been built.
     */
    public void unregisterPlayObserver() {
        ObserverManager.getInstance().detach(ObserverType.OBSERVER_PLAY_STATUS, playObserver);
        if (favoriteDialog != null) {
            favoriteDialog.release();
        }
    }

    // 根据正在播放的铃声刷新播放位置
    public void refreshPlayingState() {
        // Finds the playing ring's rid in this list when the player is on it and stores that index
        // in playingPosition, then rebinds every row. When the player is on another list, or has
        // no list id or ring, the old value is kept.
        DataList list = getDataList();
        PlayerService ps = PlayerManager.getInstance().getPlayerService();
        if (ps != null) {
            String playListId = ps.getCurrentListId();
            RingData playingRing = ps.getCurrentRing();
            if (!TextUtils.isEmpty(playListId) && playListId.equals(list.getListId()) && playingRing != null) {
                for (int i = 0; i < list.size(); ++i) {
                    RingData ring = list.get(i);
                    if (!TextUtils.isEmpty(ring.rid) && ring.rid.equals(playingRing.rid)) {
                        playingPosition = i;
                        break;
                    }
                }
            }
        }
        notifyDataSetChanged();
    }

    public void setDeleteMode(boolean isDeleteMode) {
        this.deleteMode = isDeleteMode;
        notifyDataSetChanged();
    }

    public void setOnRemoveListener(OnRingRemoveListener listener) {
        this.onRingRemoveListener = listener;
    }

    // 播放状态监听，当播放事件发生变化时，刷新对应条目的按钮和进度条状态
    private PlayStatusObserver playObserver = new PlayStatusObserver() {
        @Override
        public void onSetPlay(String listID, int position) {
            // The highlight is cleared on the first play event of any list, and its row is rebound
            // so the green title goes back to black.
            if (!TextUtils.isEmpty(highlightRid)) {
                DataList list = getDataList();
                int index = -1;
                for (int i = 0; i < list.size(); ++i) {
                    RingData ring = list.get(i);
                    if (highlightRid.equals(ring.rid)) {
                        index = i;
                        break;
                    }
                }
                highlightRid = null;

                if (index >= 0) {
                    int pos = toAdapterPosition(index);
                    if (pos >= 0 && pos < getItemCount())
                        notifyItemChanged(pos);
                }
            }

            // Past this point, events about other lists are ignored.
            String thisListId = getDataList().getListId();
            if (thisListId == null || !thisListId.equals(listID)) {
                return;
            }
            Logger.debug(TAG2, "onSetPlay, listid:" + listID);
            isPlaying = true;
            // position is the player's index; resolvePlayingIndex turns it into an index in this
            // list when the player's list is in random mode.
            int realIndex = resolvePlayingIndex(position);
            PlayProgressTask playController = getPlayController();
            if (playController != null) {
                playController.setPlaying(true);
            }
            //data position
            final int oldPlayingPos = playingPosition;
            playingPosition = realIndex;
            Logger.debug(TAG2, "onSetPlay : data old position - " + oldPlayingPos);
            int oldPos = toAdapterPosition(oldPlayingPos);
            Logger.debug(TAG2, "onSetPlay : adapter old position - " + oldPos);
            if (oldPos >= 0 && oldPos < getItemCount()) {
                notifyItemChanged(oldPos);
            }

            Logger.debug(TAG2, "onSetPlay : data new position - " + realIndex);
            int newPos = toAdapterPosition(realIndex);
            Logger.debug(TAG2, "onSetPlay : adapter new position - " + newPos);
            if (newPos >= 0 && newPos < getItemCount()) {
                notifyItemChanged(newPos);
            }
        }

        @Override
        public void onCancelPlay(String listId, int index) {
            // Mirrors onSetPlay with isPlaying false, so both rows rebind collapsed, and the
            // progress controller is told playback stopped.
            String thisListId = getDataList().getListId();
            if (thisListId == null || !thisListId.equals(listId)) {
                return;
            }
            Logger.debug(TAG2, "onCanclePlay, listId:" + listId);
            isPlaying = false;
            PlayProgressTask playController = getPlayController();
            if (playController != null) {
                playController.setPlaying(false);
            }
            int oldIndex = playingPosition;

            int realIndex = resolvePlayingIndex(index);
            playingPosition = realIndex;

            int oldPos = toAdapterPosition(oldIndex);
            if (oldPos >= 0 && oldPos < getItemCount()) {
                notifyItemChanged(oldPos);
            }

            int newPos = toAdapterPosition(realIndex);
            if (newPos >= 0 && newPos < getItemCount()) {
                notifyItemChanged(newPos);
            }
        }

        @Override
        public void onStatusChange(String listId, int index, int status) {
            // Rebinds only the row of the reported index, so its status views follow the new
            // state; isPlaying and playingPosition are left unchanged.
            String thisListId = getDataList().getListId();
            if (thisListId == null || !thisListId.equals(listId)) {
                return;
            }
            // The same random-mode mapping as onSetPlay, so the status lands on the row that holds
            // the current ring.
            index = resolvePlayingIndex(index);
            int pos = toAdapterPosition(index);

            Logger.debug(TAG2, "onStatusChange, listid:" + listId + ", status:" + status + " , index - " + pos);

            if (pos >= 0 && pos < getItemCount()) {
                notifyItemChanged(pos);
            }
        }

        @Override
        public void onPlayModeChange(PlayerService.PlayMode newPlayMode) {

        }
    };

    /**
     * Called from the favourite dialog's collect listener. The ring is added to the user list
     * "favorite_ring_list" only after storage permission is granted; cancelling does nothing.
     */
    private void addToFavorites(RingData data) {
        PermissionUtil.requestStoragePermission(getContext(), new PermissionUtil.PermissionCallback2() {
            @Override
            public void onGranted() {
                DataManager.getUserListManager().addRing(data, "favorite_ring_list");
                ToastUtils.showResource(R.string.add_favorite_suc, 0);

                String uid = data.uid;
                String from = getDataList().getListId();
                String listtype = String.valueOf(getDataList().getListType());

                String cucid = data.cucid;
                // The log parameters are plain concatenation with no encoding: list id, list type,
                // cucid and uploader uid, logged as action 0.
                String param = "&from=" + from +
                        "&listType=" + listtype +
                        "&cucid=" + cucid +
                        "&tuid=" + uid;
                StatisticsHelper.logRingAction(data.rid, 0, param);
            }

            @Override
            public void onCanceled() {

            }

            @Override
            public String getMessage() {
                return "收藏铃声需要[存储]权限";
            }

            @Override
            public String getSettingUrl() {
                return "收藏失败，收藏铃声需要 [存储] 权限";
            }
        });
    }

    // 随机播放的列表按铃声id查找数据位置
    private int resolvePlayingIndex(int index) {
        // Returns index unchanged when the player's list is a DataList not in random mode.
        // Otherwise (random mode, a play list of another type, or none) it returns the first entry
        // of this list whose rid equals the player's current ring. It falls back to index when
        // there is no current ring, its rid is empty, it is not in this list, or there is no
        // PlayerService.
        PlayerService playerService = PlayerManager.getInstance().getPlayerService();
        if (playerService != null) {
            DDList playList = playerService.getPlayList();
            if (playList instanceof DataList) {
                if (!((DataList) playList).isRandomModeList()) {
                    return index;
                }
            }

            RingData ring = playerService.getCurrentRing();
            if (ring != null && !TextUtils.isEmpty(ring.rid)) {
                DataList dataList = getDataList();
                for (int i = 0; i < dataList.size(); ++i) {
                    RingData curRing = dataList.get(i);
                    if (curRing != null && ring.rid.equals(curRing.rid)) {
                        return i;
                    }
                }
            }
        }

        return index;
    }

    /**
     * Decides whether a row shows the Cailing badge and the extra button. A non-empty cid on a cm
     * device is enough. On a ct device a non-empty ctcid counts, and ctVip == 2 counts unless the
     * cached account status was checked and found not opened. On a cu device the service must be
     * enabled and cuvip must be 2. Every other case returns false.
     */
    private boolean isVipRing(RingData data) {
        if (!data.cid.equals("") && CarrierUtils.isCmcc())
            return true;
        if (CarrierUtils.isCtcc()) {
            UserInfo userInfo = DataManager.getUserInfoManager().getUserInfo();
            CtccCailingManager.AccountStatus result = CtccCailingManager.getInstance().getAccountStatus(userInfo.getPhoneNum());

            // False only when a cached status exists, was checked and is not opened; a missing or
            // unchecked status counts as open.
            boolean isOpenBasicAccount = !(result != null && result.checked && !result.opened);

            if (!data.ctcid.equals("")) {
                return true;
            } else if (data.ctVip == 2) {
                return isOpenBasicAccount;
            } else {
                return false;
            }
        } else if (CarrierUtils.isCucc() && CuccCailingManager.getInstance().isServiceEnabled()) {
            if (data.cuvip == 2) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    private boolean isCailingRing(RingData data) {
        boolean isCailing = !TextUtils.isEmpty(data.cid) && CarrierUtils.isCmcc();
        return isCailing;
    }

    private void setDefaultCtccCailing(RingData data, String phone) {
        Logger.debug(TAG2, "setDefaultCtccCailing, id:" + data.ctcid);
        // Reached from orderCtccMonthly on three failure codes. It sets ctcid as the default for
        // phone, and both outcomes close the progress dialog and show a result dialog.
        CtccCailingManager.getInstance().setDefaultCailing(phone, data.ctcid, new ApiCallback() {
            @Override
            public void onFailure(CailingApiResult.BaseResult result) {
                dismissProgressDialog();
                Logger.debug(TAG2, "setDefaultCtccCailing, onFailure, " + result.toString());
                new CustomDialog.AlertDialogBuilder(getContext())
                        .setTitle("设置彩铃")
                        .setMessage("设置未成功, 原因:" + result.getMessage())
                        .setPositiveButton("确定", null)
                        .create().show();

                super.onFailure(result);
            }

            @Override
            public void onSuccess(CailingApiResult.BaseResult result) {
                dismissProgressDialog();
                new CustomDialog.AlertDialogBuilder(getContext())
                        .setTitle("设置彩铃")
                        .setMessage("已成功设置为您的当前彩铃.赶快试试吧！")
                        .setPositiveButton("确定", null)
                        .create()
                        .show();

                // On success ctcid is saved as DEFAULT_CAILING_ID and ring-change observers are
                // notified asynchronously with code 16 and this ring.
                PrefsUtils.putString(getContext(), "DEFAULT_CAILING_ID", data.ctcid);
                ObserverManager.getInstance().notifyAsync(ObserverType.OBSERVER_RING_CHANGE, new ObserverManager.Runner<RingChangeObserver>() {
                    @Override
                    public void run() {
                        observer.onRingChange(16, data);
                    }
                });
                super.onSuccess(result);
            }
        });
    }

    /**
     * Maps the carrier to a vip type (cu 3, ct 2, cm 1, any other 0) and saves it on the user, or
     * 0 when vipState is false. VIP observers are told the carrier's type whatever vipState is,
     * while the saved user holds 0 when it is false.
     */
    final void setVipState(boolean vipState, CommonUtils.Carrier type) {
        Logger.debug(TAG2, "setVipState, isVip:" + vipState + ", type:" + type.toString());

        UserInfo user = DataManager.getUserInfoManager().getUserInfo();
        int vipType = 0;
        if (type.equals(CommonUtils.Carrier.cu))
            vipType = 3;
        else if (type.equals(CommonUtils.Carrier.ct))
            vipType = 2;
        else if (type.equals(CommonUtils.Carrier.cm))
            vipType = 1;
        user.setVipType(vipState ? vipType : 0);
        // A user who is not logged in gets logged in here as a phone user, with uid "phone_" plus
        // the stored phone number, and user-center observers hear of the login synchronously.
        if (!user.isLogin()) {
            Logger.debug(TAG2, "user is not login, phoneNum:" + user.getPhoneNum());
            // A cm carrier with no stored phone gets the fixed display name; every other case uses
            // the phone number as the name.
            if (type == CommonUtils.Carrier.cm && StringUtils.isEmpty(user.getPhoneNum())) {
                user.setUserName("星光VIP");
                user.setUid("phone_" + user.getPhoneNum());
            } else {
                user.setUserName(user.getPhoneNum());
                user.setUid("phone_" + user.getPhoneNum());
            }
            user.setLoginStatus(1);
            DataManager.getUserInfoManager().saveUserInfo(user);
            ObserverManager.getInstance().notifySync(ObserverType.OBSERVER_USER_CENTER, new ObserverManager.Runner<UserCenterObserver>() {
                @Override
                public void run() {
                    observer.onLoginStatusChange(1, true, "", "");
                }
            });
        } else {
            Logger.debug(TAG2, "user is login, update userinfo");
            DataManager.getUserInfoManager().saveUserInfo(user);
        }

        final int finalVipType = vipType;
        // finalVipType is copied into a final local so the anonymous Runner can read it.
        ObserverManager.getInstance().notifySync(ObserverType.OBSERVER_VIP, new ObserverManager.Runner<VipListener>() {
            @Override
            public void run() {
                observer.onVipStateChanged(finalVipType);
            }
        });
    }

    /**
     * Entry point when the app user has no phone or is not logged in. If CmccCailingManager is not
     * logged in, a login dialog asks for a number, and dispatchCailingOrder chooses the flow by
     * that number's carrier. Otherwise a confirm dialog for selectedRing opens; there a cm number
     * orders at once through CmccCailingManager.orderByPhone and other numbers go to
     * dispatchCailingOrder.
     */
    final void orderCailingByPhone(final String phone) {
        if (!CmccCailingManager.getInstance().isLoggedIn()) {
            CailingLoginDialog dialog = new CailingLoginDialog(getContext(),
                    phone, new CailingLoginDialog.OnPhoneInputListener() {
                @Override
                public void onPhoneInput(String phoneNum) {
                    // getPhoneType decides the carrier from the number typed, not from the
                    // device's service provider.
                    final CommonUtils.Carrier type = CommonUtils.getPhoneType(phoneNum);
                    UserInfo user = DataManager.getUserInfoManager().getUserInfo();
                    if (!user.isLogin()) {
                        user.setUserName(phoneNum);
                        user.setUid("phone_" + phoneNum);
                    }
                    // The number is always stored; name and uid are overwritten only for a user
                    // who was not logged in, so a logged-in account keeps its identity.
                    user.setPhoneNum(phoneNum);
                    user.setLoginStatus(1);
                    DataManager.getUserInfoManager().saveUserInfo(user);
                    ObserverManager.getInstance().notifySync(ObserverType.OBSERVER_USER_CENTER, new ObserverManager.Runner<UserCenterObserver>() {
                        @Override
                        public void run() {
                            observer.onLoginStatusChange(1, true, "", "");
                        }
                    });

                    Logger.debug(TAG2, "phoneNumInputted: " + type);
                    // Runs after the user is saved and announced, so each carrier flow reads the
                    // new phone from UserInfo.
                    dispatchCailingOrder(phoneNum, type);
                }
            });
            dialog.show();

        } else {
            // Read once so the confirm dialog and its cm path use the ring selected when the
            // dialog opened; with no selection nothing is shown.
            final RingData ring = selectedRing;
            if (ring == null) {
                return;
            }
            CailingConfirmDialog dialog = new CailingConfirmDialog(getContext(),
                    ring,
                    phone, CommonUtils.getPhoneType(phone),
                    new CailingLoginDialog.OnPhoneInputListener() {
                        @Override
                        public void onPhoneInput(String phoneNum) {
                            final CommonUtils.Carrier type = CommonUtils.getPhoneType(phoneNum);
                            UserInfo user = DataManager.getUserInfoManager().getUserInfo();
                            if (!user.isLogin()) {
                                user.setUserName(phoneNum);
                                user.setUid("phone_" + phoneNum);
                            }
                            user.setPhoneNum(phoneNum);
                            user.setLoginStatus(1);
                            DataManager.getUserInfoManager().saveUserInfo(user);
                            ObserverManager.getInstance().notifySync(ObserverType.OBSERVER_USER_CENTER, new ObserverManager.Runner<UserCenterObserver>() {
                                @Override
                                public void run() {
                                    observer.onLoginStatusChange(1, true, "", "");
                                }
                            });

                            Logger.debug(TAG2, "phoneNumInputted: " + type);
                            // A cm number skips the status check and orders with the captured
                            // ring; other carriers go through the same dispatch as the login path.
                            if (type.equals(CommonUtils.Carrier.cm)) {
                                CmccCailingManager.getInstance().orderByPhone(getContext(),
                                        phoneNum, ring, getDataList().getListId());
                            } else {
                                dispatchCailingOrder(phoneNum, type);
                            }
                        }
                    });
            dialog.show();
        }
    }

    /**
     * Routes a number by carrier type: cu to the province lookup, ct to the service check and cm
     * to the user-status check. Other types do nothing.
     */
    private void dispatchCailingOrder(String phoneNum, CommonUtils.Carrier type) {
        if (type.equals(CommonUtils.Carrier.cu)) {
            checkCuccCailing(phoneNum);
        } else if (type.equals(CommonUtils.Carrier.ct)) {
            checkCtccCailing(phoneNum);
        } else if (type.equals(CommonUtils.Carrier.cm)) {
            orderCmccCailing(phoneNum);
        }

    }

    /**
     * The adapter, showOrderBtn, ring, carrier and phone go to CailingStatusListener, which
     * receives the dialog's outcome.
     */
    private void showCtccOpenDialog(RingData data, CommonUtils.Carrier type, String phone, boolean showOrderBtn) {
        new CailingInfoDialog(getContext(), R.style.MelnoDexDialog, type,
                new CailingStatusListener(this, showOrderBtn, data, type, phone)).show();
    }

    //是否需要二次确认
    final boolean isCuccSecondConfirm() {
        // Reads the server config flag cucc_second_confirm.
        boolean need = ServerConfig.getInstance().getBoolean("cucc_second_confirm");
        return need;
    }

    /**
     * Builds the order parameters from the ring and the list id, with the ring name and cusid
     * URL-encoded into one info value, then orders through orderCuccCailing.
     */
    final void orderCuccSecondConfirm(RingData data, String phone, boolean showOrderBtn) {
        String params = "&rid=" + data.rid
                + "&from=" + getDataList().getListId()
                + "&cucid=" + data.cucid
                + "&phone=" + phone
                + "&info=" + HttpUtils.urlEncode(
                "ringname:" + data.name
                        + ", cusid:" + data.cusid);

        orderCuccCailing(data, params);
    }

    /**
     * Checks ct Cailing and vip status for phone while the progress dialog shows. Each outcome
     * closes the dialog before its next step, and the next step reads selectedRing when the answer
     * arrives, not when this method was called.
     */
    private void checkCtccCailing(final String phone) {
        showProgressDialog("请稍候...");

        CtccCailingManager.getInstance().checkCailingAndVip(phone, new ApiCallback() {

            @Override
            public void onFailure(CailingApiResult.BaseResult result) {
                super.onFailure(result);
                dismissProgressDialog();
                new CustomDialog.AlertDialogBuilder(getContext())
                        .setTitle("设置彩铃")
                        .setMessage(result.getMessage())
                        .setPositiveButton("确定", null)
                        .create().show();
            }

            @Override
            public void onSuccess(final CailingApiResult.BaseResult result) {
                super.onSuccess(result);

                // ctcc 业务检查：彩铃服务与vip服务的开通状态
                if (result instanceof CailingApiResult.CtccCheckResult) {
                    // Only a CtccCheckResult carries the Cailing and vip flags; any other success
                    // type goes to the error branch at the end.
                    final CailingApiResult.CtccCheckResult checkResult = (CailingApiResult.CtccCheckResult) result;

                    // The four branches cover every mix of Cailing opened and vip opened, where
                    // the vip package counts as vip. Both open leads to a free confirmation that
                    // orders monthly. Cailing only leads to one-key opening without cost. Vip only
                    // records vip state and offers opening Cailing. Neither leads to basic opening
                    // or one-key opening with cost, as online config ctcc_one_key_open chooses.
                    if (checkResult.isCailingOpened() && (checkResult.isVipOpened() || checkResult.isVipPackageOpened())) {
                        // 基础业务和vip业务均开通，直接订购
                        dismissProgressDialog();
                        Logger.debug(TAG2, "均开通，直接订购");
                        setVipState(true, CommonUtils.Carrier.ct);

                        new CustomDialog.AlertDialogBuilder(getContext())
                                .setTitle("设置彩铃(免费)")
                                .setContentView(createCailingInfoView(selectedRing, CommonUtils.Carrier.ct, false))
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The confirm button shows a new progress dialog, which
                                        // orderCtccMonthly's callbacks close; isOpenCailing is
                                        // false because Cailing is already open here.
                                        showProgressDialog("请稍候...");
                                        orderCtccMonthly(selectedRing, phone, false);
                                        dialog.dismiss();
                                    }
                                })
                                .setNegativeButton("取消", null)
                                .create().show();
                    } else if (checkResult.isCailingOpened() && !checkResult.isVipOpened() && !checkResult.isVipPackageOpened()) {
                        Logger.debug(TAG2, "彩铃开，vip关，提示开通vip");
                        dismissProgressDialog();

                        // No cost line is shown since only vip is missing.
                        showOneKeyOpenDialog(selectedRing, phone, CommonUtils.Carrier.ct, false);

                    } else if (!checkResult.isCailingOpened() && (checkResult.isVipOpened() || checkResult.isVipPackageOpened())) {
                        setVipState(true, CommonUtils.Carrier.ct);
                        // vip 业务已经开通, 提示开通彩铃
                        Logger.debug(TAG2, "彩铃关，vip开，提示开通彩铃");
                        dismissProgressDialog();

                        // While getOpenState reports wait_open for this phone, a toast replaces
                        // the open dialog, so a second request is not offered.
                        if (CtccCailingManager.getInstance().getOpenState(phone).equals(CtccCailingManager.OpenState.wait_open)) {
                            ToastUtils.show("正在为您开通彩铃业务，请耐心等待一会儿...");
                        } else {
                            showCtccOpenDialog(selectedRing,
                                    CommonUtils.Carrier.ct,
                                    phone, true);
                        }
                    } else if (!checkResult.isCailingOpened() && !checkResult.isVipOpened() && !checkResult.isVipPackageOpened()) {
                        dismissProgressDialog();
                        // 基础业务和vip均未开通，询问开通
                        if (CtccCailingManager.getInstance().getOpenState(phone).equals(CtccCailingManager.OpenState.wait_open)) {
                            ToastUtils.show("正在为您开通彩铃业务，请耐心等待一会儿...");
                        } else {
                            String onekey = OnlineConfigAgent.getInstance()
                                    .getConfigParams(RingDDApp.getContext(), "ctcc_one_key_open");
                            // Only the exact string "false" picks basic opening. Every other
                            // value, including an unset one, picks one-key opening with cost
                            // shown.
                            if ("false".equals(onekey)) {
                                //开通基础业务
                                Logger.debug(TAG2, "均关闭，先开通彩铃基础功能");
                                showCtccOpenDialog(selectedRing,
                                        CommonUtils.Carrier.ct,
                                        phone, false);
                            } else {  //弹出对话框，开通vip和彩铃
                                Logger.debug(TAG2, "均关闭，调用一键开通");
                                showOneKeyOpenDialog(selectedRing, phone, CommonUtils.Carrier.ct, true);
                            }
                        }
                    }
                } else {
                    // A success of another result type is shown as an error, with a fixed message
                    // when result is null.
                    dismissProgressDialog();
                    String msg = "设置失败";
                    if (result != null) {
                        msg = result.getMessage();
                    }
                    new CustomDialog.AlertDialogBuilder(getContext())
                            .setTitle("设置彩铃")
                            .setMessage(msg)
                            .setPositiveButton("确定", null)
                            .create().show();
                    Logger.error(TAG2, "checkCailingAndVip failed");
                }
            }
        });
    }

    /**
     * Opens the order dialog with source tag "ringlist"; its outcome goes to VipResultCallback
     * along with this adapter, the carrier, the ring and the phone.
     */
    final void showOneKeyOpenDialog(final RingData data,
                                    final String phone,
                                    CommonUtils.Carrier type,
                                    final boolean isShowCost) {
        CailingOrderDialog dialog = new CailingOrderDialog(getContext(),
                type, data, "ringlist", false, isShowCost,
                new VipResultCallback(this, type, data, phone));
        dialog.show();
    }

    /**
     * Orders data.ctcid for phone, and gives up and closes the progress dialog when ctcid is
     * empty. The progress dialog is closed before any follow-up, so follow-ups that open their own
     * dialogs start from none.
     */
    final void orderCtccMonthly(final RingData data, final String phone, final boolean isOpenCailing) {
        if (StringUtils.isEmpty(data.ctcid)) {
            Logger.debug(TAG2, "ctcc 包月订购, but ctcid is null, quit order");
            dismissProgressDialog();
            return;
        }

        // The parameters go unencoded except the info value, which carries the URL-encoded ring
        // name.
        String params = "&rid=" + data.rid
                + "&ctcid=" + data.ctcid
                + "&from=" + getDataList().getListId()
                + "&phone=" + phone
                + "&info=" + HttpUtils.urlEncode("ringname:" + data.name);

        CtccCailingManager.getInstance().orderVip(phone, data.ctcid, params,
                new ApiCallback() {
                    @Override
                    public void onFailure(CailingApiResult.BaseResult result) {
                        dismissProgressDialog();

                        Logger.debug(TAG2, "vipOrder onFailure:" + result.toString());
                        // Failure codes choose the follow-up. 0536, 0538 and 0531 fall back to
                        // setDefaultCtccCailing, and 0703 goes to the basic service check. 0574,
                        // 0015 and 9001 only toast when isOpenCailing is true and otherwise reach
                        // the generic dialog. 0556 shows a fixed limit message, and any other code
                        // shows the server's message.
                        if (result.getCode().equals("0536") ||
                                result.getCode().equals("0538") ||
                                result.getCode().equals("0531")) {
                            setDefaultCtccCailing(data, phone);
                        } else if (result.getCode().equals("0703")) {
                            orderCtccBasic(data, phone);
                        } else if ((result.getCode().equals("0574") ||
                                result.getCode().equals("0015") ||
                                result.getCode().equals("9001")) && isOpenCailing) {
                            String msg = "正在为您开通会员业务，请稍等一会儿... ";
                            ToastUtils.showWithDuration(msg, Toast.LENGTH_LONG);
                        } else if (result.getCode().equals("0556")) {
                            CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(getContext());
                            builder.setTitle("设置彩铃")
                                    .setMessage("铃音数量已经达到最大限制, 请到我的彩铃里删除部分彩铃后再购买")
                                    .setPositiveButton("确定", null)
                                    .create().show();
                        } else {
                            CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(getContext());
                            builder.setTitle("设置彩铃")
                                    .setMessage(result.getMessage())
                                    .setPositiveButton("确定", null)
                                    .create().show();
                        }

                        super.onFailure(result);
                    }

                    @Override
                    public void onSuccess(CailingApiResult.BaseResult result) {
                        // Success saves ctcid as the default, sets NeedUpdateCaiLingLib to 1 and
                        // notifies ring-change observers (code 16) and Cailing observers for ct,
                        // before the success dialog.
                        super.onSuccess(result);

                        Logger.debug(TAG2, "ctcc vipOrder onSuccess:" + result.toString());

                        dismissProgressDialog();

                        PrefsUtils.putString(getContext(), "DEFAULT_CAILING_ID", data.ctcid);

                        PrefsUtils.putInt(getContext(), "NeedUpdateCaiLingLib", 1);

                        ObserverManager.getInstance().notifyAsync(ObserverType.OBSERVER_RING_CHANGE, new ObserverManager.Runner<RingChangeObserver>() {
                            @Override
                            public void run() {
                                observer.onRingChange(16, data);
                            }
                        });
                        ObserverManager.getInstance().notifyAsync(ObserverType.OBSERVER_CAILING, new ObserverManager.Runner<CailingObserver>() {
                            @Override
                            public void run() {
                                observer.onCailingChange(CommonUtils.Carrier.ct);
                            }
                        });

                        CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(getContext());
                        builder.setTitle("设置彩铃")
                                .setMessage("已成功设置为您的当前彩铃.赶快试试吧！")
                                .setPositiveButton("确定", null).create()
                                .show();
                    }
                });
    }

    /**
     * Inflates the info layout, whose ListView shows label, separator and value rows from
     * buildCailingInfo. The cost reminder shows only when isShowCost is true; otherwise it keeps
     * the layout's own visibility.
     */
    final View createCailingInfoView(
            RingData data, CommonUtils.Carrier type, final boolean isShowCost) {
        View content = LayoutInflater.from(getContext()).inflate(R.layout.layout_cailing_info, null, false);
        ListView list = (ListView) content.findViewById(R.id.cailing_info_list);

        // Inflated with a null parent, so the caller decides where the view goes, for example as a
        // CustomDialog content view.
        if (isShowCost) {
            TextView tvCost = (TextView) content.findViewById(R.id.tv_cost_remind);
            tvCost.setVisibility(View.VISIBLE);
        }

        SimpleAdapter listAdapter = new SimpleAdapter(getContext(),
                buildCailingInfo(data, type),
                R.layout.listitem_cailing_info,
                new String[]{"cailing_info_des", "divider", "cailing_info_content"},
                new int[]{R.id.cailing_info_des, R.id.devider, R.id.cailing_info_content});
        list.setAdapter(listAdapter);
        return content;
    }

    @SuppressLint("SimpleDateFormat")
    private String nextYearDate() {
        // Returns the date one year after today, same month and day, formatted as four-digit year,
        // two-digit month and two-digit day with no separators.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
        Date date = new Date();
        Date dateOfNextYear = new Date(date.getYear() + 1, date.getMonth(), date.getDate());
        String dateStrOfNextYear = simpleDateFormat.format(dateOfNextYear);
        return dateStrOfNextYear;
    }

    /**
     * Builds three rows: song name, artist and valid-until. A new map is made for each row because
     * the list keeps references, and reusing one map would make every row show the last values.
     */
    private ArrayList<Map<String, Object>> buildCailingInfo(RingData data, CommonUtils.Carrier type) {
        ArrayList<Map<String, Object>> ret = new ArrayList<Map<String, Object>>();
        Map<String, Object> map = new HashMap<>();
        String strsKey[] = {"cailing_info_des", "divider", "cailing_info_content"};

        //歌名

        map.put(strsKey[0], "歌名");
        map.put(strsKey[1], ":");
        map.put(strsKey[2], data.name);
        ret.add(map);
        map = new HashMap<>();
        //歌手
        map.put(strsKey[0], "歌手");
        map.put(strsKey[1], ":");
        map.put(strsKey[2], data.artist);
        ret.add(map);

        //有效期
        map = new HashMap<>();
        map.put(strsKey[0], "有效期");
        map.put(strsKey[1], ":");
        String validDate = "";
        // Valid-until by carrier: ct uses nextYearDate when ctVip == 2 and ctvalid otherwise, cm
        // uses valid, and cu uses nextYearDate when cuvip == 1 and cuvalid otherwise. Other types
        // leave it empty.
        switch (type) {
            case ct:
                if (data.ctVip == 2) {
                    validDate = nextYearDate();
                } else {
                    validDate = data.ctvalid;
                }
                break;
            case cm:
                validDate = data.valid;
                break;
            case cu:
                if (data.cuvip == 1) {
                    validDate = nextYearDate();
                } else {
                    validDate = data.cuvalid;
                }
                break;
        }
        map.put(strsKey[2], validDate);
        ret.add(map);
        return ret;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Kept for acceptsRing, which needs the layout manager to find the visible range.
        this.recyclerView = recyclerView;
    }

    /**
     * Hands selectedRing and the list id to CmccCailingManager.setCailing; with no selection it
     * only logs.
     */
    private void setCailingCmcc() {
        final RingData ring = selectedRing;
        if (ring != null) {
            Logger.info(TAG2, "toSetCailing: " +
                    DataManager.getUserInfoManager().getUserInfo().isVip());
            CmccCailingManager.getInstance().setCailing(getContext(),
                    ring, getDataList().getListId());
        } else {
            Logger.info(TAG2, "toSetCailing: data is null");
        }
    }

    private void orderCmccCailing(final String phoneNum) {
        showCheckingDialog();

        // The status check runs for the stored user's phone number, read when the check starts.
        final UserInfo user = DataManager.getUserInfoManager().getUserInfo();
        // On failure the user's vip type is cleared, VIP observers get 0 and the flow stops
        // without setting Cailing. On success a CmccCheckResult updates vip state, Cailing type (1
        // opened, 0 not) and login type, then saves and announces the user.
        CmccCailingManager.getInstance().checkUserStatus(new ApiCallback() {
            @Override
            public void onFailure(CailingApiResult.BaseResult result) {

                ToastUtils.show("检查用户信息失败");
                dismissCheckingDialog();

                user.setVipType(0);
                DataManager.getUserInfoManager().saveUserInfo(user);
                ObserverManager.getInstance().notifySync(ObserverType.OBSERVER_VIP, new ObserverManager.Runner<VipListener>() {
                    @Override
                    public void run() {
                        observer.onVipStateChanged(0);
                    }
                });
            }

            @Override
            public void onSuccess(CailingApiResult.BaseResult result) {
                dismissCheckingDialog();
                if (result instanceof CailingApiResult.CmccCheckResult) {
                    final CailingApiResult.CmccCheckResult checkResult = (CailingApiResult.CmccCheckResult) result;
                    //先处理vip信息
                    if (checkResult.vipStatus.isOpened()) {
                        setVipState(true, CommonUtils.Carrier.cm);
                    } else {
                        setVipState(false, CommonUtils.Carrier.cm);
                    }
                    //处理彩铃信息
                    if (checkResult.cailingStatus.isOpened()) {
                        user.setCailingType(1);
                    } else {
                        user.setCailingType(0);
                    }
                    user.setLoginType(1);
                    DataManager.getUserInfoManager().saveUserInfo(user);
                    ObserverManager.getInstance().notifySync(ObserverType.OBSERVER_USER_CENTER, new ObserverManager.Runner<UserCenterObserver>() {
                        @Override
                        public void run() {
                            observer.onLoginStatusChange(1, true, "", "");
                        }
                    });

                }
                // setCailingCmcc runs after any success, including one whose result is not a
                // CmccCheckResult.
                setCailingCmcc();
            }
        }, user.getPhoneNum(), true);
    }

    /**
     * First step of the cu flow: look up the number's province while the progress dialog shows. A
     * failure closes it and shows a fixed retry message.
     */
    private void checkCuccCailing(final String phone) {
        showProgressDialog("请稍候...");

        CuccCailingManager.getInstance().queryUserLocation(phone, new ApiCallback() {

            @Override
            public void onFailure(CailingApiResult.BaseResult result) {
                super.onFailure(result);
                dismissProgressDialog();
                new CustomDialog.AlertDialogBuilder(getContext())
                        .setTitle("设置彩铃")
                        .setMessage("获取当前手机号信息失败，请稍候再试试。")
                        .setPositiveButton("确定", null)
                        .create().show();

            }

            @Override
            public void onSuccess(final CailingApiResult.BaseResult result) {
                super.onSuccess(result);
                // Only a LocationResult continues. Whether the province is supported is passed on
                // to CheckCailingTask.
                if (result instanceof CailingApiResult.LocationResult) {
                    final CailingApiResult.LocationResult places = (CailingApiResult.LocationResult) result;
                    Logger.debug(TAG2, "user location, provinceid:" + places.provinceId
                            + ", province name:" + places.provinceName);
                    boolean isProvinceSupport = CuccCailingManager
                            .getInstance().isProvinceSupported(places.provinceId);
                    orderCuccWithProvince(phone, isProvinceSupport);
                }
            }
        });
    }

    /**
     * The adapter, phone and province-support flag go to CheckCailingTask, which handles the
     * member-info answer.
     */
    private void orderCuccWithProvince(String phone, boolean isProvinceSupport) {
        CuccCailingManager.getInstance().queryMemberInfo(new CheckCailingTask(this, phone, isProvinceSupport));
    }

    private void orderCuccCailing(final RingData data, String params) {
        // Orders data.cucid with the prepared params. Failure shows the server's message; success
        // shows the success dialog.
        CuccCailingManager.getInstance().orderRing(data.cucid, params, new ApiCallback() {
            @Override
            public void onFailure(CailingApiResult.BaseResult result) {
                super.onFailure(result);
                dismissProgressDialog();
                Logger.debug(TAG2, "订购失败，" + result.toString());

                new CustomDialog.AlertDialogBuilder(getContext())
                        .setTitle("设置彩铃")
                        .setMessage(result.getMessage())
                        .setPositiveButton("确定", null)
                        .create().show();

            }

            @Override
            public void onSuccess(CailingApiResult.BaseResult result) {
                super.onSuccess(result);
                dismissProgressDialog();
                Logger.debug(TAG2, "订购成功");
                new CustomDialog.AlertDialogBuilder(getContext())
                        .setTitle("设置彩铃")
                        .setMessage("已成功设置为您的当前彩铃.赶快试试吧！")
                        .setPositiveButton("确定", null)
                        .create().show();
                // After success the order is logged as action 6 with list id, list type and cucid,
                // cucid is saved as DEFAULT_CAILING_ID, NeedUpdateCaiLingLib is set, and
                // ring-change (code 16) and Cailing observers for cu are notified.
                String from = getDataList().getListId();
                String listtype = getDataList().getListType().toString();
                String cucid = data.cucid;
                String param = "&from=" + from +
                        "&listType=" + listtype +
                        "&cucid=" + cucid;
                StatisticsHelper.logRingAction(data.rid, 6, param);

                PrefsUtils.putString(getContext(), "DEFAULT_CAILING_ID", data.cucid);

                ObserverManager.getInstance().notifyAsync(ObserverType.OBSERVER_RING_CHANGE, new ObserverManager.Runner<RingChangeObserver>() {
                    @Override
                    public void run() {
                        observer.onRingChange(16, data);
                    }
                });
                PrefsUtils.putInt(getContext(), "NeedUpdateCaiLingLib", 1);
                ObserverManager.getInstance().notifyAsync(ObserverType.OBSERVER_CAILING, new ObserverManager.Runner<CailingObserver>() {
                    @Override
                    public void run() {
                        observer.onCailingChange(CommonUtils.Carrier.cu);
                    }
                });
            }
        });
    }

    private void orderCtccBasic(final RingData data, final String phone) {
        final CtccCailingManager mgr = CtccCailingManager.getInstance();
        // Reached from orderCtccMonthly on code 0703. A failed check is treated as the basic
        // service not being open and offers opening it, or a toast while getOpenState is
        // wait_open.
        mgr.checkBasicService(phone, new ApiCallback() {
            @Override
            public void onFailure(CailingApiResult.BaseResult result) {
                super.onFailure(result);

                Logger.debug(TAG2, "彩铃基础业务尚未开通");

                dismissProgressDialog();

                if (CtccCailingManager.getInstance().getOpenState(phone).equals(CtccCailingManager.OpenState.wait_open)) {
                    ToastUtils.show("正在为您开通业务，请耐心等待一会儿.");
                } else {
                    showCtccOpenDialog(data,
                            CommonUtils.Carrier.ct,
                            phone, false);
                }
            }

            @Override
            public void onSuccess(CailingApiResult.BaseResult result) {
                super.onSuccess(result);

                // Success only closes the progress dialog; nothing is ordered on this path.
                dismissProgressDialog();
                Logger.debug(TAG2, "基础业务开通状态");

            }
        });

    }

    /**
     * Holds the views of one ring row. The listeners are attached once and look up their ring on
     * each click through getAdapterPosition and toDataPosition, so they follow the holder after it
     * is recycled or rows move.
     */
    private class RingViewHolder extends RecyclerView.ViewHolder {

        private FrameLayout videoContainer;
        private View emptyView;
        private TextView serialNumberView;
        private View ringItemPlayPause;
        private TextView songName;
        private TextView cailingIcon;
        private TextView videoIcon;
        private TextView newIcon;
        private TextView hqIcon;
        private ImageView downloadFinishIcon;
        private TextView artistText;
        private TextView durationText;
        private TextView playTimesText;
        private LinearLayout buttonContainer;
        private MyButton shareButton;
        private MyButton collectButton;
        private MyButton applyButton;
        private MyButton extraButton;
        private MyButton videoButton;
        private MyButton followButton;
        private MyButton userButton;
        private MyButton wallpaperButton;

        private View tagGroup;
        private View secondLayer;

        private TextView[] tagViews;

        private RelativeLayout userHeadLayout;
        private ImageView userHead;
        private TextView userNameText;

        private ImageButton playButton;
        private ImageButton pauseButton;
        private ImageButton failedButton;

        private ImageView commentIcon;
        private ImageView commentIconSmall;
        private TextView commentNumText;
        private TextView commentNumSmall;
        private TextView sheetName;

        private TextView lyricTag;

        private TextView trendTag;

        private ProgressBar downloadProgress;
        private CircleProgressBar playProgressBar;

        private RingViewHolder(@NonNull View itemView) {
            super(itemView);

            ringItemPlayPause = itemView.findViewById(R.id.ringitem_sn_paly_pause);
            tagGroup = itemView.findViewById(R.id.tagGroup);
            secondLayer = itemView.findViewById(R.id.ringitem_secondlayer);
            videoContainer = itemView.findViewById(R.id.videoContain);
            emptyView = itemView.findViewById(R.id.emptyView);
            serialNumberView = itemView.findViewById(R.id.ringitem_serial_number);
            sheetName = itemView.findViewById(R.id.ringSheet);
            playProgressBar = itemView.findViewById(R.id.play_progress_bar);
            downloadProgress = itemView.findViewById(R.id.ringitem_download_progress);
            playButton = itemView.findViewById(R.id.ringitem_play);
            pauseButton = itemView.findViewById(R.id.ringitem_pause);
            failedButton = itemView.findViewById(R.id.ringitem_failed);
            songName = itemView.findViewById(R.id.item_song_name);
            cailingIcon = itemView.findViewById(R.id.iv_cailing);
            videoIcon = itemView.findViewById(R.id.iv_video);
            newIcon = itemView.findViewById(R.id.iv_new);
            hqIcon = itemView.findViewById(R.id.iv_hq);
            downloadFinishIcon = itemView.findViewById(R.id.iv_down_finish);
            artistText = itemView.findViewById(R.id.item_artist);
            durationText = itemView.findViewById(R.id.tv_duradion);
            playTimesText = itemView.findViewById(R.id.tv_play_times);

            commentNumSmall = itemView.findViewById(R.id.tv_comment_num_small);

            applyButton = itemView.findViewById(R.id.ring_item_button2);
            collectButton = itemView.findViewById(R.id.ring_item_button1);
            shareButton = itemView.findViewById(R.id.ring_item_button0);
            videoButton = itemView.findViewById(R.id.ring_item_button4);
            wallpaperButton = itemView.findViewById(R.id.ring_item_button7);
            userButton = itemView.findViewById(R.id.ring_item_button5);
            trendTag = itemView.findViewById(R.id.trendTag);

            extraButton = itemView.findViewById(R.id.ring_item_button3);
            // The extra button and the action container start hidden; bindRingItem shows them only
            // on the playing row.
            extraButton.setVisibility(View.GONE);

            //用户头信息界面
            userHeadLayout = itemView.findViewById(R.id.user_head_layout);
            followButton = itemView.findViewById(R.id.btn_follow);
            userNameText = itemView.findViewById(R.id.tv_username);

            commentNumText = itemView.findViewById(R.id.tv_comment_num);
            commentIcon = itemView.findViewById(R.id.iv_comment);

            lyricTag = itemView.findViewById(R.id.lyric);

            userHead = itemView.findViewById(R.id.iv_userhead);
            commentIconSmall = itemView.findViewById(R.id.iv_comment_small);

            buttonContainer = itemView.findViewById(R.id.ring_item_button_contain);

            // Order matters: slot i shows tag i in bindSheetTags, and the tag click listener maps
            // tag1 to tag3 back to indexes 0 to 2.
            tagViews = new TextView[]{
                    itemView.findViewById(R.id.tag1),
                    itemView.findViewById(R.id.tag2),
                    itemView.findViewById(R.id.tag3),
            };

            buttonContainer.setVisibility(View.GONE);
            bindClickListeners();
        }

        private void bindClickListeners() {
            playButton.setOnClickListener(v -> {
                PlayerService ps = PlayerManager.getInstance().getPlayerService();
                if (ps == null) {
                    return;
                }
                // State 3 resumes; every other state calls play().
                if (ps.getPlayState() == 3) {
                    //恢复播放
                    ps.resume();
                } else {
                    ps.play();
                }
            });
            pauseButton.setOnClickListener(v -> {
                PlayerService ps = PlayerManager.getInstance().getPlayerService();
                if (ps != null) {
                    ps.pausePlayback();
                }
            });
            // The failed button retries by playing this list again from the row's data index.
            failedButton.setOnClickListener(v -> {
                PlayerService ps = PlayerManager.getInstance().getPlayerService();
                if (ps != null) {
                    ps.playList(getDataList(), toDataPosition(getAdapterPosition()));
                }
            });

            // Opens the uploader's page and logs action 14; rows with no uploader uid do nothing.
            // The log is written even when there is no context.
            View.OnClickListener userButtonClick = v -> {

                RingData data = getItem(toDataPosition(getAdapterPosition()));

                if (data == null || StringUtils.isEmpty(data.uid)) {
                    return;
                }
                Context context = getContext();
                if (context != null) {
                    UserMainPageV2Activity.start(context, data.uid);
                }

                String from = getDataList().getListId();
                String listtype = String.valueOf(getDataList().getListType());
                String uid = data.uid;
                String param = "&from=" + from +
                        "&listType=" + listtype +
                        "&tuid=" + uid;
                StatisticsHelper.logRingAction(data.rid, 14, param);

            };
            // 跳转用户主页
            userNameText.setOnClickListener(userButtonClick);
            userHead.setOnClickListener(userButtonClick);
            userButton.setOnClickListener(userButtonClick);

            // 分享按钮
            shareButton.setOnClickListener(v -> {
                Logger.debug(TAG2, "RingtoneStarlight: click share button!");
                RingData data = getItem(toDataPosition(getAdapterPosition()));
                Context context = getContext();
                // Sharing needs an Activity context; otherwise the click does nothing.
                if (context instanceof Activity) {
                    RingTransfer.getInstance().shareRing(
                            (Activity) context, data, getDataList().getListId());
                }
            });

            // 收藏&删除按钮
            collectButton.setOnClickListener(v -> {
                Logger.debug(TAG2, "RingtoneStarlight: click collect button!");
                RingData data = getItem(toDataPosition(getAdapterPosition()));
                if (data == null) {
                    return;
                }
                // In deleteMode the ring goes to onRingRemoveListener. Otherwise the shared
                // favourite dialog opens for this ring, and the favourite is logged when it opens,
                // before the user picks anything.
                if (deleteMode) {
                    if (onRingRemoveListener != null) {
                        onRingRemoveListener.onRingRemove(data);
                    }
                } else {
                    // Built once with the list id of the first clicked row; later clicks reuse it
                    // through setRing. The collect callback adds only the first ring it gets,
                    // through addToFavorites.
                    if (favoriteDialog == null) {
                        favoriteDialog = new FavoriteSheetDialog(getContext(),
                                true, getDataList().getListId())
                                .setOnCollectListener(favorites -> {
                                    if (favorites != null && !favorites.isEmpty()) {
                                        addToFavorites(favorites.get(0));
                                    }
                                });
                    }
                    // setRing returns the dialog, so the ring is swapped in before show on every
                    // click.
                    favoriteDialog.setRing(data).show();

                    // 铃声被用户收藏的统计
                    StatisticsManager.getInstance().logFavorite(data.rid);
                }
            });

            // 设为铃声按钮
            applyButton.setOnClickListener(v -> {
                Logger.debug(TAG2, "RingtoneStarlight: CategoryScene: click apply button!");
                RingData data = getItem(toDataPosition(getAdapterPosition()));
                if (data == null) {
                    return;
                }
                // Applies this row's ring through CallShowSetter, passing the list id as the
                // source.
                CallShowSetter.setRing(getContext(), data, getDataList().getListId(), true);
            });

            View.OnClickListener videoClickListener = v -> {
                onVideoClick();
            };

            // Matches the relabelling in bindRingItem: in video mode this button reads as
            // wallpaper and calls onWallpaperClick; otherwise it opens related video.
            videoButton.setOnClickListener(v -> {
                PlayerService ps = PlayerManager.getInstance().getPlayerService();
                if (ps != null && ps.isVideoMode()) {
                    onWallpaperClick();
                } else {
                    onVideoClick();
                }
            });

            wallpaperButton.setOnClickListener(v -> {
                PlayerService ps = PlayerManager.getInstance().getPlayerService();
                // Pauses first when the state is 2 (playing). The preview gets the list id and
                // true and is logged as action 27, while onWallpaperClick passes an empty list id
                // and false and logs 26. It needs an Activity context and a ring.
                if (ps != null && ps.getPlayState() == 2) {
                    ps.pausePlayback();
                }

                RingData data = getItem(toDataPosition(getAdapterPosition()));
                Context context = getContext();
                DataList list = getDataList();
                if (context instanceof Activity && data != null) {
                    WallpaperPreviewActivity.startWithListId(context, data, list.getListId(), true);
                    String param = "&from=" + list.getListId() +
                            "&listType=" + list.getListType() +
                            "&tuid=" + data.uid;
                    StatisticsHelper.logRingAction(data.rid, 27, param);
                }
            });

            // Tapping the inline video area works like the video button outside video mode.
            videoContainer.setOnClickListener(videoClickListener);

            // 进入评论界面
            View.OnClickListener commentClickListener = v -> {
                // Opens CommentActivity with the ring's fields as extras, preferring longName when
                // set. The whole list goes through the app cache key current_list instead of the
                // intent, and the click is logged as action 15.
                RingData ring = getItem(toDataPosition(getAdapterPosition()));
                if (ring == null) {
                    return;
                }
                Intent intent;
                intent = new Intent(RingDDApp.getContext(), CommentActivity.class);
                intent.putExtra("tuid", ring.uid);
                intent.putExtra("name", TextUtils.isEmpty(ring.longName) ? ring.name : ring.longName);
                intent.putExtra("rid", ring.rid);
                intent.putExtra("sheetIds", ring.sheetIds);
                intent.putExtra("ringurl", ring.getPlayHighAACUrl());
                RingDDApp.getInstance().putCache("current_list", getDataList());
                getContext().startActivity(intent);
                String param = "&from=" + getDataList().getListId() +
                        "&listType=" + getDataList().getListType() +
                        "&tuid=" + ring.uid;
                StatisticsHelper.logRingAction(ring.rid, 15, param);
            };
            this.commentIcon.setOnClickListener(commentClickListener);
            this.commentNumText.setOnClickListener(commentClickListener);

            // 歌词点击
            lyricTag.setOnClickListener(v -> {
                RingData ring = getItem(toDataPosition(getAdapterPosition()));
                if (ring == null) {
                    return;
                }
                Intent intent;
                intent = new Intent(RingDDApp.getContext(), CommentActivity.class);
                intent.putExtra("tuid", ring.uid);
                intent.putExtra("name", TextUtils.isEmpty(ring.longName) ? ring.name : ring.longName);
                intent.putExtra("rid", ring.rid);
                intent.putExtra("sheetIds", ring.sheetIds);
                intent.putExtra("ringurl", ring.getPlayHighAACUrl());
                // The same as the comment listener plus the fromlyric extra, logged as action 22.
                intent.putExtra("fromlyric", true);
                RingDDApp.getInstance().putCache("current_list", getDataList());
                getContext().startActivity(intent);
                String param = "&from=" + getDataList().getListId() +
                        "&listType=" + getDataList().getListType() +
                        "&tuid=" + ring.uid;
                StatisticsHelper.logRingAction(ring.rid, 22, param);
            });

            // 根据选择对铃音进行相关操作
            itemView.setOnClickListener(v -> {

                // Clicking this list's playing row opens DuoPlayerActivity and logs action 29; the
                // list ids are compared ignoring case and playingPosition must equal the row's
                // data index. Any other row makes this adapter the play window, plays this list
                // from the row and logs a play. Clicks in a list with an empty id do nothing.
                RingData data = getItem(toDataPosition(getAdapterPosition()));
                if (data == null) {
                    Logger.error(TAG2, "play ring data is null");
                    return;
                }
                PlayerService playerService = PlayerManager.getInstance().getPlayerService();
                if (playerService == null) {
                    Logger.debug(TAG2, "playerService is null");
                    return;
                }
                String currPlayingListId = playerService.getCurrentListId();
                String ringListId = getDataList().getListId();
                // 如果当前歌单id为空，则不做反应
                if (StringUtils.isEmpty(ringListId)) {
                    return;
                }
                int currPosition = toDataPosition(getAdapterPosition());
                if (ringListId.equalsIgnoreCase(currPlayingListId)
                        && playingPosition == currPosition) {
                    if (ringListId.equalsIgnoreCase(currPlayingListId)
                            && playingPosition == currPosition) {
                        String param = "&from=" + playerService.getCurrentListId()
                                + "&tuid=" + data.uid;
                        StatisticsHelper.logRingAction(
                                data.rid, 29, param);
                        DuoPlayerActivity.start(getContext());
                    }
                } else {
                    int pos = toDataPosition(getAdapterPosition());
                    // The adapter becomes ListVideoManager's play window before playList starts,
                    // so the new ring's row can host video.
                    ListVideoManager.getInstance().attachPlayWindow(RingListAdapter.this);
                    playerService.playList(getDataList(), pos);
                    StatisticsManager.getInstance().logPlay(data.rid);
                }
            });

            extraButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Logger.debug(TAG2, "RingtoneStarlight: click Cailing button!");
                    // Stores the ring for the whole Cailing flow. Later steps and callbacks read
                    // selectedRing, so a click on another row replaces it.
                    selectedRing = getItem(toDataPosition(getAdapterPosition()));

                    UserInfo user = DataManager.getUserInfoManager().getUserInfo();
                    String phoneNum = user.getPhoneNum();
                    boolean isLogin = user.isLogin();
                    // Logged-in users with a phone are routed by the device's service provider;
                    // everyone else goes through orderCailingByPhone with an empty number.
                    if (!TextUtils.isEmpty(phoneNum) && isLogin) {
                        CommonUtils.Carrier type = CommonUtils.getServiceProvider();
                        // Provider types other than ct, cm and cu do nothing.
                        switch (type) {
                            case ct:
                                dispatchCailingOrder(phoneNum, CommonUtils.Carrier.ct);
                                break;
                            case cm:
                                // For cm, when CmccCailingManager is not logged in, setting at
                                // once needs Cailing opened and an app user who is both logged in
                                // and vip. When it is logged in, Cailing opened is enough. Every
                                // other case checks the user status first through
                                // orderCmccCailing.
                                if (!CmccCailingManager.getInstance().isLoggedIn()) {
                                    if (CmccCailingManager.getInstance().isCailingOpened()) {
                                        if (DataManager.getUserInfoManager().isLogin() && DataManager.getUserInfoManager().isVip()) {
                                            setCailingCmcc();
                                        } else {
                                            orderCmccCailing("");
                                        }
                                    } else {
                                        orderCmccCailing("");
                                    }
                                } else {
                                    if (CmccCailingManager.getInstance().isCailingOpened()) {
                                        setCailingCmcc();
                                    } else {
                                        orderCmccCailing("");
                                    }
                                }
                                break;
                            case cu:
                                dispatchCailingOrder(phoneNum, CommonUtils.Carrier.cu);
                                break;
                        }
                    } else {
                        orderCailingByPhone("");
                    }

                }

            });

            sheetName.setOnClickListener(v -> {
                // Opens the comment screen like the comment listener, without fromlyric, logged as
                // action 25.
                RingData ring = getItem(toDataPosition(getAdapterPosition()));
                if (ring == null) {
                    return;
                }
                Intent intent;
                intent = new Intent(RingDDApp.getContext(), CommentActivity.class);
                intent.putExtra("tuid", ring.uid);
                intent.putExtra("name", TextUtils.isEmpty(ring.longName) ? ring.name : ring.longName);
                intent.putExtra("rid", ring.rid);
                intent.putExtra("sheetIds", ring.sheetIds);
                intent.putExtra("ringurl", ring.getPlayHighAACUrl());
                RingDDApp.getInstance().putCache("current_list", getDataList());
                getContext().startActivity(intent);
                String param = "&from=" + getDataList().getListId() +
                        "&listType=" + getDataList().getListType() +
                        "&tuid=" + ring.uid;
                StatisticsHelper.logRingAction(ring.rid, 25, param);
            });

            View.OnClickListener sheetTagListener = v -> {
                // Maps the clicked slot back to a tag. tag1 uses index 0, which exists because
                // tags is non-empty here; tag2 and tag3 need more than one or two tags. Other ids
                // or short lists do nothing; a resolved tag opens its page with the ring's rid.
                RingData data = getItem(toDataPosition(getAdapterPosition()));
                if (data == null) {
                    return;
                }
                final List<Long> tags = data.getTags();
                if (tags == null || tags.isEmpty()) {
                    return;
                }
                final long tagId;
                int id = ((TextView) v).getId();
                if (id == R.id.tag1) {
                    tagId = tags.get(0);
                } else if (id == R.id.tag2 && tags.size() > 1) {
                    tagId = tags.get(1);
                } else if (id == R.id.tag3 && tags.size() > 2) {
                    tagId = tags.get(2);
                } else {
                    return;
                }

                Context context = getContext();
                if (context != null) {
                    ListNavigator.openTagPage(context, tagId, data.rid);
                }
            };

            for (TextView textView : tagViews) {
                textView.setOnClickListener(sheetTagListener);
            }
        }

        /**
         * With a vurl, a related-video DataList headed by this ring is built and handed to
         * VideoPlayActivity through the app cache key video_list, with filtering set by server
         * config video_watch_filter. Without one, RingListActivity opens the related-video list by
         * rid. Both cases log action 23 with list id and type.
         */
        private void onVideoClick() {
            Logger.debug(TAG2, "RingtoneStarlight: click video button!");
            RingData data = getItem(toDataPosition(getAdapterPosition()));
            if (data == null) {
                return;
            }

            if (!StringUtils.isEmpty(data.vurl)) {
                Intent intent = new Intent(RingDDApp.getContext(), VideoPlayActivity.class);
                intent.putExtra("from", "ring_related");
                intent.putExtra("from_userpage", false); //不是从个人页进的
                boolean isFilter = ServerConfig.getInstance().getBoolean("video_watch_filter");
                // The list is keyed by the ring's rid, and setHeadRing puts the tapped ring at its
                // head.
                DataList dataList = new DataList(ListType.LIST_TYPE.list_ring_related_video, data.rid,
                        false, false, isFilter);
                dataList.setHeadRing(data);
                RingDDApp.getInstance().putCache("video_list", dataList);
                getContext().startActivity(intent);
            } else {
                Intent intent = new Intent(RingDDApp.getContext(), RingListActivity.class);
                intent.putExtra("list_id", "ring_related_video");
                intent.putExtra("rid", data.rid);
                intent.putExtra("title", "相关视频");
                getContext().startActivity(intent);
            }

            String from = getDataList().getListId();
            String listtype = String.valueOf(getDataList().getListType());
            String param = "&from=" + from +
                    "&listType=" + listtype;
            StatisticsHelper.logRingAction(data.rid, 23, param);
        }

        private void onWallpaperClick() {
            // Used in video mode through the relabelled video button; it opens the preview with an
            // empty list id and false and logs action 26.
            RingData data = getItem(toDataPosition(getAdapterPosition()));
            Context context = getContext();
            if (context == null || data == null) {
                return;
            }

            WallpaperPreviewActivity.startWithListId(context, data, "", false);
            String from = getDataList().getListId();
            String listtype = String.valueOf(getDataList().getListType());
            String param = "&from=" + from +
                    "&listType=" + listtype +
                    "&tuid=" + data.uid;
            StatisticsHelper.logRingAction(data.rid, 26, param);
        }
    }

    /**
     * Row for an inserted feed ad. Its content is chosen per insert position and kept in adCache,
     * not taken from the data list.
     */
    private class AdViewHolder extends BindableViewHolder {
        private final ImageView picView;
        private final ImageView adIcon;
        private final RelativeLayout adContainer;
        private final TextView titleText;
        private final TextView contentText;
        private TextView serialNumber;

        private AdViewHolder(@NonNull View itemView) {
            super(itemView);
            serialNumber = itemView.findViewById(R.id.sn);
            titleText = itemView.findViewById(com.kwad.sdk.R.id.title);
            contentText = itemView.findViewById(com.kwad.sdk.R.id.content);
            picView = itemView.findViewById(R.id.pic);
            adIcon = itemView.findViewById(R.id.ad_icon);
            adContainer = itemView.findViewById(R.id.ad_container);
        }

        @Override
        protected void bindInsertPosition(int insertPosition) {
            String type = OnlineConfigAgent.getInstance().getConfigParams(RingDDApp.getContext(), "feed_ad_layout_type");
            // Type "3" uses the same layout as "2" but hides the picture.
            if (type.equals("3")) {
                picView.setVisibility(View.GONE);
            }

            // The serial number counts this row like a ring row: adapter position plus one.
            serialNumber.setText("" + (getAdapterPosition() + 1));
            serialNumber.setVisibility(View.VISIBLE);
            FeedAdItem adItem = null;

            // 保证对同一位置的广告来说，不会发生广告切换。
            if (adCache.get(insertPosition) != null) {
                adItem = adCache.get(insertPosition);
                adItem.recordShow();
                if (adItem.isExhausted()) {
                    adCache.remove(insertPosition);
                }
            } else {
                adItem = DataManager.getAdManager().getFeedAd(1);
                if (adItem != null) {
                    adItem.recordShow();
                    if (!adItem.isExhausted()) {
                        adCache.put(insertPosition, adItem);
                    }
                }
            }

            // Ad types 4, 1 and 5 each get their own source badge; other types, and no ad at all,
            // leave the badge invisible but still taking its space.
            if (adItem != null) {
                if (adItem.getType() == 4) {
                    adIcon.setVisibility(View.VISIBLE);
                    adIcon.setImageResource(R.drawable.icon_gdt_ad);
                } else if (adItem.getType() == 1) {
                    adIcon.setVisibility(View.VISIBLE);
                    adIcon.setImageResource(R.drawable.icon_baidu_ad);
                } else if (adItem.getType() == 5) {
                    adIcon.setVisibility(View.VISIBLE);
                    adIcon.setImageResource(R.drawable.icon_toutiao_ad);
                } else {
                    adIcon.setVisibility(View.INVISIBLE);
                }
            } else {
                adIcon.setVisibility(View.INVISIBLE);
            }

            //广告渲染
            if (adItem != null) {
                titleText.setText(adItem.getTitle());
                contentText.setText(adItem.getDesc());

                // The large image is preferred, falling back to the icon url when it is empty.
                String pic = StringUtils.isEmpty(adItem.getImageUrl()) ? adItem.getIconUrl() : adItem.getImageUrl();
                ImageLoader.getInstance().displayImage(pic, picView, ImageOptions.getInstance().whiteStretchOptions());

                // registerView hands the row and container to the ad item. A click listener that
                // forwards to the item is added for every type except 5.
                adItem.registerView((ViewGroup) itemView, adContainer);
                if (adItem.getType() != 5) {
                    final FeedAdItem adItemClone = adItem;
                    adContainer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            adItemClone.onClick(v);
                        }
                    });
                }
            } else {
                Logger.warn(TAG2, "can not get valid feed ad, pos:" + (getAdapterPosition() + 1));
                // With no ad, the row falls back to an app promotion from AdResponse when ad data
                // is ready, or to a fixed built-in promotion otherwise.
                if (DataManager.getAdManager().isAdDataReady()) {
                    final AdResponse.AdInfo adInfo = DataManager.getAdManager().getAdInfo();
                    if (adInfo != null) {
                        titleText.setText(adInfo.appName);
                        contentText.setText(adInfo.desc);
                        ImageLoader.getInstance().displayImage(adInfo.iconUrl, picView, ImageOptions.getInstance().melnodexOptions());
                        adContainer.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // A click logs the app click. It installs through the market when
                                // app_install_mode is "market" and downloads directly otherwise,
                                // then sends an analytics event with package and app name.
                                HashMap<String, String> map = new HashMap<>();
                                map.put("package", adInfo.packageName);
                                map.put("app", adInfo.appName);
                                AdStatsUtils.logAdClick(adInfo.packageName, AdStatsUtils.AdSource.feedad);
                                if (ServerConfig.getInstance().getString("app_install_mode").equals("market")) {
                                    AdStatsUtils.installFromMarket(adInfo.packageName, adInfo.downloadUrl, adInfo.appName);
                                } else {
                                    AdStatsUtils.downloadApp(adInfo.downloadUrl, adInfo.appName);
                                }
                                MobclickAgent.onEvent(RingDDApp.getContext(), "melnodex_app_ad_click", map);
                            }
                        });
                    }
                } else {
                    Logger.debug(TAG2, "检索广告数据尚未获取");
                    // Fixed text and a bundled logo fill the row until ad data is ready.
                    titleText.setText("儿歌星光");
                    contentText.setText("星光团队出品，最好的儿歌故事类应用");
                    picView.setImageResource(R.drawable.child_story_logo);
                    adContainer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Downloads only when the configured url is set and the promoted app
                            // is not installed; otherwise the click does nothing.
                            String url = OnlineConfigAgent.getInstance()
                                    .getConfigParams(RingDDApp.getContext(), "erge_down_url");
                            if (StringUtils.isEmpty(url) || CommonUtils.isAppInstalled("com.melnodex.child.story")) {
                                return;
                            } else {
                                ToastUtils.show("开始下载儿歌星光...");
                                ChildAppDownloadTask task = new ChildAppDownloadTask(getContext(), url);
                                task.execute();
                            }
                        }
                    });
                }

            }
        }
    }

    // 删除该铃声的完成监听
    public interface OnRingRemoveListener {
        /**
         * Called by the delete-mode action button with the row's ring. The adapter does not remove
         * the ring from its list itself.
         */
        void onRingRemove(@NonNull RingData data);
    }

    /**
     * Supplies the PlayProgressTask that drives the expanded row's progress bar; getPlayController
     * treats a null provider or controller as no progress updates.
     */
    public interface PlayControllerProvider {
        PlayProgressTask getController();
    }
}
