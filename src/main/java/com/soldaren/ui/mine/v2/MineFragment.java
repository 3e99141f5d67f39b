/*
 * Runs the personal-center screen: it keeps the user's ring sheets in three lists, fetches profile
 * and feed data, and reports new-message red dots. Sheets with no room id go to mineSheets or
 * favoriteSheets, and sheets with a room id are merged once each into allSheets, with sheetIds
 * tracking which ones are there. These lists are filled from cached data in loadData and then kept
 * current by the sheet-list, user-center and list-data observers. initViews creates the adapter
 * before attaching those observers, and onDestroyView detaches them. Network callbacks set and
 * clear the two loading flags that the pull-to-refresh handler checks.
 */
package com.soldaren.ui.mine.v2;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melnodex.duonewslib.base.BaseFragment;
import com.soldaren.base.bean.DDList;
import com.soldaren.base.bean.ListContent;
import com.soldaren.base.bean.RingData;
import com.soldaren.base.bean.RingSheetInfo;
import com.soldaren.base.bean.UserData;
import com.soldaren.base.bean.UserInfo;
import com.soldaren.ringtone.R;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.ui.chat.RingChatActivity;
import com.soldaren.ui.settings.SettingActivity;
import com.soldaren.ui.sheet.SheetListManagerActivity;
import com.soldaren.ui.sheet.create.SheetCreator;
import com.soldaren.ui.user.RingListActivity;
import com.soldaren.ui.user.UserLoginActivity;
import com.soldaren.util.AsyncExecutor;
import com.soldaren.util.UserDataParser;
import com.soldaren.util.ListNavigator;
import com.soldaren.util.PrefsUtils;
import com.soldaren.util.HttpUtils;
import com.soldaren.util.StringUtils;
import com.soldaren.util.widget.ToastUtils;
import com.soldaren.util.StatisticsHelper;
import framework.ringtone.core.observer.adapter.UserCenterObserverAdapter;
import com.umeng.umzid.pro.BaseObserver;
import com.soldaren.core.observer.ObserverType;
import core.lib.app.listener.SheetListListener;
import com.soldaren.core.observer.ObserverCenter;
import com.soldaren.ringtone.kernel.Logger;
import com.soldaren.core.data.DataManager;
import com.soldaren.core.listener.UserCenterListener;
import com.soldaren.core.observers.ListDataObserver;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Class Info： 个人中心页
 *
 */

public class MineFragment extends BaseFragment {
    private SwipeRefreshLayout refreshLayout;
    private MineAdapter adapter;
    /**
     * True while a getuserinfo request is in flight; the refresh handler will not start another
     * refresh until this and feedsLoading are both false.
     */
    private boolean userInfoLoading;
    private boolean feedsLoading;

    private SheetCreator sheetCreateHelper;
    private ProgressDialog progressDialog;

    /**
     * The adapter receives this list and mineSheets by reference in initViews, so they are only
     * ever mutated in place and never reassigned.
     */
    private ArrayList<RingSheetInfo> favoriteSheets = new ArrayList<>(); // 收藏的歌单
    private ArrayList<RingSheetInfo> mineSheets = new ArrayList<>(); // 我的歌单
    private ArrayList<RingSheetInfo> allSheets = new ArrayList<>(); // 带聊天室的歌单
    /**
     * Ids of the sheets already in allSheets, so a room sheet that appears in both the mine and
     * favorite data is added only once.
     */
    private Set<Long> sheetIds = new HashSet<>(); // 带聊天室的歌单ID

