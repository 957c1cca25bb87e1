/*
 * Sends a zipped crash file to the crash URL as a multipart form. Only a successful answer records
 * the upload through CrashUploadConfig and deletes the crash file and the zip; any other outcome
 * leaves both files on disk.
 */
package com.galtedor.adsdk.crash;

import android.content.Context;

import com.galtedor.adsdk.GaltedorSDK;
import com.galtedor.adsdk.base.ApiConfig;
import com.galtedor.adsdk.comm.CrashUploadConfig;
import com.galtedor.adsdk.comm.Logger;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** Posts a zipped crash file to the crash URL; on success the crash file and the zip go. */
public class CrashUploader {
    private static final OkHttpClient client = new OkHttpClient();

    public static void upload(Context context, File zip, File crashFile, int type) {
        // The form has four parts: app_id, sdk_version, the numeric type, and the zip under "file"
        // with the type application/zip.
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("app_id", String.valueOf(GaltedorSDK.getInstance().getAppId()))
                .addFormDataPart("sdk_version", GaltedorSDK.getVersion())
                .addFormDataPart("type", String.valueOf(type))
                .addFormDataPart("file", zip.getName(), RequestBody.create(zip, MediaType.parse("application/zip")))
                .build();
        Request request = new Request.Builder().url(ApiConfig.onServer(ApiConfig.crashUrl)).post(body).build();
        // execute() blocks the calling thread until the answer arrives; try-with-resources closes
        // the response.
        try (Response response = client.newCall(request).execute()) {
            Logger.debug(GaltedorSDK.TAG + "MhCrash", "upload " + crashFile.getName() + " code=" + response.code());
            // Only a 2xx code counts as success; any other code is logged and nothing is deleted.
            if (response.isSuccessful()) {
                CrashUploadConfig.onUploaded(context);
                crashFile.delete();
                zip.delete();
            }
        } catch (Exception e) {
            // Network and I/O errors are logged, and both files stay where they were.
            Logger.error(GaltedorSDK.TAG + "MhCrash", "upload fail", e);
        }
    }
}
