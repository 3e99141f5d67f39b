/*
 * Shows the playing ring's cover, display name and a scrolling comment strip, and lets the owner
 * of a ring open a cover editor. A ring arrives from the player service in onViewCreated and later
 * through onRingChanged. bindRing resets the view state, picks a cover URL and asks CoverPresenter
 * for comments, which come back through onCommentsUpdate or onFail. The comment switch sets the
 * presenter's enabled flag, and tapping the cover shows or hides that switch. Before the editor
 * opens, the edited ring is kept in pendingEditRing so that onActivityResult can write the new
 * cover URL back and refresh the view if that ring is still shown.
 */
package com.soldaren.ui.player;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import com.melnodex.duonewslib.base.BaseFragment;
import com.melnodex.duonewslib.image.ImageLoader;
import com.soldaren.base.bean.RingData;
import com.soldaren.player.PlayerService;
import com.soldaren.ringtone.R;
import com.soldaren.util.CloudStorageUtils;
import com.soldaren.util.CommonUtils;
import com.soldaren.util.FileUtils;
import com.soldaren.util.PlayerManager;
import com.soldaren.util.StringUtils;
import com.soldaren.util.widget.MarqueeView;
import com.soldaren.util.DeviceUtils;
import com.soldaren.ringtone.kernel.Logger;
import com.soldaren.core.data.DataManager;

import java.util.List;

public class PlayerCoverFragment extends BaseFragment implements PlayerContract.PlayModeListener, CoverPresenter.CoverListener {
	/**
	 * Request code that onActivityResult matches to pick out the cover editor's result.
	 */
	private static final int REQUEST_EDIT_COVER = 15;
	private Space controllerSpace;
	private ImageView ringCoverView;
	private TextView ringNameView;
	private MarqueeView floatCommentView;
	private LinearLayout coverContainer;
	private View floatCommentContainer;
	private CheckBox floatCommentSwitch;
	private CoverPresenter coverPresenter;
	private View fixRingCoverView;
	/**
	 * True only when the logged-in uid equals the ring's uid; bindRing recomputes it, and it
	 * decides both the cover URL source and whether the edit button shows.
	 */
	private boolean isOwnRing;
	private int statusBarHeight;
	private RingData currentRing;
	/**
	 * The ring handed to the editor; on return it is compared by reference with currentRing, so a
	 * result for a ring no longer shown updates only that object and not the view.
	 */
	private RingData pendingEditRing;
	/**
	 * Set in onDestroyView and cleared in onViewCreated so onRingChanged never binds into a
	 * destroyed view.
	 */
	private boolean viewDestroyed;

	/**
	 * Replaces the top margin with the status bar height; the cast assumes the parent gives margin
	 * layout params.
	 */
	private void applyTopMargin(View view) {
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
		params.topMargin = statusBarHeight;
		view.setLayoutParams(params);
	}

	private PlayerService getPlayerService() {
		return PlayerManager.getInstance().getService();
	}

	/**
	 * Only VISIBLE turns to GONE; GONE or INVISIBLE both become VISIBLE.
	 */
	private void toggleCommentView(View view) {
		if (floatCommentSwitch.getVisibility() == View.VISIBLE) {
			floatCommentSwitch.setVisibility(View.GONE);
		} else {
			floatCommentSwitch.setVisibility(View.VISIBLE);
		}
	}

	private void openCoverEdit(View view) {
		RingData ring = currentRing;
		if (ring == null) {
			return;
		}
		pendingEditRing = ring;
		RingCoverEditActivity.startFromFragment(this, ring.rid, ring.name, ring.ringCover, REQUEST_EDIT_COVER);
	}

	/**
	 * When turned on, comments load for the ring the service is playing now, which can differ from
	 * currentRing; when turned off, the strip hides at once instead of waiting for the presenter.
	 */
	private void onCommentSwitchChanged(CompoundButton buttonView, boolean isChecked) {
		if (coverPresenter != null) {
			coverPresenter.setCommentEnabled(isChecked);
		}
		if (isChecked) {
			PlayerService service = getPlayerService();
			if (service != null) {
				RingData ring = service.getCurrentRing();
				if (ring != null && coverPresenter != null) {
					coverPresenter.loadComments(ring);
				}
			}
		} else {
			floatCommentView.setVisibility(View.INVISIBLE);
		}
	}

	private void updatePresenterRing(RingData ring) {
		if (coverPresenter != null) {
			coverPresenter.loadComments(ring);
		}
	}

	/**
	 * Non-owners get GONE whatever is asked, so callers may pass VISIBLE freely.
	 */
	private void setFixCoverVisibility(int visibility) {
		if (fixRingCoverView == null) {
			return;
		}
		if (!isOwnRing) {
			fixRingCoverView.setVisibility(View.GONE);
		} else {
			fixRingCoverView.setVisibility(visibility);
		}
	}

