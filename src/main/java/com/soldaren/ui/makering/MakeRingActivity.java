/*
 * Runs the ring-making flow in one container, swapping fragments for the type chooser, song
 * chooser, record/edit page and save page. switchPage sets currentPage (as does onCreate at
 * start), replaces the container's fragment and pushes a back-stack entry named after the new
 * header text, so popping an entry restores its header. The back key and back button both go
 * through handleBack, which decides per currentPage whether to confirm, switch pages or finish.
 * DecodeHandler, handed out by getHandler, receives decoding messages started from the song
 * chooser, shows a progress dialog and opens song_edit when decoding completes. Fragments are
 * created lazily and kept in fields, so one record fragment serves both recording and song
 * editing, with its mode set on each switch.
 */
package com.soldaren.ui.makering;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.soldaren.ringtone.R;
import com.soldaren.ringtone.activity.makering.MakeRingChooseMusicFragment;

/**
 * 制作铃声Activity
 */
public class MakeRingActivity extends FragmentActivity implements
        MakeRingRecordFragment.RingRecordListener, MakeRingSaveFragment.OnRingSaveListener {
    /**
     * Result code given to the caller by finishWithSavedResult.
     */
    public static final int RESULT_SAVED = 100;

    //页面
    public enum Page {
        choose_type,    //选择录音制作
        choose_song,    //选择歌曲制作
        record_edit,    //录音界面
        song_edit,      //编辑界面
        save_ring,      //保存界面
        upload_ring,    //上传界面
    }

    /**
     * Drives handleBack; back-stack pops do not change it, and handleBack consumes every back
     * press.
     */
    Page currentPage;

    private Fragment typeFragment;
    private Fragment saveFragment;
    private Fragment chooseSongFragment;
    Fragment recordFragment;

    private ImageButton backButton;
    private TextView headerText;
    private ProgressDialog progressDialog = null;
    private DecodeHandler handler;
    /**
     * Set in onDestroy so decode messages still arriving afterwards are ignored.
     */
    private boolean destroyed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature has to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_make_ring);

        currentPage = Page.choose_type;
        handler = new DecodeHandler();

        backButton = (ImageButton) findViewById(R.id.backButton);
        headerText = (TextView) findViewById(R.id.header_text);
        headerText.setText(R.string.ringtone_diy);

        backButton.setOnClickListener(v -> handleBack());
        // Keeps the header in step with the back stack when entries are popped.
        getSupportFragmentManager().addOnBackStackChangedListener(
                this::showTopEntryTitle);

        switchPage(Page.choose_type);
    }


    /**
     * Passed by the song chooser to WavDataProcess so decode results reach DecodeHandler.
     */
    public Handler getHandler() {
        return handler;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Every back key press is consumed here, so the system's default back handling never
            // runs.
            return handleBack();
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onDestroy() {
        destroyed = true;
        // Drops queued messages; the destroyed flag covers any message posted after this.
        handler.removeCallbacksAndMessages(null);
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result for this request, cancelled or not, goes to the save fragment (its sign-in now
        // answers through the user-center observer); resultCode is not checked.
        if (requestCode == 777) {
            saveFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    //控制返回键
    public boolean handleBack() {
        // Returns true in every case.
        switch (currentPage) {
            case choose_type:
                finish();
                break;

            case record_edit:
            case song_edit: {
                if (recordFragment != null) {
                    // True means the record fragment handled back itself and nothing more happens
                    // here.
                    if (((MakeRingRecordFragment) recordFragment).doBackPressed()) {
                        break;
                    }
                }
                // When isNotRecordMode is true a confirmation dialog is shown first; otherwise the
                // user goes straight back to the type chooser.
                if (((MakeRingRecordFragment) recordFragment).isNotRecordMode()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage(currentPage == Page.record_edit ? R.string.record_quit_confirm
                            : R.string.edit_quit_confirm).setIcon(android.R.drawable.ic_dialog_alert)
                            .setTitle(R.string.hint)
                            .setPositiveButton(R.string.ok,
                                    (dialog, which) -> switchPage(Page.choose_type))
                            .setNegativeButton(R.string.cancel, null)
                            .show();
                } else {
                    switchPage(Page.choose_type);
                }
            }
            break;

            case save_ring: {
                // Once saved, back leaves without asking; unsaved work needs confirmation before
                // finishing.
                if (((MakeRingSaveFragment) saveFragment).isSaved()) {
                    finish();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage(R.string.record_quit_confirm)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setTitle(R.string.hint)
                            .setPositiveButton(R.string.ok, (dialog, which) -> finish())
                            .setNegativeButton(R.string.cancel, null)
                            .show();
                }
            }
            break;

            case choose_song: {
                // Leaving the song list needs no confirmation.
                switchPage(Page.choose_type);
            }
            break;

            default:
                break;
        }
        return true;
    }

    public void finishWithSavedResult() {
        setResult(RESULT_SAVED);
        finish();
    }

    public void setHeaderText(String text) {
        headerText.setText(text);
    }

    /** The record page names its state (录音, 暂停, 编辑 …) in the header. */
    @Override
    public void setStatusTitle(String title) {
        setHeaderText(title);
    }

    /** Recording or cutting is done: go on to the save page. */
    @Override
    public void onNextStep() {
        switchPage(Page.save_ring);
    }

    /** The save page shows the saved state itself (its upload button); back then leaves at once. */
    @Override
    public void onSaveRing() {
    }

    /** The made ring is saved and uploaded: leave the maker with the saved result. */
    @Override
    public void onSaveFinished() {
        finishWithSavedResult();
    }

    /** A popped page brings back the header it was entered with (entries are named after it). */
    private void showTopEntryTitle() {
        // Entry names are the header text at the time of each switch, so the top entry gives the
        // header of the page now showing.
        int count = getSupportFragmentManager().getBackStackEntryCount();
        if (count > 0) {
            headerText.setText(getSupportFragmentManager().getBackStackEntryAt(count - 1).getName());
        }
    }

    public void switchPage(Page page) {
        currentPage = page;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        switch (page) {
            case choose_type: {
                headerText.setText(R.string.ringtone_diy);
                if (typeFragment == null) {
                    typeFragment = new MakeRingTypeFragment();
                }
                // Returning to the type chooser resets the shared record fragment to record mode;
                // song_edit sets its own mode on each entry.
                if (recordFragment != null) {
                    ((MakeRingRecordFragment) recordFragment)
                            .setMode(MakeRingRecordFragment.RecordMode.record);
                }
                transaction.replace(R.id.details, typeFragment);
            }
            break;

            case choose_song: {
                headerText.setText(R.string.choose_song);
                if (chooseSongFragment == null) {
                    chooseSongFragment = new MakeRingChooseMusicFragment();
                }
                transaction.replace(R.id.details, chooseSongFragment);
            }
            break;

            case record_edit: {
                headerText.setText(R.string.record);
                if (recordFragment == null) {
                    recordFragment = new MakeRingRecordFragment();
                }
                transaction.replace(R.id.details, recordFragment);
            }
            break;

            case song_edit: {
                headerText.setText(R.string.edit);
                if (recordFragment == null) {
                    recordFragment = new MakeRingRecordFragment();
                }
                ((MakeRingRecordFragment) recordFragment)
                        .setMode(MakeRingRecordFragment.RecordMode.song_edit);
                transaction.replace(R.id.details, recordFragment);
            }
            break;

            case save_ring: {
                headerText.setText(R.string.ring_save);
                if (saveFragment == null) {
                    saveFragment = new MakeRingSaveFragment();
                }
                transaction.replace(R.id.details, saveFragment);
            }
            break;

            case upload_ring: {
                // Only the header changes here; no fragment is replaced, but an entry named after
                // this header is still pushed.
                headerText.setText(R.string.ring_upload);
            }
            break;

            default:
                break;
        }
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        // Names the entry with the header text just set, which showTopEntryTitle reads back after
        // a pop.
        transaction.addToBackStack(headerText.getText().toString());
        // Allowing state loss lets a switch made from a dialog or handler message go through even
        // after the activity's state is saved.
        transaction.commitAllowingStateLoss();
    }

    private class DecodeHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Stops a message that arrives after onDestroy from touching views or switching pages.
            if (destroyed) {
                return;
            }
            switch (msg.what) {
                case 11: // 解码失败
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    Toast.makeText(MakeRingActivity.this, R.string.decode_error_hint,
                            Toast.LENGTH_LONG).show();
                    break;

                case 13: { // 开始解码
                    // The dialog is built once and reused on later decodes; the user can cancel
                    // it.
                    if (progressDialog == null) {
                        progressDialog = new ProgressDialog(MakeRingActivity.this);
                        progressDialog.setMessage(getResources().getString(R.string.decode_music_hint));
                        progressDialog.setIndeterminate(false);
                        progressDialog.setCancelable(true);
                    }
                    progressDialog.show();
                }
                break;

                case 12: // 解码完成
                    // Switches to the edit page first, then dismisses the dialog if one was shown.
                    switchPage(Page.song_edit);

                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    break;

                default:
                    break;
            }
            super.handleMessage(msg);
        }
    }
}
