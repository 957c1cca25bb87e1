/*
 * Dispatches clicks on the reading page's top menu bar by the clicked item's id, acting on the
 * reading fragment held by the shared ShowReadMenuTask. A branch typically reports analytics, in
 * many cases dismisses the menu through mControl.dissmiss(index), and then calls a fragment
 * action. Those actions include adding or removing bookmarks, toggling idea display, adding to the
 * shelf or opening another page. The "more" branch builds a TopMenuPopup, passes this listener to
 * it and attaches a MenuSiteListener wrapping it. Some branches defer work to runnables posted on
 * the fragment's handler after the navigation bar is closed or the menu dismissed.
 */
package com.torbedor.iReader.read.ui;

import android.content.Intent;
import android.os.Bundle;

import androidx.collection.ArrayMap;

import com.dj.sevenRead.R;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.Entrance.ActivityLauncher;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.BID;
import com.torbedor.iReader.adThird.AdStatistics;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.module.idriver.ad.ChapterRecBookManager;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.plugin.dync.DynamicPluginRouter;
import com.torbedor.iReader.read.Book.BookMark;
import com.torbedor.iReader.read.ui.manager.GiftRewardsManager;
import com.torbedor.iReader.read.ui.manager.ReadRewardTracker;
import com.torbedor.iReader.read.util.ReadStatTracker;
import com.torbedor.iReader.task.TaskMgr;
import com.torbedor.iReader.thirdplatform.push.NotifyPermissionUtil;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.tools.NetworkUtil;
import com.torbedor.iReader.ui.window.ListenerMenuBar;

import java.util.ArrayList;

import control.TtsFreeDurationManager;

/**
 * 阅读页顶部菜单栏
 */
class TopMenuBarListener implements ListenerMenuBar {
    /**
     * Shared with the other reader menu listeners; every branch reaches the fragment through
     * task.fragment.
     */
    final ShowReadMenuTask task;

    TopMenuBarListener(ShowReadMenuTask task) {
        this.task = task;
    }

