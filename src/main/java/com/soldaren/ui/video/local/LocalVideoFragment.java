/*
 * Shows scanned local videos in a three-column grid, sends item taps to the player screen and
 * download requests to a presenter. onAttach creates the presenter and a loader whose callback
 * hides the loading view and then either fills the adapter or shows an empty-state view; loadData
 * starts that load, so it does nothing unless onAttach ran first. onDetach cancels the loader and
 * releases the presenter, nulling both, which is why the listener and loadData check them for
 * null. Progress reported through the presenter's View interface is forwarded to the adapter by
 * URL.
 */
package com.soldaren.ui.video.local;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.melnodex.duonewslib.base.BaseFragment;
import com.soldaren.ringtone.R;
import com.soldaren.ringtone.RingDDApp;

import java.util.List;

public class LocalVideoFragment extends BaseFragment implements LocalVideoPresenter.View {

	private RecyclerView recyclerView;
	private View loadingView;
	private View failedView;
	private GridLayoutManager layoutManager;
	private LocalVideoAdapter adapter;
	private LocalVideoPresenter presenter;
	private LocalVideoLoader loader;

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_local_video;
	}

	@Override
	protected void initViews() {
		recyclerView = (RecyclerView) findView(R.id.local_video_list);
		loadingView = findView(R.id.list_loading_view);
		layoutManager = new GridLayoutManager(getContext(), 3);
		recyclerView.setLayoutManager(layoutManager);
		adapter = new LocalVideoAdapter(getContext());
		adapter.setListener(new LocalVideoAdapter.OnItemActionListener() {
			@Override
			public void onItemClick(LocalVideoBean bean) {
				// getContext returns null once the fragment is detached, so a late tap launches
				// nothing.
				if (getContext() == null || bean == null) {
					return;
				}
				LocalVideoPlayActivity.launch(getContext(), bean);
			}

			@Override
			public void onDownloadRequest(String path, int position) {
				if (presenter != null) {
					presenter.startDownload(path, position, LocalVideoFragment.this);
				}
			}
		});
		recyclerView.setAdapter(adapter);
	}

	@Override
	protected void loadData() {
		if (loader != null) {
			showLoading();
			loader.load(RingDDApp.getContext());
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		presenter = new LocalVideoPresenter();
		loader = new LocalVideoLoader(new Callback<LocalVideoBean>() {
			@Override
			public void onLoaded(List<LocalVideoBean> videos) {
				hideLoading();
				// A null list and an empty list both end in the empty-state view.
				if (null == videos || videos.size() <= 0) {
					showEmptyView();
				} else {
					showVideos(videos);
				}
			}

			// On failure only the loading view is hidden; neither the grid nor the empty-state
			// view is updated.
			@Override
			public void onLoadFailed() {
				hideLoading();
			}

			@Override
			public void onLoadStart() {

			}
		});
	}

	@Override
	public void onDetach() {
		super.onDetach();
		if (loader != null) {
			loader.cancel();
			loader = null;
		}
		if (presenter != null) {
			presenter.release();
			presenter = null;
		}
	}

	@Override
	public void onProgressUpdate(String url, int progress) {
		if (adapter != null) {
			adapter.updateProgress(url, progress);
		}
	}

	public void showVideos(List<LocalVideoBean> videos) {
		if (adapter != null) {
			adapter.setVideos(videos);
		}
	}

	public void showEmptyView() {
		// A ViewStub can be inflated only once, so the inflated view is kept in failedView and
		// later calls just make it visible again.
		if (failedView == null) {
			ViewStub stub = (ViewStub) findView(R.id.failed_view_stub);
			failedView = stub.inflate();
			TextView textView = (TextView) failedView.findViewById(R.id.list_failed_text);
			textView.setText("没有扫描到本地视频");
		}
		failedView.setVisibility(View.VISIBLE);
	}

	public void showLoading() {
		// Relies on initViews having already set loadingView.
		loadingView.setVisibility(View.VISIBLE);
	}

	public void hideLoading() {
		loadingView.setVisibility(View.GONE);
	}
}
