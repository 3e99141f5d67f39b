/*
 * Binds an ArtistList to list rows that show each artist's picture, name, work, rank and sales.
 * setData must be called with an ArtistList before any rows appear; until then getCount returns 0.
 * getView reuses recycled rows through a ViewHolder stored as the view's tag. Pictures are loaded
 * asynchronously through the shared ImageLoader with the artist display options.
 */
package com.soldaren.ui.utils;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldaren.base.bean.ArtistData;
import com.soldaren.base.bean.DDList;
import com.soldaren.ringtone.R;
import com.soldaren.util.CommonUtils;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.soldaren.ringtone.kernel.Logger;
import com.soldaren.data.list.ArtistList;

import java.text.DecimalFormat;

public class ArtistListAdapter extends BaseListAdapter {
	private Context context;
	private static final String TAG = "ArtistListAdapter";

	private ArtistList artistList;
	
	public ArtistListAdapter(Context context){
		this.context = context;
	}

	@Override
	public void start() {
	}

	@Override
	public void stop() {	
	}


	@Override
	public void setData(DDList list) {
		// Because of the cast, any other DDList type throws ClassCastException here.
		artistList = (ArtistList)list;
	}
	@Override
	public int getCount() {
		if(artistList != null)
			return artistList.size();
		return 0;
	}

	@Override
	public Object getItem(int index) {
		if(artistList != null)
			return artistList.get(index);
		return null;
	}

	@Override
	public long getItemId(int index) {
		return index;
	}

	@Override
	public View getView(int index, View v, ViewGroup vg) {
		if(artistList == null){
			Logger.log(TAG,"return null");
			return null;
		}
		View view = v;
		ViewHolder holder;
		if(view == null){
			view = LayoutInflater.from(context).inflate(R.layout.listitem_artist, vg, false);
			holder = new ViewHolder();
			holder.pic = (ImageView) view.findViewById(R.id.pic);
			holder.title = (TextView) view.findViewById(com.kwad.sdk.R.id.title);
			holder.content = (TextView) view.findViewById(com.kwad.sdk.R.id.content);
			holder.sale = (TextView) view.findViewById(R.id.sale);
			holder.serial = (TextView)view.findViewById(R.id.sn);
			view.setTag(holder);
			// Applied only when a row is inflated, so recycled rows keep the single-line content
			// and the 12sp rank size.
			if(CommonUtils.isSmallScreen()){
				holder.content.setLines(1);
				holder.serial.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
			}
		}
		else
			holder = (ViewHolder) view.getTag();
		
		ArtistData data = artistList.get(index);
		ImageLoader.getInstance().displayImage(data.pic,holder.pic,ImageOptions.getInstance().artistOptions());
		holder.title.setText(data.name);
		holder.content.setText(data.work);
		// The rank is the position plus one, so index 0 shows "1".
		holder.serial.setText("" + (index+1));
		int num = data.sale;
	
		StringBuilder sb = new StringBuilder();
        sb.append("彩铃销售:");
		// Counts above 10000 are shown in units of 万 with two decimals: 15000 becomes 1.5 and
		// prints as "1.50万". Exactly 10000 takes the plain branch and prints "10000".
		if( num > 10000){
			String pattern  ="#.00";
			DecimalFormat df = new DecimalFormat(pattern);
			float num2 = (float)num/10000;
			sb.append(df.format(num2));
			sb.append("万");
		}else{
			sb.append(""+num);
		}
		holder.sale.setText(sb.toString());
		return view;
	}
	private static class ViewHolder
	{
		ImageView pic;
		TextView title;
		TextView content;
		TextView sale;
		TextView serial;
	}

	@Override
	public void setNightMode(boolean isNightMode) {

	}
}
