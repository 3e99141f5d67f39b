/*
 * Displays a loaded image as a circle, optionally with a border, on ImageViewAware targets of the
 * image loader. The constructors choose between a fixed radius and one computed for each view, and
 * between the view's center and a fixed center. display turns these settings into a center, a
 * radius and a centered square crop of the bitmap. createCircleBitmap then paints a new view-sized
 * bitmap, which is set on the view. display writes centerX, centerY and radius back into the
 * fields, so one instance carries state from call to call.
 */
package com.soldaren.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

/**
 * 功能： 带有圆形边框的Bitmap Displayer
 */
public class CircleBitmapDisplayer2 implements BitmapDisplayer {

    private float centerX;
    private float centerY;
    /**
     * Used as given only while autoRadius is false; otherwise display overwrites it on each call.
     */
    private float radius;

    // Border's properties
    private float borderWidth = 0;
    private int borderColor = Color.BLACK;
	
	/**
	 * Only the no-argument constructor sets this, so constructors that chain to this() compute the
	 * radius per view, and those that chain to this(radius) keep the given one.
	 */
	private boolean autoRadius = false;
	/**
	 * Cleared only by constructors that take centerX and centerY; while it is true, the center is
	 * reset to the view's middle on every display.
	 */
	private boolean centerInView = true;
    
    public CircleBitmapDisplayer2() {
    	autoRadius = true;
    }

    public CircleBitmapDisplayer2(float radius) {
        this.radius = radius;
    }
    
    public CircleBitmapDisplayer2(float borderWidth, int borderColor) {
    	this();
        this.borderWidth = borderWidth;
        this.borderColor = borderColor;
    }

    public CircleBitmapDisplayer2(float radius, float borderWidth, int borderColor) {
        this(radius);
        this.borderWidth = borderWidth;
        this.borderColor = borderColor;
    }

    public CircleBitmapDisplayer2(float centerX, float centerY) {
    	this();
        this.centerX = centerX;
        this.centerY = centerY;
        this.centerInView = false;
    }
    
    public CircleBitmapDisplayer2(float radius, float centerX, float centerY) {
        this(radius);
        this.centerX = centerX;
        this.centerY = centerY;
        this.centerInView = false;
    }
    
    public CircleBitmapDisplayer2(float radius, float centerX, float centerY, float borderWidth, int borderColor) {
        this(radius, centerX, centerY);
        this.borderWidth = borderWidth;
        this.borderColor = borderColor;
    }

	@Override
	public void display(Bitmap bitmap, com.nostra13.universalimageloader.core.imageaware.ImageAware imageAware, com.nostra13.universalimageloader.core.assist.LoadedFrom loadedFrom) {
        if (!(imageAware instanceof ImageViewAware)) {
            throw new IllegalArgumentException("ImageAware should wrap ImageView. ImageViewAware is expected.");
        }
		int aw = imageAware.getWidth();
		int ah = imageAware.getHeight();
		int bw = bitmap.getWidth();
		int bh = bitmap.getHeight();
		
		// 先确定绘制bmp位置的中心点
		if(centerInView) {
			this.centerX = aw/2f;
			this.centerY = ah/2f;
		}
		// 再确定以该点为中心所绘制区域的边界
		if(autoRadius) {
			if(centerInView) {
				// Example: a 200x100 view gives a radius of 50, the largest circle that fits.
				radius = (aw < ah ? aw : ah)/2f;
			} else {
				// With a fixed center, the radius is the distance to the nearest view edge; for a
				// 200x100 view centered at (50, 40) that is min(50, 150, 40, 60) = 40.
				float minHalfLen;
				if(centerX < aw - centerX) {
					minHalfLen = centerX;
				} else {
					minHalfLen = aw - centerX;
				}
				if(centerY < ah - centerY) {
					minHalfLen = Math.min(minHalfLen, centerY);
				} else {
					minHalfLen = Math.min(minHalfLen, ah - centerY);
				}
				radius = minHalfLen;
			}
		}
		// Picks the centered square of the bitmap, with a side equal to its shorter dimension; a
		// 300x200 bitmap gives ox = 50 and the rectangle (50, 0, 250, 200).
		Rect bitmapRect;
		if(bw < bh) {
			int oy = (bh - bw)/2;
			bitmapRect = new Rect(0, oy, bw, oy+bw);
		} else {
			int ox = (bw - bh)/2;
			bitmapRect = new Rect(ox, 0, ox+bh, bh);
		}
		// The square crop is scaled onto the whole view rectangle, so it keeps its proportions
		// only in a square view.
		RectF viewRect = new RectF(0, 0, aw, ah);
		
		bitmap = createCircleBitmap(bitmap, centerX, centerY, radius, bitmapRect, viewRect, aw, ah, borderWidth, borderColor);
		imageAware.setImageBitmap(bitmap);
	}
	

    /**
     * The result is w by h, the size passed in, whatever the size of the source bitmap.
     */
    public static Bitmap createCircleBitmap(Bitmap bitmap, float centerX, float centerY, float radius, Rect bitmapR, RectF viewR, int w, int h, float borderWidth, int borderColor) {    	
    	Bitmap roundedBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
    	
        Canvas canvas = new Canvas(roundedBitmap);        
        Paint paint = new Paint();

        paint.setAntiAlias(true);
        // Draws the opaque mask first, shrunk by borderWidth so that the border can sit outside
        // the image.
        canvas.drawCircle(centerX, centerY, radius - borderWidth, paint);
        
        // SRC_IN keeps the bitmap only where the mask circle is already painted, so everything
        // outside the circle stays transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, bitmapR, viewR, paint);

        if (0.0f < borderWidth) {
            paint.setXfermode(null);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(borderColor);
            paint.setStrokeWidth(borderWidth);
            // The stroke is centered at radius - borderWidth/2, so it covers the ring from radius
            // - borderWidth to radius; with radius 50 and border 4 it spans 46 to 50.
            canvas.drawCircle(centerX, centerY, radius - borderWidth / 2, paint);
        }
        
        return roundedBitmap;
	}
    
}
