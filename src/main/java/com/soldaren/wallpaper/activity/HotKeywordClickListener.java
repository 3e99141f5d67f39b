package com.soldaren.wallpaper.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;

/** A hot keyword: searches the wallpapers for it. */
class HotKeywordClickListener implements AdapterView.OnItemClickListener {
	private final SearchFragment fragment;

	HotKeywordClickListener(SearchFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		search(fragment, fragment.keywordManager.getKeyword(position));
	}

	/** Opens the search list (999999998) for keyword; an empty keyword searches nothing. */
	static void search(SearchFragment fragment, String keyword) {
		if (keyword.length() == 0) {
			return;
		}
		Intent intent = new Intent(fragment.getActivity(), CategoryListActivity.class);
		intent.putExtra("listid", 999999998);
		intent.putExtra("listname", keyword);
		intent.putExtra("search_type", "&keyword=" + Uri.encode(keyword));
		fragment.startActivity(intent);
	}
}
