/*
 * Holds the state that the home screen's presenters share. This covers the fragment, the pager and
 * its current index, the paging cursor, the template source, the channel and trend listeners and
 * views, the trends and current trend, and the scene. release only releases the controller, if one
 * is set. The lists and other references are left as they are.
 */
package com.kwad.sdk.contentalliance.home;

import com.kwad.sdk.api.core.fragment.KsFragment;
import com.kwad.sdk.contentalliance.detail.helper.DetailHelper;
import com.kwad.sdk.contentalliance.home.channel.ChannelPresenter;
import com.kwad.sdk.contentalliance.home.viewpager.SlidePlayViewPager;
import com.kwad.sdk.contentalliance.trends.list.item.TrendItemPresenter;
import com.kwad.sdk.contentalliance.trends.view.TrendView;
import com.kwad.sdk.core.context.BaseContext;
import com.kwad.sdk.core.response.model.TrendInfo;
import com.kwad.sdk.internal.api.SceneImpl;

import java.util.ArrayList;
import java.util.List;

public class HomeContext extends BaseContext {
	public KsFragment fragment;
	public SlidePlayViewPager viewPager;
	public int currentIndex;

	public String pageCursor;
	public TemplateListSource listModel;

	public HomeController controller;
	public List<ChannelPresenter.Listener> channelItems = new ArrayList<>();
	public List<TrendItemPresenter.Listener> trendItems = new ArrayList<>();
	public List<TrendView> trendViews = new ArrayList<>();
	public boolean pendingRefresh;
	public List<TrendInfo> trends;
	public TrendInfo currentTrend;
	public SceneImpl scene;
	public DetailHelper detailHelper;

	@Override
	public void release() {
		if (controller != null) {
			controller.release();
		}
	}
}
