/*
 * Takes the task-config reply for one fetch and sends each part where it belongs. Optional
 * top-level fields go to the ReadTaskView, to CashPackManager or to the manager's parse methods,
 * and the new-user gift result reaches a NewUserGiftView view with data or null. The "config"
 * array becomes ReadGoldTasks stored through putTask or, for per-book tasks, putOnlyBookTask. It
 * ends by posting an UpdateGoldRunnable to the UI thread, which reads these fields again.
 */
package com.torbedor.iReader.read.task;

import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.bookshelf.manager.RiskBookUtil;
import com.torbedor.iReader.module.idriver.ad.ADConst;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;

import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

class TaskFetchCallback implements TaskConfigListener {

    /**
     * Taken from showBookFrameTask; UpdateGoldRunnable uses it to decide whether to refresh the
     * new-book task view.
     */
    final boolean refreshBookTask;
    /**
     * A value of 0 or less means no book: totalTime is not saved and per-book tasks are dropped.
     */
    final int bookId;
    final ReadTaskView readTaskView;
    final ReadTaskManager manager;

    TaskFetchCallback(ReadTaskManager manager, ReadTaskView readTaskView, int bookId, boolean refreshBookTask) {
        this.manager = manager;
        this.readTaskView = readTaskView;
        this.bookId = bookId;
        this.refreshBookTask = refreshBookTask;
    }

    @Override
    public void onFail() {
        LOG.D("ReadTaskManager", "OpenBookTaskControl:" + "请求任务配置，触发失败回调");
        // The gift view still gets a null result on failure so it can settle its state.
        if (readTaskView instanceof NewUserGiftView) {
            ((NewUserGiftView) readTaskView).onNewUsrGift(null);
        }
    }

