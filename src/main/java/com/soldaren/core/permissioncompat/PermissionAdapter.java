package com.soldaren.core.permissioncompat;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.umeng.umzid.pro.CallShowPermission;

import java.util.List;

/**
 * The fix page's list: the permissions still to switch on (tap one to open its page), then
 * those already on.
 */
class PermissionAdapter extends RecyclerView.Adapter<PermissionAdapter.Holder> {
    private final List<CallShowPermission> grantedItems;
    private final List<CallShowPermission> pendingItems;
    private final PermissionItemListener listener;

    PermissionAdapter(List<CallShowPermission> grantedItems, List<CallShowPermission> pendingItems, PermissionItemListener listener) {
        this.grantedItems = grantedItems;
        this.pendingItems = pendingItems;
        this.listener = listener;
    }

    static class Holder extends RecyclerView.ViewHolder {
        Holder(TextView view) {
            super(view);
        }
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView view = new TextView(parent.getContext());
        int padding = (int) (16 * parent.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        TextView view = (TextView) holder.itemView;
        boolean pending = position < pendingItems.size();
        CallShowPermission item = pending ? pendingItems.get(position) : grantedItems.get(position - pendingItems.size());
        int state = pending ? R.string.permissioncompat_pending : R.string.permissioncompat_granted;
        view.setText(PermissionUtil.getPermissionName(item.getType()) + "  " + view.getContext().getString(state));
        view.setTextColor(pending ? Color.RED : Color.GRAY);
        view.setOnClickListener(pending ? v -> listener.requestPermissionItem(item) : null);
    }

    @Override
    public int getItemCount() {
        return pendingItems.size() + grantedItems.size();
    }
}
