/*
 * Checks phone-number format rules, the folder layout FilePaths builds under the app's external
 * files directory, and reading the device id from the secure settings. AppContextHolder must hold
 * the application and FilePaths.userId must be set before any path is asked for. ensureDirectories
 * is expected to create every listed folder under the user root and to delete the root no-media
 * file.
 */
package com.torbedor.utils;

import static org.junit.Assert.*;

import android.app.Application;
import android.provider.Settings;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PhoneFilePathsTest {
    @Test
    public void phoneNumbers() {
        // An 11-digit number starting with 13 passes; one starting with 12, one of 10 digits and
        // one of 12 digits all fail.
        assertTrue(PhoneValidator.isValidPhoneNumber("13812345678"));
        assertFalse(PhoneValidator.isValidPhoneNumber("12812345678"));
        assertFalse(PhoneValidator.isValidPhoneNumber("1381234567"));
        assertFalse(PhoneValidator.isValidPhoneNumber("138123456789"));
    }

    @Test
    public void ensureDirectoriesMakesUserFoldersUnderAppStorage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppContextHolder.setContext(app);
        // The user id becomes the folder name under the external files directory, as the expected
        // root below shows.
        FilePaths.userId = "iReader";
        // The file is created first so the later check can see that ensureDirectories deletes it.
        File noMedia = new File(FilePaths.getRootNoMediaPath());
        noMedia.getParentFile().mkdirs();
        assertTrue(noMedia.createNewFile());

        FilePaths.ensureDirectories();

        // The user root is the external files directory plus "/iReader/", with a trailing slash.
        String root = app.getExternalFilesDir(null).getAbsolutePath() + "/iReader/";
        assertEquals(root, FilePaths.getUserDir());
        for (String dir : new String[] {FilePaths.getEsnDir(), FilePaths.getTmpDir(), FilePaths.getBackupDir(),
                FilePaths.getSaveImageDir(), FilePaths.getPdfDataDir(), FilePaths.getPdfTmpShareDir(),
                FilePaths.getRecommendDir(), FilePaths.getIDownDir(), FilePaths.getLogsDir()}) {
            assertTrue(dir, dir.startsWith(root) && new File(dir).isDirectory());
        }
        // The no-media file made above has been deleted.
        assertFalse(noMedia.exists());
        // The cache path is books/.pageadv/<id>/ plus 32 hex digits and the source's extension;
        // the dot in the "a.b" folder does not become the extension.
        assertTrue(FilePaths.getBookCachePath(7, "/a.b/book.epub").matches(".*/books/\\.pageadv/7/[0-9a-f]{32}\\.epub"));

        // The device id is read from the secure ANDROID_ID setting.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "abc123");
        assertEquals("abc123", DeviceInfo.getDeviceId());
    }
}
