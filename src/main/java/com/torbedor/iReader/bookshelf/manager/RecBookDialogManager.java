/*
 * Decides when to show a once-a-day recommended-book dialog and supplies its books. One path
 * starts in onFragmentShown, which for logged-in users on the book library screen asks the server
 * for yesterday's reading time; the other starts in showWithType or showDefault. Both paths end in
 * fetchRecBooks, which loads the list through a task-config request and then calls showDialog on
 * the UI thread. The book list, the rotation position bookIndex and dialogType are shared static
 * state, so the latest fetch and the latest caller's type win. The daily counter checked before
 * fetching is only incremented in showDialog, after the dialog is shown.
 */
package com.torbedor.iReader.bookshelf.manager;

import android.app.Activity;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.AccountRequest;
import com.torbedor.iReader.app.TestEnvironment;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookshelf.ui.RecBookDialog;
import com.torbedor.iReader.exception.JSONCodeException;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.task.TaskConfigListener;
import com.torbedor.iReader.read.task.TaskConfigRequester;
import com.torbedor.iReader.sign.SignDateHelper;
import com.torbedor.iReader.tools.DATE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import signer.ParamSignerHelper;

public class RecBookDialogManager {

    public static final String LOG_TAG = "RecBookDialog";
    // 前一天阅读时长阈值，小于该值才拉取推荐书籍
    private static final int READ_TIME_THRESHOLD = 20;
    // 一天毫秒数
    private static final int ONE_DAY_MILLIS = 24 * 60 * 60 * 1000;
    // 弹窗类型
    public static int dialogType;
    // 下一本书籍下标
    private static int bookIndex = 0;
    // 推荐books
    public static final ArrayList<RecBook> recBooks = new ArrayList<>();

    /**
     * 今日推荐书籍弹窗是否还未展示
     */
    public static boolean shouldShowToday() {
        int count = AdUtil.getTodayCount("sp_key_rec_book_dialog_count");
        // A count of 0 means the dialog has not been counted today; any positive count blocks it.
        return count < 1;
    }

    public static void showDefault(Activity activity) {
        showWithType(activity, 2);
    }

    public static void showWithType(Activity activity, int type) {
        int count = AdUtil.getTodayCount("sp_key_rec_book_dialog_count");
        // Same daily limit as shouldShowToday, checked before any network work; dialogType is
        // overwritten only when this check passes.
        if (count >= 1) {
            return;
        }
        RecBookDialogManager.dialogType = type;
        fetchRecBooks(activity);
    }

    public static void onFragmentShown(Activity activity, String tag) {
        // Only this tag starts the flow, and the three guards below run before any request is
        // made.
        if ("BookLibraryFragment".equals(tag)) {
            if (!isFirstLaunchToday()) return;// 当天第一次冷启动
            if (!shouldShowToday()) return; // 今日可展示次数是否可用
            if (TextUtils.isEmpty(Account.getInstance().getUserName())) {
                // 仅登录用户
                return;
            }
            dialogType = 1;
            checkYesterdayReadTime(activity);
        }
    }


    /**
     * 拉取推荐的书籍列表，成功后弹窗
     */
    public static void fetchRecBooks(Activity activity) {
        if (activity == null) {
            return;
        }

        // This is a different per-day key from the one showDialog increments, so a positive count
        // here suppresses the fetch even if this dialog has not been shown today.
        int count = AdUtil.getTodayCount("sp_exit_app_dialog_show_count");
        if (count >= 1) {
            return;
        }

        String taskName = "power_up_recommend_v3";
        TaskConfigRequester w = new TaskConfigRequester();
        w.request(taskName, new TaskConfigListener() {
            @Override
            public void onSuccess(JSONObject jo) {
                try {
                    // A missing code becomes -1 and is handled like any non-zero code: the
                    // exception goes to the catch below and no dialog is shown.
                    int code = jo.optInt("code", -1);
                    if (code != 0) {
                        throw new JSONCodeException(code, jo.optString("msg"));
                    }

                    JSONObject body = jo.getJSONObject("body");
                    JSONArray books = body.getJSONArray("books");
                    // Cleared only after body and books have parsed, so a reply without them
                    // leaves the previous list in place.
                    recBooks.clear();
                    for (int i = 0; i < books.length(); i++) {
                        JSONObject book = books.getJSONObject(i);
                        RecBook recBook = RecBook.fromJson(book);
                        // Replaces the shared static list; bookIndex is left as it is (it wraps).
                        recBooks.add(recBook);
                    }
                    // The dialog is built on the UI thread with a null callback, so its main
                    // action does nothing beyond the quick-click check.
                    PluginRely.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showDialog(activity, null);
                        }
                    });
                } catch (Exception e) {
                }
            }

