/*
 * Tests the new-user reading task helpers. The first book open of the day calls the open-book
 * endpoint and shows a reward toast. A destroyed activity gets no toast and keeps the day's
 * first-open flag. The read-time reward appears only once the configured minutes are reached.
 * setUp sets the account's name and type and installs task 9 with open_book_num 0.5, read_num 2
 * and time_config 5. It also clears the static completion flag, so each test starts from an
 * unfinished task.
 */
package com.torbedor.iReader.task.read;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import com.dj.sevenRead.R;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.read.task.NewUserReadTask;
import com.torbedor.iReader.read.task.ReadTaskManager;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NewUserReadUtilTest {

    private final MockWebServer server = new MockWebServer();

    @Before
    public void setUp() throws Exception {
        server.start();
        System.setProperty("ireader.server", "http://127.0.0.1:" + server.getPort());
        Account.getInstance().updateUserNameAndType("u1", "1");
        NewUserReadTask task = new NewUserReadTask();
        task.task_id = "9";
        task.reward_type = 1;
        task.open_book_num = 0.5;
        task.read_num = 2;
        task.time_config = 5;
        ReadTaskManager.getInstance().setNewUserReadTask(task);
        NewUserReadUtil.isCompleteNewUserReadTask = false;
    }

    @After
    public void tearDown() throws Exception {
        // The task manager is a singleton, so the task is removed after each test to keep it out
        // of the next one.
        ReadTaskManager.getInstance().setNewUserReadTask(null);
        server.shutdown();
    }

    @Test
    public void firstOpenOfTheDayShowsTheCashToastOnce() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        server.enqueue(new MockResponse().setBody("{\"code\":0,\"body\":{\"is_open_book\":true}}"));
        NewUserReadUtil.checkFirstReadTask(activity);
        String path = server.takeRequest().getPath();
        // The open-book request carries the task id from setUp as the task_id query parameter.
        assertTrue(path, path.startsWith("/api/task/openBook?") && path.contains("task_id=9"));
        // The toast appears only after the reply has been handled, so this loop sleeps and idles
        // the main looper for up to about five seconds.
        for (int i = 0; i < 100 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        TextView gold = ShadowToast.getLatestToast().getView().findViewById(R.id.tv_gold);
        // The gold text shows the open_book_num of 0.5 set in setUp.
        assertEquals("0.5", gold.getText().toString());
        // Once the toast has been shown, the first-open check returns false for the rest of the
        // day.
        assertFalse(NewUserReadUtil.isTodayFirstBrow());
    }

    @Test
    public void destroyedReaderGetsNoToast() {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        controller.destroy();
        // The activity is destroyed before the call. No toast appears, and the first-open flag
        // stays true afterwards.
        NewUserReadUtil.showFirstReadToast(controller.get());
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowToast.getLatestToast());
        assertTrue(NewUserReadUtil.isTodayFirstBrow());
    }

    @Test
    public void readTimeRewardNeedsTheConfiguredMinutesOncePerDay() {
        // time_config 5 means 300 seconds. At 299 seconds no toast appears; at 300 the toast names
        // the 5 minutes and the read_num of 2.
        NewUserReadUtil.checkReadDuration(299);
        assertNull(ShadowToast.getTextOfLatestToast());
        NewUserReadUtil.checkReadDuration(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("阅读已满5分钟\n可领取2元", ShadowToast.getTextOfLatestToast());
        // After the toast, checkReadDurationShowedToday returns false.
        assertFalse(NewUserReadUtil.checkReadDurationShowedToday());
    }
}
