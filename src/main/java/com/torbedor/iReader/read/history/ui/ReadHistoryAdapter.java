/*
 * Binds a flat list of history rows whose uiType picks the row kind. Selection is kept as adapter
 * positions in a sorted set, not as models, so setData and setManageMode clear it. Neither of
 * those calls notifies the list, so the caller must refresh it. A tap in manage mode flips the
 * row's selection and rebinds that row, then passes the bound model and its current position to
 * the click listener. Each record bind also sends a browsing-history statistic built from the
 * page, tab, tag and source fields.
 */
package com.torbedor.iReader.read.history.ui;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torbedor.iReader.adThird.AdStatistics;
import com.torbedor.iReader.read.history.model.ReadHistoryModel;
import com.torbedor.iReader.tools.Util;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * The history list: records (uiType 3), day headers (4) and the end row (5). In manage mode a tap
 * selects or deselects a record before the click listener hears of it.
 */
public class ReadHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public interface OnItemClickListener {
        void onItemClick(ReadHistoryModel model, int position);
    }

    public interface OnItemLongClickListener {
        boolean onItemLongClick(ReadHistoryModel model, int position);
    }

    private final String mBarTab;
    private final List<ReadHistoryModel> mData = new ArrayList<>();
    /**
     * A TreeSet keeps positions ascending, so getSelectedItems returns records in list order.
     */
    private final Set<Integer> mSelected = new TreeSet<>();
    private boolean mManageMode;
    private boolean mShowAddShelf;
    private String mFromPage;
    private String mStatisticsPage;
    private String mCurrentTag;
    private OnItemClickListener mClickListener;
    private OnItemLongClickListener mLongClickListener;

    public ReadHistoryAdapter(String barTab) {
        mBarTab = barTab;
    }

    public void setShowAddShelf(boolean show) {
        mShowAddShelf = show;
    }

    public void setFromPage(String fromPage) {
        mFromPage = fromPage;
    }

    public void setStatisticsPage(String page) {
        mStatisticsPage = page;
    }

    public void setCurrentTag(String tag) {
        mCurrentTag = tag;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        mLongClickListener = listener;
    }

    /**
     * Old positions would point at other records after new data, hence the clear.
     */
    public void setData(List<ReadHistoryModel> data) {
        mData.clear();
        mSelected.clear();
        if (data != null) {
            mData.addAll(data);
        }
    }

    public List<ReadHistoryModel> getData() {
        return mData;
    }

    public void setManageMode(boolean manageMode) {
        mManageMode = manageMode;
        mSelected.clear();
    }

    /** Selects exactly these positions; null selects none. */
    public void setSelectedPositions(int... positions) {
        mSelected.clear();
        if (positions != null) {
            for (int p : positions) {
                mSelected.add(p);
            }
        }
    }

    /**
     * Only record rows (uiType 3) are selected, so headers and the end row never count; for
     * example types 4,3,3,4,3 select positions 1, 2 and 4.
     */
    public void selectAll() {
        for (int i = 0; i < mData.size(); i++) {
            if (mData.get(i).uiType == 3) {
                mSelected.add(i);
            }
        }
    }

    public int getSelectableCount() {
        int count = 0;
        for (ReadHistoryModel model : mData) {
            if (model.uiType == 3) {
                count++;
            }
        }
        return count;
    }

    /**
     * Positions at or past the list size are skipped, so stale positions from setSelectedPositions
     * add nothing.
     */
    public Set<ReadHistoryModel> getSelectedItems() {
        Set<ReadHistoryModel> items = new LinkedHashSet<>();
        for (int p : mSelected) {
            if (p < mData.size()) {
                items.add(mData.get(p));
            }
        }
        return items;
    }

    @Override
    public int getItemViewType(int position) {
        // The view type is uiType itself, so onCreateViewHolder builds a record row only for 3 and
        // a plain text row for any other value.
        return mData.get(position).uiType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        if (viewType == 3) {
            LinearLayout row = new LinearLayout(parent.getContext());
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(Util.dipToPixel2(16), Util.dipToPixel2(10), Util.dipToPixel2(16), Util.dipToPixel2(10));
            CheckBox check = new CheckBox(parent.getContext());
            // The check box ignores taps so the row's click listener alone toggles selection.
            check.setClickable(false);
            row.addView(check);
            LinearLayout texts = new LinearLayout(parent.getContext());
            texts.setOrientation(LinearLayout.VERTICAL);
            texts.addView(new TextView(parent.getContext()));
            texts.addView(new TextView(parent.getContext()));
            row.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            // onBindViewHolder finds the children by index: 0 check box, 1 the two text lines, 2
            // the shelf label; any change of order must be matched there.
            row.addView(new TextView(parent.getContext()));
            view = row;
        } else {
            TextView text = new TextView(parent.getContext());
            text.setPadding(Util.dipToPixel2(16), Util.dipToPixel2(8), Util.dipToPixel2(16), Util.dipToPixel2(8));
            // Type 5, the end row, is centered; headers and any other text row start-align.
            text.setGravity(viewType == 5 ? Gravity.CENTER : Gravity.START);
            text.setTextColor(Color.GRAY);
            view = text;
        }
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ReadHistoryModel model = mData.get(position);
        // A header row shows its day text from bookName.
        if (model.uiType == 4) {
            ((TextView) holder.itemView).setText(model.bookName);
            return;
        }
        // Any type other than 3 or 4 shows the end text.
        if (model.uiType != 3) {
            ((TextView) holder.itemView).setText("没有更多了");
            return;
        }
        LinearLayout row = (LinearLayout) holder.itemView;
        CheckBox check = (CheckBox) row.getChildAt(0);
        check.setVisibility(mManageMode ? View.VISIBLE : View.GONE);
        check.setChecked(mSelected.contains(position));
        LinearLayout texts = (LinearLayout) row.getChildAt(1);
        ((TextView) texts.getChildAt(0)).setText(model.bookName);
        ((TextView) texts.getChildAt(1)).setText(model.getHistoryDesc());
        TextView shelf = (TextView) row.getChildAt(2);
        // The shelf label hides in manage mode, where the check box is shown instead.
        shelf.setVisibility(mShowAddShelf && !mManageMode ? View.VISIBLE : View.GONE);
        shelf.setText(model.isExistInBookshelf() ? "已在书架" : "未在书架");
        row.setOnClickListener(v -> {
            // The position is read at tap time, since rows may have moved since this bind.
            int pos = holder.getAdapterPosition();
            // remove returns false when the position was not selected, and the position is then
            // added, so one tap flips it.
            if (mManageMode && !mSelected.remove(pos)) {
                mSelected.add(pos);
            }
            if (mManageMode) {
                notifyItemChanged(pos);
            }
            if (mClickListener != null) {
                mClickListener.onItemClick(model, pos);
            }
        });
        // Without a listener this returns false, so the long press is not consumed.
        row.setOnLongClickListener(v -> mLongClickListener != null && mLongClickListener.onItemLongClick(model, holder.getAdapterPosition()));
        // Runs on every bind of a record row, including rebinds from scrolling and
        // notifyItemChanged.
        AdStatistics.trackBrowsingHistory(mStatisticsPage, mBarTab, mCurrentTag, mFromPage, model.bookName, model.bookId);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }
}
