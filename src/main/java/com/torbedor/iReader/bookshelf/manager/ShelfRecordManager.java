/*
 * Keeps the local bookshelf database and a per-account server record of shelf books in step, in
 * both directions. Uploads run on a background HandlerThread, once after init and then every five
 * minutes, or at once on request, and send the pending rows that the DBAdapter reports. A download
 * pulls server records page by page into the shared currRecordBean and then merges them into the
 * booklist and shelfitem tables inside one transaction. A stored server timestamp makes later
 * pulls incremental. Account-change callbacks reset that timestamp, restart the checks and trigger
 * an upload. init must run in the UI process before any upload can be scheduled.
 */
package com.torbedor.iReader.bookshelf.manager;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.Platform.Collection.behavior.repair.RepairConfig;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.IAccountChangeCallback;
import com.torbedor.iReader.account.AccountRequest;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookshelf.item.ShelfRecordBean;
import com.torbedor.iReader.bookshelf.search.SearchLocalBookUtil;
import com.torbedor.iReader.bookshelf.ui.BookSHUtil;
import com.torbedor.iReader.crashcollect.CrashHandler;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.tools.NetworkUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.HttpEvent;
import com.torbedor.net.HttpEventListener;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Used as a process-wide singleton; every sync flag except downloadCancelled and notifyUi is
 * static and shared by all callers.
 */
public class ShelfRecordManager {
    public static final String logTag = "ShelfRecordManager";
    private static final int NO_VALUE = -1;
    private static final int PAGE_SIZE = 200;//查询的大小
    private static volatile ShelfRecordManager instance = null;
    private static volatile boolean uploading = false;
    private static volatile boolean downloading = false;
    /**
     * Holds the records gathered across every page of one download; startDownload replaces it and
     * mergeServerAndLocalShelf consumes it.
     */
    private static ShelfRecordBean currRecordBean = null;
    //由true变false,表示登录成功
    private static boolean wasTourist = false;
    /**
     * Count of server books awaiting sync, or NO_VALUE (-1) when there is nothing to prompt;
     * parseBookIdList sets it only when the server and local id sets differ.
     */
    private static volatile int pendingSyncCount = NO_VALUE;

    /**
     * Set by cancelDownload so that a response arriving after cancellation is dropped instead of
     * merged.
     */
    private volatile boolean downloadCancelled;
    /**
     * Starts false, so onDownloadFinished posts no UI message until enableNotify is called.
     */
    private volatile boolean notifyUi;

    /**
     * Static, so at most one upload thread is created per process even though init can be called
     * repeatedly.
     */
    private static volatile boolean initialized = false;
    private static final int MSG_UPLOAD = 1;
    private static final int ARG_IMMEDIATE = 1;
    private static final int ARG_POLL = 2;
    /**
     * 1000 * 60 * 5 = 300000 ms, the delay between polling uploads.
     */
    private static final int POLL_INTERVAL_MS = 1000 * 60 * 5;
    /**
     * Preference key for the server updateTime from the last completed download; 0 means no
     * completed pull for this account on this device, which makes the next pull full and enables
     * the record-list backfill in the merge.
     */
    private static final String SHELF_TIMESTAMP_KEY = "shelf_timestamp_version";//本地保存的的上次更新从有更新书籍的时间戳

    private HandlerThread uploadThread;
    /**
     * Null until init succeeds; schedulePoll and uploadNow silently do nothing while it is null.
     */
    private Handler uploadHandler;

    private HttpChannel downloadChannel;
    /**
     * Created once and reused; a new request cancels any request still running on it.
     */
    private HttpChannel bookIdListChannel;

    private ShelfRecordManager() {
        // Runs once because the constructor is only reached through getInstance, so the callback
        // is registered a single time.
        Account.getInstance().registerChangeCallback(accountChangeCallback);
    }

    /**
     * Double-checked locking on the volatile instance; the lock object is
     * BookShelfDataManager.class rather than this class.
     */
    public static ShelfRecordManager getInstance() {
        if (instance == null) {
            synchronized (BookShelfDataManager.class) {
                if (instance == null) {
                    instance = new ShelfRecordManager();
                }
            }
        }
        return instance;
    }

