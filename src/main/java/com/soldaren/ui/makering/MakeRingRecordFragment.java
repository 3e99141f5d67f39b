/*
 * Drives a record-then-trim screen: the user records audio through RecordPlayer, pauses or resumes
 * it, previews it with a MediaPlayer, and picks a sub-range with a RangeSeekBar, fine-adjust
 * buttons or taps on the WaveformView before asking the host activity for the next step. Button
 * clicks go through ButtonClickListener, while recorder callbacks, player callbacks and a 500 ms
 * Timer tick become messages for UiHandler, which makes the resulting view changes. The selection
 * is held both as startFraction/endFraction in 0..1 and as pixel positions startPos/endPos;
 * applyStartPosition and applyEndPosition push the fractions into the slider, the waveform and
 * WavDataProcess.getInstance(), and RangeChangeListener does the reverse when a thumb is dragged.
 * applyMode decides which control groups are visible for each RecordMode. The host activity must
 * implement RingRecordListener, and playback does nothing until the MediaPlayer built on a
 * background thread in onCreate exists.
 */
package com.soldaren.ui.makering;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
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
import android.widget.TextView;
import android.widget.Toast;

import com.soldaren.ringtone.kernel.Logger;
import com.soldaren.player.AudioPlayer;
import com.soldaren.player.RecordPlayer;
import com.soldaren.player.RecorderEngine;
import com.soldaren.player.SeekTestUtil;
import com.soldaren.ringtone.R;
import com.soldaren.util.WavDataProcess;
import com.soldaren.util.widget.AlertDialogs;
import com.soldaren.util.widget.Chronometer;
import com.soldaren.util.widget.RangeSeekBar;
import com.soldaren.ringtone.util.widget.WaveformView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileInputStream;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The waveform listener methods receive touch and draw-finished events from the WaveformView; the
 * recorder listeners are registered in onCreate and removed in onDestroy, and their callbacks only
 * post messages to uiHandler.
 */
