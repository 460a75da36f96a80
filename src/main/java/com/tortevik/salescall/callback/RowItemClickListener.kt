/*
 * Gets a tapped row's view and its adapter position.
 */
package com.tortevik.salescall.callback

import android.view.View

interface RowItemClickListener {
    fun onItemClick(v: View?, position: Int)
}
