/*
 * Shows, for one ad position string, a list of code ids, each with a red switch where on means
 * banned. The position is fixed at construction and keys every ScheduleManager call. onCreate
 * fetches the position's CodeId list once, each row reads its banned state from the manager when
 * bound, and switch changes are written back under the position and the codeId. reset clears that
 * position's code id settings through the manager and redraws the list.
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

public class CodeIdScheduleDialog extends BaseDialog {
    private static final String TAG = "ADTool-ScheduleSourceDialog";

    /**
     * Position key passed to create; the title, the list lookup, reset and every ban read and
     * write use it.
     */
    private final String pos;
    private ListView listView;
    private ScheduleCodeIdAdapter adapter;

    private CodeIdScheduleDialog(Context context, String pos) {
        super(context);
        this.pos = pos;
        setContentView(R.layout.dialog_schedule);
    }

    /**
     * Instances come only from here, so each one is registered in BaseDialog.dialogMap.
     */
    public static CodeIdScheduleDialog create(Context context, String pos) {
        CodeIdScheduleDialog dialog = new CodeIdScheduleDialog(context, pos);
        BaseDialog.dialogMap.put(dialog, 1);
        return dialog;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleTV.setText("[" + pos + "]-代码位开关");
        setBtn.setVisibility(View.VISIBLE);
        resetBtn.setVisibility(View.VISIBLE);

        listView = (ListView) findViewById(R.id.lv_schedule);
        adapter = new ScheduleCodeIdAdapter(getContext(), ScheduleManager.getInstance().getPosCodeId(pos));
        listView.setAdapter(adapter);
    }

    /**
     * Rows re-read their banned state from ScheduleManager on every bind, so notifyDataSetChanged
     * after resetCodeId is enough to show the new states. Needs the adapter built in onCreate.
     */
    @Override
    protected void reset() {
        ScheduleManager.getInstance().resetCodeId(pos);
        adapter.notifyDataSetChanged();
    }

    /**
     * Inner rather than static so that the row listeners can use the dialog's pos.
     */
    private class ScheduleCodeIdAdapter extends BaseAdapter {

        private final List<CodeId> list;
        private final LayoutInflater inflater;

        public ScheduleCodeIdAdapter(Context context, List<CodeId> list) {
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
            // A new row is inflated and styled once, with its views cached in a ViewHolder tag;
            // recycled rows reuse them.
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

            final CodeId codeId = list.get(position);
            // extra goes straight into highlightText, the same helper AppIdDialog feeds its
            // ordered label map.
            TestToolsUtil.highlightText(viewHolder.textView, codeId.extra);

            // The listener is detached before setChecked so that binding a recycled row does not
            // fire the previous row's listener and ban or unban the wrong code id.
            viewHolder.switchView.setOnCheckedChangeListener(null);
            viewHolder.switchView.setChecked(ScheduleManager.getInstance().isCodeIdBaned(pos, codeId.codeId));
            viewHolder.switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @SuppressLint("LongLogTag")
                @Override
                @SensorsDataInstrumented
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Writes under pos and codeId.codeId. The final local codeId ties each
                    // listener to the row it was bound for.
                    ScheduleManager.getInstance().setCodeIdBaned(pos, codeId.codeId, isChecked);
                    String message = "onCheckedChanged pos:" + pos + ", codeId:" + codeId.codeId + ", isBan:" + isChecked;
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
