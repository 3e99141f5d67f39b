/*
 * Lists the members muted in a chat room and lets the user lift a mute. onCreate reads the room id
 * and calls loadForbiddenList, which runs the request as an AsyncExecutor task. The muted account
 * ids go by message to queryMemberInfo, and its profile results come back as another message that
 * fills the adapter. Tapping a row asks for confirmation, calls muteMember with a duration of 0
 * and, on success, removes that row. All view changes happen in handleMessage on the main thread
 * through ForbiddenHandler, which holds the activity weakly and is emptied in onDestroy.
 */
package com.soldaren.ui.chat;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.melnodex.duonewslib.image.ImageLoader;
import com.melnodex.duonewslib.widget.swipeback.app.SwipeBackActivity;
import com.jaeger.library.StatusBarUtil;
import com.soldaren.ringtone.R;
import com.soldaren.ringtone.tim.AppRuntime;
import com.soldaren.ringtone.tim.GroupMember;
import com.soldaren.ringtone.tim.ChatCallback;
import com.soldaren.ringtone.tim.TimCallback;
import com.soldaren.ui.utils.ColorUtils;
import com.soldaren.ui.utils.SimpleTipDialogFragment;
import com.soldaren.util.ActivityUtils;
import com.soldaren.util.HttpUtils;
import com.soldaren.util.StringUtils;
import com.soldaren.util.AsyncExecutor;
import com.soldaren.util.widget.DuoAppBar;
import com.soldaren.util.widget.ToastUtils;

