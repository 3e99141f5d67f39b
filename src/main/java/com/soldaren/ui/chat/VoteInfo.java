package com.soldaren.ui.chat;

import org.json.JSONObject;

/** A room's vote on a ring someone asked for: keep it (agree) or skip it, open until its end time. */
public class VoteInfo {
	private String id;
	private String rid;
	private String roomId;
	private String content;
	private int agreeCount;
	private int disagreeCount;
	private long endTime;

	/** From the server's vote JSON: id, rid, roomId, content, agree, disagree, endTime (ms). */
	public static VoteInfo fromJson(JSONObject json) {
		VoteInfo info = new VoteInfo();
		info.id = json.optString("id");
		info.rid = json.optString("rid");
		info.roomId = json.optString("roomId");
		info.content = json.optString("content");
		info.agreeCount = json.optInt("agree");
		info.disagreeCount = json.optInt("disagree");
		info.endTime = json.optLong("endTime");
		return info;
	}

	public String getId() {
		return id;
	}

	public String getRid() {
		return rid;
	}

	public String getRoomId() {
		return roomId;
	}

	public String getContent() {
		return content;
	}

	public int getAgreeCount() {
		return agreeCount;
	}

	public int getDisagreeCount() {
		return disagreeCount;
	}

	public long getRemainingMillis() {
		return Math.max(0, endTime - System.currentTimeMillis());
	}
}
