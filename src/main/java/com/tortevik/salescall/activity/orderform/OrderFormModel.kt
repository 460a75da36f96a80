/*
 * Runs the order form's two network requests asynchronously through the shared API gateway
 * service. Each Retrofit result becomes a single success or failure call on the caller's listener.
 * Both methods use the same rules. A transport error is reported by its message text. An HTTP
 * response counts as success only when its code equals API_SUCCESS_STATUS_CODE and the body's
 * status is not "error" in any letter case. The context argument is accepted but not used by
 * either request.
 */
package com.tortevik.salescall.activity.orderform

import android.content.Context
import com.tortevik.salescall.model.BranchListResponse
import com.tortevik.salescall.model.CreateOrderResponse
import com.tortevik.salescall.utils.network.APIGatewayServiceImpl
import com.tortevik.salescall.utils.API_SUCCESS_STATUS_CODE
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class OrderFormModel : OrderFormInterface.Model {
    override fun getBranchList(context: Context?, email: String, onResponse: OrderFormInterface.Model.CooperBranchListCallBackListener) {
        // enqueue returns at once, and the listener is called later from the Callback. Callers
        // must not expect a result when this method returns.
        APIGatewayServiceImpl.apiGatewayService
                .getBranchList(email)
                .enqueue(object : Callback<BranchListResponse> {
                    override fun onFailure(call: Call<BranchListResponse>, t: Throwable) {
                        // A throwable with no message is reported by its class name.
                        if (t.message != null) {
                            onResponse.onFailure(t.message.toString())
                        } else {
                            onResponse.onFailure(t.toString())
                        }
                    }

                    // On failure, the message is the body's toString when a body was parsed.
                    // Otherwise it is the raw error body text, or the string "null" if neither
                    // exists.
                    override fun onResponse(call: Call<BranchListResponse>, response: Response<BranchListResponse>) {
                        // For example, a matching code with status "Error" goes to onFailure
                        // because the comparison ignores case. A matching code with status "ok"
                        // goes to onSuccess with the parsed body.
                        if (response.code() == API_SUCCESS_STATUS_CODE && !(response.body() as BranchListResponse).status.equals("error", ignoreCase = true))
                            onResponse.onSuccess(response.body())
                        else
                            onResponse.onFailure((response.body() ?: response.errorBody()?.string()).toString())
                    }
                })

    }

    /**
     * Same flow as getBranchList: the listener is called on success or on any failure.
     */
    override fun createOrder(context: Context?, branchId: String, branchName: String,
                             branchEmail: String, customerNumber: String, customerName: String,
                             orderedByName: String, orderedByPhone: String,
                             pickupOrDelivery: String, siteContact: String, siteContactPhone: String,
                             deliveryDate: String, requiredByTime: String, deliveryAddress: String,
                             equipment: String, accessories: String, duration: String, po: String,
                             ratequoted: String, del_pu_rate: String, notes: String,
                             onResponse: OrderFormInterface.Model.CreateOrderCallBackListener) {
        // Arguments reach the service in the same positional order as the interface. Reordering or
        // adding a field means changing the service method in step.
        APIGatewayServiceImpl.apiGatewayService
                .createOrder(branchId, branchName, branchEmail, customerNumber, customerName,
                        orderedByName, orderedByPhone, pickupOrDelivery, siteContact, siteContactPhone,
                        deliveryDate, requiredByTime, deliveryAddress, equipment, accessories, duration,po,
                        ratequoted,del_pu_rate,notes)
                .enqueue(object : Callback<CreateOrderResponse> {
                    override fun onFailure(call: Call<CreateOrderResponse>, t: Throwable) {
                        if (t.message != null) {
                            onResponse.onFailure(t.message.toString())
                        } else {
                            onResponse.onFailure(t.toString())
                        }
                    }

                    override fun onResponse(call: Call<CreateOrderResponse>, response: Response<CreateOrderResponse>) {
                        // A status of "error", "ERROR" or similar sends the parsed
                        // CreateOrderResponse's toString to onFailure, not onSuccess.
                        if (response.code() == API_SUCCESS_STATUS_CODE && !(response.body() as CreateOrderResponse).status.equals("error", ignoreCase = true))
                            onResponse.onSuccess(response.body())
                        else
                            onResponse.onFailure((response.body() ?: response.errorBody()?.string()).toString())
                    }
                })
    }
}
