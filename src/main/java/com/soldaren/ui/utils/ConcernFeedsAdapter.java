/*
 * Binds a FeedList of MessageData entries into list rows that show the author avatar, a time, an
 * optional ring block with play controls, and comment or reply text. getView fills each row, new
 * or recycled, from the message at its position, and the shared playing flag and playingPosition
 * decide which one row reflects the player state. Two observers are attached in registerObserver
 * and removed in unRegisterObserver. They redraw the rows when playback for this feed's list id
 * changes, and redraw and reload the feed when followings change. Click listeners open
 * CommentActivity or a user page, or start playback through PlayerService tagged with the feed's
 * list id.
 */
package com.soldaren.ui.utils;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldaren.base.bean.DDList;
import com.soldaren.base.bean.MessageData;
import com.soldaren.base.bean.RingData;
import com.soldaren.base.bean.UserInfo;
import com.soldaren.player.PlayerService;
import com.soldaren.ringtone.R;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.ui.mine.UserMainPageV2Activity;
import com.soldaren.ui.user.CommentActivity;
import com.soldaren.util.DeviceUtils;
import com.soldaren.util.DateUtils2;
import com.soldaren.util.PlayerManager;
import com.soldaren.util.StringUtils;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.soldaren.ringtone.kernel.Logger;
import core.lib.app.observer.ObserverManager;
import com.soldaren.core.observer.ObserverType;
import com.soldaren.core.data.DataManager;
import com.soldaren.core.listener.PlayStatusObserver;
import com.soldaren.core.observers.UserCenterObserver;
import framework.ringtone.core.observer.adapter.UserCenterObserverAdapter;
import com.soldaren.datasource.list.FeedList;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ConcernFeedsAdapter extends BaseListAdapter {
    private static final String TAG = "ConcernFeedsAdapter";
    private FeedList feedList;
    private Context context;
    /**
     * Set by onSetPlay and cleared by onCancelPlay, both only for this feed's list id. Only the
     * row whose position equals playingPosition reads it.
     */
    private boolean playing;
    /**
     * Position of the row that last started playback here. Starting at -1 means no row matches
     * until a play, ring-block or retry click sets it.
     */
    private int playingPosition = -1;

    public ConcernFeedsAdapter(Context context) {
        this.context = context;
    }

    @Override
    public void registerObserver() {
        ObserverManager.getInstance().attach(ObserverType.OBSERVER_PLAY_STATUS, playStatusObserver);
        ObserverManager.getInstance().attach(ObserverType.OBSERVER_USER_CENTER, followObserver);
    }

    @Override
    public void unRegisterObserver() {
        ObserverManager.getInstance().detach(ObserverType.OBSERVER_PLAY_STATUS, playStatusObserver);
        ObserverManager.getInstance().detach(ObserverType.OBSERVER_USER_CENTER, followObserver);
    }

    @Override
    public void setList(DDList list) {
        // Any DDList that is not a FeedList throws ClassCastException here. A null list is
        // accepted, and the adapter then reports zero rows.
        feedList = (FeedList) list;
    }

    @Override
    public int getCount() {
        // Until setList gives a non-null list, the adapter reports zero rows, so the list shows
        // nothing.
        if (feedList != null) {
            return feedList.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        if (feedList != null) {
            return feedList.get(position);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids follow positions rather than messages when
        // the feed reloads.
        return position;
    }

    @Override
    public View getView(int position, View convert, ViewGroup parent) {
        View contentView;
        // A recycled row still carries the previous message's text, listeners and visibilities,
        // which is why the code below sets them again for the current message.
        if (convert == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            contentView = inflater.inflate(R.layout.listitem_feeds_comment, parent, false);
        } else {
            contentView = convert;
        }

        ImageView icon = ViewFinder.find(contentView, R.id.user_head);
        TextView author = ViewFinder.find(contentView, R.id.user_name);
        TextView desc = ViewFinder.find(contentView, R.id.tv_desc);
        TextView createTime = ViewFinder.find(contentView, R.id.create_time);
        TextView songNameText = ViewFinder.find(contentView, R.id.tv_songname);
        TextViewFixTouchConsume commentText = ViewFinder.find(contentView, R.id.comment);
        TextViewFixTouchConsume tCommentText = ViewFinder.find(contentView, R.id.tcomment);
        RelativeLayout ringLayout = ViewFinder.find(contentView, R.id.ring_laytout);
        ImageButton enterRingButton = ViewFinder.find(contentView, R.id.btn_enter_ring);

        // No null check here: rows exist only while getCount is positive, which requires feedList
        // to be set.
        final MessageData message = feedList.get(position);

        // A message with no head url gets the default fans avatar, so a recycled row never keeps
        // another user's picture.
        if (!StringUtils.isEmpty(message.head_url)) {
            ImageLoader.getInstance().displayImage(message.head_url, icon, ImageOptions.getInstance().fansHeadOptions());
        } else {
            icon.setImageResource(R.drawable.icon_fans_def_head);
        }

        enterRingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RingDDApp.getContext(), CommentActivity.class);
                // For "comment" feeds, the target user is ruid, and the name, sheet ids and play
                // url come from the cached ring looked up by rid, which may be absent. Other feed
                // types take uid and name from the message itself. Both branches pass the whole
                // message as current_comment.
                if (message.feedtype.equals("comment")) {
                    intent.putExtra("tuid", message.ruid);
                    intent.putExtra("rid", message.rid);
                    final RingData ring = DataManager.getUserListMgr().getRingById(message.rid);
                    if (ring != null) {
                        intent.putExtra("name", ring.name);
                        intent.putExtra("sheetIds", ring.sheetIds);
                        intent.putExtra("ringurl", ring.getPlayHighAACUrl());
                    }
                    intent.putExtra("from", "feeds_replay");
                    intent.putExtra("current_comment", message);
                } else {
                    intent.putExtra("tuid", message.uid);
                    intent.putExtra("rid", message.rid);
                    intent.putExtra("name", message.name);
                    intent.putExtra("from", "feeds_replay");
                    intent.putExtra("current_comment", message);
                }
                context.startActivity(intent);
            }
        });

        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserMainPageV2Activity.start(context, message.uid);
            }
        });

        desc.setText(message.desc);
        // The date is parsed with the "yyyy-MM-dd HH:mm:ss" pattern and reformatted by
        // DeviceUtils.formatTime. An empty date, a parse failure or any other exception leaves the
        // time blank rather than showing the raw string.
        if (!StringUtils.isEmpty(message.date)) {
            try {
                SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date date = sdf2.parse(message.date);
                createTime.setText(DeviceUtils.formatTime(date));
            } catch (ParseException e) {
                e.printStackTrace();
                createTime.setText("");
            } catch (Exception e2) {
                createTime.setText("");
            }
        } else {
            createTime.setText("");
        }

        // "ring" feeds carry the song name and artist themselves. Other types look up the ring by
        // rid and hide the whole ring block when that lookup finds nothing.
        if (message.feedtype.equals("ring")) {
            songNameText.setText(message.name);
            author.setText(message.artist);
            ringLayout.setVisibility(View.VISIBLE);
        } else {
            final RingData ring = DataManager.getUserListMgr().getRingById(message.rid);
            if (ring != null) {
                songNameText.setText(ring.name);
                ringLayout.setVisibility(View.VISIBLE);
            } else {
                ringLayout.setVisibility(View.GONE);
            }
        }

        // Tapping the ring block and tapping the play button both start playback for this row
        // through the same kind of listener.
        ringLayout.setOnClickListener(new PlayClickListener(position));

        ProgressBar downloadProgress = contentView.findViewById(R.id.ringitem_download_progress);
        // Starts hidden on every bind; only the loading state below shows it again.
        downloadProgress.setVisibility(View.INVISIBLE);
        ImageButton playButton = ViewFinder.find(contentView, R.id.ringitem_play);
        ImageButton pauseButton = ViewFinder.find(contentView, R.id.ringitem_pause);
        ImageButton failedButton = ViewFinder.find(contentView, R.id.ringitem_failed);
        playButton.setOnClickListener(new PlayClickListener(position));

        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlayerService service = PlayerManager.getInstance().getPlayerService();
                if (service != null) {
                    service.pausePlayback();
                }
            }
        });

        // Retry after a failed load. It marks this row as the playing position and replays a ring
        // built from the message's rid, high AAC bitrate (0 when hbr does not parse) and url. The
        // ring is tagged with this feed's list id so that onSetPlay matches it.
        failedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlayerService service = PlayerManager.getInstance().getPlayerService();
                playingPosition = position;
                if (service != null) {
                    RingData ringData = new RingData();
                    ringData.rid = message.rid;
                    ringData.setHighAACBitrate(DateUtils2.parseInt(message.hbr, 0));
                    ringData.setHighAACURL(message.hurl);
                    service.playRing(ringData, feedList.getListId());
                }
            }
        });

        // Only the row that started playback, while playback is active, reflects the player state;
        // every other row shows the plain play button.
        if (playing && (playingPosition == position)) {
            PlayerService service = PlayerManager.getInstance().getPlayerService();
            // With no service, the state stays at 5 and falls into the play-button case: play is
            // visible and pause is hidden.
            int playState = 5;
            if (service != null) {
                playState = service.getPlayState();
            }

            // 1: 加载中，2: 播放中，其余状态显示播放按钮
            switch (playState) {
                // Loading hides both buttons behind the progress bar. A state outside 1 to 6
                // matches no case, so the buttons keep whatever visibility the recycled row had.
                case 1:
                    downloadProgress.setVisibility(View.VISIBLE);
                    pauseButton.setVisibility(View.INVISIBLE);
                    playButton.setVisibility(View.INVISIBLE);
                    break;
                case 2:
                    pauseButton.setVisibility(View.VISIBLE);
                    playButton.setVisibility(View.INVISIBLE);
                    break;
                case 3:
                case 4:
                case 5:
                case 6:
                    playButton.setVisibility(View.VISIBLE);
                    pauseButton.setVisibility(View.INVISIBLE);
                    break;
            }
        } else {
            playButton.setVisibility(View.VISIBLE);
            pauseButton.setVisibility(View.INVISIBLE);
        }

        // Only "comment" feeds show text. A non-empty tcomment means someone replied to the
        // current user's comment, and both lines then name the logged-in user with a clickable
        // @name.
        if (message.feedtype.equals("comment")) {
            author.setText(message.name);
            if (!StringUtils.isEmpty(message.tcomment)) {
                Logger.info(TAG, "tcid:" + message.tcid + ", 别人回复你的评论");
                // Without this movement method, the ClickableSpan set below would not receive taps
                // inside the TextView.
                commentText.setMovementMethod(TextViewFixTouchConsume.LinkTouchMovementMethod.getInstance());
                commentText.setFocusable(false);
                tCommentText.setMovementMethod(TextViewFixTouchConsume.LinkTouchMovementMethod.getInstance());
                tCommentText.setFocusable(false);
                final UserInfo userInfo = DataManager.getUserInfoManager().getUserInfo();
                // The span offsets depend on these prefixes. For a user name "abc", the span
                // covers "@abc" at indices 2 to 6 in comment, after the two-character reply
                // prefix, and at indices 0 to 4 in tcomment.
                SpannableString comment = new SpannableString("回复@" + userInfo.getUserName() + ":" + message.comment);
                SpannableString tcomment = new SpannableString("@" + userInfo.getUserName() + ":" + message.tcomment);

                // @的userName添加点击事件
                final int color = context.getResources().getColor(R.color.text_blue);
                // One span instance is set on both strings. It draws the name in text_blue without
                // an underline and opens the logged-in user's page, not the commenter's.
                ClickableSpan clickableSpan = new ClickableSpan() {
                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setColor(color);
                        ds.setUnderlineText(false);
                    }

                    @Override
                    public void onClick(View widget) {
                        UserMainPageV2Activity.start(context, userInfo.getUid());
                    }
                };
                comment.setSpan(clickableSpan, 2, 2 + ("@" + userInfo.getUserName()).length(), Spannable
                        .SPAN_INCLUSIVE_EXCLUSIVE);
                tcomment.setSpan(clickableSpan, 0, ("@" + userInfo.getUserName()).length(), Spannable
                        .SPAN_INCLUSIVE_EXCLUSIVE);

                tCommentText.setText(tcomment);
                tCommentText.setVisibility(View.VISIBLE);
                commentText.setText(comment);
                commentText.setVisibility(View.VISIBLE);
            } else {
                Logger.info(TAG, "别人评论你的铃声");
                commentText.setText(message.comment);
                commentText.setVisibility(View.VISIBLE);
                tCommentText.setVisibility(View.GONE);
            }
        } else {
            commentText.setVisibility(View.GONE);
            tCommentText.setVisibility(View.GONE);
        }

        return contentView;
    }

    @Override
    public void showNoNetworkToast(boolean is_no_net_error) {

    }

    /**
     * A change in followings redraws the rows at once and, when a feed is set, asks it to reload.
     */
    private UserCenterObserver followObserver = new UserCenterObserverAdapter() {
        @Override
        public void onFollowingsChange(String uid, boolean onFollowingsChange) {
            notifyDataSetChanged();
            if (feedList != null) {
                Logger.info(TAG, "listid:" + feedList.getListId() + ", onFollowingsChange, reloadData");
                feedList.reloadData();
            }
        }
    };

    /**
     * Each callback ignores events whose list id differs from this feed's, so playback started
     * from another list leaves these rows unchanged.
     */
    private PlayStatusObserver playStatusObserver = new PlayStatusObserver() {
        @Override
        public void onSetPlay(String listId, int position) {
            if (null != feedList && feedList.getListId().equals(listId)) {
                Logger.info(TAG, "onSetPlay, listid:" + listId);
                playing = true;
                notifyDataSetChanged();
            }
        }

        @Override
        public void onCancelPlay(String listId, int position) {
            if (null != feedList && feedList.getListId().equals(listId)) {
                Logger.info(TAG, "onCanclePlay, listId:" + listId);
                playing = false;
                notifyDataSetChanged();
            }
        }

        @Override
        public void onStatusChange(String listId, int position, int pos) {
            if (null != feedList && feedList.getListId().equals(listId)) {
                notifyDataSetChanged();
            }
        }

        @Override
        public void onPlayModeChange(PlayerService.PlayMode playMode) {

        }
    };

    /**
     * Holds the row position captured at bind time, so a click always refers to the message that
     * was bound with it.
     */
    private class PlayClickListener implements View.OnClickListener {
        private int position;

        public PlayClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // With no player service bound, the click does nothing.
            PlayerService service = PlayerManager.getInstance().getPlayerService();
            if (service != null) {
                // The player resumes only when this row is the current one and the state is 3.
                // Otherwise playback restarts from this row's message, which also moves
                // playingPosition here.
                if (playing && playingPosition == position && service.getPlayState() == 3) {
                    service.resume();
                } else {
                    playingPosition = position;
                    RingData ringData = new RingData();
                    MessageData message = feedList.get(position);
                    ringData.rid = message.rid;
                    ringData.setHighAACBitrate(DateUtils2.parseInt(message.hbr, 0));
                    ringData.setHighAACURL(message.hurl);
                    service.playRing(ringData, feedList.getListId());
                }
            }
        }
    }
}
