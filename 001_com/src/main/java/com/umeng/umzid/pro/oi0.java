package com.umeng.umzid.pro;

import com.soldaren.base.bean.DDList;
import com.soldaren.base.bean.RingData;
import com.soldaren.base.bean.RingSheetInfo;
import com.soldaren.base.bean.TopListData;
import com.soldaren.base.bean.UserInfo;
import com.soldaren.core.data.DataManager;
import com.soldaren.core.data.LocalMusicScanner;
import com.soldaren.mod.search.HotKeywordData;

import java.util.ArrayList;
import java.util.List;

import app.feed.ad.AdResponse;

/**
 * The module registry under its short names: h() the user, i() the user's ring lists, d() the
 * user's ring sheets, g() the top lists, e() the local music, f() the search. Each short-named method is a
 * one-line delegate to DataManager's modules; its comment names the real method.
 */
public interface oi0 {

    static User h() {
        return User.INSTANCE;
    }

    static Lists i() {
        return Lists.INSTANCE;
    }

    static Sheets d() {
        return Sheets.INSTANCE;
    }

    static TopLists g() {
        return TopLists.INSTANCE;
    }

    static LocalMusic e() {
        return LocalMusic.INSTANCE;
    }

    static Ads b() {
        return Ads.INSTANCE;
    }

    static Search f() {
        return Search.INSTANCE;
    }

    /** getUserInfo */
    default UserInfo A() {
        return DataManager.getInstance().getUserInfo();
    }

    /** removeRingAt(listId, pos) of the user's ring lists */
    default boolean t(String listId, int pos) {
        return DataManager.getUserListMgr().removeRingAt(listId, pos);
    }

    /** The user module. */
    final class User implements oi0 {
        static final User INSTANCE = new User();

        /** setUserInfo */
        public void I(UserInfo info) {
            DataManager.getInstance().setUserInfo(info);
        }

        /** isLogin */
        public boolean y() {
            return DataManager.getInstance().isLogin();
        }

        public String getUid() {
            return DataManager.getInstance().getUid();
        }

        /** isVip */
        public boolean i0() {
            return DataManager.getInstance().isVip();
        }

        /** isCailingOpen */
        public boolean e() {
            return DataManager.getInstance().isCailingOpen();
        }

        /** isCmccVip */
        public boolean g() {
            return DataManager.getInstance().isCmccVip();
        }

        /** addFollowing */
        public void I0(String uid) {
            DataManager.getInstance().addFollowing(uid);
        }

        /** removeFollowing */
        public void P(String uid) {
            DataManager.getInstance().removeFollowing(uid);
        }

        /** getFollowingIds */
        public String D0() {
            return DataManager.getInstance().getFollowingIds();
        }
    }

    /** The user's ring lists. */
    final class Lists implements oi0 {
        static final Lists INSTANCE = new Lists();

        /** getList */
        public DDList m0(String listId) {
            return DataManager.getUserListMgr().getList(listId);
        }

        /** addRing(ring, listId) */
        public boolean z0(RingData ring, String listId) {
            return DataManager.getUserListMgr().addRing(ring, listId);
        }

        /** removeRingFrom(listId, ring) */
        public boolean N(String listId, RingData ring) {
            return DataManager.getUserListMgr().removeRingFrom(listId, ring);
        }
    }

    /** The user's ring sheets. */
    final class Sheets implements oi0 {
        static final Sheets INSTANCE = new Sheets();

        /** getMine */
        public List<RingSheetInfo> o() {
            return DataManager.getSheetData().getMine();
        }

        /** getFavorites */
        public List<RingSheetInfo> j() {
            return DataManager.getSheetData().getFavorites();
        }

        /** isFavorited */
        public boolean r(RingSheetInfo sheet) {
            return DataManager.getSheetData().isFavorited(sheet);
        }

        /** isMine */
        public boolean h0(RingSheetInfo sheet) {
            return DataManager.getSheetData().isMine(sheet);
        }

        /** reload */
        public void a0() {
            DataManager.getSheetData().reload();
        }
    }

    /** The home tab's top lists. */
    final class TopLists implements oi0 {
        static final TopLists INSTANCE = new TopLists();

        /** getTopList, in the user's saved order */
        public ArrayList<TopListData> q0() {
            return DataManager.getInstance().inSavedOrder(DataManager.getInstance().getTopList());
        }

        /** getServerTopList */
        public ArrayList<TopListData> h() {
            return DataManager.getInstance().getServerTopList();
        }

        /** saveTopListOrder */
        public void f0(List<TopListData> lists) {
            DataManager.getInstance().saveTopListOrder(lists);
        }
    }

    /** The phone's own music. */
    final class LocalMusic implements oi0 {
        static final LocalMusic INSTANCE = new LocalMusic();

        /** isScanFinished */
        public boolean y0() {
            return scanner().isScanFinished();
        }

        public ArrayList<RingData> getMusicList() {
            return scanner().getMusicList();
        }

        /** getRingList */
        public ArrayList<RingData> X() {
            return scanner().getRingList();
        }

        private static LocalMusicScanner scanner() {
            return LocalMusicScanner.getInstance();
        }
    }

    /** The ad module. */
    final class Ads implements oi0 {
        static final Ads INSTANCE = new Ads();

        /** hasSearchAdData */
        public boolean s() {
            return DataManager.getAdMgr().hasSearchAdData();
        }

        /** getSearchAdInfo */
        public AdResponse.AdInfo L() {
            return DataManager.getAdMgr().getSearchAdInfo();
        }
    }

    /** The search module. */
    final class Search implements oi0 {
        static final Search INSTANCE = new Search();

        /** getHotWords */
        public ArrayList<HotKeywordData> K() {
            List<HotKeywordData> words = DataManager.getSearchManager().getHotWords();
            return words == null ? null : new ArrayList<>(words);
        }
    }
}
