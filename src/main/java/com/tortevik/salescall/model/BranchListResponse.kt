/*
 * Gson model of the branch list answer: a status envelope of code, status and message around the
 * branch records in data, each with an id, email and name.
 */
package com.tortevik.salescall.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class BranchListResponse(
    @Expose @SerializedName("code") var code: Int? = null,
    @Expose @SerializedName("status") var status: String? = null,
    @Expose @SerializedName("message") var message: String? = null,
    @Expose @SerializedName("data") var data: List<Data>? = null
) {
    /**
     * One branch; BranchListAdapter shows its name.
     */
    data class Data(
        @Expose @SerializedName("_id") var id: String? = null,
        @Expose @SerializedName("email") var email: String? = null,
        @Expose @SerializedName("name") var name: String? = null,
        @Expose @SerializedName("__v") var v: Int? = null
    )
}
