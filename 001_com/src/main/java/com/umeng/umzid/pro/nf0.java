package com.umeng.umzid.pro;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The app's general RecyclerView holder: it finds the child views of its item once and keeps
 * them, and sets texts, colours, images, visibility and click listeners on them in chains.
 * Callers use its short names: c() = getContext, k = setText, l = setTextColor,
 * e = setImageResource, d = setBackgroundResource, m = setVisibility, f = setOnClickListener,
 * g = setOnItemClickListener, h = setOnItemLongClickListener.
 */
public class nf0 extends RecyclerView.ViewHolder {
    private final SparseArray<View> views = new SparseArray<>();

    public nf0(@NonNull View itemView) {
        super(itemView);
    }

    /** Inflates the layout into parent (not attached) as the item view. */
    public nf0(Context context, int layoutId, ViewGroup parent) {
        this(LayoutInflater.from(context).inflate(layoutId, parent, false));
    }

    public Context getContext() {
        return itemView.getContext();
    }

    /** The child view with that id, found once and then kept; null if the item has none. */
    public View getView(int id) {
        View view = views.get(id);
        if (view == null) {
            view = itemView.findViewById(id);
            if (view != null) {
                views.put(id, view);
            }
        }
        return view;
    }

    public nf0 setText(int id, CharSequence text) {
        ((TextView) getView(id)).setText(text);
        return this;
    }

    public nf0 setTextColor(int id, int color) {
        ((TextView) getView(id)).setTextColor(color);
        return this;
    }

    /** Sets the image of an ImageView, or the background of any other view. */
    public nf0 setImageResource(int id, int resId) {
        View view = getView(id);
        if (view instanceof ImageView) {
            ((ImageView) view).setImageResource(resId);
        } else {
            view.setBackgroundResource(resId);
        }
        return this;
    }

    public nf0 setBackgroundResource(int id, int resId) {
        getView(id).setBackgroundResource(resId);
        return this;
    }

    public nf0 setVisibility(int id, int visibility) {
        getView(id).setVisibility(visibility);
        return this;
    }

    public nf0 setOnClickListener(int id, View.OnClickListener listener) {
        getView(id).setOnClickListener(listener);
        return this;
    }

    /** A click anywhere on the item. */
    public nf0 setOnItemClickListener(View.OnClickListener listener) {
        itemView.setOnClickListener(listener);
        return this;
    }

    /** A long press anywhere on the item. */
    public nf0 setOnItemLongClickListener(View.OnLongClickListener listener) {
        itemView.setOnLongClickListener(listener);
        return this;
    }

    /** getContext. */
    public Context c() {
        return getContext();
    }

    /** setText. */
    public nf0 k(int id, CharSequence text) {
        return setText(id, text);
    }

    /** setTextColor. */
    public nf0 l(int id, int color) {
        return setTextColor(id, color);
    }

    /** setImageResource. */
    public nf0 e(int id, int resId) {
        return setImageResource(id, resId);
    }

    /** setBackgroundResource. */
    public nf0 d(int id, int resId) {
        return setBackgroundResource(id, resId);
    }

    /** setVisibility. */
    public nf0 m(int id, int visibility) {
        return setVisibility(id, visibility);
    }

    /** setOnClickListener. */
    public nf0 f(int id, View.OnClickListener listener) {
        return setOnClickListener(id, listener);
    }

    /** setOnItemClickListener. */
    public nf0 g(View.OnClickListener listener) {
        return setOnItemClickListener(listener);
    }

    /** setOnItemLongClickListener. */
    public nf0 h(View.OnLongClickListener listener) {
        return setOnItemLongClickListener(listener);
    }
}
