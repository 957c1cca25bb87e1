/*
 * Top level of the schedule toggles. It lists every ad position from ScheduleManager, each row
 * with a red switch that bans the whole position and two buttons that open SourceScheduleDialog or
 * CodeIdScheduleDialog for that position. create calls prepareSchedule before the dialog exists,
 * so that call comes before the getPosSchedules read in onCreate. Ban state is read from the
 * manager when a row is bound and written back on toggle; reset calls resetAll and redraws the
 * list.
 */
package com.cy.library.test_tools.dialog.schedule;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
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

public class PosScheduleDialog extends BaseDialog {
    private static final String TAG = "ADTool-ScheduleDialog";

    private ListView listView;
    private SchedulePosAdapter adapter;

    private PosScheduleDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_schedule);
    }

    /**
     * Order matters here: prepareSchedule runs before construction, and onCreate, which Android
     * calls later when the dialog is first shown, reads getPosSchedules.
     */
    public static PosScheduleDialog create(Context context) {
        ScheduleManager.getInstance().prepareSchedule();
        PosScheduleDialog dialog = new PosScheduleDialog(context);
        BaseDialog.dialogMap.put(dialog, 1);
        return dialog;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleTV.setText("投放排期开关-广告位");
        setBtn.setVisibility(View.VISIBLE);
        resetBtn.setVisibility(View.VISIBLE);

        listView = (ListView) findViewById(R.id.lv_schedule);
        // The adapter keeps this list reference; rows show whatever it holds when they are bound.
        adapter = new SchedulePosAdapter(getContext(), ScheduleManager.getInstance().getPosSchedules());
        listView.setAdapter(adapter);
    }

    /**
     * Rows re-read isPosBaned on rebind, so this redraw shows the new states. Child dialogs that
     * are already open are not redrawn by this call. Needs the adapter from onCreate.
     */
    @Override
    protected void reset() {
        ScheduleManager.getInstance().resetAll();
        adapter.notifyDataSetChanged();
    }

    /**
     * Inner class so the button listeners can reach the dialog's getContext() when opening child
     * dialogs.
     */
    private class SchedulePosAdapter extends BaseAdapter {

        private final List<PosSchedule> scheduleList;
        private final LayoutInflater inflater;

        public SchedulePosAdapter(Context context, List<PosSchedule> scheduleList) {
            this.scheduleList = scheduleList;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return scheduleList.size();
        }

        @Override
        public Object getItem(int position) {
            return scheduleList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A new row is inflated once; its text, switch and both buttons are cached in a
            // ViewHolder tag and the switch is styled only here.
            if (null == convertView) {
                convertView = inflater.inflate(R.layout.list_item_schedule_pos, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.tv_schedule_pos = (TextView) convertView.findViewById(R.id.tv_schedule_pos);
                viewHolder.switch_schedule_pos = (Switch) convertView.findViewById(R.id.switch_schedule_pos);
                viewHolder.btn_schedule_source = (Button) convertView.findViewById(R.id.btn_schedule_source);
                viewHolder.btn_schedule_codeId = (Button) convertView.findViewById(R.id.btn_schedule_codeId);
                viewHolder.switch_schedule_pos.setText("是否禁用");
                TestToolsUtil.redSwitch(viewHolder.switch_schedule_pos);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // The final local ties every listener set below to this row's position.
            final PosSchedule posSchedule = scheduleList.get(position);
            viewHolder.tv_schedule_pos.setText(posSchedule.pos);
            // The listener is cleared before setChecked so that binding a recycled row does not
            // fire the listener of the row it showed before, which would ban or unban that other
            // position.
            viewHolder.switch_schedule_pos.setOnCheckedChangeListener(null);
            viewHolder.switch_schedule_pos.setChecked(ScheduleManager.getInstance().isPosBaned(posSchedule.pos));
            viewHolder.switch_schedule_pos.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                @SensorsDataInstrumented
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    ScheduleManager.getInstance().setPosBaned(posSchedule.pos, isChecked);
                    String message = "onCheckedChanged pos:" + posSchedule.pos + ", enable:" + isChecked;
                    SensorsDataAutoTrackHelper.trackViewOnClick(buttonView);
                }
            });
            // Click listeners are replaced on every bind, so a recycled row's buttons always open
            // dialogs for the position it now shows.
            viewHolder.btn_schedule_source.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    // Each click builds a new child dialog through create, so it is registered in
                    // dialogMap; repeated clicks open further dialogs.
                    SourceScheduleDialog.create(getContext(), posSchedule.pos).show();
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            viewHolder.btn_schedule_codeId.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    // The code id dialog receives the same position string, which it uses for its
                    // title and every manager call.
                    CodeIdScheduleDialog.create(getContext(), posSchedule.pos).show();
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            return convertView;
        }

        class ViewHolder {
            TextView tv_schedule_pos;
            Switch switch_schedule_pos;
            Button btn_schedule_source;
            Button btn_schedule_codeId;
        }

    }
}
