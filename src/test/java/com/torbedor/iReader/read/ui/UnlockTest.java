/*
 * Tests chapter unlocking in the text reader: the locked-chapter panel, gold and gift unlocks, the
 * ad-wall reward path, recharge-type selection and video unlock replies. Each test opens book 601
 * against a MockWebServer whose dispatcher answers task, gold and report paths with 404 and hands
 * every other request the next queued reply, so each test enqueues exactly the replies its own
 * steps use, in order, and reads its own requests with nextRequest. BookBrowserPresenter's static
 * readOrderMap is cleared before each test, since tests both fill it and check it.
 */
package com.torbedor.iReader.read.ui;

import static com.torbedor.iReader.read.ui.ReaderTestSupport.*;
import static org.junit.Assert.*;

import android.os.Bundle;

import com.dj.sevenRead.R;
import com.torbedor.iReader.ad.video.VideoUnlockManager;
import com.torbedor.iReader.core.serializedEpub.bean.LockInfo;
import com.torbedor.iReader.core.serializedEpub.bean.ReadOrder;
import com.torbedor.iReader.core.serializedEpub.bean.VipOrderRechargeBean;
import com.torbedor.iReader.ui.presenter.BookBrowserPresenter;

import java.util.ArrayList;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UnlockTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final MockWebServer server = new MockWebServer();
    private BookBrowserFragment fragment;

    @Before
    public void setUp() throws Exception {
        answerTasksApart(server);
        server.start();
        System.setProperty("ireader.server", "http://127.0.0.1:" + server.getPort());
        // The map is static, so orders cached by earlier tests would otherwise still be there.
        BookBrowserPresenter.readOrderMap.clear();
        fragment = openBook(tmp.getRoot(), 601).getFragment();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * Queues an order reply for order o1 at bookPrice 30 with the given extra fields, then asks
     * for the order list of chapter index 0; the request must name chapterIndex=1. It then waits
     * until the fragment shows the unlock view.
     */
    private android.view.View showLockedChapter(String lockInfo) throws Exception {
        server.enqueue(new MockResponse().setBody("{\"code\":0,\"body\":{\"lockInfo\":{\"orderId\":\"o1\",\"bookPrice\":\"30\","
                + lockInfo + "}}}"));
        fragment.mPresenter.requestOrderList("601", 0);
        String path = nextRequest(server, 5000).getPath();
        assertTrue(path, path.startsWith("/api/chapter/order?bookId=601&chapterIndex=1"));
        waitFor(() -> fragment.getUnlockView() != null);
        return fragment.getUnlockView();
    }

    /**
     * amount and goldNum decide the gold button: with amount 10 and goldNum 30 the button reports
     * too little balance, with amount 50 it sends the unlock.
     */
    private android.view.View showLockedChapter(int amount) throws Exception {
        return showLockedChapter("\"amount\":" + amount + ",\"goldNum\":30,\"unLockCountVideo\":2");
    }

    @Test
    public void lockedChapterPanelVideoFindsNoAdAndGoldNeedsBalance() throws Exception {
        android.view.View view = showLockedChapter(10);
        view.findViewById(R.id.Id_open_video_btn).performClick();
        idle(0);
        // With this test setup the video button ends in the no-video toast rather than playing
        // anything.
        assertEquals(fragment.getString(R.string.ad_no_video), ShadowToast.getTextOfLatestToast());
        view.findViewById(R.id.Id_gold_btn).performClick();
        idle(0);
        assertEquals("金币余额不足，福利页可赚取更多金币", ShadowToast.getTextOfLatestToast());
        // Neither failed path closes the panel.
        assertNotNull(fragment.getUnlockView());
    }

    @Test
    public void goldUnlockAsksTheServerAndOpensTheChapter() throws Exception {
        android.view.View view = showLockedChapter(50);
        // The unlock reply is queued before the click, because the dispatcher hands out queued
        // replies in order.
        server.enqueue(new MockResponse().setBody("{\"code\":0}"));
        view.findViewById(R.id.Id_gold_btn).performClick();
        RecordedRequest unlock = nextRequest(server, 5000);
        // Gold unlocks go out with payType 20.
        assertTrue(unlock.getPath(), unlock.getPath().contains("/api/chapter/unlock?bookId=601&chapterIndex=1&orderId=o1&payType=20"));
        waitFor(() -> fragment.getUnlockView() == null);
        // After the unlock, the cached order under key 6011 is gone.
        assertFalse(BookBrowserPresenter.readOrderMap.containsKey("6011"));
    }

    @Test
    public void adWallRewardClearsTheOrderCacheAndReloadsIt() throws Exception {
        showLockedChapter(10);
        UnlockListener listener = new UnlockListener(fragment);
        listener.adWallLoading = true;
        Bundle reward = new Bundle();
        // The reward bundle names, under the command key, the key that holds the count, here 1.
        reward.putString("listen_ad_wall_gain_ad_wall_reward_command_2", "listen_ad_wall_gain_ad_wall_reward_command_reward_count");
        reward.putInt("listen_ad_wall_gain_ad_wall_reward_command_reward_count", 1);
        // Reply for the order reload that the reward triggers; its code 1 needs no further
        // handling here.
        server.enqueue(new MockResponse().setBody("{\"code\":1}"));
        new UnlockOrderCallback(listener, null, null).onReply(reward);
        idle(0);
        assertFalse(listener.adWallLoading);
        // The reward empties the whole order cache before reloading it.
        assertTrue(BookBrowserPresenter.readOrderMap.isEmpty());
        assertTrue(nextRequest(server, 5000).getPath().startsWith("/api/chapter/order?bookId=601"));
    }

    @Test
    public void secondRechargeTypeIsOnlyChosenWhenThereIsOne() {
        ReadOrder order = new ReadOrder();
        order.lockInfo = new LockInfo();
        VipOrderRechargeBean only = new VipOrderRechargeBean();
        only.setSelectedStatus(1);
        order.lockInfo.mRechargeTypeList = new ArrayList<>();
        order.lockInfo.mRechargeTypeList.add(only);
        // With one recharge type cached under 6011, selectRechargeType(false) leaves that single
        // entry selected.
        BookBrowserPresenter.readOrderMap.put("6011", order);
        new UnlockListener(fragment).selectRechargeType(false);
        assertTrue(only.isSelected());
    }

    @Test
    public void giftOrderShowsTheGiftPanelThatUnlocksWithIt() throws Exception {
        // An order with largessNum yields the gift panel, a DirectUnlockOrderView, whose bottom
        // button unlocks with payType 30.
        android.view.View view = showLockedChapter("\"largessNum\":1");
        assertTrue(view instanceof DirectUnlockOrderView);
        server.enqueue(new MockResponse().setBody("{\"code\":0}"));
        view.findViewById(R.id.Id_button_bottom).performClick();
        assertTrue(nextRequest(server, 5000).getPath().contains("orderId=o1&payType=30"));
        waitFor(() -> fragment.getUnlockView() == null);
    }

    @Test
    public void videoUnlockReportsTheServersAnswer() throws Exception {
        // A one-element array lets the anonymous callback store its result even though local
        // variables it captures must be effectively final.
        final String[] result = new String[1];
        VideoUnlockManager.RewardCallback callback = new VideoUnlockManager.RewardCallback() {
            @Override
            public void onSuccess(int rewardNum) {
                result[0] = "ok" + rewardNum;
            }

            @Override
            public void onFail(int code, String msg) {
                result[0] = code + msg;
            }
        };
        server.enqueue(new MockResponse().setBody("{\"code\":0}"));
        VideoUnlockManager.requestUnlock("o1", 3, "阅读页", callback);
        // Code 0 calls onSuccess with the requested count 3, giving "ok3".
        waitFor(() -> "ok3".equals(result[0]));
        assertTrue(nextRequest(server, 5000).getPath().startsWith("/api/video/unlock?"));
        server.enqueue(new MockResponse().setBody("{\"code\":7,\"msg\":\"次数已用完\"}"));
        VideoUnlockManager.requestUnlock("o1", 3, "阅读页", callback);
        // A non-zero code calls onFail; the callback joins the code and msg, so 7 and 次数已用完 become
        // "7次数已用完".
        waitFor(() -> "7次数已用完".equals(result[0]));
    }
}
