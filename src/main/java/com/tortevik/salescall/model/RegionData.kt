/*
 * Holds a region's id, name and version, and renders as text by its name alone.
 */
package com.tortevik.salescall.model

class RegionData (
    val _id: String,
    val name: String,
    val __v: Int
) {
    override fun toString(): String {
        return name
    }
}
