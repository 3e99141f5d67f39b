/*
 * Records a ringtone, previews it and trims it to a chosen range. Recording goes through the
 * shared AudioRecorder, and waveform data and the current length come from the shared
 * WavDataProcess. The selection is kept twice: as pixel positions (minPos, maxPos) and as
 * fractions of the recording (startRatio, endRatio). Each change is pushed into the range seek
 * bar, WavDataProcess and the WaveformView together. RecordMode decides which controls are
 * visible, and setModeView needs the views from onCreateView. Recorder and player callbacks become
 * messages for PlaybackHandler, so the view updates run on the handler's thread.
 */
package com.soldaren.ringtone.activity.makering;

import com.soldaren.ui.makering.MakeRingActivity;
import android.app.AlertDialog;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.soldaren.ringtone.R;
import com.soldaren.ringtone.kernel.Logger;
import com.soldaren.ringtone.player.AudioPlayer;
import com.soldaren.ringtone.player.AudioRecorder;
import com.soldaren.ringtone.player.AudioRecorderBase;
import com.soldaren.ringtone.util.WavDataProcess;
import com.soldaren.ringtone.util.widget.Chronometer;
import com.soldaren.ringtone.util.widget.RangeSeekBar;
import com.soldaren.ringtone.util.widget.WaveformView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileInputStream;
import java.util.Timer;

/**
 * The waveform, the recorder and the player call back into this fragment through these interfaces;
 * the recorder listeners are registered in onCreate and removed in onDestroy.
 */