    private BaseObserver sheetListObserver = new SheetListListener() {
        @Override
        public void onSheetsAdded(String type, List<RingSheetInfo> sheets) {
            if (sheets == null || sheets.isEmpty()) {
                return;
            }

            // Room sheets from "mine" are inserted one at a time at index 0, which reverses their
            // batch order and keeps them ahead of favorite room sheets, which are appended.
            // Example: adding mine [B(id 5), C(id 6)] to an empty allSheets gives [C, B] and
            // sheetIds {5, 6}; a later favorite D with id 5 is then skipped.
            if ("mine".equals(type)) {
                for (RingSheetInfo sheetInfo : sheets) {
                    if (TextUtils.isEmpty(sheetInfo.getRoomId())) {
                        mineSheets.add(sheetInfo);
                    } else {
                        if (!sheetIds.contains(sheetInfo.getSheetId())) {
                            sheetIds.add(sheetInfo.getSheetId());
                            allSheets.add(0, sheetInfo);
                        }
                    }
                }
            } else if ("favorite".equals(type)) {
                for (RingSheetInfo sheetInfo : sheets) {
                    if (TextUtils.isEmpty(sheetInfo.getRoomId())) {
                        favoriteSheets.add(sheetInfo);
                    } else {
                        if (!sheetIds.contains(sheetInfo.getSheetId())) {
                            sheetIds.add(sheetInfo.getSheetId());
                            allSheets.add(sheetInfo);
                        }
                    }
                }
            }

            adapter.notifyDataSetChanged();
        }

        @Override
        public void onSheetInfoChanged(String type, RingSheetInfo ringSheetInfo) {
            // Only "mine" updates are applied. The data is copied into the existing object so that
            // the list instance the adapter holds shows the change, and only the first sheet with
            // a matching id is updated.
            if ("mine".equals(type)) {
                if (ringSheetInfo == null) {
                    return;
                }

                for (int i = 0; i < mineSheets.size(); i++) {
                    RingSheetInfo sheet = mineSheets.get(i);
                    if (sheet.getSheetId() == ringSheetInfo.getSheetId()) {
                        ringSheetInfo.copyTo(sheet);
                        adapter.notifyDataSetChanged();
                        break;
                    }
                }
            }
        }

        @Override
        public void onSheetsRemoved(String type, List<RingSheetInfo> sheets) {
            if (sheets == null || sheets.isEmpty()) {
                return;
            }

            // Any type other than "mine" is treated as favorite. Sheets without a room are
            // searched in that list, and room sheets are searched in the shared allSheets.
            List<RingSheetInfo> targetList = "mine".equals(type) ? mineSheets : favoriteSheets;
            for (RingSheetInfo sheet : sheets) {
                Iterator<RingSheetInfo> iterator;

                if (TextUtils.isEmpty(sheet.getRoomId())) {
                    iterator = targetList.iterator();
                } else {
                    iterator = allSheets.iterator();
                }
                while (iterator.hasNext()) {
                    RingSheetInfo ringSheetInfo = iterator.next();
                    // Only the first matching entry is removed for each sheet, and its id is freed
                    // so the same room sheet can be added again later.
                    if (sheet.getSheetId() == ringSheetInfo.getSheetId()) {
                        sheetIds.remove(ringSheetInfo.getSheetId());
                        iterator.remove();
                        break;
                    }
                }
            }

            adapter.notifyDataSetChanged();
        }

        @Override
        public void onSheetsRefreshed(String type, @NonNull List<RingSheetInfo> sheets) {
            // Any type other than "favorite" is reloaded as the mine list.
            if ("favorite".equals(type)) {
                loadFavoriteSheets(sheets);
            } else {
                loadMineSheets(sheets);
            }

            adapter.notifyDataSetChanged();
        }
    };

    private BaseObserver userCenterObserver = new UserCenterObserverAdapter() {

        @Override
        public void onLogout(int eventId) {
            // Every list and the id set are cleared together; otherwise stale ids would block the
            // next account's room sheets from being added.
            super.onLogout(eventId);

            // 清空所有的歌单
            favoriteSheets.clear();
            mineSheets.clear();
            allSheets.clear();
            sheetIds.clear();

            adapter.notifyDataSetChanged();
        }

        @Override
        public void onLogin(int event, boolean isAdmin,
                       String key, String value) {
            super.onLogin(event, isAdmin, key, value);
            adapter.notifyDataSetChanged();
        }
    };

    // 铃声收藏列表变化时刷新收藏入口
    private ListDataObserver listDataObserver = new ListDataObserver() {

        // Only the "user_favorite" list triggers a redraw, and only adapter position 3 is redrawn,
        // so the favorites entry must stay at that row in MineAdapter.
        @Override
        public void onDataUpdate(DDList list, int event) {
            if ("user_favorite".equals(list.getListId())) {
                adapter.notifyItemChanged(3);
            }
        }
    };

