/*
 * Shared base of the app's screens. Before any screen builds its views, it applies the stored
 * language. It offers a wait dialog, built only when first needed and not cancelable, which
 * screens show around network calls and dismiss in their callbacks. It also offers a logout that
 * empties the stored session and starts again at sign-in.
 */
package com.tortevik.salescall

import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import com.tortevik.salescall.activity.signin.SignInActivity
import com.tortevik.salescall.utils.ATTR_USER_CURR_PASS
import com.tortevik.salescall.utils.ATTR_USER_DATA
import com.tortevik.salescall.utils.ATTR_USER_TOKEN
import com.tortevik.salescall.utils.LocaleHelper
import com.tortevik.salescall.utils.SharedPreferencesHelper

/**
 * Base of every screen: applies the stored language, holds the wait dialog and logs the user out.
 */
open class BaseActivity : AppCompatActivity() {

    /**
     * Built by the first showDialog or replaced by defineDialog; one per screen instance.
     */
    private var waitDialog: ProgressDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate so that resources loaded during creation use the chosen
        // language; it also writes that language back to preferences.
        LocaleHelper.setLocale(this, LocaleHelper.getLanguage(this))
        super.onCreate(savedInstanceState)
    }

    fun defineDialog(activity: Activity, message: String) {
        waitDialog = ProgressDialog(activity)
        waitDialog?.setMessage(message)
        waitDialog?.setCancelable(false)
    }

    fun showDialog(activity: Activity) {
        if (waitDialog == null)
            defineDialog(activity, activity.getString(R.string.txt_pls_wait))
        waitDialog?.show()
    }

    fun dismissDialog(activity: Activity) {
        waitDialog?.dismiss()
    }

    /**
     * Clears the stored user and opens the sign-in screen as a new task.
     */
    fun performLogoutTask(activity: Activity) {
        val prefs = SharedPreferencesHelper.getInstance(activity)
        // An empty string is what UserDataResponse.getUserData treats as no stored user, so the
        // sign-in screen shows its form after this.
        prefs.setString(ATTR_USER_DATA, "")
        prefs.setString(ATTR_USER_TOKEN, "")
        prefs.setString(ATTR_USER_CURR_PASS, "")
        val intent = Intent(activity, SignInActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        activity.startActivity(intent)
        activity.finish()
    }

    fun getTextFromEdittext(editText: EditText): String {
        return editText.text.toString().trim()
    }
}
