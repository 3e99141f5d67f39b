/*
 * Lets the user name a ring made by recording or editing, save it to a local file, and optionally
 * upload it with a cover image and selected tags. Save and upload clicks validate the input, then
 * pass the target path and a SaveHandler to WavDataProcess.cutAndSave; the handler reacts to what
 * codes 1 to 4 by showing the dialog, showing progress, handling success and handling failure. On
 * success a MakeRingData record is built and added to the "make_ring_list" list, the shared
 * WavDataProcess and PlayerManager are reset, and an upload starts if the click asked for one.
 * Upload progress and results arrive through observers that are registered in onCreateView and
 * unregistered in onDestroyView.
 */
package com.soldaren.ui.makering;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputFilter;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.melnodex.duonewslib.image.ImageLoader;
import com.soldaren.base.bean.MakeRingData;
import com.soldaren.base.bean.RingData;
import com.soldaren.base.bean.UserInfo;
import com.soldaren.util.PlayerManager;
import com.soldaren.ringtone.R;
import com.soldaren.ui.cailing.CailingLoginDialog;
import com.soldaren.ui.mine.MakeRingSuccessDialog;
import com.soldaren.ui.sheet.detail.SheetTagAdapter;
import com.soldaren.ui.sheet.SheetTagManager;
import com.soldaren.ui.user.UserLoginActivity;
import com.soldaren.ui.utils.SimpleTipDialog;
import com.soldaren.ui.utils.PicturePicker;
import com.soldaren.util.StoragePaths;
import com.soldaren.util.FileUtils;
import com.soldaren.util.StringUtils;
import com.soldaren.util.HttpUtils;
import com.soldaren.util.CommonUtils;
import com.soldaren.util.PrefsUtils;
import com.soldaren.util.WavDataProcess;
import com.soldaren.util.widget.ToastUtils;
import com.soldaren.util.text.SimpleTextWatcher;
import com.soldaren.util.DeviceUtils;
import com.umeng.analytics.MobclickAgent;

import com.soldaren.ringtone.kernel.Logger;
import com.soldaren.core.observer.ObserverType;
import core.lib.app.observer.ObserverManager;
import com.soldaren.core.data.DataManager;
import com.soldaren.core.observers.UserCenterObserver;
import app.ring.message.observer.RingUploadObserver;
import app.ring.user.RingUploader;

import java.io.File;
import java.util.HashMap;
import java.util.List;

@SuppressWarnings("deprecation")

public class MakeRingSaveFragment extends Fragment{
  private static final String TAG = "MakeRingSaveFragment";

  /**
   * Set to true only by a successful save (case 3) and reset to false in onCreateView; together
   * with makeRingData it lets the upload button skip saving again.
   */
  public boolean saved;
    private OnRingSaveListener saveListener;
  private ProgressDialog saveDialog;
    private ProgressDialog uploadDialog;

  /**
   * Replaced by the record built in case 3, then passed to the uploader and to the success dialog
   * shown after login.
   */
  private MakeRingData makeRingData;

    /**
     * True only while a save was started by the upload button: case 3 then suppresses its toast
     * and starts the upload. Both success and failure clear it.
     */
    private boolean uploadAfterSave;

    private EditText ringTitleEdit;
    private EditText userNameEdit;
    private TextView inputCountView;
    private TextView maxCountView;
    private CheckBox copywritingCheckBox;
    private TextView saveButton;
    private TextView uploadButton;

  private String ringName;
  private String longRingName;
  private String localPath;

    /**
     * The 256 limit applies while the copywriting box is checked; otherwise the 50 limit applies,
     * and maxCountView shows whichever is active.
     */
    private final int maxTitleLength = 256;
    private final int maxLongTitleLength = 50;
    private SaveHandler handler;
  private ProgressBar progressBar;

  private View chooseCoverButton;
  private ImageView coverImage;
  private String coverPath = "";
  private PicturePicker coverPicker;
  private boolean visible;

