package com.soldaren.base.bean;

import java.util.ArrayList;

/** One page of a list from the server: its items and whether more pages follow. */
public class ListContent<T> {
    public ArrayList<T> data = new ArrayList<>();
    public boolean hasMore;
    public boolean hasLetters;
}
