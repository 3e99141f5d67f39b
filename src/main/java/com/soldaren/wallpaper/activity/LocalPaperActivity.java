/*
 * Shows the image named by the "uri" intent extra in a full-screen view and lets a horizontal
 * slider pan it sideways. The slider calls back into this activity: scrollToProgress moves the
 * view while dragging and springBack animates it toward the centre. scrollOffset is the state the
 * two callbacks share, and both take the pan range from imageWidth minus screenWidth. The back,
 * set, loading, progress and animation handlers are separate listener objects, each given this
 * activity.
 */
package com.soldaren.wallpaper.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.soldaren.ringtone.kernel.Logger;
import com.soldaren.wallpaper.utils.HorizontalSlider;
import com.soldaren.wallpaper.utils.ResourceUtils;
import com.soldaren.wallpaper.utils.SliderController;
import com.umeng.analytics.MobclickAgent;

public class LocalPaperActivity extends Activity implements SliderController {
    HorizontalSlider slider;
    ImageView fullView;
    Bitmap bitmap;
    int bitmapWidth, bitmapHeight, screenWidth, screenHeight, imageWidth, imageHeight;
    /**
     * Last offset written by scrollToProgress, and the start point for springBack. At 0 the
     * image's left edge sits at the screen's left edge.
     */
    private int scrollOffset = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getResId(getPackageName(), "layout", "wallpaperdd_localpaper_activity"));
        Intent intent = getIntent();
        String uri = intent.getStringExtra("uri");
        // Display size is read once here. Width bounds the pan range and height is the bottom edge
        // used when the view is laid out.
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels;
        ((ImageButton) findViewById(ResourceUtils.getResId(getPackageName(), "id", "btn_localpic_back_to_main")))
                .setOnClickListener(new LocalPaperBackListener(this));
        ((ImageButton) findViewById(ResourceUtils.getResId(getPackageName(), "id", "btn_set_localpic")))
                .setOnClickListener(new SetLocalPaperListener(this));

        slider = (HorizontalSlider) findViewById(ResourceUtils.getResId(getPackageName(), "id", "localpic_slider"));
        // Makes this activity the slider's SliderController, so drags reach scrollToProgress and
        // releases reach springBack.
        slider.setListener(this);

        fullView = (ImageView) findViewById(ResourceUtils.getResId(getPackageName(), "id", "localpic_full_view"));

        // Decoded in RGB_565 at 2 bytes per pixel with no alpha, and cached on disk only.
        DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisc(false).cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();

        // The image loads asynchronously, so fullView can still be empty when the first slider
        // callbacks arrive.
        ImageLoader.getInstance().displayImage(uri, fullView, options,
                new LocalPaperLoadingListener(this),
        		new LocalPaperProgressListener(this));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and finishes the activity; any other key goes to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("LocalPaperActivity"); // 统计页面
        MobclickAgent.onResume(this); // 统计时长
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("LocalPaperActivity");
        MobclickAgent.onPause(this);
    }

    @Override
    public void enableFullWidth() {
    }

    @Override
    public void scrollToProgress(int x, int barWidth, int sliderWidth) {
        Logger.log("LocalPaperActivity", "x = " + x + ", barwidth = " + barWidth + "sliderwidth = " + sliderWidth);
        // Maps the slider track to the image offset. x from 0 to sliderWidth - barWidth gives an
        // offset from 0 to -(imageWidth - screenWidth). Example: image 1440, screen 720, slider
        // 600, bar 100, x 250 gives -720 * 250 / 500 = -360.
        scrollOffset = (int) (-(imageWidth - screenWidth) * ((float) x) / ((float) (sliderWidth - barWidth)));
        // Places the view directly at the new offset, without scrolling.
        fullView.layout(scrollOffset, 0, imageWidth + scrollOffset, screenHeight);
    }

    @Override
    public void springBack() {
        // Animates over 300 ms from the current offset to the centred offset -(imageWidth -
        // screenWidth) / 2. Example: image 1440 and screen 720 centre at -360, so from offset -100
        // the view moves by -260.
        TranslateAnimation ta = new TranslateAnimation(0, -(imageWidth - screenWidth) / 2 - scrollOffset, 0, 0);
        ta.setDuration(300);
        // TranslateAnimation changes only where the view is drawn. Its layout stays at
        // scrollOffset after the animation unless something else moves it.
        ta.setAnimationListener(new LocalPaperAnimationListener(this));
        fullView.startAnimation(ta);
    }
}
