/*
 * Wraps a region list reply, with JSON keys matching the property names directly.
 */
package com.tortevik.salescall.model

data class RegionListResponse(
    val code:String,
    val status:String,
    val data:List<RegionData>,
    val message:String
)
