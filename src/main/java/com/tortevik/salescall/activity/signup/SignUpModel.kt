package com.tortevik.salescall.activity.signup

import com.tortevik.salescall.model.RegionListResponse
import com.tortevik.salescall.model.SignupResponse
import com.tortevik.salescall.utils.network.APIGatewayServiceImpl
import com.tortevik.salescall.utils.API_SUCCESS_STATUS_CODE
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Class responsible for the signup API requests. Should be called from SignupPresenter.
 */
class SignUpModel : SignupInterface.Model {

    /**
     * Method that sends the signup data to the server.
     *
     * @param email Email from edtEmail
     * @param password Password from edtPassword
     * @param phone Phone from phoneNumber
     * @param region Region from regionSpinner
     * @param onResponse CooperCallBackListener
     */
    override fun doSignup(email: String, password: String, phone: String, region: String, onResponse: SignupInterface.Model.CooperCallBackListener) {
        val apiGatewayService = APIGatewayServiceImpl.apiGatewayService
        apiGatewayService.signup(email, password, phone, region).enqueue(object : Callback<SignupResponse> {
            override fun onResponse(call: Call<SignupResponse>, response: Response<SignupResponse>) {
                // Only a 200 whose body status is not "error" counts as success; any other code,
                // or an "error" status, falls through to onFailure.
                if (response.code() == API_SUCCESS_STATUS_CODE) {
                    // The cast fails if a 200 arrives with no body.
                    if (!(response.body() as SignupResponse).status.equals("error", ignoreCase = true)) {
                        onResponse.onSuccess(true, null, null)
                        return
                    }
                }
                // On a non-200 reply the body is usually null, so the text of the error body is
                // passed on.
                onResponse.onFailure((response.body() ?: response.errorBody()?.string()).toString())
            }

            override fun onFailure(call: Call<SignupResponse>, t: Throwable) {
                // A throwable without a message is reported by its class name.
                if (t.message != null) {
                    onResponse.onFailure(t.message.toString())
                } else {
                    onResponse.onFailure(t.toString())
                }

            }

        })

    }

    /**
     * Method requesting a list of regions a user can select from.
     *
     * @param onResponse CooperCallBackListener
     */
    override fun getRegions(onResponse: SignupInterface.Model.CooperCallBackListener) {
        val apiGatewayService = APIGatewayServiceImpl.apiGatewayService
        apiGatewayService.getRegion().enqueue(object : Callback<RegionListResponse> {
            override fun onResponse(call: Call<RegionListResponse>, response: Response<RegionListResponse>) {
                if (response.code() == API_SUCCESS_STATUS_CODE) {
                    if (!(response.body() as RegionListResponse).status.equals("error", ignoreCase = true)) {
                        // The false flag marks this as a region result, so the view does not treat
                        // it as a finished signup.
                        onResponse.onSuccess(false, response.body(), null)
                        return
                    }
                }
                // The text of the error body is shown after the code.
                onResponse.onFailure("Something bad happened: " + response.code() + " - " + response.errorBody()?.string())
            }

            override fun onFailure(call: Call<RegionListResponse>, t: Throwable) {
                if (t.message != null) {
                    onResponse.onFailure(t.message.toString())
                } else {
                    onResponse.onFailure(t.toString())
                }
            }
        })
    }
}
