package com.soldaren.core.data;

import android.content.Context;

import com.google.gson.Gson;
import com.soldaren.base.bean.TopListData;
import com.soldaren.base.bean.UserInfo;
import com.soldaren.core.callback.TopListObserver;
import com.soldaren.core.listener.UserCenterListener;
import com.soldaren.core.observer.ObserverCenter;
import com.soldaren.core.observer.ObserverType;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.ringtone.kernel.Logger;
import com.soldaren.util.AsyncExecutor;
import com.soldaren.util.CommonUtils;
import com.soldaren.util.DateUtils2;
import com.soldaren.util.PrefsUtils;
import com.soldaren.util.RingHttpRequest;
import com.soldaren.util.StringUtils;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import app.feed.ad.AdManager;
import common.lib.ad.api.AdLoadListener;
import common.lib.ad.api.reward.ObserverHub;
import app.ring.user.UserRingListManager;
import app.ring.user.UserRingListManagerImpl;
import app.sheet.SheetStore;
import app.sheet.SheetStoreImpl;

/**
 * The app's data modules: the home tab's top lists (from the server's getcategory) and the
 * signed-in user, kept in the preferences: the whole record,
 * and the single keys that requests and the splash read (user_uid, user_unionid, user_name,
 * user_headpic, user_loginStatus, user_vip_type). The other modules (the user's ring lists and ring
 * sheets, local music, search, VIP, account) are made on first use.
 */
public class DataManager {

    private static final String PREF_USER_INFO = "user_info_data";
    private static final DataManager INSTANCE = new DataManager();

    private static final String TAG = "DataManager";

    private UserInfo userInfo;
    private static UserRingListManager userListMgr;
    private static SheetStore sheetStore;
    private volatile ArrayList<TopListData> topList;
    private volatile ArrayList<TopListData> serverTopList;
    private static final String PREF_TOP_LIST_ORDER = "top_list_order";
    private volatile boolean topListLoading;

    public static DataManager getInstance() {
        return INSTANCE;
    }

    /** The user module; callers reach it under these names. */
    public static DataManager getUserInfoManager() {
        return INSTANCE;
    }

    public static DataManager getUserInfoMgr() {
        return INSTANCE;
    }

    public static DataManager getUserManager() {
        return INSTANCE;
    }

    public static DataManager getUserCenter() {
        return INSTANCE;
    }

    public synchronized UserInfo getUserInfo() {
        if (userInfo == null) {
            String saved = PrefsUtils.getString(RingDDApp.getContext(), PREF_USER_INFO, "");
            userInfo = StringUtils.isEmpty(saved) ? new UserInfo() : new Gson().fromJson(saved, UserInfo.class);
        }
        return userInfo;
    }

    public String getUid() {
        return getUserInfo().getUid();
    }

    public boolean isLogin() {
        return getUserInfo().isLogin();
    }

    public boolean isVip() {
        return getUserInfo().isVip();
    }

    /** Another name of getUid. */
    public String getUserId() {
        return getUid();
    }

    public int getLoginType() {
        return getUserInfo().getLoginType();
    }

    public int getVipType() {
        return getUserInfo().getVipType();
    }

    /** The user holds China Mobile's high-quality ring membership (VIP type 1). */
    public boolean isCmccVip() {
        return getUserInfo().getVipType() == 1;
    }

    /** The user's carrier cailing (ringback) service is open. */
    public boolean isCailingOpen() {
        return getUserInfo().getCailingType() > 0;
    }

    /** A phone number is bound to the account. */
    public boolean isPhoneBound() {
        return !StringUtils.isEmpty(getUserInfo().getBindedPhoneNum());
    }

    /** The uids the user follows, comma separated. */
    public String getFollowingIds() {
        return getUserInfo().getFollowings();
    }

    /** Records that the user now follows uid, and tells the OBSERVER_USER_CENTER observers. */
    public void addFollowing(String uid) {
        setFollowing(uid, true);
    }

    /** Records that the user no longer follows uid, and tells the OBSERVER_USER_CENTER observers. */
    public void removeFollowing(String uid) {
        setFollowing(uid, false);
    }