	private void bindListeners() {
		ringCoverView.setOnClickListener(v -> toggleCommentView(v));
		fixRingCoverView.setOnClickListener(v -> openCoverEdit(v));
		floatCommentSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onCommentSwitchChanged(buttonView, isChecked));
	}

	/**
	 * The resets come first so nothing from the previous ring survives; with a null ring only they
	 * and hiding the edit button run, and the old name and cover stay on screen.
	 */
	private void bindRing(RingData ring) {
		currentRing = ring;
		isOwnRing = false;
		coverContainer.setVisibility(View.VISIBLE);
		floatCommentView.setVisibility(View.INVISIBLE);
		floatCommentSwitch.setVisibility(View.GONE);
		if (ring != null) {
			ringNameView.setText(CommonUtils.getDisplayName(ring));
			Logger.debug(tag, "onPlayerRingChange: " + ring.duration);
			String uid = DataManager.getInstance().getUid();
			isOwnRing = !StringUtils.isEmpty(uid) && uid.equals(ring.uid);
			// Owners see ring.ringCover, which onActivityResult updates after an edit; others get
			// the URL DeviceUtils derives from the ring.
			String coverUrl = isOwnRing ? ring.ringCover : DeviceUtils.getCoverUrl(ring);
			if (TextUtils.isEmpty(coverUrl)) {
				ringCoverView.setImageResource(R.drawable.ic_duo_player_default_cover);
			} else {
				ImageLoader.loadRoundImage(getContext(), coverUrl, R.drawable.ic_duo_player_default_cover, ringCoverView, CommonUtils.dp2px(5.0F));
			}
			// Every bound ring fades in from fully transparent over 500 ms.
			ringCoverView.setAlpha(0f);
			ringCoverView.animate().alpha(1f).setDuration(500L).start();
			updatePresenterRing(ring);
		}
		setFixCoverVisibility(isOwnRing ? View.VISIBLE : View.GONE);
	}

	@Override
	protected int getLayoutId() {
		// Measured while supplying the layout so the value is ready when initViews applies the top
		// margin.
		statusBarHeight = DeviceUtils.getStatusBarHeight(getContext());
		return R.layout.fragment_player_cover;
	}

	@Override
	public void onCommentsUpdate(@NonNull String rid, List<String> comments) {
		PlayerService service = getPlayerService();
		// 通知哪首歌曲正在播放，如果正在播放的歌曲就是当前显示的歌曲，则显示评论，否则隐藏评论
		if (comments != null && !comments.isEmpty() && service != null && service.getCurrentRing() != null && rid.equals(service.getCurrentRing().rid)) {
			floatCommentView.setVisibility(View.VISIBLE);
			floatCommentView.setContent(comments);
		} else {
			floatCommentView.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	protected void loadData() {

	}
	/*
		请调用该函数获取开关状态
	 */
	boolean isCommentEnabled() {
		// False until onViewCreated has created the presenter.
		return coverPresenter != null && coverPresenter.isCommentEnabled();
	}

	public void setControllerSpaceHeight(int height) {
		// Ignored before the views exist; the height is not stored for later.
		if (isPrepared) {
			ViewGroup.LayoutParams layoutParams = controllerSpace.getLayoutParams();
			layoutParams.height = height;
			controllerSpace.setLayoutParams(layoutParams);
		}
	}

	@Override
	protected void initViews() {
		ringCoverView = (ImageView) findView(R.id.ringCover);
		fixRingCoverView = findView(R.id.fixRingCover);
		coverContainer = (LinearLayout) findView(R.id.coverContain);
		ringNameView = (TextView) findView(R.id.ringName);
		floatCommentView = (MarqueeView) findView(R.id.floatComment);
		floatCommentSwitch = (CheckBox) findView(R.id.floatCommentSwitch);
		floatCommentContainer = findView(R.id.floatCommentContainer);
		controllerSpace = (Space) findView(R.id.controllerSpace);
		// The top margin is applied only on versions newer than KitKat.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
			applyTopMargin(coverContainer);
		}
		bindListeners();
	}

	@Override
	public void onRingChanged(RingData ring) {
		if (isPrepared && !viewDestroyed) {
			bindRing(ring);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Other request codes, cancelled edits and results with no pending ring leave everything
		// unchanged.
		if (requestCode != REQUEST_EDIT_COVER || resultCode != Activity.RESULT_OK || pendingEditRing == null) {
			return;
		}
		String localPath = RingCoverEditActivity.getLocalPathFromResult(pendingEditRing.rid, data);
		// The ring takes the address that the editor's upload gives the picture, as the server lists it.
		String coverUrl = localPath == null ? null : CloudStorageUtils.getUrl(FileUtils.getFileName(localPath),
				CloudStorageUtils.CloudFileType.ringCover);
		// Gets null when the editor returned no local path.
		pendingEditRing.ringCover = coverUrl;
		if (coverUrl != null && currentRing == pendingEditRing) {
			currentRing.ringCover = coverUrl;
			// The view shows the local file rather than the remote URL, so it need not wait for
			// the upload to be served; the activity is then told to refresh its own copy.
			ImageLoader.loadRoundImage(activity, localPath, R.drawable.ic_duo_player_default_cover, ringCoverView, CommonUtils.dp2px(5.0F));
			if (activity instanceof DuoPlayerActivity) {
				((DuoPlayerActivity) activity).refreshCover(currentRing);
			}
		}
	}

	@Override
	public void onDestroyView() {
		// Marked before teardown so a ring change arriving afterwards is ignored; the presenter is
		// detached so it stops calling back.
		viewDestroyed = true;
		super.onDestroyView();
		if (coverPresenter != null) {
			coverPresenter.detach();
		}
	}

	@Override
	public void onFail() {
		floatCommentView.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onPause() {
		super.onPause();
		if (floatCommentView != null) {
			floatCommentView.pause();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Resumes only a strip that onPause actually paused.
		if (floatCommentView != null && floatCommentView.isPaused()) {
			floatCommentView.resume();
		}
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		viewDestroyed = false;
		PlayerService service = PlayerManager.getInstance().getService();
		if (service != null) {
			RingData ring = service.getCurrentRing();
			if (ring != null) {
				bindRing(ring);
			}
		}
		// The presenter is created after bindRing, so that first bind skips loadComments;
		// setChecked below fires onCommentSwitchChanged only when the state changes, which then
		// loads comments if they are enabled.
		coverPresenter = new CoverPresenter();
		coverPresenter.attach(this);
		floatCommentSwitch.setChecked(isCommentEnabled());
	}

}