    /**
     * Synchronized together with the initialized flag so two callers cannot start two upload
     * threads; a null context or a non-UI process leaves initialized false, so a later call can
     * still succeed.
     */
    public synchronized void init(Context context) {
        log("init context：" + context + " init: " + initialized);
        if (context != null && !initialized) {
            if (!IreaderApplication.isUIProcess) {
                log("not UI process...");
                return;
            }
            log("真实的执行了 ShelfRecordManager init...");
            uploadThread = new HandlerThread("ShelfRecordManager_upload", Process.THREAD_PRIORITY_BACKGROUND);
            if (!RepairConfig.DISABLE_IGNORE_THREAD) {
                // Hands the thread to the crash handler's ignore list unless the repair config
                // turns that off.
                CrashHandler.getInstance().wrapIgnoreThread(uploadThread);
            }
            uploadThread.start();
            // The handler runs on the upload thread's looper, so uploadRecords and its database
            // query never run on the caller's thread.
            uploadHandler = new Handler(uploadThread.getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == MSG_UPLOAD) {
                        log("do upload message ...");
                        uploadRecords();
                        // 判断是否需要继续发送轮询消息
                        if (msg.arg1 == ARG_POLL) {
                            schedulePoll();
                        }
                    }
                }
            };
            initialized = true;
            // Starts the poll chain: the first upload happens one interval after init, not at
            // once.
            schedulePoll();
        }
    }

    public static void log(String msg) {
    }

    public boolean isDownloading() {
        return downloading;
    }

    public void disableNotify() {
        this.notifyUi = false;
    }

    public void enableNotify() {
        this.notifyUi = true;
    }

    /**
     * Used before each id-list request and each download so that a stale count is not shown.
     */
    public void resetPendingCount() {
        pendingSyncCount = NO_VALUE;
    }

    public void refreshWasTourist() {
        // Captures tourist state at startup, because the before-change callback only sees it when
        // an account switch actually happens.
        wasTourist = MineRely.isTourist();
        log("启动时当前是否游客状态；" + wasTourist);
    }

    /**
     * 登录更改回调
     */
    private final IAccountChangeCallback accountChangeCallback = new IAccountChangeCallback() {
        // Records that the user was a tourist just before the change, so the after-change callback
        // can merge the tourist's shelf into the new account's record list.
        @Override
        public boolean onBeforeAccountChange(String oldAccount, String newUserName) {
            if (MineRely.isTourist()) {
                log("登陆之前是***游客账号*** " + (TextUtils.isEmpty(oldAccount) ? "userName is Null" : oldAccount));
                wasTourist = true;
            }
            return false;
        }

        // Two paths: a re-login to the same name only triggers a merge if the user was a tourist,
        // while a real switch to a keyed login resets the sync state and starts a merge, an
        // id-list check and an upload.
        @Override
        public boolean onAfterAccountChange(final String oldUserName, final String newUserName) {
            log("登陆后：" +
                    "oldUserName is : " +
                    (TextUtils.isEmpty(oldUserName) ? "oldName 未知" : oldUserName) + "--" +
                    "newUserName is : " +
                    (TextUtils.isEmpty(newUserName) ? "newUserName is 未知" : newUserName)
            );
            // A same-name change returns before the timestamp reset, so an incremental download
            // state is kept.
            if (!TextUtils.isEmpty(oldUserName) && oldUserName.equals(newUserName)) {
                //账号相同
                if (wasTourist) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Runs on a new thread because it reads the whole shelf from the
                            // database.
                            forceMergeShelfRecords();
                        }
                    }).start();
                }
                return true;
            }
            //账号不同： 更换账号
            if (!Account.getInstance().isLoggedInWithKey()) {
                // Without a keyed login none of the reset steps run, and wasTourist keeps its
                // value.
                return true;
            }
            // 1.login success
            wasTourist = false;
            // 2.账号更换时，重置时间戳
            SPHelper.getInstance().setLong(SHELF_TIMESTAMP_KEY, 0L);
            // The timestamp reset above comes first, so a merge that runs after this switch treats
            // the pull as the first for the new account.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    forceMergeShelfRecords();
                }
            }).start();
            // 3.关闭当前的下载请求
            if (isDownloading()) {
                // Cancels the previous account's download so its pages are not merged into the new
                // account's shelf.
                cancelDownload();
            }
            // 4.重新请求拿取所有的bookID，判断是否需要同步
            ShelfRecordManager.getInstance().requestAllBookIds();
            // 5.上传一次
            ShelfRecordManager.getInstance().uploadNow();
            return false;
        }
    };

    /**
     * Binds 14 values in the column order of the booklist insert in mergeServerAndLocalShelf and
     * returns the new row ID, which the caller uses as the shelf item id; -1 from executeInsert
     * would be passed on as is.
     */
    private long insertBook(SQLiteStatement stmt, ShelfRecordBean.ShelfBookRecord record) {
        stmt.clearBindings();
        int i = 1;
        stmt.bindLong(i++, record.bookId);
        //name:bookName
        bindStringValue(stmt, i++, record.bookName);
        //path
        String bookSId = UUID.randomUUID().toString();
        // The path column gets a random UUID string, so each inserted server-only book has a
        // distinct path.
        bindStringValue(stmt, i++, bookSId);
        //curChapIndex:readChapter
        stmt.bindLong(i++, record.readChapter);
        bindStringValue(stmt, i++, record.readPosition);
        stmt.bindDouble(i++, record.readPercent);
        //type:bookFileType
        stmt.bindLong(i++, record.bookFileType);
        //downtotalsize
        stmt.bindLong(i++, record.bookType == 2 ? 4369 : 0);
        stmt.bindLong(i++, record.chapterCount);
        stmt.bindLong(i++, record.isFinished() ? 1 : 0);
        stmt.bindLong(i++, record.updateTime);
        //bookPinyin
        String pinYin = SearchLocalBookUtil.getPinYin(record.bookName);
        // Fills ext_txt3, the pinyin column that the sort queries read as sortpinyin for books.
        bindStringValue(stmt, i++, pinYin);
        final String defShelfClass = "全部图书";
        bindStringValue(stmt, i++, defShelfClass);
        // Fills ext_int1 with the constant 6.
        bindLongValue(stmt, i++, 6);
        return stmt.executeInsert();
    }

    /**
     * Binds only the first six of the twelve placeholders in the shelfitem insert; clearBindings
     * leaves the other six unbound, so SQLite stores them as NULL.
     */
    private long insertShelfItem(SQLiteStatement stmt, long itemId, int type, int order, int classID, String clsName,
            String pinyin) {
        stmt.clearBindings();
        int i = 1;
        stmt.bindLong(i++, itemId);
        stmt.bindLong(i++, type);
        stmt.bindLong(i++, order);
        stmt.bindLong(i++, classID);
        bindStringValue(stmt, i++, clsName);
        bindStringValue(stmt, i++, pinyin);
        return stmt.executeInsert();
    }

    //服务端数据和用户书架进行合并
    private synchronized boolean mergeServerAndLocalShelf() {
        // Becomes true only if a local book was updated, deleted or inserted, which
        // onDownloadFinished uses to pick the UI message.
        boolean networkChanged = false;
        if (currRecordBean == null || Util.isEmpty(currRecordBean.bookMap)) {
            log("服务端没有返回备份书籍：无备份书籍或者已经是最新版本了");
            // With nothing to merge, a first pull for the account still copies every local book
            // into the record list so that they get uploaded.
            if (SPHelper.getInstance().getLong(SHELF_TIMESTAMP_KEY, 0L) == 0L) {
                log("当前设备当前账号登陆后首次下拉书籍，对比发现书架上存在服务端没有书籍，需加入recordList");
                ArrayList<BookItem> books = DBAdapter.getInstance().queryALLBook();
                DBAdapter.getInstance().afterMergeServerAndLocalBookList(books);
            }
            return false;
        }

        try {
            // Every database change below runs inside this one transaction and is committed in the
            // finally block.
            DBAdapter.getInstance().beginTransaction();
            ArrayList<BookItem> notSameBookIdArray = new ArrayList<>();  //处理交集部分，得到差集
            //1.遍历书架上书籍，处理和服务端交集部分，得到差集
            log("mergeServerAndLocalShelf----step1,遍历书架上书籍，处理和服务端交集部分，得到差集");
            ArrayList<BookItem> bookItems = DBAdapter.getInstance().queryALLBook();
            if (!Util.isEmpty(bookItems)) {
                for (int i = 0; i < bookItems.size(); i++) {
                    BookItem item = bookItems.get(i);
                    // Books with id 0 or less are neither matched nor added to notSameBookIdArray,
                    // so step 3 never backfills them.
                    if (item.mBookID > 0) {
                        // remove, not get: after this loop bookMap holds only the books the server
                        // has and the shelf does not, which is the input for step 2.
                        ShelfRecordBean.ShelfBookRecord record = currRecordBean.bookMap.remove(item.mBookID);
                        if (record != null) { //与服务端相同书籍：比较操作时间
                            log("书架和服务端同时有：" + record.bookName + " -- bookId: " + record.bookId);
                            // Action 1 is an add or update and action 2 a delete; each applies
                            // only when the server time is strictly newer than the local read
                            // time, so a tie leaves the local state.
                            if (record.actionType == 1) {
                                //服务端更新的时间不大于客户端更新的时间，以客户端为准
                                if (record.updateTime > item.mReadTime) {
                                    log("ADD--服务端更新时间 > 本地最近阅读时间：将服务端数据更新到本地--" + record.bookName + " -- bookId: " + record.bookId);
                                    item.mReadTime = record.updateTime;
                                    //更新阅读进度
                                    if (record.bookFileType != 26)
                                    {
                                        // Position and percent are skipped for bookFileType 26,
                                        // while status, chapter count and chapter index are still
                                        // copied.
                                        item.mReadPosition = record.readPosition;
                                        item.mReadPercent = record.readPercent;
                                    }
                                    // Derives the over-status as 1 or 0 from record.isFinished().
                                    item.mBookOverStatus = record.isFinished() ? 1 : 0;
                                    item.mTotalChapCount = record.chapterCount;
                                    item.mCurChapIndex = record.readChapter;
                                    networkChanged = true;
                                    DBAdapter.getInstance().updateBookItemByServer(item);
                                }
                            } else if (record.actionType == 2) {
                                if (record.updateTime > item.mReadTime) {
                                    log("DELETE--服务端更新时间 > 本地最近阅读时间：删除本地书--" + record.bookName + " -- bookId: " + record.bookId);
                                    networkChanged = true;
                                    // Deletion is keyed by the server record's bookId; the false
                                    // argument is passed through to the DBAdapter.
                                    DBAdapter.getInstance().deleteBookByBookId(record.bookId, false);
                                }
                            }
                        } else {
                            // A local book missing from this pull; step 3 may add it to the record
                            // list.
                            notSameBookIdArray.add(item);
                        }
                    }

                }
            }
            //2.服务端有但本地没有的书籍，插入书架
            log("mergeServerAndLocalShelf----step2,mCurrRecordBean.mShelfMap剩下的书籍是服务端有，但客户端没有的，需要插入书架");
            if (currRecordBean.bookMap.size() > 0) {
                // Both statements are compiled once and reused for every inserted book, then
                // closed after the loop.
                SQLiteStatement statementShelfItem = DBAdapter.getInstance()
                        .compileStatement("insert into shelfitem values (?,?,?,?,?,?,?,?,?,?,?,?);");
                SQLiteStatement statementBookList = DBAdapter.getInstance()
                        .compileStatement("insert into booklist (bookid,name,path,curChapIndex,readposition,readpercent,type,downtotalsize,tatalChapCount,bookstatus,readlasttime,ext_txt3,class,ext_int1) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?);");
                String shelfPinYin = SearchLocalBookUtil.getPinYin("书架");
                Iterator<ShelfRecordBean.ShelfBookRecord> iterator = currRecordBean.bookMap.values().iterator();
                // 插入的书籍排序从 1000000 之后开始
                int orderByFIFO = 1000000;
                boolean inserted = false;
                while (iterator.hasNext()) {
                    ShelfRecordBean.ShelfBookRecord book = iterator.next();
                    // Increments for every remaining record, including delete records that are
                    // skipped, so orders can have gaps: records A(add), B(delete), C(add) give A
                    // 1000001 and C 1000003.
                    orderByFIFO++;
                    log("服务端-本地书架对比后，在服务端，本地没有的的书：" + book.bookId + "--" + book.bookName);
                    if (book.actionType == 1) {
                        log("服务端-本地书架对比后，需要将：" + book.bookId + "--" + book.bookName + "  加入书架");
                        // Inserts the booklist row first, because its row ID becomes the shelf
                        // item id; type 1, class -1 and the shelf label put it at the top level of
                        // the shelf.
                        insertShelfItem(statementShelfItem, insertBook(statementBookList, book), 1, orderByFIFO, -1,
                                "书架", shelfPinYin);
                        inserted = true;
                        networkChanged = true;
                    }
                }
                statementShelfItem.close();
                statementBookList.close();

                // After an insert, the whole shelf is renumbered from 1000000 by time or by
                // pinyin, depending on the user's sort setting, which replaces the provisional
                // FIFO orders.
                if (inserted) {
                    updateShelfOrder(BookSHUtil.isTimeSort() ?
                                    " select shelfItemId , shelfItemType , shelfItemClass , id ,  " +
                                            "case when shelfItemType = 1 then  b.ext_txt3 else a" +
                                            ".item_ext_txt1 end as sortpinyin , case when shelfItemType = 1 then  b" +
                                            ".readlasttime else ( select readlasttime from booklist where class = " +
                                            "shelfItemClass order by readlasttime desc  limit 1 offset 0 ) end as " +
                                            "time  from  (select * from shelfitem where shelfItemType == 1 or " +
                                            "shelfItemType == 2 )  a  left join booklist b  on shelfItemId == id order " +
                                            "by  time desc , sortpinyin"
                                    :
                                    " select shelfItemId , shelfItemType , shelfItemClass , id , name ,  case " +
                                            "when shelfItemType = 1 then  b.ext_txt3 else a.item_ext_txt1 end " +
                                            "as sortpinyin  from  (select * from shelfitem where shelfItemType " +
                                            "== 1 or shelfItemType == 2 )  a  left join booklist b  on " +
                                            "shelfItemId == id order by  sortpinyin ",
                            1000000);
                }
            }
            //3.只在书架上的书籍加入recordList
            log("mergeServerAndLocalShelf----step3,将只在书架书籍，加入到recordList表中");

            // This reads the old timestamp, because downloadBooks saves the new one only after
            // this method returns, so a first pull also uploads local-only books.
            if (SPHelper.getInstance().getLong(SHELF_TIMESTAMP_KEY, 0L) == 0L) {
                //当前设备当前账号登陆后首次下拉书籍
                DBAdapter.getInstance().afterMergeServerAndLocalBookList(notSameBookIdArray);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // Reached whether or not a step above threw; exceptions are only printed, so the
            // changes made up to that point are committed and the shelf data manager is notified
            // in every case.
            DBAdapter.getInstance().setTransactionSuccessful();
            DBAdapter.getInstance().endTransaction();
            BookShelfDataManager.getInstance().onShelfDataChanged();
        }
        return networkChanged;
    }

    private void cancelDownload() {
        // The flag is set before cancelling, so an event that the channel still delivers is caught
        // by the check in the download listener.
        downloadCancelled = true;
        if (downloadChannel != null) {
            downloadChannel.cancel();
        }
        // Clears the downloading flag at once, so a new startDownload is allowed right after
        // cancelling.
        onDownloadFinished(false);
    }

    /**
     * The one place that ends a download: it hides the dialog, clears the flag and, only when
     * notifyUi is on, posts 10113 if the shelf changed and 10114 otherwise.
     */
    private void onDownloadFinished(boolean changed) {
        APP.hideProgressDialog();
        downloading = false;
        if (changed && notifyUi) { // 通知书架刷新界面
            APP.sendEmptyMessage(10113);
        } else if (notifyUi) {
            APP.sendEmptyMessage(10114);
        }
    }

    /**
     * On success, builds the set of positive server ids and compares it with the local shelf ids;
     * for example server [5, 0, 7] gives {5, 7}, local {5} differs, so pendingSyncCount becomes 2.
     */
    private void parseBookIdList(String json) {
        if (TextUtils.isEmpty(json)) {
            return;
        }
        try {
            JSONObject result = new JSONObject(json);
            int code = result.optInt("code");
            if (code == 0) {
                JSONObject body = result.optJSONObject("body");
                if (body != null) {
                    JSONArray array = body.optJSONArray("list");
                    if (array != null) {
                        HashSet<Integer> bookIdSet = new HashSet<>();//服务端的集合
                        for (int i = 0; i < array.length(); i++) {
                            // Zero, negative and non-numeric entries (optInt gives 0) are dropped.
                            if (array.optInt(i) > 0) {
                                bookIdSet.add(array.optInt(i));
                            }
                        }
                        // An empty server list means nothing is pending, so the count is reset.
                        if (bookIdSet.size() == 0) {
                            resetPendingCount();
                            log("解析务端备份的全部书籍list: 服务端返回为空");
                            return;
                        }
                        //解析差异，写入变量
                        HashSet<Integer> bookIdSetLocal = DBAdapter.getInstance().getBookShelfIdSet();
                        log("书架上存在的书籍：\n" + bookIdSetLocal.toString());
                        // When the sets are equal, the count stays at the -1 that
                        // requestAllBookIds set before the request.
                        if (isSetDifferent(bookIdSet, bookIdSetLocal)) {
                            pendingSyncCount = bookIdSet.size();
                        }
                        log("解析务端备份的全部书籍list，需要提示同步弹窗：" + pendingSyncCount + " 本书待同步");
                        return;
                    }
                }
            }
            log("从服务端获取BookId list，请求成功，但接口中没有有效数据:" + json);
        } catch (Exception ex) {
            log("解析BookId list exception " + ex.toString());
        }
    }

    /**
     * True when the sets differ in size or first has an element that second lacks, so with equal
     * sizes a one-way check is enough: {1,2} against {1,3} returns true at 2; a null first set
     * always returns false.
     */
    private boolean isSetDifferent(HashSet<Integer> first, HashSet<Integer> second) {
        if (first == null)
            return false;
        if (second == null && first != null)
            return true;
        if (first.size() != second.size())
            return true;
        for (Integer t : first) {
            if (!second.contains(t)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Stores one page of the response: paging and the server updateTime go into currRecordBean,
     * and each record is put into bookMap by bookId, so a later page's record replaces an earlier
     * one with the same id.
     */
    private void parseBookPage(JSONObject body) {
        // This page number is what downloadBooks adds one to for the next request.
        currRecordBean.page = body.optInt("page");
        currRecordBean.totalPages = body.optInt("totalPages");
        currRecordBean.total = body.optInt("total");
        currRecordBean.updateTime = body.optLong("updateTime");
        JSONArray jsonArray = body.optJSONArray("list");
        if (jsonArray != null && jsonArray.length() > 0) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.optJSONObject(i);
                ShelfRecordBean.ShelfBookRecord record = new ShelfRecordBean.ShelfBookRecord();
                record.bookId = object.optInt("bookId");
                record.bookName = object.optString("bookName");
                record.readChapter = object.optInt("readChapter");
                record.readPosition = object.optString("readPosition");
                // optDouble gives NaN for a missing key, so a missing readPercent becomes NaN
                // after the cast.
                record.readPercent = (float) object.optDouble("readPercent");
                record.updateTime = object.optLong("updateTime");
                record.bookFileType = object.optInt("bookFileType");
                record.bookType = object.optInt("bookType");
                record.actionType = object.optInt("type");
                record.chapterCount = object.optInt("chapterCnt");
                record.completeState = object.optString("completeState");
                record.pic = object.optString("pic");
                log("服务端返回书籍：bookID= " + record.bookId + " -- " + record.bookName + " -- action is " + record.actionType);
                currRecordBean.bookMap.put(record.bookId, record);
            }
        }
    }

    /**
     * Needs a user name; the request is signed with the account sign params, and its response goes
     * to parseBookIdList.
     */
    private void requestAllBookIds() {
        if (TextUtils.isEmpty(Account.getInstance().getUserName())) {
            log("用户名为空，不请求服务端备份的全部BookId list");
            return;
        }
        // Reset before sending, so getPendingSyncCount returns -1 until a response shows a
        // difference.
        resetPendingCount();
        if (bookIdListChannel == null) {
            bookIdListChannel = new HttpChannel();
            bookIdListChannel.setOnHttpEventListener(new HttpEventListener() {
                @Override
                public void onHttpEvent(HttpEvent event, int eventType, Object msg) {
                    switch (eventType) {
                        // Event 0 is only logged; the count stays -1.
                        case 0:
                            log("请求服务端备份的全部BookId list EVENT_ON_ERROR");
                            break;
                        // Event 5 carries the response body as a String.
                        case 5:
                            String result = (String) msg;
                            log("请求服务端备份的全部BookId list: \n" + result);
                            parseBookIdList(result);
                            break;
                        default:
                            break;
                    }
                }
            });
        } else {
            // Cancels a still-running id-list request so that only the latest response sets the
            // count.
            bookIdListChannel.cancel();
        }
        Map<String, String> param = new HashMap<>();
        param.put("usr", Account.getInstance().getUserName());
        AccountRequest.addSignParams(param);
        log("请求服务端备份的全部BookId list URL: " + URL.appendURLParam(URL.URL_GET_ALL_SHELF_BOOKS + Util.getSortedParamStr(param)));
        bookIdListChannel.getUrlString(URL.appendURLParam(URL.URL_GET_ALL_SHELF_BOOKS + Util.getSortedParamStr(param)));
    }

    /**
     * 重置当前拉取的书籍数据
     */
    private void resetRecordBean() {
        // A new bean with an empty map, so every download starts from the first page and merges
        // only this pull's records.
        currRecordBean = new ShelfRecordBean();
        currRecordBean.bookMap = new HashMap<>();
    }

    private void schedulePoll() {
        if (uploadHandler != null) {
            Message msg = Message.obtain();
            msg.what = MSG_UPLOAD;
            msg.arg1 = ARG_POLL;
            log("发送-轮询上传-消息");
            // Delayed by POLL_INTERVAL_MS; handleMessage calls this again after each polling
            // upload, so the chain continues.
            uploadHandler.sendMessageDelayed(msg, POLL_INTERVAL_MS);
        }
    }

    /**
     * Walks the query result in order and gives consecutive order values from offset: with offset
     * 1000000 and rows book, folder, book, the orders are 1000000, 1000001 and 1000002; type 1
     * rows update by item id and type 2 rows by class.
     */
    private void updateShelfOrder(String sql, int offset) {
        Cursor cursor = DBAdapter.getInstance().execRawQuery(sql);
        if (cursor != null && cursor.getCount() > 0) {
            int idxType = -1;
            int index;

            int idxId = -1;
            int id;

            int idxClassId = -1;
            String classId;

            int nOffset = offset;

            while (cursor.moveToNext()) {
                // Column indexes are looked up on first use and then reused for the rest of the
                // rows.
                if (idxType == -1) {
                    idxType = cursor.getColumnIndex("shelfItemType");
                }
                index = cursor.getInt(idxType);

                if (index == 1) {
                    if (idxId == -1) {
                        idxId = cursor.getColumnIndex("shelfItemId");
                    }
                    id = cursor.getInt(idxId);

                    DBAdapter.getInstance().updateShelfOrderById(id, nOffset);
                } else if (index == 2) {
                    if (idxClassId == -1) {
                        idxClassId = cursor.getColumnIndex("shelfItemClass");
                    }
                    classId = cursor.getString(idxClassId);

                    DBAdapter.getInstance().updateShelfOrderByClass(classId, nOffset);
                }

                // Increments for every row, whatever its type.
                nOffset++;
            }
        }
        Util.close(cursor);
    }

    /**
     * Runs on the upload thread; it sends one batch of pending records and deletes them locally
     * only when the server replies with code 0.
     */
    private void uploadRecords() {
        //防止重复处理
        if (uploading) {
            // The uploading flag is set before the request and cleared by the error and success
            // events, so triggers that arrive mid-upload are skipped rather than queued.
            log("正在上传中...,本次触发上传不执行");
            return;
        }
        // Upload happens only on Wi-Fi or 4G; a skipped batch stays in the database for the next
        // poll.
        if (!isWifiOr4G()) {
            return;
        }
        JSONObject requestData = DBAdapter.getInstance().queryNeedUploadRecord();
        if (requestData == null) {
            log("没有可以上传的数据");
            return;
        }
        // The key the DBAdapter returned with the batch; it identifies the rows to delete after
        // success.
        final String primary_keyIdDelegate = requestData.optString("primary_keyId");
        if (requestData.length() <= 0 || TextUtils.isEmpty(primary_keyIdDelegate)) {
            log("没有可以上传的数据");
            return;
        }
        // Set after all early returns, so the flag cannot stay set when no request was sent.
        uploading = true;
        HttpChannel uploadChannel = new HttpChannel();
        uploadChannel.setOnHttpEventListener(new HttpEventListener() {
            @Override
            public void onHttpEvent(HttpEvent event, int eventType, Object msg) {
                switch (eventType) {
                    case 0:
                        uploading = false;
                        log("上传失败了");
                        break;
                    case 5:
                        uploading = false;
                        try {
                            JSONObject res = new JSONObject((String) msg);
                            // Only code 0 deletes the batch; any other code, a parse error or
                            // event 0 keeps the rows, so the next poll sends them again.
                            if (res.optInt("code") == 0) {
                                log("上传成功了：\n" + requestData.toString());
                                //处理成功数据库删除数据库记录等
                                DBAdapter.getInstance().patchDeleteRecord(primary_keyIdDelegate);
                            } else {
                                log("上传异常；" + res.toString());
                            }
                        } catch (Exception nx) {
                            log("上传解析异常：" + nx.toString());
                        }
                        break;
                    default:
                        break;
                }
            }
        });

        Map<String, String> params = new HashMap<>();
        params.put("usr", Account.getInstance().getUserName());
        AccountRequest.addSignParams(params);
        // The records go in the data parameter as the JSON text of post_data, beside the user name
        // and sign params.
        params.put("data", requestData.optJSONArray("post_data").toString());
        byte[] postData = null;
        try {
            String sortedParamStr = Util.getSortedParamStr(params);
            log("上传URL：" + URL.appendURLParam(URL.URL_RECORD_UPLOAD_SHELF_BOOKS) + "\n postData: " + sortedParamStr);
            // The sorted parameter string, UTF-8 encoded, is the POST body.
            postData = sortedParamStr.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        uploadChannel.postUrlBytes(URL.appendURLParam(URL.URL_RECORD_UPLOAD_SHELF_BOOKS), postData, 2, 1);
    }

    private void bindLongValue(SQLiteStatement stmt, int i, int val) {
        stmt.bindLong(i, val);
    }

    /**
     * Null or empty strings are skipped, and after clearBindings an unbound parameter is inserted
     * as NULL.
     */
    private void bindStringValue(SQLiteStatement stmt, int i, String bookName) {
        if (!TextUtils.isEmpty(bookName)) {
            stmt.bindString(i, bookName);
        }
    }

    private boolean isWifiOr4G() {
        if (!NetworkUtil.isWifiOr4G()) {
            log("不是Wi-Fi或者4G--不上传");
            return false;
        }
        return true;
    }

    /**
     * Requests the page after currRecordBean.page; the listener keeps calling this while page is
     * below totalPages, so with totalPages 3 and pages 1 and 2 returned, page 3 is requested and
     * then the merge runs.
     */
    private void downloadBooks() {
        if (downloadChannel == null) {
            downloadChannel = new HttpChannel();
            downloadChannel.setOnHttpEventListener(new HttpEventListener() {
                @Override
                public void onHttpEvent(HttpEvent event, int eventType, Object msg) {
                    // Checked before the event type, so a cancelled download never parses or
                    // merges.
                    if (downloadCancelled) {
                        log("用户取消了loading.....");
                        onDownloadFinished(false);
                        return;
                    }
                    switch (eventType) {
                        case 0:
                            onDownloadFinished(false);
                            downloading = false;
                            log("从服务端download书籍：EVENT_ON_ERROR");
                            break;
                        case 5:
                            try {
                                JSONObject res = new JSONObject((String) msg);
                                log("从服务端download书籍：\n" + res.toString());
                                if (res.optInt("code") == 0) {
                                    JSONObject body = res.optJSONObject("body");
                                    if (body != null) {
                                        parseBookPage(body);
                                        // Another page is pending: the method returns without
                                        // finishing, so downloading stays true across pages.
                                        if (currRecordBean.page < currRecordBean.totalPages) {
                                            //还有数据未拉取完成的话，就一直请求
                                            downloadBooks();
                                            return;
                                        }
                                        //完成
                                        log("从服务端download书籍--Finish ：请求结束，开始合并书籍--");
                                        // Runs on the thread that delivers the HTTP event.
                                        boolean changed = mergeServerAndLocalShelf();
                                        //记录服务端最新时间戳，作为增量更新
                                        SPHelper.getInstance().setLong(SHELF_TIMESTAMP_KEY, currRecordBean.updateTime);
                                        // The saved timestamp is the one from the last page, and
                                        // the next download sends it as updateTime for an
                                        // incremental pull.
                                        log("从服务端download书籍--Finish ：更新时间版本为--" + currRecordBean.updateTime);
                                        onDownloadFinished(changed);
                                        return;
                                    }
                                }
                            } catch (Exception ex) {
                                log("从服务端download书籍exception：" + ex.toString());
                            }
                            // Reached for a non-zero code, a missing body or a parse failure; the
                            // timestamp is left as it was, so the next pull repeats the same
                            // range.
                            onDownloadFinished(false);
                            log("从服务端download书籍：异常--" + (String) msg);
                            break;
                        default:
                            break;
                    }
                }
            });
        }
        // Cancels any request still running on the shared channel before the next page is sent.
        downloadChannel.cancel();

        StringBuilder sb = new StringBuilder();
        sb.append(URL.appendURLParam(URL.URL_RECORD_DOWNLOAD_SHELF_BOOKS));
        Map<String, String> params = new HashMap<>();
        params.put("usr", Account.getInstance().getUserName());
        AccountRequest.addSignParams(params);
        sb.append("&");
        sb.append(Util.getSortedParamStr(params));
        sb.append("&updateTime=");
        // The stored server timestamp; 0 asks for the full record set.
        sb.append(SPHelper.getInstance().getLong(SHELF_TIMESTAMP_KEY, 0L));
        sb.append("&page=");
        sb.append(currRecordBean.page + 1);
        sb.append("&size=");
        sb.append(PAGE_SIZE);
        log("从服务端download书籍的时间版本是：" + SPHelper.getInstance().getLong(SHELF_TIMESTAMP_KEY, 0L) + " page is : " + (currRecordBean.page + 1));
        log("从服务端download书籍URL: " + sb.toString());
        downloadChannel.getUrlString(sb.toString());
    }

    /**
     * 如果正在download中，则不会再次请求
     * @param showLoading 是否显示可取消的loading
     */
    public void startDownload(boolean showLoading) {
        // Only one download runs at a time; a second call while one runs is ignored and does not
        // close its dialog.
        if (downloading) {
            log("正在从服务端download书籍，不再次发起请求");
            return;
        }
        // 网络不可用：不拉取
        boolean networkError = NetworkUtil.isNetworkInvalid();
        // Early exits also call onDownloadFinished, so a waiting UI still receives the no-change
        // message.
        if (networkError) {
            onDownloadFinished(false);
            log("网络不可用，不执行从服务端download书籍");
            return;
        }
        String usr = Account.getInstance().getUserName();
        if (TextUtils.isEmpty(usr)) {
            onDownloadFinished(false);
            log("用户名为空，不执行从服务端download书籍");
            return;
        }

        //提示.显示loading，完成后再hide，关闭loading立即不在订阅loading
        if (showLoading) {
            // With the dialog shown, cancelling it ends the download through cancelDownload.
            APP.showProgressDialog("", new APP.ProgressCancelListener() {
                @Override
                public void onCancel(Object tag) {
                    cancelDownload();
                }
            });
        } else {
            // A background pull, without the dialog, is skipped while local delete records are
            // still unreported.
            if (DBAdapter.getInstance().hasDeleteRecord()) {
                onDownloadFinished(false);
                log("当前有未上报的删除记录，不执行从服务端download书籍");
                return;
            }
        }
        // The flags are set before the first request, so the cancel and duplicate checks work from
        // the first page on.
        downloading = true;
        downloadCancelled = false;
        //要始终保证手动拉取到最新，不会遗漏分页中书籍，这个清空为保证刷新操作，变量最新
        resetRecordBean();
        // 清空
        resetPendingCount();
        downloadBooks();
    }

    /**
     * Queues a one-off upload ahead of the poll; it does nothing before init or off Wi-Fi and 4G,
     * and uploadRecords checks the network again when the message runs.
     */
    public void uploadNow() {
        // 非Wi-Fi或4G：不上传
        if (!isWifiOr4G()) {
            return;
        }
        if (uploadHandler != null) {
            Message msg = Message.obtain();
            msg.what = MSG_UPLOAD;
            msg.arg1 = ARG_IMMEDIATE;
            log("发送-立刻上传-消息");
            uploadHandler.sendMessage(msg);
        }
    }

    /**
     * Quits the upload thread through a Runnable posted to the app handler; nothing happens if
     * that handler is null.
     */
    public void quitUploadThread() {
        log("exit app, quit HandlerThread ...");
        if (PluginRely.getIreaderHander() != null) {
            PluginRely.getIreaderHander().post(new Runnable() {
                @Override
                public void run() {
                    if (uploadThread != null) {
                        // quitSafely is API 18+ and lets messages that are already due finish
                        // while it drops the delayed poll; older versions use quit, which drops
                        // all pending messages.
                        if (Build.VERSION.SDK_INT >= 18) {
                            try {
                                uploadThread.quitSafely();
                            } catch (Throwable tx) {
                                log("quitSafely：" + tx.toString());
                            }
                        } else {
                            uploadThread.quit();
                        }
                    }
                }
            });
        }
    }

    //强制将书架书籍合并到当前账号的recordList
    public void forceMergeShelfRecords() {
        // Runs on the calling thread and queries the whole shelf, which is why the account
        // callbacks start it on a new thread.
        log("强制将书架书籍加入到当前账号的recordList表");
        ArrayList<BookItem> books = DBAdapter.getInstance().queryALLBook();
        DBAdapter.getInstance().afterMergeServerAndLocalBookList(books);
    }

    /**
     * return the last pending sync book count
     *
     * @return pending sync book count, -1 if none
     */
    public int getPendingSyncCount() {
        // The value depends on the last id-list response; startDownload and each new id-list
        // request reset it to -1.
        return pendingSyncCount;
    }

}
