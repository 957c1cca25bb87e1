/*
 * Keeps process-wide continue-reading state in static fields and decides which book to reopen or
 * recommend after a cold start. onColdStart marks a request as pending and posts a message.
 * requestColdRecBook clears that mark, checks the install day, a once-per-day marker and the
 * network, then fetches a recommended book and opens it on the UI thread, but only when the
 * bookshelf main tab is on top and no placed book is set. The read-history queries pick the record
 * to continue, either skipping finished books or choosing by reading progress. setHasRealRead
 * broadcasts when real reading begins, and initFloatingLayout sets the float bounds before the
 * float manager is initialised.
 */
package com.torbedor.iReader.bookshelf.coldread;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSON;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.DB.ReadCountDb;
import com.torbedor.iReader.Entrance.EntranceHelper;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.adThird.AdStatistics;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.CONSTANT;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookshelf.bean.ColdRecBook;
import com.torbedor.iReader.bookshelf.manager.BookShelfDataManager;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.TtsNew.TtsPlayer;
import com.torbedor.iReader.read.TtsNew.bean.TTSSaveBean;
import com.torbedor.iReader.read.TtsNew.floatView.FloatingLayout;
import com.torbedor.iReader.read.TtsNew.floatView.FloatingManager;
import com.torbedor.iReader.read.TtsNew.utils.TtsBeanFactory;
import com.torbedor.iReader.read.history.model.ReadHistoryModel;
import com.torbedor.iReader.read.history.model.ReadHistoryForWelfareModel;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;
import com.torbedor.iReader.tools.ABTestUtil;
import com.torbedor.iReader.tools.DATE;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.MainTabFragment;
import com.torbedor.widge.widget.WidgetUtil;

import java.util.HashMap;
import java.util.List;

import bookfile.BookFileChecker;
import history.db.ReadHistoryDBAdapter;

import org.json.JSONObject;

/**
 * 续读管理类，管理续读相关的状态
 */
public class ContinueReadManager {
    /**
     * Tag for the debug-only logs in this class.
     */
    public static final String TAG = "ContinueRead";
    // 是否有真实阅读
    public static boolean hasRealRead = false;
    /**
     * Read together with hasRealRead by isIdle.
     */
    public static boolean isTtsPlaying = false;
    public static boolean coldStartFlag = false;
    public static int STATE_NORMAL = 1;
    public static int STATE_COLD = 2;

    /**
     * Meant to hold STATE_NORMAL or STATE_COLD; resetSavedState is the only writer here.
     */
    public static int savedState;
    private static boolean floatingShowing = false;
    private static boolean floatingVisible = false;
    private static String extraInfo;
    /**
     * Set to true only at the end of initFloatingLayout, after the float bounds are written.
     */
    public static boolean floatingReady = false;

    /**
     * When true, getContinueReadBookInfo returns null for the welfare page.
     */
    public static boolean hasReadBehavior = false;
    /**
     * SPHelperTemp key holding the start-of-day time of the last cold-start attempt. Record-only
     * mode, openLastBook and every response with command 5 write it, and requestColdRecBook
     * returns early when it equals today's start.
     */
    private static String lastOpenColdRecBookTimeKey = "last_open_cold_rec_book_time";
    /**
     * 首次安装时间
     */
    public static String installTimeKey = "open_cold_rec_book_time_install_time";
    /** The launch screen writes the first launch time under the key the cold-start check reads. */
    public static final String KEY_FIRST_LAUNCH_TIME = installTimeKey;
    // 日志标签
    public static String coldOpenTag = "coldOpenRecBook";
    /**
     * Set just before the cold-start request is sent. The callback compares it with the current
     * time and drops responses that arrive after 3000 ms.
     */
    private static long requestStartTime;
    // 保存投放的book id
    public static int playingBookId;
    // 是否正在开书
    public static boolean isOpeningBook = false;
    /**
     * 冷启动待请求标志位
     */
    public static volatile boolean coldStartPending = false;

    /**
     * When true, requestColdRecBook only stamps today's marker and sends no request.
     */
    public static boolean recordOnlyMode;

