/*
 * Compound view that switches between a chat panel and a ring list, driven by a radio group of two
 * tabs. The chat tab shows the TimChatLayout, and the list tab shows the RecyclerView and its
 * button container. Clicks on rings are forwarded to one OnRingItemClickListener. As a
 * PlayerContract.RingChangeListener, the view also marks the playing ring in the adapter.
 * resetState returns everything to the chat tab with no ring list or listener bound.
 */
package com.soldaren.ui.chat.v2;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.soldaren.base.bean.RingData;
import com.soldaren.ringtone.R;
import com.soldaren.ringtone.tim.TimChatLayout;
import com.soldaren.ringtone.tim.GroupData;
import com.soldaren.ui.chat.RingListAdapter;
import com.soldaren.ui.player.PlayerContract;

import com.soldaren.data.list.DataList;

public class ChatRingListView extends FrameLayout implements PlayerContract.RingChangeListener {
    private RingListAdapter adapter;
    /**
     * Null until setRingList is called and again after resetState; while it is null, list-tab
     * clicks reach the caller's listener.
     */
    private DataList currentRingList;
    private TimChatLayout chatLayout;
    private RecyclerView recyclerView;
    private OnRingItemClickListener itemClickListener;
    private RadioButton chatButton;
    private RadioButton listButton;
    private View manageButton;
    private TextView selectButton;
    private TextView addButton;
    private View buttonContainer;
    private RadioGroup buttonGroup;

    public ChatRingListView(@NonNull Context context) {
        this(context, null);
    }

    public ChatRingListView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChatRingListView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflates into this FrameLayout, so the findViewById calls below search the inflated
        // children.
        FrameLayout.inflate(context, R.layout.layout_chat_ring_list_view, this);
        manageButton = findViewById(R.id.manageButton);
        addButton = (TextView) findViewById(R.id.addRingBtn);
        selectButton = (TextView) findViewById(R.id.selectRing);
        View tipView = findViewById(R.id.errorTip);
        chatLayout = (TimChatLayout) findViewById(R.id.timChatLayout);
        recyclerView = (RecyclerView) findViewById(R.id.ringList);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new RingListAdapter();
        // Adapter clicks are routed through dispatchRingClick so the listener can be swapped or
        // cleared later without touching the adapter.
        adapter.setOnRingClickListener(this::dispatchRingClick);
        recyclerView.setAdapter(adapter);
        // This id is read from a different package's R class than the other ids.
        buttonContainer = findViewById(com.soldaren.callshow.R.id.buttonContainer);
        buttonGroup = (RadioGroup) findViewById(R.id.buttonGroup);
        chatButton = (RadioButton) findViewById(R.id.chatButton);
        listButton = (RadioButton) findViewById(R.id.listButton);

        buttonGroup.setOnCheckedChangeListener(this::onTabChanged);
    }

    private void dispatchRingClick(RingData data) {
        if (null != itemClickListener) {
            itemClickListener.onRingItemClick(data);
        }
    }

    private void onTabChanged(RadioGroup group, int checkedId) {
        // Any checked id other than the chat button, including -1 when the group is cleared, shows
        // the list tab.
        if (checkedId == R.id.chatButton) {
            chatLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            buttonContainer.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            buttonContainer.setVisibility(View.VISIBLE);
            chatLayout.setVisibility(View.GONE);
        }
    }

    public void resetAdapter() {
        if (adapter != null) {
            adapter.reset();
        }
    }

    public void bindChatInfo(GroupData s) {
        chatLayout.setGroupData(s);
    }

    public DataList getCurrentRingList() {
        return currentRingList;
    }

    public TimChatLayout getTimChatLayout() {
        return chatLayout;
    }

    public void notifyDataChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void resetState() {
        // setChecked fires onTabChanged only if the chat tab was not already checked, so the
        // visibilities are also set directly; hiding buttonGroup is extra, since onTabChanged
        // never touches it.
        chatButton.setChecked(true);
        recyclerView.setVisibility(View.GONE);
        buttonContainer.setVisibility(View.GONE);
        buttonGroup.setVisibility(View.GONE);
        chatLayout.setVisibility(View.VISIBLE);
        itemClickListener = null;
        currentRingList = null;
        // Clears the adapter's list along with the reference, so rings from the previous list are
        // not shown.
        adapter.setRingList(null);
        chatLayout.reset();
    }

    public void setRingList(DataList ringList) {
        this.currentRingList = ringList;
        // The view keeps the same reference, which getCurrentRingList returns and onListClick
        // checks.
        adapter.setRingList(ringList);
    }

    @Override
    public void onRingChanged(RingData data) {
        if (adapter != null) {
            adapter.setPlayingRing(data);
        }
    }

    public void setAddButtonClickListener(OnClickListener listener) {
        addButton.setOnClickListener(listener);
    }

    public void setClickRingListListener(OnClickListener listener) {
        // The radio button still becomes checked and switches tabs through onTabChanged; the
        // wrapper only decides whether the caller also receives the click.
        listButton.setOnClickListener(view -> onListClick(listener, view));
    }

    private void onListClick(OnClickListener listener, View v) {
        // Only forward the click while no ring list is bound
        if (null != listener && null == currentRingList) {
            listener.onClick(v);
        }
    }

    public void setOnRingItemClickListener(OnRingItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setRingListVisible(boolean visible) {
        // Only shows or hides the tab switcher; the current tab and its content stay as they are.
        buttonGroup.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setSelectButtonClickListener(OnClickListener listener) {
        selectButton.setOnClickListener(listener);
    }

    public interface OnRingItemClickListener {
        void onRingItemClick(RingData ringData);
    }
}
