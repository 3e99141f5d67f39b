package com.soldaren.core.data;

import android.content.Context;

import com.google.gson.Gson;
import com.soldaren.base.bean.TopListData;
import com.soldaren.base.bean.UserInfo;
import com.soldaren.core.callback.TopListObserver;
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

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * The app's data modules: the home tab's top lists (from the server's getcategory) and the
 * signed-in user, kept in the preferences: the whole record,
 * and the single keys that requests and the splash read (user_uid, user_unionid, user_name,
 * user_headpic, user_loginStatus, user_vip_type).
 */
public class DataManager {

    private static final String PREF_USER_INFO = "user_info_data";
    private static final DataManager INSTANCE = new DataManager();

    private static final String TAG = "DataManager";

    private UserInfo userInfo;
    private volatile ArrayList<TopListData> topList;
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

    public void setUserInfo(UserInfo info) {
        saveUserInfo(info);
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
                            topList = lists;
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
