// Stand-in for Tencent TUIKit (the IM chat UI kit, not served by any registry): picks a member of
// the group (extra "groupInfo") to mention; answers result code 3 with the member's id and name.
package com.tencent.qcloud.tim.uikit.modules.group.info;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.tencent.imsdk.v2.V2TIMGroupMemberFullInfo;
import com.tencent.imsdk.v2.V2TIMGroupMemberInfoResult;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMValueCallback;

import java.util.ArrayList;
import java.util.List;

public class StartGroupMemberSelectActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView listView = new ListView(this);
        setContentView(listView);
        GroupInfo groupInfo = (GroupInfo) getIntent().getSerializableExtra("groupInfo");
        if (groupInfo == null) {
            finish();
            return;
        }
        V2TIMManager.getGroupManager().getGroupMemberList(groupInfo.getId(), 0, 0,
                new V2TIMValueCallback<V2TIMGroupMemberInfoResult>() {
                    @Override
                    public void onSuccess(V2TIMGroupMemberInfoResult result) {
                        List<V2TIMGroupMemberFullInfo> members = result.getMemberInfoList();
                        List<String> names = new ArrayList<>();
                        for (V2TIMGroupMemberFullInfo member : members) {
                            names.add(member.getNickName() == null ? member.getUserID() : member.getNickName());
                        }
                        listView.setAdapter(new ArrayAdapter<>(StartGroupMemberSelectActivity.this,
                                android.R.layout.simple_list_item_1, names));
                        listView.setOnItemClickListener((parent, view, position, id) -> {
                            Intent data = new Intent();
                            data.putExtra("user_id_select", members.get(position).getUserID());
                            data.putExtra("user_namecard_select", names.get(position));
                            setResult(3, data);
                            finish();
                        });
                    }

                    @Override
                    public void onError(int code, String desc) {
                        finish();
                    }
                });
    }
}
