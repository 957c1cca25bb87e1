/*
 * Keeps a list of weakly referenced MhIDownloadListener observers for each download URL. It
 * forwards each download event to the listeners whose references are still live: start, progress,
 * stop, cancel, finish, install, click, trace and an earlier finish. Cleared references are
 * skipped when notifying, and are pruned only inside addListener and removeListener. Each per-URL
 * list is a CopyOnWriteArrayList, so a loop keeps its snapshot while other calls add or remove
 * entries. Every method catches and drops exceptions, so one listener that throws ends delivery to
 * the rest of that URL's list.
 */
package com.galtedor.adsdk.download;

import android.text.TextUtils;

import com.galtedor.adsdk.base.AdDownloadInfo;
import com.galtedor.adsdk.comm.Logger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class DownloadListenerDispatcher {

    /**
     * Maps a URL to its observers. The references are weak, so registering does not keep a
     * listener alive, and a caller must hold its own strong reference to keep receiving events.
     * Entries are never removed from the map, even when a list becomes empty.
     */
    private HashMap<String, CopyOnWriteArrayList<WeakReference<MhIDownloadListener>>> listeners;

    public DownloadListenerDispatcher() {
        listeners = new HashMap<String, CopyOnWriteArrayList<WeakReference<MhIDownloadListener>>>();
    }

    /**
     * 下载完成
     *
     * @param url
     */
    public void notifyDownloadFinished(String url) {
        // A URL with no list does nothing. Cleared references are skipped but stay in the list,
        // and onDownloadFinished gets an empty string as its second argument.
        try {
            CopyOnWriteArrayList<WeakReference<MhIDownloadListener>> itemList = listeners.get(url);
            if (itemList != null && itemList.size() > 0) {
                for (WeakReference<MhIDownloadListener> item : itemList) {
                    if (item != null) {
                        MhIDownloadListener itemValue = item.get();
                        if (itemValue != null) {
                            Logger.debug("DownloadObserver", "~~~~~~~~~~~sendDownloadFinished~~~~~~~~~~~" + url + "     itemValue=" + itemValue);
                            itemValue.onDownloadFinished(url, "");
                        }
                    }
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * 开始点击下载
     *
     * @param url
     * @param notify_id
     */
    public void notifyClickDownload(String url, int notify_id) {
        // notify_id is passed to onClickDownload unchanged.
        try {
            CopyOnWriteArrayList<WeakReference<MhIDownloadListener>> itemList = listeners.get(url);
            if (itemList != null && itemList.size() > 0) {
                for (WeakReference<MhIDownloadListener> item : itemList) {
                    if (item != null) {
                        MhIDownloadListener itemValue = item.get();
                        if (itemValue != null) {
                            Logger.debug("DownloadObserver", "~~~~~~~~~~~onClickDownload~~~~~~~~~~~" + url + "     itemValue=" + itemValue);
                            itemValue.onClickDownload(url, notify_id);
                        }
                    }
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Ignores an empty url or a null observer. An empty list simply gets the new reference.
     * Otherwise the list is scanned and the method returns at once if the same observer object is
     * already present. If not, the observer is appended and any cleared references found during
     * the scan are removed. Example: adding B to [A, cleared] gives [A, B]. Adding A again returns
     * when it reaches A, so the cleared entry after it stays.
     */
    public void addListener(String url, MhIDownloadListener observer) {
        try {
            if (TextUtils.isEmpty(url) || observer == null) {
                return;
            }
            CopyOnWriteArrayList<WeakReference<MhIDownloadListener>> itemList = listeners.get(url);
            if (itemList == null) {
                itemList = new CopyOnWriteArrayList<WeakReference<MhIDownloadListener>>();
                listeners.put(url, (CopyOnWriteArrayList<WeakReference<MhIDownloadListener>>) itemList);
            }
            WeakReference<MhIDownloadListener> item = new WeakReference<MhIDownloadListener>(observer);
            // An empty list cannot hold a duplicate, so the scan is skipped.
            if (itemList.size() < 1) {
                Logger.debug("DownloadObserver", "add-----------------------------第一个-------" + url + "     observer=" + observer);
                itemList.add(item);
            } else {
                ArrayList<WeakReference<MhIDownloadListener>> garbageList = new ArrayList<WeakReference<MhIDownloadListener>>(4);
                for (WeakReference<MhIDownloadListener> itemTemp : itemList) {
                    if (itemTemp.get() == null) {
                        garbageList.add(itemTemp);
                        Logger.warn("DownloadObserver", "add-----garbage need to recyle  ulr=" + url + "     item=" + itemTemp);
                        continue;
                    } else {
                        if (itemTemp.get() == observer) {
                            Logger.warn("DownloadObserver", "add------------find------------not need register" + url + "     observer=" + observer);
                            return;
                        }
                    }
                }
                Logger.debug("DownloadObserver", "add------------------------register------------" + url + "     observer=" + observer);
                itemList.add(item);
                // Pruning runs after the add. remove matches entries by reference, because
                // WeakReference does not override equals, so exactly the scanned entries are
                // dropped.
                if (garbageList.size() > 0) {
                    Logger.warn("DownloadObserver", "add##########clear garbage");
                    for (WeakReference<MhIDownloadListener> itemTemp : garbageList) {
                        itemList.remove(itemTemp);
                        Logger.warn("DownloadObserver", "add##########delete garbage  ulr=" + url + "     item=" + itemTemp);
                    }
                }

            }
        } catch (Exception e) {

        }
    }

    /**
     * Forwards reason unchanged to onCancel for each live listener of url.
     */
    public void notifyDownloadCancel(String url, String reason) {
        try {
            CopyOnWriteArrayList<WeakReference<MhIDownloadListener>> itemList = listeners.get(url);
            if (itemList != null && itemList.size() > 0) {
                for (WeakReference<MhIDownloadListener> item : itemList) {
                    if (item != null) {
                        MhIDownloadListener itemValue = item.get();
                        if (itemValue != null) {
                            Logger.debug("DownloadObserver", "~~~~~~~~~~~sendDownloadCancel~~~~~~~~~~~" + url + "     itemValue=" + itemValue);
                            itemValue.onCancel(url, reason);
                        }
                    }
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * 之前已下载完成再次点击
     *
     * @param url
     * @param message
     * @param notify_id
     */
    public void notifyHasBeenDownloadFinish(String url, String message, int notify_id, AdDownloadInfo adInfo) {
        // message, notify_id and adInfo are passed to onHasBeenDownloadFinish unchanged; cleared
        // references are skipped.
        try {
            CopyOnWriteArrayList<WeakReference<MhIDownloadListener>> itemList = listeners.get(url);
            if (itemList != null && itemList.size() > 0) {
                for (WeakReference<MhIDownloadListener> item : itemList) {
                    if (item != null) {
                        MhIDownloadListener itemValue = item.get();
                        if (itemValue != null) {
                            Logger.debug("DownloadObserver", "~~~~~~~~~~~onHasBeenDownloadFinish~~~~~~~~~~~" + url + "     itemValue=" + itemValue);
                            itemValue.onHasBeenDownloadFinish(url, message, notify_id, adInfo);
                        }
                    }
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * The progress value is passed through unchanged, and the message argument to onProgressUpdate
     * is always an empty string.
     */
    public void notifyProgressUpdate(String url, int progress) {//downloadProgress
        try {
            CopyOnWriteArrayList<WeakReference<MhIDownloadListener>> itemList = listeners.get(url);
            if (itemList != null && itemList.size() > 0) {
                for (WeakReference<MhIDownloadListener> item : itemList) {
                    if (item != null) {
                        MhIDownloadListener itemValue = item.get();
                        if (itemValue != null) {
                            Logger.debug("DownloadObserver", "~~~~~~~~~~~sendProgressUpdate~~~~~~~~~~~" + url + "     itemValue=" + itemValue);
                            itemValue.onProgressUpdate(url, "", progress);
                        }
                    }
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Removes the first entry whose referent is observer, plus any cleared references met before
     * it. The scan stops at the match, so cleared entries after it remain. Example: removing B
     * from [cleared1, B, cleared2] leaves [cleared2]. If observer is absent, only the cleared
     * references are pruned.
     */
    public void removeListener(String url, MhIDownloadListener observer) {
        try {
            if (TextUtils.isEmpty(url) || observer == null) {
                return;
            }
            CopyOnWriteArrayList<WeakReference<MhIDownloadListener>> itemList = listeners.get(url);
            if (itemList == null || itemList.size() <= 0) {
                return;
            }
            WeakReference<MhIDownloadListener> needRemove = null;
            ArrayList<WeakReference<MhIDownloadListener>> garbageList = new ArrayList<WeakReference<MhIDownloadListener>>(4);
            for (WeakReference<MhIDownloadListener> itemTemp : itemList) {
                if (itemTemp.get() == null) {
                    Logger.warn("DownloadObserver", "remove*****garbage need to recyle  ulr=" + url + "     item=" + itemTemp);
                    garbageList.add(itemTemp);
                    continue;
                }
                if (itemTemp.get() == observer) {
                    needRemove = itemTemp;
                    break;
                }
            }
            if (needRemove != null) {
                Logger.warn("DownloadObserver", "remove*****success**********  ulr=" + url + "     observer=" + observer);
                itemList.remove(needRemove);
            }
            if (garbageList.size() > 0) {
                Logger.warn("DownloadObserver", "remove##########clear garbage");
                for (WeakReference<MhIDownloadListener> itemTemp : garbageList) {
                    itemList.remove(itemTemp);
                    Logger.warn("DownloadObserver", "remove##########delete garbage  ulr=" + url + "     item=" + itemTemp);
                }
            }
        } catch (Exception e) {

        }
    }

    //安装完成
    public void notifyDownloadInstalled(String url, String pkg) {
        // Passes pkg to onInstalled for each live listener of url.
        try {
            CopyOnWriteArrayList<WeakReference<MhIDownloadListener>> itemList = listeners.get(url);
            if (itemList != null && itemList.size() > 0) {
                for (WeakReference<MhIDownloadListener> item : itemList) {
                    if (item != null) {
                        MhIDownloadListener itemValue = item.get();
                        if (itemValue != null) {
                            Logger.debug("DownloadObserver", "~~~~~~~~~~~sendDownloadInstalled~~~~~~~~~~~" + url + "     itemValue=" + itemValue);
                            itemValue.onInstalled(url, pkg);
                        }
                    }
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Forwards message, notify_id and adInfo unchanged to onDownloadTrace.
     */
    public void notifyDownloadTrace(String url, String message, int notify_id, AdDownloadInfo adInfo) {
        try {
            CopyOnWriteArrayList<WeakReference<MhIDownloadListener>> itemList = listeners.get(url);
            if (itemList != null && itemList.size() > 0) {
                for (WeakReference<MhIDownloadListener> item : itemList) {
                    if (item != null) {
                        MhIDownloadListener itemValue = item.get();
                        if (itemValue != null) {
                            Logger.debug("DownloadObserver", "~~~~~~~~~~~sendDownloadTrace~~~~~~~~~~~" + url + "     itemValue=" + itemValue);
                            itemValue.onDownloadTrace(url, message, notify_id, adInfo);
                        }
                    }
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Passes message to onDownloadStart for each live listener of url.
     */
    public void notifyDownloadStart(String url, String message) {
        try {
            CopyOnWriteArrayList<WeakReference<MhIDownloadListener>> itemList = listeners.get(url);
            if (itemList != null && itemList.size() > 0) {
                for (WeakReference<MhIDownloadListener> item : itemList) {
                    if (item != null) {
                        MhIDownloadListener itemValue = item.get();
                        if (itemValue != null) {
                            Logger.debug("DownloadObserver", "~~~~~~~~~~~sendDownloadStart~~~~~~~~~~~" + url + "     itemValue=" + itemValue);
                            itemValue.onDownloadStart(url, message);
                        }
                    }
                }
            }
        } catch (Exception e) {

        }

    }

    /**
     * Passes message to onStop for each live listener of url; a URL with no list does nothing.
     */
    public void notifyDownloadStop(String url, String message) {
        try {
            CopyOnWriteArrayList<WeakReference<MhIDownloadListener>> itemList = listeners.get(url);
            if (itemList != null && itemList.size() > 0) {
                for (WeakReference<MhIDownloadListener> item : itemList) {
                    if (item != null) {
                        MhIDownloadListener itemValue = item.get();
                        if (itemValue != null) {
                            Logger.debug("DownloadObserver", "~~~~~~~~~~~sendDownloadStop~~~~~~~~~~~" + url + "     itemValue=" + itemValue);
                            itemValue.onStop(url, message);
                        }
                    }
                }
            }
        } catch (Exception e) {

        }
    }
}
