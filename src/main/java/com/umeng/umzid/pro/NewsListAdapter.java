package com.umeng.umzid.pro;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnodex.duonewslib.R;
import com.melnodex.duonewslib.ad.AdData;
import com.melnodex.duonewslib.bean.NewsBean.NewsArticle;
import com.melnodex.duonewslib.image.ImageLoader;
import com.soldaren.util.StringUtils;

import java.util.List;

/**
 * A category's news feed list. It shows the caller's list and a footer row while the list is not
 * empty; reaching the footer asks for the next page, pulling the list down (or startRefresh())
 * asks for the first page again. getLoadingPage() the page being asked for (1 for the first, 0 for
 * none), onPageLoaded(page, hasMore) shows a page (the first replaces the list), onPageFailed() the
 * page failed, onPageCancelled() its request was cancelled. An ad row (an entry with an ad event)
 * reports its showing and its click to the ad.
 */
public class NewsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /** What the list asks of its fragment. */
    public interface Listener {

        void loadMore();

        /** The first page replaced the list: show its top. */
        void onFirstPageShown();

        void refresh();

        void onItemClick(int position);
    }

    private static final int TYPE_ITEM = 0;
    private static final int TYPE_FOOTER = 1;

    private final Context context;
    private final List<NewsArticle> articles;
    private final Listener listener;
    private SwipeRefreshLayout refreshLayout;
    private int loadingPage;
    private int shownPages;
    private boolean hasMore;
    private boolean failed;

    public NewsListAdapter(Context context, String category, List<NewsArticle> articles, Listener listener) {
        this.context = context;
        this.articles = articles;
        this.listener = listener;
    }

    public void setRefreshLayout(SwipeRefreshLayout layout) {
        refreshLayout = layout;
        layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                startRefresh();
            }
        });
    }

    /** Asks for the first page again. */
    public void startRefresh() {
        loadingPage = 1;
        failed = false;
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(true);
        }
        listener.refresh();
    }

    public int getLoadingPage() {
        return loadingPage;
    }

    public boolean isLoading() {
        return loadingPage != 0;
    }

    public void onPageLoaded(List<NewsArticle> page, boolean more) {
        boolean first = loadingPage <= 1;
        if (first) {
            articles.clear();
        }
        if (page != null) {
            articles.addAll(page);
        }
        shownPages = first ? 1 : loadingPage;
        hasMore = more;
        failed = false;
        done();
        notifyDataSetChanged();
        if (first) {
            listener.onFirstPageShown();
        }
    }

    public void onPageFailed() {
        failed = true;
        done();
        notifyDataSetChanged();
    }

    public void onPageCancelled() {
        done();
    }

    private void done() {
        loadingPage = 0;
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    public int getItemCount() {
        return articles.isEmpty() ? 0 : articles.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position < articles.size() ? TYPE_ITEM : TYPE_FOOTER;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_FOOTER) {
            return new RecyclerView.ViewHolder(inflater.inflate(R.layout.news_item_footer, parent, false)) {
            };
        }
        final RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(inflater.inflate(R.layout.news_item_search_list, parent, false)) {
        };
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                if (position == RecyclerView.NO_POSITION || position >= articles.size()) {
                    return;
                }
                AdData.AdEventListener ad = articles.get(position).getAdEvent();
                if (ad != null) {
                    ad.onAdClicked(parent, v);
                } else {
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
            ((TextView) view.findViewById(R.id.news_footer_text)).setText(hasMore ? R.string.news_list_loading_more : R.string.news_list_no_more);
            if (hasMore && loadingPage == 0 && !failed) {
                loadingPage = shownPages + 1;
                listener.loadMore();
            }
            return;
        }
        NewsArticle article = articles.get(position);
        ((TextView) view.findViewById(R.id.news_item_title)).setText(article.getTitle());
        String source = article.getSource() == null ? "" : article.getSource();
        ((TextView) view.findViewById(R.id.news_item_info)).setText(context.getString(R.string.news_item_info, source, article.getCommentCount()));
        ImageView cover = (ImageView) view.findViewById(R.id.news_item_cover);
        String url = coverUrl(article);
        cover.setVisibility(StringUtils.isEmpty(url) ? View.GONE : View.VISIBLE);
        ImageLoader.load(context, url, cover);
        if (article.getAdEvent() != null) {
            article.getAdEvent().onAdShown(view);
        }
    }

    /** The entry's picture: an ad's cover, else the first cover image, else the middle image. */
    private static String coverUrl(NewsArticle article) {
        if (!StringUtils.isEmpty(article.getCoverImage())) {
            return article.getCoverImage();
        }
        List<NewsArticle.CoverImage> covers = article.getCoverImageList();
        if (covers != null && !covers.isEmpty() && !StringUtils.isEmpty(covers.get(0).getUrl())) {
            return covers.get(0).getUrl();
        }
        NewsArticle.MiddleImage middle = article.getMiddleImage();
        return middle == null || StringUtils.isEmpty(middle.getUrl()) ? "" : middle.getUrl();
    }
}
