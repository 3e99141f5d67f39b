/*
 * Shows a two-column grid of hot words and passes the tapped word to the host activity, but only
 * if that activity implements OnHotWordSelectedListener.
 */
package com.melnodex.duonewslib.ui.fragment;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.melnodex.duonewslib.R;
import com.melnodex.duonewslib.base.BaseFragment;
import com.umeng.umzid.pro.HotWordAdapter;

public class HotWordFragment extends BaseFragment {

    private RecyclerView recyclerView;

    /**
     * Set in onAttach only when the host context implements the interface, and cleared in
     * onDetach; clicks are dropped while it is null.
     */
    private OnHotWordSelectedListener listener;
    @Override
    protected void loadData() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_news_hot_word;
    }

    @Override
    protected void initViews() {
        recyclerView = (RecyclerView) findView(R.id.hot_word_recycler_view);
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
        recyclerView.setLayoutManager(layoutManager);
        // The click callback reads the listener field at click time, so a word tapped after detach
        // goes nowhere.
        recyclerView.setAdapter(new HotWordAdapter(getContext(), new HotWordAdapter.OnHotWordClickListener() {
            @Override
            public void onHotWordClick(String keyword) {
                if (listener != null) {
                    listener.onWordSelected(keyword);
                }
            }
        }));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnHotWordSelectedListener) {
            listener = (OnHotWordSelectedListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * Implemented by the hosting activity to receive the keyword of a tapped hot word.
     */
    public interface OnHotWordSelectedListener {
        void onWordSelected(String word);
    }
}
