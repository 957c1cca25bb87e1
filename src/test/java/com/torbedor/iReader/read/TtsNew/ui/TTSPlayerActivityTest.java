/*
 * Tests the header of TTSPlayerActivity. setUp logs a user in, clears the VIP listening time and
 * starts TtsPlayer for book 12 at chapter "第三章 夜雨". open launches the activity with the plugin URI
 * and bookId 12, and each test idles the main looper so posted view updates land before it reads
 * the header. The last test swaps in an AdProxy that answers the tactic query, so the daily gift
 * bubble appears.
 */
package com.torbedor.iReader.read.TtsNew.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dj.sevenRead.R;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.module.proxy.ProxyFactory;
import com.torbedor.iReader.read.TtsNew.TtsPlayer;
import com.torbedor.iReader.read.TtsNew.ui.view.PlayerHeaderLayoutNew;
import com.torbedor.iReader.read.TtsNew.utils.TtsBeanFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import control.TtsFreeDurationManager;

@RunWith(RobolectricTestRunner.class)
public class TTSPlayerActivityTest {

    @Before
    public void setUp() {
        Account.getInstance().updateUserNameAndType("u1", "1");
        // Clearing the VIP data leaves no free time, which the zero-clock test relies on.
        TtsFreeDurationManager.getInstance().clearVipData();
        // Starting the player here also decides today's gift; the last test undoes that.
        TtsPlayer.start(TtsBeanFactory.create(12, "/b/12.txt", "0,0", 3, "第三章 夜雨", false, null), false, false, null);
    }

    private ActivityController<TTSPlayerActivity> open() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("plugin://pluginwebdiff_tts/TTSPlayerFragment"));
        intent.putExtra("bookId", 12);
        return Robolectric.buildActivity(TTSPlayerActivity.class, intent).setup();
    }

    @Test
    public void playerHeaderShowsChapterAndFreeTimeLeft() {
        // 90 min plus 5 s is 5,405,000 ms, shown as 01:30:05 in hours, minutes and seconds.
        TtsFreeDurationManager.getInstance().giveDuration(90 * 60000L + 5000);
        TTSPlayerActivity activity = open().get();
        shadowOf(Looper.getMainLooper()).idle();
        PlayerHeaderLayoutNew header = activity.findViewById(R.id.tts_player_header);
        assertEquals("第三章 夜雨", header.getTitleView().getText().toString());
        // Book 12 is not on the shelf, so the header offers to add it.
        assertEquals("加入书架", header.getAddShelfView().getText().toString());
        TextView remain = header.findViewById(R.id.id_time);
        assertEquals(View.VISIBLE, remain.getVisibility());
        assertEquals("剩余听书时长：01:30:05", remain.getText().toString());
    }

    @Test
    public void noTimeLeftShowsAZeroClock() {
        TTSPlayerActivity activity = open().get();
        shadowOf(Looper.getMainLooper()).idle();
        PlayerHeaderLayoutNew header = activity.findViewById(R.id.tts_player_header);
        // With no time given, the remaining time still shows, as a zero clock.
        assertEquals("剩余听书时长：00:00:00", ((TextView) header.findViewById(R.id.id_time)).getText().toString());
    }

    @Test
    public void pendingDailyGiftShowsTheGiftBubbleUntilTodayIsDecided() {
        Bundle tactic = new Bundle();
        // Merge flag 1 and a gift time of 10 produce the bubble text "多送10分钟".
        tactic.putInt("param_tts_video_is_merge_video", 1);
        tactic.putInt("param_tts_video_single_day_gift_time", 10);
        ProxyFactory.register(AdProxy.class, new AdProxy() {
            @Override
            public Bundle transact(Bundle bundle, Callback callback) {
                // Only the tactic query gets the custom bundle; every other call falls through to
                // the default proxy.
                return "param_get_tactic".equals(bundle.getString("param_video")) ? tactic : super.transact(bundle, callback);
            }
        });
        try {
            // a day whose gift is still pending (starting the player in setUp already decided today)
            SPHelperTemp.getInstance().setString("param_video_today_send_sign", "");
            ActivityController<TTSPlayerActivity> controller = open();
            shadowOf(Looper.getMainLooper()).idle();
            TextView bubble = controller.get().findViewById(R.id.id_listen_time_pop);
            assertEquals(View.VISIBLE, bubble.getVisibility());
            assertEquals("多送10分钟", bubble.getText().toString());

            // Marking today's sign and then pausing and resuming makes the activity read it again,
            // which hides the bubble.
            AdUtil.setTodayCount("param_video_today_send_sign");
            controller.pause().resume();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(View.GONE, bubble.getVisibility());
        } finally {
            // Puts back a plain AdProxy so other tests do not see the tactic.
            ProxyFactory.register(AdProxy.class, new AdProxy());
        }
    }
}
