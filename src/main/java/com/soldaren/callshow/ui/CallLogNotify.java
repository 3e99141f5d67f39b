/*
 * Shows a post-call card inside a CallLogPopup. show() stores the number and call type, sets the
 * type icon, time and tip checkbox, and then hands this view to the popup. Attaching to a window
 * slides the card in and starts a NumberQueryTask. Its callback fills in the name, mark and
 * location and sends statistics events, but only while the view is still attached. Each action
 * button runs a CallActions call, reports a click code together with the call type, and dismisses
 * the popup at once. A tap outside the card slides it up before dismissing. Detaching resets the
 * views, cancels the query and drops the contact info, so the same instance can be shown again.
 */
package com.soldaren.callshow.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldaren.callshow.R;
import com.soldaren.callshow.service.CallEventReporter;
import com.umeng.umzid.pro.CallerInfo;
import com.umeng.umzid.pro.CallShowState;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CallLogNotify extends FrameLayout implements View.OnClickListener, NumberQueryTask.QueryCallback {
    public static final int TYPE_UNKNOWN = 0;
    public static final int TYPE_ACCEPTED = 1;
    public static final int TYPE_OUTGOING = 2;
    public static final int TYPE_MISSED = 3;
    public static final int TYPE_REJECTED = 4;
    /**
     * Milliseconds used by both the slide-in and the slide-out animation; setAnimDuration changes
     * it for the next animation.
     */
    private long animDuration = 250;

    @Retention(RetentionPolicy.SOURCE)
    public @interface CallType {
    }

    private TextView phoneView;
    private TextView locationView;
    private CheckBox noLongerTipCheckBox;
    private NumberQueryTask queryTask;
    private ImageView addContactView;
    private CallerInfo contactInfo;
    private ImageView logTagView;
    @CallType
    private int callType = TYPE_UNKNOWN;
    private CallLogPopup popupWindow;
    private View contentView;
    private String phoneNumber;
    private boolean attached;
    private TextView nickNameView;
    private TextView callTimeView;

    public CallLogNotify(@NonNull Context context) {
        this(context, null);
    }

    private String formatCallTime(boolean time12Hour, long timestamp) {
        // A zero or negative timestamp gives an empty time label.
        if (timestamp <= 0) {
            return "";
        }
        if (time12Hour) {
            // When the flag is true, TimeFormatter receives the elapsed seconds rather than a
            // clock time; for a call that ended 90,000 ms ago it gets 90. Otherwise the timestamp
            // is shown as 24-hour HH:mm.
            return TimeFormatter.format((System.currentTimeMillis() - timestamp) / 1000);
        } else {
            return new SimpleDateFormat("HH:mm").format(new Date(timestamp));
        }
    }

    public CallLogNotify(@NonNull final Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @DrawableRes
    private int getCallTypeIcon(int callType) {
        if (callType == TYPE_ACCEPTED) {
            return R.drawable.callshow_ic_call_log_accept;
        } else if (callType == TYPE_OUTGOING) {
            return R.drawable.callshow_ic_call_log_state_out;
        } else if (callType == TYPE_MISSED) {
            return R.drawable.callshow_ic_call_log_missed;
        } else {
            // TYPE_REJECTED, TYPE_UNKNOWN and any other value all fall through to the reject icon.
            return R.drawable.callshow_ic_call_log_state_reject;
        }
    }

    private void initPopup(Context context) {
        if (popupWindow == null) {
            popupWindow = new CallLogPopup(context)
                    .setGravity(Gravity.CENTER)
                    .setAnimationStyle(CallShowUiUtil.getAnimStyle());
            int screenWidth = CallShowUiUtil.getScreenWidth(context);
            int screenHeight = CallShowUiUtil.getScreenHeight(context);
            // The popup is sized to the screen only when both dimensions are positive; otherwise
            // it keeps its own default size.
            if (screenWidth > 0 && screenHeight > 0) {
                popupWindow.setSize(screenWidth, screenHeight);
            }
        }
    }

    public CallLogNotify(@NonNull final Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The top padding places the card 4dp below the status bar. Turning off clip-to-padding
        // lets the card stay drawn while it slides up through that padding.
        int padding = CallShowUiUtil.getStatusBarHeight(context) + CallShowUiUtil.dp2px(context, 4.0F);
        setPadding(0, padding, 0, 0);
        setClipToPadding(false);
        inflate(context, R.layout.callshow_layout_call_log_notify, this);
        nickNameView = (TextView) findViewById(R.id.nickName);
        phoneView = (TextView) findViewById(R.id.userPhone);
        callTimeView = (TextView) findViewById(R.id.callTime);
        logTagView = (ImageView) findViewById(R.id.logTag);
        contentView = findViewById(R.id.notifyContent);
        addContactView = (ImageView) findViewById(R.id.addContact);
        locationView = (TextView) findViewById(R.id.phoneLocation);
        noLongerTipCheckBox = (CheckBox) findViewById(R.id.nolongerTip);
        noLongerTipCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                CallShowUiUtil.setNoLongerTip(context, isChecked);
            }
        });
        setBackgroundColor(Color.parseColor("#00000000"));
        // The transparent root is clickable, so taps outside the card reach onClick with view ==
        // this and hide it.
        setOnClickListener(this);

        initPopup(context);
        findViewById(R.id.callLogButton).setOnClickListener(this);
        findViewById(R.id.dialButton).setOnClickListener(this);
        findViewById(R.id.messageButton).setOnClickListener(this);
        findViewById(R.id.changeVideoButton).setOnClickListener(this);
        addContactView.setOnClickListener(this);
    }

    private void hideWithAnimation() {
        if (contentView != null) {
            final ViewPropertyAnimator animator = contentView.animate();
            // Moves the card up by its height plus the top padding, which places it fully above
            // the view while fading it out.
            animator.alpha(0.f).translationY(-(contentView.getHeight() + getPaddingTop())).setDuration(animDuration)
                    .setInterpolator(new DecelerateInterpolator())
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationCancel(Animator animation) {
                            super.onAnimationCancel(animation);
                            popupWindow.dismiss();
                            // View.animate() returns the same animator each time, so this listener
                            // is cleared. Otherwise the next slide-in would dismiss the popup when
                            // it ends.
                            animator.setListener(null);
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            popupWindow.dismiss();
                            animator.setListener(null);
                        }
                    })
                    .start();
        }
    }

    private void releaseContactInfo() {
        if (contactInfo != null) {
            contactInfo.clearDetails();
            contactInfo = null;
        }
    }

    private void cancelQuery() {
        // A task that is already cancelled keeps its reference here; startQuery replaces it with a
        // new one.
        if (queryTask != null && !queryTask.isCancelled()) {
            queryTask.cancel(true);
            queryTask = null;
        }
    }

    private void resetViews() {
        callType = TYPE_UNKNOWN;
        phoneNumber = null;
        logTagView.setImageResource(R.drawable.callshow_ic_call_log_state_reject);
        // The time label stays hidden until show() makes it visible again. The other fields go
        // back to the unknown-number state so that a reused view shows nothing from the previous
        // call.
        callTimeView.setVisibility(GONE);
        nickNameView.setText(R.string.callshow_unknow_number);
        phoneView.setText("");
        addContactView.setImageResource(R.drawable.callshow_ic_call_log_notify_add_contact);
        locationView.setText("");
    }

    private void reportNumberFilter(boolean isContact) {
        // Both reports are skipped unless CallShowState.getInstance().isCallShowOn() returns true.
        // Event 12 is for a contact and 11 for everything else.
        if (!CallShowState.getInstance().isCallShowOn()) {
            return;
        }
        CallEventReporter.reportEvent(isContact ? 12 : 11, "");
        MobclickAgent.onEvent(getContext(), "callshow_call_event_number_filter", isContact ? "contact" : "fail");
    }

    private void reportMark(String mark, boolean isTrad) {
        if (!CallShowState.getInstance().isCallShowOn()) {
            return;
        }
        String encodeMark;
        try {
            // The mark is URL-encoded because it is added as the markType parameter. If encoding
            // fails, an empty value is sent instead.
            encodeMark = URLEncoder.encode(mark, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            encodeMark = "";
        }
        // Event 9 is sent for a trad mark and 10 for an ordinary mark.
        CallEventReporter.reportEvent(isTrad ? 9 : 10, "&markType=" + encodeMark);
        MobclickAgent.onEvent(getContext(), "callshow_call_event_number_filter", isTrad ? "trad" : "mark");
    }

    private void startQuery() {
        // Any earlier lookup and its result are dropped before a new task is started for
        // phoneNumber, which show() sets.
        cancelQuery();
        releaseContactInfo();
        queryTask = new NumberQueryTask(this, getContext());
        queryTask.execute(phoneNumber);
    }

    private void setContactsView(@NonNull CallerInfo contactInfo) {
        String number = contactInfo.getNumber();
        String nickname = contactInfo.getName();
        String location = contactInfo.getLocation();
        String mark = contactInfo.getMark();
        String tradMark = contactInfo.getTradMark();
        // The title is chosen in this order: contact name, then trad mark, then mark, then the
        // number. The separate number row is shown only when a mark takes the title.
        boolean hadContact = !TextUtils.isEmpty(nickname);

        phoneView.setText(number);
        phoneView.setVisibility(GONE);
        if (TextUtils.isEmpty(location)) {
            locationView.setText("");
            locationView.setVisibility(GONE);
        } else {
            locationView.setText(location);
            locationView.setVisibility(VISIBLE);
        }
        addContactView.setImageResource(hadContact ? R.drawable.callshow_ic_call_log_notify_edit_contact :
                R.drawable.callshow_ic_call_log_notify_add_contact);

        if (hadContact) {
            nickNameView.setText(nickname);
        } else if (!TextUtils.isEmpty(tradMark)) {
            nickNameView.setText(tradMark);
            phoneView.setVisibility(VISIBLE);
        } else if (!TextUtils.isEmpty(mark)) {
            nickNameView.setText(mark);
            phoneView.setVisibility(VISIBLE);
        } else {
            nickNameView.setText(number);
        }

        // When both marks are present, both are reported. For example, with no name, an empty trad
        // mark and a non-empty mark, the title shows the mark, the number row becomes visible, and
        // event 10 is sent. The number-filter event is sent only when neither mark is present.
        if (!TextUtils.isEmpty(tradMark)) {
            reportMark(tradMark, true);
        }
        if (!TextUtils.isEmpty(mark)) {
            reportMark(mark, false);
        }
        if (TextUtils.isEmpty(tradMark) && TextUtils.isEmpty(mark)) {
            reportNumberFilter(hadContact);
        }
    }

    @Override
    public void onQueryResult(CallerInfo contactInfo) {
        // A result that arrives after detach is ignored, so views that resetViews has cleared are
        // not filled in again.
        if (attached) {
            this.contactInfo = contactInfo;
            setContactsView(contactInfo);
        }
    }

    public void dismiss() {
        // popupWindow is created in the constructor, so dismiss and isShowing can use it without a
        // null check.
        popupWindow.dismiss();
    }

    public boolean isShowing() {
        return popupWindow.isShowing();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (contentView != null) {
            // Alpha is set to zero right away so the card does not flash at its final place. The
            // post delays the rest until after layout, when getHeight() is known.
            contentView.setAlpha(0);
            contentView.post(new Runnable() {
                @Override
                public void run() {
                    contentView.setTranslationY(-(contentView.getHeight() + getPaddingTop()));
                    contentView.animate().alpha(1.0f).translationY(0).setInterpolator(new AccelerateInterpolator())
                            .setDuration(animDuration).start();
                }
            });
        }
        // The attached flag is set before the query starts so that its callback will update the
        // views.
        attached = true;
        startQuery();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // A tap on the background returns here, so the popup is dismissed by the end of the hide
        // animation rather than by the dismiss call at the end of this method.
        if (view == this) {
            hideWithAnimation();
            return;
        } else if (id == R.id.dialButton) {
            // Dial through add contact report click codes 3 to 8, each with the current callType.
            CallActions.dial(getContext(), phoneNumber);
            CallEventReporter.reportClick(3, callType);
            MobclickAgent.onEvent(getContext(), "callshow_call_event_notifier_click", "dial");
        } else if (id == R.id.messageButton) {
            CallActions.sendMessage(getContext(), phoneNumber);
            CallEventReporter.reportClick(4, callType);
            MobclickAgent.onEvent(getContext(), "callshow_call_event_notifier_click", "message");
        } else if (id == R.id.callLogButton) {
            CallActions.openCallLog(getContext());
            CallEventReporter.reportClick(5, callType);
            MobclickAgent.onEvent(getContext(), "callshow_call_event_notifier_click", "calllog");
        } else if (id == R.id.changeVideoButton) {
            CallActions.changeVideo(getContext());
            CallEventReporter.reportClick(6, callType);
            MobclickAgent.onEvent(getContext(), "callshow_call_event_notifier_click", "change");
        } else if (id == R.id.addContact) {
            // The contact is added when the lookup has not finished or found no name. It is
            // edited, using the contact id, when a name was found.
            if (contactInfo == null || TextUtils.isEmpty(contactInfo.getName())) {
                CallActions.addContact(getContext(), phoneNumber);
                CallEventReporter.reportClick(7, callType);
                MobclickAgent.onEvent(getContext(), "callshow_call_event_notifier_click", "addcontact");
            } else {
                CallActions.editContact(getContext(), phoneNumber, contactInfo.getContactId());
                CallEventReporter.reportClick(8, callType);
                MobclickAgent.onEvent(getContext(), "callshow_call_event_notifier_click", "editcontact");
            }
        }
        // Each button, and any other view that routes its clicks here, closes the popup right away
        // with no exit animation.
        popupWindow.dismiss();
    }

    @Override
    protected void onDetachedFromWindow() {
        resetViews();
        // attached is cleared before the query is cancelled, so a result that is already being
        // delivered is dropped by onQueryResult.
        attached = false;
        cancelQuery();
        releaseContactInfo();
        super.onDetachedFromWindow();
    }

    public boolean show(String phone, @CallType int callType, long callTime, boolean showDateTime) {
        int promptCount = CallShowUiUtil.getPromptCount(getContext());
        // The tip checkbox appears on the first five shows and raises the stored count each time.
        // For example, with a count of 4 it is shown and 5 is stored; on the next show it is
        // hidden and the count is no longer raised.
        if (promptCount >= 5) {
            noLongerTipCheckBox.setVisibility(GONE);
        } else {
            noLongerTipCheckBox.setVisibility(VISIBLE);
            CallShowUiUtil.setPromptCount(getContext(), promptCount + 1);
        }
        noLongerTipCheckBox.setChecked(CallShowUiUtil.isNoLongerTip(getContext()));

        this.callType = callType;
        // phoneNumber must be set before popupWindow.show, because attaching starts the query with
        // it.
        phoneNumber = phone;
        logTagView.setImageResource(getCallTypeIcon(callType));

        callTimeView.setVisibility(VISIBLE);
        callTimeView.setText(formatCallTime(showDateTime, callTime));
        // Returns whatever the popup's show reports.
        return popupWindow.show(this);
    }

    public void setAnimDuration(long animDuration) {
        this.animDuration = animDuration;
    }

    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        super.setOnClickListener(l);
    }
}
