package com.soldaren.wallpaper.a;

import com.soldaren.util.HttpUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/** The hot wallpaper search keywords, from the server (getwallpaperhotkeyword). */
public class HotKeywordManager {
	private final ArrayList<String> keywords = new ArrayList<>();
	private HotKeywordListener listener;

	public HotKeywordManager(HotKeywordListener listener) {
		this.listener = listener;
	}

	public void setListener(HotKeywordListener listener) {
		this.listener = listener;
	}

	public int count() {
		return keywords.size();
	}

	public String getKeyword(int index) {
		return keywords.get(index);
	}

	public void fetch() {
		HttpUtils.request("getwallpaperhotkeyword", "", new HttpUtils.HttpCallback() {
			@Override
			public void onSuccess(String response) {
				try {
					JSONArray list = new JSONObject(response).getJSONArray("list");
					keywords.clear();
					for (int i = 0; i < list.length(); i++) {
						keywords.add(list.getJSONObject(i).getString("keyword"));
					}
					notify(0);
				} catch (Exception e) {
					notify(1);
				}
			}

			@Override
			public void onFailure(String result, String msg) {
				notify(1);
			}

			private void notify(int command) {
				if (listener != null) {
					listener.onHotKeywordsChanged(keywords, command);
				}
			}
		});
	}
}
