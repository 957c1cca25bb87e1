/*
 * Tests each dialog type of TtsTimeDialogManager with a stub AdProxy registered through
 * ProxyFactory. The stub branches on the bundle's param_video value or transact_command: it
 * answers whether a video exists from hasVideo, returns the videoParams and freeParams bundles the
 * tests fill, passes wallReply to the callback when asked whether to show the ad wall, and reports
 * an ad-wall reward at once when the wall is started; any other request goes to the default
 * AdProxy. show() opens a dialog whose two callbacks both append to clicks, runs the main looper
 * and returns the latest dialog. tearDown puts back a plain AdProxy and stops the server.
 */
package com.torbedor.iReader.read.ui.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.dj.sevenRead.R;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.module.proxy.ProxyFactory;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import control.TtsFreeDurationManager;

@RunWith(RobolectricTestRunner.class)
public class TtsTimeDialogManagerTest {

    private final MockWebServer server = new MockWebServer();
    private final TtsTimeDialogManager manager = new TtsTimeDialogManager();
    /**
     * Both the button-reply bundles and the click codes land in this one list, in the order they
     * arrive.
     */
    private final List<Object> clicks = new ArrayList<>();
    private FragmentActivity activity;
    /** What the ad module answers. */
    private boolean hasVideo;
    /**
     * Handed to the callback unchanged when the dialog asks whether to show the ad wall.
     */
    private final Bundle wallReply = new Bundle();
    /**
     * Returned for the tactic request; tests put the free-listen duration here.
     */
    private final Bundle freeParams = new Bundle();
    /**
     * Returned for the video-params request; tests put the chapter count and watch interval here.
     */
    private final Bundle videoParams = new Bundle();

    @Before
    public void setUp() throws Exception {
        server.start();
        System.setProperty("ireader.server", "http://127.0.0.1:" + server.getPort());
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        APP.setCurrActivity(activity);
        ProxyFactory.register(AdProxy.class, new AdProxy() {
            @Override
            public Bundle transact(Bundle bundle, Callback callback) {
                String command = bundle.getString("transact_command");
                String what = bundle.getString("param_video");
                if ("param_has_video".equals(what)) {
                    Bundle reply = new Bundle();
                    reply.putBoolean("param_has_video", hasVideo);
                    return reply;
                } else if ("param_get_params".equals(what)) {
                    return videoParams;
                } else if ("param_get_tactic".equals(what)) {
                    return freeParams;
                } else if ("command_judge_show_ad_wall".equals(command)) {
                    callback.onReply(wallReply);
                    return null;
                } else if ("command_start_ad_wall".equals(command)) {
                    Bundle reply = new Bundle();
                    reply.putBoolean("listen_ad_wall_gain_ad_wall_reward_command", true);
                    callback.onReply(reply);
                    return null;
                }
                // Requests the stub does not handle fall back to the default proxy behaviour.
                return super.transact(bundle, callback);
            }
        });
    }

    @After
    public void tearDown() throws Exception {
        ProxyFactory.register(AdProxy.class, new AdProxy());
        server.shutdown();
    }

