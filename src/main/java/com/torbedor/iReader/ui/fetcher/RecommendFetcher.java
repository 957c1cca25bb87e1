/*
 * Requests one chapter's end-of-chapter recommendations, and each reply ends in either onSuccess
 * or onFail on the UI thread. The query carries the book and chapter ids and exchange as 1 or 0;
 * fastjson maps the reply's body into a RecommendBean only when code is 0.
 */
package com.torbedor.iReader.ui.fetcher;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;

import recommend.RecommendBean;

/** Fetches the chapter-end recommendations of a book's chapter; the callback runs on the UI thread. */
public class RecommendFetcher {

    public interface Callback {
        void onSuccess(RecommendBean recommendBean);

        void onFail();
    }

    private final Callback mCallback;

    public RecommendFetcher(Callback callback) {
        mCallback = callback;
    }

    /** exchange: another set than the last one. */
    public void fetch(String bookId, String chapterId, boolean exchange) {
        String url = URL.appendURLParam(URL.URL_CHAPTER_END_RECOMMEND + "bookId=" + bookId + "&chapterId=" + chapterId
                + "&exchange=" + (exchange ? 1 : 0));
        PluginRely.getUrlString(false, url, (type, data, objects) -> {
            RecommendBean bean = null;
            try {
                JSONObject json = type == 5 ? JSON.parseObject((String) data) : null;
                // getIntValue reads a missing code as 0, so a reply with no code but a body still
                // succeeds; a caught parse error, a type other than 5 or a null body all lead to
                // onFail.
                bean = json != null && json.getIntValue("code") == 0 ? json.getObject("body", RecommendBean.class) : null;
            } catch (RuntimeException ignored) {
            }
            final RecommendBean result = bean;
            PluginRely.runOnUiThread(() -> {
                if (result != null) {
                    mCallback.onSuccess(result);
                } else {
                    mCallback.onFail();
                }
            });
        }, null);
    }
}
