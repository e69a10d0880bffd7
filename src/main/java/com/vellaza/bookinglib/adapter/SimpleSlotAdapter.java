/*
 * Lists slot start times as plain text and colours the text of one selected row. The selection is
 * tracked by position. setSelectedPosition remembers the old position and asks RecyclerView to
 * rebind just the old and new rows. bindSlot then picks each row's text colour by comparing its
 * position with the stored one.
 */
package com.vellaza.bookinglib.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.vellaza.baselib.model.booking_model.Slot;
import com.vellaza.baselib.util.AnalyticsUtils;
import com.vellaza.bookinglib.R;

import java.util.List;

public final class SimpleSlotAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<? extends Slot> slots;
    /**
     * Starts at 0, so the first row is drawn as selected until setSelectedPosition is called.
     */
    private int selectedPosition;
    /**
     * Set to -1 here, but overwritten with the prior selection on the first setSelectedPosition
     * call.
     */
    private int previousPosition;
    private RecyclerView recyclerView;

    public SimpleSlotAdapter(Context context, List<? extends Slot> slots, RecyclerView recyclerView) {
        this.context = context;
        this.slots = slots;
        this.recyclerView = recyclerView;
        previousPosition = -1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindSlot((SimpleSlotViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public SimpleSlotViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the adapter's own context rather than the parent's.
        View view = LayoutInflater.from(context).inflate(R.layout.slot_simple_layout, parent, false);
        return new SimpleSlotViewHolder(view);
    }

    public void bindSlot(SimpleSlotViewHolder holder, int position) {
        Slot slot = slots.get(position);
        // Only the selected row gets the primary colour; the previous row and all others use the
        // muted colour.
        if (position == selectedPosition) {
            holder.getTimeText().setTextColor(context.getResources().getColor(R.color.primary_color_one));
        } else if (position == previousPosition) {
            holder.getTimeText().setTextColor(context.getResources().getColor(R.color.text_muted));
        } else {
            holder.getTimeText().setTextColor(context.getResources().getColor(R.color.text_muted));
        }
        holder.getTimeText().setText(AnalyticsUtils.formatTime(slot.getStartTime()));
    }

    @Override
    public int getItemCount() {
        return slots == null ? 0 : slots.size();
    }

    // Refreshes only the previously and newly selected rows
    public final void setSelectedPosition(int position) {
        previousPosition = selectedPosition;
        selectedPosition = position;
        // For example, selecting 3 after 1 sets previousPosition to 1 and rebinds rows 1 and 3
        // only.
        notifyItemChanged(previousPosition);
        notifyItemChanged(position);
    }

    public final class SimpleSlotViewHolder extends RecyclerView.ViewHolder {
        private TextView timeText;

        public SimpleSlotViewHolder(View itemView) {
            super(itemView);
            this.timeText = itemView.findViewById(R.id.tvSlot);
        }

        public final TextView getTimeText() {
            return timeText;
        }
    }

}
