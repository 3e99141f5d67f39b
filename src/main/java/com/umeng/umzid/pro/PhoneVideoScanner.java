package com.umeng.umzid.pro;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.soldaren.ringtone.kernel.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's video scanner: scanVideos lists the videos of the phone's media store, newest
 * first; kind 0 only those the camera took (the DCIM album), 1 all of them. Videos whose
 * file is gone are left out.
 */
public class PhoneVideoScanner {
    private final Context context;

    public PhoneVideoScanner(Context context) {
        this.context = context;
    }

    public List<PhoneVideo> scanVideos(int kind) {
        List<PhoneVideo> videos = new ArrayList<>();
        String[] columns = {MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.BUCKET_DISPLAY_NAME, MediaStore.Video.Media.DURATION};
        String selection = kind == 0 ? MediaStore.Video.Media.DATA + " LIKE ?" : null;
        String[] args = kind == 0 ? new String[]{"%/DCIM/%"} : null;
        try (Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                columns, selection, args, MediaStore.Video.Media.DATE_ADDED + " DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                PhoneVideo video = new PhoneVideo();
                video.id = cursor.getInt(0);
                video.path = cursor.getString(1);
                video.album = cursor.getString(2);
                video.duration = cursor.getLong(3);
                if (video.path != null && new File(video.path).isFile()) {
                    videos.add(video);
                }
            }
        } catch (RuntimeException e) {
            Logger.error("PhoneVideoScanner", "scan videos: " + e);
        }
        return videos;
    }
}
