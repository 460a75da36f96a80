/*
 * Sends the reset-password request through the shared Retrofit gateway service and turns the
 * result into the listener's success or failure calls. Because the call is enqueued, it returns at
 * once and the listener runs later.
 */
package com.tortevik.salescall.activity.settings

import android.content.Context

import com.tortevik.salescall.model.CommonResponse
import com.tortevik.salescall.utils.network.APIGatewayServiceImpl
import com.tortevik.salescall.utils.API_SUCCESS_STATUS_CODE

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SettingsModel : SettingsInterface.Model {

    override fun resetPasswordAPI(
        context: Context?,
        oldPassword: String,
        newPassword: String,
        onResponse: SettingsInterface.Model.ResetPasswordCallBackListener
    ) {
        APIGatewayServiceImpl.apiGatewayService.resetPassword(
            oldPassword,
            newPassword
        ).enqueue(
            object : Callback<CommonResponse> {
                // If the throwable has no message, its toString, which includes the class name, is
                // reported instead.
                override fun onFailure(call: Call<CommonResponse>, t: Throwable) {
                    if (t.message != null)
                        onResponse.onFailure(t.message.toString())
                    else
                        onResponse.onFailure(t.toString())
                }

                override fun onResponse(
                    call: Call<CommonResponse>,
                    response: Response<CommonResponse>
                ) {
                    // A response counts as a failure if its code differs from
                    // API_SUCCESS_STATUS_CODE or its body status equals "error" in any case. For
                    // example, a successful code with status "Error" still goes to onFailure.
                    if (response.code() != API_SUCCESS_STATUS_CODE || (response.body() as CommonResponse).status.equals("error", true)) {
                        // The failure text is the body's toString if a body exists, otherwise the
                        // error body's text.
                        onResponse.onFailure((response.body() ?: response.errorBody()?.string()).toString())
                    } else {
                        onResponse.onSuccess(response.body())
                    }
                }

            }
        )
    }

}
