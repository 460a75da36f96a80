/*
 * Binds call-log entries to row_call_log rows in a RecyclerView. Each tap goes to a
 * RowItemClickListener with the row's position, which the owner can use to look the entry up in
 * the same list.
 */
package com.tortevik.salescall.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tortevik.salescall.R
import com.tortevik.salescall.callback.RowItemClickListener
import com.tortevik.salescall.model.CallDetail

/**
 * Rows of the call-log list; it shows the list it is given, so rows added to that list show once
 * the adapter is notified.
 */
class CallLogAdapter(
    private val context: Context,
    private val list: List<CallDetail.Data>,
    private val listener: RowItemClickListener
) : RecyclerView.Adapter<CallLogAdapter.ViewHolder>() {

    /**
     * Finds the four text views once per holder, so rebinding does not search the view tree again.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val customerName: TextView = view.findViewById(R.id.tv_row_customer_name)
        val salesmanName: TextView = view.findViewById(R.id.tv_row_salesman_name)
        val dateTime: TextView = view.findViewById(R.id.tv_row_date_time)
        val callType: TextView = view.findViewById(R.id.tv_row_call_type)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(context).inflate(R.layout.row_call_log, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val callDetail = list[position]
        holder.customerName.text = callDetail.customerName
        holder.salesmanName.text = callDetail.salesmanName
        // Date and time are joined by one space, so "07-Mar-2099" and "16:40" give "07-Mar-2099
        // 16:40".
        holder.dateTime.text = "${callDetail.date} ${callDetail.time}"
        holder.callType.text = callDetail.callType
        // Reads adapterPosition at tap time rather than the bound position, so it follows rows
        // that moved after binding; it is -1 for a row already removed.
        holder.itemView.setOnClickListener { listener.onItemClick(it, holder.adapterPosition) }
    }

    override fun getItemCount(): Int = list.size
}
