/*
 * Supplies a list-style widget with one text row per seat count, shown as its decimal number.
 * getView inflates a row only when no recycled view is given, and it keeps the text view in a
 * ViewHolder stored in the view's tag so recycled rows skip the lookup.
 */
package com.vellaza.bookinglib.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter

import com.vellaza.bookinglib.R
import com.vellaza.language.widget.ApplicationTextView

class NumberOfSeatsListAdapter(private val context: Context, private  val seatsList: ArrayList<Int>?) : BaseAdapter() {
    /**
     * Holds whichever holder getView handled last; each call overwrites it before use.
     */
    private var seatViewHolder: ViewHolder? = null
    private val inflater: LayoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

    override fun getCount(): Int {
        // A null list is treated as empty.
        return seatsList?.size?:0
    }

    override fun getItem(position: Int): Any {
        return seatsList!![position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var convertView = convertView
        // New rows are inflated and tagged with their holder; recycled rows get their holder back
        // from the tag.
        if (convertView == null) {
            seatViewHolder = ViewHolder()
            convertView = inflater.inflate(R.layout.seat_list_item, parent, false)
            seatViewHolder!!.seatText = convertView!!.findViewById<View>(R.id.tvSeat) as ApplicationTextView
            convertView.tag = seatViewHolder
        } else {
            seatViewHolder = convertView.tag as ViewHolder
        }
        // Concatenating with an empty string turns the Int into text, for example 4 becomes "4".
        seatViewHolder!!.seatText!!.text = ""+seatsList!![position]
        return convertView
    }

    private class ViewHolder {
        var seatText: ApplicationTextView? = null
    }
}
