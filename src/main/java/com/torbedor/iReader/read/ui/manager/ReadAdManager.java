package com.torbedor.iReader.read.ui.manager;

import android.util.SparseIntArray;

import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.module.proxy.ProxyFactory;

/**
 * How the reader's chapters unlock: 1 when the ad module puts an ad on the chapter's unlock, else 0;
 * asked once per chapter until reset.
 */
public class ReadAdManager {

    private static final ReadAdManager sInstance = new ReadAdManager();
    private final SparseIntArray mUnlockTypes = new SparseIntArray();

    public static ReadAdManager getInstance() {
        return sInstance;
    }

    public synchronized int getUnlockType(int chapterIndex) {
        int type = mUnlockTypes.get(chapterIndex, -1);
        if (type < 0) {
            type = AdUtil.isShowAd(ProxyFactory.createProxy(AdProxy.class), "CHAPTER_UNLOCK") ? 1 : 0;
            mUnlockTypes.put(chapterIndex, type);
        }
        return type;
    }

    public String getChapterAdInfo(int chapterIndex) {
        return "unlock_type=" + getUnlockType(chapterIndex);
    }

    public synchronized void reset() {
        mUnlockTypes.clear();
    }
}