    /**
     * The click lambda stores the reply bundle; the listener stores the click code.
     */
    private Dialog show(int type) {
        manager.showDialogWithCallback("VIDEOTINGFREE", "VIDEOTINGFREE", activity, "12", (bundle, objects) -> clicks.add(bundle),
                type, false, clicks::add);
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    private static TextView text(Dialog dialog, int id) {
        return dialog.findViewById(id);
    }

    @Test
    public void timeUpDialogWithoutAdsOffersOnlyVip() {
        // A plain AdProxy offers neither video nor ad wall, so only the VIP button stays visible.
        ProxyFactory.register(AdProxy.class, new AdProxy());
        Dialog dialog = show(TtsTimeDialogManager.DIALOG_TYPE_AD_WALL);
        assertTrue(dialog.isShowing());
        assertEquals("今日免费时长已用完", text(dialog, R.id.Id_dialog_title_tv).getText().toString());
        assertEquals("开会员无限畅听", text(dialog, R.id.Id_dialog_content_tv).getText().toString());
        assertEquals("立即解锁", text(dialog, R.id.Id_dialog_btn_buy_vip).getText().toString());
        assertEquals(View.GONE, text(dialog, R.id.Id_dialog_btn_watch_ad).getVisibility());
        assertEquals(View.GONE, text(dialog, R.id.Id_dialog_btn_watch_ad_wall).getVisibility());

        dialog.findViewById(R.id.Id_dialog_close_iv).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(TtsTimeDialogManager.DialogClickListener.BUTTON_CLOSE, clicks.get(0));
    }

    @Test
    public void eachTypeShowsItsOwnView() throws Exception {
        // Two replies for the VIP dialog's requests, handed out in order: one carrying the tip
        // text 首月6元, one failing.
        server.enqueue(new MockResponse().setBody("{\"code\":0,\"body\":{\"text\":\"首月6元\"}}"));
        server.enqueue(new MockResponse().setResponseCode(404));
        Dialog vip = show(TtsTimeDialogManager.DIALOG_TYPE_VIP);
        assertEquals(activity.getString(R.string.dialog_title_vip_over), text(vip, R.id.Id_dialog_title_tv).getText().toString());
        assertEquals("开会员无限听", text(vip, R.id.Id_dialog_content_tv).getText().toString());
        assertEquals(View.GONE, text(vip, R.id.Id_dialog_btn_right).getVisibility());
        TextView tip = text(vip, R.id.Id_dialog_btn_left_tip);
        // The tip arrives from a server thread, so this polls up to 100 times, 50 ms apart, idling
        // the main looper in between.
        for (int i = 0; i < 100 && tip.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("首月6元", tip.getText().toString());

        Dialog download = show(TtsTimeDialogManager.DIALOG_TYPE_DOWNLOAD);
        // Showing a new type dismisses the dialog that is open.
        assertFalse(vip.isShowing());
        assertEquals("下载说明", text(download, R.id.Id_dialog_title_tv).getText().toString());
        assertEquals("开会员下载全本", text(download, R.id.Id_dialog_content_tv).getText().toString());

        int shown = ShadowDialog.getShownDialogs().size();
        show(TtsTimeDialogManager.DIALOG_TYPE_SIMPLE);
        // The simple type shows no new dialog, so the shown count does not change.
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void downloadVideoButtonCountsDownTheWatchInterval() {
        hasVideo = true;
        videoParams.putInt("param_get_down_chap_num", 3);
        // With a 2-minute interval and the last watch 44.5 s ago, 120 − 44.5 = 75.5 s remain,
        // shown as 75 seconds with the button not clickable.
        videoParams.putInt("param_get_watch_interval", 2);
        APP.mWatchVIDEODownLoadTime = System.currentTimeMillis() - 44500;
        Dialog dialog = show(TtsTimeDialogManager.DIALOG_TYPE_DOWNLOAD);
        assertEquals(String.format(activity.getString(R.string.dialog_content_cache), 7),
                text(dialog, R.id.Id_dialog_content_tv).getText().toString());
        TextView watch = text(dialog, R.id.Id_dialog_btn_right);
        assertEquals("75秒后可观看", watch.getText().toString());
        assertFalse(watch.isClickable());

        // Seventy-five one-second steps run the countdown out, after which the button reads 看视频
        // and is clickable.
        for (int i = 0; i < 75; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertEquals("看视频", watch.getText().toString());
        assertTrue(watch.isClickable());
    }

    @Test
    public void downloadDialogOverVipDialogStillCountsDown() {
        // Both requests of the VIP dialog fail, so nothing arrives that would change the dialogs
        // afterwards.
        server.enqueue(new MockResponse().setResponseCode(404));
        server.enqueue(new MockResponse().setResponseCode(404));
        Dialog vip = show(TtsTimeDialogManager.DIALOG_TYPE_VIP);
        hasVideo = true;
        videoParams.putInt("param_get_watch_interval", 2);
        APP.mWatchVIDEODownLoadTime = System.currentTimeMillis() - 44500;
        // Same numbers as the test above: 120 − 44.5 leaves 75 s on a download dialog shown over
        // the VIP one.
        TextView watch = text(show(TtsTimeDialogManager.DIALOG_TYPE_DOWNLOAD), R.id.Id_dialog_btn_right);
        assertFalse(vip.isShowing());
        assertEquals("75秒后可观看", watch.getText().toString());

        for (int i = 0; i < 75; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertEquals("看视频", watch.getText().toString());
        assertTrue(watch.isClickable());
    }

    @Test
    public void adWallRewardClearsTheListenCache() {
        // The ad-wall check reports the wall as shown with a reward of 8, which the content line
        // shows as 免费解锁8分钟.
        wallReply.putBoolean("COMMAND_AD_WALL_IS_SHOW", true);
        wallReply.putInt("param_ad_wall_reward_count", 8);
        Dialog dialog = show(TtsTimeDialogManager.DIALOG_TYPE_AD_WALL);
        assertEquals("免费解锁8分钟", text(dialog, R.id.Id_dialog_content_tv).getText().toString());
        assertEquals(View.GONE, text(dialog, R.id.Id_dialog_btn_watch_ad).getVisibility());
        // Set before the click, so the assertion below shows that the ad-wall reward cleared it.
        TtsFreeDurationManager.getInstance().setListenFlag(true);

        text(dialog, R.id.Id_dialog_btn_watch_ad_wall).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(TtsFreeDurationManager.getInstance().isListenTimeValid());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void videoWithoutAnAdRecordsNoWatchTime() {
        hasVideo = true;
        // The free duration of 5 comes from the tactic bundle and appears as 免费解锁5分钟.
        freeParams.putInt("param_tts_video_single_convert_duration", 5);
        Dialog dialog = show(TtsTimeDialogManager.DIALOG_TYPE_AD_WALL);
        assertEquals("免费解锁5分钟", text(dialog, R.id.Id_dialog_content_tv).getText().toString());

        // No ad actually plays, so the reply carries ad_error and no watch time is stored under
        // the preference key.
        text(dialog, R.id.Id_dialog_btn_watch_ad).performClick();
        Bundle reply = (Bundle) clicks.get(0);
        assertTrue(reply.containsKey("ad_error"));
        assertEquals(0L, SPHelperTemp.getInstance().getLong("key_latest_watch_video_get_tts_duration_time", 0L));
    }
}
