/*
 * Shows a single-choice list of type options and hands the chosen one back to the activity that
 * started it. onCreate reads the page title and either a material-type or a conversion-type JSON
 * string from the intent, parses it into options, and binds the resulting list to the adapter. The
 * material string is checked first, so the conversion string is ignored when both are present.
 * Clicking an option updates selectedOption, and both the back arrow and the system back go
 * through onBackPressed, which puts that option into the result.
 */
package com.kwad.devTools;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.cy.library.test_tools.R;
import com.kwad.devTools.a.OptionListAdapter;
import com.kwad.devTools.b.PosTypeOption;
import com.kwad.devTools.e.StringUtils;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PosIdConfigListActivity extends FragmentActivity {
    private List<PosTypeOption> convTypeOptions;
    private List<PosTypeOption> materialTypeOptions;
    private String pageTitle;
    /**
     * Set only by a click in bindOptions. It stays null when the user leaves without choosing, so
     * the result extra is then null.
     */
    private PosTypeOption selectedOption;

    /**
     * Always returns a list, empty for an empty or unparsable string. Entries that are not JSON
     * objects are skipped.
     */
    private static List<PosTypeOption> parseOptions(String str) {
        ArrayList arrayList = new ArrayList();
        if (StringUtils.isEmpty(str)) {
            return arrayList;
        }
        try {
            JSONArray init = new JSONArray(str);
            if (init.length() > 0) {
                for (int i = 0; i < init.length(); i++) {
                    JSONObject optJSONObject = init.optJSONObject(i);
                    if (optJSONObject != null) {
                        PosTypeOption posTypeOption = new PosTypeOption();
                        posTypeOption.parseJson(optJSONObject);
                        arrayList.add(posTypeOption);
                    }
                }
            }
            return arrayList;
        } catch (JSONException unused) {
            return arrayList;
        }
    }

    /**
     * Gives list to the adapter and installs the click handler. The handler compares by reference,
     * so only an element of list itself can end up marked selected.
     */
    private void bindOptions(final OptionListAdapter optionListAdapter, final List<PosTypeOption> list) {
        optionListAdapter.setData(list);
        optionListAdapter.listener = new OptionListAdapter.OnOptionClickListener() {
            @Override
            public final void onItemSelected(PosTypeOption posTypeOption) {
                // Single selection: only the clicked option stays selected
                Iterator<PosTypeOption> it = list.iterator();
                while (it.hasNext()) {
                    PosTypeOption posTypeOption2 = it.next();
                    posTypeOption2.selected = posTypeOption2 == posTypeOption;
                }
                PosIdConfigListActivity.this.selectedOption = posTypeOption;
                optionListAdapter.notifyDataSetChanged();
            }
        };
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("key_type_selected", this.selectedOption);
        // -1 is RESULT_OK. The detail screen reads the extra only for RESULT_OK, and ignores a
        // null option.
        setResult(-1, intent);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.ksad_activity_pos_id_config_list);
        this.pageTitle = getIntent().getStringExtra("key_page_title");
        String stringExtra = getIntent().getStringExtra("key_material_type_str");
        String stringExtra2 = getIntent().getStringExtra("key_conv_type_str");
        if (!TextUtils.isEmpty(stringExtra)) {
            ArrayList<Integer> integerArrayListExtra = getIntent().getIntegerArrayListExtra("key_type_list");
            List<PosTypeOption> parseOptions2 = parseOptions(stringExtra);
            this.materialTypeOptions = new ArrayList();
            // Only options whose type appears in the allowed list are kept, and a null or empty
            // allowed list leaves materialTypeOptions empty rather than unfiltered. For example,
            // allowed [1, 3] over options of type 1, 2 and 3 keeps types 1 and 3.
            if (integerArrayListExtra != null && integerArrayListExtra.size() > 0) {
                for (PosTypeOption posTypeOption : parseOptions2) {
                    if (integerArrayListExtra.contains(Integer.valueOf(posTypeOption.type))) {
                        this.materialTypeOptions.add(posTypeOption);
                    }
                }
            }
        } else if (!TextUtils.isEmpty(stringExtra2)) {
            this.convTypeOptions = parseOptions(stringExtra2);
        }
        ((TextView) findViewById(R.id.ksad_tv_page_title)).setText(this.pageTitle);
        findViewById(R.id.ksad_iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                // Routed through onBackPressed instead of finish, so the selection is still
                // written into the result.
                PosIdConfigListActivity.this.onBackPressed();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.ksad_rv_configs);
        OptionListAdapter optionListAdapter = new OptionListAdapter(this);
        recyclerView.setAdapter(optionListAdapter);
        // At most one list is non-null because of the if/else in the intent parsing. When neither
        // extra is set, no data is given to the adapter.
        List<PosTypeOption> list = this.convTypeOptions;
        if (list != null) {
            bindOptions(optionListAdapter, list);
        }
        List<PosTypeOption> list2 = this.materialTypeOptions;
        if (list2 != null) {
            bindOptions(optionListAdapter, list2);
        }
        optionListAdapter.notifyDataSetChanged();
    }
}
