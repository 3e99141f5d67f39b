/*
 * Builds the "mine" tab: a ListView whose first row is a user header with fan and follow counters
 * and red-point badges, and whose other rows are menu entries that open other screens. buildItems
 * fills the items list in onCreateView and MineAdapter renders it. On every bind, getView re-reads
 * login state, VIP state and list sizes from DataManager, so most events only need to call
 * notifyDataSetChanged. Five observers are attached in onCreateView and detached in onDestroyView,
 * and they carry scan, VIP, login, ring and list-data events into the view. When a user is logged
 * in, loadUserInfo and loadFeeds send HTTP requests whose callbacks set the four has-new flags and
 * isLoading; pull-to-refresh runs them again, and clicks on the header clear the flags.
 */
package com.soldaren.ui.mine;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baoyz.widget.PullRefreshLayout;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.soldaren.base.bean.DDList;
import com.soldaren.base.bean.ListContent;
import com.soldaren.base.bean.RingData;
import com.soldaren.base.bean.UserData;
import com.soldaren.base.bean.UserInfo;
import com.soldaren.ringtone.kernel.Logger;
import com.soldaren.core.observer.ObserverCenter;
import com.soldaren.core.observer.ObserverType;
import com.soldaren.core.data.DataManager;
import com.soldaren.core.observers.ListDataObserver;
import com.soldaren.core.listener.ScanListener;
import com.soldaren.core.listener.UserCenterListener;
import com.soldaren.core.observers.UserRingObserver;
import com.soldaren.core.observers.VipListener;
import com.soldaren.ringtone.R;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.ui.mine.LocalMusic.LocalMusicActivity;
import com.soldaren.ui.mine.changering.CurrentRingSettingActivity;
import com.soldaren.ui.settings.SettingActivity;
import com.soldaren.ui.user.RingListActivity;
import com.soldaren.ui.user.UserCenterActivity;
import com.soldaren.ui.user.UserLoginActivity;
import com.soldaren.ui.utils.ImageOptions;
import com.soldaren.ui.utils.TestBtnBkg;
import com.soldaren.ui.utils.ViewFinder;
import com.soldaren.util.HttpUtils;
import com.soldaren.util.PrefsUtils;
import com.soldaren.util.StringUtils;
import com.soldaren.util.UrlUtils;
import com.soldaren.util.UserDataParser;
import com.soldaren.util.widget.MyButton;
import com.soldaren.util.widget.ToastUtils;
import com.soldaren.util.widget.WebViewActivity;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the click listener for the header row's child views (getView assigns it) and as the
 * pull-to-refresh listener for the PullRefreshLayout.
 */
public class MyRingtoneFrag extends Fragment implements View.OnClickListener, PullRefreshLayout.OnRefreshListener {
    private final static String TAG = "MyRingtoneFrag";

    private PullRefreshLayout refreshLayout;
    private ListView listView;
    private LayoutInflater inflater;

    /**
     * Row models in display order. Position 0 must be the user_center entry, because the adapter
     * treats position 0 as the header layout and the click listener indexes this list directly by
     * position.
     */
    private ArrayList<MineItem> items = new ArrayList<MineItem>();
    private MineAdapter adapter;

    /**
     * The four badge flags are read only by the header branch of getView. updateUserInfo and
     * loadFeeds set them to true; onClick clears them one at a time and onLogout clears them all.
     */
    private boolean hasNewFollow = false;
    private boolean hasNewFans = false;
    private boolean hasNotification = false;
    private boolean hasNewPrivateLetter = false;

    /**
     * True while a getuserinfo request is pending. loadUserInfo and onRefresh set it, and every
     * branch of the request callback clears it. onRefresh and onLogin check it so they do not
     * start a second request; loadFeeds neither checks nor changes it.
     */
    private boolean isLoading;

