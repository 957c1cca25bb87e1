/*
 * A reader screen. It opens the book its arguments name into a LayoutCore, shows the engine's
 * current page as plain text, and routes taps to paging or the read menu. An online book is
 * fetched one chapter at a time from the server and kept as a text file in the cache. The engine
 * is then reopened on all kept chapters up to the wanted one. A locked chapter shows only its name
 * and asks for its order; that leads to an auto-buy, an unlock panel or a VIP offer, and a
 * completed purchase downloads the chapter again. Every engine move must be followed by
 * renderPage, which syncs the chapter index, saved position, menu bar, unlock panel and reading
 * tasks.
 */
package com.torbedor.iReader.read.ui;

import android.app.AlertDialog;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dj.sevenRead.R;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.ad.video.AdVideoManager;
import com.torbedor.iReader.ad.video.VideoUnlockManager;
import com.torbedor.iReader.core.serializedEpub.bean.LockInfo;
import com.torbedor.iReader.core.serializedEpub.bean.ReadOrder;
import com.torbedor.iReader.core.serializedEpub.bean.VipOrderExt;
import com.torbedor.iReader.online.ui.ActivityFee;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.Entrance.ActivityLauncher;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.idea.IdeaDialog;
import com.torbedor.iReader.idea.IdeaManager;
import com.torbedor.iReader.core.fee.FeeManager;
import com.torbedor.iReader.read.ui.manager.ReadUiManager;
import com.torbedor.iReader.module.idriver.ad.ChapterRecBookManager;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.plugin.dync.DynamicPluginRouter;
import com.torbedor.iReader.read.Book.AbsBook;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.Book.BookMark;
import com.torbedor.iReader.read.Config.ConfigChanger;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.TtsNew.utils.TtsBeanFactory;
import com.torbedor.iReader.read.ui.chapterend.ChapterEndRecommendBookView;
import com.torbedor.iReader.read.ui.manager.GiftRewardsManager;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.BookBrowserPresenter;
import com.torbedor.iReader.ui.window.ReadMenu_Bar;
import com.torbedor.iReader.ui.window.WindowControl;
import com.torbedor.iReader.ui.window.WindowReadMenu;
import com.torbedor.iReader.bookshelf.manager.RiskBookUtil;
import com.torbedor.iReader.read.ui.manager.VipManager;
import com.torbedor.net.HttpChannel;

import app.autobuy.AutoBuySwitch;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/**
 * The reader: it opens the book its arguments name, shows the page the layout core gives, turns
 * pages on taps at the sides and opens the read menu on a tap in the middle.
 */
public class BookBrowserFragment extends BaseFragment<BookBrowserPresenter> {

    /**
     * Preference key that is set once the more-menu hint is dismissed; after that,
     * showMoreMenuHint never shows the hint again.
     */
    private static final String SP_MORE_HINT = "read_menu_more_hint_shown";

    Activity_BookBrowser_TXT activity;
    WindowControl mControl;
    /**
     * The text engine that holds the opened book and its current page; all paging, searching and
     * positions go through it.
     */
    final LayoutCore layoutCore = new LayoutCore();
    AbsBook book;
    HighLighter highLighter;
    final ConfigChanger configChanger = new ConfigChanger();
    ReadMenu_Bar readMenuBar;
    WindowReadMenu menuPanel;
    GiftRewardsManager giftRewardsManager;
    final IdeaManager ideaManager = new IdeaManager();
    String ideaSource;
    View systemBarTintManager;
    View ttsDoubleClickTips;
    BookItem audioBean;
    String mFromPage;
    int bookId;
    String bookIdString;
    int chapterIndex;
    boolean isFirstOpen = true;
    boolean isNightMode;
    boolean isDrawing;
    boolean isBookEndShown;
    boolean addedToShelf;
    boolean isReadingFlag;
    boolean isPendingRefresh;
    boolean brightnessChanged;
    String bookPath;
    boolean isWindowShown;
    boolean isLockedByAd;
    boolean autoOrder;
    boolean isNeedLogin;
    boolean isRetrying;
    boolean isCurrentChapterShown;
    String drmErrorTip;
    IdeaDialog ideaDialog;
    final BookOpenHelper bookOpenHelper = new BookOpenHelper();
    private boolean mTmpInsertEnabled;
    private boolean mTtsPageTurn = true;
    /**
     * One instance is kept so that the same Runnable registered in onCreateView can be removed in
     * onDestroyView.
     */
    private final Runnable mRefresher = this::renderPage;
    final Runnable fourthTask = () -> SystemBarUtil.closeNavigationBar(getActivity());

