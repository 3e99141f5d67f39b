/*
 * Prepares a jar of ad wrapper classes and hands its class loader to per-channel helpers. A caller
 * starts with prepareFmAssert, which reuses a non-empty copy in the app's duo_jar directory or
 * copies the named asset there. It falls back to prepareFromOnline when the asset name is empty or
 * copying throws. Both paths reach DDexLoader with the shared mLoadListener. That listener reads
 * the jar's SDK_VER, loads the channels selected by INIT_CHANNEL and reports to whichever listener
 * was stored last in mPrepareListener.
 */
package com.melnodex.dynamicdex;

import com.melnodex.dynamicdex.data.DBaiduUtils;
import com.melnodex.dynamicdex.data.DGdtUtils;
import com.melnodex.dynamicdex.data.DToutiaoUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;

/**
 * Single instance Ins holds the channel mask, jar name, jar version and pending listener, so every
 * prepare call shares them.
 */
public enum DuoMobAdUtils {
    Ins;


    public static final int CHANNEL_BAIDU = 1;
    public static final int CHANNEL_GDT = 2;
    /**
     * Evaluates to 1 | 2 = 3, so both channel bits are tested in the load callback.
     */
    public static final int ALL_CHANNEL = CHANNEL_BAIDU | CHANNEL_GDT;
    /**
     * Overwritten by every prepareFmAssert call and read only later, when the load callback runs.
     */
    private int INIT_CHANNEL = ALL_CHANNEL;


    public DBaiduUtils BaiduIns = new DBaiduUtils();
    public DToutiaoUtils ToutiaoIns = new DToutiaoUtils();
    public DGdtUtils GdtIns = new DGdtUtils();
    /**
     * Used as the saved file name, passed to the online loader and to each channel's load, and
     * deleted on failure; an empty asset name leaves the previous value in place.
     */
    private String INNER_FILE_JAR = "duobaidu.jar";


    /**
     * Negative codes passed to DuoMobAdPrepareListener.loadFailed; DDexLoader's own codes are
     * forwarded as they arrive.
     */
    public static final int ERROR_FILE_NOT_FOUND = -2001;
    public static final int ERROR_CLASS_NOT_FOUND = -2002;
    public static final int ERROR_MV_BDF_FAILED = -2003;
    public static final int ERROR_ONLINE_NULL = -2004;
    public static final int ERROR_MV_ASSETS_FAILED = -2005;
    public static final int ERROR_LOAD_CLASS_FAILED = -2006;

    public interface DuoMobAdPrepareListener {
        void loaded();

        void loadFailed(int errCode);
    }

    /**
     * Stays "unknown" until a loaded jar exposes Constants.SDK_VER.
     */
    private String mInnerSdkVer = "unknown";

    public String getJarVer() {
        return mInnerSdkVer;
    }

    public void prepareFmAssert(final String aAssetsName, final String aOnlineUrl, final DuoMobAdPrepareListener aListener) {
        prepareFmAssert(ALL_CHANNEL, aAssetsName, aOnlineUrl, aListener);
    }

