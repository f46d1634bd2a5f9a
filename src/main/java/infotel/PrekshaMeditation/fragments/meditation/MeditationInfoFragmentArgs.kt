/*
 * Holds the single required HtmlContent argument and moves it in and out of a Bundle under the key
 * "meditationItem". Writing uses Parcelable when HtmlContent implements it and Serializable
 * otherwise, throwing UnsupportedOperationException if it implements neither. Reading rejects a
 * missing key or a null value with IllegalArgumentException.
 */
package infotel.PrekshaMeditation.fragments.meditation

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import infotel.PrekshaMeditation.models.HtmlContent
import java.io.Serializable

data class MeditationInfoFragmentArgs(
  val meditationItem: HtmlContent
) : NavArgs {
  fun toBundle(): Bundle {
    val result = Bundle()
    // Parcelable is checked first, so a type implementing both is written as a parcel.
    if (Parcelable::class.java.isAssignableFrom(HtmlContent::class.java)) {
      result.putParcelable("meditationItem", this.meditationItem as Parcelable)
    } else if (Serializable::class.java.isAssignableFrom(HtmlContent::class.java)) {
      result.putSerializable("meditationItem", this.meditationItem as Serializable)
    } else {
      throw UnsupportedOperationException(HtmlContent::class.java.name +
          " must implement Parcelable or Serializable or must be an Enum.")
    }
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): MeditationInfoFragmentArgs {
      // The class loader is set before any read so the app's own class can be rebuilt from the
      // bundle.
      bundle.classLoader = MeditationInfoFragmentArgs::class.java.classLoader
      val __meditationItem : HtmlContent?
      if (bundle.containsKey("meditationItem")) {
        if (Parcelable::class.java.isAssignableFrom(HtmlContent::class.java) ||
            Serializable::class.java.isAssignableFrom(HtmlContent::class.java)) {
          // Casting null to the nullable type succeeds, so null is caught just below.
          __meditationItem = bundle.get("meditationItem") as HtmlContent?
        } else {
          throw UnsupportedOperationException(HtmlContent::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        if (__meditationItem == null) {
          throw IllegalArgumentException("Argument \"meditationItem\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"meditationItem\" is missing and does not have an android:defaultValue")
      }
      return MeditationInfoFragmentArgs(__meditationItem)
    }
  }
}
