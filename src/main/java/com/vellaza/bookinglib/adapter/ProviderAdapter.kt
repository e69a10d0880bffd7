/*
 * Shows service providers in a RecyclerView, one named row each, and highlights the chosen one
 * with a darker primary-color background. A row tap records that provider, reports it to the
 * optional OnProviderSelectedListener, sets selectedPosition to defaultIndex and redraws every
 * row. A tap on the info area instead asks the hosting FacilityProviderActivity to show the
 * provider's details. clearSelection resets the chosen provider and position, so no row is
 * highlighted.
 */
package com.vellaza.bookinglib.adapter

import android.content.Context
import android.graphics.drawable.StateListDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.vellaza.baselib.model.booking_model.ServiceProvider
import com.vellaza.baselib.util.DrawableUtils
import com.vellaza.bookinglib.R
import com.vellaza.bookinglib.activity.FacilityProviderActivity

class ProviderAdapter(val context: Context, val providers: List<ServiceProvider>?, private var selectedProvider: ServiceProvider?, private val defaultIndex: Int)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var onProviderSelectedListener: OnProviderSelectedListener? = null
    /**
     * Starts at -1 and is only ever set to defaultIndex or back to -1.
     */
    private var selectedPosition: Int = -1

    inner class ProviderViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        val nameText: TextView
        val backgroundLayout: RelativeLayout
        val infoLayout: RelativeLayout

        init {
            nameText = itemView.findViewById(R.id.tvProviderName)
            backgroundLayout = itemView.findViewById(R.id.rlBackground)
            infoLayout = itemView.findViewById(R.id.rlProviderInfo)
        }

    }

    override fun onCreateViewHolder(group: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createProviderViewHolder(group, viewType)
    }

    fun createProviderViewHolder(parent: ViewGroup, viewType: Int) = ProviderViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.provider_recycler_item, parent, false))

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindProviderViewHolder(holder as ProviderViewHolder, position)
    }

    fun bindProviderViewHolder(holder: ProviderViewHolder, position: Int) {
        val provider = providers!![position]

        holder.nameText.text = provider.name

        if(selectedProvider != null){
            // A row is highlighted only when its id matches the chosen provider and
            // selectedPosition equals defaultIndex. Until a row is tapped, selectedPosition is -1,
            // so a provider passed in the constructor is highlighted only if defaultIndex is also
            // -1.
            if(selectedProvider!!.id == provider.id && selectedPosition == defaultIndex){
                holder.backgroundLayout.background = createBackground(true)
            }else{
                holder.backgroundLayout.background = createBackground(false)
            }
        }else{
            holder.backgroundLayout.background = createBackground(false)
        }

        // The info area opens details only when the context is a FacilityProviderActivity;
        // otherwise the tap does nothing.
        holder.infoLayout.setOnClickListener{
            if(context is FacilityProviderActivity){
                context.showProviderDetail(provider)
            }
        }

        // Uses the position captured at bind time. The listener is given defaultIndex as the
        // position, not this row's index.
        holder.itemView.setOnClickListener {
            if(onProviderSelectedListener!=null){
                selectedProvider = providers!![position]
                onProviderSelectedListener!!.onProviderSelected(providers!![position], defaultIndex)
                setSelectedPosition(defaultIndex)
            }
            selectedPosition = defaultIndex
            // Redraws all rows so the old highlight clears and the new one appears.
            notifyDataSetChanged()
        }
    }

    override fun getItemCount(): Int {
        return providers?.size?:0
    }

    fun clearSelection() {
        selectedPosition = -1
        selectedProvider = null
        notifyDataSetChanged()
    }

    private fun setSelectedPosition(position: Int) {
        selectedPosition = position
    }

    interface OnProviderSelectedListener {
        fun onProviderSelected(provider: ServiceProvider?, position: Int)
    }

    fun setOnProviderSelectedListener(onProviderSelectedListener: OnProviderSelectedListener) {
        this.onProviderSelectedListener = onProviderSelectedListener
    }

    /**
     * Selected rows get a darker primary color and the primary color as the two selector colors;
     * unselected rows use white for both.
     */
    private fun createBackground(isSelected: Boolean): StateListDrawable {
        val stateListDrawable: StateListDrawable
        stateListDrawable = if (isSelected) {
            DrawableUtils.createSelectorDrawable(DrawableUtils.darkenColor(context.resources.getColor(R.color.primary_color_one)), context.resources.getColor(R.color.primary_color_one))
        } else {
            DrawableUtils.createSelectorDrawable(context.resources.getColor(R.color.color_white), context.resources.getColor(R.color.color_white))
        }
        return stateListDrawable
    }
}