    private Set<String> followings() {
        Set<String> ids = new LinkedHashSet<>();
        String saved = getUserInfo().getFollowings();
        if (!StringUtils.isEmpty(saved)) {
            for (String id : Arrays.asList(saved.split(","))) {
                if (!id.trim().isEmpty()) {
                    ids.add(id.trim());
                }
            }
        }
        return ids;
    }

    private void setFollowing(final String uid, final boolean follow) {
        if (StringUtils.isEmpty(uid)) {
            return;
        }
        synchronized (this) {
            UserInfo info = getUserInfo();
            Set<String> ids = followings();
            boolean changed = follow ? ids.add(uid) : ids.remove(uid);
            if (!changed) {
                return;
            }
            StringBuilder sb = new StringBuilder();
            for (String id : ids) {
                sb.append(sb.length() > 0 ? "," : "").append(id);
            }
            info.setFollowings(sb.toString());
            info.setFollowNum(Math.max(0, info.getFollowNum() + (follow ? 1 : -1)));
            saveUserInfo(info);
        }
        ObserverCenter.getInstance().notifyObservers(ObserverType.OBSERVER_USER_CENTER,
                new ObserverCenter.ObserverCallback<UserCenterListener>() {
                    @Override
                    public void call() {
                        observer.onFollowingsChange(uid, follow);
                    }
                });
    }

    /** Stores the user and tells the OBSERVER_USER_CENTER observers, as AccountModule's load does. */
    public void setUserInfo(UserInfo info) {
        saveUserInfo(info);
        ObserverCenter.getInstance().notifyObservers(ObserverType.OBSERVER_USER_CENTER,
                new ObserverCenter.ObserverCallback<UserCenterListener>() {
                    @Override
                    public void call() {
                        observer.onUserInfoChanged(0);
                    }
                });
    }

    public synchronized void saveUserInfo(UserInfo info) {
        userInfo = info;
        Context context = RingDDApp.getContext();
        PrefsUtils.putString(context, PREF_USER_INFO, new Gson().toJson(info));
        PrefsUtils.putString(context, "user_uid", info.getUid());
        PrefsUtils.putString(context, "user_unionid", info.getUnionId());
        PrefsUtils.putString(context, "user_name", info.getUserName());
        PrefsUtils.putString(context, "user_headpic", info.getHeadPic());
        PrefsUtils.putInt(context, "user_loginStatus", info.isLogin() ? 1 : 0);
        PrefsUtils.putInt(context, "user_vip_type", info.getVipType());
    }

    /**
     * The user's own ring lists: favourites, made rings, downloads, play history and the kept
     * collections. Made and started on first use.
     */
    public static synchronized UserRingListManager getUserListMgr() {
        if (userListMgr == null) {
            userListMgr = new UserRingListManagerImpl();
            userListMgr.init();
        }
        return userListMgr;
    }

    /** Another name of getUserListMgr. */
    public static UserRingListManager getUserListManager() {
        return getUserListMgr();
    }

    /** Another name of getUserListMgr. */
    public static UserRingListManager getRingListManager() {
        return getUserListMgr();
    }

    /** The user's ring sheets (made and favourite), read from the server on first use. */
    public static synchronized SheetStore getSheetData() {
        if (sheetStore == null) {
            sheetStore = new SheetStoreImpl();
            sheetStore.init();
        }
        return sheetStore;
    }

    public static LocalMusicScanner getMusicScanner() {
        return LocalMusicScanner.getInstance();
    }

    /** Another name of getMusicScanner. */
    public static LocalMusicScanner getLocalMusicMgr() {
        return getMusicScanner();
    }

    public static SearchModule getSearchManager() {
        return SearchModule.getInstance();
    }

    public static VipModule getVipModule() {
        return VipModule.getInstance();
    }

    public static AccountModule getAccountModule() {
        return AccountModule.getInstance();
    }

    /** The ad module: feed ads per list kind and the app's own ads. */
    public static AdManager getAdMgr() {
        return AdManager.getInstance();
    }

    /** Another name of getAdMgr. */
    public static AdManager getAdManager() {
        return getAdMgr();
    }

    /** A reward video (for more downloads): no reward-ad SDK is in this build, so there is none. */
    public void fetchRewardAd(AdLoadListener<ObserverHub> listener) {
        listener.onFetchError();
    }

