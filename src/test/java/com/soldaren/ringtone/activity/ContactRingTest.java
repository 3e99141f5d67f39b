package com.soldaren.ringtone.activity;

import static com.soldaren.ringtone.activity.StartScreensTest.step;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;
import android.telecom.TelecomManager;

import com.soldaren.base.bean.RingData;
import com.soldaren.ringtone.R;
import com.soldaren.ui.video.callshow.CallShowPreviewActivity;
import com.soldaren.ui.video.callshow.ContactsSelectActivity;
import com.soldaren.ui.video.callshow.SimpleContact;
import com.soldaren.util.DeviceUtils;
import com.soldaren.util.StoragePaths;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A ring becomes the ringtone of a chosen contact, with its video as that contact's call show. */
@RunWith(RobolectricTestRunner.class)
public class ContactRingTest {

    /** The phone's contacts as far as this job reads and writes them: each contact's own ringtone. */
    public static class HostContacts extends ContentProvider {
        static final Map<String, String> ringtones = new HashMap<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            if (uri.toString().startsWith(ContactsContract.CommonDataKinds.Phone.CONTENT_URI.toString())) {
                // the contact picker's columns: name, number, contact id, sort key
                MatrixCursor phones = new MatrixCursor(projection);
                phones.addRow(new Object[]{"小明", "13800138000", "7", "xiao ming"});
                return phones;
            }
            MatrixCursor c = new MatrixCursor(new String[]{ContactsContract.Contacts.CUSTOM_RINGTONE});
            c.addRow(new Object[]{ringtones.get(uri.getLastPathSegment())});
            return c;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            if (!ringtones.containsKey(uri.getLastPathSegment())) {
                return 0;
            }
            ringtones.put(uri.getLastPathSegment(), values.getAsString(ContactsContract.Contacts.CUSTOM_RINGTONE));
            return 1;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }
    }

    private Application app;

    @Before
    public void setUp() {
        StartScreensTest.prepare();
        app = RuntimeEnvironment.getApplication();
        HostContacts.ringtones.clear();
        HostContacts.ringtones.put("7", null);
        Robolectric.setupContentProvider(HostContacts.class, ContactsContract.AUTHORITY);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS, Manifest.permission.CALL_PHONE,
                Manifest.permission.READ_CALL_LOG, Manifest.permission.ANSWER_PHONE_CALLS,
                Manifest.permission.PROCESS_OUTGOING_CALLS, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_PHONE_STATE);
        // the user made the app the phone's call app
        shadowOf(app.getSystemService(TelecomManager.class)).setDefaultDialerPackage(app.getPackageName());
        // and let it draw over other apps
        org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(true);
    }

    @After
    public void tearDown() {
        StartScreensTest.endMain();
    }

    @Test
    public void ringOfAVideoBecomesTheChosenContactsRingtone() throws Exception {
        RingToneMelnodexActivity main = StartScreensTest.startMain();
        RingData ring = new RingData();
        ring.rid = "30001";
        ring.name = "清晨跑步";
        ring.setMp3URL("/ringres/20002.mp3");
        ring.setMp3Bitrate(128);
        ring.vurl = "http://www.ringservice.example/videores/30001.mp4";
        // the video was watched, so its file is in the video cache
        File video = new File(StoragePaths.getDirectory(17) + DeviceUtils.md5(ring.vurl) + ".mp4");
        video.getParentFile().mkdirs();
        Files.write(video.toPath(), new byte[]{0, 0, 0, 24});
        CallShowPreviewActivity.start4(main, ring, "test_list");
        CallShowPreviewActivity screen = Robolectric.buildActivity(CallShowPreviewActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        step(1000);

        screen.findViewById(R.id.selectedContacts).performClick();
        SimpleContact contact = new SimpleContact();
        contact.setContactId("7");
        contact.setName("小明");
        contact.setPhone("13800138000");
        ArrayList<SimpleContact> picked = new ArrayList<>();
        picked.add(contact);
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra("contacts_key", picked));
        screen.findViewById(R.id.videoVoice).performClick();   // with the video's sound
        screen.findViewById(R.id.setButton).performClick();

        for (int i = 0; i < 100 && HostContacts.ringtones.get("7") == null; i++) {
            step(100);
        }
        Uri set = Uri.parse(HostContacts.ringtones.get("7"));
        assertEquals(ring.name, RingtoneManager.getRingtone(app, set).getTitle(app));
    }

    @Test
    public void aContactTickedRightAfterCancelKeepsThePickerOpen() throws Exception {
        ContactsSelectActivity picker = Robolectric.buildActivity(ContactsSelectActivity.class).setup().get();
        RecyclerView list = picker.findViewById(R.id.contactsList);
        for (int i = 0; i < 100 && list.getAdapter().getItemCount() == 0; i++) {
            step(100);
        }
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        android.view.View box = list.getChildAt(0).findViewById(R.id.contactCheckbox);
        box.performClick();
        picker.findViewById(R.id.cancelBtn).performClick();
        // ticked again before the list is laid out anew
        box.performClick();
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);

        list.getChildAt(0).findViewById(R.id.contactCheckbox).performClick();
        assertEquals("确认选择(1)", ((TextView) picker.findViewById(R.id.sureButton)).getText().toString());
    }
}
