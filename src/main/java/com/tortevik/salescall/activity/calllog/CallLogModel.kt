/*
 * Fetches one page of call log entries for a customer, salesman name and date range through the
 * shared API gateway, then reports the result to a listener. The request is enqueued, so the
 * method returns at once and one of the listener's callbacks runs later. A reply counts as success
 * only when its HTTP code equals API_SUCCESS_STATUS_CODE and its body's status is not "error".
 * Every other outcome becomes a failure string.
 */
package com.tortevik.salescall.activity.calllog

import android.content.Context

import com.tortevik.salescall.model.CallDetail
import com.tortevik.salescall.utils.network.APIGatewayServiceImpl
import com.tortevik.salescall.utils.API_SUCCESS_STATUS_CODE

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CallLogModel : CallLogInterface.Model {

    override fun getCallLogAPI(context: Context?, customerName: String, filterSalesmanName: String,
                               filterFromDate: String, filterToDate: String, page: Int,
                               onResponse: CallLogInterface.Model.CallLogCallBackListener) {
        APIGatewayServiceImpl.apiGatewayService.getCallLog(customerName, filterSalesmanName, filterFromDate, filterToDate, page).enqueue(object : Callback<CallDetail> {
            // A throwable with a null message is reported by its class name.
            override fun onFailure(call: Call<CallDetail>, t: Throwable) {
                if (t.message != null) {
                    onResponse.onFailure(t.message!!.toString())
                } else {
                    onResponse.onFailure(t.toString())
                }
            }

            override fun onResponse(call: Call<CallDetail>, response: Response<CallDetail>) {
                if (response.code() == API_SUCCESS_STATUS_CODE) {
                    // The comparison ignores case, so a status of "Error" or "ERROR" also goes to
                    // onFailure with the body's text.
                    if (!(response.body() as CallDetail).status.equals("error", true)) {
                        onResponse.onSuccess(response.body())
                        return
                    }
                }
                // Reached for non-200 codes or an "error" status; a missing body yields the text of
                // the error body.
                onResponse.onFailure((response.body() ?: response.errorBody()?.string()).toString())
            }
        })
    }
}
