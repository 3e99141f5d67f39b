/*
 * Shows a settings-style option list and acts on taps by opening the feedback or about screens,
 * clearing the cache held by RingDownloadManager, or starting an extra download that is offered
 * for one install source. Cache clearing is a message round trip through the handler. The confirm
 * dialog posts MSG_OK_CLEAR_CACHE, and clearCache then shows a blocking spinner and clears on a
 * worker thread. The worker posts MSG_FINISH_CLEAR_CACHE, so the spinner is dismissed and a toast
 * is shown back on the handler's thread. optionCount, set in onCreateView, decides how many rows
 * OptionsAdapter shows, and onItemClick maps row positions to actions by the same indexes.
 */
package com.soldaren.ui.adwall;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.soldaren.ringtone.kernel.Logger;
import com.soldaren.ringtone.R;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.ui.settings.AboutActivity;
import com.soldaren.ui.settings.UserFeedbackActivity;
import com.soldaren.util.CommonUtils;
import com.soldaren.util.DownloadManager;
import com.soldaren.util.RingDownloadManager;
import com.soldaren.util.widget.ToastUtils;

public class MoreOptionFrag extends Fragment implements AdapterView.OnItemClickListener{
    private static final String TAG = "MoreOptionFrag";

    /**
     * Panel states; showPanel acts only on PANEL_ENTRANCE and PANEL_ABOUT_INFO, and other values
     * leave visibility unchanged.
     */
    private enum PanelType {
        PANEL_ENTRANCE, //入口
        PANEL_MELNODEX_FAMILY, //产品家族
        PANEL_USER_FEEDBACK,    // 用户反馈
        PANEL_ABOUT_INFO, //关于信息
        PANEL_LOADING_MELNODEX_FAMILY, //加载产品家族
        PANEL_MELNODEX_FAMILY_LOAD_FAILED //加载产品家族失败
    }

    private LinearLayout entrancePanel;
    private LinearLayout feedbackPanel;
    private RelativeLayout aboutPanel;

    private ListView optionsList;
    private BaseAdapter optionsAdapter;

    private ProgressDialog cleanCacheDialog;

    /**
     * The panel the user is on; onItemClick acts only while this is entrancePanel, which
     * onCreateView sets.
     */
    private View currentPanel;

    /**
     * Row count for OptionsAdapter, either 3 or 4; row 3 exists only in the four-row case.
     */
    private int optionCount;

    /**
     * Message codes for the cache-clear round trip, handled by handler below.
     */
    public final static int MSG_OK_CLEAR_CACHE = 200;
    public final static int MSG_FINISH_CLEAR_CACHE = 206;

