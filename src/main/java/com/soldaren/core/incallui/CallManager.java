package com.soldaren.core.incallui;

import android.content.Context;
import android.content.Intent;
import android.telecom.Call;
import android.telecom.InCallService;

import com.umeng.umzid.pro.ExternalCallNotifier;
import com.umeng.umzid.pro.StatusBarNotifier;
import com.umeng.umzid.pro.CallList;
import com.umeng.umzid.pro.ExternalCallList;
import com.umeng.umzid.pro.ContactInfoCache;

/**
 * The in-call UI's centre while the system binds the in-call service: it keeps the calls in the
 * CallList, shows the in-call screen while a call lasts and closes it when the last call
 * ends.
 */
public class CallManager {
    private static final CallManager INSTANCE = new CallManager();

    private Context context;
    private CallList callList;
    private ExternalCallList externalCalls;
    private AudioRouteManager audioRoutes;
    private StatusBarNotifier notifier;
    private ExternalCallNotifier externalNotifier;
    private ContactInfoCache contacts;
    private CallStateTracker stateTracker;
    private InCallService inCallService;
    private InCallActivity inCallActivity;
    private boolean canAddCall;

    private final Call.Callback callCallback = new Call.Callback() {
        @Override
        public void onStateChanged(Call call, int state) {
            onCallChanged();
        }
    };

    public static CallManager getInstance() {
        return INSTANCE;
    }

    public void setUp(Context context, CallList callList, ExternalCallList externalCalls, AudioRouteManager audioRoutes,
                      StatusBarNotifier notifier, ExternalCallNotifier externalNotifier, ContactInfoCache contacts, CallStateTracker stateTracker) {
        this.context = context;
        this.callList = callList;
        this.externalCalls = externalCalls;
        this.audioRoutes = audioRoutes;
        this.notifier = notifier;
        this.externalNotifier = externalNotifier;
        this.contacts = contacts;
        this.stateTracker = stateTracker;
    }

    public void onServiceBind() {
        TraceLog.debug(this, "service bound");
    }

    public void onServiceUnbind() {
        TraceLog.debug(this, "service unbound");
    }

    public void handleBindIntent(Intent intent) {
        TraceLog.debug(this, "bind intent: " + intent);
    }

    public void setInCallService(InCallService service) {
        inCallService = service;
    }

    public void onCallAdded(Call call) {
        callList.add(call);
        call.registerCallback(callCallback);
        showInCallScreen();
    }

    public void onCallRemoved(Call call) {
        call.unregisterCallback(callCallback);
        callList.remove(call);
        onCallChanged();
    }

    public void onBringToForeground(boolean showDialpad) {
        if (callList != null && callList.getCurrentCall() != null) {
            showInCallScreen();
        }
    }

    public void onCanAddCallChanged(boolean canAddCall) {
        this.canAddCall = canAddCall;
    }

    public InCallActivity getInCallActivity() {
        return inCallActivity;
    }

    void setInCallActivity(InCallActivity activity) {
        inCallActivity = activity;
    }

    /** The call the in-call screen shows, or null. */
    Call getCurrentCall() {
        return callList == null ? null : callList.getCurrentCall();
    }

    private void onCallChanged() {
        if (inCallActivity == null) {
            return;
        }
        if (getCurrentCall() == null) {
            inCallActivity.finish();
        } else {
            inCallActivity.showCall();
        }
    }

    private void showInCallScreen() {
        if (inCallActivity != null) {
            inCallActivity.showCall();
        } else if (context != null) {
            context.startActivity(new Intent(context, InCallActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    public void tearDown() {
        if (callList != null) {
            callList.clear();
        }
        inCallService = null;
        context = null;
    }
}
