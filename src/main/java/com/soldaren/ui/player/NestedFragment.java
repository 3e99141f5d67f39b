/*
 * Base for the player's pages. While its view exists, it joins the DuoPlayerActivity controller's
 * playlist, ring and play-mode listener lists. It records whether the enclosing panel is expanded
 * and reports when its bound scrolling view reaches or leaves the top. The listener methods are
 * empty hooks that subclasses override after calling super, so expanded is updated before they
 * read it.
 */
package com.soldaren.ui.player;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.melnodex.duonewslib.base.BaseFragment;
import com.soldaren.base.bean.DDList;
import com.soldaren.base.bean.RingData;
import com.soldaren.ringtone.kernel.Logger;

public abstract class NestedFragment extends BaseFragment
		implements PlayerContract.PlaylistListener, PlayerContract.PlayModeListener,
		PlayerContract.RingChangeListener,NestedLinearLayout.ExpandStateListener {
	/**
	 * Starts true because a freshly bound view sits at its top; listeners hear only transitions,
	 * never repeats of the same state.
	 */
	private boolean atTop = true;
	private ScrollTopListener scrollTopListener;
	
	protected boolean expanded;
	
	public NestedFragment() {
	}
	
	public boolean isPageVisible(){
		return isVisible;
	}
	
	public boolean isAtTop() {
		return atTop;
	}
	
	/**
	 * Returns this so the call can be chained.
	 */
	public NestedFragment setScrollTopListener(ScrollTopListener scrollTopListener) {
		this.scrollTopListener = scrollTopListener;
		return this;
	}
	
	/**
	 * Only RecyclerView and NestedScrollView are tracked; for any other view nothing is bound and
	 * atTop stays true.
	 */
	protected void bindScrollView(View v) {
		if (v instanceof RecyclerView) {
			bindRecyclerView((RecyclerView) v);
		} else if (v instanceof NestedScrollView) {
			bindNestedScrollView((NestedScrollView) v);
		}
	}
	
	private void onNestedScrollChanged(NestedScrollView v, NestedScrollView view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
		// Position is judged from the bound view's scrollY alone; zero or below counts as the top.
		if (v.getScrollY() <= 0) {//到顶部
			if (!atTop) {
				atTop = true;
				if (scrollTopListener != null) {
					scrollTopListener.onScrollTopChanged(this, atTop);
				}
			}
		} else {//不在顶部
			if (atTop) {
				atTop = false;
				if (scrollTopListener != null) {
					scrollTopListener.onScrollTopChanged(this, atTop);
				}
			}
		}
	}
	
	private void bindNestedScrollView(NestedScrollView v) {
		v.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) (v1, scrollX, scrollY, oldScrollX, oldScrollY) ->
				onNestedScrollChanged(v, v1, scrollX, scrollY, oldScrollX, oldScrollY));
	}
	
	private void bindRecyclerView(RecyclerView rv) {
		rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				// The total scrolled distance decides, not dy. For example, scrolling back until
				// the offset is 0 reports the top once.
				int scrollOffset = recyclerView.computeVerticalScrollOffset();
				if (scrollOffset <= 0) {//到顶部
					if (!atTop) {
						atTop = true;
						if (scrollTopListener != null) {
							scrollTopListener.onScrollTopChanged(NestedFragment.this, atTop);
						}
					}
				} else {//不在顶部
					if (atTop) {
						atTop = false;
						if (scrollTopListener != null) {
							scrollTopListener.onScrollTopChanged(NestedFragment.this, atTop);
						}
					}
				}
			}
		});
	}
	
	/**
	 * Empty, so subclasses that need no lazy loading inherit a no-op.
	 */
	@Override
	protected void loadData(){
	}
	
	@Override
	public void onDestroyView() {
		FragmentActivity act = getActivity();
		if (act instanceof DuoPlayerActivity) {
			PlayerContract controller = ((DuoPlayerActivity) act).getController();
			if (controller != null) {
				// Removed before super.onDestroyView, so the controller stops calling into a
				// fragment whose views are going away.
				controller.removePlaylistListener(this);
				controller.removeRingChangeListener(this);
				controller.removePlayModeListener(this);
			}
		}
		super.onDestroyView();
	}
	
	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		FragmentActivity act = getActivity();
		if (act instanceof DuoPlayerActivity) {
			PlayerContract controller = ((DuoPlayerActivity) act).getController();
			if (controller != null) {
				// Registering here ties the subscription to the view's lifetime and matches the
				// removal in onDestroyView. Nothing registers unless the host is a
				// DuoPlayerActivity with a non-null controller.
				controller.addPlaylistListener(this);
				controller.addRingChangeListener(this);
				controller.addPlayModeListener(this);
			}
		}
	}
	
	@Override
	public void onExpandStateChanged(boolean expanded) {
		// Subclasses read this after calling super, so it must be set before their own logic runs.
		this.expanded = expanded;
		Logger.debug(tag, "onExpanded: " + expanded);
	}
	
	@Override
	public void onPlayModeChanged(int mode) {
		
	}
	
	@Override
	public void onListChanged(DDList list) {
		
	}
	
	@Override
	public void onRingChanged(RingData data) {
	
	}
	
	public interface ScrollTopListener{
		void onScrollTopChanged(NestedFragment fragment, boolean top);
	}
}
