/*
 * Shows a ranked grid of hot keywords supplied by a HotKeywordManager that lives as long as the
 * fragment. onCreateView inflates the layout, registers the fragment as the manager's listener,
 * attaches an adapter that reads straight from the manager, and then starts a fetch. The manager
 * calls back through onHotKeywordsChanged, which refreshes the grid. onDestroyView unregisters the
 * listener and tears down the view tree, so the callback must not arrive after that.
 */
package com.soldaren.wallpaper.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldaren.wallpaper.a.HotKeywordListener;
import com.soldaren.wallpaper.a.HotKeywordManager;
import com.soldaren.ringtone.kernel.Logger;
import com.soldaren.wallpaper.utils.ResourceUtils;

import java.util.ArrayList;

public class SearchFragment extends Fragment implements HotKeywordListener {
    public static final String KEY_HOT_KEYWORD = "hot_keyword";
    public static final String KEY_USER_INPUT  = "user_input";
    private RelativeLayout hintPanel;     // 说明信息
    private GridView gridView;
    private HotKeywordAdapter adapter;
    static final String TAG = SearchFragment.class.getSimpleName();
    HotKeywordManager keywordManager;
    Button searchButton = null;
    boolean initialized = false;
    View rootView = null;

    /**
     * Created once per fragment instance and reused each time the view is recreated.
     */
    private View.OnClickListener searchClickListener = new SearchButtonClickListener(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.log(TAG, "SearchFragment onCreate");
        super.onCreate(savedInstanceState);

        // The manager outlives view recreation; its listener is attached in onCreateView and
        // detached in onDestroyView.
        keywordManager = new HotKeywordManager(null);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // 解除监听
        if(keywordManager!=null) {
            // Must be detached, because onHotKeywordsChanged dereferences gridView and adapter,
            // which are nulled below.
            keywordManager.setListener(null);
        }

        // 释放按钮
        if (searchButton!=null) {
            searchButton.setOnClickListener(null);
            searchButton = null;
        }

        // 释放gridview
        if(gridView!=null) {
            gridView.setOnItemClickListener(null);
            gridView = null;
        }

        // 释放adapter
        if (adapter!=null) {
            adapter = null;
        }

        // 释放view
        releaseViewTree(rootView);
        rootView = null;

        // Only a request to the runtime; the collector may ignore it.
        System.gc();
    }

    /**
     * Recursively clears each background drawable's callback and empties every ViewGroup from the
     * leaves up. AdapterView is skipped because it does not support removeAllViews, so its
     * children are not visited. Expects a non-null view, the root saved by onCreateView.
     */
    private void releaseViewTree(View v) {
        if (v.getBackground() != null)
            v.getBackground().setCallback(null);
        if (v instanceof ViewGroup && !(v instanceof AdapterView)) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                releaseViewTree(((ViewGroup) v).getChildAt(i));
            ((ViewGroup) v).removeAllViews();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle savedInstanceState) {
        Logger.log(TAG, "SearchFragment onCreateView");
        // 初始化GUI
        {
            // Inflated with attachToRoot false; the fragment manager adds the returned root to the
            // container itself.
            rootView = inflater.inflate(ResourceUtils.getResId(getActivity().getPackageName(), "layout","wallpaperdd_search_fragment_layout"),group, false);

            // 设置监听器
            keywordManager.setListener(this);

            // 取控件地址
            hintPanel = (RelativeLayout)rootView.findViewById(ResourceUtils.getResId(getActivity().getPackageName(), "id","search_hint_panel"));
            gridView = (GridView)rootView.findViewById(ResourceUtils.getResId(getActivity().getPackageName(), "id","hotKeywordGrid"));
            searchButton = (Button)rootView.findViewById(ResourceUtils.getResId(getActivity().getPackageName(), "id","search_button"));
            // The button is wired only if the layout provides it.
            if (searchButton!=null) {
                searchButton.setOnClickListener(searchClickListener);
            }

            // GridView Adapter
            adapter = new HotKeywordAdapter();
            // The adapter holds no copy of the data and asks the manager on every call, so
            // notifyDataSetChanged is enough to show new keywords.
            gridView.setAdapter(adapter);
            gridView.setOnItemClickListener(new HotKeywordClickListener(this));

            // 检索数据
            Logger.log(TAG, "hot keyword retrieve data.");
            // Fetching last means the listener, grid and adapter are all ready when the callback
            // fires.
            keywordManager.fetch();
        }

        return rootView;
    }

    // 接口回调
    @Override
    public void onHotKeywordsChanged(ArrayList<String> data, int command) {
        // 只有在本页显示的时候才刷新显示
        if(gridView.getVisibility()==View.VISIBLE) {
            // The data and command arguments are ignored; the adapter rereads the manager, and the
            // refresh is skipped while the grid is not visible.
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * HotKeywordAdapter
     */
    class HotKeywordAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        /**
         * Takes its inflater from the hosting activity, so it must be built while the fragment is
         * attached.
         */
        public HotKeywordAdapter() {
            inflater = LayoutInflater.from(getActivity());
        }

        @Override
        public int getCount() {
            // The count always comes from the manager's current state.
            return keywordManager.count();
        }

        @Override
        public Object getItem(int position) {
            return keywordManager.getKeyword(position);
        }

        @Override
        public long getItemId(int position) {
            // Every item reports id 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled cells are reused, and both text fields are overwritten below.
            if (convertView == null) {
                // Inflated with no parent, so the grid supplies the layout params.
                convertView = inflater.inflate(ResourceUtils.getResId(getActivity().getPackageName(), "layout","wallpaperdd_hot_keyword_item"), null,false);
            }
            ((TextView)convertView.findViewById(ResourceUtils.getResId(getActivity().getPackageName(), "id","hot_keyword_ranklist_item_sn"))).setText(String.valueOf(position + 1));
            ((TextView)convertView.findViewById(ResourceUtils.getResId(getActivity().getPackageName(), "id","hot_keyword_ranklist_item"))).setText(keywordManager.getKeyword(position));

            // The rank is shown one-based: position 0 shows "1" next to the manager's keyword 0.
            return convertView;
        }
    }
}
