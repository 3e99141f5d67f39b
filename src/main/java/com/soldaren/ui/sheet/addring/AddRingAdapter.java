/*
 * Lists rings from a DDList as RecyclerView rows, plus one trailing footer row that asks the
 * LoadMoreView for the next page. Tapping a row plays or pauses it through the player service, and
 * the row's add button sends that ring to the sheet. Each row's look comes from shared state:
 * playingPosition, and two sets for rings whose add request is pending or has succeeded. Two
 * observers update that state from play-status and add-result events, then refresh the affected
 * rows. setLoadMoreView must be called before the footer is created or bound, and setDataList
 * resets all row state.
 */
package com.soldaren.ui.sheet.addring;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.soldaren.base.bean.DDList;
import com.soldaren.base.bean.RingData;
import com.soldaren.base.bean.RingSheetInfo;
import com.soldaren.player.PlayerService;
import com.soldaren.ringtone.R;
import com.soldaren.ui.sheet.RingSheetListUtil;
import com.soldaren.util.PlayerManager;
import com.soldaren.util.widget.LoadMoreView;
import com.soldaren.util.widget.ToastUtils;

import com.soldaren.core.listener.PlayStatusObserver;
import core.lib.app.listener.SheetRingListListener;
import com.umeng.umzid.pro.BaseObserver;
import core.lib.app.observer.ObserverManager;
import com.soldaren.core.observer.ObserverType;
import com.soldaren.ringtone.kernel.Logger;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

class AddRingAdapter extends RecyclerView.Adapter {
    private static final String TAG = "AddRingAdapter";

    /**
     * Used to inflate rows and, when it is an AddRingActivity, to let the activity take over add
     * clicks through chooseRing.
     */
    private Context context;

    private DDList dataList;
    private RingSheetInfo sheetInfo;
    /**
     * Rings whose add request is in flight, which show a progress bar; lookups go through the
     * set's equals/hashCode on RingData.
     */
    private Set<RingData> addingRings;
    /**
     * Rings confirmed as added, which show the added tip; a ring only enters this set after
     * leaving addingRings.
     */
    private Set<RingData> addedRings;
    private LoadMoreView loadMoreView;

    private final int typeItem = 0;
    private final int typeFooter = 1;
    private final int noPosition = -1;
    /**
     * Index in dataList of the row showing the pause icon, or -1 when no row of this list is
     * playing.
     */
    private int playingPosition = noPosition;

    AddRingAdapter(Context context, @Nullable DDList list, RingSheetInfo sheetInfo) {
        this.dataList = list;
        this.context = context;
        this.sheetInfo = sheetInfo;
        addedRings = new HashSet<>();
        addingRings = new HashSet<>();
    }


    @Override
    public int getItemCount() {
        // A null list gives 1 and five rings give 6, so the footer is counted even when there is
        // no data.
        int size = (dataList == null ? 0 : dataList.size()) + 1; // +1是footer
        return size;
    }

    @Override
    public int getItemViewType(int position) {
        // With no data, the single row at position 0 is the footer.
        if (this.dataList == null) {
            return typeFooter;
        }

        if (position == this.dataList.size()) {
            return typeFooter;
        } else {
            return typeItem;
        }
    }

    /**
     * Pair each call with unregisterObservers; while registered, the two observers below refresh
     * rows from global play and sheet events.
     */
    void registerObservers() {
        ObserverManager.getInstance().registerObserver(ObserverType.OBSERVER_PLAY_STATUS, playStatusObserver);
        ObserverManager.getInstance().registerObserver(ObserverType.OBSERVER_SHEET_RING_LIST, sheetRingListObserver);
    }

    void unregisterObservers() {
        ObserverManager.getInstance().unregisterObserver(ObserverType.OBSERVER_PLAY_STATUS, playStatusObserver);
        ObserverManager.getInstance().unregisterObserver(ObserverType.OBSERVER_SHEET_RING_LIST, sheetRingListObserver);
    }

    void setLoadMoreView(@NonNull LoadMoreView loadMoreView) {
        this.loadMoreView = loadMoreView;
    }

