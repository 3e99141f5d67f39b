package com.melnodex.duonewslib.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.soldaren.ringtone.RingDDApp;

/**
 * The app's image-loading facade over Universal-Image-Loader: shows network, file and resource
 * images in ImageViews, as they are or with rounded corners, and loads bitmaps in the caller's
 * thread (blurred or rounded). UIL is set up on first use with the application context.
 */
public class ImageLoader {

    private static final int DISK_CACHE_SIZE = 50 * 1024 * 1024;

    /** Shows {@code url} (web address, file path or content uri) in {@code imageView}. */
    public static void load(Context context, String url, ImageView imageView) {
        load(context, url, imageView, 0);
    }

    /**
     * Shows {@code url} in {@code imageView}; {@code placeholder} (a drawable or colour resource,
     * 0 for none) stands while it loads and when the url is empty or fails.
     */
    public static void load(Context context, String url, ImageView imageView, int placeholder) {
        uil(context).displayImage(toUri(url), imageView, options(placeholder).build());
    }

    public static void loadImage(Context context, String url, ImageView imageView) {
        load(context, url, imageView);
    }

    public static void displayImage(Context context, String url, ImageView imageView) {
        load(context, url, imageView);
    }

    /** Shows {@code url} in {@code imageView} with corners rounded by {@code radius} pixels. */
    public static void loadRoundImage(Context context, String url, ImageView imageView, int radius) {
        loadRoundImage(context, url, 0, imageView, radius);
    }

    /** As {@link #loadRoundImage(Context, String, ImageView, int)}, with a placeholder resource. */
    public static void loadRoundImage(Context context, String url, int placeholder, ImageView imageView, int radius) {
        DisplayImageOptions options = options(placeholder)
                .displayer(new RoundedBitmapDisplayer(radius))
                .build();
        uil(context).displayImage(toUri(url), imageView, options);
    }

    public static void loadRoundedImage(Context context, String url, ImageView imageView, int radius) {
        loadRoundImage(context, url, imageView, radius);
    }

    public static void loadRoundedImage(Context context, String url, int placeholder, ImageView imageView, int radius) {
        loadRoundImage(context, url, placeholder, imageView, radius);
    }

    public static void displayRoundImage(Context context, String url, ImageView imageView, int radius) {
        loadRoundImage(context, url, imageView, radius);
    }

    /**
     * Shows the drawable {@code resId} in {@code imageView} with rounded corners. It goes through
     * the loader too, so a load still pending for the view does not overwrite it; a drawable that
     * is no bitmap is shown as it is.
     */
    public static void displayRoundResource(Context context, int resId, ImageView imageView, int radius) {
        DisplayImageOptions options = options(0)
                .showImageOnFail(resId)
                .displayer(new RoundedBitmapDisplayer(radius))
                .build();
        uil(context).displayImage(ImageDownloader.Scheme.DRAWABLE.wrap(String.valueOf(resId)), imageView, options);
    }

    /**
     * Loads {@code url} in the calling thread (not the main one) into a {@code width} x
     * {@code height} bitmap, centre-cropped and blurred by {@code blurRadius} pixels.
     * Null when it cannot be loaded.
     */
    public static Bitmap loadBlurBitmap(Context context, String url, int blurRadius, int width, int height) {
        Bitmap bitmap = loadSync(context, url, width, height);
        return bitmap == null ? null : blur(bitmap, blurRadius);
    }

    /** As {@link #loadBlurBitmap}, for the drawable resource {@code resId}. */
    public static Bitmap loadResourceBitmap(Context context, int resId, int blurRadius, int width, int height) {
        Drawable drawable = ContextCompat.getDrawable(context, resId);
        if (drawable == null) {
            return null;
        }
        int w = width > 0 ? width : Math.max(1, drawable.getIntrinsicWidth());
        int h = height > 0 ? height : Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(new Canvas(bitmap));
        return blur(bitmap, blurRadius);
    }

