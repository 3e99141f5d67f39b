/*
 * Shows the lyric text for the ring the player reports, and loads it only once the fragment has
 * loaded, is visible and its panel is expanded. Ring changes land in pendingRing, and each trigger
 * (loadData, onUserVisible, onExpandStateChanged, onRingChanged) promotes it to currentRing and
 * calls loadLyric when its conditions hold. loadLyric answers from lyricCache by rid, or fetches
 * the first "lyriclist" entry asynchronously. showLyric and showLyricFailed touch the views only
 * while the ring they were given is still currentRing, so late replies for an older ring are
 * dropped. The two buttons pass a CommentData to the lyric and upload screens through the app
 * object.
 */
package com.soldaren.ui.player;

import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.v4.widget.NestedScrollView;
import android.view.View;
import android.widget.TextView;

import com.soldaren.base.bean.CommentData;
import com.soldaren.base.bean.ListContent;
import com.soldaren.base.bean.RingData;
import com.soldaren.ringtone.R;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.ui.user.LyricActivity;
import com.soldaren.ui.user.LyricUploadActivity;
import com.soldaren.util.UserDataParser;
import com.soldaren.util.HttpUtils;
import com.soldaren.ringtone.kernel.Logger;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.Map;

public class LyricFragment extends NestedFragment {
	/**
	 * Latest ring reported by the player and waiting to be shown; it is compared by reference with
	 * currentRing to decide whether a load is still owed.
	 */
	private RingData pendingRing;
	/**
	 * Lyric per rid. A stored null means the server returned no lyric, and because loadLyric
	 * checks containsKey, that rid is not fetched again.
	 */
	private Map<String, CommentData> lyricCache = new HashMap<>();
	/**
	 * Ring whose lyric is loading or shown; async results are applied only while it is the same
	 * object they were requested for.
	 */
	private RingData currentRing;
	private TextView lyricText;
	private View loadingView;
	private View uploadLyricView;
	private View moreLyricView;
	
	public LyricFragment() {
	}
	
	private void showLoadingState() {
		// isPrepared is inherited; before initViews runs, the view fields are still null.
		if (isPrepared) {
			loadingView.setVisibility(View.VISIBLE);
			lyricText.setVisibility(View.GONE);
			uploadLyricView.setVisibility(View.GONE);
			moreLyricView.setVisibility(View.GONE);
		}
	}
	
	private void openMoreLyric(View v) {
		if (currentRing != null) {
			// Only a ring whose lookup produced a lyric opens the full page; a cached null or an
			// unfinished request does nothing.
			CommentData data = lyricCache.get(currentRing.rid);
			if (data != null) {
				RingDDApp.getInstance().setData("upload_lyric_commentdata", data);
				Intent intent = new Intent(getContext(), LyricActivity.class);
				startActivity(intent);
			}
		}
	}
	
	private void openLyricUpload(View v) {
		if (currentRing != null) {
			// The upload page reads the ring from the app object, under the key openMoreLyric uses.
			CommentData data = new CommentData();
			data.rid = currentRing.rid;
			RingDDApp.getInstance().setData("upload_lyric_commentdata", data);
			Intent intent = new Intent(getContext(), LyricUploadActivity.class);
			intent.putExtra("extra_rid", currentRing.rid);
			startActivity(intent);
		}
	}
	
	@Override
	protected void loadData() {
		super.loadData();
		// Unlike the other triggers, this one does not check isVisible.
		if (pendingRing != null && pendingRing != currentRing && expanded) {
			currentRing = pendingRing;
			loadLyric(currentRing);
		}
	}
	
