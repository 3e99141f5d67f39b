/*
 * Shows a ring's details in a dialog-styled screen and orders or gives it to a phone number.
 * onCreate reads the ring, list id, free-ring flag and app points from the intent, fills a
 * disabled four-row list through CailingInfoAdapter, and attaches listeners to the close, contact
 * and buy buttons. submitOrder and submitTypedNumber validate a number and hand it, with the
 * ring's userId, to CailingOrderClient after showing progress. onActivityResult reads a picked
 * contact's numbers and either fills the input or offers a choice. PlayerService is enabled for
 * this activity's lifetime.
 */
package com.soldaren.ringtone.activity.cailing;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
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
import android.widget.TextView;
import android.widget.Toast;

import com.soldaren.ringtone.R;
import com.soldaren.ringtone.data.RingData;
import com.soldaren.ringtone.kernel.Logger;
import com.soldaren.ringtone.player.PlayerService;
import com.soldaren.ringtone.util.AppConfig;
import com.soldaren.ringtone.util.cailing.CailingOrderClient;

import java.util.ArrayList;

/**
 * 以对话框样式展示彩铃信息，输入手机号后订购彩铃
 */
public class GiveCailingActivity extends Activity {
	private static final String TAG = GiveCailingActivity.class.getSimpleName();

	private static final int CONTACT_PICK_REQUEST = 780621;

	private TextView titleText;
	private ImageButton closeButton;
	private ListView infoList;
	EditText phoneInput;
	private ImageButton contactButton;
	private Button buyButton;
	RingData ringData;
	String listId;
	Handler uiHandler = new Handler();
	boolean freeRing;
	private int appPoints;
	public final static int REQUEST_CODE = 100;

	// 所选联系人的电话号码
	private ArrayList<String> phoneNumbers = new ArrayList<String>();

	ProgressDialog progressDialog = null;

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onDestroy() {
		PlayerService.setEnabled(false);
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Enabled before super.onCreate and disabled in onDestroy, so the service is on while this
		// activity exists.
		PlayerService.setEnabled(true);
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		Logger.d(TAG, "intent = " + intent);
		if (intent != null) {
			listId = intent.getStringExtra("listid");
			Logger.d(TAG, "mListId = " + listId);
			ringData = intent.getExtras().getParcelable("ringdata");
			freeRing = intent.getBooleanExtra("freering", false);
			// Without this extra, the points label in the price row shows 500.
			appPoints = intent.getIntExtra("apppoints", 500);

			Logger.d(TAG, "name = " + ringData.name);
			Logger.d(TAG, "artist = " + ringData.artist);
			Logger.d(TAG, "rid = " + ringData.rid);        // 给出彩铃的id
			Logger.d(TAG, "low aac bitrate = " + ringData.localSize); // 音质
			Logger.d(TAG, "price = " + ringData.dateAdded);// 彩铃价格
			Logger.d(TAG, "high aac url = " + ringData.remoteUrl);
		}
		setContentView(R.layout.dialog_give_cailing);

		titleText = (TextView) this.findViewById(R.id.give_cailing_title);
		// Here the free-ring flag changes only the title and button texts; the adapter also uses
		// it for the price row.
		if (freeRing) {
			titleText.setText("积分兑换彩铃");
		}
		closeButton = (ImageButton) this.findViewById(R.id.buy_cailing_close);
		closeButton.setOnClickListener(new CloseClickListener(this));
		infoList = (ListView) this.findViewById(R.id.cailing_info_list);
		infoList.setAdapter(new CailingInfoAdapter());
		// Disabled so the fixed info rows cannot be selected.
		infoList.setEnabled(false);
		phoneInput = (EditText) this.findViewById(R.id.give_cailing_phone_num);
		contactButton = (ImageButton) this.findViewById(R.id.give_cailing_open_contact);
		contactButton.setOnClickListener(new ContactClickListener(this));
		buyButton = (Button) this.findViewById(R.id.buy_cailing);
		if (freeRing) {
			buyButton.setText("免费兑换彩铃");
		}
		buyButton.setOnClickListener(new BuyClickListener(this));
	}

