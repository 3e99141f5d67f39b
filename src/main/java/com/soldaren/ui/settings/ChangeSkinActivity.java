package com.soldaren.ui.settings;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;

import com.soldaren.ringtone.R;
import com.soldaren.ui.utils.BaseActivity;
import com.soldaren.ui.utils.PicturePicker;
import com.soldaren.util.PrefsUtils;
import com.soldaren.util.widget.ToastUtils;

/**
 * A VIP privilege: the member's own start picture. The picture is taken or picked and cropped
 * with PicturePicker, and its file is kept in the prefs under {@link #PREF_SPLASH_SKIN_PATH};
 * "恢复默认" clears it, back to the app's own picture.
 */
public class ChangeSkinActivity extends BaseActivity {
    public static final String PREF_SPLASH_SKIN_PATH = "splash_skin_path";

    private ImageView preview;
    private PicturePicker picker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_skin);
        preview = findViewById(R.id.skin_preview);
        findViewById(R.id.back).setOnClickListener(v -> finish());

        picker = new PicturePicker(this).setCallback(path -> {
            PrefsUtils.putString(this, PREF_SPLASH_SKIN_PATH, path);
            showSkin();
            ToastUtils.show(getString(R.string.change_skin_saved));
        });
        findViewById(R.id.btn_pick_skin).setOnClickListener(v -> picker.show3("skin"));
        findViewById(R.id.btn_reset_skin).setOnClickListener(v -> {
            PrefsUtils.putString(this, PREF_SPLASH_SKIN_PATH, "");
            showSkin();
        });
        showSkin();
    }

    /** The saved picture, or the app's own when none is saved or it cannot be read. */
    private void showSkin() {
        String path = PrefsUtils.getString(this, PREF_SPLASH_SKIN_PATH, "");
        Bitmap bitmap = TextUtils.isEmpty(path) ? null : BitmapFactory.decodeFile(path);
        if (bitmap != null) {
            preview.setImageBitmap(bitmap);
        } else {
            preview.setImageResource(R.drawable.splash8);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        picker.onActivityResult(requestCode, resultCode, data);
    }
}
