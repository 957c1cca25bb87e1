/*
 * Binds one comment card to a ReadPageDetailCommentView hosted by a Robolectric DefaultActivity.
 * It checks the shown name, the rendered content, the star row and where each tap leads.
 */
package com.torbedor.iReader.read.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.widget.LinearLayout;
import android.widget.TextView;

import com.dj.sevenRead.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.read.ui.bean.CardCircleBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReadPageDetailCommentViewTest {

    @Test
    public void hotCommentShowsTheCardAndOpensItsPages() {
        DefaultActivity activity = Robolectric.buildActivity(DefaultActivity.class).setup().get();
        APP.setCurrActivity(activity);
        ReadPageDetailCommentView view = new ReadPageDetailCommentView(activity);
        CardCircleBean card = new CardCircleBean();
        card.nick = "读者甲";
        card.content = "<b>好看</b>";
        card.vote = 3.5f;
        card.url = "https://example.org/comment/1";
        view.bindData(card);

        assertEquals("读者甲", ((TextView) view.findViewById(R.id.id_user_name)).getText().toString());
        // The content is given as "<b>好看</b>" but the view is expected to show only "好看", so the
        // markup is rendered rather than printed.
        assertEquals("好看", ((TextView) view.findViewById(R.id.comment_content_tv)).getText().toString());
        LinearLayout stars = view.findViewById(R.id.id_rating);
        // The row always holds five star children for a 3.5 vote. The raw vote is kept as the
        // row's tag and compared exactly, with a delta of 0.
        assertEquals(5, stars.getChildCount());
        assertEquals(3.5f, (Float) stars.getTag(), 0f);

        view.findViewById(R.id.id_click_area).performClick();
        // getNextStartedActivity removes the intent it returns, so the next check sees only what
        // the second tap started.
        assertEquals(card.url, shadowOf(activity).getNextStartedActivity().getDataString());
        view.findViewById(R.id.tv_more_layout).performClick();
        // Null means tapping the "more" layout started no activity at all.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
