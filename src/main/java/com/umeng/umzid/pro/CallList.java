package com.umeng.umzid.pro;

import android.telecom.Call;

import java.util.ArrayList;
import java.util.List;

/**
 * The in-call UI's list of calls: getInstance() the one list, getCurrentCall() the call to show
 * (the newest that has not ended), or null when there is none.
 */
public class CallList {
    private static final CallList INSTANCE = new CallList();
    private final List<Call> calls = new ArrayList<>();

    public static CallList getInstance() {
        return INSTANCE;
    }

    public synchronized Call getCurrentCall() {
        for (int i = calls.size() - 1; i >= 0; i--) {
            if (calls.get(i).getState() != Call.STATE_DISCONNECTED) {
                return calls.get(i);
            }
        }
        return null;
    }

    public synchronized void add(Call call) {
        calls.add(call);
    }

    public synchronized void remove(Call call) {
        calls.remove(call);
    }

    public synchronized void clear() {
        calls.clear();
    }
}
