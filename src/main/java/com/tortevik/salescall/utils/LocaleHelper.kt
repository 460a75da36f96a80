package com.tortevik.salescall.utils

import android.content.Context
import android.content.res.Configuration
import java.util.Locale

/**
 * Stores the chosen language and applies it to the default locale and a context's resources.
 */
object LocaleHelper {

    private const val SELECTED_LANGUAGE = "selectedLanguage"

    /**
     * The stored language, else the device's.
     */
    fun getLanguage(context: Context): String =
        SharedPreferencesHelper.getInstance(context).getString(SELECTED_LANGUAGE, Locale.getDefault().language)

    fun setLocale(context: Context, language: String) {
        SharedPreferencesHelper.getInstance(context).setString(SELECTED_LANGUAGE, language)
        val locale = Locale(language)
        Locale.setDefault(locale)
        val configuration = Configuration(context.resources.configuration)
        configuration.setLocale(locale)
        context.resources.updateConfiguration(configuration, context.resources.displayMetrics)
    }
}
