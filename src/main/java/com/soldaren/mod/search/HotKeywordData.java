/*
 * Holds one hot search keyword with its trend and new flag. Gson fills the three annotated fields
 * from the JSON keys named in their annotations.
 */
package com.soldaren.mod.search;

import com.google.gson.annotations.SerializedName;

public class HotKeywordData {
	@SerializedName(value = "key_word")
	public String mKeyword;

	@SerializedName(value = "trend")
	public int mTrend;

	@SerializedName(value = "new")
	public int mNew;

	public String mTrendStr;

	public HotKeywordData() {

	}

	public HotKeywordData(String keyword, int trend, int isNew) {
		this.mKeyword = keyword;
		this.mTrend = trend;
		this.mNew = isNew;
	}


}
