/*
 * Shows a membership-privilege screen for one of two subscription kinds, picked by the integer
 * passed to newInstance: a cailing kind (0) or any other value, which takes every zhenling branch.
 * initViews reads the arguments, sets the title, price, tips and button visibility for that kind,
 * then fills the shared privilege list that PrivilegeAdapter renders. Tapping the open button
 * either runs a cancel-then-open flow for cailing or a monthly order for zhenling, and logs a
 * click event. A user-center observer is attached in onCreateView and detached in onDestroyView;
 * while attached it redoes the button and tip visibility whenever user info changes.
 */
package com.soldaren.util.cmcc;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnodex.duonewslib.base.BaseFragment;
import com.soldaren.base.bean.UserInfo;
import com.soldaren.ringtone.R;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.ui.settings.ChangeSkinActivity;
import com.soldaren.ui.utils.LoadingDialogUtils;
import com.soldaren.util.ServerConfig;
import com.soldaren.util.widget.ConfirmDialog;
import com.soldaren.util.widget.OrderDialog;
import com.soldaren.util.widget.ToastUtils;
import com.umeng.analytics.MobclickAgent;
import com.soldaren.core.observers.VipListener;
import com.soldaren.core.observer.ObserverType;
import com.soldaren.core.observer.ObserverCenter;
import com.soldaren.ringtone.kernel.Logger;
import com.umeng.umzid.pro.oi0;
import com.soldaren.core.listener.UserCenterListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class CmccVipPrivilegeFrg extends BaseFragment implements View.OnClickListener {
    /**
     * Bundle key for the subscription kind; newInstance writes it and initViews reads it back.
     */
    private static final String VIP_TYPE_KEY = "extra_vip_type";
    private static final String OPEN_FROM_KEY = "extra_open_from";
    /**
     * Every check in this class compares against TYPE_CAILING only, so any other value, not just
     * TYPE_ZHENLING, is handled as zhenling.
     */
    public static final int TYPE_CAILING = 0;
    public static final int TYPE_ZHENLING = 1;
    private TextView openButton;
    private TextView vipOpenedTip;
    private LinearLayout openTipContain;
    /**
     * Stays null if the fragment has no arguments; with arguments but no entry it becomes an empty
     * string.
     */
    private String openFrom;
    /**
     * Defaults to 0 when no arguments are set, which means a fragment built without newInstance
     * shows the cailing layout.
     */
    private int vipType;
    /**
     * The adapter holds this same list object, so initData fills the list in place and only has to
     * notify the adapter.
     */
    private List<PrivilegeItem> privilegeItems = new ArrayList<>();
    private PrivilegeAdapter adapter = new PrivilegeAdapter(privilegeItems);

    /**
     * The only factory shown; it puts both values into the argument bundle so they are there when
     * initViews runs.
     */
    public static Fragment newInstance(int type, String from) {
        Bundle bundle = new Bundle();
        bundle.putInt(VIP_TYPE_KEY, type);
        bundle.putString(OPEN_FROM_KEY, from);
        Fragment fragment = new CmccVipPrivilegeFrg();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_cmcc_vip_privilege;
    }

    /**
     * Builds the rows in display order: the cailing kind gets the free-change row first and then
     * the four shared rows, giving 5 rows, while zhenling gets only the 4 shared rows. These
     * counts match the "5项" and "4项" titles set in initViews. It depends on vipType already being
     * read, which is why initViews calls it last.
     */
    protected void initData() {
        if (vipType == TYPE_CAILING) {
            privilegeItems.add(new PrivilegeItem(R.drawable.vip_free, "百万彩铃免费换", "换彩铃不用花钱啦", false));
        }
        // The service QQ number is read from server config each time and appended to the last
        // row's description as is.
        String qq = ServerConfig.getInstance().getConfig("common_service_qq");
        // Only the custom launch-screen row has vipOnly set to true, so it is the only row whose
        // operate button can ever show.
        privilegeItems.addAll(Arrays.asList(
                new PrivilegeItem(R.drawable.vip_download_hq, "高品质铃声下载", "畅享高品质铃声", false),
                new PrivilegeItem(R.drawable.vip_noad, "永久去除应用内广告", "无广告，真干净", false),
                new PrivilegeItem(R.drawable.vip_personal, "私人定制酷炫启动画面", "小清新，文艺范儿，女汉子...",
                        true),
                new PrivilegeItem(R.drawable.vip_service, "客服MM一对一为您服务", "客服QQ号码：" + qq, false)));
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void initViews() {
        // Arguments must be read before anything else here, because both the title branch below
        // and initData depend on vipType.
        Bundle bundle = getArguments();
        if (bundle != null) {
            vipType = bundle.getInt(VIP_TYPE_KEY);
            openFrom = bundle.getString(OPEN_FROM_KEY, "");
        }
        TextView listTitle = findView(R.id.privilegeListTitle);//特权列表标题
        openButton = findView(R.id.openButton);//开通按钮
        vipOpenedTip = findView(R.id.vipOpenedTip);//已开通提示
        openTipContain = findView(R.id.openTipContain);//开通规则
        RecyclerView list = findView(R.id.privilegeList);//特权列表
        // The adapter's view holders call this when the operate button on a row is tapped; it
        // opens ChangeSkinActivity only when oi0.h().i0() is true, and otherwise shows a toast.
        adapter.setListener(new OperateListener() {
            @Override
            public void onOperate() {
                if (oi0.h().i0()) {
                    // getContext() is checked because the click can arrive after the fragment is
                    // detached.
                    if (getContext() != null) {
                        Intent intent = new Intent(getContext(), ChangeSkinActivity.class);
                        getContext().startActivity(intent);
                    }
                } else {
                    ToastUtils.show("请先开通会员");
                }
            }
        });
        // The adapter is set before initData runs, so the list first binds with no rows and then
        // updates when initData notifies it.
        list.setAdapter(adapter);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        openButton.setOnClickListener(this);
        // Both branches set the same views; only the strings, the tip text and the condition that
        // hides the open button differ.
        if (vipType == TYPE_CAILING) {
            listTitle.setText("尊享彩铃会员享5项特权");
            openButton.setText("立即开通(6元/月)");
            vipOpenedTip.setText("您已开通多多彩铃包月，尊享以上特权");
            setCailingTipText();
            // This visibility rule is repeated in userCenterObserver.onUserInfoChanged. Both copies must be kept
            // in step.
            if (oi0.h().e()) {
                openButton.setVisibility(View.GONE);
                openTipContain.setVisibility(View.INVISIBLE);
                vipOpenedTip.setVisibility(View.VISIBLE);
            } else {
                openButton.setVisibility(View.VISIBLE);
                openTipContain.setVisibility(View.VISIBLE);
                vipOpenedTip.setVisibility(View.INVISIBLE);
            }
        } else {
            listTitle.setText("高品质铃声会员享4项特权");
            openButton.setText("立即开通(4元/月)");
            vipOpenedTip.setText("您已开通高品质铃声会员，尊享以上特权");
            // This VISIBLE is overridden by the branch just below, so that branch alone decides
            // the tip container's final state.
            openTipContain.setVisibility(View.VISIBLE);
            setZhenlingTipText();
            // For zhenling, the open button is hidden when oi0.h().g() is true; the cailing branch
            // uses oi0.h().e() instead.
            if (oi0.h().g()) {
                openButton.setVisibility(View.GONE);
                openTipContain.setVisibility(View.INVISIBLE);
                vipOpenedTip.setVisibility(View.VISIBLE);
            } else {
                openButton.setVisibility(View.VISIBLE);
                openTipContain.setVisibility(View.VISIBLE);
                vipOpenedTip.setVisibility(View.INVISIBLE);
            }
        }
        // Runs last so the rows match the vipType already read from the arguments.
        initData();
    }

    /**
     * Only onUserInfoChanged does anything; it reruns the cailing or zhenling visibility choice
     * made in initViews, so the screen updates after an order or cancel without being rebuilt.
     */
    private UserCenterListener userCenterObserver = new UserCenterListener() {
        @Override
        public void onNewMessage(String name) {

        }

        @Override
        public void onFollowingsChange(String uid, boolean isAvatar) {
        }

        @Override
        public void onLogout(int relation) {

        }

        // The coin argument is ignored; the visibility depends only on vipType and the current
        // oi0.h() checks.
        @Override
        public void onUserInfoChanged(int coin) {
            if (vipType == TYPE_CAILING) {
                if (oi0.h().e()) {
                    vipOpenedTip.setVisibility(View.VISIBLE);
                    openButton.setVisibility(View.GONE);
                    openTipContain.setVisibility(View.INVISIBLE);
                } else {
                    vipOpenedTip.setVisibility(View.GONE);
                    openButton.setVisibility(View.VISIBLE);
                    openTipContain.setVisibility(View.VISIBLE);
                }
            } else {
                if (oi0.h().g()) {
                    vipOpenedTip.setVisibility(View.VISIBLE);
                    openButton.setVisibility(View.GONE);
                    openTipContain.setVisibility(View.INVISIBLE);
                } else {
                    vipOpenedTip.setVisibility(View.GONE);
                    openButton.setVisibility(View.VISIBLE);
                    openTipContain.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public void onLogin(int skinId, boolean result, String skinName, String path) {

        }
    };

    @Override
    protected void loadData() {

    }

    /**
     * Only the open button is registered with this listener, so the id check filters out every
     * other view.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.openButton) {
            HashMap<String, String> map = new HashMap<>();
            map.put("from", openFrom);
            String type;
            // The purchase flow is started first; the analytics event is then sent right away,
            // without waiting for the order result.
            if (vipType == TYPE_CAILING) {
                cancelOrOpenCailing();
                type = "cailing";
            } else {
                openZhenlingVip();
                type = "zhenling";
            }
            Logger.debug(tag, "from:" + openFrom + ", type:" + type);
            map.put("type", type);
            // For example, a zhenling screen opened from "home" sends click_open_vip with
            // from=home and type=zhenling.
            MobclickAgent.onEvent(RingDDApp.getContext(), "click_open_vip", map);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The observer is attached after the base view is created and removed in onDestroyView, so
        // it cannot reach the view fields once the view is gone.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        ObserverCenter.getInstance().attach(ObserverType.OBSERVER_USER_CENTER, userCenterObserver);
        return view;
    }

    @Override
    public void onDestroyView() {
        // Detaching before the base teardown stops any later user-info change from touching views
        // that are being destroyed.
        ObserverCenter.getInstance().detach(ObserverType.OBSERVER_USER_CENTER, userCenterObserver);
        super.onDestroyView();
    }

    // An active high-quality ringtone membership is cancelled first, then the cailing VIP is opened
    private void cancelOrOpenCailing() {
        // When oi0.h().g() is false, the flow skips the dialog and goes straight to
        // openCailingPay.
        if (oi0.h().g()) {
            Context context = getContext();
            // With no context, no dialog can be shown, so the tap does nothing.
            if (context == null) {
                return;
            }
            new ConfirmDialog(context, new ConfirmDialog.ConfirmListener() {
                @Override
                public void onConfirm() {
                    LoadingDialogUtils.showLoadingWithText(getActivity(), "高品质铃声会员退订中");
                    // The loading dialog shown just before is dismissed as soon as any result
                    // arrives, whether it succeeded or not.
                    CmccChecker.cancelMonth(new CmccRingMonthMgr.ResultCallback<CmccRingMonthMgr.MonthStateResult>() {
                        @Override
                        public void onResult(@Nullable CmccRingMonthMgr.MonthStateResult monthStateResult) {
                            LoadingDialogUtils.dismissLoading();
                            // The flow moves on only when resCode is 1 and monthState is 0; a null
                            // result or any other code just closes the loading dialog and stops
                            // without a message.
                            if (monthStateResult != null &&
                                    monthStateResult.getResCode() == 1 && monthStateResult.getMonthState() == 0) {
                                // The stored user info is changed to ringMonth 0 and passed back
                                // through oi0.h().I before the cailing purchase starts.
                                UserInfo userInfo = oi0.h().A();
                                if (userInfo != null) {
                                    userInfo.setRingMonth(0);
                                    oi0.h().I(userInfo);
                                }
                                openCailingPay();
                            }
                        }
                    });
                }
            }).show();
        } else {
            openCailingPay();
        }
    }

    /**
     * When oi0.h().e() is true, no monthly order is placed: an OrderDialog is shown, or a toast if
     * the activity is gone.
     */
    private void openZhenlingVip() {
        if (oi0.h().e()) {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                new OrderDialog(activity).show();
            } else {
                ToastUtils.show("您已经订购彩铃VIP，无需重复订购");
            }
        } else {
            // The server message is shown for every non-null result. Local state changes only when
            // resCode is 1, stored user info exists and monthState is 1.
            CmccChecker.orderMonth(new CmccRingMonthMgr.ResultCallback<CmccRingMonthMgr.MonthStateResult>() {
                @Override
                public void onResult(@Nullable CmccRingMonthMgr.MonthStateResult result) {
                    if (result != null) {
                        ToastUtils.show(result.getResMsg());
                        if (result.getResCode() == 1) {
                            UserInfo userInfo = oi0.h().A();
                            if (userInfo != null) {
                                if (result.getMonthState() == 1) {
                                    // ringMonth is set to 1 and saved through oi0.h().I before VIP
                                    // observers are notified, so they see the new state.
                                    userInfo.setRingMonth(1);
                                    oi0.h().I(userInfo);
                                    // VIP observers are told 1 only when the updated user info
                                    // reports isVip; otherwise the saved ringMonth change is the
                                    // only effect.
                                    if (userInfo.isVip()) {
                                        ObserverCenter.getInstance().notifyAsync(ObserverType.OBSERVER_VIP,
                                                new ObserverCenter.ObserverCallback<VipListener>() {
                                                    @Override
                                                    public void call() {
                                                        observer.onVipStateChanged(1);
                                                    }
                                                });
                                    }
                                }
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Hands the cailing purchase to CmccCailingManager; both the direct path and the post-cancel
     * path end here.
     */
    private void openCailingPay() {
        CmccCailingManager.getInstance().openCailingVip();
    }

    /**
     * Fills the two cailing rule lines and colours only the price part of each.
     */
    private void setCailingTipText() {
        TextView tip1 = findView(R.id.openTip1);
        TextView tip2 = findView(R.id.openTip2);
        SpannableStringBuilder builder1 =
                new SpannableStringBuilder("1.多多彩铃5-6元/月，次月自动收费，开通后百万彩铃无限换");
        // Indices count characters in the string: 0 is "1" and 1 is ".", so 6 to 12 (end not
        // included) covers exactly "5-6元/月".
        builder1.setSpan(new ForegroundColorSpan(Color.parseColor("#fc6e11")), 6, 12,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        SpannableStringBuilder builder2 =
                new SpannableStringBuilder("2.彩铃基础功能3-5元/月，次月自动收费，若您未开通，我们将一并为您开通；若您已开通，请忽略此项");
        // In the second string, index 8 is "3", so 8 to 14 covers "3-5元/月".
        builder2.setSpan(new ForegroundColorSpan(Color.parseColor("#fc6e11")), 8, 14,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        tip1.setText(builder1);
        tip2.setText(builder2);
    }

    /**
     * Zhenling has only one rule, so the second tip line is removed from the layout entirely.
     */
    private void setZhenlingTipText() {
        TextView tip1 = findView(R.id.openTip1);
        TextView tip2 = findView(R.id.openTip2);
        tip2.setVisibility(View.GONE);
        SpannableStringBuilder builder1 =
                new SpannableStringBuilder("1.高品质铃声会员4元/月，次月自动收费，开通后高品质铃声任你下载");
        // Index 9 is "4" after the two-character prefix and the seven-character member name, so 9
        // to 13 covers "4元/月".
        builder1.setSpan(new ForegroundColorSpan(Color.parseColor("#fc6e11")), 9, 13,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        tip1.setText(builder1);
    }

    /**
     * Renders the privilege rows from a list that the fragment owns and changes; the adapter never
     * copies it, so the fragment must call notifyDataSetChanged after any change.
     */
    private static class PrivilegeAdapter extends RecyclerView.Adapter<PrivilegeAdapter.PrivilegeViewHolder> {
        private final List<PrivilegeItem> items;
        private OperateListener listener;

        public PrivilegeAdapter(@NonNull List<PrivilegeItem> items) {
            this.items = items;
        }

        @Override
        public void onBindViewHolder(@NonNull PrivilegeViewHolder privilegeViewHolder, int position) {
            PrivilegeItem item = items.get(position);
            // The first row is coloured orange and all others grey: the free-change row for
            // cailing, or the high-quality download row for zhenling.
            privilegeViewHolder.title.setTextColor(Color.parseColor(position == 0 ? "#fc6e11" : "#4a4a4a"));
            privilegeViewHolder.icon.setImageResource(item.iconRes);
            privilegeViewHolder.title.setText(item.title);
            privilegeViewHolder.description.setText(item.description);
            // INVISIBLE rather than GONE keeps the row layout the same width whether or not the
            // button shows. It shows only when the row is vipOnly and oi0.h().i0() is true at bind
            // time.
            privilegeViewHolder.operate.setVisibility(item.vipOnly && oi0.h().i0() ?
                    View.VISIBLE : View.INVISIBLE);
        }

        @NonNull
        @Override
        public PrivilegeViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_privilege_list,
                    viewGroup, false);
            return new PrivilegeViewHolder(view);
        }

        /**
         * Can be set after holders exist, because each holder reads this field when clicked rather
         * than when created.
         */
        public void setListener(OperateListener listener) {
            this.listener = listener;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Non-static so each holder can reach the adapter's current listener.
         */
        private class PrivilegeViewHolder extends RecyclerView.ViewHolder {
            private ImageView icon;
            private TextView title;
            private TextView description;
            private TextView operate;

            PrivilegeViewHolder(@NonNull View itemView) {
                super(itemView);
                icon = itemView.findViewById(R.id.icon);
                title = itemView.findViewById(R.id.title);
                description = itemView.findViewById(R.id.description);
                operate = itemView.findViewById(R.id.operate);
                // The click listener is attached once per holder, not on every bind; it forwards
                // to whichever listener is set at click time and does nothing when none is set.
                operate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listener != null) {
                            listener.onOperate();
                        }
                    }
                });
            }
        }
    }

    /**
     * Holds one row's fixed data; the adapter reads the fields directly.
     */
    private static class PrivilegeItem {
        @DrawableRes
        private int iconRes;
        private String title;
        private String description;
        /**
         * True only for rows whose operate button may appear, and then only when oi0.h().i0() is
         * also true.
         */
        private boolean vipOnly;

        PrivilegeItem(int iconRes, String title, String description, boolean vipOnly) {
            this.iconRes = iconRes;
            this.title = title;
            this.description = description;
            this.vipOnly = vipOnly;
        }

        public int getIconRes() {
            return iconRes;
        }

        public String getDescription() {
            return description;
        }

        public String getTitle() {
            return title;
        }

        public boolean isVipOnly() {
            return vipOnly;
        }
    }

    /**
     * Lets the static adapter send operate-button taps back to the fragment, which decides what to
     * open.
     */
    private interface OperateListener {
        void onOperate();
    }
}
