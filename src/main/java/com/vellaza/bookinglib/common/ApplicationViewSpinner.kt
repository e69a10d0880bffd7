/*
 * A text view that works as a spinner: a tap opens a dialog whose ListView shows the adapter given
 * to setAdapter. Picking a row goes through setSelection, which stores the index, tells the
 * listener and rewrites the shown text. The text is a formatted duration when the item is a
 * DurationMap, otherwise the item's toString. Taps do nothing until an adapter is set, and
 * setSelection needs an adapter and a valid index, because updateText reads that item.
 */
package com.vellaza.bookinglib.common

import android.app.Dialog
import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.ListView
import android.widget.SpinnerAdapter
import com.vellaza.baselib.model.booking_model.DurationMap
import com.vellaza.baselib.util.AnalyticsUtils
import com.vellaza.bookinglib.R
import com.vellaza.language.widget.ApplicationTextView

class ApplicationViewSpinner : ApplicationTextView {

    private var listener: OnItemSelectedListener? = null
    private var adapter: BaseAdapter? = null
    private var anchorView: ApplicationViewSpinner? = null
    /**
     * -1 means nothing is chosen yet, and getSelectedItemPosition returns it as it stands until
     * setSelection runs.
     */
    private var selectedPosition = -1

    constructor(context: Context) : super(context) {
        initView(null, 0)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initView(attrs, 0)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        initView(attrs, defStyle)
    }

    fun getSelectedItemPosition(): Int {
        return selectedPosition
    }

    private fun initView(attrs: AttributeSet?, defStyle: Int) {
        // The styled attributes are recycled at once, and none of their values are read.
        context.obtainStyledAttributes(attrs, R.styleable.TextViewStyle, defStyle, 0).recycle()

        // Tapping the view opens a dialog listing the adapter's items
        setOnClickListener {
            if (adapter != null) {
                anchorView = it as ApplicationViewSpinner
                val dialog = Dialog(context)
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                val view = inflater.inflate(R.layout.dialog_listview, null)
                val lvColors = view.findViewById<ListView>(R.id.lvColors)
                // The dialog list uses the same adapter instance, so the row index clicked is the
                // adapter index that setSelection stores.
                lvColors.adapter = adapter

                lvColors.onItemClickListener = object : AdapterView.OnItemClickListener {
                    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                        // The selection and listener callback happen before dismiss, and
                        // requestLayout lets the view re-measure for its new text.
                        setSelection(position)
                        super@ApplicationViewSpinner.requestLayout()
                        dialog.dismiss()
                    }
                }
                dialog.setContentView(view)
                val wmlp = dialog.window!!.attributes

                // The width is a fixed 250dp converted to pixels, e.g. 500 px at a display density
                // of 2.0.
                wmlp.width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 250f,
                    context.resources.displayMetrics).toInt()
                dialog.window!!.attributes = wmlp
                dialog.show()
            }
        }
    }

    fun setOnItemSelectedListener(listener: OnItemSelectedListener) {
        this.listener = listener
    }

    fun setAdapter(adapter: BaseAdapter) {
        this.adapter = adapter
    }

    fun getAdapter(): SpinnerAdapter? {
        return this.adapter
    }

    private fun getSelectedItem(): Any {
        // Needs an adapter and reads whatever item sits at selectedPosition.
        return adapter!!.getItem(selectedPosition)
    }

    fun setSelection(position: Int) {
        selectedPosition = position
        // The listener is called only when both it and the adapter are set, but the text is
        // updated either way.
        if (listener != null && adapter != null) {
            listener!!.onItemSelected(adapter!!, selectedPosition)
        }
        updateText()
    }

    private fun updateText() {
        if (getSelectedItem() is DurationMap) {
            val durationMap = getSelectedItem() as DurationMap
            if (durationMap != null) {
                // The duration is passed to formatDuration as seconds.
                val seconds = durationMap.duration!!
                text = AnalyticsUtils.formatDuration(seconds, true, false)
            }
        } else
            text = getSelectedItem().toString()
    }

    interface OnItemSelectedListener {

        /**
         * The callback gets the adapter and the chosen index, not the item, so the receiver looks
         * the item up itself.
         */
        fun onItemSelected(parent: BaseAdapter, position: Int)
    }
}
