/*
 * Holds the parsed reply to an order-creation request: a numeric code, a status, a message and a
 * nested Data payload of text, subject and html strings.
 */
package com.tortevik.salescall.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class CreateOrderResponse(
        @Expose
        @SerializedName("code")
        var code: Int? = null,
        @Expose
        @SerializedName("status")
        var status: String? = null,
        @Expose
        @SerializedName("data")
        var data: Data? = null,
        @Expose
        @SerializedName("message")
        var message: String? = null
) {
    /**
     * Every field is nullable and defaults to null, so a key missing from the JSON leaves that
     * field null.
     */
    data class Data(
            @Expose
            @SerializedName("text")
            var text: String? = null,
            @Expose
            @SerializedName("subject")
            var subject: String? = null,
            @Expose
            @SerializedName("html")
            var html: String? = null
    )
}
