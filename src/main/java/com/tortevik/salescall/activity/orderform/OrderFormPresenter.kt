/*
 * Sits between the order form view and OrderFormModel. It forwards each request to the model and
 * relays the listener outcome to the matching view method. Before creating an order, it normalizes
 * the two phone numbers on API 21 and later. The model instance is created when the presenter is
 * constructed and reused for every request.
 */
package com.tortevik.salescall.activity.orderform

import android.content.Context
import android.os.Build
import android.telephony.PhoneNumberUtils
import com.tortevik.salescall.model.BranchListResponse
import com.tortevik.salescall.model.CreateOrderResponse

class OrderFormPresenter(var orderFormView: OrderFormInterface.View) : OrderFormInterface.Presenter {
    override fun getBranchList(context: Context?, email: String) {
        orderFormModel.getBranchList(context, email, object : OrderFormInterface.Model.CooperBranchListCallBackListener {
            override fun onSuccess(branchListResponse: BranchListResponse?) {
                // A null response stops here with no view call, so the view receives neither data
                // nor an error.
                if (branchListResponse != null)
                    orderFormView.setBranchListDataToView(branchListResponse)
            }

            override fun onFailure(error: String) {
                orderFormView.onBranchListResponseFailure(error)
            }

        })
    }

    /*
    *  Field Definition
    * */
    private var orderFormModel: OrderFormInterface.Model = OrderFormModel()
    override fun createOrder(context: Context?, branchId: String, branchName: String,
                             branchEmail: String,
                             customerNumber: String, customerName: String, orderedByName: String,
                             orderedByPhone: String, pickupOrDelivery: String, siteContact: String, siteContactPhone: String,
                             deliveryDate: String, requiredByTime: String, deliveryAddress: String, equipment: String, accessories: String, duration: String,po: String, ratequoted: String, del_pu_rate: String, notes: String) {
        var mOrderedByPhone = orderedByPhone
        var mSiteContactPhone = siteContactPhone
        // normalizeNumber exists only from API 21 (Lollipop). Older devices send both phone
        // strings exactly as entered.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Removes separators and turns keypad letters into digits. For example, "(555)
            // 123-4567" becomes "5551234567". The site contact phone gets the same treatment.
            mOrderedByPhone = PhoneNumberUtils.normalizeNumber(orderedByPhone)
            mSiteContactPhone = PhoneNumberUtils.normalizeNumber(siteContactPhone)
        }
        // Only the two phone values are replaced by their normalized copies. Every other field
        // goes to the model unchanged and in the interface's order.
        orderFormModel.createOrder(context, branchId, branchName, branchEmail, customerNumber, customerName, orderedByName, mOrderedByPhone,
                pickupOrDelivery, siteContact, mSiteContactPhone, deliveryDate, requiredByTime, deliveryAddress, equipment, accessories, duration,po,ratequoted,del_pu_rate, notes, object : OrderFormInterface.Model.CreateOrderCallBackListener {
            override fun onSuccess(createOrderResponse: CreateOrderResponse?) {
                // As with the branch list, a null response is dropped without notifying the view.
                if (createOrderResponse != null)
                    orderFormView.setCreateOrderDataToView(createOrderResponse)
            }

            override fun onFailure(error: String) {
                orderFormView.onCreateOrderResponseFailure(error)
            }
        })
    }

}
