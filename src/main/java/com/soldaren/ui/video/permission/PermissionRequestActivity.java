/*
 * Shows the permission list from the PermissionManager singleton, one row per item, each row with
 * a button that opens the matching system setting. Results come back through onActivityResult,
 * which refreshes the shared flags and redraws the list. The adapter holds the same list object
 * the manager updates, so a refresh followed by notifyDataSetChanged is enough to redraw. The
 * caller learns the outcome through RESULT_GRANTED when every item is granted or RESULT_PREVIEW
 * when the user skips; the close paths set no result.
 */
package com.soldaren.ui.video.permission;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soldaren.ringtone.R;
import com.soldaren.ui.video.CallShowHelperActivity;
import com.soldaren.util.DeviceUtils;
import com.soldaren.util.widget.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class PermissionRequestActivity extends AppCompatActivity {
    private List<PermissionItem> permissionItems;
    private PermissionAdapter adapter;
    /**
     * Result codes handed back to the calling activity through setResult.
     */
    public static final int RESULT_GRANTED = 1;//所有权限授予
    public static final int RESULT_PREVIEW = 2;//跳过授权

    private RecyclerView permissionList;
    private View outContainer;
    private TextView allowButton;
    private TextView previewButton;
    private TextView helpButton;

    /**
     * Request codes for settings screens. The default-call-app request uses previewRequestCode, so
     * returning from it also triggers the hint dialog.
     */
    private final int grantedRequestCode = 1;

    private final int previewRequestCode = 2;

    private void initViews() {
        permissionList = findViewById(R.id.permission_list);

        Intent intent = getIntent();
        if (intent != null) {
            // The extra defaults to true. When it is false the button bar is hidden, and
            // dismissing the hint dialog also closes this screen.
            showSetButton = intent.getBooleanExtra("show_set_btn", true);
            findViewById(R.id.btn_container).setVisibility(showSetButton ? View.VISIBLE : View.GONE);
        }

        TextView tipView = findViewById(R.id.permission_open_tip);
        // On permission-manager ROMs the tip also tells the user where to find the switches.
        if (DeviceUtils.isPermissionManagerRom()) {
            tipView.setText("来电秀需要开启以下权限 (在权限管理界面找到铃声多多，并开启对应权限)");
        }

        allowButton = findViewById(R.id.permission_allow);
        helpButton = findViewById(R.id.permission_help);
        helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PermissionRequestActivity.this, CallShowHelperActivity.class);
                startActivity(intent);
                MobclickAgent.onEvent(PermissionRequestActivity.this, "call_show_help", "set_callshow");
            }
        });
        previewButton = findViewById(R.id.permission_preview);
        previewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_PREVIEW);
                finish();
            }
        });
        allowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks the cached flags, as last written by refreshAllGranted; each return from
                // a settings screen refreshes them before this can be tapped again.
                if (PermissionManager.getInstance().isAllGranted()) {
                    setResult(RESULT_GRANTED);
                    finish();
                } else {
                    ToastUtils.showToast("请开启以上权限");
                }
            }
        });

        outContainer = findViewById(R.id.out_container);

        findViewById(R.id.close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Tapping the outer layout closes the screen, like the close button, without setting a
        // result.
        findViewById(R.id.permission_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The adapter reads permissionItems in getItemCount, so it must be attached only after
        // onCreate has assigned that list.
        adapter = new PermissionAdapter();
        permissionList.setLayoutManager(new LinearLayoutManager(this));
        permissionList.setAdapter(adapter);
    }

    private void showSettingsHintDialog() {
        // The hint appears only once the app has actually become the default call app. Dismissing
        // it closes the screen when the button bar is hidden.
        if (PermissionSettingsHelper.isDefaultCallApp(this)) {
            Dialog dialog = new AlertDialog.Builder(this, R.style.MelnoDexDialog)
                    .setMessage("您可以在‘我的 - 设置’中关闭来电秀功能哦")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    }).create();
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (!showSetButton) {
                        finish();
                    }
                }
            });
            dialog.show();
        }
    }

    /**
     * Assigned in initViews from the intent; it stays true when no intent is present.
     */
    private boolean showSetButton = true;

    @Override
    public void finish() {
        // Applies the fade animation on every close path, since they all go through finish.
        overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After the default-call-app request the flags are refreshed, the rows redrawn and the
        // hint offered. After the general settings screen the flags are only refreshed and
        // redrawn.
        if (requestCode == previewRequestCode) {
            PermissionManager.getInstance().refreshAllGranted();
            adapter.notifyDataSetChanged();
            showSettingsHintDialog();
        } else if (requestCode == grantedRequestCode) {
            PermissionManager.getInstance().refreshAllGranted();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission_request);
        // Fade-in on entry, matching the fade-out in finish.
        overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
        permissionItems = PermissionManager.getInstance().getPermissionItems();
        // Resets the stored fix-tip flag to 0 each time this screen opens.
        PermissionManager.getInstance().setFixTipShown(false);
        initViews();
    }

    private class PermissionAdapter extends RecyclerView.Adapter<PermissionAdapter.PermissionViewHolder>{

        @Override
        public void onBindViewHolder(@NonNull PermissionViewHolder holder, int position) {
            holder.bind();
        }

        @NonNull
        @Override
        public PermissionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_permission_tip, parent, false);
            return new PermissionViewHolder(view);
        }

        @Override
        public int getItemCount() {
            return permissionItems.size();
        }

        class PermissionViewHolder extends RecyclerView.ViewHolder {
            private TextView nameView;
            private TextView indexView;
            private TextView descriptionView;
            private TextView setButton;

            public PermissionViewHolder(@NonNull View itemView) {
                super(itemView);
                setButton = itemView.findViewById(R.id.permission_set);
                indexView = itemView.findViewById(R.id.permission_ser);
                nameView = itemView.findViewById(R.id.permission_name);
                descriptionView = itemView.findViewById(R.id.permission_description);
            }

            /**
             * Enables the button and binds a click handler that reads the adapter position at
             * click time, so the item is looked up from the current list rather than captured at
             * bind.
             */
            private void setFixAction() {
                setButton.setEnabled(true);
                setButton.setText("去修复");
                setButton.setTextColor(Color.parseColor("#3bcc79"));
                setButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = getAdapterPosition();
                        PermissionItem item = permissionItems.get(position);
                        // The default call app can be requested only after isCoreGranted confirms
                        // that every other item is granted; otherwise a toast asks for those
                        // first. Every other key opens the general permission settings screen.
                        if (PermissionTexts.KEY_DEFAULT_CALL_APP.equals(item.getKey())) {
                            if (PermissionManager.getInstance().isCoreGranted()) {
                                PermissionSettingsHelper.requestDefaultCallApp(PermissionRequestActivity.this, previewRequestCode);
                            } else {
                                ToastUtils.showToast("请先开启以上权限");
                            }
                        } else {
                            PermissionSettingsHelper.openPermissionSettings(PermissionRequestActivity.this, grantedRequestCode);
                        }
                    }
                });
            }

            private void showFixedState() {
                setButton.setEnabled(false);
                setButton.setText("已修复");
                setButton.setTextColor(Color.parseColor("#9a9a9a"));
            }

            public void bind() {
                // Guards against NO_POSITION (-1) and out-of-range positions before indexing the
                // list.
                int position = getAdapterPosition();
                if (position >= 0 && position < permissionItems.size()) {
                    PermissionItem item = permissionItems.get(position);
                    nameView.setText(PermissionTexts.getPermissionName(item.getKey()));
                    // Rows are numbered from 1; position 0 shows "1.".
                    indexView.setText(position + 1 + ".");
                    descriptionView.setText(item.getDescription());


                    // On a non-blacklisted device each row follows its flag. On a blacklisted
                    // device only the default-call-app row can show as fixed; every other row
                    // offers the fix action whatever its flag says. isInBlackList logs and reads
                    // the config on every bind.
                    if (!PermissionManager.getInstance().isInBlackList()) {
                        if (item.isGranted()) {
                            showFixedState();
                        } else {
                            setFixAction();
                        }
                    } else if (PermissionTexts.KEY_DEFAULT_CALL_APP.equalsIgnoreCase(item.getKey())) {
                        if (item.isGranted()) {
                            showFixedState();
                        } else {
                            setFixAction();
                        }
                    } else {
                        setFixAction();
                    }
                }
            }
        }
    }
}
