package com.soldaren.util;

import android.content.Context;
import android.support.annotation.NonNull;

import com.soldaren.base.bean.RingSheetInfo;
import com.soldaren.ringtone.kernel.Logger;
import com.soldaren.ui.fun.rank.RankListDetailActivity;
import com.soldaren.ui.sheet.detail.RingSheetDetailActivity;
import com.soldaren.ui.tag.TagRingListActivity;

/**
 * Opens the pages of ring lists: a ring sheet (rank and daily-recommend sheets in the rank page,
 * others in the sheet page), the daily recommend, and the rings of a tag.
 */
public class ListNavigator {

    private static final String TAG = "ListNavigator";

    /** The list page key of the daily recommend. */
    public static final String PAGE_DAILY_RECOMMEND = "daily_rec";

    /** Opens the sheet; from is the list it was picked from, for the statistics. */
    public static void openSheet(@NonNull Context context, String from, @NonNull RingSheetInfo sheet) {
        int type = sheet.getType();
        if (type == RingSheetInfo.TYPE_RANK || type == RingSheetInfo.TYPE_RECOMMEND) {
            RankListDetailActivity.startFromRankInfo(context, from, sheet);
        } else {
            RingSheetDetailActivity.launchWithInfo(context, from, sheet);
        }
    }

    /** Opens a list page by its key; "daily_rec" is the daily recommend. */
    public static void openListPage(@NonNull Context context, String page) {
        if (PAGE_DAILY_RECOMMEND.equals(page)) {
            RingSheetInfo sheet = new RingSheetInfo();
            sheet.setType(RingSheetInfo.TYPE_RECOMMEND);
            sheet.setSheetTitle("每日推荐");
            RankListDetailActivity.startFromRankInfo(context, page, sheet);
        } else {
            Logger.w(TAG, "no list page " + page);
        }
    }

    /** Opens the rings of a tag, with ringId (may be null) shown first. */
    public static void openTagPage(@NonNull Context context, long tagId, String ringId) {
        TagRingListActivity.start(context, tagId, ringId);
    }

    /** Opens the rings of a tag, telling the page where it was opened from. */
    public static void openTagPage(@NonNull Context context, long tagId, String ringId, String from) {
        TagRingListActivity.startWithFrom(context, tagId, ringId, from);
    }
}
