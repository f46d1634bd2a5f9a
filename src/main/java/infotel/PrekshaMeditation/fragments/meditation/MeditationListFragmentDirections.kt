/*
 * Builds the navigation action from the meditation list to the info screen, carrying one
 * HtmlContent item. The companion factory is the only way in. It returns a NavDirections whose
 * action id and argument Bundle the navigator reads.
 */
package infotel.PrekshaMeditation.fragments.meditation

import android.os.Bundle
import android.os.Parcelable

import androidx.navigation.NavDirections

import infotel.PrekshaMeditation.R
import infotel.PrekshaMeditation.models.HtmlContent

import java.io.Serializable

/**
 * The private constructor means the class is never instantiated; only its companion is used.
 */
class MeditationListFragmentDirections private constructor() {
    private data class
    ActionMeditationListFragmentToMeditationInfoFragment(val meditationItem: HtmlContent) :
        NavDirections {
        override fun getActionId(): Int = R.id.action_meditationListFragment_to_meditationInfoFragment

        @Suppress("CAST_NEVER_SUCCEEDS")
        override fun getArguments(): Bundle {
                val result = Bundle()
                // Parcelable is tried before Serializable. A type that is neither fails with
                // UnsupportedOperationException when the arguments are built, not when the action
                // is created.
                if (Parcelable::class.java.isAssignableFrom(HtmlContent::class.java)) {
                    result.putParcelable("meditationItem", this.meditationItem as Parcelable)
                } else if (Serializable::class.java.isAssignableFrom(HtmlContent::class.java)) {
                    result.putSerializable("meditationItem", this.meditationItem as
                            Serializable)
                } else {
                    throw UnsupportedOperationException(HtmlContent::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }
                return result
            }
    }

    companion object {
        fun actionMeditationListFragmentToMeditationInfoFragment(meditationItem: HtmlContent):
                NavDirections =
            ActionMeditationListFragmentToMeditationInfoFragment(meditationItem)
    }
}
