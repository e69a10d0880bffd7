/*
 * Shows colour swatches as circles in a RecyclerView and tracks which one is selected. Each row
 * turns its ColorMap hex value into a circle drawable and shows a tick only at selectedPosition. A
 * tap reports the colour and position to the optional listener, moves the selection, and redraws
 * every row.
 */
package com.vellaza.businesscenterlib.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.vellaza.baselib.model.category_list_model.ColorMap;
import com.vellaza.baselib.util.DrawableUtils;
import com.vellaza.businesscenterlib.R;

import java.util.List;

public class ColorAdapter extends RecyclerView.Adapter{

    private Context context;
    private List<ColorMap> colors;
    /**
     * Starts at 0, so the first swatch shows the tick until setSelectedPosition or a tap changes
     * it. A position outside the list shows no tick at all.
     */
    private int selectedPosition;

    public ColorAdapter(Context context, List<ColorMap> colors){
        this.context = context;
        this.colors = colors;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createColorViewHolder(parent, viewType);
    }

    public ColorViewHolder createColorViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.color_recycler_item,parent,false);
        return new ColorViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindColorViewHolder((ColorViewHolder) holder, position);
    }

    public void bindColorViewHolder(final ColorViewHolder colorHolder, final int position) {
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so every
        // ColorMap must hold a valid colour.
        int color = Color.parseColor(colors.get(position).getHexColor());

        if (position == selectedPosition) {
            colorHolder.selectedTick.setVisibility(View.VISIBLE);
        }else {
            colorHolder.selectedTick.setVisibility(View.GONE);
        }

        StateListDrawable selectorDrawable = DrawableUtils.createCircleDrawable(color,Color.DKGRAY);
        colorHolder.circleView.setBackground(selectorDrawable);

        colorHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is told before the selection moves. notifyDataSetChanged then
                // rebinds all rows, so the old tick hides and the new one shows. The position used
                // is the one captured when the row was bound.
                if(listener != null)
                    listener.onColorSelected(colors.get(position),position);

                selectedPosition = position;
                notifyDataSetChanged();
            }
        });

    }

    @Override
    public int getItemCount() {
        return colors.size();
    }


    public class ColorViewHolder extends RecyclerView.ViewHolder {

        View circleView;
        ImageView selectedTick;

        public ColorViewHolder(View itemView) {
            super(itemView);
            circleView = itemView.findViewById(R.id.view_circle);
            selectedTick = itemView.findViewById(R.id.ivSelectedTick);
        }
    }

    private OnColorSelectedListener listener;
    public interface OnColorSelectedListener{
        void onColorSelected(ColorMap color, int position);
    }

    public void setOnColorSelectedListener(OnColorSelectedListener colorListener){
        listener = colorListener;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }
}
