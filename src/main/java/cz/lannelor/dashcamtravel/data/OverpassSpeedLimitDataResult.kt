/*
 * Holds an Overpass API response parsed by Gson: a list of elements, each with an id, type and
 * optional tag strings.
 */
package cz.lannelor.dashcamtravel.data

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName as JsonName

@Keep
data class OverpassSpeedLimitDataResult(
    val elements: ArrayList<Element>,
) {
    @Keep
    data class Element(
        val type: String,
        val id: Long,
        val tags: Tags,
    ) {
        @Keep
        data class Tags(
            @field:JsonName("maxspeed") val speedLimit: String?,
            val highway: String?,
            val name: String?,
            val residentalsAround: String?,
            @field:JsonName("ISO3166-2") val iso4: String?,
        )
    }
}
