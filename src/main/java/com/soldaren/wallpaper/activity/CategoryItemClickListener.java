package com.soldaren.wallpaper.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

/** A category: opens its list. */
class CategoryItemClickListener implements AdapterView.OnItemClickListener {
	private final CategoryFragment fragment;

	CategoryItemClickListener(CategoryFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (fragment.categories == null || position >= fragment.categories.size()) {
			return;
		}
		Intent intent = new Intent(fragment.getActivity(), CategoryListActivity.class);
		intent.putExtra("listid", fragment.categories.get(position).id);
		intent.putExtra("listname", fragment.categories.get(position).name);
		fragment.startActivity(intent);
	}
}