import com.soldaren.core.data.DataManager;
import lib.common.base.adapter.CommonViewHolder;
import com.soldaren.ringtone.kernel.Logger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RoomForbiddenListActivity extends SwipeBackActivity {

    /**
     * Kept to 23 characters, the log tag length limit that older Android versions enforce.
     */
    private static final String TAG = "RoomForbiddenListActivi";

    private DuoAppBar appBar;
    private View loadingView;

    private RecyclerView recyclerView;

    /**
     * Null until the member profiles arrive; removeItem checks for that.
     */
    private ForbiddenAdapter adapter;
    private ForbiddenHandler handler;

    /**
     * Taken from the "roomid" extra, and stays null if the intent has none.
     */
    private String roomId;

    /**
     * Reports the member whose row was tapped, so the activity decides what the tap does.
     */
    private interface OnItemActionListener {
        void onAction(GroupMember member);
    }

    private static class ForbiddenAdapter extends RecyclerView.Adapter<CommonViewHolder> {

        private final List<GroupMember> items;
        private final OnItemActionListener listener;

        private ForbiddenAdapter(List<GroupMember> items, OnItemActionListener l) {
            this.items = items;
            this.listener = l;
        }

        private void onRelieveClick(GroupMember member, View v) {
            if(listener != null) {
                listener.onAction(member);
            }
        }

        /**
         * Removes the entry by equals, using the same object the row was bound to, then rebinds
         * every row because the position is not tracked.
         */
        private void removeItem(GroupMember member) {
            if(items != null) {
                items.remove(member);
                notifyDataSetChanged();
            }
        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public void onBindViewHolder(@NonNull CommonViewHolder holder, int position) {
            // A null entry is skipped, so nothing is bound for that row.
            final GroupMember member = items.get(position);
            if(member == null) {
                return;
            }

            // The row layout is shared, so everything except the lift-mute control is hidden, and
            // the member name goes in the tvCity view. A tap anywhere on the row starts the lift
            // action.
            holder.setVisibility(R.id.contact_check_box, View.GONE)
                    .setVisibility(R.id.roleSign, View.GONE)
                    .setVisibility(R.id.rightArrow, View.GONE)
                    .setVisibility(R.id.messageButton, View.GONE)
                    .setVisibility(R.id.conversation_unread, View.GONE)
                    .setVisibility(R.id.relieveForbidden, View.VISIBLE)
                    .setText(R.id.tvCity, member.getName())
                    .setOnItemClickListener(v -> onRelieveClick(member, v));

            String avatarUrl = member.getHeadUrl();

            ImageView ivAvatar = (ImageView) holder.getView(R.id.ivAvatar);
            if(StringUtils.isEmpty(avatarUrl)) {
                ivAvatar.setImageResource(R.drawable.ic_chat_user_default_head);
            } else {
                ImageLoader.load(holder.getContext(), avatarUrl, ivAvatar);
            }
        }

        @NonNull
        @Override
        public CommonViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.contact_selecable_adapter_item, parent, false);
            return new CommonViewHolder(itemView);
        }
    }

    /**
     * Created in onCreate with the default constructor, so it runs on the main looper. Each
     * message type is one step of the load or removal flow, and unknown types are ignored.
     */
    private static class ForbiddenHandler extends Handler {

        private final static int MSG_QUERY_MEMBERS = 1;
        private final static int MSG_SHOW_LIST     = 2;
        private final static int MSG_HIDE_LOADING  = 3;
        private final static int MSG_REMOVE_ITEM   = 4;

        private final WeakReference<RoomForbiddenListActivity> activityRef;

        private ForbiddenHandler(RoomForbiddenListActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(@NonNull Message msg) {
            // If the activity has been collected, the message is dropped.
            RoomForbiddenListActivity activity = activityRef.get();
            if(activity != null) {
                switch (msg.what) {
                    case MSG_SHOW_LIST:
                        activity.showForbiddenList((List<GroupMember>) msg.obj);
                        break;

                    case MSG_QUERY_MEMBERS:
                        activity.queryMemberInfo((List<String>) msg.obj);
                        break;

                    case MSG_HIDE_LOADING:
                        activity.hideLoading();
                        break;

                    case MSG_REMOVE_ITEM:
                        activity.removeItem((GroupMember) msg.obj);
                        break;
                }
            }
        }
    }

    /**
     * 获取禁言列表
     */
    private void fetchForbiddenList(JSONObject data) {
        String result = HttpUtils.request("getShuttedUni", "", data, true);
        Logger.debug(TAG,"loadForbiddenList: " + result);

        try {
            JSONObject json = new JSONObject(result);
            // A missing ShuttedUinList array throws JSONException and ends in the hide-loading
            // path.
            JSONArray uniArray = json.getJSONArray("ShuttedUinList");
            List<String> members = new ArrayList<>(uniArray.length());
            for(int i = 0; i < uniArray.length(); i++) {
                JSONObject item = uniArray.getJSONObject(i);
                // Only Member_Account is kept from each entry. For example, two entries yield a
                // list of two account ids, which queryMemberInfo queries together.
                String uni = item.getString("Member_Account");
                members.add(uni);
            }

            // An empty mute list has nothing to query, so it falls through to hiding the loading
            // view.
            if(!members.isEmpty()) {
                if(handler != null) {
                    Message msg = handler.obtainMessage(ForbiddenHandler.MSG_QUERY_MEMBERS);
                    msg.obj = members;
                    handler.sendMessage(msg);
                }
                return;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if(handler != null) {
            handler.sendEmptyMessage(ForbiddenHandler.MSG_HIDE_LOADING);
        }
    }

    /**
     * 解除禁言动作
     */
    private void removeForbidden(GroupMember member, DialogFragment f) {
        // A mute duration of 0 is what this screen passes to lift the mute.
        AppRuntime.getInstance().muteMember(roomId, member.getId(), 0, new ChatCallback() {
            @Override
            public void onError(int errCode, String errMsg) {
                // A failure only shows a toast, and the row stays in place.
                ToastUtils.show("解除禁言失败");
            }

            @Override
            public void onSuccess() {
                // Removal goes through the handler so that the adapter is changed on the main
                // thread.
                if(handler != null) {
                    Message msg = handler.obtainMessage(ForbiddenHandler.MSG_REMOVE_ITEM);
                    msg.obj = member;
                    handler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * 展示确定弹窗
     */
    private void showRemoveDialog(final GroupMember member) {
        // The member's name is quoted inside the confirmation text. Only the OK button leads to
        // removeForbidden.
        SimpleTipDialogFragment.newInstanceWithMessage("确定要解除‘" + member.getName() + "’禁言吗？")
                .setOkButton("确定", f -> removeForbidden(member, f)).show(getSupportFragmentManager());
    }

    /**
     * 加载禁言列表
     */
    private void loadForbiddenList() {
        // The body carries the room id and the current user's uid. A put failure is only logged,
        // which leaves the body partly filled.
        JSONObject data = new JSONObject();
        String userId = DataManager.getInstance().getUid();

        try {
            data.put("roomid", roomId);
            data.put("uid", userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The request runs in the AsyncExecutor task, and its outcome comes back through handler.
        AsyncExecutor.execute(() -> fetchForbiddenList(data));
    }

    /**
     * 查询禁言用户信息
     */
    private void queryMemberInfo(List<String> uniList) {
        // Resolves the account ids to GroupMember profiles for this room. Success shows the list;
        // errors are logged and only hide the loading view.
        AppRuntime.getInstance().getMembersInfo(roomId, uniList, new TimCallback<List<GroupMember>>() {
            @Override
            public void onSuccess(List<GroupMember> result) {
                if(handler != null) {
                    Message msg = handler.obtainMessage(ForbiddenHandler.MSG_SHOW_LIST);
                    msg.obj = result;
                    handler.sendMessage(msg);
                }
            }

            @Override
            public void onError(int errCode, String errMsg) {
                Logger.debug(TAG, "onError: code = " + errCode + " , msg = " + errMsg);
                if(handler != null) {
                    handler.sendEmptyMessage(ForbiddenHandler.MSG_HIDE_LOADING);
                }
            }
        });
    }

    private void hideLoading() {
        loadingView.setVisibility(View.GONE);
    }

    private void removeItem(GroupMember member) {
        if(adapter != null) {
            adapter.removeItem(member);
        }
    }

    private void showForbiddenList(List<GroupMember> members) {
        // Hides the loading view here, because the success path never sends MSG_HIDE_LOADING.
        loadingView.setVisibility(View.GONE);

        // A new adapter replaces any previous one, and row taps open the confirmation dialog.
        adapter = new ForbiddenAdapter(members, member -> {
            showRemoveDialog(member);
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        StatusBarUtil.setColor(this, ColorUtils.getColor(R.color.white), 0);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                !ActivityUtils.isDarkMode(this)) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }

        setSwipeBackEnabled(false);
        setContentView(R.layout.activity_room_forbidden_list);

        appBar = findViewById(R.id.appBar);
        recyclerView = findViewById(R.id.recyclerView);
        loadingView = findViewById(R.id.loadingView);

        // The back button in the app bar closes the screen.
        appBar.setOnBackClickListener(this::finish);

        Intent intent = getIntent();
        if(intent != null) {
            roomId = intent.getStringExtra("roomid");
        }

        // The handler must exist before loadForbiddenList runs, because the background task posts
        // to it.
        handler = new ForbiddenHandler(this);
        loadForbiddenList();
    }

    @Override
    protected void onDestroy() {
        if(handler != null) {
            // Dropping pending messages stops late network results from touching destroyed views.
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }
}
