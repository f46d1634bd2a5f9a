/*
 * Holds one e-book listing from JSON; it is shaped like Audio but has no local file path.
 */
package infotel.PrekshaMeditation.models

import com.google.gson.annotations.SerializedName

data class EBook(
    @SerializedName("FileUrl")
    val fileUrl: String? = null,
    @SerializedName("FileName")
    val fileName: String? = null,
    @SerializedName("ImageUrl")
    val imageUrl: String? = null
)
