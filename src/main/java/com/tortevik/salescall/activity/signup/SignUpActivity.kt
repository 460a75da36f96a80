package com.tortevik.salescall.activity.signup

import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.Toast
import com.tortevik.salescall.BaseActivity
import com.tortevik.salescall.R
import com.tortevik.salescall.model.RegionListResponse
import com.tortevik.salescall.model.SignupResponse
import com.tortevik.salescall.utils.AppUtility
import kotlinx.android.synthetic.main.activity_sign_up.*

/**
 * Class for a user Signup. You call the signup method and pass it a email, password, phone number and region.
 */
class SignUpActivity : BaseActivity(), SignupInterface.View {
    private val presenter = SignupPresenter(this)

    /**
     * Standard override function onCreate, a method that is called when the activity is starting.
     * @property savedInstanceState Bundle? an activity is being re-initialized after previously being shut down
     * then this Bundle contains the data it most recently supplied
     * (may be null otherwise)
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sign_up)
        // Regions are fetched before any click handler exists, so the spinner fills in
        // asynchronously and may still be empty when the user first taps sign up.
        presenter.requestRegions()
        signUp.setOnClickListener {
            AppUtility.hideKeyboard(this)
            // Every field must be filled in and a region other than the placeholder selected.
            if (edtEmail.text.toString().isNotEmpty() && phoneNumber.text.isNotEmpty() && edtPassword.text.toString().isNotEmpty() && regionSpinner.selectedItem != getString(R.string.regionsSelect)) {
                presenter.requestDataFromServer(edtEmail.text.toString(),
                        edtPassword.text.toString(), phoneNumber.text.toString(), regionSpinner.selectedItem.toString())

                // Display an error for invalid input
            } else {
                Toast.makeText(this, R.string.error_signup_invalid_entries, Toast.LENGTH_SHORT).show()
            }
        }
        // Finishing returns to whichever activity started signup; no other navigation happens
        // here.
        alreadyRegistered.setOnClickListener { finish() }
    }

    /**
     * Gets called when there is a successful return from the server, either for the signup
     * or for the list of regions.
     *
     * @param isSignupSuccessful Boolean if the signup was successful
     * @param regionResponse RegionResponse A list of regions that the user can select from
     * @param signupResponse SignupResponse (not used)
     */
    override fun setDataToView(isSignupSuccessful: Boolean, regionResponse: RegionListResponse?, signupResponse: SignupResponse?) {
        if (isSignupSuccessful) {
            Toast.makeText(this, R.string.signup_successful, Toast.LENGTH_LONG).show()
            // Signup success and region data arrive in separate calls, so both branches below are
            // checked independently rather than as else-if.
            finish()
        }
        if (regionResponse != null) {
            // The cast assumes the parsed list is mutable; inserting the placeholder at index 0
            // shifts every real region down by one.
            val items = regionResponse.data as MutableList<String>
            items.add(0, getString(R.string.regionsSelect))
            val adapter = ArrayAdapter(this, android.R.layout.simple_spinner_item, items)
            regionSpinner.adapter = adapter
        }
    }

    override fun onResponseFailure(error: String) {
        // An empty message falls back to a generic error so the toast is never blank.
        if (error.isEmpty()) {
            Toast.makeText(this, R.string.sign_up_error, Toast.LENGTH_LONG).show()
        } else {
            Toast.makeText(this, error, Toast.LENGTH_LONG).show()
        }
    }

}
