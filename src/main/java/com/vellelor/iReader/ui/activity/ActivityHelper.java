package com.vellelor.iReader.ui.activity;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.app.APP;

/** Asks of the main screen from other pages. */
public class ActivityHelper {

    /** The main screen shows the gender/preference pick (message 186). */
    public static void showSelectDialog() {
        APP.sendMessage(186, "ActivityHelper");
    }

    /** The built-in books are to be asked for again. */
    public static void resetInlayBooks() {
        SPHelper.getInstance().setBoolean("inlay_books_loaded", false);
    }
}
