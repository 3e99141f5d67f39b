package com.soldaren.ui.home.expand;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soldaren.base.bean.TopListData;
import com.soldaren.ringtone.R;

import java.util.List;

/**
 * The expand page's grid: a title row, the home tabs (a tap picks one, a long press drags it), a
 * second title row, then the server's other lists (a tap adds one to the tabs). Adapter position
 * p of a tab is items index p - 1.
 */
public class CategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_TAB = 0;
    private static final int TYPE_TITLE = 1;
    private static final int TYPE_OTHER = 2;

    public interface OnSlideEnableListener {
        void onSlideEnableChanged(boolean enable);
    }

    public interface OnItemSelectedListener {
        void onItemSelected(TopListData data);
    }

    public interface OnStartDragListener {
        void onStartDrag(RecyclerView.ViewHolder vh);
    }

    private final List<TopListData> items;
    private final List<TopListData> others;
    private final TopListData selectedData;
    private OnSlideEnableListener slideEnableListener;
    private OnItemSelectedListener itemSelectedListener;
    private OnStartDragListener startDragListener;

    public CategoryAdapter(Context context, List<TopListData> items, List<TopListData> others, TopListData selectedData) {
        this.items = items;
        this.others = others;
        this.selectedData = selectedData;
    }

    public void setOnSlideEnableListener(OnSlideEnableListener listener) {
        slideEnableListener = listener;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        itemSelectedListener = listener;
    }

    public void setOnStartDragListener(OnStartDragListener listener) {
        startDragListener = listener;
    }

    public List<TopListData> getItems() {
        return items;
    }

    /** Tabs move, except one pinned first (fixed == 1). */
    public boolean isDraggable(RecyclerView.ViewHolder vh) {
        int position = vh.getAdapterPosition();
        return vh.getItemViewType() == TYPE_TAB && position > 0 && position <= items.size()
                && items.get(position - 1).fixed != 1;
    }

    /** A drag ends with its move animation: the drawer may slide again. */
    public void onItemAnimationEnd(RecyclerView.ViewHolder vh) {
        if (slideEnableListener != null) {
            slideEnableListener.onSlideEnableChanged(true);
        }
    }

    public void refreshItem(RecyclerView.ViewHolder vh) {
        if (vh.getAdapterPosition() != RecyclerView.NO_POSITION) {
            onBindViewHolder(vh, vh.getAdapterPosition());
        }
    }

    public void release() {
        slideEnableListener = null;
        itemSelectedListener = null;
        startDragListener = null;
    }

    @Override
    public int getItemCount() {
        return items.size() + others.size() + 2;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0 || position == items.size() + 1) {
            return TYPE_TITLE;
        }
        return position <= items.size() ? TYPE_TAB : TYPE_OTHER;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView view = new TextView(parent.getContext());
        int pad = (int) (10 * parent.getResources().getDisplayMetrics().density);
        view.setPadding(pad, pad, pad, pad);
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        view.setGravity(viewType == TYPE_TITLE ? Gravity.START : Gravity.CENTER);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
        TextView view = (TextView) holder.itemView;
        view.setOnClickListener(null);
        view.setOnLongClickListener(null);
        if (holder.getItemViewType() == TYPE_TITLE) {
            view.setText(position == 0 ? R.string.category_expand_mine : R.string.category_expand_more);
            return;
        }
        if (holder.getItemViewType() == TYPE_OTHER) {
            view.setText(others.get(position - items.size() - 2).name);
            view.setOnClickListener(v -> {
                int index = holder.getAdapterPosition() - items.size() - 2;
                items.add(others.remove(index));
                notifyDataSetChanged();
            });
            return;
        }
        final TopListData data = items.get(position - 1);
        view.setText(data.name);
        boolean selected = selectedData != null && selectedData.id == data.id
                && data.type != null && data.type.equals(selectedData.type);
        view.setTextColor(view.getResources().getColor(selected ? R.color.accent : R.color.text_black));
        view.setOnClickListener(v -> {
            if (itemSelectedListener != null) {
                itemSelectedListener.onItemSelected(data);
            }
        });
        view.setOnLongClickListener(v -> {
            if (!isDraggable(holder) || startDragListener == null) {
                return false;
            }
            if (slideEnableListener != null) {
                slideEnableListener.onSlideEnableChanged(false);
            }
            startDragListener.onStartDrag(holder);
            return true;
        });
    }
}