    /**
     * Acts only when the value changes. A switch from false to true sends the broadcast and may
     * switch to the short widget. A switch to false only clears the flag. Repeated true calls send
     * nothing.
     */
    public static void setHasRealRead(boolean realRead) {
        if (realRead != hasRealRead) {
            hasRealRead = realRead;
            if (realRead) {
                Intent intent = new Intent();
                intent.setAction("action_has_real_read"); // 有真实阅读，准备关闭续读
                if (PluginRely.isDebuggable()) {
                    LOG.D(TAG, "开书成功，准备关闭继续阅读");
                }
                // The broadcast goes through LocalBroadcastManager, so only receivers in this
                // process get it.
                LocalBroadcastManager.getInstance(APP.getAppContext()).sendBroadcast(intent);
                if (isShortWidgetMode()) { // 切换为短组件
                    if (PluginRely.isDebuggable()) {
                        LOG.D(TAG, "开书成功，切换为短组件");
                    }
                    FloatingManager.getInstance().switchToShortWidget();
                }
            }
        }
    }

    /**
     * Only stores the flag; isFloatingShowing reads it back.
     */
    public static void setFloatingShowing(boolean showing) {
        floatingShowing = showing;
    }

    public static void setFloatingVisible(boolean visible) {
        floatingVisible = visible;
    }

    public static void resetSavedState() {
        savedState = STATE_NORMAL;
    }

    /**
     * 冷启动初始化
     * 设置待请求标志位并发送消息
     */
    public static void onColdStart() {
        // The flag is set before the message is posted, so the message's handler already sees the
        // request as pending.
        coldStartPending = true;

        APP.sendEmptyMessage(920054);
    }

    /**
     * 初始化浮标
     */
    public static void initFloatingLayout(int height, int top) {
        // Negative insets are clamped to zero, so each bound is at least its fixed margin.
        // Example: height -5 and top 24 give bottomBound = dip(60) and topBound = 24 + dip(96).
        if (height < 0) {
            height = 0;
        }
        if (top < 0) {
            top = 0;
        }
        if (PluginRely.isDebuggable()) {
            LOG.D(TAG, "冷启动初始化设备参数：底部导航高度是：" + height + "--顶部状态栏高度是：" + top);
        }
        // These are static fields on FloatingLayout. The top bound adds 96dp to the status bar
        // height, and the bottom bound adds 60dp to the navigation bar height, both converted to
        // pixels.
        FloatingLayout.topBound = top + Util.dipToPixel2(96);
        FloatingLayout.bottomBound = height + Util.dipToPixel2(60);
        if (PluginRely.isDebuggable()) {
            LOG.D(TAG, "冷启动初始化设备参数：顶部边界：" + FloatingLayout.topBound + "--底部边界：" + FloatingLayout.bottomBound);
        }
        floatingReady = true;
        FloatingManager.getInstance().init(isShortWidgetMode());
    }

    // === TTS 相关方法 ===

    /**
     * 开阅 TTS/TTI 入口方法
     */
    public static void tryStartTtsFloat(BookItem book) {
        // The float is shown only when TTS is supported, the book is non-null and the book is not
        // a cartoon.
        if (isTtsSupported() && book != null && !book.isCartoon()) {
            FloatingManager.getInstance().showBook(book);
        }
    }

    /**
     * TTS 是否可被续读功能拉起
     */
    public static boolean isTtsSupported() {
        return false;
    }

    /**
     * 重新尝试打开最近阅读的书
     */
    static void retryOpenLastBook() {
        // Package-visible wrapper that the HTTP callback uses to fall back to the last-read book.
        openLastBook();
    }

    /**
     * 判断当前图书是否已读完
     */
    private static boolean isBookFinished(BookItem book) {
        // When the AB value is "exp-2", every book counts as finished, even null.
        // findContinueReadModel then skips every record that is not TTS-flagged or audio/album.
        if ("exp-2".equals(ABTestUtil.getKeyE933Value())) {
            return true;
        }
        if (book == null) {
            return false;
        }
        // 0 视为未读完
        if (book.mBookOverStatus == 0) {
            return false;
        }
        // A book is finished only when no chapters are left and either it is marked read or the
        // index is above zero. Example: total 20, current 20, mHasRead 0 gives finished, because
        // 20 > 0. Total 0, current 0, mHasRead 0 gives not finished.
        int leftCount = book.mTotalChapCount - book.mCurChapIndex;
        return leftCount == 0 && (book.mHasRead == 1 || book.mCurChapIndex > 0);
    }

