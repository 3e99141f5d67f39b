/*
 * Plugin files are named "<name>-<version>.apk". init copies each asset of that form into
 * rootDir/mmplugins/plugins when no file of that name is there yet, or when an older one was found
 * and deleted. It also extracts the APK's native library for the device ABI into a folder under
 * rootDir, and loadAPK later passes that folder to each class loader. The plugins are then loaded
 * one by one, each recorded in pluginPool and in the DelegateResources path history, before the
 * combined resources are built. loadClass, getPluginClassLoader, getPluginResources and
 * getPluginAssetManager rely on init having run first.
 */
package com.telnenor.mobile.plugin.framework;

import android.content.pm.ApplicationInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.util.Log;

import dalvik.system.DexClassLoader;

import com.soldaren.util.StreamUtils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Extracts plugin APKs shipped in the host assets, loads them into a chain of class loaders, and
 * builds one Resources over the host and plugin paths. All state is static and is set by the
 * first init that succeeds.
 */
public class FrameworkLoader {

	private static AssetManager appAssetManager;

	private static Resources appResources;

	private static ApplicationInfo appInfo;

	/**
	 * Set on entry to init and cleared if init throws. A concurrent or later call returns at once
	 * with the names pooled so far.
	 */
	private static AtomicBoolean inited = new AtomicBoolean(false);

	private static File appRootDir;

	/**
	 * Keyed by the plugin name taken from the file name.
	 */
	private static Map<String, PluginContext> pluginPool = new HashMap<String, PluginContext>();

	/**
	 * Holds "name:version," entries: first the framework plugin's, set while the files are listed,
	 * then one per pooled plugin.
	 */
	private static String PLUGIN_VERSION = "";
	
	private static String FRAMEWORK_PLUGIN_PREFIX = "FrameworkPlugin";
	private static String COMMON_PLUGIN_PREFIX = "CommonPlugin";

	private static File pluginRootDir = null;

	/**
	 * Starts as the host loader and ends as the last plugin's loader, whose parent chain reaches
	 * every earlier plugin and the host.
	 */
	private static ClassLoader pluginClassLoader = null;

	private static Resources appPluginResources = null;
	
	private static AtomicBoolean updated = new AtomicBoolean(false);

