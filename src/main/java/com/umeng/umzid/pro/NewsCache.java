package com.umeng.umzid.pro;

import com.google.gson.Gson;
import com.melnodex.duonewslib.bean.NewsBean;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.ringtone.kernel.Logger;
import com.soldaren.util.AsyncExecutor;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The news feeds' cache: save(category, page) keeps a category's last first page (a file in the
 * app's cache folder), load(category, callback) reads it off the main thread and answers on the
 * main thread: LoadCallback.onLoaded(page), or LoadCallback.onMissing() when there is none.
 */
public class NewsCache {

    private static final String TAG = "NewsCache";

    public interface LoadCallback<T> {

        void onLoaded(T cached);

        void onMissing();
    }

    private static File file(String category) {
        File dir = new File(RingDDApp.getContext().getCacheDir(), "news");
        dir.mkdirs();
        return new File(dir, String.valueOf(category).replaceAll("[^A-Za-z0-9_]", "_") + ".json");
    }

    public static void save(final String category, NewsBean news) {
        final String json = new Gson().toJson(news);
        AsyncExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Files.write(file(category).toPath(), json.getBytes(StandardCharsets.UTF_8));
                } catch (IOException e) {
                    Logger.debug(TAG, "not cached: " + e);
                }
            }
        });
    }

    public static void load(final String category, final LoadCallback<NewsBean> callback) {
        AsyncExecutor.execute(new Runnable() {
            @Override
            public void run() {
                NewsBean news = null;
                File f = file(category);
                if (f.isFile()) {
                    try {
                        news = new Gson().fromJson(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8), NewsBean.class);
                    } catch (IOException | RuntimeException e) {
                        Logger.debug(TAG, "unreadable cache of " + category + ": " + e);
                    }
                }
                final NewsBean cached = news;
                RingDDApp.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (cached == null) {
                            callback.onMissing();
                        } else {
                            callback.onLoaded(cached);
                        }
                    }
                });
            }
        });
    }
}
