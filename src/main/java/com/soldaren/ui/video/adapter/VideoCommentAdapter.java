/*
 * Binds a CommentList to a RecyclerView, inflating one item_video_comment row per entry and
 * filling it from CommentData objects. The adapter holds the list given to setComments, and each
 * view holder reads that shared list in bind() using its own adapter position rather than the
 * position passed to onBindViewHolder. Upvote state is not taken from the comment itself: it is
 * looked up in a stored preference string each time a row binds, and that choice sets the icon and
 * the count color. Until setComments is called the adapter reports zero rows.
 */
package com.soldaren.ui.video.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldaren.base.bean.CommentData;
import com.soldaren.ringtone.R;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.ui.utils.ImageOptions;
import com.soldaren.util.PrefsUtils;
import com.soldaren.util.widget.ToastUtils;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.soldaren.data.list.CommentList;

public class VideoCommentAdapter extends RecyclerView.Adapter<VideoCommentAdapter.CommentViewHolder> {
    /**
     * Null until setComments runs; getItemCount treats null as empty, so no row binds before a
     * list is set.
     */
    private CommentList comments;
    private Context context;

    public VideoCommentAdapter(Context context) {
        this.context = context;
    }

    @Override
    public void onBindViewHolder(VideoCommentAdapter.CommentViewHolder holder, int position) {
        // The position argument is not used; bind asks getAdapterPosition, so a holder reporting
        // NO_POSITION (-1) is dropped by bind's range check.
        holder.bind();
    }

    @Override
    public VideoCommentAdapter.CommentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_video_comment, parent, false);
        return new VideoCommentAdapter.CommentViewHolder(view);
    }

    public void setComments(@NonNull CommentList comments) {
        this.comments = comments;
        // Full refresh: every visible row rebinds and reads the upvote preference again.
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return comments != null ? comments.size() : 0;
    }

    public class CommentViewHolder extends RecyclerView.ViewHolder {
        private TextView userName;
        private TextView commentText;
        private ImageView icon;
        private ImageView favButton;
        private TextView time;
        private TextView favText;

        public CommentViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.item_video_comm_icon);
            favButton = itemView.findViewById(R.id.item_video_comm_fav_btn);
            userName = itemView.findViewById(R.id.item_video_comm_user_name);
            commentText = itemView.findViewById(R.id.item_video_comm_comment_text);
            time = itemView.findViewById(R.id.item_video_comm_time);
            favText = itemView.findViewById(R.id.item_video_comm_fav_text);
        }

        /**
         * With a stored value of "5|12|30", cid 12 checks "|12|" against "|5|12|30|" and matches,
         * while cid 1 checks "|1|" and does not.
         */
        private boolean isUpvoted(CommentData comment) {
            String upvote_comments = PrefsUtils.getString(RingDDApp.getContext(), "upvote_comment_list", "");
            // Reads the stored upvote list on every bind. A comment counts as upvoted when its cid
            // matches one whole entry of that "|"-joined string.
            return ("|" + upvote_comments + "|").contains("|" + comment.cid + "|");
        }

        public void bind() {
            final int position = getAdapterPosition();
            // Rejects NO_POSITION (-1) and positions past the end of the current list.
            if (position < 0 || position >= comments.size()) {
                return;
            }
            Object data = comments.get(position);
            // An entry that is not CommentData leaves the row's views as they were, so a recycled
            // row keeps its previous content.
            if (data == null || !(data instanceof CommentData)) {
                return;
            }
            CommentData comment = (CommentData) data;
            ImageLoader.getInstance().displayImage(comment.head_url, icon, ImageOptions.getInstance().userHeadOptions());
            time.setText(comment.createtime);
            userName.setText(comment.name);
            commentText.setText(comment.comment);
            // Zero or negative counts show "0"; for example upvote -2 shows "0" and upvote 7 shows
            // "7".
            if (comment.upvote > 0) {
                favText.setText(comment.upvote + "");
            } else {
                favText.setText("0");
            }
            // Both branches set the icon and the text color, so a recycled row does not keep the
            // other row's upvote look.
            if (isUpvoted(comment)) {
                favButton.setImageResource(R.drawable.icon_upvote_pressed);
                favText.setTextColor(RingDDApp.getContext().getResources().getColor(R.color.text_green));
            } else {
                favButton.setImageResource(R.drawable.icon_upvote_normal);
                favText.setTextColor(RingDDApp.getContext().getResources().getColor(R.color.text_gray));
            }

            // The listener captures the position from this bind and toasts it; each bind replaces
            // the previous listener.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ToastUtils.show(position + "");
                }
            });

        }
    }
}
