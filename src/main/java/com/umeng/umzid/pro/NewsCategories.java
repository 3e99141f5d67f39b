package com.umeng.umzid.pro;

import com.melnodex.duonewslib.bean.Category;

import java.util.ArrayList;
import java.util.List;

/** The news feed's categories: getInstance() the one instance, getCategories() the tabs in order. */
public class NewsCategories {

    private static final NewsCategories INSTANCE = new NewsCategories();

    /** Each category's id (what the feed is asked for) and its tab title. */
    private static final String[][] CATEGORIES = {
            {"__all__", "推荐"}, {"hot", "热点"}, {"video", "视频"}, {"tech", "科技"}, {"fun", "娱乐"}};

    public static NewsCategories getInstance() {
        return INSTANCE;
    }

    public List<Category> getCategories() {
        List<Category> list = new ArrayList<>();
        for (String[] c : CATEGORIES) {
            list.add(new Category(c[0], c[1]));
        }
        return list;
    }
}
