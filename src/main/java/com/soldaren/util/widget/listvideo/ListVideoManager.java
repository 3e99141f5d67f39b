/*
 * Keeps one shared ListVideoView and moves it between list containers, tracking which PlayWindow
 * owns it. attachToGroup hands the view to a window and binds a ring. onStart, onStop and
 * onVisibilityChanged record a window's foreground flag, but start or stop the view only for the
 * owning window. onDestroy detaches the view when its owner goes away. canPlay reports whether the
 * owner is in front and accepts a given ring.
 */
package com.soldaren.util.widget.listvideo;

import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.soldaren.base.bean.RingData;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.util.widget.CustomTextureView;
import com.soldaren.ringtone.kernel.Logger;

public class ListVideoManager {
  private static final String LOG_TAG = "ListVideoManager";

  private PlayWindow currentWindow;
  private ListVideoView playerView;
  private ViewGroup.LayoutParams layoutParams;
  private RingData currentRing;

  /**
   * The nested holder class creates the instance on first access, relying on class initialization
   * to run it once.
   */
  public static ListVideoManager getInstance() {
    return InstanceHolder.INSTANCE;
  }

  private ListVideoManager() {
  }

  private static class InstanceHolder {
    private static ListVideoManager INSTANCE = new ListVideoManager();
  }

  /**
   * 将视频播放控件添加到指定容器
   */
  public void attachToGroup(@NonNull ViewGroup playerContainer, @NonNull RingData ring,
      @NonNull PlayWindow playWindow) {
    Logger.log(LOG_TAG, "onVisibilityChanged: window id = " + playWindow);
    this.currentWindow = playWindow;
    if (playerView == null) {
      // Built from the application context because the same view is moved between containers on
      // different screens.
      playerView = new ListVideoView(RingDDApp.getAppContext());
      // -1 by -1 is MATCH_PARENT in both directions.
      layoutParams = new ViewGroup.LayoutParams(-1, -1);
    }
    playerView.setActive(currentWindow.isForeground());
    ViewParent parent = playerView.getParent();
    // If the view is already in this container, only the texture is re-attached and rebinding is
    // skipped.
    if (parent == playerContainer) {
      playerView.refreshTextureView();
      return;
    }
    // removeAllViews empties the old container entirely, not only the player, before the view
    // moves here.
    if (parent instanceof ViewGroup) {
      ((ViewGroup) parent).removeAllViews();
    }
    playerContainer.addView(playerView, layoutParams);
    // Rebinds when there is no ring yet or the rid changed. If the current rid is null, no rebind
    // happens and the old cover stays, even for a new ring.
    if (currentRing == null || (currentRing.rid != null && !currentRing.rid.equals(ring.rid))) {
      currentRing = ring;
      playerView.bind(currentRing);
    }
  }

  /**
   * Changes the owner without moving the view, so later start and stop calls follow this window.
   */
  public void attachPlayWindow(PlayWindow window) {
    Logger.log(LOG_TAG, "attachPlayWindow: " + window);
    currentWindow = window;
  }

  public CustomTextureView getTextureView() {
    return playerView != null ? playerView.getTextureView() : null;
  }

  public void getVisibleRect(Rect rect) {
    if (playerView != null) {
      playerView.getGlobalVisibleRect(rect);
    }
  }

  public boolean canPlay(@NonNull RingData ringData) {
    /**
     * 返回是否应该播放视频：
     * 播放视频的 Window 在前台，且 Window 接受该视频。
     */
    if (currentWindow == null) {
      return false;
    }
    if (!currentWindow.isForeground()) {
      return false;
    }
    if (!currentWindow.acceptsRing(ringData)) {
      return false;
    }
    return true;
  }

  public void onDestroy(PlayWindow playWindow) {
    Logger.log(LOG_TAG, "onDestroy: current window id = " + currentWindow +
        " , window id = " + playWindow);
    if (playerView == null) {
      return;
    }
    if (playerView.getParent() == null) {
      return;
    }
    // Only the owning window can detach the view. A destroyed window that no longer owns it cannot
    // remove the view another window is using.
    if (playWindow != currentWindow) {
      return;
    }
    currentWindow = null;
    playerView.onStop();
    ViewParent parent = playerView.getParent();
    if (parent instanceof ViewGroup) {
      ((ViewGroup) parent).removeView(playerView);
    }
    Logger.log(LOG_TAG, "onDestroy: " + playerView.getParent());
  }

  public void onStart(PlayWindow window) {
    // The flag is set before the guards, so every window records its state even when no player
    // exists.
    window.setForeground(true);
    Logger.log(LOG_TAG, "onStart: current window = " + currentWindow +
        " , window = " + window);
    if (playerView == null) {
      return;
    }
    if (playerView.getParent() == null) {
      return;
    }
    if (window != currentWindow) {
      return;
    }
    Logger.log(LOG_TAG, "onStart: started");
    playerView.onStart();
  }

  public void onStop(PlayWindow window) {
    window.setForeground(false);
    Logger.log(LOG_TAG, "onStop: ");
    if (playerView == null) {
      return;
    }
    if (playerView.getParent() == null) {
      return;
    }
    if (window != currentWindow) {
      return;
    }
    Logger.log(LOG_TAG, "onStop: stopped");
    playerView.onStop();
  }

  public void onVisibilityChanged(boolean show, PlayWindow window) {
    Logger.log(LOG_TAG, "onVisibilityChanged: visible = "
        + show + " current window = " + window + " , window id = " + window);

    if (show) {
      onStart(window);
    } else {
      onStop(window);
    }
  }
}
