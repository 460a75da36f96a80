/*
 * Declares the three roles of the call-log screen. The View shows results or an error, the
 * Presenter accepts a fetch request, and the Model runs the request and answers through
 * CallLogCallBackListener.
 */
package com.tortevik.salescall.activity.calllog

import android.content.Context
import com.tortevik.salescall.model.CallDetail

interface CallLogInterface {

    interface Model {
        fun getCallLogAPI(
            context: Context?, customerName: String,
            filterSalesmanName: String, filterFromDate: String, filterToDate: String, page: Int,
            onResponse: CallLogCallBackListener
        )

        /**
         * Receives the outcome of one request. onSuccess may get a null response, while onFailure
         * carries a message string.
         */
        interface CallLogCallBackListener {
            fun onSuccess(callDetailsResponse: CallDetail?)
            fun onFailure(error: String)
        }
    }

    interface View {
        fun setCallLogDataToView(response: CallDetail)
        fun onResponseFailure(error: String)
    }

    /**
     * Takes the same request fields as Model but without a callback; results reach the screen
     * through View.
     */
    interface Presenter {
        fun getCallLogAPI(
            context: Context?, customerName: String,
            filterSalesmanName: String, filterFromDate: String, filterToDate: String, page: Int
        )
    }
}
