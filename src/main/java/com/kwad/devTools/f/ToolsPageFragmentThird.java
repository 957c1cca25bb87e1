/*
 * Lists the stored positions from ConfigStore as tappable rows. Each row opens PosIdDetailActivity
 * with the position id under key_pos_id. The list is rebuilt on every onResume, so changes saved
 * on the detail page show when the user comes back.
 */
package com.kwad.devTools.f;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.kwad.devTools.PosIdDetailActivity;
import com.kwad.devTools.e.ConfigStore;

import org.json.JSONArray;
import org.json.JSONObject;

/** Tab "广告位配置": one row per stored position; a tap opens its detail page. */
public class ToolsPageFragmentThird extends Fragment {
    private LinearLayout list;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        list = new LinearLayout(inflater.getContext());
        list.setOrientation(LinearLayout.VERTICAL);
        return list;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clearing first keeps repeated resumes from stacking duplicate rows.
        list.removeAllViews();
        String config = ConfigStore.getPosConfig(requireContext());
        try {
            // An empty config parses as []. Invalid JSON throws before any row is added, so the
            // page stays blank.
            JSONArray array = new JSONArray(TextUtils.isEmpty(config) ? "[]" : config);
            for (int i = 0; i < array.length(); i++) {
                JSONObject pos = array.optJSONObject(i);
                // Entries that are not objects are skipped.
                if (pos == null) continue;
                final long posId = pos.optLong("posId");
                TextView row = new TextView(requireContext());
                row.setPadding(40, 36, 40, 36);
                row.setText(posId + "  " + pos.optString("posTypeName"));
                // Each row captures its own posId. An entry without posId opens the detail page
                // with 0.
                row.setOnClickListener(v -> startActivity(new Intent(requireContext(), PosIdDetailActivity.class).putExtra("key_pos_id", posId)));
                list.addView(row);
            }
        } catch (Exception ignored) {
        }
    }
}
