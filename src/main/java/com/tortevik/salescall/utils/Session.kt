/*
 * Keeps the session token and user name in its own preferences file, and saves full login data
 * through SharedPreferencesHelper, a separate store. saveUserDataWithPass writes only to the
 * helper store, so getSessionToken does not see the token saved there.
 */
package com.tortevik.salescall.utils

import android.content.Context
import android.content.SharedPreferences
import com.tortevik.salescall.model.UserDataResponse
import com.google.gson.Gson

class Session {
    /**
     * 0 is the value of Context.MODE_PRIVATE.
     */
    private var PRIVATE_MODE: Int = 0
    private val PREF_NAME = "cooper-inventoryscan"

    fun getSessionToken(context: Context): String {
        return this.getSharedPreferences(context).getString("token", "") as String
    }

    fun setSessionToken(context: Context, token: String) {
        this.setSharedPrefStrip(context, "token", token)
    }

    fun clearSessionToken(context: Context) {
        // Stores an empty string rather than removing the key, so getSessionToken returns "" after
        // clearing, just as when no token was ever set.
        this.setSessionToken(context, "")
    }

    private fun setSharedPrefStrip(context: Context, key: String, value: String) {
        val editor = this.getSharedPreferences(context).edit()
        editor.putString(key, value)
        editor.apply()
    }

    fun saveUserDataWithPass(context: Context?, userData: UserDataResponse, currPassword:String?) {
        SharedPreferencesHelper.getInstance(context)
            .setString(ATTR_USER_DATA, Gson().toJson(userData))
        SharedPreferencesHelper.getInstance(context)
            .setString(ATTR_USER_TOKEN, userData.token)
        // The password is passed through AppUtility.hashPassword, or null is written when none is
        // given; the made-call-log count restarts at 0.
        SharedPreferencesHelper.getInstance(context)
            .setString(ATTR_USER_CURR_PASS, currPassword?.let { AppUtility.hashPassword(it) })
        SharedPreferencesHelper.getInstance(context)
            .setInt(ATTR_USER_MADE_CALLLOGS, 0)
    }


    fun getUserName(context: Context): String {
        return this.getSharedPreferences(context).getString("username", "") as String
    }


    fun setUserName(context: Context, username: String) {
        this.setSharedPrefStrip(context, "username", username)
    }

    private fun getSharedPreferences(context: Context): SharedPreferences {
        return context.getSharedPreferences(this.PREF_NAME, this.PRIVATE_MODE)
    }
}
