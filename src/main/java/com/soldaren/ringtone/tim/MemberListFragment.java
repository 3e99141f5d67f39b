package com.soldaren.ringtone.tim;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soldaren.ringtone.R;
import com.tencent.imsdk.v2.V2TIMGroupMemberFullInfo;
import com.tencent.imsdk.v2.V2TIMGroupMemberInfoResult;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMValueCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * The members of the IM group in the "group_id" argument, as the IM lists them; a tap on one is
 * handed to onMemberSelected with its IM id, role, head picture and name.
 */
public abstract class MemberListFragment extends Fragment {
    private static final String ARG_GROUP_ID = "group_id";

    private final List<V2TIMGroupMemberFullInfo> members = new ArrayList<>();
    private final RecyclerView.Adapter<MemberHolder> adapter = new RecyclerView.Adapter<MemberHolder>() {
        @NonNull
        @Override
        public MemberHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new MemberHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.tim_item_member, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull MemberHolder holder, int position) {
            V2TIMGroupMemberFullInfo member = members.get(position);
            holder.name.setText(nameOf(member));
            holder.itemView.setOnClickListener(v -> onMemberSelected(groupId, member.getUserID(),
                    String.valueOf(member.getRole()), member.getFaceUrl(), nameOf(member)));
        }

        @Override
        public int getItemCount() {
            return members.size();
        }
    };
    private String groupId;

    protected abstract void onMemberSelected(String groupId, String id, String role, String headUrl, String name);

    private static String nameOf(V2TIMGroupMemberFullInfo member) {
        String name = member.getNickName();
        return name == null || name.isEmpty() ? IdEncoder.decode(member.getUserID()) : name;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        groupId = getArguments() == null ? null : getArguments().getString(ARG_GROUP_ID);
        RecyclerView list = (RecyclerView) inflater.inflate(R.layout.tim_fragment_member_list, container, false);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setAdapter(adapter);
        V2TIMManager.getGroupManager().getGroupMemberList(groupId, 0, 0,
                new V2TIMValueCallback<V2TIMGroupMemberInfoResult>() {
                    @Override
                    public void onSuccess(V2TIMGroupMemberInfoResult result) {
                        members.clear();
                        members.addAll(result.getMemberInfoList());
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(int code, String desc) {
                    }
                });
        return list;
    }

    private static class MemberHolder extends RecyclerView.ViewHolder {
        final TextView name;

        MemberHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.timMemberName);
        }
    }
}
