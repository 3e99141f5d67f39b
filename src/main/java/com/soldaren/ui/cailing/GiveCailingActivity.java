/*
 * Lets the user give the ring passed in through the starting intent to another phone number. The
 * purchase path depends on the carrier value read in onCreate. For carrier cm, the buy button
 * calls CmccSdkManager.orderRing with the receiver number. For ct, it chains two
 * SmsAuthService.checkCailingOpen calls (giver, then receiver) and then sendGift, which needs the
 * SMS code requested with the get-code button. The receiver number can be typed or filled from a
 * picked contact, and InfoAdapter shows the ring's details as four read-only rows. Each network
 * step is wrapped in showProgress and dismissProgress, which post to one shared Handler and share
 * one progressDialog field.
 */
package com.soldaren.ui.cailing;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.soldaren.ringtone.kernel.Logger;
import com.soldaren.base.bean.RingData;
import com.soldaren.player.PlayerService;
import com.soldaren.ringtone.R;
import com.soldaren.ui.utils.BaseActivity;
import com.soldaren.util.CarrierUtils;
import com.soldaren.util.HttpUtils;
import com.soldaren.util.PrefsUtils;
import com.soldaren.util.request.RequestCallback;
import com.soldaren.util.request.VipQueryResult;
import com.soldaren.util.cmcc.CmccSdkManager;
import com.soldaren.util.ctcc.SmsAuthService;
import com.soldaren.util.widget.ToastUtils;
import com.soldaren.util.CommonUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * Reads its ring and carrier from intent extras in onCreate, so it must be started with an intent
 * carrying at least the "ringdata" parcelable; later code dereferences ringData without a null
 * check.
 */
public class GiveCailingActivity extends BaseActivity {
    public static final int REQUEST_CODE = 100;
    private static final String TAG = "GiveCailingActivity";
    private RingData ringData;
    private CommonUtils.Carrier carrier;
    private String listId;
    private String listType;
    /**
     * When true, only the title, button text and price row change to the points-exchange wording;
     * the buy button still runs the same carrier purchase call.
     */
    private boolean freeRing;
    /**
     * Defaults to 500 when the extra is absent, and is only used as a number inside the price row
     * text.
     */
    private int appPoints;
    private ImageButton closeButton;
    private ImageButton contactButton;
    private Button buyButton;
    private RelativeLayout randomKeyAuthLayout;
    private EditText phoneEdit, codeEdit, receiverPhoneEdit;
    private ImageButton getCodeButton;
    private ListView infoList;
    private TextView titleView;
    /**
     * Collects every non-empty number of the contact picked in onActivityResult; it is cleared at
     * the start of each result, so it never mixes numbers from two picks.
     */
    private ArrayList<String> contactPhones = new ArrayList<String>();
    /**
     * Request code passed to startActivityForResult for the contact picker and matched in
     * onActivityResult's switch.
     */
    private static final int PICK_CONTACT_REQUEST = 780621;
    /**
     * Created when the activity object is constructed, so it is bound to the main looper;
     * showToast, showProgress and dismissProgress post through it so network callbacks can call
     * them.
     */
    private Handler handler = new Handler();
    /**
     * Non-null only while a progress dialog is on screen; showProgress and dismissProgress use
     * this to avoid stacking or double-dismissing dialogs.
     */
    private ProgressDialog progressDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate and cleared in onDestroy, so the flag holds for the whole life
        // of this screen; keep the two calls paired.
        PlayerService.setNoAutoSwitch(true);
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Logger.log(TAG, "intent = " + intent);
        if (intent != null) {
            listId = intent.getStringExtra("listid");
            listType = intent.getStringExtra("listtype");
            Logger.log(TAG, "mListId = " + listId);

            ringData = intent.getExtras().getParcelable("ringdata");
            freeRing = intent.getBooleanExtra("freering", false);
            appPoints = intent.getIntExtra("apppoints", 500);
            // Maps the extra to a carrier: a missing extra defaults to 0 and gives cm, 1 gives ct,
            // and any other value (2, -1, 99) falls through to cu.
            int operatorType = intent.getIntExtra("operator_type", 0);
            if (operatorType == 0) {
                carrier = CommonUtils.Carrier.cm;
            } else if (operatorType == 1) {
                carrier = CommonUtils.Carrier.ct;
            } else {
                carrier = CommonUtils.Carrier.cu;
            }
            Logger.log(TAG, "operator type:" + carrier);

            Logger.log(TAG, "name = " + ringData.name);
            Logger.log(TAG, "artist = " + ringData.artist);
            Logger.log(TAG, "rid = " + ringData.rid);
            Logger.log(TAG, "low aac bitrate = " + ringData.getLowAACBitrate());
            Logger.log(TAG, "price = " + ringData.price);
            Logger.log(TAG, "high aac url = " + ringData.getHighAACURL());

        }

