/*
 * Tests the debug tools screens against position settings and a material-type list stored before
 * each test. Edits made on the detail page must show up at once in the string PosConfigFetcher
 * returns for that position id. Material types are picked on a list activity limited to the types
 * the position supports, and the pick comes back as the activity result. The fetcher returns an
 * empty string for a position with no edits or with no entry, and when one id has several entries
 * the first one is used.
 */
package com.kwad.devTools;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cy.library.test_tools.R;
import com.kwad.devTools.b.PosTypeOption;
import com.kwad.devTools.e.ConfigStore;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class KsDevToolsTest {
    /**
     * Each test gets a new application and stores, so what setUp writes is seen fresh in every
     * test.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private final PosConfigFetcher fetcher = new PosConfigFetcher();

    @Before
    public void setUp() {
        // Position 5 has a name and supports material types 1 and 3; position 7 has two entries,
        // the first with creative id 9 and the second with material type 2.
        ConfigStore.savePosConfig(app, "[{\"posId\":5,\"posTypeName\":\"开屏\",\"supportedMaterialTypes\":[1,3]},"
                + "{\"posId\":7,\"creativeId\":9,\"creativeIdText\":\"9\"},{\"posId\":7,\"materialType\":2}]");
        // commit writes synchronously, so the type list is stored before any activity reads it.
        app.getSharedPreferences("ksad_dev_tools", 0).edit()
                .putString(ConfigStore.KEY_MATERIAL_TYPE, "[{\"type\":1,\"name\":\"竖版视频\"},{\"type\":2,\"name\":\"横版视频\"},{\"type\":3,\"name\":\"图片\"}]")
                .commit();
    }

    /**
     * The position id goes in as a long extra under key_pos_id, and the activity is run through
     * its full lifecycle.
     */
    private PosIdDetailActivity detail(long posId) {
        return Robolectric.buildActivity(PosIdDetailActivity.class, new Intent(app, PosIdDetailActivity.class).putExtra("key_pos_id", posId)).setup().get();
    }

    @Test
    public void toolsActivityShowsThreeTabsAndWarnsOnVersionMismatch() {
        ToolsActivity tools = Robolectric.buildActivity(ToolsActivity.class).setup().get();
        LinearLayout tabs = tools.findViewById(R.id.ksad_tab_layout);
        assertEquals(3, tabs.getChildCount());
        assertEquals("广告位配置", ((TextView) tabs.getChildAt(2)).getText().toString());
        // The mismatch warning appears as a toast while the activity is set up; no user action is
        // needed.
        assertEquals("测试工具版本与广告sdk版本不匹配，建议改用版本匹配的调试工具", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void detailEditsAreStoredAndServedToTheSdk() {
        PosIdDetailActivity page = detail(5);
        assertEquals("5", ((TextView) page.findViewById(R.id.ksad_tv_pos_id)).getText().toString());
        // Position 5 has stored fields, yet with no edits the fetcher returns an empty string.
        assertEquals("", fetcher.getConfigParamByPosId(5, app));

        ((EditText) page.findViewById(R.id.kasd_tv_creative_id)).setText("123");
        // Setting the text alone is enough; the fetcher output changes with no save step.
        assertEquals("{\"creativeId\":123}", fetcher.getConfigParamByPosId(5, app));

        page.findViewById(R.id.ksad_ll_material_type).performClick();
        // Clicking the row starts the picker for a result, and the intent carries only the
        // supported types 1 and 3.
        Intent picker = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(new ArrayList<>(Arrays.asList(1, 3)), picker.getIntegerArrayListExtra("key_type_list"));
        PosTypeOption picked = new PosTypeOption();
        picked.type = 3;
        picked.name = "图片";
        // Sends back a pick of type 3 as if the picker had finished with RESULT_OK.
        shadowOf(page).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("key_type_selected", picked));
        assertEquals("图片", ((TextView) page.findViewById(R.id.ksad_tv_material_type)).getText().toString());
        // After the pick the output holds convType 0 and materialType 3, and the creative id typed
        // earlier is no longer included.
        assertEquals("{\"convType\":0,\"materialType\":3}", fetcher.getConfigParamByPosId(5, app));

        page.findViewById(R.id.ksad_tv_clear).performClick();
        // Clearing empties the output and leaves the clear button unselected.
        assertEquals("", fetcher.getConfigParamByPosId(5, app));
        assertFalse(page.findViewById(R.id.ksad_tv_clear).isSelected());
    }

    @Test
    public void fetcherRulesAndUnknownPosition() {
        // Both entries for 7 match, and only the creative id from the first one is returned.
        assertEquals("first matching entry wins", "{\"creativeId\":9}", fetcher.getConfigParamByPosId(7, app));
        // An id with no entry returns an empty string rather than null.
        assertEquals("", fetcher.getConfigParamByPosId(8, app));

        // Opening the detail page for an unknown id shows the error toast asserted next.
        detail(8);
        assertEquals("未知异常", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void optionListKeepsSupportedTypesAndReturnsThePick() {
        // The list gets a title, the stored type list and the allowed ids 1 and 3.
        Intent intent = new Intent(app, PosIdConfigListActivity.class)
                .putExtra("key_page_title", "素材类型")
                .putExtra("key_material_type_str", ConfigStore.getMaterialTypeConfig(app))
                .putIntegerArrayListExtra("key_type_list", new ArrayList<>(Arrays.asList(1, 3)));
        PosIdConfigListActivity list = Robolectric.buildActivity(PosIdConfigListActivity.class, intent).setup().get();
        RecyclerView rv = list.findViewById(R.id.ksad_rv_configs);
        // Measure and layout are run by hand so the RecyclerView creates child views; with no
        // layout, getChildAt would return null.
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 2000);
        // Three types are stored, but only 1 and 3 are allowed, so two rows are shown.
        assertEquals(2, rv.getAdapter().getItemCount());
        // Row 1 is type 3, the second allowed entry.
        rv.getChildAt(1).performClick();
        // Pressing back returns the current pick with RESULT_OK instead of cancelling.
        list.onBackPressed();
        PosTypeOption result = (PosTypeOption) shadowOf(list).getResultIntent().getSerializableExtra("key_type_selected");
        assertEquals(3, result.type);
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());

        // A second list with the same intent checks the back icon, which also finishes with the
        // pick, here type 1 from row 0.
        PosIdConfigListActivity again = Robolectric.buildActivity(PosIdConfigListActivity.class, intent).setup().get();
        RecyclerView rv2 = again.findViewById(R.id.ksad_rv_configs);
        rv2.measure(0, 0);
        rv2.layout(0, 0, 1000, 2000);
        rv2.getChildAt(0).performClick();
        again.findViewById(R.id.ksad_iv_back).performClick();
        assertTrue(again.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
        assertEquals(1, ((PosTypeOption) shadowOf(again).getResultIntent().getSerializableExtra("key_type_selected")).type);
    }
}
