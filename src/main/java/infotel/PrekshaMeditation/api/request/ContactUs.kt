/*
 * Contact-message request body with sender details, subject and comments, serialized by Gson.
 */
package infotel.PrekshaMeditation.api.request

import com.google.gson.annotations.SerializedName

/**
 * Only name is a var, so it alone can be reassigned after construction.
 */
data class ContactUs (
    @SerializedName("MobileNo")
    val mobileNo: String? = null,
    @SerializedName("EmailId")
    val emailId: String? = null,
    @SerializedName("Comments")
    val comments: String? = null,
    @SerializedName("AuthKey")
    val authKey: String = "YOUR_AUTH_KEY",
    @SerializedName("Subject")
    val subject: String? = null,
    @SerializedName("Name")
    var name: String? = null
)
