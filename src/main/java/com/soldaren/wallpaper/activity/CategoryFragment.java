/*
 * Shows wallpaper categories in a grid, fetched through the ImageCacheManager singleton.
 * onCreateView builds the views, registers this fragment as the category listener and asks for the
 * category info. onCategoriesLoaded only posts the result to a handler. loadState decides which of
 * the progress bar, retry view and grid is visible, and the adapter reads the shared categories
 * list. onDestroyView unregisters the listener, drops view references and recursively detaches the
 * view tree. All layouts and ids are looked up by name at runtime through ResourceUtils with the
 * activity's package name.
 */
package com.soldaren.wallpaper.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.soldaren.wallpaper.data.ImageCacheManager;
import com.soldaren.ringtone.kernel.Logger;
import com.soldaren.wallpaper.utils.ResourceUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class CategoryFragment extends Fragment implements ImageCacheManager.CategoryInfoListener {
    
    /**
     * Each state makes exactly one of the three views visible in updateViewState.
     */
    enum CategoryLoadState {
        LOADING, CONTENT, LOAD_FAILED,
    }

    static final String TAG = CategoryFragment.class.getSimpleName();
    private GridView gridView;
    private CategoryAdapter adapter;
    /**
     * Stays null until the category data is assigned; the adapter treats null as zero items. This
     * field, loadState and the views are package-private, so other classes in this package can
     * reach them.
     */
    ArrayList<ImageCacheManager.CategoryInfo> categories;
    private DisplayImageOptions imageOptions;
    View rootView;
    private ImageView thumbImage;
    private TextView nameText;

    /**
     * Starts as LOADING, so the first updateViewState call in onCreateView shows the progress bar.
     */
    CategoryLoadState loadState = CategoryLoadState.LOADING;
    ProgressBar loadingView;
    ViewGroup failedView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Thumbnails are cached on disk but not in memory. RGB_565 uses 2 bytes per pixel instead
        // of 4, which halves the memory of each decoded bitmap.
        imageOptions = new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisc(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
        Logger.log(TAG, "onCreate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.log(TAG, "onCreateView");
        rootView = inflater.inflate(
                ResourceUtils.getResId(getActivity().getPackageName(), "layout", "wallpaperdd_category_grid_list"),
                container, false);

        gridView = (GridView) rootView.findViewById(ResourceUtils.getResId(getActivity().getPackageName(), "id", "category_gridview"));

        adapter = new CategoryAdapter();
        gridView.setAdapter(adapter);
        failedView = (ViewGroup) rootView.findViewById(ResourceUtils.getResId(getActivity().getPackageName(), "id",
                "category_info_load_failed"));
        loadingView = (ProgressBar) rootView.findViewById(ResourceUtils.getResId(getActivity().getPackageName(), "id",
                "progress_loading_category_info"));

        failedView.setOnClickListener(clickListener);
        gridView.setOnItemClickListener(new CategoryItemClickListener(this));

        // Needs loadingView, failedView, gridView and adapter to be set, so it must come after the
        // lookups above.
        updateViewState();

        // The listener is registered before the request, so a result delivered during
        // requestCategoryInfo still reaches this fragment.
        ImageCacheManager.getInstance().setCategoryInfoListener(this);
        ImageCacheManager.getInstance().requestCategoryInfo();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering stops the manager from calling back into a fragment whose views are being
        // torn down.
        ImageCacheManager.getInstance().setCategoryInfoListener((ImageCacheManager.CategoryInfoListener) null);
        if (null != gridView) {
            gridView.setOnItemClickListener(null);
            gridView = null;
        }
        if (null != adapter) {
            adapter = null;
        }
        recycleViews(rootView);
        rootView = null;
        System.gc();
    }

    /**
     * Only valid while the views exist, that is between onCreateView and onDestroyView, otherwise
     * the view fields are null. Only the CONTENT state refreshes the adapter, so the grid re-reads
     * categories.
     */
    final void updateViewState() {
        if (loadState == CategoryLoadState.LOADING) {
            loadingView.setVisibility(View.VISIBLE);
            failedView.setVisibility(View.INVISIBLE);
            gridView.setVisibility(View.INVISIBLE);
        }
        else if (loadState == CategoryLoadState.LOAD_FAILED) {
            loadingView.setVisibility(View.INVISIBLE);
            failedView.setVisibility(View.VISIBLE);
            gridView.setVisibility(View.INVISIBLE);
        }
        else if (loadState == CategoryLoadState.CONTENT) {
            loadingView.setVisibility(View.INVISIBLE);
            failedView.setVisibility(View.INVISIBLE);
            gridView.setVisibility(View.VISIBLE);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Created with the fragment, so it already exists when onCreateView attaches it to failedView.
     */
    private View.OnClickListener clickListener = new CategoryRetryListener(this);

    @Override
    public void onResume() {
        super.onResume();
        Logger.log(TAG, "onResume");
        MobclickAgent.onPageStart("AllCategoryPage"); // 统计页面
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.log(TAG, "onPause");
        MobclickAgent.onPageEnd("AllCategoryPage");
    }

    /**
     * The message "what" code that ties the posted category list to the handler.
     */
    private final int CATEGORY_INFO_MSG = 2001;
    private Handler handler = new CategoryHandler(this);

    @Override
    public void onCategoriesLoaded(ArrayList<ImageCacheManager.CategoryInfo> cate_info) {
        Logger.log(TAG, "onCategoryInfoUpdate, cate_info = " + cate_info);
        // The list travels as msg.obj, so the handler receives it on its own thread after this
        // callback returns rather than inside it.
        Message msg = handler.obtainMessage(CATEGORY_INFO_MSG, cate_info);
        handler.sendMessage(msg);
    }

    /**
     * Recurses depth first: it clears each background drawable's callback, then detaches children.
     * AdapterView subclasses are skipped because AdapterView.removeAllViews throws
     * UnsupportedOperationException.
     */
    private void recycleViews(View v) {
        if (v.getBackground() != null) {
            v.getBackground().setCallback(null);
        }

        if (v instanceof AdapterView) {

        }
        else if (v instanceof ViewGroup) {
            // Each child is recursed into before removeAllViews detaches it, so every level is
            // cleared.
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                recycleViews(((ViewGroup) v).getChildAt(i));
            }
            ((ViewGroup) v).removeAllViews();
        }
    }

    public class CategoryAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // A null list yields an empty grid instead of an exception.
            return (null == categories) ? 0 : categories.size();
        }

        @Override
        public Object getItem(int position) {
            // No item object or stable id is exposed; per-item data comes straight from categories
            // by position.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;

            // A recycled row view is reused and only its contents are rebound.
            if (null == v) {
                v = LayoutInflater.from(getActivity()).inflate(
                        ResourceUtils.getResId(getActivity().getPackageName(), "layout", "wallpaperdd_category_thumb"),
                        parent, false);
            }

            ImageView thumb_view = (ImageView) v.findViewById(ResourceUtils.getResId(getActivity().getPackageName(), "id",
                    "category_image_thumb"));

            ImageLoader.getInstance().displayImage(categories.get(position).thumbUrl, thumb_view, imageOptions,
                    new CategoryThumbLoadingListener(this),
                    new CategoryThumbProgressListener(this));

            TextView kind_name = (TextView) v.findViewById(ResourceUtils.getResId(getActivity().getPackageName(), "id",
                    "category_text"));
            kind_name.setText(categories.get(position).name);

            TextView update_num = (TextView) v.findViewById(ResourceUtils.getResId(getActivity().getPackageName(), "id",
                    "category_update_number"));
            // The count gets a fixed prefix; for example, an updateCount of 12 shows as "更新：12".
            update_num.setText("更新：" + String.valueOf(categories.get(position).updateCount));

            return v;
        }
    }
}
