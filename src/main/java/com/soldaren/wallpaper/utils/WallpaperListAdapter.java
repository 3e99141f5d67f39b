package com.soldaren.wallpaper.utils;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.soldaren.wallpaper.activity.WallpaperActivity;
import com.soldaren.wallpaper.data.WallpaperList;
import com.soldaren.wallpaper.kernel.App;

/**
 * Rows of three thumbnails of a wallpaper list. A thumbnail opens the list full screen at that
 * picture; showing the last row asks the list for its next page.
 */
public class WallpaperListAdapter extends BaseAdapter {
	private static final int COLUMNS = 3;
	private Context context;
	private WallpaperList list;

	public WallpaperListAdapter(Context context, WallpaperList list) {
		this.context = context;
		this.list = list;
	}

	public void setList(WallpaperList list) {
		this.list = list;
		notifyDataSetChanged();
	}

	public void release() {
		context = null;
		list = null;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : (list.size() + COLUMNS - 1) / COLUMNS;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		String pkg = context.getPackageName();
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					ResourceUtils.getResId(pkg, "layout", "wallpaperdd_wallpaper_list_row"), parent, false);
		}
		for (int i = 0; i < COLUMNS; i++) {
			final int index = position * COLUMNS + i;
			View cell = convertView.findViewById(ResourceUtils.getResId(pkg, "id", "wallpaper_cell" + (i + 1)));
			if (index >= list.size()) {
				cell.setVisibility(View.INVISIBLE);
				continue;
			}
			cell.setVisibility(View.VISIBLE);
			ImageView thumb = (ImageView) cell.findViewById(ResourceUtils.getResId(pkg, "id", "wallpaper_thumb"));
			TextView name = (TextView) cell.findViewById(ResourceUtils.getResId(pkg, "id", "wallpaper_name"));
			name.setText(list.get(index).name);
			thumb.setImageDrawable(App.defaultThumbDrawable);
			ImageLoader.getInstance().displayImage(list.get(index).thumbUrl, thumb);
			cell.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, WallpaperActivity.class);
					intent.putExtra("listid", list.getListId());
					intent.putExtra("serialno", index);
					if (list.getSortType() != null) {
						intent.putExtra("sort", list.getSortType().toString());
					}
					context.startActivity(intent);
				}
			});
		}
		if (position == getCount() - 1) {
			list.loadMore();
		}
		return convertView;
	}
}
