package com.soldaren.util.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.soldaren.base.log.AppLogger;
import com.soldaren.ringtone.R;
import com.soldaren.util.WavDataProcess;

import java.util.ArrayDeque;

/**
 * The ring maker's waveform: the last second while recording, the whole recording when paused,
 * and the decoded song with its selection when editing, plus a cursor at the playing point. The
 * older com.soldaren.ringtone.util.widget.WaveformView drew the same from the older data source;
 * this one reads com.soldaren.util.WavDataProcess.
 */
public class WaveformView extends View {
    private static final String TAG = "WaveformView";
    /** Samples in a second of recording: the recording view shows the last second. */
    private static final int SAMPLE_RATE = 11025;
    private static final int ANIMATION_FRAME_MS = 30;

    /**
     * Told of touches and draws: a press (x), a move (x), the lift of a touch (a tap when quick),
     * and the end of each draw (the host moves the play cursor there, which draws again).
     */
    public interface WaveformListener {
        void onTouchDown(float x);

        void onTouchMove(float x);

        void onWaveformTap();

        void onWaveformRelease();
    }

    /** What the view shows; the edit states colour the selection. */
    public enum WaveformDrawState {
        recording,
        rec_pause,
        listen_play,
        listen_pause,
        edit_pause,
        edit_play,
        animation
    }

    private WaveformListener listener;
    private WavDataProcess dataProcess;
    private WaveformDrawState drawState = WaveformDrawState.recording;
    /** Frames of a zoom between the last-second and the whole view: {draw width, first block}. */
    private final ArrayDeque<float[]> animationFrames = new ArrayDeque<>();

    private short[] samples;
    private int lastLength;
    private int lastDataBegin;
    private int dataBegin;

    private int selStart;
    private int selEnd;
    private int cursorPos = -1;

    private Paint bgPaint;
    private Paint selBgPaint;
    private Paint editBgPaint;
    private Paint linePaint;
    private Paint unselectedLinePaint;
    private Paint cursorPaint;

    public WaveformView(Context context) {
        super(context);
        initPaints();
    }

    public WaveformView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    private void initPaints() {
        bgPaint = paint(R.color.waveform_bkg);
        selBgPaint = paint(R.color.waveform_bkg_edit_sel);
        editBgPaint = paint(R.color.waveform_bkg_edit);
        linePaint = paint(R.color.waveform_line);
        unselectedLinePaint = paint(R.color.waveform_line_unselect);
        unselectedLinePaint.setAntiAlias(true);
        cursorPaint = paint(R.color.waveform_cur_pos);
        cursorPaint.setStrokeWidth(2);
    }

    private Paint paint(int colorRes) {
        Paint paint = new Paint();
        paint.setColor(getResources().getColor(colorRes));
        return paint;
    }

    public void setListener(WaveformListener listener) {
        this.listener = listener;
    }

    public void setWavDataProcess(WavDataProcess dataProcess) {
        this.dataProcess = dataProcess;
    }

    public void setDrawState(WaveformDrawState state) {
        AppLogger.debug(TAG, "set draw state:" + state);
        drawState = state;
    }

    /** The selection's left end, in pixels. */
    public void setStartPos(int x) {
        selStart = x;
        invalidate();
    }

    /** The selection's right end, in pixels. */
    public void setEndPos(int x) {
        selEnd = x;
        invalidate();
    }

    /** The play cursor, in pixels; -1 hides it. */
    public void setPlayback(int x) {
        cursorPos = x;
    }

