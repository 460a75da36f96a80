/*
 * Maps the code, status and message keys of a JSON reply through Gson, with no payload field.
 */
package com.tortevik.salescall.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class CommonResponse(
    @Expose @SerializedName("code") var code: Int = 0,
    @Expose @SerializedName("status") var status: String = "",
    @Expose @SerializedName("message") var message: String = ""
)