    /**
     * Replaces the non-room mine sheets, but it leaves allSheets and sheetIds untouched. Room
     * sheets that are already known are skipped, and new ones are put in front as one block, so
     * their relative order is kept. Example: allSheets [X] plus new mine room sheets [B, C] gives
     * [B, C, X].
     */
    private void loadMineSheets(@NonNull List<RingSheetInfo> sheets) {
        mineSheets.clear();
        final List<RingSheetInfo> roomSheets = new ArrayList<>();
        for (RingSheetInfo sheetInfo : sheets) {
            if (TextUtils.isEmpty(sheetInfo.getRoomId())) {
                mineSheets.add(sheetInfo);
            } else {
                if (!sheetIds.contains(sheetInfo.getSheetId())) {
                    sheetIds.add(sheetInfo.getSheetId());
                    roomSheets.add(sheetInfo);
                }
            }
        }
        allSheets.addAll(0, roomSheets);
    }

    /**
     * Same as loadMineSheets for favorites, except that new room sheets are appended after the
     * ones already in allSheets.
     */
    private void loadFavoriteSheets(@NonNull List<RingSheetInfo> sheets) {
        favoriteSheets.clear();
        final List<RingSheetInfo> roomSheets = new ArrayList<>();
        for (RingSheetInfo sheetInfo : sheets) {
            if (TextUtils.isEmpty(sheetInfo.getRoomId())) {
                favoriteSheets.add(sheetInfo);
            } else {
                if (!sheetIds.contains(sheetInfo.getSheetId())) {
                    sheetIds.add(sheetInfo.getSheetId());
                    roomSheets.add(sheetInfo);
                }
            }
        }
        allSheets.addAll(roomSheets);
    }

    /**
     * Favorites are loaded before mine, so the room sheets from mine end up at the front of
     * allSheets. This uses adapter, so it needs initViews to have run.
     */
    private void loadCachedSheets() {
        // 加载歌单列表
        final List<RingSheetInfo> ss = DataManager.getSheetData().getMine();
        final List<RingSheetInfo> fs = DataManager.getSheetData().getFavorites();

        loadFavoriteSheets(fs);
        loadMineSheets(ss);
        adapter.notifyDataSetChanged();
    }

