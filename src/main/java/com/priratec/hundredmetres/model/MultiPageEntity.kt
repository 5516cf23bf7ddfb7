/*
 * Wraps one page of items with its pager position and a description.
 */
package com.priratec.hundredmetres.model

data class MultiPageEntity<E>(
        val page: Pager?,
        val brand_desc: String?,
        var list: List<E>?
) {

    data class Pager(
            val page: Int,
            val page_size: Int
    )

    /**
     * Page to request next is one past the current page, so page 3 gives 4 and a missing pager
     * gives 1.
     */
    val loadMorePage: Int
        get() = (page?.page ?: 0) + 1

}
