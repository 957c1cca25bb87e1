/*
 * Tests the image loading tasks against a local server. A list load shapes the image, shows the
 * same bitmap in every view it was given, and stores it in ImageDiskCache. A later load of that
 * URL is served from the cache while the server is down. A failed load clears the view without
 * calling the listener. setUp initialises the SDK before any task runs.
 */
package com.galtedor.adsdk.comm.image;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.galtedor.adsdk.GaltedorSDK;

import static com.galtedor.adsdk.download.AdDownloadManagerTest.waitFor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ImageLoadTaskTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final MockWebServer server = new MockWebServer();

    /**
     * Returns null when the view shows no BitmapDrawable, such as after a failed load clears it.
     */
    private static Bitmap shown(ImageView v) {
        return v.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) v.getDrawable()).getBitmap() : null;
    }

    @Before
    public void setUp() throws Exception {
        GaltedorSDK.getInstance().init(app, "1001", false);
        server.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void networkImageIsShapedShownAndCachedForTheNextLoad() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // Encodes a 40x20 PNG as the response body, so the shape change can be seen in the size.
        Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        server.enqueue(new MockResponse().setBody(new Buffer().write(png.toByteArray())));
        String url = server.url("/ad.png").toString();
        ImageView a = new ImageView(app), b = new ImageView(app);

        // Circle shape makes the 40x20 source square at the shorter side, 20x20. Both views get
        // the same Bitmap instance, which assertSame checks.
        new ImageListLoadTask(a, b).load(url, ImageShape.Circle);
        // Waits for the disk cache as well as the view, since the cache write can finish after the
        // bitmap is shown.
        waitFor(() -> shown(a) != null && ImageDiskCache.getInstance(app).getBitmap(url) != null);
        assertSame(shown(a), shown(b));
        assertEquals(20, shown(a).getWidth());
        assertEquals(20, shown(a).getHeight());

        server.enqueue(new MockResponse().setBody(new Buffer().write(png.toByteArray())));
        ImageListLoadTask direct = new ImageListLoadTask(new ImageView(app));
        // The shape field is private, and this constructor leaves it unset, so reflection sets it
        // before doInBackground is called directly on the test thread.
        java.lang.reflect.Field shape = ImageListLoadTask.class.getDeclaredField("shape");
        shape.setAccessible(true);
        shape.set(direct, ImageShape.Circle);
        // The original bitmap must not be recycled after shaping, because the task caches it
        // later.
        assertFalse("the original is cached later", direct.doInBackground(server.url("/other.png").toString()).originalBitmap.isRecycled());

        // With the server shut down, only the disk cache can serve url. The count of 2 covers
        // /ad.png and /other.png, so no third fetch happened.
        server.shutdown();
        List<Bitmap> loaded = new ArrayList<>();
        // the task holds its view and listener weakly: keep them here
        ImageView c = new ImageView(app);
        LoadListener listener = loaded::add;
        // Round shape still loads from the cached original, and the listener receives the result.
        new ImageLoadTask(c, listener).loadUrlWithShape(url, ImageShape.Round);
        waitFor(() -> !loaded.isEmpty());
        assertEquals(2, server.getRequestCount());
    }

    @Test
    public void failedLoadClearsTheViewAndTellsNoOne() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(404));
        ImageView v = new ImageView(app);
        // A 5x5 bitmap is shown first so the test can see the view being cleared.
        v.setImageBitmap(Bitmap.createBitmap(5, 5, Bitmap.Config.ARGB_8888));
        List<Bitmap> loaded = new ArrayList<>();

        new SimpleImageLoadTask(v, loaded::add).loadUrl(server.url("/missing.png").toString());
        waitFor(() -> shown(v) == null);
        // A 404 clears the view and never calls the listener.
        assertTrue(loaded.isEmpty());
    }
}
