/*
 * Tracks price drops for books on the shelf and turns them into remind badges and listener
 * callbacks. reloadCache reads a cached list of shelf entries, with their stored prices, from a
 * backup-dir file and prunes entries older than sixty days. refreshPrices splits the cache into
 * pages of twelve, at most five pages, and queries each page in turn. collectPriceDropBooks keeps
 * drops above twenty percent, and after the last page refreshRemindState marks shelf items and
 * stores a snapshot in preferences. loadRemindBooks then runs a second paged pass over the found
 * drops through HttpCallback and reports to a ResultListener; all of this state sits in the
 * singleton's fields and is edited from both the UI thread and a thread pool.
 */
package com.torbedor.iReader.bookshelf.manager;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import androidx.collection.ArrayMap;
import androidx.collection.SimpleArrayMap;

import com.alibaba.fastjson.JSON;
import com.dj.sevenRead.R;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.AccountRequest;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookshelf.item.AddShelfBookInfo;
import com.torbedor.iReader.bookshelf.item.PriceRemindBook;
import com.torbedor.iReader.bookshelf.item.PriceRemindList;
import com.torbedor.iReader.bookshelf.item.ShelfItem;
import com.torbedor.iReader.online.ui.ActivityFee;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.threadpool.ThreadPoolHelper2;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PriceRemindManager {
    /**
     * Preference key for switchInterval; a stored value above zero turns the feature on in
     * isSwitchOn.
     */
    private static final String SWITCH_KEY = "key_switch_price_remind";
    /**
     * Preference flag read with default true, so the sign tip counts as shown until
     * setSignTipShown writes false.
     */
    private static final String SIGN_TIP_KEY = "key_price_remind_sign_tip_show";
    /**
     * Holds lastRemindBooks as fastjson text, the snapshot that remindBooksChanged compares
     * against.
     */
    private static final String LAST_REMIND_BOOKS_KEY = "key_last_price_remind_books";
    public static final String DETAIL_URL_NEW = PluginRely.URL_BASE_PHP + "/zyapi/bookstore/getBookDetail?";
    public static final String DETAIL_URL = PluginRely.URL_BASE_PHP + "/zybk/api/book/detail?";
    public static final String NO_ID = "-1";
    /**
     * A drop must exceed this fraction of the stored shelf price. From 10.0 to 7.0 is 0.3 and is
     * kept; from 10.0 to 8.5 is 0.15 and is skipped.
     */
    private final float PRICE_DROP_RATIO = 0.2f;
    /**
     * Sixty days in milliseconds (60*24*60*60*1000 = 5,184,000,000); older shelf entries are
     * pruned on reload.
     */
    public static final long EXPIRE_MILLIS = 60L * 24 * 60 * 60 * 1000;

    /**
     * Books per request; with MAX_PAGES, at most 60 shelf books are priced in one run.
     */
    private final int PAGE_SIZE = 12;
    private final int MAX_PAGES = 5;

    private boolean signTipShown = false;
    /**
     * The msg of the most recently parsed price page; it is passed as the tip when the refresh run
     * ends.
     */
    private String remindMsg;
    private List<RemindListener> remindListeners;
    /**
     * Maps a page index to a copy of up to PAGE_SIZE shelf entries; loadShelfPage ends the run at
     * the first missing index.
     */
    private ConcurrentHashMap<Integer, List<AddShelfBookInfo>> pagedShelfBooks;
    /**
     * Maps a page index to subList views of priceDropBooks, consumed by loadRemindPage.
     */
    private ConcurrentHashMap<Integer, List<PriceRemindBook>> pagedRemindBooks;
    /**
     * Every qualifying drop found in the current run, whether or not it gets a badge.
     */
    private List<PriceRemindBook> priceDropBooks;
    /**
     * The subset of drops allowed to show a badge; hasRemindBook and refreshRemindState read it.
     */
    private List<PriceRemindBook> remindBooks;
    /**
     * Snapshot of remindBooks from the last time a tip was needed, persisted under
     * LAST_REMIND_BOOKS_KEY.
     */
    private List<PriceRemindBook> lastRemindBooks;
    /**
     * Results of the second pass started by loadRemindBooks.
     */
    private List<PriceRemindBook> droppedBooks;
    /**
     * Written from pool threads in reloadCache and removeRemindTag. It is null until the cache
     * file is read, and null again after setUserName or reloadCache resets it.
     */
    private CopyOnWriteArrayList<AddShelfBookInfo> shelfBooks;
    private ResultListener resultListener;
    private RemindListener remindListener;
    private String cacheFileName = "remindbookcache";
    private String cacheFilePath;
    private String orderUrl;
    private String userName;
    /**
     * Interval in seconds, compared in isCheckDue; it stays -1 until isSwitchOn or
     * setSwitchInterval sets it.
     */
    private long switchInterval = -1;//开关
    /**
     * Epoch seconds of the last accepted check. Starting at 0 makes the first isCheckDue call true
     * for any interval smaller than the current time.
     */
    private long lastCheckTime = 0;

    /**
     * The JVM initialises InstanceHolder, and so creates the single instance, on the first
     * getInstance call.
     */
    private static class InstanceHolder {
        private static PriceRemindManager INSTANCE = new PriceRemindManager();
    }

    public static PriceRemindManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private PriceRemindManager() {
    }

    /**
     * Copies the stored flag into signTipShown; it reads true when the key was never written.
     */
    public boolean loadSignTipShown() {
        signTipShown = SPHelper.getInstance().getBoolean(SIGN_TIP_KEY, true);
        return signTipShown;
    }

    /**
     * Also refreshes switchInterval, which isCheckDue then uses; a missing key reads as 0, meaning
     * off.
     */
    public boolean isSwitchOn() {
        switchInterval = SPHelper.getInstance().getLong(SWITCH_KEY, 0);
        return switchInterval > 0 ? true : false;
    }

    /**
     * 距上次检查超过间隔时返回 true
     */
    public boolean isCheckDue() {
        // Uses seconds, matching switchInterval. Example: interval 3600, last check 1000, now 4700
        // gives 3700 > 3600, so lastCheckTime becomes 4700 and true is returned; a call at 5000
        // then returns false.
        long now = System.currentTimeMillis() / 1000;
        if (now - lastCheckTime > switchInterval) {
            lastCheckTime = now;
            return true;
        }
        return false;
    }

    /**
     * 更新签到入口小红点
     */
    public void updateSignTip() {
        // Acts only when the stored flag reads false.
        if (!loadSignTipShown()) {
            showSignTip();
        }
    }

    /**
     * Reports success to listeners with a null list and a null tip.
     */
    public void notifyRemindUpdated() {
        notifyListeners(true, null, null);
    }

    /**
     * Empty ids are ignored; a single id goes through the same batched removal as a list.
     */
    public void removeBook(String bookId) {
        if (TextUtils.isEmpty(bookId)) {
            return;
        }
        List<String> list = new ArrayList<>();
        list.add(bookId);
        removeRemindTag(list);
    }

    /**
     * 删除降价提醒价
     *
     * @param bookIds
     */
    public void removeRemindTag(List<String> bookIds) {
        // Returns when there are no ids or no cached shelf books. Otherwise the cache edit runs on
        // the pool and the in-memory result lists are edited on the UI thread.
        if (bookIds == null || bookIds.size() == 0 || shelfBooks == null || shelfBooks.size() == 0) {
            return;
        }
        ThreadPoolHelper2.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Walks backwards so removing index i does not shift entries not yet visited;
                    // ids are compared in string form.
                    for (int i = shelfBooks.size() - 1; i >= 0; i--) {
                        AddShelfBookInfo info = shelfBooks.get(i);
                        int size = bookIds.size();
                        for (int j = 0; j < size; j++) {
                            if (!TextUtils.isEmpty(bookIds.get(j)) && TextUtils.equals(String.valueOf(info.bookId), bookIds.get(j))) {
                                shelfBooks.remove(i);
                            }
                        }
                    }
                    // Writes the pruned cache synchronously on this pool thread before the UI-side
                    // update is posted.
                    saveShelfBooks();
                    PluginRely.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Matches on the bookId's string form, the same form the caller's ids
                            // use.
                            if (remindBooks != null && remindBooks.size() > 0) {
                                for (int i = remindBooks.size() - 1; i >= 0; i--) {
                                    PriceRemindBook book = remindBooks.get(i);
                                    if (bookIds.contains(book.bookId + "")) {
                                        remindBooks.remove(i);
                                    }
                                }
                            }
                            if (priceDropBooks != null && priceDropBooks.size() > 0) {
                                for (int i = priceDropBooks.size() - 1; i >= 0; i--) {
                                    PriceRemindBook book = priceDropBooks.get(i);
                                    if (bookIds.contains(book.bookId + "")) {
                                        priceDropBooks.remove(i);
                                    }
                                }
                            }
                            if (lastRemindBooks != null && lastRemindBooks.size() > 0) {
                                for (int i = lastRemindBooks.size() - 1; i >= 0; i--) {
                                    PriceRemindBook book = lastRemindBooks.get(i);
                                    if (bookIds.contains(book.bookId + "")) {
                                        lastRemindBooks.remove(i);
                                    }
                                }
                            }
                            // Recomputes badges and the stored snapshot after removal, then
                            // reports the remaining remindBooks with an empty tip.
                            refreshRemindState();
                            updateSignTip();
                            notifyListeners(true, remindBooks, "");
                        }
                    });
                } catch (Exception e) {
                    // Any failure is only printed; if it happens before the post, the UI-side
                    // lists are left as they were.
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * 取消单本书的提醒标志
     *
     * @param bookId
     */
    public void clearRemindTag(int bookId) {
        // Runs on the caller's thread. The shelf entry's isCanShowRemindTag is cleared only if a
        // matching remind book was actually removed, so collectPriceDropBooks then needs a price
        // below curPrice before it badges the book again.
        if (shelfBooks == null || shelfBooks.size() == 0) {
            return;
        }
        boolean removed = false;
        if (remindBooks != null && remindBooks.size() > 0) {
            for (int i = remindBooks.size() - 1; i >= 0; i--) {
                if (remindBooks.get(i).bookId == bookId) {
                    remindBooks.remove(i);
                    removed = true;
                }
            }
        }
        if (removed) {
            for (AddShelfBookInfo info : shelfBooks) {
                if (info.bookId == bookId) {
                    info.isCanShowRemindTag = false;
                }
            }
            // Persists the flag change on the pool instead of the calling thread.
            saveShelfBooksAsync();
        }
    }

    /**
     * 通知提醒标志
     */
    public synchronized void refreshRemindState() {
        // Works only with a non-empty shelf and when the current run found drops; otherwise every
        // badge keeps its previous value.
        if (BookShelfDataManager.getInstance().getShelfCount(true) <= 0) {
            return;
        }
        if (priceDropBooks != null && priceDropBooks.size() > 0) {
            List<Integer> shelfBookIds = new ArrayList<>();
            List<Integer> remindBookIds = new ArrayList<>();
            int count = BookShelfDataManager.getInstance().getShelfCount(true);
            for (int i = 0; i < count; i++) {
                ShelfItem shelfItem;
                BookShelfDataManager.ShelfPosition position = null;
                if ((position = BookShelfDataManager.getInstance().getShelfPosition(i, true)) != null) {
                    if (position.info != null) {
                        // Folder entries are expanded so each book inside gets its own badge flag.
                        if (position.info.type == 2) {//folder
                            CopyOnWriteArrayList<ShelfItem> shelfItems = BookShelfDataManager.getInstance().getFolderItems(position.info.className);
                            if (shelfItems != null && shelfItems.size() > 0) {
                                for (int j = 0, size = shelfItems.size(); j < size; j++) {
                                    shelfItem = shelfItems.get(j);
                                    if (shelfItem != null) {
                                        shelfBookIds.add(shelfItem.bookId);
                                        // A book is badged only if its id is in remindBooks.
                                        shelfItem.showPriceRemind = hasRemindBook(shelfItem.bookId);
                                        if (shelfItem.showPriceRemind) {
                                            remindBookIds.add(shelfItem.bookId);
                                        }
                                    }
                                }
                            }
                        } else { //single-book
                            if (position.item != null) {
                                shelfItem = position.item;
                                shelfItem.showPriceRemind = hasRemindBook(shelfItem.bookId);
                                shelfBookIds.add(shelfItem.bookId);
                                if (shelfItem.showPriceRemind) {
                                    remindBookIds.add(shelfItem.bookId);

                                }
                            }
                        }
                    }
                }
            }
            // Drops for books no longer on the shelf are discarded; this step is skipped when no
            // shelf ids were gathered.
            if (priceDropBooks != null && priceDropBooks.size() > 0 && shelfBookIds.size() > 0) {
                for (int i = priceDropBooks.size() - 1; i >= 0; i--) {
                    if (!shelfBookIds.contains(priceDropBooks.get(i).bookId)) {
                        priceDropBooks.remove(i);
                    }
                }
            }

            // Keeps only remind books that matched a badged shelf item; when none matched,
            // remindBooks is left unchanged.
            if (remindBooks != null && remindBooks.size() > 0 && remindBookIds.size() > 0) {
                for (int i = remindBooks.size() - 1; i >= 0; i--) {
                    if (!remindBookIds.contains(remindBooks.get(i).bookId)) {
                        remindBooks.remove(i);
                    }
                }
            }
            // Short-circuits. When the stored flag is already true, remindBooksChanged is not
            // called, so neither list gets sorted.
            boolean isNeedTip = loadSignTipShown() || remindBooksChanged();
            // The result is persisted, so a changed remind set keeps the tip raised until
            // something writes false.
            setSignTipShown(isNeedTip);
            if (isNeedTip) {
                if (lastRemindBooks == null) {
                    lastRemindBooks = new ArrayList<>();
                }
                // The snapshot is replaced, not merged, so the next comparison is against exactly
                // this run's remindBooks.
                lastRemindBooks.clear();
                if (remindBooks != null && remindBooks.size() > 0) {
                    lastRemindBooks.addAll(remindBooks);
                }
                // An empty snapshot is not written, which leaves the previously stored one in
                // preferences.
                saveLastRemindBooks();
            }
        }
    }

    public void setUserName(String name) {
        // The same name is a no-op. A new name drops the in-memory shelf list at once and reloads
        // the cache file in the background.
        if (!TextUtils.equals(userName, name)) {
            userName = name;
            shelfBooks = null;
            reloadCache();
        }

    }

    /**
     * Keeps the field and the preference in step.
     */
    public void setSignTipShown(boolean isSignTipShown) {
        this.signTipShown = isSignTipShown;
        SPHelper.getInstance().setBoolean(SIGN_TIP_KEY, isSignTipShown);
    }

    public void setResultListener(ResultListener listener) {
        this.resultListener = listener;
    }

    public void setRemindListener(RemindListener listener) {
        this.remindListener = listener;
    }

    public void setSwitchInterval(long interval) {
        // Uses the same seconds unit as isCheckDue; a value of 0 or less makes isSwitchOn report
        // off.
        switchInterval = interval;
        SPHelper.getInstance().setLong(SWITCH_KEY, interval);
    }

    public void addRemindListener(RemindListener listener) {
        // The list is created lazily, and a listener already present is not added twice.
        if (remindListeners == null) {
            remindListeners = new ArrayList<>();
        }
        if (!remindListeners.contains(listener)) {
            remindListeners.add(listener);
        }
    }

    /**
     * 异步批量通知新增书籍
     *
     * @param bookId
     */
    public void addBook(String bookId) {
        // Skips empty ids and books already in the cached shelf list.
        if (TextUtils.isEmpty(bookId) || hasShelfBook(bookId)) {
            return;
        }
        List<String> list = new ArrayList<>();
        list.add(bookId);
        syncAddBooks(list);
    }

    /**
     * Linear scan comparing the id with each entry's bookId as text; an empty or unloaded cache
     * gives false.
     */
    private boolean hasShelfBook(String bookId) {
        if (shelfBooks == null || shelfBooks.size() == 0) {
            return false;
        }
        int size = shelfBooks.size();
        for (int i = 0; i < size; i++) {
            if (TextUtils.equals(bookId, shelfBooks.get(i).bookId + "")) {
                return true;
            }
        }
        return false;
    }

    public void syncAddBooks(List<String> addBookIds) {
        if (addBookIds == null || addBookIds.size() <= 0) {
            return;
        }
    }

    public void syncRemoveBooks(List<String> removeBookIds) {
        if (removeBookIds == null || removeBookIds.size() <= 0) {
            return;
        }
    }

    /**
     * TASK 刷新降价提醒信息
     */
    public void refreshPrices() {
        // The conditions short-circuit in order. isCheckDue, which records the check time, is
        // reached only once the switch is on, the net type is not -1 and the cache holds books.
        if (!isSwitchOn() || PluginRely.getNetTypeImmediately() == -1
                || shelfBooks == null || shelfBooks.size() == 0 || !isCheckDue()) {
            return;
        }

        if (pagedShelfBooks == null) {
            pagedShelfBooks = new ConcurrentHashMap<>();
        }
        // Each run starts with fresh pages and a cleared message.
        pagedShelfBooks.clear();
        remindMsg = null;
        int size = shelfBooks.size();
        // Full pages come first, capped at MAX_PAGES. Example: 30 books give pageCount 2 (books
        // 0-11 and 12-23) and the remainder adds page 2 with books 24-29. 5 books give pageCount
        // 0, so page 0 holds all 5. 70 books give 5 full pages, and books 60-69 are not queried.
        int pageCount = Math.min(size / PAGE_SIZE, MAX_PAGES);

        for (int i = 0; i < pageCount; i++) {
            // Pages are copies of subList ranges of shelfBooks, not views.
            pagedShelfBooks.put(i, new ArrayList<>(shelfBooks.subList(i * PAGE_SIZE, (i + 1) * PAGE_SIZE)));
        }
        // The remainder page goes under the next free index, which equals pageCount here.
        if (pageCount < MAX_PAGES && size % PAGE_SIZE > 0) {
            pagedShelfBooks.put(pagedShelfBooks.size(), new ArrayList<>(shelfBooks.subList(pageCount * PAGE_SIZE, size)));
        }

        // The results are cleared before the first request so the run rebuilds them page by page.
        if (remindBooks != null) {
            remindBooks.clear();
        }

        if (priceDropBooks != null) {
            priceDropBooks.clear();
        }
        // Starts the chain; each page's response schedules the next one through loadShelfPage.
        loadShelfBooksPage(pagedShelfBooks.get(0), 0);
    }

    /**
     * Linear scan by id; gives false when remindBooks is null or empty.
     */
    private boolean hasRemindBook(int bookId) {
        if (remindBooks != null && remindBooks.size() > 0) {
            int size = remindBooks.size();
            for (int i = 0; i < size; i++) {
                if (bookId == remindBooks.get(i).bookId) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Drops the whole list and also flushes the shelf cache on the pool.
     */
    public void clearListeners() {
        if (remindListeners != null) {
            remindListeners.clear();
            remindListeners = null;
        }
        saveShelfBooksAsync();
    }

    /**
     * Gives true when remindBooks is non-empty and differs from the snapshot in size, ids or
     * prices; an empty current list counts as unchanged.
     */
    private boolean remindBooksChanged() {
        if (remindBooks == null || remindBooks.size() == 0) {
            return false;
        }
        if (lastRemindBooks == null || lastRemindBooks.size() == 0) {
            return true;
        }
        if (remindBooks.size() != lastRemindBooks.size()) {
            return true;
        }
        StringBuilder ids1 = new StringBuilder();
        StringBuilder prices1 = new StringBuilder();
        StringBuilder ids2 = new StringBuilder();
        StringBuilder prices2 = new StringBuilder();
        // Both lists are sorted in place by PriceRemindBook's own ordering, so equal sets build
        // equal strings; this reorders the live lists.
        Collections.sort(remindBooks);
        int size = remindBooks.size();
        for (int i = 0; i < size; i++) {
            PriceRemindBook book = remindBooks.get(i);
            // Ids and prices are each joined with '-'. For example, ids 3 and 7 at 1.5 and 2.0
            // give "3-7-" and "1.5-2.0-".
            ids1.append(book.bookId);
            ids1.append("-");
            prices1.append(book.price);
            prices1.append("-");
        }
        Collections.sort(lastRemindBooks);
        size = lastRemindBooks.size();
        for (int i = 0; i < size; i++) {
            PriceRemindBook book = lastRemindBooks.get(i);
            ids2.append(book.bookId);
            ids2.append("-");
            prices2.append(book.price);
            prices2.append("-");
        }
        if (TextUtils.equals(ids1.toString(), ids2.toString()) &&
                TextUtils.equals(prices1.toString(), prices2.toString())) {
            return false;
        }
        return true;
    }

    public void showSignTip() {
    }

    public List<PriceRemindBook> getNewRemindBooks() {
        return priceDropBooks;
    }

    /**
     * Sorts the live list in place, and returns null rather than an empty list when there are no
     * results.
     */
    public List<PriceRemindBook> getDroppedBooks() {
        if (droppedBooks != null && droppedBooks.size() > 0) {
            Collections.sort(droppedBooks);
            return droppedBooks;
        }
        return null;
    }


    private void notifyListeners(final boolean success, final List<PriceRemindBook> list, final String tip) {

        // Null entries are skipped. Success calls onRemindLoaded with the given list and tip;
        // failure calls onError.
        if (remindListeners != null && remindListeners.size() > 0) {
            int size = remindListeners.size();
            for (int i = 0; i < size; i++) {
                if (remindListeners.get(i) == null) {
                    continue;
                }
                if (success) {
                    remindListeners.get(i).onRemindLoaded(list, tip);
                } else {
                    remindListeners.get(i).onError();
                }
            }
        }
    }

    private void loadShelfPage(int page) {
        // Having no pages at all is reported as a failure.
        if (pagedShelfBooks == null || pagedShelfBooks.size() == 0) {
            notifyListeners(false, null, null);
            return;
        }
        List<AddShelfBookInfo> books = pagedShelfBooks.get(page);
        // A missing index means every page has been answered. Badges and the tip state are
        // refreshed first, the cache is saved on the pool, and then listeners get priceDropBooks
        // and the last server message.
        if (books == null) {
            refreshRemindState();
            updateSignTip();//先更新状态
            saveShelfBooksAsync();
            notifyListeners(true, getNewRemindBooks(), remindMsg);
            return;
        }
        loadShelfBooksPage(books, page);
    }

    public void loadShelfBooksPage(List<AddShelfBookInfo> books, final int page) {
        // An empty page ends the chain without notifying anyone.
        if (books != null && books.size() <= 0) {
            return;
        }
        // The page's server prices: drops are collected, then loadShelfPage goes on or ends the run.
        StringBuilder ids = new StringBuilder();
        for (AddShelfBookInfo info : books) {
            // Ids are joined with commas, e.g. 12,34,56.
            ids.append(ids.length() > 0 ? "," : "").append(info.bookId);
        }
        PluginRely.getUrlString(false, PluginRely.appendURLParam(DETAIL_URL + "bookIds=" + ids), (event, data, extras) -> {
            // Any other event or body yields a null list, which collectPriceDropBooks ignores, so
            // the chain still moves to the next page.
            PriceRemindList list = event == 5 && data instanceof String ? parseRemindList((String) data) : null;
            // Result handling and the next request are posted to the UI thread, where the shared
            // lists are edited.
            PluginRely.runOnUiThread(() -> {
                collectPriceDropBooks(books, list);
                loadShelfPage(page + 1);
            });
        }, null);
    }


    final void loadRemindPage(final int page) {
        // Without pages, listeners get onError and the dialog shown by loadRemindBooks is hidden.
        if (pagedRemindBooks == null || pagedRemindBooks.size() == 0) {
            notifyListeners(false, null, null);
            PluginRely.hideProgressDialog();
            return;
        }
        List<PriceRemindBook> books = pagedRemindBooks.get(page);
        // Past the last page, the ResultListener gets onSuccess if the pass found anything,
        // otherwise onError with an empty message.
        if (books == null) {
            PluginRely.hideProgressDialog();
            if (droppedBooks != null && droppedBooks.size() > 0) {
                if (resultListener != null) {
                    resultListener.onSuccess();
                }
            } else {
                if (resultListener != null) {
                    resultListener.onError("");
                }
            }
            return;
        }
        requestPricesForPage(books, page);
    }

    private void requestPricesForPage(List<PriceRemindBook> books, int page) {
        // An empty page hides the dialog and ends the pass without notifying the ResultListener.
        if (books == null || books.size() <= 0) {
            PluginRely.hideProgressDialog();
            return;
        }
        // usr and the fields added by AccountRequest.addSignParams are encoded into the POST body
        // string, while the ids travel in the URL.
        Map<String, String> params = new ArrayMap<>();
        params.put("usr", Account.getInstance().getUserName());
        AccountRequest.addSignParams(params);
        SimpleArrayMap<String, String> bodyParams = new ArrayMap<>();
        StringBuilder ids = new StringBuilder();
        int size = books.size();
        for (int i = 0; i < size; i++) {
            // Null entries and non-positive ids are left out of the id list.
            if (books.get(i) != null && books.get(i).bookId > 0) {
                ids.append(books.get(i).bookId);
                if (i != size - 1) {
                    ids.append(",");
                }
            }
        }
        bodyParams.put("bookIds", ids.toString());
        // HttpCallback carries this page and its index so the response can be merged and the next
        // page loaded.
        HttpCallback callback = new HttpCallback(this, books, page);
        try {
            PluginRely.postUrlString(false, PluginRely.appendURLParam(DETAIL_URL + "bookIds=" + ids.toString()), callback,
                    null, Util.getUrledParamStr(params, ""));
        } catch (UnsupportedEncodingException e) {
            // If encoding fails nothing is posted, so no callback arrives for this page.
            e.printStackTrace();
        }
    }


    /**
     * 阅读图书
     *
     * @param bookId
     */
    public void requestReadBook(Activity activity, String bookName, String bookId) {
        final Activity activity1 = activity;
        String url = URL.URL_READ_BOOK;
        StringBuilder builder = new StringBuilder(url);
        // The query is dk=bookId&usr=current user, and the URL is then passed through
        // PluginRely.appendURLParam.
        builder.append("?dk=").append(bookId).append("&usr=").append(PluginRely.getUserName());
        PluginRely.IPluginHttpListener listener = new PluginRely.IPluginHttpListener() {
            @Override
            public void onHttpEvent(int protocolType, Object msgType, Object... obj) {
                switch (protocolType) {
                    // A String body is parsed as JSON with code, msg and body fields; nothing is
                    // shown once the activity is finishing.
                    case 5:
                        PluginRely.hideProgressDialog();
                        if (activity1 != null && !activity1.isFinishing()) {
                            if (msgType != null && msgType instanceof String) {
                                try {
                                    JSONObject jsonObjectAll = new JSONObject(msgType.toString());
                                    int errorCode = jsonObjectAll.optInt("code");
                                    String errorMsg = jsonObjectAll.optString("msg");
                                    if (errorCode == 0) {
                                        // Code 0 hands the body string to the JavaScript command
                                        // handler.
                                        PluginRely.invokeJavascriptActionDoCommend(jsonObjectAll.optString("body"));
                                    } else if (errorCode == 50000) {
                                        //未登录
                                        PluginRely.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (activity1 != null && !activity1.isFinishing()) {
                                                    PluginRely.login(activity1);
                                                }
                                            }
                                        });
                                    } else {
                                        // Other codes show the server message, or the generic
                                        // load-error string when the message is empty.
                                        PluginRely.showToast(TextUtils.isEmpty(errorMsg) ? activity1.getString(R.string.chapter_page_load_error) : errorMsg);
                                    }

                                } catch (JSONException e) {
                                    // Malformed JSON shows the generic error.
                                    PluginRely.showToast(activity1.getString(R.string.chapter_page_load_error));
                                    e.printStackTrace();
                                }

                            }
                        }
                        break;
                    // Events 0 and -1 hide the dialog and show the generic error.
                    case 0:
                    case -1:
                        PluginRely.hideProgressDialog();
                        PluginRely.showToast(activity1.getString(R.string.chapter_page_load_error));
                        break;
                }
            }
        };
        // The dialog is shown before the request, and each handled event hides it.
        PluginRely.showProgressDialog("加载中...");
        PluginRely.getUrlString(false, PluginRely.appendURLParam(builder.toString()), listener, null);
    }


    /**
     * Returns null for an empty string, for JSON without a "body" object, or for text that is not
     * JSON. A body without books gives a list whose bookLists is null, which both collect methods
     * treat as nothing to do.
     */
    final PriceRemindList parseRemindList(String respBody) {
        PriceRemindList list = null;
        if (!TextUtils.isEmpty(respBody)) {
            try {
                JSONObject body = new JSONObject(respBody);
                JSONObject pRemindObj = body.optJSONObject("body");
                if (pRemindObj != null) {
                    list = new PriceRemindList();
                    list.msg = pRemindObj.optString("msg");
                    JSONArray bookArr = pRemindObj.optJSONArray("bookLists");
                    if (bookArr != null && bookArr.length() > 0) {
                        list.bookLists = new ArrayList<>();
                        PriceRemindBook book;
                        JSONObject bookObj;
                        int size = bookArr.length();
                        for (int i = 0; i < size; i++) {
                            bookObj = bookArr.optJSONObject(i);
                            if (bookObj != null) {
                                book = new PriceRemindBook();
                                // Missing fields fall back to the opt defaults (0, empty string,
                                // false), and a missing price becomes NaN.
                                book.bookId = bookObj.optInt("bookId");
                                book.bookName = bookObj.optString("bookName");
                                book.bookType = bookObj.optInt("bookType");
                                book.pic = bookObj.optString("pic");
                                book.isAsset = bookObj.optBoolean("isAsset");
                                book.feeUnit = bookObj.optInt("feeUnit");
                                book.author = bookObj.optString("author");
                                book.buyStr = bookObj.optString("buyStr");
                                book.readStr = bookObj.optString("readStr");
                                book.price = (float) bookObj.optDouble("price");
                                book.url = bookObj.optString("url");
                                list.bookLists.add(book);
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * Reads Data.Charging.OrderUrl; a missing level or bad JSON leaves orderUrl as it was.
     */
    private void parseOrderUrl(String content) {
        if (TextUtils.isEmpty(content)) {
            return;
        }
        try {
            JSONObject contentObj = new JSONObject(content);
            JSONObject dataObj = contentObj.optJSONObject("Data");
            if (dataObj == null) {
                return;
            }
            JSONObject chargingObj = dataObj.optJSONObject("Charging");
            if (chargingObj == null) {
                return;
            }
            orderUrl = chargingObj.optString("OrderUrl");
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Needs priceDropBooks from a prior refreshPrices run, and starts a second pass that re-prices
     * the found drops.
     */
    public void loadRemindBooks() {
        if (getNewRemindBooks() == null) {
            return;
        }
        if (pagedRemindBooks == null) {
            pagedRemindBooks = new ConcurrentHashMap<>();
        }
        pagedRemindBooks.clear();
        int size = getNewRemindBooks().size();
        // Uses the same paging as refreshPrices; for example, 14 drops give page 0 with 12 books
        // and page 1 with 2.
        int pageCount = Math.min(size / PAGE_SIZE, MAX_PAGES);

        for (int i = 0; i < pageCount; i++) {
            // These pages are views backed by priceDropBooks, unlike the copied shelf pages.
            pagedRemindBooks.put(i, getNewRemindBooks().subList(i * PAGE_SIZE, (i + 1) * PAGE_SIZE));
        }
        if (pageCount < MAX_PAGES && size % PAGE_SIZE > 0) {
            pagedRemindBooks.put(pagedRemindBooks.size(), getNewRemindBooks().
                    subList(pageCount * PAGE_SIZE, getNewRemindBooks().size()));
        }
        // Previous results are cleared so loadRemindPage judges success on this pass alone.
        if (droppedBooks != null) {
            droppedBooks.clear();
        }
        // The dialog stays up until loadRemindPage or requestPricesForPage hides it.
        PluginRely.showProgressDialog("加载中...");
        requestPricesForPage(pagedRemindBooks.get(0), 0);

    }

    /**
     * 1、去除降价幅度不足的
     * 2、去除非10的付费模型及已购
     *
     * @param books
     * @param remindList
     */
    private void collectPriceDropBooks(List<AddShelfBookInfo> books, PriceRemindList remindList) {
        // Needs both the page and a parsed list. The page's msg replaces remindMsg, so the last
        // page answered wins.
        if (books == null || remindList == null || remindList.bookLists == null) {
            return;
        }
        remindMsg = remindList.msg;
        if (remindBooks == null) {
            remindBooks = new ArrayList<>();
        }
        if (priceDropBooks == null) {
            priceDropBooks = new ArrayList<>();
        }
        int size = books.size();
        for (int i = 0; i < size; i++) {
            AddShelfBookInfo info = books.get(i);
            // A zero or negative stored price is skipped, which also keeps the ratio below from
            // dividing by zero.
            if (info.price <= 0) {
                continue;
            }
            int realSize = remindList.bookLists.size();
            for (int j = 0; j < realSize; j++) {
                PriceRemindBook book = remindList.bookLists.get(j);
                if (info.bookId == book.bookId && !book.isAsset && book.feeUnit == 10) {
                    float oldPrice = info.price;
                    float newPrice = book.price;
                    // A book is kept when the relative drop exceeds PRICE_DROP_RATIO. Stored 10.0
                    // and new 7.0 give 0.3, so remindPrice becomes 3.0 and the book enters
                    // priceDropBooks. A price rise gives a negative ratio and is skipped.
                    if (!((oldPrice - newPrice) / oldPrice <= PRICE_DROP_RATIO)) {
                        book.remindPrice = oldPrice - newPrice;
                        book.add2ShelfTime = info.time;
                        priceDropBooks.add(book);
                        // A book without a shown tag gets one only if the new price is below
                        // curPrice, the last price it was reminded at. Example: curPrice 8.0 and
                        // new 7.0 set the tag. A later run still at 7.0, after clearRemindTag,
                        // adds the book to priceDropBooks but not to remindBooks.
                        if (!info.isCanShowRemindTag) {
                            info.isCanShowRemindTag = book.price < info.curPrice;
                            if (!info.isCanShowRemindTag) {
                                continue;
                            }
                        }
                        remindBooks.add(book);
                        // curPrice follows each reminded price, so the next badge needs a further
                        // drop.
                        info.curPrice = book.price;
                    }
                }
            }
        }
    }

    /**
     * For each local book, the server entry with the same id is stamped with the shelf time and
     * added to droppedBooks with a recomputed drop.
     */
    final void collectDroppedBooks(List<PriceRemindBook> localBooks, PriceRemindList pRemindList) {
        if (localBooks == null || pRemindList == null || pRemindList.bookLists == null) {
            return;
        }
        if (droppedBooks == null) {
            droppedBooks = new ArrayList<>();
        }
        int size1 = localBooks.size();
        for (int i = 0; i < size1; i++) {
            PriceRemindBook newBook;
            PriceRemindBook book = localBooks.get(i);
            int realSize = pRemindList.bookLists.size();
            for (int j = 0; j < realSize; j++) {
                if (book.bookId == pRemindList.bookLists.get(j).bookId) {
                    newBook = pRemindList.bookLists.get(j);
                    newBook.add2ShelfTime = book.add2ShelfTime;
                    // book.price plus book.remindPrice is the stored shelf price from the first
                    // pass. Example: stored 10.0 and first pass 7.0 give remindPrice 3.0. A new
                    // price of 6.0 then gives 4.0, and 11.0 gives -1 because it is at or above
                    // 10.0.
                    if (newBook.price >= book.price + book.remindPrice) {
                        newBook.remindPrice = -1;
                    } else {
                        newBook.remindPrice = book.price + book.remindPrice - newBook.price;
                    }
                    // The server's own objects are changed and kept, so they appear in
                    // droppedBooks with these new values.
                    droppedBooks.add(newBook);
                }
            }
        }
    }

    /**
     * Updates each cached entry with the same id, or appends a new AddShelfBookInfo built from the
     * same values (the server price twice, the current time, true), then saves synchronously.
     */
    private void mergeShelfBooks(PriceRemindList condBooks) {
        if (condBooks == null || condBooks.bookLists == null || condBooks.bookLists.size() <= 0) {
            return;
        }
        if (shelfBooks == null) {
            shelfBooks = new CopyOnWriteArrayList<>();
        }
        int size1 = condBooks.bookLists.size();
        for (int i = 0; i < size1; i++) {
            PriceRemindBook book = condBooks.bookLists.get(i);
            boolean existFlag = false;
            int realSize = shelfBooks.size();
            //覆盖本地存储中的
            for (int j = 0; j < realSize; j++) {
                AddShelfBookInfo localBook = shelfBooks.get(j);
                if (localBook.bookId == book.bookId) {
                    localBook.update(book.bookId, book.price, book.feeUnit, book.isAsset, System.currentTimeMillis(), book.price, true);
                    existFlag = true;
                }
            }
            //增加
            if (!existFlag) {
                AddShelfBookInfo localBook = new AddShelfBookInfo(
                        book.bookId,
                        book.price,
                        book.feeUnit,
                        book.isAsset,
                        System.currentTimeMillis(),
                        book.price,
                        true);
                shelfBooks.add(localBook);
            }
        }
        saveShelfBooks();
    }

    private synchronized void readShelfCache() {
        // Loads only when nothing is in memory; an empty parsed list leaves shelfBooks null.
        if (shelfBooks == null) {
            String cache = FILE.readDecrypt(cacheFilePath);
            LOG.D("readBookCache", cache);
            if (cache != null) {
                try {
                    List<AddShelfBookInfo> list = JSON.parseArray(cache, AddShelfBookInfo.class);
                    if (list != null && list.size() > 0) {
                        if (shelfBooks == null) {
                            shelfBooks = new CopyOnWriteArrayList<>();
                        }
                        shelfBooks.clear();
                        shelfBooks.addAll(list);
                    }
                } catch (Exception e) {
                    // Unreadable content clears memory and deletes the file, so the next load
                    // starts empty.
                    shelfBooks = null;
                    FILE.delete(cacheFilePath);
                }
            }
        }
    }

    private synchronized void readLastRemindBooks() {
        try {
            String lastBookStr = SPHelper.getInstance().getString(LAST_REMIND_BOOKS_KEY, null);
            if (lastBookStr != null) {
                // Any parse error leaves lastRemindBooks null.
                lastRemindBooks = JSON.parseArray(lastBookStr, PriceRemindBook.class);
            }
        } catch (Exception e) {
            lastRemindBooks = null;
        }

    }

    private void removeExpiredBooks() {
        if (shelfBooks != null && shelfBooks.size() > 0) {
            long now = System.currentTimeMillis();
            long diff;
            // Walks backwards, removing entries older than EXPIRE_MILLIS and entries without a
            // positive price.
            for (int i = shelfBooks.size() - 1; i >= 0; i--) {
                AddShelfBookInfo shelfBook = shelfBooks.get(i);
                diff = now - shelfBook.time;
                if (diff > EXPIRE_MILLIS || shelfBook.price <= 0) {
                    shelfBooks.remove(i);
                }
            }
        }

    }

    /**
     * Serialises the whole list with fastjson and writes it through FILE.writeFileDecrypt; this
     * shares the instance lock with readShelfCache and refreshRemindState.
     */
    private synchronized void saveShelfBooks() {
        if (shelfBooks != null) {
            String cache = JSON.toJSONString(shelfBooks);
            if (cache != null) {
                FILE.writeFileDecrypt(cache.getBytes(), cacheFilePath);
            }
        }
    }

    /**
     * Runs saveShelfBooks on the pool so the caller does not wait for the write.
     */
    private void saveShelfBooksAsync() {
        ThreadPoolHelper2.execute(new Runnable() {
            @Override
            public void run() {
                saveShelfBooks();
            }
        });
    }

    /**
     * Stores the snapshot as fastjson text; a null or empty snapshot leaves the stored value
     * untouched.
     */
    private synchronized void saveLastRemindBooks() {
        if (lastRemindBooks != null && lastRemindBooks.size() > 0) {
            String lastBookStr = JSON.toJSONString(lastRemindBooks);
            if (!TextUtils.isEmpty(lastBookStr)) {
                SPHelper.getInstance().setString(LAST_REMIND_BOOKS_KEY, lastBookStr);
            }
        }

    }

    /**
     * Opens ActivityFee from the current activity with orderUrl as feeUrl and request code 4096;
     * does nothing while orderUrl is empty.
     */
    private void openOrderPage() {
        if (TextUtils.isEmpty(orderUrl)) {
            return;
        }
        Intent intent = new Intent(APP.getCurrActivity(), ActivityFee.class);
        intent.putExtra("start_from", 1);
        intent.putExtra("feeUrl", orderUrl);
        APP.getCurrActivity().startActivityForResult(intent, 4096);
        Util.overridePendingTransition(APP.getCurrActivity(), R.anim.slide_in_bottom_500, 0);
    }

    public void reloadCache() {
        try {
            // The path is fixed before the async read, so readShelfCache and later saves use the
            // current backup dir.
            cacheFilePath = PATH.getBackupDir() + cacheFileName;
            // Cleared synchronously. Until the pool task finishes, hasShelfBook sees nothing and
            // refreshPrices and removeRemindTag return early.
            shelfBooks = null;
            //读到内存
            ThreadPoolHelper2.execute(new Runnable() {
                @Override
                public void run() {
                    // Pruning comes after the read because it works on the list the read fills.
                    readShelfCache();//读到内存
                    removeExpiredBooks();
                    readLastRemindBooks();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            LOG.D("readBookCache", e.getMessage());
        }
    }

    /**
     * Outcome of loadRemindBooks: onSuccess when droppedBooks is non-empty, onError("") otherwise.
     */
    public interface ResultListener {
        void onSuccess();

        void onError(String msg);
    }

    /**
     * Receives refresh results through notifyListeners; onError is called when there were no pages
     * to load.
     */
    public interface RemindListener {
        void onRemindLoaded(List<PriceRemindBook> books, String remindTip);

        void onError();
    }
}
