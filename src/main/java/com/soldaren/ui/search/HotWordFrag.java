/*
 * Shows the shared search hot words in a grid with a rank, a trend arrow and a new marker, and
 * passes the keyword of a tapped cell to the hosting activity. onAttach casts the activity to
 * OnHotWordSelectedListener. The adapter keeps no copy and reads the list from the DataManager
 * search manager on every call. An observer for OBSERVER_SEARCH_HOT_WORD, registered in
 * onCreateView and removed in onDestroyView, refreshes the grid when that list changes.
 */
package com.soldaren.ui.search;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldaren.core.callback.EventObserver;
import com.soldaren.core.data.DataManager;
import com.soldaren.core.observer.ObserverCenter;
import com.soldaren.core.observer.ObserverType;
import com.soldaren.mod.search.HotKeywordData;
import com.soldaren.ringtone.R;

public class HotWordFrag extends Fragment {
    private static final String TAG = "HotWordFrag";

    private GridView hotWordGrid;
    private HotWordAdapter hotWordAdapter;
    /**
     * Set in onAttach. onDetach does not clear it.
     */
    private OnHotWordSelectedListener listener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The cast fails at attach time, so a host that does not implement the interface is
            // caught before any click.
            listener = (OnHotWordSelectedListener) activity;
        } catch (ClassCastException e) {
            e.printStackTrace();
            // The trace is printed first, then a new exception carries the activity's toString in
            // its message.
            throw new ClassCastException(activity.toString() + "must implements IHotKeyWordListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View mHotWordLay = inflater.inflate(R.layout.fragment_search_hotword, container, false);
        hotWordGrid = (GridView) mHotWordLay.findViewById(R.id.hotKeywordGrid);
        hotWordAdapter = new HotWordAdapter();
        hotWordGrid.setAdapter(hotWordAdapter);
        hotWordGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads the shared hot word list at click time, the same list the adapter shows,
                // so positions line up.
                HotKeywordData hotWordItem = DataManager.getSearchManager().getHotWords().get(position);
                if (hotWordItem != null) {
                    listener.onHotWordSelected(hotWordItem.mKeyword);
                }
            }
        });
        // Registered per view and removed in onDestroyView, so a recreated view does not register
        // twice or notify a stale adapter.
        ObserverCenter.getInstance().addObserver(ObserverType.OBSERVER_SEARCH_HOT_WORD, hotWordObserver);

        return mHotWordLay;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ObserverCenter.getInstance().removeObserver(ObserverType.OBSERVER_SEARCH_HOT_WORD, hotWordObserver);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * A single instance is built with the fragment, so the same reference goes to addObserver and
     * removeObserver, and removal can match it.
     */
    private EventObserver hotWordObserver = new EventObserver() {

        @Override
        public void onDataUpdated() {
            // Only the adapter is told. getCount and getView then re-read the manager's current
            // list.
            hotWordAdapter.notifyDataSetChanged();
        }
    };

    class HotWordAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        HotWordAdapter() {
            // The adapter is built in onCreateView, after onAttach, so getActivity returns the
            // attached host here.
            inflater = LayoutInflater.from(getActivity());
        }

        public int getCount() {
            // A null list counts as empty, so getView is not called for it.
            if (DataManager.getSearchManager().getHotWords() != null) {
                return DataManager.getSearchManager().getHotWords().size();
            } else {
                return 0;
            }
        }

        /**
         * With no list this returns the boxed Integer 0, not a HotKeywordData, so a caller must
         * check the type before casting.
         */
        public Object getItem(int position) {
            if (DataManager.getSearchManager().getHotWords() != null) {
                return DataManager.getSearchManager().getHotWords().get(position);
            } else {
                return 0;
            }
        }

        /**
         * Every item reports id 0, so the id passed to onItemClick carries no meaning. The click
         * handler looks the word up by position.
         */
        public long getItemId(int position) {
            return 0L;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View square;
            // A recycled cell is reused as is. Every field set below is written again on each
            // bind, so no value carries over from the old word.
            if (convertView == null) {
                square = inflater.inflate(R.layout.hot_keyword_item, parent, false);
            } else {
                square = convertView;
            }
            // Only reached when getCount is above zero, so the list is not null here.
            HotKeywordData hotWordItem = DataManager.getSearchManager().getHotWords().get(position);

            TextView snText = (TextView) square.findViewById(R.id.hot_keyword_ranklist_item_sn);
            // Rank is 1-based: position 0 shows "1".
            snText.setText(String.valueOf(position + 1));

            TextView nameText = (TextView) square.findViewById(R.id.hot_keyword_ranklist_item);
            nameText.setText(hotWordItem.mKeyword);

            ImageView trendIcon = (ImageView) square.findViewById(R.id.trend_icon);
            // Every branch sets visibility, so a recycled row never keeps the previous word's
            // icon.
            if (hotWordItem.mTrend > 0) {
                trendIcon.setImageResource(R.drawable.search_up);
                trendIcon.setVisibility(View.VISIBLE);
            } else if (hotWordItem.mTrend < 0) {
                trendIcon.setImageResource(R.drawable.search_down);
                trendIcon.setVisibility(View.VISIBLE);
            } else {
                trendIcon.setVisibility(View.GONE);
            }

            ImageView newIcon = (ImageView) square.findViewById(R.id.new_icon);
            // Any mNew above zero shows the marker. Zero or less hides it.
            if (hotWordItem.mNew > 0) {
                newIcon.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE keeps the icon's space, unlike GONE for the trend icon, so every row
                // keeps the same layout.
                newIcon.setVisibility(View.INVISIBLE);
            }
            return square;
        }
    }

    /**
     * The hosting activity must implement this interface. It receives only the tapped item's
     * mKeyword, not its rank or trend.
     */
    public interface OnHotWordSelectedListener {
        void onHotWordSelected(String word);
    }
}
