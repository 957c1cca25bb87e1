package com.torbedor.iReader.read.util;

import com.torbedor.iReader.app.IreaderApplication;

/** Reader state shared with the other screens. */
public class ReaderUtil {

    /** On a screen's resume the brightness the reader set no longer applies. */
    public static void refreshOnResume() {
        IreaderApplication.getInstance().getHandler().removeCallbacksAndMessages("reader_brightness");
    }
}
