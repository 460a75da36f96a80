/*
 * Relays the two cooper sales requests from the view to a CooperSalesModel it creates itself, and
 * maps each model callback onto the matching view method. Metrics results go to the
 * RetrieveMetricsByRegion pair and call log results go to the AddCallLogCall pair, so a failure in
 * one request never reaches the other's handler.
 */
package com.tortevik.salescall.activity.coopersales

import android.content.Context

import com.tortevik.salescall.model.CommonResponse
import com.tortevik.salescall.model.MetricsByRegionModel

class CooperSalesPresenter internal constructor(var cooperSalesView: CooperSalesInterface.View) : CooperSalesInterface.Presenter {

    private var cooperSalesModel: CooperSalesInterface.Model = CooperSalesModel()

    override fun retrieveMetricsByRegionAPI(context: Context?, email: String, yesterdayDate: String) {
        cooperSalesModel.retrieveMetricsByRegionAPI(context, email, yesterdayDate, object : CooperSalesInterface.Model.RetrieveMetricsByRegionCallBackListener {
            override fun onSuccess(metricsByRegionModelResponse: MetricsByRegionModel?) {
                // A null metrics body is ignored, which leaves the view with no callback for that
                // request.
                if (metricsByRegionModelResponse != null) {
                    cooperSalesView.setRetrieveMetricsByRegionDataToView(metricsByRegionModelResponse)
                }
            }

            override fun onFailure(error: String) {
                cooperSalesView.onRetrieveMetricsByRegionResponseFailure(error)
            }
        })
    }

    override fun addCallLogAPI(context: Context?, customerId: String, customerName: String, contact: String, location: String, comment: String, createdAt: String, longitude: String, latitude: String, callType: String, order: String, vibe: String, isCopyEmail: String,date: String) {
        // The arguments are forwarded unchanged and in the same order, ending with the listener
        // that routes results back to the view.
        cooperSalesModel.addCallLogAPI(context, customerId, customerName, contact, location, comment, createdAt, longitude, latitude, callType, order, vibe, isCopyEmail, date,object : CooperSalesInterface.Model.AddCallLogCallBackListener {
            override fun onSuccess(commonResponse: CommonResponse?) {
                // A null success body is likewise dropped here, so setAddCallLogCallDataToView
                // only ever receives a real CommonResponse.
                if (commonResponse != null) {
                    cooperSalesView.setAddCallLogCallDataToView(commonResponse)
                }
            }

            override fun onFailure(error: String) {
                cooperSalesView.onAddCallLogCallResponseFailure(error)
            }
        })
    }

}
