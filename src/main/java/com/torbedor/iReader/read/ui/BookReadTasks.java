package com.torbedor.iReader.read.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.read.history.model.ReadHistoryModel;
import com.torbedor.iReader.read.task.ConfigItem;
import com.torbedor.iReader.read.task.ReadGoldTask;
import com.torbedor.iReader.read.task.ReadTaskManager;
import com.torbedor.iReader.read.task.ReadTaskView;
import com.torbedor.iReader.read.task.ReplacePopInfo;
import com.torbedor.iReader.read.task.ThirtyTaskData;
import com.torbedor.iReader.task.read.NewUserReadUtil;

import app.chapter.ActiveUserTaskView;
import app.chapter.ThirtyTaskAdItem;
import app.chapter.WithdrawReminderView;
import history.db.ReadHistoryDBAdapter;

/**
 * The reader's side of the reading tasks and the read history: the book's opening fetches the
 * tasks and writes its history row, the time read while the reader is in front is told to the
 * tasks, a chapter's last page shows the chapter-end task entries, and closing the book reports
 * the reading task and shows the close-book popup; the reader's end asks for the exit gold tip.
 */
class BookReadTasks implements ReadTaskView {

    /** How often the read time is told to the tasks while the reader is in front. */
    static final long TICK_MS = 30 * 1000L;

    /** The time read in this process, all books (ms): the daily reading task counts it. */
    private static long sTotalReadTime;

    private final BookBrowserFragment fragment;
    private long readTime;
    private long resumedAt = -1;
    /** The user's gold when the book was opened, as the open-book task reply gave it. */
    private int totalCoin;
    private ViewGroup chapterEnd;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            pause();
            resume();
            onReadTimeUpdate();
        }
    };

    BookReadTasks(BookBrowserFragment fragment) {
        this.fragment = fragment;
        fragment.getLifecycle().addObserver((LifecycleEventObserver) (source, event) -> {
            if (event == Lifecycle.Event.ON_RESUME) {
                resume();
            } else if (event == Lifecycle.Event.ON_PAUSE) {
                pause();
            } else if (event == Lifecycle.Event.ON_DESTROY && readTime > 5 * 60 * 1000L) {
                sendExitGold();
            }
        });
        writeHistory();
        ReadTaskManager.getInstance().fetchOpenBookTasks(this, true, "open_book", fragment.getBookId());
        ReadTaskManager.getInstance().fetchReadTasks(true, null);
    }

    private void resume() {
        resumedAt = SystemClock.uptimeMillis();
        fragment.getHandler().postDelayed(tick, TICK_MS);
    }

    private void pause() {
        fragment.getHandler().removeCallbacks(tick);
        if (resumedAt >= 0) {
            long time = SystemClock.uptimeMillis() - resumedAt;
            readTime += time;
            sTotalReadTime += time;
            resumedAt = -1;
        }
    }

    private void onReadTimeUpdate() {
        int bookId = fragment.getBookId();
        ReadTaskManager.getInstance().onReadTimeUpdate(sTotalReadTime, bookId,
                ReadTaskManager.getInstance().getBookReadTotalTime(bookId, readTime));
        NewUserReadUtil.checkReadDuration(sTotalReadTime / 1000);
    }

    /** The reader shows another page: the history row follows it; a chapter's last page has the chapter-end entries. */
    void onPageShown() {
        writeHistory();
        ViewGroup root = (ViewGroup) fragment.getView();
        if (root != null) {
            root.removeView(chapterEnd);
            chapterEnd = isChapterEnd() ? buildChapterEnd() : null;
            if (chapterEnd != null) {
                root.addView(chapterEnd, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
            }
        }
    }

    private boolean isChapterEnd() {
        LayoutCore core = fragment.layoutCore;
        String position = core.getPosition();
        int chapter = core.getChapIndexCur();
        boolean end = !core.onNextPage(0, 0) || core.getChapIndexCur() != chapter;
        core.jumpToPosition(position);
        return end;
    }

    /** The withdraw reminder and the thirty-day task's slot, as far as the book's read time allows them; null: none. */
    private ViewGroup buildChapterEnd() {
        Activity activity = fragment.getActivity();
        ReadTaskManager manager = ReadTaskManager.getInstance();
        int bookId = fragment.getBookId();
        long running = resumedAt >= 0 ? SystemClock.uptimeMillis() - resumedAt : 0;
        long bookReadTime = manager.getBookReadTotalTime(bookId, readTime + running);
        LinearLayout box = new LinearLayout(activity);
        box.setOrientation(LinearLayout.VERTICAL);
        ReplacePopInfo reminder = manager.getWithdrawReminder(bookReadTime, ReadTaskManager.TYPE_WITHDRAW_CHAPTER_END);
        if (reminder != null) {
            WithdrawReminderView view = new WithdrawReminderView(activity);
            view.bind(reminder);
            box.addView(view.getRootView());
            view.markShown();
        }
        ThirtyTaskData thirty = manager.getThirtyTaskForChapterEnd(bookReadTime);
        if (thirty != null) {
            ThirtyTaskAdItem slot = new ThirtyTaskAdItem(thirty);
            ActiveUserTaskView view = new ActiveUserTaskView();
            view.setData(thirty.formatAmount, thirty.url);
            box.addView(view.getView(activity), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) slot.adRect.height()));
            view.showForBook(String.valueOf(bookId));
            manager.increaseChapterEndExposeCount();
        }
        return box.getChildCount() > 0 ? box : null;
    }

    /** The history row of the book, at the page the reader shows. */
    private void writeHistory() {
        ReadHistoryModel model = ReadHistoryModel.create(fragment.getBookItem());
        model.chapIndex = fragment.layoutCore.getChapIndexCur();
        model.chapterName = fragment.getCurrentChapterName();
        model.mTotalChapterCount = fragment.layoutCore.getChapterCount();
        ReadHistoryDBAdapter.getInstance().updateModel(model);
    }

    /** The book closes: the reached, unclaimed target of the reading task is reported. */
    void onExit() {
        pause();
        writeHistory();
        ReadTaskManager manager = ReadTaskManager.getInstance();
        ReadGoldTask task = manager.getTask("reading_task");
        if (task != null && task.getConfigs() != null) {
            ConfigItem reached = null;
            for (ConfigItem item : task.getConfigs()) {
                if (item.status == 0 && item.getTime() * 1000L <= sTotalReadTime) {
                    reached = item;
                }
            }
            if (reached != null) {
                manager.reportTask(task.getKey(), task.getType(), task.getInCrId(), reached.getCoin(),
                        (int) sTotalReadTime, "0", fragment.getBookId());
            }
        }
        manager.showThirtyTaskPopup();
    }

    /**
     * The reader is gone, so the main screen is in front again: more than five minutes read asks it
     * for the gold tip of this reading.
     */
    private void sendExitGold() {
        Intent intent = new Intent("action_exitread_request_gold_info");
        intent.putExtra("param_usr_gold_count", totalCoin);
        intent.putExtra("param_usr_read_duration", (int) (readTime / 1000));
        LocalBroadcastManager.getInstance(APP.getAppContext()).sendBroadcast(intent);
    }

    /** The new user's reading task came: the day's first book open earns its toast. */
    @Override
    public void onNewUserTaskParsed() {
        NewUserReadUtil.checkFirstReadTask(fragment.getActivity());
    }

    @Override
    public void updateTotalCoin(int totalCoin) {
        this.totalCoin = totalCoin;
    }
}