  private RingUploader uploader;
  /**
   * Set when upload is clicked while logged out, and consumed by userCenterObserver.onLogin.
   */
  private boolean pendingUpload;

    private SheetTagAdapter tagAdapter;
    private SheetTagManager.SheetLoadListener layoutListener;

  /**
   * Sets longRingName to the full title and ringName to at most its first 80 characters, so a
   * 100-character title keeps all 100 in longRingName and 80 in ringName. It then builds localPath
   * from ringName. It returns false and shows a toast if the title is empty or the file already
   * exists. Case 3 reads all three fields.
   */
  private boolean checkRingName() {
    longRingName = ringTitleEdit.getText().toString();
    ringName = "";
    if (longRingName.length() > 80) {
      ringName = longRingName.substring(0, 80);
    } else {
      ringName = longRingName;
    }
    if (ringName.equals("")) {
      Toast.makeText(getActivity(), R.string.input_ring_name, Toast.LENGTH_LONG).show();
      return false;
    } else {
      if (WavDataProcess.getInstance().getSourceMode() == 0) {
        // Recordings (mode 0) are saved as mp3, or as WAV when the recorder made no mp3. Edited
        // files keep the extension of their source. A random 15-character prefix goes before the name.
        localPath = StoragePaths.getDirectory(15) + ringName
            + (PlayerManager.getInstance().getSourcePath("mp3") == null ? ".wav" : ".mp3");
      } else {
        // Non-recording sources take their extension from the file currently loaded in
        // WavDataProcess.
        String extension = FileUtils.getExtension(WavDataProcess.getInstance().getCurrentPath());
        localPath = StoragePaths.getDirectory(15) + ringName + "." + extension;
      }
      File ringFile = new File(localPath);
      // An existing file is never overwritten; the user is asked to choose another name.
      if (ringFile.exists()) {
        Toast.makeText(getActivity(), R.string.change_ring_name, Toast.LENGTH_LONG)
            .show();
        return false;
      } else {
        return true;
      }
    }
  }

    //检查并保存用户的昵称
    private boolean checkUserName() {
        String userName = userNameEdit.getText().toString();
        if (userName.equals("")) {
            Toast.makeText(getActivity(), R.string.input_user_name_hint, Toast.LENGTH_SHORT).show();
            return false;
        } else {
            // The empty check uses the raw text, but the trimmed value is stored, and initViews
            // reads it back to prefill the field next time.
            PrefsUtils.putString(getContext(), "user_upload_name", userName.trim());
        }

        return true;
    }

