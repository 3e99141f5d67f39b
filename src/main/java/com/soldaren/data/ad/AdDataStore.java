package com.soldaren.data.ad;

import com.soldaren.base.bean.ListContent;
import com.soldaren.base.bean.MelnodexSoftData;
import com.soldaren.core.observers.ListDataObserver;
import com.soldaren.data.list.PagedList;
import com.soldaren.util.StoragePaths;
import com.soldaren.util.FileUtils;
import com.soldaren.util.HttpUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's own ads (apps to install) from the server, {"result":"success","list":[{"name",
 * "pic","url"}]}. The last good answer is kept in a cache file and stands in when the server
 * cannot be had. Changes go to this store's own observers, with the result codes of
 * ListDataObserver (0 loaded, 1 failed).
 */
public class AdDataStore extends PagedList<MelnodexSoftData> {

    private static final String GET_AD_LIST = "getmelnodexad";

    private final String cachePath;
    private final List<ListDataObserver> observers = new ArrayList<>();

    public AdDataStore(String cacheFileName) {
        // not a list of the list screens: no list kind
        super(null, cacheFileName);
        cachePath = StoragePaths.getDir(2) + cacheFileName;
    }

    public void addObserver(ListDataObserver observer) {
        observers.add(observer);
    }

    public void loadAds() {
        reloadData();
    }

    public int getAdCount() {
        return size();
    }

    public MelnodexSoftData getAd(int index) {
        return get(index);
    }

    @Override
    protected String request(int page) {
        String answer = HttpUtils.request(GET_AD_LIST, "");
        if (parse(answer) != null) {
            FileUtils.writeString(cachePath, answer);
            return answer;
        }
        String cached = FileUtils.readFile(cachePath);
        return cached == null ? "" : cached;
    }

    @Override
    protected ListContent<MelnodexSoftData> parse(String answer) {
        try {
            JSONObject root = new JSONObject(answer);
            if (!"success".equalsIgnoreCase(root.optString("result"))) {
                return null;
            }
            ListContent<MelnodexSoftData> content = new ListContent<>();
            JSONArray list = root.optJSONArray("list");
            for (int i = 0; list != null && i < list.length(); i++) {
                JSONObject o = list.optJSONObject(i);
                if (o == null) {
                    continue;
                }
                MelnodexSoftData soft = new MelnodexSoftData();
                soft.mSoftName = o.optString("name", "");
                soft.mPicURL = o.optString("pic", "");
                soft.mSoftURL = o.optString("url", "");
                content.data.add(soft);
            }
            return content;
        } catch (JSONException | RuntimeException e) {
            return null;
        }
    }

    @Override
    protected void notifyUpdate(int result) {
        for (ListDataObserver observer : new ArrayList<>(observers)) {
            observer.onDataUpdate(this, result);
        }
    }
}
