package com.tortevik.salescall.utils

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.util.Patterns
import android.view.inputmethod.InputMethodManager
import java.util.UUID
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.PBEKeySpec

object AppUtility {

    @JvmStatic
    fun hideKeyboard(activity: Activity?) {
        val view = activity?.currentFocus ?: return
        val inputManager = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputManager.hideSoftInputFromWindow(view.windowToken, 0)
    }

    @JvmStatic
    fun isInternetConnected(context: Context?): Boolean {
        val manager = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        return manager?.activeNetworkInfo?.isConnected == true
    }

    @JvmStatic
    fun isValidEmaillId(email: String?): Boolean {
        return !email.isNullOrEmpty() && Patterns.EMAIL_ADDRESS.matcher(email).matches()
    }

    /**
     * A salted PBKDF2 hash of [password] as "salt:hash", kept in place of the password itself; with
     * no [salt] given a new random one is made.
     */
    @JvmStatic
    fun hashPassword(password: String, salt: String = UUID.randomUUID().toString()): String {
        val spec = PBEKeySpec(password.toCharArray(), salt.toByteArray(), 10000, 256)
        val hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).encoded
        return salt + ":" + hash.joinToString("") { "%02x".format(it) }
    }

    /** Whether [password] is the one that [hashPassword] turned into [stored]. */
    @JvmStatic
    fun isSamePassword(password: String, stored: String?): Boolean =
        stored != null && hashPassword(password, stored.substringBefore(":")) == stored
}
