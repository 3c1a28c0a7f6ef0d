/*
 * Tests the WebView resource cache of BYCacheManager. Cache files are written in the layout the
 * manager reads, and then the activity's WebViewClient is asked to intercept requests. The
 * singleton's versionInfoPool is cleared before and after each test, and CleanCachePath deletes
 * the files, so no test sees another's state.
 */
package com.alvovel.txd.Tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.alvovel.txd.Launched;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BYCacheManagerTest {
    /**
     * Cached files are served only for URLs under this prefix.
     */
    static final String CDN = "https://portal.game-host.example/txd/";
    Launched app;

    @Before
    public void launch() throws Exception {
        // The manager is a singleton, so its pool is emptied before the launch to drop records
        // left by an earlier test.
        versionPool().clear();
        app = new Launched();
    }

    @After
    public void cleanUp() throws Exception {
        BYCacheManager.getInstance().CleanCachePath();
        versionPool().clear();
    }

    @SuppressWarnings("unchecked")
    static Map<String, String> versionPool() throws Exception {
        Field f = BYCacheManager.class.getDeclaredField("versionInfoPool");
        f.setAccessible(true);
        return (Map<String, String>) f.get(BYCacheManager.getInstance());
    }

    void cache(String url, String type, String version, String content) throws Exception {
        // Lowercase MD5 hex of the full URL, zero-padded to 32 digits by %032x, so a digest whose
        // first byte is below 16 keeps its length.
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(url.getBytes())));
        // Layout: content goes to <cacheDir>/<type>Cache/<md5>.<type>, and <type>Cache.txt gets an
        // md5->version; line appended, as the true flag asks.
        File dir = new File(app.activity.getCacheDir(), type + "Cache");
        dir.mkdirs();
        try (FileWriter w = new FileWriter(new File(dir, md5 + "." + type))) {
            w.write(content);
        }
        try (FileWriter w = new FileWriter(new File(dir, type + "Cache.txt"), true)) {
            w.write(md5 + "->" + version + ";\n");
        }
    }

    /**
     * Calls shouldInterceptRequest on the client the activity installed, with a header-less GET
     * request; null means the WebView would fetch the URL itself.
     */
    WebResourceResponse load(String url) {
        WebView web = app.activity.mWebView;
        return shadowOf(web).getWebViewClient().shouldInterceptRequest(web, new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        });
    }

    @Test
    public void cachedFileIsServedOnlyForItsVersionUnderTheCdn() throws Exception {
        cache(CDN + "js/main.js", "js", "3", "var a=1;");
        // Same path and version on another host, to show that the host prefix matters.
        cache("https://cdn.other.example/txd/js/main.js", "js", "3", "var b=2;");
        WebResourceResponse served = load(CDN + "js/main.js?v=3");
        assertEquals("application/x-javascript", served.getMimeType());
        assertEquals("var a=1;", new Scanner(served.getData()).useDelimiter("\\A").next());
        // v=4 differs from the recorded 3, so nothing is served.
        assertNull(load(CDN + "js/main.js?v=4"));
        assertNull(load("https://cdn.other.example/txd/js/main.js?v=3"));
        // A URL with no v parameter is not served either.
        assertNull(load(CDN + "js/main.js"));
        // Gives any download started for the v=4 request time to end before v=3 is read again.
        Thread.sleep(1000);
        assertEquals("the failed download of v=4 leaves v=3 as it was", "var a=1;",
                new Scanner(load(CDN + "js/main.js?v=3").getData()).useDelimiter("\\A").next());
    }

    @Test
    public void downloadsThatFinishTogetherRecordEveryVersion() throws Exception {
        // Calls the private method that adds a URL and its type to the pool.
        Method add = BYCacheManager.class.getDeclaredMethod("addItemToVersionInfoPool", String.class, String.class);
        add.setAccessible(true);
        List<Throwable> errors = Collections.synchronizedList(new ArrayList<>());
        List<Thread> downloads = new ArrayList<>();
        // Four threads each add 250 distinct URLs, 1000 in all; the per-thread dir keeps their
        // URLs apart.
        for (int t = 0; t < 4; t++) {
            String dir = CDN + "js/" + t + "/";
            downloads.add(new Thread(() -> {
                try {
                    for (int i = 0; i < 250; i++) {
                        add.invoke(BYCacheManager.getInstance(), dir + i + ".js?v=1", "js");
                    }
                } catch (Throwable e) {
                    errors.add(e);
                }
            }));
        }
        for (Thread download : downloads) download.start();
        for (Thread download : downloads) download.join();
        // Reflection wraps failures in InvocationTargetException, and any one recorded fails the
        // test here.
        assertEquals(List.of(), errors);
        // Each entry holds one ->, so pieces minus one counts entries: a->1;b->1; splits into
        // three pieces, giving 2. A result of 1000 means no concurrent append was lost.
        assertEquals(1000, versionPool().get("js").split("->").length - 1);
    }

    @Test
    public void cleanCachePathRemovesTheCachedFiles() throws Exception {
        cache(CDN + "img/a.png", "png", "1", "x");
        File dir = new File(app.activity.getCacheDir(), "pngCache");
        assertTrue(dir.exists());
        BYCacheManager.getInstance().CleanCachePath();
        assertFalse(dir.exists());
        String[] left = app.activity.getCacheDir().list();
        // The whole cache root must be empty, not just pngCache; list() gives null when the
        // directory itself is gone, and that counts as empty.
        assertEquals(0, left == null ? 0 : left.length);
    }
}
