/*
 * Hosts one chat-room screen: the constructor inflates the room layout, caches its child views,
 * and hands them out through getters so a controller can fill in content and attach listeners. The
 * setters keep paired views in step: owner versus follower buttons, and the online count shown in
 * two labels. setContentCanHidden switches between two modes. With the info panel shown, taps do
 * nothing. With the info panel removed, a tap on the whole view toggles the container and reports
 * the new state to a ContentVisibilityListener. resetView puts the shared widgets back to defaults
 * and turns tap toggling off.
 */
package com.soldaren.ui.chat.v2;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.like.LikeButton;
import com.soldaren.ringtone.R;

public class RingChatView extends FrameLayout {

    private ImageView backgroundImageView;
    private ImageView moreButton;
    private FrameLayout videoContainer;
    private ImageView coverImageView;
    private ChatVoteView voteView;
    private LikeButton likeButton;
    private LikeButton topLikeButton;
    private ImageView backButton;
    private ImageView userHeadView;
    private TextView followButton;
    private TextView titleView;
    private TextView ringNameView;
    private TextView onlineNumView;
    private TextView topOnlineView;
    private ImageView editButton;
    private ChatRingListView chatRingListView;
    private TouristChatView touristChatView;
    private View onlineSignView;
    private View container;
    private View ringInfoContainer;

    /**
     * Kept as one instance so setContentCanHidden can install and remove the same toggle handler;
     * each tap on this view then runs toggleContainer.
     */
    private OnClickListener clickListener = (v) -> toggleContainer(v);

    /**
     * May stay null, in which case toggleContainer changes visibility without reporting it.
     */
    private ContentVisibilityListener contentVisibleListener;

    public RingChatView(@NonNull Context context) {
        this(context, null);
    }