	/**
	 * 加载插件的入口
	 * 
	 * @param appInfo
	 * @param assetManager
	 * @param rootDir
	 * @param resources
	 * @param sourceDir
	 * @param classLoader
	 * @return
	 */
	public static Set<String> init(ApplicationInfo appInfo,
			AssetManager assetManager, String rootDir, Resources resources,
			String sourceDir, ClassLoader classLoader) throws Exception {
		// Only the first successful call loads plugins. Later calls just report the names already
		// in pluginPool.
		if (!inited.compareAndSet(false, true)) {
			return buildLoadedPlugins();
		}
		try {

		FrameworkLoader.appInfo = appInfo;

		FrameworkLoader.appAssetManager = assetManager;

		FrameworkLoader.appResources = resources;

		appRootDir = new File(rootDir);
		pluginRootDir = new File(rootDir, "mmplugins");

		File pluginsDir = new File(pluginRootDir, "plugins");

		pluginRootDir.mkdir();
		pluginsDir.mkdir();
		
		String[] scarr = pluginsDir.list();

		Set<String> scplugins = new HashSet<String>();
		if(scarr!=null) {
			for(String str : scarr) {		
				// Only the part before the first '-' is kept, so a file named "X-1.2.apk" marks
				// name "X" as present whatever its version.
				scplugins.add(str.split("-")[0]);
			}
		}
		
		ArrayList<String> pluginAPKs = new ArrayList<String>();
		
		String[] fArray = assetManager.list(sourceDir);
		for(String file : fArray) {
			// An asset name without '-' makes the [1] lookup throw, which fails the whole init.
			// For "X-2.0.apk", k is "X" and v is "2.0".
			String[] s = file.split("\\/");
			String k = s[s.length-1].split("-")[0];
			String v = s[s.length-1].split("-")[1];
			if(v != null && !"".equals(v) && v.contains(".apk")) {
				v = v.substring(0, v.lastIndexOf("."));
			}
			// A new name is copied and its library extracted. The else branch copies only after
			// hasLessVersionPlugin has deleted an older file of the same name; an equal or newer
			// copy is kept.
			if(!scplugins.contains(k)) {
				InputStream ins = assetManager.open(sourceDir + "/" + file);
				byte[] b;
				try {
					b = StreamUtils.readBytes(ins);
				} finally {
					ins.close();
				}
				File apkFile = new File(pluginsDir, file);
				FileOutputStream fos = new FileOutputStream(apkFile);
				try {
					fos.write(b);
				} finally {
					fos.close();
				}
				// This folder must match the one loadAPK passes as the native library path, or the
				// loader cannot reach the extracted library.
				UnZipAndCopySo(apkFile.getAbsolutePath(), rootDir + "/" + "alimamalibs");
			} else if(hasLessVersionPlugin(v, k, pluginsDir.listFiles())) {
				InputStream ins = assetManager.open(sourceDir + "/" + file);
				byte[] b;
				try {
					b = StreamUtils.readBytes(ins);
				} finally {
					ins.close();
				}
				File apkFile = new File(pluginsDir, file);
				FileOutputStream fos = new FileOutputStream(apkFile);
				try {
					fos.write(b);
				} finally {
					fos.close();
				}
				UnZipAndCopySo(apkFile.getAbsolutePath(), rootDir + "/" + "alimamalibs");
			}
		}
		
		// Keeps every plugin file except the framework plugin. The framework plugin's version
		// instead resets PLUGIN_VERSION to its entry alone, and the version loop below appends to
		// that.
		File[] tmpPlugins = pluginsDir.listFiles(new FilenameFilter() {

			@Override
			public boolean accept(File dir, String filename) {
				if (Utils.isPluginFile(filename)
						&& !Utils.getPluginDesc(filename)[0]
								.equals(FRAMEWORK_PLUGIN_PREFIX)) {
					return true;
				}
				if (Utils.isPluginFile(filename)
						 && Utils.getPluginDesc(filename)[0]
								 .equals(FRAMEWORK_PLUGIN_PREFIX)) {
					
					String version = Utils.getPluginDesc(filename)[1];

					PLUGIN_VERSION = FRAMEWORK_PLUGIN_PREFIX + ":" + version + ",";
				}

				return false;
			}
		});

		for (File f : tmpPlugins) {
			pluginAPKs.add(f.getAbsolutePath());
		}

		if(pluginAPKs!=null && pluginAPKs.size()>0){
			// The comparator ranks a path containing the common prefix before others. With the
			// chain built below, a plugin loaded earlier becomes a parent of every later one.
			Collections.sort(pluginAPKs,new Comparator<String>(){

				@Override
				public int compare(String lhs, String rhs) {
					if(lhs.contains(COMMON_PLUGIN_PREFIX)){
						return -1;
					}else{
						return 0;
					}
				}
				
			});
		}
		
		pluginClassLoader = classLoader;

		// Each loader's parent is the previous one, so a plugin sees the classes of plugins loaded
		// before it but not after it. The path is recorded for DelegateResources ahead of the
		// build below.
		for (String filePath : pluginAPKs) {
			PluginContext context = loadAPK(filePath, pluginClassLoader,
					rootDir);
			pluginClassLoader = context.getClassLoader();
			pluginPool.put(context.getName(), context);
			DelegateResources.addPathsHistory(filePath);	
		}

		// Built only after the loop, so every recorded plugin path is among the combined assets.
		appPluginResources = DelegateResources.newDelegateResources(appInfo,
				assetManager, appResources);

		// 获取插件的版本号信息
		for (PluginContext pContext : pluginPool.values()) {
			PLUGIN_VERSION +=pContext.getName()+":"+pContext.getVersion()+",";
		}

		Set<String> ret = buildLoadedPlugins();
		Log.i(FRAMEWORK_PLUGIN_PREFIX, "pluginVersion = " + PLUGIN_VERSION);
		return ret;
		} catch (Exception e) {
			// Clearing the flag lets a later init run again; the exception still reaches the
			// caller.
			inited.set(false);
			throw e;
		}
	}

