package com.torbedor.iReader.office;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import androidx.core.content.FileProvider;

import com.torbedor.iReader.app.APP;

import java.io.File;

/** Office files on the shelf open in another app that views them. */
public class OfficeOpener {

    /** source: where the file came from (not used to open it). */
    public static void open(String path, int source) {
        Intent intent = new Intent(Intent.ACTION_VIEW, FileProvider.getUriForFile(APP.getAppContext(), APP.getPackageName() + ".fileprovider", new File(path)));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            APP.getAppContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            APP.showToast(APP.getString(com.dj.sevenRead.R.string.office_no_app));
        }
    }
}
