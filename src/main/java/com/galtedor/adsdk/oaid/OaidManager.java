/*
 * Keeps the OAID string in memory and in a file named "mh_oaid_file" under the app's external
 * cache directory. saveOaid sets the field and writes the file. getOaid returns the field when
 * set, otherwise the file contents, and "" when neither is available or the context is null.
 * hasOaid reports only on the in-memory field.
 */
package com.galtedor.adsdk.oaid;

import android.content.Context;
import android.text.TextUtils;

import com.galtedor.adsdk.GaltedorSDK;
import com.galtedor.adsdk.comm.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class OaidManager {
    private static String logTag = GaltedorSDK.TAG + "oaid";
    private String oaid;


    private static OaidManager instance = new OaidManager();

    public static OaidManager getInstance() {
        return instance;
    }
    /**
     * Sizes the buffer from available() and decodes it as UTF-8. Any failure, such as a missing
     * file, yields "".
     */
    private String readFile(File file) {
        try (FileInputStream fis = new FileInputStream(file)) {
            byte[] buffer = new byte[fis.available()];
            fis.read(buffer);
            return new String(buffer, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 存入
     *
     * @param content
     */
    private void writeFile(File file, String content) {

        Logger.debug(logTag , "writeFileData, xxx: "+content);
        try (FileOutputStream fos = new FileOutputStream(file)) {
            fos.write(content.getBytes());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public String getOaid(Context context) {
        Logger.debug(logTag , "getoaid");
        if (context == null) {
            return "";
        }
        // Only a non-empty field short-circuits, so an empty or null value falls through to the
        // file.
        if (!TextUtils.isEmpty(this.oaid)) {
            return oaid;
        }

        try {
            File externalFileDir = context.getExternalCacheDir();
            if (externalFileDir != null) {
                File oaidFile = new File(externalFileDir , "mh_oaid_file");
                if (oaidFile.exists()) {

                    String oaidrt = readFile(oaidFile);
                    Logger.debug(logTag , "oaid: "+oaidrt);
                    // The value read from the file is returned but not stored in the field, so
                    // later calls read the file again until saveOaid runs.
                    return oaidrt;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public void saveOaid(Context context , String oaid) {
        try {
            // The field is assigned even for null or empty input, while the file is written only
            // for non-empty input, so getOaid then falls back to the previously saved file.
            this.oaid = oaid;
            if (oaid != null && oaid.length() > 0) {
                File externalFileDir = context.getExternalCacheDir();
                if (externalFileDir != null) {
                    File oaidFile = new File(externalFileDir , "mh_oaid_file");
                    writeFile(oaidFile, oaid);
                }
            }
        } catch (Throwable e) {

        }
    }

    /**
     * Returns 1 only when saveOaid has set a non-empty value in this process. A value present only
     * in the file still gives 0.
     */
    public int hasOaid() {
        if (!TextUtils.isEmpty(this.oaid)) {
            return 1;
        }
        return 0;
    }
}