	/**
	 * Deletes the first file with the same name whose version is lower than the given one, then
	 * returns true. Versions compare by their dotted parts as numbers, so '10.0' is above '9.0'.
	 * Any malformed file name ends the scan with false.
	 */
	public static boolean hasLessVersionPlugin(String version, String k, File[] arr) {
		try {
			if(arr!=null && arr.length>0){
				for(File f : arr) {
					String fname = f.getName();
					String key = fname.split("-")[0];
					String value = fname.split("-")[1];
					if(value != null && !"".equals(value) && value.contains(".apk")) {
						value = value.substring(0, value.lastIndexOf("."));
					}
					// Example: "2.1" against an existing "2.0.5" compares 2 with 2, then 1 with 0,
					// so the result is positive and the older file is deleted.
					if(k.equals(key) && compareVersions(version, value) > 0) {
						Log.i("munion" , "hasLessplugin k = " + k + " v = " + value);
						f.delete();
						return true;
					}
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/** Compares two dotted versions part by part as numbers; a missing part counts as 0. */
	private static int compareVersions(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		// A part past the end of the shorter version reads as 0, so "1.2" equals "1.2.0". "1.10"
		// beats "1.9" because 10 > 9, and a part that is not a plain integer throws
		// NumberFormatException.
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
			if (d != 0) {
				return d;
			}
		}
		return 0;
	}

	/**
	 * Returns three slots: [0] "ARM" or "INTEL", [1] the ARM version or CPU family number, [2]
	 * "neon" or "atom". A slot stays null if no line sets it, later lines overwrite earlier ones,
	 * and any exception leaves the slots filled so far.
	 */
	public static Object[] getCpuArchitecture() {
        Object[] mArmArchitecture = null;
        try {
            mArmArchitecture = new Object[3];
            InputStream is = new FileInputStream("/proc/cpuinfo");
            InputStreamReader ir = new InputStreamReader(is);
            BufferedReader br = new BufferedReader(ir);
            try {
                String nameProcessor = "Processor";
                String nameFeatures = "Features";
                String nameModel = "model name";
                String nameCpuFamily = "cpu family";

                while (true) {
                    String line = br.readLine();
                    if (line == null)
                        break;
                    String[] pair = line.split(":");
                    if (pair.length != 2)
                        continue;
                    String key = pair[0].trim();
                    String val = pair[1].trim();

                    // Only "Processor" is matched case-sensitively; the other keys ignore case.
                    if (key.compareTo(nameProcessor) == 0) {
                        String n = "";
                        // Reads the digits right after "ARMv", so "ARMv7 Processor rev 3" gives 7.
                        // Without "ARMv", indexOf gives -1 and reading starts at index 3; in
                        // "AArch64 Processor" that is 'c', n stays empty, and parseInt throws,
                        // ending the scan.
                        for (int i = val.indexOf("ARMv") + 4; i < val.length(); i++) {
                            String temp = "" + val.charAt(i);
                            if (temp.matches("\\d")) {
                                n += temp;
                            } else {
                                break;
                            }
                        }
                        mArmArchitecture[0] = "ARM";
                        mArmArchitecture[1] = Integer.parseInt(n);
                    } else if (key.compareToIgnoreCase(nameFeatures) == 0) {
                        if(val.contains("neon")) {
                            mArmArchitecture[2] = "neon";
                        }
                    } else if (key.compareToIgnoreCase(nameModel) == 0) {
                        if(val.contains("Intel")) {
                            mArmArchitecture[0] = "INTEL";
                            mArmArchitecture[2] = "atom";
                        } 
                    } else if (key.compareToIgnoreCase(nameCpuFamily) == 0) {
                        mArmArchitecture[1] = Integer.parseInt(val);
                    } 
                }

            } finally {
                br.close();
                ir.close();
                is.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mArmArchitecture;
    }

    /**
     * ARM with version 7 gives "armeabi-v7a", an Intel model gives "x86", and anything else,
     * including null or all-null input, gives "armeabi". An array shorter than three slots throws
     * inside the try, so "" is returned.
     */
    public static String findLibraryDirectory(Object[] cpuInfo) {
        String intelType = "";
        String cpuType = "";
        String armType = "";
        String libraryDirectory = "";
        try {
            if (cpuInfo != null && cpuInfo.length > 0) {
                if (cpuInfo[0] != null)
                    cpuType = cpuInfo[0].toString().toLowerCase();
                if (cpuInfo[1] != null)
                    armType = cpuInfo[1].toString().toLowerCase();
                if (cpuInfo[2] != null)
                    intelType = cpuInfo[2].toString();
            }

            if (cpuType.contains("arm") && "7".equals(armType)) {
                libraryDirectory = "armeabi-v7a";
            } else if (cpuType.contains("intel")) {
                libraryDirectory = "x86";
            } else {
                libraryDirectory = "armeabi";
            }
        } catch (Exception ex) {
            // nothing to do
        }
        return libraryDirectory;
    }

    /**
     * Copies one native library out of the APK: the first entry under lib/<abi>/ for the detected
     * ABI, or, if none matches, the first under lib/armeabi/. It lands in copyPath under its own
     * name, replacing any old copy. A missing APK does nothing, and an IOException is printed
     * rather than thrown, so init goes on.
     */
    public static void UnZipAndCopySo(String unzipfile, String copyPath) {
        try {
            File zipFile = new File(unzipfile);
            if (zipFile.exists()) {

                String libParttern = "lib/";

                String match = "";

                String directory = findLibraryDirectory(getCpuArchitecture());

                match = directory;

                boolean canbreak = false;
                ZipInputStream zin = new ZipInputStream(new FileInputStream(zipFile));
                try {

                ZipEntry entry;
                while ((entry = zin.getNextEntry()) != null) {
                    String filePath = entry.getName();
                    if (filePath.startsWith(libParttern)) {
                        // Takes the folder between "lib/" and the file name:
                        // "lib/armeabi-v7a/libx.so" gives "armeabi-v7a".
                        String fileLibDir = filePath.substring(
                                filePath.indexOf("/") + 1,
                                filePath.lastIndexOf("/"));
                        if (match.equals(fileLibDir)) {
                            Log.i("munion", "match" + filePath);
                            {
                                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                byte[] buffer = new byte[1024];
                                int count;
                                // read stops at the end of the current entry, so the buffer holds
                                // only this library.
                                while ((count = zin.read(buffer)) != -1) {
                                    baos.write(buffer, 0, count);
                                }
                                File libDir = new File(copyPath);
                                if (!libDir.exists()) {
                                    libDir.mkdir();
                                }

                                // The name keeps its leading '/', and File(parent, child) still
                                // resolves it inside copyPath.
                                File libFile = new File(copyPath,
                                        filePath.substring(filePath
                                                .lastIndexOf("/")));
                                if (libFile.exists()) {
                                    libFile.delete();
                                }

                                FileOutputStream fos = new FileOutputStream(
                                        libFile.getAbsoluteFile());
                                try {
                                    fos.write(baos.toByteArray());
                                } finally {
                                    fos.close();
                                }
                                baos.close();
                                zin.closeEntry();
                                canbreak = true;
                                break;
                            }

                        }
                    }

                }
                // fall back to the armeabi library when no matching one was found
                if (!canbreak) {
                    match = "armeabi";
                    zin.closeEntry();
                    zin.close();
                    // ZipInputStream only reads forward, so a fresh stream is opened to scan from
                    // the start; the finally below closes this new stream.
                    zin = new ZipInputStream(new FileInputStream(zipFile));
                    while ((entry = zin.getNextEntry()) != null) {
                        String filePath = entry.getName();
                        if (filePath.startsWith(libParttern)) {
                            String fileLibDir = filePath.substring(
                                    filePath.indexOf("/") + 1,
                                    filePath.lastIndexOf("/"));
                            if (match.equals(fileLibDir)) {
                                Log.i("munion", "抄底 match =" + filePath);
                                {
                                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                    byte[] buffer = new byte[1024];
                                    int count;
                                    while ((count = zin.read(buffer)) != -1) {
                                        baos.write(buffer, 0, count);
                                    }
                                    File libDir = new File(copyPath);
                                    if (!libDir.exists()) {
                                        libDir.mkdir();
                                    }

                                    File libFile = new File(copyPath,
                                            filePath.substring(filePath
                                                    .lastIndexOf("/")));
                                    if (libFile.exists()) {
                                        libFile.delete();
                                    }

                                    FileOutputStream fos = new FileOutputStream(
                                            libFile.getAbsoluteFile());
                                    try {
                                        fos.write(baos.toByteArray());
                                    } finally {
                                        fos.close();
                                    }
                                    baos.close();
                                    zin.closeEntry();
                                    break;
                                }

                            }
                        }
                    }
                }

                } finally {
                    zin.close();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

	/**
	 * Returns a copy of the names, so callers cannot change the pool through it.
	 */
	private static Set<String> buildLoadedPlugins() {
		Set<String> loaded = new HashSet<String>();
		for (String str : pluginPool.keySet()) {
			loaded.add(str);
		}
		return loaded;
	}

	/**
	 * Does nothing until init has set pluginRootDir. Errors are logged and not thrown.
	 */
	public static void update(final String key) {
		try {
			if (pluginRootDir == null) {
				return;
			}
			new UpdateService(key).update(appRootDir);
		} catch (Exception e) {
			Log.e("E", "update failed in FrameworkLoader");
			e.printStackTrace();
		}
	}

	public static void update(final Map<String,Object> params){
		
	}

	/**
	 * libraryPath is the root dir, and appending the folder name gives the same path
	 * UnZipAndCopySo writes to. Name and version come from Utils.getPluginDesc on the file name,
	 * and optimized dex goes to mmplugins/opt.
	 */
	private static PluginContext loadAPK(String pluginFile, ClassLoader parent,String libraryPath)
			throws Exception {

		Log.i("wt", "loadAPK:" + pluginFile);

		PluginContext context = new PluginContext();

		File apk = new File(pluginFile);
		String[] fileDesc = Utils.getPluginDesc(apk.getName());
		context.setName(fileDesc[0]);
		context.setVersion(fileDesc[1]);

		File fo = new File(pluginRootDir, "opt");
		fo.mkdir();

		String nativeLibraryPath = libraryPath + "/" + "alimamalibs";

		DexClassLoaderWrapper dcl = new DexClassLoaderWrapper(pluginFile,fo.getAbsolutePath(), null,
				parent, nativeLibraryPath);

		context.setClassLoader(dcl);

		return context;
	}

	private static PluginContext loadAPK(String pluginFile, ClassLoader parent)
			throws Exception {

		Log.i("wt", "loadAPK:" + pluginFile);

		PluginContext context = new PluginContext();

		File apk = new File(pluginFile);
		String[] fileDesc = Utils.getPluginDesc(apk.getName());
		context.setName(fileDesc[0]);
		context.setVersion(fileDesc[1]);

		File fo = new File(pluginRootDir, "opt");
		fo.mkdir();

		DexClassLoader dcl = new DexClassLoader(pluginFile,
				fo.getAbsolutePath(), null, parent);

		context.setClassLoader(dcl);

		return context;
	}

	public static PluginContext getPluginContext(String name) {
		return pluginPool.get(name);
	}

	/**
	 * Searches the last loader of the chain, which delegates to earlier plugins and then the host.
	 * Before init the loader is null and this throws NullPointerException.
	 */
	public static Class<?> loadClass(String name) throws ClassNotFoundException {
		return pluginClassLoader.loadClass(name);
	}

	public static String getVersion() {
		return PLUGIN_VERSION;
	}

	public static ClassLoader getPluginClassLoader() {
		return pluginClassLoader;
	}

	/**
	 * Reads the hidden mAssets field of the combined resources. Any failure, including a call
	 * before init, yields null.
	 */
	public static AssetManager getPluginAssetManager() {
		AssetManager assetManager = null;
		try {
			Field field = Resources.class.getDeclaredField("mAssets");
			field.setAccessible(true);
			assetManager = (AssetManager) field.get(appPluginResources);
		} catch (Exception e) {
		}

		return assetManager;
	}

	public static Resources getPluginResources() {
		return appPluginResources;
	}
}
