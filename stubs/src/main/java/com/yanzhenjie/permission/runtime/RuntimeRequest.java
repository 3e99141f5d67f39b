// Stand-in for AndPermission (com.yanzhenjie.permission, not on Maven Central): asks the system for permissions.
package com.yanzhenjie.permission.runtime;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;

import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.runtime.option.RuntimeOption;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Checks the permissions and asks the system for the missing ones through a headless fragment of
 * the activity; answers on the main thread. Without an activity the missing ones are denied.
 */
public class RuntimeRequest implements RuntimeOption, PermissionRequest {

    private final Context context;
    private final Activity activity;
    private final Set<String> permissions = new LinkedHashSet<>();
    private Action<List<String>> granted;
    private Action<List<String>> denied;

    public RuntimeRequest(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
    }

    @Override
    public PermissionRequest permission(String... names) {
        permissions.addAll(Arrays.asList(names));
        return this;
    }

    @Override
    public PermissionRequest permission(String[]... groups) {
        for (String[] group : groups) {
            permissions.addAll(Arrays.asList(group));
        }
        return this;
    }

    @Override
    public PermissionRequest onGranted(Action<List<String>> granted) {
        this.granted = granted;
        return this;
    }

    @Override
    public PermissionRequest onDenied(Action<List<String>> denied) {
        this.denied = denied;
        return this;
    }

    @Override
    public void start() {
        List<String> missing = missing();
        if (missing.isEmpty() || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            deliver(missing);
            return;
        }
        if (activity == null || activity.isFinishing()) {
            deliver(missing);
            return;
        }
        FragmentManager fm = activity.getFragmentManager();
        RequestFragment fragment = new RequestFragment();
        fragment.request = this;
        fragment.asked = missing.toArray(new String[0]);
        fm.beginTransaction().add(fragment, "andpermission-request").commitAllowingStateLoss();
    }

    private List<String> missing() {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        return missing;
    }

    private void deliver(final List<String> missing) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (missing.isEmpty()) {
                    if (granted != null) {
                        granted.onAction(new ArrayList<>(permissions));
                    }
                } else if (denied != null) {
                    denied.onAction(missing);
                }
            }
        });
    }

    /** Headless fragment that asks the system and hands the answer back. */
    public static class RequestFragment extends Fragment {
        private static final int REQUEST_CODE = 0x2A1;
        RuntimeRequest request;
        String[] asked;

        @Override
        public void onCreate(android.os.Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (request == null) {
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                return;
            }
            requestPermissions(asked, REQUEST_CODE);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] names, int[] results) {
            if (requestCode != REQUEST_CODE || request == null) {
                return;
            }
            RuntimeRequest r = request;
            request = null;
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            r.deliver(r.missing());
        }
    }
}
