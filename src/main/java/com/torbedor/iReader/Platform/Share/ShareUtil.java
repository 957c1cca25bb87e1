package com.torbedor.iReader.Platform.Share;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.tools.ImageUtil;

import java.io.File;

/** Defaults for shares: the app's share page and a plain cover image. */
public class ShareUtil {

    public static String getDefaultShareURL() {
        return URL.getServer() + URL.URL_SHARE_DEFAULT;
    }

    /** A plain cover (one solid colour) saved once in the cache folder. */
    public static String getDefaultCoverPath() {
        File file = new File(APP.getAppContext().getCacheDir(), "share_default_cover.png");
        if (!file.exists()) {
            Bitmap b = Bitmap.createBitmap(120, 160, Bitmap.Config.ARGB_8888);
            new Canvas(b).drawColor(Color.rgb(0xFF, 0x8A, 0x3D));
            ImageUtil.saveBitmap(b, file.getAbsolutePath());
        }
        return file.getAbsolutePath();
    }

    public static String getDefualtCoverStore() {
        return getDefaultCoverPath();
    }
}
