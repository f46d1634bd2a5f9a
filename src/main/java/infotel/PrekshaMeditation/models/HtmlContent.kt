/*
 * Holds an HTML body and title read from the JSON keys Html and Title, and lets Android pass the
 * pair between components as a Parcelable.
 */
package infotel.PrekshaMeditation.models

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class HtmlContent(
	@SerializedName("Html")
	val html: String? = null,
	@SerializedName("Title")
	val title: String? = null
) : Parcelable {
	/**
	 * Reads html then title, the same order writeToParcel writes them, so the two orders must
	 * change together.
	 */
	constructor(parcel: Parcel) : this(
		parcel.readString(),
		parcel.readString()
	) {
	}

	override fun writeToParcel(parcel: Parcel, flags: Int) {
		parcel.writeString(html)
		parcel.writeString(title)
	}

	override fun describeContents(): Int {
		return 0
	}

	companion object CREATOR : Parcelable.Creator<HtmlContent> {
		override fun createFromParcel(parcel: Parcel): HtmlContent {
			return HtmlContent(parcel)
		}

		override fun newArray(size: Int): Array<HtmlContent?> {
			return arrayOfNulls(size)
		}
	}
}
