package cn.symetix.aichang.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import com.soldaren.ringtone.kernel.Logger;

/**
 * Keeps serializable objects of the singing-rooms module (e.g. the gift list) in files of the
 * app's private folder, one file per name.
 */
public class SharedPreferencesUtil {
    private static final String TAG = "SharedPreferencesUtil";

    /** Writes {@code obj} to the private file {@code name}; false when it could not be written. */
    public static boolean saveObjectToFile(Context context, Serializable obj, String name) {
        if (context == null || obj == null || name == null) {
            return false;
        }
        File file = new File(context.getFilesDir(), name);
        File tmp = new File(context.getFilesDir(), name + ".tmp");
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(tmp))) {
            out.writeObject(obj);
        } catch (Exception e) {
            Logger.e(TAG, "cannot save " + name + ": " + e);
            tmp.delete();
            return false;
        }
        return tmp.renameTo(file);
    }
}
