/*
 * Tests ReadHistoryFragment inside ReadHistoryActivity against real rows in ReadHistoryDBAdapter.
 * It covers the type tabs, manager mode with selection and a confirmed delete, and the reload when
 * the database changes. It also covers search, the empty states, the back-press order and the jump
 * to the short-drama tab. open launches the activity with a previous_page extra, finds the
 * fragment in the content frame and settles. settle alternates main-looper time with real sleeps,
 * so loads on worker threads can post their results. tearDown restores the AB group and closes the
 * database.
 */
package com.torbedor.iReader.read.history.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.android.dy.sdk.DouYinSDK;
import com.dj.sevenRead.R;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.toolbar.ZYToolbar;
import com.torbedor.iReader.tools.ABTestUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import history.db.ReadHistoryDBAdapter;
import history.db.ReadHistoryStoreTest;

@RunWith(RobolectricTestRunner.class)
public class ReadHistoryFragmentTest {
    private ActivityBase activity;
    private ReadHistoryFragment fragment;

    @After
    public void tearDown() {
        // Restores group bt0, since the second test switches to bt1.
        ABTestUtil.putGroup(ABTestUtil.activeKeyD, "bt0");
        ReadHistoryDBAdapter.getInstance().close();
    }

    private void open(String previousPage) {
        Intent page = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), ReadHistoryActivity.class);
        activity = Robolectric.buildActivity(ReadHistoryActivity.class, page.putExtra("previous_page", previousPage)).setup().get();
        // The activity places the fragment in android.R.id.content.
        fragment = (ReadHistoryFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        settle();
    }

    private static void settle() {
        // Twenty rounds, each advancing the looper 100 ms (2 s in all) and sleeping 10 ms of real
        // time so worker threads can finish and post.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException ignored) {
            }
        }
    }

    private RecyclerView list() {
        return (RecyclerView) fragment.getView().findViewById(R.id.rv_list);
    }

    private void click(int recyclerId, int position) {
        RecyclerView rv = (RecyclerView) fragment.getView().findViewById(recyclerId);
        rv.findViewHolderForAdapterPosition(position).itemView.performClick();
        settle();
    }

    /**
     * Unlike ShelfTestDb.texts, this uses isShown, so a TextView counts only when its ancestors
     * are visible too. It also keeps descending into groups.
     */
    private static List<String> shownTexts(View v) {
        List<String> out = new ArrayList<>();
        if (v instanceof TextView && v.isShown()) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                out.addAll(shownTexts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return out;
    }

    private static void insert(String id, String name, int type) {
        // Each record is stamped with the current time.
        ReadHistoryDBAdapter.getInstance().insertOrReplace(
                ReadHistoryStoreTest.model(id, name, type, System.currentTimeMillis()));
    }

    @Test
    public void listsTabsDeletesSelectedAfterConfirmAndReloadsOnChange() {
        insert("1", "One", 1);
        insert("2", "Two", 1);
        // Type 28 marks the comic record.
        insert("3", "Comic", 28);
        open("阅读记录_我的");
        // Three records give five adapter items, so the list holds rows beyond the records
        // themselves.
        assertEquals(5, list().getAdapter().getItemCount());

        // Style tab 1 filters the list, leaving 4 items.
        click(R.id.Id_style_rv_list, 1);
        assertEquals(4, list().getAdapter().getItemCount());

        ZYToolbar toolbar = fragment.getView().findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.menu_history_manager, 0);
        settle();
        assertTrue(fragment.isManagerShowing());
        // Records the bookId at position 1 before it is selected, to check later that its row is
        // gone.
        String picked = ((ReadHistoryAdapter) list().getAdapter()).getData().get(1).bookId;
        click(R.id.rv_list, 1);
        assertTrue(shownTexts(fragment.getView()).contains("已选择1本"));
        View delete = fragment.getView().findViewById(R.id.mgr_bottom_delete);
        delete.performClick();
        // Cancelling deletes nothing and keeps manager mode.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        settle();
        assertTrue(fragment.isManagerShowing());
        assertEquals(4, list().getAdapter().getItemCount());
        delete.performClick();
        // Confirming deletes the pick, leaves manager mode, drops the list to 3 and removes the
        // row from the database.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertFalse(fragment.isManagerShowing());
        assertEquals(3, list().getAdapter().getItemCount());
        assertNull(ReadHistoryDBAdapter.getInstance().findByBookId(picked));

        // A row inserted while the page is open appears without any call on the fragment, so the
        // fragment follows database changes.
        insert("4", "Four", 1);
        settle();
        assertEquals(4, list().getAdapter().getItemCount());
    }

    @Test
    public void emptyStatesSearchAndBackOrder() {
        // This test runs under AB group bt1.
        ABTestUtil.putGroup(ABTestUtil.activeKeyD, "bt1");
        insert("5", "Five", 1);
        // Marks the SDK as not ready, so the next assert proves the page started it.
        ReflectionHelpers.setField(DouYinSDK.getInstance(), "ready", false);
        open("阅读记录_我的");
        // the page starts the short-drama SDK ahead, for its 去找剧
        assertTrue(DouYinSDK.getInstance().isSVideoReady());
        EditText search = fragment.getView().findViewById(R.id.search_edit_id);
        fragment.showSearchBar();
        settle();
        search.setText("Fiv");
        // "Fiv" matches Five, giving 2 items.
        assertEquals(2, list().getAdapter().getItemCount());
        search.setText("zzz");
        // When nothing matches, the empty message quotes the query.
        assertTrue(shownTexts(fragment.getView()).contains("没有找到“zzz”相关的记录"));
        search.setText("");
        settle();

        // Tabs 3 and 2 each have their own empty-state text.
        click(R.id.Id_style_rv_list, 3);
        assertTrue(shownTexts(fragment.getView()).contains("暂时没有阅读记录~"));
        click(R.id.Id_style_rv_list, 2);
        assertTrue(shownTexts(fragment.getView()).contains("暂时没有看剧记录~"));

        // With manager mode over an open search, the first back press closes only the manager and
        // the second closes the search; the activity stays open.
        fragment.enterManagerMode("");
        activity.onBackPressed();
        settle();
        assertFalse(fragment.isManagerShowing());
        assertTrue(fragment.isSearchShowing());
        activity.onBackPressed();
        settle();
        assertFalse(fragment.isSearchShowing());
        assertFalse(activity.isFinishing());

        List<Intent> switched = new ArrayList<>();
        LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                switched.add(intent);
            }
        }, new IntentFilter("action_select_switch_tab_with_bundle "));
        View goFind = null;
        for (View v : views(fragment.getView())) {
            // The last view whose text is "去找剧" wins.
            if (v instanceof TextView && "去找剧".contentEquals(((TextView) v).getText())) goFind = v;
        }
        goFind.performClick();
        settle();
        // "去找剧" finishes the activity and sends exactly one tab-switch broadcast.
        assertTrue(activity.isFinishing());
        assertEquals(1, switched.size());
    }

    /**
     * Returns the view and all its descendants in pre-order, the root first.
     */
    private static List<View> views(View v) {
        List<View> out = new ArrayList<>();
        out.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                out.addAll(views(((ViewGroup) v).getChildAt(i)));
            }
        }
        return out;
    }
}
