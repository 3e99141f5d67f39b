package com.umeng.umzid.pro;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.melnodex.duonewslib.image.ImageLoader;
import com.soldaren.base.bean.DDList;
import com.soldaren.base.bean.MakeRingData;
import com.soldaren.base.bean.RingData;
import com.soldaren.base.bean.UserInfo;
import com.soldaren.core.data.DataManager;
import com.soldaren.ringtone.R;
import com.soldaren.util.DeviceUtils;
import com.soldaren.util.widget.listvideo.VideoCoverImageView;

import java.util.Arrays;
import java.util.List;

/**
 * The app's full-screen video pager adapter: one page per video of a DDList
 * (cover, author, likes, share, set as call show / ringtone, a "more" panel with save, wallpaper,
 * charging video, video colour ring and the super user's list controls), and a last page that
 * loads the next part of the list. Every action goes to the host through {@link Listener}.
 */
public class VideoPlayPagerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_VIDEO = 0;
    private static final int TYPE_MORE = 1;

    private final Activity activity;
    private final DDList list;
    private final boolean ringtoneTip;
    private boolean shareEnabled = true;
    private boolean sameRingEnabled = true;
    private Listener listener;
    /** The page whose "more" panel is open, or null. */
    private VideoPageHolder openPanel;
    private int selectedPos = -1;

    /**
     * @param ringtoneTip whether the set-ringtone button is pointed out to the user
     * @param initPos     the list position shown first
     */
    public VideoPlayPagerAdapter(Activity activity, DDList list, boolean ringtoneTip, int initPos) {
        this.activity = activity;
        this.list = list;
        this.ringtoneTip = ringtoneTip;
        this.selectedPos = initPos;
    }

    /** What the pages ask their host to do; positions are list positions. */
    public interface Listener {
        /** Page {@code position} became the current one. */
        void onPageSelected(int position);

        /** A call-show preview started (true) or ended (false) on the current page; these pages start none. */
        void onCallShowPreview(boolean play);

        /** The pager scrolled: its scroll state and the last vertical step. */
        void onPagerScroll(RecyclerView recyclerView, int scrollState, int dy);

        void onBackClick();

        /** Save the video to the album. */
        void onSaveClick(int position);

        /** Use the video as the charging video. */
        void onChargeClick(int position);

        /** Show the videos made to the same ring. */
        void onSameRingClick(int position);

        /** The video itself was tapped. */
        void onVideoClick(int position);

        /** Set the video's sound as ringtone. */
        void onRingtoneClick(int position);

        /** The last page came into view: load the next part of the list. */
        void loadMore();

        /** Use the current video as live wallpaper. */
        void onWallpaperClick();

        /** Remove the video from the favourites. */
        void onUnfavoriteClick(int position);

        /** Add the video to the favourites. */
        void onFavoriteClick(int position);

        /** Follow the video's author. */
        void onFollowClick(int position);

        /** Share the video. */
        void onShareClick(int position);

        /** Use the current video as video colour ring. */
        void onCailingClick();

        /** Open the author's page. */
        void onAuthorClick(int position);

        /** Super user: put the video in the newest ("0") or hottest ("1") list. */
        void onNewOrHotPicked(int position, String newOrHot);

        /** Super user: set the video's category. */
        void onCategorySet(int position, String cate);

        /** Show what can be done with the video's ring. */
        void onSongClick(int position);

        /** The pager settled on page {@code position}: play it. */
        void onPageSettled(int position);

        /** Open the call show preview of the current video. */
        void onCallShowClick(View root);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** Whether the share button shows. */
    public void setShareEnabled(boolean shareEnabled) {
        this.shareEnabled = shareEnabled;
    }

    /** Whether the "same ring" button shows. */
    public void setSameRingEnabled(boolean sameRingEnabled) {
        this.sameRingEnabled = sameRingEnabled;
    }

    /** The adapter position of list position {@code listPos}. */
    public int adapterPositionOf(int listPos) {
        return Math.max(0, Math.min(listPos, list.size() - 1));
    }

    /** Whether a page's "more" panel is open. */
    public boolean isMorePanelOpen() {
        return openPanel != null;
    }

    /** Opens (on the current page) or closes the "more" panel. */
    public void setMorePanelOpen(boolean open) {
        if (!open) {
            if (openPanel != null) {
                openPanel.morePanel.setVisibility(View.GONE);
                openPanel = null;
            }
        }
    }

    private boolean hasMorePage() {
        return list.hasMoreData();
    }

    @Override
    public int getItemCount() {
        return list.size() + (hasMorePage() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        return position < list.size() ? TYPE_VIDEO : TYPE_MORE;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_VIDEO) {
            return new VideoPageHolder(inflater.inflate(R.layout.item_video_play, parent, false));
        }
        return new LoadMoreHolder(inflater.inflate(R.layout.item_video_play_more, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof VideoPageHolder) {
            ((VideoPageHolder) holder).bind(position);
        } else if (listener != null && !list.isRetrieving()) {
            listener.loadMore();
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        if (payloads.isEmpty() || !(holder instanceof VideoPageHolder)) {
            onBindViewHolder(holder, position);
            return;
        }
        VideoPageHolder page = (VideoPageHolder) holder;
        for (Object payload : payloads) {
            if (Integer.valueOf(1).equals(payload)) {
                page.bindLike();
            } else if (Integer.valueOf(2).equals(payload)) {
                page.bindAdmin();
            } else if (Integer.valueOf(3).equals(payload)) {
                page.bindFollow();
            }
        }
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        if (holder == openPanel) {
            setMorePanelOpen(false);
        }
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            private int lastDy;

            @Override
            public void onScrolled(@NonNull RecyclerView rv, int dx, int dy) {
                lastDy = dy;
                if (listener != null) {
                    listener.onPagerScroll(rv, rv.getScrollState(), dy);
                }
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView rv, int newState) {
                if (listener != null) {
                    listener.onPagerScroll(rv, newState, lastDy);
                }
                if (newState != RecyclerView.SCROLL_STATE_IDLE
                        || !(rv.getLayoutManager() instanceof LinearLayoutManager)) {
                    return;
                }
                int pos = ((LinearLayoutManager) rv.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
                if (pos != RecyclerView.NO_POSITION && pos != selectedPos) {
                    selectedPos = pos;
                    setMorePanelOpen(false);
                    if (listener != null) {
                        if (pos < list.size()) {
                            listener.onPageSelected(pos);
                        }
                        listener.onPageSettled(pos);
                    }
                }
            }
        });
    }

    private RingData ringAt(int position) {
        if (position < 0 || position >= list.size()) {
            return null;
        }
        Object item = list.get(position);
        return item instanceof RingData ? (RingData) item : null;
    }

    /** The last page: shown while the next part of the list loads. */
    public class LoadMoreHolder extends RecyclerView.ViewHolder {
        LoadMoreHolder(View itemView) {
            super(itemView);
        }
    }

    /** One video page. */
    public class VideoPageHolder extends RecyclerView.ViewHolder {
        private final FrameLayout videoContainer;
        private final VideoCoverImageView cover;
        private final ImageView playIcon;
        private final ImageView avatar;
        private final TextView followButton;
        private final TextView likeButton;
        private final TextView shareButton;
        private final TextView ringtoneButton;
        private final TextView authorText;
        private final TextView titleText;
        private final TextView songText;
        private final TextView sameRingButton;
        private final View morePanel;
        private final View adminPanel;
        private final RadioGroup newOrHotGroup;
        private final EditText cateInput;

        VideoPageHolder(View itemView) {
            super(itemView);
            videoContainer = itemView.findViewById(R.id.video_play_container);
            cover = itemView.findViewById(R.id.video_play_cover);
            playIcon = itemView.findViewById(R.id.video_play_icon);
            avatar = itemView.findViewById(R.id.video_play_avatar);
            followButton = itemView.findViewById(R.id.video_play_follow);
            likeButton = itemView.findViewById(R.id.video_play_like);
            shareButton = itemView.findViewById(R.id.video_play_share);
            ringtoneButton = itemView.findViewById(R.id.video_play_ringtone);
            authorText = itemView.findViewById(R.id.video_play_author);
            titleText = itemView.findViewById(R.id.video_play_title);
            songText = itemView.findViewById(R.id.video_play_song);
            sameRingButton = itemView.findViewById(R.id.video_play_same_ring);
            morePanel = itemView.findViewById(R.id.video_play_more_panel);
            adminPanel = itemView.findViewById(R.id.video_play_admin_panel);
            newOrHotGroup = itemView.findViewById(R.id.video_play_new_or_hot);
            cateInput = itemView.findViewById(R.id.video_play_cate_input);

            itemView.findViewById(R.id.video_play_back).setOnClickListener(v -> {
                if (listener != null) {
                    listener.onBackClick();
                }
            });
            videoContainer.setOnClickListener(v -> call(p -> listener.onVideoClick(p)));
            avatar.setOnClickListener(v -> call(p -> listener.onAuthorClick(p)));
            authorText.setOnClickListener(v -> call(p -> listener.onAuthorClick(p)));
            followButton.setOnClickListener(v -> {
                followButton.setVisibility(View.GONE);
                call(p -> listener.onFollowClick(p));
            });
            likeButton.setOnClickListener(v -> call(p -> {
                RingData ring = ringAt(p);
                if (ring != null && DataManager.getInstance().isLogin() && isFavorite(ring)) {
                    listener.onUnfavoriteClick(p);
                } else {
                    listener.onFavoriteClick(p);
                }
            }));
            shareButton.setOnClickListener(v -> call(p -> listener.onShareClick(p)));
            ringtoneButton.setOnClickListener(v -> call(p -> listener.onRingtoneClick(p)));
            itemView.findViewById(R.id.video_play_callshow).setOnClickListener(v -> {
                if (listener != null) {
                    listener.onCallShowClick(itemView);
                }
            });
            songText.setOnClickListener(v -> call(p -> listener.onSongClick(p)));
            sameRingButton.setOnClickListener(v -> call(p -> listener.onSameRingClick(p)));
            itemView.findViewById(R.id.video_play_more).setOnClickListener(v -> toggleMorePanel());
            itemView.findViewById(R.id.video_play_save).setOnClickListener(v -> {
                setMorePanelOpen(false);
                call(p -> listener.onSaveClick(p));
            });
            itemView.findViewById(R.id.video_play_wallpaper).setOnClickListener(v -> {
                setMorePanelOpen(false);
                if (listener != null) {
                    listener.onWallpaperClick();
                }
            });
            itemView.findViewById(R.id.video_play_charge).setOnClickListener(v -> {
                setMorePanelOpen(false);
                call(p -> listener.onChargeClick(p));
            });
            itemView.findViewById(R.id.video_play_cailing).setOnClickListener(v -> {
                setMorePanelOpen(false);
                if (listener != null) {
                    listener.onCailingClick();
                }
            });
            newOrHotGroup.setOnCheckedChangeListener((group, checkedId) -> {
                // Only a tap by the user sends the choice, not the rebind that checks it.
                if (group.findViewById(checkedId) != null && group.findViewById(checkedId).isPressed()) {
                    String value = checkedId == R.id.video_play_hot ? "1" : "0";
                    call(p -> listener.onNewOrHotPicked(p, value));
                }
            });
            itemView.findViewById(R.id.video_play_cate_button).setOnClickListener(v -> {
                String cate = cateInput.getText().toString().trim();
                if (!TextUtils.isEmpty(cate)) {
                    call(p -> listener.onCategorySet(p, cate));
                }
            });
        }

        private void call(PositionAction action) {
            int p = getListPosition();
            if (listener != null && p >= 0 && p < list.size()) {
                action.run(p);
            }
        }

        private void toggleMorePanel() {
            if (openPanel == this) {
                setMorePanelOpen(false);
                return;
            }
            setMorePanelOpen(false);
            openPanel = this;
            morePanel.setVisibility(View.VISIBLE);
            bindAdmin();
        }

        /** The list position of this page. */
        public int getListPosition() {
            return getAdapterPosition();
        }

        /** Shows the like button as the saved favourite state again (after a refused tap). */
        public void restoreLike() {
            bindLike();
        }

        /** Where VideoPlayer puts the video's view. */
        public FrameLayout getVideoContainer() {
            return videoContainer;
        }

        /** Shows the cover until the video's first frame is drawn. */
        public void setCoverVisible(boolean visible) {
            cover.setVisibility(visible ? View.VISIBLE : View.GONE);
        }

        /** The play sign over a paused video. */
        public void setPlayIconVisible(boolean visible) {
            playIcon.setVisibility(visible ? View.VISIBLE : View.GONE);
        }

        void bind(int position) {
            RingData ring = ringAt(position);
            if (ring == null) {
                return;
            }
            cover.setAspect(ring.getAspect());
            cover.setVisibility(View.VISIBLE);
            playIcon.setVisibility(View.GONE);
            String coverUrl = ring instanceof MakeRingData ? ring.localPath : ring.getVideoCoverUrl();
            ImageLoader.load(activity, coverUrl, cover, R.color.bkg_black);
            ImageLoader.load(activity, ring.userHead, avatar, R.drawable.user_head);
            authorText.setText(TextUtils.isEmpty(ring.artist) ? "" : "@" + ring.artist);
            titleText.setText(ring.name);
            songText.setText(activity.getString(R.string.video_play_song, ring.name));
            shareButton.setVisibility(shareEnabled ? View.VISIBLE : View.GONE);
            sameRingButton.setVisibility(sameRingEnabled && !(ring instanceof MakeRingData) ? View.VISIBLE : View.GONE);
            ringtoneButton.setSelected(ringtoneTip);
            morePanel.setVisibility(openPanel == this ? View.VISIBLE : View.GONE);
            bindLike();
            bindFollow();
            bindAdmin();
        }

        void bindLike() {
            RingData ring = ringAt(getListPosition() >= 0 ? getListPosition() : getLayoutPosition());
            if (ring == null) {
                return;
            }
            likeButton.setSelected(DataManager.getInstance().isLogin() && isFavorite(ring));
            likeButton.setText(DeviceUtils.formatCount(Math.max(ring.score, 0)));
        }

        void bindFollow() {
            RingData ring = ringAt(getListPosition() >= 0 ? getListPosition() : getLayoutPosition());
            if (ring == null) {
                return;
            }
            UserInfo user = DataManager.getInstance().getUserInfo();
            boolean self = user != null && ring.uid.equals(user.getUid());
            boolean following = Arrays.asList(DataManager.getInstance().getFollowingIds() == null
                    ? new String[0] : DataManager.getInstance().getFollowingIds().split(",")).contains(ring.uid);
            followButton.setVisibility(TextUtils.isEmpty(ring.uid) || self || following ? View.GONE : View.VISIBLE);
        }

        void bindAdmin() {
            RingData ring = ringAt(getListPosition() >= 0 ? getListPosition() : getLayoutPosition());
            UserInfo user = DataManager.getInstance().getUserInfo();
            boolean admin = ring != null && user != null && user.isLogin() && user.isSuperUser();
            adminPanel.setVisibility(admin ? View.VISIBLE : View.GONE);
            if (admin) {
                newOrHotGroup.check("1".equals(ring.newOrHot) ? R.id.video_play_hot : R.id.video_play_new);
                cateInput.setText(ring.cate);
            }
        }
    }

    private static boolean isFavorite(RingData ring) {
        return DataManager.getInstance().getUserInfo().isVideoFavorited(ring.rid);
    }

    private interface PositionAction {
        void run(int position);
    }
}
