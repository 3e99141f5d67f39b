/*
 * Renders a local tip message as a single text view. initVariableViews records the view's
 * layout-defined colors, background and vertical padding before any binding changes them, so it
 * must run before layoutViews. Each layoutViews call then applies either a plain gray style or
 * those recorded defaults, and sets or hides the tip text.
 */
package com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import com.tencent.qcloud.tim.uikit.R;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;

public class MessageLocalTipsHolder extends MessageEmptyHolder {

    private TextView mChatTipsTv;
    /**
     * Gray used only for notice type 1.
     */
    private int textColor = Color.parseColor("#8a8a8a");
    /**
     * Styling snapshot taken once in initVariableViews and reapplied for every notice type other
     * than 1.
     */
    private ColorStateList mDefaultTextColors;
    private Drawable mDefaultBackground;
    private int mDefaultPaddingTop;
    private int mDefaultPaddingBottom;

    public MessageLocalTipsHolder(View itemView) {
        super(itemView);
    }

    @Override
    public int getVariableLayout() {
        return R.layout.message_adapter_content_local_tips;
    }

    @Override
    public void initVariableViews() {
        mChatTipsTv = (TextView) rootView.findViewById(R.id.chat_tips_tv);
        mDefaultTextColors = mChatTipsTv.getTextColors();
        mDefaultBackground = mChatTipsTv.getBackground();
        mDefaultPaddingTop = mChatTipsTv.getPaddingTop();
        mDefaultPaddingBottom = mChatTipsTv.getPaddingBottom();
    }

    @Override
    public void layoutViews(final MessageInfo msg, final int position) {
        super.layoutViews(msg, position);


        // Notice type 1 gets plain gray text with no background and no vertical padding. Other
        // types keep the layout's styling.
        if (msg.getNoticeType() == 1) {
            mChatTipsTv.setTextColor(textColor);
            mChatTipsTv.setBackgroundResource(0);
            // Only top and bottom padding change; the current left and right values are passed
            // back unchanged.
            mChatTipsTv.setPadding(mChatTipsTv.getPaddingLeft(), 0, mChatTipsTv.getPaddingRight(), 0);
        } else {
            // Restoring explicitly matters when this holder is bound again: a previous type 1
            // message would otherwise leave its gray, bare, unpadded style on a message of another
            // type.
            mChatTipsTv.setTextColor(mDefaultTextColors);
            mChatTipsTv.setBackground(mDefaultBackground);
            mChatTipsTv.setPadding(mChatTipsTv.getPaddingLeft(), mDefaultPaddingTop, mChatTipsTv.getPaddingRight(), mDefaultPaddingBottom);
        }

        // The tip text is the extra's toString(). With no extra, the view is hidden and takes no
        // space.
        if (msg.getExtra() != null) {
            mChatTipsTv.setVisibility(View.VISIBLE);
            mChatTipsTv.setText(msg.getExtra().toString());
        } else {
            mChatTipsTv.setVisibility(View.GONE);
        }
    }

}