    public void prepareFmAssert(final int aChannel, final String aAssetsName, final String aOnlineUrl, final DuoMobAdPrepareListener aListener) {
        INIT_CHANNEL = aChannel;
        boolean empty = aAssetsName == null || aAssetsName.isEmpty();
        if (empty) {
            prepareFromOnline(aOnlineUrl, aListener);
            return;
        }
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            // aAssetsName 带路径，则截取之
            // "mobads/mobads.jar", "mobads/mobads"
            int pos = aAssetsName.lastIndexOf("/");
            String fileName;
            if (pos == -1) {
                fileName = aAssetsName;
            } else {
                fileName = aAssetsName.substring(pos + 1);
            }
            if (aAssetsName.endsWith(".jar")) {
                INNER_FILE_JAR = fileName;
            } else {
                INNER_FILE_JAR = fileName + ".jar";
            }

            String saveFile = DuoMobApp.Ins.getApp().getDir("duo_jar", 0).getAbsolutePath()
                    + File.separator + INNER_FILE_JAR;
            File outputFile = new File(saveFile);
            // A non-empty earlier copy is reused without rereading the asset, so a changed asset
            // under the same name is only picked up after the failure path deletes this file.
            if (outputFile.exists() && outputFile.length() > 0) {
                prepare(saveFile, aListener);
                return;
            }
            is = DuoMobApp.Ins.getApp().getAssets().open(aAssetsName);
            // On a null stream the listener gets ERROR_FILE_NOT_FOUND, and the online attempt may
            // then report a second result.
            if (is == null) {
                if (aListener != null) {
                    aListener.loadFailed(ERROR_FILE_NOT_FOUND);
                }
                prepareFromOnline(aOnlineUrl, aListener);
                return;
            }
            fos = new FileOutputStream(outputFile);
            int count = 0;
            byte[] buffer = new byte[1024];
            while ((count = is.read(buffer)) > 0) {
                fos.write(buffer, 0, count);
            }
            // Closing before prepare ensures the loader reads a fully written file; the finally
            // block closes again, and those errors are swallowed.
            is.close();
            fos.flush();
            fos.close();
            prepare(saveFile, aListener);
            return;
        } catch (Exception e) {
            if (aListener != null) {
                aListener.loadFailed(ERROR_MV_ASSETS_FAILED);
            }
            prepareFromOnline(aOnlineUrl, aListener);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * With an empty URL, only ERROR_ONLINE_NULL is reported. Otherwise the download is saved under
     * the current INNER_FILE_JAR.
     */
    private void prepareFromOnline(String aOnlineUrl, DuoMobAdPrepareListener aListener) {
        final boolean olEmpty = aOnlineUrl == null || aOnlineUrl.isEmpty();
        if (olEmpty) {
            if (aListener != null) {
                aListener.loadFailed(ERROR_ONLINE_NULL);
            }
            return;
        }
        // Stored before loading so that mLoadListener can reach it when DDexLoader calls back.
        mPrepareListener = aListener;
        DDexLoader.Ins.load(aOnlineUrl, INNER_FILE_JAR, mLoadListener);
    }

    public void prepare(String bdFile, final DuoMobAdPrepareListener aListener) {
        mPrepareListener = aListener;
        DDexLoader.Ins.loadFmStorage(bdFile, mLoadListener);
    }

    private DuoMobAdPrepareListener mPrepareListener = null;

    private DDexLoader.DexLoadListener mLoadListener = new DDexLoader.DexLoadListener() {
        @Override
        public void loaded(ClassLoader aLoader) {
            // A null loader counts as a failure even though DDexLoader reported loaded.
            if (aLoader == null) {
                if (mPrepareListener != null) {
                    mPrepareListener.loadFailed(ERROR_CLASS_NOT_FOUND);
                }
                return;
            }
            // Reading the version is best effort; any failure keeps the previous value and does
            // not stop the channel loads.
            try {
                Class<?> clazz = aLoader.loadClass("com.melnodex.mobads.wrapper.Constants");
                Field f = clazz.getField("SDK_VER");
                if (f != null) {
                    // SDK_VER is read as a static field, so the object passed to get is ignored.
                    mInnerSdkVer = f.get(clazz).toString();
                }
            } catch (Exception e) {
            }
            // With mask 0 neither branch runs and loaded is reported. A channel passes when any of
            // its classes resolved, so mask 2 with only a GDT banner class still succeeds.
            boolean isSuc = true;
            if ((INIT_CHANNEL & CHANNEL_BAIDU) != 0) {
                BaiduIns.load(INNER_FILE_JAR, aLoader);
                isSuc = isSuc & !BaiduIns.isEmpty();
            }
            if ((INIT_CHANNEL & CHANNEL_GDT) != 0) {
                GdtIns.load(INNER_FILE_JAR, aLoader);
                isSuc = isSuc & !GdtIns.isEmpty();
            }
            if (!isSuc) {
                if (mPrepareListener != null) {
                    mPrepareListener.loadFailed(ERROR_LOAD_CLASS_FAILED);
                }
                // drop the unusable jar so it is not reused next time
                try{
                    final File delFile = new File(DuoMobApp.Ins.getApp().getDir("duo_jar", 0).getAbsolutePath()
                            + File.separator + INNER_FILE_JAR);
                    delFile.delete();
                }catch (Exception e){}
            } else {
                if (mPrepareListener != null) {
                    mPrepareListener.loaded();
                }
            }
        }

        @Override
        public void loadFailed(int aErr) {
            if (mPrepareListener != null) {
                mPrepareListener.loadFailed(aErr);
            }
        }
    };


    public String getVer() {
        return VERSION;
    }

    /**
     * The version of this loader itself, separate from mInnerSdkVer, which comes from the loaded
     * jar.
     */
    private final String VERSION = "0.1.2";
}
