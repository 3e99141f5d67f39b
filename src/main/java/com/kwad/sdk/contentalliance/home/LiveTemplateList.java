/*
 * Supplies the home feed's template list. It prefers the shared TemplateCache and otherwise pages
 * live info from the network when built with fromNetwork. requestPage tells listeners about the
 * start right away but finishes on the main thread. Every list change, result callback and reset
 * of the loading flag is posted through mainHandler. So requestPage always returns false, and
 * loading stays true until that posted work runs. pageCursor carries paging state between requests
 * and comes from the cached list's last item or from each network response. release drops the
 * listeners, the pending posts and any running request.
 */
package com.kwad.sdk.contentalliance.home;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.kwad.sdk.core.network.BaseRequest;
import com.kwad.sdk.core.network.NetError;
import com.kwad.sdk.core.network.NetworkTask;
import com.kwad.sdk.core.network.RequestListener;
import com.kwad.sdk.core.report.ReportManager;
import com.kwad.sdk.core.response.model.AdTemplate;
import com.kwad.sdk.internal.api.SceneImpl;
import com.kwad.sdk.live.mode.LiveInfoHelper;
import com.kwad.sdk.live.mode.LiveInfoResultData;
import com.kwad.sdk.live.request.LiveInfoRequest;
import com.kwad.sdk.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveTemplateList implements TemplateListSource {
	/**
	 * 用于获取下页的参数
	 */
	String pageCursor;
	SceneImpl scene;
	List<AdTemplate> templates = new ArrayList<>();
	boolean loading = false;
	/**
	 * Tied to the main looper, so list updates and result callbacks from requestPage run on the
	 * main thread, whatever thread the request callbacks arrive on.
	 */
	Handler mainHandler = new Handler(Looper.getMainLooper());
	private NetworkTask<BaseRequest, LiveInfoResultData> liveInfoRequest;
	private boolean fromNetwork;
	private List<TemplateListListener> listeners;

	public LiveTemplateList(SceneImpl scene, boolean fromNetwork) {
		this.scene = scene;
		this.fromNetwork = fromNetwork;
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
		// A second call while a page is still pending returns false and notifies no one.
		if (loading) {
			return false;
		}
		loading = true;

		// Listeners always receive position 0, whatever position the caller passes.
		dispatchStart(isLoadMore, isFirst, 0);

		if (TemplateCache.isCacheValid()) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					templates.clear();
					ReportManager.onListReset();
					templates.addAll(TemplateCache.getCache());
					if (!templates.isEmpty()) {
						AdTemplate template = templates.get(templates.size() - 1);
						// The next-page cursor is taken from the last cached template's live info,
						// so a later network load continues after the cached items.
						pageCursor = template.mLiveInfo.pcursor;
					}
					// The copy must come before this clear, because getCache returns the cache's
					// own list.
					TemplateCache.clearCache();

					dispatchSuccess(isLoadMore, 0);
					loading = false;
				}
			});
			return false;
		}
		if (fromNetwork) {
			// 如果服务器返回cursor是no_more，直接返回无更多数据
			if (!hasMore()) {
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						NetError error = NetError.NO_DATA;
						dispatchError(error.code, error.msg);
						loading = false;
					}
				});
				return false;
			}
			liveInfoRequest = new NetworkTask<BaseRequest, LiveInfoResultData>() {
				@Override
				protected boolean enableCache() {
					return false;
				}

				@NonNull
				@Override
				protected BaseRequest createRequest() {
					BaseRequest result;
					// A null or empty cursor uses the no-argument request; otherwise the stored
					// cursor is passed along.
					if (StringUtil.isEmpty(pageCursor)) {
						result = new LiveInfoRequest();
					} else {
						result = new LiveInfoRequest(pageCursor);
					}
					return result;
				}

				@NonNull
				@Override
				protected LiveInfoResultData parseData(String pResponseString)
					throws JSONException {
					return parseResultData(pResponseString);
				}

				@NonNull
				protected LiveInfoResultData parseResultData(String pJson)
					throws JSONException {
					LiveInfoResultData resultData = new LiveInfoResultData();
					resultData.parseJson(new JSONObject(pJson));
					return resultData;
				}
			};

			liveInfoRequest.request(new RequestListener<BaseRequest, LiveInfoResultData>() {
				@Override
				public void onError(@NonNull BaseRequest request, int errorCode, String pMsg) {
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							dispatchError(errorCode, pMsg);
							loading = false;
						}
					});
				}

				@Override
				public void onSuccess(@NonNull BaseRequest request,
								@NonNull final LiveInfoResultData resultData) {
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							// With isLoadMore the new page is appended; otherwise it replaces
							// the list. onListReset fires only when the list starts out empty.
							if (!isLoadMore) {
								templates.clear();
							}
							if (templates.isEmpty()) {
								ReportManager.onListReset();
							}
							// The cursor is stored even when it is "no_more", so the next
							// requestPage reports no data without making a request.
							pageCursor = resultData.pcursor;
							templates.addAll(
											LiveInfoHelper.toAdTemplates(resultData, scene));

							dispatchSuccess(isLoadMore, 0);
							loading = false;
						}
					});
				}
			});
		} else {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					NetError error = NetError.NO_DATA;
					dispatchError(error.code, error.msg);
					loading = false;
				}
			});
		}
		return false;
	}

	@Override
	public void release() {
		listeners.clear();
		// A null token removes every pending post, so queued dispatches and loading resets never
		// run after release.
		mainHandler.removeCallbacksAndMessages(null);
		if (liveInfoRequest != null) {
			liveInfoRequest.cancel();
		}
	}

	/**
	 * 是否有更多可以加载的数据
	 *
	 * @return 是否还有更多可以加载的数据
	 */
	protected boolean hasMore() {
		// Example: "no_more" gives false; null or any other cursor gives true.
		return !"no_more".equals(pageCursor);
	}

	@Override
	public void setCursor(String cursor) {
		// no used
	}

	@Override
	public void setRefreshing(boolean refreshing) {
		// no used
	}
}
