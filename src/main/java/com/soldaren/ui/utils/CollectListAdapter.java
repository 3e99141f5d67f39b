package com.soldaren.ui.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.soldaren.base.bean.CollectData;
import com.soldaren.base.bean.DDList;
import com.soldaren.ringtone.R;

/**
 * The rows of a list of collections (精选集, a CollectList): picture, title, description and how
 * many users keep it. A tap opens the collection (DDListFragment's item listener).
 */
public class CollectListAdapter extends BaseListAdapter {
    private final Context context;
    private DDList collectList;

    public CollectListAdapter(Context context) {
        this.context = context;
    }

    @Override
    public void setData(DDList list) {
        collectList = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return collectList == null ? 0 : collectList.size();
    }

    @Override
    public Object getItem(int position) {
        return collectList == null ? null : collectList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.listitem_collect, parent, false);
        }
        ImageView pic = ViewFinder.find(convertView, R.id.pic);
        TextView title = ViewFinder.find(convertView, R.id.title);
        TextView content = ViewFinder.find(convertView, R.id.content);
        TextView fav = ViewFinder.find(convertView, R.id.collect_fav);

        Object item = getItem(position);
        if (item instanceof CollectData) {
            CollectData data = (CollectData) item;
            ImageLoader.getInstance().displayImage(data.pic, pic, ImageOptions.getInstance().collectOptions());
            title.setText(data.title);
            content.setText(data.content);
            fav.setText(context.getString(R.string.collect_fav_count, data.favNum == null ? "0" : data.favNum));
        }
        return convertView;
    }
}
