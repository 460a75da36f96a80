/*
 * Shows the signed-in user's account details read-only, switches the app language between English
 * and French, and starts password changes. A password change runs from the dialog's OK button to
 * the presenter and model, then back through setResetPasswordDataToView or
 * onResetPasswordResponseFailure. Each of those first closes the dialog through dismissDialog. The
 * language switch saves the language in use under "lastSelectedLanguage" before it flips the
 * locale. onBackPressed compares that saved value with the current language to choose between
 * restarting CooperSalesActivity and simply finishing.
 */
package com.tortevik.salescall.activity.settings

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Toast

import com.tortevik.salescall.BaseActivity
import com.tortevik.salescall.R
import com.tortevik.salescall.activity.coopersales.CooperSalesActivity
import com.tortevik.salescall.callback.DialogBtnCallback
import com.tortevik.salescall.fragment.DialogFragment
import com.tortevik.salescall.model.CommonResponse
import com.tortevik.salescall.model.UserDataResponse
import com.tortevik.salescall.utils.AppUtility
import com.tortevik.salescall.utils.LocaleHelper
import com.tortevik.salescall.utils.SharedPreferencesHelper

import java.util.Locale

import kotlinx.android.synthetic.main.activity_settings.*

class SettingsActivity : BaseActivity(), View.OnClickListener, SettingsInterface.View {

    // Called by the presenter with the model's error text, which may be an exception message or
    // the text of a rejected response body.
    override fun onResetPasswordResponseFailure(error: String) {
        dismissDialog(this)
        Toast.makeText(this, error, Toast.LENGTH_LONG).show()
    }

    // The new password comes back alongside the response so the view can store it.
    override fun setResetPasswordDataToView(response: CommonResponse, newPassword: String) {
        dismissDialog(this)
        try {
            // The status text is matched exactly, so any other value, including a different case
            // of "success", is only shown as a message and stores nothing.
            when (response.status) {
                "success" -> {
                    // Only the hash is kept, and only after a successful change. onClick later
                    // passes this stored value to the change-password dialog.
                    SharedPreferencesHelper.getInstance(this).setString("currPassword", AppUtility.hashPassword(newPassword))
                    Toast.makeText(this, response.message, Toast.LENGTH_SHORT).show()
                }

                else -> Toast.makeText(this, response.message, Toast.LENGTH_SHORT).show()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // The presenter keeps a reference to this activity as its view and calls back into it when the
    // request finishes.
    private val presenter = SettingsPresenter(this)
    private var userData: UserDataResponse.UserData? = null
    private var defaultLangEnglish:Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)

        // If no user data is stored, userData stays null and the email and phone fields are set to
        // null text.
        userData = UserDataResponse.getUserData(this)?.userData
        // With both focus flags off, the email and phone fields cannot take keyboard input, so
        // they act as display-only fields.
        et_email_settings.isFocusable = false
        et_email_settings.isFocusableInTouchMode = false

        et_phone_number_settings.isFocusable = false
        et_phone_number_settings.isFocusableInTouchMode = false

        et_version_settings.setText("2.24")
        et_email_settings.setText(userData?.email)
        et_phone_number_settings.setText(userData?.phone)
        et_calls_made_today.setText(SharedPreferencesHelper.getInstance(this).getInt("madeCallLogs", 0).toString())

        setSupportActionBar(toolbar_setting)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // The comparison ignores case, so "EN" and "en" both count as English.
        defaultLangEnglish = (LocaleHelper.getLanguage(this).equals(
            getString(
                R.string.txt_english_code
            ), true))


        // This must run before the listener is attached. Setting isChecked later would fire the
        // listener, which flips the locale and recreates the activity.
        performLangOperation(defaultLangEnglish)

        switch_language.setOnCheckedChangeListener { compoundButton , isChecked ->
            defaultLangEnglish = (LocaleHelper.getLanguage(this).equals(
                getString(
                    R.string.txt_english_code
                ), true))

            // Saves the language in use before the flip. After one toggle from "en" to the French
            // code, the saved "en" no longer matches, so back navigation restarts the main screen.
            SharedPreferencesHelper.getInstance(this)
                .setString(
                    "lastSelectedLanguage",
                    LocaleHelper.getLanguage(this)
                )

            // Any language that is not English switches to English, so the switch only moves
            // between these two codes.
            if(LocaleHelper.getLanguage(this).equals(getString(R.string.txt_english_code),true))
                LocaleHelper.setLocale(this,getString(R.string.txt_french_code))
            else
                LocaleHelper.setLocale(this,getString(R.string.txt_english_code))


            // Rebuilds the activity so onCreate runs again under the new locale and resets the
            // switch and label.
            recreate();
        }

        lin_change_your_password.setOnClickListener(this)
    }

    private fun performLangOperation(defaultLangEnglish: Boolean) {
        if(defaultLangEnglish){
            switch_language.isChecked=false
            tv_lang.setText(R.string.txt_french)
        }else{
            tv_lang.setText(R.string.txt_english)
            switch_language.isChecked=true
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_settings, menu)
        return true
    }

    override fun onBackPressed() {
       // If nothing has been saved, the device's default language is used, so a user who never
       // toggled and is on the default language just finishes.
       if(!SharedPreferencesHelper.getInstance(this)
                .getString("lastSelectedLanguage",Locale.getDefault().language).equals(
                LocaleHelper.getLanguage(this),true)){

           SharedPreferencesHelper.getInstance(this)
               .setString(
                   "lastSelectedLanguage",
                   LocaleHelper.getLanguage(this)
               )

           val intent=Intent(this, CooperSalesActivity::class.java)
           // Clearing the task drops the older activities that were built under the previous
           // locale, and CooperSalesActivity becomes the new root.
           intent.flags=Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
           startActivity(intent)
           finish()

       }else{
           finish()
       }


    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Stays true for logout and home. Other items return whatever the superclass reports.
        var status = true
        when (item.itemId) {
            R.id.action_logout -> {
                performLogoutTask(this)
            }

            android.R.id.home -> {

                // Home acts like the back key and may restart the main screen before the keyboard
                // is hidden.
                onBackPressed()

                val inputManager =getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                // hide the keyboard if a view has focus
                val view: View? = currentFocus
                if (inputManager.isActive && view != null) {
                    inputManager.hideSoftInputFromWindow(view.windowToken,0)
                }

            }
            else -> status = super.onOptionsItemSelected(item)
        }
        return status
    }




    override fun onClick(v: View) {
        when (v.id) {
            R.id.lin_change_your_password -> {

                val passwordDialog = DialogFragment(
                    this,
                    DialogFragment.DIALOG_TYPE.CHANGE_PASSWORD,
                    object : DialogBtnCallback {
                        override fun okBtnClicked(oldPassword: String?, newPassword: String?, confirmPassword: String?) {
                            // Kotlin's toString on a null String? gives the text "null", so the
                            // presenter always receives non-null strings.
                            presenter.resetPasswordAPI(this@SettingsActivity, oldPassword.toString(), newPassword.toString())
                        }

                        override fun cancelBtnClicked() {
                        }
                    },
                    SharedPreferencesHelper.getInstance(this).getString("currPassword", ""),
                    true
                )
                passwordDialog.show(supportFragmentManager, "changePassword")
            }


            else -> {}
        }
    }
}
