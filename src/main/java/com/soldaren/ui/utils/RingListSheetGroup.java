/*
 * Loads sheet groups page by page and places them at fixed indices of a ring list. bindGroup looks
 * up the group for an index. When it is missing, bindGroup hides the row's sheet view and requests
 * page index/25 on a background thread. That request splits the response into groups of GROUP_SIZE
 * and posts them to the main thread, which stores each at its list index, so a later bind of that
 * index shows them through SheetHeadAdapter. requestedPages prevents repeat requests for a page,
 * and hasMore stops all further requests once a response reports false. release drops pending
 * posts and the callback.
 */
package com.soldaren.ui.utils;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.util.SparseArray;
import android.view.View;

import com.soldaren.base.bean.RingSheetInfo;
import com.soldaren.ringtone.R;
import com.soldaren.ui.home.FixedListHeadView;
import com.soldaren.ui.home.SheetHeadAdapter;
import com.soldaren.util.CommonUtils;
import com.soldaren.util.AsyncExecutor;
import com.soldaren.util.HttpUtils;
import com.soldaren.util.ListNavigator;
import com.soldaren.util.ServerConfig;
import com.soldaren.util.StatisticsHelper;
import com.soldaren.util.UserDataParser;

import com.soldaren.ringtone.kernel.Logger;
import com.soldaren.data.list.DataList;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 歌单列表中展示的歌单组对象。
 * 每{@link #GROUP_SIZE}个歌单为一组；在歌单列表中每隔{@link #gap}个位置展示一组，每25个位置为一页。
 */
public class RingListSheetGroup {
    private static final String TAG = "RingListSheetGroup";
    private static final int GROUP_SIZE = 4;
    // 歌单列表中展示歌单组的间隔。
    private final int gap;
    // 每一页歌单组的数量
    private final int groupCount;

    /**
     * Pages are only ever added, so each page is requested at most once during this object's life,
     * whatever the outcome.
     */
    private final Set<Integer> requestedPages = new HashSet<>();
    /**
     * Keyed by list index and written only from the main handler; bindGroup reads it.
     */
    private final SparseArray<List<RingSheetInfo>> groupedSheets = new SparseArray<>();

    private Handler mainHandler;
    private SheetGroupListener callback;

    // 歌单列表id
    private long sheetListId;

    /**
     * Volatile because the background request writes it while loadSheetData reads it on the
     * calling thread.
     */
    private volatile boolean hasMore = true;

    public RingListSheetGroup(@NonNull SheetGroupListener callback, long sheetListId) {
        this.gap = ServerConfig.getInstance().getInt("ring_sheet_ringlist_gap", 12);
        // With the default gap of 12, 25/12 gives 2 groups per page. A gap above 25 gives 0 groups
        // and a requested pageSize of 0.
        this.groupCount = 25 / gap;
        this.callback = callback;
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.sheetListId = sheetListId;
    }

    private void deliverGroups(final int groupIndex, @NonNull List<List<RingSheetInfo>> sheets) {
        // After release the handler is null, so results that arrive later are dropped.
        if (mainHandler != null) {
            mainHandler.post(() -> {
                // For page 1 with a gap of 12 and two groups, the groups are stored at indices
                // 12+25=37 and 24+25=49. Page 0 uses 12 and 24.
                int div = groupIndex * 25;
                for (int i = 0; i < sheets.size(); i++) {
                    int index = gap * (i + 1) + div;
                    Logger.info(TAG, "handleLoadSuccess: group index = " + index);
                    groupedSheets.put(index, sheets.get(i));
                }
            });
        }
    }

    private void hideView(@NonNull View view) {
        view.setVisibility(View.GONE);
    }

    private void loadSheetData(@NonNull DataList list, final int pageIndex) {
        if (!hasMore) {
            return;
        }
        if (requestedPages.contains(pageIndex)) {
            return;
        }
        requestedPages.add(pageIndex);
        AsyncExecutor.execute(() -> {
            String jsonQuery = "";
            JSONObject postData = new JSONObject();
            try {
                postData.put("listId", list.getListId());
                CommonUtils.Carrier carrier = CommonUtils.getServiceProvider();
                // The carrier code defaults to "cm" unless the provider is ct or cu.
                String sp = "cm";
                if (carrier == CommonUtils.Carrier.ct) {
                    sp = "ct";
                } else if (carrier == CommonUtils.Carrier.cu) {
                    sp = "cu";
                }
                postData.put("sp", sp);
                postData.put("page", pageIndex);
                postData.put("sheetListIdv3", sheetListId);
                // Asks for exactly enough sheets to fill one page of groups, for example 2*4=8 at
                // a gap of 12.
                postData.put("pageSize", groupCount * GROUP_SIZE);

                Logger.info(TAG, "loadSheetData: request body = " + postData);

                jsonQuery = HttpUtils.request("getListTopSheets", "", postData, true);
                JSONObject jsonObject = new JSONObject(jsonQuery);
                // Taken from any parsed response, even one with a nonzero resCode; a missing field
                // counts as false and ends all later requests.
                hasMore = jsonObject.optBoolean("hasMore", false);
                int resCode = jsonObject.optInt("resCode", -1);
                if (resCode == 0) {
                    JSONArray jsonArray = jsonObject.optJSONArray("list");
                    ArrayList<RingSheetInfo> allSheets = UserDataParser.parseSheetList(jsonArray);
                    // An empty list stores nothing, and the page stays marked as requested.
                    if (allSheets.isEmpty()) {
                        return;
                    }
                    List<List<RingSheetInfo>> sheets = new ArrayList<>(groupCount);
                    for (int group = 0; group < groupCount; group++) {
                        List<RingSheetInfo> sheetInfo = new ArrayList<>(GROUP_SIZE);
                        // With 6 sheets and two groups, group 0 gets items 0 to 3 and group 1 gets
                        // items 4 and 5. A short page yields smaller or empty groups, and
                        // bindGroup hides an empty one.
                        for (int j = GROUP_SIZE * group; j < GROUP_SIZE * group + GROUP_SIZE; j++) {
                            if (j < allSheets.size()) {
                                sheetInfo.add(allSheets.get(j));
                            }
                        }
                        sheets.add(sheetInfo);
                    }
                    deliverGroups(pageIndex, sheets);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
    }

    private void bindSheets(@NonNull DataList list, @NonNull FixedListHeadView ui, List<RingSheetInfo> sheets) {
        if (sheets == null || sheets.isEmpty()) {
            hideView(ui);
        } else {
            ui.setVisibility(View.VISIBLE);

            // The adapter is created on the first bind of a view and reused on later binds, which
            // only swap the sheets. The click handler keeps the list captured at that first bind.
            SheetHeadAdapter adapter = (SheetHeadAdapter) ui.getAdapter();
            if (adapter == null) {
                adapter = new SheetHeadAdapter(ui.getContext(), sheets);
                adapter.setOnSheetClickListener(sheet -> {
                    String sheetListId = "list_sheet_" + list.getListId();
                    ListNavigator.openSheet(ui.getContext(), sheetListId, sheet);
                    StatisticsHelper.reportSheetClick(sheet.getSheetId(), sheetListId, "");
                });
                ui.setAdapter(adapter);
            } else {
                adapter.setSheets(sheets);
            }
        }
    }

    public void release() {
        if (mainHandler != null) {
            // Passing null removes every pending delivery posted by deliverGroups.
            mainHandler.removeCallbacksAndMessages(null);
            mainHandler = null;
        }
        callback = null;
    }

    public void bindGroup(@NonNull DataList list, @NonNull View contentView, int index) {
        FixedListHeadView sheetGroupUI = ViewFinder.find(contentView, R.id.sheetGroup);
        if (sheetGroupUI == null) {
            return;
        }

        List<RingSheetInfo> sheets = groupedSheets.get(index);
        if (sheets == null || sheets.isEmpty()) {
            // The page comes from the index, for example 49/25 = page 1. While the page is pending
            // or already requested, the view stays hidden.
            loadSheetData(list, index / 25);
            hideView(sheetGroupUI);
        } else {
            bindSheets(list, sheetGroupUI, sheets);
        }
    }
}
