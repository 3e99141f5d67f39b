package com.umeng.umzid.pro;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnodex.duonewslib.R;
import com.melnodex.duonewslib.bean.SearchBean;
import com.melnodex.duonewslib.image.ImageLoader;
import com.soldaren.util.StringUtils;

import java.util.List;
import java.util.Locale;

/**
 * The news search result list. It shows the caller's result list (in two columns for layout type
 * 0, else one) and a footer row while the list is not empty; reaching the footer asks for the next
 * page. startSearch(keyword) starts a new search (the list is emptied and Listener.search runs),
 * onPageLoaded(page, hasMore) appends a page, onPageCancelled() forgets a page being asked for
 * (after its request was cancelled). Results of every search type are drawn alike.
 */
public class SearchResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /** What the list asks of its fragment. */
    public interface Listener {

        /** Search {@code keyword} from its first page. */
        void search(String keyword);

        /** Fetch the next page of the current search. */
        void loadMore();

        /** The result at {@code position} was tapped. */
        void onItemClick(int position);
    }

    private static final int TYPE_ITEM = 0;
    private static final int TYPE_FOOTER = 1;

    private final int layoutType;
    private final Context context;
    private final List<SearchBean.SearchItem> results;
    private final Listener listener;
    private boolean hasMore;
    private boolean loadingMore;

    public SearchResultAdapter(int searchType, int layoutType, Context context, List<SearchBean.SearchItem> results, Listener listener) {
        this.layoutType = layoutType;
        this.context = context;
        this.results = results;
        this.listener = listener;
    }

    /** Starts a new search of {@code keyword}. */
    public void startSearch(String keyword) {
        results.clear();
        hasMore = false;
        loadingMore = false;
        notifyDataSetChanged();
        listener.search(keyword);
    }

    /** Appends one page of results; {@code more} says whether the search has further pages. */
    public void onPageLoaded(List<SearchBean.SearchItem> page, boolean more) {
        if (page != null) {
            results.addAll(page);
        }
        hasMore = more;
        loadingMore = false;
        notifyDataSetChanged();
    }

    /** The page being asked for will not come. */
    public void onPageCancelled() {
        loadingMore = false;
    }

    @Override
    public int getItemCount() {
        return results.isEmpty() ? 0 : results.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position < results.size() ? TYPE_ITEM : TYPE_FOOTER;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
        if (lm instanceof GridLayoutManager) {
            final GridLayoutManager grid = (GridLayoutManager) lm;
            grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return getItemViewType(position) == TYPE_FOOTER ? grid.getSpanCount() : 1;
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_FOOTER) {
            return new RecyclerView.ViewHolder(inflater.inflate(R.layout.news_item_footer, parent, false)) {
            };
        }
        int layout = layoutType == 0 ? R.layout.news_item_search_grid : R.layout.news_item_search_list;
        final RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(inflater.inflate(layout, parent, false)) {
        };
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                    listener.onItemClick(position);
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        View view = holder.itemView;
        if (getItemViewType(position) == TYPE_FOOTER) {
            TextView text = (TextView) view.findViewById(R.id.news_footer_text);
            text.setText(hasMore ? R.string.news_list_loading_more : R.string.news_list_no_more);
            if (hasMore && !loadingMore) {
                loadingMore = true;
                listener.loadMore();
            }
            return;
        }
        SearchBean.SearchItem item = results.get(position);
        ((TextView) view.findViewById(R.id.news_item_title)).setText(item.getTitle());
        TextView info = (TextView) view.findViewById(R.id.news_item_info);
        if (info != null) {
            String source = item.getSource() == null ? "" : item.getSource();
            info.setText(context.getString(R.string.news_item_info, source, item.getCommentCount()));
        }
        TextView duration = (TextView) view.findViewById(R.id.news_item_duration);
        if (duration != null) {
            int seconds = item.getVideoDuration();
            duration.setVisibility(item.isHasVideo() && seconds > 0 ? View.VISIBLE : View.GONE);
            duration.setText(String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60));
        }
        ImageView cover = (ImageView) view.findViewById(R.id.news_item_cover);
        String url = coverUrl(item);
        cover.setVisibility(StringUtils.isEmpty(url) && layoutType != 0 ? View.GONE : View.VISIBLE);
        ImageLoader.load(context, url, cover);
    }

    /** The result's picture: its cover, else its middle image; "" when it has none. */
    private static String coverUrl(SearchBean.SearchItem item) {
        SearchBean.SearchItem.SearchCoverImage cover = item.getCoverImageList();
        if (cover != null && !StringUtils.isEmpty(cover.getUrl())) {
            return cover.getUrl();
        }
        SearchBean.SearchItem.SearchMiddleImage middle = item.getMiddleImage();
        if (middle != null && !StringUtils.isEmpty(middle.getUrl())) {
            return middle.getUrl();
        }
        return "";
    }
}
