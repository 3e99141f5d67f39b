/*
 * Full-screen player that pages vertically through a list of video ringback items, stopping on one
 * item per fling. start packs the list as parcelables, plus the starting position, into the
 * Intent. onCreate reads them back, builds the adapter and a PagerSnapHelper, and hands playback
 * to VideoPlayerHelper. The helper's active state follows onResume and onPause, and it is released
 * in onDestroy. The adapter's close callback finishes the activity, and its dialog callback shows
 * OpenVipDialog.
 */
package com.soldaren.ui.cailing;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.view.WindowManager;

import com.melnodex.duonewslib.widget.swipeback.app.SwipeBackActivity;
import com.soldaren.base.bean.CailingVideo;
import com.soldaren.ringtone.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频播放的落地页。
 */

public class CailingVideoPlayActivity extends SwipeBackActivity {
    private static final String EXTRA_VIDEO_LIST = "video_list";
    private static final String EXTRA_POSITION = "position";

    private RecyclerView recyclerView;
    private VideoPlayAdapter adapter;
    private VideoPlayerHelper playerHelper;

    /**
     * The provider returns null for a null list or any position outside 0..size-1, so position 5
     * in a 5-item list gives null instead of throwing.
     */
    private void setupPlayer(List<CailingVideo> videoList) {
        playerHelper = new VideoPlayerHelper(this);
        playerHelper.attachToRecyclerView(recyclerView);
        playerHelper.setVideoProvider(new VideoPlayerHelper.VideoProvider() {
            @Override
            public CailingVideo getVideo(int position) {
                if (videoList != null && position >= 0 && position < videoList.size()) {
                    return videoList.get(position);
                }
                return null;
            }
        });
    }

    private void showGuideDialog() {
        new OpenVipDialog(this).show();
    }

    /**
     * The list has to be an ArrayList because it is stored with putParcelableArrayListExtra. Each
     * item is written through CailingVideo.writeToParcel.
     */
    public static void start(Context context, int position, ArrayList<CailingVideo> videos) {
        Intent intent = new Intent(context, CailingVideoPlayActivity.class);
        intent.putParcelableArrayListExtra(EXTRA_VIDEO_LIST, videos);
        intent.putExtra(EXTRA_POSITION, position);
        context.startActivity(intent);
    }

    private void bindListeners() {
        adapter.setOnCloseListener(() -> finish());
        adapter.setOnShowDialogListener(this::showGuideDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 透明状态栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        // Both window flags are set before super.onCreate and setContentView. The screen stays on
        // while this activity is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cailing_video_play);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        Intent intent = getIntent();
        ArrayList<CailingVideo> videoList = intent.getParcelableArrayListExtra(EXTRA_VIDEO_LIST);
        // Falls back to the first item when no position was passed.
        int position = intent.getIntExtra(EXTRA_POSITION, 0);
        adapter = new VideoPlayAdapter(videoList);
        recyclerView.setAdapter(adapter);

        // Snapping makes each fling stop on a single item.
        PagerSnapHelper helper = new PagerSnapHelper();
        helper.attachToRecyclerView(recyclerView);
        // Must run after the adapter is set and before startPlay, since startPlay uses
        // playerHelper.
        setupPlayer(videoList);
        playerHelper.startPlay(position);
        bindListeners();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Playback is made inactive while the activity is paused, and onResume makes it active
        // again.
        if (playerHelper != null) {
            playerHelper.setActive(false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (playerHelper != null) {
            playerHelper.setActive(true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (playerHelper != null) {
            playerHelper.release();
        }
    }
}
