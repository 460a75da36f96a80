package com.tortevik.salescall.listener

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Calls [onLoadMore] once the list is scrolled down to its last item, once for each length the
 * list reaches, so an empty next page ends the loading.
 */
abstract class EndlessScrollListener : RecyclerView.OnScrollListener() {

    private var loadedAdapter: RecyclerView.Adapter<*>? = null
    private var loadedCount = 0

    abstract fun onLoadMore()

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        val layoutManager = recyclerView.layoutManager as LinearLayoutManager
        val count = layoutManager.itemCount
        if (dy > 0 && layoutManager.findLastVisibleItemPosition() == count - 1
            && (recyclerView.adapter !== loadedAdapter || count > loadedCount)
        ) {
            loadedAdapter = recyclerView.adapter
            loadedCount = count
            onLoadMore()
        }
    }
}
