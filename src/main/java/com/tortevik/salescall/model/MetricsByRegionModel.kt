/*
 * Models a per-region metrics reply whose data is a list of Data entries, each holding member and
 * team first and last call times, call-log counts and averages, region, email and rank.
 */
package com.tortevik.salescall.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class MetricsByRegionModel(
        @Expose
        @SerializedName("code")
        var code: Int? = null,
        @Expose
        @SerializedName("message")
        var message: String? = null,
        @Expose
        @SerializedName("data")
        var data: List<Data>? = null
) {
    /**
     * Every parameter has a default, so Kotlin gives this class a no-argument constructor, which
     * Gson uses; a key missing from the JSON therefore keeps its default, such as "00:00" for a
     * call time or "0" for rank.
     */
    data class Data(
            @Expose
            @SerializedName("memberFirstcall")
            var memberFirstcall: String = "00:00",
            @Expose
            @SerializedName("memberLastcall")
            var memberLastcall: String = "00:00",
            @Expose
            @SerializedName("teamFirstcall")
            var teamFirstcall: String = "00:00",
            @Expose
            @SerializedName("teamLastcall")
            var teamLastcall: String = "00:00",
            @Expose
            @SerializedName("averageCallLog")
            var averageCallLog: Double = 0.0,
            @Expose
            @SerializedName("totalTeamMember")
            var totalTeamMember: Int = 0,
            @Expose
            @SerializedName("totalCallLog")
            var totalCallLog: Int = 0,
            @Expose
            @SerializedName("region")
            var region: String = "",
            @Expose
            @SerializedName("email")
            var email: String = "",
            @Expose
            @SerializedName("rank")
            var rank: String = "0"
    )
}
