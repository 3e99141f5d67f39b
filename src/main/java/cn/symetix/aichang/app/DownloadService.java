/*
 * Downloads an installer package in the background, opens the system installer for it, then waits
 * for the installed app and launches it. An intent with the add-to-download action reaches
 * downloadFile, which starts a DownloadTask that writes the response to a temporary file and moves
 * it onto AC_APK, reporting start, progress, success or error to a listener on the main thread.
 * The default listener rebroadcasts progress in 5-percent steps and retries five seconds after a
 * failure. After success it starts a poller on mHandler that checks every two seconds for the
 * installed app. The static isDonwloading flag keeps a second download from starting while one
 * runs.
 */
package cn.symetix.aichang.app;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import cn.sdk.res.R;
import cn.symetix.aichang.sdk.ACException;
import cn.symetix.aichang.utils.CommonUtil;
import cn.symetix.aichang.utils.FileUtils;
import cn.symetix.aichang.utils.Toaster;
import com.soldaren.ringtone.kernel.Logger;

import com.garretra.kshare.dialog.MyDialogFragment;
import com.garretra.kshare.requestobjs.StatReporter;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPInputStream;

public class DownloadService extends Service {
	private static final String DTAG = "ACDownload";
	/**
	 * Fixed path that each download here is saved to, and that the installer intent and the
	 * archive check read back.
	 */
	public static final String AC_APK = CommonUtil.getDownloadDir() + "aichang.apk";
	public static final String ACTION_ADD_TO_DOWNLOAD = "com.garretra.kshare.action.add_to_download";
	/**
	 * Extra key under which the start intent carries the download URL.
	 */
	public static final String DOWNLOAD_URL = "aichang_apk";
	public static final String ACTOIN_DWNLOAD_COMP = "cn.symetix.aichang.downloadcomplite";
	public static final String ACTION_DWNLOAD_PROGRESS = "cn.symetix.aichang.downloadprogress";
	public static final String ACTION_START_DOWNLOAD = "cn.symetix.aichang.startdownload";
	/**
	 * Last URL passed to downloadFile; the delayed retry in onError downloads it again.
	 */
	private String downloadurl = null;
	@Override
	public void onCreate() {
		super.onCreate();
		Logger.i("KShareApplication", "DownloadService.onCreate");
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		if (intent == null)
			return;
		String action = intent.getAction();
		Log.i("KShareApplication", "DownloadService.onStart - " + action);
		
		if (TextUtils.isEmpty(action))
			return;
		if (action.equals(ACTION_ADD_TO_DOWNLOAD))
		{
			String downloadUrl = intent.getStringExtra(DOWNLOAD_URL);
			try {
				downloadFile(downloadUrl, AC_APK, null);
			} catch (Exception e) {
			}
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the install poller, which would otherwise keep re-posting itself on the handler
		// after the service ends.
		mHandler.removeCallbacks(mEntryAcPoller);
		Log.i("KShareApplication", "DownloadService.onDestroy");
	}
	
	public static String mFrom = "";
	/**
	 * Set in downloadFile and cleared by the default listener on success or error.
	 */
	public static boolean isDonwloading = false;
	/**
	 * Last percentage published by the running DownloadTask, reset to 0 in onPreExecute.
	 */
	public static int mProgress = 0;
	/**
	 * Handler for the thread that creates the service, used for the delayed retry and the install
	 * poller.
	 */
	private Handler mHandler = new Handler(){};
	private int installcount = 0;
	/**
	 * While a download runs this only shows a toast. Otherwise it remembers the URL, falls back to
	 * mDefaultDownload when no listener is given, and starts a DownloadTask with gzip off.
	 * execute() runs onPreExecute, and with it the listener's onStart, before returning, so the
	 * flag is set only after the start broadcast.
	 */
	public void downloadFile(String url, String save, KShareApplication.DownloadListener listener){
		if (isDonwloading) {
			Toaster.showLongToast("已经开始下载了......");
			return;
		}
		downloadurl = url;
		Logger.d(DTAG, "url: " + url);
		if (listener == null){
			listener = mDefaultDownload;
		}
		new DownloadTask(save, url, listener, false).execute();
		isDonwloading = true;
	}
	
	public  static final String F_HANMAI = "hanmai";
	public  static final String F_ZHIBO = "zhibo";
	public  static final String F_JINGXUAN = "jingxuan";
	
	
	private KShareApplication.DownloadListener mDefaultDownload = new KShareApplication.DownloadListener(){
		
		MyDialogFragment dialog = null;
		
		// Last percentage broadcast, so repeated updates with the same value send one broadcast.
		private int lastReportProcess = -1;
		
		@Override
		public void onStart() {
			Logger.d(DTAG, "onStart");
			Toaster.showLongToast("开始下载安装包......");
			Intent in = new Intent(ACTION_START_DOWNLOAD);
			DownloadService.this.sendBroadcast(in);
		}

		public void onLoading(int progress){
			// Only multiples of 5 are broadcast, and each only once: updates 3, 5, 5, 7, 10 send 5
			// and then 10. An update sequence that jumps past a multiple, such as 4 to 6,
			// broadcasts nothing for that step.
			if (0 == (progress % 5)) {
				if (lastReportProcess == progress) {
					return;
				}
				Intent in = new Intent(ACTION_DWNLOAD_PROGRESS);
				in.putExtra(ACTION_DWNLOAD_PROGRESS, progress);
				DownloadService.this.sendBroadcast(in);
				Logger.d("ACDownload", "broadcast: " + progress);
				lastReportProcess = progress;
			}
        }
        
        /*
         * 下载失败
         */
        public void onError(String error){
        	// Clears the download flag and reports the error. It then schedules one retry five
        	// seconds later with the default listener and the last URL. isErrorWaiting keeps
        	// several errors within that window from queuing more than one retry.
        	Logger.d(DTAG, "error: " + error);
        	isDonwloading = false;
        	Toaster.showLongToast("网络异常，重新下载");
        	StatReporter t = new StatReporter();
			t.reportError(error);
        	if (!isErrorWaiting) {
        		isErrorWaiting = true;
        		mHandler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						isErrorWaiting = false;
						downloadFile(downloadurl, DownloadService.AC_APK, null);
					}
				}, 5000);
			}
        }
        
        /*
         * 下载成功
         */
        public void onDownloaded(String file){
        	// Broadcasts completion, clears the flag and opens the package installer for AC_APK in
        	// a new task. The reported result says only whether the saved file parses as a package
        	// archive. The installer runs on its own, so the result does not reflect whether
        	// installation succeeded. Last, it broadcasts a finish-room intent and starts polling
        	// for the installed app.
        	Logger.d(DTAG, "save file: " + file);
        	Intent inbc = new Intent(ACTOIN_DWNLOAD_COMP);
        	DownloadService.this.sendBroadcast(inbc);
        	
        	isDonwloading = false;
        	Toaster.showLongToast("下载安装包完成，请安装。");
        	String result;
        	Intent intent = new Intent(Intent.ACTION_VIEW);
    		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    		intent.setDataAndType(Uri.fromFile(new File(AC_APK)),"application/vnd.android.package-archive");
    		DownloadService.this.startActivity(intent);
        	if (DownloadService.this.getPackageManager().getPackageArchiveInfo(AC_APK, PackageManager.GET_ACTIVITIES) != null) {
        		result = "ok";
    		} else {
    			result = "error";
    		}
			StatReporter t = new StatReporter();
			t.reportResult("install", result);
			DownloadService.this.sendBroadcast(new Intent("com.symetix.sdk.finishroom"));
			startEntryAcTask();
        }
         };
    
     /**
      * Runs the transfer off the main thread. doInBackground returns null on success or an error
      * message otherwise, and onPostExecute turns that into onDownloaded or onError on the
      * listener.
      */
     private class DownloadTask extends AsyncTask<Void, Integer, String> {
        
        private String mSave;
        private String mUrl;
        private String mTmpFile;
        private String mZipFile;
        private KShareApplication.DownloadListener mListener;
        private boolean isGzip = false;
        
         public DownloadTask(String save, String url, KShareApplication.DownloadListener listener, boolean gzip){
        	 mSave = save;
        	 mUrl = url;
        	 mListener = listener;
        	 isGzip = gzip;
        	 mZipFile = save + ".z";
         }

         @Override
         protected String doInBackground(Void... params) {
             int count;
             HttpURLConnection c = null;
 			InputStream in = null;
 			RandomAccessFile out = null;
             try {
             	File tmp = null;
             	// Data goes to "<save>.tmp" first, so a partly written file never sits at the
             	// final path. deleteOnExit removes the temp file if it still exists when the VM
             	// exits.
             	tmp = new File(mSave + ".tmp");
                 URL url = new URL(mUrl);
                 tmp.deleteOnExit();
                 c = (HttpURLConnection) url.openConnection();
                 c.connect();
             	// Both 200 and 206 count as success; any other status becomes an error string at
             	// the end.
             	if(c.getResponseCode() == HttpURLConnection.HTTP_OK || c.getResponseCode() == HttpURLConnection.HTTP_PARTIAL) {
             		// this will be useful to display download percentage
             		// might be -1: server did not report the length
             		int lenghtOfFile = c.getContentLength();
             		long downloaded = 0;
             		// If an archive already at mSave parses as the expected package with a version
             		// code at or above the threshold, the task publishes 90, then 100, and returns
             		// success without reading the body. Any exception during this check falls
             		// through to a normal download.
             		if (new File(mSave).exists()){
             			try {
     						File file = new File(mSave);
     						file.hashCode();
     					
             			PackageInfo info = getPackageManager().getPackageArchiveInfo(mSave, PackageManager.GET_ACTIVITIES);
             			if ((info != null) && info.packageName.equals("cn.symetix.aichang")) {
             				if (info.versionCode >= 8001) {
             					this.publishProgress(90);
             					Thread.sleep(1500);
             					this.publishProgress(100);
             					return null;
							}
						}
             			} catch (Exception e) {
						}
             		}
             		
             		in = c.getInputStream();
					out = new RandomAccessFile(tmp, "rw");
	 	            byte data[] = new byte[4096];        	 
	 	            // downloaded starts at 0 here, so writing begins at the start of the temp
	 	            // file.
	 	            out.seek(downloaded);
	 	            while ((count = in.read(data)) != -1) {
	 	            	// Checked once per chunk, so cancellation takes effect between reads.
	 	            	if (isCancelled()) {
	 	  					in.close();
	 	  					return null;
	 	  				}
	 	            	downloaded += count;
	 	            	// Long arithmetic keeps downloaded*100 from overflowing int: 2,048,000 of
	 	            	// 4,096,000 bytes gives 50. When the server sends no length (-1), no
	 	            	// progress is published.
	 	            	if (lenghtOfFile > 0) {
	 	            		publishProgress((int) ((downloaded * 100) / (long) lenghtOfFile));
	 	            	}
	 	            	out.write(data, 0, count);
	 	            }
                     // With gzip, the temp file is closed first so its bytes are flushed, then
                     // decompressed into mSave. Otherwise the temp file is renamed onto mSave.
                     if (isGzip){
                    	 if (out != null){
                    		 out.close();
                    	 }
                    	 FileInputStream infs = new FileInputStream(tmp);
                    	 GZIPInputStream gzip = new GZIPInputStream(infs);
                    	 FileUtils.streamToFile(mSave, gzip, false); 
                     }else{
                    	 tmp.renameTo(new File(mSave));
                     }
             		return null;
                 }
                 return "Server returned HTTP " + c.getResponseCode() + " " + c.getResponseMessage();
             } catch (Exception e) {
                 return (e.toString());
             } finally {
             	// Closes both streams and disconnects on every path, including the early returns
             	// inside the try.
             	try {
             		if (out != null)
             			out.close();
             		if (in != null)
             			in.close();
                 } catch (IOException ignored) {
                 }
                 
                 if (c != null)
                     c.disconnect();
             }
         }

         @Override
         protected void onPostExecute(String result) {
         	super.onPostExecute(result);
             if (result == null && mListener != null){
             	mListener.onDownloaded(mSave);
             }else if(mListener != null){
             	mListener.onError(result);
             }
         }

         @Override
         protected void onProgressUpdate(Integer... values) {
         	super.onProgressUpdate(values);
             // Forwards the first value to the listener and keeps it in mProgress for outside
             // readers.
             if (mListener != null){
             	mListener.onLoading(values[0]);
             }
             mProgress = values[0];
         }

         @Override
         protected void onPreExecute() {
         	super.onPreExecute();
             if (mListener != null){
             	mListener.onStart();
             }
             mProgress = 0;
         }
     };
     
     /**
      * Launches a fixed activity of the installed package in a new task, which is required when
      * starting an activity from a Service. It then reports the action, broadcasts finish-room and
      * shows a toast.
      */
     private void entryAc() {
         // 已安装
         Intent intent = new Intent();
         intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
         intent.setComponent(new ComponentName(
                 "cn.symetix.aichang",
                 "com.garretra.kshare.WelcomeActivity"));

         startActivity(intent);
         StatReporter t = new StatReporter();
         t.reportAction("startac");
         DownloadService.this.sendBroadcast(new Intent("com.symetix.sdk.finishroom"));
         Toaster.showLongToast(R.string.entry_ac_toast);
     }
     
     
     /**
      * True while a retry is queued by onError; the retry clears it when it runs.
      */
     private boolean isErrorWaiting = false;
     private Runnable mEntryAcPoller = null;
     /**
      * Any earlier poller is removed before a new one is made, so only one runs. The runnable
      * re-posts itself every 2 s until hasInstallAc returns true, then launches the app and stops.
      * If the check throws, the stack trace is printed and polling ends.
      */
     private void startEntryAcTask(){
        	mHandler.removeCallbacks(mEntryAcPoller);
        	mEntryAcPoller = new Runnable() {
    			@Override
    			public void run() {
    				try {
						if (KShareApplication.getInstance().hasInstallAc()) {
							entryAc();
						}else{
							// 2s检测一次
							mHandler.postDelayed(this, 2000);
						}
					} catch (ACException e) {
						e.printStackTrace();
					}
    			}
    		};
        	mHandler.post(mEntryAcPoller);
     }

}
