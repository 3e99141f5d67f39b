package com.soldaren.ui.mine;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.soldaren.base.bean.DDList;
import com.soldaren.base.bean.RingData;

/**
 * Adapter of the user page's lists (UserListFragment: the user's rings, videos): a BaseListAdapter
 * whose footer row may be a holder of the subclass's own (createFooterViewHolder), and that has
 * no inserted rows unless a subclass makes them.
 */
public abstract class UserListAdapter extends BaseListAdapter {

    public UserListAdapter(@NonNull Context context, @NonNull DDList list) {
        super(context, list);
    }

    /** The data index of an adapter position (another name of toDataPosition). */
    public int getDataPosition(int adapterPosition) {
        return toDataPosition(adapterPosition);
    }

    /** The ring at a data index, null outside the list (another name of getItem). */
    @Nullable
    public RingData getRingData(int dataPosition) {
        return getItem(dataPosition);
    }

    /**
     * The holder of the footer row; null (the default) makes the list's load-more view the
     * footer.
     */
    @Nullable
    protected FooterHolder createFooterViewHolder(@NonNull ViewGroup parent) {
        return null;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (hasFooter() && viewType == getItemViewType(getItemCount() - 1)) {
            FooterHolder footer = createFooterViewHolder(parent);
            if (footer != null) {
                return footer;
            }
        }
        return super.onCreateViewHolder(parent, viewType);
    }

    /** No rows are inserted here: an inserted slot, if a caller turns inserts on, stays empty. */
    @Override
    protected BindableViewHolder createInsertViewHolder(@NonNull ViewGroup parent) {
        View empty = new View(parent.getContext());
        empty.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, 0));
        return new BindableViewHolder(empty) {
            @Override
            protected void bindInsertPosition(int position) {
            }
        };
    }

    /** Holder of a subclass's own footer row. */
    public static class FooterHolder extends RecyclerView.ViewHolder {

        public FooterHolder(@NonNull View itemView) {
            super(itemView);
        }
    }
}
