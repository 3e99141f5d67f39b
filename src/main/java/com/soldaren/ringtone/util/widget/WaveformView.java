/*
 * Paints an audio waveform from a WavDataProcess and forwards touches to a WaveformListener. While
 * recording, the newest second of data is drawn as a polyline across the width. Otherwise, source
 * mode 0 draws one bar per pixel column starting at dataBegin, and other source modes draw bars
 * from offset 0 in the two edit states only. Edit states shade the selection, given in pixel
 * columns, and dim lines outside it. Fetched samples are cached while data length and dataBegin
 * are unchanged. None of the setters redraws the view.
 */
package com.soldaren.ringtone.util.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.soldaren.ringtone.R;
import com.soldaren.ringtone.kernel.Logger;
import com.soldaren.util.WavDataProcess;

public class WaveformView extends View {
	public interface WaveformListener {

		public void onDrawFinished();

		public void onStartTouch(float x);

		public void onMoveTouch(float x);

		public void onEndTouch();
	}

	// 显示波形图的绘图状态，编辑状态下波形图颜色不一样
	public static enum DrawState {
		// 录音中
		recording,
		// 录音暂停
		rec_pause,
		// 试听播放
		listen_play,
		// 试听暂停
		listen_pause,
		// 编辑暂停
		edit_pause,
		// 编辑播放
		edit_play,
		// 动画
		animation
	}

	private WaveformListener listener;
	// 绘图数据
	private WavDataProcess dataProcess;
	// 保存上一次绘制的数据
	private short samples[];

	// 显示波形图的绘图状态
	private DrawState drawState;
	// 波形图背景画笔
	private Paint bgPaint;
	private Paint selBgPaint;
	private Paint editBgPaint;
	// 波形图线颜色的画笔
	private Paint linePaint;
	private Paint unselectedLinePaint;
	// 波形图白色线画笔
	private Paint whitePaint;
	// 已播放部分的画笔
	private Paint playedPaint;
	// 在录音编辑状态的时候表示当前点的画笔
	private Paint cursorPaint;

	// 表示开始结束选区的x坐标值
	private int selStart;
	private int selEnd;
	// 表示当前点坐标
	private int cursorPos;
	
	/**
	 * Offset passed to getDrawData in the source-mode-0 path; it is set by addAnimationPoint and
	 * is part of the cache key.
	 */
	private int dataBegin;
	private float drawWidth;
	
	float lastX = 0, lastY = 0;
	private static final String TAG = "WavformView";
	private static final int SAMPLE_RATE = 11025;

	private int lastPosition;//上次绘制时的数据总长度
	private int lastDataBegin;//上次绘制时的起始位置
	
	public static class MathUtils {
		public static double logBase(double value, double base) {
			// Change of base: logBase(8, 2) is 3.
			return Math.log(value) / Math.log(base);
		}
	}

	public DrawState getDrawState() {
		return drawState;
	}

	public void setWavDataProcess(WavDataProcess dataProcess) {
		this.dataProcess = dataProcess;
	}

	public void setListener(WaveformListener listener) {
		this.listener = listener;
	}

