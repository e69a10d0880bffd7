package com.vellaza.infocenterlib.event

import com.vellaza.baselib.model.BucketItem

/**
 * The result of one folder-list request: the folders (null when the call failed), the HTTP status
 * (0 for a transport failure) and the page the list is now at.
 */
data class FetchBucketListEvent(val items: List<BucketItem>?, val statusCode: Int, val page: Int)
