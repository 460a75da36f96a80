package com.tortevik.salescall.activity.signup

import com.tortevik.salescall.model.RegionListResponse
import com.tortevik.salescall.model.SignupResponse

/**
 * Interface used for Model - Presenter - View pattern.
 */
interface SignupInterface {

    /**
     * Interface to handle user signup and getting the regions a user can select from
     */
    interface Model {

        /**
         * Interface for CallBack, onSuccess and onFailure that is used in the presenter
         */
        interface CooperCallBackListener {
            /**
             * Used for a success callback using [SignUpModel]
             *
             * @param isSignupSuccessful Boolean if the user was signed up successfully
             * @param regions RegionListResponse A Region response, if given a list of regions
             * @param signupResponse SignupResponse getting handled here
             */
            fun onSuccess(isSignupSuccessful: Boolean, regions: RegionListResponse?, signupResponse: SignupResponse?)

            /**
             * Used for callbacks that are not successful
             *
             * @param error String error given with short explanation
             */
            fun onFailure(error: String)
        }

        /**
         * Signup a user with provided credentials
         *
         * @param email String email needed for signup
         * @param password String password needed for signup
         * @param phone String phone number needed for signup
         * @param region String region needed for signup
         * @param onResponse CooperCallBackListener [CooperCallBackListener] interface to handle callbacks
         */
        fun doSignup(email: String, password: String, phone: String, region: String, onResponse: CooperCallBackListener)

        /**
         * Get regions from an API call, giving a region back to the user
         *
         * @param onResponse CooperCallBackListener [CooperCallBackListener] interface to handle callbacks
         */
        fun getRegions(onResponse: CooperCallBackListener)
    }

    /**
     * View interface for handling the UI from a signup request
     */
    interface View {

        /**
         * When a call is successful send the data back to the UI
         *
         * @param isSignupSuccessful Boolean if the signup was successful
         * @param regions RegionListResponse Regions retrieved from a GET call
         * @param signupResponse SignupResponse (not used)
         */
        fun setDataToView(isSignupSuccessful: Boolean,regions: RegionListResponse?, signupResponse: SignupResponse?)

        /**
         * Show Failure Response Data, any unsuccessful request data will be sent to this method
         *
         * @param error String error given with short explanation
         */
        fun onResponseFailure(error: String)
    }

    /**
     * Presenter interface for making API calls, and handling the response
     */
    interface Presenter {

        /**
         * Presenter handling an API call for the signup request
         *
         * @param email String first signup value
         * @param password String second signup value
         * @param phone String phone number needed for signup
         * @param region String region needed for signup
         */
        fun requestDataFromServer(email: String, password: String, phone: String, region: String)

        /**
         * Request the list of regions from the Model
         */
        fun requestRegions()

    }
}