    /**
     * 判断当前空闲（未播放、闲置态）
     */
    public static boolean isIdle() {
        // Idle means TTS is not playing and no real read has been recorded.
        return !isTtsPlaying && !hasRealRead;
    }

    /**
     * 启动TTS
     *
     * @param readHistoryModel 阅读记录
     * @param book             在架书籍数据（可能为null）
     */
    public static void startTtsForHistory(ReadHistoryModel readHistoryModel, BookItem book) {
        // The cover derived from the book path is preferred. If that path is empty or the file is
        // absent, the shelf's cover path is looked up by type and id.
        String coverPath = PATH.getBookCoverPath(readHistoryModel.bookPath);
        if (TextUtils.isEmpty(coverPath) || !FILE.isExist(coverPath)) {
            // bookId must parse as a decimal int; otherwise parseInt throws NumberFormatException
            // here or below, and TTS does not start.
            coverPath = BookShelfDataManager.getBookCoverPath(readHistoryModel.type, Integer.parseInt(readHistoryModel.bookId));
        }
        TTSSaveBean ttsSaveBean = TtsBeanFactory.create(Integer.parseInt(readHistoryModel.bookId),
                readHistoryModel.bookPath, readHistoryModel.readposition, readHistoryModel.chapIndex, readHistoryModel
                        .chapterName, false, coverPath);
        Bundle extras = new Bundle();
        // These extras mark the open as not the first one and ask the player to sync the read
        // position with the server. The timestamp is added only when the shelf book is known.
        extras.putBoolean(CONSTANT.TTS_OPEN_IS_FIRST, false);
        extras.putBoolean(CONSTANT.TTS_NEED_SYNCHRO_SERVER_READPOS, true);
        if (book != null) {
            extras.putLong(CONSTANT.TTS_OPEN_TIME_STAMP, book.mReadTime);
        }
        TtsPlayer.start(ttsSaveBean, true, true, extras);
    }

    /**
     * 查询最后阅读的书
     */
    public static ReadHistoryModel queryLatestHistory() {
        // Latest history record for the current account's user name.
        return ReadHistoryDBAdapter.getInstance().getLatestHistory(Account.getInstance().getUserName());
    }

    /**
     * 查找可续读的阅读记录
     * <p>
     * null 无数据
     */
    public static ReadHistoryModel getContinueReadModel(boolean ignoreFinished) {
        // Always uses the reading-history query, never the media variant.
        return findContinueReadModel(ignoreFinished, false);
    }

    /**
     * Examines at most the two newest records. The first is returned when ignoreFinished is set,
     * when it was last read in TTS, when it is audio/album, or when its book is unfinished.
     * Otherwise the second record gets the same checks, without the ignoreFinished shortcut. When
     * both fail, or only one record exists, the result is null. With useW and the W flag set, the
     * two records come from the media history query.
     */
    public static ReadHistoryModel findContinueReadModel(boolean ignoreFinished, boolean useW) {
        List<ReadHistoryModel> historyModels;
        if (useW && ABTestUtil.isBt1ForKeyW()) {
            historyModels = ReadHistoryDBAdapter.getInstance().getTopTwoMediaHistory(Account.getInstance().getUserName());
        } else {
            historyModels = ReadHistoryDBAdapter.getInstance().getTopTwoReadingHistory(Account.getInstance().getUserName());
        }
        if (historyModels == null || historyModels.size() == 0) {
            return null;
        }
        ReadHistoryModel historyModel = historyModels.get(0);
        // A null first entry ends the search without looking at the second record.
        if (historyModel == null) {
            return null;
        }
        if (ignoreFinished) {
            return historyModel;
        }
        // The TTS flag is a string compared with "true", so null or any other value falls through
        // to the next check.
        if ("true".equals(historyModel.isLastReadStatusTTS)) {
            return historyModel;
        }
        if (historyModel.isTingOrAlbum()) {
            return historyModel;
        } else {
            // If no shelf book is found, the null book counts as unfinished (unless "exp-2"
            // applies), so the record is returned.
            BookItem book = DBAdapter.getInstance().queryBookID2String(historyModel.bookId);
            if (!isBookFinished(book)) {
                return historyModel;
            }
        }
        // 第一本已读完，再看第二本
        if (historyModels.size() >= 2) {
            // Reached only when the first record was a finished book; a third record is never
            // examined.
            historyModel = historyModels.get(1);
            if (historyModel == null) {
                return null;
            }
            if ("true".equals(historyModel.isLastReadStatusTTS)) {
                return historyModel;
            }
            if (historyModel.isTingOrAlbum()) {
                return historyModel;
            } else {
                // Looked up by its string id, like the first record.
                BookItem bookItem = DBAdapter.getInstance().queryBookID2String(historyModel.bookId);
                if (!isBookFinished(bookItem)) {
                    return historyModel;
                }
            }
        }
        return null;
    }

