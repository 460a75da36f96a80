/*
 * Declares the view, presenter and model contracts for two cooper sales requests: region metrics
 * and adding a call log. The view calls a Presenter method. The presenter then calls the Model
 * method of the same name with the same arguments plus a listener. Each listener's onSuccess or
 * onFailure is routed back to the matching pair of View methods.
 */
package com.tortevik.salescall.activity.coopersales

import android.content.Context

import com.tortevik.salescall.model.CommonResponse
import com.tortevik.salescall.model.MetricsByRegionModel

interface CooperSalesInterface {

    interface View {
        fun setAddCallLogCallDataToView(response: CommonResponse)
        fun onAddCallLogCallResponseFailure(error: String)
        fun setRetrieveMetricsByRegionDataToView(response: MetricsByRegionModel)
        fun onRetrieveMetricsByRegionResponseFailure(error: String)
    }

    interface Presenter {
        fun retrieveMetricsByRegionAPI(context: Context?, email: String, yesterdayDate: String)
        /**
         * Every field is passed as a string, including the coordinates, the copy-email flag and
         * the date, and the presenter forwards them unchanged.
         */
        fun addCallLogAPI(context: Context?, customerId: String, customerName: String, contact: String, location: String, comment: String, createdAt: String, longitude: String, latitude: String, callType: String, order: String, vibe: String, isCopyEmail: String, date: String)
    }

    interface Model {
        interface RetrieveMetricsByRegionCallBackListener {
            fun onSuccess(metricsByRegionModelResponse: MetricsByRegionModel?)
            fun onFailure(error: String)
        }

        interface AddCallLogCallBackListener {
            fun onSuccess(commonResponse: CommonResponse?)
            fun onFailure(error: String)
        }

        fun retrieveMetricsByRegionAPI(context: Context?, email: String, yesterdayDate: String, onResponse: RetrieveMetricsByRegionCallBackListener)
        fun addCallLogAPI(context: Context?, customerId: String, customerName: String, contact: String, location: String, comment: String, createdAt: String, longitude: String, latitude: String, callType: String, order: String, vibe: String, isCopyEmail: String, date: String, onResponse: AddCallLogCallBackListener)
    }
}
