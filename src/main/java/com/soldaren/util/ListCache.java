package com.soldaren.util;

import com.soldaren.base.bean.CailingVideo;

import org.json.JSONArray;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/** A video colour-ring list kept in one file of the cache folder, as the server's JSON. */
public class ListCache extends FileCache<List<CailingVideo>> {

    public ListCache(String fileName) {
        super(fileName);
    }

    public boolean isOutOfDate(long maxAgeMillis) {
        return isExpired(maxAgeMillis);
    }

    public List<CailingVideo> read() {
        return readCache();
    }

    public void write(List<CailingVideo> videos) {
        writeCache(videos);
    }

    @Override
    public List<CailingVideo> readCache() {
        try {
            return CailingJsonParser.parseCailingVideoList(new JSONArray(FileUtils.readFileText(cacheDir + fileName)));
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public void writeCache(List<CailingVideo> videos) {
        File file = new File(cacheDir + fileName);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(CailingJsonParser.toJson(videos).toString().getBytes("UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
