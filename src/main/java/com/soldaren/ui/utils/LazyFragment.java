/*
 * Base for pager fragments that load lazily: setUserVisibleHint records visibility in
 * visibleToUser, calling loadData when shown and onInvisible when hidden.
 */
package com.soldaren.ui.utils;

import android.support.v4.app.Fragment;

/**
 * 实现 fragment pager 的 lazy load
 */
public abstract class LazyFragment extends Fragment{

	protected boolean visibleToUser;
	protected boolean skipLoad;

	public void setSkipLoad(boolean skip) {
		skipLoad = skip;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (getUserVisibleHint() && !skipLoad) {
			visibleToUser = true;
			lazyLoad();
		} else {
			visibleToUser = false;
			onInvisible();
		}
		// skipLoad suppresses only one load: the first visible hint clears it, so the next visible
		// hint loads.
		if (isVisibleToUser) {
			skipLoad = false;
		}
	}

	protected void lazyLoad() {
		loadData();
	}

	protected void onInvisible() {
		// 不可见时候的一些处理。
	}

	protected abstract void loadData();
}
