/*
 * A list footer implementing LoadMoreView, with four states: idle, loading, no more and failed.
 * updateView renders the state onto an inflated layout of an animated image and a tip text.
 * loadMore moves idle to loading and asks the listener for the next page. showLoadFailed turns the
 * whole footer into a one-shot retry button. reset returns to idle, which is the only state from
 * which loadMore fires.
 */
package com.soldaren.util.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldaren.ringtone.R;

public class LoadingView extends FrameLayout implements LoadMoreView {
    private final int STATE_IDLE = 0;
    private final int STATE_LOADING = 1;
    private final int STATE_NO_MORE = 2;
    private final int STATE_FAILED = 3;

    private int state = STATE_IDLE;
    private ImageView loadingImage;
    private TextView tipText;
    private AnimationDrawable loadingAnimation;
    private LoadMoreListener loadMoreListener;

    public LoadingView(@NonNull Context context) {
        this(context, null);
    }

    public LoadingView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadingView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // attachToRoot is true, so the layout's views become children of this view and
        // findViewById below can reach them.
        LayoutInflater.from(getContext()).inflate(R.layout.layout_list_loading, this, true);
        loadingImage = (ImageView) findViewById(R.id.list_loading_image);
        // The frames come from the image's background. If it is not an AnimationDrawable,
        // loadingAnimation stays null and the image shows without animation.
        Drawable drawable = loadingImage.getBackground();
        if (drawable instanceof AnimationDrawable) {
            loadingAnimation = (AnimationDrawable) drawable;
        }
        tipText = (TextView) findViewById(R.id.list_loading_tip);
    }

    private void updateView() {
        // A running animation is stopped before each new state is applied. stop and start are both
        // posted, and posted runnables run in order, so a refresh while already loading restarts
        // the animation instead of leaving it stopped.
        if (loadingAnimation != null && loadingAnimation.isRunning()) {
            post(new Runnable() {
                @Override
                public void run() {
                    loadingAnimation.stop();
                }
            });
        }
        if (state == STATE_IDLE) {
            // INVISIBLE keeps the footer's height, so the list does not jump when loading begins.
            loadingImage.setVisibility(INVISIBLE);
            tipText.setVisibility(INVISIBLE);
        } else if (state == STATE_LOADING) {
            loadingImage.setVisibility(VISIBLE);
            tipText.setVisibility(VISIBLE);
            if (loadingAnimation != null) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        loadingAnimation.start();
                    }
                });
            }
            tipText.setText(R.string.loading_list);
        } else {
            // In the end states the image is GONE and takes no space, leaving only the tip text.
            loadingImage.setVisibility(GONE);
            tipText.setVisibility(VISIBLE);
            if (state == STATE_FAILED) {
                tipText.setText(R.string.load_list_fail_string);
            } else if (state == STATE_NO_MORE) {
                tipText.setText("没有更多数据了");
            }
        }
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public boolean isIdle() {
        return this.state == STATE_IDLE;
    }

    @Override
    public void reset() {
        this.state = STATE_IDLE;
        updateView();
    }

    @Override
    public void showLoadFailed() {
        state = STATE_FAILED;
        // A tap calls the listener directly rather than loadMore, which would refuse because the
        // state is not idle. It then removes itself so a retry fires only once. The state stays
        // failed until reset or refresh is called. With no listener the tap does nothing and the
        // click handler stays.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loadMoreListener != null) {
                    loadMoreListener.onLoadMore();
                    setOnClickListener(null);
                }
            }
        });
        updateView();
    }

    @Override
    public void showNoMore() {
        state = STATE_NO_MORE;
        updateView();
    }

    @Override
    public void loadMore() {
        // Only idle starts a request, so repeated triggers while loading, failed or out of data
        // send no duplicate requests.
        if (isIdle()) {
            state = STATE_LOADING;
            updateView();
            if (loadMoreListener != null) {
                loadMoreListener.onLoadMore();
            }
        }
    }

    @Override
    public void refresh() {
        // Shows loading from any state but does not call the listener. The caller is expected to
        // start the request itself.
        state = STATE_LOADING;
        updateView();
    }

    @Override
    public void setOnLoadMoreListener(LoadMoreListener listener) {
        loadMoreListener = listener;
    }
}
