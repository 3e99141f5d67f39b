package com.soldaren.callshow.ui;

import android.content.Context;
import android.view.Gravity;

import com.umeng.umzid.pro.CallShowInfo;

/**
 * The call show of one ringing call: CallShowView over the call screen with the video set for the
 * caller, who is calling, and the answer and decline buttons.
 */
public class CallShowWindow {
    private final Context context;
    private final CallLogPopup popup;

    public CallShowWindow(Context context) {
        this.context = context;
        popup = new CallLogPopup(context).setGravity(Gravity.CENTER);
    }

    /** Shows {@code config}'s video for {@code phone}; false when it cannot be shown. */
    public boolean show(CallShowInfo config, String phone, int sim) {
        CallShowContent content;
        try {
            content = (CallShowContent) Class.forName(config.target).getConstructor(Context.class).newInstance(context);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        if (!content.show(phone, sim)) {
            return false;
        }
        CallShowView view = new CallShowView(context);
        view.setContent(content);
        view.setInfo(new CallInfoView(context, phone));
        view.setPhoneButton(new PhoneButtonView(context));
        view.setCloseListener(this::dismiss);
        return popup.show(view);
    }

    public void dismiss() {
        popup.dismiss();
    }
}
