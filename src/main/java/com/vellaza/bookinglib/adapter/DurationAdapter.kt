/*
 * Supplies a list-style AdapterView with one text row per DurationMap, showing each duration
 * through AnalyticsUtils.formatDuration. getView follows the view-holder pattern: a new row is
 * inflated and its text view stored in the row's tag, while a recycled row gets its holder back
 * from that tag.
 */
package com.vellaza.bookinglib.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import com.vellaza.baselib.model.booking_model.DurationMap
import com.vellaza.baselib.util.AnalyticsUtils
import com.vellaza.bookinglib.R
import com.vellaza.language.widget.ApplicationTextView

class DurationAdapter(private val context: Context, private val durations: List<DurationMap>?) :
    BaseAdapter() {

    /**
     * This field holds the holder of the row currently being bound and is reassigned on every
     * getView call, so it carries nothing between calls.
     */
    private var viewHolder: DurationAdapter.ViewHolder? = null

    private val inflater: LayoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

    override fun getCount(): Int {
        // A null list is treated as empty, giving zero rows.
        return durations?.size ?: 0
    }

    override fun getItem(i: Int): Any {
        return durations!![i]
    }

    override fun getView(i: Int, convertView: View?, viewGroup: ViewGroup): View {
        var view = convertView
        if (view == null) {
            viewHolder = DurationAdapter.ViewHolder()
            view = inflater.inflate(R.layout.duration_list_item, viewGroup, false)
            viewHolder!!.durationText = view!!.findViewById(R.id.tvDuration) as ApplicationTextView?
            view.tag = viewHolder
        } else {
            // A recycled row always carries the holder set when it was first inflated.
            viewHolder = view.tag as DurationAdapter.ViewHolder
        }
        viewHolder!!.durationText!!.text = AnalyticsUtils.formatDuration(durations!![i].duration!!, true, false)
        return view
    }

    override fun getItemId(i: Int): Long {
        // Each id is the row's position itself.
        return i.toLong()
    }

    private class ViewHolder {
        var durationText: ApplicationTextView? = null
    }
}
