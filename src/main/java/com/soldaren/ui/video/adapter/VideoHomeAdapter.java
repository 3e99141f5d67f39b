/*
 * Shows a DDList of RingData videos as cards, each with a cover, a title, and favorite and comment
 * counts, plus a delete button and an info block for a logged-in super user. Item clicks, delete
 * clicks and load-more requests all go to the single OnItemActionListener the host sets. Load-more
 * fires when scrolling stops with the last item fully visible, found by a scroll listener added in
 * onAttachedToRecyclerView. A payload of PAYLOAD_FAV_COUNT lets callers redraw only a card's
 * favorite count. Super-user status is read once and cached for the adapter's lifetime.
 */
package com.soldaren.ui.video.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnodex.duonewslib.image.ImageLoader;
import com.melnodex.duonewslib.widget.FixedImageView;
import com.soldaren.base.bean.DDList;
import com.soldaren.base.bean.RingData;
import com.soldaren.base.bean.UserInfo;
import com.soldaren.ringtone.R;
import com.soldaren.util.CommonUtils;
import com.soldaren.util.DeviceUtils;

import com.soldaren.ringtone.kernel.Logger;
import com.soldaren.core.data.DataManager;

import java.util.List;

public class VideoHomeAdapter extends RecyclerView.Adapter<VideoHomeAdapter.VideoHomeViewHolder> {
    /**
     * When this is the first payload, onBindViewHolder updates only the favorite count instead of
     * rebinding the whole card.
     */
    public static final int PAYLOAD_FAV_COUNT = 1;

    /**
     * 5dp converted to pixels once and used as the corner radius of every cover.
     */
    private final int coverRadius = CommonUtils.dip2px(5.0F);
    private final String logTag = "VideoHomeAdapter";

    private DDList ringList;
    private Context context;

    private OnItemActionListener listener;
    /**
     * Null means not yet checked. After the first check it keeps that result, so a later login or
     * logout is not picked up by this adapter.
     */
    private Boolean superUserCache;

    public VideoHomeAdapter(@NonNull Context context, @NonNull DDList ringList) {
        this.context = context;
        this.ringList = ringList;
    }

    /**
     * A missing or logged-out user counts as not a super user.
     */
    private boolean checkSuperUser() {
        if (superUserCache == null) {
            UserInfo userInfo = DataManager.getInstance().getUserInfo();
            superUserCache = userInfo != null && userInfo.isLogin() && userInfo.isSuperUser();
        }
        return superUserCache;
    }

    private void triggerLoadMore() {
        if (listener != null) {
            listener.onLoadMore();
        }
    }

    /** Shows {@code ringList} instead of the list given before. */
    public void setData(@NonNull DDList ringList) {
        this.ringList = ringList;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // No null check, because ringList comes only from @NonNull parameters.
        return ringList.size();
    }

    @Override
    public void onBindViewHolder(VideoHomeViewHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public void onBindViewHolder(VideoHomeViewHolder holder, int position, List<Object> payloads) {
        // Payloads must be Integers, since the first one is unboxed to int; only the first payload
        // is inspected.
        if (!payloads.isEmpty() && (int) payloads.get(0) == PAYLOAD_FAV_COUNT) {
            holder.bindFavCount();
        } else {
            // An empty payload list or any other value falls through to super, which runs the
            // two-argument onBindViewHolder for a full bind.
            super.onBindViewHolder(holder, position, payloads);
        }

    }

    @Override
    public VideoHomeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_video_home, parent, false);
        return new VideoHomeViewHolder(view);
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

