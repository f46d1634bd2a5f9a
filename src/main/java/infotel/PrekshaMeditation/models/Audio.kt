package infotel.PrekshaMeditation.models

import com.google.gson.annotations.SerializedName

/**
 * A track as the server lists it. filePath is set once a copy is stored on the device; it stays
 * outside the constructor, so a stored copy still equals the server's item.
 */
data class Audio(
    @SerializedName("FileUrl")
    val fileUrl: String? = null,
    @SerializedName("FileName")
    val fileName: String? = null,
    @SerializedName("ImageUrl")
    val imageUrl: String? = null
) {
    var filePath: String? = null
}
