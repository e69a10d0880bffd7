/*
 * Shows a list of durations, each with an optional price, and keeps one of them selected. The
 * constructor picks the initial selection and falls back to the first entry when none is given.
 * bindDuration fills each row and highlights the row whose id matches the selection. It also
 * installs a click handler that replaces the selection and redraws the whole list. Callers read
 * the current choice back through getSelectedDuration.
 */
package com.vellaza.bookinglib.adapter;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.vellaza.baselib.model.booking_model.DurationMap;
import com.vellaza.baselib.util.AnalyticsUtils;
import com.vellaza.baselib.util.DrawableUtils;
import com.vellaza.bookinglib.R;
import com.vellaza.language.widget.ApplicationTextView;

import java.util.List;
import java.util.Objects;

public final class DurationPriceAdapter extends RecyclerView.Adapter {

    /**
     * Used only to look up colour resources when building row backgrounds.
     */
    private Context context;
    private final List<DurationMap> durations;
    /**
     * When false, prices stay hidden on every row whatever their value.
     */
    private final boolean showPrices;
    /**
     * Compared against rows by id, not by reference; bindDuration reads its id on every bind, so
     * it has to be non-null whenever rows are bound.
     */
    private DurationMap selectedDuration;

    public DurationPriceAdapter(Context context, List<? extends DurationMap> durations, DurationMap selectedDuration, boolean showPrices) {
        this.context = context;

        this.durations = (List<DurationMap>) durations;

        this.showPrices = showPrices;
        this.selectedDuration = selectedDuration;
        // Default to the first duration when nothing was preselected
        if (selectedDuration == null) {
            // With a null or empty list the selection stays null, and no row is ever bound to read
            // it.
            if (durations != null && durations.size() > 0)
                this.selectedDuration = this.durations.get(0);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindDuration((DurationPriceViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public final DurationMap getSelectedDuration() {
        return selectedDuration;
    }

    /**
     * Does not refresh any rows itself; the click handler calls notifyDataSetChanged right after
     * calling this.
     */
    public final void setSelectedDuration(DurationMap selectedDuration) {
        this.selectedDuration = selectedDuration;
    }

    public DurationPriceViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.duration_price_map_item, parent, false);
        return new DurationPriceViewHolder(view);
    }

    public void bindDuration(DurationPriceViewHolder holder, int position) {
        final DurationMap item = durations.get(position);
        holder.getDurationText().setText(AnalyticsUtils.formatDuration(item.getDuration(), true, false));
        // A price of zero or less hides the price text even when prices are enabled: a price of 0
        // shows only the duration, while 25 shows both.
        if (showPrices && item.getPrice() > 0) {
            holder.getPriceText().setVisibility(View.VISIBLE);
            // The numeric price is turned into a string by concatenation before it is formatted.
            holder.getPriceText().setText(AnalyticsUtils.formatPrice(item.getPrice() + ""));
        } else
            holder.getPriceText().setVisibility(View.GONE);
        String id = item.getId();
        // Objects.equals also treats two null ids as a match.
        if (Objects.equals(id, selectedDuration.getId())) {
            holder.getBackgroundLayout().setBackground(createBackground(true));
        } else {
            holder.getBackgroundLayout().setBackground(createBackground(false));
        }
        // Each bind replaces the listener, so the captured item always matches the row's current
        // position.
        holder.itemView.setOnClickListener(view -> {
            setSelectedDuration(item);
            // Redraws every row because the previously highlighted row's position is not tracked.
            notifyDataSetChanged();
        });
    }

    /**
     * Builds a new drawable on each bind. Selected rows use the primary colour and a darkened
     * shade of it for the two states. Unselected rows pass white twice, so their states look the
     * same.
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

    @Override
    public int getItemCount() {
        return durations != null ? durations.size() : 0;
    }

    public final class DurationPriceViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout backgroundLayout;
        private ApplicationTextView durationText;
        private ApplicationTextView priceText;

        public DurationPriceViewHolder(View itemView) {
            super(itemView);
            this.backgroundLayout = itemView.findViewById(R.id.rlBackground);
            this.durationText = itemView.findViewById(R.id.tvDuration);
            this.priceText = itemView.findViewById(R.id.tvPrice);
        }

        public final ApplicationTextView getDurationText() {
            return durationText;
        }

        public final ApplicationTextView getPriceText() {
            return priceText;
        }

        public final RelativeLayout getBackgroundLayout() {
            return backgroundLayout;
        }
    }

}
