/*
 * Empties the app's internal and external cache folders on a pool thread, then shows a toast.
 */
package com.torbedor.iReader.ui.presenter;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.threadpool.ThreadPoolHelper2;
import com.torbedor.iReader.ui.fragment.UnInstallFragment;

import java.io.File;

/** The uninstall-retention page's work: clearing the app's cache. */
public class UnInstallPresenter extends FragmentPresenter<UnInstallFragment> {

    public UnInstallPresenter(UnInstallFragment view) {
        super(view);
    }

    /** Deletes the cache folders' contents off the main thread, then says so. */
    public void clearCache() {
        ThreadPoolHelper2.execute(() -> {
            delete(APP.getAppContext().getCacheDir(), false);
            delete(APP.getAppContext().getExternalCacheDir(), false);
            APP.showToast("清理完成");
        });
    }

    /**
     * Deletes depth first: children go before their folder, and self is false only for the top
     * folders, so the cache directories themselves stay; a null folder, such as a missing external
     * cache, is skipped.
     */
    private static void delete(File file, boolean self) {
        if (file == null) {
            return;
        }
        File[] children = file.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            delete(children[i], true);
        }
        if (self) {
            file.delete();
        }
    }
}
