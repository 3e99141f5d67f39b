/*
 * Builds the top header of a ring list fragment. Once the fragment has a view and is visible, it
 * inflates a header with three buttons and a five-tile grid, then hands it to the inherited
 * addHeader. Button clicks come back to this fragment's onClick, which starts activities. Tile
 * clicks are handled inside FunHeadAdapter, which keeps one FunHeadItem per tile and routes each
 * click by the item's type constant, while FunHeadItem maps each type to a title and an icon.
 * After the view is created, a sheet play list is installed when the arguments select the ring
 * list adapter and carry a v3 sheet id.
 */
package com.soldaren.ui.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldaren.base.bean.ListType;
import com.soldaren.ringtone.R;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.ui.charge.ChargeRingtoneActivity;
import com.soldaren.ui.fun.AlarmRingListActivity;
import com.soldaren.ui.fun.FunVideoListActivity;
import com.soldaren.ui.fun.rank.RankListActivity;
import com.soldaren.ui.fun.ringtone.FunRingListActivity;
import com.soldaren.ui.utils.DDListFragment;
import com.soldaren.ui.utils.RingListAdapter;
import com.soldaren.data.list.DataList;
import com.soldaren.util.DeviceUtils;
import com.soldaren.util.ListNavigator;
import com.soldaren.util.StatisticsHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public final class FunHeadListFragment extends DDListFragment {

    @Override
    protected void lazyLoad() {
        // All three checks must pass, so a call before the view exists or while the fragment is
        // hidden adds nothing, and a later call can still add the header. The flag then stops
        // later calls from adding a second copy, and the header is always added before the
        // inherited load runs.
        if (getView() != null && visibleToUser && !headInflated) {
            addHeadLayout();
            headInflated = true;
        }
        super.lazyLoad();
    }

    /**
     * Set after the first attempt to add the header; nothing in this class clears it, so it lasts
     * for the fragment instance.
     */
    private boolean headInflated;

    private void addHeadLayout() {
        Context context = getContext();
        // A detached fragment has no context, so no header is built, yet lazyLoad still sets
        // headInflated afterwards.
        if (context == null) {
            return;
        }
        View head = LayoutInflater.from(context).inflate(R.layout.layout_head_fun_ring_list,
                null);
        // The fragment itself is the listener for the three buttons; their ids are dispatched in
        // onClick.
        head.findViewById(R.id.callshowButton).setOnClickListener(this);
        head.findViewById(R.id.chargeRingButton).setOnClickListener(this);
        head.findViewById(R.id.wallpaperButton).setOnClickListener(this);
        // listHead is only the grid found inside the inflated layout; the whole head, buttons
        // included, is what goes into the list.
        listHead = head.findViewById(R.id.fixHeadView);
        listHead.setAdapter(new FunHeadAdapter(context));
        addHeader(head);
    }

    /**
     * Builds the five-tile grid alone in code, without the inflated layout or its buttons, padded
     * 20 on top, 15 at the bottom and 12 on each side before conversion by DeviceUtils.dp2px.
     */
    private void addFixedHead() {
        Context context = getContext();
        if (context == null) {
            return;
        }
        listHead = new FixedListHeadView(context);

        int top = DeviceUtils.dp2px(20.0f);
        int bottom = DeviceUtils.dp2px(15.0f);
        int leftRight = DeviceUtils.dp2px(12.0f);
        listHead.setPadding(leftRight, top, leftRight, bottom);
        listHead.setAdapter(new FunHeadAdapter(context));
        addHeader(listHead);
    }

    @Override
    public void onClick(View v) {
        // Ids not matched here are passed to the inherited handler.
        switch (v.getId()) {
            case R.id.chargeRingButton:
                startActivity(new Intent(getContext(), ChargeRingtoneActivity.class));
                break;
            case R.id.callshowButton:
                // callshowButton and wallpaperButton both open FunVideoListActivity; only the
                // video_list_id extra (3 here, 2 below) tells them apart.
                Intent iFV = new Intent(getContext(), FunVideoListActivity.class);
                iFV.putExtra("video_list_id", 3);
                startActivity(iFV);
                break;
            case R.id.wallpaperButton:
                Intent iwall = new Intent(getContext(), FunVideoListActivity.class);
                iwall.putExtra("video_list_id", 2);
                startActivity(iwall);
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    /**
     * Supplies the header tiles: getCount fixes the tile count at five, matching the five items
     * built in the constructor, and each tile's click is routed by its type to its own page.
     */
    private static class FunHeadAdapter extends FixedListHeadView.HeadAdapter {
        private Context context;
        private List<FunHeadItem> items;

        private FunHeadAdapter(@NonNull Context context) {
            this.context = context;
            // List position is tile order, not the type value: position 2 holds TYPE_ALARM (5) and
            // position 4 holds TYPE_SHEET_SQUARE (2).
            items = new ArrayList<>(5);
            // 每日推荐
            items.add(new FunHeadItem(FunHeadItem.TYPE_RECOMMEND));
            // 铃声榜
            items.add(new FunHeadItem(FunHeadItem.TYPE_RING_CHART));
            // 闹铃榜
            items.add(new FunHeadItem(FunHeadItem.TYPE_ALARM));
            // 排行榜
            items.add(new FunHeadItem(FunHeadItem.TYPE_RANK));
            // 铃单广场
            items.add(new FunHeadItem(FunHeadItem.TYPE_SHEET_SQUARE));
        }

        @Override
        protected int getCount() {
            return 5;
        }

        @Override
        @NonNull
        protected View createView(int pos) {
            return LayoutInflater.from(context).inflate(R.layout.item_list_top_fun, null);
        }

        @Override
        protected void bindView(View itemView, int pos) {
            FunHeadItem item = null;
            // An out-of-range position or a null item hides the tile with INVISIBLE, which keeps
            // its space in the row, instead of GONE.
            if (pos < 0 || pos >= items.size() || (item = items.get(pos)) == null) {
                itemView.setVisibility(View.INVISIBLE);
                return;
            }
            itemView.setVisibility(View.VISIBLE);
            final FunHeadItem finalItem = item;
            TextView title = itemView.findViewById(R.id.funTitle);
            TextView dayText = itemView.findViewById(R.id.dayText);
            ImageView img = itemView.findViewById(R.id.funImg);
            ImageView yiQiTing = itemView.findViewById(R.id.yiqiting);

            title.setText(item.getTitle());
            // Only the daily recommendation tile shows the day of the month, read fresh on each
            // bind, so on the 7th it shows "7"; other tiles leave dayText as the layout defines
            // it.
            if (item.getType() == FunHeadItem.TYPE_RECOMMEND) {
                dayText.setVisibility(View.VISIBLE);
                dayText.setText(String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_MONTH)));
            }
            img.setImageResource(item.getIconRes());
            // The yiqiting badge shows only on the sheet square tile.
            yiQiTing.setVisibility(item.getType() == FunHeadItem.TYPE_SHEET_SQUARE ? View.VISIBLE :
                    View.GONE);

            // finalItem exists because a lambda can capture only an effectively final variable,
            // and item is assigned inside the range check.
            itemView.setOnClickListener(v -> handleItemClick(finalItem, v));
        }

        private void handleItemClick(FunHeadItem item, View v) {
            int type = item.getType();
            // A type with no case here makes the click do nothing.
            switch (type) {
                case FunHeadItem.TYPE_RECOMMEND:
                    openDailyRec();
                    break;
                case FunHeadItem.TYPE_RING_CHART:
                    openRingChart();
                    break;
                case FunHeadItem.TYPE_SHEET_SQUARE:
                    openSheetSquare();
                    break;
                case FunHeadItem.TYPE_RANK:
                    openRankList();
                    break;
                case FunHeadItem.TYPE_CHARGE:
                    openChargeRing();
                    break;
                case FunHeadItem.TYPE_ALARM:
                    openAlarmList();
                    break;
            }
        }

        private void openDailyRec() {
            // The daily list is opened by the key "daily_rec" through ListNavigator rather than by
            // an explicit activity intent.
            ListNavigator.openListPage(context, "daily_rec");
        }

        private void openRingChart() {
            Intent intent = new Intent(context, FunRingListActivity.class);
            context.startActivity(intent);
        }

        private void openSheetSquare() {
            Intent intent = new Intent(context, SheetSquareActivity.class);
            context.startActivity(intent);
            // The flag is static on StatisticsHelper, so once set by a click it is shared across
            // the process.
            StatisticsHelper.funSquareEnabled = true;
        }

        private void openRankList() {
            // The intent is built with the application context but started from the adapter's
            // context.
            Intent intent = new Intent(RingDDApp.getAppContext(), RankListActivity.class);
            context.startActivity(intent);
        }

        private void openChargeRing() {
            Intent intent = new Intent(context, ChargeRingtoneActivity.class);
            context.startActivity(intent);
        }

        private void openAlarmList() {
            Intent intent = new Intent(context, AlarmRingListActivity.class);
            context.startActivity(intent);
        }
    }

    /**
     * Value holder keyed only by its type constant; title and icon are looked up on each call, not
     * stored.
     */
    private static class FunHeadItem {
        static final int TYPE_RECOMMEND = 0;
        static final int TYPE_RING_CHART = 1;
        static final int TYPE_SHEET_SQUARE = 2;
        static final int TYPE_RANK = 3;
        static final int TYPE_CHARGE = 4;
        static final int TYPE_ALARM = 5;

        private int type;

        int getType() {
            return type;
        }

        String getTitle() {
            // Any type without a case keeps this default title.
            String result = "未知";
            switch (type) {
                case TYPE_RECOMMEND:
                    result = "每日推荐";
                    break;
                case TYPE_RING_CHART:
                    result = "铃声榜";
                    break;
                case TYPE_SHEET_SQUARE:
                    result = "铃单广场";
                    break;
                case TYPE_RANK:
                    result = "排行榜";
                    break;
                case TYPE_CHARGE:
                    result = "充电提示音";
                    break;
                case TYPE_ALARM:
                    result = "闹铃榜";
                    break;
            }
            return result;
        }

        @DrawableRes
        int getIconRes() {
            // 0 stays the result for a type without a case; every type constant listed above maps
            // to a drawable.
            int res = 0;
            switch (type) {
                case TYPE_RECOMMEND:
                    res = R.drawable.ic_list_top_recommend;
                    break;
                case TYPE_RING_CHART:
                    res = R.drawable.ic_list_top_ringtone;
                    break;
                case TYPE_SHEET_SQUARE:
                    res = R.drawable.ic_list_top_square;
                    break;
                case TYPE_RANK:
                    res = R.drawable.ic_list_top_rank;
                    break;
                case TYPE_CHARGE:
                    res = R.drawable.ic_list_top_charge;
                    break;
                case TYPE_ALARM:
                    res = R.drawable.ic_list_top_alarm;
                    break;
            }
            return res;
        }

        private FunHeadItem(int type) {
            this.type = type;
        }
    }

    /**
     * Holds the grid from whichever head builder ran last, addHeadLayout or addFixedHead.
     */
    FixedListHeadView listHead;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Only when the adapter-type argument names the ring list adapter: the v3 sheet id, read
        // with SheetHeadListFragment's key and -1 as the absent marker, selects a sheet play list,
        // so id 42 gives the key "sheetId_42".
        if (getArguments() != null && RING_LIST_ADAPTER_KEY.equals(getArguments().getString(ADAPTER_TYPE_KEY))) {
            Bundle args = getArguments();
            if (args != null) {
                long sheetIdV3 = args.getLong(SheetHeadListFragment.ARG_SHEET_ID_V3, -1);
                if (sheetIdV3 != -1) {
                    setPlayList(new DataList(ListType.LIST_TYPE.list_ring_sheet, "sheetId_" + sheetIdV3, false));
                }
            }
        }
    }
}
