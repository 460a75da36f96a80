/*
 * Spinner adapter over branch records that reuses ArrayAdapter's row views and replaces only their
 * text with the branch name, so the closed spinner and its drop-down look alike.
 */
package com.tortevik.salescall.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import com.tortevik.salescall.model.BranchListResponse

/**
 * Spinner adapter showing each branch by name.
 */
class BranchListAdapter(
    context: Context,
    layout: Int,
    list: MutableList<BranchListResponse.Data>
) : ArrayAdapter<BranchListResponse.Data>(context, layout, list) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View =
        showName(super.getView(position, convertView, parent), position)

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View =
        showName(super.getDropDownView(position, convertView, parent), position)

    /**
     * The layout passed in must be a bare TextView or this cast throws; a branch with a null name
     * shows an empty row.
     */
    private fun showName(view: View, position: Int): View {
        (view as TextView).text = getItem(position)?.name
        return view
    }
}
