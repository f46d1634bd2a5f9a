/*
 * Holds the url and title arguments of the web view screen and converts them to and from a Bundle.
 * toBundle and fromBundle use the same "url" and "title" keys, so a round trip gives back an equal
 * object.
 */
package infotel.PrekshaMeditation.fragments.webview

import android.os.Bundle
import androidx.navigation.NavArgs

data class WebViewFragmentArgs(
  val url: String,
  val title: String
) : NavArgs {
  fun toBundle(): Bundle {
    val result = Bundle()
    result.putString("url", this.url)
    result.putString("title", this.title)
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): WebViewFragmentArgs {
      bundle.classLoader = WebViewFragmentArgs::class.java.classLoader
      // Both keys are required and must be non-null. A bundle with url but no title, or with title
      // mapped to null, throws IllegalArgumentException.
      val __url : String?
      if (bundle.containsKey("url")) {
        __url = bundle.getString("url")
        if (__url == null) {
          throw IllegalArgumentException("Argument \"url\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"url\" is missing and does not have an android:defaultValue")
      }
      val __title : String?
      if (bundle.containsKey("title")) {
        __title = bundle.getString("title")
        if (__title == null) {
          throw IllegalArgumentException("Argument \"title\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"title\" is missing and does not have an android:defaultValue")
      }
      return WebViewFragmentArgs(__url, __title)
    }
  }
}
