package lib.common.base.adapter;

import android.content.Context;
import android.support.annotation.IdRes;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

/** A list row's holder that finds its views by id and sets them, in a chain. */
public class CommonViewHolder extends RecyclerView.ViewHolder {

    public CommonViewHolder(View itemView) {
        super(itemView);
    }

    public CommonViewHolder setText(@IdRes int id, CharSequence text) {
        ((TextView) itemView.findViewById(id)).setText(text);
        return this;
    }

    public CommonViewHolder setOnClickListener(@IdRes int id, View.OnClickListener listener) {
        itemView.findViewById(id).setOnClickListener(listener);
        return this;
    }

    public CommonViewHolder setVisibility(@IdRes int id, int visibility) {
        itemView.findViewById(id).setVisibility(visibility);
        return this;
    }

    /** A tap anywhere on the row. */
    public CommonViewHolder setOnItemClickListener(View.OnClickListener listener) {
        itemView.setOnClickListener(listener);
        return this;
    }

    public View getView(@IdRes int id) {
        return itemView.findViewById(id);
    }

    public Context getContext() {
        return itemView.getContext();
    }
}