	private void loadLyric(RingData ring) {
		Logger.debug(tag, "loadRingLyric: ");
		if (ring != null && ring.rid != null) {
			// The query asks for page 0 with one item, so only the first lyric entry is ever
			// fetched.
			String params = "&page=0&pagesize=1&rid=" + currentRing.rid;
			//从缓存中读歌词
			if (lyricCache.containsKey(ring.rid)) {
				CommentData commentData = lyricCache.get(ring.rid);
				showLyric(commentData, ring);
			} else {//从网络上读歌词
				showLoadingState();
				HttpUtils.requestAsync("lyriclist", params, new HttpUtils.HttpCallback() {
					
					@Override
					public void onSuccess(String data) {
						Logger.debug(tag, "onSuccess: " + data );
						ListContent content = UserDataParser.parseCommentList(new ByteArrayInputStream(data.getBytes()), true, true);
						// A null parse result or an empty list is cached as null, which showLyric
						// turns into the failure layout.
						if (content != null && content.data != null && !content.data.isEmpty()) {
							lyricCache.put(ring.rid, (CommentData) content.data.get(0));
							showLyric((CommentData) content.data.get(0), ring);
						} else {
							lyricCache.put(ring.rid, null);
							showLyric(null, ring);
						}
					}
					
					@Override
					public void onFailure(String code, String msg) {
						// Failures are not cached, so the next load of this ring sends the request
						// again.
						showLyricFailed(ring);
					}
				});
			}
			
			
		}
	}
	
	private void showLyricFailed(RingData ring) {
		// Reference comparison: a reply for a ring the user has already left leaves the views
		// alone.
		if (currentRing == ring) {
			loadingView.setVisibility(View.GONE);
			lyricText.setVisibility(View.GONE);
			
			// The upload button stays visible so that a missing lyric can be supplied.
			uploadLyricView.setVisibility(View.VISIBLE);
			moreLyricView.setVisibility(View.GONE);
		}
	}
	
	private void showLyric(@Nullable CommentData commentData, RingData ring) {
		if (commentData != null && this.currentRing == ring) {
			loadingView.setVisibility(View.GONE);
			lyricText.setText(commentData.comment);
			lyricText.setVisibility(View.VISIBLE);
			
			uploadLyricView.setVisibility(View.VISIBLE);
			moreLyricView.setVisibility(View.VISIBLE);
		} else {
			showLyricFailed(ring);
		}
	}
	
	@Override
	protected void onUserVisible() {
		super.onUserVisible();
		if (hasLoadedOnce && expanded && isVisible) {
			if(pendingRing != null && pendingRing != currentRing){
				currentRing = pendingRing;
				loadLyric(currentRing);
			}
		}
	}
	
	@Override
	protected void initViews() {
		NestedScrollView nestedScrollView = (NestedScrollView) findView(R.id.nestedScrollView);
		bindScrollView(nestedScrollView);
		lyricText = (TextView) findView(R.id.lyricTv);
		loadingView = findView(R.id.loadingView);
		uploadLyricView = findView(R.id.uploadLyric);
		moreLyricView = findView(R.id.moreLyric);
		moreLyricView.setOnClickListener(this::openMoreLyric);
		uploadLyricView.setOnClickListener(this::openLyricUpload);
	}
	
	@Override
	public void onRingChanged(RingData data) {
		super.onRingChanged(data);
		// Same rid as the ring already shown. If pendingRing points elsewhere, it is reset to
		// currentRing and the lyric is reloaded, which hits the cache once the earlier request has
		// succeeded. The loading state is skipped so the current text stays on screen.
		if(data != null && data.rid != null && currentRing != null && data.rid.equals(currentRing.rid)){
			if (pendingRing != currentRing) {
				pendingRing = currentRing;
				loadLyric(currentRing);
			}
			return;
		}
		// A new ring clears the old lyric at once, even when loading has to wait for the panel to
		// expand.
		showLoadingState();
		pendingRing = data;
		if(isVisible && hasLoadedOnce && expanded){
			currentRing = pendingRing;
			loadLyric(currentRing);
		}
	}
	
	@Override
	public void onExpandStateChanged(boolean expanded) {
		super.onExpandStateChanged(expanded);
		if(hasLoadedOnce && expanded && isVisible) {
			if (pendingRing != null && pendingRing != currentRing) {
				currentRing = pendingRing;
				loadLyric(currentRing);
			}
		}
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.fragment_duo_player_lyric;
	}
}
