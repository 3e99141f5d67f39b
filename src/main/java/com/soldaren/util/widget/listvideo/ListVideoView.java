/*
 * A frame view that shows a ring's cover image above a container holding the shared texture view.
 * Construction inflates the layout and creates the texture. It also registers the texture, and
 * this view as rendering-start listener, with the PlayerManager singleton. The texture is attached
 * only while the view is visible and active: on window attach, onStart or a refresh. onStop and
 * window detach remove it. The first rendered frame hides the cover.
 */
package com.soldaren.util.widget.listvideo;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.aliyun.player.IPlayer;
import com.melnodex.duonewslib.image.ImageLoader;
import com.soldaren.base.bean.RingData;
import com.soldaren.util.PlayerManager;
import com.soldaren.ringtone.R;
import com.soldaren.util.widget.CustomTextureView;
import com.soldaren.ringtone.kernel.Logger;

class ListVideoView extends FrameLayout implements IPlayer.OnRenderingStartListener{
  private static final String LOG_TAG = "ListVideoView";

  private VideoCoverImageView coverImage;
  private FrameLayout videoContainer;
  private CustomTextureView textureView;
  /**
   * Starts true. setActive only stores the flag, while onStart and onStop also attach or detach
   * the texture.
   */
  private boolean active;
  private LayoutParams textureLayoutParams;

  ListVideoView(@NonNull Context context) {
    super(context);
    initViews(context);
    initTextureView(context);
    setBackgroundColor(0xff000000);
    active = true;
  }

  private void attachTextureView() {
    if (videoContainer == null) {
      return;
    }
    if (getVisibility() != VISIBLE) {
      return;
    }
    if (!active) {
      return;
    }
    // The parent check prevents adding the texture view a second time, which Android rejects for a
    // child that already has a parent.
    if (textureView.getParent() == null) {
      Logger.log(LOG_TAG, "attachTextureView: ");
      videoContainer.addView(textureView, textureLayoutParams);
    }
  }

  private void detachTextureView() {
    if (videoContainer == null) {
      return;
    }
    Logger.log(LOG_TAG, "detachTextureView: ");
    videoContainer.removeView(textureView);
  }

  private void initTextureView(@NonNull Context context) {
    textureView = new CustomTextureView(context);
    textureLayoutParams = new LayoutParams(-1, -1);
    textureLayoutParams.gravity = Gravity.CENTER;
    PlayerManager.getInstance().setTextureView(textureView);
    PlayerManager.getInstance().setRenderingStartListener(this);
  }

  private void initViews(@NonNull Context context) {
    LayoutInflater.from(context).inflate(R.layout.layout_list_video_view, this);
    coverImage = (VideoCoverImageView) findViewById(R.id.coverImage);
    videoContainer = (FrameLayout) findViewById(R.id.videoContain);
  }

  CustomTextureView getTextureView() {
    return textureView;
  }

  void onStart() {
    Logger.log(LOG_TAG, "onStart: ");
    active = true;
    attachTextureView();
  }

  void onStop() {
    Logger.log(LOG_TAG, "onStop: ");
    active = false;
    detachTextureView();
  }

  void bind(@NonNull RingData ringData) {
    coverImage.setAspect(ringData.aspect);
    textureView.setAspect(ringData.aspect);
    // The cover is shown again on every bind and is hidden only when rendering starts.
    coverImage.setVisibility(VISIBLE);

    Logger.log(LOG_TAG, "reset: " + ringData.getVideoCoverUrl());
    ImageLoader.load(getContext(), ringData.getVideoCoverUrl(), coverImage, R.color.bkg_black);
  }

  void setActive(boolean active) {
    this.active = active;
  }

  void refreshTextureView() {
    this.attachTextureView();
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    attachTextureView();
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    detachTextureView();
  }

  @Override
  public void onRenderingStart() {
    if (coverImage != null){
      coverImage.setVisibility(GONE);
    }
  }
}
