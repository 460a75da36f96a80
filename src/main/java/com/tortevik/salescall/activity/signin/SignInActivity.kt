/*
 * Signs a salesperson in by email and password. When the login answer is accepted, it stores the
 * user and the password through Session and moves to the main sales screen. A user stored by an
 * earlier login skips the form entirely. A forgotten password goes through two dialogs in turn:
 * the first asks the server to send an OTP to an email, and only an accepted answer opens the
 * second, which sends the OTP and the new password twice. Every request shows the wait dialog
 * first and dismisses it in both the response and the failure callback.
 */
package com.tortevik.salescall.activity.signin

import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import com.tortevik.salescall.BaseActivity
import com.tortevik.salescall.R
import com.tortevik.salescall.activity.coopersales.CooperSalesActivity
import com.tortevik.salescall.activity.signup.SignUpActivity
import com.tortevik.salescall.callback.DialogBtnCallback
import com.tortevik.salescall.fragment.DialogFragment
import com.tortevik.salescall.model.SignupResponse
import com.tortevik.salescall.model.UserDataResponse
import com.tortevik.salescall.utils.ATTR_DIAPLAY_SNACKBAR
import com.tortevik.salescall.utils.ATTR_FORGET_PASSWORD
import com.tortevik.salescall.utils.AppUtility
import com.tortevik.salescall.utils.Session
import com.tortevik.salescall.utils.network.APIGatewayServiceImpl
import com.tortevik.salescall.utils.API_SUCCESS_STATUS_CODE
import kotlinx.android.synthetic.main.activity_sign_in.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The launcher: signs a user in, or goes straight on to the main screen when one is stored.
 * Forgotten passwords are reset here with an OTP sent by mail.
 */
class SignInActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Returns before setContentView, so no layout is built for a user who is already signed
        // in; finish keeps sign-in off the back stack.
        if (UserDataResponse.getUserData(this) != null) {
            startActivity(Intent(this, CooperSalesActivity::class.java))
            finish()
            return
        }
        setContentView(R.layout.activity_sign_in)

        signIn.setOnClickListener {
            AppUtility.hideKeyboard(this)
            val email = getTextFromEdittext(edtEmail)
            // Unlike the email, the password is not trimmed, so leading or trailing spaces count
            // as part of it.
            val password = edtPassword.text.toString()
            if (email.isEmpty() || password.isEmpty())
                Toast.makeText(this, R.string.error_signin_invalid_entries, Toast.LENGTH_SHORT).show()
            else
                signIn(email, password)
        }
        tvForgotPassword.setOnClickListener { openForgotPasswordDialog() }
        tvSignUp.setOnClickListener { startActivity(Intent(this, SignUpActivity::class.java)) }
    }

    private fun signIn(email: String, password: String) {
        showDialog(this)
        // Retrofit runs the request off the main thread and delivers both callbacks on it, so the
        // UI work inside them is allowed.
        APIGatewayServiceImpl.apiGatewayService.login(email, password).enqueue(object : Callback<UserDataResponse> {
            override fun onResponse(call: Call<UserDataResponse>, response: Response<UserDataResponse>) {
                dismissDialog(this@SignInActivity)
                val body = response.body()
                // Success needs all three: the expected HTTP code, a parsed body, and a status
                // other than "error" in any letter case. For example, a body with status "ERROR"
                // counts as a refusal, and its message is shown.
                if (response.code() == API_SUCCESS_STATUS_CODE && body != null && !body.status.equals("error", true)) {
                    Session().saveUserDataWithPass(this@SignInActivity, body, password)
                    // Passes ATTR_DIAPLAY_SNACKBAR as true, which the stored-user path above never
                    // sets.
                    startActivity(Intent(this@SignInActivity, CooperSalesActivity::class.java)
                        .putExtra(ATTR_DIAPLAY_SNACKBAR, true))
                    finish()
                } else {
                    showMessage(body?.message)
                }
            }

            override fun onFailure(call: Call<UserDataResponse>, t: Throwable) {
                dismissDialog(this@SignInActivity)
                showMessage(t.message)
            }
        })
    }

    private fun openForgotPasswordDialog() {
        DialogFragment(this, DialogFragment.DIALOG_TYPE.FORGET_PASSWORD, object : DialogBtnCallback {
            override fun okBtnClicked(email: String?, value2: String?, value3: String?) {
                showDialog(this@SignInActivity)
                // The reset dialog opens only from AccountCallback's success branch, so a refused
                // or failed request ends with a toast alone.
                APIGatewayServiceImpl.apiGatewayService.forgotPassword(email.toString())
                    .enqueue(AccountCallback { openResetPasswordDialog() })
            }

            override fun cancelBtnClicked() {}
        }, "", true).show(supportFragmentManager, ATTR_FORGET_PASSWORD)
    }

    private fun openResetPasswordDialog() {
        DialogFragment(this, DialogFragment.DIALOG_TYPE.RESET_PASSWORD, object : DialogBtnCallback {
            override fun okBtnClicked(otp: String?, newPassword: String?, confirmPassword: String?) {
                showDialog(this@SignInActivity)
                // The empty success action means a reset ends with the server's message; the user
                // then signs in on this screen.
                APIGatewayServiceImpl.apiGatewayService
                    .resetPasswordWithOTP(otp.toString(), newPassword.toString(), confirmPassword.toString())
                    .enqueue(AccountCallback {})
            }

            override fun cancelBtnClicked() {}
        }, "", true).show(supportFragmentManager, "resetPassword")
    }

    /**
     * Shows the server's message of a password request and runs onSuccess when it succeeded.
     */
    private inner class AccountCallback(private val onSuccess: () -> Unit) : Callback<SignupResponse> {
        /**
         * The message is toasted whether or not the request succeeded, and before onSuccess runs.
         */
        override fun onResponse(call: Call<SignupResponse>, response: Response<SignupResponse>) {
            dismissDialog(this@SignInActivity)
            val body = response.body()
            showMessage(body?.message)
            if (response.code() == API_SUCCESS_STATUS_CODE && body != null && !body.status.equals("error", true))
                onSuccess()
        }

        override fun onFailure(call: Call<SignupResponse>, t: Throwable) {
            dismissDialog(this@SignInActivity)
            showMessage(t.message)
        }
    }

    private fun showMessage(message: String?) {
        // Falls back to the sign-up error text when the body or its message is null, as on an HTTP
        // error whose body Retrofit leaves null.
        Toast.makeText(this, message ?: getString(R.string.sign_up_error), Toast.LENGTH_LONG).show()
    }
}
