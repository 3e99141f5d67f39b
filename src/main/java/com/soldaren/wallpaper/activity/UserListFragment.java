/*
 * Shows the user's wallpapers in a grid whose first cell opens the system image picker.
 * UserListManager supplies the items and the selected index, and calls onUserListChanged to
 * refresh the grid. Every grid position after the first is shifted down by one to get a list
 * index, both when a cell is drawn and when a click opens WallpaperActivity. A picked image's URI
 * is forwarded to LocalPaperActivity.
 */
package com.soldaren.wallpaper.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.soldaren.wallpaper.data.UserListManager;
import com.soldaren.wallpaper.data.UserWallpaperItem;
import com.soldaren.ringtone.kernel.Logger;
import com.soldaren.wallpaper.kernel.App;
import com.soldaren.wallpaper.utils.ResourceUtils;
import com.soldaren.wallpaper.utils.RoundedImageView;
import com.umeng.analytics.MobclickAgent;

public class UserListFragment extends Fragment implements
AdapterView.OnItemClickListener, UserListManager.UserWallpaperListener {

    // 图片显示选项
    private DisplayImageOptions imageOptions;
    private static final String TAG = UserListFragment.class.getSimpleName();
    private GridView gridView;
    private BaseAdapter adapter;
    private View rootView;
    public static final int REQUEST_PICK_IMAGE = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.log(TAG, "WallpaperListFragment onCreate");
        // After super, the image options are built once: memory cache off, disk cache on, and
        // RGB_565 bitmaps, which take 2 bytes per pixel instead of 4 for ARGB_8888.
        super.onCreate(savedInstanceState);

        // Image loader options
        imageOptions = new DisplayImageOptions.Builder()
        .cacheInMemory(false)
        .cacheOnDisc(true)
        .cacheOnDisk(true)
        .bitmapConfig(Bitmap.Config.RGB_565)
        .build();
    }

    @Override
    public void onDestroyView() {
        // The manager listener is cleared first, because onUserListChanged dereferences adapter,
        // which is nulled below.
        super.onDestroyView();

        // 释放
        UserListManager.getInstance().setListener(null);

        // 释放gridview
        if(gridView!=null) {
            gridView.setOnItemClickListener(null);
            gridView = null;
        }

        // 释放adapter
        if (adapter!=null) {
            adapter = null;
        }

        // 释放view
        releaseViewTree(rootView);
        rootView = null;

        System.gc();
    }

    /**
     * Works the same as in the search fragment: it recursively clears background callbacks and
     * removes children, skipping AdapterView, which does not support removeAllViews. Expects the
     * non-null root saved by onCreateView.
     */
    private void releaseViewTree(View v) {
        if (v.getBackground() != null)
            v.getBackground().setCallback(null);
        if (v instanceof ViewGroup && !(v instanceof AdapterView)) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                releaseViewTree(((ViewGroup) v).getChildAt(i));
            ((ViewGroup) v).removeAllViews();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle savedInstanceState) {
        Logger.log(TAG, "WallpaperListFragment onCreateView");

        // 监听数据变化事件
        UserListManager.getInstance().setListener(this);

        // Inflated with attachToRoot false; the root is kept so onDestroyView can release it.
        rootView = inflater.inflate(ResourceUtils.getResId(getActivity().getPackageName(), "layout","wallpaperdd_wallpaper_grid_list"),group, false);
        gridView = (GridView) rootView.findViewById(ResourceUtils.getResId(getActivity().getPackageName(), "id","wallpaper_gridview"));
        adapter = new UserWallpaperAdapter();
        gridView.setAdapter(adapter);

        gridView.setOnItemClickListener(this);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The page name must match the one passed to onPageEnd for the two calls to pair up.
        MobclickAgent.onPageStart("UserListPage");
    }
    
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("UserListPage");
    }

    // 事件
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is the album cell; request code 3033 here must match the case handled in
        // onActivityResult.
        if (position == 0) {
            Intent intent_img = new Intent(); 
            intent_img.setType("image/*"); 
            intent_img.setAction(Intent.ACTION_PICK); 
            startActivityForResult(intent_img, 3033);
        } else {
            Intent intent = new Intent(getActivity(), WallpaperActivity.class);
            // Passes the fixed list id 999999999 as given, with the index shifted by one. For
            // example, tapping position 2 opens serialno 1.
            intent.putExtra("listid", 999999999);
            intent.putExtra("serialno", position - 1);
            startActivity(intent);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only 3033 is handled: RESULT_OK forwards the URI, a cancel does nothing, and any other
        // result code shows a failure toast. super is called for every request code.
        switch(requestCode) { 
            case 3033: 
                if(Activity.RESULT_OK == resultCode) { 
                    // On RESULT_OK the returned intent is expected to be non-null and to carry a
                    // data URI.
                    Uri uri = data.getData();
                    Logger.log("uri", uri.toString());
                    Intent intent = new Intent(getActivity(), LocalPaperActivity.class);
                    intent.putExtra("uri", uri.toString());
                    startActivity(intent);
                } else if (Activity.RESULT_CANCELED != resultCode){
                    Toast.makeText(getActivity(), getResources().getString(
                            ResourceUtils.getResId(getActivity().getPackageName(), "string", "wallpaper_toast_fail_load_local_pic")), 
                            Toast.LENGTH_SHORT).show();

                }; 
                break; 
            default:                                         
        } 
        super.onActivityResult(requestCode, resultCode, data); 
    }
    /*********************************************************************************/
    /*****************************UserWallpaperListener*******************************/
    /*********************************************************************************/
    @Override
    public void onUserListChanged() {
        Logger.log(TAG, "notify user list changed.");
        // Reached only while a view exists, because onDestroyView unregisters this listener first.
        adapter.notifyDataSetChanged();
    }

    /**
     * 我的壁纸GridView Adapter
     * 
     */
    public class UserWallpaperAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // One extra cell for the album entry, so an empty user list still shows a single cell.
            return UserListManager.getInstance().size() + 1;
        }

        @Override
        public Object getItem(int position) {
            // The item and id are just the position; getView reads the manager directly.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            // Recycled cells are reused, so every property below, including the tick visibility,
            // is reset on each call.
            if (view == null) {
                view = LayoutInflater.from(getActivity()).inflate(
                        ResourceUtils.getResId(getActivity().getPackageName(), "layout", "wallpaperdd_user_img_thumb"), parent, false);
            }

            RoundedImageView roundImageView = (RoundedImageView)
                    view.findViewById(ResourceUtils.getResId(getActivity().getPackageName(), "id", "user_image_thumb"));
            // The thumbnail size comes from App.thumbWidth and App.thumbHeight and is reapplied on
            // each bind.
            roundImageView.setLayoutParams(new RelativeLayout.LayoutParams(App.thumbWidth, App.thumbHeight));
            roundImageView.setCornerRadius(6);
            roundImageView.setBorderWidth(0);
            roundImageView.setBorderColor(Color.DKGRAY);
            roundImageView.setRoundBackground(false);
            roundImageView.setBackgroundResource(ResourceUtils.getResId(
                    getActivity().getPackageName(), "drawable", "background"));
            ImageView tick = (ImageView)view.findViewById(
                    ResourceUtils.getResId(getActivity().getPackageName(), "id", "user_wallpaper_tick"));

            // The album cell shows a fixed drawable and never shows the tick.
            if (position == 0) {
                Logger.log(TAG, "position = 0, show photo album pic.");
                roundImageView.setImageDrawable(getResources().getDrawable(
                        ResourceUtils.getResId(getActivity().getPackageName(), "drawable", "wallpaperdd_photo_album")));
                tick.setVisibility(View.INVISIBLE);
            } else {
                // The list index is the position minus one, matching the index passed to
                // WallpaperActivity.
                UserWallpaperItem item = UserListManager.getInstance().get(position - 1);
                Logger.log(TAG, "position = " + position);
                Logger.log(TAG, "url = " + item.imageUrl);
                Logger.log(TAG, "localPath = " + item.localPath);
                ViewGroup itemGroup = (ViewGroup) view;
                // The tick appears only on the selected item. For example, a selected index of 2
                // puts the tick at position 3.
                if (position - 1 == UserListManager.getInstance().getSelectedIndex()) {
                    tick.setVisibility(View.VISIBLE);
                } else {
                    tick.setVisibility(View.INVISIBLE);
                }
                String url = "";
                if (item.localPath.length() == 0){
                    url = item.imageUrl;       // 使用资源文地址
                } else {
                    url = "file://" + item.localPath;   // 使用本地存贮路径
                }
                // Called on every bind, so a recycled view gets its image request replaced by the
                // new URL.
                ImageLoader.getInstance().displayImage(url, roundImageView, imageOptions, new ThumbDisplayListener(this), new ThumbDisplayProgressListener(this));
            }

            return view;
        }
    }
}
