/*
 * Shows a dialog listing the test AppId entries, one row per entry, each with a green switch where
 * on means the entry is enabled. onCreate takes the entry array from AppIdManager once and hands
 * it to a static adapter. The adapter binds each row from that array and writes switch changes
 * back through AppIdManager. reset asks the manager to restore its defaults and then redraws the
 * rows from the same array.
 */
package com.cy.library.test_tools.dialog.appid;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.cy.library.test_tools.R;
import com.cy.library.test_tools.dialog.BaseDialog;
import com.cy.library.test_tools.dialog.util.TestToolsUtil;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;

import java.util.LinkedHashMap;

public class AppIdDialog extends BaseDialog {
    private static final String TAG="ADTool-AppIdDialog";

    private ListView listView;
    private SwitchItemAdapter adapter;

    /**
     * Private, so instances come only from create, which also records them in BaseDialog's shared
     * dialogMap.
     */
    private AppIdDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_spfun);
    }

    public static AppIdDialog create(Context context) {
        AppIdDialog dialog = new AppIdDialog(context);
        // Registers the new dialog in the map shared by all BaseDialog subclasses, with 1 as the
        // value.
        BaseDialog.dialogMap.put(dialog, 1);
        return dialog;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleTV.setText("测试AppId开关");
        setBtn.setVisibility(View.VISIBLE);
        resetBtn.setVisibility(View.VISIBLE);

        listView = (ListView) findViewById(R.id.lv_spfun);
        // The adapter keeps this exact array for its whole life, so later changes reach the list
        // only through the AppId objects inside it.
        adapter = new SwitchItemAdapter(getContext(), AppIdManager.getInstance().all());
        listView.setAdapter(adapter);
    }

    /**
     * Relies on onCreate having built adapter. Rows are redrawn from the same array, so the reset
     * shows only if the manager changes those AppId objects in place rather than handing out new
     * ones.
     */
    @Override
    protected void reset() {
        AppIdManager.getInstance().reset();
        adapter.notifyDataSetChanged();
    }

    /**
     * Static nested class because it needs nothing from the dialog, only the array and an
     * inflater.
     */
    private static class SwitchItemAdapter extends BaseAdapter {

        private final AppId[] items;
        private final LayoutInflater inflater;

        public SwitchItemAdapter(Context context, AppId[] items) {
            this.items = items;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return items.length;
        }

        @Override
        public Object getItem(int position) {
            return items[position];
        }

        /**
         * The row index doubles as the id; BaseAdapter's default of no stable ids is left as is.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            AppId appId;
            ViewHolder viewHolder;
            // A new row is inflated once, its views are looked up once and cached in a ViewHolder
            // tag, so recycled rows skip findViewById and the switch styling.
            if (null == convertView) {
                viewHolder = new ViewHolder();
                convertView = inflater.inflate(R.layout.list_item_with_switch, parent, false);
                viewHolder.textView = (TextView) convertView.findViewById(R.id.tv_text);
                viewHolder.switchView = (Switch) convertView.findViewById(R.id.switch_ok);
                viewHolder.switchView.setText("是否启用");
                TestToolsUtil.greenSwitch(viewHolder.switchView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            appId = items[position];
            // LinkedHashMap keeps insertion order, so the text shows SDK, then AppId, then Appkey.
            // Appkey is added only when testKey is neither null nor empty, so a testKey of ""
            // gives a two-entry map.
            LinkedHashMap<String, String> spans = new LinkedHashMap<>();
            spans.put("SDK", appId.sourceName);
            spans.put("AppId", appId.testId);
            if (!TextUtils.isEmpty(appId.testKey)) {
                spans.put("Appkey", appId.testKey);
            }

            TestToolsUtil.highlightText(viewHolder.textView, spans);

            // The old listener must be cleared before setChecked. A recycled view still carries
            // the listener of the row it showed before, and setChecked would fire it, writing this
            // row's state onto that other AppId.
            viewHolder.switchView.setOnCheckedChangeListener(null);
            viewHolder.switchView.setChecked(appId.isEnable);
            viewHolder.switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                @SensorsDataInstrumented
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // appId is fixed for this getView call, so each listener updates the entry its
                    // row showed when it was bound.
                    AppIdManager.getInstance().setEnable(appId, isChecked);
                    String message = "onCheckedChanged appId:" + appId + ", enable:" + isChecked;
                    SensorsDataAutoTrackHelper.trackViewOnClick(buttonView);
                }
            });
            return convertView;
        }

        static class ViewHolder {
            TextView textView;
            Switch switchView;
        }

    }
}
