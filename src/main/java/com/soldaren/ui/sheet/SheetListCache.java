/*
 * Stores a list of RingSheetInfo as a JSON array text file at cacheDir + fileName and reads it
 * back. writeCache turns each sheet into one JSON object of its fields, adds a tags array when
 * tags exist, and overwrites the file. readCache reads the whole file text and hands the parsed
 * array to UserDataParser.parseRingSheetList. Failures on either side are printed and swallowed,
 * so callers get null or a silent no-op rather than an exception.
 */
package com.soldaren.ui.sheet;

import com.soldaren.base.bean.RingSheetInfo;
import com.soldaren.util.FileCache;
import com.soldaren.util.FileUtils;
import com.soldaren.util.UserDataParser;

import com.soldaren.ringtone.kernel.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 铃单列表的文件缓存
 */
public class SheetListCache extends FileCache<List<RingSheetInfo>> {
    private static final String TAG = "RingSheetCache";

    @Override
    public List<RingSheetInfo> readCache() {
        try {
            // The path joins cacheDir and fileName with no separator added, so cacheDir must carry
            // its own trailing separator.
            String sheetListStr = FileUtils.readFileText(cacheDir + fileName);
            Logger.d(TAG, "readCache: " + sheetListStr);
            return UserDataParser.parseRingSheetList(new JSONArray(sheetListStr));
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }

        // Reached when reading or JSON parsing throws; callers must treat null as "no cache",
        // which differs from an empty list.
        return null;
    }

    @Override
    public void writeCache(List<RingSheetInfo> ringSheets) {
        // A null list leaves any existing file untouched, while an empty list writes "[]".
        if (ringSheets == null) {
            return;
        }
        FileOutputStream writer = null;
        try {
            JSONArray sheetListJArr = new JSONArray();
            for (RingSheetInfo ringSheet : ringSheets) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("title", ringSheet.getSheetTitle());
                jsonObject.put("uid", ringSheet.getAuthorId());
                jsonObject.put("isPrivate", ringSheet.isPrivate());
                jsonObject.put("sheetImg", ringSheet.getCoverImg());
                jsonObject.put("authorImg", ringSheet.getAuthorImg());
                jsonObject.put("authorName", ringSheet.getAuthorName());
                jsonObject.put("createTime", ringSheet.getCreateTime());
                jsonObject.put("updateTime", ringSheet.getUpdateTime());
                jsonObject.put("favCount", ringSheet.getFavCount());
                jsonObject.put("playCount", ringSheet.getPlayCount());
                jsonObject.put("ringCount", ringSheet.getRingCount());
                jsonObject.put("desc", ringSheet.getSheetDesc());
                jsonObject.put("sheetId", ringSheet.getSheetId());
                jsonObject.put("type", ringSheet.getType());
                jsonObject.put("bgImg", ringSheet.getBgImg());
                List<Long> tags = ringSheet.getTags();
                // Null tags omit the "tags" key entirely instead of writing an empty array.
                if (tags != null) {
                    JSONArray tagArr = new JSONArray();
                    for (Long aLong : tags) {
                        tagArr.put(aLong);
                    }
                    jsonObject.put("tags", tagArr);
                }
                sheetListJArr.put(jsonObject);
            }

            String sheetListStr = sheetListJArr.toString();
            Logger.d(TAG, "writeCache: " + sheetListStr);
            // Opening without the append flag truncates the file, so the whole previous list is
            // replaced.
            writer = new FileOutputStream(new File(cacheDir + fileName));
            writer.write(sheetListStr.getBytes());
            writer.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            // The writer is still null if JSON building or opening failed, so close runs only on
            // an opened stream.
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
