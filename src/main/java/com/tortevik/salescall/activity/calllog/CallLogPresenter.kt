/*
 * Passes call log requests from the view to a CallLogModel it creates itself, and turns the
 * model's callbacks into view calls. A non-null CallDetail goes to setCallLogDataToView, and any
 * error string goes to onResponseFailure.
 */
package com.tortevik.salescall.activity.calllog

import android.content.Context

import com.tortevik.salescall.model.CallDetail

class CallLogPresenter internal constructor(var callLogView: CallLogInterface.View) : CallLogInterface.Presenter {

    private var callLogModel: CallLogInterface.Model = CallLogModel()

    override fun getCallLogAPI(context: Context?, customerName: String, filterSalesmanName: String, filterFromDate: String, filterToDate: String, page: Int) {
        callLogModel.getCallLogAPI(context, customerName, filterSalesmanName, filterFromDate, filterToDate, page, object : CallLogInterface.Model.CallLogCallBackListener {
            override fun onSuccess(callDetailsResponse: CallDetail?) {
                // A null success body is dropped, so the view gets neither callback for that
                // request.
                if (callDetailsResponse != null) {
                    callLogView.setCallLogDataToView(callDetailsResponse)
                }
            }

            override fun onFailure(error: String) {
                callLogView.onResponseFailure(error)
            }
        })
    }
}
