/*
 * Inflates a layout holding three child views, found by the ids play, pause and error, and shows
 * one of them for the chosen state, starting with play. setState hides all three before showing
 * one, so any value other than the three constants leaves none visible.
 */
package com.soldaren.util.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.soldaren.ringtone.R;

public class PlayStateView extends FrameLayout {
    public static final int STATE_PAUSE = 0;
    public static final int STATE_PLAY = 1;
    public static final int STATE_ERROR = 2;

    private View playView;
    private View pauseView;
    private View errorView;

    public PlayStateView(@NonNull Context context) {
        this(context, null);
    }

    public PlayStateView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayStateView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The layout is inflated into this FrameLayout itself, so the three findViewById calls
        // must come after it.
        inflate(context, R.layout.layout_my_charge_play_state, this);
        playView = findViewById(R.id.play);
        pauseView = findViewById(R.id.pause);
        errorView = findViewById(R.id.error);
        setState(STATE_PLAY);
    }

    public void setState(int state) {
        playView.setVisibility(GONE);
        pauseView.setVisibility(GONE);
        errorView.setVisibility(GONE);
        if (state == STATE_PLAY) {
            playView.setVisibility(VISIBLE);
        } else if (state == STATE_PAUSE) {
            pauseView.setVisibility(VISIBLE);
        } else if (state == STATE_ERROR) {
            errorView.setVisibility(VISIBLE);
        }
    }
}
