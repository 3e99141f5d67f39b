package com.soldaren.mod.search;

import com.umeng.umzid.pro.kz;

public class HotKeywordData {
	@kz(value = "key_word")
	public String mKeyword;

	@kz(value = "trend")
	public int mTrend;

	@kz(value = "new")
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