    /**
     * Loads {@code path} in the calling thread (not the main one) into a {@code width} x
     * {@code height} bitmap, centre-cropped, with corners rounded by {@code radius} pixels.
     * Null when it cannot be loaded.
     */
    public static Bitmap loadBitmap(Context context, String path, int width, int height, int radius) {
        Bitmap bitmap = loadSync(context, path, width, height);
        if (bitmap == null || radius <= 0) {
            return bitmap;
        }
        Bitmap rounded = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        new Canvas(rounded).drawRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), radius, radius, paint);
        return rounded;
    }

    /** UIL, set up with the application context the first time it is needed. */
    private static synchronized com.nostra13.universalimageloader.core.ImageLoader uil(Context context) {
        com.nostra13.universalimageloader.core.ImageLoader loader =
                com.nostra13.universalimageloader.core.ImageLoader.getInstance();
        if (!loader.isInited()) {
            Context appContext = RingDDApp.getContext();
            if (appContext == null) {
                appContext = context.getApplicationContext();
            }
            loader.init(new ImageLoaderConfiguration.Builder(appContext)
                    .threadPriority(Thread.NORM_PRIORITY - 2)
                    .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                    .diskCacheSize(DISK_CACHE_SIZE)
                    .tasksProcessingOrder(QueueProcessingType.LIFO)
                    .build());
        }
        return loader;
    }

    /** Cached in memory and on disk, EXIF-rotated, the view cleared or set to the placeholder first. */
    private static DisplayImageOptions.Builder options(int placeholder) {
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(placeholder)
                .showImageForEmptyUri(placeholder)
                .showImageOnFail(placeholder)
                .resetViewBeforeLoading(true)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true);
    }

    /** UIL reads only uris with a scheme: a bare file path becomes a file:// uri. */
    private static String toUri(String url) {
        if (url != null && url.startsWith("/")) {
            return ImageDownloader.Scheme.FILE.wrap(url);
        }
        return url;
    }

    /** Loads {@code url} in this thread, scaled and centre-cropped to width x height when both are set. */
    private static Bitmap loadSync(Context context, String url, int width, int height) {
        if (url == null || url.length() == 0) {
            return null;
        }
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();
        Bitmap bitmap;
        if (width > 0 && height > 0) {
            bitmap = uil(context).loadImageSync(toUri(url), new ImageSize(width, height), options);
        } else {
            bitmap = uil(context).loadImageSync(toUri(url), options);
        }
        if (bitmap == null || width <= 0 || height <= 0
                || (bitmap.getWidth() == width && bitmap.getHeight() == height)) {
            return bitmap;
        }
        float scale = Math.max(width / (float) bitmap.getWidth(), height / (float) bitmap.getHeight());
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate((width - bitmap.getWidth() * scale) / 2f, (height - bitmap.getHeight() * scale) / 2f);
        Bitmap cropped = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(cropped).drawBitmap(bitmap, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
        return cropped;
    }

    /** A blurred copy of {@code source}: two box-blur passes each way, which is close to a Gaussian. */
    private static Bitmap blur(Bitmap source, int radius) {
        Bitmap bitmap = source.copy(Bitmap.Config.ARGB_8888, true);
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        radius = Math.min(radius, Math.max(width, height));
        if (radius < 1) {
            return bitmap;
        }
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] line = new int[Math.max(width, height)];
        for (int pass = 0; pass < 2; pass++) {
            for (int y = 0; y < height; y++) {
                boxBlur(pixels, y * width, 1, width, radius, line);
            }
            for (int x = 0; x < width; x++) {
                boxBlur(pixels, x, width, height, radius, line);
            }
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * Replaces each of {@code count} pixels, {@code step} apart from {@code start}, by the mean of
     * the {@code radius} pixels on either side and itself; past the ends the end pixel repeats.
     */
    private static void boxBlur(int[] pixels, int start, int step, int count, int radius, int[] line) {
        for (int i = 0; i < count; i++) {
            line[i] = pixels[start + i * step];
        }
        int window = 2 * radius + 1;
        int a = 0, r = 0, g = 0, b = 0;
        for (int k = -radius; k <= radius; k++) {
            int p = line[Math.min(Math.max(k, 0), count - 1)];
            a += p >>> 24;
            r += (p >> 16) & 0xFF;
            g += (p >> 8) & 0xFF;
            b += p & 0xFF;
        }
        for (int i = 0; i < count; i++) {
            pixels[start + i * step] = (a / window) << 24 | (r / window) << 16 | (g / window) << 8 | (b / window);
            int out = line[Math.max(i - radius, 0)];
            int in = line[Math.min(i + radius + 1, count - 1)];
            a += (in >>> 24) - (out >>> 24);
            r += ((in >> 16) & 0xFF) - ((out >> 16) & 0xFF);
            g += ((in >> 8) & 0xFF) - ((out >> 8) & 0xFF);
            b += (in & 0xFF) - (out & 0xFF);
        }
    }
}
