/*
 * Dialog through which the current user asks to become an admin of a chat room. On creation it
 * reads the room arguments, plus the signed-in user's id (encoded with IdEncoder) and name from
 * DataManager. It then fetches the room's rule text. The OK button walks three stages, chosen by
 * which view is visible: rules, reason entry, then a success tip. The submit result comes back
 * through AdminHandler, which calls showResult, while the rule text is shown straight from its own
 * callback.
 */
package com.soldaren.ui.chat.v2;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.soldaren.base.bean.UserInfo;
import com.soldaren.ringtone.R;
import com.soldaren.ringtone.tim.IdEncoder;
import com.soldaren.ui.utils.BaseDialogFragment;
import com.soldaren.util.HttpUtils;
import com.soldaren.util.StringUtils;
import com.soldaren.util.ActivityUtils;
import com.soldaren.util.widget.ToastUtils;

import com.soldaren.core.data.DataManager;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class AdminRequestDialogFragment extends BaseDialogFragment {


    private static final String KEY_ROOM_ID = "room_id";
    private static final String KEY_OWNER_ID = "owner_id";
    private static final String KEY_OWNER_NAME = "owner_name";
    private String roomId;
    private String ownerId;
    private String ownerName;
    /**
     * Encoded user id, sent as txid in both requests; stays null when DataManager has no uid.
     */
    private String txid;
    /**
     * Plain user name; it is URL-encoded only when the request is built.
     */
    private String userName;

    private TextView titleView;
    private View contentWrapper;
    private TextView contentView;
    private EditText reasonInput;
    private TextView cancelView;
    private TextView okView;
    private ProgressBar progressBar;
    private View contentLayout;
    private View finalTipView;
    /**
     * Created in onCreateView and emptied of queued messages in onDestroyView; submit results
     * reach the views through it.
     */
    private AdminHandler handler;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (null != args) {
            this.roomId = args.getString(KEY_ROOM_ID);
            this.ownerId = args.getString(KEY_OWNER_ID);
            this.ownerName = args.getString(KEY_OWNER_NAME);
        }
        String userId = DataManager.getInstance().getUid();
        if (!StringUtils.isEmpty(userId)) {
            this.txid = IdEncoder.encode(userId);
        }
        UserInfo userInfo = DataManager.getInstance().getUserInfo();
        if (null != userInfo) {
            this.userName = userInfo.getUserName();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Created here, so a handler exists before any request can call postResult.
        handler = new AdminHandler(this);
        // Inflated without a parent, so the layout params on the XML root are not applied.
        return inflater.inflate(R.layout.fragment_admin_request_dialog, null);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes any result still queued so showResult does not run against the views of a closed
        // dialog.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titleView = view.findViewById(R.id.title);
        contentWrapper = view.findViewById(R.id.contentWrapper);
        contentView = view.findViewById(R.id.content);
        reasonInput = view.findViewById(R.id.reason);
        cancelView = view.findViewById(R.id.cancelButton);
        okView = view.findViewById(R.id.okButton);
        finalTipView = view.findViewById(R.id.finalTip);
        progressBar = view.findViewById(R.id.progressBar);
        contentLayout = view.findViewById(R.id.contentLayout);
        bindListeners();
        loadCopywriting();
        // Back presses and outside taps cannot close the dialog until showCopywriting, reached
        // whether the rules request succeeds or fails, allows it again.
        setCancelable(false);
    }

    private static class AdminHandler extends Handler {
        private static final int MSG_RESULT = 1;
        /**
         * Weak so a late result does not hold the dialog in memory; if the dialog has been
         * collected, the message is dropped.
         */
        private WeakReference<AdminRequestDialogFragment> fragmentRef;

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            AdminRequestDialogFragment fragment = fragmentRef.get();
            if (null != fragment) {
                if (msg.what == MSG_RESULT) {
                    // arg1 carries success as 1 or 0, and obj the server message.
                    fragment.showResult((String) msg.obj, msg.arg1 == 1);
                }
            }
        }

        private AdminHandler(AdminRequestDialogFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }
    }

    private void bindListeners() {
        okView.setOnClickListener(this::onOkClick);
        cancelView.setOnClickListener(this::onCancelClick);
    }

    private void onOkClick(View view) {
        // Stage order: rules visible leads to reason entry with OK relabelled; reason visible
        // leads to submit; success tip visible closes the dialog. Which branch runs depends on the
        // visibilities set here and in showResult.
        if (contentWrapper.getVisibility() == View.VISIBLE) {
            contentWrapper.setVisibility(View.GONE);
            titleView.setText("申请理由");
            reasonInput.setVisibility(View.VISIBLE);
            okView.setText("确定");
        } else if (reasonInput.getVisibility() == View.VISIBLE) {
            submitRequest();
        } else if (finalTipView.getVisibility() == View.VISIBLE) {
            dismiss();
        }
    }

    private void onCancelClick(View view) {
        // Cancel is ignored while the progress bar shows, so the dialog cannot be closed while a
        // request is in flight.
        if (progressBar.getVisibility() != View.VISIBLE) {
            dismiss();
        }
    }

    private void loadCopywriting() {
        // roomId and txid go unencoded into the query string. A non-zero resCode, bad JSON or a
        // transport failure all end in showCopywriting(null), which falls back to the default rule
        // string.
        HttpUtils.requestAsync("getRoomCopywriting", "&scene=adminRule&roomId=" + roomId + "&txid=" + txid, new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(String xml) {
                try {
                    JSONObject retObj = new JSONObject(xml);
                    int resCode = retObj.optInt("resCode", -1);
                    if (resCode == 0) {
                        String copyWriting = retObj.optString("data");
                        showCopywriting(copyWriting);
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                showCopywriting(null);
            }

            @Override
            public void onFailure(String errCode, String errMsg) {
                showCopywriting(null);
            }
        });
    }

    private void showCopywriting(String s) {
        // Whatever the outcome, the dialog becomes cancellable again once the rule text is known.
        setCancelable(true);
        if (StringUtils.isEmpty(s)) {
            s = getString(R.string.chat_room_admin_role_default);
        }
        progressBar.setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);
        contentView.setText(s);
    }

    private void showResult(String resMsg, boolean success) {
        progressBar.setVisibility(View.GONE);
        // Success keeps the dialog open on the final tip, so the next OK press dismisses it;
        // failure toasts the server message and closes at once.
        if (success) {
            titleView.setVisibility(View.GONE);
            finalTipView.setVisibility(View.VISIBLE);
            reasonInput.setVisibility(View.GONE);
            okView.setText("好的");
        } else {
            ToastUtils.show(resMsg);
            dismiss();
        }
    }

    private void submitRequest() {
        Editable editable = reasonInput.getText();
        // An empty reason toasts a prompt and sends nothing.
        if (null == editable || StringUtils.isEmpty(editable.toString())) {
            ToastUtils.show("请输入申请理由");
            return;
        }
        String reason = editable.toString();
        // A visible progress bar marks a submit in flight, so repeated OK taps send only one
        // request.
        if (progressBar.getVisibility() == View.VISIBLE) {
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        ActivityUtils.hideSoftInput(reasonInput);
        String name = userName;
        // Name and reason are URL-encoded as UTF-8 before being joined into the query; if encoding
        // throws, any value not yet encoded goes out as typed.
        try {
            if (!StringUtils.isEmpty(name)) {
                name = URLEncoder.encode(name, "UTF-8");
            }
            reason = URLEncoder.encode(reason, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpUtils.requestAsync("requestTobeAdmin", "&txid=" + txid + "&roomId=" + roomId + "&reason=" + reason + "&name=" + name, new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(String xml) {
                // Default message, kept when the response is not valid JSON; otherwise it is
                // replaced by resMsg, which optString makes empty when the field is absent.
                String resMsg = "申请出错";
                boolean success = false;
                try {
                    JSONObject retObj = new JSONObject(xml);
                    int resCode = retObj.optInt("resCode", -1);
                    resMsg = retObj.optString("resMsg");
                    if (resCode == 0) {
                        success = true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                this.postResult(success, resMsg);
            }

            // Results are posted through the handler rather than touching views here; a null
            // message becomes an empty string so showResult always gets a String.
            private void postResult(boolean success, String resMsg) {
                Message msg = handler.obtainMessage(AdminHandler.MSG_RESULT);
                msg.arg1 = success ? 1 : 0;
                msg.obj = resMsg == null ? "" : resMsg;
                handler.sendMessage(msg);
            }

            @Override
            public void onFailure(String errCode, String errMsg) {
                // On a transport failure, errMsg becomes the toast text in showResult.
                this.postResult(false, errMsg);
            }
        });
    }

    public static AdminRequestDialogFragment newInstance(String roomId, String ownerId, String ownerName) {
        AdminRequestDialogFragment fragment = new AdminRequestDialogFragment();
        Bundle args = new Bundle();
        args.putString(KEY_ROOM_ID, roomId);
        args.putString(KEY_OWNER_ID, ownerId);
        args.putString(KEY_OWNER_NAME, ownerName);
        fragment.setArguments(args);
        return fragment;
    }

    public void show(FragmentManager manager) {
        // Uses a fixed tag, so the fragment manager can find the dialog by this name.
        show(manager, "AdminRequestDialogFragment");
    }
}
