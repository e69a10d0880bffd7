/*
 * Runs an info-center search when the keyboard's search action fires and lists the pages found in
 * a RecyclerView. onCreate swaps the drawer indicator for an Up arrow, binds a PageItemAdapter to
 * the results list and listens on the query field. search sends the trimmed query with the session
 * header and locale. showResults replaces the list's contents and shows or hides the no-results
 * message. The adapter holds the same results list, so showResults changes that list in place and
 * then notifies the adapter instead of building a new list.
 */
package com.vellaza.infocenterlib.activity

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.vellaza.baselib.ApiClient
import com.vellaza.baselib.BaseActivity
import com.vellaza.baselib.model.PageList
import com.vellaza.baselib.model.SearchModel
import com.vellaza.infocenterlib.R
import com.vellaza.infocenterlib.adapter.PageItemAdapter
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Searches the info center's pages (the keyboard's search key sends the query) and lists the
 * matches as the page list does, with each page's folder; a row opens its page.
 */
class SearchableActivity : BaseActivity() {

    private val apiService = ApiClient.createApiService()
    /**
     * Owned by this activity and handed to the adapter; only showResults changes it.
     */
    private val results = ArrayList<PageList>()
    private lateinit var adapter: PageItemAdapter
    private lateinit var messageView: TextView

    override fun getLayoutResId(): Int = R.layout.activity_searchable

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With the drawer indicator off, the Up arrow shows, and a press on it reaches
        // onOptionsItemSelected as android.R.id.home.
        drawer.actionBarDrawerToggle.isDrawerIndicatorEnabled = false
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        adapter = PageItemAdapter(this, results, true, supportFragmentManager)
        // All results come in one answer: the adapter's loading row stays empty.
        adapter.setFooterHidden(true)
        val recyclerView = findViewById<RecyclerView>(R.id.searchRecyclerView)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter
        messageView = findViewById(R.id.txtSearchMessage)
        val queryView = findViewById<EditText>(R.id.edtSearch)
        // The listener returns true only for the search action, which consumes it. Any other
        // action id is left to the field's default handling.
        queryView.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                search(queryView.text.toString().trim())
            }
            actionId == EditorInfo.IME_ACTION_SEARCH
        }
    }

    fun search(query: String) {
        // The query arrives already trimmed, so a blank or whitespace-only entry sends nothing and
        // the current results stay on screen.
        if (query.isEmpty()) {
            return
        }
        val header = "Token token=${session.getAuthToken()},mobile_number=${session.getMobileNumber()}"
        apiService.searchInfoCenter(header, locale, query).enqueue(object : Callback<SearchModel> {
            override fun onResponse(call: Call<SearchModel>, response: Response<SearchModel>) {
                when {
                    // A successful answer with no body or no pages counts as zero results, which
                    // brings up the message.
                    response.isSuccessful -> showResults(response.body()?.pages.orEmpty())
                    response.code() == 401 -> handleUnauthorized()
                    else -> Toast.makeText(this@SearchableActivity, R.string.api_request_failed, Toast.LENGTH_SHORT).show()
                }
            }

            override fun onFailure(call: Call<SearchModel>, t: Throwable) {
                // A failure only shows a toast, and the previous results stay listed.
                Toast.makeText(this@SearchableActivity, R.string.no_internet, Toast.LENGTH_SHORT).show()
            }
        })
    }

    private fun showResults(pages: List<PageList>) {
        results.clear()
        results.addAll(pages)
        adapter.notifyDataSetChanged()
        // For example, 0 pages shows txtSearchMessage, while 3 pages hides it.
        messageView.visibility = if (pages.isEmpty()) View.VISIBLE else View.GONE
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
        }
        // Every menu item is reported as handled, though only home does anything.
        return true
    }
}
