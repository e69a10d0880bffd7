package com.vellaza.infocenterlib.event

import com.vellaza.baselib.model.PageList

/**
 * The result of one page-list request: the pages (null when the call failed), the HTTP status
 * (0 for a transport failure), the folder's header image and the page number the list is now at.
 */
data class PageListEvent(val list: List<PageList>?, val code: Int, val imageUrl: String?, val pageNumber: Int)