    /**
     * 福利页获取继续阅读的书籍信息
     * <p>
     * null - 不返回书籍
     */
    public static ReadHistoryForWelfareModel getContinueReadBookInfo() {
        // Once reading behaviour has been recorded, the welfare page gets no book.
        if (ContinueReadManager.hasReadBehavior) {
            if (PluginRely.isDebuggable()) {
                LOG.I(TAG, "福利页获取继续阅读书籍:已有阅读行为不再返回书籍");
            }
            return null;
        }
        ReadHistoryForWelfareModel last = null;
        ReadHistoryModel historyModel = selectContinueReadModel();
        if (historyModel == null) {
            return null;
        }
        // Wraps whichever record selectContinueReadModel chose for the welfare page.
        last = new ReadHistoryForWelfareModel(historyModel);
        return last;
    }

    /**
     * Walks the recent book ids in order and picks the first one whose progress is over 30,
     * checking the first id before the rest. If none qualifies, or the progress map is empty, it
     * falls back to the first id. Example: ids [a,b,c] with progress {a:10,b:45,c:80} give b at
     * index 1. An empty or null id list gives null.
     */
    public static ReadHistoryModel findLastUnfinishedHistory() {
        List<String> list = ReadHistoryDBAdapter.getInstance().getRecentBookIds();
        ReadHistoryModel bestHistory = null;
        String bestBookId = null;
        int bestIdx = 0;

        if (list != null && list.size() > 0) {
            String firstBookId = list.get(0);
            // A single query fetches progress for all recent ids. An id missing from the map has
            // null progress, which never counts as over 30.
            HashMap<String, Integer> progressMap = ReadCountDb.getInstance().queryProgress(3, list);
            if (progressMap != null && progressMap.size() > 0) {
                Integer firstProgress = progressMap.get(firstBookId);
                if (isProgressOver30(firstProgress)) {
                    bestBookId = firstBookId;
                    bestIdx = 0;
                } else {
                    for (int i = 1; i < list.size(); i++) {
                        String bookId = list.get(i);
                        Integer progress = progressMap.get(bookId);
                        if (isProgressOver30(progress)) {
                            bestBookId = bookId;
                            bestIdx = i;
                            break;
                        }
                    }
                }
            }
            if (bestBookId == null) {
                bestBookId = firstBookId;
                bestIdx = 0;
            }
        }
        if (bestBookId != null) {
            bestHistory = ReadHistoryDBAdapter.getInstance().findByBookId(bestBookId);
            // Records the chosen book's index in the recent-id list.
            bestHistory.mDbPosition = bestIdx;
        }
        return bestHistory;
    }


    /**
     * The "test2" lower-P group uses the progress-based pick, but only when the prompt should
     * show. Every other case uses the newest history record.
     */
    public static ReadHistoryModel selectContinueReadModel() {
        // 实验命中时取有阅读进度的记录
        if ("test2".equals(ABTestUtil.getGroupForKeyLowerP()) && ABTestUtil.shouldShowContinueReadPrompt()) {
            return findLastUnfinishedHistory();
        }
        return queryLatestHistory();
    }


