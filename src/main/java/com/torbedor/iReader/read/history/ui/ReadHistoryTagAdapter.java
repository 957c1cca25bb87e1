/*
 * Shows a row of tag chips and highlights the one equal to the selected string. Tapping a chip
 * only reports its tag; the highlight moves when the owner calls setSelectedTag, which rebinds
 * every chip.
 */
package com.torbedor.iReader.read.history.ui;

import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torbedor.iReader.tools.Util;

import java.util.ArrayList;
import java.util.List;

/** The row of category tags above the history; one is selected. */
public class ReadHistoryTagAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public interface OnTagClickListener {
        void onTagClick(String data);
    }

    private final List<String> mTags = new ArrayList<>();
    private String mSelected = "";
    private OnTagClickListener mListener;

    public void setData(List<String> tags, String selected) {
        mTags.clear();
        mTags.addAll(tags);
        // setData always ends in a full notify through setSelectedTag.
        setSelectedTag(selected);
    }

    public void setSelectedTag(String tag) {
        mSelected = tag;
        // A full notify rebinds both the old and the new chip; a null tag highlights none.
        notifyDataSetChanged();
    }

    public String getSelectedTag() {
        return mSelected;
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        mListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView view = new TextView(parent.getContext());
        view.setGravity(Gravity.CENTER);
        view.setPadding(Util.dipToPixel2(12), Util.dipToPixel2(4), Util.dipToPixel2(12), Util.dipToPixel2(4));
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        String tag = mTags.get(position);
        TextView view = (TextView) holder.itemView;
        // equals on the tag copes with a null selection, which just matches nothing.
        boolean selected = tag.equals(mSelected);
        view.setText(tag);
        view.setTextColor(selected ? Color.BLACK : Color.GRAY);
        // The chip has a 14dp corner radius, yellow when selected and light gray otherwise.
        view.setBackground(Util.getShapeRoundBg(0, 0, Util.dipToPixel2(14), selected ? 0xFFFFD76E : 0xFFF2F2F2));
        view.setOnClickListener(v -> {
            if (mListener != null) {
                // The click does not change mSelected, so the listener must call setSelectedTag
                // for the highlight to move.
                mListener.onTagClick(tag);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mTags.size();
    }
}