    /** Starts reading the user's ring lists, as the splash does. */
    public static void preloadUserList() {
        getUserListMgr();
    }

    /** The ring lists are read together with the user lists. */
    public static void preloadRingList() {
        getUserListMgr();
    }

    /** The kept collections are read together with the user lists. */
    public static void preloadCollectList() {
        getUserListMgr();
    }

    /** Starts loading the search hot words. */
    public static void preloadSearchHistory() {
        getSearchManager().preload();
    }

    /** Starts loading the top lists, as the splash does. */
    public static void preloadCategoryList() {
        INSTANCE.loadTopList();
    }

    public boolean isTopListReady() {
        return topList != null;
    }

    public ArrayList<TopListData> getTopList() {
        return topList;
    }

    /** The server's top lists as loaded, before the user's order. */
    public ArrayList<TopListData> getServerTopList() {
        return serverTopList == null ? new ArrayList<TopListData>() : new ArrayList<>(serverTopList);
    }

    /** The given lists in the user's saved tab order; with no order saved, or none of it found, as given. */
    public ArrayList<TopListData> inSavedOrder(List<TopListData> lists) {
        String saved = PrefsUtils.getString(RingDDApp.getContext(), PREF_TOP_LIST_ORDER, "");
        ArrayList<TopListData> ordered = new ArrayList<>();
        for (String key : saved.split(",")) {
            for (TopListData data : lists) {
                if (key.equals(data.type + ":" + data.id) && !ordered.contains(data)) {
                    ordered.add(data);
                }
            }
        }
        return ordered.isEmpty() ? new ArrayList<>(lists) : ordered;
    }

    /** Saves the tab order that CategoryExpandActivity returns; the home tab shows it from the next load. */
    public void saveTopListOrder(List<TopListData> lists) {
        StringBuilder keys = new StringBuilder();
        for (TopListData data : lists) {
            keys.append(data.type).append(':').append(data.id).append(',');
        }
        PrefsUtils.putString(RingDDApp.getContext(), PREF_TOP_LIST_ORDER, keys.toString());
    }

    /** Fetches the top lists off the main thread, then tells the OBSERVER_TOP_LIST observers. */
    public void loadTopList() {
        if (topListLoading) {
            return;
        }
        topListLoading = true;
        AsyncExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final ArrayList<TopListData> lists = parseTopList(RingHttpRequest.getCategory());
                RingDDApp.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        topListLoading = false;
                        if (lists != null) {
                            serverTopList = lists;
                            topList = inSavedOrder(lists);
                        }
                        ObserverCenter.getInstance().notifyObservers(ObserverType.OBSERVER_TOP_LIST,
                                new ObserverCenter.ObserverCallback<TopListObserver>() {
                                    @Override
                                    public void call() {
                                        observer.onTopListLoaded(lists != null ? 1 : 0);
                                    }
                                });
                    }
                });
            }
        });
    }

    /** The "toplist" items of the answer, or null when it is empty or no such XML. */
    private static ArrayList<TopListData> parseTopList(String xml) {
        if (StringUtils.isEmpty(xml)) {
            return null;
        }
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            Element root = factory.newDocumentBuilder()
                    .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
            NodeList items = root.getElementsByTagName("toplist");
            ArrayList<TopListData> lists = new ArrayList<>();
            for (int i = 0; i < items.getLength(); i++) {
                NamedNodeMap a = items.item(i).getAttributes();
                TopListData data = new TopListData();
                data.id = DateUtils2.parseInt(CommonUtils.getXmlAttribute(a, "id"), 0);
                data.name = CommonUtils.getXmlAttribute(a, "name");
                data.type = CommonUtils.getXmlAttribute(a, "type");
                data.url = CommonUtils.getXmlAttribute(a, "url");
                data.fixed = DateUtils2.parseInt(CommonUtils.getXmlAttribute(a, "fixed"), 0);
                lists.add(data);
            }
            return lists.isEmpty() ? null : lists;
        } catch (Exception e) {
            Logger.warn(TAG, "top lists unreadable: " + e);
            return null;
        }
    }
}
