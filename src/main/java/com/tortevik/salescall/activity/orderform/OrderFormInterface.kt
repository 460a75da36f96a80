/*
 * Declares the contract for the order form. The view asks the presenter to load the branch list or
 * create an order. The presenter passes the same strings to the model along with a listener. The
 * model's listener outcome then comes back to one of the view's success or failure methods.
 */
package com.tortevik.salescall.activity.orderform

import android.content.Context
import com.tortevik.salescall.model.BranchListResponse
import com.tortevik.salescall.model.CreateOrderResponse

interface OrderFormInterface {
    /**
     * The success methods get a non-null response. The failure methods get an error string built
     * from the exception or the HTTP response.
     */
    interface View {
        fun setBranchListDataToView(response: BranchListResponse)
        fun onBranchListResponseFailure(error: String)
        fun setCreateOrderDataToView(response: CreateOrderResponse)
        fun onCreateOrderResponseFailure(error: String)
    }

    interface Presenter {
        /**
         * Every field is a String passed by position, so the order here must match
         * Model.createOrder and the network call. Swapping two fields still compiles and silently
         * sends wrong data.
         */
        fun createOrder(context: Context?, branchId: String, branchName: String, branchEmail: String,
                        customerNumber: String,
                        customerName: String,
                        orderedByName: String, orderedByPhone: String,
                        pickupOrDelivery: String,
                        siteContact: String, siteContactPhone: String, deliveryDate: String, requiredByTime: String,
                        deliveryAddress: String, equipment: String, accessories: String,
                        duration: String, po: String, ratequoted: String, del_pu_rate: String, notes: String)
        fun getBranchList(context: Context?, email: String)
    }

    interface Model {
        /**
         * onSuccess takes a nullable response, so any listener must handle null. The presenter's
         * listeners do this by ignoring it.
         */
        interface CreateOrderCallBackListener {
            fun onSuccess(createOrderResponse: CreateOrderResponse?)
            fun onFailure(error: String)
        }

        interface CooperBranchListCallBackListener {
            fun onSuccess(branchListResponse: BranchListResponse?)
            fun onFailure(error: String)
        }

        /**
         * Takes the same fields, in the same order, as Presenter.createOrder, plus the listener
         * that receives the asynchronous outcome.
         */
        fun createOrder(context: Context?, branchId: String, branchName: String, branchEmail: String,
                        customerNumber: String,
                        customerName: String,
                        orderedByName: String, orderedByPhone: String,
                        pickupOrDelivery: String,
                        siteContact: String, siteContactPhone: String, deliveryDate: String, requiredByTime: String,
                        deliveryAddress: String, equipment: String, accessories: String,
                        duration: String, po: String, ratequoted: String, del_pu_rate: String, notes: String,
                        onResponse: CreateOrderCallBackListener)

        fun getBranchList(context: Context?, email: String, onResponse: CooperBranchListCallBackListener)

    }
}
