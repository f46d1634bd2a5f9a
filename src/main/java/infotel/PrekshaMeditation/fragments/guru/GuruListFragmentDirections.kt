/*
 * Builds the navigation action from the guru list to the about screen. The private constructor
 * prevents instances, and the companion factory exposes the action only as NavDirections.
 */
package infotel.PrekshaMeditation.fragments.guru

import android.os.Bundle

import androidx.navigation.NavDirections

import infotel.PrekshaMeditation.R

class GuruListFragmentDirections private constructor() {
    private data class ActionGuruListFragmentToAboutGuruFragment(val guruApiName: String) : NavDirections {
        override fun getActionId() = R.id.action_guruListFragment_to_aboutGuruFragment

        /**
         * Uses the same key that AboutGuruFragmentArgs reads.
         */
        override fun getArguments() = Bundle().apply { putString("guruApiName", guruApiName) }
    }

    companion object {
        fun actionGuruListFragmentToAboutGuruFragment(guruApiName: String): NavDirections = ActionGuruListFragmentToAboutGuruFragment(guruApiName)
    }
}
