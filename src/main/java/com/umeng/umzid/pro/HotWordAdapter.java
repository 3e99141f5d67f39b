package com.umeng.umzid.pro;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnodex.duonewslib.R;
import com.melnodex.duonewslib.bean.HotWordBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The news search's hot words: it asks the news host for the words once and shows them; a
 * tapped word goes to OnHotWordClickListener.onHotWordClick.
 */
public class HotWordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnHotWordClickListener {

        void onHotWordClick(String keyword);
    }

    private final List<HotWordBean> words = new ArrayList<>();
    private final OnHotWordClickListener listener;

    public HotWordAdapter(Context context, OnHotWordClickListener listener) {
        this.listener = listener;
        NewsRequests.get("http://open.snssdk.com/data/stream/hot_words/v1/", null, HotWordBean[].class, new NewsCallback<HotWordBean[]>() {
            @Override
            public void onSuccess(HotWordBean[] result) {
                words.addAll(Arrays.asList(result));
                notifyDataSetChanged();
            }

            @Override
            public void onFail() {
            }

            @Override
            public void onCancel() {
            }
        });
    }

    @Override
    public int getItemCount() {
        return words.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(
                LayoutInflater.from(parent.getContext()).inflate(R.layout.news_item_hot_word, parent, false)) {
        };
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                    listener.onHotWordClick(words.get(position).getKeyWord());
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((TextView) holder.itemView).setText(words.get(position).getKeyWord());
    }
}
