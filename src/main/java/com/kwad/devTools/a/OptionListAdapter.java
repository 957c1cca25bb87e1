/*
 * Shows PosTypeOption rows in a RecyclerView, each row a plain TextView built in code. The list
 * comes from outside through setData. The adapter draws the check mark and colour from each
 * option's selected flag but never changes that flag. The click listener must therefore update
 * selections and refresh the adapter itself.
 */
package com.kwad.devTools.a;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.kwad.devTools.b.PosTypeOption;

import java.util.ArrayList;
import java.util.List;

/** Rows of type options; the selected one is marked, a tap reports it to the listener. */
public class OptionListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Public and nullable; clicks that arrive before it is set are dropped.
     */
    public OnOptionClickListener listener;
    private final Context context;
    private List<PosTypeOption> data = new ArrayList<>();

    public interface OnOptionClickListener {
        void onItemSelected(PosTypeOption option);
    }

    public OptionListAdapter(Context context) {
        this.context = context;
    }

    /**
     * Keeps the caller's list itself and sends no notify. Call a notify method afterwards for the
     * rows to change.
     */
    public void setData(List<PosTypeOption> data) {
        this.data = data;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView row = new TextView(context);
        row.setPadding(40, 36, 40, 36);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // RecyclerView.ViewHolder is abstract, which is why an empty anonymous subclass is used
        // here.
        return new RecyclerView.ViewHolder(row) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final PosTypeOption option = data.get(position);
        TextView row = (TextView) holder.itemView;
        // The row text follows the option's current flag; a selected option named X reads "✓ X".
        row.setText(option.selected ? "✓ " + option.name : option.name);
        row.setTextColor(option.selected ? Color.parseColor("#FF5000") : Color.DKGRAY);
        // The handler captures the option from this bind, so a row that is rebound reports its new
        // option.
        row.setOnClickListener(v -> {
            if (listener != null) listener.onItemSelected(option);
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }
}
