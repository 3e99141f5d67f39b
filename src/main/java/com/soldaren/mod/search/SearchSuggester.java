package com.soldaren.mod.search;

import com.soldaren.ringtone.RingDDApp;
import com.soldaren.ringtone.kernel.Logger;
import com.soldaren.util.AsyncExecutor;
import com.soldaren.util.RingHttpRequest;
import com.soldaren.util.StringUtils;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks the search server for the words that complete what the user is typing (suggest.php: a JSON
 * array of words, or one word a line) and hands them to the listener on the main thread, with the
 * word they were asked for, so that a late answer for an older word can be told apart.
 */
public class SearchSuggester {
    private static final String TAG = "SearchSuggester";

    public interface SuggestListener {
        /** data is null when nothing could be had. */
        void onSuggestData(String key, String[] data);
    }

    /** Asks off the main thread; the listener runs on the main thread. */
    public void requestSuggestions(final String word, final SuggestListener listener) {
        if (StringUtils.isEmpty(word) || listener == null) {
            return;
        }
        AsyncExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final String[] data = parse(RingHttpRequest.searchSuggest(word));
                RingDDApp.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onSuggestData(word, data);
                    }
                });
            }
        });
    }

    private static String[] parse(String answer) {
        if (StringUtils.isEmpty(answer)) {
            return null;
        }
        List<String> words = new ArrayList<>();
        if (answer.startsWith("[")) {
            try {
                JSONArray array = new JSONArray(answer);
                for (int i = 0; i < array.length(); i++) {
                    String w = array.optString(i, "").trim();
                    if (!w.isEmpty()) {
                        words.add(w);
                    }
                }
            } catch (JSONException e) {
                Logger.w(TAG, "bad suggestions: " + e);
                return null;
            }
        } else {
            for (String line : answer.split("\\r?\\n")) {
                if (!line.trim().isEmpty()) {
                    words.add(line.trim());
                }
            }
        }
        return words.isEmpty() ? null : words.toArray(new String[0]);
    }
}
