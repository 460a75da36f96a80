/*
 * Shows one call-log entry read-only. onCreate sets up the toolbar with an up arrow, reads the
 * CallDetail.Data passed under the "model" extra, and hands it to showData, which copies its
 * fields into the layout's text views.
 */
package com.tortevik.salescall.activity

import android.os.Bundle
import android.text.TextUtils
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.tortevik.salescall.BaseActivity
import com.tortevik.salescall.R
import com.tortevik.salescall.model.CallDetail

class CallDetailActivity : BaseActivity() {

    /**
     * Holds the entry taken from the launching intent. It stays null when the intent has no
     * extras, and then the views keep their layout text.
     */
    private var callDetail: CallDetail.Data? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_call_detail)

        val toolbar: Toolbar = findViewById(R.id.toolbar_call_log_detail)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        if (intent.extras != null) {
            callDetail = intent.extras!!.getSerializable("model") as CallDetail.Data
            showData(callDetail!!)
        }
    }

    private fun showData(callDetail: CallDetail.Data) {
        findViewById<TextView>(R.id.tv_order).text = callDetail.order
        findViewById<TextView>(R.id.tv_comments).text = callDetail.comment
        findViewById<TextView>(R.id.tv_customer_name).text = callDetail.customerName
        findViewById<TextView>(R.id.tv_salesman_name).text = callDetail.salesmanName
        findViewById<TextView>(R.id.tv_vibe).text = callDetail.vibe
        findViewById<TextView>(R.id.tv_location).text = callDetail.location
        findViewById<TextView>(R.id.tv_contact).text = callDetail.contact

        // The call-type label is set only when callType equals one of the two known strings. Any
        // other value leaves tv_type_of_call as it is in the layout.
        if (TextUtils.equals(callDetail.callType, getString(R.string.txt_site_visit))) {
            findViewById<TextView>(R.id.tv_type_of_call).setText(R.string.site_visit)
        } else if (TextUtils.equals(callDetail.callType, getString(R.string.txt_phone_call))) {
            findViewById<TextView>(R.id.tv_type_of_call).setText(R.string.phone_call)
        }

        // createdAt and time are joined with a single space between them.
        findViewById<TextView>(R.id.tv_time).text = "${callDetail.createdAt} ${callDetail.time}"
    }

}
