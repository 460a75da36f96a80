/*
 * Declares the model, view and presenter contracts for the password-reset flow. The model reports
 * back through ResetPasswordCallBackListener. The view receives the response together with the new
 * password so it can store that password after a success.
 */
package com.tortevik.salescall.activity.settings

import android.content.Context

import com.tortevik.salescall.model.CommonResponse

interface SettingsInterface {

    interface Model {

        interface ResetPasswordCallBackListener {
            fun onSuccess(response: CommonResponse?)
            fun onFailure(error: String)
        }

        fun resetPasswordAPI(
            context: Context?,
            oldPassword: String,
            newPassword: String,
            onResponse: ResetPasswordCallBackListener
        )
    }

    interface View {
        fun setResetPasswordDataToView(resetPasswordResponse: CommonResponse, newPassword: String)
        fun onResetPasswordResponseFailure(error: String)
    }

    interface Presenter {
        fun resetPasswordAPI(context: Context?, oldPassword: String, newPassword: String)

    }


}