    /**
     * Created with no looper argument, so it runs on the looper of the thread that builds the
     * fragment. This lets the worker thread in clearCache hand the finish step back to that
     * thread, where the dialog is touched and the toast is shown.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what)
            {
                case MSG_OK_CLEAR_CACHE:
                    Logger.i(TAG, "MESSAGE_OK_CLEAR_CACHE Received.");
                    clearCache();
                    break;

                case MSG_FINISH_CLEAR_CACHE:
                    Logger.i(TAG, "MESSAGE_FINISH_CLEAR_CACHE");
                    // cleanCacheDialog is assigned in clearCache; the check covers a finish
                    // message that arrives when no dialog exists.
                    if (cleanCacheDialog != null) {
                        cleanCacheDialog.cancel();
                    }
                    // The application context does not depend on the fragment still being attached
                    // when the worker finishes.
                    Toast.makeText(RingDDApp.getContext(), R.string.clean_cache_suc, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.more_options,container,false);

        entrancePanel = (LinearLayout) rootView.findViewById(R.id.more_options_entrance_panel);
        feedbackPanel = (LinearLayout) rootView.findViewById(R.id.user_feedback_panel);
        aboutPanel = (RelativeLayout) rootView.findViewById(R.id.about_info_panel);

        // 安智渠道多显示一个选项
        if (CommonUtils.getInstallSource().contains("anzhi")) {
            // When the install source contains the checked substring, a fourth row is added for
            // the extra download option.
            optionCount = 4;
        } else {
            optionCount = 3;
        }
        String versionStr = "";
        try {
            PackageManager packageManager = getActivity().getPackageManager();
            PackageInfo packInfo;
            packInfo = packageManager.getPackageInfo(getContext().getPackageName(),0);
            versionStr = packInfo.versionName;
            // Drops the last dot-separated part of the version, so "2.5.1" becomes "2.5"; on
            // NameNotFoundException versionStr stays empty and the title is the app name followed
            // by a space.
            versionStr = versionStr.substring(0, versionStr.lastIndexOf('.'));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        TextView versionTitle = (TextView) rootView.findViewById(R.id.about_app_name);
        // findViewById returns null when the layout has no such view, so the title is set only if
        // the view is found.
        if (versionTitle != null) {
            versionTitle.setText(getResources().getText(R.string.app_name) + " " + versionStr);
        }

        // 默认从入口进入
        currentPanel = entrancePanel;

        optionsList = (ListView) rootView.findViewById(R.id.more_options_list);
        optionsAdapter = new OptionsAdapter(getContext());
        optionsList.setAdapter(optionsAdapter);
        // Row taps go to this fragment's onItemClick.
        optionsList.setOnItemClickListener(this);

        TextView appIntro = (TextView) rootView.findViewById(R.id.about_app_intro);
        // Five intro strings are joined by newlines into one text block.
        appIntro.setText(getResources().getString(R.string.app_intro1) +
                "\n" + getResources().getString(R.string.app_intro2) +
                "\n" + getResources().getString(R.string.app_intro3) +
                "\n" + getResources().getString(R.string.app_intro4) +
                "\n" + getResources().getString(R.string.app_intro5));

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Hides the other panels before showing the chosen one; feedbackPanel is hidden in both
     * handled cases.
     */
    private void showPanel(PanelType type) {
        switch (type) {
            case PANEL_ENTRANCE:
                feedbackPanel.setVisibility(View.INVISIBLE);
                aboutPanel.setVisibility(View.INVISIBLE);
                entrancePanel.setVisibility(View.VISIBLE);
                break;

            case PANEL_ABOUT_INFO:
                entrancePanel.setVisibility(View.INVISIBLE);
                feedbackPanel.setVisibility(View.INVISIBLE);
                aboutPanel.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Builds and shows a dialog, so it runs on the handler's thread; in this class it is reached
     * only through MSG_OK_CLEAR_CACHE.
     */
    private void clearCache() {
        cleanCacheDialog = new ProgressDialog(this.getActivity());
        cleanCacheDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        cleanCacheDialog.setIndeterminate(true);
        cleanCacheDialog.setTitle("");
        cleanCacheDialog.setMessage(getResources().getString(R.string.cleaning_cache));
        cleanCacheDialog.setCancelable(false);//点击对话框之外的部分，不会关闭。
        cleanCacheDialog.show();

        // Clearing runs off the UI thread so the spinner keeps animating; the worker's only link
        // back is the finish message.
        new Thread() {
            @Override
            public void run() {
                RingDownloadManager.getInstance(getContext()).clearCache();
                handler.sendEmptyMessage(MSG_FINISH_CLEAR_CACHE);
            }
        }.start();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps are ignored unless the entrance panel is current; positions match the rows built in
        // OptionsAdapter.getView.
        if (currentPanel == entrancePanel) {
            switch (position) {
                case 0: {
                    Logger.i(TAG, "enter User-Feedback panel.");
                    Intent intent = new Intent(RingDDApp.getContext(), UserFeedbackActivity.class);
                    getActivity().startActivity(intent);
                }
                break;

                case 1:
                    startActivity(new Intent(RingDDApp.getContext(), AboutActivity.class));
                    break;

                // 清空缓存
                case 2:
                    // Asks for confirmation first. OK posts MSG_OK_CLEAR_CACHE instead of clearing
                    // directly, and cancel only closes the dialog.
                    new AlertDialog.Builder(getActivity())
                            .setTitle(R.string.hint)
                            .setMessage(R.string.clean_cache_confirm)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    handler.sendEmptyMessage(MSG_OK_CLEAR_CACHE);
                                }
                            })
                            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                }
                            })
                            .show();
                    break;
                // Row 3 is built only when optionCount is 4, so this case is reachable only then.
                case 3:
                    // The download address comes from an online config parameter;
                    // TextUtils.isEmpty catches both null and empty, and either case falls back to
                    // the built-in default.
                    String url = com.umeng.onlineconfig.OnlineConfigAgent.getInstance().getConfigParams(getContext(), "anzhi_down_url");

                    // 如果取不到下载地址，则使用默认地址
                    if (TextUtils.isEmpty(url)) {
                        url = "http://m.anzhi.com/redirect.php?do=dlapk&puid=1140";
                    }
                    // Progress is reported in the notification bar, and a toast confirms that the
                    // download started.
                    DownloadManager.getInstance(getContext()).startDownload(url,
                            "安智市场",
                            DownloadManager.NotifyMode.notifybar, false);
                    ToastUtils.show("正在为您下载安智市场");
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Builds the option rows; getItem and getItemId return the position because rows are
     * identified only by index.
     */
    class OptionsAdapter extends BaseAdapter {
        private Context context;
        private LayoutInflater inflater;

        private OptionsAdapter(Context context) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // Either 3 or 4 rows, depending on the install source check in onCreateView.
            return optionCount;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            // Reuses a recycled row when the list offers one; otherwise it inflates a new row.
            if (convertView != null) {
                view = convertView;
            } else {
                view = inflater.inflate(R.layout.more_options_list_item,parent,false);
            }

            TextView titleTextView = (TextView) view.findViewById(R.id.option_title);
            TextView desTextView = (TextView) view.findViewById(R.id.option_des);
            ImageView iconView = (ImageView) view.findViewById(R.id.icon);

            switch (position) {
                case 0:
                    titleTextView.setText(R.string.more_options_feedback);
                    break;

                case 1:
                    titleTextView.setText(R.string.more_options_help_about);
                    break;

                case 2:
                    titleTextView.setText(R.string.more_options_clear_cache);
                    break;

                case 3:
                    // Only this row makes the description and icon views visible.
                    desTextView.setVisibility(View.VISIBLE);
                    iconView.setVisibility(View.VISIBLE);
                    titleTextView.setText("安智市场");
                    desTextView.setText("中国最大的安卓手机应用市场");
                    break;

                default:
                    break;
            }

            return view;
        }
    }
}
