/*
 * Feeds an AutoCompleteTextView with customer records. Each filter pass runs a blocking search
 * request, and the results replace the backing list on the main thread. Rows and the picked text
 * both show the customer name, while the record itself stays the selected item.
 */
package com.tortevik.salescall.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Filter
import android.widget.TextView
import com.tortevik.salescall.model.SearchCustomerResponse
import com.tortevik.salescall.utils.network.APIGatewayServiceImpl

/**
 * Customer suggestions: the filter asks the server for customers whose name holds the typed text.
 */
class CustomerAutoCompleteAdapter(
    context: Context,
    layout: Int,
    private val list: MutableList<SearchCustomerResponse.Data>
) : ArrayAdapter<SearchCustomerResponse.Data>(context, layout, list) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // The row layout must be a TextView for this cast.
        val view = super.getView(position, convertView, parent) as TextView
        view.text = getItem(position)?.customerName
        return view
    }

    override fun getFilter(): Filter = object : Filter() {
        // Runs off the main thread, so the request is made synchronously.
        override fun performFiltering(constraint: CharSequence?): FilterResults {
            val results = FilterResults()
            // A null constraint, as when the field is cleared, leaves values null, so
            // publishResults just empties the list.
            if (constraint != null) {
                val customers = try {
                    APIGatewayServiceImpl.apiGatewayService.searchCustomer(constraint.toString()).execute().body()?.data
                } catch (e: Exception) {
                    null
                }
                results.values = customers ?: emptyList<SearchCustomerResponse.Data>()
                results.count = customers?.size ?: 0
            }
            return results
        }

        @Suppress("UNCHECKED_CAST")
        override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
            list.clear()
            (results?.values as List<SearchCustomerResponse.Data>?)?.let { list.addAll(it) }
            notifyDataSetChanged()
        }

        // Sets the text the field shows after a pick, such as "Acme Builders" for that record, or
        // empty when the name is null.
        override fun convertResultToString(resultValue: Any?): CharSequence =
            (resultValue as SearchCustomerResponse.Data).customerName ?: ""
    }
}
