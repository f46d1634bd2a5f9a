/*
 * Carries the screen's type argument in a Bundle under the key "type". toBundle writes it and
 * fromBundle reads it back.
 */
package infotel.PrekshaMeditation.fragments.meditation

import android.os.Bundle

import androidx.navigation.NavArgs

data class MeditationListFragmentArgs(
    val type: Int
) : NavArgs {
    @Suppress("CAST_NEVER_SUCCEEDS")
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putInt("type", this.type)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): MeditationListFragmentArgs {
            bundle.setClassLoader(MeditationListFragmentArgs::class.java.classLoader)
            val __type : Int
            // A missing key is an error, not a default. fromBundle throws
            // IllegalArgumentException, so every navigation here must supply the argument.
            if (bundle.containsKey("type")) {
                __type = bundle.getInt("type")
            } else {
                throw IllegalArgumentException("Required argument \"type\" is missing and does not have an android:defaultValue")
            }
            return MeditationListFragmentArgs(__type)
        }
    }
}
