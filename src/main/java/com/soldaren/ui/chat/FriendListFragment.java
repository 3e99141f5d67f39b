/*
 * Shows the current user's friends in a RecyclerView. loadData hands loadFriendList to
 * AsyncExecutor, which makes a blocking request, parses the list and marks every entry as followed
 * both ways. The result reaches the views only as a message to FriendListHandler, which calls
 * showFriends or hideProgress. The handler is created in getLayoutId and emptied in onDestroyView,
 * and results that arrive while it is null are dropped. The showInfo argument, read in onAttach,
 * decides whether a row tap opens a profile dialog or goes straight to chat.
 */
package com.soldaren.ui.chat;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.melnodex.duonewslib.base.BaseFragment;
import com.melnodex.duonewslib.image.ImageLoader;
import com.soldaren.base.bean.UserData;
import com.soldaren.ringtone.R;
import com.soldaren.ringtone.tim.IdEncoder;
import com.soldaren.util.HttpUtils;
import com.soldaren.util.StringUtils;
import com.soldaren.util.AsyncExecutor;
import com.soldaren.util.UserDataParser;

import lib.common.base.adapter.CommonViewHolder;
import com.soldaren.ringtone.kernel.Logger;

import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendListFragment extends BaseFragment {

    private static final String TAG = "FriendListFragment";
    private static final String SHOW_INFO_KEY = "show_info";

    private ProgressBar progressBar;
    private RecyclerView recyclerView;

    /**
     * Defaults to true. A fragment created without arguments, as by the plain constructor, keeps
     * this value, because onAttach only overrides it when arguments exist.
     */
    private boolean showInfo = true;

    /**
     * Created in getLayoutId and null before that; the background path checks for null before
     * posting to it.
     */
    private FriendListHandler handler;

    /**
     * Carries results from the background task to the thread that created it. It holds the
     * fragment weakly, so a queued message does not keep a destroyed fragment alive.
     */
    private static class FriendListHandler extends Handler {

        private final static int MSG_HIDE_PROGRESS = 1;
        private final static int MSG_SHOW_FRIENDS = 2;

        private final WeakReference<FriendListFragment> fragmentRef;

        private FriendListHandler(FriendListFragment f) {
            fragmentRef = new WeakReference<>(f);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);

            // A collected fragment has no views left to update, so the message is dropped.
            FriendListFragment f = fragmentRef.get();
            if(f == null) {
                return;
            }

            if(msg.what == MSG_HIDE_PROGRESS) {
                f.hideProgress();
            } else if(msg.what == MSG_SHOW_FRIENDS) {
                f.showFriends((List<UserData>) msg.obj);
            }
        }
    }

    /**
     * Any outcome other than a non-null parsed list falls through to MSG_HIDE_PROGRESS. That
     * covers an empty response, a resCode that is missing or not 0, and unparseable JSON, and each
     * leaves the list empty with the spinner hidden.
     */
    private void loadFriendList() {
        // Despite its name, url holds the response body of the request.
        String url = HttpUtils.request("getFriendList", "");
        Logger.debug(TAG,"getData: result");
        if(!StringUtils.isEmpty(url)) {
            try {
                JSONObject json = new JSONObject(url);

                // A missing resCode reads as -1 and so counts as a failure.
                int resultCode = json.optInt("resCode", -1);
                if (resultCode == 0) {
                    JSONArray array = json.optJSONArray("list");
                    List<UserData> friendsList = UserDataParser.parseUserList(array);
                    if(friendsList != null) {
                        // Entries from the friend list are mutual, so both flags are set before
                        // display.
                        for(UserData user : friendsList) {
                            user.followed = true;
                            user.following = true;
                        }
                        if(handler != null) {
                            Message msg = handler.obtainMessage(FriendListHandler.MSG_SHOW_FRIENDS);
                            msg.obj = friendsList;
                            handler.sendMessage(msg);
                        }
                        // Skips the hide message, because showFriends hides the progress bar
                        // itself.
                        return;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if(handler != null) {
            handler.sendEmptyMessage(FriendListHandler.MSG_HIDE_PROGRESS);
        }
    }

    public static FriendListFragment newInstance(boolean showInfo) {
        FriendListFragment f = new FriendListFragment();
        Bundle b = new Bundle();
        b.putBoolean(SHOW_INFO_KEY, showInfo);
        f.setArguments(b);
        return f;
    }

    @Override
    protected void loadData() {
        // Runs loadFriendList through AsyncExecutor; its result reaches the views only through
        // handler.
        AsyncExecutor.execute(this::loadFriendList);
    }

    @Override
    protected int getLayoutId() {
        // The handler is built here so that it exists before loadData posts results.
        handler = new FriendListHandler(this);

        return R.layout.fragment_friend_list;
    }

    private void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    private void showFriends(List<UserData> friends) {
        progressBar.setVisibility(View.GONE);

        // A new adapter is installed for each load and captures showInfo as it stands at this
        // moment.
        recyclerView.setAdapter(new FriendListAdapter(this, friends, showInfo));
    }

    @Override
    protected void initViews() {
        progressBar = (ProgressBar) findView(com.aliyun.svideo.crop.R.id.progressBar);
        recyclerView = (RecyclerView) findView(R.id.recyclerView);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        Bundle b = getArguments();
        if(b != null) {
            // Read at attach time so that showInfo is set before any row is bound.
            showInfo = b.getBoolean(SHOW_INFO_KEY);
        }
    }

    /**
     * Binds UserData rows. showMessageIcon both shows the message icon and switches what a row tap
     * does.
     */
    private static class FriendListAdapter extends RecyclerView.Adapter<CommonViewHolder> {

        private final Fragment fragment;
        private final List<UserData> friends;
        private final boolean showMessageIcon;

        private FriendListAdapter(Fragment fragment, List<UserData> friends, boolean showMessageIcon) {
            this.fragment = fragment;
            this.friends = friends;
            this.showMessageIcon = showMessageIcon;
        }

        @Override
        public int getItemCount() {
            // A null list yields an empty view instead of a crash.
            return friends == null ? 0 : friends.size();
        }

        /**
         * With the icon shown, a row tap opens the info dialog and chat is reached through the
         * icon. Without it, the row tap itself opens chat with the encoded uid.
         */
        private void onItemClick(UserData u, CommonViewHolder holder, View v) {
            if(showMessageIcon) {
                UserInfoDialog.showDialog(fragment.getFragmentManager(), u);
            } else {
                SimpleChatActivity.start(holder.getContext(), IdEncoder.encode(u.uid),u.userName, 1);
            }
        }

        @Override
        public void onBindViewHolder(@NonNull CommonViewHolder holder, int position) {
            UserData u = friends.get(position);

            // An empty mood shows the fallback text, and the sex icon is hidden entirely when sex
            // is empty.
            holder.setText(R.id.userName, u.userName)
                    .setText(R.id.userMood, StringUtils.isEmpty(u.mood) ? "TA还没有设置心情~" : u.mood)
                    .setVisibility(R.id.userSex, StringUtils.isEmpty(u.sex) ? View.GONE : View.VISIBLE)
                    .setVisibility(R.id.messageIcon, showMessageIcon ? View.VISIBLE : View.GONE)
                    .setOnItemClickListener(v -> onItemClick(u, holder, v))
                    .setOnClickListener(R.id.messageIcon, v -> {
                        SimpleChatActivity.start(holder.getContext(), IdEncoder.encode(u.uid),u.userName, 1);
                    });

            ImageView userHead = (ImageView) holder.getView(R.id.userHead);
            ImageView userSex  = (ImageView) holder.getView(R.id.userSex);

            if(StringUtils.isEmpty(u.headUrl)) {
                userHead.setImageResource(R.drawable.ic_chat_user_default_head);
            } else {
                ImageLoader.load(holder.getContext(), u.headUrl, userHead);
            }

            // Only the exact values "男" and "女" pick the man and woman icons. Any other non-empty
            // value gets the generic icon.
            if("男".equals(u.sex)) {
                userSex.setImageResource(R.drawable.ic_user_sex_man);
            } else if("女".equals(u.sex)) {
                userSex.setImageResource(R.drawable.ic_user_sex_woman);
            } else {
                userSex.setImageResource(R.drawable.icon_sex_secket);
            }
        }

        @NonNull
        @Override
        public CommonViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_friend_list, parent, false);

            return new CommonViewHolder(itemView);
        }
    }

    @Override
    public void onDestroyView() {
        // Drops queued results so that no message reaches views that are being torn down.
        handler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }
}
