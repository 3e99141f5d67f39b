/*
 * Holds the full-screen call-show layout: a close button and three container slots for the
 * content, the caller info and the phone buttons. Each setter ignores null. Otherwise it replaces
 * whatever view the slot held and keeps a reference to the new one. Clicking close calls the
 * current CloseListener, if any. Detaching empties all three slots and drops the references, so
 * the supplied views can be added to a new parent later.
 */
package com.soldaren.callshow.ui;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.soldaren.callshow.R;

class CallShowView extends FrameLayout {
    private FrameLayout contentContainer;
    private FrameLayout infoContainer;
    private FrameLayout phoneContainer;
    private CallShowContent contentView;
    private CallInfoView infoView;
    private PhoneButtonView phoneButtonView;
    private CloseListener closeListener;

    public CallShowView(@NonNull Context context) {
        this(context, null);
    }

    public CallShowView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CallShowView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(@NonNull Context context) {
        LayoutInflater.from(context).inflate(R.layout.callshow_layout_call_show_view, this);
        View closeButton = findViewById(R.id.closeButton);
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (closeListener != null) {
                    // With no listener set, the close button does nothing.
                    closeListener.onClose();
                }
            }
        });
        // 关闭按钮下移到状态栏下方
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) closeButton.getLayoutParams();
        layoutParams.setMargins(0, CallShowUiUtil.getStatusBarHeight(context), 0, 0);
        closeButton.setLayoutParams(layoutParams);
        contentContainer = (FrameLayout) findViewById(R.id.callShowContent);
        infoContainer = (FrameLayout) findViewById(R.id.infoView);
        phoneContainer = (FrameLayout) findViewById(R.id.phoneButton);
    }

    void setContent(CallShowContent content) {
        if (null == content) {
            return;
        }

        // A null content keeps the view already shown in this slot.
        this.contentView = content;
        contentContainer.removeAllViews();
        contentContainer.addView(content);
    }

    void setInfo(CallInfoView info) {
        if (null == info) {
            return;
        }

        this.infoView = info;
        // getFitsSystemWindows needs API 16 (JELLY_BEAN); on older versions the info container's
        // padding is not changed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // infoView 适配系统窗口时，为状态栏留出上边距
            infoContainer.setPadding(0,
                    info.getFitsSystemWindows() ? CallShowUiUtil.getStatusBarHeight(getContext()) : 0, 0, 0);
        }
        infoContainer.removeAllViews();
        infoContainer.addView(info);
    }

    void setCloseListener(CloseListener closeListener) {
        // Passing null turns off the close callback.
        this.closeListener = closeListener;
    }

    void setPhoneButton(PhoneButtonView phoneButtonView) {
        if (null == phoneButtonView) {
            return;
        }

        this.phoneButtonView = phoneButtonView;
        phoneContainer.removeAllViews();
        phoneContainer.addView(phoneButtonView);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // A view can have only one parent, so removing these children lets the same content, info
        // and button views be placed in another container after detach.
        contentContainer.removeAllViews();
        infoContainer.removeAllViews();
        phoneContainer.removeAllViews();
        infoView = null;
        contentView = null;
        phoneButtonView = null;
    }

    interface CloseListener {
        void onClose();
    }
}
