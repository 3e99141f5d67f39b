/*
 * Static entry point for embedding the module: initContext stores the Application, creates the
 * KShareApplication singleton and loads its local data, which checkAndDownloadLib later relies on,
 * so initContext must run first; it also hands out the rooms entry fragment and holds an
 * overridable download URL.
 */
package cn.symetix.aichang.sdk;

import android.app.Application;
import android.support.v4.app.Fragment;

import cn.symetix.aichang.app.KShareApplication;
import cn.symetix.aichang.entry.RoomsEntryFragment;

public class ACContext {
	static private Application mInstanse;
	/**
	 * Default download link; because the field is static, setAppurl replaces it for every later
	 * getAppUrl call.
	 */
	private static String APP_URL = "http://downloads.example/download/client.apk";
	public static void initContext(Application app) throws ACException {
		mInstanse = app;
		KShareApplication.createInstance(mInstanse);
		// 初始化本地数据
		KShareApplication.getInstance().initData(true);
	}
	
	static public Fragment getRoomsEntryFragment() {
		return RoomsEntryFragment.newInstance(false);
	}
	
	static public void checkAndDownloadLib() throws ACException {
		KShareApplication.getInstance().checkLiveLib(null);
	}
	
	static public void setAppurl(String url){
		APP_URL = url;
	}
	public static String getAppUrl(){
		return APP_URL;
	}
}
