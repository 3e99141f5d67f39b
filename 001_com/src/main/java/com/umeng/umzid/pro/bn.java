package com.umeng.umzid.pro;

import java.util.ArrayList;
import java.util.List;

/**
 * The news feed pages of the category tabs, under short names: d() the one instance, e/b add and
 * remove a page, c() asks each page to refresh (each refreshes only while it is shown), a()
 * forgets them all (the tabs are gone).
 */
public class bn {

    private static final bn INSTANCE = new bn();

    private final List<an> pages = new ArrayList<>();

    public static bn d() {
        return INSTANCE;
    }

    public void e(an page) {
        if (!pages.contains(page)) {
            pages.add(page);
        }
    }

    public void b(an page) {
        pages.remove(page);
    }

    public void c() {
        for (an page : new ArrayList<>(pages)) {
            page.refresh();
        }
    }

    public void a() {
        pages.clear();
    }
}
