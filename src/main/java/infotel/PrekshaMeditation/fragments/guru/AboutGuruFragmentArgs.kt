/*
 * Carries the guru API name as a Bundle string under the key "guruApiName". toBundle writes it and
 * fromBundle reads it back, rejecting a missing or null value.
 */
package infotel.PrekshaMeditation.fragments.guru

import android.os.Bundle

import androidx.navigation.NavArgs

data class AboutGuruFragmentArgs(val guruApiName: String) : NavArgs {

    fun toBundle() = Bundle().apply { putString("guruApiName", guruApiName) }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): AboutGuruFragmentArgs {
            // Sets the class loader before any values are read from the bundle.
            bundle.classLoader = AboutGuruFragmentArgs::class.java.classLoader
            return AboutGuruFragmentArgs(bundle.run {
                // A key that is present but null and a key that is absent raise different
                // messages.
                if (containsKey("guruApiName")) getString("guruApiName") ?: throw IllegalArgumentException("Argument \"guruApiName\" is marked as non-null but was passed a null value.")
                else throw IllegalArgumentException("Required argument \"guruApiName\" is missing and does not have an android:defaultValue")
            })
        }
    }
}
