/*
 * Shows a list of tags as toggleable views and tracks which tag ids are selected. The selected ids
 * live in one list that binding, the click handler, the getter and the setter all share. Selection
 * is kept by id, so it survives setTags replacing the list. Clicking an unselected tag is refused
 * with a toast once the limit is reached.
 */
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
 * 显示系统标签
 *
 */

public class SheetTagAdapter extends RecyclerView.Adapter<SheetTagAdapter.TagViewHolder> {
    private final Context context;
    private List<SheetTag> tags;
    private final ArrayList<Long> selectedTagIds;
    /**
     * Clicks cannot select more than three (one for a room sheet). setSelectedTagIds does not
     * enforce this limit.
     */
    private int MAX_SELECTED = 3;

    public SheetTagAdapter(@NonNull Context context) {
        this.context = context;
        // Ids are kept in the order they were clicked.
        this.selectedTagIds = new ArrayList<>(3);
    }

    public SheetTagAdapter(@NonNull Context context, boolean isRoom) {
        this(context);
        // A room sheet allows one tag and any other sheet allows three.
        MAX_SELECTED = isRoom ? 1 : 3;
    }

    public void setTags(List<SheetTag> tags) {
        this.tags = tags;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null tag list shows nothing rather than failing.
        return tags == null ? 0 : tags.size();
    }

    @NonNull
    @Override
    public TagViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_sheet_tag, parent, false);
        return new TagViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull TagViewHolder holder, int position) {
        if (tags == null || position < 0 || position >= tags.size()) {
            return;
        }
        // 显示标签和标号id，设置点击事件
        SheetTag tag = tags.get(position);
        holder.tagView.setText(tag.getName());
        // Rows are recycled, so the selected state must be set again from the id list on every
        // bind.
        holder.tagView.setSelected(selectedTagIds.contains(tag.getId()));
        holder.tagView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removal passes a Long so the list drops the matching id rather than an index.
                // With a limit of 3 and ids 4, 7 and 9 selected, clicking 7 deselects it, and
                // clicking any other tag shows the toast and changes nothing.
                if (selectedTagIds.contains(tag.getId())) {
                    // 如果已经选择就取消选择
                    selectedTagIds.remove(Long.valueOf(tag.getId()));
                    holder.tagView.setSelected(false);
                } else {

                    if (selectedTagIds.size() >= MAX_SELECTED) {
                        ToastUtils.showToast("最多选择" + MAX_SELECTED + "个标签");
                        return;
                    }
                    // 如果未选择就选择
                    selectedTagIds.add(Long.valueOf(tag.getId()));
                    holder.tagView.setSelected(true);
                }
            }
        });
    }


    @NonNull
    public List<Long> getSelectedTagIds() {
        // The live list is returned, so later clicks show up in it.
        return selectedTagIds;
    }

    public void setSelectedTagIds(List<Long> preSelectedIds) {
        // A null list is ignored and keeps the current selection; a non-null one replaces it and
        // rebinds every row.
        if (preSelectedIds != null) {
            selectedTagIds.clear();
            selectedTagIds.addAll(preSelectedIds);
            notifyDataSetChanged();
        }
    }

    // holder:显示标签名字、点击选择事件
    static class TagViewHolder extends RecyclerView.ViewHolder {
        private SimpleTagView tagView;

        TagViewHolder(@NonNull View itemView) {
            super(itemView);
            tagView = itemView.findViewById(R.id.tagItem);
        }
    }
}
