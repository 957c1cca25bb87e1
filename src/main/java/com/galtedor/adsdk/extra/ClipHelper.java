/*
 * Puts text on the system clipboard as a plain-text clip labelled "mh", replacing the current
 * primary clip.
 */
package com.galtedor.adsdk.extra;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

public class ClipHelper {

    public static void clip(Context context, String text) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText("mh", text));
    }
}