	final void submitOrder() {
		String phone = phoneInput.getText().toString();
		// An empty field falls back to AppConfig.getPhoneNumber(), and the result is then
		// validated like a typed number.
		if (TextUtils.isEmpty(phone)) {
			phone = AppConfig.getPhoneNumber();
		}
		if (AppConfig.isPhoneNumber(phone)) {
			// Progress is shown before the request, and OrderCallback receives the outcome.
			showProgress("请稍候...");
			CailingOrderClient orderClient = CailingOrderClient.getInstance(this);
			orderClient.orderCailing(phone, ringData.userId, new OrderCallback(this));
		} else {
			Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_LONG).show();
		}
	}

	final void submitTypedNumber() {
		// Unlike submitOrder, an empty field has no fallback, so it fails validation and shows the
		// same toast.
		String phone = phoneInput.getText().toString();
		if (AppConfig.isPhoneNumber(phone)) {
			showProgress("请稍候...");
			CailingOrderClient orderClient = CailingOrderClient.getInstance(this);
			orderClient.giveCailing(phone, ringData.userId, new TypedNumberCallback(this));
		} else {
			Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_LONG).show();
		}
	}

	void showProgress(String msg) {
		// Posting through uiHandler, created on the main thread along with the activity, lets
		// callbacks on other threads show or hide the dialog.
		uiHandler.post(new ShowProgressRunnable(this, msg));
	}

	void dismissProgress() {
		uiHandler.post(new DismissProgressRunnable(this));
	}

	public void setRingData(RingData aRingData, String aListId) {
		// The adapter reads ringData when each row is drawn, so rows drawn after this call show
		// the new ring.
		this.ringData = aRingData;
		this.listId = aListId;
	}

	private class CailingInfoAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Fixed at four rows (name, artist, price and validity), matching the cases in
			// getView.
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
			View coloringView = getLayoutInflater().inflate(R.layout.listitem_buy_cailing, null);
			TextView desView = (TextView) coloringView
					.findViewById(R.id.cailing_info_des);
			TextView contentView = (TextView) coloringView
					.findViewById(R.id.cailing_info_content);
			switch (position) {
				case 0:
					desView.setText("歌曲名");
					contentView.setText(ringData.name);
					break;
				case 1:
					desView.setText("歌   手");
					contentView.setText(ringData.artist);
					break;
				case 2:
					desView.setText("彩铃价格");
					// dateAdded holds the price in hundredths: 200 gives "2.0元", and 0 shows the
					// free label.
					int price = ringData.dateAdded;
					String priceStr = (price == 0) ? "免费" : String.valueOf((float)price/100.0) + "元";
					if (freeRing) {
						// Free rings replace the price with fixed text plus the appPoints needed,
						// written as HTML for the colour.
						priceStr = "2元 <font color=\"#68ad2e\">(" + appPoints + "个积分兑换)</font>";
						contentView.setText(Html.fromHtml(priceStr));
					} else {
						contentView.setText(priceStr);
					}
					break;
				case 3:
					desView.setText("有效期");

					contentView
							.setText(ringData.tag.equals("") ? "2016-06-30" : ringData.tag);
					break;
				default:
					break;
			}
			return coloringView;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		String name = "";
		// Cleared on every result, whatever the request code, so numbers from an earlier pick
		// never mix with new ones.
		phoneNumbers.clear();// 每次选择联系人时清空上次的号码
		switch (requestCode) {
			case CONTACT_PICK_REQUEST:
				if (resultCode == RESULT_OK) {
					Uri contactData = data.getData();
					String contactId = "";
					@SuppressWarnings("deprecation")
					Cursor cur = managedQuery(contactData, null, null, null, null);
					if (cur.moveToFirst()) {
						contactId = cur.getString(cur   //获取contact id
								.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
						String hasNum = cur.getString(cur
								.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
						// HAS_PHONE_NUMBER is "1" when the contact has numbers, and only then is
						// the phone table queried by contact id.
						if (hasNum.equalsIgnoreCase("1")) {
							Cursor phones = getContentResolver().query(
									ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
									null,
									ContactsContract.CommonDataKinds.Phone.CONTACT_ID
											+ " = ?", new String[] { contactId }, null);
							if (phones != null && phones.moveToFirst()) {
								// 存储第一个号码
								String firstNum = phones.getString(phones
										.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
								Logger.d(TAG, "number is:" + firstNum);
								// Null or empty numbers are skipped, so phoneNumbers can end with
								// fewer entries than the cursor has rows.
								if (firstNum != null && firstNum.length() > 0)
									phoneNumbers.add(firstNum);
								// 获取多个号码
								while (phones.moveToNext()) {
									String number = phones.getString(phones
											.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
									Logger.d(TAG, "number is:" + number);
									if (number != null && number.length() > 0)
										phoneNumbers.add(number);
								}
							}
							if (phones != null) {
								phones.close();
							}
						}
						name = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
						Logger.d(TAG, "name is:" + name);
					}

					// A single number goes straight into the input after trimming and removing
					// spaces and hyphens, so "12-34 56" becomes "123456"; the break skips the
					// chooser.
					if (phoneNumbers.size() == 1) {
						String res = phoneNumbers.get(0);
						if (res != null) {
							res = res.trim();
							res = res.replace(" ", "");
							res = res.replace("-", "");
						}
						phoneInput.setText(res);
						break;
					}

					// Several numbers open a single-choice dialog titled with the contact's name,
					// with the first number preselected, and are passed unstripped to
					// PhoneChoiceListener. With no numbers, nothing changes.
					if (phoneNumbers.size() > 1) {
						String[] items = new String[phoneNumbers.size()];
						for (int i = 0; i < phoneNumbers.size(); i++) {
							items[i] = phoneNumbers.get(i);
						}
						AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(name);
						builder.setSingleChoiceItems(items, 0, new PhoneChoiceListener(this, items));
						builder.show();
					}
				}
				break;
			default:
				break;
		}
	}
}
