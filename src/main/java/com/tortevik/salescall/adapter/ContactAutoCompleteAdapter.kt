/*
 * Contact suggestions for the call form. As the user types, the filter asks the server for
 * contacts of the customer currently picked on CooperSalesActivity. It flattens the contact lists
 * of all returned records into one list of names and swaps that into the adapter's own backing
 * list.
 */
package com.tortevik.salescall.adapter

import android.content.Context
import android.widget.ArrayAdapter
import android.widget.Filter
import com.tortevik.salescall.activity.coopersales.CooperSalesActivity
import com.tortevik.salescall.utils.network.APIGatewayServiceImpl

/**
 * Contact suggestions for the customer picked on the call form.
 */
class ContactAutoCompleteAdapter(
    context: Context,
    layout: Int,
    private val list: MutableList<String>
) : ArrayAdapter<String>(context, layout, list) {

    override fun getFilter(): Filter = object : Filter() {
        // Runs off the main thread, so the request is made synchronously.
        override fun performFiltering(constraint: CharSequence?): FilterResults {
            val results = FilterResults()
            if (constraint != null) {
                // Requires the adapter's context to be CooperSalesActivity; when no customer id is
                // picked, an empty id is sent.
                val customerId = (context as CooperSalesActivity).getSelectedCustomerModel().customerIdString ?: ""
                val contacts = try {
                    APIGatewayServiceImpl.apiGatewayService.searchContact(customerId, constraint.toString())
                        .execute().body()?.data?.flatMap { it.contact ?: emptyList() }
                } catch (e: Exception) {
                    // Any network or parsing error yields no suggestions instead of a crash on the
                    // filter thread.
                    null
                }
                results.values = contacts ?: emptyList<String>()
                results.count = contacts?.size ?: 0
            }
            return results
        }

        @Suppress("UNCHECKED_CAST")
        override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
            list.clear()
            (results?.values as List<String>?)?.let { list.addAll(it) }
            notifyDataSetChanged()
        }
    }
}
