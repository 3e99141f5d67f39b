/*
 * Shows a ring list fragment with an extra header of sheet cards loaded from the server. On the
 * first visible lazyLoad, and on each pull-to-refresh, loadSheetData posts a getListTopSheets
 * request built from the fragment arguments and the page counter. Each response, success or
 * failure, becomes one message on SheetHandler, which calls showSheets on the handler's thread.
 * showSheets stops the refresh spinner and clears the in-flight flag; on a non-empty list it
 * either adds the sheet header or hands the sheets to the existing adapter. onDestroyView drops
 * pending messages and resets the load state, so a new view starts again from page zero.
 */
package com.soldaren.ui.home;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baoyz.widget.PullRefreshLayout;
import com.soldaren.base.bean.ListType;
import com.soldaren.base.bean.RingSheetInfo;
import com.soldaren.ringtone.R;
import com.soldaren.ui.utils.DDListFragment;
import com.soldaren.ui.utils.RingListAdapter;
import com.soldaren.data.list.DataList;
import com.soldaren.util.UserDataParser;
import com.soldaren.util.DeviceUtils;
import com.soldaren.util.HttpUtils;
import com.soldaren.util.RingHttpRequest;
import com.soldaren.util.ListNavigator;
import com.soldaren.util.StatisticsHelper;
import com.soldaren.util.StringUtils;
import com.soldaren.util.CommonUtils;
import com.soldaren.ringtone.kernel.Logger;

