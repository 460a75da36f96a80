/*
 * Gson model of the login answer, also kept as JSON under ATTR_USER_DATA to mark a signed-in user.
 * getUserData turns that stored JSON back into this class, and an empty value, which logout
 * writes, means nobody is signed in.
 */
package com.tortevik.salescall.model

import android.content.Context
import com.google.gson.Gson
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.tortevik.salescall.utils.ATTR_USER_DATA
import com.tortevik.salescall.utils.SharedPreferencesHelper

/**
 * The /login body; it is also stored as the signed-in user.
 */
data class UserDataResponse(
    @Expose @SerializedName("code") var code: Int? = null,
    @Expose @SerializedName("status") var status: String? = null,
    @Expose @SerializedName("message") var message: String? = null,
    @Expose @SerializedName("token") var token: String? = null,
    @Expose @SerializedName("userData") var userData: UserData? = null
) {
    /**
     * Contact details of the user; any of them may be null if the server leaves it out.
     */
    data class UserData(
        @Expose @SerializedName("email") var email: String? = null,
        @Expose @SerializedName("phone") var phone: String? = null,
        @Expose @SerializedName("region") var region: String? = null
    )

    companion object {
        /**
         * The stored user, or null when none is stored.
         */
        fun getUserData(context: Context?): UserDataResponse? {
            val json = SharedPreferencesHelper.getInstance(context).getString(ATTR_USER_DATA, "")
            // Malformed stored JSON makes Gson throw here rather than return null.
            return if (json.isEmpty()) null else Gson().fromJson(json, UserDataResponse::class.java)
        }
    }
}