        // The layout is set only after the extras are read, because freeRing and carrier decide
        // the title, button text and whether the SMS-code row is shown.
        setContentView(R.layout.dialog_give_cailing);
        titleView = (TextView) findViewById(R.id.give_cailing_title);
        if (freeRing) {
            titleView.setText("积分兑换彩铃");
        }
        closeButton = (ImageButton) findViewById(R.id.buy_cailing_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        infoList = (ListView) findViewById(R.id.cailing_info_list);
        infoList.setAdapter(new InfoAdapter());
        // The list only displays ring details, so disabling it stops its rows from reacting to
        // taps.
        infoList.setEnabled(false);

        receiverPhoneEdit = (EditText) findViewById(R.id.give_cailing_phone_num);

        // The code-entry row is shown only for carrier ct, the only path that calls
        // requestAuthCode and sends a code.
        randomKeyAuthLayout = (RelativeLayout) findViewById(R.id.random_key_auth_layout);
        // 电信赠送彩铃需要短信验证码。
        if (carrier == CommonUtils.Carrier.ct) {
            randomKeyAuthLayout.setVisibility(View.VISIBLE);
        } else {
            randomKeyAuthLayout.setVisibility(View.GONE);
        }
        codeEdit = (EditText) findViewById(R.id.et_phone_code);

        phoneEdit = (EditText) findViewById(R.id.et_phone_no);
        // Pre-fills the giver number saved by giveCtRing on an earlier attempt; an empty saved
        // value leaves the field blank.
        String phoneNum = PrefsUtils.getString(getApplicationContext(), "pref_phone_num", "");
        if (!TextUtils.isEmpty(phoneNum)) {
            phoneEdit.setText(phoneNum);
        }
        getCodeButton = (ImageButton) findViewById(R.id.btn_get_code);
        getCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = phoneEdit.getText().toString();
                // An invalid number stops here with a toast and no progress dialog, so nothing is
                // left waiting to be dismissed.
                if (phone == null || !CarrierUtils.isValidPhoneNumber(phoneEdit.getText().toString())) {
                    Toast.makeText(GiveCailingActivity.this, "请输入正确的手机号", Toast.LENGTH_LONG).show();
                    return;
                }
                // The progress dialog opened here is closed by either callback in requestAuthCode.
                showProgress("请稍候...");
                // 根据运营商获取验证码
                if (carrier == CommonUtils.Carrier.ct) {
                    requestAuthCode(phone);
                }
            }
        });

        contactButton = (ImageButton) findViewById(R.id.give_cailing_open_contact);
        contactButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the system contact picker; the chosen contact returns to onActivityResult
                // under PICK_CONTACT_REQUEST.
                Intent contactIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                startActivityForResult(contactIntent, PICK_CONTACT_REQUEST);
            }
        });

        buyButton = (Button) findViewById(R.id.buy_cailing);
        if (freeRing) {
            buyButton.setText("免费兑换彩铃");
        }
        // Dispatches on the carrier chosen in onCreate: cm orders directly for the receiver, ct
        // runs the checked gift chain in giveCtRing.
        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (carrier == CommonUtils.Carrier.cm) {
                    giveCmRing();
                } else if (carrier == CommonUtils.Carrier.ct) {
                    giveCtRing();
                }
            }
        });
    }

    // 请求短信验证码
    private void requestAuthCode(String phone) {
        // Asks SmsAuthService to send a code to the giver's phone; the user later types it into
        // codeEdit, and giveCtRing passes it on to sendGift.
        SmsAuthService.getInstance().getAuthCode(phone, new RequestCallback() {
            @Override
            public void onSuccess(VipQueryResult.ResponseBase result) {
                super.onSuccess(result);
                ToastUtils.show("验证码短信已发出，请注意查收");
                dismissProgress();
            }

            @Override
            public void onFailure(VipQueryResult.ResponseBase result) {
                super.onFailure(result);
                ToastUtils.show("获取短信验证码失败，请重试");
                dismissProgress();
            }
        });
    }

    /**
     * Posts the toast through handler so it can be called from request callbacks whatever thread
     * they run on.
     */
    void showToast(final String text) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(GiveCailingActivity.this, text, Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity and returns true, so the event is consumed and not passed to
        // the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Clears the flag set at the top of onCreate.
        PlayerService.setNoAutoSwitch(false);
        super.onDestroy();
    }


    /**
     * Runs the ct gift flow: validate the inputs, save the giver number, check that the giver has
     * the service, check the receiver, then call sendGift.
     */
    private void giveCtRing() {
        final String phone = phoneEdit.getText().toString();
        final String givePhone = receiverPhoneEdit.getText().toString();
        final String authCode = codeEdit.getText().toString();
        // Fields are checked in order (giver, receiver, code), and only the first bad one gets an
        // error mark; no request is made until all three pass.
        if (phone == null || !CarrierUtils.isValidPhoneNumber(phone)) {
            phoneEdit.setError("正确输入您的手机号");
        } else if (givePhone == null || !CarrierUtils.isValidPhoneNumber(givePhone)) {
            receiverPhoneEdit.setError("正确输入被赠送者的手机号");
        } else if (authCode == null || authCode.length() != 6) {
            codeEdit.setError("请输入正确的验证码");
        } else {
            // 保存手机号码到配置文件
            PrefsUtils.putString(this, "pref_phone_num", phone);
            // One progress dialog covers the whole chain; each failure callback and both sendGift
            // callbacks dismiss it.
            showProgress("请稍候...");
            // 检查本机号码是否开通彩铃功能
            SmsAuthService.getInstance().checkCailingOpen(phone, new RequestCallback() {
                @Override
                public void onSuccess(VipQueryResult.ResponseBase result) {
                    super.onSuccess(result);
                    // 本机号已开通彩铃功能
                    Logger.log(TAG, "本机号码已开通彩铃功能");
                    // Runs only after the giver check succeeds, so the receiver is checked second
                    // and a failed giver check never reaches it.
                    SmsAuthService.getInstance().checkCailingOpen(givePhone, new RequestCallback() {
                        @Override
                        public void onSuccess(VipQueryResult.ResponseBase result) {
                            // The progress dialog stays open here on purpose, because sendGift's
                            // callbacks dismiss it once the gift request finishes.
                            super.onSuccess(result);
                            // 前面均正常，给开通彩铃功能的用户赠送彩铃
                            sendGift(phone, givePhone, authCode);
                        }

                        @Override
                        public void onFailure(VipQueryResult.ResponseBase result) {
                            super.onFailure(result);
                            // Dismissed before the toast so the screen is usable again and the
                            // user can change the receiver number and retry.
                            dismissProgress();
                            Logger.log(TAG, "被赠送号码尚未开通彩铃功能，无法赠送！");
                            showToast("被赠送号码尚未开通彩铃功能，无法赠送！");
                        }
                    });
                }

                @Override
                public void onFailure(VipQueryResult.ResponseBase result) {
                    super.onFailure(result);
                    dismissProgress();
                    Logger.log(TAG, "本机号码没有开通彩铃功能");
                    // Offers to open the service for the giver; choosing "是" shows a
                    // CarrierConfirmDialog for ct, and "否" just closes the prompt.
                    new AlertDialog.Builder(GiveCailingActivity.this)
                            .setTitle("订购彩铃")
                            .setMessage("对不起，您还未开通彩铃功能，是否立即开通？")
                            .setPositiveButton("是", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    new CarrierConfirmDialog(GiveCailingActivity.this, R.style.MelnoDexDialog, CommonUtils.Carrier.ct, null).show();
                                }
                            })
                            .setNegativeButton("否", null)
                            .show();
                }
            });
        }

    }

    /**
     * Sends the gift through SmsAuthService using the ring's ctcid and the SMS code; both
     * callbacks end the progress dialog opened in giveCtRing.
     */
    private void sendGift(String giverPhone, String receiverPhone, String authCode) {
        // Builds a query-style fragment from the ring id and giver number; for example, ctcid "A1"
        // and phone "P" give "&ctcid=A1&phone=P".
        String tpinfo = "&ctcid=" + ringData.ctcid + "&phone=" + giverPhone;

        SmsAuthService.getInstance().sendGift(giverPhone, receiverPhone, ringData.ctcid, authCode, tpinfo, new RequestCallback() {
            @Override
            public void onSuccess(VipQueryResult.ResponseBase result) {
                super.onSuccess(result);
                dismissProgress();
                Logger.log(TAG, "赠送成功");
                // On success, confirming runs DismissOnClickListener and closes the whole screen;
                // the failure dialog below uses a null listener, so the screen stays open for a
                // retry.
                new AlertDialog.Builder(GiveCailingActivity.this)
                        .setTitle("赠送彩铃")
                        .setMessage("赠送彩铃成功，谢谢使用")
                        .setPositiveButton("确认", new DismissOnClickListener())
                        .show();
            }

            @Override
            public void onFailure(VipQueryResult.ResponseBase result) {
                super.onFailure(result);
                dismissProgress();
                Logger.log(TAG, "赠送失败， code:" + result.getCode() + " , msg:" + result.getMessage());
                new AlertDialog.Builder(GiveCailingActivity.this)
                        .setTitle("赠送彩铃")
                        .setMessage("赠送彩铃失败！ 原因:" + result.getMessage() + ", code:" + result.getCode())
                        .setPositiveButton("确认", null)
                        .show();
            }
        });
    }

    /**
     * Runs the cm gift flow: only the receiver number is needed, and CmccSdkManager.orderRing is
     * called with it and the ring's cid.
     */
    private void giveCmRing() {
        String phone = receiverPhoneEdit.getText().toString();

        // The giver number and code fields are not read on this path; an invalid receiver only
        // shows a toast.
        if (CarrierUtils.isValidPhoneNumber(phone)) {
            showProgress("请稍候...");
            CmccSdkManager.getInstance().orderRing(phone, ringData.cid, new RequestCallback() {
                @Override
                public void onSuccess(VipQueryResult.ResponseBase result) {
                    dismissProgress();
                    new AlertDialog.Builder(GiveCailingActivity.this)
                            .setTitle("赠送彩铃")
                            .setMessage("赠送彩铃成功，谢谢使用")
                            .setPositiveButton("确认", new DismissOnClickListener())
                            .show();
                }

                @Override
                public void onFailure(VipQueryResult.ResponseBase result) {
                    dismissProgress();
                    String msg = result.getMessage();
                    // Failure code "301001" gets a prompt to open the service with a cm
                    // CarrierConfirmDialog, instead of the server message.
                    if (result.getCode().equals("301001")) {
                        // Showing a dialog can throw, for example when the activity window is
                        // already gone. The exception is caught and passed to MobclickAgent.reportError so the
                        // callback does not crash.
                        try {
                            new AlertDialog.Builder(GiveCailingActivity.this)
                                    .setTitle("赠送彩铃")
                                    .setMessage("对不起，您还未开通中移动彩铃功能，是否立即开通？")
                                    .setPositiveButton("是", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            new CarrierConfirmDialog(GiveCailingActivity.this, R.style.MelnoDexDialog, CommonUtils.Carrier.cm, null).show();
                                        }
                                    })
                                    .setNegativeButton("否", null)
                                    .show();
                        } catch (Exception e) {
                            MobclickAgent.reportError(GiveCailingActivity.this, "AlertDialog Failed!");
                        }
                    } else {
                        // For code "999002" the ring id is reported through HttpUtils.reportRid
                        // before the message is shown; a rid that does not parse, such as "12a",
                        // is reported as 0.
                        if (result.getCode().equals("999002")) {
                            int rid = 0;
                            try {
                                rid = Integer.valueOf(ringData.rid);
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                            HttpUtils.reportRid(rid);
                        }
                        try {
                            // Any other failure shows the server message as it is, and the screen
                            // stays open.
                            new AlertDialog.Builder(GiveCailingActivity.this)
                                    .setTitle("赠送彩铃")
                                    .setMessage(result.getMessage())
                                    .setPositiveButton("确认", null)
                                    .show();
                        } catch (Exception e) {
                            MobclickAgent.reportError(GiveCailingActivity.this, "AlertDialog Failed!");
                        }
                    }
                }
            });
        } else {
            Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Does nothing if a dialog is already showing, so the text of a second call is ignored; the
     * dialog cannot be cancelled, so only dismissProgress removes it.
     */
    void showProgress(final String text) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(GiveCailingActivity.this);
                    progressDialog.setMessage(text);
                    progressDialog.setIndeterminate(false);
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                }
            }
        });
    }

    /**
     * Posting to the same handler as showProgress keeps the calls in order, so a show followed by
     * a dismiss always ends closed, and an extra dismiss does nothing.
     */
    void dismissProgress() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }
        });
    }


    /**
     * Replaces the ring and list id after creation; InfoAdapter reads ringData each time a row is
     * built, so rows built after this call show the new ring.
     */
    public void setRingData(RingData ringData, String listId) {
        this.ringData = ringData;
        this.listId = listId;
    }

    /**
     * Closes the activity when a success dialog is confirmed, ending the gift flow.
     */
    private class DismissOnClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            finish();
        }
    }

    /**
     * Supplies the four fixed detail rows (name, artist, price, validity) straight from ringData;
     * it holds no data of its own.
     */
    private class InfoAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Must stay equal to the number of cases in getView's switch; a larger count would
            // give rows with stale or empty text.
            return 4;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row view when one is given, so each case must set both text views.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.listitem_buy_cailing, parent, false);
            }
            TextView mDescription = (TextView) convertView.findViewById(R.id.cailing_info_des);
            TextView mContent = (TextView) convertView.findViewById(R.id.cailing_info_content);
            switch (position) {
                case 0:
                    mDescription.setText("歌曲名");
                    mContent.setText(ringData.name);
                    break;
                case 1:
                    mDescription.setText("歌   手");
                    mContent.setText(ringData.artist);
                    break;
                case 2:
                    mDescription.setText("彩铃价格");
                    int mPrice = ringData.price;
                    String price;
                    // Price is in hundredths of a yuan: 0 shows "免费", 250 gives 250/100.0 = 2.5
                    // and shows "2.5元", and 200 shows "2.0元".
                    if (mPrice == 0) {
                        price = "免费";
                    } else {
                        price = String.valueOf((float) mPrice / 100.0);
                        price += "元";
                    }
                    // In points mode, the computed price is replaced by a fixed label plus
                    // appPoints in green HTML.
                    if (freeRing) {
                        mContent.setText(Html.fromHtml("2元 <font color=\"#68ad2e\">(" + appPoints + "个积分兑换)</font>"));
                    } else {
                        mContent.setText(price);
                    }
                    break;
                case 3:
                    mDescription.setText("有效期");
                    // An empty valid field is replaced by a fixed default string; any other value
                    // is shown as it is.
                    mContent.setText(ringData.valid.equals("") ? "2016-06-30" : ringData.valid);
                    break;
            }
            return convertView;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cleared before the request code is checked, so results for any other request also empty
        // the list.
        contactPhones.clear();
        switch (requestCode) {
            case PICK_CONTACT_REQUEST:
                // A cancelled pick (any result other than RESULT_OK) leaves the receiver field
                // unchanged.
                if (resultCode == Activity.RESULT_OK) {
                    // a contact was picked; fill its number into the receiver field
                    Uri contactData = data.getData();
                    // Reads the picked contact's row to get its id, phone flag and display name.
                    Cursor c = managedQuery(contactData, null, null, null, null);
                    String name = "";
                    if (c.moveToFirst()) {
                        String id = c.getString(c.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
                        String hasPhone = c.getString(c.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
                        // Phone rows are queried only when the contact's flag is "1"; otherwise no
                        // numbers are collected and the field is left alone.
                        if (hasPhone.equalsIgnoreCase("1")) {
                            // Selects every phone row whose CONTACT_ID equals the picked id, so a
                            // contact with several numbers adds them all.
                            Cursor phones = getContentResolver().query(
                                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + id, null, null);
                            if (phones != null) {
                                if (phones.moveToFirst()) {
                                    String number = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                                    Logger.log(TAG, "number is:" + number);
                                    // Null or empty numbers are skipped, so the count below counts
                                    // usable numbers only.
                                    if (number != null && number.length() > 0) {
                                        contactPhones.add(number);
                                    }
                                    while (phones.moveToNext()) {
                                        number = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                                        Logger.log(TAG, "number is:" + number);
                                        if (number != null && number.length() > 0) {
                                            contactPhones.add(number);
                                        }
                                    }
                                }
                                phones.close();
                            }
                        }
                        // The display name becomes the title of the chooser dialog when the
                        // contact has more than one number.
                        name = c.getString(c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                        Logger.log(TAG, "name is:" + name);
                    }
                    // A single number is filled in directly after trimming and removing spaces and
                    // hyphens; for example, " 12-34 56 " becomes "123456".
                    if (contactPhones.size() == 1) {
                        String number = contactPhones.get(0);
                        if (number != null) {
                            number = number.trim();
                            number = number.replace(" ", "");
                            number = number.replace("-", "");
                        }
                        receiverPhoneEdit.setText(number);
                    } else if (contactPhones.size() > 1) {
                        // With several numbers, the user picks one from a single-choice dialog,
                        // and the choice is cleaned the same way as a single number.
                        final String[] numbers = new String[contactPhones.size()];
                        for (int i = 0; i < contactPhones.size(); i++) {
                            numbers[i] = contactPhones.get(i);
                        }
                        // Index 0 is preselected but nothing is written until a row is tapped;
                        // closing the dialog without a tap leaves the field unchanged.
                        new AlertDialog.Builder(this).setTitle(name)
                                .setSingleChoiceItems(numbers, 0, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        String number = numbers[which];
                                        if (number != null) {
                                            number = number.trim();
                                            number = number.replace(" ", "");
                                            number = number.replace("-", "");
                                        }
                                        receiverPhoneEdit.setText(number);
                                    }
                                }).show();
                    }
                }
                break;
            default:
                break;
        }
    }
}
