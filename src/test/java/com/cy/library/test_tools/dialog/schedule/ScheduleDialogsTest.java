/*
 * Robolectric tests that drive the schedule and app-id dialogs through their list rows and
 * buttons, then check the effect on the shared singleton managers. setUp clears ScheduleManager
 * and seeds it with two positions: "splash", which has two sources and one code id, and an empty
 * "banner". Every test therefore starts from the same data. Row views come from each ListView's
 * adapter through row(). A dialog opened by a row button is fetched as the most recently shown
 * dialog.
 */
package com.cy.library.test_tools.dialog.schedule;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.cy.library.test_tools.R;
import com.cy.library.test_tools.dialog.BaseDialog;
import com.cy.library.test_tools.dialog.appid.AppId;
import com.cy.library.test_tools.dialog.appid.AppIdDialog;
import com.cy.library.test_tools.dialog.appid.AppIdManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ScheduleDialogsTest {
    private Activity activity;
    /**
     * The manager is a process-wide singleton, so the resetAll call in setUp is what keeps bans
     * from one test leaking into the next.
     */
    private final ScheduleManager manager = ScheduleManager.getInstance();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        manager.resetAll();
        // Sources are added in the order ks, then gdt, and the source dialog lists them in that
        // order: gdt is expected at index 1.
        PosSchedule splash = new PosSchedule("splash");
        splash.sources.add("ks");
        splash.sources.add("gdt");
        splash.codeIds.add(new CodeId("9001"));
        manager.putSchedule(splash);
        manager.putSchedule(new PosSchedule("banner"));
    }

    /**
     * Builds a fresh row from the adapter with a null convertView instead of reading laid-out
     * children. Each call binds the row to the current data, so a switch shows the latest state.
     */
    private static View row(Dialog d, int list, int position) {
        ListView lv = d.findViewById(list);
        return lv.getAdapter().getView(position, null, lv);
    }

    @Test
    public void positionDialogBansAndOpensSourceAndCodeIdDialogs() {
        PosScheduleDialog dialog = PosScheduleDialog.create(activity);
        dialog.show();
        assertTrue(BaseDialog.dialogMap.containsKey(dialog));
        // "banner" is expected as the first row even though "splash" was stored first, so the
        // position list does not follow insertion order.
        View first = row(dialog, R.id.lv_schedule, 0);
        assertEquals("banner", ((TextView) first.findViewById(R.id.tv_schedule_pos)).getText().toString());
        View splashRow = row(dialog, R.id.lv_schedule, 1);
        ((Switch) splashRow.findViewById(R.id.switch_schedule_pos)).setChecked(true);
        // Checking the row's switch bans the position at once through the switch listener; no
        // confirm button is needed.
        assertTrue(manager.isPosBaned("splash"));

        splashRow.findViewById(R.id.btn_schedule_source).performClick();
        // The click shows a new dialog, and getLatestDialog returns it. The next lines read its
        // title, "[splash]-广告源开关", built from the position name.
        Dialog sources = ShadowDialog.getLatestDialog();
        assertEquals("[splash]-广告源开关", ((TextView) sources.findViewById(R.id.tv_title)).getText().toString());
        View gdt = row(sources, R.id.lv_schedule, 1);
        assertEquals("gdt", ((TextView) gdt.findViewById(R.id.tv_text)).getText().toString());
        ((Switch) gdt.findViewById(R.id.switch_ok)).setChecked(true);
        // Only the toggled source is banned; its sibling "ks" under the same position stays
        // allowed.
        assertTrue(manager.isSourceBaned("splash", "gdt"));
        assertFalse(manager.isSourceBaned("splash", "ks"));

        splashRow.findViewById(R.id.btn_schedule_codeId).performClick();
        Dialog codes = ShadowDialog.getLatestDialog();
        View code = row(codes, R.id.lv_schedule, 0);
        // The code-id row prefixes the id with "CodeId: ", so the seeded "9001" reads "CodeId:
        // 9001".
        assertEquals("CodeId: 9001", ((TextView) code.findViewById(R.id.tv_text)).getText().toString());
        ((Switch) code.findViewById(R.id.switch_ok)).setChecked(true);
        assertTrue(manager.isCodeIdBaned("splash", "9001"));

        // The code-id dialog's reset clears only code-id bans. The source ban set earlier
        // survives, as the next assertion checks.
        codes.findViewById(R.id.btn_reset).performClick();
        assertFalse("code-id reset", manager.isCodeIdBaned("splash", "9001"));
        assertTrue("leaves the sources", manager.isSourceBaned("splash", "gdt"));
        // The position dialog's reset is wider: it clears both the position ban and the source
        // bans below it.
        dialog.findViewById(R.id.btn_reset).performClick();
        assertFalse(manager.isPosBaned("splash"));
        assertFalse(manager.isSourceBaned("splash", "gdt"));
        // btn_set closes the dialog. The main looper is idled so the queued dismissal runs before
        // the dialog is checked to be gone from BaseDialog.dialogMap.
        dialog.findViewById(R.id.btn_set).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(BaseDialog.dialogMap.containsKey(dialog));
    }

    @Test
    public void appIdDialogEnablesAndResets() {
        // Two app ids are registered. gdt has an empty key, and its row text has no "Appkey" line,
        // while ks shows all three lines.
        AppId ks = new AppId("ks", "123", "key1");
        AppIdManager.getInstance().register(ks);
        AppIdManager.getInstance().register(new AppId("gdt", "456", ""));
        AppIdDialog dialog = AppIdDialog.create(activity);
        dialog.show();
        View gdt = row(dialog, R.id.lv_spfun, 1);
        assertEquals("SDK: gdt\nAppId: 456", ((TextView) gdt.findViewById(R.id.tv_text)).getText().toString());
        View ksRow = row(dialog, R.id.lv_spfun, 0);
        assertEquals("SDK: ks\nAppId: 123\nAppkey: key1", ((TextView) ksRow.findViewById(R.id.tv_text)).getText().toString());
        ((Switch) ksRow.findViewById(R.id.switch_ok)).setChecked(true);
        // The switch writes straight into the registered AppId object, so the local reference sees
        // isEnable change.
        assertTrue(ks.isEnable);

        // Reset clears isEnable. A row rebuilt afterwards shows its switch unchecked, which proves
        // the adapter reads the same state.
        dialog.findViewById(R.id.btn_reset).performClick();
        assertFalse(ks.isEnable);
        assertFalse(((Switch) row(dialog, R.id.lv_spfun, 0).findViewById(R.id.switch_ok)).isChecked());
    }
}
