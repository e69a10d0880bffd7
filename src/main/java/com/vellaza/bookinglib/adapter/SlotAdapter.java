/*
 * Shows bookable start times for one provider. The rows come from a Slot list or, if that is null,
 * from a ServiceProviderSlot list. A row is highlighted only when its position equals selectedSlot
 * and this adapter's providerIndex equals selectedProvider. A row click stores the position,
 * redraws the list and reports the provider index and position to the registered listener.
 * selectedProvider changes only through setSelectedProvider.
 */
package com.vellaza.bookinglib.adapter;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.vellaza.baselib.model.booking_model.ServiceProviderSlot;
import com.vellaza.baselib.model.booking_model.Slot;
import com.vellaza.baselib.util.AnalyticsUtils;
import com.vellaza.baselib.util.DrawableUtils;
import com.vellaza.bookinglib.R;

import java.util.List;

public final class SlotAdapter extends RecyclerView.Adapter {

    private final Context context;
    private final List<Slot> slots;
    private final List<ServiceProviderSlot> serviceProviderSlots;
    /**
     * Identifies this adapter's provider; fixed at construction and passed back in click
     * callbacks.
     */
    private final int providerIndex;
    private int selectedSlot;
    private int selectedProvider;
    private OnSlotSelectedListener listener;

    public SlotAdapter(Context context, List<? extends Slot> slots, List<? extends ServiceProviderSlot> serviceProviderSlots, int providerIndex) {
        this.context = context;
        this.slots = (List<Slot>) slots;
        this.serviceProviderSlots = (List<ServiceProviderSlot>) serviceProviderSlots;
        this.providerIndex = providerIndex;
        // -1 means nothing is selected; both fields start at -1, so no row is highlighted at
        // first.
        selectedSlot = -1;
        selectedProvider = -1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindSlot((SlotViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public SlotViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.slot_item_layout, parent, false);
        return new SlotViewHolder(view);
    }

    public void bindSlot(SlotViewHolder holder, final int position) {
        // When both lists are given, slots wins and serviceProviderSlots is ignored. getItemCount
        // follows the same order, so counts and bindings agree.
        if (slots != null) {
            Slot slot = slots.get(position);
            holder.getTimeText().setText(AnalyticsUtils.formatTime(slot.getStartTime()));
        } else if (serviceProviderSlots != null) {
            ServiceProviderSlot slot = serviceProviderSlots.get(position);
            holder.getTimeText().setText(AnalyticsUtils.formatTime(slot.getStart_time()));
        }
        // A slot is highlighted only when this adapter's provider is the selected one
        if (selectedSlot == position && providerIndex == selectedProvider) {
            holder.itemView.setBackground(createBackground(true));
        } else {
            holder.itemView.setBackground(createBackground(false));
        }
        // A click only updates selectedSlot. With providerIndex 2 and selectedProvider still -1,
        // the clicked row stays unhighlighted until setSelectedProvider(2) is called and the list
        // is redrawn.
        holder.itemView.setOnClickListener(view -> {
            setSelectedSlot(position);
            // The listener is optional; without one, a click only changes the selection within
            // this adapter.
            if (listener != null)
                listener.onSlotSelected(providerIndex, position);
        });
    }

    @Override
    public int getItemCount() {
        if (slots != null) {
            return slots.size();
        } else if (serviceProviderSlots != null) {
            return serviceProviderSlots.size();
        }
        // With neither list set, the adapter shows no rows.
        return 0;
    }

    /**
     * Selected rows use the primary colour and a darkened shade of it. Unselected rows use white
     * for both states.
     */
    private StateListDrawable createBackground(boolean isSelected) {
        StateListDrawable drawable;
        if (isSelected) {
            drawable = DrawableUtils.createSelectorDrawable(DrawableUtils.darkenColor(this.context.getResources().getColor(R.color.primary_color_one)),
                    this.context.getResources().getColor(R.color.primary_color_one));
        } else {
            drawable = DrawableUtils.createSelectorDrawable(this.context.getResources().getColor(R.color.color_white),
                    this.context.getResources().getColor(R.color.color_white));
        }
        return drawable;
    }

    public final void setSelectedSlot(int selectedSlot) {
        this.selectedSlot = selectedSlot;
        // The whole list is redrawn so the previously highlighted row loses its background.
        notifyDataSetChanged();
    }

    public final void setListener(OnSlotSelectedListener onSlotSelectedListener) {
        this.listener = onSlotSelectedListener;
    }

    /**
     * Does not redraw the rows; the new provider only takes effect on the next bind, such as the
     * one after setSelectedSlot.
     */
    public final void setSelectedProvider(int selectedProvider) {
        this.selectedProvider = selectedProvider;
    }

    public final class SlotViewHolder extends RecyclerView.ViewHolder {
        private TextView timeText;

        public SlotViewHolder(View itemView) {
            super(itemView);
            this.timeText = itemView.findViewById(R.id.tvSlot);
        }

        public final TextView getTimeText() {
            return timeText;
        }
    }

    /**
     * Callback for row clicks; it receives this adapter's providerIndex and the clicked position.
     */
    public interface OnSlotSelectedListener {
        void onSlotSelected(int providerIndex, int slotPosition);
    }

}
