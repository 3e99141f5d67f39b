/*
 * Shows one gift ranking grid, either for a room or overall, selected by the arguments given to
 * newInstance. lazyLoad starts loadData on a background executor, and loadData posts either the
 * parsed user list or a failure to a RankHandler. The handler then calls showData or showFailed on
 * its own thread. The loading flag ties these together: lazyLoad sets it, and either result or
 * onDestroyView clears it. As a result only one request runs at a time, and the retry view can
 * start another once a request has ended.
 */
package com.soldaren.ui.chat.gift;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.melnodex.duonewslib.base.BaseFragment;
import com.soldaren.base.bean.UserData;
import com.soldaren.ringtone.R;
import com.soldaren.ui.chat.UserInfoDialog;
import com.soldaren.util.AsyncExecutor;
import com.soldaren.util.UserDataParser;
import com.soldaren.util.HttpUtils;

import com.soldaren.ringtone.kernel.Logger;

import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONObject;

public class GiftRankListFragment extends BaseFragment {
    public static final int TYPE_TOTAL = 0;
    public static final int TYPE_ROOM = 1;
    private static final String KEY_LIST_TYPE = "list_type";
    private static final String KEY_ROOM_ID = "room_id";
    /**
     * Stays 0, meaning TYPE_TOTAL, if no arguments were set.
     */
    private int listType = 0;
    private GiftRankAdapter adapter;
    private View loadingView;
    private View failedView;
    private String roomId;
    private RankHandler handler;
    private boolean loading;

    public static GiftRankListFragment newInstance(int type, String roomId) {
        GiftRankListFragment fragment = new GiftRankListFragment();
        Bundle args = new Bundle();
        args.putInt(KEY_LIST_TYPE, type);
        args.putString(KEY_ROOM_ID, roomId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void lazyLoad() {
        // Blocks overlapping requests. The flag is cleared in showData, showFailed and onDestroyView. The pager
        // shows a page before its view exists, whose result would have no handler: that load waits for the view.
        if (loading || !isPrepared) {
            return;
        }
        loading = true;
        AsyncExecutor.execute(this::loadData);
    }

    protected void loadData() {
        try {
            JSONObject params = new JSONObject();
            params.put("listType", listType);
            params.put("roomId", roomId);
            // listType picks the ranking and roomId the room. A non-zero or missing resCode
            // (default -1), a thrown exception or unparseable JSON all fall through to the failure
            // message below.
            String data = HttpUtils.request("getGiftRankList", "", params, true);
            Logger.debug(tag, "getData: " + data);
            JSONObject obj = new JSONObject(data);
            int rescode = obj.optInt("resCode", -1);
            if (rescode == 0) {
                List<UserData> list = UserDataParser.parseUserList(obj.optJSONArray("list"));
                // No message is sent until getLayoutId has created the handler.
                if (handler != null) {
                    Message msg = handler.obtainMessage(RankHandler.MSG_SHOW_DATA);
                    msg.obj = list;
                    handler.sendMessage(msg);
                }

                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (null != handler) {
            handler.sendEmptyMessage(RankHandler.MSG_SHOW_FAILED);
        }
    }

    @Override
    protected int getLayoutId() {
        // Created here, before the view is inflated, so a load started later has somewhere to
        // post; the handler binds to the looper of the thread calling getLayoutId.
        handler = new RankHandler(this);
        return R.layout.fragment_gift_rank_list;
    }

    @Override
    protected void initViews() {
        RecyclerView recyclerView = (RecyclerView) findView(R.id.recyclerView);
        loadingView = findView(R.id.list_loading_view);
        failedView = findView(R.id.list_failed_view);
        failedView.setOnClickListener(this::onRetryClick);

        adapter = new GiftRankAdapter();
        adapter.setOnUserClickListener(this::showUserInfo);
        recyclerView.setAdapter(adapter);
        // Three columns. With fewer than three items every item spans all three; otherwise items
        // of view type 2 take one column each (three per row) and every other type takes a full
        // row. Example: 2 items, both span 3.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 3);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (adapter.getItemCount() < 3) {
                    return 3;
                }

                return adapter.getItemViewType(position) == 2 ? 1 : 3;
            }
        });
        recyclerView.setLayoutManager(layoutManager);

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Bundle args = getArguments();
        if (args != null) {
            this.listType = args.getInt(KEY_LIST_TYPE);
            this.roomId = args.getString(KEY_ROOM_ID);
        }
    }

    @Override
    public void onDestroyView() {
        if (null != handler) {
            // Drops queued results so neither showData nor showFailed runs against the destroyed
            // layout; clearing loading lets the next lazyLoad start afresh.
            handler.removeCallbacksAndMessages(null);
        }
        loading = false;
        super.onDestroyView();
    }

    private void showData(Object data) {
        loadingView.setVisibility(View.GONE);
        loading = false;
        // A non-list object only hides the loading view.
        if (data instanceof List) {
            List<UserData> list = (List<UserData>) data;
            // Lists of one or two entries keep their order. Example: [A, B, C, D] becomes [B, A,
            // C, D]. The list is changed in place before being handed to the adapter.
            if (list.size() >= 3) {
                // Swap the first two entries
                UserData user2 = list.remove(0);
                UserData user1 = list.remove(0);
                list.add(0, user1);
                list.add(1, user2);
            }
            adapter.submitList(list);
        }
    }

    private void showUserInfo(UserData userData) {
        UserInfoDialog.showDialog(getFragmentManager(), userData);
    }

    private void showFailed() {
        loadingView.setVisibility(View.GONE);
        failedView.setVisibility(View.VISIBLE);
        loading = false;
    }

    private void onRetryClick(View view) {
        loadingView.setVisibility(View.VISIBLE);
        // Here view is the failed view itself; lazyLoad proceeds because showFailed already
        // cleared loading.
        view.setVisibility(View.GONE);
        lazyLoad();
    }

    /**
     * Holds the fragment weakly so a pending message does not keep it alive; messages that arrive
     * after the fragment is collected are ignored.
     */
    private static class RankHandler extends Handler {
        private static final int MSG_SHOW_DATA = 1;
        private static final int MSG_SHOW_FAILED = 2;
        private final WeakReference<GiftRankListFragment> fragmentRef;

        public RankHandler(GiftRankListFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            GiftRankListFragment fragment = fragmentRef.get();
            if (null != fragment) {
                if (msg.what == MSG_SHOW_DATA) {
                    fragment.showData(msg.obj);
                } else if (msg.what == MSG_SHOW_FAILED) {
                    fragment.showFailed();
                }

            }
        }
    }
}
