/*
 * Builds the search start page as a four-column grid: a row of pinned keys, then sheet tags under
 * a title, then hot keywords under a title. newInstance stores the search source and a " |
 * "-separated key string in the arguments. initViews creates the adapter and registers for
 * presenter results, and loadData, which needs those views, applies the pinned keys and asks
 * SearchKeywordPresenter to load for the source. Results return through showKeywords into the
 * adapter. Key and hot-keyword clicks go to OnKeywordListener, while tag clicks open the tag page.
 */
package com.soldaren.ui.search;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melnodex.duonewslib.base.BaseFragment;
import com.soldaren.base.bean.SheetTag;
import com.soldaren.mod.search.HotKeywordData;
import com.soldaren.mod.search.SearchResult;
import com.soldaren.ringtone.R;
import com.soldaren.util.ListNavigator;
import com.soldaren.util.StringUtils;
import com.umeng.umzid.pro.SimpleViewHolder;
import com.soldaren.ringtone.kernel.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SearchKeywordFragment extends BaseFragment {
	public static final String TYPE_VIDEO = "video";
	public static final String TYPE_SHEET_SQUARE = "sheet_square";
	public static final String ARG_SEARCH_FROM = "argument_search_from";
	public static final String ARG_TOP_KEYS = "argument_top_keys";
	private GridLayoutManager layoutManager;
	private KeywordAdapter adapter;
	private SearchKeywordPresenter presenter = new SearchKeywordPresenter();
	private ProgressBar loadingView;
	private OnKeywordListener listener;
	
	public static SearchKeywordFragment newInstance(String searchFrom, String topKeys) {
		Bundle args = new Bundle();
		if (!TextUtils.isEmpty(searchFrom)) {
			args.putString(ARG_SEARCH_FROM, searchFrom);
		}
		if (!TextUtils.isEmpty(topKeys)) {
			args.putString(ARG_TOP_KEYS, topKeys);
		}
		SearchKeywordFragment fragment = new SearchKeywordFragment();
		fragment.setArguments(args);
		return fragment;
	}
	
	/**
	 * Splits on " | " including the spaces, so "pop | rock | jazz" gives three keys. Missing
	 * arguments, an empty string or the fixed placeholder text leave the keys unchanged.
	 */
	private void applyTopKeys() {
		Bundle args = getArguments();
		if (args != null) {
			String topKeyString = args.getString(ARG_TOP_KEYS);
			if (!StringUtils.isEmpty(topKeyString)
					&& !topKeyString.equals("搜索铃声、用户、视频、铃单")) {
				String[] keys = topKeyString.split(" \\| ");
				List<String> keyList = Arrays.asList(keys);
				adapter.setTopKeys(keyList);
			}
		}
	}
	
	/**
	 * The spinner is hidden even for a null result. A null list inside the result keeps the
	 * previous list, because the setters skip null.
	 */
	private void showKeywords(SearchResult result) {
		loadingView.setVisibility(View.GONE);
		if (result != null) {
			adapter.setSheetTags(result.getSheetTags());
			adapter.setHotKeywords(result.getHotKeywords());
			adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	protected void loadData() {
		loadingView.setVisibility(View.VISIBLE);
		applyTopKeys();
		Bundle args = getArguments();
		String searchFrom = null;
		if (args != null) {
			searchFrom = args.getString(ARG_SEARCH_FROM);
		}
		Logger.debug(tag, "getData: " + searchFrom);
		presenter.load(searchFrom);
	}
	
	
	@Override
	protected void initViews() {
		RecyclerView recyclerView = (RecyclerView) findView(R.id.recyclerView);
		loadingView = (ProgressBar) findView(R.id.loadingView);
		adapter = new KeywordAdapter(getContext());
		if (listener != null) {
			adapter.setListener(listener);
		}
		layoutManager = new GridLayoutManager(getContext(), 4);
		layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
			@Override
			public int getSpanSize(int position) {
				int type = adapter.getItemViewType(position);
				int columns = layoutManager.getSpanCount();
				if (type == KeywordAdapter.TYPE_HOT_TITLE
						|| type == KeywordAdapter.TYPE_TAG_TITLE
						|| type == KeywordAdapter.TYPE_TOP_KEYS) {
					return columns;
				} else if (type == KeywordAdapter.TYPE_HOT_KEYWORD) {
					return columns / 2;
				} else {
					return 1;
				}
			}
		});
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setAdapter(adapter);
		
		presenter.setResultListener(result -> showKeywords(result));
	}
	
	/**
	 * Can be called before or after initViews: the listener is kept here and handed to the adapter
	 * when initViews creates it.
	 */
	public void setKeywordListener(OnKeywordListener listener) {
		this.listener = listener;
		if (adapter != null) {
			adapter.setListener(listener);
		}
	}
	
	@Override
	public void onDestroyView() {
		// Detached first so results that arrive after the view is gone are not applied to released
		// views.
		presenter.setResultListener(null);
		super.onDestroyView();
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.fragment_search_keyword;
	}
	
	public interface OnKeywordListener {
		void onKeywordClick(String keyword, boolean isHot);
	}
	
	/**
	 * Rows come in a fixed order: [pinned keys][tag title, tags…][hot title, hot keywords…], and
	 * each block appears only when its list is non-empty. getItemViewType, sheetTagPosition and
	 * hotKeywordPosition must all follow this order.
	 */
	private static class KeywordAdapter extends RecyclerView.Adapter<SimpleViewHolder> {
		private static final int TYPE_TOP_KEYS = 1;
		private static final int TYPE_HOT_TITLE = 2;
		private static final int TYPE_TAG_TITLE = 3;
		private static final int TYPE_TAG = 4;
		private static final int TYPE_HOT_KEYWORD = 5;
		private Context context;
		private final List<SheetTag> sheetTags;
		private final List<HotKeywordData> hotKeywords;
		private final List<String> topKeys;
		private OnKeywordListener listener;
		
		private KeywordAdapter(Context context) {
			this.context = context;
			sheetTags = new ArrayList<>();
			hotKeywords = new ArrayList<>();
			topKeys = new ArrayList<>();
		}
		
		/**
		 * Unlike the other two setters, this one notifies the adapter itself; tags and hot
		 * keywords rely on showKeywords to notify.
		 */
		private void setTopKeys(List<String> topKeys) {
			if (topKeys != null) {
				this.topKeys.clear();
				this.topKeys.addAll(topKeys);
				notifyDataSetChanged();
			}
		}
		
		private void setHotKeywords(List<HotKeywordData> keywords) {
			if (keywords != null) {
				hotKeywords.clear();
				hotKeywords.addAll(keywords);
			}
		}
		
		private void setListener(OnKeywordListener listener) {
			this.listener = listener;
		}
		
		private void setSheetTags(List<SheetTag> tags) {
			if (tags != null) {
				sheetTags.clear();
				sheetTags.addAll(tags);
			}
		}
		
		@Override
		public int getItemCount() {
			// Example: 3 pinned keys, 2 tags and 5 hot keywords give 1 + (1+2) + (1+5) = 10 rows.
			int count = 0;
			if (!topKeys.isEmpty()) {
				// 有置顶词汇
				count += 1;
			}
			if (!sheetTags.isEmpty()) {
				// 有标签，需要标签标题和全部标签
				count += 1 + sheetTags.size();
			}
			if (!hotKeywords.isEmpty()) {
				// 有热搜词，需要热搜标题和热搜关键词
				count += 1 + hotKeywords.size();
			}
			return count;
		}
		
		@Override
		public int getItemViewType(int position) {
			// Shifts past the pinned-key row so viewTypeOf sees positions as if that row were
			// absent.
			if (topKeys.isEmpty()) {
				return viewTypeOf(position);
			} else {
				if (position == 0) {
					return TYPE_TOP_KEYS;
				} else {
					return viewTypeOf(position-1);
				}
			}
		}
		
		/**
		 * With 2 tags, position 0 is the tag title, 1–2 are tags, 3 is the hot title and 4 onward
		 * are hot keywords. With no tags, 0 is the hot title and every later position is a hot
		 * keyword.
		 */
		private int viewTypeOf(int position) {
			if (position == 0) {
				if (sheetTags.isEmpty()) {
					return TYPE_HOT_TITLE;
				} else {
					return TYPE_TAG_TITLE;
				}
			} else {
				if (sheetTags.isEmpty()) {
					// 不显示标签和标题
					return TYPE_HOT_KEYWORD;
				} else {
					if (position <= sheetTags.size()) {
						return TYPE_TAG;
					} else if (position == sheetTags.size() + 1) {
						return TYPE_HOT_TITLE;
					} else {
						return TYPE_HOT_KEYWORD;
					}
				}
			}
		}
		
		@Override
		public void onBindViewHolder(@NonNull SimpleViewHolder holder, int position) {
			if (holder.getItemViewType() == TYPE_TAG_TITLE) {
				holder.setText(R.id.titleText, "热搜标签");
			} else if (holder.getItemViewType() == TYPE_HOT_TITLE) {
				holder.setText(R.id.titleText, "今日热搜");
			} else if (holder.getItemViewType() == TYPE_TOP_KEYS) {
				// At most the first three keys are shown. The views for the second and third keys
				// and their dividers are made visible only when those keys exist.
				if (topKeys.size() > 0) {
					holder.setVisibility(R.id.keyText1, View.VISIBLE)
							.setText(R.id.keyText1, topKeys.get(0))
							.setOnClickListener(R.id.keyText1, this::onFirstTopKeyClick);
				}
				if (topKeys.size() > 1) {
					holder.setVisibility(R.id.keyText2, View.VISIBLE)
							.setVisibility(R.id.devider1, View.VISIBLE)
							.setText(R.id.keyText2, topKeys.get(1))
							.setOnClickListener(R.id.keyText2, this::onSecondTopKeyClick);
				}
				if (topKeys.size() > 2) {
					holder.setVisibility(R.id.keyText3, View.VISIBLE)
							.setVisibility(R.id.devider2, View.VISIBLE)
							.setText(R.id.keyText3, topKeys.get(2))
							.setOnClickListener(R.id.keyText3, this::onThirdTopKeyClick);
				}
			} else if (holder.getItemViewType() == TYPE_TAG) {
				// The range check keeps a position that no longer matches the lists from throwing.
				int pos = sheetTagPosition(position);
				if (pos >= 0 && pos < sheetTags.size()) {
					SheetTag tag = sheetTags.get(pos);
					holder.setText(R.id.titleText, tag.getName())
							.setOnItemClickListener(v -> {
								onSheetTagClick(tag, v);
							});
				}
			} else {
				// Only hot-keyword rows reach here. The shown number is 1-based. A trend of 0
				// hides the icon and the number. A positive trend shows the up icon in the warm
				// colour, and a negative one shows the down icon and its absolute value, so -3
				// shows "3".
				int pos = hotKeywordPosition(position);
				if (pos >= 0 && pos < hotKeywords.size()) {
					HotKeywordData keyword = hotKeywords.get(pos);
					holder.setText(R.id.serNum, String.valueOf(pos + 1))
							.setText(R.id.titleText, keyword.mKeyword)
							.setVisibility(R.id.trendIcon, keyword.mTrend == 0 ? View.GONE : View.VISIBLE)
							.setVisibility(R.id.trendNum, keyword.mTrend == 0 ? View.GONE : View.VISIBLE)
							.setText(R.id.trendNum, String.valueOf(keyword.mTrend < 0
									? -keyword.mTrend : keyword.mTrend
							))
							.setTextColor(R.id.trendNum, Color.parseColor(keyword.mTrend > 0
									? "#F86C54" : "#48ACE4"
							))
							.setImageResource(R.id.trendIcon, keyword.mTrend > 0
									? R.drawable.search_up : R.drawable.search_down
							)
							.setVisibility(R.id.newIcon, keyword.mNew > 0
									? View.VISIBLE : View.GONE
							)
							.setOnItemClickListener(v -> {
								onHotKeywordClick(keyword, v);
							});
				}
			}
		}
		
		/**
		 * Passes isHot true; pinned-key clicks pass false.
		 */
		private void onHotKeywordClick(HotKeywordData keyword, View v) {
			if (listener != null) {
				listener.onKeywordClick(keyword.mKeyword, true);
			}
		}
		
		private void onSheetTagClick(SheetTag tag, View v) {
			ListNavigator.openTagPage(context, tag.getId(), null, "search");
		}
		
		/**
		 * The key is read back from the clicked TextView's text, not from topKeys.
		 */
		private void onFirstTopKeyClick(View v) {
			if (listener != null) {
				listener.onKeywordClick(((TextView) v).getText().toString(), false);
			}
		}
		
		private void onSecondTopKeyClick(View v) {
			if (listener != null) {
				listener.onKeywordClick(((TextView) v).getText().toString(), false);
			}
		}
		
		private void onThirdTopKeyClick(View v) {
			if (listener != null) {
				listener.onKeywordClick(((TextView) v).getText().toString(), false);
			}
		}
		
		/**
		 * Subtracts the rows before the first hot keyword. Example: with no pinned keys and 2
		 * tags, position 4 gives 4-2-2 = 0, the first hot keyword. With pinned keys and 2 tags,
		 * position 5 gives 5-3-2 = 0.
		 */
		private int hotKeywordPosition(int position) {
			if (topKeys.isEmpty()) {
				if (sheetTags.isEmpty()) {
					return position - 1;
				} else {
					// 减1为标签标题，再减1为热搜标题
					return position - 2 - sheetTags.size();
				}
			} else {
				if (sheetTags.isEmpty()) {
					// 减1为置顶标题
					return position - 2;
				} else {
					return position - 3 - sheetTags.size();
				}
			}
		}
		
		/**
		 * Tags start right after the tag title: at position 1 without pinned keys and at 2 with
		 * them. The result only has meaning for TYPE_TAG rows.
		 */
		private int sheetTagPosition(int position) {
			if (topKeys.isEmpty()) {
				return position - 1;
			} else {
				return position - 2;
			}
		}
		
		@NonNull
		@Override
		public SimpleViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
			// Both title types share one layout; onBindViewHolder sets the text that tells them
			// apart.
			int source;
			if (viewType == TYPE_HOT_TITLE || viewType == TYPE_TAG_TITLE) {
				source = R.layout.item_search_keyword_title;
			} else if (viewType == TYPE_TAG) {
				source = R.layout.item_search_keyword_tag;
			} else if (viewType == TYPE_TOP_KEYS) {
				source = R.layout.item_search_keyword_topkey;
			} else {
				source = R.layout.item_search_keyword;
			}
			return new SimpleViewHolder(context, source, parent);
		}
	}


}
