package com.tortevik.salescall.activity.signup

import com.tortevik.salescall.model.RegionListResponse
import com.tortevik.salescall.model.SignupResponse

/**
 * The Presenter is responsible for binding the View and Model. It get's user data from the View,
 * passes it to the Model, gets a result from the Model and sends it back to the View.
 */
class SignupPresenter(private var signupView: SignupInterface.View) : SignupInterface.Presenter, SignupInterface.Model.CooperCallBackListener {
    private var signupModel: SignUpModel = SignUpModel()

    /**
     * Both signup and region results arrive here; the view tells them apart by the flag and which
     * argument is non-null.
     */
    override fun onSuccess(isSignupSuccessful: Boolean, regions: RegionListResponse?, signupResponse: SignupResponse?) {
        signupView.setDataToView(isSignupSuccessful, regions, signupResponse)
    }

    override fun onFailure(error: String) {
        signupView.onResponseFailure(error)
    }

    /**
     * Parameters are forwarded in email, password order, matching the view's call.
     */
    override fun requestDataFromServer(email: String, password: String, phoneNumber: String, region: String) {
        signupModel.doSignup(email, password, phoneNumber, region, this)
    }

    override fun requestRegions() {
        signupModel.getRegions(this)
    }
}
