/*
 * Runs the new-user reading task. Once per day per user, it calls the open-book endpoint and shows
 * a reward toast when the reply says the book counts as opened. Separately, it compares reading
 * time with the task's threshold; once the threshold is reached, it marks the task done, uploads
 * tasks and shows a completion toast. Both daily limits rest on two preference keys suffixed with
 * the user name, which store SignDateHelper's date string for today. The task comes from
 * ReadTaskManager, and every path stops while that returns null.
 */
package com.torbedor.iReader.task.read;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dj.sevenRead.R;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.AccountRequest;
import com.torbedor.iReader.adThird.AdStatistics;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.task.NewUserReadTask;
import com.torbedor.iReader.read.task.ReadTaskManager;
import com.torbedor.iReader.sign.SignDateHelper;
import com.torbedor.iReader.task.TaskMgr;
import com.torbedor.iReader.task.gold2.constant.GoldTaskType;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.ui.view.widget.ToastCompat;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import signer.ParamSignerHelper;
import toast.SafeToast;

/**
 * 新人阅读任务
 *
 */
public class NewUserReadUtil {
    /**
     * Set once the duration threshold is met and static, so it lasts for the process; this class
     * never sets it back to false.
     */
    public static boolean isCompleteNewUserReadTask;
    /**
     * Stores, per user, the day the duration-complete toast was shown; the next key stores the day
     * the open-book toast was shown.
     */
    private static final String SP_KEY_READ_TASK_SHOWED_DATE = "sp_key_latest_book_browser_read_time";
    private static final String SP_KEY_BOOK_BROWSER_SHOWED_DATE = "sp_key_latest_book_browser_open_time";


    /**
     * 检查是否触发每日首次浏览任务
     */
    public static void checkFirstReadTask(final Activity activity) {
        // Without an activity there is nothing to inflate the toast with, so the check stops here.
        if (null == activity) {
            return;
        }
        NewUserReadTask newUserReadTask = ReadTaskManager.getInstance().getNewUserReadTask();
        // The request goes out only while today's open-book toast is unrecorded. The date is saved
        // only after a toast shows, so a failed or negative reply lets the next call try again.
        if (isTodayFirstBrow() && null != newUserReadTask) {
            fetchOpenBook(activity, newUserReadTask);
        }

    }

    public static void checkReadDuration(long checkReadDuration) {
        NewUserReadTask newUserReadTask = ReadTaskManager.getInstance().getNewUserReadTask();
        // Skips when there is no task, when the task was already completed in this process, or
        // when the completion toast was already recorded for today.
        if (null != newUserReadTask && !isCompleteNewUserReadTask && checkReadDurationShowedToday()) {
            LOG.I("ReadTaskFetcher", "阅读时长检查：阅读时长 " + checkReadDuration + " " + newUserReadTask.time_config);
            // time_config is in minutes when time_config_unit is 0 and in seconds otherwise, so
            // checkReadDuration is compared in seconds. For example, time_config 5 with unit 0
            // needs 300, while with unit 1 it needs 5. Casting to long before multiplying keeps
            // the product out of int overflow.
            if (checkReadDuration >= (long) newUserReadTask.time_config * (newUserReadTask.time_config_unit == 0 ? 60 : 1)) {
                // The flag is set before the upload and toast, so another call in this process
                // cannot repeat them.
                isCompleteNewUserReadTask = true;
                TaskMgr.getInstance().uploadTasks();
                showReadTaskCompleteToast(newUserReadTask);
                saveReadDurationShowedToday();
            }
        }

    }


    /**
     * 判断是否是每天首次打开阅读
     */
    public static boolean isTodayFirstBrow() {
        // Compares today's date string, ignoring case, with the one saved for this user. A user
        // with no saved date gets the default, which is not today's date, so the visit counts as
        // the first.
        String tmp = SPHelperTemp.getInstance().getString(SP_KEY_BOOK_BROWSER_SHOWED_DATE + Account.getInstance().getUserName(), "");
        return !SignDateHelper.getToday().equalsIgnoreCase(tmp);
    }

    /**
     * 判断是否是每天首次阅读时长
     *
     * @return true: 今天未弹框
     */
    public static boolean checkReadDurationShowedToday() {
        // Same date test as isTodayFirstBrow, made against the duration-toast key.
        String tmp = SPHelperTemp.getInstance().getString(SP_KEY_READ_TASK_SHOWED_DATE + Account.getInstance().getUserName(), "");
        return !SignDateHelper.getToday().equalsIgnoreCase(tmp);
    }

    /**
     * Records today for the current user, so isTodayFirstBrow returns false until the date or the
     * user name changes.
     */
    public static void saveBookBrowserDay() {
        SPHelperTemp.getInstance().setString(SP_KEY_BOOK_BROWSER_SHOWED_DATE + Account.getInstance().getUserName(), SignDateHelper.getToday());


    }

    /**
     * Records today for the current user, which makes checkReadDurationShowedToday return false
     * for the rest of the day.
     */
    public static void saveReadDurationShowedToday() {
        SPHelperTemp.getInstance().setString(SP_KEY_READ_TASK_SHOWED_DATE + Account.getInstance().getUserName(), SignDateHelper.getToday());

    }