	/**
	 * This constructor leaves drawState and every Paint unset; only the two-argument constructor
	 * creates them.
	 */
	public WaveformView(Context context) {
		super(context);
		this.samples = null;
		lastDataBegin = 0;
		lastPosition = 0;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// A selEnd of 0 is taken as unset and widened to the full width, so a selection ending at
		// column 0 cannot be kept.
		if (selEnd == 0) {
			selEnd = getWidth();
		}
		// A null dataProcess, or any source mode other than 0, takes the else branch.
		if (dataProcess != null && dataProcess.getSourceMode() == 0) {
			if (drawState == DrawState.recording) {// 录音时绘图
				drawPlayback(canvas);
			} else {
				// The cached samples are reused only when neither the total data length nor
				// dataBegin has changed since the previous draw; otherwise a width-long block is
				// fetched from the shared WavDataProcess instance rather than the dataProcess
				// field.
				if (samples != null && lastPosition == (int)dataProcess.getDataLength() && lastDataBegin == dataBegin) {
					drawSamplesCentered(canvas, getWidth(), samples);
				} else {
					samples = WavDataProcess.getInstance().getDrawData(dataBegin, 0, getWidth());
					drawSamplesCentered(canvas, getWidth(), samples);
				}
				lastPosition = (int)dataProcess.getDataLength();
				lastDataBegin = dataBegin;
			}
		} else {
			if (drawState == DrawState.edit_pause || drawState == DrawState.edit_play) {// 编辑状态绘图
				// Edit-mode data is fetched from offset 0, though dataBegin still takes part in
				// the cache check.
				if (samples != null && lastPosition == (int)dataProcess.getDataLength() && lastDataBegin == dataBegin) {
					Logger.info(TAG, "onDraw, use old data");
					drawSamplesMirrored(canvas, getWidth(), samples);
				} else {
					samples = WavDataProcess.getInstance().getDrawData(0, 0, getWidth());
					Logger.info(TAG, "onDraw, use new data");
					drawSamplesMirrored(canvas, getWidth(), samples);
				}
				lastPosition = (int)dataProcess.getDataLength();
				lastDataBegin = dataBegin;
			}
		}
		// Called after every onDraw, including draws where only the superclass painted anything.
		if (listener != null) {
			listener.onDrawFinished();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false while recording means the view takes no part in the gesture and receives
		// none of its later events.
		if (drawState == DrawState.recording) {
			return false;
		}

		// ACTION_MASK strips the pointer index bits. Extra-pointer down and up actions, and
		// CANCEL, match no case, so onEndTouch is not called for a cancelled gesture.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			if (listener != null) {
				listener.onStartTouch(event.getX());
			}
		// DOWN falls through, so the listener gets onStartTouch and then onMoveTouch with the same
		// x.
		case MotionEvent.ACTION_MOVE:
			if (listener != null) {
				listener.onMoveTouch(event.getX());
			}
			break;
		case MotionEvent.ACTION_UP:
			if (listener != null) {
				listener.onEndTouch();
			}
			break;
		}
		// Returning true for every non-recording event keeps the rest of the gesture coming to
		// this view.
		return true;
	}

	public WaveformView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 初始默认值recording，录音时状态
		drawState = DrawState.recording;

		// 初始化画笔
		bgPaint = new Paint();
		bgPaint.setColor(getResources().getColor(R.color.waveform_bkg));
		selBgPaint = new Paint();
		selBgPaint.setColor(getResources().getColor(R.color.waveform_bkg_edit_sel));
		editBgPaint = new Paint();
		editBgPaint.setColor(getResources().getColor(R.color.waveform_bkg_edit));
		linePaint = new Paint();
		linePaint.setColor(getResources().getColor(R.color.waveform_line));
		unselectedLinePaint = new Paint();
		unselectedLinePaint.setColor(getResources().getColor(R.color.waveform_line_unselect));
		unselectedLinePaint.setAntiAlias(true);
		cursorPaint = new Paint();
		cursorPaint.setColor(getResources().getColor(R.color.waveform_cur_pos));
		cursorPaint.setStrokeWidth(2);
		playedPaint = new Paint();
		playedPaint.setColor(getResources().getColor(R.color.waveform_played));
		whitePaint = new Paint();
		whitePaint.setColor(Color.WHITE);
	}

	// 设置绘制状态
	public void setDrawState(DrawState state) {
		Logger.info("WavformView", "set draw state:" + state.toString());
		drawState = state;
	}

	public void setStartPos(int selStart) {
		this.selStart = selStart;
	}

	public void setEndPos(int selEnd) {
		this.selEnd = selEnd;
	}

	public void setPlayback(int cursorPos) {
		this.cursorPos = cursorPos;
	}

	/**
	 * 按给定宽度等距绘制折线波形
	 * 
	 * @param canvas
	 *            画布
	 * @param width
	 *            绘制宽度
	 * @param ary
	 *            绘图数据
	 */
	private void drawSamplesScaled(Canvas canvas, float width, short[] ary) {
		try {
			drawBackground(canvas);
			if (ary != null && ary.length != 0) {
				int size = ary.length;
				lastX = 0;
				lastY = getHeight() / 2;
				// dw spaces the points evenly: 250 values over 500 px gives one point every 2 px,
				// with the line starting from the mid-line at x 0.
				float dw = width / size;
				for (int i = 0; i < ary.length; i++) {
					float x = 0 + dw * i;
					// Positive samples land below the mid-line, since screen y grows downward.
					float y = (scaleSample(ary[i]) + getHeight() / 2);
					if (drawState == DrawState.edit_pause || drawState == DrawState.edit_play) {// 编辑状态
						// Here the selection is compared with the pixel x, not with the sample
						// index.
						if (x < selStart || x > selEnd) {
							canvas.drawLine((int) lastX, (int) lastY, (int) x, (int) y, unselectedLinePaint);
						} else {
							canvas.drawLine((int) lastX, (int) lastY, (int) x, (int) y, linePaint);
						}
					} else {
						canvas.drawLine((int) lastX, (int) lastY, (int) x, (int) y, linePaint);
					}
					lastX = x;
					lastY = y;
				}
				drawCursor(canvas);
			} else {
				Logger.error("WavformView", "drawData error, datalist is null");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 每个点一条以中线对称的竖线
	 * 
	 * @param canvas
	 *            画布
	 * @param width
	 *            绘制宽度
	 * @param ary
	 *            绘图数据
	 */
	private void drawSamplesCentered(Canvas canvas, float width, short[] ary) {
		try {
			drawBackground(canvas);
			if (ary != null && ary.length != 0) {
				lastX = 0;
				lastY = getHeight() / 2;
				for (int i = 0; i < ary.length; i++) {
					// The x coordinate is the sample index, so each value takes one pixel column
					// and its bar spans the same distance above and below the mid-line.
					float distancecY = scaleSample(ary[i]);
					if (drawState == DrawState.edit_pause || drawState == DrawState.edit_play) {// 编辑状态
						// Because index equals column, the selection bounds in pixels select
						// samples directly.
						if (i < selStart || i > selEnd) {// 编辑，选区外
							canvas.drawLine(i , getHeight() / 2 - Math.abs(distancecY), i, getHeight() / 2 + Math.abs(distancecY), unselectedLinePaint);
						} else {// 编辑，选区内
							canvas.drawLine(i , getHeight() / 2 - Math.abs(distancecY), i, getHeight() / 2 + Math.abs(distancecY), linePaint);
						}
					} else {
						canvas.drawLine(i , getHeight() / 2 - Math.abs(distancecY), i, getHeight() / 2 + Math.abs(distancecY), linePaint);
					}
				}
				drawCursor(canvas);
			} else {
				Logger.error("WavformView", "drawData error, datalist is null");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 左右复制，即上方和下方一样
	 * @param canvas
	 *            画布
	 * @param width
	 *            绘制宽度
	 * @param ary
	 *            绘图数据
	 */
	private void drawSamplesMirrored(Canvas canvas, float width, short[] ary) {
		try {
			drawBackground(canvas);
			if (ary != null && ary.length != 0) {
				int size = ary.length;
				lastX = 0;
				lastY = getHeight() / 2;
				float centerY = getHeight() / 2;
				// Draws the same mid-line-mirrored bars as drawSamplesCentered, one column per
				// sample, scaling each sample once per endpoint.
				for (int i=0; i < size; i++) {
					if (drawState == DrawState.edit_pause || drawState == DrawState.edit_play) {// 编辑状态
						if (i < selStart || i > selEnd) {
							canvas.drawLine(i, centerY-Math.abs(scaleSample(ary[i])), i, centerY+Math.abs(scaleSample(ary[i])), unselectedLinePaint);
						} else {
							canvas.drawLine(i, centerY-Math.abs(scaleSample(ary[i])), i, centerY+Math.abs(scaleSample(ary[i])), linePaint);
						}
					} else {
						canvas.drawLine(i, centerY-Math.abs(scaleSample(ary[i])), i, centerY+Math.abs(scaleSample(ary[i])), linePaint);
					}
				}
				drawCursor(canvas);
			} else {
				Logger.error("WavformView", "drawData error, datalist is null");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void addAnimationPoint(float drawwidth, int databegin) {
		Logger.debug("WavformView", "drawwidth:" + drawwidth + "   databegin:" + databegin);
		// The width is truncated to a whole number before being stored. A new dataBegin also
		// misses the sample cache at the next onDraw, so fresh data is fetched from that offset.
		this.drawWidth = (int)drawwidth;
		this.dataBegin = databegin;
	}

	public void setSelection(int start, int end) {
		this.selStart = start;
		this.selEnd = end;
	}

	private void drawPlayback(Canvas canvas) {
		try {
			long length = dataProcess.getDataLength();
			// A partial second is drawn over a matching fraction of the width: 5512 values give dw
			// of about 0.5, so the line spans half the view.
			if (length <= SAMPLE_RATE) {// 数据不超过一秒
				float dw = length / (float) SAMPLE_RATE;
				drawSamplesScaled(canvas, dw * getWidth(), dataProcess.getDrawData(0, 0, SAMPLE_RATE));
			} else {// 超过一秒，则取最后一秒数据
				// offset counts in units of getBlockBufferSize(). With 22050 values and a block
				// size of 1024, (22050 - 11025) / 1024 truncates to 10.
				int offset = (int) ((float) (length - SAMPLE_RATE) / dataProcess.getBlockBufferSize());
				drawSamplesScaled(canvas, getWidth(), dataProcess.getDrawData(offset, 0, SAMPLE_RATE));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 将采样值缩放到视图高度
	private float scaleSample(short sample) {
		// A full-scale sample of 32767 gives about half the height: with a 200 px view it reaches
		// about 100 px from the mid-line, so a mirrored bar fills the view.
		float v = (sample) * (getHeight() / 65536f);
		return v;
	}

	private void drawBackground(Canvas canvas) {
		// Each region is clipped, filled and restored in turn, so a fill covers only its own
		// column range, and the selection fill is painted last.
		if (drawState == DrawState.edit_pause || drawState == DrawState.edit_play) {// 编辑状态
			// 选区左半部的背景绘制
			canvas.save();
			canvas.clipRect(0, 0, selStart, getHeight());
			canvas.drawPaint(editBgPaint);
			canvas.restore();
			// 选区右半部的背景绘制
			canvas.save();
			canvas.clipRect(selEnd, 0, getWidth(), getHeight());
			canvas.drawPaint(editBgPaint);
			canvas.restore();
			// 选区中间的绘制
			canvas.save();
			canvas.clipRect(selStart, 0, selEnd, getHeight());
			canvas.drawPaint(selBgPaint);
			canvas.restore();
		} else {
			// 其他状态全屏绘制
			canvas.drawPaint(bgPaint);
		}
	}

	private void drawCursor(Canvas canvas) {
		// A cursorPos of -1 hides the cursor; the field starts at 0, so a line at x 0 is drawn
		// until setPlayback is called.
		if (cursorPos != -1) {
			canvas.drawLine(cursorPos, 0, cursorPos, getHeight(), cursorPaint);
		}
	}
}
