/*
 * Shows a list of comments in a RecyclerView, one comment_item row per entry. The adapter keeps
 * the list it was given and inflates a holder that finds the comment and date views once. Each
 * bind fills the comment text and, when the comment has a date, the date text through formatDate.
 * The row count is the list size, with no header or footer row.
 */
package com.vellaza.reportlib.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.vellaza.baselib.model.Comments
import com.vellaza.baselib.util.LogUtil
import com.vellaza.language.widget.ApplicationTextView
import com.vellaza.reportlib.R
import java.text.SimpleDateFormat
import java.util.Date

class CommentAdapter(private val mContext: Context, commentList: List<Comments>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var commentList: ArrayList<Comments>

    init {
        this.commentList = commentList as ArrayList<Comments>
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // attachToRoot is false because RecyclerView adds the row to its parent itself, while
        // passing parent still lets the layout's own params apply.
        val  view = LayoutInflater.from(parent.context).inflate(R.layout.comment_item, parent, false)
        return CommentViewHolder(view)

    }


    fun formatDate(submittedDate: Date): String {
        // h is the 1–12 hour, so afternoon times read like "2:05 PM" before the weekday, day,
        // month name and year, in the default locale.
        val format = "h:mm aaa, EEEE, d MMMM yyyy"
        return  SimpleDateFormat(format).format(submittedDate)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        (holder as CommentViewHolder).commentText.text = commentList[position].text
        // The date text is written only when the comment has a date, and formatDate builds a fresh
        // formatter on each bind.
        commentList[position].date?.let { holder.dateText.text = formatDate(it) }
    }

    override fun getItemCount(): Int {
        return commentList.size
    }

    inner class CommentViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        val commentText: ApplicationTextView = view.findViewById<ApplicationTextView>(R.id.txtComments)
        val dateText: ApplicationTextView = view.findViewById<ApplicationTextView>(R.id.txtDateTime)
    }

    companion object {
        private val TAG = LogUtil.makeLogTag(CommentAdapter::class.java)
    }
}