public class MakeRingRecordFragment extends Fragment implements AudioPlayer.OnIdleListener,
    AudioPlayer.OnStateChangedListener, AudioPlayer.OnErrorListener,
    RecorderEngine.RecordTimeListener, RecorderEngine.RecordStateListener, WaveformView.WaveformListener {
	private final static String TAG = "MakeRingRecordFragment";

	/**
	 * Distinct message codes keyed on by the switch in UiHandler.handleMessage; REQ_PLAYER_STATE
	 * is posted by onPlayerStateChanged but its case does nothing.
	 */
	private final static int REQ_PLAYER_ERROR = 55;
	private final static int REQ_PLAYER_STATE = 56;
	private final static int REQ_TIMER_TICK = 57;
	private final static int REQ_RECORD_STATE = 58;
	private final static int REQ_TIME_LIMIT = 59;

	/** 录音时间限制，-1 表示不限制 */
	private int timeLimit = -1;

	/**
	 * Set from the host activity in onAttach; applyMode and enterRecordPause call setStatusTitle
	 * on it and the right-hand button calls onNextStep, so it must be set before onCreateView runs
	 * applyMode.
	 */
	private RingRecordListener ringListener;

	/** 铃声制作的几种模式 */
	public enum RecordMode {
		/** 录音模式，录音之前初始进入的界面 */
		record,
		/** 正在录音模式 */
		recording,
		/** 录音暂停模式 */
		rec_pause,
		/** 编辑模式，录音结束之后，点击编辑按钮的情况 */
		edit,
		/** 歌曲编辑模式 */
		song_edit,
		/** 不做任何操作，用于初始化 */
		nothing
	}

	/**
	 * Starts as nothing so that a mode given through setMode before onCreate survives; onCreate
	 * only turns nothing into record.
	 */
	private RecordMode mode = RecordMode.nothing;
	private final int minRecordSeconds = 5;
	private final int sampleRate = 11025;
	/** 录音气泡提示 */
	private TextView tipsText;
	/** 波形图 */
	private WaveformView waveform;
	/** 录音计时器 */
	private Chronometer recordTimer;
	/** 底部左边的按钮 */
	private Button leftButton;
	/** 底部右边的按钮 */
	private Button rightButton;

	/** 录音控件区域 */
	private View recControls;
	/** 录音编辑区域 */
	private View editControls;
	/** 底部控制区域（录音和编辑共用的那个下一步，或者重录取消的那个） */
	private View bottomControls;

	/**
	 * Views looked up in onCreateView; those under recControls belong to recording, those under
	 * editControls to trimming, and applyMode shows one group or the other.
	 */
	private TextView instructionsText;
	private ImageButton recordButton;
	private ImageButton recPauseButton;
	private ImageButton playButton;
	private ImageButton editButton;
	private ImageButton playEditButton;
	private TextView playInstText;
	private TextView playEditInstText;
	private TextView editInstText;
	private Button adjustBackStartButton;
	private Button adjustForwardStartButton;
	private Button adjustBackEndButton;
	private Button adjustForwardEndButton;
	private Button setStartButton;
	private Button setEndButton;

	/**
	 * Holder the RangeSeekBar is added to in onCreateView; its visibility, not the slider's, is
	 * what applyMode toggles.
	 */
	private ViewGroup rangeSeekBarHolder;

	/**
	 * Set true by the record button and false by pause or the time limit; onDrawFinished keeps
	 * redrawing the waveform while this or isPlaying is true.
	 */
	private boolean isRecording;
	private boolean isPlaying;
	/**
	 * True after stopPlayback, false once startPlayback begins; the set-start button accepts
	 * either this or isPlaying, so a start point can still be taken from the paused player
	 * position.
	 */
	private boolean isPreListen;
	/**
	 * Filled in by onStartTouch and read by onEndTouch to decide whether the touch was a short tap
	 * and where it landed.
	 */
	private long touchTime;
	private float touchX;
	/**
	 * Window of the current preview in milliseconds of the whole file, set by startPlayback;
	 * updatePlaybackPosition stops playback once the position reaches playEndMs and onEndTouch
	 * only seeks inside this window.
	 */
	private int playStartMs; // ms
	private int playEndMs;  //ms

	/** 波形图的定时器和UI刷新 */
	private Timer timer;
	/**
	 * Created in onCreate, so its messages are handled on the thread that ran onCreate; the Timer
	 * task and the recorder and player callbacks hand their view work to it.
	 */
	private UiHandler uiHandler;

	/** 录音引擎 */
	private RecordPlayer recorder;
	/**
	 * Null until the thread started in onCreate creates it; startPlayback returns without doing
	 * anything while it is null, and onDestroy releases it and sets it back to null.
	 */
	private MediaPlayer mediaPlayer;

	/** 滑块 */
	RangeSeekBar<Integer> rangeSeekBar;
	/**
	 * The slider spans 0..seekBarWidth pixels; minPixel and maxPixel hold the last thumb values
	 * RangeChangeListener saw, which is how it tells which thumb moved.
	 */
	private int seekBarWidth;
	private int minPixel;
	private int maxPixel;
	/**
	 * Selection ends in slider pixels, read back from the slider after each apply call and handed
	 * to the waveform; startPlayback compares a tapped pixel against them.
	 */
	private int startPos;
	private int endPos;

	/** 开始位置占总文件的比例 */
	private float startFraction = 0;
	/** 结束位置占总文件的比例 */
	private float endFraction = 1;

	/**
	 * Millisecond position in the whole file at which the player's data source begins; it is
	 * non-zero only when startPlayback prepared a subset of the file, e.g. a subset starting at
	 * 4000 ms with the player at 1500 ms gives a whole-file position of 5500 ms.
	 */
	private int playOffset;
	/**
	 * Result of SeekTestUtil.canSeek, written by the thread in onCreate; startPlayback tries the
	 * subset data source only when it is true.
	 */
	private boolean seekSupported;

	/**
	 * 按钮监听器
	 */
	class ButtonClickListener implements View.OnClickListener {
		/**
		 * One listener instance serves every button in the layout and dispatches on the clicked
		 * view id; most branches stop any running preview before changing the selection.
		 */
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// 底部左边的按钮，根据不同的状态显示不同的内容
			case R.id.btn_left:
				// The left button means delete in rec_pause, restore in edit and back in
				// song_edit, matching the texts applyMode puts on it; every branch acts only after
				// a confirmation dialog.
				if (mode.equals(RecordMode.rec_pause)) {
					// 重录时，点击删除按钮删除已录制的歌曲
					// 删除之前，需要弹出确认框
					AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
							.setMessage(R.string.delete_record_confirm).setTitle(R.string.hint)
							.setIcon(android.R.drawable.ic_dialog_alert)
							.setNegativeButton(R.string.cancel, null)
							.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Discards the recording and resets the wave data, sets mode
									// to record so isNotRecordMode reports false, then leaves this
									// fragment by popping the back stack.
									RecordPlayer.getInstance().discardRecord();
									WavDataProcess.getInstance().reset();
									mode = RecordMode.record;
									getFragmentManager().popBackStack();

								}
							}).show();
				} else if (mode.equals(RecordMode.edit)) {
				    /** 如果当前是编辑模式，点击左边的按钮，则是弹出确认，然后返回录音暂停模式 */
					AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
							.setMessage(getResources().getString(R.string.delete_modify_confirm))
							.setTitle(R.string.hint)
							.setIcon(android.R.drawable.ic_dialog_alert)
							.setNegativeButton(R.string.cancel, null)
							.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Same steps as doBackPressed in edit mode: return to the
									// paused-recording layout and widen the selection back to the
									// whole file; the fraction fields are set first because both
									// apply calls read them.
									enterRecordPause();
									endFraction = 1;
									startFraction = 0;
									startPos = 0;
									endPos = waveform.getWidth();
									applyEndPosition(true);
									applyStartPosition(true);
								}
							}).show();
				} else if (mode.equals(RecordMode.song_edit)) {
					/** 如果当前是歌曲编辑模式，点击左边的按钮，则是弹出确认， */
					AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
							.setMessage(R.string.edit_quit_confirm).setTitle(R.string.hint)
							.setIcon(android.R.drawable.ic_dialog_alert)
							.setNegativeButton(R.string.cancel, null)
							.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Song editing discards and leaves without touching mode,
									// unlike the rec_pause branch.
									RecordPlayer.getInstance().discardRecord();
									WavDataProcess.getInstance().reset();
									getFragmentManager().popBackStack();
								}
							}).show();
				}
				break;
			// 底部右边的按钮，根据不同的状态显示不同的内容
			case R.id.btn_right:
			/**
			 * 点击下一步的操作
			 */
				if (isPlaying) {
					stopPlayback();
				}

				ringListener.onNextStep();

				break;
			// 录音按钮
			case R.id.btn_rec_record:
				/**
				 * 开始录音
				 */
				if (!RecordPlayer.getInstance().getRecordState().equals(RecorderEngine.RecordState.Pause)) {
					RecordPlayer.getInstance().resetRecord();
					WavDataProcess.getInstance().reset();
					resetRange();
					// A result of zero or less counts as failure; the dialog explains that the
					// microphone may be used by another app or the record permission is missing,
					// and the break skips the mode change so the screen stays in record mode.
					if (recorder.startRecord() <= 0) {
						new AlertDialogs.AlertDialogBuilder(getActivity())
								.setTitle(R.string.hint)
								.setMessage("初始化录音模块出错，1.请检查手机录音功能是否被别的软件占用。2.请在手机的权限管理中允许乐音盒的录音权限。")
								.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								})
								.create()
								.show();
						break;
					}

					// The analytics event is sent only for a fresh take that started, not for a
					// resume.
					MobclickAgent.onEvent(getActivity(), "RECORD_RING");
				} else {
					if (isPlaying) {
						stopPlayback();
					}
					drawRecordAnimation();

					recorder.resumeRecord();
				}

                // Shared tail for a fresh start and a resume: show the recording layout, flag
                // recording and redraw the waveform.
                applyMode(RecordMode.recording);

                isRecording = true;
                updatePlaybackPosition();
                break;
		// Pause takes the same steps as the REQ_TIME_LIMIT message: pause the recorder, switch to
		// rec_pause, clear the flag and draw the pause animation.
		case R.id.btn_rec_pause:
			/* 录音暂停 */
			recorder.pauseRecord();
			applyMode(RecordMode.rec_pause);

			isRecording = false;
			drawPauseAnimation();
			break;
		// startPlayback toggles, so a second press stops the preview; the draw state is picked
		// after the call so it follows the new isPlaying value.
		case R.id.btn_play:
			startPlayback(startPos);
			waveform.setDrawState(isPlaying ? WaveformView.DrawState.listen_play
					: WaveformView.DrawState.listen_pause);
			break;
		// Enters trimming with the current selection kept.
		case R.id.btn_edit:
			applyMode(RecordMode.edit);
			updatePlaybackPosition();
			break;
		case R.id.btn_play_edit:
			startPlayback(startPos);
			waveform.setDrawState(isPlaying ? WaveformView.DrawState.edit_play
					: WaveformView.DrawState.edit_pause);
			break;
		// The whole-file position is playOffset plus the player position, divided by the total
		// length; e.g. offset 2000, player 3000, length 20000 gives 0.25. The fraction is capped
		// at endFraction, a zero length skips the update to avoid dividing by zero, and false
		// keeps the preview running.
		case R.id.ibtn_set_start:
		/* 设置开始时间，根据当前的播放进度，设置滑动选择范围的左端位置 */
			if ((isPlaying || isPreListen) && mediaPlayer != null) {
				int seconds = WavDataProcess.getInstance().getDurationMs();
				int curpos = playOffset + mediaPlayer.getCurrentPosition();
				if ((seconds != 0)) {
					startFraction = (float)curpos / seconds;
					if (startFraction >= endFraction) {
						startFraction = endFraction;
					}
					Logger.debug(TAG, "curpos:" + curpos + " duration:" + seconds + "  nor_start:"
							+ startFraction);
					applyStartPosition(false);
				}
			}

			updatePlaybackPosition();

			break;
		// Works only while playing; the player is paused first, and pausing keeps
		// getCurrentPosition valid. E.g. offset 0, position 15000, length 20000 gives 0.75, then
		// clamped into startFraction..1.
		case R.id.ibtn_set_end:
		/* 设置结束时间，根据当前的播放进度，设置滑动选择范围的右端位置 */
			if (isPlaying && mediaPlayer != null) {
				stopPlayback();

				/* range of [0-1] */
				int seconds1 = WavDataProcess.getInstance().getDurationMs();
				int curpos1 = playOffset + mediaPlayer.getCurrentPosition();

				if ((seconds1 != 0)) {
					endFraction = (float)curpos1 / seconds1;
					Logger.debug(TAG, "curpos:" + curpos1 + " duration:" + seconds1 + " set_end:"
							+ endFraction);
					if (endFraction > 1) {
						endFraction = 1;
					}
					if (endFraction < startFraction) {
						endFraction = startFraction;
					}
					applyEndPosition(false);
				}
			}

			updatePlaybackPosition();

			break;

		// The back buttons move the focused thumb later by getAdjustStep milliseconds; which thumb
		// moves follows the slider focus, not the button pressed, and updateAdjustButtons enables
		// only the matching pair. E.g. 45000 ms gives a 200 ms step, adding 200/45000 ≈ 0.0044;
		// start is capped at endFraction and end at 1.
		case R.id.ibtn_adjust_back_end:
		case R.id.ibtn_adjust_back_start:
		/* 微调当前选中的滑块端点，移动的步长根据音频总时长决定 */
			if (isPlaying) {
				stopPlayback();
			}

			int sum = WavDataProcess.getInstance().getDurationMs();
			if (sum != 0) {
				if (rangeSeekBar.getFocusThumb().equals(RangeSeekBar.SeekThumb.MIN)) {
					startFraction += (float) getAdjustStep() / sum;
					if (startFraction >= endFraction) {
						startFraction = endFraction;
					}
					applyStartPosition(true);
					Logger.info(TAG, "back_adjust, new max value:" + endFraction);
				} else {
					endFraction += (float) getAdjustStep() / sum;
					if (endFraction > 1) {
						endFraction = 1;
					}
					applyEndPosition(true);
					Logger.info(TAG, "back_adjust, new max value:" + endFraction);
				}
				updatePlaybackPosition();
			}

			break;

		// The forward buttons move the focused thumb earlier by the same step; start is floored at
		// 0 and end at startFraction, so the two thumbs may meet but not cross.
		case R.id.ibtn_adjust_forward_end:
		case R.id.ibtn_adjust_forward_start:
		/* 向反方向微调当前选中的滑块端点 */
			if (isPlaying) {
				stopPlayback();
			}

			int sum2 = WavDataProcess.getInstance().getDurationMs();
			if (sum2 != 0) {
				if (rangeSeekBar.getFocusThumb().equals(RangeSeekBar.SeekThumb.MIN)) {
					startFraction -= (float) getAdjustStep() / sum2;
					if (startFraction < 0) {
						startFraction = 0;
					}
					applyStartPosition(true);
					Logger.debug(TAG, "forward_adjust, new min value:" + startFraction);
				} else {
					endFraction -= (float)getAdjustStep() / sum2;
					if (endFraction <= startFraction) {
						endFraction = startFraction;
					}
					applyEndPosition(true);
					Logger.debug(TAG, "forward_adjust, new max value:" + endFraction);
				}
				updatePlaybackPosition();
			}

			break;
			}
		}
	}

	/**
	 * Every view change triggered from the timer or from recorder and player callbacks runs here.
	 */
	class UiHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			// While recording the timer shows whole seconds of data; otherwise it shows the
			// selection length. duration / 1000 is integer division before the fraction multiply,
			// e.g. 45500 ms with 0.2..0.8 gives 45 × 0.6 = 27 s. When playing a whole-file source
			// (playOffset 0) playStartMs is subtracted so progress counts from where playback
			// began; a subset source already reports positions from its start.
			case REQ_TIMER_TICK: {
				if (mode.equals(RecordMode.recording)) {
					int totalSec = WavDataProcess.getInstance().getDurationMs() / 1000;
					recordTimer.setDuration(totalSec);
				} else {
					int duration = WavDataProcess.getInstance().getDurationMs();
					int allduration = (int) (duration / 1000 * (endFraction - startFraction));
					if (isPlaying && mediaPlayer != null) {
						long curpos = mediaPlayer.getCurrentPosition();
						if (playOffset == 0) {
							curpos -= playStartMs;
						}
						Logger.debug(TAG, "cur play pos:" + curpos);
						recordTimer.setProgress(allduration, (int) (curpos / 1000f));
					} else {
						recordTimer.setDuration(allduration);
					}
				}
			}
				break;
			case REQ_PLAYER_STATE:
				break;
			// Restores both play buttons and their labels after a playback error message.
			case REQ_PLAYER_ERROR:
				Logger.debug(TAG, "wavplayer play error");
				Toast.makeText(getActivity(), R.string.play_error, Toast.LENGTH_SHORT).show();
				playEditButton.setVisibility(View.VISIBLE);
				playButton.setVisibility(View.VISIBLE);
				playInstText.setVisibility(View.VISIBLE);
				playEditInstText.setVisibility(View.VISIBLE);
				break;

			// msg.obj is the recorder passed by onRecordStateChanged; its state is read when the
			// message is handled, which may differ from the state given to the callback. An Error
			// state pauses the recorder and shows a toast.
			case REQ_RECORD_STATE:
				if (msg.obj != null) {
					RecorderEngine.RecordState state = ((RecordPlayer) msg.obj).getRecordState();
					switch (state) {
					case Pause:
						recPauseButton.setVisibility(View.INVISIBLE);
						recordButton.setVisibility(View.VISIBLE);
						break;

					case Start:
						recordTimer.setVisibility(View.VISIBLE);
						recPauseButton.setVisibility(View.VISIBLE);
						recordButton.setVisibility(View.INVISIBLE);
						break;

					case Stop:
						recPauseButton.setVisibility(View.INVISIBLE);
						recordButton.setVisibility(View.VISIBLE);
						break;

					case Error:
						recPauseButton.setVisibility(View.INVISIBLE);
						recordButton.setVisibility(View.VISIBLE);
						if (recorder != null)
							recorder.pauseRecord();
						Toast.makeText(getActivity(), R.string.record_right_error,
								Toast.LENGTH_LONG).show();
						break;

					default:
						break;
					}
				}

				break;

			// Posted by onRecordTimeUpdate once the recorded time reaches timeLimit; the steps
			// match the pause button.
			case REQ_TIME_LIMIT:
				// 录音时间限制，直接停止录音
				recorder.pauseRecord();
				applyMode(RecordMode.rec_pause);

				isRecording = false;
				drawPauseAnimation();
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Picks the fine-adjust step in milliseconds from the total length using strict greater-than,
	 * so exactly 5000 ms gives 25, 5001 gives 50, and anything over 180000 gives 500.
	 */
	private int getAdjustStep() {
		int duration = WavDataProcess.getInstance().getDurationMs();
		int adjsut = 25;
		if (duration > 180000)
			adjsut = 500;
		else if (duration > 120000)
			adjsut = 400;
		else if (duration > 60000)
			adjsut = 300;
		else if (duration > 30000)
			adjsut = 200;
		else if (duration > 10000)
			adjsut = 100;
		else if (duration > 5000)
			adjsut = 50;

		return adjsut;
	}

	/**
	 * 滑块范围改变之后的监听器，记录开始点、结束点以及它们占总长度的比例
	 */
	private class RangeChangeListener implements RangeSeekBar.OnRangeSeekBarChangeListener<Integer> {
		/**
		 * Called by the slider with pixel values, including while dragging; a thumb whose value
		 * differs from minPixel or maxPixel is treated as moved. Its fraction is pixel /
		 * seekBarWidth, e.g. 810 of 1080 gives 0.75, and it is pushed to WavDataProcess and the
		 * waveform before the timer text is set to the selected length.
		 */
		@Override
		public void onRangeChanged(RangeSeekBar<?> bar, Integer minValue, Integer maxValue) {
			updateAdjustButtons();

			if (!maxValue.equals(maxPixel) || !minValue.equals(minPixel)) {
				Logger.debug(TAG, "min:" + minValue + " max:" + maxValue);

				/* Things to do no matter which slider moves */
				if (isPlaying) {
					stopPlayback();
				}

				if (!maxValue.equals(maxPixel)) {
					maxPixel = maxValue;
					endFraction = (float)maxPixel / seekBarWidth;
					WavDataProcess.getInstance().setEndRate(endFraction);
					endPos = maxValue;

					waveform.setEndPos(maxPixel);
					updatePlaybackPosition();
				}

				if (!minValue.equals(minPixel)) {
					minPixel = minValue;

					startFraction = (float)minPixel / seekBarWidth;
					WavDataProcess.getInstance().setBeginRate(startFraction);
					startPos = minValue;

					waveform.setStartPos(minPixel);
					updatePlaybackPosition();
				}

				int sumTime = WavDataProcess.getInstance().getDurationMs();
				recordTimer.setDuration((long)(sumTime / 1000f * (endFraction - startFraction)));
			}
		}
	}

	/**
	 * Enables only the pair of adjust buttons that belongs to the thumb the slider currently has
	 * focus on.
	 */
	private void updateAdjustButtons() {
		if (rangeSeekBar.getFocusThumb().equals(RangeSeekBar.SeekThumb.MIN)) {
			adjustBackStartButton.setEnabled(true);
			adjustForwardStartButton.setEnabled(true);

			adjustBackEndButton.setEnabled(false);
			adjustForwardEndButton.setEnabled(false);
		} else {
			adjustBackStartButton.setEnabled(false);
			adjustForwardStartButton.setEnabled(false);

			adjustBackEndButton.setEnabled(true);
			adjustForwardEndButton.setEnabled(true);
		}
	}

	/**
	 * The host activity must implement this; onAttach casts it and fails otherwise.
	 */
	public interface RingRecordListener {
		void setStatusTitle(String title);

		void onNextStep();
	}

	public MakeRingRecordFragment() {
		// Required empty public constructor
	}

	/**
	 * Reads the optional timelimit argument, registers this fragment with the recorder, creates
	 * the handler and timer, resets selection and playback state, then starts a thread that runs
	 * the seek test and creates the MediaPlayer.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Logger.debug(TAG, "onCreate");
		super.onCreate(savedInstanceState);

		if (getArguments() != null) {
			timeLimit = getArguments().getInt("timelimit", -1);
		}

		recorder = RecordPlayer.getInstance();
		recorder.addRecordStateListener((RecorderEngine.RecordStateListener) this);
		recorder.addRecordTimeListener((RecorderEngine.RecordTimeListener) this);
		// Keeps a mode set earlier through setMode; only the initial nothing becomes record.
		if (mode.equals(RecordMode.nothing)) {
			mode = RecordMode.record;
		}
		uiHandler = new UiHandler();

		timer = new Timer();
		/** 播放状态重置 */
		isPlaying = false;
		isRecording = false;
		startPos = 0;
		endFraction = 1;
		startFraction = 0;

		/* Initialize the media player */
		seekSupported = false;
		// getActivity() is called from this thread, so it relies on the fragment still being
		// attached when the thread runs; until it finishes mediaPlayer is null and startPlayback
		// returns early.
		Thread thread = new Thread() {
			public void run() {
				seekSupported = SeekTestUtil.canSeek(getActivity().getPreferences(Context.MODE_PRIVATE));

				System.out.println("Seek test done, creating media player.");
				mediaPlayer = new MediaPlayer();
			}
		};
		thread.start();

	}

	/**
	 * 设置进入界面时的模式
	 */
	public void setMode(RecordMode mode) {
		// Only stores the mode; onCreateView applies it, so a call after the view exists changes
		// no visibility by itself.
		this.mode = mode;
	}

	@Override
	public void onAttach(Activity activity) {
		// The host must implement RingRecordListener; a failed cast is rethrown with the activity
		// named in the message.
		super.onAttach(activity);

		try {
			ringListener = (RingRecordListener) activity;
		} catch (ClassCastException cce) {
			cce.printStackTrace();
			throw new ClassCastException(activity.toString() + " must implents OnRingRecordListener");
		}
	}

	@Override
	public void onDestroy() {
		// Undoes onCreate: unregisters and releases the recorder, resets the selection, cancels
		// the timer so no more ticks are posted, releases the player and the wave data, and drops
		// pending handler messages so none reach views after destruction.
		super.onDestroy();
		Logger.debug(TAG, "onDestroy");
		if (recorder != null) {
			recorder.removeRecordTimeListener((RecorderEngine.RecordTimeListener) this);
			recorder.removeRecordStateListener((RecorderEngine.RecordStateListener) this);
			recorder.release();
		}

		endFraction = 1;
		startFraction = 0;
		startPos = 0;
		endPos = 0;

		timer.cancel();
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		WavDataProcess.getInstance().release();
		if (uiHandler != null) {
			uiHandler.removeCallbacksAndMessages(null);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Looks up views, wires one click listener to every button, builds the slider, starts the
		// timer and finally applies the current mode; container must be non-null because its width
		// is read here.
		Logger.debug(TAG, "onCreateView");
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.fragment_makering_record, container, false);

		/** UI相关的设置 */
		instructionsText = (TextView) view.findViewById(R.id.txt_instructions);
		/** 录音控制按钮 */
		recControls = view.findViewById(R.id.rec_controls);
		editControls = view.findViewById(R.id.edit_controls);

		ButtonClickListener bcListener = new ButtonClickListener();
		recordButton = (ImageButton) recControls.findViewById(R.id.btn_rec_record);
		recordButton.setOnClickListener(bcListener);

		recPauseButton = (ImageButton) recControls.findViewById(R.id.btn_rec_pause);
		recPauseButton.setOnClickListener(bcListener);

		playButton = (ImageButton) recControls.findViewById(R.id.btn_play);
		playInstText = (TextView) recControls.findViewById(R.id.tv_play_inst);
		playButton.setOnClickListener(bcListener);

		editButton = (ImageButton) recControls.findViewById(R.id.btn_edit);
		editInstText = (TextView) recControls.findViewById(R.id.tv_edit_inst);
		editButton.setOnClickListener(bcListener);
		/** 录音编辑功能按钮 */
		playEditButton = (ImageButton) editControls.findViewById(R.id.btn_play_edit);
		playEditInstText = (TextView) editControls.findViewById(R.id.tv_play_edit_inst);
		playEditButton.setOnClickListener(bcListener);
		adjustBackStartButton = (Button) editControls.findViewById(R.id.ibtn_adjust_back_start);
		adjustBackStartButton.setOnClickListener(bcListener);

		adjustForwardStartButton = (Button) editControls.findViewById(R.id.ibtn_adjust_forward_start);
		adjustForwardStartButton.setOnClickListener(bcListener);

		adjustBackEndButton = (Button) editControls.findViewById(R.id.ibtn_adjust_back_end);
		adjustBackEndButton.setOnClickListener(bcListener);

		adjustForwardEndButton = (Button) editControls.findViewById(R.id.ibtn_adjust_forward_end);
		adjustForwardEndButton.setOnClickListener(bcListener);

		setEndButton = (Button) editControls.findViewById(R.id.ibtn_set_end);
		setEndButton.setOnClickListener(bcListener);

		setStartButton = (Button) editControls.findViewById(R.id.ibtn_set_start);
		setStartButton.setOnClickListener(bcListener);


		/** 底部按钮控制 */
		bottomControls = view.findViewById(R.id.bottom_control);
		leftButton = (Button) bottomControls.findViewById(R.id.btn_left);
		leftButton.setOnClickListener(bcListener);

		rightButton = (Button) bottomControls.findViewById(R.id.btn_right);
		rightButton.setOnClickListener(bcListener);

		/** 录音计时器 */
		recordTimer = (Chronometer) view.findViewById(R.id.chronometer);
		recordTimer.setVisibility(View.INVISIBLE);

		/** 波形图控件 */
		waveform = (WaveformView) view.findViewById(R.id.gauge_holder);
		waveform.setVisibility(View.INVISIBLE);
		tipsText = (TextView) view.findViewById(R.id.tv_rec_bubble_tips);

		// 滑动选择控件设置
		rangeSeekBar = new RangeSeekBar<Integer>(0, container.getWidth(), getActivity());
		seekBarWidth = container.getWidth();

		// endPos of 0 means no end yet, as after onDestroy, so it starts at the full width.
		if (endPos == 0) {
			endPos = seekBarWidth;
		}
		minPixel = 0;
		maxPixel = container.getWidth();

		rangeSeekBar.setOnRangeSeekBarChangeListener(new MakeRingRecordFragment.RangeChangeListener());
		rangeSeekBar.setNotifyWhileDragging(true);
		rangeSeekBarHolder = (ViewGroup) view.findViewById(R.id.range_seek_bar);
		rangeSeekBarHolder.addView(rangeSeekBar);

		// Ticks every 500 ms starting at once; the task only posts REQ_TIMER_TICK so all view work
		// stays in UiHandler.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				uiHandler.sendEmptyMessage(REQ_TIMER_TICK);
			}
		}, 0, 500);

		waveform.setListener(this);
		waveform.setWavDataProcess(WavDataProcess.getInstance());
		applyMode(mode);

		return view;
	}

	@Override
	public void onStart() {
		Logger.debug(TAG, "onStart");
		super.onStart();
	}

	@Override
	public void onStop() {
		Logger.debug(TAG, "onStop");
		super.onStop();
	}

	@Override
	public void onDestroyView() {
		Logger.debug(TAG, "onDestroyView");
		super.onDestroyView();
	}

	/**
	 * 根据模式切换界面上各控件的显示
	 */
	private void applyMode(RecordMode mode) {
		// Stores the mode and then sets visibility case by case; each case touches only the views
		// it names, so others keep whatever an earlier mode left, e.g. edit leaves the play
		// buttons and the timer as they were while song_edit makes the timer visible.
		this.mode = mode;
		switch (mode) {
		case record:
			/**
			 * 录音模式 <br>
			 * 显示录音按钮和提示，隐藏编辑控件和波形图<br>
			 * */
			recControls.setVisibility(View.VISIBLE);
			editControls.setVisibility(View.INVISIBLE);

			playButton.setVisibility(View.INVISIBLE);
			playInstText.setVisibility(View.INVISIBLE);
			playEditInstText.setVisibility(View.INVISIBLE);
			editInstText.setVisibility(View.INVISIBLE);
			editButton.setVisibility(View.INVISIBLE);
			rangeSeekBarHolder.setVisibility(View.INVISIBLE);
			instructionsText.setVisibility(View.VISIBLE);
			bottomControls.setVisibility(View.INVISIBLE);
			tipsText.setVisibility(View.VISIBLE);
			waveform.setVisibility(View.INVISIBLE);

			ringListener.setStatusTitle(getResources().getString(R.string.record));
			break;
		case recording:
			/**
			 * 正在录音模式<br>
			 * 1,录音控件显示录音的一些按钮<br>
			 * 2,波形图显示录音进度<br>
			 */
			recControls.setVisibility(View.VISIBLE);
			editControls.setVisibility(View.INVISIBLE);

			playButton.setVisibility(View.INVISIBLE);
			playInstText.setVisibility(View.INVISIBLE);
			playEditInstText.setVisibility(View.INVISIBLE);
			editInstText.setVisibility(View.INVISIBLE);
			editButton.setVisibility(View.INVISIBLE);
			rangeSeekBarHolder.setVisibility(View.INVISIBLE);
			instructionsText.setVisibility(View.INVISIBLE);
			bottomControls.setVisibility(View.INVISIBLE);
			tipsText.setVisibility(View.INVISIBLE);
			waveform.setVisibility(View.VISIBLE);
			waveform.setDrawState(WaveformView.DrawState.recording);

			ringListener.setStatusTitle(getResources().getString(R.string.recording));
			break;
		case rec_pause:
			/**
			 * 录音暂停模式<br>
			 * */
			recControls.setVisibility(View.VISIBLE);
			editControls.setVisibility(View.INVISIBLE);
			instructionsText.setVisibility(View.INVISIBLE);
			bottomControls.setVisibility(View.VISIBLE);
			playButton.setVisibility(View.VISIBLE);
			playInstText.setVisibility(View.VISIBLE);
			playEditInstText.setVisibility(View.VISIBLE);
			editButton.setVisibility(View.VISIBLE);
			editInstText.setVisibility(View.VISIBLE);
			rangeSeekBarHolder.setVisibility(View.INVISIBLE);
			tipsText.setVisibility(View.INVISIBLE);
			waveform.setVisibility(View.VISIBLE);
			waveform.setDrawState(WaveformView.DrawState.rec_pause);

			leftButton.setText(R.string.delete);
			rightButton.setText("下一步");

			ringListener.setStatusTitle(getResources().getString(R.string.pause));
			break;
		case edit:
			/**
			 * 编辑模式<br>
			 * */
			editControls.setVisibility(View.VISIBLE);
			recControls.setVisibility(View.INVISIBLE);
			bottomControls.setVisibility(View.VISIBLE);
			rangeSeekBarHolder.setVisibility(View.VISIBLE);
			instructionsText.setVisibility(View.INVISIBLE);
			tipsText.setVisibility(View.INVISIBLE);
			waveform.setVisibility(View.VISIBLE);
			waveform.setDrawState(WaveformView.DrawState.edit_pause);
			leftButton.setText(R.string.restore);
			rightButton.setText("下一步");

			ringListener.setStatusTitle(getResources().getString(R.string.edit));
			break;
		case song_edit:
		/* 歌曲编辑模式 */
			editControls.setVisibility(View.VISIBLE);
			recControls.setVisibility(View.INVISIBLE);
			bottomControls.setVisibility(View.VISIBLE);
			rangeSeekBarHolder.setVisibility(View.VISIBLE);
			instructionsText.setVisibility(View.INVISIBLE);
			tipsText.setVisibility(View.INVISIBLE);
			recordTimer.setVisibility(View.VISIBLE);
			waveform.setVisibility(View.VISIBLE);
			waveform.setDrawState(WaveformView.DrawState.edit_pause);
			leftButton.setText(R.string.back);
			rightButton.setText("下一步");

			ringListener.setStatusTitle(getResources().getString(R.string.edit));
			break;
		default:
			break;
		}
	}

	/**
	 * 把滑块选中范围的结束位置设置为 endFraction
	 */
	private void applyEndPosition(boolean stopIfPlaying) {
		// The slider takes the normalized fraction and the pixel end is read back from it, so
		// endPos matches the slider; false lets a caller keep the preview running.
		if (isPlaying && stopIfPlaying) {
			stopPlayback();
		}
		rangeSeekBar.setNormalizedMaxValue(endFraction);
		WavDataProcess.getInstance().setEndRate(endFraction);
		endPos = rangeSeekBar.getSelectedMaxValue().intValue();
		waveform.setEndPos(endPos);
		updateAdjustButtons();
	}

	/**
	 * 把滑块选中范围的开始位置设置为 startFraction
	 */
	private void applyStartPosition(boolean stopIfPlaying) {
		// Mirror of applyEndPosition for the start thumb.
		if (isPlaying && stopIfPlaying) {
			stopPlayback();
		}
		rangeSeekBar.setNormalizedMinValue(startFraction);
		WavDataProcess.getInstance().setBeginRate(startFraction);
		startPos = rangeSeekBar.getSelectedMinValue().intValue();
		waveform.setStartPos(startPos);
		updateAdjustButtons();
	}

	/**
	 * 重置滑块的范围到初始的0~1
	 */
	public void resetRange() {
		// Resets only the fields and the timer text; the slider and waveform are not moved here,
		// and endPos becomes the slider's full pixel range.
		endFraction = 1;
		startFraction = 0;
		startPos = 0;
		endPos = rangeSeekBar.getAbsoluteMaxValue().intValue();
		recordTimer.setDuration(0);
	}

	/**
	 * 是否已经离开初始的录音模式
	 */
	public boolean isNotRecordMode() {
		// True in every mode except record, including nothing.
		return (mode != RecordMode.record);
	}

	public boolean doBackPressed() {
		// Returns true only in edit mode, after restoring the paused-recording layout and the full
		// selection, so the caller treats back as handled; song_edit stops playback but still
		// returns false, and other modes do nothing.
		boolean ret = false;
		Logger.info("makering", "doBackPressed in " + mode.toString());
		switch (mode) {
		case rec_pause:
			break;
		case edit:
			enterRecordPause();
			endFraction = 1;
			startFraction = 0;
			startPos = 0;
			endPos = waveform.getWidth();
			applyEndPosition(true);
			applyStartPosition(true);
			ret = true;
			break;
		case song_edit:
			stopPlayback();
			break;

		case record:
			break;
		case recording:
			break;
		case nothing:
			break;
		default:
			break;
		}
		return ret;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * 退出编辑，回到录音暂停界面
	 */
	private void enterRecordPause() {
		// Shows the same layout as applyMode(rec_pause) except that the play and edit buttons keep
		// their current visibility; the mode is assigned directly.
		editControls.setVisibility(View.INVISIBLE);
		recControls.setVisibility(View.VISIBLE);

		instructionsText.setVisibility(View.INVISIBLE);

		bottomControls.setVisibility(View.VISIBLE);
		rangeSeekBarHolder.setVisibility(View.INVISIBLE);
		tipsText.setVisibility(View.INVISIBLE);
		waveform.setVisibility(View.VISIBLE);
		waveform.setDrawState(WaveformView.DrawState.rec_pause);
		updatePlaybackPosition();

		leftButton.setText(R.string.delete);
		rightButton.setText("下一步");
		mode = RecordMode.rec_pause;

		ringListener.setStatusTitle(getResources().getString(R.string.pause));
	}

	@Override
	public void onRecordStateChanged(RecorderEngine recorder, RecorderEngine.RecordState state) {
		// The state argument is only logged; UiHandler asks the recorder for its state when the
		// message is handled.
		Logger.debug(TAG, "record state changed:" + state);

		Message msg = new Message();
		msg.what = REQ_RECORD_STATE;
		msg.obj = recorder;

		uiHandler.sendMessage(msg);
	}

	@Override
	public void onRecordTimeUpdate(RecorderEngine recorder, long msec) {
		// msec > timeLimit - 1 is msec ≥ timeLimit, so a 30000 limit posts REQ_TIME_LIMIT at
		// 30000; -1 means no limit.
		Logger.debug(TAG, "timelimit:" + timeLimit + "record duration:" + msec);

		if (timeLimit != -1 && msec > timeLimit - 1) {
			uiHandler.sendMessage(uiHandler.obtainMessage(REQ_TIME_LIMIT));
		}
	}

	@Override
	public void onPlayerIdle(AudioPlayer player) {

	}

	@Override
	public void onPlayerStateChanged(AudioPlayer player) {
		// Posts REQ_PLAYER_STATE, whose handler case does nothing.
		Message msg = new Message();
		msg.what = REQ_PLAYER_STATE;
		msg.obj = player;

		uiHandler.sendMessage(msg);
	}

	@Override
	public boolean onPlayerError(AudioPlayer player, int what, int extra) {
		// Shows the error on the handler thread and returns false.
		uiHandler.sendEmptyMessage(REQ_PLAYER_ERROR);
		return false;
	}

	/** 波形图的触摸回调，点击波形图时跳转播放位置或开始、停止播放 */
	@Override
	public void onStartTouch(float x) {
		// Remembers where and when the touch began so onEndTouch can tell a tap from a drag.
		touchX = x;
		touchTime = System.currentTimeMillis();
	}

	@Override
	public void onMoveTouch(float x) {

	}

	@Override
	public void onEndTouch() {
		// Touches shorter than 300 ms count as taps. While playing, x maps to a whole-file time,
		// e.g. x 270 of width 1080 on 40000 ms gives 10000 ms; inside playStartMs..playEndMs the
		// player seeks to that time minus playOffset, outside it playback stops. When not playing,
		// playback starts at the tapped pixel.
		if (System.currentTimeMillis() - touchTime < 300) {
			if (isPlaying) {
				// Are we clicking to jump somewhere
				int time = (int) ((touchX / waveform.getWidth()) * WavDataProcess.getInstance().getDurationMs());
				if ((time >= playStartMs) && (time < playEndMs)) {
					mediaPlayer.seekTo((time - playOffset));
				} else {
					stopPlayback();
				}
			} else {
				startPlayback((int)touchX);
			}
		}
	}

	@Override
	public void onDrawFinished() {
		// Redrawing after each finished draw keeps the cursor moving while recording or playing.
		if (isRecording || isPlaying)
			updatePlaybackPosition();
	}

	/**
	 * Toggles: a call while playing only stops. The end depends on the tapped pixel: width 1000,
	 * 20000 ms, selection 200..800; start 100 plays 2000..4000 ms, 900 plays 18000..20000, 500
	 * plays 10000..16000.
	 */
	private synchronized void startPlayback(int startPixels) {

		if (isPlaying) {
			stopPlayback();
			return;
		}
		isPreListen = false;

		if (mediaPlayer == null) {
			// not initialized yet
			return;
		}

		try {
			int seconds = WavDataProcess.getInstance().getDurationMs();
			playStartMs = (int) (seconds * ((float)startPixels / waveform.getWidth()));
			if (startPixels < startPos) {
				playEndMs = (int) (seconds * ((float)startPos / waveform.getWidth()));
			} else if (startPixels > endPos) {
				playEndMs = seconds;
			} else {
				playEndMs = (int) (seconds * ((float)endPos / waveform.getWidth()));
			}

			playOffset = 0;

			int startFrame = WavDataProcess.getInstance().timeToFrame(playStartMs);
			int endFrame = WavDataProcess.getInstance().timeToFrame(playEndMs);

			File file = new File(WavDataProcess.getInstance().getCurrentPath());
			// The subset path needs a passed seek test and non-negative frame values, which are
			// used as the offset and length given to setDataSource; if it throws, the whole file
			// is loaded instead and playOffset stays 0.
			boolean canSeek = (seekSupported && (startFrame >= 0) && (endFrame >= 0));
			if (canSeek) {
				try {
					mediaPlayer.reset();
					mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
					FileInputStream subsetInputStream = new FileInputStream(file.getAbsolutePath());
					try {
						mediaPlayer.setDataSource(subsetInputStream.getFD(), startFrame, endFrame - startFrame);
					} finally {
						subsetInputStream.close();
					}
					mediaPlayer.prepare();
					playOffset = playStartMs;
				} catch (Exception e) {
					System.out.println("Exception trying to play file subset");
					mediaPlayer.reset();
					mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
					mediaPlayer.setDataSource(file.getAbsolutePath());
					mediaPlayer.prepare();
					playOffset = 0;
				}
			} else {
				mediaPlayer.reset();
				mediaPlayer.setDataSource(WavDataProcess.getInstance().getCurrentPath());
				mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				mediaPlayer.prepare();
			}

			// Completion of the source stops playback the same way as the pause button does.
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public synchronized void onCompletion(MediaPlayer player) {
					stopPlayback();
				}
			});
			isPlaying = true;

			playInstText.setText(R.string.pause);
			playEditInstText.setText(R.string.pause);

			// A whole-file source starts at position 0, so it must be seeked to playStartMs; a
			// subset source already begins there.
			if (playOffset == 0) {
				mediaPlayer.seekTo(playStartMs);
			}
			mediaPlayer.start();
			updatePlaybackPosition();
			updatePlayButtonImages();
		} catch (Exception e) {
			AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
					.setMessage(R.string.play_error).setTitle(R.string.hint)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setNegativeButton(R.string.cancel, null)
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					}).show();
		}
	}

	private synchronized void stopPlayback() {
		// Pause rather than stop keeps getCurrentPosition readable for the set-end button, and
		// isPreListen lets set-start still use that position.
		if (mediaPlayer != null && mediaPlayer.isPlaying())
			mediaPlayer.pause();

		waveform.setPlayback(-1);
		isPlaying = false;
		isPreListen = true;
		playInstText.setText(R.string.pre_listen);
		playEditInstText.setText(R.string.pre_listen);
		updatePlayButtonImages();
	}

	private void updatePlayButtonImages() {
		if (isPlaying) {
			playButton.setImageResource(R.drawable.btn_rec_play_pause_states);
			playEditButton.setImageResource(R.drawable.btn_rec_play_pause_states);
		} else {
			playButton.setImageResource(R.drawable.btn_rec_play_states);
			playEditButton.setImageResource(R.drawable.btn_rec_play_states);
		}
	}

	private void updatePlaybackPosition() {
		if (isPlaying) {
			// Converts the whole-file position to a waveform pixel, e.g. 5000 of 20000 ms on width
			// 1000 gives 250, and stops once playEndMs is reached; the waveform is invalidated in
			// every case.
			int pos = mediaPlayer.getCurrentPosition() + playOffset;

			int pixels = (int) ((pos / (float)WavDataProcess.getInstance().getDurationMs()) * waveform.getWidth());
			waveform.setPlayback(pixels);

			if (pos >= playEndMs) {
				stopPlayback();
			}
		}
		waveform.invalidate();
	}

	public void drawPauseAnimation() {
		// With data length above 11025, step counts blocks beyond that value and i falls from step
		// by max(step/5, 1), the compound subtraction truncating to int: step 23 gives 23, 18, 13,
		// 8, 3, and at 3 a zero point is added before breaking. Otherwise six points run from the
		// data's share of the width out to the full width. The state ends as rec_pause.
		Logger.verbose(TAG, "pauseAnimationDraw in");
		waveform.setDrawState(WaveformView.DrawState.animation);
		long time = WavDataProcess.getInstance().getDataLength();
		if (time > 11025) {
			int step = ((int)time - 11025) / WavDataProcess.getInstance().getBlockBufferSize();
			for (int i = step; i >= 0; i -= Math.max(step / 5f, 1)) {
				waveform.addAnimationPoint(waveform.getWidth(), i);

				if (i < step / 5f && i > 0) {
					waveform.addAnimationPoint(waveform.getWidth(), 0);
					updatePlaybackPosition();
					break;
				}
				updatePlaybackPosition();
			}
		} else {
			float threshold = waveform.getWidth() * ((float) time / 11025);
			float extra_width = (waveform.getWidth() - threshold) / 5f;
			for (int i = 0; i <= 5; i++) {
				waveform.addAnimationPoint(threshold + i * (extra_width), 0);
				updatePlaybackPosition();
			}
		}
		waveform.setDrawState(WaveformView.DrawState.rec_pause);
		Logger.verbose(TAG, "pauseAnimationDraw out");
	}

	public void drawRecordAnimation() {
		// Reverse of drawPauseAnimation: below 11025 five points step back from the full width
		// toward the data's share of the width; otherwise i climbs from 0 to step by max(step/5,
		// 1). The state ends as recording.
		Logger.verbose(TAG, "recordAnimationDraw in");
		waveform.setDrawState(WaveformView.DrawState.animation);
		long time = WavDataProcess.getInstance().getDataLength();
		if (time < 11025) {
			float threshold = (time / (float) 11025) * waveform.getWidth();
			int width = waveform.getWidth();
			float extra_width = (waveform.getWidth() - threshold) / 5f;
			for (int i = 0; i < 5; i++) {
				waveform.addAnimationPoint(width - i * (extra_width), 0);
				updatePlaybackPosition();
			}
		} else {
			int step = (int) ((time - 11025) / WavDataProcess.getInstance().getBlockBufferSize());
			for (int i = 0; i <= step; i += Math.max(step / 5f, 1)) {
				waveform.addAnimationPoint(waveform.getWidth(), i);
				updatePlaybackPosition();
			}
		}
		waveform.setDrawState(WaveformView.DrawState.recording);
		Logger.verbose(TAG, "recordAnimationDraw out");
	}
}
