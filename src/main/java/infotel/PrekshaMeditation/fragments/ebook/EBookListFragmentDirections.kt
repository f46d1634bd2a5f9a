/*
 * Builds the navigation action from the e-book list to the web view, packing its two string
 * arguments into a Bundle under the keys "url" and "title", which the destination must read under
 * the same names.
 */
package infotel.PrekshaMeditation.fragments.ebook

import android.os.Bundle

import androidx.navigation.NavDirections

import infotel.PrekshaMeditation.R

/**
 * The private constructor leaves the companion factory as the only way to get an action.
 */
class EBookListFragmentDirections private constructor() {
  private data class ActionEBookListFragmentToWebViewFragment(
    val url: String,
    val title: String
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_eBookListFragment_to_webViewFragment

    override fun getArguments(): Bundle {
      val result = Bundle()
      result.putString("url", this.url)
      result.putString("title", this.title)
      return result
    }
  }

  companion object {
    fun actionEBookListFragmentToWebViewFragment(url: String, title: String): NavDirections =
        ActionEBookListFragmentToWebViewFragment(url, title)
  }
}
