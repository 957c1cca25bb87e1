/*
 * Loads, deletes and opens the current user's reading-history records without blocking the caller.
 * Loads and deletes are posted to one private HandlerThread, query ReadHistoryDBAdapter there, and
 * hand their results back through FetchCallback on the main looper. requestBookInfo instead sends
 * an HTTP request and runs the command found in the reply. The listener is the only state that
 * several threads touch. release quits the worker and clears the listener, so it should be the
 * last call.
 */
package com.torbedor.iReader.read.history.model;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.dj.sevenRead.R;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.ABTestUtil;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.HttpEvent;
import com.torbedor.net.HttpEventListener;

import history.db.ReadHistoryDBAdapter;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class ReadHistoryFetcher {
    private static final String TAG = "rh_ReadHistoryFetcher";
    /**
     * Both callbacks are invoked on the main thread through mainHandler.
     */
    public interface FetchCallback{
        void onDeleted(Set<ReadHistoryModel> deletedRecords);
        void onLoaded(String category, List<ReadHistoryModel> records);
    }

    /**
     * mainHandler posts to the main looper, and workHandler posts to workThread's looper.
     */
    private Handler mainHandler;
    private Handler workHandler;
    private HandlerThread workThread;
    private FetchCallback listener;

    public ReadHistoryFetcher(FetchCallback listener) {
        this.listener = listener;
        this.mainHandler = new Handler(Looper.getMainLooper());
        workThread = new HandlerThread("ReadHistoryWorkThread");
        // start must come before getLooper, because HandlerThread.getLooper waits for the started
        // thread to create its looper.
        workThread.start();
        this.workHandler = new Handler(workThread.getLooper());
    }

    private void notifyDeleted(Set<ReadHistoryModel> models){
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // listener is read when the runnable runs, not when it is posted, so results that
                // land after release are dropped.
                if (listener != null) {
                    listener.onDeleted(models);
                }
            }
        });
    }

    private void notifyLoaded(String categoryName, List<ReadHistoryModel> models){
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onLoaded(categoryName, models);
                }
            }
        });
    }

    private void handleOpenResponse(String data) throws JSONException {
        JSONObject res = new JSONObject(data);
        // A reply with no code field counts as -1, so any reply without code 0 ends in the
        // open-error toast.
        int code = res.optInt("code", -1);
        if (code != 0) {
            APP.showToast(APP.getString(R.string.book_open_error));
            return;
        }
        // Reads body.buttonInfo[0].cmd. If any step is missing, a JSONException is thrown, and
        // requestBookInfo turns it into the same open-error toast.
        JSONObject object = res.getJSONObject("body")
                .getJSONArray("buttonInfo")
                .getJSONObject(0).
                getJSONObject("cmd");
        if (object != null) {
            // The command object is passed on as JSON text.
            PluginRely.invokeJavascriptActionDoCommend(object.toString());
        }
    }

    /**
     * 按分类对应的类型范围查询当前用户的历史记录
     */
    private List<ReadHistoryModel> loadByCategory(String categoryName) {
        String userId = Account.getInstance().getUserName();
        // Each category name picks the type bounds for the query. For example, "漫画" passes 28 as
        // both bounds, and "听书" passes 26 and 27.
        if ("漫画".equals(categoryName)) {
            int type = 28;
            return ReadHistoryDBAdapter.getInstance().getHistoryByTypeRange(userId, type, type);
        } else if ("听书".equals(categoryName)) {
            int fromType = 26;
            int toType = 27;
            return ReadHistoryDBAdapter.getInstance().getHistoryByTypeRange(userId, fromType, toType);
        } else if ("阅读".equals(categoryName)) {
            int bookTypeNull = -1;
            int toType = 25;
            return ReadHistoryDBAdapter.getInstance().getHistoryByTypeRange(userId, bookTypeNull, toType);
        } else if ("短剧".equals(categoryName)) {
            int fromType = 31;
            int toType = 31;
            return ReadHistoryDBAdapter.getInstance().getHistoryByTypeRange(userId, fromType, toType);
        } else {
            // Any other name, null included, gets the widest bounds: -1 to 31 when isBt1ForKeyW is
            // true, otherwise -1 to 28.
            int fromType = -1;
            int toType = ABTestUtil.isBt1ForKeyW() ? 31 : 28;
            return ReadHistoryDBAdapter.getInstance().getHistoryByTypeRange(userId, fromType, toType);
        }
    }

    /**
     * The set is iterated later on the worker thread, so the caller should not change it after
     * this call.
     */
    public void delete(Set<ReadHistoryModel> models) {
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                // Only records the adapter reports as deleted are returned, in the input's
                // iteration order. An empty input still produces an onDeleted call with an empty
                // set.
                Set<ReadHistoryModel> success = new LinkedHashSet<>();
                for (ReadHistoryModel model : models) {
                    // Rows are matched by makeUniqueId, which is "userId_bookId".
                    boolean ok = ReadHistoryDBAdapter.getInstance().deleteByUniqueId(model.makeUniqueId());
                    if (ok) {
                        success.add(model);
                    }
                }
                notifyDeleted(success);
            }
        });
    }

    /**
     * 请求book_info接口并执行返回的打开命令
     */
    public void requestBookInfo(ReadHistoryModel record) {
        // A net type of -1 gets the network-error toast, and no request is sent.
        if (Device.getNetType() == -1) {
            APP.showToast(APP.getString(R.string.online_net_error_tip));
            return;
        }
        String url = URL.URL_BOOK_INFO + "bid=" + record.bookId;
        String urlParam = URL.appendURLParam(url);
        HttpChannel httpChannel = new HttpChannel();
        httpChannel.setOnHttpEventListener(new HttpEventListener() {
            @Override
            public void onHttpEvent(HttpEvent event, int cmdId, Object p) {
                // Event 5 carries the reply text, and event 0 is shown as a network error. Other
                // events are ignored. Any parse failure, including a payload that is not a String,
                // ends in the open-error toast.
                switch (cmdId) {
                    case 5:
                        try {
                            handleOpenResponse((String)p);
                        }catch (Exception e) {
                            APP.showToast(APP.getString(R.string.book_open_error));
                        }
                        break;
                    case 0:
                        APP.showToast(APP.getString(R.string.online_net_error_tip));
                        break;
                }
            }
        });
        httpChannel.getUrlString(urlParam);

    }

    public void release(){
        // Tasks posted after quit are not run. Clearing listener stops callbacks that are already
        // queued from reaching the caller.
        workThread.quit();
        listener = null;
    }

    public void loadHistory(String categoryName) {
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                // The category name is passed back with the result, so the caller can match
                // results to overlapping requests.
                List<ReadHistoryModel> models = loadByCategory(categoryName);
                notifyLoaded(categoryName, models);
            }
        });
    }
}
