package com.soldaren.ui.video;

import android.os.Bundle;
import android.support.annotation.NonNull;

import com.umeng.umzid.pro.zm0;

public class SearchVideoFragment extends VideoHomeFragment {

    public static SearchVideoFragment newInstance() {
        return new SearchVideoFragment();
    }

    @Override
    public void setVideoList(@NonNull zm0 list) {
        this.videoList = list;
        if (adapter != null) {
            recyclerView.scrollToPosition(0);
            recyclerView.post(this::applySearchQuery);
        }
        // Cleared before loadData so the replaced list counts as not yet loaded.
        dataLoaded = false;
        loadData();
    }

    private void applySearchQuery() {
        adapter.setData(videoList);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set after super.onCreate, so this value is the one that stays.
        source = "search";
    }
}