    /**
     * Requests up to 25 feed items starting from the stored newest time; if no time is stored, the
     * tb value is empty. The flag is cleared in both callbacks, including the early return on
     * empty content.
     */
    private void fetchFeeds() {
        feedsLoading = true;

        final String concern_feeds_newest_time = PrefsUtils.getString(RingDDApp.getAppContext(), "concern_feeds_newest_time", "");
        String extraParams = "&pagesize=25&tb=" + concern_feeds_newest_time + "&te=";

        HttpUtils.requestAsync("getfeeds", extraParams, new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(String content) {
                feedsLoading = false;

                if (StringUtils.isEmpty(content)) {
                    Logger.debug(tag, "RingList: httpGetRingList Failed!");
                    return;
                }

                ListContent listContent = UserDataParser.parseFeedList(new ByteArrayInputStream(content.getBytes()));
                if (listContent != null) {
                    // At most one red dot is raised per response: new feed items take priority,
                    // and private letters are reported only when there are no items.
                    if (listContent.data.size() > 0) {
                        // 新鲜事有更新的，设置最新新鲜事的红点
                        ObserverCenter.getInstance().notifyObservers(ObserverType.OBSERVER_USER_CENTER, new ObserverCenter.ObserverCallback<UserCenterListener>() {
                            @Override
                            public void call() {
                                observer.onNewMessage("message");
                            }
                        });
                    } else if (listContent.hasLetters) {
                        // 有私信时，设置出现新的私信的红点
                        ObserverCenter.getInstance().notifyObservers(ObserverType.OBSERVER_USER_CENTER, new ObserverCenter.ObserverCallback<UserCenterListener>() {
                            @Override
                            public void call() {
                                observer.onNewMessage("private_letter");
                            }
                        });
                    }
                }
            }

            @Override
            public void onFailure(String reason, String reasonText) {
                feedsLoading = false;
            }

        });
    }

    /**
     * 查询用户收藏的视频
     */
    private void fetchVideoFavorites() {
        // Runs on a background thread through AsyncExecutor because requestSync blocks. Only page
        // 0 with up to 200 entries is requested, and each rid is added to the user's video
        // favorites. Nothing is ever removed here.
        AsyncExecutor.execute(() -> {
            String url = "&tuid=" + DataManager.getInstance().getUid() + "&page=0&pagesize=200";
            String content = HttpUtils.requestSync("getvideofavorite", url);

            if (!StringUtils.isEmpty(content)) {
                ListContent<RingData> listContent = UserDataParser.parseListContent(new ByteArrayInputStream(content.getBytes()));
                if (listContent != null) {
                    if (listContent.data != null && listContent.data.size() > 0) {
                        for (RingData data : listContent.data) {
                            DataManager.getInstance().getUserInfo().addVideoFavorite(data.rid);
                        }
                    }
                }
            }
        });
    }

    private void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
        }
    }

    /**
     * When getLatest is true, the locally stored user name and head picture are sent URL-encoded
     * with the request. Both callbacks stop the pull-to-refresh spinner, which is the only place a
     * refresh started by onRefresh ends.
     */
    private void fetchUserInfo(String uid, boolean getLatest, boolean showMsg) {
        userInfoLoading = true;
        final UserInfo userInfo = DataManager.getInstance().getUserInfo();

        final StringBuilder sb = new StringBuilder();
        sb.append("&tuid=").append(uid);
        if (getLatest) {
            sb.append("&username=").append(HttpUtils.urlEncode(userInfo.getUserName()));
            sb.append("&headurl=").append(HttpUtils.urlEncode(userInfo.getHeadPic()));
        }

        HttpUtils.requestAsync("getuserinfo", sb.toString(), new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(String content) {
                Logger.debug(tag, "userinfo:" + content);
                if (refreshLayout != null) {
                    refreshLayout.setRefreshing(false);
                }

                UserData user_info = UserDataParser.parseUserData(content);
                if (user_info != null) {
                    // 成功获取了用户个人信息，检查相关变量，并写入prefer
                    applyUserData(showMsg, user_info);

                    if (showMsg) {
                        ToastUtils.show("刷新成功!");
                    }
                } else {
                    Logger.debug(tag, "user 解析失败");
                }
                // Cleared after applyUserData has finished, so a new refresh cannot start while
                // the results are still being written.
                userInfoLoading = false;
            }

            @Override
            public void onFailure(String reason, String reasonText) {
                if (refreshLayout != null) {
                    refreshLayout.setRefreshing(false);
                }

                userInfoLoading = false;
                Logger.debug(tag, "user 信息获取失败");
            }
        });
    }

    private void bindListeners() {
        findView(R.id.settingButton).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RingDDApp.getAppContext(), SettingActivity.class);
                startActivity(intent);
            }
        });

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Logger.debug(tag, "onRefresh");
                if (DataManager.getInstance().isLogin()) {
                    Logger.debug(tag, "user is login");
                    // A refresh starts the user info, feed and sheet reloads together. If either
                    // request is still running, the spinner is simply stopped and nothing is sent.
                    if (!userInfoLoading && !feedsLoading) {
                        Logger.debug("getUserInfo", "MyRingtoneFrag, onRefresh");
                        fetchUserInfo(DataManager.getInstance().getUid(), true, true);

                        // 同时刷新关注对象的新鲜事
                        fetchFeeds();
                        DataManager.getSheetData().reload();
                    } else {
                        refreshLayout.setRefreshing(false);
                        Logger.debug(tag, "isRefreshing: true");
                    }
                } else {
                    Logger.debug(tag, "onrefresh, plesae login");
                    refreshLayout.setRefreshing(false);
                    ToastUtils.show("请先登录!");
                }
            }
        });

        adapter.setSheetActionListener(new MineAdapter.OnSheetActionListener() {
            @Override
            public void onSheetClick(String sheetType, @NonNull RingSheetInfo sheetInfo) {
                final Context context = getContext();
                if (context == null) {
                    return;
                }

                // Sheets without a room open the sheet list page, and any type other than "mine"
                // is opened as "favorite". Sheets with a room open the chat room instead.
                if (TextUtils.isEmpty(sheetInfo.getRoomId())) {
                    String deterType;
                    if ("mine".equals(sheetType)) {
                        deterType = "mine";
                    } else {
                        deterType = "favorite";
                    }

                    ListNavigator.openSheet(context, deterType, sheetInfo);
                    StatisticsHelper.reportSheetClick(sheetInfo.getSheetId(), deterType, "");
                } else {
                    RingChatActivity.start(context, sheetInfo);
                }
            }

            @Override
            public void onAddSheetClick() {
                if (DataManager.getInstance().isLogin()) {
                    final FragmentActivity activity = getActivity();
                    if (activity != null) {
                        // The creator is built once and reused for later clicks. Its listener is
                        // removed in onDestroyView.
                        if (sheetCreateHelper == null) {
                            sheetCreateHelper = new SheetCreator()
                                    .setListener(new SheetCreator.CreatorListener() {
                                        @Override
                                        public void onStart() {
                                            showProgressDialog();
                                        }

                                        @Override
                                        public void onCreated(@NonNull RingSheetInfo newSheet) {
                                            dismissProgressDialog();
                                        }

                                        @Override
                                        public void onError(String msg) {
                                            dismissProgressDialog();
                                            ToastUtils.show(msg);
                                        }

                                        @Override
                                        public void onCancel() {

                                        }
                                    });
                        }

                        sheetCreateHelper.show(activity);
                    }
                } else {
                    final Context context = getContext();
                    if (context != null) {
                        startActivity(new Intent(context, UserLoginActivity.class));
                    }
                }
            }

            @Override
            public void onFavoriteRingsClick() {
                final Intent intent = new Intent(getContext(), RingListActivity.class);
                // Uses the same "user_favorite" list id that listDataObserver watches.
                intent.putExtra("list_id", "user_favorite");
                intent.putExtra("title", "我收藏的铃声");
                startActivity(intent);
            }

            @Override
            public void onEditSheetClick(String type) {
                ArrayList<RingSheetInfo> sheets;

                // Any type other than "mine" or "favorite" edits the combined room-sheet list.
                // Nothing happens when the user is logged out or the chosen list is empty.
                if ("mine".equals(type)) {
                    sheets = mineSheets;
                } else if ("favorite".equals(type)) {
                    sheets = favoriteSheets;
                } else {
                    sheets = allSheets;
                }

                if (DataManager.getInstance().isLogin() && !sheets.isEmpty()) {
                    final Context context = getContext();
                    if (context != null) {
                        SheetListManagerActivity.launch(context, type, sheets);
                    }
                }
            }
        });
    }

    private void showProgressDialog() {
        // The dialog is created on first use and then shown again on later calls; it is cancelled
        // in dismissProgressDialog.
        if (progressDialog == null) {
            progressDialog = ProgressDialog.show(getContext(), "", "创建中，请稍候");
        } else {
            progressDialog.show();
        }
    }

    /**
     * 根据服务器返回的个人信息更新偏好存储中的内容
     *
     * @param getLatest true 为 强制请求情况，假如上传变量为false，则取消上传的状态检查
     * @param user_info 个人所有信息
     */
    private void applyUserData(boolean getLatest, UserData user_info) {
        final UserInfo userInfo = DataManager.getInstance().getUserInfo();
        // The counts are compared before the setters below overwrite them; in the other order no
        // red dot would ever appear. Example: stored fans 10 and server 12 raises "fans" and then
        // stores 12, while server 9 raises nothing but stores 9.
        if (user_info.followerNum > userInfo.getFansNum()) {
            // 粉丝数多了，设置红点
            Logger.debug(tag, "show fans red point");
            ObserverCenter.getInstance().notifyObservers(ObserverType.OBSERVER_USER_CENTER, new ObserverCenter.ObserverCallback<UserCenterListener>() {
                @Override
                public void call() {
                    observer.onNewMessage("fans");
                }
            });
        }
        if (user_info.followingNum > userInfo.getFollowNum()) {
            // 关注数多了，设置红点
            Logger.debug(tag, "show follow red point");
            ObserverCenter.getInstance().notifyObservers(ObserverType.OBSERVER_USER_CENTER, new ObserverCenter.ObserverCallback<UserCenterListener>() {
                @Override
                public void call() {
                    observer.onNewMessage("follow");
                }
            });
        }

        if (getLatest && user_info.uploadEnable == 1) {
            // 强制刷新且有上传权限时，获取收藏的视频
            Logger.debug(tag, "具有上传资质，获取已经收藏的铃声列表");
            fetchVideoFavorites(); // 获取收藏的视频列表
        }

        // 存储手机号
        if (!StringUtils.isEmpty(user_info.phone)) {
            userInfo.setBindedPhoneNum(user_info.phone);
        }

        // 存储用户信息
        userInfo.setUserName(user_info.userName);
        userInfo.setHeadPic(user_info.headUrl);
        userInfo.setFollowNum(user_info.followingNum);
        userInfo.setFansNum(user_info.followerNum);
        userInfo.setFollowings(user_info.followings);
        userInfo.setIsSuperuser(user_info.isSuperUser);
        userInfo.setDDid(user_info.ddid);
        userInfo.setUploadEnable(user_info.uploadEnable);
        userInfo.setDDid(user_info.ddid);


        // 最后写入完毕
        DataManager.getInstance().setUserInfo(userInfo);
    }

    @Override
    protected void loadData() {
        // When the user is logged out, nothing is loaded; the lists stay empty until sheet events
        // or a login arrive.
        if (DataManager.getInstance().getUserInfo().isLogin()) {
            Logger.debug(tag, "user is login, get userinfo");
            Logger.debug("getUserInfo", "MyRingtoneFrag, on CreateView");
            // 更新关注对象的新鲜事
            fetchFeeds();
            loadCachedSheets();
        }
    }

    @Override
    protected int getLayoutId() {
        // Besides returning the layout, this starts the video-favorite fetch and a user info fetch
        // with no toast, but only for a logged-in user.
        final UserInfo userInfo = DataManager.getInstance().getUserInfo();
        if (userInfo != null && userInfo.isLogin()) {
            fetchVideoFavorites();
            fetchUserInfo(userInfo.getUid(), true, false);
        }
        return R.layout.fragment_mine_new;
    }

    @Override
    protected void initViews() {
        final RecyclerView mineList = (RecyclerView) findView(R.id.mineList);
        refreshLayout = (SwipeRefreshLayout) findView(R.id.refreshLayout);
        // The adapter is created before the observers are attached below, because every observer
        // callback calls it.
        adapter = new MineAdapter(getContext(), favoriteSheets, mineSheets);

        mineList.setAdapter(adapter);
        mineList.setItemAnimator(null);
        mineList.setLayoutManager(new LinearLayoutManager(getContext()));

        bindListeners();

        ObserverCenter.getInstance().attach(ObserverType.OBSERVER_MY_RING_SHEET_LIST, sheetListObserver);
        //需要用户中心界面的观察者来更新本界面
        ObserverCenter.getInstance().attach(ObserverType.OBSERVER_USER_CENTER, userCenterObserver);
        // 铃声收藏列表变化时刷新收藏入口
        ObserverCenter.getInstance().attach(ObserverType.OBSERVER_LIST_DATA, listDataObserver);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // Detaching all three observers stops callbacks from reaching an adapter whose views are
        // gone. The creator listener is also removed and any open dialog is closed.
        ObserverCenter.getInstance().detach(ObserverType.OBSERVER_MY_RING_SHEET_LIST, sheetListObserver);
        ObserverCenter.getInstance().detach(ObserverType.OBSERVER_USER_CENTER, userCenterObserver);
        ObserverCenter.getInstance().detach(ObserverType.OBSERVER_LIST_DATA, listDataObserver);
        if (sheetCreateHelper != null) {
            sheetCreateHelper.detachListener();
        }
        dismissProgressDialog();
        super.onDestroyView();
    }
}
