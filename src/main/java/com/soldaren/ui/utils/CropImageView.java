package com.soldaren.ui.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import java.io.ByteArrayOutputStream;

/**
 * The crop screen's image area: a frame with the output's proportions in the middle, the image
 * behind it, and the parts outside the frame dimmed. The image is moved with one finger, zoomed
 * with two or with {@link #setImageZoom}, turned with {@link #setImageRotate}, and always covers
 * the frame. {@link #getCropImage()} gives what is inside the frame at the output size, as JPEG.
 */
public class CropImageView extends View {
    private static final float ZOOM_STEP = 1.2f;
    private static final float MAX_ZOOM = 5f;

    private final Matrix matrix = new Matrix();
    private final RectF frame = new RectF();
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
    private final Paint shadePaint = new Paint();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint hintPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ScaleGestureDetector scaleDetector;

    private Bitmap bitmap;
    private int outputWidth;
    private int outputHeight;
    private String errorHint;
    private boolean matrixReady;
    private float lastX;
    private float lastY;
    private int activePointerId = -1;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        shadePaint.setColor(0x99000000);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.WHITE);
        framePaint.setStrokeWidth(Math.max(1, density));
        hintPaint.setColor(Color.WHITE);
        hintPaint.setTextAlign(Paint.Align.CENTER);
        hintPaint.setTextSize(16 * context.getResources().getDisplayMetrics().scaledDensity);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
    }

    /**
     * The size of the cropped picture (its proportions shape the frame) and of the bitmap that
     * will be shown.
     */
    public void initCropParams(int outputWidth, int outputHeight, int bitmapWidth, int bitmapHeight) {
        this.outputWidth = Math.max(1, outputWidth);
        this.outputHeight = Math.max(1, outputHeight);
        matrixReady = false;
        requestLayout();
        invalidate();
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        matrixReady = false;
        invalidate();
    }

    /** Text shown in place of an image that could not be loaded. */
    public void setErrorHint(String hint) {
        errorHint = hint;
        invalidate();
    }

    /** Turns the image a quarter turn, to the left or to the right, about the frame's centre. */
    public void setImageRotate(boolean left) {
        if (!prepare()) {
            return;
        }
        matrix.postRotate(left ? -90 : 90, frame.centerX(), frame.centerY());
        fitToFrame();
        invalidate();
    }

    /** Zooms the image one step out (smaller) or in, about the frame's centre. */
    public void setImageZoom(boolean smaller) {
        if (!prepare()) {
            return;
        }
        zoomBy(smaller ? 1 / ZOOM_STEP : ZOOM_STEP, frame.centerX(), frame.centerY());
    }

    /**
     * The part of the image inside the frame, scaled to the output size, as JPEG bytes; null
     * when there is no image.
     */
    public byte[] getCropImage() {
        Bitmap source = bitmap;
        if (source == null || source.isRecycled() || !prepare()) {
            return null;
        }
        Matrix toOutput = new Matrix(matrix);
        toOutput.postTranslate(-frame.left, -frame.top);
        toOutput.postScale(outputWidth / frame.width(), outputHeight / frame.height());
        Bitmap out = Bitmap.createBitmap(outputWidth, outputHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        canvas.drawColor(Color.BLACK);
        canvas.drawBitmap(source, toOutput, bitmapPaint);
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        out.compress(Bitmap.CompressFormat.JPEG, 90, stream);
        out.recycle();
        return stream.toByteArray();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        matrixReady = false;
    }

    /** Lays out the frame and fits the image when the size or the image changed. */
    private boolean prepare() {
        if (getWidth() <= 0 || getHeight() <= 0) {
            return false;
        }
        if (!matrixReady) {
            float margin = 16 * getResources().getDisplayMetrics().density;
            float availableWidth = getWidth() - 2 * margin;
            float availableHeight = getHeight() - 2 * margin;
            float ratio = outputWidth > 0 && outputHeight > 0 ? (float) outputWidth / outputHeight : 1f;
            float frameWidth = availableWidth;
            float frameHeight = frameWidth / ratio;
            if (frameHeight > availableHeight) {
                frameHeight = availableHeight;
                frameWidth = frameHeight * ratio;
            }
            frame.set((getWidth() - frameWidth) / 2, (getHeight() - frameHeight) / 2,
                    (getWidth() + frameWidth) / 2, (getHeight() + frameHeight) / 2);
            matrix.reset();
            if (bitmap != null) {
                float scale = Math.max(frame.width() / bitmap.getWidth(), frame.height() / bitmap.getHeight());
                matrix.postScale(scale, scale);
                matrix.postTranslate(frame.centerX() - bitmap.getWidth() * scale / 2,
                        frame.centerY() - bitmap.getHeight() * scale / 2);
            }
            matrixReady = true;
        }
        return bitmap != null;
    }

    private RectF mappedImage() {
        RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        matrix.mapRect(rect);
        return rect;
    }

    private float minScaleToCover() {
        RectF image = mappedImage();
        return Math.max(frame.width() / image.width(), frame.height() / image.height());
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        if (!prepare()) {
            return;
        }
        RectF image = mappedImage();
        float baseCover = Math.max(frame.width() / image.width(), frame.height() / image.height());
        // baseCover is the factor that would just cover the frame; MAX_ZOOM limits zooming in.
        float target = Math.max(baseCover, Math.min(factor, baseCover * MAX_ZOOM));
        matrix.postScale(target, target, focusX, focusY);
        fitToFrame();
        invalidate();
    }

    /** Grows the image to cover the frame if it does not, then moves it so it does. */
    private void fitToFrame() {
        float cover = minScaleToCover();
        if (cover > 1f) {
            matrix.postScale(cover, cover, frame.centerX(), frame.centerY());
        }
        RectF image = mappedImage();
        float dx = 0;
        float dy = 0;
        if (image.left > frame.left) {
            dx = frame.left - image.left;
        } else if (image.right < frame.right) {
            dx = frame.right - image.right;
        }
        if (image.top > frame.top) {
            dy = frame.top - image.top;
        } else if (image.bottom < frame.bottom) {
            dy = frame.bottom - image.bottom;
        }
        matrix.postTranslate(dx, dy);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!prepare()) {
            if (!TextUtils.isEmpty(errorHint)) {
                canvas.drawText(errorHint, getWidth() / 2f, getHeight() / 2f, hintPaint);
            }
            return;
        }
        canvas.drawBitmap(bitmap, matrix, bitmapPaint);
        Path outside = new Path();
        outside.setFillType(Path.FillType.EVEN_ODD);
        outside.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        outside.addRect(frame, Path.Direction.CW);
        canvas.drawPath(outside, shadePaint);
        canvas.drawRect(frame, framePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!prepare()) {
            return false;
        }
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                activePointerId = event.getPointerId(0);
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                int index = event.findPointerIndex(activePointerId);
                if (index >= 0 && !scaleDetector.isInProgress()) {
                    float x = event.getX(index);
                    float y = event.getY(index);
                    matrix.postTranslate(x - lastX, y - lastY);
                    fitToFrame();
                    invalidate();
                    lastX = x;
                    lastY = y;
                } else if (index >= 0) {
                    lastX = event.getX(index);
                    lastY = event.getY(index);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                int upIndex = event.getActionIndex();
                if (event.getPointerId(upIndex) == activePointerId) {
                    int newIndex = upIndex == 0 ? 1 : 0;
                    activePointerId = event.getPointerId(newIndex);
                    lastX = event.getX(newIndex);
                    lastY = event.getY(newIndex);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                activePointerId = -1;
                break;
            default:
                break;
        }
        return true;
    }
}
