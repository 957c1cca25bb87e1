/*
 * Keeps one app-wide store of the reading-reward tasks the server sends, builds the popups and
 * reward reports that depend on them, and holds the thirty-day, new-user and withdraw-reminder
 * data from the same replies. fetchTasksForTypes clears the cached tasks and passes a
 * TaskFetchCallback to the requester. That callback fills readGoldTasks and onlyBookTasks through
 * createTaskFromJson, putTask and putOnlyBookTask. Read-time updates, popup builders and getters
 * then read those maps, and reportGoldTask sends a signed claim, using inProgressKeys to drop
 * overlapping reports for one key. Daily limits are timestamps in SPHelper or SPHelperTemp
 * compared with the current day, and the "key_return_all_read_task" flag lets the two popup
 * builders return a popup only once until clearTasks resets it.
 */
package com.torbedor.iReader.read.task;

import android.content.Intent;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.SparseArray;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSON;
import com.dj.sevenRead.R;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.JNI.reflect.JNIPaintInfobar;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.AccountRequest;
import com.torbedor.iReader.adThird.AdStatistics;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.task.dialog.NewUserTaskDialogHelper;
import com.torbedor.iReader.task.BookReadTimeManager;
import com.torbedor.iReader.task.gold2.bean.ComponentGuideTactic;
import com.torbedor.iReader.task.gold2.constant.GoldTaskType;
import com.torbedor.iReader.tools.DATE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.NetworkUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.widge.widget.WidgetUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import signer.ParamSignerHelper;

/**
 * Instances come only from getInstance, because the constructor is private.
 */
public class ReadTaskManager {
    /**
     * Passed as the type argument of getWithdrawReminder to pick which stored show time is
     * checked: chapter end here, the top-right position below.
     */
    public static final int TYPE_WITHDRAW_CHAPTER_END = 1;
    public static final int TYPE_WITHDRAW_RIGHT_TOP = 2;
    private static final String TAG = "ReadTaskManager";
    /**
     * Holds the new-book task key while its report waits in the 3-second delay, so later read-time
     * updates don't schedule a second report.
     */
    private String pendingKey;
    NewUserReadTask newUserReadTask;
    /**
     * Set to true by TaskFetchCallback when the reply's "config" array is missing or empty.
     */
    public volatile boolean configEmpty = false;
    /**
     * Tasks shared across books, keyed by ReadGoldTask.getKey(); a later task with the same key
     * replaces the earlier one.
     */
    HashMap<String, ReadGoldTask> readGoldTasks = new HashMap<>();
    private ReplacePopInfo withdrawReminder;
    private TaskConfigRequester requester;
    private NewUsrGiftData newUsrGiftData;
    private ThirtyTaskData thirtyTaskData;
    private UserThirtyTaskFetcher thirtyTaskFetcher;
    /**
     * Tasks that apply to one book (type 44), grouped by book id; clearTasks leaves this map as it
     * is, so entries survive a refetch.
     */
    private final SparseArray<HashMap<String, ReadGoldTask>> onlyBookTasks = new SparseArray<HashMap<String, ReadGoldTask>>();
    /**
     * The order of these keys is the priority order in buildReadTaskPopup: the first key that
     * yields a popup wins.
     */
    private ArrayList<String> popupPriorityKeys = new ArrayList<String>() {
        {
            add("add_bookshelf_task");
            add("show_exit_read_dialog_date");
            add("reading_task");
        }
    };
    private ArrayList<String> reservedKeys = new ArrayList<String>();
    /**
     * Keys whose reward report is in flight; reportGoldTask adds a key only after isInProgress
     * returns false, so a key appears at most once.
     */
    private ArrayList<String> inProgressKeys = new ArrayList<String>();
    private HashMap<String, Long> taskTimestamps = new HashMap<>();

    /**
     * The holder class is initialised on the first call, and JVM class initialisation creates
     * INSTANCE exactly once.
     */
    public static ReadTaskManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private boolean hasNewBookReadTask() {
        ReadGoldTask newBookTask = getTask("new_book_read_task");
        return newBookTask != null && newBookTask.getCurrentBook() != null;
    }

    /**
     * Reads the timestamp that saveShownTime stored under the same key; an absent entry reads as
     * 0, which falls on a different day, so it counts as not shown.
     */
    private boolean isTaskShownToday(String key) {
        if (!TextUtils.isEmpty(key)) {
            long timeStamp = SPHelperTemp.getInstance().getLong(key, 0);
            return isSameDay(timeStamp);
        } else {
            return false;
        }
    }

    /**
     * Runs once from the constructor; requester must exist before fetchTasksForTypes calls request
     * on it.
     */
    private void init() {
        clearTasks();
        requester = new TaskConfigRequester();
    }

    /**
     * Both flags are set by markThirtyTaskFinished; once both are true,
     * fetchReadTasksWithCallbacks skips the network request and runs its error callback.
     */
    private boolean isAllTasksFinished() {
        boolean isThirtyTaskHasFinish = PluginRely.getSPBoolean("sp_key_usr_thirty_task_has_finish", false);
        boolean isImproveTaskHasFinish = PluginRely.getSPBoolean("sp_key_usr_improveactive_task_has_finish", false);
        LOG.D("UserThirtyTask_mgr", "30日任务完成状态：" + isThirtyTaskHasFinish + "--拉活任务：" + isImproveTaskHasFinish);

        return isThirtyTaskHasFinish && isImproveTaskHasFinish;
    }

    private boolean isInProgress(String key) {
        if (TextUtils.isEmpty(key)) {
            return false;
        }

        if (inProgressKeys != null) {
            return inProgressKeys.contains(key);
        }

        return false;
    }

    /**
     * Compares the given timestamp with the current time from Util.getServerTimeOrPhoneTime by
     * calendar day, not by a 24-hour window.
     */
    private boolean isSameDay(long timeStamp) {
        return DATE.isSameDayOfMillis(timeStamp, Util.getServerTimeOrPhoneTime());
    }

    /**
     * Parse errors are not caught here, so they reach TaskFetchCallback.onSuccess.
     */
    final FloatConfig parseFloatConfig(String floatConfig) {
        return JSON.parseObject(floatConfig, FloatConfig.class);
    }

    final ReadQuitInfo parseReadQuitInfo(String readQuitInfo) {
        return JSON.parseObject(readQuitInfo, ReadQuitInfo.class);
    }