        // The cast requires a GridLayoutManager; if no layout manager is set yet, no load-more
        // listener is added.
        final GridLayoutManager gridLayoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
        if (gridLayoutManager != null) {
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                /**
                 * 是否最后一项显示
                 */
                private boolean isLastItemShown(@NonNull GridLayoutManager layoutManager) {
                    int lastVisibleItemPosition = layoutManager.findLastCompletelyVisibleItemPosition();
                    Logger.debug(logTag, "isLastItemShow: " + layoutManager.getItemCount() + ", last pos:" + lastVisibleItemPosition);
                    // With 20 items, a last fully visible position of 19 returns true; a last row
                    // that is only partly on screen does not count.
                    return lastVisibleItemPosition == layoutManager.getItemCount() - 1;
                }


                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    // Checking only when the list goes idle gives one request per stop instead of
                    // one per scroll frame; each stop at the end calls onLoadMore again, even
                    // while an earlier request is pending.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        // 该方法是在滚动状态改变时调用
                        if (isLastItemShown(gridLayoutManager)) {
                            triggerLoadMore();
                        }
                    }
                }

                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                }
            });
        }
    }

    public void setOnItemActionListener(OnItemActionListener listener) {
        this.listener = listener;
    }

    /**
     * Same effect as setData.
     */
    public void setRingList(@NonNull DDList ringList) {
        this.ringList = ringList;
        this.notifyDataSetChanged();
    }

    public class VideoHomeViewHolder extends RecyclerView.ViewHolder {
        private TextView favCountView;
        private TextView commentNumView;
        private FixedImageView coverImage;
        private TextView titleView;
        private ImageView deleteButton;
        private TextView infoView;

        public VideoHomeViewHolder(View itemView) {
            super(itemView);
            favCountView = itemView.findViewById(R.id.item_video_home_fav_count);
            commentNumView = itemView.findViewById(R.id.item_video_home_comment_num);
            coverImage = itemView.findViewById(R.id.item_video_home_cover_image);
            titleView = itemView.findViewById(R.id.item_video_home_title);
            deleteButton = itemView.findViewById(R.id.item_video_home_del);
            infoView = itemView.findViewById(R.id.item_video_home_info);
        }

        /**
         * Used for payload rebinds; it reads the item at the holder's current adapter position and
         * returns on -1 or out of range.
         */
        public void bindFavCount() {
            if (favCountView != null) {
                final int position = getAdapterPosition();
                if (position < 0 || position >= ringList.size()) {
                    return;
                }
                // The cast assumes every entry is a RingData.
                RingData data = (RingData) ringList.get(position);
                if (data != null) {
                    favCountView.setText(DeviceUtils.formatCount(data.score));
                }
            }

        }

        /**
         * Data comes from the passed position, but the click listeners call getAdapterPosition
         * when clicked, so they report the card's current position after inserts or removals.
         */
        public void bind(int position) {
            if (position < 0 || position >= ringList.size()) {
                return;
            }
            RingData data = (RingData) ringList.get(position);
            if (data == null) {
                return;
            }
            favCountView.setText(DeviceUtils.formatCount(data.score));
            commentNumView.setText(DeviceUtils.formatCount(data.commentNum));

            //设置合适的margin
            //设置每个imageview的左右margin
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) coverImage.getLayoutParams();
            // Both branches set 1px left and right margins, so even and odd positions get the same
            // spacing.
            if (position % 2 == 0) {
                lp.setMargins(1, 0, 1, 0);
            } else {
                lp.setMargins(1, 0, 1, 0);
            }
            titleView.setText(data.name);

            // Reassigning the params applies the changed margins.
            coverImage.setLayoutParams(lp);
            ImageLoader.loadRoundedImage(context, data.getVideoCoverUrl(), coverImage, coverRadius);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(getAdapterPosition());
                    }
                }
            });

            // Both views are set in each branch, so a recycled card always matches the cached
            // super-user status.
            if (checkSuperUser()) {
                deleteButton.setVisibility(View.VISIBLE);
                deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onDeleteClick(getAdapterPosition());
                        }
                    }
                });
                infoView.setVisibility(View.VISIBLE);
                // Entries joined by "|" show one per line; for example "a|b" becomes two lines.
                infoView.setText(data.info.replace("|", "\n"));
            } else {
                deleteButton.setVisibility(View.GONE);
                infoView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Positions come from getAdapterPosition, which can be NO_POSITION (-1) when a card is clicked
     * while its item is being removed.
     */
    public interface OnItemActionListener {
        void onLoadMore();

        void onItemClick(int position);

        void onDeleteClick(int position);
    }
}
