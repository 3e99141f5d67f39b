/*
 * Lets the user pick phone contacts and returns them in the activity result under "contacts_key".
 * Once READ_CONTACTS is granted, a background query builds the contact list and posts it to a
 * weakly held Handler. The Handler fills the shared contacts list on the main thread. Each
 * contact's letter drives three things: the section bands drawn by SectionHeaderDecoration, jumps
 * from the side letter bar, and the floating key tip. Checkbox taps change selectedContacts and
 * the selection buttons. finish() always returns RESULT_OK, and the back paths clear the selection
 * first.
 */
package com.soldaren.ui.video.callshow;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import com.jaeger.library.StatusBarUtil;
import com.soldaren.ringtone.R;
import com.soldaren.util.AsyncExecutor;
import com.soldaren.util.DeviceUtils;
import com.soldaren.util.PinyinUtil;
import com.soldaren.util.widget.ListSlideBar;
import com.soldaren.ringtone.kernel.Logger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ContactsSelectActivity extends AppCompatActivity {
	private static final String TAG = "ContactsSelectActivity";

	private final int permissionRequestCode = 1;
	/**
	 * Changed only on the main thread by showContacts. Its order comes from the sort-key query,
	 * and the adapter, the decoration and scrollToLetter all index into it.
	 */
	private final List<SimpleContact> contacts = new ArrayList<>();
	/**
	 * Declared as ArrayList because finish() hands it to putParcelableArrayListExtra. contains and
	 * remove match entries by SimpleContact equality.
	 */
	private final ArrayList<SimpleContact> selectedContacts = new ArrayList<>();

	private TextView cancelButton;
	private TextView keyTipView;
	private TextView sureButton;

	private View permissionRequestView;

	private RecyclerView contactsList;
	private final ContactsAdapter contactsAdapter = new ContactsAdapter();

	/**
	 * Read on the loader thread and nulled in onDestroy. The loader copies it into a local before
	 * use, so a concurrent null causes no crash and only skips the send.
	 */
	private volatile ContactsHandler contactsHandler;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		StatusBarUtil.setColor(this, Color.WHITE, 0);
		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M){
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
		}

		setContentView(R.layout.activity_contacts_select);

		View backButton = findViewById(R.id.backBtn);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing before finish() makes the returned list empty, so leaving by the back
				// button means no selection.
				selectedContacts.clear();
				finish();
			}
		});

		cancelButton = findViewById(R.id.cancelBtn);
		keyTipView = findViewById(R.id.keyTip);
		keyTipView.setVisibility(View.GONE);

		cancelButton.setVisibility(View.GONE);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedContacts.clear();
				contactsAdapter.notifyDataSetChanged();
				updateSelectionUi();
			}
		});

		sureButton = findViewById(R.id.sureButton);
		sureButton.setVisibility(View.INVISIBLE);
		sureButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// finish() attaches selectedContacts to the result.
				finish();
			}
		});

		ListSlideBar slideBar = findViewById(R.id.slideBar);
		slideBar.setTouchEventListener(new ListSlideBar.OnLetterSelectListener() {
			@Override
			public void onTouchStart() {
				showKeyTip();
				LinearLayoutManager layoutManager = (LinearLayoutManager) contactsList.getLayoutManager();
				if (layoutManager != null) {
					int position = layoutManager.findFirstVisibleItemPosition();
					// The bounds check covers NO_POSITION (-1) when nothing is laid out, and also
					// an empty list.
					if (position >= 0 && position < contacts.size()) {
						String letter = contacts.get(position).getFirstWord();
						keyTipView.setText(letter);
					}
				}
			}

			@Override
			public void onLetterSelected(String letter) {
				showKeyTip();
				keyTipView.setText(letter);
				contactsList.stopScroll();
				scrollToLetter(letter);
			}

			@Override
			public void onTouchEnd() {
				hideKeyTip();
			}

			// Holds the fade-out only while it may still run, so a new touch can cancel it.
			private AnimatorSet hideAnimator;

			private void showKeyTip() {
				// Cancelling a running fade ends it, which sets the tip GONE so it can grow again.
				if (hideAnimator != null) {
					hideAnimator.cancel();
					hideAnimator = null;
				}
				// An already visible tip skips the grow animation, so repeated letter callbacks
				// only change the text.
				if (keyTipView.getVisibility() != View.GONE) {
					return;
				}
				keyTipView.setVisibility(View.VISIBLE);

				ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(keyTipView, "scaleX", new float[]{0.3f, 1.0f});
				scaleXAnimator.setDuration(150);
				ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(keyTipView, "scaleY", new float[]{0.3f, 1.0f});
				scaleYAnimator.setDuration(150);
				ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(keyTipView, "alpha", new float[]{0f, 1.0f});
				alphaAnimator.setDuration(150);

				AnimatorSet animatorSet = new AnimatorSet();
				animatorSet.playTogether(scaleYAnimator, scaleXAnimator, alphaAnimator);
				animatorSet.setInterpolator(new AccelerateInterpolator());
				animatorSet.start();
			}

			private void hideKeyTip() {
				// A GONE tip is already hidden. A tip still mid-fade is left to finish.
				if (keyTipView.getVisibility() != View.VISIBLE) {
					return;
				}

				ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(keyTipView, "scaleX", new float[]{1.0f, 0.3f});
				scaleXAnimator.setDuration(100);
				ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(keyTipView, "scaleY", new float[]{1.0f, 0.3f});
				scaleYAnimator.setDuration(100);
				ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(keyTipView, "alpha", new float[]{1.0f, 0f});
				alphaAnimator.setDuration(100);

				AnimatorSet animatorSet = new AnimatorSet();
				animatorSet.playTogether(scaleYAnimator, scaleXAnimator, alphaAnimator);
				animatorSet.addListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						super.onAnimationEnd(animation);
						// GONE is set only when the fade ends or is cancelled. Until then
						// showKeyTip sees the tip as visible and does not start a second grow.
						keyTipView.setVisibility(View.GONE);
					}
				});
				animatorSet.setInterpolator(new DecelerateInterpolator());
				hideAnimator = animatorSet;
				animatorSet.start();
			}
		});

		contactsList = findViewById(R.id.contactsList);
		contactsList.setLayoutManager(new LinearLayoutManager(this));
		contactsList.setAdapter(contactsAdapter);
		contactsList.addItemDecoration(new SectionHeaderDecoration());

		// Created before loadContacts so the background query has a target for its result.
		contactsHandler = new ContactsHandler(this);

		if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
			loadContacts();
		} else {
			ViewStub stub = findViewById(R.id.requestPermissionStub);
			permissionRequestView = stub.inflate();
			View openBtn = permissionRequestView.findViewById(R.id.openButton);
			openBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
						// Below M the button does nothing, since runtime permission requests do
						// not exist there.
						requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, permissionRequestCode);
					}
				}
			});
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(contactsHandler!= null){
			// Drops any queued load result so showContacts cannot run after destruction. Nulling
			// the field makes the loader skip sending.
			contactsHandler.removeCallbacksAndMessages(null);
			contactsHandler = null;
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if(requestCode == permissionRequestCode){
			// An empty grantResults, as when the request is interrupted, is handled as a denial.
			if(grantResults.length>0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
				// permissionRequestView is set here because the request is only sent from the
				// button inside it.
				permissionRequestView.setVisibility(View.GONE);
				loadContacts();
			}else if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.M){
				// After a denial, false means the system will no longer show the prompt. The
				// positive button then opens the app details settings instead of asking again.
				final boolean rationale = shouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS);
				String message = rationale ? "显示联系人列表需要开启联系人权限，请开启" : "显示联系人列表需要开启联系人权限，请在设置里开启";
				new AlertDialog.Builder(this)
						.setTitle("权限申请")
						.setMessage(message)
						.setNegativeButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
							}
						})
						.setPositiveButton("设置", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
								if(rationale){
									requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, permissionRequestCode);
								}else{
									Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
									intent.setData(Uri.parse("package:" + getPackageName()));
									try {
										startActivity(intent);
										// The screen closes only when the settings page actually
										// started. A failed start leaves it open.
										finish();
									}catch (Exception e){
										e.printStackTrace();
									}
								}
							}
						})
						.create()
						.show();
			}
		}
	}

	private void loadContacts(){
		AsyncExecutor.execute(new Runnable() {
			@Override
			public void run() {
				// Runs off the main thread. Rows are phone entries, so a contact with several
				// numbers gives several rows with the same CONTACT_ID, ordered by the localized
				// primary sort key.
				Cursor cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, new String[]{
						ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
						ContactsContract.CommonDataKinds.Phone.NUMBER,
						ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
						ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY,
				}, null, null, ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY + " COLLATE LOCALIZED asc");
				// A null cursor is reported as MSG_LOAD_FAILED, which only reaches the handler if
				// the activity is still alive.
				if (cursor == null){
					ContactsHandler failHandler = contactsHandler;
					if(failHandler != null){
						failHandler.sendEmptyMessage(ContactsHandler.MSG_LOAD_FAILED);
					}
					return;
				}
				List<SimpleContact> contactList = new ArrayList<>(cursor.getCount());
				try {
					while (cursor.moveToNext()) {
						// Get the field values
						String name = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
						String phone = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
						String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
						String sortKey = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY));
						// The section letter is worked out once here, off the main thread, so
						// binding, scrolling and drawing only compare stored strings.
						String firstWord = firstLetter(name);
						SimpleContact contact = new SimpleContact();
						contact.setContactId(contactId);
						contact.setName(name);
						contact.setPhone(phone);
						contact.setSortKey(sortKey);
						contact.setFirstWord(firstWord);
						Logger.debug(TAG, "getContacts: " + contact);
						contactList.add(contact);
					}
					// The list is handed over whole through msg.obj. It is not touched again on
					// this thread after sending.
					ContactsHandler handler = contactsHandler;
					if (handler != null) {
						Message msg = Message.obtain();
						msg.what = ContactsHandler.MSG_LOAD_CONTACTS;
						msg.obj = contactList;
						handler.sendMessage(msg);
					}
				}finally {
					// The cursor is closed even if reading a row throws. In that case no message
					// is sent.
					cursor.close();
				}
			}
		});
	}

	private void onContactsLoadFailed(){

	}

	private String firstLetter(String name){
		if (name == null){
			return "#";
		}

		// Only the first character of the first entry decides the letter. If that entry is "zhang"
		// the result is "Z", and one starting with a digit gives "#".
		String[][] result = PinyinUtil.toPinyin(name);
		if (result != null && result.length > 0 && result[0] != null && result[0].length > 0) {
			String py = result[0][0].substring(0, 1).toUpperCase();
			// 只处理26个字母
			if ("ABCDEFGHIJKLMNOPQRSTUVWXYZ".contains(py)) {
				return py;
			}
			return "#";
		}
		return "#";
	}

	private void showContacts(List<SimpleContact> list){
		// An empty result keeps the current list, so an address book with no phone rows leaves the
		// screen empty.
		if (list == null || list.isEmpty()){
			return;
		}
		contacts.clear();
		contacts.addAll(list);
		contactsAdapter.notifyDataSetChanged();
	}

	private void updateSelectionUi(){
		if (selectedContacts.isEmpty()){
			cancelButton.setVisibility(View.GONE);
			sureButton.setVisibility(View.INVISIBLE);
		}else{
			// The slide-in plays only when the selection goes from none to some. Later picks just
			// update the count.
			if (sureButton.getVisibility() == View.INVISIBLE) {
				sureButton.setVisibility(View.VISIBLE);
				// The button starts below its resting place by its own height plus 15dp. At 3x
				// density with a 48px button that is 48 + 45 = 93px, animated to 0 over 200ms.
				int offset = sureButton.getHeight() + DeviceUtils.dp2px(15.0f);
				ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(sureButton, "translationY", new float[]{offset, 0.0F});
				objectAnimator.setDuration(200);
				objectAnimator.setInterpolator(new AccelerateInterpolator());
				objectAnimator.start();
			}
			cancelButton.setVisibility(View.VISIBLE);
			sureButton.setText("确认选择(" + selectedContacts.size() + ")");
		}
	}

	private void scrollToLetter(String letter){
		// Linear scan for the first contact with the given letter. With no match, such as a letter
		// that has no contacts, the list does not move.
		int position = -1;
		for (int i = 0; i<contacts.size(); i++){
			if (contacts.get(i).getFirstWord().equals(letter)){
				position = i;
				break;
			}
		}
		if (position != -1){
			LinearLayoutManager layoutManager = (LinearLayoutManager) contactsList.getLayoutManager();
			if (layoutManager != null){
				// Offset 0 puts that row's top at the top of the list.
				layoutManager.scrollToPositionWithOffset(position, 0);
			}
		}
	}

	@Override
	public void finish() {
		// Every exit returns RESULT_OK. Back and the back button clear selectedContacts first, so
		// an empty list means nothing was chosen.
		Intent data = new Intent();
		data.putParcelableArrayListExtra("contacts_key", selectedContacts);
		setResult(RESULT_OK, data);
		super.finish();
	}

	@Override
	public void onBackPressed() {
		selectedContacts.clear();
		super.onBackPressed();
	}

	private static class ContactsHandler extends Handler{
		/**
		 * Weak so that a queued message does not keep a destroyed activity reachable.
		 */
		private WeakReference<ContactsSelectActivity> activityRef;
		private static final int MSG_LOAD_CONTACTS = 1;
		private static final int MSG_LOAD_FAILED = 2;

		private ContactsHandler(ContactsSelectActivity activity){
			activityRef = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == MSG_LOAD_CONTACTS){
				// Anything other than a List is ignored.
				if (msg.obj instanceof List){
					@SuppressWarnings("unchecked")
					List<SimpleContact> list = (List<SimpleContact>) msg.obj;
					ContactsSelectActivity activity = activityRef.get();
					if (activity != null){
						activity.showContacts(list);
					}
				}
			}else if (msg.what == MSG_LOAD_FAILED){
				ContactsSelectActivity activity = activityRef.get();
				if (activity != null){
					activity.onContactsLoadFailed();
				}
			}
		}
	}

	private class ContactsAdapter extends RecyclerView.Adapter<ContactsAdapter.ContactViewHolder>{
		@Override
		public void onBindViewHolder(@NonNull ContactViewHolder holder, int position) {
			// The checkbox state is reset from selectedContacts on every bind. Rows are recycled,
			// so a reused checkbox would otherwise keep another contact's tick.
			SimpleContact contact = contacts.get(position);
			if (contact != null){
				holder.nameView.setText(contact.getName());
				holder.phoneView.setText(contact.getPhone());
				holder.checkBox.setChecked(selectedContacts.contains(contact));
			}
		}

		@NonNull
		@Override
		public ContactsAdapter.ContactViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			View view = inflater.inflate(R.layout.item_contacts_select, parent, false);

			return new ContactViewHolder(view);
		}

		@Override
		public int getItemCount() {
			return contacts.size();
		}

		private class ContactViewHolder extends RecyclerView.ViewHolder{
			private TextView nameView;
			private TextView phoneView;
			private AppCompatCheckBox checkBox;

			private ContactViewHolder(@NonNull View itemView) {
				super(itemView);

				nameView = itemView.findViewById(R.id.contactName);
				phoneView = itemView.findViewById(R.id.contactPhone);
				checkBox = itemView.findViewById(R.id.contactCheckbox);
				checkBox.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// NO_POSITION occurs while the adapter is updating, and the tap is then
						// ignored.
						int position = getAdapterPosition();
						if (position == RecyclerView.NO_POSITION) {
							return;
						}
						SimpleContact contact = contacts.get(position);
						// isChecked already reflects the toggle made by this click.
						if (checkBox.isChecked()){
							selectedContacts.add(contact);
						}else {
							selectedContacts.remove(contact);
						}
						updateSelectionUi();
					}
				});
			}
		}
	}

	private class SectionHeaderDecoration extends RecyclerView.ItemDecoration{
		/**
		 * Both measures are converted once in the constructor from 14dp and 24dp.
		 */
		private int textX;
		private int headerHeight;
		private Paint textPaint = new Paint();
		private Paint backgroundPaint;

		private SectionHeaderDecoration(){
			textPaint.setColor(Color.parseColor("#4a4a4a"));
			textPaint.setAntiAlias(true);
			textPaint.setTextAlign(Paint.Align.LEFT);
			textPaint.setTextSize(DeviceUtils.sp2px(16f));

			backgroundPaint = new Paint();
			backgroundPaint.setColor(Color.parseColor("#f5f5f5"));

			textX = DeviceUtils.dp2px(14f);
			headerHeight = DeviceUtils.dp2px(24f);
		}

		@Override
		public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
			super.getItemOffsets(outRect, view, parent, state);
			int position = parent.getChildAdapterPosition(view);

			// A section start gets headerHeight of empty space above it, which onDraw fills with
			// the band and letter.
			if (isSectionStart(position)){
				outRect.top = headerHeight;
			}
		}

		@Override
		public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
			super.onDraw(c, parent, state);

			// Only laid-out children are visited, so the work per frame depends on the visible
			// rows and not on the list size.
			for(int i = 0; i<parent.getChildCount(); i++){
				View view = parent.getChildAt(i);
				int position = parent.getChildAdapterPosition(view);

				if (isSectionStart(position)) {
					//画分组背景
					c.drawRect(
							0,
							view.getTop() - headerHeight,
							parent.getWidth(),
							view.getTop(),
							backgroundPaint);

					//画段落文字
					Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
					// Distance from the band's bottom to the text baseline that centres the font's
					// top-to-bottom box. With headerHeight 72, top -50 and bottom 13: (72 - 13 -
					// 50) / 2 + 13 = 17.5, leaving 4.5px above and below.
					float baseline = (headerHeight - fontMetrics.bottom + fontMetrics.top) / 2 + fontMetrics.bottom;
					c.drawText(sectionLetterAt(position), textX, view.getTop() - baseline, textPaint);
				}
			}
		}

		@Override
		public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
			super.onDrawOver(c, parent, state);

			LinearLayoutManager layoutManager = (LinearLayoutManager) parent.getLayoutManager();
			if (layoutManager != null) {
				// This is -1 when no row is fully visible.
				int position = layoutManager.findFirstCompletelyVisibleItemPosition();
				// 回退一位，获取当前页面对应的段落位置
				String letter = sectionLetterAt(position > 0 ? position - 1 : 0);

				int headerBottom = 0;
				// When the first fully visible row starts a new section, its inline band is
				// reaching the top, and the sticky band is pushed up by that row's band.
				if (isSectionStart(position)) {
					View header = parent.getChildAt(0);
					// With headerHeight 72 and the top child ending at 40, headerBottom is 41 and
					// headerTop is -31, so the previous letter slides off as the next band rises.
					if (header.getBottom() + 1 < headerHeight) {
						headerBottom = header.getBottom() + 1;
					} else if (header.getBottom() != headerHeight + header.getHeight()) {
						headerBottom = headerHeight;
					}
				} else {
					headerBottom = headerHeight;
				}

				float headerTop = headerBottom - headerHeight;
				c.drawRect(0f, headerTop, parent.getWidth(), headerBottom, backgroundPaint);

				//画段落文字
				Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
				float baseline = (headerHeight - fontMetrics.bottom + fontMetrics.top) / 2 + fontMetrics.bottom;
				c.drawText(letter, textX, headerBottom - baseline, textPaint);
			}
		}

		private boolean isSectionStart(int position){
			// NO_POSITION and removed views report -1 and never start a section.
			if (position < 0){
				return false;
			}

			if (position == 0){
				return true;
			}

			// Needs every contact to have a non-null firstWord, which firstLetter ensures.
			String previous = contacts.get(position - 1).getFirstWord();
			String current = contacts.get(position).getFirstWord();

			return !previous.equals(current);
		}

		private String sectionLetterAt(int position){
			// Guards only the empty list. Any other position is used without a range check.
			if (contacts.isEmpty()){
				return "";
			}
			return contacts.get(position).getFirstWord();
		}
	}
}