    private FrameLayout mRoot;
    private TextView mPageView;
    private View mUnlockView;
    private ChapterEndRecommendBookView mBookEnd;
    /**
     * The reading tasks. openBook creates them, renderPage reports each page to them, and finish
     * calls their onExit.
     */
    BookReadTasks readTasks;
    /** Online books: the server's chapter count, the chapter shown locked (0: none), and one paged back into (shown at its end). */
    private int mChapterCount;
    private int mLockedChapterId;
    private int mPrevChapterId;
    /**
     * Set when the locked chapter's order request failed. The next right tap on that chapter
     * clears it and asks again.
     */
    private boolean mOrderFailed;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The fragment must be hosted by Activity_BookBrowser_TXT; any other host fails this cast.
        activity = (Activity_BookBrowser_TXT) getActivity();
        mControl = activity.getWindowControl();
        mRoot = new FrameLayout(activity);
        systemBarTintManager = new View(activity);
        // A full-width view one pixel high, at the top of the root.
        mRoot.addView(systemBarTintManager, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        mPageView = new TextView(activity);
        mPageView.setPadding(48, 48, 48, 48);
        mPageView.setTextSize(18);
        final GestureDetector detector = new GestureDetector(activity, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true on down makes the touch listener claim the gesture, so the tap-up
                // that calls onPageTap reaches the detector.
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Only the tap's horizontal position matters; it picks back, forward or menu.
                onPageTap(e.getX());
                return true;
            }
        });
        mPageView.setOnTouchListener((v, e) -> detector.onTouchEvent(e));
        mRoot.addView(mPageView);
        // Missing arguments give an empty bundle, so the book id is 0 and the book opens with no
        // file.
        openBook(getArguments() == null ? new Bundle() : getArguments());
        // Registered after openBook, so an outside refresh can't render before the book and views
        // exist.
        ReadUiManager.getInstance().addRefresher(mRefresher);
        return mRoot;
    }

    @Override
    public void onDestroyView() {
        ReadUiManager.getInstance().removeRefresher(mRefresher);
        super.onDestroyView();
    }

    private void openBook(Bundle args) {
        // A missing BookId reads as 0, which skips the database lookup and builds a blank item.
        bookId = args.getInt("BookId");
        bookIdString = String.valueOf(bookId);
        ideaSource = bookIdString;
        mFromPage = args.getString(Activity_BookBrowser_TXT.KEY_FROM);
        BookItem item = bookId > 0 ? DBAdapter.getInstance().queryBookID(bookId) : null;
        if (item == null) {
            item = new BookItem();
            item.mBookID = bookId;
        }
        // The path argument replaces the stored file. The activity puts FilePath under this key
        // when the path key is absent.
        String path = args.getString(Activity_BookBrowser_TXT.KEY_BOOK_PATH);
        if (path != null) {
            item.mFile = path;
        }
        String text = "";
        // The whole file is read as UTF-8. A missing file or a read error leaves the text empty,
        // so the page shows the no-content string.
        try {
            if (item.mFile != null && new File(item.mFile).isFile()) {
                text = new String(Files.readAllBytes(new File(item.mFile).toPath()), StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            LOG.e(e);
        }
        bookPath = item.mFile;
        // Auto-order is on when the item's own flag is 1 or the fee manager reports auto-buy for
        // the book.
        autoOrder = item.mAutoOrder == 1 || FeeManager.getInstance().isAutoBuy(bookId);
        if (item.mName == null) {
            item.mName = args.getString(Activity_BookBrowser_TXT.KEY_BOOK_NAME);
        }
        // The last fallback name is the file name without its last extension; for example,
        // /books/Story.v2.txt gives Story.v2.
        if (item.mName == null && item.mFile != null) {
            item.mName = new File(item.mFile).getName().replaceFirst("\\.[^.]*$", "");
        }
        // An explicit read position wins over the stored one. A chapter index is used only when
        // neither gives a position, and then the book opens at that chapter's start.
        String position = args.getString(Activity_BookBrowser_TXT.KEY_READ_POSITION, item.mReadPosition);
        if (args.containsKey(Activity_BookBrowser_TXT.KEY_CHAP_INDEX) && position == null) {
            position = core.createPosition(args.getInt(Activity_BookBrowser_TXT.KEY_CHAP_INDEX), 0, false);
        }
        layoutCore.openText(text, position);
        book = new AbsBook(item, layoutCore);
        highLighter = new HighLighter(layoutCore);
        highLighter.setBookMarks(book.getBookMarks());
        giftRewardsManager = new GiftRewardsManager();
        mPresenter = new BookBrowserPresenter(this);
        isNightMode = ConfigMgr.getInstance().getReadConfig().isNightMode();
        isReadingFlag = isBookReady();
        renderPage();
        // Made after the first render, so that render reports no page to the tasks.
        readTasks = new BookReadTasks(this);
        checkRiskBook();
        // Only an online book with a real id downloads. A position like "3,120" starts at chapter
        // id 4 (index 3 plus one); any other form starts at chapter 1.
        if (needsChapterDownload() && bookId > 0) {
            downloadChapter(position != null && position.matches("\\d+,\\d+") ? Integer.parseInt(position.split(",")[0]) + 1 : 1, false);
        }
    }

    /** A shielded book shows the 书籍隔离 dialog, whose button ends the reader; an online book asks the server's list too. */
    private void checkRiskBook() {
        // The local check runs first. Only a book that isn't shielded locally and is online asks
        // the server.
        if (RiskBookUtil.isShieldedBook(bookIdString, false)) {
            RiskBookUtil.INSTANCE.showRiskBookTips(activity);
        } else if (needsChapterDownload()) {
            RiskBookUtil.requestRiskBooks(bookIdString, risk -> {
                if (risk) {
                    RiskBookUtil.INSTANCE.showRiskBookTips(activity);
                }
                // The callback is a Kotlin function type, so the lambda must return Unit.
                return kotlin.Unit.INSTANCE;
            });
        }
    }

    /** Left third: previous page (from the book end: the last page); right third: next page; middle: the read menu. */
    void onPageTap(float x) {
        // Width is held at 1 or more so the thirds are defined before layout. On a 1080-pixel
        // view, taps below 360 go back and taps above 720 go forward.
        float width = Math.max(1, mPageView.getWidth());
        if (x < width / 3) {
            // While the book end is shown the engine isn't paged back, so removing the book end
            // reveals the page it covered.
            if (mBookEnd == null) {
                prevPage();
            }
            hideBookEnd();
            renderPage();
        } else if (x > width * 2 / 3) {
            // On the chapter shown locked, a right tap never pages. It only asks for the order
            // again after a failed request.
            if (mLockedChapterId > 0 && mLockedChapterId == getCurrentChapterId()) {
                if (mOrderFailed) {
                    mOrderFailed = false;
                    refreshFeeHtml(mLockedChapterId);
                    renderPage();
                }
                return;
            }
            // The engine pages first. The next online chapter is tried only at its last page, and
            // the book end shows only when neither works.
            if (!layoutCore.onNextPage(0, 0) && !downloadNextChapter()) {
                showBookEnd();
            }
            renderPage();
        } else {
            showMenu();
        }
    }

    /** Past the last page: the chapter-end recommendations of the book, on a page of their own. */
    void showBookEnd() {
        // A second call while the book end is shown adds nothing.
        if (mBookEnd != null) {
            return;
        }
        mBookEnd = new ChapterEndRecommendBookView(activity);
        mBookEnd.setMainBook(getBookId(), getBookName(), getCurrentChapterId());
        mBookEnd.setLayoutCore(layoutCore);
        // Uses the same day and night colours as renderPage.
        mBookEnd.setBackgroundColor(isNightMode ? 0xFF121212 : 0xFFF5F1E6);
        mRoot.addView(mBookEnd, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        mBookEnd.onRecommendLoaded(null);
        mBookEnd.onPageShown();
        isBookEndShown = true;
    }

    ChapterEndRecommendBookView getBookEnd() {
        return mBookEnd;
    }

    private void hideBookEnd() {
        if (mBookEnd != null) {
            mRoot.removeView(mBookEnd);
            mBookEnd = null;
            isBookEndShown = false;
        }
    }

    void showMenu() {
        // Posted so the menu opens after the current touch handling has finished.
        getHandler().post(new ShowReadMenuTask(this, false, "tap"));
    }

    void renderPage() {
        // chapterIndex and the item's read position follow the engine here; finish and
        // startListenBook read them later.
        chapterIndex = layoutCore.getChapIndexCur();
        book.getBook().mReadPosition = layoutCore.getPosition();
        String page = isBookReady() ? layoutCore.getPageContent() : getString(R.string.read_book_no_content);
        // Idea counts are looked up by chapter id (index plus one), and only while the idea switch
        // is on.
        int ideas = SPHelper.getInstance().getIdeaSwitch() ? ideaManager.getIdeaCount(chapterIndex + 1) : 0;
        mPageView.setText(ideas > 0 ? page + "\n\n" + getString(R.string.read_idea_count, ideas) : page);
        mPageView.setTextColor(isNightMode ? 0xFF8A8A8A : 0xFF222222);
        mRoot.setBackgroundColor(isNightMode ? 0xFF121212 : 0xFFF5F1E6);
        if (mUnlockView != null) {
            // The unlock panel shows only on the locked chapter, or when no chapter is locked (0).
            // Paging back to an earlier chapter hides the panel without removing it.
            mUnlockView.setVisibility(mLockedChapterId == 0 || mLockedChapterId == getCurrentChapterId() ? View.VISIBLE : View.GONE);
        }
        if (readMenuBar != null) {
            // The count comes from getBookChapterCount, so for an online book the bar follows the
            // server's chapter count.
            readMenuBar.setProgress(getBookChapterCount(), 0, chapterIndex);
            readMenuBar.refreshChapUI();
        }
        if (readTasks != null) {
            readTasks.onPageShown();
        }
    }

    public String getPageText() {
        return mPageView.getText().toString();
    }

    @Override
    public String getFragmentScreenName() {
        return getClassScreenName();
    }

    public String getBookIdString() {
        return String.valueOf(getBookId());
    }

    int getBookId() {
        return book.getBook().mBookID;
    }

    public String getBookName() {
        return book.getBook().mName;
    }

    /** Chapter ids count from 1. */
    int getCurrentChapterId() {
        return layoutCore.getChapIndexCur() + 1;
    }

    /**
     * Returns the same value as getCurrentChapterId, counting from 1.
     */
    int getRealChapterId() {
        return getCurrentChapterId();
    }

    String getCurrentChapterName() {
        return layoutCore.getChapterName(layoutCore.getChapIndexCur());
    }

    /**
     * Every tracked event carries these three fields before its own.
     */
    void putMainItemInfo(JSONObject json) throws JSONException {
        json.put("item_id", getBookIdString());
        json.put("item_name", getBookName());
        json.put("chapter_id", getCurrentChapterId());
    }

    void trackClickItem(String position, String content) {
        track("click_Item", position, content);
    }

    void trackReturnButtonClick(String position, String content) {
        track("click_return", position, content);
    }

    void reportReaderMenuOpen(String tag) {
        track("reader_menu_open", "阅读页", tag);
    }

    /**
     * A JSON error drops the event without reporting it.
     */
    private void track(String event, String position, String content) {
        try {
            JSONObject json = new JSONObject();
            putMainItemInfo(json);
            json.put("position", position);
            json.put("content", content);
            MineRely.sensorsTrack(event, json);
        } catch (JSONException ignored) {
        }
    }

    /** Back: a book not on the shelf first offers to be added (RetentionAddBookSelfDialog). */
    @Override
    public boolean onBackPress() {
        // A book already on the shelf, or one with nothing to show, closes without the dialog.
        if (isAddedToShelf() || !isBookReady()) {
            finish();
            return true;
        }
        final RetentionAddBookSelfDialog dialog = new RetentionAddBookSelfDialog(activity);
        dialog.setBookInfo(getBookId(), getBookName());
        dialog.setActionListener(new RetentionAddBookSelfDialog.ActionListener() {
            @Override
            public void onExit() {
                dialog.dismiss();
                finish();
            }

            @Override
            public void onAddToShelf() {
                dialog.dismiss();
                // Adding inserts the book into the database and shows the toast before the reader
                // closes.
                showAddBookshelfTip();
                finish();
            }

            @Override
            public void onClose() {
                // Close dismisses the dialog and keeps the reader open.
                dialog.dismiss();
            }
        });
        dialog.show();
        // Back is consumed in every case, so the default back handling never runs here.
        return true;
    }

    /** Saves where the reader is and closes it. */
    @Override
    public void finish() {
        // The position is saved only for a book with a database row (mID above 0) or one on the
        // shelf.
        if (book.getBook().mID > 0 || isAddedToShelf()) {
            DBAdapter.getInstance().updateReadPosition(getBookId(), chapterIndex, layoutCore.getPosition());
        }
        // The reading tasks hear of the exit before the activity finishes.
        readTasks.onExit();
        activity.finish();
    }

    /** Closes the reader and opens the book the chapter end recommended. */
    void closeReader() {
        finish();
        // The recommended book opens after this reader has been finished.
        com.torbedor.iReader.Entrance.EntranceHelper.openBook(ChapterRecBookManager.getInstance().getRecordBookId(), null);
    }

    boolean isAddedToShelf() {
        // True when the book was added in this session (the flag) or when the shelf already holds
        // its id.
        return addedToShelf || PluginRely.isExistInBookshelf(getBookId());
    }

    void showAddBookshelfTip() {
        DBAdapter.getInstance().insertBook(book.getBook());
        APP.showToast(R.string.toast_add_bookshelf_success);
        if (readMenuBar != null) {
            readMenuBar.updateAddShelfStatus(true);
        }
    }

    boolean isBookInvalid() {
        // An id of 0 or below, as for a file opened without a BookId.
        return getBookId() <= 0;
    }

    /** Online serial books, whose chapters are downloaded and can be cached. */
    boolean isSpecialBookType() {
        int type = book.getBook().mType;
        return type == 10 || type == 24;
    }

    boolean isPatchPageCurrent() {
        return layoutCore.isHtmlFeePageCur();
    }

    boolean needsChapterDownload() {
        return book.isRemoteBook();
    }

    boolean isBookReady() {
        // A book counts as ready when the engine's current page has text.
        return !layoutCore.getPageContent().isEmpty();
    }

    boolean isLandscape() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    boolean isToufangSource() {
        return "toufang".equals(mFromPage);
    }

    boolean checkMoreGiftGuide() {
        return getBookId() > 0;
    }

    boolean shouldReportTts() {
        return getBookId() > 0;
    }

    /** Vip or bought assets let a book be cached whole. */
    boolean canExitReading(boolean checkAssets) {
        return control.TtsFreeDurationManager.getInstance().isPrivilegedUser(false);
    }

    void updateStatusBarMode() {
        // At night the light-status-bar flag is cleared so the icons are light on the dark page;
        // by day it is set. All other flags are kept.
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        decor.setSystemUiVisibility(isNightMode ? flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    void setupReadMenu(ReadMenu_Bar bar) {
        menuPanel = bar;
        bar.setIdeaOnClickListener(v -> sendPersonalIdea());
    }

    void showMoreMenuHint() {
        // Shown only while the bar has a more entry and the hint hasn't yet been dismissed.
        if (readMenuBar != null && readMenuBar.isShowMore() && !SPHelper.getInstance().getBoolean(SP_MORE_HINT, false)) {
            readMenuBar.showMoreHint(true);
        }
    }

    void dismissMoreHintGuide() {
        // The flag is stored even when the bar is absent, so the hint stays off from then on.
        SPHelper.getInstance().setBoolean(SP_MORE_HINT, true);
        if (readMenuBar != null) {
            readMenuBar.showMoreHint(false);
        }
    }

    void showTtsTips() {
        // A book that can't be listened to gets no tip.
        if (!TtsBeanFactory.canListen(book)) {
            return;
        }
        TextView tips = new TextView(activity);
        tips.setText(R.string.read_tts_double_click_tip);
        ttsDoubleClickTips = tips;
        mRoot.addView(tips, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, android.view.Gravity.CENTER));
        // The tip is removed after 3 seconds by the fragment's handler.
        getHandler().postDelayed(() -> mRoot.removeView(tips), 3000);
    }

    boolean startListenBook(boolean fromTips) {
        // On failure the caller gets false, and the user sees a toast.
        if (!TtsBeanFactory.canListen(book)) {
            APP.showToast(R.string.read_tts_unavailable);
            return false;
        }
        // The same bundle, carrying book id and chapter index, goes to both the player and the
        // player fragment.
        Bundle bundle = new Bundle();
        bundle.putInt("bookId", getBookId());
        bundle.putInt("chapterIndex", chapterIndex);
        com.torbedor.iReader.read.TtsNew.bean.TTSSaveBean bean = TtsBeanFactory.create(getBookId(), bookPath,
                layoutCore.getPosition(), chapterIndex, getCurrentChapterName(), false,
                com.torbedor.iReader.app.PATH.getBookCoverPath(bookPath));
        bean.bookName = getBookName();
        // An online book hands over mTtsSource, so the player reads this engine and asks it for
        // further chapters; a local book passes null.
        com.torbedor.iReader.read.TtsNew.TtsPlayer.start(bean, false, false, bundle, needsChapterDownload() ? mTtsSource : null);
        DynamicPluginRouter.startPluginFragment(activity, "plugin://pluginwebdiff_tts/TTSPlayerFragment", bundle, -1, true);
        return true;
    }

    void toggleNightMode() {
        // The flag is flipped first. It is then stored, the menu and status bar are updated, and
        // the page is rendered in the new colours.
        isNightMode = !isNightMode;
        configChanger.enableNightMode(isNightMode, book.getBookInfo());
        if (readMenuBar != null) {
            readMenuBar.setNightCheck(isNightMode);
            readMenuBar.refreshWhenNightChanged();
        }
        updateStatusBarMode();
        renderPage();
    }

    void toggleOrientation() {
        // 0 is portrait and 1 is landscape, so a landscape screen turns to portrait and the other
        // way round. The choice is stored before it is requested.
        int direction = isLandscape() ? 0 : 1;
        ConfigMgr.getInstance().getReadConfig().changeScreenDirctionTo(direction);
        activity.setRequestedOrientation(direction == 0 ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    void refreshIdeaDisplay() {
        // The engine refreshes its page before it is rendered again, so new idea counts show.
        layoutCore.onRefreshPage(false);
        renderPage();
    }

    void onBookmarksDeleted(List<BookMark> marks) {
        APP.showToast(R.string.toast_read_delete_mark);
    }

    /** An online book's chapters as the server counts them; a local book's as the engine holds them. */
    private int getBookChapterCount() {
        return needsChapterDownload() ? mChapterCount : layoutCore.getChapterCount();
    }

    /** The directory: a list of the chapters (one not yet fetched by its number); a tap opens that chapter. */
    public void showChapterList(boolean fromEnd) {
        // An online book's list is empty until the first chapter reply sets the server's count.
        String[] names = new String[getBookChapterCount()];
        for (int i = 0; i < names.length; i++) {
            names[i] = i < layoutCore.getChapterCount() ? layoutCore.getChapterName(i) : "第" + (i + 1) + "章";
        }
        // The tapped row's 0-based index goes to jumpToChapter.
        new AlertDialog.Builder(activity).setTitle(R.string.read_directory)
                .setItems(names, (d, which) -> jumpToChapter(which)).show();
    }

    /** An online book's chapter opens from the device when kept, else from the server, as a page turn into it does. */
    void jumpToChapter(int chapter) {
        // The menu closes and any book end is removed before the chapter opens.
        mControl.dissmiss(WindowControl.ID_READ_MENU);
        hideBookEnd();
        if (needsChapterDownload()) {
            // Online chapter ids count from 1, so index 0 opens chapter id 1.
            openOnlineChapter(chapter + 1);
            return;
        }
        // A local book jumps to the start of the chapter at this 0-based index.
        layoutCore.jumpToPosition(core.createPosition(chapter, 0, false));
        renderPage();
    }

    /** The progress: a slider over the chapters. */
    void showReadProgress() {
        final SeekBar bar = new SeekBar(activity);
        // The maximum is the count minus one, held at 0 when there are no chapters; the slider's
        // value is a 0-based chapter index.
        bar.setMax(Math.max(0, getBookChapterCount() - 1));
        bar.setProgress(chapterIndex);
        new AlertDialog.Builder(activity).setTitle(R.string.read_progress).setView(bar)
                .setPositiveButton(android.R.string.ok, (d, w) -> jumpToChapter(bar.getProgress())).show();
    }

    /** The settings: the page-turn effect. */
    void showReadMenu() {
        new AlertDialog.Builder(activity).setTitle(R.string.read_setting)
                .setSingleChoiceItems(R.array.read_effect_modes, ConfigMgr.getInstance().getReadConfig().mBookEffectMode,
                        (d, which) -> {
                            // The chosen row index is both stored as the effect mode and applied
                            // to the engine. The array's order must therefore match the engine's
                            // mode numbers.
                            ConfigMgr.getInstance().getReadConfig().changeTurnBookEffectTo(which);
                            layoutCore.setEffectMode(which);
                            d.dismiss();
                        }).show();
    }

    /** More settings: whether the system status bar stays shown. */
    void openMoreSettings() {
        final boolean shown = ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar;
        // Checking the box stores the setting at once; there is no confirm button.
        new AlertDialog.Builder(activity).setTitle(R.string.read_more_setting)
                .setMultiChoiceItems(new String[]{getString(R.string.read_show_sys_bar)}, new boolean[]{shown},
                        (d, which, checked) -> ConfigMgr.getInstance().getReadConfig().enableShowSysBar(checked)).show();
    }

    void showSearchWindow() {
        final EditText input = new EditText(activity);
        new AlertDialog.Builder(activity).setTitle(R.string.read_search).setView(input)
                .setPositiveButton(android.R.string.ok, (d, w) -> {
                    // The search starts from the engine's current place. A hit closes the menu and
                    // shows the page; a miss only shows a toast.
                    if (layoutCore.searchNext(input.getText().toString())) {
                        mControl.dissmiss(WindowControl.ID_READ_MENU);
                        renderPage();
                    } else {
                        APP.showToast(R.string.read_search_none);
                    }
                }).show();
    }

    void showPushPermissionDialog() {
        // OK opens the idea page, just as the idea button does.
        new AlertDialog.Builder(activity).setMessage(R.string.read_push_permission_tip)
                .setPositiveButton(android.R.string.ok, (d, w) -> sendPersonalIdea()).show();
    }

    void downloadChapters() {
        // A local book is already whole on the device, so this reports success without
        // downloading.
        if (!needsChapterDownload()) {
            APP.showToast(R.string.chap_download_success);
            return;
        }
        openPage(URL.URL_CHAP_DOWNLOAD, "");
    }

    void sendPersonalIdea() {
        openPage(URL.URL_WRITE_IDEA, "&cid=" + getCurrentChapterId());
    }

    void runAfterLogin(int chapterId) {
        // Without login, the login flow starts and the review page doesn't open; the caller must
        // call again after login.
        if (!PluginRely.isLoginSuccess()) {
            PluginRely.login(activity);
            return;
        }
        openPage(URL.URL_CHAP_REVIEW, "&cid=" + chapterId);
    }

    void commentChap() {
        openPage(URL.URL_CHAP_COMMENT, "&cid=" + getCurrentChapterId());
    }

    void showCheckIssues(int index) {
        mControl.dissmiss(index);
        openPage(URL.URL_CHAP_ISSUE, "&cid=" + getCurrentChapterId());
    }

    void reportBook() {
        openPage(URL.URL_BOOK_REPORT, "");
    }

    void openBookBbs() {
        openPage(URL.URL_BOOK_BBS, "");
    }

    void openGiftRewards() {
        openPage(URL.URL_BOOK_REWARD, "&pk=client_reReward&type=book");
    }

    void openClubDetail(BookItem audio) {
        ActivityLauncher.launchUrl(activity, URL.URL_CLUB_DETAIL + audio.mBookID, false, false);
    }

    /** A locked chapter's order came: the unlock panel (the gift one for a gift order) covers the page. */
    public void onReadOrder(int lockIndex, ReadOrder order) {
        // An order without valid lock info leaves the chapter as it is.
        if (order.lockInfo == null || !order.lockInfo.isValid()) {
            return;
        }
        // Auto-buy needs both the book's auto-order flag and the global switch; otherwise the
        // panel shows.
        if (autoOrder && AutoBuySwitch.INSTANCE.isEnabled()) {
            requestAutoBuy(lockIndex, order.lockInfo);
            return;
        }
        showUnlockPanel(order);
    }

    /** The locked chapter's order did not come: the error page, as for a failed download; the next tap asks again. */
    public void onReadOrderFailed(int lockIndex) {
        // Failures for any chapter other than the one shown locked are ignored.
        if (lockIndex == mLockedChapterId) {
            mOrderFailed = true;
            // Reported as a failed download, so an online book shows the no-network page.
            onDownloadChapterFinished(bookId, lockIndex, false);
        }
    }

    /** Auto-buy asks for the unlock through HttpEventHandler; a refusal comes back to onAutoBuyRefused. */
    private void requestAutoBuy(int lockIndex, LockInfo lockInfo) {
        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener(new HttpEventHandler(this, false, lockIndex));
        // Pays with type 20 (gold, per requestUnlock) and the lock's own gold type.
        channel.getUrlString(unlockUrl(lockIndex, lockInfo.orderId, 20, lockInfo.goldType));
    }

    /** A refused auto-buy leaves the chapter to the unlock panel. */
    void onAutoBuyRefused(int lockIndex) {
        // Orders are cached by the book id string followed by the chapter index, for example
        // "1203" for book 120, chapter 3. With no cached order, nothing is shown.
        ReadOrder order = BookBrowserPresenter.readOrderMap.get(bookIdString + lockIndex);
        if (order != null) {
            showUnlockPanel(order);
        }
    }

    private void showUnlockPanel(ReadOrder order) {
        // Any earlier panel is removed first, so only one panel covers the page at a time.
        removeUnlockView();
        // A lock with largessNum above 0 gets the direct unlock view; any other lock gets the
        // regular order panel.
        if (order.lockInfo.largessNum > 0) {
            DirectUnlockOrderView gift = new DirectUnlockOrderView(activity);
            gift.setListener(new UnlockListener(this));
            gift.bindOrder(order);
            mUnlockView = gift;
        } else {
            UnlockOrderView panel = new UnlockOrderView(activity);
            panel.setListener(new UnlockListener(this));
            panel.setReadOrder(order);
            mUnlockView = panel;
        }
        // Added at the bottom, full width and as high as its content.
        mRoot.addView(mUnlockView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, android.view.Gravity.BOTTOM));
    }

    View getUnlockView() {
        return mUnlockView;
    }

    private void removeUnlockView() {
        if (mUnlockView != null) {
            mRoot.removeView(mUnlockView);
            mUnlockView = null;
        }
    }

    /** An order no longer cached is asked for again; true while it is missing. */
    boolean checkOrderExpired(int chapterIndex, String source) {
        if (BookBrowserPresenter.readOrderMap.containsKey(bookIdString + chapterIndex)) {
            return false;
        }
        APP.showToast(R.string.read_order_expired);
        // The presenter is given the chapter index minus one, as in every order request in this
        // class.
        mPresenter.requestOrderList(bookIdString, chapterIndex - 1);
        return true;
    }

    /** Buys the chapter with the order (payType 20 gold, 30 gift); success opens it. */
    void requestUnlock(final int chapterIndex, String orderId, int payType, int goldType) {
        PluginRely.getUrlString(false, unlockUrl(chapterIndex, orderId, payType, goldType), (type, data, objects) -> {
            int code = -1;
            try {
                // Only event 5 with a JSON body can succeed. Code 0 means success; a missing code
                // or a parse failure leaves -1.
                code = type == 5 ? new JSONObject((String) data).optInt("code", -1) : -1;
            } catch (JSONException e) {
                LOG.e(e);
            }
            final boolean ok = code == 0;
            // The outcome is applied on the UI thread, where the views are changed.
            PluginRely.runOnUiThread(() -> {
                if (ok) {
                    openUnlockedChapter(chapterIndex);
                } else {
                    APP.showToast(R.string.read_unlock_fail);
                }
            });
        }, null);
    }

    private String unlockUrl(int chapterIndex, String orderId, int payType, int goldType) {
        // All five values go into the query, and appendURLParam then finishes the URL.
        return URL.appendURLParam(URL.URL_CHAPTER_UNLOCK + "bookId=" + bookIdString + "&chapterIndex=" + chapterIndex
                + "&orderId=" + orderId + "&payType=" + payType + "&goldType=" + goldType);
    }

    /** A bought chapter of an online book is downloaded before it opens. */
    private void openUnlockedChapter(int chapterIndex) {
        if (needsChapterDownload()) {
            // The chapter comes back through onChapterReply, which then drops the order and the
            // panel.
            downloadChapter(chapterIndex, false);
        } else {
            onChapterUnlocked(chapterIndex);
        }
    }

    void onChapterUnlocked(int chapterIndex) {
        // Removing the cached order makes checkChapterFee treat the chapter as unlocked.
        BookBrowserPresenter.readOrderMap.remove(bookIdString + chapterIndex);
        removeUnlockView();
        renderPage();
    }

    void showOrderDialog(int chapterIndex, String orderId, int payType) {
        // This path always passes gold type 0.
        requestUnlock(chapterIndex, orderId, payType, 0);
    }

    /** A reward video, then the unlock of count chapters from the video's order. */
    void showRewardVideo(final int chapterIndex, final String orderId, final String count, int unlockType, int source) {
        AdVideoManager.showRewardVideo("VIDEOUNLOCK", "阅读页解锁", String.valueOf(unlockType), source, (reply, objects) -> {
            // An invalid reply ends with a toast and no unlock request.
            if (!AdVideoManager.isValidReply(reply)) {
                APP.showToast(R.string.ad_no_video);
                return;
            }
            // count must be a decimal integer string; it is parsed here as the number of chapters
            // to unlock.
            VideoUnlockManager.requestUnlock(orderId, Integer.parseInt(count), "阅读页", new VideoUnlockManager.RewardCallback() {
                @Override
                public void onSuccess(int rewardNum) {
                    openUnlockedChapter(chapterIndex);
                }

                @Override
                public void onFail(int code, String msg) {
                    // The server's message is shown when there is one; otherwise the generic
                    // unlock failure is shown.
                    APP.showToast(msg == null || msg.isEmpty() ? getString(R.string.read_unlock_fail) : msg);
                }
            });
        });
    }

    void trackVipBuy(VipOrderExt order, String rechargeType) {
        track("vip_buy_click", order.name, rechargeType);
    }

    /** The VIP purchase goes through the fee page. */
    void showTip(String cmdUrl, String rechargeType, boolean isContinue) {
        // The parameters join with & when cmdUrl already has a query, otherwise with ?. For
        // example, "pay/vip" with type "1" and no renewal gives
        // pay/vip?rechargeType=1&autoRenew=0.
        ActivityFee.V(activity, cmdUrl + (cmdUrl.contains("?") ? "&" : "?") + "rechargeType=" + rechargeType
                + "&autoRenew=" + (isContinue ? 1 : 0), -1, false, false, 0, null);
    }

    /** Books unlocked by ads. */
    boolean isAdBook() {
        // Type 24 is also one of the two types isSpecialBookType accepts.
        return book.getBook().mType == 24;
    }

    void requestRefresh() {
        // The engine refreshes, then the page is rendered from it.
        layoutCore.onRefreshPage(true);
        renderPage();
    }

    BookItem getBookItem() {
        return book.getBook();
    }

    boolean isRewardVisible() {
        // The panel counts as visible while it exists, even when renderPage has hidden it.
        return mUnlockView != null;
    }

    /** Whether the chapter has an order that still locks it. */
    boolean checkChapterFee(int chapterId, BookItem item, boolean refresh) {
        // The key joins the item's id and the chapter id as text, in the same form as bookIdString
        // plus index elsewhere.
        ReadOrder order = BookBrowserPresenter.readOrderMap.get(item.mBookID + "" + chapterId);
        // A missing order is requested only when refresh is true. This call still returns false,
        // because the order read here stays null.
        if (order == null && refresh) {
            mPresenter.requestOrderList(String.valueOf(item.mBookID), chapterId - 1);
        }
        // A cached order with no lock info, or with invalid lock info, counts as not locked.
        return order != null && order.lockInfo != null && order.lockInfo.isValid();
    }

    /** The page shows the reason it is empty (10: no network) on the theme's background. */
    void applyBgColor(int reason) {
        mRoot.setBackgroundColor(isNightMode ? 0xFF121212 : 0xFFF5F1E6);
        // Only reason 10 shows the no-network tip; any other code shows the no-content text.
        mPageView.setText(reason == 10 ? R.string.no_net_tip : R.string.read_book_no_content);
    }

    void setTmpInsertEnabled(boolean enabled) {
        mTmpInsertEnabled = enabled;
    }

    void setTtsPageTurn(boolean enabled) {
        mTtsPageTurn = enabled;
    }

    /** The chapter (ids count from 1) is fetched from the server: an online book's, or again after it was bought. */
    void downloadChapter(int chapterIndex, boolean showTip) {
        // Chapter ids count from 1 in the request. The reply goes to onChapterReply on the UI
        // thread, as null when the event isn't 5.
        String url = URL.appendURLParam(URL.URL_CHAPTER_CONTENT + "bookId=" + bookIdString + "&chapterIndex=" + chapterIndex);
        PluginRely.getUrlString(false, url, (type, data, objects) -> PluginRely.runOnUiThread(
                () -> onChapterReply(chapterIndex, type == 5 ? String.valueOf(data) : null)), null);
    }

    /**
     * An online book keeps the chapter's text where the engine is opened on it. The reply's body has
     * chapterName, content and chapterCount; a locked chapter shows its name only and asks for its
     * order, or, in a VIP book (vip 1, super VIP 2) read without VIP, offers VIP.
     */
    void onChapterReply(int chapterId, String reply) {
        if (!needsChapterDownload()) {
            // For a local book, any reply at all counts as success.
            onDownloadChapterFinished(bookId, chapterId, reply != null);
            return;
        }
        JSONObject body = null;
        try {
            // A null reply makes the JSONObject constructor throw, so a failed request also ends
            // as a failed download.
            JSONObject json = new JSONObject(reply);
            body = json.optInt("code", -1) == 0 ? json.optJSONObject("body") : null;
        } catch (Exception e) {
            LOG.e(e);
        }
        if (body == null) {
            onDownloadChapterFinished(bookId, chapterId, false);
            return;
        }
        // The previous server count is kept when the reply omits it.
        mChapterCount = body.optInt("chapterCount", mChapterCount);
        // Without a name in the reply, the chapter gets a numbered title.
        String name = body.optString("chapterName", "第" + chapterId + "章");
        if (!body.optBoolean("locked")) {
            try {
                File file = chapterFile(chapterId);
                file.getParentFile().mkdirs();
                // The file holds the name, a newline, then the content, so the engine sees the
                // name as the chapter's first line.
                Files.write(file.toPath(), (name + "\n" + body.optString("content")).getBytes(StandardCharsets.UTF_8));
            } catch (Exception e) {
                LOG.e(e);
                // A write failure is reported as a failed download.
                body = null;
            }
            onDownloadChapterFinished(bookId, chapterId, body != null);
            return;
        }
        // The locked chapter is shown by its name before any order or VIP offer, so the page isn't
        // blank in the meantime.
        showOnlineChapter(chapterId, name);
        int vip = body.optInt("vip");
        if (vip > 0 && !VipManager.getInstance().isVip()) {
            // The last argument is true only for a super VIP book (vip 2).
            getHandler().post(new VipBuyDialogRunnable(this, 0, 0xFF, vip == 2));
        } else {
            mPresenter.requestOrderList(bookIdString, chapterId - 1);
        }
    }

    private File chapterFile(int chapterId) {
        // For example, book 120, chapter 4 gives chapters/120/4.txt under the cache directory.
        return new File(PATH.getCacheDir() + "chapters/" + bookId + "/" + chapterId + ".txt");
    }

    /** Opens the engine on the kept chapters up to chapterId (a locked one: its name only) at chapterId. */
    private void showOnlineChapter(int chapterId, String lockedName) {
        List<String> chapters = new java.util.ArrayList<>();
        // Every chapter from 1 up to the wanted one is passed, so the engine can page back through
        // them. A chapter not kept gets a numbered title only.
        for (int i = 1; i <= chapterId; i++) {
            String chapter = i == chapterId ? lockedName : null;
            try {
                if (chapter == null) {
                    File file = chapterFile(i);
                    chapter = file.isFile() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "第" + i + "章";
                }
            } catch (Exception e) {
                LOG.e(e);
                chapter = "第" + i + "章";
            }
            chapters.add(chapter);
        }
        // A call without lockedName unlocks the reader: mLockedChapterId goes back to 0.
        mLockedChapterId = lockedName == null ? 0 : chapterId;
        removeUnlockView();
        // The engine opens at the start of the wanted chapter, at index chapterId - 1.
        layoutCore.openChapters(chapters, core.createPosition(chapterId - 1, 0, false));
        while (chapterId == mPrevChapterId && layoutCore.onNextPage(0, 0)) {
            // a chapter paged back into shows its last page
        }
        // Cleared after use, so a later open starts at the chapter's first page.
        mPrevChapterId = 0;
        hideBookEnd();
        renderPage();
        // The player is told whether the shown chapter has its text.
        com.torbedor.iReader.read.TtsNew.TtsPlayer.onChapterShown(lockedName == null);
    }

    /** Listening to an online book reads this reader's engine; past its last page the reader gets the next chapter. */
    private final com.torbedor.iReader.read.TtsNew.TtsPlayer.ChapterSource mTtsSource = new com.torbedor.iReader.read.TtsNew.TtsPlayer.ChapterSource() {
        @Override
        public LayoutCore getLayoutCore() {
            return layoutCore;
        }

        @Override
        public boolean nextChapter() {
            // Returns false once the fragment is detached, so the player can't drive a removed
            // reader.
            return isAdded() && downloadNextChapter();
        }
    };

    /** Back into an online chapter not on the device: it stays on this page until the chapter comes from the server. */
    private void prevPage() {
        // The id and position from before the page turn let the turn be undone.
        int chapterId = getCurrentChapterId();
        String position = layoutCore.getPosition();
        // Take the first page of chapter 5 with 4.txt absent: the engine moves into chapter 4's
        // placeholder and is sent back, then chapter 4 is downloaded and opened at its last page.
        if (layoutCore.onPrevPage(0, 0) && needsChapterDownload() && getCurrentChapterId() < chapterId
                && !chapterFile(chapterId - 1).isFile()) {
            layoutCore.jumpToPosition(position);
            mPrevChapterId = chapterId - 1;
            downloadChapter(chapterId - 1, false);
        }
    }

    /** Past an online book's last kept page: the next chapter, while the book has one. */
    private boolean downloadNextChapter() {
        int next = getCurrentChapterId() + 1;
        // Before the first reply mChapterCount is 0, so no next chapter is tried; none is tried
        // past the server's last chapter either.
        if (!needsChapterDownload() || next > mChapterCount) {
            return false;
        }
        openOnlineChapter(next);
        return true;
    }

    private void openOnlineChapter(int chapterId) {
        // Cleared so the chapter opens at its first page.
        mPrevChapterId = 0;
        if (chapterFile(chapterId).isFile()) {
            showOnlineChapter(chapterId, null);
        } else {
            downloadChapter(chapterId, false);
        }
    }

    void onDownloadChapterFinished(int bookId, int chapterId, boolean success) {
        // The engine hears of every outcome first.
        layoutCore.notifyDownLoadChapFinish(success);
        if (success) {
            if (needsChapterDownload()) {
                // An online chapter is reopened from its file. onChapterUnlocked then drops its
                // order and panel and renders.
                showOnlineChapter(chapterId, null);
            }
            onChapterUnlocked(chapterId);
        } else if (needsChapterDownload()) {
            // An online failure shows the no-network page and tells the player the chapter has no
            // text.
            applyBgColor(10);
            com.torbedor.iReader.read.TtsNew.TtsPlayer.onChapterShown(false);
        } else if (drmErrorTip != null) {
            // A local failure only logs the DRM tip, and only when one is set.
            LOG.E("chapFee", drmErrorTip);
        }
    }

    void refreshFeeHtml(int chapterId) {
        // Makes the same order request as for a locked chapter, with the chapter id minus one.
        mPresenter.requestOrderList(bookIdString, chapterId - 1);
    }

    /** A granted DRM token opens the chapter again. */
    void handleDrmToken(int bookId, int chapterId, boolean granted) {
        onDownloadChapterFinished(bookId, chapterId, granted);
    }

    /** Saves the idea on the selection to the server. */
    void saveHighLightNote(String idea, String bookId, String chapterId, int start, String text, double progress,
                           int end, String careType, boolean isPrivate) {
        // Only the selected text and the idea are URL-encoded; the other values are added as
        // given.
        String params = "bookId=" + bookId + "&chapterId=" + chapterId + "&start=" + start + "&end=" + end
                + "&progress=" + progress + "&careType=" + careType + "&private=" + (isPrivate ? 1 : 0)
                + "&text=" + Util.urlEncode(text) + "&content=" + Util.urlEncode(idea);
        try {
            PluginRely.postUrlString(false, URL.appendURLParam(URL.URL_IDEA_SAVE), null, null, params);
        } catch (java.io.UnsupportedEncodingException e) {
            LOG.e(e);
        }
    }

    /** The last idea's kind and privacy become the defaults of the next one. */
    void setSourceInfo(String idea, String careType, boolean isPrivate) {
        // Stored under fixed preference keys for the next idea's defaults.
        SPHelper.getInstance().setString("idea_last_care_type", careType);
        SPHelper.getInstance().setBoolean("idea_last_private", isPrivate);
    }

    /** The VIP-book dialog's buy: the VIP purchase page of the fee type, as the unlock panel's 开通会员 opens it. */
    void jumpToPage(int feeType) {
        control.TtsFreeDurationManager.getInstance().openPrivilegePage(feeType, false, -1, null);
    }

    /** A server page about this book: path + book id + extra parameters. */
    private void openPage(String path, String extra) {
        // For example, the comment page of book 120 on chapter 4 is URL_CHAP_COMMENT + "120" +
        // "&cid=4".
        ActivityLauncher.launchUrl(activity, path + getBookIdString() + extra, false, false);
    }
}
