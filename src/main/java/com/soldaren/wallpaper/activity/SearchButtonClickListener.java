package com.soldaren.wallpaper.activity;

import android.view.View;
import android.widget.EditText;

import com.soldaren.wallpaper.utils.ResourceUtils;

/** Searches the wallpapers for the words typed in the search box. */
class SearchButtonClickListener implements View.OnClickListener {
	private final SearchFragment fragment;

	SearchButtonClickListener(SearchFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		EditText edit = (EditText) fragment.rootView.findViewById(ResourceUtils.getResId(
				fragment.getActivity().getPackageName(), "id", "search_edit"));
		HotKeywordClickListener.search(fragment, edit.getText().toString().trim());
	}
}