    /**
     * 请求冷启动推荐书籍并开书
     */
    public static void requestColdRecBook() {
        // Cleared first, so every exit below, early returns included, leaves no request pending.
        coldStartPending = false;
        if (recordOnlyMode) {
            // Record-only mode still stamps today, so a later normal call on the same day stops at
            // the daily check.
            SPHelperTemp.getInstance().setLong(lastOpenColdRecBookTimeKey, DATE.getTodayStartTime());
            return;
        }
        // An unset install time reads as 0, which is not today, so the request goes ahead.
        long installTime = SPHelper.getInstance().getLong(installTimeKey, 0);
        // 首次安装当天，不请求接口
        if (DateUtils.isToday(installTime)) {
            return;
        }

        // 判断当天是否调用过接口
        long lastTime = SPHelperTemp.getInstance().getLong(lastOpenColdRecBookTimeKey, 0);
        // The marker is a start-of-day time, and only an exact match with today's start skips. A
        // zero marker means no attempt has been recorded.
        if(lastTime != 0 && DATE.getTodayStartTime() == lastTime) {
            return;
        }
        // A net type of -1 is treated as offline. The failure is reported, and only the lower-R
        // "test" group falls back to openLastBook, which also stamps the marker.
        if (PluginRely.getNetTypeImmediately() == -1) {
            reportFailure("无网");
            // 实验命中时无网也开书
            if ("test".equals(ABTestUtil.getGroupForKeyLowerR())) {
                openLastBook();
            }
            return;
        }
        
        // The position parameter is added first, then appendURLParam adds the common parameters.
        String url = URL.URL_COLD_START_REC_BOOK + "position=power_up_read";
        url = PluginRely.appendURLParam(url);
        requestStartTime = System.currentTimeMillis();
        PluginRely.getUrlString(false, url, new PluginRely
                .IPluginHttpListener() {
            @Override
            public void onHttpEvent(int commandID, Object response, Object... notifyInfos) {
                // Command 0 is a failed request and command 5 carries the response; other command
                // ids are ignored. A failure does not stamp the marker, so unless the fallback
                // runs, a later call the same day may try again.
                if (commandID == 0) { // 网络异常 请求失败
                    reportFailure("网络异常，请求失败");
                    // 实验命中时仍开书
                    if ("test".equals(ABTestUtil.getGroupForKeyLowerR())) {
                        retryOpenLastBook();
                    }
                } else if (commandID == 5) {
                    try {
                        // Stamped before any other check, so a late, error or empty response still
                        // counts as today's attempt.
                        SPHelperTemp.getInstance().setLong(lastOpenColdRecBookTimeKey, DATE.getTodayStartTime());
                        // Example: a response 3500 ms after the send is reported and dropped; one
                        // after 2900 ms is processed.
                        if (System.currentTimeMillis() - requestStartTime > 3000) {
                            // 返回数据超过3s，不处理
                            reportFailure("返回数据超过3s，不处理");
                            LOG.E(coldOpenTag, "返回数据超过3s，不处理");
                            return;
                        }
                        // org.json reads only code and msg here; fastjson below maps the whole
                        // body onto ColdRecBook.
                        JSONObject jsonObject = new JSONObject(response.toString());
                        int code = jsonObject.optInt("code");
                        String msg = jsonObject.optString("msg");
                        if (code != 0) { // code不为0
                            reportFailure("code不为0，msg为：" + msg);
                            // 实验命中时仍开书
                            if ("test".equals(ABTestUtil.getGroupForKeyLowerR())) {
                                retryOpenLastBook();
                            }
                            return;
                        }
                        ColdRecBook coldRecBook = JSON.parseObject(response.toString(), ColdRecBook.class);
                        if (coldRecBook == null || coldRecBook.body == null || coldRecBook.body.books == null ||
                                coldRecBook.body.books.size() == 0) { // 返回数据为空
                            reportFailure("数据返回空");
                            LOG.E(coldOpenTag, "数据返回空");
                            // 实验命中时仍开书
                            if ("test".equals(ABTestUtil.getGroupForKeyLowerR())) {
                                retryOpenLastBook();
                            }
                            return;
                        }

                        // In the lower-R "test" group a valid recommendation is discarded and
                        // nothing is opened. That group's fallback runs only on the failure paths.
                        if ("test".equals(ABTestUtil.getGroupForKeyLowerR())) {
                            // 和开书实验同时生效，不继续下列逻辑
                            reportFailure("和504冷启动开书实验同时生效，不处理");
                            LOG.E(coldOpenTag, "和504冷启动开书实验同时生效，不处理");
                            return;
                        }

                        // Only the first recommended book is used.
                        ColdRecBook.Book coldRecBookItem = coldRecBook.body.books.get(0);
                        // The database lookups run in the callback before posting, so the
                        // UI-thread task only checks page state and opens. The shelf book is
                        // queried by int id, and the history by its string form.
                        BookItem bookItem = DBAdapter.getInstance().queryBookID(coldRecBookItem.id);
                        ReadHistoryModel readHistoryModel = ReadHistoryDBAdapter.getInstance().findByBookId(String.valueOf
                                (coldRecBookItem.id));

                        // The current activity and its fragment stack are read on the UI thread.
                        PluginRely.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Activity activity = PluginRely.getCurrActivity();
                                // 判断当前页面是不是主界面
                                if (!(activity instanceof ActivityBookShelf)
                                        || !(((ActivityBookShelf) activity).getCoverFragmentManager().getTopFragment()
                                        instanceof MainTabFragment)) {
                                    reportFailure("不在主界面，不处理");
                                    LOG.E(coldOpenTag, "不在主界面，不处理");
                                    return;
                                }

                                // Any positive playingBookId blocks the open; zero or negative
                                // allows it.
                                if (playingBookId > 0) {
                                    // 当前有投放书，不处理
                                    reportFailure("当前有投放书bookId为：" + playingBookId);
                                    return;
                                }

                                // 上报
                                reportSuccess(coldRecBookItem);
                                // 开书
                                openBookAt(coldRecBookItem.id, bookItem, readHistoryModel);
                            }
                        });
                    } catch (Throwable t) {
                        // Any Throwable thrown while handling the response, parsing included, is
                        // reported with its message, then the same fallback applies. Exceptions
                        // inside the posted Runnable happen later on the UI thread and are not
                        // caught here.
                        reportFailure("出现异常了：" + t.getMessage());
                        // 出现异常，实验命中时仍开书
                        if ("test".equals(ABTestUtil.getGroupForKeyLowerR())) {
                            retryOpenLastBook();
                        }
                    }
                }
            }
        }, null);
    }

    /**
     * 进度是否超过30
     */
    private static boolean isProgressOver30(Integer progress) {
        // Strictly greater than 30: 30 fails, 31 passes, and null fails.
        return progress != null && progress > 30;
    }


    public static boolean isFloatingShowing() {
        return floatingShowing;
    }

    public static boolean isFloatingVisible() {
        return floatingVisible;
    }

    /**
     * 打开推荐书籍
     */
    private static void openBookAt(int bookId, BookItem book, ReadHistoryModel readHistoryModel) {
        // The path is passed only when BookFileChecker accepts it as a book file. Otherwise the
        // bundle carries just the id.
        String bookFilePath = book != null ? book.mFile : null;
        Bundle bundle = new Bundle();
        bundle.putInt("BookId", bookId);
        if (BookFileChecker.isBookFile(bookFilePath)) {
            bundle.putString(Activity_BookBrowser_TXT.KEY_BOOK_PATH, bookFilePath);
        }
        bundle.putString(Activity_BookBrowser_TXT.KEY_FROM, EntranceHelper.FROM_COLD_REC);
        // 传入阅读记录标记
        if (readHistoryModel != null) {
            // The chapter index and read position from the history record let the reader resume
            // where the user left off.
            bundle.putInt(Activity_BookBrowser_TXT.KEY_CHAP_INDEX, readHistoryModel.chapIndex);
            bundle.putString(Activity_BookBrowser_TXT.KEY_READ_POSITION, readHistoryModel.readposition);
        }
        bundle.putBoolean(Activity_BookBrowser_TXT.KEY_COLD_OPEN, true);
        // 无当前页面或正在阅读中不做处理
        if (APP.getCurrActivity() == null || APP.getCurrActivity() instanceof Activity_BookBrowser_TXT) {
            return;
        }
        PluginRely.openBook(bundle, true );

        // isOpeningBook stays true for 500 ms after the open request, then a delayed task on the
        // app handler clears it.
        isOpeningBook = true;
        PluginRely.getIreaderHander().postDelayed(new Runnable() {
            @Override
            public void run() {
                isOpeningBook = false;
            }
        }, 500);
    }

    /**
     * 打开最近阅读的书
     */
    private static void openLastBook() {
        // Stamped first, so no further cold-start request runs today even if nothing ends up
        // opening.
        SPHelperTemp.getInstance().setLong(lastOpenColdRecBookTimeKey, DATE.getTodayStartTime());

        // Only the single most recent history record is fetched.
        List<ReadHistoryModel> list = ReadHistoryDBAdapter.getInstance().getRecentHistory(Account.getInstance().getUserName(), 1);
        if (list == null || list.size() == 0)
            return;

        final ReadHistoryModel latest = list.get(0);

        // Records still downloading are not opened.
        if(latest == null || latest.isDowning)
            return;

        // An offset above 2, as DATE.getOffsetDay reports it, means reading has been idle too
        // long. Example: an offset of 2 still opens; 3 does not.
        long date = DATE.getOffsetDay(System.currentTimeMillis(), latest.updateTime);

        // 长时间无阅读行为
        if(date > 2) {
            return;
        }

        PluginRely.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The cold-open flag is set on the record on the UI thread, just before it is
                // handed to openBook.
                latest.isColdOpen = true;
                PluginRely.openBook(latest);
            }
        });
    }

    /**
     * 根据打开 TTS（TTI）开书
     */
    public static void resumeContinueRead(ReadHistoryModel readHistoryModel, BookItem book, boolean needOpenTTSOnOpenBookSuccess) {
        // With the TTS flag, an existing shelf book and file start TTS directly. Otherwise the
        // global flag is set and the book is opened by its int id at the saved chapter and
        // position. Without the flag, only the direct case does anything.
        if(needOpenTTSOnOpenBookSuccess) { // 续听入口，需进入TTS
            if(book != null && FILE.isExist(readHistoryModel.bookPath)) {
                startTtsForHistory(readHistoryModel, book);
            } else {
                WidgetUtil.needOpenTTSOnOpenBookSuccess = true;
                Bundle bundle = new Bundle();
                if (BookFileChecker.isBookFile(readHistoryModel.bookPath)) {
                    bundle.putString(Activity_BookBrowser_TXT.KEY_BOOK_PATH, readHistoryModel.bookPath);
                }
                bundle.putInt(Activity_BookBrowser_TXT.KEY_CHAP_INDEX, readHistoryModel.chapIndex);
                bundle.putString(Activity_BookBrowser_TXT.KEY_READ_POSITION, readHistoryModel.readposition);

                EntranceHelper.openBook(readHistoryModel.getBookIdInt(), bundle);
            }
        } else {
            if(book != null && FILE.isExist(readHistoryModel.bookPath)) {
                startTtsForHistory(readHistoryModel, book);
            }
        }
    }

    /**
     * 触发上报（失败）
     */
    private static void reportFailure(String errMsg) {
        // Reports the failure under the event "task_read_way" with a fail result and the message.
        // Any exception is swallowed, so reporting never breaks the caller.
        JSONObject jo = new JSONObject();
        try {
            jo.put("receive_result", "fail"); // 接收结果
            jo.put("err_message", errMsg); // 错误信息
            AdStatistics.track("task_read_way", jo);
        } catch (Throwable e) {
        }
    }

    /**
     * 触发上报（成功）
     */
    private static void reportSuccess(ColdRecBook.Book book) {
        // A null book is reported as a failure instead of a success.
        if (book == null) {
            reportFailure("书籍返回为空");
            return;
        }
        JSONObject jo = new JSONObject();
        try {
            jo.put("receive_result", "success"); // 接收结果
            jo.put("item_id", book.id);
            jo.put("book_name", book.bookName);
            AdStatistics.track("task_read_way", jo);
        } catch (Throwable e) {
        }
    }

    /**
     * 短组件实验
     */
    public static boolean isShortWidgetMode() {
        // Read by setHasRealRead and initFloatingLayout to choose the short-widget behaviour.
        return false;
    }
}
