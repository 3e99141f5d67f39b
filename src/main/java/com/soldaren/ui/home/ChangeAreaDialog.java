/*
 * Shows a city picker dialog whose rows come from two parallel resource arrays, city names and
 * their index letters, fed into a sectioned adapter behind a fast-scroll index list. Tapping a row
 * marks it checked and notifies the observers registered under the area list type with the chosen
 * city and the area given at construction. It then resets the selection and closes the dialog. The
 * selected index is shared between the click listener and the adapter's row binding.
 */
package com.soldaren.ui.home;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.soldaren.ringtone.R;
import com.soldaren.ui.utils.BaseDialog;
import com.soldaren.ringtone.util.widget.IndexListView;

import com.soldaren.ringtone.kernel.Logger;
import core.lib.app.observer.ObserverManager;
import com.soldaren.core.observer.ObserverType;
import common.lib.module.observer.AreaObserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Set;

/**
 * 切换地域的选择窗口
 */
public class ChangeAreaDialog extends BaseDialog {
	private static final String TAG = "ChangeAreaDialog";

	Context context;
	IndexListView cityListView;
	AreaAdapter adapter;
	String[] cityAlphas;
	String[] cityNames;
	/**
	 * Set only by the three-argument constructor, stays null otherwise, and is passed unchanged as
	 * the second argument of onAreaChanged.
	 */
	String currentArea;
	Button firstButton;
	Button secondButton;
	// 列表选中的索引，如果-1表示没有选中
	int selectedIndex = -1;

	public ChangeAreaDialog(Context context) {
		super(context);
		this.context = context;
	}

	public ChangeAreaDialog(Context context, int themeResId, String area) {
		super(context, themeResId);
		this.context = context;
		this.currentArea = area;
	}

	private static class ViewHolder {
		TextView alphaView;
		CheckedTextView nameView;
	}

	/**
	 * Builds its sections from the letter array by recording the first position of each distinct
	 * letter and then sorting the letters lexically. For example, letters A, A, B give the map
	 * A→0, B→2 and the sections A, B. Names and letters must have equal length, since each row
	 * indexes both arrays by position.
	 */
	private class AreaAdapter extends BaseAdapter implements SectionIndexer {
		private String[] sections; // 每一个分类的标记
		private HashMap<String, Integer> sectionIndexMap; // 该分类在整个页面的起始位置
		private String[] cityNames;
		private String[] alphaNames;
		private LayoutInflater inflater;

		public AreaAdapter(Context context, String[] names, String[] alphas) {
			inflater = LayoutInflater.from(context);
			cityNames = names;
			alphaNames = alphas;
			// 分类标记以及该标记所在的位置
			sectionIndexMap = new HashMap<String, Integer>();
			for(int i = 0; i < alphas.length; i++) {
				// Only the first occurrence is kept, so a letter that appears again later does not
				// move its section start.
				if(!sectionIndexMap.containsKey(alphas[i])) {
					sectionIndexMap.put(alphas[i], i);
				}
			}
			// 每一个分段的标记
			Set<String> keys = sectionIndexMap.keySet();
			ArrayList<String> sectionList = new ArrayList<String>(keys);
			Collections.sort(sectionList);
			sections = new String[sectionList.size()];
			sectionList.toArray(sections); // 注意sections的顺序，是应该和alpha_list的顺序是一致的
		}

		@Override
		public int getCount() {
			return cityNames.length;
		}

		@Override
		public Object getItem(int position) {
			if(position < cityNames.length)
				return cityNames[position];
			else
				return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getPositionForSection(int sectionIndex) {
			String key = sections[sectionIndex];
			// Every section comes from the map's own keys, so any valid section index finds a
			// stored start to unbox.
			return sectionIndexMap.get(key);
		}

		@Override
		public int getSectionForPosition(int position) {
			String alpha = alphaNames[position];

			// Linear search over the sorted sections; a letter that is not found falls back to
			// section 0.
			for(int i = 0; i < sections.length; i++) {
				if(sections[i].equals(alpha))
					return i;
			}
			return 0;
		}

		@Override
		public Object[] getSections() {
			return sections;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			String alpha;
			ViewHolder holder;

			if(convertView == null) {
				convertView = inflater.inflate(R.layout.listitem_area, parent, false);
				holder = new ViewHolder();
				holder.alphaView = convertView.findViewById(R.id.area_list_alpha);
				holder.nameView = convertView.findViewById(R.id.area_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Check state is set on every bind, not only on creation, because a recycled row may
			// still carry another row's check.
			if (position == selectedIndex) {
				holder.nameView.setChecked(true);
			} else {
				holder.nameView.setChecked(false);
			}
			holder.nameView.setText(cityNames[position]);

			alpha = alphaNames[position];

			// A single space stands for "no previous row", so row 0 shows its letter header. Later
			// rows show the header only when their letter differs from the row above, e.g. letters
			// A, A, B give headers on rows 0 and 2.
			String previousAlpha = " ";
			if(position - 1 >= 0)
				previousAlpha = alphaNames[position - 1];
			if(!previousAlpha.equals(alpha)) {
				holder.alphaView.setVisibility(View.VISIBLE);
				holder.alphaView.setText(alpha);
			} else {
				holder.alphaView.setVisibility(View.GONE);
			}

			return convertView;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_change_area);
		Resources res = context.getResources();
		cityNames = res.getStringArray(R.array.city_list);
		cityAlphas = res.getStringArray(R.array.city_list_alpha);

        adapter = new AreaAdapter(context, cityNames, cityAlphas);
        cityListView = findViewById(R.id.area_list);
        // Fast scrolling uses the adapter's SectionIndexer methods to jump between letters.
        cityListView.setFastScrollEnabled(true);
        this.setCanceledOnTouchOutside(true);

        cityListView.setAdapter(adapter);
		cityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectedIndex = position;
				// Redraws the list so the tapped row appears checked; the range check below guards
				// the array access.
				adapter.notifyDataSetChanged();

				if (selectedIndex > -1 && selectedIndex < cityNames.length) {
					Logger.debug(TAG, "选择地域：" + cityNames[selectedIndex]);
					// Copied into final locals so the anonymous Caller can capture them.
					final String name = cityNames[selectedIndex];
					final String area = currentArea;
					ObserverManager.getInstance().notifyObservers(ObserverType.OBSERVER_LIST_AREA, new ObserverManager.Caller<AreaObserver>() {
						@Override
						public void call() {
							observer.onAreaChanged(name, area);
						}
					});
				}

				// Cleared before dismissing so no row is left marked if the dialog is shown again.
				selectedIndex = -1;
				dismiss();
			}
		});
	}

}