    @Override
    public void onSuccess(JSONObject jsonObject) {
        if (jsonObject == null) {
            LOG.D("ReadTaskManager", "body is null");
            if (readTaskView instanceof NewUserGiftView) {
                ((NewUserGiftView) readTaskView).onNewUsrGift(null);
            }
            return;
        }

        if (jsonObject.has("totalCoin")) {
            int totalCoin = jsonObject.optInt("totalCoin");
            if (readTaskView != null) {
                readTaskView.updateTotalCoin(totalCoin);
            }
        }

        // The total is saved before the view is told, so getBookReadTotalTime already sees the new
        // server value.
        if (jsonObject.has("totalTime") && bookId > 0) {
            long totalTime = jsonObject.optLong("totalTime");
            manager.saveBookReadTime(bookId, totalTime);
            if (readTaskView != null) {
                readTaskView.updateBookReadTotalTime(totalTime);
            }
        }

        if (jsonObject.has("floatConfig")) {
            FloatConfig floatConfig = manager.parseFloatConfig(jsonObject.optString("floatConfig"));
            if (readTaskView != null) {
                readTaskView.updateFloatConfig(floatConfig);
            }
        }

        if (jsonObject.has("readQuitInfo")) {
            ReadQuitInfo quitInfo = manager.parseReadQuitInfo(jsonObject.optString("readQuitInfo"));
            if (readTaskView != null) {
                readTaskView.updateNewUserGoldDialogConfig(quitInfo);
            }
        }

        if (jsonObject.has("riskUserBlackBook")) {
            JSONArray jsonArray = jsonObject.optJSONArray("riskUserBlackBook");
            if (jsonArray != null) {
                Set<String> riskBookIds = RiskBookUtil.parseRiskBooks(jsonArray, false);
                if (readTaskView != null) {
                    readTaskView.updateRiskBookIds(riskBookIds);
                }
            }
        }

        // CashPackManager was reset in fetchTasksForTypes, so a reply without cashPackInfo leaves
        // it reset.
        JSONObject jsonCashPackInfo = jsonObject.optJSONObject("cashPackInfo");
        if (jsonCashPackInfo != null) {
            CashPackManager.getInstance().parseCashPackInfo(jsonCashPackInfo);
        }

        if (jsonObject.has("halfWindowUrl")) {
            String halfWindowUrl = jsonObject.optString("halfWindowUrl");
            if (readTaskView != null) {
                readTaskView.updateHalfWelfareUrl(halfWindowUrl);
            }
        }

        // Called even when withdraw_warn is absent, so a missing field clears the old reminder.
        manager.parseWithdrawWarn(jsonObject.optJSONObject("withdraw_warn"));

        // Runs before the gift branch below so that ShelfTaskView, which reads getNewUsrGiftData,
        // gets this reply's data.
        manager.parseNewUsrGift(jsonObject.optJSONObject("new_user_gift"));

        if (jsonObject.optJSONObject("new_user_gift") != null) {
            LOG.D(ADConst.REWARD_NO_AD_TAG, "fetcherReadTask >>  网络请求 有新人任务返回！ ");
            JSONObject mUserGiftJson = jsonObject.optJSONObject("new_user_gift");
            LOG.D("new_user_gift", "接口返回内容：" + mUserGiftJson.toString());

            boolean isShow = mUserGiftJson.optBoolean("is_show");
            // With is_show true, a separate gift object is built and passed to the view; it leaves
            // out the bookstore and show flags that parseNewUsrGift sets.
            if (isShow) {
                NewUsrGiftData giftData = new NewUsrGiftData();
                giftData.setAmount(mUserGiftJson.optDouble("max_cash"));
                giftData.setMonthAmount(mUserGiftJson.optDouble("all_cash"));
                giftData.setShowPosition(mUserGiftJson.optString("show_position"));
                giftData.setUrl(mUserGiftJson.optString("redirect_url"));
                giftData.setChapterVal(mUserGiftJson.optInt("chapter_val"));

                LOG.D(ADConst.REWARD_NO_AD_TAG, "fetcherReadTask >>  网络请求 需要展示新人任务弹窗！ ");
                if (readTaskView instanceof NewUserGiftView) {
                    ((NewUserGiftView) readTaskView).onNewUsrGift(giftData);
                }
            } else {
                // 测试代码，在 is_show false 的情况下写死
                String mOaid = Account.getInstance().getUserId();
                boolean isFffff = mOaid != null && mOaid.contains("fffffff");
                if (!isShow && isFffff) {
                    NewUsrGiftData giftData = new NewUsrGiftData();
                    giftData.setShowPosition(mUserGiftJson.optString("show_position"));
                    giftData.setAmount(4.300000190734863);
                    giftData.setMonthAmount(181.60000610351562);
                    giftData.setUrl(mUserGiftJson.optString("redirect_url"));
                    giftData.setChapterVal(mUserGiftJson.optInt("chapter_val"));

                    LOG.D(ADConst.REWARD_NO_AD_TAG, "fetcherReadTask >>  is_show false  并且 没有获取插 oaid  ");
                    if (readTaskView instanceof NewUserGiftView) {
                        ((NewUserGiftView) readTaskView).onNewUsrGift(giftData);
                    }
                } else {
                    LOG.D("new_user_gift", "接口返回要求不显示新人红包弹窗：" + mUserGiftJson.toString());
                    LOG.D(ADConst.REWARD_NO_AD_TAG, "接口返回要求不显示新人红包弹窗 " + " is_show false ");
                    if (readTaskView instanceof NewUserGiftView) {
                        ((NewUserGiftView) readTaskView).onNewUsrGift(null);
                    }
                }
            }
        } else {
            LOG.D("new_user_gift", "接口返回没有 new_user_gift");

            LOG.D(ADConst.REWARD_NO_AD_TAG, "接口返回没有 new_user_gift！");
            if (readTaskView instanceof NewUserGiftView) {
                ((NewUserGiftView) readTaskView).onNewUsrGift(null);
            }
        }

        // A missing field or a non-object value clears the new-user read task, so stale data from
        // an earlier fetch isn't kept.
        if (jsonObject.has("user_new_seven_reading_task")) {
            JSONObject mUserNewSevenTaskJson = jsonObject.optJSONObject("user_new_seven_reading_task");
            LOG.I("ReadTaskFetcher", "阅读任务：" + mUserNewSevenTaskJson);

            if (mUserNewSevenTaskJson != null) {
                manager.parseNewUserReadTask(mUserNewSevenTaskJson);
            } else {
                manager.newUserReadTask = null;
            }
        } else {
            manager.newUserReadTask = null;
        }

        // Called after newUserReadTask is updated, so the view reads the new value.
        if (readTaskView != null) {
            readTaskView.onNewUserTaskParsed();
        }

        // A missing todayCoin reads as 0 and is still sent to the view.
        int todayCoin = jsonObject.optInt("todayCoin");
        JSONArray array = jsonObject.optJSONArray("config");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject taskJson = array.optJSONObject(i);
                ReadGoldTask task = manager.createTaskFromJson(taskJson);
                if (task != null) {
                    // Per-book tasks are kept only for a real book id; a shelf fetch with id 0
                    // drops them.
                    if (task.isOnlyBook()) {
                        if (bookId > 0) {
                            manager.putOnlyBookTask(bookId, task);
                        }
                    } else {
                        manager.putTask(task);
                    }
                }
            }
        }

        // Marks an empty config, but a non-empty one doesn't set configEmpty back to false.
        if (array == null || array.length() == 0) {
            manager.configEmpty = true;
        }

        // View updates that depend on the parsed tasks run on the UI thread once parsing has
        // finished.
        PluginRely.runOnUiThread(new UpdateGoldRunnable(this, todayCoin));
    }
}
