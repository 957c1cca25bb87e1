/*
 * Sets the collect type, builds the activity with a launch_intent extra, then taps the female
 * card, the age item at position 2 and confirm. Each tap idles a second of looper time before and
 * after, so the click guard lets it through and its effects run. The test then reads the stored
 * preference, age and done flag, and checks that the bookshelf was started with the launch
 * intent's data and that the activity is finishing.
 */
package com.vellelor.iReader.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dj.sevenRead.R;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.vellelor.iReader.ui.activity.SelectBook.CollectUserInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The new user's pages: preference, then age, stored; finishing opens the main screen. */
@RunWith(RobolectricTestRunner.class)
public class CollectUserInfoTest {

    /** A tap after a second: taps closer than 500 ms count as one. */
    private static void tap(CollectUserInfoActivity a, int id) {
        // A second of looper time before the click puts a gap after the last tap; the second idle
        // runs what the click posted.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        View v = a.findViewById(id);
        v.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
    }

    @Test
    public void preferenceThenAgeAreStoredAndTheMainScreenOpens() throws Exception {
        // the last click time is process-wide and each test's clock starts over
        java.lang.reflect.Field last = com.torbedor.iReader.tools.Util.class.getDeclaredField("sLastClickTime");
        last.setAccessible(true);
        // A last click time of 0 lies well behind the fresh clock, so the first tap is not
        // blocked.
        last.setLong(null, 0L);
        SPHelper.getInstance().setInt("sp_key_collect_type", 2);
        // A VIEW intent with a custom-scheme URI, passed along so its data can be seen on the next
        // screen.
        Intent launch = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("djthreepush://huawei"));
        ActivityController<CollectUserInfoActivity> c = Robolectric.buildActivity(CollectUserInfoActivity.class,
                new Intent().putExtra("launch_intent", launch)).setup();
        CollectUserInfoActivity a = c.get();
        tap(a, R.id.card_female);
        // collect type 2: the age page follows.
        RecyclerView ages = a.findViewById(R.id.rv_ages);
        // Measuring and laying out the list by hand at 1000×1000 creates its view holders; without
        // it findViewHolderForAdapterPosition has nothing to return.
        ages.measure(1000, 1000);
        ages.layout(0, 0, 1000, 1000);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        // The item at adapter position 2 is stored as age "3" below.
        ages.findViewHolderForAdapterPosition(2).itemView.performClick();
        tap(a, R.id.id_confirm);

        SPHelper sp = SPHelper.getInstance();
        // The female card is stored as preference "2".
        assertEquals("2", sp.getString("sp_key_reading_preference", ""));
        assertEquals("3", sp.getString("sp_key_user_age", ""));
        assertTrue(sp.getBoolean("sp_key_collect_user_info", false));
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(ActivityBookShelf.class.getName(), next.getComponent().getClassName());
        // The launch intent's URI is carried into the bookshelf intent.
        assertEquals(launch.getData(), next.getData());
        // The page finishes itself once it has opened the main screen.
        assertTrue(a.isFinishing());
    }
}