import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SheetHeadListFragment extends DDListFragment {
    public static final String ARG_LIST_ID = "top_list_id";
    public static final String ARG_SHEET_ID = "top_list_sheet_id";
    public static final String ARG_SHEET_ID_V2 = "top_list_sheet_id_v2";
    public static final String ARG_SHEET_ID_V3 = "top_list_sheet_id_v3";
    public static final String ARG_TAG_ID = "top_list_tag_id";
    public static final String ARG_RING_ID = "top_list_ring_id";
    public static final String ARG_SHEET_FROM = "top_list_sheet_from";
    private static final String TAG = "SheetHeadListFragment";
    /**
     * Page sent with the next request; starts at 0 and rises by one only after a non-empty result.
     */
    private int page;
    private int listId;
    /**
     * -1 marks an id as absent; loadSheetData skips the request when sheetListId, sheetListIdV2
     * and tagId are all -1.
     */
    private long sheetListId;
    private long sheetListIdV2;
    private long tagId;
    private String ringId;
    private String sheetFrom;
    private boolean loadStarted;
    private SheetHandler handler;
    private SheetHeadAdapter sheetAdapter;
    /**
     * True from request start until showSheets runs or the view is destroyed, so overlapping
     * requests are refused.
     */
    private boolean requesting;

    private void onSheetClicked(Context context, RingSheetInfo sheetInfo) {
        String from = sheetFrom;
        // Without an explicit source the list id forms one, so listId 12 gives "ringlist_12"; the
        // same string goes to navigation and to the click report.
        if (StringUtils.isEmpty(from)) {
            from = "ringlist_" + listId;
        }
        ListNavigator.openSheet(context, from, sheetInfo);
        StatisticsHelper.reportSheetClick(sheetInfo.getSheetId(), from, "");
    }

    @Override
    protected void lazyLoad() {
        // loadStarted lets only the first visible call with a view start the sheet request; later
        // calls run just the inherited load.
        if (visibleToUser && getView() != null && !loadStarted) {
            loadSheetData();
            loadStarted = true;
        }
        super.lazyLoad();
    }

    private void loadSheetData() {
        if (sheetListId == -1 && sheetListIdV2 == -1 && this.tagId == -1) {
            // 不需要加载sheet列表
            if (getView() != null) ((PullRefreshLayout) getView().findViewById(R.id.swipeRefreshLayout)).setRefreshing(false);
            return;
        }
        if (requesting) {
            // 列表刷新需要关闭，另外防止加载中重复加载
            if (getView() != null) ((PullRefreshLayout) getView().findViewById(R.id.swipeRefreshLayout)).setRefreshing(false);
            return;
        }
        requesting = true;
        // 请求参数
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("listId", listId);
            // A v2 sheet id takes precedence: when both ids are set, only sheetListIdv2 is sent.
            if (sheetListIdV2 != -1) {
                jsonObject.put("sheetListIdv2", sheetListIdV2);
            } else {
                jsonObject.put("sheetListId", sheetListId);
            }
            if (tagId != -1) {
                jsonObject.put("tagId", tagId);
            }
            if (!TextUtils.isEmpty(ringId)) {
                jsonObject.put("rid", ringId);
            }
            CommonUtils.Carrier carrier = DeviceUtils.getCarrier();
            String spname = "cm";
            // Any carrier other than ct or cu is sent as "cm".
            if (carrier == CommonUtils.Carrier.ct) {
                spname = "ct";
            } else if (carrier == CommonUtils.Carrier.cu) {
                spname = "cu";
            }
            jsonObject.put("sp", spname);
            jsonObject.put("page", page);
            // Each page asks for four sheets.
            jsonObject.put("pageSize", 4);
        } catch (JSONException e) {
            // A JSON error is only logged, and the request still goes out with the fields put so
            // far.
            e.printStackTrace();
        }
        Logger.debug(TAG, "loadSheetData: request body = " + jsonObject);
        RingHttpRequest.postAsync("getListTopSheets", "", jsonObject, new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(String response) {
                Logger.debug(TAG, "onSuccess: " + response);
                // With no handler the view is gone, and onDestroyView has already cleared
                // requesting, so dropping the result is enough.
                if (handler != null) {
                    Message msg = Message.obtain();
                    msg.what = SheetHandler.WHAT_SHEETS_LOADED;
                    msg.obj = null;
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        int resCode = jsonObject.optInt("resCode", -1);
                        // Only resCode 0 yields a list; any other code, a missing code (read as
                        // -1) or unparseable text sends the same message with a null obj, which
                        // showSheets treats as nothing to show.
                        if (resCode == 0) {
                            List<RingSheetInfo> sheets = UserDataParser.parseRingSheetList(jsonObject.optJSONArray("list"));
                            msg.obj = sheets;
                            handler.sendMessage(msg);
                            return;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    handler.sendMessage(msg);
                }
            }

            @Override
            public void onFailure(String errCode, String msg) {
                // Failure still sends a message, so showSheets stops the spinner and clears
                // requesting; without it, later loads would stay blocked.
                if (handler != null) {
                    Message msgFail = Message.obtain();
                    msgFail.what = SheetHandler.WHAT_SHEETS_LOADED;
                    msgFail.obj = null;
                    handler.sendMessage(msgFail);
                }
            }
        }, true);
    }

    private void showSheets(@Nullable List<RingSheetInfo> sheets) {
        if (getView() != null) {
            ((PullRefreshLayout) getView().findViewById(R.id.swipeRefreshLayout)).setRefreshing(false);
        }
        // Cleared before the empty checks, so a failed or empty load does not block the next one.
        requesting = false;
        Context context = getContext();
        if (context == null || sheets == null || sheets.isEmpty()) {
            return;
        }
        // An empty result leaves page unchanged, so the next request asks for the same page again.
        page++;
        // A null adapter means the current view has no sheet header yet; it is null at first and
        // again after onDestroyView.
        if (sheetAdapter == null) {
            // first load
            // 铃单头
            FixedListHeadView sheetHead = new FixedListHeadView(context);
            int padding = DeviceUtils.dp2px(8.0f);
            sheetHead.setPadding(padding, 0, padding, 0);
            sheetAdapter = new SheetHeadAdapter(context, sheets);
            // The click listener keeps the context from the first non-empty load.
            sheetAdapter.setOnSheetClickListener(info -> onSheetClicked(context, info));
            sheetHead.setAdapter(sheetAdapter);
            addHeader(sheetHead);
        } else {
            // load more
            sheetAdapter.setSheets(sheets);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The no-argument Handler binds to the main thread that builds the view, so handleMessage
        // and showSheets run there whatever thread the HTTP callback uses.
        handler = new SheetHandler(this);
        initData();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    private void initData() {
        Bundle args = getArguments();
        // Without arguments the fields keep their earlier values, which start as 0 rather than the
        // -1 absent marker.
        if (args != null) {
            listId = args.getInt(ARG_LIST_ID, 0);
            sheetListId = args.getLong(ARG_SHEET_ID, -1);
            sheetListIdV2 = args.getLong(ARG_SHEET_ID_V2, -1);
            tagId = args.getLong(ARG_TAG_ID, -1);
            ringId = args.getString(ARG_RING_ID);
            sheetFrom = args.getString(ARG_SHEET_FROM);
        }
    }

    @Override
    public void onDestroyView() {
        if (handler != null) {
            // Removing queued messages and nulling the handler stops a late response from reaching
            // this fragment after its view is gone.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        requesting = false;
        sheetAdapter = null;
        // Resetting these lets the next view run lazyLoad again and rebuild the sheet header from
        // page 0.
        loadStarted = false;
        page = 0;
        super.onDestroyView();
    }

    @Override
    public void onRefresh() {
        // Refresh does not reset page, so it requests the page after the last non-empty one; while
        // a request is in flight it only stops the spinner.
        loadSheetData();
    }

    private static class SheetHandler extends Handler {
        static final int WHAT_SHEETS_LOADED = 1;
        /**
         * Weak, so a queued message does not keep a finished fragment in memory.
         */
        private final WeakReference<SheetHeadListFragment> fragmentRef;

        private SheetHandler(SheetHeadListFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_SHEETS_LOADED:
                    SheetHeadListFragment fragment = fragmentRef.get();
                    if (fragment != null) {
                        // Any obj that is not a List, null included, is passed on as null; a List
                        // is cast unchecked to RingSheetInfo elements.
                        if (msg.obj instanceof List) {
                            fragment.showSheets((List<RingSheetInfo>) msg.obj);
                        } else {
                            fragment.showSheets(null);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Same rule as in FunHeadListFragment: with the ring list adapter type and a v3 sheet id
        // other than -1, the play list becomes that sheet.
        if (getArguments() != null && RING_LIST_ADAPTER_KEY.equals(getArguments().getString(ADAPTER_TYPE_KEY))) {
            Bundle args = getArguments();
            if (args != null) {
                long sheetIdV3 = args.getLong(ARG_SHEET_ID_V3, -1);
                if (sheetIdV3 != -1) {
                    setPlayList(new DataList(ListType.LIST_TYPE.list_ring_sheet, "sheetId_" + sheetIdV3, false));
                }
            }
        }
    }
}
