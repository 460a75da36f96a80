/*
 * Models a call-detail JSON response for Gson: an envelope with code, status, message and remain,
 * holding an optional list of nested Data call records. Both classes are Serializable, so a
 * response and its records can pass whole through Java serialization.
 */
package com.tortevik.salescall.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Every constructor parameter has a default, so Kotlin also emits a no-argument constructor. Keys
 * missing from the JSON keep these defaults, and data stays null rather than empty when no list is
 * sent.
 */
data class CallDetail(
    @Expose @SerializedName("code") var code: Int = 0,
    @Expose @SerializedName("status") var status: String = "",
    @Expose @SerializedName("message") var message: String = "",
    @Expose @SerializedName("remain") var remain: Int = 0,
    @Expose @SerializedName("data") var data: List<Data>? = null
) : Serializable
{
    // Each JSON key maps to a property, e.g. "_id" becomes id and "created_at" becomes createdAt.
    // Date, time, latitude and longitude are kept as unparsed strings.
    data class Data
    (
        @Expose @SerializedName("_id")  var id: String = "",
        @Expose @SerializedName("customerType")  var customerType: String = "",
        @Expose @SerializedName("region")  var region: String = "",
        @Expose @SerializedName("salesmanName")  var salesmanName: String = "",
        @Expose @SerializedName("isCopyEmail")  var isCopyEmail: String = "",
        @Expose @SerializedName("customerId")  var customerId: String = "",
        @Expose @SerializedName("callType")  var callType: String = "",
        @Expose @SerializedName("date")  var date: String = "",
        @Expose @SerializedName("salesmanId")  var salesmanId: String = "",
        @Expose @SerializedName("time")  var time: String = "",
        @Expose @SerializedName("created_at")  var createdAt: String = "",
        @Expose @SerializedName("order")  var order: String = "",
        @Expose @SerializedName("vibe")  var vibe: String = "",
        @Expose @SerializedName("location")  var location: String = "",
        @Expose @SerializedName("latitude")  var latitude: String = "",
        @Expose @SerializedName("longitude")  var longitude: String = "",
        @Expose @SerializedName("comment")  var comment: String = "",
        @Expose @SerializedName("contact")  var contact: String = "",
        @Expose @SerializedName("customerName")  var customerName: String = "",
        @Expose @SerializedName("email")  var email: String = "",
        @Expose @SerializedName("__v")  var v : Int? = null
    ):Serializable

}
