/*
 * Gives a MaterialDrawer navigation item a ripple background tinted from the app's primary color.
 * bindView lets the base class bind the item first and then replaces the item view's background.
 */
package com.vellaza.baselib.ui;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;

import com.vellaza.baselib.R;
import com.vellaza.baselib.util.DrawableUtils;

import java.util.List;

public class RippleDrawerItem extends com.mikepenz.materialdrawer.model.AbstractBadgeableDrawerItem<RippleDrawerItem> {

    private com.mikepenz.materialdrawer.holder.ColorHolder fallbackStyler;

    @SuppressWarnings("deprecation")
    @Override
    public void bindView(com.mikepenz.materialdrawer.model.AbstractBadgeableDrawerItem.ViewHolder viewHolder, List payloads) {
        super.bindView(viewHolder, payloads);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            LayerDrawable rippleDrawable = (LayerDrawable) viewHolder.itemView.getContext().getResources().getDrawable(R.drawable.drawer_item_ripple_background);
            Drawable itemBackground = rippleDrawable.findDrawableByLayerId(R.id.background);

            // Only the layer with id background is tinted; SRC_IN keeps that layer's shape and
            // replaces its color with the ripple color that DrawableUtils derives from the primary
            // color.
            itemBackground.setColorFilter(DrawableUtils.getRippleColor(viewHolder.itemView.getContext().getResources().getColor(R.color.primary_color_one)), PorterDuff.Mode.SRC_IN);

            viewHolder.itemView.setBackground(rippleDrawable);
        } else {
            // older platforms have no ripple drawable, so style the item view directly
            fallbackStyler.applyToBackground(viewHolder.itemView);
        }
    }
}