    @Override
    public void onMenuBar(int index, int id, int x, int y) {
        // id picks the action; index only tells mControl which menu to dismiss, and y is used only
        // as the popup position in the "more" branch.
        switch (id) {
            case 1:
                BEvent.event("bkmu01");
                task.fragment.trackReturnButtonClick("阅读页菜单", "返回");
                task.fragment.mControl.dissmiss(index);
                SystemBarUtil.closeNavigationBar(task.fragment.getActivity());
                // The menu is dismissed and the navigation bar closed first; RecordBookRunnable
                // then runs 150 ms later on the fragment's handler.
                task.fragment.getHandler().postDelayed(new RecordBookRunnable(this), 150);
                break;
            case 2:
                BEvent.event("bkmu02");
                task.fragment.showSearchWindow();
                break;
            case 3:
                // On an HTML fee page the bookmark is refused with a toast, and nothing is tracked
                // or added.
                if (task.fragment.layoutCore.isHtmlFeePageCur()) {
                    APP.showToast(R.string.book_pre_read_book_mark);
                    break;
                }
                BEvent.event("bkmu03");
                TaskMgr.getInstance().addFeatureTask(7);
                // Bookmarks are checked and added with null and zero arguments; a blocked position
                // and a failed add both end in the same failure toast.
                if (task.fragment.book.isBookmarkBlocked(null, 0, 0)) {
                    APP.showToast(task.fragment.getResources().getString(R.string.toast_read_add_mark_fail));
                } else {
                    boolean isBookmarkAdded = task.fragment.book.addBookmark(null, 0, 0);
                    if (isBookmarkAdded) {
                        if (task.fragment.highLighter != null) {
                            // highLighter keeps its own bookmark list, so it is reloaded from the
                            // book after a successful add; it is null-checked here.
                            task.fragment.highLighter.setBookMarks(task.fragment.book.getBookMarks());
                        }
                        // The page is redrawn unless effect mode 3 is active on a single page.
                        // With mode 3 in two-page layout, or with any other mode,
                        // onRefreshPage(false) runs.
                        if (task.fragment.layoutCore.getcurrentEffectMode() != 3
                                || task.fragment.layoutCore.isTwoPage()) {
                            task.fragment.layoutCore.onRefreshPage(false);
                        }
                    } else {
                        APP.showToast(task.fragment.getResources().getString(R.string.toast_read_add_mark_fail));
                    }
                }
                // Runs after both a successful and a failed add, but not after the fee-page early
                // break.
                SystemBarUtil.closeNavigationBar(task.fragment.getActivity());
                break;
            case 4:
                task.fragment.dismissMoreHintGuide();
                task.fragment.trackClickItem("负一屏", "更多");
                ReadStatTracker.recordClick("19-202-300-401-502-e", task.fragment.getBookIdString(), "reading_interact");
                // The popup offset is 136 dp converted to pixels for the current screen density,
                // passed to show together with the tap's y.
                int sdk = Util.dipToPixel(APP.getAppContext(), 136);
                TopMenuPopup menuPopup = new TopMenuPopup(task.fragment.book);

                // 判断是否显示礼物引导小红点
                boolean showGuide = task.fragment.checkMoreGiftGuide();
                // The gift dot is shown only when the fragment asks for the gift guide, a rewards
                // manager exists, and the MORE_REWARDS guide is not yet done; in every other case
                // it stays false.
                boolean showGiftGuidePoint = false;
                if (showGuide && task.fragment.giftRewardsManager != null) {
                    showGiftGuidePoint = !task.fragment.giftRewardsManager
                            .isGuideDone(GiftRewardsManager.GuideScene.MORE_REWARDS);
                    if (!showGiftGuidePoint) {
                        LOG.D("GiftRewardsManager", "顶部菜单-->更多按钮-->打赏红点已完成引导");
                    }
                }

                // The first flag is true only for a non-remote book whose info has mBookOverStatus
                // 0 and a non-zero book id.
                menuPopup.show(task.fragment.getActivity(), task.fragment.mControl, this,
                        task.fragment.book != null && !task.fragment.book.isRemoteBook()
                                && task.fragment.book.getBookInfo().mBookOverStatus == 0
                                && task.fragment.book.getBookInfo().mBookID != 0, task.fragment.isDrawing, true,
                        true, y, sdk, task.fragment.highLighter.currPageIsHasBookMark(), true,
                        showGuide, showGiftGuidePoint);
                // The site listener is attached after show and wraps this same listener.
                menuPopup.setMenuSiteListener(new MenuSiteListener(this));
                AdStatistics.trackMenuAction(task.fragment.getBookIdString(), "book", "顶部菜单操作", "...菜单");
                break;
            case 6:
                task.fragment.mControl.dissmiss(index);
                task.fragment.mPresenter.onTopMenuBarClick();
                break;
            case 9:
                // 听书
                AdStatistics.trackItemClick("click_Item", APP.getString(R.string.bookbrowser_read_title),
                        "阅读页", "听书", null);
                // The result of startListenBook(false) decides how the menu closes: on success
                // mControl dismisses it, otherwise the panel closes without animation.
                if (task.fragment.startListenBook(false)) {
                    task.fragment.mControl.dissmiss(index);
                } else {
                    task.fragment.menuPanel.closeWithoutAnimation();
                }
                // Set whether or not listening started; this clears the item 9 red dot that
                // ReadMenuRedPointListener shows.
                SPHelperTemp.getInstance().setBoolean("sp_tts_click_ting_curversion", true);
                if (task.fragment.shouldReportTts()) {
                    // Any error from the TTS status lookup or the report is swallowed, so the
                    // click still completes.
                    try {
                        ReadStatTracker.recordActionWithState(task.fragment.getBookIdString(), "tts",
                                TtsFreeDurationManager.getInstance().getStatusTag());
                    } catch (Throwable e) {
                    }
                }
                break;
            case 10:
                BEvent.event("check_issues");
                task.fragment.showCheckIssues(index);
                break;
            case 11:
                SystemBarUtil.closeNavigationBar(task.fragment.getActivity());
                break;
            case 12: {
                ArrayMap<String, String> map = new ArrayMap<>();
                // pos is the ordinal of bookview_top_menu, and cid is the 1-based chapter number,
                // so chapter index 4 is sent as 5.
                map.put("pos", String.valueOf(BID.MenuPosition.bookview_top_menu.ordinal()));
                map.put("bid", String.valueOf(task.fragment.book.getBookInfo().mBookID));
                map.put("cid", String.valueOf(task.fragment.layoutCore.getChapIndexCur() + 1));
                map.put("type", "book");
                BEvent.event("bkReward", map);
                // The book id is appended straight to URL_BOOK_REWARD, followed by fixed query
                // parameters, so that constant supplies everything before the id.
                String rewardUrl = URL.URL_BOOK_REWARD + task.fragment.book.getBookInfo().mBookID
                        + "&pk=client_reReward&type=book";
                ActivityLauncher.launchUrl(task.fragment.getActivity(), rewardUrl, false, false);
                break;
            }
            case 14:
                // Hiding ideas only flips the stored switch and refreshes; showing them in case 15
                // also requests ideas for the current chapter before refreshing.
                SPHelper.getInstance().setIdeaSwitch(false);
                task.fragment.refreshIdeaDisplay();
                AdStatistics.trackMenuAction(task.fragment.getBookIdString(), "book", "顶部...菜单操作", "隐藏想法");
                ReadStatTracker.recordAction(task.fragment.getBookIdString(), "hide_idea");
                break;
            case 15:
                SPHelper.getInstance().setIdeaSwitch(true);
                // Ideas are requested by a 1-based chapter number, so chapterIndex 0 asks for
                // chapter 1.
                task.fragment.ideaManager.requestIdeas(task.fragment.chapterIndex + 1, task.fragment.ideaSource);
                task.fragment.refreshIdeaDisplay();
                AdStatistics.trackMenuAction(task.fragment.getBookIdString(), "book", "顶部...菜单操作", "显示想法");
                ReadStatTracker.recordAction(task.fragment.getBookIdString(), "show_idea");
                break;
            case 16: {
                BEvent.event("bkmu03");
                TaskMgr.getInstance().addFeatureTask(7);
                // 删除当前页上的书签
                ArrayList<BookMark> marksInPage = new ArrayList<>();
                for (BookMark mark : task.fragment.highLighter.getBookMarks()) {
                    if (task.fragment.layoutCore.isPositionInCurPage(mark.mPositon)) {
                        marksInPage.add(mark);
                    }
                }
                if (marksInPage.size() > 0) {
                    // On a successful delete, the removed marks are dropped from the highlighter's
                    // list in place and the fragment is notified. On failure, the highlighter list
                    // is reloaded from the book so it matches what the book holds.
                    if (task.fragment.book.deleteBookmarks(marksInPage)) {
                        task.fragment.highLighter.getBookMarks().removeAll(marksInPage);
                        task.fragment.onBookmarksDeleted(marksInPage);
                    } else {
                        task.fragment.highLighter.setBookMarks(task.fragment.book.getBookMarks());
                    }
                    // Same redraw rule as for adding: skipped only for effect mode 3 on a single
                    // page.
                    if (task.fragment.layoutCore.getcurrentEffectMode() != 3
                            || task.fragment.layoutCore.isTwoPage()) {
                        task.fragment.layoutCore.onRefreshPage(false);
                    }
                }
                SystemBarUtil.closeNavigationBar(task.fragment.getActivity());
                break;
            }
            case 17: {
                AdStatistics.trackMenuAction(task.fragment.getBookIdString(), "book", "顶部...菜单操作", "书籍详情");
                Bundle bundle = new Bundle();
                bundle.putString("bookid", task.fragment.getBookIdString());
                bundle.putString("previous_page", "阅读页菜单");
                bundle.putBoolean("argument_is_from_read_page", true);
                // Tells the detail page whether the book is already on the shelf.
                bundle.putBoolean("argument_is_add_shelf_from_page", task.fragment.isAddedToShelf());
                DynamicPluginRouter.startPluginFragment(APP.getCurrActivity(),
                        "plugin://pluginwebdiff_djbookdetail/BookDetailFragment", bundle, -1, true);
                break;
            }
            case 21:
                // When the user is not logged in, login starts and the method returns; the idea is
                // neither sent nor is the permission dialog shown.
                if (!PluginRely.isLoginSuccess()) {
                    PluginRely.login(task.fragment.getActivity());
                    return;
                }
                // The push permission dialog comes first only when notifications are not granted
                // and isDrawing is false; otherwise the idea is sent right away.
                if (!NotifyPermissionUtil.isPermissionGranted() && !task.fragment.isDrawing) {
                    task.fragment.showPushPermissionDialog();
                } else {
                    task.fragment.sendPersonalIdea();
                }
                break;
            case 24:
                task.fragment.mControl.dissmiss(index);
                task.fragment.trackClickItem("负一屏", "下载");
                AdStatistics.trackMenuAction(task.fragment.getBookIdString(), "book", "顶部菜单操作", "下载");
                task.fragment.downloadChapters();
                break;
            case 25: {
                Intent intent = new Intent(task.fragment.getActivity(), ActivityTestJie.class);
                task.fragment.startActivity(intent);
                break;
            }
            case 8:
                // The stored recent count for the book's circle is reset to 0 under a key built
                // from the book id, for example circle_recent_count12345, and only for a positive
                // id; the forum opens in any case.
                if (task.fragment.book != null && task.fragment.book.getBookInfo() != null
                        && task.fragment.book.getBookInfo().mBookID > 0) {
                    SPHelper.getInstance()
                            .setInt("circle_recent_count" + task.fragment.book.getBookInfo().mBookID, 0);
                }
                task.fragment.openBookBbs();
                break;

            case 18:
                task.fragment.mControl.dissmiss(index);
                // If the book is already on the shelf, this sets the flag, fixes the
                // recommendation record and shows the success toast, skipping the tip,
                // subscription and tracking below.
                if (task.fragment.isAddedToShelf()) {
                    task.fragment.addedToShelf = true;
                    ChapterRecBookManager.getInstance().fixAddShelf(task.fragment.getBookId(), true);
                    APP.showToast(APP.getString(R.string.toast_add_bookshelf_success));
                    break;
                }
                task.fragment.showAddBookshelfTip();
                // A subscription is requested only for a valid book of the special type.
                if (!task.fragment.isBookInvalid()) {
                    if (task.fragment.isSpecialBookType()) {
                        PluginRely.subscribeBook(task.fragment.getBookId());
                    }
                }
                // addedToShelf ends up true on both the early path and this one.
                task.fragment.addedToShelf = true;
                task.fragment.trackClickItem("负一屏", "加入书架");
                ChapterRecBookManager.getInstance().fixAddShelf(task.fragment.getBookId(), true);
                AdStatistics.trackMenuAction(task.fragment.getBookIdString(), "book", "顶部菜单操作", "加入书架");
                AdStatistics.trackAddBookshelf(task.fragment.getBookIdString(), true, "阅读页菜单");
                ReadStatTracker.recordAction(task.fragment.getBookIdString(), "add_bookcase");

                break;
            case 22:
                task.fragment.reportBook();
                break;
            case 23:
                task.fragment.mControl.dissmiss(index);
                task.fragment.mPresenter.exitReadingPage();
                break;
            case 38:
                task.fragment.mControl.dissmiss(index);
                task.fragment.commentChap();
                break;
            case 39:
                task.fragment.mControl.dissmiss(index);
                if (task.fragment.audioBean != null) {
                    task.fragment.openClubDetail(task.fragment.audioBean);
                }
                break;
            case 40:
                task.fragment.mControl.dissmiss(index);
                // The review writer opens 200 ms after the menu is dismissed, through
                // WriteReviewRunnable on the fragment's handler.
                task.fragment.getHandler()
                        .postDelayed(new WriteReviewRunnable(this), 200);
                break;
            case 41:
                // 打赏功能
                if (NetworkUtil.isNetworkInvalid()) {
                    APP.showToast(R.string.no_net_tip);
                    break;
                }
                // 完成礼物引导
                if (task.fragment.checkMoreGiftGuide() && task.fragment.giftRewardsManager != null) {
                    if (task.fragment.giftRewardsManager.isGuideDone(GiftRewardsManager.GuideScene.MORE_REWARDS)) {
                        LOG.D("GiftRewardsManager", "顶部菜单-->更多按钮-->打赏红点已完成引导");
                    } else {
                        LOG.D("GiftRewardsManager", "完成顶部菜单-->更多按钮-->打赏红点引导");
                        task.fragment.giftRewardsManager.setGuideDone(
                                GiftRewardsManager.GuideScene.MORE_REWARDS, true);
                    }
                }
                // 打赏入口点击上报
                ReadRewardTracker.INSTANCE.trackReward(task.fragment.getBookIdString(),
                        task.fragment.getBookName(), String.valueOf(task.fragment.getCurrentChapterId()),
                        task.fragment.getCurrentChapterName(), "更多操作", "打赏");
                task.fragment.openGiftRewards();
                break;
        }
    }

}
