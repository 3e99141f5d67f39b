package com.melnodex.duonewslib.bean;

/** A news feed category: its id (category) and its tab title (name). */
public class Category {

    private final String category;
    private final String name;

    public Category(String category, String name) {
        this.category = category;
        this.name = name;
    }

    public String getCategory() {
        return category;
    }

    public String getName() {
        return name;
    }
}
