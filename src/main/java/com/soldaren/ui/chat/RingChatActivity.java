/*
 * Runs a shared listening room for one ring sheet, combining a group chat page, an owner-only ring
 * list page, a playing-ring header with a rotating cover, and follow/like controls. onCreate reads
 * the sheet from the intent, picks a host or audience role by comparing the logged-in user with
 * the sheet author, and then joins the room. Join results come back through ChatHandler, and
 * setupChatAndList builds the pager pages once. Login changes remove the tourist fragment, pick
 * the role again and rejoin. Favorite-list events update the follow label, and player callbacks
 * drive the ring name, the like state and the cover rotation.
 */
package com.soldaren.ui.chat;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnodex.duonewslib.image.ImageLoader;
import com.melnodex.duonewslib.widget.swipeback.app.SwipeBackActivity;
import com.like.LikeButton;
import com.like.OnLikeListener;
import com.soldaren.base.bean.RingData;
import com.soldaren.base.bean.RingSheetInfo;
import com.soldaren.base.bean.UserInfo;
import com.soldaren.player.PlayerService;
import com.soldaren.ringtone.R;
import com.soldaren.ringtone.tim.ChatCallback;
import com.soldaren.ringtone.tim.ChatConfig;
import com.soldaren.ringtone.tim.ChatFragment;
import com.soldaren.ringtone.tim.ChatMessageBean;
import com.soldaren.ringtone.tim.ChatMessageListener;
import com.soldaren.ringtone.tim.ChatTextListener;
import com.soldaren.ringtone.tim.ChatTextRenderer;
import com.soldaren.ringtone.tim.IdEncoder;
import com.soldaren.ui.home.SheetSquareActivity;
import com.soldaren.ui.player.PlayerContract;
import com.soldaren.ui.sheet.RingSheetListUtil;
import com.soldaren.ui.sheet.addring.AddRingActivity;
import com.soldaren.ui.sheet.detail.SheetDetailEditActivity;
import com.soldaren.ui.user.UserLoginActivity;
import com.soldaren.ui.utils.SimpleTipDialogFragment;
import com.soldaren.util.DeviceUtils;
import com.soldaren.util.PlayerManager;
import com.soldaren.util.RingTransfer;
import com.soldaren.util.RoomInfoManager;
import com.soldaren.util.widget.ToastUtils;
import com.umeng.umzid.pro.LoginInfoObserver;
import com.umeng.umzid.pro.BaseObserver;
import com.soldaren.core.observer.ObserverType;
import core.lib.app.listener.SheetListListener;
import com.soldaren.core.observer.ObserverCenter;
import com.soldaren.ringtone.kernel.Logger;
import com.soldaren.core.data.DataManager;
import app.ring.user.FavoriteRingList;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class RingChatActivity extends SwipeBackActivity implements ChatTextListener,
        PlayerContract.PlayModeListener, PlayerContract.RingChangeListener {
    /**
     * Intent key for the RingSheetInfo parcelable; onCreate finishes at once when it is absent.
     */
    public static final String EXTRA_SHEET_INFO = "extra_sheet_info";
    /**
     * Intent key for the boolean that marks an entry from sheet creation; it defaults to false
     * when missing.
     */
    public static final String EXTRA_IN_CREATE = "extra_in_create";
    private static final String TAG = "RingChatActivity";
    /**
     * Extra bottom spacing added on top of the chat input height in adjustBottomMargin, computed
     * once from 30dp.
     */
    private final int marginPx = DeviceUtils.dp2px(30.0F);
    private View newMessageTipLayout;
    private ImageView newMessageTip;
    private TextView msgCountView;
    /**
     * Unread count shown on the new-message badge; onNewMessageClicked resets it to zero.
     */
    private int newMessageCount;
    private View buttonContainer;
    private ImageView backgroundImage;
    private ImageView coverImage;
    private TextView titleView;
    private TextView onlineNumView;
    private TextView ringNameView;
    private LikeButton favButton;
    private RingSheetInfo sheetInfo;
    private TextView addRingButton;
    private TextView focusButton;
    private TextView errorTip;
    private TabLayout tabLayout;
    private ImageView moreButton;
    private ImageView editButton;
    private ViewPager viewPager;
    /**
     * Created in initPlayerContract; it is null when onCreate returns early, which is why
     * onDestroy checks it.
     */
    private PlayerContract playerContract;
    private ChatFragment chatFragment;
    private ChatRingListFragment ringListFragment;
    /**
     * Created on the first play-state callback with value 2 and reused afterwards; null until
     * then.
     */
    private ValueAnimator rotateAnimator;
    /**
     * Created before the join starts, so every join callback can post its result here.
     */
    private ChatHandler handler;
    /**
     * Replaced on every refreshRoomStrategy call; setupChatAndList, onDestroy and the chat-text
     * handlers branch on its HostRole or AudienceRole type.
     */
    private RoomRole roomStrategy;
    private RingLikeHelper likeHandler;
    private View bottomButtonContain;
    /**
     * True only when the activity was started through startWithCreate with inCreate set; it
     * selects the ring-list page and the stricter exit dialog.
     */
    private boolean openedInCreate;
    /**
     * Moves join results onto the looper of the thread that built it, the main thread here since
     * onCreate creates it.
     */
    private static class ChatHandler extends Handler {
        public static final int MSG_JOIN_SUCCESS = 3;
        public static final int MSG_JOIN_FAILED = 4;
        /**
         * Holds the activity weakly, so a message still in the queue does not keep a destroyed
         * activity reachable.
         */
        private final WeakReference<RingChatActivity> activityRef;

        private ChatHandler(RingChatActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            RingChatActivity activity = activityRef.get();
            // The activity may already be collected once it is finished; the message is then
            // dropped.
            if (activity == null) {
                return;
            }

            switch (msg.what) {
                // Builds the chat and ring-list pages; the guard inside setupChatAndList makes
                // repeated successes harmless.
                case MSG_JOIN_SUCCESS:
                    activity.setupChatAndList();
                    break;
                // msg.obj carries the text shown in errorTip; a visible errorTip later lets back
                // exit without a dialog.
                case MSG_JOIN_FAILED:
                    activity.showErrorText((String) msg.obj);
                    break;
            }
        }
    }
    /**
     * Keeps the bottom buttons above the chat input: the bottom margin becomes the input view's
     * height plus marginPx, so a 200px input gives 200 + marginPx.
     */
    private void adjustBottomMargin(View view) {
        // 根据 view 的高度，调整 bottomButtonContain 的 marginBottom
        int height = view.getHeight();
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) bottomButtonContain.getLayoutParams();
        lp.bottomMargin = height + marginPx;
        bottomButtonContain.setLayoutParams(lp);

        // 之后让父布局重新布局
        bottomButtonContain.post(this::requestBottomLayout);
    }

    /**
     * Counts incoming chat messages for the badge and pulses the sender's avatar on the tip icon.
     */
    private ChatMessageListener messageListener = new ChatMessageListener() {
        @Override
        public void onNewMessage(ChatMessageBean chatMessageBean) {
            // Only messages from others with an empty group id are counted; own messages and
            // messages carrying a group id leave the badge alone.
            if (!chatMessageBean.isSelf() && TextUtils.isEmpty(chatMessageBean.getGroupId())) {
                newMessageCount++;
                // The badge shows the exact count up to 99; the 100th message and later show
                // "99+".
                if (newMessageCount < 100) {
                    msgCountView.setText(String.valueOf(newMessageCount));
                } else {
                    msgCountView.setText("99+");
                }
                msgCountView.setVisibility(View.VISIBLE);
                // The pulse animation is created once, fading alpha from 1.0 to 0.5 and back each
                // second forever, and later messages restart the same instance.
                Animation anim = newMessageTip.getAnimation();
                if (anim == null) {
                    anim = new AlphaAnimation(1.0f, 0.5f);
                    anim.setRepeatMode(Animation.REVERSE);
                    anim.setDuration(1000);
                    anim.setRepeatCount(Animation.INFINITE);
                    newMessageTip.setAnimation(anim);
                }
                anim.start();
                // Replaces the tip icon with the sender's face; onNewMessageClicked restores the
                // default icon.
                ImageLoader.loadImage(RingChatActivity.this,
                        chatMessageBean.getFaceUrl(),
                        newMessageTip);
            }
        }
    };


    /**
     * Called from the ring list's select listener, which is registered only when the role is
     * HostRole, so the cast matches at that point.
     */
    private void addRingToSheet(RingData ring) {
        ((HostRole) roomStrategy).onRingSelected(sheetInfo, ring);
    }

    /**
     * Update callback of rotateAnimator; applies the animated angle in degrees straight to the
     * cover.
     */
    private void onRotateUpdate(ValueAnimator animation) {
        float value = (Float) animation.getAnimatedValue();
        coverImage.setRotation(value);
    }

    private void showErrorText(String msg) {
        errorTip.setText(msg);
        errorTip.setVisibility(View.VISIBLE);
    }

    /**
     * Forwards text typed in the tourist fragment; it is dropped unless the current role is
     * AudienceRole.
     */
    private void sendTouristMessage(String msgText) {
        if (roomStrategy instanceof AudienceRole) {
            ((AudienceRole) roomStrategy).onChatText(msgText);
        }
    }

    private void setupChatAndList() {
        // The pages are built only once. A later join result keeps the existing pages.
        if (chatFragment != null) {
            return;
        }
        // The bottom buttons stay hidden until a join succeeds, and the pager scroll listener
        // ignores them while hidden.
        bottomButtonContain.setVisibility(View.VISIBLE);

        // Chat settings for the room: title from the sheet, chat id from the room id, group mode,
        // and the author id encoded as the owner.
        ChatConfig config = new ChatConfig();
        config.setTitle(sheetInfo.getSheetTitle());
        config.setChatId(sheetInfo.getRoomId());
        config.setType(2);
        config.setGroup(true);
        config.setOwnerId(IdEncoder.encode(sheetInfo.getAuthorId()));
        chatFragment = ChatFragment.newInstance(config);
        // Every input layout change moves the bottom buttons through adjustBottomMargin.
        chatFragment.setOnInputLayoutListener(this::adjustBottomMargin);
        // Page order matters: index 0 is always chat, and the ring list, when present, is index 1,
        // which the pager titles and page checks rely on.
        fragments.add(chatFragment);

        // Only the host gets the ring list page; audience members see chat alone with the tab
        // strip hidden.
        if (roomStrategy instanceof HostRole) {
            ringListFragment = ChatRingListFragment.newInstance(sheetInfo);
            ringListFragment.setSelectListener(this::addRingToSheet);
            ringListFragment.setStateListener(new ChatRingListFragment.RingListListener() {
                @Override
                public void onAddRing() {
                    openAddRing();
                }

                @Override
                public void onListUpdated() {
                    // The action buttons are shown on a list update only while the ring list page
                    // is the current one.
                    if (viewPager.getCurrentItem() == 1) {
                        buttonContainer.setVisibility(View.VISIBLE);
                    }
                }
            });
            fragments.add(ringListFragment);
        } else {
            // 没有铃单页时隐藏页签
            tabLayout.setVisibility(View.GONE);
        }

        // The adapter reads the shared fragments list, so both pages must be added before it is
        // set.
        viewPager.setAdapter(new ChatPagerAdapter(getSupportFragmentManager()));
        tabLayout.setupWithViewPager(viewPager);

        playerContract.addPlayModeListener(ringListFragment);
        playerContract.addRingChangeListener(ringListFragment);

        // Starts the badge counting; it is removed again in onDestroy.
        ChatTextRenderer.getInstance().addMessageListener(messageListener);

        // Same page switch as in onCreate, repeated here once the pager actually has its pages.
        if (openedInCreate && roomStrategy instanceof HostRole) {
            // 如果是刚刚从创建页面跳转过来，则默认切换到铃声列表
            viewPager.setCurrentItem(1, false);
        }
    }

    private void openAddRing() {
        AddRingActivity.start(this, sheetInfo);
    }

    /**
     * Decides the role from ownership: the owner gets the edit button and HostRoomRole, anyone
     * else gets the follow button and AudienceRoomRole.
     */
    private void refreshRoomStrategy() {
        if (isOwner()) {
            editButton.setVisibility(View.VISIBLE);
            focusButton.setVisibility(View.GONE);
            roomStrategy = new HostRoomRole();
        } else {
            editButton.setVisibility(View.GONE);
            focusButton.setVisibility(View.VISIBLE);
            roomStrategy = new AudienceRoomRole();
        }
        // The follow label reads as followed only for a logged-in user whose favorite sheets
        // contain this sheet; otherwise it invites following.
        if (DataManager.getInstance().isLogin() && DataManager.getSheetData().isFavorited(sheetInfo)) {
            focusButton.setText("已关注");
        } else {
            focusButton.setText("关注房间");
        }

    }

    /**
     * Opens the room without the creation flow, so back shows the plain exit dialog.
     */
    public static void start(Context context, RingSheetInfo sheetInfo) {
        startWithCreate(context, sheetInfo, false);
    }

    /**
     * Puts the sheet and the creation flag into the intent that onCreate reads.
     */
    public static void startWithCreate(Context context, RingSheetInfo sheetInfo, boolean inCreate) {
        Intent intent = new Intent(context, RingChatActivity.class);
        intent.putExtra(EXTRA_SHEET_INFO, sheetInfo);
        intent.putExtra(EXTRA_IN_CREATE, inCreate);
        context.startActivity(intent);
    }

    /**
     * Joins the chat room as the logged-in user, or as a tourist when no user is logged in.
     */
    private void loginAndJoinRoom() {
        UserInfo userInfo = DataManager.getInstance().getUserInfo();
        // Both a user object and its login flag are required; either missing falls through to
        // tourist mode.
        if (userInfo != null && userInfo.isLogin()) {
            String roomId = sheetInfo.getRoomId();
            // Identifies the user by uid, name and head picture; the result reaches ChatHandler as
            // a success or failure message.
            ChatTextRenderer.getInstance().joinRoom(userInfo.getUid(),
                    userInfo.getUserName(),
                    userInfo.getHeadPic(),
                    roomId,
                    new ChatCallback() {
                        @Override
                        public void onError(int errCode, String errMsg) {
                            Logger.debug(TAG, "login onError: errCode = " + errCode + " , msg = " + errMsg);
                            // Error code 10013 takes the same path as a successful join, so the
                            // pages are still built.
                            if (errCode == 10013) {
                                Logger.debug(TAG, "join onSuccess: ");
                                onJoinSuccess();
                                return;
                            }
                            // Error code 10010 adds a toast first and still goes on to report the
                            // join failure.
                            if (errCode == 10010) {
                                ToastUtils.showToast("房间不存在");
                            }
                            // A failed join posts a fixed failure text, which showErrorText puts
                            // into errorTip.
                            if (handler != null) {
                                Message msg = handler.obtainMessage(ChatHandler.MSG_JOIN_FAILED);
                                msg.obj = ("进入房间失败");
                                handler.sendMessage(msg);
                            }
                        }

                        @Override
                        public void onSuccess() {
                            Logger.debug(TAG, "join onSuccess: ");
                            onJoinSuccess();
                        }

                        // Shared by onSuccess and the 10013 branch so both queue the same message.
                        private void onJoinSuccess() {
                            if (handler != null) {
                                handler.sendEmptyMessage(ChatHandler.MSG_JOIN_SUCCESS);
                            }
                        }
                    });
        } else {
            // 用户未登录，则以游客身份进入
            TouristChatFragment.newInstance(sheetInfo.getRoomId())
                    .setMessageListener(this::sendTouristMessage)
                    .addTo(getSupportFragmentManager(), R.id.touristContainer);
        }
    }

    private void openLogin() {
        Intent intent = new Intent(this, UserLoginActivity.class);
        startActivity(intent);
    }

    /**
     * Adds the sheet to favorites tagged with the "chat_room" source; the result returns through
     * favoriteObserver.onSheetsAdded.
     */
    private void favoriteSheet() {
        RingSheetListUtil.addFavoriteSheet(sheetInfo, "chat_room");
    }

    /**
     * Unfollowing asks for confirmation first; only the OK button removes the sheet.
     */
    private void confirmUnfavorite() {
        SimpleTipDialogFragment.newInstanceWithMessage("确定取消关注‘一起听’吗？")
                .setOkButton("确定", this::favoriteSheetConfirmed)
                .show(getSupportFragmentManager());
    }

    private void initPlayerContract() {
        // The listeners added here feed onPlayStateChanged and onRingChanged; release in onDestroy
        // ends them.
        playerContract = new PlayerContract(false);
        playerContract.init();
        playerContract.addPlayModeListener(this);
        playerContract.addRingChangeListener(this);
    }

    /**
     * Binds the views and wires their click handlers; it reads sheetInfo, so it must run after the
     * null check in onCreate.
     */
    private void initViews() {
        bottomButtonContain = findViewById(R.id.bottomButtonContain);
        newMessageTipLayout = findViewById(R.id.newMessageTipLayout);
        buttonContainer = findViewById(R.id.buttonContainer);
        focusButton = findViewById(R.id.focusButton);
        errorTip = findViewById(R.id.errorTip);
        viewPager = findViewById(R.id.viewPager);
        tabLayout = findViewById(R.id.tabLayout);
        newMessageTip = findViewById(R.id.newMessageTip);
        msgCountView = findViewById(R.id.msgCount);
        View back = findViewById(R.id.backButton);
        back.setOnClickListener(this::onBackClicked);

        backgroundImage = findViewById(R.id.backgroundImage);

        favButton = findViewById(R.id.favButton);

        moreButton = findViewById(R.id.moreButton);
        editButton = findViewById(R.id.editButton);
        coverImage = findViewById(R.id.coverImage);
        titleView = findViewById(R.id.title);
        ringNameView = findViewById(R.id.ringName);
        onlineNumView = findViewById(R.id.onlineNum);
        titleView.setText(sheetInfo.getSheetTitle());

        addRingButton = findViewById(R.id.addRingBtn);

        // The displayed count adds one to the sheet's online number, so an online value of 4 shows
        // 5; onRoomInfo later uses the same rule.
        onlineNumView.setText((1 + sheetInfo.getOnline()) + "人在线");
        moreButton.setVisibility(View.GONE);


        // Like and unlike act on whatever ring the player service is playing now and do nothing
        // when the service or the ring is missing.
        favButton.setOnLikeListener(new OnLikeListener() {
            @Override
            public void liked(LikeButton likeButton) {
                Logger.debug(TAG, "liked: ");
                PlayerService service = PlayerManager.getInstance().getPlayerService();
                if (service != null) {
                    RingData ring = service.getCurrentRing();
                    if (ring != null) {
                        likeHandler.like(ring);
                    }
                }
            }

            @Override
            public void unLiked(LikeButton likeButton) {
                Logger.debug(TAG, "unLiked: ");
                PlayerService service = PlayerManager.getInstance().getPlayerService();
                if (service != null) {
                    RingData ring = service.getCurrentRing();
                    if (ring != null) {
                        // Unliking removes the ring from the "favorite_ring_list" user list that
                        // onRingChanged reads.
                        DataManager.getUserListMgr().removeRingFrom("favorite_ring_list", ring);
                    }
                }
            }
        });

        focusButton.setOnClickListener(this::onFavClicked);

        addRingButton.setOnClickListener(this::onAddRingClicked);

        findViewById(R.id.selectRing).setOnClickListener(this::onSelectRingClicked);

        editButton.setOnClickListener(this::onEditClicked);

        // Fades the bottom buttons as the pager moves to page 1 and shows the action buttons only
        // on the ring list page.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Before a join succeeds the container is hidden, and its alpha is left as it is.
                if (bottomButtonContain.getVisibility() != View.VISIBLE) {
                    // 底部按钮区域不可见时，不处理
                    return;
                }
                if (position == 1) {
                    // 停在第二页时底部按钮区域设为透明且不可点击
                    bottomButtonContain.setAlpha(0);
                    bottomButtonContain.setClickable(false);
                } else {
                    // While dragging from page 0 the alpha follows the offset, so halfway across
                    // (offset 0.5) the buttons are at half opacity.
                    bottomButtonContain.setAlpha(1 - positionOffset);
                    bottomButtonContain.setClickable(true);
                }
            }

            @Override
            public void onPageSelected(int position) {
                // The action buttons need the ring list page, an existing ring list fragment and
                // at least one ring.
                if (position == 1 && ringListFragment != null && ringListFragment.hasItems()) {
                    // 如果第二个 fragment 有铃声列表，则显示按钮区域
                    buttonContainer.setVisibility(View.VISIBLE);
                } else {
                    buttonContainer.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // 不理这一事件
            }
        });

        newMessageTipLayout.setOnClickListener(this::onNewMessageClicked);

        View shareView = findViewById(R.id.shareButton);
        shareView.setOnClickListener(this::onShareClicked);
    }

    /**
     * Backing list for ChatPagerAdapter, filled only by setupChatAndList.
     */
    private List<Fragment> fragments = new ArrayList<>();

    /**
     * The state adapter returns the prebuilt fragments by index rather than creating new ones.
     */
    private class ChatPagerAdapter extends FragmentStatePagerAdapter {
        public ChatPagerAdapter(FragmentManager fm) {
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
            // Position 0 is titled as chat, and every other position as the sheet.
            return position == 0 ? "聊天" : "铃单";
        }
    }

    /**
     * True only for a logged-in user whose non-null uid equals the sheet's author id.
     */
    private boolean isOwner() {
        UserInfo info = DataManager.getInstance().getUserInfo();
        return info != null
                && info.isLogin()
                && info.getUid() != null
                && info.getUid().equals(sheetInfo.getAuthorId());
    }

    /**
     * Removes just this sheet from the "favorite" list; the outcome arrives at
     * favoriteObserver.onSheetsRemoved.
     */
    private void favoriteSheetConfirmed(DialogFragment dialogFragment) {
        List<RingSheetInfo> sheetInfos = new ArrayList<>(1);
        sheetInfos.add(sheetInfo);
        RingSheetListUtil.deleteRingSheets("favorite", sheetInfos);
    }

    private void onBackClicked(View view) {
        onBackPressed();
    }

    /**
     * A logged-out user is sent to login; otherwise the click toggles following based on the
     * current favorite state.
     */
    private void onFavClicked(View view) {
        if (DataManager.getInstance().isLogin()) {
            if (DataManager.getSheetData().isFavorited(sheetInfo)) {
                confirmUnfavorite();
            } else {
                favoriteSheet();
            }
        } else {
            openLogin();
        }
    }

    private void onAddRingClicked(View view) {
        openAddRing();
    }

    private void onSelectRingClicked(View view) {
        if (ringListFragment != null) {
            ringListFragment.openMultiEdit();
        }
    }

    private void onEditClicked(View view) {
        SheetDetailEditActivity.start2(this, sheetInfo);
    }

    /**
     * Clears the badge, stops the pulse, restores the default icon and opens the conversation
     * screen.
     */
    private void onNewMessageClicked(View view) {
        newMessageCount = 0;
        Animation anim = newMessageTip.getAnimation();
        if (anim != null) {
            anim.cancel();
        }
        newMessageTip.setImageResource(R.drawable.ic_ring_chat_msg);
        msgCountView.setText("0");
        msgCountView.setVisibility(View.GONE);

        Intent intent = new Intent(this, ConversationActivity.class);
        startActivity(intent);
    }

    private void onShareClicked(View view) {
        RingTransfer.getInstance().shareSheet(this, sheetInfo);
    }

    /**
     * onSheetsAdded reports follow results and onSheetsRemoved reports unfollow results, both for the "favorite" list. A
     * null or empty list counts as a failure. A list for a different sheet is ignored without a
     * toast.
     */
    private final BaseObserver favoriteObserver = new SheetListListener() {
        @Override
        public void onSheetsAdded(String name, @Nullable List<RingSheetInfo> sheets) {
            if ("favorite".equals(name)) {
                if (sheets != null && !sheets.isEmpty()) {
                    RingSheetInfo info = sheets.get(0);
                    if (info != null && sheetInfo != null && info.getSheetId() == sheetInfo.getSheetId()) {
                        ToastUtils.showToast("关注成功");
                        sheetInfo.setFavCount(info.getFavCount());
                        focusButton.setText("已关注");
                    }
                } else {
                    ToastUtils.showToast("关注失败");
                }
            }
        }

        @Override
        public void onSheetsRemoved(String name, @Nullable List<RingSheetInfo> sheets) {
            if ("favorite".equals(name)) {
                if (sheets != null && !sheets.isEmpty()) {
                    RingSheetInfo info = sheets.get(0);
                    if (info != null && sheetInfo != null && info.getSheetId() == sheetInfo.getSheetId()) {
                        ToastUtils.showToast("取消关注成功");
                        sheetInfo.setFavCount(info.getFavCount());
                        focusButton.setText("关注房间");
                    }
                } else {
                    ToastUtils.showToast("取消关注失败");
                }
            }
        }

        @Override
        public void onSheetInfoChanged(String name, RingSheetInfo sheet) {

        }

        @Override
        public void onSheetsRefreshed(String name, @NonNull List<RingSheetInfo> sheetList) {
            // A refreshed favorite list can change the follow label, so the role and the label are
            // recomputed.
            if ("favorite".equals(name)) {
                refreshRoomStrategy();
            }
        }
    };

    /**
     * Attached in onCreate and detached in onDestroy; each login info update runs
     * onUserInfoChanged.
     */
    private final BaseObserver loginObserver = (LoginInfoObserver) this::onUserInfoChanged;

    /**
     * Order matters: the tourist fragment goes first, the role is recomputed next so
     * setupChatAndList sees the new role, and then the room is joined again.
     */
    private void onUserInfoChanged() {
        TouristChatFragment.removeFragment(getSupportFragmentManager());
        refreshRoomStrategy();
        loginAndJoinRoom();
    }

    /**
     * Chat text from ChatTextRenderer is handled only in the audience role; for the host it is
     * ignored here.
     */
    @Override
    public void onChatText(String msgText) {
        if (roomStrategy instanceof AudienceRole) {
            ((AudienceRole) roomStrategy).onChatText(msgText);
        }
    }

    /**
     * Shows the new ring's name and sets the like button from whether its rid is in the favorite
     * ring list.
     */
    @Override
    public void onRingChanged(RingData ring) {
        if (ring != null && ringNameView != null) {
            ringNameView.setText(ring.name);
            FavoriteRingList list = (FavoriteRingList) DataManager.getUserListMgr().getList("favorite_ring_list");
            // 更新喜欢按钮状态
            favButton.setLiked(list.containsRid(ring.rid));
        }
    }

    /**
     * Run through post from adjustBottomMargin so the parent lays out again with the new margin.
     */
    private void requestBottomLayout() {
        bottomButtonContain.getParent().requestLayout();
    }

    /**
     * Three exits: a visible join error leaves at once, an unfinished creation warns before
     * leaving, and any other case offers either leaving or opening more rooms.
     */
    @Override
    public void onBackPressed() {
        if (errorTip.getVisibility() == View.VISIBLE) {
            super.onBackPressed();
        } else if (openedInCreate
                && ringListFragment != null
                && !ringListFragment.hasFullList()) {
            // Shown when the room was opened from creation and the ring list fragment reports that
            // its list is not full.
            SimpleTipDialogFragment.newInstanceWithMessage("您添加的铃声不足30首，还未成功创建一起听，确定退出吗？")
                    .setOkButton("退出", this::exitWithoutSaving)
                    .show(getSupportFragmentManager());
        } else {
            SimpleTipDialogFragment.newInstance("确定退出一起听吗？", true)
                    .setOkButton("退出", this::exitConfirmed)
                    .setCancelButton("更多房间", this::openSquareAndExit)
                    .show(getSupportFragmentManager());
        }
    }

    /**
     * Calls the superclass back handling directly, since calling this.onBackPressed would show the
     * dialog again.
     */
    private void exitWithoutSaving(DialogFragment dialogFragment) {
        super.onBackPressed();
    }

    /**
     * Same direct superclass call as exitWithoutSaving, used by the plain exit dialog.
     */
    private void exitConfirmed(DialogFragment dialogFragment) {
        super.onBackPressed();
    }

    /**
     * Opens the square screen with a "show_id" extra of 77 and then closes this room through the
     * superclass back handling.
     */
    private void openSquareAndExit(DialogFragment dialogFragment) {
        Intent intent = new Intent(this, SheetSquareActivity.class);
        intent.putExtra("show_id", 77);
        startActivity(intent);

        super.onBackPressed();
    }

    /**
     * Receives onEnter in onCreate and onLeave in onDestroy.
     */
    private ChatRoomTracker tracker = new ChatRoomTracker();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the sheet check, so a finish for a missing sheet still passes through
        // onDestroy and reaches onLeave.
        tracker.onEnter();
        // The handler exists before loginAndJoinRoom so join callbacks always have somewhere to
        // post.
        handler = new ChatHandler(this);
        likeHandler = new RingLikeHelper();
        ChatTextRenderer.getInstance().addTextListener(this);
        // Swipe-to-close is turned off, so leaving goes through onBackPressed and its dialogs.
        setSwipeBackEnable(false);
        setContentView(R.layout.activity_ring_chat);
        // Without a sheet nothing below can run; finish ends the activity, and onDestroy skips
        // quitRoom because sheetInfo is null.
        sheetInfo = getIntent().getParcelableExtra(EXTRA_SHEET_INFO);
        openedInCreate = getIntent().getBooleanExtra(EXTRA_IN_CREATE, false);
        if (sheetInfo == null) {
            finish();
            return;
        }
        // Views first, then the role, which sets button visibility, then the player listeners that
        // update those views.
        initViews();
        refreshRoomStrategy();
        initPlayerContract();
        // Room info is keyed by the sheet id as a string; its listener updates the online count
        // and the background.
        RoomInfoManager.getInstance().enterRoom(String.valueOf(sheetInfo.getSheetId()));
        if (openedInCreate && roomStrategy instanceof HostRole) {
            // 如果是从创建入口进来的，默认切换到铃声列表
            viewPager.setCurrentItem(1, false);
        }

        RoomInfoManager.getInstance().setListener(new RoomInfoManager.RoomInfoListener() {
            @Override
            public void onRoomInfo(int count, long code, long total, ArrayList<RingData> list) {
                // Same count-plus-one display rule as initViews.
                if (onlineNumView != null) {
                    onlineNumView.setText((1 + count) + "人在线");
                }
            }

            @Override
            public void onBackgroundChanged(String bg) {
                // An empty background value falls back to the default image; otherwise that image
                // is also the placeholder while loading.
                if (TextUtils.isEmpty(bg)) {
                    backgroundImage.setImageResource(R.drawable.img_chat_room_default_bg);
                } else {
                    ImageLoader.load(RingChatActivity.this,
                            bg,
                            backgroundImage,
                            R.drawable.img_chat_room_default_bg);
                }
            }
        });
        // The join starts only after views, role and handler are ready, because its result builds
        // the pages from them.
        loginAndJoinRoom();
        // The favorite and login observers run until onDestroy detaches them.
        ObserverCenter.getInstance().attach(ObserverType.OBSERVER_MY_RING_SHEET_LIST, favoriteObserver);
        ObserverCenter.getInstance().attach(ObserverType.OBSERVER_LOGIN_GET_INFO, loginObserver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches both observers and the text listener so no callbacks reach this destroyed
        // activity.
        ObserverCenter.getInstance().detach(ObserverType.OBSERVER_MY_RING_SHEET_LIST, favoriteObserver);
        ObserverCenter.getInstance().detach(ObserverType.OBSERVER_LOGIN_GET_INFO, loginObserver);
        ChatTextRenderer.getInstance().removeTextListener(this);
        // Null when onCreate stopped at the missing-sheet check.
        if (playerContract != null) {
            playerContract.release();
        }
        // Drops join results still queued so setupChatAndList and showErrorText cannot run after
        // destroy.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        RoomInfoManager.getInstance().release();
        // Leaves the chat room and passes whether this user held the host role.
        if (sheetInfo != null) {
            ChatTextRenderer.getInstance().quitRoom(sheetInfo.getRoomId(), roomStrategy instanceof HostRole);
        }
        ChatTextRenderer.getInstance().removeMessageListener(messageListener);
        tracker.onLeave();
        if (rotateAnimator != null) {
            rotateAnimator.cancel();
        }
    }

    /**
     * A play state of 2 spins the cover; any other state stops it where it is.
     */
    @Override
    public void onPlayStateChanged(int playState) {
        if (coverImage != null) {
            if (playState == 2) {
                // 从当前角度开始匀速转动封面
                float src = coverImage.getRotation();
                // One full turn from the current angle: from 90 degrees it runs 90 to 450 each
                // 25-second cycle, and the restart lands on the same visible angle, so the spin
                // looks continuous.
                float end = coverImage.getRotation() + 360;
                // The animator is set up once; later starts only reset its range.
                if (rotateAnimator == null) {
                    rotateAnimator = ValueAnimator.ofFloat(src, end);
                    rotateAnimator.setDuration(25000);
                    rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
                    rotateAnimator.setRepeatMode(ValueAnimator.RESTART);
                    rotateAnimator.setInterpolator(new LinearInterpolator());
                    rotateAnimator.addUpdateListener(this::onRotateUpdate);
                }

                ValueAnimator animator = rotateAnimator;
                // The range is reset on every start so rotation resumes from the angle where the
                // last cancel stopped it.
                animator.setFloatValues(src, end);
                animator.start();
            } else if (rotateAnimator != null) {
                rotateAnimator.cancel();
            }
        }
    }
}