public class MakeRingRecordFragment extends Fragment
  implements AudioPlayer.PlayerCallback, AudioPlayer.PlayerTouchListener, AudioPlayer.PlayerScrollListener,
  AudioRecorderBase.RecordStateListener, AudioRecorderBase.RecordDurationListener, WaveformView.WaveformListener
{
  private static final String TAG = "MakeRingRecordFragment";
  /**
   * Message codes handled by PlaybackHandler; onPlayerError, onPlayerCompletion and
   * onRecordStateChanged send 55, 56 and 58 as literals, so those literals must stay equal to
   * these constants.
   */
  private static final int MSG_PLAY_ERROR = 55;
  private static final int MSG_PLAY_COMPLETE = 56;
  private static final int MSG_REFRESH_TIME = 57;
  private static final int MSG_RECORD_STATE = 58;
  private ViewGroup rangeSeekContainer;
  private TextView instructionsText;
  private TextView recBubbleTips;
  /**
   * Container width in pixels, captured in onCreateView; range bar pixel values are divided by it
   * to get startRatio and endRatio.
   */
  private int totalWidth;
  /**
   * maxPixel and minPixel hold the last range bar values RangeChangeListener saw, so it can tell
   * which thumb moved; they start at the container width and 0.
   */
  private int maxPixel;
  /**
   * Selection end in waveform pixels; onCreateView keeps a nonzero earlier value and otherwise
   * sets it to totalWidth.
   */
  private int maxPos;
  private int minPixel;
  /**
   * Selection start in waveform pixels; the play buttons also start playback from here.
   */
  private int minPos;
  private Chronometer chronometer;
  private float touchX;
  private View recControls;
  private View editControls;
  private View bottomControl;
  private Button leftButton;
  private Button rightButton;
  private WaveformView waveformView;
  private Timer timer;
  private ImageButton recordButton;
  private ImageButton pauseButton;
  private ImageButton playButton;
  private ImageButton editButton;
  private TextView playInstruction;
  private TextView playEditInstruction;
  private ImageButton playEditButton;
  private TextView editInstruction;
  private RelativeLayout adjustStartLayout;
  private RelativeLayout adjustEndLayout;
  private Button backStartButton;
  private Button forwardStartButton;
  private Button backEndButton;
  private Button forwardEndButton;
  private Button setStartButton;
  private Button setEndButton;
  private boolean isPlaying;
  /**
   * True after stopPlayback and false once a new playback starts; it lets set-start read the
   * paused player position when nothing is playing.
   */
  private boolean isStopped;
  boolean seekPending;
  private boolean isRecording;
  private long lastTouchTime;
  /**
   * Selection bounds as fractions of the recording, from 0 to 1; the adjust and set handlers keep
   * startRatio no greater than endRatio.
   */
  private float startRatio = 0.0F;
  private float endRatio = 1.0F;
  /**
   * Bounds of the current preview, in the same units as MediaPlayer positions, computed in
   * startPlayback.
   */
  private int playStart;
  private int playEnd;
  /**
   * Equals playStart when the player was given only the selected bytes, otherwise 0; adding it to
   * the player position gives the position in the full recording.
   */
  private int playOffset;
  private AudioRecorder audioRecorder;
  private final int blockCount = 5;
  private final int sampleRate = 11025;
  RecordMode recordMode = RecordMode.nothing;
  PlaybackHandler handler;
  MediaPlayer mediaPlayer;
  boolean useSubsetPlayback;
  RangeSeekBar<Integer> rangeSeekBar;

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    Logger.info("MakeRingRecordFragment", "onCreate");
    super.onCreate(savedInstanceState);
    // Registers with the shared recorder singleton; onDestroy removes both listeners again.
    this.audioRecorder = AudioRecorder.getInstance();
    this.audioRecorder.addRecordDurationListener(this);
    this.audioRecorder.addRecordStateListener(this);
    // A mode set through setRecordMode before onCreate survives; only the unset value nothing
    // becomes record.
    if (this.recordMode.equals(RecordMode.nothing))
      this.recordMode = RecordMode.record;
    this.handler = new PlaybackHandler();
    this.timer = new Timer();
    this.isPlaying = false;
    this.isRecording = false;
    this.minPos = 0;
    this.startRatio = 0.0F;
    this.endRatio = 1.0F;
    this.useSubsetPlayback = false;
    new LoadThread(this).start();
  }

  /**
   * Only stores the mode. The views follow it when onCreateView calls setModeView, so a call made
   * after the view exists changes no visibility.
   */
  public void setRecordMode(RecordMode mode)
  {
    this.recordMode = mode;
  }

  @Override
  public void onDestroy()
  {
    super.onDestroy();
    Logger.info("MakeRingRecordFragment", "onDestroy");
    if (this.audioRecorder != null)
    {
      // Listeners are removed before the recorder is stopped, so this fragment gets no further
      // state callbacks while being destroyed.
      this.audioRecorder.removeRecordStateListener(this);
      this.audioRecorder.removeRecordDurationListener(this);
      this.audioRecorder.stop();
    }
    this.startRatio = 0.0F;
    this.endRatio = 1.0F;
    this.minPos = 0;
    this.maxPos = 0;
    // Cancelling the timer ends the periodic RefreshTask.
    this.timer.cancel();
    WavDataProcess.getInstance().release();
    // Queued messages are dropped so that none touches the views of a destroyed fragment.
    if (this.handler != null)
      this.handler.removeCallbacksAndMessages(null);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    Logger.info("MakeRingRecordFragment", "onCreateView");
    View view = inflater.inflate(R.layout.fragment_makering_record, container, false);
    this.instructionsText = ((TextView)view.findViewById(R.id.txt_instructions));
    this.recControls = view.findViewById(R.id.rec_controls);
    this.editControls = view.findViewById(R.id.edit_controls);
    this.adjustStartLayout = ((RelativeLayout)view.findViewById(R.id.layout_adjust_start));
    this.adjustEndLayout = ((RelativeLayout)view.findViewById(R.id.layout_adjust_end));
    ClickHandler clickHandler = new ClickHandler();
    this.recordButton = ((ImageButton)this.recControls.findViewById(R.id.btn_rec_record));
    this.recordButton.setOnClickListener(clickHandler);
    this.pauseButton = ((ImageButton)this.recControls.findViewById(R.id.btn_rec_pause));
    this.pauseButton.setOnClickListener(clickHandler);
    this.playButton = ((ImageButton)this.recControls.findViewById(R.id.btn_play));
    this.playInstruction = ((TextView)this.recControls.findViewById(R.id.tv_play_inst));
    this.playButton.setOnClickListener(clickHandler);
    this.editButton = ((ImageButton)this.recControls.findViewById(R.id.btn_edit));
    this.editInstruction = ((TextView)this.recControls.findViewById(R.id.tv_edit_inst));
    this.editButton.setOnClickListener(clickHandler);
    this.playEditButton = ((ImageButton)this.editControls.findViewById(R.id.btn_play_edit));
    this.playEditInstruction = ((TextView)this.editControls.findViewById(R.id.tv_play_edit_inst));
    this.playEditButton.setOnClickListener(clickHandler);
    this.backStartButton = ((Button)this.editControls.findViewById(R.id.ibtn_adjust_back_start));
    this.backStartButton.setOnClickListener(clickHandler);
    this.forwardStartButton = ((Button)this.editControls.findViewById(R.id.ibtn_adjust_forward_start));
    this.forwardStartButton.setOnClickListener(clickHandler);
    this.backEndButton = ((Button)this.editControls.findViewById(R.id.ibtn_adjust_back_end));
    this.backEndButton.setOnClickListener(clickHandler);
    this.forwardEndButton = ((Button)this.editControls.findViewById(R.id.ibtn_adjust_forward_end));
    this.forwardEndButton.setOnClickListener(clickHandler);
    this.setEndButton = ((Button)this.editControls.findViewById(R.id.ibtn_set_end));
    this.setEndButton.setOnClickListener(clickHandler);
    this.setStartButton = ((Button)this.editControls.findViewById(R.id.ibtn_set_start));
    this.setStartButton.setOnClickListener(clickHandler);
    this.bottomControl = view.findViewById(R.id.bottom_control);
    this.leftButton = ((Button)this.bottomControl.findViewById(R.id.btn_left));
    this.leftButton.setOnClickListener(clickHandler);
    this.rightButton = ((Button)this.bottomControl.findViewById(R.id.btn_right));
    this.rightButton.setOnClickListener(clickHandler);
    this.chronometer = ((Chronometer)view.findViewById(R.id.chronometer));
    this.chronometer.setVisibility(View.INVISIBLE);
    this.waveformView = ((WaveformView)view.findViewById(R.id.gauge_holder));
    this.waveformView.setVisibility(View.INVISIBLE);
    this.recBubbleTips = ((TextView)view.findViewById(R.id.tv_rec_bubble_tips));
    // Range bar values are pixel positions from 0 to the container's current width, the same scale
    // as minPos, maxPos and the waveform selection.
    this.rangeSeekBar = new RangeSeekBar<Integer>(0, container.getWidth(), getActivity());
    this.totalWidth = container.getWidth();
    if (this.maxPos == 0)
      this.maxPos = this.totalWidth;
    this.minPixel = 0;
    this.maxPixel = container.getWidth();
    this.rangeSeekBar.setRangeListener(new RangeChangeListener());
    this.rangeSeekBar.setTouchEnabled(true);
    this.rangeSeekContainer = ((ViewGroup)view.findViewById(R.id.range_seek_bar));
    this.rangeSeekContainer.addView(this.rangeSeekBar);
    // RefreshTask runs on the Timer thread, first at once and then every 500 ms.
    this.timer.schedule(new RefreshTask(this), 0L, 500L);
    this.waveformView.setListener(this);
    this.waveformView.setDataProcess(WavDataProcess.getInstance());
    // The mode is applied here rather than in onCreate because setModeView changes view
    // visibility.
    setModeView(this.recordMode);
    return view;
  }

  @Override
  public void onStart()
  {
    Logger.info("MakeRingRecordFragment", "onStart");
    super.onStart();
  }

  @Override
  public void onStop()
  {
    Logger.info("MakeRingRecordFragment", "onStop");
    super.onStop();
  }

  @Override
  public void onDestroyView()
  {
    Logger.info("MakeRingRecordFragment", "onDestroyView");
    super.onDestroyView();
  }

  /**
   * Enables only the back/forward pair for the thumb the range bar reports as active: MIN enables
   * the start buttons, and any other type enables the end buttons.
   */
  private void updateAdjustButtons()
  {
    if (this.rangeSeekBar.getRangeType().equals(com.soldaren.ringtone.util.widget.RangeSeekBar.RangeType.MIN))
    {
      this.backStartButton.setEnabled(true);
      this.forwardStartButton.setEnabled(true);
      this.backEndButton.setEnabled(false);
      this.forwardEndButton.setEnabled(false);
    }
    else
    {
      this.backStartButton.setEnabled(false);
      this.forwardStartButton.setEnabled(false);
      this.backEndButton.setEnabled(true);
      this.forwardEndButton.setEnabled(true);
    }
  }

  /**
   * The step grows with the recording length and uses the same units as that length. For example,
   * 45000 is above 30000 but not above 60000, so the step is 200, and one click moves a ratio by
   * 200/45000, about 0.0044. A length of 5000 or less gives 25.
   */
  private int getAdjustStep()
  {
    int duration = WavDataProcess.getInstance().getCurrentPosition();
    if (duration > 180000)
      return 500;
    if (duration > 120000)
      return 400;
    if (duration > 60000)
      return 300;
    if (duration > 30000)
      return 200;
    if (duration > 10000)
      return 100;
    if (duration > 5000)
      return 50;
    return 25;
  }

  /**
   * Pauses the player instead of stopping it, so its current position stays readable for set-start
   * and set-end. A cursor of -1 is passed to the waveform while idle. The method is synchronized
   * with startPlayback.
   */
  final synchronized void stopPlayback()
  {
    if ((this.mediaPlayer != null) && (this.mediaPlayer.isPlaying()))
      this.mediaPlayer.pause();
    this.waveformView.setCursorPos(-1);
    this.isPlaying = false;
    this.isStopped = true;
    this.playInstruction.setText(R.string.pre_listen);
    this.playEditInstruction.setText(R.string.pre_listen);
    updatePlayButtons();
  }

  /**
   * Acts as a toggle: a call while playing only stops playback. Otherwise screenCoord is mapped
   * across the waveform width onto the recording length to give playStart. A tap left of minPos
   * plays up to the selection start, a tap right of maxPos plays to the end, and any other tap
   * plays up to maxPos. Nothing happens when mediaPlayer is null.
   */
  private synchronized void startPlayback(int screenCoord)
  {
    if (this.isPlaying)
    {
      stopPlayback();
    }
    else
    {
      this.isStopped = false;
      if (this.mediaPlayer != null)
      {
        try
        {
          int pixels = WavDataProcess.getInstance().getCurrentPosition();
          // For example, with length 20000, width 400 and screenCoord 100, playStart is 5000; with
          // minPos 40 and maxPos 300, playEnd is 20000*300/400 = 15000.
          this.playStart = ((int)(pixels * ((float)screenCoord / this.waveformView.getWidth())));
          if (screenCoord < this.minPos)
            this.playEnd = ((int)(pixels * ((float)this.minPos / this.waveformView.getWidth())));
          else
          {
            if (screenCoord > this.maxPos)
              this.playEnd = pixels;
            else {
              this.playEnd = ((int)(pixels * ((float)this.maxPos / this.waveformView.getWidth())));
            }
          }
          this.playOffset = 0;
          int startByte = WavDataProcess.getInstance().timeToByteOffset(this.playStart);
          int endByte = WavDataProcess.getInstance().timeToByteOffset(this.playEnd);
          File mCompresedFile = new File(WavDataProcess.getInstance().getSourcePath());
          // The whole file is used unless subset playback is on and both byte offsets are
          // non-negative; stream type 3 is AudioManager.STREAM_MUSIC.
          if ((!this.useSubsetPlayback) || (startByte < 0) || (endByte < 0))
          {
            this.mediaPlayer.reset();
            this.mediaPlayer.setDataSource(WavDataProcess.getInstance().getSourcePath());
            this.mediaPlayer.setAudioStreamType(3);
            this.mediaPlayer.prepare();
          }
          else
          {
            try
            {
              this.mediaPlayer.reset();
              this.mediaPlayer.setAudioStreamType(3);
              FileInputStream mInputStream = new FileInputStream(mCompresedFile.getAbsolutePath());
              // The player now sees only the selected bytes, so its position 0 is playStart;
              // playOffset records that shift.
              this.mediaPlayer.setDataSource(mInputStream.getFD(), startByte, endByte - startByte);
              mInputStream.close();
              this.mediaPlayer.prepare();
              this.playOffset = this.playStart;
            }
            catch (Exception dataSourceException) {
              System.out.println("Exception trying to play file subset");
              this.mediaPlayer.reset();
              this.mediaPlayer.setAudioStreamType(3);
              this.mediaPlayer.setDataSource(mCompresedFile.getAbsolutePath());
              this.mediaPlayer.prepare();
              this.playOffset = 0;
            }
          }

          this.mediaPlayer.setOnCompletionListener(new PlaybackCompletionListener(this));

          // isPlaying is set only after prepare has succeeded; on any exception above it stays
          // false and an error dialog is shown.
          this.isPlaying = true;
          this.playInstruction.setText(R.string.pause);
          this.playEditInstruction.setText(R.string.pause);

          // Without a subset data source, playback starts at the beginning of the file
          if (this.playOffset == 0)
            this.mediaPlayer.seekTo(this.playStart);
          this.mediaPlayer.start();
          // Starts the cursor update loop that onDrawFinished keeps going.
          refreshWaveform();
          updatePlayButtons();
        }
        catch (Exception e)
        {
          new android.app.AlertDialog.Builder(getActivity()).setMessage(R.string.play_error).setTitle(R.string.hint).setIcon(17301543).setNegativeButton(R.string.cancel, null).setPositiveButton(R.string.ok, new PlayErrorOkListener(this)).show();
        }
      }
    }
  }

  private void updatePlayButtons()
  {
    if (this.isPlaying)
    {
      this.playButton.setImageResource(R.drawable.btn_rec_play_pause_states);
      this.playEditButton.setImageResource(R.drawable.btn_rec_play_pause_states);
    }
    else
    {
      this.playButton.setImageResource(R.drawable.btn_rec_play_states);
      this.playEditButton.setImageResource(R.drawable.btn_rec_play_states);
    }
  }

  /**
   * Pushes endRatio into the range bar, WavDataProcess and the waveform, then reads the bar's
   * resulting pixel value back into maxPos so the two agree. Passing pause=false lets callers that
   * have already stopped playback skip stopping it.
   */
  private void applyEndValue(boolean pause)
  {
    if ((this.isPlaying) && (pause))
      stopPlayback();
    this.rangeSeekBar.setMaxValue(this.endRatio);
    WavDataProcess.getInstance().setEndRatio(this.endRatio);
    this.maxPos = this.rangeSeekBar.getMaxValue().intValue();
    this.waveformView.setSelEnd(this.maxPos);
    updateAdjustButtons();
  }

  /**
   * Mirror of applyEndValue for the start bound: startRatio goes into every consumer, and minPos
   * is read back from the bar.
   */
  private void applyStartValue(boolean pause)
  {
    if ((this.isPlaying) && (pause))
      stopPlayback();
    this.rangeSeekBar.setMinValue(this.startRatio);
    WavDataProcess.getInstance().setStartRatio(this.startRatio);
    this.minPos = this.rangeSeekBar.getMinValue().intValue();
    this.waveformView.setSelStart(this.minPos);
    updateAdjustButtons();
  }

  /**
   * Returns true only when the back press was consumed. From edit it returns to the
   * paused-recording view and widens the selection to the whole recording. In song_edit it stops
   * playback but still returns false, as do all other modes, leaving the back handling to the
   * caller.
   */
  public boolean onBackPressed()
  {
    Logger.debug("makering", "doBackPressed in " + this.recordMode.toString());
    boolean shouldHandle = true;
    switch (this.recordMode) {
    case edit:
      showPauseState();
      this.startRatio = 0.0F;
      this.endRatio = 1.0F;
      this.minPos = 0;
      this.maxPos = this.waveformView.getWidth();
      applyEndValue(true);
      applyStartValue(true);
      break;
    case song_edit:
      stopPlayback();
      shouldHandle = false;
      break;
    default:
      shouldHandle = false;
    }

    return shouldHandle;
  }

  /**
   * Resets only fields and the chronometer. The range bar, WavDataProcess and the waveform keep
   * their old bounds until applyStartValue, applyEndValue or a range callback updates them.
   */
  public void resetSelection()
  {
    this.startRatio = 0.0F;
    this.endRatio = 1.0F;
    this.minPos = 0;
    this.maxPos = this.rangeSeekBar.getAbsoluteMax().intValue();
    this.chronometer.setElapsed(0L);
  }

  public boolean isNotRecordMode()
  {
    return this.recordMode != RecordMode.record;
  }

  @Override
  public void onPause()
  {
    super.onPause();
  }

  /**
   * Gives the same layout as setModeView(rec_pause) but leaves the play and edit buttons'
   * visibility alone and redraws the waveform; onBackPressed uses it when leaving edit.
   */
  final void showPauseState()
  {
    this.recControls.setVisibility(View.VISIBLE);
    this.editControls.setVisibility(View.INVISIBLE);
    this.instructionsText.setVisibility(View.INVISIBLE);
    this.bottomControl.setVisibility(View.VISIBLE);
    this.rangeSeekContainer.setVisibility(View.INVISIBLE);
    this.recBubbleTips.setVisibility(View.INVISIBLE);
    this.waveformView.setVisibility(View.VISIBLE);
    this.waveformView.setDrawState(WaveformView.DrawState.rec_pause);
    refreshWaveform();
    this.leftButton.setText(R.string.delete);
    this.rightButton.setText(R.string.ring_save);
    this.recordMode = RecordMode.rec_pause;
    ((MakeRingActivity)getActivity()).setHeaderText(getResources().getString(R.string.pause));
  }

  /**
   * Stores the mode and shows its controls; nothing changes no view. record hides the waveform and
   * every play and edit button, and rec_pause shows them again. All other modes set the header
   * through MakeRingActivity, so the host activity must be that type.
   */
  private void setModeView(RecordMode mode)
  {
    this.recordMode = mode;
    switch (mode) {
    case nothing:
      break;
    case edit:
      this.editControls.setVisibility(View.VISIBLE);
      this.recControls.setVisibility(View.INVISIBLE);
      this.bottomControl.setVisibility(View.VISIBLE);
      this.rangeSeekContainer.setVisibility(View.VISIBLE);
      this.instructionsText.setVisibility(View.INVISIBLE);
      this.recBubbleTips.setVisibility(View.INVISIBLE);
      this.waveformView.setVisibility(View.VISIBLE);
      this.waveformView.setDrawState(WaveformView.DrawState.edit_pause);
      this.leftButton.setText(R.string.restore);
      this.rightButton.setText(R.string.ring_save);
      ((MakeRingActivity)getActivity()).setHeaderText(getResources().getString(R.string.edit));
      break;
    case song_edit:
      this.editControls.setVisibility(View.VISIBLE);
      this.recControls.setVisibility(View.INVISIBLE);
      this.bottomControl.setVisibility(View.VISIBLE);
      this.rangeSeekContainer.setVisibility(View.VISIBLE);
      this.instructionsText.setVisibility(View.INVISIBLE);
      this.recBubbleTips.setVisibility(View.INVISIBLE);
      this.chronometer.setVisibility(View.VISIBLE);
      this.waveformView.setVisibility(View.VISIBLE);
      this.waveformView.setDrawState(WaveformView.DrawState.edit_pause);
      this.leftButton.setText(R.string.back);
      this.rightButton.setText(R.string.ring_save);
      ((MakeRingActivity)getActivity()).setHeaderText(getResources().getString(R.string.edit));
      break;
    case record:
      this.recControls.setVisibility(View.VISIBLE);
      this.editControls.setVisibility(View.INVISIBLE);
      this.playButton.setVisibility(View.INVISIBLE);
      this.playInstruction.setVisibility(View.INVISIBLE);
      this.playEditInstruction.setVisibility(View.INVISIBLE);
      this.editInstruction.setVisibility(View.INVISIBLE);
      this.editButton.setVisibility(View.INVISIBLE);
      this.rangeSeekContainer.setVisibility(View.INVISIBLE);
      this.instructionsText.setVisibility(View.VISIBLE);
      this.bottomControl.setVisibility(View.INVISIBLE);
      this.recBubbleTips.setVisibility(View.VISIBLE);
      this.waveformView.setVisibility(View.INVISIBLE);
      ((MakeRingActivity)getActivity()).setHeaderText(getResources().getString(R.string.record));
      break;
    case recording:
      this.recControls.setVisibility(View.VISIBLE);
      this.editControls.setVisibility(View.INVISIBLE);
      this.playButton.setVisibility(View.INVISIBLE);
      this.playInstruction.setVisibility(View.INVISIBLE);
      this.playEditInstruction.setVisibility(View.INVISIBLE);
      this.editInstruction.setVisibility(View.INVISIBLE);
      this.editButton.setVisibility(View.INVISIBLE);
      this.rangeSeekContainer.setVisibility(View.INVISIBLE);
      this.instructionsText.setVisibility(View.INVISIBLE);
      this.bottomControl.setVisibility(View.INVISIBLE);
      this.recBubbleTips.setVisibility(View.INVISIBLE);
      this.waveformView.setVisibility(View.VISIBLE);
      this.waveformView.setDrawState(WaveformView.DrawState.recording);
      ((MakeRingActivity)getActivity()).setHeaderText(getResources().getString(R.string.recording));
      break;
    case rec_pause:
      this.recControls.setVisibility(View.VISIBLE);
      this.editControls.setVisibility(View.INVISIBLE);
      this.instructionsText.setVisibility(View.INVISIBLE);
      this.bottomControl.setVisibility(View.VISIBLE);
      this.playButton.setVisibility(View.VISIBLE);
      this.playInstruction.setVisibility(View.VISIBLE);
      this.playEditInstruction.setVisibility(View.VISIBLE);
      this.editButton.setVisibility(View.VISIBLE);
      this.editInstruction.setVisibility(View.VISIBLE);
      this.rangeSeekContainer.setVisibility(View.INVISIBLE);
      this.recBubbleTips.setVisibility(View.INVISIBLE);
      this.waveformView.setVisibility(View.VISIBLE);
      this.waveformView.setDrawState(WaveformView.DrawState.rec_pause);
      this.leftButton.setText(R.string.delete);
      this.rightButton.setText(R.string.ring_save);
      ((MakeRingActivity)getActivity()).setHeaderText(getResources().getString(R.string.pause));
    }
  }

  /**
   * Passes only the recorder, and PlaybackHandler reads the state again when it handles the
   * message. The state handled is therefore the recorder's latest state, not the one given here.
   */
  @Override
  public void onRecordStateChanged(AudioRecorderBase recorder, AudioRecorderBase.RecorderState state)
  {
    Logger.info("MakeRingRecordFragment", "record state changed:" + state);
    Message m = new Message();
    m.what = 58;
    m.obj = recorder;
    this.handler.sendMessage(m);
  }

  @Override
  public void onRecordDuration(AudioRecorderBase recorder, long duration)
  {
    Logger.info("MakeRingRecordFragment", "record duration:" + duration);
  }

  @Override
  public void onPlayerPrepared(AudioPlayer player)
  {
  }

  /**
   * Completion is moved onto the handler's thread through the message queue.
   */
  @Override
  public void onPlayerCompletion(AudioPlayer player)
  {
    Message m = new Message();
    m.what = 56;
    m.obj = player;
    this.handler.sendMessage(m);
  }

  /**
   * Posts the error to the handler and returns false to the player.
   */
  @Override
  public boolean onPlayerError(AudioPlayer player, int what, int extra)
  {
    this.handler.sendEmptyMessage(55);
    return false;
  }

  /**
   * Stores where and when a touch began, so onEndTouch can tell a tap from a drag.
   */
  @Override
  public void onStartTouch(float x)
  {
    this.touchX = x;
    this.lastTouchTime = System.currentTimeMillis();
  }

  @Override
  public void onMoveTouch(float x)
  {
  }

  @Override
  public void onEndTouch()
  {
    // A short tap seeks within the playing range or starts playback at the tapped position
    if (System.currentTimeMillis() - this.lastTouchTime < 300L)
      if (this.isPlaying)
      {
        // A touch counts only when released within 300 ms. The tapped x maps onto the recording:
        // touchX 200 on width 400 with length 20000 gives 10000. Taps outside playStart to playEnd
        // stop playback. Inside, the seek subtracts playOffset, because with subset playback the
        // player's 0 is playStart.
        int seekMs = (int)(this.touchX / this.waveformView.getWidth() * WavDataProcess.getInstance().getCurrentPosition());
        if ((seekMs < this.playStart) || (seekMs >= this.playEnd))
          stopPlayback();
        else
          this.mediaPlayer.seekTo(seekMs - this.playOffset);
      }
      else {
        startPlayback((int)this.touchX);
      }
  }

  /**
   * Keeps redraws going only while recording or playing: refreshWaveform invalidates the view, and
   * the next finished draw calls back here.
   */
  @Override
  public void onDrawFinished()
  {
    if ((this.isRecording) || (this.isPlaying))
      refreshWaveform();
  }

  /**
   * The player position plus playOffset is the position in the full recording, mapped to a cursor
   * pixel. For example, 5000 of 20000 on width 400 gives px 100. Reaching playEnd stops playback,
   * so the preview ends at the selection end.
   */
  private void refreshWaveform()
  {
    if (this.isPlaying)
    {
      int pos = this.mediaPlayer.getCurrentPosition() + this.playOffset;

      int px = (int)((float)pos / WavDataProcess.getInstance().getCurrentPosition() * this.waveformView.getWidth());
      this.waveformView.setCursorPos(px);
      if (pos >= this.playEnd)
        stopPlayback();
    }
    this.waveformView.invalidate();
  }

  /**
   * Runs after recording pauses. It moves or stretches the waveform data window so the whole
   * recording fits, then sets the rec_pause draw state. The value 11025, equal to sampleRate,
   * separates the two cases.
   */
  public void animatePause()
  {
    Logger.trace("MakeRingRecordFragment", "pauseAnimationDraw in");
    this.waveformView.setDrawState(WaveformView.DrawState.animation);
    long totalLength = WavDataProcess.getInstance().getTotalLength();
    int offset;
    if (totalLength > 11025L)
    {
      offset = (int)totalLength - 11025;
      // Offset counts blocks of data beyond the first 11025 units.
      offset /= WavDataProcess.getInstance().getBlockBufferSize();
      // Scroll the data window back to the start in about five steps
      for (int i = offset; i >= 0; i = (int)(i - Math.max(offset / 5.0F, 1.0F)))
      {
        // Steps down by offset/5, but by at least 1: offset 100 draws 100, 80, 60, 40, 20, 0. When
        // a step lands strictly between 0 and offset/5, the window snaps to 0 and the loop ends;
        // offset 7 draws 7, 5, 3, 1, then 0.
        this.waveformView.setDataWindow(this.waveformView.getWidth(), i);
        if ((i < offset / 5.0F) && (i > 0))
        {
          this.waveformView.setDataWindow(this.waveformView.getWidth(), 0);
          refreshWaveform();
          break;
        }
        refreshWaveform();
      }
    }
    else {
      // For shorter recordings the window widens from curWidth to full width in six draws: 5512
      // units on width 400 gives 200, 240, and so on up to 400. A length of exactly 11025 also
      // lands here, with addWidth 0.
      float curWidth = (float)totalLength / 11025.0F * this.waveformView.getWidth();
      float addWidth = (this.waveformView.getWidth() - curWidth) / 5.0F;
      for (int i = 0; i <= 5; i++)
      {
        this.waveformView.setDataWindow(curWidth + i * addWidth, 0);
        refreshWaveform();
      }
    }
    this.waveformView.setDrawState(WaveformView.DrawState.rec_pause);
    Logger.trace("MakeRingRecordFragment", "pauseAnimationDraw out");
  }

  /**
   * Runs before recording resumes and reverses animatePause, ending in the recording draw state.
   */
  public void animateRecord()
  {
    Logger.trace("MakeRingRecordFragment", "recordAnimationDraw in");
    this.waveformView.setDrawState(WaveformView.DrawState.animation);

    long totalLength = WavDataProcess.getInstance().getTotalLength();

    if (totalLength < 11025L)
    {
      // Below 11025 units the window narrows from full width in five draws, the last at width
      // minus 4*addWidth: with curWidth 200 on width 400 that is 400, 360, 320, 280, 240.
      float curWidth = (float)totalLength / 11025.0F * this.waveformView.getWidth();

      float addWidth = (this.waveformView.getWidth() - curWidth) / 5.0F;
      for (int i = 0; i < 5; i++)
      {
        this.waveformView.setDataWindow(this.waveformView.getWidth() - i * addWidth, 0);
        refreshWaveform();
      }
    }
    else
    {
      // Otherwise the window start moves from block 0 to delta in steps of max(delta/5, 1): delta
      // 100 gives 0, 20, 40, 60, 80, 100, and delta 0 gives a single draw at 0.
      int delta = (int)((totalLength - 11025L) / WavDataProcess.getInstance().getBlockBufferSize());

      // Scroll the data window forward to the latest data in about five steps
      for (int i = 0; i <= delta; i = (int)(i + Math.max(delta / 5.0F, 1.0F)))
      {
        this.waveformView.setDataWindow(this.waveformView.getWidth(), i);
        refreshWaveform();
      }
    }
    this.waveformView.setDrawState(WaveformView.DrawState.recording);
    Logger.trace("MakeRingRecordFragment", "recordAnimationDraw out");
  }

  /**
   * nothing is the unset value that onCreate replaces with record.
   */
  public static enum RecordMode
  {
    record, recording, rec_pause, edit, song_edit, nothing;
  }

  /**
   * Turns thumb moves into ratios. Comparing with minPixel and maxPixel shows which bound changed,
   * and only that bound is updated; when neither changed, only the adjust buttons are refreshed.
   * For example, totalWidth 400 and max 300 give endRatio 0.75. Playback stops before any change.
   */
  private class RangeChangeListener
    implements RangeSeekBar.RangeListener<Integer>
  {
    private RangeChangeListener()
    {
    }

    @Override
    public void onRangeChanged(RangeSeekBar<?> bar, Integer minValue, Integer maxValue)
    {
      MakeRingRecordFragment.this.updateAdjustButtons();
      if ((maxValue.intValue() == MakeRingRecordFragment.this.maxPixel) && (minValue.intValue() == MakeRingRecordFragment.this.minPixel))
        return;

      Logger.info("MakeRingRecordFragment", "min:" + minValue + " max:" + maxValue);

      if (MakeRingRecordFragment.this.isPlaying)
        MakeRingRecordFragment.this.stopPlayback();

      if (maxValue.intValue() != MakeRingRecordFragment.this.maxPixel)
      {
        MakeRingRecordFragment.this.maxPixel = maxValue.intValue();
        MakeRingRecordFragment.this.endRatio = ((float)MakeRingRecordFragment.this.maxPixel / MakeRingRecordFragment.this.totalWidth);
        WavDataProcess.getInstance().setEndRatio(MakeRingRecordFragment.this.endRatio);

        MakeRingRecordFragment.this.maxPos = maxValue.intValue();
        MakeRingRecordFragment.this.waveformView.setSelEnd(MakeRingRecordFragment.this.maxPixel);
        MakeRingRecordFragment.this.refreshWaveform();
      }
      if (minValue.intValue() != MakeRingRecordFragment.this.minPixel)
      {
        MakeRingRecordFragment.this.minPixel = minValue.intValue();
        MakeRingRecordFragment.this.startRatio = ((float)MakeRingRecordFragment.this.minPixel / MakeRingRecordFragment.this.totalWidth);
        WavDataProcess.getInstance().setStartRatio(MakeRingRecordFragment.this.startRatio);

        MakeRingRecordFragment.this.minPos = minValue.intValue();
        MakeRingRecordFragment.this.waveformView.setSelStart(MakeRingRecordFragment.this.minPixel);
        MakeRingRecordFragment.this.refreshWaveform();
      }
      // The chronometer shows the selection length: length 20000 with ratios 0.25 and 0.75 gives
      // 20000/1000*0.5 = 10.
      MakeRingRecordFragment.this.chronometer.setElapsed((long)(WavDataProcess.getInstance().getCurrentPosition() / 1000.0F * (MakeRingRecordFragment.this.endRatio - MakeRingRecordFragment.this.startRatio)));
    }
  }

  /**
   * A single listener serves every button and dispatches on the view id.
   */
  class ClickHandler
    implements View.OnClickListener
  {
    ClickHandler()
    {
    }

    @Override
    public void onClick(View v)
    {
      switch (v.getId()) {
      case R.id.btn_rec_record:
        // A paused recorder resumes, keeping its data, after any preview is stopped and the window
        // is scrolled forward. In any other state a fresh recording starts, and earlier files,
        // waveform data and the selection are cleared first.
        if (!AudioRecorder.getInstance().getState().equals(AudioRecorderBase.RecorderState.Pause))
        {
          AudioRecorder.getInstance().clearFiles();
          WavDataProcess.getInstance().reset();
          MakeRingRecordFragment.this.resetSelection();
          MakeRingRecordFragment.this.audioRecorder.start();
          MobclickAgent.onEvent(MakeRingRecordFragment.this.getActivity(),"RECORD_RING");
        } else {
          if (MakeRingRecordFragment.this.isPlaying)
            MakeRingRecordFragment.this.stopPlayback();
          MakeRingRecordFragment.this.animateRecord();
          MakeRingRecordFragment.this.audioRecorder.resume();
        }

        MakeRingRecordFragment.this.setModeView(RecordMode.recording);
        MakeRingRecordFragment.this.isRecording = true;
        MakeRingRecordFragment.this.refreshWaveform();
        break;
      case R.id.btn_rec_pause:
        // The recorder pauses first; then the view switches to rec_pause and animatePause refits
        // the waveform.
        MakeRingRecordFragment.this.audioRecorder.pause();

        MakeRingRecordFragment.this.setModeView(RecordMode.rec_pause);
        MakeRingRecordFragment.this.isRecording = false;
        MakeRingRecordFragment.this.animatePause();
        break;
      case R.id.btn_play:
        // The play buttons start at minPos, so the preview plays the selection; a second click
        // stops it, and the draw state follows isPlaying after the toggle.
        MakeRingRecordFragment.this.startPlayback(MakeRingRecordFragment.this.minPos);
        MakeRingRecordFragment.this.waveformView.setDrawState(MakeRingRecordFragment.this.isPlaying ? WaveformView.DrawState.listen_play : WaveformView.DrawState.listen_pause);
        break;
      case R.id.btn_edit:
        MakeRingRecordFragment.this.setModeView(RecordMode.edit);

        MakeRingRecordFragment.this.refreshWaveform();
        break;
      case R.id.btn_play_edit:
        MakeRingRecordFragment.this.startPlayback(MakeRingRecordFragment.this.minPos);
        MakeRingRecordFragment.this.waveformView.setDrawState(MakeRingRecordFragment.this.isPlaying ? WaveformView.DrawState.edit_play : WaveformView.DrawState.edit_pause);
        break;
      case R.id.ibtn_adjust_back_start:
      // Back buttons share this code, and which bound moves depends on the range bar's active
      // thumb, not on the button id. Back raises the ratio by getAdjustStep over the length,
      // clamping the start at endRatio and the end at 1. A length of 0 changes nothing, which
      // avoids dividing by zero.
      case R.id.ibtn_adjust_back_end:
      {
        if (MakeRingRecordFragment.this.isPlaying)
          MakeRingRecordFragment.this.stopPlayback();
        int duration = WavDataProcess.getInstance().getCurrentPosition();
        if (duration != 0)
        {
          if (MakeRingRecordFragment.this.rangeSeekBar.getRangeType().equals(com.soldaren.ringtone.util.widget.RangeSeekBar.RangeType.MIN))
          {
            MakeRingRecordFragment.this.startRatio += (float)MakeRingRecordFragment.this.getAdjustStep() / duration;
            if (MakeRingRecordFragment.this.startRatio >= MakeRingRecordFragment.this.endRatio)
              MakeRingRecordFragment.this.startRatio = MakeRingRecordFragment.this.endRatio;
            MakeRingRecordFragment.this.applyStartValue(true);
            Logger.debug("MakeRingRecordFragment", "back_adjust, new max value:" + MakeRingRecordFragment.this.endRatio);
          }
          else
          {
            MakeRingRecordFragment.this.endRatio += (float)MakeRingRecordFragment.this.getAdjustStep() / duration;
            if (MakeRingRecordFragment.this.endRatio > 1.0F)
              MakeRingRecordFragment.this.endRatio = 1.0F;
            MakeRingRecordFragment.this.applyEndValue(true);
            Logger.debug("MakeRingRecordFragment", "back_adjust, new max value:" + MakeRingRecordFragment.this.endRatio);
          }

          MakeRingRecordFragment.this.refreshWaveform();
        }
        break;
      }
      case R.id.ibtn_adjust_forward_start:
      // Forward lowers the ratio by the same step, clamping the start at 0 and the end at
      // startRatio.
      case R.id.ibtn_adjust_forward_end:
      {
        if (MakeRingRecordFragment.this.isPlaying)
          MakeRingRecordFragment.this.stopPlayback();
        int duration = WavDataProcess.getInstance().getCurrentPosition();
        if (duration != 0)
        {
          if (MakeRingRecordFragment.this.rangeSeekBar.getRangeType().equals(com.soldaren.ringtone.util.widget.RangeSeekBar.RangeType.MIN))
          {
            MakeRingRecordFragment.this.startRatio -= (float)MakeRingRecordFragment.this.getAdjustStep() / duration;
            if (MakeRingRecordFragment.this.startRatio < 0.0F)
              MakeRingRecordFragment.this.startRatio = 0.0F;
            MakeRingRecordFragment.this.applyStartValue(true);
            Logger.info("MakeRingRecordFragment", "forward_adjust, new min value:" + MakeRingRecordFragment.this.startRatio);
          }
          else
          {
            MakeRingRecordFragment.this.endRatio -= (float)MakeRingRecordFragment.this.getAdjustStep() / duration;
            if (MakeRingRecordFragment.this.endRatio <= MakeRingRecordFragment.this.startRatio)
              MakeRingRecordFragment.this.endRatio = MakeRingRecordFragment.this.startRatio;
            MakeRingRecordFragment.this.applyEndValue(true);
            Logger.info("MakeRingRecordFragment", "forward_adjust, new max value:" + MakeRingRecordFragment.this.endRatio);
          }

          MakeRingRecordFragment.this.refreshWaveform();
        }
        break;
      }
      case R.id.ibtn_set_end:
        // Set-end works only while playing. It stops first, and because stopPlayback pauses,
        // playOffset plus the player position is the moment of the press. For example, curpos
        // 12000 of 20000 gives endRatio 0.6, clamped to at most 1 and at least startRatio;
        // applyEndValue(false) follows because playback has already stopped.
        if ((MakeRingRecordFragment.this.isPlaying) && (MakeRingRecordFragment.this.mediaPlayer != null))
        {
          MakeRingRecordFragment.this.stopPlayback();
          int duration = WavDataProcess.getInstance().getCurrentPosition();
          int curpos = MakeRingRecordFragment.this.playOffset + MakeRingRecordFragment.this.mediaPlayer.getCurrentPosition();
          if (duration != 0)
          {
            MakeRingRecordFragment.this.endRatio = ((float)curpos / duration);
            Logger.info("MakeRingRecordFragment", "curpos:" + curpos + " duration:" + duration + " set_end:" + MakeRingRecordFragment.this.endRatio);
            if (MakeRingRecordFragment.this.endRatio > 1.0F)
              MakeRingRecordFragment.this.endRatio = 1.0F;
            if (MakeRingRecordFragment.this.endRatio < MakeRingRecordFragment.this.startRatio)
              MakeRingRecordFragment.this.endRatio = MakeRingRecordFragment.this.startRatio;
            MakeRingRecordFragment.this.applyEndValue(false);
          }
        }
        MakeRingRecordFragment.this.refreshWaveform();
        break;
      case R.id.ibtn_set_start:
        // Set-start also works after a stop, reading the paused position. It does not stop
        // playback, so a running preview keeps playing; startRatio is capped at endRatio.
        if ((MakeRingRecordFragment.this.isPlaying) || (MakeRingRecordFragment.this.isStopped))
        {
          if (MakeRingRecordFragment.this.mediaPlayer != null)
          {
            int duration = WavDataProcess.getInstance().getCurrentPosition();
            int curpos = MakeRingRecordFragment.this.playOffset + MakeRingRecordFragment.this.mediaPlayer.getCurrentPosition();
            if (duration != 0)
            {
              MakeRingRecordFragment.this.startRatio = ((float)curpos / duration);
              if (MakeRingRecordFragment.this.startRatio >= MakeRingRecordFragment.this.endRatio)
                MakeRingRecordFragment.this.startRatio = MakeRingRecordFragment.this.endRatio;
              Logger.info("MakeRingRecordFragment", "curpos:" + curpos + " duration:" + duration + "  nor_start:" + MakeRingRecordFragment.this.startRatio);
              MakeRingRecordFragment.this.applyStartValue(false);
            }
          }
        }
        MakeRingRecordFragment.this.refreshWaveform();
        break;
      case R.id.btn_left:
        // The left button depends on the mode: delete the recording after confirmation in
        // rec_pause, discard edits after confirmation in edit, go back in song_edit, and nothing
        // in any other mode.
        if (MakeRingRecordFragment.this.recordMode.equals(RecordMode.rec_pause))
        {
          new AlertDialog.Builder(MakeRingRecordFragment.this.getActivity()).setMessage(R.string.delete_record_confirm).setTitle(R.string.hint).setIcon(17301543).setNegativeButton(R.string.cancel, null).setPositiveButton(R.string.ok, new DeleteRecordConfirmListener(this)).show();
        }
        else
        {
          if (MakeRingRecordFragment.this.recordMode.equals(RecordMode.edit))
          {
            new AlertDialog.Builder(MakeRingRecordFragment.this.getActivity()).setMessage(MakeRingRecordFragment.this.getResources().getString(R.string.delete_modify_confirm)).setTitle(R.string.hint).setIcon(17301543).setNegativeButton(R.string.cancel, null).setPositiveButton(R.string.ok, new DeleteEditConfirmListener(this)).show();
          } else {
            if (MakeRingRecordFragment.this.recordMode.equals(RecordMode.song_edit))
              ((MakeRingActivity)MakeRingRecordFragment.this.getActivity()).handleBack();
          }
        }
        break;
      case R.id.btn_right:
        // Any preview is stopped before the activity switches to the save page.
        if (MakeRingRecordFragment.this.isPlaying)
          MakeRingRecordFragment.this.stopPlayback();
        ((MakeRingActivity)MakeRingRecordFragment.this.getActivity()).switchPage(MakeRingActivity.Page.save_ring);
      }
    }
  }

  /**
   * Created in onCreate with the no-argument Handler constructor, so it runs messages on that
   * thread's Looper; recorder and player callbacks go through it before touching views.
   */
  class PlaybackHandler extends Handler
  {
    PlaybackHandler()
    {
    }

    @Override
    public void handleMessage(Message msg)
    {
      super.handleMessage(msg);
      switch (msg.what) {
      // After a playback error a toast is shown and the play buttons and their labels become
      // visible again.
      case MakeRingRecordFragment.MSG_PLAY_ERROR:
        Logger.info("MakeRingRecordFragment", "wavplayer play error");
        Toast.makeText(MakeRingRecordFragment.this.getActivity(), R.string.play_error, Toast.LENGTH_SHORT).show();
        MakeRingRecordFragment.this.playEditButton.setVisibility(View.VISIBLE);
        MakeRingRecordFragment.this.playButton.setVisibility(View.VISIBLE);
        MakeRingRecordFragment.this.playInstruction.setVisibility(View.VISIBLE);
        MakeRingRecordFragment.this.playEditInstruction.setVisibility(View.VISIBLE);
        break;
      case MakeRingRecordFragment.MSG_REFRESH_TIME:
        // Selection length in whole seconds: integer division truncates first, so 65432 becomes
        // 65, and a ratio span of 0.5 gives 32.
        int timeMs = (int)(WavDataProcess.getInstance().getCurrentPosition() / 1000 * (MakeRingRecordFragment.this.endRatio - MakeRingRecordFragment.this.startRatio));

        // While recording, the chronometer shows the whole recorded length; while previewing, it
        // shows progress against the selection length; otherwise it shows the selection length.
        if (MakeRingRecordFragment.this.recordMode.equals(RecordMode.recording))
        {
          MakeRingRecordFragment.this.chronometer.setElapsed(WavDataProcess.getInstance().getCurrentPosition() / 1000);
        }
        else {
          if ((MakeRingRecordFragment.this.isPlaying) && (MakeRingRecordFragment.this.mediaPlayer != null)) {
            long pos = MakeRingRecordFragment.this.mediaPlayer.getCurrentPosition();
            // Without a subset source the player counts from the file start, so playStart is
            // subtracted to count from where the preview began.
            if (MakeRingRecordFragment.this.playOffset == 0)
              pos -= MakeRingRecordFragment.this.playStart;
            Logger.info("MakeRingRecordFragment", "cur play pos:" + pos);

            MakeRingRecordFragment.this.chronometer.setProgress((int)(pos / 1000.0F), timeMs);
          } else {
            MakeRingRecordFragment.this.chronometer.setElapsed(timeMs);
          }
        }
        break;
      case MakeRingRecordFragment.MSG_RECORD_STATE:
        if (msg.obj != null) {
          // Start shows the chronometer and the pause button. Pause and Stop bring back the record
          // button. Error does the same, then also pauses the recorder and shows a long toast.
          AudioRecorderBase.RecorderState state = ((AudioRecorder)msg.obj).getState();
          switch (state) {
          case Start:
            MakeRingRecordFragment.this.chronometer.setVisibility(View.VISIBLE);
            MakeRingRecordFragment.this.pauseButton.setVisibility(View.VISIBLE);
            MakeRingRecordFragment.this.recordButton.setVisibility(View.INVISIBLE);
            break;
          case Pause:
            MakeRingRecordFragment.this.pauseButton.setVisibility(View.INVISIBLE);
            MakeRingRecordFragment.this.recordButton.setVisibility(View.VISIBLE);
            break;
          case Stop:
            MakeRingRecordFragment.this.pauseButton.setVisibility(View.INVISIBLE);
            MakeRingRecordFragment.this.recordButton.setVisibility(View.VISIBLE);
            break;
          case Error:
            MakeRingRecordFragment.this.pauseButton.setVisibility(View.INVISIBLE);
            MakeRingRecordFragment.this.recordButton.setVisibility(View.VISIBLE);
            if (MakeRingRecordFragment.this.audioRecorder != null)
              MakeRingRecordFragment.this.audioRecorder.pause();
            Toast.makeText(MakeRingRecordFragment.this.getActivity(), R.string.record_right_error, Toast.LENGTH_LONG).show();
            break;
          default:
            break;
          }
        }
        break;
      default:
        break;
      }
    }
  }
}
