package com.soldaren.wallpaper.a;

import java.util.ArrayList;

/** Told when the hot search keywords have been loaded (command 0) or failed to load (1). */
public interface HotKeywordListener {

	void onHotKeywordsChanged(ArrayList<String> data, int command);
}
