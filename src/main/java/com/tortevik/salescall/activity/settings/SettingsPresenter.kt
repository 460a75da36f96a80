/*
 * Links the settings view to SettingsModel, which it creates itself. It forwards reset requests to
 * the model and passes the results back to the view.
 */
package com.tortevik.salescall.activity.settings

import android.content.Context

import com.tortevik.salescall.model.CommonResponse

class SettingsPresenter constructor(view: SettingsInterface.View) :
    SettingsInterface.Presenter {

    var settingsView: SettingsInterface.View = view
    private var settingsModel: SettingsInterface.Model = SettingsModel()

    override fun resetPasswordAPI(context: Context?, oldPassword: String, newPassword: String) {
        settingsModel.resetPasswordAPI(
            context,
            oldPassword,
            newPassword,
            object : SettingsInterface.Model.ResetPasswordCallBackListener {
                // A null body is dropped without any call to the view, so the view's dialog is
                // only closed on a non-null response or a failure.
                override fun onSuccess(commonResponse: CommonResponse?) {
                    // Passes along the newPassword from the enclosing call so the view can store
                    // its hash.
                    commonResponse?.let { settingsView.setResetPasswordDataToView(it, newPassword) }
                }

                override fun onFailure(reason: String) {
                    settingsView.onResetPasswordResponseFailure(reason)
                }
            })
    }

}