    /**
     * Old positions and pending adds refer to the previous list, so they are cleared before the
     * swap; -1 matches noPosition.
     */
    void setDataList(DDList dataList) {
        this.playingPosition = -1;

        this.addingRings.clear();
        this.addedRings.clear();

        this.dataList = dataList;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int index) {
        if (holder instanceof FooterViewHolder) {

            if ((dataList == null) || (dataList.size() == 0)) {
                // dataList为空的时候不用展示footer
                return;
            }
            //加载更多
            if (loadMoreView.isIdle()) {
                loadMoreView.loadMore();
            }
        } else if (holder instanceof RingViewHolder) {
            if (dataList == null) {
                return;
            }

            // Skips indices outside the current list rather than reading past its end.
            if (index < 0 || index >= dataList.size()) {
                return;
            }
            // The bind-time index is captured for both click listeners and compared with
            // playingPosition when the click happens.
            final int position = index;
            final RingData data = (RingData) dataList.get(position);
            RingViewHolder vh = (RingViewHolder) holder;
            vh.bind(data);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PlayerService ps = PlayerManager.getInstance().getPlayerService();
                    if (ps != null) {
                        // Tapping the playing row pauses it; any other row hands the whole list
                        // and this index to the service. With no service, the tap does nothing.
                        if (position == playingPosition) {
                            ps.pausePlayback();
                        } else {
                            ps.playList(dataList, position);
                        }
                    }
                }
            });

            vh.addButtonView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // If the activity's chooseRing returns true, it has handled the pick and no
                    // sheet request is sent.
                    if (context instanceof AddRingActivity && ((AddRingActivity) context).chooseRing(data)) {
                        return;
                    }
                    int size = addingRings.size();
                    // Up to four requests may be pending: with three pending the add goes ahead
                    // and makes four, and with four pending size is 4 > 3, so a toast is shown
                    // instead.
                    if (size > 3) {
                        // 不允许同一时间添加太多铃声
                        ToastUtils.show("铃声添加中，请稍后再试");
                        return;
                    }

                    // The ring is marked pending before the request so the rebind hides the add
                    // button, blocking a second tap on this row until sheetRingListObserver
                    // reports a result.
                    addingRings.add(data);
                    notifyItemChanged(position);

                    List<RingData> ringDatas = new ArrayList<>(1);
                    ringDatas.add(data);
                    // An empty list id is sent when there is no list.
                    RingSheetListUtil.addRingsToSheet(ringDatas, sheetInfo, dataList == null ? "" : dataList.getListId());
                }
            });

            // 根据状态设置添加按钮状态
            if (addingRings.contains(data)) {
                // 添加中
                vh.addButtonView.setVisibility(View.GONE);
                // The three states exclude each other, and pending is checked first, so a ring in
                // both sets shows the progress bar.
                vh.addingTipView.setVisibility(View.VISIBLE);
                vh.addedTipView.setVisibility(View.GONE);
            } else if (addedRings.contains(data)) {
                // 已经添加
                vh.addButtonView.setVisibility(View.GONE);
                vh.addingTipView.setVisibility(View.GONE);
                vh.addedTipView.setVisibility(View.VISIBLE);
            } else {
                // 需要添加
                vh.addButtonView.setVisibility(View.VISIBLE);
                vh.addingTipView.setVisibility(View.GONE);
                vh.addedTipView.setVisibility(View.GONE);
            }

            // The icon follows playingPosition, which the play-status observer updates and then
            // refreshes.
            vh.tagPlayView.setImageResource(position == playingPosition ? R.drawable.ic_add_ring_pause
                    : R.drawable.ic_add_ring_play);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == typeFooter) {
            RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The footer reuses the single view owned by loadMoreView, stretched to full width.
            View view = this.loadMoreView.getView();
            view.setLayoutParams(lp);
            return new FooterViewHolder(view);
        } else {
            // attachToRoot is false because RecyclerView attaches the row itself.
            View view = LayoutInflater.from(this.context).inflate(R.layout.item_add_ring_list, parent, false);
            return new RingViewHolder(view);
        }
    }

    private static class RingViewHolder extends RecyclerView.ViewHolder {
        private TextView playCountView;
        private ImageView tagPlayView;
        private ImageView addButtonView;
        private TextView ringTitleView;
        private TextView userNameView;
        private TextView ringDurationView;
        private TextView addedTipView;
        private ProgressBar addingTipView;

        /**
         * Examples: 250000000 gives "2.5亿"; 35000 gives "3万" because integer division drops the
         * remainder; 10000 is not above 10000, so it shows "10000"; 50 gives "少于100".
         */
        private String formatPlayCount(int playCount) {
            String showCount;
            if (playCount > 100000000) {
                showCount = String.format("%.1f", playCount / 100000000.0) + "亿";
            } else if (playCount > 10000) {
                showCount = (playCount / 10000) + "";
                showCount += "万";
            } else if (playCount < 100) {
                showCount = "少于100";
            } else {
                showCount = playCount + "";
            }

            return showCount;
        }

        private void bind(@NonNull RingData data) {
            ringTitleView.setText(data.name);
            userNameView.setText(data.artist);

            String durationText;
            // Duration is treated as seconds: 125 gives "2分5秒", while exactly 60 stays "60秒"
            // because the test is strictly greater.
            if (data.duration > 60) {
                durationText = data.duration / 60 + "分" + data.duration % 60 + "秒";
            } else {
                durationText = data.duration + "秒";
            }
            ringDurationView.setText(durationText);

            playCountView.setText(formatPlayCount(data.playcnt));
        }

        private RingViewHolder(@NonNull View itemView) {
            super(itemView);

            // Child views are looked up once per holder and reused on every bind.
            playCountView = (TextView) itemView.findViewById(R.id.playCount);
            tagPlayView = (ImageView) itemView.findViewById(R.id.tagPlay);
            addButtonView = (ImageView) itemView.findViewById(R.id.addButton);
            ringTitleView = (TextView) itemView.findViewById(R.id.ringTitle);
            userNameView = (TextView) itemView.findViewById(R.id.userName);
            ringDurationView = (TextView) itemView.findViewById(R.id.ringDuration);
            addedTipView = (TextView) itemView.findViewById(R.id.addedTip);
            addingTipView = (ProgressBar) itemView.findViewById(R.id.addingTip);
        }
    }

    private static class FooterViewHolder extends RecyclerView.ViewHolder {
        private FooterViewHolder(@NonNull View view) {
            super(view);
        }
    }

    /**
     * Recomputes the playing row on each status change, then refreshes the old and new rows so the
     * previous pause icon goes back to play.
     */
    private BaseObserver playStatusObserver = new PlayStatusObserver() {
        @Override
        public void onStatusChange(String listId, int position, int curPlayStatus) {
            Logger.debug(TAG, "onSetPlay: list id = " + listId + " , index = " + position + " , status = " + curPlayStatus);
            if (dataList == null) {
                return;
            }

            int oldPlayingIndex = playingPosition;
//          如果listId与本列表的id相同，说明正在播放本list的某个铃声;否则当前播放跟自己没有关系
            if (!TextUtils.isEmpty(listId) && listId.equals(dataList.getListId())) {
                if (curPlayStatus == 3) {
                    playingPosition = -1;
                } else {
                    playingPosition = position;
                }
            } else {
                playingPosition = -1;
            }
//          刷新之前正在播放及现在正在播放的item
            if (oldPlayingIndex >= 0 && oldPlayingIndex < dataList.size()) {
                notifyItemChanged(oldPlayingIndex);
            }
            if (playingPosition >= 0 && playingPosition < dataList.size()) {
                notifyItemChanged(playingPosition);
            }
        }

        // No-op; only onStatusChange drives the row icons.
        @Override
        public void onCancelPlay(String listId, int index) {

        }

        @Override
        public void onSetPlay(String listId, int index) {

        }

        @Override
        public void onPlayModeChange(PlayerService.PlayMode mode) {

        }
    };

    /**
     * Matches add results to list rows by rid and moves them out of the pending set.
     */
    private SheetRingListListener sheetRingListObserver = new SheetRingListListener() {
        @Override
        public void onRingsAddResult(boolean succeed, @NonNull List<RingData> ringData, @NonNull RingSheetInfo sheetInfo) {
            if (dataList == null) {
                return;
            }

            if (succeed) {
                // Each returned ring triggers a linear scan for the first row with the same rid,
                // skipping rows with an empty rid. remove returns true only for rows this adapter
                // marked pending, so a result for a ring added elsewhere changes nothing.
                for (RingData addedRing : ringData) {
                    // 从列表中找到成功添加的铃声，更新UI
                    for (int i = 0; i < dataList.size(); i++) {
                        RingData listRing = (RingData) dataList.get(i);
                        if (TextUtils.isEmpty(listRing.rid)) {
                            continue;
                        }
                        if (listRing.rid.equals(addedRing.rid)) {
                            // 找到成功添加的铃声
                            if (addingRings.remove(listRing)) {
                                addedRings.add(listRing);
                                notifyItemChanged(i);
                            }
                            break;
                        }
                    }
                }
            } else {
                // On failure the ring leaves the pending set without entering addedRings, so the
                // rebind shows the add button again.
                for (RingData failedRing : ringData) {
                    // 从列表中找到失败添加的铃声，更新UI
                    for (int i = 0; i < dataList.size(); i++) {
                        RingData listRing = (RingData) dataList.get(i);
                        if (TextUtils.isEmpty(listRing.rid)) {
                            continue;
                        }
                        if (listRing.rid.equals(failedRing.rid)) {
                            // 找到失败添加的铃声
                            if (addingRings.remove(listRing)) {
                                // 重新展示添加按钮，让用户可以进行重试
                                notifyItemChanged(i);
                            }
                            break;
                        }
                    }
                }
            }

        }

        // No-op; removals do not change these rows.
        @Override
        public void onRingsRemoved(@NonNull List<RingData> ringData, @NonNull RingSheetInfo sheetInfo) {

        }
    };
}
