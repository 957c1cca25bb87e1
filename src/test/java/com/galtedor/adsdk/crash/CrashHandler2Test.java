/*
 * Tests the crash handler that SDK init installs as the default uncaught-exception handler. A
 * crash is written to a file in the crash directory, zipped, and uploaded as multipart to
 * /upload/crash on the server named by the "ireader.server" property. The file is removed after a
 * successful upload and kept after a failed one. setUp points the property at the mock server and
 * reports a connected Wi-Fi network before init. It also checks that init twice still forwards
 * crashes to the earlier handler.
 */
package com.galtedor.adsdk.crash;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.galtedor.adsdk.GaltedorSDK;
import com.galtedor.adsdk.comm.ApkFileUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CrashHandler2Test {
    private final Application app = RuntimeEnvironment.getApplication();
    private final MockWebServer server = new MockWebServer();
    /**
     * Crash files are written here, under the SDK base directory.
     */
    private final File crashDir = new File(ApkFileUtils.getBaseDir(app), "crash");

    @Before
    public void setUp() throws Exception {
        server.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
        // Set before init so uploads go to the mock server; tearDown clears it again.
        System.setProperty("ireader.server", "http://127.0.0.1:" + server.getPort());
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Makes the connectivity service report a connected Wi-Fi network for the upload path.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        GaltedorSDK.getInstance().init(app, "1001", false);
    }

    @After
    public void tearDown() throws Exception {
        System.clearProperty("ireader.server");
        server.shutdown();
    }

    /**
     * Calls the default handler directly on the current thread, so no thread dies and the test
     * keeps running.
     */
    private static void crash(String message) {
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException(message));
    }

    @Test
    public void crashIsWrittenZippedAndUploaded() throws Exception {
        server.enqueue(new MockResponse());
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler2);

        crash("boom");

        RecordedRequest r = server.takeRequest(10, TimeUnit.SECONDS);
        assertEquals("/upload/crash", r.getPath());
        String body = r.getBody().readUtf8();
        // The multipart app_id part is 4 bytes long and holds "1001", the id passed to init.
        assertTrue(body.contains("name=\"app_id\"\r\nContent-Length: 4\r\n\r\n1001"));
        // The crash file is sent as a .zip part with type application/zip.
        assertTrue(body.contains(".zip\"\r\nContent-Type: application/zip"));
        // File removal follows the upload asynchronously. This polls up to 100 times at 20 ms
        // (about 2 seconds), and handles null because listCrashFiles can return null.
        for (int i = 0; i < 100 && CrashFileManager.listCrashFiles(app) != null && !CrashFileManager.listCrashFiles(app).isEmpty(); i++) {
            Thread.sleep(20);
        }
        assertTrue(CrashFileManager.listCrashFiles(app).isEmpty());
    }

    @Test
    public void initTwiceStillHandsTheCrashToThePreviousHandler() throws Exception {
        java.util.List<Throwable> previous = new java.util.ArrayList<>();
        // A recording handler is installed before init. Even after two inits, the crash reaches it
        // exactly once, so a second init does not chain the handler onto itself.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> previous.add(e));
        GaltedorSDK.getInstance().init(app, "1001", false);
        GaltedorSDK.getInstance().init(app, "1001", false);
        server.enqueue(new MockResponse());

        crash("passed on");

        assertEquals(1, previous.size());
        assertEquals("passed on", previous.get(0).getMessage());
    }

    @Test
    public void failedUploadKeepsTheFileAndSilentCrashesAreSkipped() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(500));
        // A crash with a null message is skipped: no file is written, and listCrashFiles returns
        // null.
        crash(null);
        assertNull(CrashFileManager.listCrashFiles(app));

        crash("kept");
        // The 500 reply fails the upload. The 200 ms sleep lets the handler finish before the
        // directory is read.
        assertNotNull(server.takeRequest(10, TimeUnit.SECONDS));
        Thread.sleep(200);
        File[] files = crashDir.listFiles(File::isFile);
        assertEquals(1, files.length);
        String text = new String(java.nio.file.Files.readAllBytes(files[0].toPath()));
        assertTrue(text.contains("AppId:1001"));
        // The kept file holds an "AppId:" header line and a "===begin===" marker, followed by the
        // exception's toString.
        assertTrue(text.contains("===begin===\njava.lang.IllegalStateException: kept"));
    }
}
