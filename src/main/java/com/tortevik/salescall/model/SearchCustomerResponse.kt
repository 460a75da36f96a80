/*
 * Maps a customer-search reply from JSON through Gson: an outer envelope with code, status and
 * message wraps a list of matching customers in data.
 */
package com.tortevik.salescall.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class SearchCustomerResponse (

	@Expose
	@SerializedName("code") var code : Int? = null,
	@Expose
	@SerializedName("status") var status : String = "",
	@Expose
	@SerializedName("message") var message : String? = null,
	@Expose
	@SerializedName("data") var data : List<Data>? = null
) {
	/**
	 * Holds one customer; the JSON key _id lands in customerIdString and id in customerIdNumber,
	 * both kept as strings.
	 */
	data class Data (

		@Expose
		@SerializedName("_id") var customerIdString : String? = "",
		@Expose
		@SerializedName("customerLocation") var customerLocation : String? = null,
		@Expose
		@SerializedName("customerName") var customerName : String? = null,
		@Expose
		@SerializedName("id") var customerIdNumber : String? = null,
		@Expose
		@SerializedName("__v") var v : Int? = null,
		@Expose
		@SerializedName("customerType") var customerType : String? = null,
		@Expose
		@SerializedName("IsActive") var isActive : Boolean? = null,
		@Expose
		@SerializedName("contact") var contact : List<String>? = null
	)
}
