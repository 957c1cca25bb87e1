/*
 * Shows, for one ad position, the ad source names from ScheduleManager, each with a red switch
 * where on means the source is banned at that position. The position is fixed at construction and
 * keys every manager call: getPosSource in onCreate, isSourceBaned when a row is bound,
 * setSourceBaned when a switch changes, and resetSource on reset. Rows hold only the name strings;
 * ban state lives in the manager and is re-read on each bind.
 */
package com.cy.library.test_tools.dialog.schedule;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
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

import java.util.List;

public class SourceScheduleDialog extends BaseDialog {
    private static final String TAG = "ADTool-ScheduleSourceDialog";


    /**
     * Position key given to create and passed with every ScheduleManager call made by this dialog.
     */
    private final String pos;
    private ListView listView;
    private ScheduleSourceAdapter adapter;

    private SourceScheduleDialog(Context context, String pos) {
        super(context);
        this.pos = pos;
        setContentView(R.layout.dialog_schedule);
    }

    /**
     * Instances come only from here, so each one is registered in BaseDialog.dialogMap.
     */
    public static SourceScheduleDialog create(Context context, String pos) {
        SourceScheduleDialog dialog = new SourceScheduleDialog(context, pos);
        BaseDialog.dialogMap.put(dialog, 1);
        return dialog;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleTV.setText("[" + pos + "]-广告源开关");
        setBtn.setVisibility(View.VISIBLE);
        resetBtn.setVisibility(View.VISIBLE);

        listView = (ListView) findViewById(R.id.lv_schedule);
        // The adapter keeps this list reference for its whole life.
        adapter = new ScheduleSourceAdapter(getContext(), ScheduleManager.getInstance().getPosSource(pos));
        listView.setAdapter(adapter);
    }

    /**
     * Only this position's source settings are reset. Rows re-read isSourceBaned when rebound, so
     * notifyDataSetChanged shows the result. Needs the adapter from onCreate.
     */
    @Override
    protected void reset() {
        ScheduleManager.getInstance().resetSource(pos);
        adapter.notifyDataSetChanged();
    }

    /**
     * Inner rather than static so that the row listeners can use the dialog's pos.
     */
    private class ScheduleSourceAdapter extends BaseAdapter {

        private final List<String> list;
        private final LayoutInflater inflater;

        public ScheduleSourceAdapter(Context context, List<String> list) {
            this.list = list;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A new row is inflated and styled once, with its views cached in a ViewHolder tag for
            // reuse.
            if (null == convertView) {
                convertView = inflater.inflate(R.layout.list_item_with_switch, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.textView = (TextView) convertView.findViewById(R.id.tv_text);
                viewHolder.switchView = (Switch) convertView.findViewById(R.id.switch_ok);
                viewHolder.switchView.setText("是否禁用");
                TestToolsUtil.redSwitch(viewHolder.switchView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            final String source = list.get(position);
            // The source name is shown as plain text, unlike the code id rows, which go through
            // highlightText.
            viewHolder.textView.setText(source);
            // The listener is cleared before setChecked so that binding a recycled row does not
            // fire the previous row's listener and change another source's ban state.
            viewHolder.switchView.setOnCheckedChangeListener(null);
            viewHolder.switchView.setChecked(ScheduleManager.getInstance().isSourceBaned(pos, source));
            viewHolder.switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @SuppressLint("LongLogTag")
                @Override
                @SensorsDataInstrumented
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Writes under pos and the captured source name, so each listener updates the
                    // source its row showed when bound.
                    ScheduleManager.getInstance().setSourceBaned(pos, source, isChecked);
                    String message = "onCheckedChanged pos:" + pos + ", source:" + source + ", isBan:" + isChecked;
                    SensorsDataAutoTrackHelper.trackViewOnClick(buttonView);
                }
            });
            return convertView;
        }

        class ViewHolder {
            TextView textView;
            Switch switchView;
        }

    }
}
