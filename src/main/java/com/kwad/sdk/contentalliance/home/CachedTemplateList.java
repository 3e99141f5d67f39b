/*
 * Serves a template list only from the shared TemplateCache and never from the network.
 * requestPage runs synchronously. It tells every listener that loading has started. It then either
 * moves the cached templates into its own list and reports success, or reports a no-data error
 * when the cache has expired or is empty. The cache is emptied after each successful hand-over, so
 * a second request in the same cache lifetime gets no data.
 */
package com.kwad.sdk.contentalliance.home;

import com.kwad.sdk.core.network.NetError;
import com.kwad.sdk.core.report.ReportManager;
import com.kwad.sdk.core.response.model.AdTemplate;
import com.kwad.sdk.internal.api.SceneImpl;

import java.util.ArrayList;
import java.util.List;

public class CachedTemplateList implements TemplateListSource {
	private boolean loading = false;
	private SceneImpl scene;
	private List<AdTemplate> templates = new ArrayList<>();
	private List<TemplateListListener> listeners;

	public CachedTemplateList(SceneImpl scene) {
		this.scene = scene;
		listeners = new ArrayList<>();
	}

	private void dispatchError(final int errorCode, final String errorMsg) {
		for (TemplateListListener listener : listeners) {
			listener.onError(errorCode, errorMsg);
		}
	}

	private void dispatchSuccess(final boolean isLoadMore,
		final int moreStatus) {
		for (TemplateListListener listener : listeners) {
			listener.onSuccess(isLoadMore, moreStatus);
		}
	}

	private void dispatchStart(final boolean isLoadMore, final boolean isFirst,
		final int position) {
		for (TemplateListListener listener : listeners) {
			listener.onStart(isLoadMore, isFirst, position);
		}
	}

	@Override
	public List<AdTemplate> getTemplates() {
		return templates;
	}

	@Override
	public void addListener(TemplateListListener listener) {
		listeners.add(listener);
	}

	@Override
	public void removeListener(TemplateListListener listener) {
		listeners.remove(listener);
	}

	@Override
	public boolean requestPage(final boolean isLoadMore, final boolean isFirst,
		int position) {
		// The whole request finishes before returning, so this flag only blocks re-entrant calls,
		// such as a listener asking for a page during a dispatch.
		if (loading) {
			return false;
		}
		loading = true;

		// Listeners always receive position 0, whatever position the caller passes.
		dispatchStart(isLoadMore, isFirst, 0);

		if (TemplateCache.isCacheValid()) {
			templates.clear();
			ReportManager.onListReset();
			// The copy must come before clearCache, because getCache returns the cache's own list
			// and clearing it first would leave nothing to copy.
			templates.addAll(TemplateCache.getCache());
			TemplateCache.clearCache();

			dispatchSuccess(isLoadMore, 0);
		} else {
			NetError error = NetError.NO_DATA;
			dispatchError(error.code, error.msg);
		}
		loading = false;
		return false;
	}

	@Override
	public void release() {
	}

	@Override
	public void setRefreshing(boolean refreshing) {
	}

	@Override
	public void setCursor(String cursor) {
	}
}
