package com.soldaren.ui.sheet.detail;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.soldaren.base.bean.SheetTag;
import com.soldaren.ringtone.R;
import com.soldaren.util.widget.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The tags to pick for a sheet on the sheet edit page: every tag as a chip, a tap selects or
 * unselects it. A sheet takes at most 3 tags, a room ("一起听") sheet 1.
 */
public class TagAdapter extends RecyclerView.Adapter<TagAdapter.TagViewHolder> {
    private final Context context;
    private final int maxSelected;
    private final ArrayList<Long> selectedTagIds = new ArrayList<>(3);
    private List<SheetTag> tags;

    public TagAdapter(@NonNull Context context, boolean isRoom) {
        this.context = context;
        this.maxSelected = isRoom ? 1 : 3;
    }

    /** The tags to show; the selection is kept. */
    public void setTags(List<SheetTag> tags) {
        this.tags = tags;
        notifyDataSetChanged();
    }

    /** The selected tag ids, in the order they were picked. */
    @NonNull
    public List<Long> getSelectedTagIds() {
        return selectedTagIds;
    }

    /** The tags the sheet has; null keeps the current selection. */
    public void setSelectedTags(List<Long> tagIds) {
        if (tagIds != null) {
            selectedTagIds.clear();
            selectedTagIds.addAll(tagIds);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return tags == null ? 0 : tags.size();
    }

    @NonNull
    @Override
    public TagViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_sheet_tag, parent, false);
        return new TagViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final TagViewHolder holder, int position) {
        if (tags == null || position < 0 || position >= tags.size()) {
            return;
        }
        final SheetTag tag = tags.get(position);
        holder.tagView.setText(tag.getName());
        holder.tagView.setSelected(selectedTagIds.contains(tag.getId()));
        holder.tagView.setOnClickListener(v -> {
            if (selectedTagIds.contains(tag.getId())) {
                selectedTagIds.remove(Long.valueOf(tag.getId()));
                holder.tagView.setSelected(false);
            } else if (selectedTagIds.size() >= maxSelected) {
                ToastUtils.showToast("最多选择" + maxSelected + "个标签");
            } else {
                selectedTagIds.add(tag.getId());
                holder.tagView.setSelected(true);
            }
        });
    }

    static class TagViewHolder extends RecyclerView.ViewHolder {
        private final SimpleTagView tagView;

        TagViewHolder(@NonNull View itemView) {
            super(itemView);
            tagView = itemView.findViewById(R.id.tagItem);
        }
    }
}