    /**
     * Queues a frame of the zoom between the recording view and the whole-recording view: the
     * trace spans drawWidth pixels and starts at block dataBegin. The frames are drawn one after
     * another, whatever the draw state.
     */
    public void addAnimationPoint(float drawWidth, float dataBegin) {
        synchronized (animationFrames) {
            animationFrames.add(new float[] {drawWidth, dataBegin});
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (selEnd == 0) {
            selEnd = getWidth();
        }
        if (dataProcess == null) {
            canvas.drawPaint(bgPaint);
            return;
        }
        float[] frame;
        synchronized (animationFrames) {
            frame = animationFrames.poll();
        }
        if (frame != null) {
            dataBegin = (int) frame[1];
            drawSamplesScaled(canvas, frame[0], dataProcess.getDrawData(dataBegin, 0, getWidth()));
            postInvalidateDelayed(ANIMATION_FRAME_MS);
        } else if (dataProcess.getSourceMode() == 0) {
            if (drawState == WaveformDrawState.recording) {
                drawRecording(canvas);
            } else {
                int length = (int) dataProcess.getDataLength();
                if (samples == null || lastLength != length || lastDataBegin != dataBegin) {
                    samples = dataProcess.getDrawData(dataBegin, 0, getWidth());
                }
                lastLength = length;
                lastDataBegin = dataBegin;
                drawSamplesCentered(canvas, samples);
            }
        } else if (drawState == WaveformDrawState.edit_pause || drawState == WaveformDrawState.edit_play) {
            int length = (int) dataProcess.getDataLength();
            if (samples == null || lastLength != length) {
                samples = dataProcess.getDrawData(0, 0, getWidth());
            }
            lastLength = length;
            drawSamplesCentered(canvas, samples);
        } else {
            drawBackground(canvas);
        }
        if (listener != null) {
            listener.onWaveformRelease();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While recording, touches are left to others.
        if (drawState == WaveformDrawState.recording) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (listener != null) {
                    listener.onTouchDown(event.getX());
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (listener != null) {
                    listener.onTouchMove(event.getX());
                }
                break;
            case MotionEvent.ACTION_UP:
                if (listener != null) {
                    listener.onWaveformTap();
                }
                break;
            default:
                break;
        }
        return true;
    }

    /** The last second of the recording, or the part recorded so far across its share of the width. */
    private void drawRecording(Canvas canvas) {
        long length = dataProcess.getDataLength();
        if (length <= SAMPLE_RATE) {
            float share = length / (float) SAMPLE_RATE;
            drawSamplesScaled(canvas, share * getWidth(), dataProcess.getDrawData(0, 0, SAMPLE_RATE));
        } else {
            int blockSize = Math.max(1, dataProcess.getBlockBufferSize());
            int offset = (int) ((length - SAMPLE_RATE) / blockSize);
            drawSamplesScaled(canvas, getWidth(), dataProcess.getDrawData(offset, 0, SAMPLE_RATE));
        }
    }

    /** A line through the samples, spread evenly over width pixels. */
    private void drawSamplesScaled(Canvas canvas, float width, short[] data) {
        drawBackground(canvas);
        if (data == null || data.length == 0) {
            drawCursor(canvas);
            return;
        }
        float dw = width / data.length;
        float lastX = 0;
        float lastY = getHeight() / 2f;
        for (int i = 0; i < data.length; i++) {
            float x = dw * i;
            float y = scaleSample(data[i]) + getHeight() / 2f;
            canvas.drawLine(lastX, lastY, x, y, isEditing() && (x < selStart || x > selEnd)
                    ? unselectedLinePaint : linePaint);
            lastX = x;
            lastY = y;
        }
        drawCursor(canvas);
    }

    /** One vertical bar per pixel, symmetric about the centre line. */
    private void drawSamplesCentered(Canvas canvas, short[] data) {
        drawBackground(canvas);
        if (data != null) {
            float centerY = getHeight() / 2f;
            for (int i = 0; i < data.length; i++) {
                float dy = Math.abs(scaleSample(data[i]));
                canvas.drawLine(i, centerY - dy, i, centerY + dy,
                        isEditing() && (i < selStart || i > selEnd) ? unselectedLinePaint : linePaint);
            }
        }
        drawCursor(canvas);
    }

    private boolean isEditing() {
        return drawState == WaveformDrawState.edit_pause || drawState == WaveformDrawState.edit_play;
    }

    /** A full-scale sample reaches half the height. */
    private float scaleSample(short sample) {
        return sample * (getHeight() / 65536f);
    }

    private void drawBackground(Canvas canvas) {
        if (isEditing()) {
            canvas.save();
            canvas.clipRect(0, 0, selStart, getHeight());
            canvas.drawPaint(editBgPaint);
            canvas.restore();
            canvas.save();
            canvas.clipRect(selEnd, 0, getWidth(), getHeight());
            canvas.drawPaint(editBgPaint);
            canvas.restore();
            canvas.save();
            canvas.clipRect(selStart, 0, selEnd, getHeight());
            canvas.drawPaint(selBgPaint);
            canvas.restore();
        } else {
            canvas.drawPaint(bgPaint);
        }
    }

    private void drawCursor(Canvas canvas) {
        if (cursorPos != -1) {
            canvas.drawLine(cursorPos, 0, cursorPos, getHeight(), cursorPaint);
        }
    }
}