    /**
     * Shared by the reading, listening and type-44 tasks: it copies the common fields and turns
     * each reward_list entry into a ConfigItem.
     */
    private void fillTaskFromJson(JSONObject obj, ReadGoldTask taskInfo, int taskType) {
        // When before_dawn is present but can't be parsed, null is set, which replaces any earlier
        // before-dawn config on this task.
        if (obj.has("before_dawn")) {
            String beforeDawn = obj.optString("before_dawn");
            BeforeDawnConfig beforeDawnConfig;
            try {
                beforeDawnConfig = JSON.parseObject(beforeDawn, BeforeDawnConfig.class);
            } catch (Throwable e) {
                beforeDawnConfig = null;
            }

            // A multiple below 1 is raised to 1, so a configured 0 becomes 1 and a reward is never
            // scaled below its base amount.
            if (beforeDawnConfig != null && beforeDawnConfig.multiple < 1) {
                beforeDawnConfig.multiple = 1;
            }

            taskInfo.setBeforeDawn(beforeDawnConfig);
        }

        taskInfo.setInCrId(obj.optString("id"));
        taskInfo.setShowName(obj.optString("main_title"));
        taskInfo.setContent(obj.optString("sub_title"));
        taskInfo.setStatus(obj.optInt("status"));
        taskInfo.setType(taskType);
        taskInfo.setForceWaitTime(obj.optInt("forceWaitTime"));

        JSONArray jsonArray = obj.optJSONArray("reward_list");
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                ConfigItem item = new ConfigItem();
                JSONObject jsonObject = jsonArray.optJSONObject(i);
                item.setId(jsonObject.optString("sub_id"));
                item.setTime(jsonObject.optInt("read_time"));
                item.setCoin(jsonObject.optInt("reward_amount"));

                int doneStatus = jsonObject.optInt("done_status");
                int rewardStatus = jsonObject.optInt("reward_status");
                int status;
                // reward_status is checked first: done_status 2 with reward_status 2 gives 1
                // (claimed), done_status 2 with reward_status 1 gives 2 (claimable), and any other
                // pair gives 0.
                if (rewardStatus == 2) // 已领取
                {
                    status = 1;
                } else if (doneStatus == 2 && rewardStatus == 1) // 可领取
                {
                    status = 2;
                    // The multiple is read only for a claimable item and defaults to 1.0 when the
                    // field is missing.
                    item.setReceiveMultiple((float) jsonObject.optDouble("receive_multiple", 1.0f));
                } else {
                    status = 0;
                }
                item.setStatus(status);
                item.setType(jsonObject.optInt("reward_type"));
                item.setVoiceUrl(jsonObject.optString("voice_url"));
                taskInfo.addConfigs(item);
            }
        }
    }

    /**
     * Picks the task key and fields by task_type; an unknown type returns null, and
     * TaskFetchCallback skips it.
     */
    final ReadGoldTask createTaskFromJson(JSONObject obj) {
        ReadGoldTask taskInfo = null;

        int taskType = obj.optInt("task_type");
        // Reading and listening tasks share one parse and differ only in key, so both can be
        // cached at once.
        if (taskType == GoldTaskType.TYPE_READING_DURATION || taskType == GoldTaskType.TYPE_TING_DURATION) {
            taskInfo = new ReadGoldTask();
            if (taskType == GoldTaskType.TYPE_TING_DURATION) {
                taskInfo.setKey("ting_task");
            } else {
                taskInfo.setKey("reading_task");
            }
            taskInfo.setShowInsertPage(obj.optBoolean("showInsertPage"));
            fillTaskFromJson(obj, taskInfo, taskType);
        } else if (taskType == 14) {
            taskInfo = new ReadGoldTask();
            taskInfo.setKey("add_bookshelf_task");
            taskInfo.setInCrId(obj.optString("id"));
            taskInfo.setShowName(obj.optString("main_title"));
            taskInfo.setContent(obj.optString("sub_title"));

            int doneStatus = obj.optInt("done_status");
            int rewardStatus = obj.optInt("reward_status");
            int status;
            if (rewardStatus == 2) // 已经领取
            {
                status = 1;
            } else if (doneStatus == 2 && rewardStatus == 1) // 可领取
            {
                status = 2;
            } else {
                status = 0;
            }
            taskInfo.setStatus(status);
            taskInfo.setCoin(obj.optInt("reward_amount"));
            taskInfo.setPrestigeNum(obj.optInt("prestigeNum"));

            taskInfo.setType(taskType);
        } else if (taskType == 36) {
            taskInfo = new ReadGoldTask();
            taskInfo.setKey("chapter_end_recommend_book_task");
            taskInfo.setInCrId(obj.optString("id"));
            taskInfo.setShowName(obj.optString("main_title"));
            taskInfo.setContent(obj.optString("sub_title"));
            taskInfo.setStatus(obj.optInt("status"));
            taskInfo.setCoin(obj.optInt("reward_amount"));
            taskInfo.setShowNotClickNum(obj.optInt("showNotClickNum"));
            taskInfo.setCount(obj.optInt("count"));
            taskInfo.setType(taskType);
            try {
                taskInfo.setExtension(JSON.parseObject(obj.optString("extension"), ReadGoldTaskExtension.class));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                taskInfo.setTaskStatus(JSON.parseObject(obj.optString("taskStatus"), ReadGoldTaskStatus.class));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (taskType == 40) {
            taskInfo = new ReadGoldTask();
            taskInfo.setKey("new_book_read_task");
            taskInfo.setType(taskType);
            taskInfo.setInCrId(obj.optString("id"));
            taskInfo.setShowName(obj.optString("main_title"));
            taskInfo.setContent(obj.optString("sub_title"));
            taskInfo.setOneBookTime(obj.optInt("oneBookTime"));
            taskInfo.setOneBookCoin(obj.optInt("oneBookCoin"));

            JSONObject objCurrentBook = obj.optJSONObject("currentBook");
            if (objCurrentBook != null) {
                CurrentBookTask currentBookTask = new CurrentBookTask();
                currentBookTask.setFlag(objCurrentBook.optInt("flag"));
                currentBookTask.setNeedTime(objCurrentBook.optInt("needTime"));
                currentBookTask.setDoStatus(objCurrentBook.optInt("doStatus"));
                taskInfo.setCurrentBook(currentBookTask);
            }
        } else if (taskType == 44) {
            taskInfo = new ReadGoldTask();
            taskInfo.setKey("read_depth_task");
            taskInfo.setOnlyBook(true);
            fillTaskFromJson(obj, taskInfo, taskType);
        }

        // welfare_type is copied onto every task that was created, whatever its type.
        if (taskInfo != null) {
            taskInfo.setWelfareType(obj.optString("welfare_type"));
        }
        return taskInfo;
    }

    /**
     * Called after a report succeeds, so a claimed task is neither reported again nor used by the
     * popup builders.
     */
    private void removeTask(String taskKey) {
        if (!TextUtils.isEmpty(taskKey)) {
            if (readGoldTasks != null) {
                readGoldTasks.remove(taskKey);
            }
        }
    }

    private void onRewardSuccess(String taskKey, int coin, int milliSeconds) {
    }

    /**
     * Sends one signed reward claim for a task and reports the outcome through callback; from and
     * bookId are not put into the request.
     */
    private void reportGoldTask(final String taskKey, final int taskType, final String taskInstanceId, final int coin,
                                final int milliSeconds, String from, int bookId, final ReportCallback callback) {

        // Marking the key before the request means an overlapping call for the same key returns
        // here until the response clears the mark.
        if (isInProgress(taskKey)) {
            return;
        }

        markInProgress(true, taskKey);

        Map<String, String> parameter = new HashMap();
        parameter.put("usr", Account.getInstance().getUserName());
        parameter.put("task_type", String.valueOf(taskType));
        try {
            parameter.put("id", taskInstanceId);
            // reward_amount is sent only for a positive coin, so a coin of 0 leaves it out of the
            // request.
            if (coin > 0) {
                parameter.put("reward_amount", String.valueOf(coin));
            }

            String url = PluginRely.appendURLParam(URL.URL_GOLD_REPORT);
            // addSignParams runs before buildSignParams, so the fields it adds are part of the
            // string buildSignParams produces.
            AccountRequest.addSignParams(parameter);
            String data = ParamSignerHelper.buildSignParams(parameter, "usr");
            url = url + "&" + data;
            url = PluginRely.appendURLParam(url);

            PluginRely.IPluginHttpListener httpListener = new PluginRely.IPluginHttpListener() {
                @Override
                public void onHttpEvent(int event, Object obj, Object... param) {
                    // Event 0 is handled as failure and event 5 as a response body; other events
                    // are not handled in this listener.
                    if (event == 0) {
                        markInProgress(false, taskKey);

                        if (callback != null) {
                            callback.onFailure();
                        }
                    } else if (event == 5) {
                        markInProgress(false, taskKey);
                        JSONObject jsonObject;
                        try {
                            jsonObject = new JSONObject(String.valueOf(obj));
                            // A missing code reads as -1, so a body without one counts as failure
                            // just like a non-zero code or an unparseable body.
                            int statusCode = jsonObject.optInt("code", -1);
                            if (statusCode == 0) {
                                // The task is removed before onFinish runs, so the callback
                                // already sees the task gone from readGoldTasks.
                                removeTask(taskKey);
                                onRewardSuccess(taskKey, coin, milliSeconds);
                                if (callback != null) {
                                    callback.onFinish();
                                }

                                return;
                            }

                        } catch (Exception e) {

                        }

                        if (callback != null) {
                            callback.onFailure();
                        }
                    }
                }
            };

            PluginRely.getUrlString(false, url, httpListener, null);
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    /**
     * Stores the server's total for this user and book; getBookReadTime reads it back from the
     * same store.
     */
    final void saveBookReadTime(Integer bookId, Long time) {
        BookReadTimeManager.getInstance().saveReadTime(PluginRely.getUserName(), String.valueOf(bookId), time);
    }

    /**
     * Empty keys are ignored, matching isInProgress, which reports them as never in progress.
     */
    private void markInProgress(boolean flag, String key) {
        if (TextUtils.isEmpty(key)) {
            return;
        }

        if (inProgressKeys != null) {
            if (flag) {
                inProgressKeys.add(key);
            } else {
                inProgressKeys.remove(key);
            }
        }
    }

    private boolean shouldShowWidgetExitDialog() {
        if (!WidgetUtil.isSupportWidget()) {
            return false;
        }

        if (WidgetUtil.curHasAddWidget()) {
            return false;
        }

        int todayCount = AdUtil.getTodayCount("SP_KEY_WIDGET_EXIT_READ_TODAY_SHOW_COUNT");
        if (todayCount > 0) {
            if (PluginRely.isDebuggable()) {
                LOG.D(TAG, "不显示组件引导拦截弹窗，今日已显示过了");
            }
            return false;
        }

        boolean isOverTime = WidgetUtil.isOverNextShowTime("exit_dialog");
        if (!isOverTime) {
            if (PluginRely.isDebuggable()) {
                LOG.D(TAG, "不显示组件引导拦截弹窗，不满足展示时间间隔，下次展示时间:" + DATE.getDateYMDHMS(WidgetUtil.getNextShowTime("exit_dialog")));
            }
            return false;
        }

        ComponentGuideTactic tactic = WidgetUtil.getTactic();
        if (tactic == null) {
            return false;
        }

        int guideStatus = tactic.getGuideStatus();
        if (guideStatus != 1) {
            return false;
        }

        int todayReadDeep = MineRely.getTodayReadDepth();
        int requirement = tactic.getGuideDeepTime() * 60;
        return todayReadDeep >= requirement;
    }

    /**
     * Called from onReadTimeUpdate; it schedules the new-book reward report once the book's read
     * time passes the required minutes.
     */
    private void checkNewBookReadReward(final long bookReadTimeMilli, final int bookId) {
        final ReadGoldTask newBookTask = readGoldTasks.get("new_book_read_task");
        if (newBookTask != null) {
            // The pendingKey check covers the 3-second delay before reportGoldTask marks the key
            // in progress, so the two checks together cover the whole span.
            if (isInProgress(newBookTask.getKey()) || TextUtils.equals(pendingKey, newBookTask.getKey())) {
                return;
            }

            CurrentBookTask currentBookTask = newBookTask.getCurrentBook();
            if (currentBookTask != null) {
                // The report is scheduled only while isDoing() is true for the current book.
                boolean finished = currentBookTask.isDoing();
                if (finished) {
                    long needTime = currentBookTask.getNeedTime();
                    // needTime is in minutes and bookReadTimeMilli in milliseconds: needTime 5
                    // gives 300000, so a read time of 300001 ms or more schedules the report.
                    if (needTime * 60 * 1000 < bookReadTimeMilli) {
                        pendingKey = newBookTask.getKey();
                        // uploadTasks is called first, and the report follows 3 seconds later.
                        MineRely.uploadTasks();
                        APP.getCurrHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Cleared before reporting so that once reportGoldTask marks the
                                // key in progress, the in-progress check alone blocks repeats.
                                pendingKey = null;
                                reportGoldTask(newBookTask.getKey(), newBookTask.getType(), newBookTask.getInCrId(), newBookTask.getOneBookCoin(),
                                        newBookTask.getOneBookTime(), "0", bookId, new ReadTaskManager.ReportCallback() {
                                            @Override
                                            public void onFinish() {
                                                // On success the new-book text is taken off the info
                                                // bar and message 210007 is sent, as
                                                // updateNewBookTaskView does after it sets the text.
                                                JNIPaintInfobar.removeReplaceText(JNIPaintInfobar.KEY_NEW_BOOK_TASK);
                                                APP.sendEmptyMessage(210007);
                                            }

                                            @Override
                                            public void onFailure() {

                                            }
                                        });
                            }
                        }, 3000);
                    }
                }
            }
        }
    }

    private void checkNewUserReadReward(long bookReadTime, final int bookId) {
        final ReadGoldTask newUserTask = readGoldTasks.get("new_user_reading_task");
        if (newUserTask != null) {
            if (isInProgress(newUserTask.getKey())) {
                return;
            }

            List<ConfigItem> configsItemList = newUserTask.getConfigs();
            if (configsItemList == null) {
                return;
            }
            ConfigItem targetConfig = configsItemList.get(0);
            if (targetConfig == null) {
                return;
            }

            final long needTime = targetConfig.getTime() * 1000L;
            if (needTime < bookReadTime) {
                MineRely.uploadTasks();
                APP.getCurrHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        reportTask(newUserTask.getKey(), newUserTask.getType(), newUserTask.getInCrId(), newUserTask.getOneBookCoin(),
                                newUserTask.getOneBookTime(), "0", bookId);
                    }
                }, 3000);
            }
        }
    }

    /**
     * totalBookReadTime goes to ReadDurationConfig, while the per-book bookReadTime drives the
     * new-book reward check.
     */
    public void onReadTimeUpdate(long totalBookReadTime, int bookId, long bookReadTime) {
        com.torbedor.iReader.task.ReadDurationConfig.getInstance().readTime = totalBookReadTime;
        if (readGoldTasks != null) {
            checkNewBookReadReward(bookReadTime, bookId);
        }
    }

    /**
     * Empties the shared tasks and in-progress keys and resets the popup flag so the builders may
     * return a popup again; onlyBookTasks, pendingKey and the thirty-day data are left as they
     * are.
     */
    private void clearTasks() {
        if (readGoldTasks != null) {
            readGoldTasks.clear();
        }

        if (inProgressKeys != null) {
            inProgressKeys.clear();
        }

        SPHelperTemp.getInstance().setBoolean("key_return_all_read_task", false);
    }

    /**
     * onFinish runs only for response code 0; onFailure runs for event 0, a non-zero code or an
     * unparseable body.
     */
    private interface ReportCallback {
        void onFinish();

        void onFailure();
    }

    /**
     * The stored time is treated as seconds and realTime as milliseconds: a stored 120 and
     * realTime 30000 give 120000 + 30000 = 150000.
     */
    public Long getBookReadTotalTime(Integer bookId, long realTime) {
        long hisBookReadTime = getBookReadTime(String.valueOf(bookId)) * 1000L;
        long readTime = realTime;
        long totalTime = hisBookReadTime + readTime;
        LOG.D(TAG,"getBookReadTotalTimeMilli: bookId:" + bookId + ",totalTime:" + totalTime + ",server:"
                + hisBookReadTime + "毫秒,realReadTime:" + readTime + "毫秒");
        return totalTime;
    }

    /**
     * true sets the thirty-day flag and false sets the reactivation flag; nothing here clears
     * either flag.
     */
    public void markThirtyTaskFinished(boolean thirtyTaskOrImproveActiveTask) {
        if (thirtyTaskOrImproveActiveTask) {
            // 本地标记30日任务完成 true
            PluginRely.setSPBoolean("sp_key_usr_thirty_task_has_finish", true);
        } else {
            // 本地标记拉活任务完成 true
            PluginRely.setSPBoolean("sp_key_usr_improveactive_task_has_finish", true);
        }
    }

    public ThirtyTaskData getThirtyTask() {
        if (thirtyTaskData == null) {
            if (PluginRely.isDebuggable()) {
                LOG.D("UserThirtyTask_mgr", "没有30日任务");
            }
            return null;
        }
        return thirtyTaskData;
    }

    /**
     * Returns the new-book task only when it has a current book and today's add count for from is
     * below 2, so the task is offered at most twice a day per source.
     */
    public ReadGoldTask getNewBookTaskIfAvailable(String from) {
        ReadGoldTask task = getTask("new_book_read_task");
        if (task == null) {
            return null;
        }

        CurrentBookTask currentBookTask = task.getCurrentBook();
        if (currentBookTask == null) {
            return null;
        }

        int count = getAddToTaskListCount(from);
        if (count < 2) {
            return task;
        }

        return null;
    }

    public NewUsrGiftData getNewUsrGiftData() {
        LOG.D("NewUserTaskDialog", "getNewUsrGiftData mNewUsrGiftData:" + newUsrGiftData);
        return newUsrGiftData;
    }

    public ReadGoldTask getOnlyBookTask(int bookId, String key) {
        HashMap<String, ReadGoldTask> bookTasks = onlyBookTasks.get(bookId);
        if (bookTasks == null) {
            return null;
        }

        return bookTasks.get(key);
    }

    public ReadGoldTask getTask(String key) {
        return readGoldTasks.get(key);
    }

    /**
     * The count is kept per day: when the last increase wasn't today, the stored count is zeroed
     * and 0 is returned, so a count of 2 from yesterday reads as 0 today.
     */
    public int getAddToTaskListCount(String from) {
        long lastAddTs = SPHelper.getInstance().getLong("key_add_to_tasklist_timestamp_" + from, 0);
        if (!isSameDay(lastAddTs)) {
            SPHelper.getInstance().setInt("key_add_to_tasklist_count_" + from, 0);
            return 0;
        }

        return SPHelper.getInstance().getInt("key_add_to_tasklist_count_" + from, 0);
    }

    /**
     * Returns data only when it is cached, not finished and the popup-shown flag is unset; this
     * method reads that flag but never sets it.
     */
    public ThirtyTaskData getThirtyTaskForPopup() {
        ThirtyTaskData thirtyTaskData = this.thirtyTaskData;
        if (thirtyTaskData == null) {
            if (PluginRely.isDebuggable()) {
                LOG.D("UserThirtyTask_mgr", "没有30日任务");
            }
            return null;
        }

        boolean hasFinished = thirtyTaskData.isFinished();
        if (hasFinished) {
            if (PluginRely.isDebuggable()) {
                LOG.D("UserThirtyTask_mgr", "30日任务已经完成，不展示投放关书弹窗");
            }
            return null;
        }

        boolean hasShowPop = PluginRely.getSPBoolean("sp_key_usr_thirty_task_has_show", false);
        if (hasShowPop) {
            if (PluginRely.isDebuggable()) {
                LOG.D("UserThirtyTask_mgr", "30日任务弹窗曾经曝光过，不需要再展示");
            }
            return null;
        }
        return thirtyTaskData;
    }

    /**
     * Returns data only when it is cached, not finished, the read time meets the configured
     * minutes and the exposure count is still below its limit.
     */
    public ThirtyTaskData getThirtyTaskForChapterEnd(long bookReadTime) {
        ThirtyTaskData thirtyTaskData = this.thirtyTaskData;
        if (thirtyTaskData == null) {
            if (PluginRely.isDebuggable()) {
                LOG.D("UserThirtyTask_mgr", "没有30日任务");
            }
            return null;
        }

        boolean hasFinished = thirtyTaskData.isFinished();
        if (hasFinished) {
            if (PluginRely.isDebuggable()) {
                LOG.D("UserThirtyTask_mgr", "30日任务已经完成，不展示章尾");
            }
            return null;
        }

        // chapterEndDayReadTime is in minutes: 60 gives 3600000 ms, so a read time of exactly
        // 3600000 passes and one of 3599999 returns null.
        if (thirtyTaskData.chapterEndDayReadTime * 60 * 1000 > bookReadTime) { // 配置要求60分钟，阅读时长60，可以展示
            if (PluginRely.isDebuggable()) {
                LOG.D("UserThirtyTask_mgr", "不满足阅读时长条件，不展示章尾：当前时长是" + bookReadTime + "--配置时长：" + thirtyTaskData.chapterEndDayReadTime * 60 * 1000);
            }
            return null;
        }

        // The exposure count is raised by increaseChapterEndExposeCount and is not tied to a day,
        // so it caps total showings.
        int expCount = SPHelper.getInstance().getInt("sp_key_usr_thirty_task_chapterend_exposecounts", 0);
        if (PluginRely.isDebuggable()) {
            LOG.D("UserThirtyTask_mgr", "30日任务已经曝光次数：" + expCount + "---配置次数：" + thirtyTaskData.chapterEndShowLimit);
        }
        if (expCount >= thirtyTaskData.chapterEndShowLimit) {
            return null;
        }

        return thirtyTaskData;
    }

    /**
     * Returns the parsed reminder once the read time meets its minute limit and the chosen
     * position hasn't shown it today; this method only reads the shown-time keys.
     */
    public ReplacePopInfo getWithdrawReminder(long bookReadTime, int type) {
        if (withdrawReminder == null) {
            LOG.D("chapter_footer", "提现提醒：数据为空");
            return null;
        }

        // limitMinute 30 requires 1800000 ms of reading.
        if (bookReadTime < withdrawReminder.getLimitMinute() * 60 * 1000L) {
            LOG.D("chapter_footer", "提现提醒：当前阅读时长" + bookReadTime + "，配置的时长限制：" + (withdrawReminder.getLimitMinute()) * 60 * 1000L);
            return null;
        }
        long shownTime = 0;
        // A type other than the two constants leaves shownTime at 0, which is never today, so only
        // the read-time check applies.
        if (type == TYPE_WITHDRAW_CHAPTER_END) {
            shownTime = SPHelper.getInstance().getLong("sp_key_chapterend_withdraw_reminder_time", 0);
        } else if (type == TYPE_WITHDRAW_RIGHT_TOP) {
            shownTime = SPHelper.getInstance().getLong("sp_key_righttop_withdraw_reminder_time", 0);
        }
        boolean isToday = DATE.isSameDayOfMillis(PluginRely.getServerTimeOrPhoneTime(), shownTime);
        if (isToday) {
            LOG.D("chapter_footer", "提现提醒：今日已经显示过了，不再显示");
            return null;
        }
        // Whole minutes with a floor of 1: 90000 ms gives 1 and 150000 ms gives 2; this changes
        // the shared reminder object each call.
        withdrawReminder.setReadMinute(Math.max(1, (int) (bookReadTime / 60000)));
        return withdrawReminder;
    }

    public NewUserReadTask getNewUserReadTask() {
        return newUserReadTask;
    }

    /**
     * saveLatestAnimTime keeps a single "date_type" entry, so this is true only when the saved
     * type matches and its date string equals today's; saving another type makes this one read as
     * not shown.
     */
    public boolean isAnimShownToday(int animType) {
        String animInfo = SPHelper.getInstance().getString("sp_key_latest_anim_time", "");
        if (TextUtils.isEmpty(animInfo)) {
            return false;
        }

        String[] animInfoParts = animInfo.split("_");
        if (animInfoParts == null || animInfoParts.length != 2) {
            return false;
        }

        try {
            String showTime = animInfoParts[0];
            String savedAnimType = animInfoParts[1];
            String today = DATE.getDateYMD(PluginRely.getServerTimeOrPhoneTime());
            if (TextUtils.isEmpty(savedAnimType) || !String.valueOf(animType).equals(savedAnimType)) {
                return false;
            }

            if (TextUtils.isEmpty(showTime)) {
                return false;
            }

            if (showTime.equals(today)) {
                return true;
            }

        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Replaces any earlier new-user read task with one parsed by fastjson from the object's text.
     */
    public void parseNewUserReadTask(JSONObject jsonObject) {
        newUserReadTask = JSON.parseObject(jsonObject.toString(), NewUserReadTask.class);
        LOG.I("ReadTaskFetcher", "mNewUserReadTask " + newUserReadTask);
    }

    /**
     * A null object or an exception while building clears the data, so getNewUsrGiftData returns
     * null after such a reply.
     */
    public void parseNewUsrGift(JSONObject object) {
        NewUserTaskDialogHelper.reportEvent("解析参数", "json：" + object);
        if (object == null) {
            newUsrGiftData = null;
            return;
        }

        try {
            NewUsrGiftData giftData = new NewUsrGiftData();
            giftData.setShowPosition(object.optString("show_position"));
            giftData.setAmount(object.optDouble("max_cash"));
            giftData.setBookstoreShow(object.optBoolean("bookstore_is_show"));
            giftData.setShow(object.optBoolean("is_show"));
            giftData.setMonthAmount(object.optDouble("all_cash"));
            giftData.setUrl(object.optString("redirect_url"));
            giftData.setChapterVal(object.optInt("chapter_val"));
            newUsrGiftData = giftData;
        } catch (Exception e) {
            newUsrGiftData = null;
        }
    }

    /**
     * A missing withdraw_warn clears the reminder, and so does the case where both positions
     * already showed it today, so getWithdrawReminder returns null early.
     */
    protected void parseWithdrawWarn(JSONObject jsonObject) {
        if (jsonObject == null) {
            LOG.D("chapter_footer", "提现提醒，接口返回为空");
            withdrawReminder = null;
            return;
        }
        long showTimeChapterEnd = SPHelper.getInstance().getLong("sp_key_chapterend_withdraw_reminder_time", 0);
        long showTimeRightTop = SPHelper.getInstance().getLong("sp_key_righttop_withdraw_reminder_time", 0);
        boolean isToday = DATE.isSameDayOfMillis(PluginRely.getServerTimeOrPhoneTime(), showTimeChapterEnd);
        boolean isTodayRightTop = DATE.isSameDayOfMillis(PluginRely.getServerTimeOrPhoneTime(), showTimeRightTop);
        if (isToday && isTodayRightTop) {
            LOG.D("chapter_footer", "提现提醒: 泡和章尾今天都已经曝光过了，将数据置位空");
            withdrawReminder = null;
            return;
        }
        String url = jsonObject.optString("withdraw_url");
        // A missing today_read_conf_min defaults to 30 minutes; a missing total_cash gives NaN,
        // the org.json default for optDouble.
        int limitMinute = jsonObject.optInt("today_read_conf_min", 30);
        float remindMoney = (float) jsonObject.optDouble("total_cash");
        withdrawReminder = new ReplacePopInfo(limitMinute, remindMoney, url);
    }

    /**
     * Sends a signed recommend-book request; on code 0 it adds one to today's add count under
     * taskKey, which getNewBookTaskIfAvailable reads with the same value as from.
     */
    public void pushRecommendBook(final String taskKey, String taskId, int type, String bookId) {
        Map<String, String> params = new HashMap();
        params.put("taskId", taskId);
        params.put("bookId", bookId);
        params.put("usr", Account.getInstance().getUserName());

        AccountRequest.addSignParams(params);
        // type is added after addSignParams but before buildSignParams, so it still ends up in the
        // built string.
        params.put("type", String.valueOf(type));
        String url = ParamSignerHelper.buildSignParams(params, "usr");
        url = PluginRely.appendURLParam(PluginRely.appendURLParam(URL.URL_GOLD_RECOMMEND_BOOK_PUSH + url));
        PluginRely.getUrlString(false, url, new PluginRely.IPluginHttpListener() {
            @Override
            public void onHttpEvent(int event, Object result, Object... param) {
                if (event == 5) {
                    JSONObject jsonObject;
                    try {
                        jsonObject = new JSONObject(String.valueOf(result));
                        int statusCode = jsonObject.optInt("code", -1);
                        if (statusCode == 0) {
                            getInstance().increaseAddToTaskListCount(taskKey);
                        }
                    } catch (JSONException e) {

                    }
                }
            }
        }, null);
    }

    /**
     * Reports with no callback, so the only effects of success are removal of the task and
     * clearing of its in-progress mark.
     */
    public void reportTask(String taskKey, int taskType, String taskInstanceId, int coin, int milliSeconds, String from, int bookId) {
        reportGoldTask(taskKey, taskType, taskInstanceId, coin, milliSeconds, from, bookId, null);
    }

    /**
     * The counterpart of isTaskShownToday: it writes the current time to SPHelperTemp under the
     * task key.
     */
    public void saveShownTime(String key) {
        if (!TextUtils.isEmpty(key)) {
            SPHelperTemp.getInstance().setLong(key, Util.getServerTimeOrPhoneTime());
        }
    }

    public void setNewUserReadTask(NewUserReadTask newUserReadTask) {
        this.newUserReadTask = newUserReadTask;
    }

    /**
     * The count is read through getAddToTaskListCount, so a stale day resets first: 3 stored
     * yesterday becomes 1 with today's timestamp.
     */
    public void increaseAddToTaskListCount(String from) {
        int count = getAddToTaskListCount(from);
        SPHelper.getInstance().setInt("key_add_to_tasklist_count_" + from, count + 1);
        SPHelper.getInstance().setLong("key_add_to_tasklist_timestamp_" + from, Util.getServerTimeOrPhoneTime());
    }

    /**
     * Creates a book's map on first use; a task with a key already present for that book replaces
     * the old one.
     */
    public void putOnlyBookTask(int bookId, ReadGoldTask task) {
        if (task == null) {
            return;
        }

        HashMap<String, ReadGoldTask> bookTasks = onlyBookTasks.get(bookId);
        if (bookTasks == null) {
            bookTasks = new HashMap<>();
            onlyBookTasks.put(bookId, bookTasks);
        }
        bookTasks.put(task.getKey(), task);
    }

    /**
     * Stores today's date and the type joined by "_", the format isAnimShownToday splits.
     */
    public void saveLatestAnimTime(int animType) {
        String today = DATE.getDateYMD(PluginRely.getServerTimeOrPhoneTime());
        SPHelper.getInstance().setString("sp_key_latest_anim_time", today + "_" + animType);
    }

    /**
     * Null tasks are ignored; a task whose key is already cached replaces the old one.
     */
    public void putTask(ReadGoldTask task) {
        if (readGoldTasks != null && task != null) {
            readGoldTasks.put(task.getKey(), task);
        }
    }

    public void increaseChapterEndExposeCount() {
        int expCount = SPHelper.getInstance().getInt("sp_key_usr_thirty_task_chapterend_exposecounts", 0);
        SPHelper.getInstance().setInt("sp_key_usr_thirty_task_chapterend_exposecounts", expCount + 1);
    }

    /**
     * Returns the add-to-bookshelf popup on its own, skipping the priority walk of
     * buildReadTaskPopup but sharing its once-per-clear flag.
     */
    public TaskPopupInfo buildAddBookshelfPopup(long readTime, boolean showExitDialogClickListener) {
        boolean isReturn = SPHelperTemp.getInstance().getBoolean("key_return_all_read_task", false);
        if (isReturn) {
            return null;
        }

        boolean hasShown = isTaskShownToday("add_bookshelf_task");
        if (hasShown) {
            return null;
        }

        if (popupPriorityKeys == null || readGoldTasks == null) {
            return null;
        }

        String name = "add_bookshelf_task";
        ReadGoldTask task = getTask(name);
        TaskPopupInfo returnPopupInfo = null;
        if (task != null) {
            long createTime = task.getCreateTimeStamp();
            // Only a task created today is offered, so a task cached from an earlier day returns
            // null.
            if (!isSameDay(createTime)) {
                return null;
            }
            // When showExitDialogClickListener is true, no popup is built and null is returned
            // without setting the flag.
            if(!showExitDialogClickListener) {
                String desc;
                // Both rewards are named when both are positive, prestige alone when only it is
                // positive, and otherwise coins, even a coin count of 0.
                if (task.getPrestigeNum() > 0 && task.getCoin() > 0) {
                    desc = "加入书架可获得" + task.getCoin() + "金币" + task.getPrestigeNum() + "声望";
                } else if (task.getPrestigeNum() > 0) {
                    desc = "加入书架可获得" + task.getPrestigeNum() + "声望";
                } else {
                    desc = "加入书架可获得" + task.getCoin() + "金币";
                }
                returnPopupInfo = new TaskPopupInfo.Builder("add_bookshelf_task", task)
                        .setTitle("新人福利")
                        .setContent(desc)
                        .setButtonText(APP.getString(R.string.add_to_bookshelf))
                        .build();
            }
        }

        // Setting the flag stops both builders from returning a popup until clearTasks resets it.
        if (returnPopupInfo != null) {
            SPHelperTemp.getInstance().setBoolean("key_return_all_read_task", true);
        }

        return returnPopupInfo;
    }

    /**
     * Walks popupPriorityKeys and returns the first popup built for a task not yet shown today and
     * created today, or null if none qualifies.
     */
    public TaskPopupInfo buildReadTaskPopup(long totalReadTime, long readTime, boolean hasShownAddBookPopup, boolean hasShownAd) {
        boolean isReturn = SPHelperTemp.getInstance().getBoolean("key_return_all_read_task", false);
        if (isReturn) {
            return null;
        }

        if (popupPriorityKeys == null || readGoldTasks == null) {
            return null;
        }

        String desc;
        TaskPopupInfo returnPopupInfo = null;
        for (String name : popupPriorityKeys) {
            boolean hasShown = isTaskShownToday(name);
            if (hasShown) {
                continue;
            }

            ReadGoldTask task = readGoldTasks.get(name);
            if (task != null) {
                long createTime = task.getCreateTimeStamp();
                if (!isSameDay(createTime)) {
                    continue;
                }

                switch (name) {
                    case "add_bookshelf_task":
                        if (hasShownAddBookPopup) {
                            break;
                        }

                        if (task.getPrestigeNum() > 0 && task.getCoin() > 0) {
                            desc = "加入书架可获得" + task.getCoin() + "金币" + task.getPrestigeNum() + "声望";
                        } else if (task.getPrestigeNum() > 0) {
                            desc = "加入书架可获得" + task.getPrestigeNum() + "声望";
                        } else {
                            desc = "加入书架可获得" + task.getCoin() + "金币";
                        }
                        returnPopupInfo = new TaskPopupInfo.Builder("add_bookshelf_task", task)
                                .setTitle("新人福利")
                                .setContent(desc)
                                .setButtonText(APP.getString(R.string.add_to_bookshelf))
                                .build();
                        break;

                    case "show_exit_read_dialog_date":
                        // The exit popup is offered only up to 30 minutes of total reading:
                        // 1800000 ms qualifies, 1800001 doesn't.
                        if (totalReadTime <= 30 * 60 * 1000) {
                            returnPopupInfo = new TaskPopupInfo.Builder("show_exit_read_dialog_date", task).build();
                        }
                        break;

                    case "reading_task":
                        if (hasShownAd || AdUtil.needForbiddenAdInSevenDays()) {
                            break;
                        }

                        List<ConfigItem> configItemList = task.getConfigs();
                        if (configItemList == null) {
                            break;
                        }

                        // Item times are in seconds and readTime in milliseconds; the first item
                        // not yet reached decides, and the loop stops there even when no popup is
                        // built.
                        for (ConfigItem item : configItemList) {
                            long time = item.getTime() * 1000L;
                            if (time <= readTime) {
                                continue;
                            }

                            // Minutes left are rounded down with a floor of 1: an item at 600 s
                            // and readTime 420000 give 180000 ms, so 3 minutes; 500 ms left gives
                            // 1.
                            int remindTime = (int) ((time - readTime) / (1000 * 60));
                            if (remindTime <= 0) {
                                remindTime = 1;
                            }
                            // The popup is built only when 10 minutes or fewer remain; an item 20
                            // minutes away returns nothing, and later items are not tried.
                            if (remindTime <= 10) {
                                int coin = item.getCoin();
                                desc = "再阅读" + remindTime + "分钟，可获得" + coin + "金币";
                                returnPopupInfo = new TaskPopupInfo.Builder("reading_task", task)
                                        .setContent(desc)
                                        .setTitle("确认退出吗？")
                                        .build();
                            }
                            break;
                        }
                        break;
                }
            }

            // The first popup found ends the walk, so lower-priority keys are never tried.
            if (returnPopupInfo != null) {
                break;
            }
        }

        if (returnPopupInfo != null) {
            SPHelperTemp.getInstance().setBoolean("key_return_all_read_task", true);
        }

        return returnPopupInfo;
    }

    private ReadTaskManager() {
        init();
    }

    /**
     * Runs from UpdateGoldRunnable after a fetch: it shows the info bar text and a popup while the
     * book task is in progress, or reports the task once it is done.
     */
    public void updateNewBookTaskView(final ReadTaskView readTaskView, final int bookId) {
        final ReadGoldTask newBookTask = readGoldTasks.get("new_book_read_task");
        if (newBookTask != null) {
            CurrentBookTask currentBookTask = newBookTask.getCurrentBook();
            if (currentBookTask != null) {
                boolean finished = currentBookTask.isDoing();
                if (finished) {
                    // The format string receives oneBookTime then oneBookCoin, in that order.
                    String desc = String.format(APP.getString(R.string.read_task_bottom_info), newBookTask.getOneBookTime(), newBookTask.getOneBookCoin());
                    JNIPaintInfobar.updateReplaceText(JNIPaintInfobar.KEY_NEW_BOOK_TASK, desc);
                    APP.sendEmptyMessage(210007);

                    // The info bar text is updated on every call; only the popup is limited to
                    // once a day.
                    boolean hasShown = isTaskShownToday(newBookTask.getKey());
                    if (hasShown) {
                        return;
                    }

                    readTaskView.showTaskPopup(newBookTask);
                } else if (currentBookTask.isDone()) {
                    APP.getCurrHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            reportTask(newBookTask.getKey(), newBookTask.getType(), newBookTask.getInCrId(), newBookTask.getOneBookCoin(),
                                    newBookTask.getOneBookTime(), "0", bookId);
                        }
                    }, 3000);
                }
            }
        }
    }

    public void fetchReadTasks(boolean showBookFrameTask, Runnable onSuccess) {
        fetchReadTasksWithCallbacks(showBookFrameTask, onSuccess, null);
    }

    /**
     * Fetches the thirty-day task and runs one of the two callbacks; the checks before the fetch
     * run errorCallback and skip the request.
     */
    public void fetchReadTasksWithCallbacks(boolean showBookFrameTask, final Runnable successCallback, final Runnable errorCallback) {
        if (NetworkUtil.isNetworkUnavailable()) {
            if (PluginRely.isDebuggable()) {
                LOG.D("UserThirtyTask_mgr", "网络不可用，不发起请求");
            }
            AdStatistics.trackThirtyTaskEvent("请求失败", "", "网络不可用");

            if (errorCallback != null) {
                errorCallback.run();
            }
            return;
        }

        // 判断本地记录标记
        boolean allFinished = isAllTasksFinished();
        if (allFinished) {
            if (PluginRely.isDebuggable()) {
                LOG.D("UserThirtyTask_mgr", "本地已经标记30日任务 或 拉活任务 都已完成 不需要再次请求了，不发起请求");
            }
            AdStatistics.trackThirtyTaskEvent("请求失败", "", "已经完成或者已经获取到非首日任务");
            if (errorCallback != null) {
                errorCallback.run();
            }
            return;
        }

        if (thirtyTaskFetcher == null) {
            thirtyTaskFetcher = new UserThirtyTaskFetcher();
        }

        // With showBookFrameTask the cached data is dropped before the request, so the getters
        // return null until the reply arrives.
        if (showBookFrameTask && thirtyTaskData != null) {
            thirtyTaskData = null;
        }

        thirtyTaskFetcher.fetch("read_page", (isSuccess, data) -> {
            if (isSuccess && data != null) {
                thirtyTaskData = data;
                if (PluginRely.isDebuggable()) {
                    LOG.D("UserThirtyTask_mgr", data.toString());
                }
                // 判断是否需要更新本地
                boolean needCacheToLoc = thirtyTaskData.isFinished() || thirtyTaskData.isOver();
                if (needCacheToLoc) {
                    markThirtyTaskFinished(thirtyTaskData.isThirtyTask());
                }
                AdStatistics.trackThirtyTaskEvent("请求成功", thirtyTaskData.isFinished() ? "已领取" : "未领取", "");
                if (successCallback != null) {
                    successCallback.run();
                }
            } else {
                // A failed fetch drops any cached data, so the getters return null afterwards.
                if (thirtyTaskData != null) {
                    thirtyTaskData = null;
                }
                if (errorCallback != null) {
                    errorCallback.run();
                }
                AdStatistics.trackThirtyTaskEvent("请求失败", "", "未获取到有效的30日任务");
            }
        });
    }

    public void fetchOpenBookTasks(final ReadTaskView readTaskView,
                                   boolean showBookFrameTask, final String eventRequest, int bookId) {
        // Asks for the reading-duration, listening-duration and new-user add-to-bookshelf task
        // types.
        fetchTasksForTypes(readTaskView, showBookFrameTask, eventRequest, bookId, GoldTaskType.TYPE_READING_DURATION, GoldTaskType.TYPE_TING_DURATION, GoldTaskType.TYPE_NEWUSER_ADDBK);
    }

    public void fetchTasksForTypes(final ReadTaskView readTaskView,
                                   boolean showBookFrameTask, String eventRequest, int bookId, int... taskType) {
        // Both resets come before the request, so the reply fills empty maps and the popup flag
        // allows a popup again.
        CashPackManager.getInstance().reset();
        clearTasks();

        TaskFetchCallback callback = new TaskFetchCallback(this, readTaskView, bookId, showBookFrameTask);
        requester.request(callback, eventRequest, bookId, taskType);
    }

    /**
     * The main screen started: the tasks are fetched; a new-user gift in the reply goes to the main
     * screen's dialog.
     */
    public void onShelfCreate() {
        // Book id 0 makes TaskFetchCallback skip saving totalTime and drop per-book tasks, since
        // both need a positive id.
        fetchOpenBookTasks(new ShelfTaskView(), false, "shelf", 0);
    }

    /** The main screen ended: the tasks it fetched go with it. */
    public void onShelfDestroy() {
        clearTasks();
    }

    /** A book closed: a thirty-day task due for its close-book popup goes to the main screen. */
    public void showThirtyTaskPopup() {
        ThirtyTaskData data = getThirtyTaskForPopup();
        if (data != null) {
            sendToMainScreen("dj.action.showthirtytask.dialog", data);
        }
    }

    /**
     * Sends a local broadcast with the data under "param_parcelable_data"; only receivers
     * registered with LocalBroadcastManager get it.
     */
    private static void sendToMainScreen(String action, Parcelable data) {
        Intent intent = new Intent(action);
        intent.putExtra("param_parcelable_data", data);
        LocalBroadcastManager.getInstance(APP.getAppContext()).sendBroadcast(intent);
    }

    /**
     * The main screen's view of the task fetch: only the new-user gift shows there, with the data
     * parseNewUsrGift kept (it says whether to show).
     */
    private static class ShelfTaskView implements ReadTaskView, NewUserGiftView {
        @Override
        public void onNewUsrGift(NewUsrGiftData data) {
            // data is null on failure, on a missing gift and when is_show is false; the broadcast
            // carries getNewUsrGiftData(), which parseNewUsrGift filled from the same reply before
            // this call.
            if (data != null) {
                NewUserTaskDialogHelper.getInstance().setDialogToShow(NewUserTaskDialogHelper.SHOW_STATE_ALLOWED);
                sendToMainScreen("dj.action.shownewusrgift.dialog", getInstance().getNewUsrGiftData());
            }
        }
    }

    /**
     * Reads the stored time for the current user and book that saveBookReadTime wrote.
     */
    public Long getBookReadTime(String bookId) {
        return BookReadTimeManager.getInstance().getReadTime(PluginRely.getUserName(), String.valueOf(bookId));
    }

    private static class SingletonHolder {
        private static final ReadTaskManager INSTANCE = new ReadTaskManager();
    }
}