    public RingChatView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The layout must be inflated into this view before initViews runs, since every findViewById
     * there looks up a child of the inflated layout.
     */
    public RingChatView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.layout_ring_chat_view, this);
        initViews();
    }

    /**
     * Each id must exist in layout_ring_chat_view; findViewById returns null for a missing id, and
     * most methods below dereference these fields without checks.
     */
    private void initViews() {
        ringInfoContainer = findViewById(R.id.ringInfoContain);
        container = findViewById(R.id.container);
        videoContainer = findViewById(R.id.videoContainer);
        voteView = findViewById(R.id.voteView);
        chatRingListView = findViewById(R.id.chatRingListView);
        touristChatView = findViewById(R.id.touristContainer);
        followButton = findViewById(R.id.focusButton);
        backButton = findViewById(R.id.backButton);
        backgroundImageView = findViewById(R.id.backgroundImage);
        likeButton = findViewById(R.id.favButton);
        topLikeButton = findViewById(R.id.topFavButton);
        moreButton = findViewById(R.id.moreButton);
        userHeadView = findViewById(R.id.userHead);
        editButton = findViewById(R.id.editButton);
        coverImageView = findViewById(R.id.coverImage);
        titleView = findViewById(R.id.title);
        onlineSignView = findViewById(R.id.onlineSign);
        ringNameView = findViewById(R.id.ringName);
        onlineNumView = findViewById(R.id.onlineNum);
        topOnlineView = findViewById(R.id.topOnLine);
    }

    /**
     * Any state other than VISIBLE, including GONE, counts as hidden, so the next tap shows the
     * container. Hiding uses INVISIBLE, which keeps the container's layout space, so surrounding
     * views do not shift. The listener hears true after the container is shown and false after it
     * is hidden.
     */
    private void toggleContainer(View view) {
        if (container.getVisibility() == View.VISIBLE) {
            container.setVisibility(View.INVISIBLE);
            if (contentVisibleListener != null) {
                contentVisibleListener.onVisibilityChanged(false);
            }
        } else {
            container.setVisibility(View.VISIBLE);
            if (contentVisibleListener != null) {
                contentVisibleListener.onVisibilityChanged(true);
            }
        }
    }

    /**
     * Clears the messages held by the room chat layout; does nothing when the list view was not
     * found in the layout.
     */
    public void clearChatMessages() {
        if (chatRingListView != null) {
            chatRingListView.getTimChatLayout()
                    .reset();
        }
    }

    /** Whether this page shows no room chat (none joined yet). */
    public boolean isEmpty() {
        return !chatRingListView.getTimChatLayout().isChatReady();
    }

    /**
     * Only VISIBLE counts; INVISIBLE, set by a tap toggle, and GONE both give false.
     */
    public boolean isContainerVisible() {
        return container.getVisibility() == View.VISIBLE;
    }

    /**
     * Detaching both like listeners stops callbacks for the previous room from firing on the
     * reused buttons. Clearing the click listener turns tap toggling off, as
     * setContentCanHidden(false) would.
     */
    public void resetView() {
        coverImageView.setRotation(0);
        backgroundImageView.setImageResource(R.drawable.img_chat_room_default_bg);
        ringNameView.setText(R.string.app_name);
        likeButton.setOnLikeListener(null);
        topLikeButton.setOnLikeListener(null);
        topLikeButton.setVisibility(GONE);
        topOnlineView.setVisibility(GONE);
        voteView.reset();
        // Drops whatever the host added through getVideoContainer.
        videoContainer.removeAllViews();
        ringInfoContainer.setVisibility(View.VISIBLE);
        setOnClickListener(null);
    }

    public ImageView getBackButton() {
        return backButton;
    }

    public ImageView getBackgroundImageView() {
        return backgroundImageView;
    }

    public ChatRingListView getChatRingListView() {
        return chatRingListView;
    }

    public ImageView getCoverImage() {
        return coverImageView;
    }

    public ImageView getEditButton() {
        return editButton;
    }

    public TextView getFollowButton() {
        return followButton;
    }

    public LikeButton getLikeButton() {
        return likeButton;
    }

    public ImageView getMoreButton() {
        return moreButton;
    }

    public TextView getRingNameTextView() {
        return ringNameView;
    }

    public LikeButton getTopLikeButton() {
        return topLikeButton;
    }

    public TouristChatView getTouristChatView() {
        return touristChatView;
    }

    public ImageView getUserHead() {
        return userHeadView;
    }

    public FrameLayout getVideoContainer() {
        return videoContainer;
    }

    public ChatVoteView getVoteView() {
        return voteView;
    }

    /**
     * With b true, the info panel is removed (GONE), the top like button and top online label
     * appear, and taps toggle the container. With b false, all of this is reversed and taps do
     * nothing.
     */
    public void setContentCanHidden(boolean b) {
        if (b) {
            ringInfoContainer.setVisibility(View.GONE);
            topLikeButton.setVisibility(View.VISIBLE);
            topOnlineView.setVisibility(View.VISIBLE);
            setOnClickListener(clickListener);
        } else {
            ringInfoContainer.setVisibility(View.VISIBLE);
            topLikeButton.setVisibility(View.GONE);
            topOnlineView.setVisibility(View.GONE);
            setOnClickListener(null);
        }
        // The chat bubble style follows the same flag in both branches.
        getChatRingListView()
                .getTimChatLayout()
                .applyBubbleStyle(b);

    }

    public void setContentVisibleChangeListener(ContentVisibilityListener listener) {
        this.contentVisibleListener = listener;
    }

    public void setFollowState(boolean follow) {
        // Only the label text changes; the click handling is left to whoever obtains the button
        // through getFollowButton.
        followButton.setText(follow ? "已关注" : "关注房间");
    }

    /**
     * Exactly one of the edit and follow buttons is visible afterwards: an owner gets edit, anyone
     * else gets follow.
     */
    public void setIsOwner(boolean isOwner) {
        if (isOwner) {
            editButton.setVisibility(View.VISIBLE);
            followButton.setVisibility(View.GONE);
        } else {
            editButton.setVisibility(View.GONE);
            followButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * For example, num 12 gives "12人在线", which is written to both labels so the count matches in
     * either mode of setContentCanHidden.
     */
    public void setOnLineNum(int num) {
        String s = num + "人在线";
        onlineNumView.setText(s);
        topOnlineView.setText(s);
    }

    public void setOnline(boolean online) {
        onlineSignView.setVisibility(online ? View.VISIBLE : View.GONE);
    }

    public void setTitleView(String name) {
        titleView.setText(name);
    }

    /**
     * Receives the container's new visibility after each tap toggle, true meaning shown.
     */
    public interface ContentVisibilityListener {

        void onVisibilityChanged(boolean isVisible);
    }
}
