package com.wa.utility.utils

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.wang.avi.AVLoadingIndicatorView

/**
 * Asks for the next page when the last visible item comes within VISIBLE_THRESHOLD items of the
 * end of the list, unless a page is still loading or load-more is switched off. The list must use
 * a LinearLayoutManager (GridLayoutManager included).
 */
class Pagination(private val recyclerView: RecyclerView, private val onLoadMore: OnLoadMore) {

    private var isLoading = false
    private var isLoadMore = true
    private var aviPage: AVLoadingIndicatorView? = null

    interface OnLoadMore {
        fun onLoadMore()
    }

    fun setPaginationListener() {
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val layoutManager = recyclerView.layoutManager as? LinearLayoutManager ?: return
                val itemCount = layoutManager.itemCount
                if (isLoading || !isLoadMore || itemCount == 0) {
                    return
                }
                if (layoutManager.findLastVisibleItemPosition() >= itemCount - VISIBLE_THRESHOLD) {
                    isLoading = true
                    aviPage?.show()
                    onLoadMore.onLoadMore()
                }
            }
        })
    }

    /**
     * Shown while a page is loading, hidden by setItemLoaded.
     */
    fun setProgressView(aviPage: AVLoadingIndicatorView?) {
        this.aviPage = aviPage
    }

    fun setItemLoaded() {
        isLoading = false
        aviPage?.hide()
    }

    fun setLoadMore(loadMore: Boolean) {
        isLoadMore = loadMore
    }

    companion object {
        private const val VISIBLE_THRESHOLD = 3
    }
}
