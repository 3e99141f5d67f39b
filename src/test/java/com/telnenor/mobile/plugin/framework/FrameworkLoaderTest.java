package com.telnenor.mobile.plugin.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The e-commerce SDK's plugin loader over a package whose assets hold plugins. */
@RunWith(RobolectricTestRunner.class)
public class FrameworkLoaderTest {

    private static void zip(File file, String... entries) throws IOException {
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            for (String entry : entries) {
                out.putNextEntry(new ZipEntry(entry));
                out.write(entry.getBytes("UTF-8"));
                out.closeEntry();
            }
        }
    }

    /** The assets of a package whose assets folder "mmplugins" holds the plugins. */
    private static AssetManager hostAssets(File work, File... plugins) throws Exception {
        File pkg = new File(work, "host.apk");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(pkg))) {
            for (File f : plugins) {
                out.putNextEntry(new ZipEntry("assets/mmplugins/" + f.getName()));
                out.write(java.nio.file.Files.readAllBytes(f.toPath()));
                out.closeEntry();
            }
        }
        AssetManager assets = AssetManager.class.newInstance();
        AssetManager.class.getMethod("addAssetPath", String.class).invoke(assets, pkg.getAbsolutePath());
        return assets;
    }

    @Test
    public void initCopiesPluginAssetsReplacesAnOlderCopyAndReportsTheLoadedNames() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File work = new File(app.getCacheDir(), "plugintest");
        work.mkdirs();
        File plugin = new File(work, "Shop-10.0.apk");
        zip(plugin, "classes.dex", "lib/armeabi/libshop.so");
        File common = new File(work, "CommonPlugin-1.0.apk");
        zip(common, "classes.dex");
        AssetManager assets = hostAssets(work, plugin, common);
        // an older copy of the shop plugin (9.0, below 10.0 by number, not as text) was extracted before
        File root = new File(work, "root");
        File pluginsDir = new File(root, "mmplugins/plugins");
        pluginsDir.mkdirs();
        zip(new File(pluginsDir, "Shop-9.0.apk"), "classes.dex");

        java.util.Set<String> loaded = FrameworkLoader.init(app.getApplicationInfo(), assets, root.getAbsolutePath(),
                app.getResources(), "mmplugins", app.getClassLoader());

        assertEquals(new HashSet<>(Arrays.asList("Shop", "CommonPlugin")), loaded);
        assertTrue(new File(pluginsDir, "Shop-10.0.apk").exists());
        assertFalse(new File(pluginsDir, "Shop-9.0.apk").exists());
        assertTrue(new File(root, "alimamalibs/libshop.so").exists());
        assertTrue(FrameworkLoader.getVersion().contains("Shop:10.0,"));
        assertEquals("10.0", FrameworkLoader.getPluginContext("Shop").getVersion());
    }

    /** Lets a test start from a loader that no init has run on yet. */
    private static void resetLoader() throws Exception {
        java.lang.reflect.Field inited = FrameworkLoader.class.getDeclaredField("inited");
        inited.setAccessible(true);
        ((java.util.concurrent.atomic.AtomicBoolean) inited.get(null)).set(false);
        java.lang.reflect.Field pool = FrameworkLoader.class.getDeclaredField("pluginPool");
        pool.setAccessible(true);
        ((java.util.Map<?, ?>) pool.get(null)).clear();
    }

    @Test
    public void initAfterAFailedInitLoadsThePlugins() throws Exception {
        resetLoader();
        try {
            Application app = RuntimeEnvironment.getApplication();
            File work = new File(app.getCacheDir(), "plugintest-retry");
            work.mkdirs();
            File plugin = new File(work, "Book-2.0.apk");
            zip(plugin, "classes.dex");
            AssetManager assets = hostAssets(work, plugin);
            // the first init cannot write the plugin: a file stands where its folder goes
            File root = new File(work, "root");
            root.mkdirs();
            File inTheWay = new File(root, "mmplugins");
            inTheWay.createNewFile();
            try {
                FrameworkLoader.init(app.getApplicationInfo(), assets, root.getAbsolutePath(),
                        app.getResources(), "mmplugins", app.getClassLoader());
            } catch (IOException expected) {
            }
            inTheWay.delete();

            java.util.Set<String> loaded = FrameworkLoader.init(app.getApplicationInfo(), assets,
                    root.getAbsolutePath(), app.getResources(), "mmplugins", app.getClassLoader());

            assertTrue(loaded.contains("Book"));
            assertTrue(new File(root, "mmplugins/plugins/Book-2.0.apk").exists());
        } finally {
            resetLoader();
        }
    }

    @Test
    public void pluginResourcesAnswerZeroForAPlainNameTheyLack() {
        Application app = RuntimeEnvironment.getApplication();
        DelegateResources res = new DelegateResources(app.getAssets(), app.getResources());

        assertEquals(0, res.getIdentifier("no_such_resource", null, null));
    }
}