    /**
     * 开书任务接口
     *
     */
    public static void fetchOpenBook(final Activity activity, final NewUserReadTask task) {
        // 开书
        StringBuilder openBookUrl = new StringBuilder();
        openBookUrl.append(PluginRely.appendURLParam(URL.URL_OPEN_BOOK));
        openBookUrl.append("&task_type=").append(GoldTaskType.TYPE_NEWUSER_READ_GOLD);
        openBookUrl.append("&task_id=").append(task.task_id);
        openBookUrl.append("&task_version=").append(task.task_version);
        // Only the user name goes into the signed map. addSignParams adds the signing fields, and
        // buildSignParams, given usr as its second argument, turns the map into the fragment
        // appended after the & below.
        Map<String,String> hashMap = new HashMap<>();
        String username = PluginRely.getUserName();
        hashMap.put("usr",username);
        AccountRequest.addSignParams(hashMap);//向请求中添加签名字段

        openBookUrl.append("&");
        openBookUrl.append(ParamSignerHelper.buildSignParams(hashMap,"usr"));
        LOG.I("ReadTaskFetcher", "开书请求：" + openBookUrl);


        PluginRely.getUrlString(false,
                openBookUrl.toString(), new PluginRely.IPluginHttpListener() {


                    @Override
                    public void onHttpEvent(int what, Object msgObj, Object... objArr) {
                        // A what of 0 is only logged, a what of 5 carries the response text in
                        // msgObj, and any other code is ignored.
                        switch (what) {
                            case 0:
                                LOG.I("ReadTaskFetcher", "开书请求错误：");
                                break;
                            case 5:
                                String result = String.valueOf(msgObj);
                                LOG.I("ReadTaskFetcher", "开书请求结果：" + result);
                                try {
                                    JSONObject json = new JSONObject(result).optJSONObject("body");
                                    // The toast shows only when body.is_open_book is true. A
                                    // missing body or flag shows nothing and leaves today
                                    // unrecorded.
                                    if (null != json && json.optBoolean("is_open_book")) {
                                        showFirstReadToast(activity);
                                    }
                                } catch (JSONException e) {
                                    LOG.I("ReadTaskProgressManager", "json 解析失败");
                                }

                                break;
                        }
                    }
                }, null);
    }

    /**
     * 显示阅读奖励
     */
    public static void showFirstReadToast(final Activity activity) {
        // Reads the task again instead of taking it from the caller, so it returns quietly if the
        // task is gone by now.
        final NewUserReadTask newUserReadTask = ReadTaskManager.getInstance().getNewUserReadTask();
        if (null == newUserReadTask) return;
        // Stops when the activity is finishing or destroyed, because its inflater builds the toast
        // view.
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        // Posted to the UI thread because callers such as the HTTP callback in fetchOpenBook may
        // run on another thread.
        PluginRely.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A reward_type of 1 means cash, shown with the cash icon and the 元 unit; any
                // other value shows 金币.
                boolean isCash = newUserReadTask.reward_type == 1;
                View root = activity.getLayoutInflater().inflate(R.layout.read_task_newuser_toast, null);
                if (isCash) {
                    ImageView iv = root.findViewById(R.id.tip_icon);
                    iv.setImageResource(R.drawable.new_user_task_tip_cash);
                }
                // #.## keeps at most two decimals and drops trailing zeros, so 0.5 prints as 0.5,
                // 3.0 as 3 and 1.256 as 1.26.
                String gold = new DecimalFormat("#.##").format(newUserReadTask.open_book_num);
                String type = isCash ? "元" : "金币";

                // Created with empty text and then given the inflated view, so only the custom
                // layout appears, centered and for the long duration.
                Toast toast = Toast.makeText(APP.getAppContext(), "", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                ToastCompat.apply(toast);

                TextView tvGold = root.findViewById(R.id.tv_gold);
                TextView tvType = root.findViewById(R.id.tv_type);
                tvGold.setText(gold);
                toast.setView(root);
                tvType.setText(type);
                SafeToast.show(toast);

                // Today is saved only after the toast is shown, and that is what stops later
                // checkFirstReadTask calls from repeating it today.
                saveBookBrowserDay();

                // Tracking failures are swallowed, so they cannot undo the toast or the saved
                // date.
                try {
                    JSONObject json = new JSONObject();
                    json.put("task_name", "新人阅读任务");
                    json.put("window_name", "新人阅读任务toast弹窗");
                    AdStatistics.track("get_toast_content", json);
                } catch (Exception e) {

                }

            }
        });
    }


    /**
     * 当日首次阅读达时长显示
     */
    private static void showReadTaskCompleteToast(NewUserReadTask task) {
        // Math.max keeps the shown amount at 1 or more, so time_config 0 with unit 0 reads as
        // 阅读已满1分钟. The reward also uses the #.## format, so a read_num of 2.0 shows as 2.
        com.torbedor.iReader.ui.view.widget.ToastHelper.show(String.format("阅读已满%s%s\n可领取%s%s",
                Math.max(1, task.time_config),
                task.time_config_unit == 0 ? "分钟" : "秒",
                new DecimalFormat("#.##").format(task.read_num),
                task.reward_type == 1 ? "元" : "金币"));
        // As with the open-book toast, tracking errors are ignored so the completion already
        // recorded above stands.
        try {
            LOG.I("ReadTaskFetcher", "阅读toast时间戳 " + System.currentTimeMillis());

            JSONObject json = new JSONObject();
            json.put("task_name", "新人阅读任务");
            json.put("window_name", "新人阅读任务toast弹窗");
            AdStatistics.track("get_toast_content", json);

        } catch (Exception e) {

        }

    }

}
