/*
 * Checks that a thirty-day task ad item built from empty task data gets ad id 1035 and a slot as
 * wide as the display and 62 dp high, converted to pixels with Util.dipToPixel2.
 */
package com.torbedor.iReader.read.ui;

import static org.junit.Assert.assertEquals;

import com.torbedor.iReader.read.task.ThirtyTaskData;
import com.torbedor.iReader.tools.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.chapter.ThirtyTaskAdItem;

@RunWith(RobolectricTestRunner.class)
public class ThirtyTaskAdItemTest {

    @Test
    public void thirtyTaskSlotSpansThePageWidth() {
        ThirtyTaskAdItem item = new ThirtyTaskAdItem(new ThirtyTaskData());
        assertEquals(1035, item.adId);
        assertEquals(com.torbedor.iReader.plugin.PluginRely.getDisplayWidth(), item.adRect.width(), 0f);
        assertEquals(Util.dipToPixel2(62), item.adRect.height(), 0f);
    }
}
