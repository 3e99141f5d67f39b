// Stand-in for Tencent TUIKit (the IM chat UI kit, not served by any registry): a message row whose content layout the subclass names.
package com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;

public abstract class MessageEmptyHolder extends RecyclerView.ViewHolder {
    protected View rootView;

    public MessageEmptyHolder(View itemView) {
        super(itemView);
        rootView = itemView;
        if (itemView instanceof ViewGroup && getVariableLayout() != 0) {
            LayoutInflater.from(itemView.getContext()).inflate(getVariableLayout(), (ViewGroup) itemView, true);
        }
        initVariableViews();
    }

    public abstract int getVariableLayout();

    public abstract void initVariableViews();

    public void layoutViews(MessageInfo msg, int position) {
    }
}
