/*
 * Exercises Share.onShare for WeChat and for saving an image, plus a few request rules. The WeChat
 * test shows the free-space check runs before the WeChat check, and both report status 6. The save
 * tests start the copy and then poll the main looper until a toast reports the result.
 */
package com.torbedor.iReader.Platform.Share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    @Test
    public void weixinShareReportsNoSpaceThenWeChatMissing() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AtomicReference<String> got = new AtomicReference<>();
        MessageReqLink link = new MessageReqLink("书", "内容", "摘要", "pos", "link", "https://example.invalid/b", null);
        Share.getInstance().onShare(activity, ShareEnum.WEIXIN_FRIEND, link, (req, status, msg) -> got.set(status + ":" + msg));
        // With no stats registered for the files directory, the space check fails first.
        assertEquals("6:存储空间不足，无法分享", got.get());
        // Registers 100000 blocks with 50000 free and 50000 available for the files directory.
        // That is enough to pass the space check, so the next failure is the missing WeChat app.
        org.robolectric.shadows.ShadowStatFs.registerStats(activity.getFilesDir(), 100000, 50000, 50000);
        Share.getInstance().onShare(activity, ShareEnum.WEIXIN_FRIEND, link, (req, status, msg) -> got.set(status + ":" + msg));
        assertEquals("6:未安装微信或微信版本过低", got.get());
    }

    @Test
    public void saveImageCopiesIntoTheAlbum() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File src = new File(activity.getCacheDir(), "card.png");
        try (FileOutputStream out = new FileOutputStream(src)) {
            // Three bytes, so a saved length of 3 shows the file was copied byte for byte.
            out.write(new byte[]{1, 2, 3});
        }
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        dcim.mkdirs();
        MessageReqImage img = new MessageReqImage("t", "c", "s", "p", "img", src.getAbsolutePath());
        Share.getInstance().onShare(activity, ShareEnum.SAVE_IMAGE, img, null);
        // The save finishes asynchronously. The loop waits up to 100 rounds of 20 ms, idling the
        // main looper each round so the result toast can be posted.
        for (int i = 0; i < 100 && !"保存成功".equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        // Only .png files in DCIM are counted, so other files there do not change the count.
        File[] saved = dcim.listFiles((d, n) -> n.endsWith(".png"));
        assertEquals(1, saved.length);
        assertEquals(3, saved[0].length());
    }

    @Test
    public void saveImageOfAMissingFileReportsFailure() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).mkdirs();
        File missing = new File(activity.getCacheDir(), "gone.png");
        MessageReqImage img = new MessageReqImage("t", "c", "s", "p", "img", missing.getAbsolutePath());
        Share.getInstance().onShare(activity, ShareEnum.SAVE_IMAGE, img, null);
        // Here any toast ends the wait, since the expected text is the failure message.
        for (int i = 0; i < 100 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("保存失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void requestRules() {
        MessageReqBook book = new MessageReqBook("t", "c", "s", "p", "book", "https://example.invalid/l", "https://example.invalid/c.png", null);
        book.setBookId("123");
        assertEquals("123", ((MessageReq) book).mBookId);
        assertTrue(book.isNet());
        assertTrue(book.hasImage());
        assertFalse(book.hasFile());
        try {
            // A plain MessageReq is not an image request, so SAVE_IMAGE must throw
            // IllegalArgumentException. The next line fails the test if it returns instead.
            Share.getInstance().onShare(Robolectric.buildActivity(Activity.class).setup().get(), ShareEnum.SAVE_IMAGE, new MessageReq(), null);
            throw new AssertionError("a non-image request must not be saved");
        } catch (IllegalArgumentException expected) {
        }
    }
}