            @Override
            public void onFail() {
            }
        }, null);
    }

    /**
     * 检查前一天阅读时长
     */
    private static void checkYesterdayReadTime(Activity activity) {
        Map<String, String> params = new HashMap<>();
        params.put("usr", Account.getInstance().getUserName());
        // Subtracts one day from DATE.getFixedTimeStamp() and formats the result as yyyy-MM-dd, so
        // the request asks about the previous calendar day by that clock.
        params.put("date", Util.getTimeFormatStr(new Date(DATE.getFixedTimeStamp() - ONE_DAY_MILLIS), "yyyy-MM-dd"));
        params.put("actions", "reading");
        try {
            String url = PluginRely.appendURLParam(URL.URL_READ_TIME_DAY_INFO);
            // The channel parameter is appended only when appendURLParam has not already added it,
            // and its value depends on TestEnvironment.
            if (!url.contains("&p29=")) {
                url += "&p29=" + (TestEnvironment.isEnabled() ? "zy40f0cb" : "zy819b7a");//追加上参数渠道号
            }

            // Must run before buildSignParams so the fields it adds to params are included in the
            // signed query string.
            AccountRequest.addSignParams(params);
            //增加签名--userName
            url = PluginRely.appendURLParam(url + "&" + ParamSignerHelper.buildSignParams(params, "usr"));
            PluginRely.getUrlString(false, url, new PluginRely.IPluginHttpListener() {
                                                @Override
                                                public void onHttpEvent(int cmdId, Object returnParam, Object... account) {
                                                    // 5：请求完成
                                                    if (cmdId == 5) {
                                                            try {
                                                                LOG.D(LOG_TAG, "前一天阅读时间结果：" + returnParam);
                                                                JSONObject json = new JSONObject((String) returnParam);
                                                                int code = json.optInt("code");
                                                                if (code == 0) {
                                                                    JSONObject obj = json.optJSONObject("body");
                                                                    if (obj != null) {
                                                                        // A body without total_time reads as 0, which is
                                                                        // below READ_TIME_THRESHOLD and so still triggers
                                                                        // the fetch.
                                                                        int total_time = obj.optInt("total_time");
                                                                        if (total_time < READ_TIME_THRESHOLD) {
                                                                            fetchRecBooks(activity);
                                                                        }
                                                                    }
                                                                }
                                                            } catch (Exception ignored) {
                                                                LOG.e(ignored);
                                                            }
                                                    }
                                                }
                                            },
                    null);
        } catch (Exception e) {
            LOG.e(e);
        }

    }

    /**
     * 自增并返回一个数值，一轮用完后重新开始
     */
    private static int nextBookIndex() {
        // With 3 books, calls return 0, 1 and 2; bookIndex is then 3, so the else branch returns 0
        // and sets bookIndex to 1, restarting the cycle. If a refetch shrinks the list below
        // bookIndex, the next call also restarts at 0. With an empty list it returns 0, so callers
        // must check for emptiness first.
        int next;
        if (bookIndex < recBooks.size()) {
            next = bookIndex;
            bookIndex++;
        } else {
            next = 0;
            bookIndex = 1;
        }
        return next;
    }

    /**
     * 判断是否为今天首次冷启动
     */
    private static boolean isFirstLaunchToday() {
        String date = SPHelperTemp.getInstance().getString("sp_key_rec_book_dialog_cold_date", "");
        String today = SignDateHelper.getToday();
        // Returns true whenever the stored date differs from SignDateHelper.getToday(), ignoring
        // case.
        return !today.equalsIgnoreCase(date);
    }

    /**
     * @param callback 弹窗操作回调
     */
    public static void showDialog(Activity activity, RecBookCallback callback) {
        //没有推荐书籍
        if (Util.isEmpty(recBooks)) {
            return;
        }
        RecBookDialog dialog = new RecBookDialog(activity);
        // Each showing advances the shared index, so consecutive dialogs open on different books.
        int index = nextBookIndex();

        // 设置弹窗类型
        dialog.setDialogType(dialogType);
        dialog.setBook(recBooks.get(index), index);
        dialog.setOnActionListener(new RecBookDialog.OnActionListener() {

            @Override
            public void onAction() {
                if (Util.inQuickClick()) {
                    return;
                }

                if (callback != null) {
                    callback.onAction();
                }
            }

            @Override
            public void onChangeBook(RecBookDialog dialog) {
                if (Util.inQuickClick()) {
                    return;
                }
                // Uses the same rotation as the initial showing, wrapping to the first book after
                // the last.
                int index = nextBookIndex();
                dialog.setBook(recBooks.get(index), index);
            }
        });
        // The daily counter is incremented right after show, so changing books inside the dialog
        // does not count as another showing.
        dialog.show();
        // 增加展示计数
        AdUtil.setTodayCount("sp_key_rec_book_dialog_count");
    }

    public interface RecBookCallback {
        void onAction();
    }

    public static class RecBook {
        public String bookName;
        public String desc;
        public String picUrl;
        public String url;
        public int bookId;
        public String txtUrl;
        public BookPreview preview;
        public String bookRating;
        public String author;

        public static RecBook fromJson(JSONObject object) {
            // Each field is read with opt*, so a missing key gives 0 or an empty string instead of
            // throwing; preview stays null when absent or not a JSON object.
            RecBook book = new RecBook();
            book.bookId = object.optInt("id");
            book.bookName = object.optString("bookName");
            book.picUrl = object.optString("picUrl");
            book.desc = object.optString("desc");
            book.url = object.optString("url");
            book.author = object.optString("author");
            book.txtUrl = object.optString("txtUrl");
            if (object.optJSONObject("preview") != null) {
                book.preview = BookPreview.parse((object.optJSONObject("preview")));
            }
            book.bookRating = object.optString("bookRating");
            return book;
        }
    }

    public static class BookPreview {
        public String nextChapterEncStr;
        public String firstChapterUrl;

        public static BookPreview parse(JSONObject object) {
            // Missing keys give empty strings instead of throwing.
            BookPreview preview = new BookPreview();
            preview.nextChapterEncStr = object.optString("nextChapterEncStr");
            preview.firstChapterUrl = object.optString("firstChapterUrl");
            return preview;
        }
    }

    /**
     * Holds four interception limits as plain fields; toString lists the read-time bounds first,
     * then the count and the interval.
     */
    public static class InterceptRule {
        /**
         * 弹窗拦截每天总次数
         */
        public int interceptCount;
        /**
         * 弹窗拦截最小时间间隔
         */
        public int interceptIntervalTime;
        /**
         * 最小阅读时长
         */
        public int minReadTime;
        /**
         * 最大阅读时长
         */
        public int maxReadTime;

        @NonNull
        @Override
        public String toString() {
            return "minReadTime:" + this.minReadTime +
                    " maxReadTime:" + this.maxReadTime +
                    " interceptCount:" + this.interceptCount +
                    " interceptIntervalTime:" + this.interceptIntervalTime;
        }
    }
}
