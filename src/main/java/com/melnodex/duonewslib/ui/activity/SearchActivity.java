package com.melnodex.duonewslib.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.melnodex.duonewslib.R;
import com.melnodex.duonewslib.widget.swipeback.app.SwipeBackActivity;
import com.melnodex.duonewslib.ui.fragment.HotWordFragment;
import com.melnodex.duonewslib.ui.fragment.SearchResultFragment;
import com.umeng.umzid.pro.NewsStrings;

/**
 * The news search: a search box over the hot words; a typed or tapped word shows its results in
 * place of the words (back shows the words again).
 */
public class SearchActivity extends SwipeBackActivity implements HotWordFragment.OnHotWordSelectedListener {

    private EditText input;
    private SearchResultFragment resultFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_search);
        input = (EditText) findViewById(R.id.news_search_input);
        findViewById(R.id.news_search_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search(input.getText().toString().trim());
            }
        });
        if (savedInstanceState != null) {
            return;
        }
        HotWordFragment words = new HotWordFragment();
        words.setUserVisibleHint(true);
        getSupportFragmentManager().beginTransaction().add(R.id.news_search_content, words).commit();
    }

    @Override
    public void onWordSelected(String word) {
        input.setText(word);
        search(word);
    }

    private void search(String keyword) {
        if (NewsStrings.isBlank(keyword)) {
            return;
        }
        if (resultFragment == null || !resultFragment.isAdded()) {
            resultFragment = new SearchResultFragment();
            resultFragment.setUserVisibleHint(true);
            getSupportFragmentManager().beginTransaction().replace(R.id.news_search_content, resultFragment)
                    .addToBackStack(null).commit();
        }
        resultFragment.setQuery(keyword, "search_news");
    }
}
