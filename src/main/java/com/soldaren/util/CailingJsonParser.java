package com.soldaren.util;

import com.soldaren.base.bean.CailingVideo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** The carriers' video colour rings as the server's listVideos (and ListCache) write them. */
public class CailingJsonParser {

    public static ArrayList<CailingVideo> parseCailingVideoList(JSONArray array) {
        ArrayList<CailingVideo> videos = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.optJSONObject(i);
            if (o == null) {
                continue;
            }
            CailingVideo video = new CailingVideo();
            video.setContentId(o.optString("contentId"));
            video.setCopyrightId(o.optString("copyrightId"));
            video.setName(o.optString("name"));
            video.setThumblUrl(o.optString("thumblUrl"));
            video.setVideoUrl(o.optString("videoUrl"));
            videos.add(video);
        }
        return videos;
    }

    static JSONArray toJson(List<CailingVideo> videos) throws JSONException {
        JSONArray array = new JSONArray();
        for (CailingVideo video : videos) {
            array.put(new JSONObject().put("contentId", video.getContentId()).put("copyrightId", video.getCopyrightId())
                    .put("name", video.getName()).put("thumblUrl", video.getThumblUrl()).put("videoUrl", video.getVideoUrl()));
        }
        return array;
    }
}
