/*
 * Checks that the refresh header's animation loads, that the view is 110 dp tall, and that
 * immersive mode adds the status bar height to the top padding only once.
 */
package com.torbedor.iReader.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.tools.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class RefreshHeaderViewTest {

    @Test
    public void lottieLoadsAndImmersivePaddingDoesNotPileUp() throws Exception {
        BKSFRefreshHeaderView v = new BKSFRefreshHeaderView(APP.getAppContext());
        // The composition arrives later through the main looper, so the loop polls up to 50 times,
        // 20 ms apart, idling the looper each time.
        for (int i = 0; i < 50 && v.getAnimationView().getComposition() == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertNotNull(v.getAnimationView().getComposition());
        // The header's height is set to 110 dp in pixels.
        assertEquals(Util.dipToPixel2(110), v.getLayoutParams().height);
        v.setPadding(0, 7, 0, 0);
        v.setImmersive(true);
        // The second call must not add the status bar again: the padding is 7 plus one status bar
        // height, not two.
        v.setImmersive(true);
        assertEquals(7 + Util.getStatusBarHeight(), v.getPaddingTop());
        v.setImmersive(false);
        // Turning immersive off restores the 7 px set before.
        assertEquals(7, v.getPaddingTop());
    }
}
