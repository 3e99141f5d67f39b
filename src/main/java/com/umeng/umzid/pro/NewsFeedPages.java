package com.umeng.umzid.pro;

import java.util.ArrayList;
import java.util.List;

/**
 * The news feed pages of the category tabs: getInstance() the one instance, add/remove
 * a page, refreshAll() asks each page to refresh (each refreshes only while it is shown), clear()
 * forgets them all (the tabs are gone).
 */
public class NewsFeedPages {

    private static final NewsFeedPages INSTANCE = new NewsFeedPages();

    private final List<NewsFeedPage> pages = new ArrayList<>();

    public static NewsFeedPages getInstance() {
        return INSTANCE;
    }

    public void add(NewsFeedPage page) {
        if (!pages.contains(page)) {
            pages.add(page);
        }
    }

    public void remove(NewsFeedPage page) {
        pages.remove(page);
    }

    public void refreshAll() {
        for (NewsFeedPage page : new ArrayList<>(pages)) {
            page.refresh();
        }
    }

    public void clear() {
        pages.clear();
    }
}
