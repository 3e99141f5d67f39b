/*
 * Shows a help screen that lists permission rows from PermissionManager, lets the user open the
 * matching settings screen for each row, reset contact ringtones, and send feedback. onCreate
 * refreshes the granted flags, stores the item list in permissionItems, builds the list and wires
 * the buttons; onResume refreshes again and rebinds every row. The inner adapter reads
 * permissionItems directly, so storing a new list and then notifying the adapter is what updates
 * the rows.
 */
package com.soldaren.ui.video;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.soldaren.ringtone.R;
import com.soldaren.ui.video.permission.PermissionItem;
import com.soldaren.ui.video.permission.PermissionManager;
import com.soldaren.ui.video.permission.PermissionSettingsHelper;
import com.soldaren.ui.video.permission.PermissionTexts;
import com.soldaren.util.CarrierUtils;
import com.soldaren.util.DeviceUtils;
import com.soldaren.util.StringUtils;
import com.soldaren.util.widget.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CallShowHelperActivity extends AppCompatActivity {

    private RecyclerView permissionList;
    private EditText contentInput;
    private EditText contactInput;
    /**
     * Last trimmed feedback that passed validation; it is null until the first submission, so the
     * first submission can never count as a repeat.
     */
    private String lastFeedback;
    /**
     * Shared with PermissionAdapter for the row count and row content; replaced in onCreate and in
     * every onResume.
     */
    private List<PermissionItem> permissionItems;
    /**
     * Passed unchanged to every settings or default-call-app request this screen launches.
     */
    private final int requestCode = 1;

    private void initPermissionList() {
        permissionList = findViewById(R.id.permission_list);
        // Returning false from canScrollVertically stops the list from scrolling vertically on its
        // own.
        LinearLayoutManager permissionLayoutManager = new LinearLayoutManager(this) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        permissionList.setLayoutManager(permissionLayoutManager);

        TextView permissionOpenTip = findViewById(R.id.permission_open_tip);
        // On ROMs that DeviceUtils flags as having a permission manager, the tip is replaced with
        // one that tells the user to find the app in the permission-management screen; on other
        // ROMs the layout's own text stays.
        if (DeviceUtils.isPermissionManagerRom()) {
            permissionOpenTip.setText("1.来电秀需要开启以下权限 (在权限管理界面找到铃声多多，并开启对应权限)");
        }

        // The adapter must be set here, because onResume runs after onCreate and calls
        // getAdapter() without a null check.
        permissionList.setAdapter(new PermissionAdapter());

        contentInput = findViewById(R.id.edit_contain);
        contactInput = findViewById(R.id.edit_contact);
    }

    private void bindClickListeners() {
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.recover_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reset request is launched first, and then an analytics event records the
                // device.
                PermissionSettingsHelper.resetContactsRingtone(CallShowHelperActivity.this, requestCode);

                Map<String, String> data = new HashMap<>(4);
                String manufacturer = Build.MANUFACTURER;
                String model = Build.MODEL;
                String osVer = DeviceUtils.getOsVersion();
                data.put("manufacturer", manufacturer);
                data.put("model", model);
                data.put("osVer", osVer);
                // The combined key joins the three values with dashes, for example manufacturer
                // "M", model "X1" and osVer "9" give "M-X1-9".
                data.put("common", manufacturer + "-" + model + "-" + osVer);
                MobclickAgent.onEvent(CallShowHelperActivity.this, "call_show_reset_contacts", data);
            }
        });
        findViewById(R.id.commit_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null text and a text that is empty after trimming both get the same prompt,
                // and nothing is submitted.
                if (contentInput.getText() == null) {
                    ToastUtils.show("请输入反馈内容");
                    return;
                }
                String content = contentInput.getText().toString().trim();
                if (StringUtils.isEmpty(content)) {
                    ToastUtils.show("请输入反馈内容");
                    return;
                }
                // Only the last accepted text is compared, and it is compared after trimming, so "
                // hi " followed by "hi" is rejected, while "a", "b", "a" are all accepted.
                if (content.equals(lastFeedback)) {
                    ToastUtils.show("两次输入内容不能相同");
                    return;
                }
                lastFeedback = content;
                // The contact field is optional, so an empty contact is sent when the field has no
                // text.
                String contact = "";
                if (contactInput.getText() != null) {
                    contact = contactInput.getText().toString().trim();
                }
                CarrierUtils.submitFeedback(content, contact, true);
                ToastUtils.show("反馈提交成功，多谢！");
            }
        });
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_call_show_helper);

        // intialize permission data
        PermissionManager.getInstance().refreshAllGranted();
        // The refresh has to come before the fetch, so that each item's granted flag is current
        // when the rows are first bound.
        permissionItems = PermissionManager.getInstance().getPermissionItems();

        // initialize views
        initPermissionList();
        bindClickListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Permissions may have changed in a settings screen, so the rows are refreshed on return.
        PermissionManager.getInstance().refreshAllGranted();
        permissionItems = PermissionManager.getInstance().getPermissionItems();
        // Rebinds every row against the freshly fetched list, so a permission granted in a
        // settings screen shows its new state on return.
        permissionList.getAdapter().notifyDataSetChanged();
    }

    private class PermissionAdapter extends RecyclerView.Adapter<PermissionAdapter.PermissionViewHolder> {

        @Override
        public void onBindViewHolder(@NonNull PermissionViewHolder permissionViewHolder, int i) {
            permissionViewHolder.bindItem(i);
        }

        @NonNull
        @Override
        public PermissionViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            // attachToRoot is false because RecyclerView attaches the row view itself.
            View item = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_permission_tip, viewGroup, false);
            return new PermissionViewHolder(item);
        }

        @Override
        public int getItemCount() {
            // Reads the activity field, so the count follows whichever list onResume stored most
            // recently.
            return permissionItems.size();
        }

        private class PermissionViewHolder extends RecyclerView.ViewHolder {
            private TextView setButton;
            private TextView serialText;
            private TextView nameText;
            private TextView descriptionText;

            /**
             * Button state for a row that still needs fixing. It has its own background, label and
             * text color.
             */
            private void showFixAction() {
                setButton.setBackgroundResource(R.drawable.shape_set_permission_bg);
                setButton.setText("去修复");
                setButton.setTextColor(Color.parseColor("#3bcc79"));
            }

            /**
             * Button state for a row shown as fixed. Its background, label and text color differ
             * from the fix state.
             */
            private void showFixedState() {
                setButton.setBackgroundResource(R.drawable.shape_set_permission_checked_bg);
                setButton.setText("已修复");
                setButton.setTextColor(Color.parseColor("#9a9a9a"));
            }

            public void bindItem(int position) {
                // An out-of-range position returns early and leaves the row showing whatever it
                // was last bound to.
                if (position < 0 || position >= permissionItems.size()) {
                    return;
                }

                PermissionItem item = permissionItems.get(position);
                nameText.setText(PermissionTexts.getPermissionName(item.getKey()));
                serialText.setText("> ");
                descriptionText.setText(item.getDescription());
                setButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The click reads the holder's position when the click happens, not the
                        // position captured at bind time, so it resolves the item the row shows
                        // now.
                        int position = getAdapterPosition();
                        // The default-call-app row only opens its request once the core
                        // permissions are granted; otherwise it shows a toast. Every other row
                        // opens the general permission settings screen.
                        if ("default_call_app".equals(permissionItems.get(position).getKey())) {
                            if (PermissionManager.getInstance().isCoreGranted()) {
                                PermissionSettingsHelper.requestDefaultCallApp(CallShowHelperActivity.this, requestCode);
                            } else {
                                ToastUtils.show("请先开启以上权限");
                            }
                        } else {
                            PermissionSettingsHelper.openPermissionSettings(CallShowHelperActivity.this, requestCode);
                        }
                    }
                });
                // On a device that is not blacklisted, a row that is granted shows as fixed. On a
                // blacklisted device, a granted row other than default_call_app still shows the
                // fix action.
                if (!PermissionManager.getInstance().isInBlackList()) { // 正常设备走正常逻辑
                    if (item.isGranted()) {
                        showFixedState();
                    } else {
                        showFixAction();
                    }
                } else { // 黑名单设备仅默认来电应用项可显示已修复
                    if ("default_call_app".equalsIgnoreCase(item.getKey())) {
                        if (item.isGranted()) {
                            showFixedState();
                        } else {
                            showFixAction();
                        }
                    } else {
                        showFixAction();
                    }
                }
            }

            /**
             * Looks up the four row views once per inflated row, so that bindItem can reuse them
             * on every rebind.
             */
            private PermissionViewHolder(@NonNull View itemView) {
                super(itemView);

                setButton = (TextView) itemView.findViewById(R.id.permission_set);
                serialText = (TextView) itemView.findViewById(R.id.permission_ser);
                nameText = (TextView) itemView.findViewById(R.id.permission_name);
                descriptionText = (TextView) itemView.findViewById(R.id.permission_description);
            }
        }
    }
}
