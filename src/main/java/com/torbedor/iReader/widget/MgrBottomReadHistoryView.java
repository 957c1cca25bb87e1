/*
 * Builds a horizontal bar of two buttons, select-all then delete, each half the width. The host
 * sets the listeners and pushes state. setSelectedCount relabels the delete button and enables it
 * only when the count is above zero. setAllSelected flips the select-all label and keeps the flag
 * that isAllSelected returns.
 */
package com.torbedor.iReader.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dj.sevenRead.R;

/** The read history's manager-mode bottom bar: select all and delete. */
public class MgrBottomReadHistoryView extends LinearLayout {
    private final TextView mSelectAll;
    private final TextView mDelete;
    private boolean mAllSelected;

    public MgrBottomReadHistoryView(Context context) {
        super(context);
        // The order of these calls sets the order of the buttons in the row.
        mSelectAll = button(context, R.id.mgr_bottom_select_all);
        mDelete = button(context, R.id.mgr_bottom_delete);
        // The bar starts with nothing selected, so delete is disabled and grey.
        setAllSelected(false);
        setSelectedCount(0);
    }

    private TextView button(Context context, int id) {
        TextView view = new TextView(context);
        view.setId(id);
        view.setGravity(Gravity.CENTER);
        addView(view, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        return view;
    }

    public void setSelectedCount(int count) {
        // A count of 3 gives "删除(3)" in red and enabled. A count of 0, or less, gives "删除",
        // disabled and grey.
        mDelete.setText(count > 0 ? "删除(" + count + ")" : "删除");
        mDelete.setEnabled(count > 0);
        mDelete.setTextColor(count > 0 ? Color.RED : Color.GRAY);
    }

    public void setAllSelected(boolean allSelected) {
        mAllSelected = allSelected;
        // Only the label changes; the host must update the rows and the delete count itself.
        mSelectAll.setText(allSelected ? "取消全选" : "全选");
    }

    public boolean isAllSelected() {
        return mAllSelected;
    }

    public void setSelectAllEnabled(boolean enabled) {
        mSelectAll.setEnabled(enabled);
        mSelectAll.setTextColor(enabled ? Color.BLACK : Color.GRAY);
    }

    public void setOnDeleteClickListener(OnClickListener listener) {
        mDelete.setOnClickListener(listener);
    }

    public void setOnSelectAllClickListener(OnClickListener listener) {
        mSelectAll.setOnClickListener(listener);
    }
}
