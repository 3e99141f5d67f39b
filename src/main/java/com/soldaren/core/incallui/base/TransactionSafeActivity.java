package com.soldaren.core.incallui.base;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * A screen of the in-call UI, which asks for the phone permissions the in-call UI works with.
 */
public class TransactionSafeActivity extends AppCompatActivity {
    private static final String[] INCALLUI_PERMISSIONS = {Manifest.permission.CALL_PHONE,
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS, Manifest.permission.READ_CALL_LOG};

    /** Asks for those of the in-call UI's permissions that are not granted yet. */
    protected void requestIncallUiPermissions() {
        List<String> missing = new ArrayList<>();
        for (String permission : INCALLUI_PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (!missing.isEmpty()) {
            ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), 0);
        }
    }
}
