/*
 * Saves a shared image to the device instead of sending it anywhere. The image file of a
 * MessageReqImage is copied into the public DCIM directory on a worker thread while a progress
 * dialog shows. Back on the UI thread, a successful copy is registered with the media scanner and
 * a toast reports the result. No authorization is needed.
 */
package com.torbedor.iReader.Platform.Share;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Environment;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.threadpool.ThreadPoolHelper2;
import com.torbedor.iReader.tools.FILE;

import java.io.File;

/**
 * 将图片保存到相册
 */
public class SaveImageShare extends ShareHandler {

    protected SaveImageShare(Context context, MessageReq req) {
        super(context, req);
    }

    @Override
    public void authorize() { }

    @Override
    public boolean isAuthorized() { return true; }

    @Override
    public void share() {
        // Only image requests are accepted. Any other request type throws IllegalArgumentException
        // before the dialog is shown.
        if(!(mMessageReq instanceof MessageReqImage)) {
            throw new IllegalArgumentException("只能保存图片类型的");
        }

        final MessageReqImage reqImage = (MessageReqImage)mMessageReq;

        PluginRely.showProgressDialog("");

        ThreadPoolHelper2.execute(new Runnable() {
            @Override
            public void run() {
                String sourceFile = reqImage.mImageURL;
                // The target name is the current time in milliseconds plus ".png", for example
                // 12345 gives DCIM/12345.png. The source bytes are copied as they are, whatever
                // their format.
                final File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath() + File.separator + System.currentTimeMillis() + ".png");
                final boolean saved = FILE.copy(sourceFile, file.getAbsolutePath());

                // Toasts, the media scan and closing the dialog run on the UI thread. The dialog
                // is hidden on both success and failure.
                PluginRely.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (saved) {
                            MediaScannerConnection.scanFile(APP.getAppContext(), new String[] { file.getAbsolutePath() }, null, null);
                            PluginRely.showToast("保存成功");
                        } else {
                            PluginRely.showToast("保存失败");
                        }
                        PluginRely.hideProgressDialog();
                    }
                });
            }
        });
    }

}