    /**
     * Joins the selected tag ids with "|", so ids 3, 7 and 12 give "3|7|12"; with no adapter or no
     * selection the string is empty. The checkbox state is sent along with the ring.
     */
    private void uploadWithTags() {
        String tagString = "";
        if (tagAdapter != null) {
            List<Long> tags = tagAdapter.getSelectedTagIds();
            // | 竖线分隔
            StringBuilder sb = new StringBuilder();
            for (int i = 0;i< tags.size(); i++) {
                if (i > 0) {
                    sb.append("|");
                }
                sb.append(tags.get(i));
            }
            tagString = sb.toString();
        }
        Logger.info(TAG, "handleMessage: tags = " + tagString);
        getUploader().startUpload(makeRingData, tagString, copywritingCheckBox.isChecked());
    }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (coverPicker != null) {
        coverPicker.onActivityResult(requestCode, resultCode, data);
    }
  }
  /**
   * Built with the no-argument constructor inside onCreateView, so it runs on the main thread and
   * may update views.
   */
  private class SaveHandler extends Handler {
    @Override
    public void handleMessage(Message msg) {
      switch (msg.what) {
        case 1:
          //创建保存进度对话框
          if (saveDialog == null) {
            saveDialog = new ProgressDialog(getActivity());
            saveDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            String saveTxt = getResources().getString(R.string.savering);
            saveDialog.setMessage(saveTxt);
            saveDialog.setIndeterminate(false);
            saveDialog.setCancelable(false);
            saveDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                    WavDataProcess.getInstance().waitForThread();
                    dialog.cancel();
                  }
                });
            saveDialog.show();
          } else if (!saveDialog.isShowing()) {
            saveDialog.setProgress(0);
            saveDialog.show();
          }
          break;
        case 2:
          if (saveDialog != null) {
            // msg.obj must be an Integer percentage here; any other type throws
            // ClassCastException.
            int percent = (Integer) msg.obj;
            saveDialog.setProgress(percent);
          }
          break;
        case 3:
          if (saveDialog != null) {
            saveDialog.cancel();
          }
          if (!uploadAfterSave) {
              ToastUtils.show("保存成功");
          }
          // After a save, the upload button takes the save button's place.
          saveButton.setVisibility(View.GONE);
          uploadButton.setVisibility(View.VISIBLE);

          saved = true;

          //保存成功
          MakeRingData ring = new MakeRingData();
          ring.artist = "";
          ring.name = ringName;
          ring.longName = longRingName;
          ring.coverPath = coverPath;
          // The selected duration is converted from milliseconds to seconds.
          ring.duration = WavDataProcess.getInstance().getSelectedDurationMs() / 1000;
          ring.localPath = localPath;
          Time t = new Time();
          t.setToNow();
          String format = "%Y-%m-%d %H:%M";
          // The date has minute precision in the form year-month-day hour:minute.
          ring.makeDate = t.format(format);
          ring.makeType = WavDataProcess.getInstance().getSourceMode();
          makeRingData = ring;
          DataManager.getUserListMgr().addRing(ring, "make_ring_list");

          HashMap<String, String> map = new HashMap<>();
          if (WavDataProcess.getInstance().getSourceMode() == 0) {
            CommonUtils.recordEvent(getActivity(), "RECORD_RING_SAVE", map, ring.duration);
          } else {
            CommonUtils.recordEvent(getActivity(), "EDIT_RING_SAVE", map, ring.duration);
          }

          // The reset comes after the record is built, because the record reads the duration and
          // source mode from WavDataProcess before the reset clears them.
          releaseRingMaker();

          if (uploadAfterSave) {
              // Uses the makeRingData that was just assigned above.
              uploadWithTags();
          }
          uploadAfterSave = false;
          break;
        case 4:
          //保存失败
          if (saveDialog != null) {
            saveDialog.cancel();
          }
          releaseRingMaker();
          // msg.obj must be a String here; it is shown as the error toast.
          String errorStr = (String) msg.obj;

          Toast.makeText(getActivity(),errorStr, Toast.LENGTH_LONG).show();
          uploadAfterSave = false;
          break;
        default:
          break;
      }
      super.handleMessage(msg);
    }
  }


  /**
   * Creates the uploader lazily, and only once, so every upload goes through the same instance.
   */
  private RingUploader getUploader() {
    if (uploader == null) {
        uploader = new RingUploader();
    }
    return uploader;
  }

  private RingUploadObserver ringUploadObserver = new RingUploadObserver() {
    @Override
    public void onUploadStarted(RingData ring) {
        showProgress("开始上传...");
    }

    @Override
    public void onUploadProgress(RingData ring, int percent) {
        showProgress("正在上传 " + percent + "% ...");
    }

    @Override
    public void onPhoneVerifyRequired(RingData ring) {
      Logger.info(TAG, "需要验证手机号码");
        // Skips the phone dialog unless the fragment is between onResume and onPause or onStop.
        if (!visible) {
            Logger.info(TAG, "not visible");
            return;
        }
        // Inside the lambda, this is the anonymous observer, and it is handed to PhoneCertCallback
        // along with the entered phone number; the request is "phonecert" with the parameter
        // "&phone=" followed by that number.
        new CailingLoginDialog(getActivity(), "", phone -> {
            String param = "&phone=" + phone;
            HttpUtils.request("phonecert", param, new PhoneCertCallback(this, phone));
        }).show();
    }

    @Override
    public void onUploadSucceeded(final RingData ringData) {
      dismissUploadDialog();
        // getContext returns null once the fragment is detached; a toast is shown then instead of
        // the dialog.
        Context context = getContext();
        if (context != null) {
            SimpleTipDialog dialog = new SimpleTipDialog(context);
            dialog.setMessage("恭喜您，铃声已经上传完成，您可以在【我的-我的制作】中查看制作的铃声").setConfirmListener(dialog1 -> {
                dialog1.cancel();
                FragmentActivity activity = getActivity();
                // onSaveFinished is called only when the host is a MakeRingActivity.
                if (activity instanceof MakeRingActivity) {
                    ((MakeRingActivity) activity).onSaveFinished();
                }
            }).show();
        } else {
            ToastUtils.show("恭喜您，铃声已经上传完成，您可以在【我的-我的制作】中查看制作的铃声");
        }
    }

    @Override
    public void onUploadFailed(RingData ringData) {
      dismissUploadDialog();
    }
  };

  private void dismissUploadDialog() {
      if (uploadDialog != null) {
          uploadDialog.cancel();
      }
  }

  private void pickCover() {
    if (coverPicker == null) {
      // The picker is created on the first call with a callback that shows the image with a 5dp
      // rounded corner and records coverPath for the saved record; later calls reuse it.
      coverPicker = new PicturePicker(this)
          .setCallback(path -> {
            ImageLoader.loadRoundImage(getContext(), path, coverImage, DeviceUtils.dp2px(5.0F));
            coverPath = path;
          })
          .show3("ring_cover");
    } else {
      coverPicker.show3("ring_cover");
    }
  }

  private void initViews(View view) {
    chooseCoverButton = view.findViewById(R.id.choseImageBtn);
    coverImage = view.findViewById(R.id.coverImage);
    inputCountView = view.findViewById(R.id.inputCount);
    maxCountView = view.findViewById(R.id.maxCount);
    maxCountView.setText(String.valueOf(maxLongTitleLength));
    copywritingCheckBox = view.findViewById(R.id.copywritingCb);

    ringTitleEdit = view.findViewById(R.id.ringTitleEt);
    // 默认设置长度为50
    ringTitleEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLongTitleLength)});

      userNameEdit = view.findViewById(R.id.userNameEt);
    // A stored upload name wins; failing that, the logged-in user's name is used; otherwise the
    // field stays empty.
    String userName = PrefsUtils.getString(getContext(), "user_upload_name", "");
      if(!StringUtils.isEmpty(userName)){
          userNameEdit.setText(userName);
      }else{
          UserInfo userInfo = DataManager.getInstance().getUserInfo();
          if (userInfo != null && userInfo.isLogin() && userInfo.getUserName() != null){
              userNameEdit.setText(userInfo.getUserName());
          }
      }

    saveButton = view.findViewById(R.id.saveButton);
      uploadButton = view.findViewById(R.id.uploadButton);
    progressBar = view.findViewById(R.id.progressView);
    // Sources other than recordings prefill the title with the source file name. A name longer
    // than 50 characters checks the box and widens the filter to 256 before setText, so the filter
    // does not cut it. bindListeners has not run yet at this point, so no tip dialog appears.
    if (WavDataProcess.getInstance().getSourceMode() != 0) {
      // 设置铃声名称
      String name = WavDataProcess.getInstance().getFileName();
      Logger.debug(TAG, "set ring name:" + name);
      int length = name.length();
      // 如果长度已经超过默认，则勾选文案约定
      if (length > maxLongTitleLength) {
        copywritingCheckBox.setChecked(true);
        ringTitleEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxTitleLength)});
        maxCountView.setText(String.valueOf(maxTitleLength));
      }
      ringTitleEdit.setText(name);
      inputCountView.setText(String.valueOf(length));
    }
    SaveClickListener listener = new SaveClickListener();
    saveButton.setOnClickListener(listener);
    uploadButton.setOnClickListener(listener);
    RecyclerView tagList = view.findViewById(R.id.tagList);
    // The tags are laid out in four columns.
    GridLayoutManager manager = new GridLayoutManager(getContext(), 4);
    tagList.setLayoutManager(manager);
    tagAdapter = new SheetTagAdapter(getContext());
    tagList.setAdapter(tagAdapter);
  }

  private void releaseRingMaker() {
    WavDataProcess.getInstance().reset();
    PlayerManager.getInstance().stop();
  }

  private void bindListeners() {
    // Checking the box widens the limit and shows a tip. Unchecking it first cuts a longer title
    // to 50 characters, so 70 characters become the first 50, and then narrows the filter.
    copywritingCheckBox.setOnCheckedChangeListener((compoundButton, b) -> {
      if (b) {
        SimpleTipDialog dialog = new SimpleTipDialog(getContext());
        dialog.setMessage("选中文案允许您编辑更长的铃声名称")
            .setConfirmListener(dialog1 -> dialog1.cancel())
            .show();
        ringTitleEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxTitleLength)});
        maxCountView.setText(String.valueOf(maxTitleLength));
      } else {
        if (ringTitleEdit.getText() != null) {
          int length = ringTitleEdit.getText().length();
          if (length > maxLongTitleLength) {
            ringTitleEdit.setText(ringTitleEdit.getText().subSequence(0, maxLongTitleLength));
          }
        }
        ringTitleEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLongTitleLength)});
        maxCountView.setText(String.valueOf(maxLongTitleLength));
      }
    });
    ringTitleEdit.addTextChangedListener(new SimpleTextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (s != null) {
          inputCountView.setText(String.valueOf(s.length()));
        }
      }
    });

    chooseCoverButton.setOnClickListener(v -> pickCover());
  }

  private class SaveClickListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {
      switch (v.getId()) {
        // 保存
        case R.id.saveButton:
            // A plain save clears any earlier request to upload.
            uploadAfterSave = false;
            DeviceUtils.hideSoftInput(v);
            if (!checkRingName()) {
                return;
            }
            WavDataProcess.getInstance().cutAndSave(localPath, handler);
            break;
          case R.id.uploadButton:
              MobclickAgent.onEvent(getActivity(), "USER_CLICK_UPLOAD");
              // A logged-out click starts no save; pendingUpload makes onLogin react when the user
              // returns logged in.
              if (!DataManager.getInstance().isLogin()) {
                  pendingUpload = true;
                  Intent intent = new Intent(getActivity(), UserLoginActivity.class);
                  getActivity().startActivity(intent);
              } else {
                  DeviceUtils.hideSoftInput(v);
                  if(!checkUserName()){
                      return;
                  }
                  // A ring already saved in this view is uploaded directly; otherwise it is saved
                  // first, and case 3 starts the upload.
                  if (saved && makeRingData != null) {
                      uploadWithTags();
                  } else {
                      // 保存并上传
                      uploadAfterSave = true;
                      if (!checkRingName()) {
                          return;
                      }
                      WavDataProcess.getInstance().cutAndSave(localPath, handler);
                  }
              }
              break;
        default:
          break;
      }
    }
  }


  /**
   * The host activity must implement this, as onAttach enforces.
   */
  public interface OnRingSaveListener {
    void onSaveRing();
    void onSaveFinished();
  }

  public boolean isSaved() {
    return saved;
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);

    // A host that does not implement OnRingSaveListener makes the attach fail with a
    // ClassCastException that names the activity.
    try {
      saveListener = (OnRingSaveListener)activity;
    } catch (ClassCastException e) {
      e.printStackTrace();
      throw new ClassCastException(activity.toString()
          + " must implement OnRingSaveListener");
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {

    // The handler must exist before any click can pass it to cutAndSave. initViews runs before
    // bindListeners so that the prefill does not fire the checkbox listener.
    handler = new SaveHandler();
    View view = inflater.inflate(R.layout.fragment_makering_save, container, false);

    initViews(view);

    bindListeners();

        saved = false;
        // If the tags are not loaded yet, a spinner is shown until the load listener fills the
        // adapter.
        if (SheetTagManager.getInstance().isLoaded()) {
            tagAdapter.setTags(SheetTagManager.getInstance().getTags());
        } else {
      progressBar.setVisibility(View.VISIBLE);
            layoutListener = () -> {
                progressBar.setVisibility(View.GONE);
                tagAdapter.setTags(SheetTagManager.getInstance().getTags());
            };
            SheetTagManager.getInstance().addLoadListener(layoutListener);
        }

        ObserverManager.getInstance().register(ObserverType.OBSERVER_USER_CENTER, userCenterObserver);
        ObserverManager.getInstance().register(ObserverType.OBSERVER_RING_UPLOAD, ringUploadObserver);
    return view;
  }


    @Override
  public void onDestroy() {
    super.onDestroy();
      if (handler != null) {
          // Drops pending save messages so they cannot reach the views of a destroyed fragment.
          handler.removeCallbacksAndMessages(null);
      }
  }

  @Override
  public void onDestroyView() {
    // Removes the tag load listener and unregisters both observers that onCreateView registered,
    // so neither can update a view that is gone.
    if (layoutListener != null) {
        SheetTagManager.getInstance().removeLoadListener(layoutListener);
    }
    super.onDestroyView();

    ObserverManager.getInstance().unregister(ObserverType.OBSERVER_USER_CENTER, userCenterObserver);
    ObserverManager.getInstance().unregister(ObserverType.OBSERVER_RING_UPLOAD, ringUploadObserver);
  }

  UserCenterObserver userCenterObserver = new UserCenterObserver() {
    @Override
    public void onNewMessage(String name) {

    }

    @Override
    public void onLogin(int userid, boolean isLogin, String name, String iconUrl) {
        // Only the first login after a logged-out upload click reacts, and it shows the success
        // dialog only if a ring has already been saved.
        if (pendingUpload) {
            pendingUpload = false;
            if (makeRingData != null) {
                new MakeRingSuccessDialog(getActivity(), R.style.MelnoDexDialog, makeRingData).show();
            }
        }
    }

    @Override
    public void onUserInfoChanged(int coin) {

    }

    @Override
    public void onFollowingsChange(String ringId, boolean done) {

    }

      @Override
      public void onLogout(int level) {

      }
  };

  // 显示进度条
  private void showProgress(String msg) {
    // The dialog is created once and cannot be cancelled by the user. Later calls only change its
    // message, and show it again after dismissUploadDialog has closed it.
    if (uploadDialog == null) {
        uploadDialog = ProgressDialog.show(getContext(), "", msg);
        uploadDialog.setCancelable(false);
        uploadDialog.setCanceledOnTouchOutside(false);
    }
    uploadDialog.setMessage(msg);
    if (!uploadDialog.isShowing()) {
        uploadDialog.show();
    }
  }

    @Override
    public void onPause() {
        Logger.info(TAG, "onPause");
        // visible guards the phone verification dialog in ringUploadObserver.
        visible = false;
        super.onPause();
    }

    @Override
    public void onResume() {
        Logger.info(TAG, "onResume");
        visible = true;
        super.onResume();
    }

    @Override
    public void onStart() {
      //设置铃声名称
      if (WavDataProcess.getInstance().getSourceMode() == 1) {
        String name = WavDataProcess.getInstance().getFileName();
        Logger.debug(TAG, "set ring name:"+name);
        ringTitleEdit.setText(WavDataProcess.getInstance().getFileName());
      }
      super.onStart();
    }

    @Override
    public void onStop() {
        Logger.info(TAG, "onStop");
        super.onStop();
        // visible is cleared after super.onStop, and also in onPause.
        visible = false;
    }

}
