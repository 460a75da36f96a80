/*
 * Keeps one process-wide wrapper over the private preferences file, created on the first
 * getInstance call. The session, language and counters are read and written through it as strings
 * and ints, and latitude and longitude are kept as plain strings under keys the caller gives.
 */
package com.tortevik.salescall.utils

import android.content.Context
import android.content.SharedPreferences

/**
 * One shared instance over the app's preferences file [APP_SHARED_PREFS].
 */
class SharedPreferencesHelper private constructor(context: Context) {

    /**
     * The application context is kept, so the shared instance never holds on to the activity that
     * first asked for it.
     */
    private val prefs: SharedPreferences =
        context.applicationContext.getSharedPreferences(APP_SHARED_PREFS, Context.MODE_PRIVATE)

    /**
     * apply writes to disk in the background, while the new value is readable at once.
     */
    fun setString(key: String, value: String?) = prefs.edit().putString(key, value).apply()

    fun getString(key: String, defaultValue: String): String = prefs.getString(key, defaultValue) ?: defaultValue

    fun setInt(key: String, value: Int) = prefs.edit().putInt(key, value).apply()

    fun getInt(key: String, defaultValue: Int): Int = prefs.getInt(key, defaultValue)

    fun setLat(key: String, value: String) = setString(key, value)

    fun getLat(key: String, defaultValue: String): String = getString(key, defaultValue)

    fun setLng(key: String, value: String) = setString(key, value)

    fun getLng(key: String, defaultValue: String): String = getString(key, defaultValue)

    companion object {
        private var instance: SharedPreferencesHelper? = null

        fun getInstance(context: Context?): SharedPreferencesHelper {
            if (instance == null)
                // Only the first call's context is used, and that call must not pass null or !!
                // throws.
                instance = SharedPreferencesHelper(context!!)
            return instance!!
        }
    }
}
