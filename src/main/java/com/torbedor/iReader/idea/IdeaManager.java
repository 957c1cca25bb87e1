/*
 * Requests a chapter's idea total from the server and caches it by chapter id. Both the callback's
 * write and getIdeaCount's read hold the map's own lock.
 */
package com.torbedor.iReader.idea;

import android.util.SparseIntArray;

import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;

import org.json.JSONException;
import org.json.JSONObject;

/** The readers' ideas on a book's chapters: how many each chapter has, as the server counts. */
public class IdeaManager {

    private final SparseIntArray mCounts = new SparseIntArray();

    /** source: the book id the ideas belong to. */
    public void requestIdeas(final int chapterId, String source) {
        String url = URL.appendURLParam(URL.URL_BOOK_IDEAS + "bookId=" + source + "&chapterId=" + chapterId);
        PluginRely.getUrlString(false, url, (type, data, objects) -> {
            // Callbacks of any type other than 5 are ignored.
            if (type != 5) {
                return;
            }
            try {
                JSONObject json = new JSONObject((String) data);
                if (json.optInt("code", -1) == 0) {
                    synchronized (mCounts) {
                        mCounts.put(chapterId, json.optJSONObject("body").optInt("total"));
                    }
                }
            } catch (JSONException | NullPointerException ignored) {
            }
        }, null);
    }

    public int getIdeaCount(int chapterId) {
        synchronized (mCounts) {
            // A chapter never fetched, or whose fetch failed, reads as 0.
            return mCounts.get(chapterId);
        }
    }
}
