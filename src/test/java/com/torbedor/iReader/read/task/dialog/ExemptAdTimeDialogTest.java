/*
 * Checks the exempt-ad dialogs with `AdProxy` replaced in `ProxyFactory` by stubs that answer
 * `transact` at once, on the calling thread. `tearDown` puts a plain `AdProxy` back so a stub does
 * not leak into later tests. `show` opens an `ExemptAdTimeDialog` and then binds a parameter
 * `Bundle`. `minutes` reads the three digit views back as one string, and `pastQuickClick` moves
 * the clock so that `Util`'s quick-click guard lets the next `performClick` through.
 */
package com.torbedor.iReader.read.task.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.dj.sevenRead.R;
import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.module.proxy.ProxyFactory;
import com.torbedor.iReader.tools.Util;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class ExemptAdTimeDialogTest {

    @After
    public void tearDown() {
        // Registration in `ProxyFactory` outlives the test, so each test's stub is replaced here.
        ProxyFactory.register(AdProxy.class, new AdProxy());
    }

    /** A click counts only 500 ms after the last one (kept across tests). */
    private static void pastQuickClick() {
        // Moves 1 s ahead, records a click, then moves 1 s more. The next click is therefore 1000
        // ms after the last recorded one, past the 500 ms window, whatever an earlier test left
        // behind.
        ShadowSystemClock.advanceBy(java.time.Duration.ofSeconds(1));
        Util.inQuickClick();
        ShadowSystemClock.advanceBy(java.time.Duration.ofSeconds(1));
    }

    private ExemptAdTimeDialog show(int minutes) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ExemptAdTimeDialog dialog = new ExemptAdTimeDialog(activity, "12");
        // The dialog is shown before `bindParams`, the order every test here keeps.
        dialog.show();
        Bundle params = new Bundle();
        params.putInt("params_reward_time_sum", minutes);
        params.putBoolean("params_is_show_vip_entrance", true);
        params.putString("params_vip_button_text", "开会员");
        params.putString("params_first_button_text", "看视频");
        dialog.bindParams(params);
        return dialog;
    }

    /**
     * Joins the hundreds, tens and units views. For example, 42 is shown as "0", "4", "2", giving
     * "042". The `+ ""` makes the `CharSequence` join a `String`.
     */
    private static String minutes(ExemptAdTimeDialog d) {
        return ((TextView) d.findViewById(R.id.Id_minute_high)).getText() + ""
                + ((TextView) d.findViewById(R.id.Id_minute_middle)).getText()
                + ((TextView) d.findViewById(R.id.Id_minute_low)).getText();
    }

    @Test
    public void rewardVideoThatEarnsShowsTheRewardDialogOnDismiss() {
        List<Boolean> rewards = new ArrayList<>();
        // The stub sends the earned result first and the dismiss second, so the dialog already
        // knows the video earned when the video closes.
        ProxyFactory.register(AdProxy.class, new AdProxy() {
            @Override
            public Bundle transact(Bundle bundle, Callback callback) {
                if ("show_video".equals(bundle.getString("transact_command"))) {
                    Bundle result = new Bundle();
                    result.putBoolean("reward_video_result", true);
                    callback.onReply(result);
                    Bundle dismiss = new Bundle();
                    dismiss.putBoolean("param_video_callback_dismiss", true);
                    callback.onReply(dismiss);
                }
                return null;
            }
        });
        ExemptAdTimeDialog dialog = show(42);
        dialog.setRewardListener(rewards::add);
        // 42 minutes, padded to three digits.
        assertEquals("042", minutes(dialog));
        pastQuickClick();
        // Tapping the video button plays the stubbed video; its two replies close this dialog and
        // deliver exactly one reward value.
        dialog.findViewById(R.id.Id_reward_tv).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(1, rewards.size());
        assertTrue(rewards.get(0));
    }

    @Test
    public void minutesShowAsThreeDigitsCappedAt999AndEmptyTextsHideButtons() {
        // 7 is padded to "007", and 1000 is held at the three-digit maximum, "999".
        assertEquals("007", minutes(show(7)));
        assertEquals("999", minutes(show(1000)));
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ExemptAdTimeDialog dialog = new ExemptAdTimeDialog(activity, "12");
        dialog.show();
        // An empty `Bundle` carries no button texts, so both buttons are hidden.
        dialog.bindParams(new Bundle());
        assertEquals(View.GONE, dialog.findViewById(R.id.Id_vip_tv).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.Id_reward_tv).getVisibility());
    }

    @Test
    public void continueDialogReplaysOnlyWhileRewardsRemainAndRefreshesAfterTheVideo() {
        // The state the stub reports when the dialog asks for the tactic after a video: 25 minutes
        // and no rewards left.
        Bundle tactic = new Bundle();
        tactic.putInt("params_reward_time_sum", 25);
        tactic.putInt("params_exempt_ad_time_remain_reward_count", 0);
        ProxyFactory.register(AdProxy.class, new AdProxy() {
            @Override
            public Bundle transact(Bundle bundle, Callback callback) {
                // This video replies only with a dismiss and no reward result; every other command
                // gets `tactic` or null.
                if ("show_video".equals(bundle.getString("transact_command"))) {
                    Bundle dismiss = new Bundle();
                    dismiss.putBoolean("param_video_callback_dismiss", true);
                    callback.onReply(dismiss);
                    return null;
                }
                return "param_get_tactic".equals(bundle.getString("param_video")) ? tactic : null;
            }
        });
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ContinueExemptAdDialog dialog = new ContinueExemptAdDialog(activity);
        dialog.show();
        Bundle first = new Bundle();
        first.putInt("params_reward_time_sum", 10);
        first.putInt("params_exempt_ad_time_remain_reward_count", 1);
        // The starting state allows one more reward at 10 minutes.
        dialog.bindData(first, "12");
        pastQuickClick();
        // The first watch is allowed, and after the video the dialog stays open showing the
        // tactic's 25 minutes.
        dialog.getTimeView().btnWatch.performClick();
        assertTrue(dialog.isShowing());
        String shown = ((TextView) dialog.getTimeView().getChildAt(0)).getText().toString();
        assertTrue(shown, shown.contains("25"));
        pastQuickClick();
        // With no rewards left in the refreshed state, the second tap closes the dialog instead of
        // playing a video.
        dialog.getTimeView().btnWatch.performClick();
        assertFalse(dialog.isShowing());
    }
}
