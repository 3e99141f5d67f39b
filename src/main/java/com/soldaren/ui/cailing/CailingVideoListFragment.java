/*
 * Shows a two-column grid of video ringback items for one of two sp types, which is chosen by the
 * cp_type argument. loadData first tries a cache file named per type, and shows that list directly
 * if the cache is under a day old and not empty. Otherwise loadVideoList runs on a background
 * thread: it requests a single page of up to 100 items, parses it, and posts the result to
 * CailingListHandler. On the main thread the handler shows either the list or the failure view. A
 * successful fetch is also written to the cache, and tapping an item opens
 * CailingVideoPlayActivity with the whole list and the tapped position.
 */
package com.soldaren.ui.cailing;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.melnodex.duonewslib.base.BaseFragment;
import com.melnodex.duonewslib.image.ImageLoader;
import com.soldaren.base.bean.CailingVideo;
import com.soldaren.ringtone.R;
import com.soldaren.util.ThreadUtils;
import com.soldaren.util.CailingJsonParser;
import com.soldaren.util.ListCache;
import com.soldaren.util.DeviceUtils;
import com.soldaren.util.HttpUtils;

import lib.common.base.adapter.CommonViewHolder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class CailingVideoListFragment extends BaseFragment {
    private static final String ARG_CP_TYPE = "cp_type";

    /**
     * Values for the cp_type argument. They choose the spType request parameter and the cache file
     * name, and any value other than TYPE_CU behaves like TYPE_CM.
     */
    public static final int TYPE_CM = 0;
    public static final int TYPE_CU = 1;

    private View loadingView;
    private View failedView;
    private RecyclerView recyclerView;

    /**
     * Created in onCreateView, and its queued messages are removed in onDestroyView. loadVideoList
     * checks it for null because it runs on a background thread.
     */
    private CailingListHandler handler;
    /**
     * Created together with the fragment rather than the view, and attached to the RecyclerView in
     * initViews.
     */
    private VideoAdapter adapter = new VideoAdapter();
    private ListCache listCache;
    /**
     * Stays TYPE_CM when no arguments were set.
     */
    private int cpType = TYPE_CM;

    /**
     * Carries results from the background load to the thread that created it, which is the main
     * thread in onCreateView. It holds the fragment weakly so that a pending message does not keep
     * a discarded fragment alive. Any message whose what is not MSG_SHOW_LIST is treated as a
     * failure.
     */
    private static class CailingListHandler extends Handler {
        private static final int MSG_SHOW_LIST = 1;
        private static final int MSG_SHOW_FAILED = 2;
        private final WeakReference<CailingVideoListFragment> fragmentRef;

        @Override
        public void handleMessage(@NonNull Message msg) {
            CailingVideoListFragment fragment = fragmentRef.get();
            if (fragment != null) {
                if (msg.what == MSG_SHOW_LIST) {
                    fragment.showVideoList((List<CailingVideo>) msg.obj);
                } else {
                    fragment.showFailedView();
                }
            }
        }

        private CailingListHandler(CailingVideoListFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }
    }

    private static class VideoAdapter extends RecyclerView.Adapter<CommonViewHolder> {

        /**
         * Corner radius for the cover images: 5 dp converted to pixels once per adapter.
         */
        private final int imageRadius = DeviceUtils.dip2px(5.0f);
        private final ArrayList<CailingVideo> videos = new ArrayList<>();

        /**
         * Appends rather than replaces, so calling it twice shows both lists one after the other.
         * A null list is ignored.
         */
        public void submitList(List<CailingVideo> list) {
            if (list != null) {
                videos.addAll(list);
                notifyDataSetChanged();
            }
        }

        /**
         * Passes the adapter's own list, and the position is read when the click happens. A
         * recycled holder therefore opens the item it currently shows.
         */
        private void openVideo(CommonViewHolder holder, View view) {
            CailingVideoPlayActivity.start(holder.getContext(), holder.getAdapterPosition(), videos);
        }

        @Override
        @NonNull
        public CommonViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cm_video, parent, false);
            return new CommonViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull CommonViewHolder holder, int position) {
            CailingVideo video = videos.get(position);
            ImageView imageView = (ImageView) holder.getView(R.id.item_video_home_cover_image);
            ImageLoader.loadRoundedImage(holder.getContext(), video.getThumblUrl(), imageView, imageRadius);

            // The title comes from getName. The click listener is set again on every bind.
            holder.setText(R.id.item_video_home_title, video.getName())
                    .setOnItemClickListener(view -> openVideo(holder, view));
        }

        @Override
        public int getItemCount() {
            return videos.size();
        }
    }

    /**
     * Stores cpType in the arguments Bundle so that it survives the fragment being recreated;
     * onCreate reads it back.
     */
    public static CailingVideoListFragment newInstance(int cpType) {
        CailingVideoListFragment fragment = new CailingVideoListFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_CP_TYPE, cpType);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Runs off the main thread (see loadData). An exception, a null list or an empty list all fall
     * through to MSG_SHOW_FAILED; only a non-empty list is shown and cached.
     */
    private void loadVideoList() {
        // Only page 0 with page size 100 is requested, and no further pages are loaded.
        String param = "&id=200&page=0&pagesize=100";
        if (cpType == TYPE_CU) {
            param += "&spType=cu";
        } else {
            param += "&spType=cm";
        }
        String result = HttpUtils.request("listVideos", param);
        try {
            JSONArray jsonArray = new JSONArray(result);
            ArrayList<CailingVideo> videoList = CailingJsonParser.parseCailingVideoList(jsonArray);
            if (videoList != null && !videoList.isEmpty()) {
                if (handler != null) {
                    // The list reaches the main thread through message.obj, because showVideoList
                    // touches views and must not run here.
                    Message message = handler.obtainMessage(CailingListHandler.MSG_SHOW_LIST);
                    message.obj = videoList;
                    handler.sendMessage(message);
                }
                // Written even when the handler is null, so a later load within a day can use the
                // cache.
                listCache.write(videoList);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached after an exception, a null list or an empty list.
        if (handler != null) {
            handler.sendEmptyMessage(CailingListHandler.MSG_SHOW_FAILED);
        }
    }

    private void showFailedView() {
        loadingView.setVisibility(View.GONE);
        failedView.setVisibility(View.VISIBLE);
    }

    /**
     * Main thread only. Hides both status views before handing the list to the adapter.
     */
    private void showVideoList(List<CailingVideo> videoList) {
        loadingView.setVisibility(View.GONE);
        failedView.setVisibility(View.GONE);
        adapter.submitList(videoList);
    }

    @Override
    protected void loadData() {
        // 加载数据
        String fileName = "cm_video_list" + (cpType == TYPE_CU ? "_cu" : "") + ".tmp";
        // The file name depends on the type: TYPE_CU gives cm_video_list_cu.tmp, and TYPE_CM gives
        // cm_video_list.tmp.
        listCache = new ListCache(fileName);
        // 24 * 60 * 60 * 1000 = 86,400,000 ms, which is one day. A cache older than that, or a
        // fresh but empty one, leads to a network load.
        if (!listCache.isOutOfDate(24 * 60L * 60L * 1000L)) {
            List<CailingVideo> videos = listCache.read();
            if (videos != null && !videos.isEmpty()) {
                showVideoList(videos);
                return;
            }
        }

        // The request must not run on the main thread; its result comes back through handler.
        ThreadUtils.runInBackground(() -> loadVideoList());
    }

    @Override
    protected void initViews() {
        loadingView = findView(R.id.list_loading_view);
        failedView = findView(R.id.list_failed_view);
        // The failure view starts hidden, and the loading view stays visible until a result
        // arrives.
        failedView.setVisibility(View.GONE);

        recyclerView = (RecyclerView) findView(R.id.recyclerView);
        // Two items per row.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            cpType = args.getInt(ARG_CP_TYPE);
        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A new handler is made for each view, and messages queued for an old view are removed in
        // onDestroyView.
        handler = new CailingListHandler(this);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        if (handler != null) {
            // Dropping queued messages keeps showVideoList and showFailedView from touching views
            // that are being destroyed.
            handler.removeCallbacksAndMessages(null);
        }

        super.onDestroyView();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_cm_video_list;
    }
}
