/*
 * Shows service providers as groups of an expandable list, each with one child row that lays out
 * all of that provider's slots in a three-column grid. Slot lists come from providerSlotMap, keyed
 * by the provider id as a string. When a SlotAdapter reports a tapped slot, the adapter records
 * the group, passes the provider and slot to the registered listener, and refreshes the list. Each
 * rebind then hands the selected group to every cached slot adapter. Call
 * setOnProviderSlotSelectedListener before slots can be tapped, or selections only update internal
 * state.
 */
package com.vellaza.bookinglib.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.vellaza.baselib.model.booking_model.ServiceProvider
import com.vellaza.baselib.model.booking_model.ServiceProviderSlot
import com.vellaza.bookinglib.R
import com.vellaza.bookinglib.activity.FacilityProviderActivity
import java.util.HashMap

class ProviderExpandableAdapter(private val context: Context,
                                private val providers: List<ServiceProvider>?,
                                private val providerSlotMap: HashMap<String, List<ServiceProviderSlot>>)
    : BaseExpandableListAdapter(), SlotAdapter.OnSlotSelectedListener {

    private var inflater: LayoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    private var selectedListener: OnProviderSlotSelectedListener? = null
    /**
     * Group position that holds the current slot selection; -1 means no group, which is what
     * clearSelection restores.
     */
    private var selectedGroup: Int = -1
    /**
     * One SlotAdapter per group, keyed by group position as a string, so rebinding a recycled
     * child row reuses the adapter built on first display.
     */
    private val childAdapters: HashMap<String, SlotAdapter> = HashMap()

    override fun getGroupCount(): Int {
        // A null provider list yields zero groups, so the list never asks the position-based
        // accessors below for a group.
        return providers?.size ?: 0
    }

    override fun getChildrenCount(groupPosition: Int): Int {
        // All slots of a provider are shown in a single child row
        return if (providerSlotMap[providers!![groupPosition].id!!.toString() + ""] == null) {
            0
        } else {
            1
        }
    }

    override fun getGroup(groupPosition: Int): Any? {
        return providers!![groupPosition]
    }

    override fun getChild(groupPosition: Int, childPosition: Int): Any? {
        return providerSlotMap[providers!![groupPosition].id!!.toString() + ""]
    }

    override fun getGroupId(groupPosition: Int): Long {
        return groupPosition.toLong()
    }

    override fun getChildId(groupPosition: Int, childPosition: Int): Long {
        return childPosition.toLong()
    }

    override fun hasStableIds(): Boolean {
        return false
    }

    override fun getGroupView(groupPosition: Int, isExpanded: Boolean, convertView: View?, parent: ViewGroup): View {
        val provider = getGroup(groupPosition) as ServiceProvider
        // Group rows are recycled through convertView, so both icons' visibility is reset on every
        // bind rather than only on change.
        val view = (convertView ?: inflater.inflate(R.layout.provider_slot_group_item, null))!!
        (view.findViewById<View>(R.id.tvProviderName) as TextView).text = provider.name.trim()
        val expandedIcon = view.findViewById<ImageView>(R.id.ivDropdownExpanded)
        val collapsedIcon = view.findViewById<ImageView>(R.id.ivDropdownCollapsed)

        if (isExpanded) {
            expandedIcon.visibility = View.VISIBLE
            collapsedIcon.visibility = View.GONE
        } else {
            expandedIcon.visibility = View.GONE
            collapsedIcon.visibility = View.VISIBLE
        }

        // Provider details open only when the hosting context is a FacilityProviderActivity; in
        // any other host the tap does nothing.
        view.findViewById<RelativeLayout>(R.id.rlProviderInfo).setOnClickListener {
            if (context is FacilityProviderActivity) {
                context.showProviderDetail(provider)
            }
        }

        return view
    }

    override fun getChildView(groupPosition: Int, childPosition: Int, isLastChild: Boolean, convertView: View?, parent: ViewGroup): View {
        val child = getChild(groupPosition, childPosition) as List<ServiceProviderSlot>?
        val view = (convertView ?: inflater.inflate(R.layout.provider_slot_child_layout, null))!!
        val slotList = view.findViewById<View>(R.id.rvSlots) as RecyclerView
        // A new three-column grid manager is set on every bind, including recycled rows.
        slotList.layoutManager = GridLayoutManager(context, 3)

        // The cached adapter keeps the slot list it was created with; later binds only update its
        // selected group.
        var adapter: SlotAdapter? = childAdapters[groupPosition.toString() + ""]
        if (adapter == null) {
            adapter = SlotAdapter(context, null, child, groupPosition)
            adapter.setListener(this)
            childAdapters[groupPosition.toString() + ""] = adapter
        }

        // Runs on every bind, so after notifyDataSetChanged each visible grid learns which group
        // now holds the selection.
        adapter.setSelectedProvider(selectedGroup)
        slotList.adapter = adapter

        return view
    }

    override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean {
        return true
    }

    fun setOnProviderSlotSelectedListener(onProviderSlotSelectedListener: OnProviderSlotSelectedListener) {
        this.selectedListener = onProviderSlotSelectedListener
    }

    override fun onSlotSelected(groupPosition: Int, slotPosition: Int) {
        selectedGroup = groupPosition
        selectedListener?.let {
            // Looks up the slot by the same id-string key used for the child rows, so slotPosition
            // indexes the list that grid displays.
            it.onProviderSlotSelected(providers!![groupPosition], (providerSlotMap[providers[groupPosition].id!!.toString() + ""])!![slotPosition])
        }

        // Rebinds all rows so grids in other groups receive the new selectedGroup through
        // setSelectedProvider.
        notifyDataSetChanged()
    }

    fun clearSelection() {
        selectedGroup = -1
        notifyDataSetChanged()
    }

    interface OnProviderSlotSelectedListener {
        fun onProviderSlotSelected(serviceProvider: ServiceProvider, serviceProviderSlot: ServiceProviderSlot)
    }
}
