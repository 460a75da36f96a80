/*
 * Sends two cooper sales requests through the shared API gateway and reports each outcome to the
 * caller's listener: region metrics for an email and a date, and a new call log entry. Both
 * methods enqueue the call and return at once, and both follow the same rule. A reply with code
 * API_SUCCESS_STATUS_CODE whose check field is not "error" (ignoring case) goes to onSuccess.
 * Everything else becomes a failure string.
 */
package com.tortevik.salescall.activity.coopersales

import android.content.Context

import com.tortevik.salescall.model.CommonResponse
import com.tortevik.salescall.model.MetricsByRegionModel
import com.tortevik.salescall.utils.network.APIGatewayServiceImpl
import com.tortevik.salescall.utils.API_SUCCESS_STATUS_CODE

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CooperSalesModel : CooperSalesInterface.Model {

    override fun retrieveMetricsByRegionAPI(context: Context?, email: String, yesterdayDate: String, onResponse: CooperSalesInterface.Model.RetrieveMetricsByRegionCallBackListener) {
        APIGatewayServiceImpl.apiGatewayService.getCallsByRegion(email, yesterdayDate).enqueue(object : Callback<MetricsByRegionModel> {
            // A throwable with no message is reported by its class name.
            override fun onFailure(call: Call<MetricsByRegionModel>, t: Throwable) {
                if (t.message != null) {
                    onResponse.onFailure(t.message.toString())
                } else {
                    onResponse.onFailure(t.toString())
                }
            }

            override fun onResponse(call: Call<MetricsByRegionModel>, response: Response<MetricsByRegionModel>) {
                if (response.code() == API_SUCCESS_STATUS_CODE) {
                    // Unlike the other replies, metrics are judged by their message field rather
                    // than by a status field, and a message of "Error" in any case also counts as
                    // failure.
                    if (!(response.body() as MetricsByRegionModel).message.equals("error", true)) {
                        onResponse.onSuccess(response.body())
                        return
                    }
                }
                // For "error" replies the body's toString becomes the error; for non-200 replies,
                // which have no body, the text of the error body.
                onResponse.onFailure((response.body() ?: response.errorBody()?.string()).toString())
            }
        })
    }

    /**
     * The thirteen string arguments are handed to addCallLog in the order received, so callers
     * must keep that order; a swap of longitude and latitude would not be caught by the types.
     */
    override fun addCallLogAPI(context: Context?, customerId: String, customerName: String, contact: String, location: String, comment: String, createdAt: String, longitude: String, latitude: String, callType: String, order: String, vibe: String, isCopyEmail: String, date: String, onResponse: CooperSalesInterface.Model.AddCallLogCallBackListener) {
        APIGatewayServiceImpl.apiGatewayService.addCallLog(customerId, customerName, contact, location, comment, createdAt, longitude, latitude, callType, order, vibe, isCopyEmail, date).enqueue(object : Callback<CommonResponse> {
            override fun onFailure(call: Call<CommonResponse>, t: Throwable) {
                if (t.message != null) {
                    onResponse.onFailure(t.message.toString())
                } else {
                    onResponse.onFailure(t.toString())
                }
            }

            override fun onResponse(call: Call<CommonResponse>, response: Response<CommonResponse>) {
                if (response.code() == API_SUCCESS_STATUS_CODE) {
                    if (!(response.body() as CommonResponse).status.equals("error", true)) {
                        onResponse.onSuccess(response.body())
                        return
                    }
                }
                // If both the body and the error body are absent, the Elvis result is null, and
                // toString turns it into the text "null".
                onResponse.onFailure((response.body() ?: response.errorBody()?.string()).toString())
            }
        })
    }
}