    /**
     * Holds the most recent successfully parsed getuserinfo response, stored by the success
     * callback in loadUserInfo.
     */
    private UserData userData;
    /**
     * Only the completion event matters here. A rebind refreshes the local_music row, whose count
     * getView shows only once the local music manager reports that the scan has finished.
     */
    private ScanListener scanListener = new ScanListener() {
        @Override
        public void onScanStart() {

        }

        @Override
        public void onScanComplete() {
            Logger.log(TAG, "onScanComplete");
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onScanFail(String progress) {

        }
    };

    /**
     * Maps the clicked row's type to a screen. Position is used as an index into items because the
     * list has no separate header views, so position 0 is the user_center row and opens the main
     * page, or the login screen when no user is logged in.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            MineItem item = items.get(position);

            switch (item.type) {
                case user_center:
                    Logger.log(TAG, "open user center");
                    openMainPage();
                    break;
                // Logged-in users go to UserCenterActivity; everyone else gets the login screen
                // instead.
                case vip_center: {
                    Intent intent = null;
                    if (DataManager.getUserInfoMgr().isLogin()) {
                        intent = new Intent(RingDDApp.getContext(), UserCenterActivity.class);

                    } else {
                        intent = new Intent(RingDDApp.getContext(), UserLoginActivity.class);
                    }

                    startActivity(intent);
                }
                break;
                // Each RingListActivity launch passes a list_id, and onDataUpdate reacts to the
                // same ids to refresh the row counts.
                case ring_favorite: {
                    Intent intent = new Intent(RingDDApp.getContext(), RingListActivity.class);
                    intent.putExtra("list_id", "user_favorite");
                    intent.putExtra("title", "我的铃声收藏");
                    startActivity(intent);
                }
                break;
                case ring_download: {
                    Intent intent = new Intent(RingDDApp.getContext(), RingListActivity.class);
                    intent.putExtra("list_id", "download_ring");
                    intent.putExtra("title", "我的铃声下载");
                    startActivity(intent);
                }
                break;
                case current_ring: {
                    Intent intent = new Intent(RingDDApp.getContext(), CurrentRingSettingActivity.class);
                    startActivity(intent);
                }
                break;
                case notification:{
                    Intent intent = new Intent(RingDDApp.getContext(), TestBtnBkg.class);
                    startActivity(intent);
                }
                break;
                case collect: {
                    Intent intent = new Intent(RingDDApp.getContext(), RingListActivity.class);
                    intent.putExtra("list_id", "user_collect");
                    intent.putExtra("title", "我的精选集");
                    startActivity(intent);
                }
                break;
                case work: {
                    Intent intent = new Intent(RingDDApp.getContext(), RingListActivity.class);
                    intent.putExtra("list_id", "user_make");
                    intent.putExtra("title", "我的作品");
                    startActivity(intent);
                }
                break;
                // The address comes from getKuaixiuUrl, which prefers the online-config value and
                // falls back to a built-in one.
                case kuaixiu: {
                    Intent intent = new Intent(RingDDApp.getContext(), WebViewActivity.class);
                    intent.putExtra("url", getKuaixiuUrl());
                    intent.putExtra("title", "我的快秀");
                    startActivity(intent);
                }
                break;
                case setting: {
                    Intent intent = new Intent(RingDDApp.getContext(), SettingActivity.class);
                    startActivity(intent);
                }
                break;
                case main_page: {
                    if (DataManager.getUserInfoMgr().isLogin()) {
                        Intent intent = new Intent(RingDDApp.getContext(), UserMainPageActivity.class);
                        intent.putExtra("tuid", DataManager.getUserInfoMgr().getUserInfo().getUid());
                        startActivity(intent);
                    } else {
                        // 未登录
                        startActivity(new Intent(getActivity(), UserLoginActivity.class));
                    }
                }
                break;
                case local_music: {
                    Intent intent = new Intent(RingDDApp.getContext(), LocalMusicActivity.class);
                    startActivity(intent);
                }
                break;
            }
        }
    };
    /**
     * Forwards the updated list's id to onDataUpdate, which changes a row count only for the four
     * ids it recognises. The retcode is not consulted.
     */
    private ListDataObserver listDataListener = new ListDataObserver() {
        @Override
        public void onDataUpdate(DDList list, int retcode) {
            MyRingtoneFrag.this.onDataUpdate(list.getListId());
        }
    };

    /**
     * Rebinding is enough here, because both the header and the vip_center row read the VIP state
     * from UserInfo each time getView runs.
     */
    private VipListener vipListener = new VipListener() {
        @Override
        public void onVipStateChanged(int result) {
            Logger.log(TAG, "onVipStateChange");
            adapter.notifyDataSetChanged();
        }
    };

    private UserCenterListener userCenterListener = new UserCenterListener() {
        @Override
        public void onLogin(int retcode, boolean bNew, String userlist, String openid) {
            // Only a login with bNew true fetches user info and feeds and rebinds; isLoading skips
            // the fetch if one is already marked running.
            if (bNew) {
                Logger.log(TAG, "onLogin");
                if (!isLoading) {
                    loadUserInfo(DataManager.getUserInfoMgr().getUid(), true, false);
                    loadFeeds();
                }
                // The rebind runs even when isLoading skipped the fetch, so the header switches to
                // the logged-in layout straight away from getView's own login check.
                adapter.notifyDataSetChanged();
            }
        }

        // Clearing all four flags hides every badge. On the rebind, getView also switches the
        // header to the login prompt with blank counters.
        @Override
        public void onLogout(int retcode) {
            Logger.log(TAG, "onLogout");
            hasNewFans = false;
            hasNewFollow = false;
            hasNotification = false;
            hasNewPrivateLetter = false;
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onUserInfoChanged(int retcode) {
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onFollowingsChange(String username, boolean bNew) {
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onNewMessage(String userInfo) {

        }
    };
    /**
     * Treats the label of loaded rings as a list id for onDataUpdate. Labels other than the four
     * ids it checks cause no change and no rebind.
     */
    private UserRingObserver userRingListener = new UserRingObserver() {
        @Override
        public void onUserRingReady() {

        }

        @Override
        public void onRingsLoaded(int type, List<RingData> ringlist, String label) {
            onDataUpdate(label);
        }

        @Override
        public void onLoadFailed(String label) {
        }
    };

    /**
     * The inflater is stored and items are built before the adapter is set, because getView needs
     * both. The adapter and refreshLayout exist before the initial load and before the observers
     * attach, so their callbacks can use them. Each attach here is matched by a detach in
     * onDestroyView.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_mine, container, false);
        this.inflater = inflater;
        buildItems();

        listView = (ListView) rootView.findViewById(R.id.lv_mine_item);
        adapter = new MineAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);

        refreshLayout = (PullRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        refreshLayout.setOnRefreshListener(this);

        // Initial load for a logged-in user. bRefresh is false, so a successful fetch shows no
        // toast.
        UserInfo userInfo = DataManager.getUserInfoMgr().getUserInfo();
        if (userInfo.isLogin()) {
            Logger.log(TAG, "user is login, get userinfo");
            loadUserInfo(userInfo.getUid(), true, false);
            loadFeeds();
        }

        ObserverCenter.getInstance().attach(ObserverType.OBSERVER_SCAN_MUSIC, scanListener);
        ObserverCenter.getInstance().attach(ObserverType.OBSERVER_VIP, vipListener);
        ObserverCenter.getInstance().attach(ObserverType.OBSERVER_USER_CENTER, userCenterListener);
        ObserverCenter.getInstance().attach(ObserverType.OBSERVER_USER_RING, userRingListener);
        ObserverCenter.getInstance().attach(ObserverType.OBSERVER_LIST_DATA, listDataListener);

        return rootView;
    }

    /**
     * If no user is logged in, stops the spinner, resets isLoading and shows a toast. If a user is
     * logged in and nothing is loading, it marks loading and fetches with bRefresh true so success
     * shows a toast. If a request is already pending, nothing runs and the spinner keeps going
     * until that request's callback stops it.
     */
    @Override
    public void onRefresh() {
        Logger.log(TAG, "onRefresh");
        if (!DataManager.getUserInfoMgr().isLogin()) {
            Logger.log(TAG, "onrefresh, plesae login");
            refreshLayout.setRefreshing(false);
            isLoading = false;
            ToastUtils.show("请先登录!");
            return;
        }

        if (!isLoading) {
            Logger.log(TAG, "get refresh data");
            isLoading = true;
            loadUserInfo(DataManager.getUserInfoMgr().getUid(), true, true);   // 获取个人信息
            loadFeeds();
        }
    }

    // 后台异步获取新消息和私信状态
    private void loadFeeds() {
        // Query: page size 25; tb set to the stored concern_feeds_newest_time preference (empty by
        // default); te left empty; and the current uid. An empty page, a null parse or a failure
        // leaves all state unchanged. This method only ever sets flags to true.
        HttpUtils.requestApi("getfeeds",
                "&pagesize=25&tb=" + PrefsUtils.getString(RingDDApp.getContext(), "concern_feeds_newest_time", "") + "&te=&uid=" + DataManager.getUserInfoMgr().getUid()
                , new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(String page) {
                if (StringUtils.isEmpty(page)) {
                    Logger.log(TAG, "RingList: httpGetRingList Failed!");
                    return;
                }

                ListContent ret = UserDataParser.parseListContent(new ByteArrayInputStream(page.getBytes()));

                // Non-empty data raises the notification badge; only when data is empty is
                // hasLetters checked. For example, a response with 3 data entries and hasLetters
                // true raises only hasNotification. Each branch also sends a user-center change
                // notice with its own tag.
                if (ret != null) {
                    if (ret.data.size() > 0) {
                        hasNotification = true;
                        ObserverCenter.getInstance().notifyObservers(ObserverType.OBSERVER_USER_CENTER, new ObserverCenter.ObserverCallback<UserCenterListener>() {
                            @Override
                            public void call() {
                                this.observer.onUserInfoChange("message");
                            }
                        });
                    } else if (ret.hasLetters) {
                        hasNewPrivateLetter = true;
                        ObserverCenter.getInstance().notifyObservers(ObserverType.OBSERVER_USER_CENTER, new ObserverCenter.ObserverCallback<UserCenterListener>() {
                            @Override
                            public void call() {
                                this.observer.onUserInfoChange("private_letter");
                            }
                        });
                    }

                    // Rebinds when either flag is true, including a flag left over from an earlier
                    // response.
                    if (hasNewPrivateLetter || hasNotification) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onFailure(String task, String errMsg) {

            }
        });
    }

    /**
     * 从服务器获取个人信息
     *
     * @param tuid       目标用户id
     * @param bIncludeMe 是否附带自己的用户名和头像
     * @param bRefresh   是否为下拉刷新，成功后提示
     */
    private void loadUserInfo(String tuid, boolean bIncludeMe, final boolean bRefresh) {
        // Set here as well as in onRefresh, so the initial load and the login path also block a
        // pull-to-refresh until the callback clears the flag.
        isLoading = true;
        UserInfo usrinfo = DataManager.getUserInfoMgr().getUserInfo();
        StringBuilder sb = new StringBuilder();
        // The current user's uid is always sent with the target tuid. With bIncludeMe, the
        // URL-encoded user name and head picture are added, for example
        // "&uid=42&tuid=42&username=...&headurl=...".
        sb.append("&uid=").append(usrinfo.getUid()).append("&tuid=").append(tuid);
        if (bIncludeMe) {
            sb.append("&username=").append(HttpUtils.urlEncode(usrinfo.getUserName()));
            sb.append("&headurl=").append(HttpUtils.urlEncode(usrinfo.getHeadPic()));
        }
        HttpUtils.requestApi("getuserinfo", sb.toString(), new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(String page) {
                Logger.log(TAG, "userinfo:" + page);
                // Only a parsed response updates state and rebinds; a null parse stops the
                // indicator and logs.
                UserData userData = UserDataParser.parseUserData(page);
                if (userData != null) {
                    isLoading = false;
                    MyRingtoneFrag.this.userData = userData;
                    updateUserInfo(userData);

                    refreshLayout.setRefreshing(false);
                    adapter.notifyDataSetChanged();
                    // Only a pull-to-refresh (bRefresh true) shows the success toast; the initial
                    // load and login fetches stay silent.
                    if (bRefresh) {
                        ToastUtils.show("刷新成功!");
                    }
                } else {
                    refreshLayout.setRefreshing(false);
                    isLoading = false;
                    Logger.log(TAG, "user 解析失败");
                }
            }

            // A network failure stops the spinner and clears isLoading, but shows no toast, so a
            // failed pull-to-refresh ends silently.
            @Override
            public void onFailure(String task, String errMsg) {
                refreshLayout.setRefreshing(false);
                isLoading = false;
                Logger.log(TAG, "user 信息获取失败");
            }
        });
    }

    // 比较服务器返回的关注列表与本地是否一致。
    private boolean isSameId(String srcList, String dstList) {
        // A null on either side counts as different, which makes updateUserInfo save the server
        // values.
        if(srcList == null || dstList == null)
            return false;

        // 先去除掉字符串末尾的'|'字符
        if(srcList.endsWith("|"))
            srcList = srcList.substring(0, srcList.length() - 1);
        // Only one trailing '|' is removed from each side, and the comparison ignores case. For
        // example, "a|b|" against "A|B" compares "a|b" with "A|B" and returns true, while "a||"
        // becomes "a|".
        if(dstList.endsWith("|"))
            dstList = dstList.substring(0, dstList.length() - 1);

        return srcList.equalsIgnoreCase(dstList);
    }
    /**
     * Raises a badge only when a server count is higher than the stored one. For example, 10
     * stored fans and 12 from the server sets hasNewFans; a drop sets nothing. The stored counts
     * are then overwritten, so the next fetch compares against the new values.
     */
    private void updateUserInfo(UserData userData) {
        UserInfo userInfo = DataManager.getUserInfoMgr().getUserInfo();

        if (userData.followerNum > userInfo.getFansNum()) {
            Logger.log(TAG, "show fans red point");
            hasNewFans = true;
        }

        if (userData.followingNum > userInfo.getFollowNum()) {
            Logger.log(TAG, "show follow red point");
            hasNewFollow = true;
        }

        // Saves five fields and notifies user-center observers when a badge flag is true, which
        // includes one left over from an earlier fetch, or when the followings lists differ.
        // Otherwise it only fills in a missing ddid, without notifying anyone.
        if (hasNewFollow || hasNewFans || !isSameId(userInfo.getFollowings(), userData.followings)) {
            userInfo.setFollowNum(userData.followingNum);
            userInfo.setFansNum(userData.followerNum);
            userInfo.setFollowings(userData.followings);
            userInfo.setIsSuperuser(userData.isSuperUser);
            userInfo.setDDid(userData.ddid);
            DataManager.getUserInfoMgr().saveUserInfo(userInfo);
            ObserverCenter.getInstance().notifyObservers(ObserverType.OBSERVER_USER_CENTER, new ObserverCenter.ObserverCallback<UserCenterListener>() {
                @Override
                public void call() {
                    this.observer.onUserInfoChange("");
                }
            });
        } else if (StringUtils.isEmpty(userInfo.getDDid())) {
            userInfo.setDDid(userData.ddid);
            DataManager.getUserInfoMgr().saveUserInfo(userInfo);
        }
    }

    /**
     * Each branch opens a screen and then clears that screen's badge. For the notification row,
     * openMessage runs first and reads hasNotification into need_refresh, so clearing it
     * beforehand would always send false. The fans and follow flags are cleared even when the
     * click only leads to the login screen; the private-letter flag is cleared only for a
     * logged-in user.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_mainpage:
            case R.id.iv_userhead:
                openMainPage();
                break;
            case R.id.notification_layout:
                openMessage();
                if (hasNotification) {
                    hasNotification = false;
                    adapter.notifyDataSetChanged();
                }
                break;
            case R.id.fans_layout:
                openFollowFans("fans");
                if (hasNewFans) {
                    hasNewFans = false;
                    adapter.notifyDataSetChanged();
                }
                break;
            case R.id.follow_layout:
                openFollowFans("follow");
                Logger.log(TAG, "open follow fans activity, mshowFollowed: false");
                if (hasNewFollow) {
                    hasNewFollow = false;
                    adapter.notifyDataSetChanged();
                }
                break;
            case R.id.private_letters_layout:
                if (DataManager.getUserInfoMgr().isLogin()) {
                    startActivity(new Intent(RingDDApp.getContext(), SessionActivity.class));
                    if (hasNewPrivateLetter) {
                        hasNewPrivateLetter = false;
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    // 未登录
                    startActivity(new Intent(getActivity(), UserLoginActivity.class));
                }
                break;
            default:
                break;
        }
    }

    /**
     * Passes the current uid, the stored fan and follow counts and the current notification badge
     * as extras. Logged-out users are sent to the login screen instead.
     */
    private void openMessage() {
        Intent intent = null;
        if (DataManager.getUserInfoMgr().isLogin()) {
            UserInfo userInfo = DataManager.getUserInfoMgr().getUserInfo();
            intent = new Intent(RingDDApp.getContext(), MessageActivity.class);
            intent.putExtra("type", android.R.attr.type);
            intent.putExtra("tuid", userInfo.getUid());
            intent.putExtra("fansNum", userInfo.getFansNum());
            intent.putExtra("followNum", userInfo.getFollowNum());
            intent.putExtra("need_refresh", hasNotification);
            startActivity(intent);
        }else{
            // 未登录
            startActivity(new Intent(getActivity(), UserLoginActivity.class));
        }

    }

    /**
     * type is "fans" or "follow", as passed by onClick. The stored counts are sent along so the
     * screen can show them.
     */
    private void openFollowFans(String type) {
        Intent intent = null;
        if (DataManager.getUserInfoMgr().isLogin()) {
            UserInfo userInfo = DataManager.getUserInfoMgr().getUserInfo();
            intent = new Intent(RingDDApp.getContext(), FollowAndFansActivity.class);
            intent.putExtra("type", type);
            intent.putExtra("tuid", userInfo.getUid());
            intent.putExtra("fansNum", userInfo.getFansNum());
            intent.putExtra("followNum", userInfo.getFollowNum());
            startActivity(intent);
        } else {
            // 未登录
            startActivity(new Intent(getActivity(), UserLoginActivity.class));
        }
    }

    /**
     * Opens the logged-in user's own main page by uid; otherwise opens the login screen.
     */
    private void openMainPage() {
        if (DataManager.getUserInfoMgr().isLogin()) {
            Intent intent = new Intent(RingDDApp.getContext(), UserMainPageActivity.class);
            intent.putExtra("tuid", DataManager.getUserInfoMgr().getUserInfo().getUid());
            startActivity(intent);
        } else {
            // 未登录
            startActivity(new Intent(getActivity(), UserLoginActivity.class));
        }
    }

    /**
     * Reads the personal_kuaixiu_url parameter from the Umeng online config. If StringUtils.clean
     * leaves it empty, the built-in address is used. The chosen address is passed through
     * UrlUtils.formatUrl before it is logged and returned.
     */
    private String getKuaixiuUrl() {
        String url = com.umeng.onlineconfig.OnlineConfigAgent.getInstance().getConfigParams(RingDDApp.getContext(), "personal_kuaixiu_url");
        if(StringUtils.isEmpty(StringUtils.clean(url))) {
            url = "http://musicalbum.app.example/malbum/serv/user.php?ddsrc=upload_ring_ar&owner=1";
        }
        Logger.log(TAG, "personal kuaixiu url:" + UrlUtils.formatUrl(url));
        return UrlUtils.formatUrl(url);
    }

    /**
     * Maps a list id to a row type and a list name: user_favorite to favorite_ring_list,
     * user_collect to collect_ring_list, user_make to make_ring_list, and download_ring to
     * download_ring_list. Any other id is ignored without a rebind. If the collect row was never
     * built, the loop finds nothing but the adapter still rebinds.
     */
    private void onDataUpdate(String listId) {
        Logger.log(TAG, "onDataUpdate, listId:" + listId);
        if ("user_favorite".equals(listId)) {
            for (MineItem item : items) {
                if (item.type == MineItemType.ring_favorite) {
                    item.countText = "" + DataManager.getUserListMgr().getList("favorite_ring_list").size();
                    Logger.log(TAG, "user favorite ring size:" + item.countText);
                }
            }
            adapter.notifyDataSetChanged();
        } else if ("user_collect".equals(listId)) {
            for (MineItem item : items) {
                if (item.type == MineItemType.collect) {
                    item.countText = "" + DataManager.getUserListMgr().getList("collect_ring_list").size();
                    Logger.log(TAG, "user collect ring size:" + item.countText);
                }
            }
            adapter.notifyDataSetChanged();
        } else if ("user_make".equals(listId)) {
            for (MineItem item : items) {
                if (item.type == MineItemType.work) {
                    item.countText = "" + DataManager.getUserListMgr().getList("make_ring_list").size();
                    Logger.log(TAG, "user make ring size:" + item.countText);
                }
            }
            adapter.notifyDataSetChanged();
        }else if ("download_ring".equals(listId)) {
            for (MineItem item : items) {
                if (item.type == MineItemType.ring_download) {
                    item.countText = "" + DataManager.getUserListMgr().getList("download_ring_list").size();
                    Logger.log(TAG, "user download ring size:" + item.countText);
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Clears items first so a repeated call does not duplicate rows. Order: header, VIP,
     * favorites, downloads, local music, current ring, collect (only when non-empty), works,
     * kuaixiu, settings. getView later replaces the header and VIP text with live values.
     */
    private void buildItems() {
        items.clear();
        UserInfo userInfo = DataManager.getUserInfoMgr().getUserInfo();
        MineItem item;

        if (userInfo.isLogin()) {
            item = new MineItem(userInfo.getUserName(), R.drawable.user_head, MineItemType.user_center);
            item.setEnabled(true);
            item.setCountText("个人主页");
            if (!userInfo.isVip()) {
                item.setSubtitle("已登录，尚未开通VIP");
            }
            items.add(item);
        } else {
            item = new MineItem("点击登录", R.drawable.user_head, MineItemType.user_center);
            item.setEnabled(false);
            item.setCountText("个人主页");
            item.setSubtitle("登录开启云端收藏铃声");
            items.add(item);
        }

        if (userInfo.isVip() && userInfo.isLogin()) {
            item = new MineItem("我的VIP特权", R.drawable.icon_vip_opened, MineItemType.vip_center);
            item.setSubtitle("已享VIP特权");
            items.add(item);
        } else {
            item = new MineItem("开通VIP", R.drawable.icon_vip_not_open, MineItemType.vip_center);
            item.setSubtitle("立即开通享有特权");
            items.add(item);
        }


        // These sizes are taken once, at build time. collectNum decides whether the collect row
        // exists at all, so a collection that becomes non-empty later adds no row until the view
        // is created again.
        int favoriteNum = DataManager.getUserListMgr().getList("favorite_ring_list").size();
        int collectNum = DataManager.getUserListMgr().getList("collect_ring_list").size();
        int workNum = DataManager.getUserListMgr().getList("make_ring_list").size();

        item = new MineItem("我的铃声收藏", R.drawable.icon_my_favorite, MineItemType.ring_favorite);
        item.setCount(favoriteNum);
        items.add(item);
        // The download count is left unset here; on every bind, getView fills it from the size of
        // download_ring_list.
        MineItem downloadItem = new MineItem("我的铃声下载", R.drawable.icon_my_ring_download, MineItemType.ring_download);
        item.setCount(0);
        items.add(downloadItem);

        item = new MineItem("本地音乐/铃声", R.drawable.icon_local_music, MineItemType.local_music);
        items.add(item);

        item = new MineItem("我的当前铃声", R.drawable.icon_my_current_ring, MineItemType.current_ring);
        items.add(item);

        if (collectNum > 0) {
            item = new MineItem("我的精选集", R.drawable.icon_my_collect, MineItemType.collect);
            item.setCount(collectNum);
            items.add(item);
        }

        item = new MineItem("我的作品", R.drawable.icon_my_works, MineItemType.work);
        item.setCount(workNum);
        items.add(item);

        item = new MineItem("我的快秀", R.drawable.icon_my_kuaixiu, MineItemType.kuaixiu);
        items.add(item);

        item = new MineItem("设置", R.drawable.icon_setting, MineItemType.setting);
        items.add(item);
    }

    /**
     * Detaches the same five listeners that onCreateView attached, so events stop reaching this
     * view's adapter after it is destroyed.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        ObserverCenter.getInstance().detach(ObserverType.OBSERVER_SCAN_MUSIC, scanListener);
        ObserverCenter.getInstance().detach(ObserverType.OBSERVER_VIP, vipListener);
        ObserverCenter.getInstance().detach(ObserverType.OBSERVER_USER_CENTER, userCenterListener);
        ObserverCenter.getInstance().detach(ObserverType.OBSERVER_USER_RING, userRingListener);
        ObserverCenter.getInstance().detach(ObserverType.OBSERVER_LIST_DATA, listDataListener);
    }

    /**
     * Row model. countText is the text for the right-hand count view; when it is empty, the
     * adapter hides that view.
     */
    private class MineItem {
        String title;
        String subtitle;
        String countText;
        boolean enabled;
        int iconRes;
        MineItemType type;

        MineItem(String title, int icon, MineItemType type) {
            this.title = title;
            this.iconRes = icon;
            this.type = type;
            this.enabled = true;
        }

        public void setSubtitle(String subtitle) {
            this.subtitle = subtitle;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        /**
         * Stores the number as decimal text, for example 7 becomes "7".
         */
        public void setCount(int number) {
            countText = "" + number;
        }

        public void setCountText(String countText) {
            this.countText = countText;
        }
    }

    private enum MineItemType {user_center, vip_center, ring_favorite, ring_download, current_ring,
            notification, collect, work, kuaixiu, setting, main_page, local_music}

    /**
     * Uses two view types: position 0 is inflated from listitem_user and every other position from
     * listitem_mine. Because getViewTypeCount returns 2, the ListView recycles a convertView only
     * within the same type, so the header never receives a menu row's view.
     */
    private class MineAdapter extends BaseAdapter {

        private int TYPE_HEADER = 0;
        private int TYPE_ITEM = 1;

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // The header's click listeners and badge visibilities are reapplied on every bind
            // because the view may be recycled. INVISIBLE, rather than GONE, keeps each badge's
            // space in the layout.
            if (getItemViewType(position) == TYPE_HEADER) {
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.listitem_user, parent, false);
                }

                ImageView iconView = (ImageView) convertView.findViewById(R.id.iv_userhead);
                TextView titleView = (TextView) convertView.findViewById(R.id.tv_title);
                TextView subtitleView = (TextView) convertView.findViewById(R.id.tv_des);
                MyButton button = (MyButton) convertView.findViewById(R.id.btn_mainpage);
                LinearLayout divider_line = (LinearLayout) convertView.findViewById(R.id.divider_line);
                LinearLayout divider_gray = (LinearLayout) convertView.findViewById(R.id.divider_gray);

                TextView messageNumberView = (TextView) ViewFinder.get(convertView, R.id.tv_message_num);
                TextView followNumberView = (TextView) ViewFinder.get(convertView, R.id.tv_follow_num);
                TextView fansNumberView = (TextView) ViewFinder.get(convertView, R.id.tv_fans_num);

                LinearLayout notificationLayout = (LinearLayout) ViewFinder.get(convertView,
                        R.id.notification_layout);
                LinearLayout fansLayout = (LinearLayout) ViewFinder.get(convertView, R.id
                        .fans_layout);
                LinearLayout followLayout = (LinearLayout) ViewFinder.get(convertView, R.id
                        .follow_layout);
                LinearLayout youzanLayout = (LinearLayout) ViewFinder.get(convertView, R.id
                        .private_letters_layout);

                // 设置点击事件
                notificationLayout.setOnClickListener(MyRingtoneFrag.this);
                fansLayout.setOnClickListener(MyRingtoneFrag.this);
                followLayout.setOnClickListener(MyRingtoneFrag.this);
                button.setOnClickListener(MyRingtoneFrag.this);
                youzanLayout.setOnClickListener(MyRingtoneFrag.this);

                ImageView iv_red_point_notification = (ImageView) ViewFinder.get(convertView, R.id
                        .iv_red_point_notification);
                iv_red_point_notification.setVisibility(hasNotification ? View.VISIBLE : View.INVISIBLE);

                ImageView iv_red_point_fans = (ImageView) ViewFinder.get(convertView, R.id
                        .iv_red_point_fans);
                iv_red_point_fans.setVisibility(hasNewFans ? View.VISIBLE : View.INVISIBLE);


                ImageView iv_red_point_follow = (ImageView) ViewFinder.get(convertView, R.id
                        .iv_red_point_follow);
                iv_red_point_follow.setVisibility(hasNewFollow ? View.VISIBLE : View.INVISIBLE);

                ImageView iv_red_point_private_sms = (ImageView) ViewFinder.get(convertView, R.id
                        .iv_red_point_private_sms);
                iv_red_point_private_sms.setVisibility(hasNewPrivateLetter ? View.VISIBLE : View.INVISIBLE);

                // The header takes its content from the live UserInfo rather than from the item's
                // title or subtitle; only item.iconRes is used, as the fallback head image.
                MineItem item = items.get(position);

                // 隐藏第一条分割线，显示第二条灰色分割线
                divider_line.setVisibility(View.INVISIBLE);
                divider_gray.setVisibility(View.VISIBLE);

                UserInfo usrinfo = DataManager.getUserInfoMgr().getUserInfo();
                // When logged in, the head picture is loaded through the image loader if it is
                // non-empty, and VIP status either shows the VIP mark or shows a non-VIP subtitle.
                // When logged out, the main-page button, the VIP mark and both counters are
                // blanked.
                if (usrinfo.isLogin()) {
                    button.setVisibility(View.VISIBLE);
                    titleView.setText(usrinfo.getUserName());
                    if (!StringUtils.isEmpty(usrinfo.getHeadPic())) {
                        ImageLoader.getInstance().displayImage(usrinfo.getHeadPic(), iconView, ImageOptions.getInstance().userHeadOptions());
                    } else {
                        iconView.setImageResource(item.iconRes);
                    }

                    if (usrinfo.isVip()) {
                        subtitleView.setVisibility(View.INVISIBLE);
                        View viewTemp = (View) convertView.findViewById(R.id.iv_vip_show);
                        viewTemp.setVisibility(View.VISIBLE);
                    } else {
                        subtitleView.setVisibility(View.VISIBLE);
                        subtitleView.setText("已登录，尚未开通VIP");
                        View viewTemp = (View) convertView.findViewById(R.id.iv_vip_show);
                        viewTemp.setVisibility(View.INVISIBLE);
                    }

                    fansNumberView.setText(""+DataManager.getUserInfoMgr().getUserInfo().getFansNum());
                    followNumberView.setText(""+DataManager.getUserInfoMgr().getUserInfo().getFollowNum());
                } else {
                    button.setVisibility(View.INVISIBLE);
                    titleView.setText("点击登录");
                    subtitleView.setText("登录开启云端收藏");
                    subtitleView.setVisibility(View.VISIBLE);
                    iconView.setImageResource(item.iconRes);
                    fansNumberView.setText("");
                    followNumberView.setText("");

                    View viewTemp = (View) convertView.findViewById(R.id.iv_vip_show);
                    viewTemp.setVisibility(View.INVISIBLE);
                }
            } else {
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.listitem_mine, parent, false);
                }

                ImageView iconView = (ImageView) convertView.findViewById(R.id.iv_icon);
                TextView titleView = (TextView) convertView.findViewById(R.id.tv_title);
                TextView subtitleView = (TextView) convertView.findViewById(R.id.tv_des);
                TextView countView = (TextView) convertView.findViewById(R.id.tv_number);
                LinearLayout divider_line = (LinearLayout) convertView.findViewById(R.id
                        .divider_line);
                LinearLayout divider_gray = (LinearLayout) convertView.findViewById(R.id
                        .divider_gray);
                ImageView arrowView = (ImageView) convertView.findViewById(R.id.iv_right_arrow);

                MineItem item = items.get(position);

                // The vip_center and kuaixiu rows end with the gray divider and hide the thin
                // line; every other row shows the thin line and sets the gray divider to GONE.
                if (item.type == MineItemType.vip_center || item.type == MineItemType.kuaixiu) {
                    divider_line.setVisibility(View.INVISIBLE);
                    divider_gray.setVisibility(View.VISIBLE);
                } else {
                    divider_line.setVisibility(View.VISIBLE);
                    divider_gray.setVisibility(View.GONE);
                }

                // The VIP row's title, subtitle and icon come from live login and VIP state,
                // ignoring the item's fields. This is why vipListener only needs a rebind, not a
                // rebuild of items.
                if (item.type == MineItemType.vip_center) {
                    arrowView.setVisibility(View.VISIBLE);
                    subtitleView.setVisibility(View.VISIBLE);
                    UserInfo userInfo = DataManager.getUserInfoMgr().getUserInfo();
                    if (userInfo.isLogin() && userInfo.isVip()) {
                        titleView.setText("我的VIP特权");
                        subtitleView.setText("已享VIP特权");
                        iconView.setImageResource(R.drawable.icon_vip_opened);
                    } else {
                        titleView.setText("开通VIP会员");
                        subtitleView.setText("立即开通享特权");
                        iconView.setImageResource(R.drawable.icon_vip_not_open);
                    }

                } else {

                    titleView.setText(item.title);

                    if (!StringUtils.isEmpty(item.subtitle)) {
                        subtitleView.setText(item.subtitle);
                        subtitleView.setVisibility(View.VISIBLE);
                    } else {
                        subtitleView.setVisibility(View.GONE);
                    }

                    iconView.setImageResource(item.iconRes);
                }

                // Counts for the four list rows are recomputed on every bind. Local music shows
                // the music-list size plus the ring-list size once the scan has finished, for
                // example 120 + 8 gives "128". Before the scan finishes the count is blanked; if
                // either list is null after the scan, the previous text is kept.
                if (item.type == MineItemType.ring_favorite) {
                    item.countText = "" + DataManager.getUserListMgr().getList("favorite_ring_list").size();
                } else if (item.type == MineItemType.work) {
                    item.countText = "" + DataManager.getUserListMgr().getList("make_ring_list").size();
                } else if (item.type == MineItemType.collect) {
                    item.countText = "" + DataManager.getUserListMgr().getList("collect_ring_list").size();
                } else if (item.type == MineItemType.ring_download) {
                    item.countText = "" + DataManager.getUserListMgr().getList("download_ring_list").size();
                } else if (item.type == MineItemType.local_music) {
                    if(DataManager.getLocalMusicMgr().isScanFinished()) {
                        ArrayList musicList = DataManager.getLocalMusicMgr().getMusicList();
                        ArrayList ringList = DataManager.getLocalMusicMgr().getRingList();
                        if(musicList != null && ringList != null) {
                            item.countText = "" + (musicList.size() +  ringList.size());
                        }
                    } else {
                        item.countText = "";
                    }
                }
                
                // An empty countText hides the count with INVISIBLE, so the arrow keeps its
                // position.
                if (!StringUtils.isEmpty(item.countText)) {
                    countView.setText(item.countText);
                    countView.setVisibility(View.VISIBLE);
                } else {
                    countView.setVisibility(View.INVISIBLE);
                }
            }

            return convertView;
        }

        @Override
        public int getItemViewType(int position) {
            // Only position 0 is the header. The values 0 and 1 stay below getViewTypeCount's 2,
            // as the adapter contract requires.
            if (position == 0) {
                return TYPE_HEADER;
            } else {
                return TYPE_ITEM;
            }
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }
    }
}
