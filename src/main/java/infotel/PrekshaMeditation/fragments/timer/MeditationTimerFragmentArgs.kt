/*
 * Carries the MeditationSession navigation argument under the key "session". toBundle stores it as
 * Parcelable or Serializable, depending on which interface the type implements. fromBundle reads
 * it back and rejects a missing or null value.
 */
package infotel.PrekshaMeditation.fragments.timer

import android.os.Bundle
import android.os.Parcelable

import androidx.navigation.NavArgs

import infotel.PrekshaMeditation.database.models.MeditationSession

import java.io.Serializable

data class MeditationTimerFragmentArgs(
    val session: MeditationSession
) : NavArgs {
    @Suppress("CAST_NEVER_SUCCEEDS")
    fun toBundle(): Bundle {
        val result = Bundle()
        // Parcelable is checked first, so a type implementing both interfaces is stored as
        // Parcelable.
        if (Parcelable::class.java.isAssignableFrom(MeditationSession::class.java)) {
            result.putParcelable("session", this.session as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(MeditationSession::class.java)) {
            result.putSerializable("session", this.session as Serializable)
        } else {
            throw UnsupportedOperationException(MeditationSession::class.java.name +
                    " must implement Parcelable or Serializable or must be an Enum.")
        }
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): MeditationTimerFragmentArgs {
            // Uses this class's loader, so the bundle can rebuild the app's own session type.
            bundle.classLoader = MeditationTimerFragmentArgs::class.java.classLoader
            val __session : MeditationSession?
            if (bundle.containsKey("session")) {
                if (Parcelable::class.java.isAssignableFrom(MeditationSession::class.java) ||
                        Serializable::class.java.isAssignableFrom(MeditationSession::class.java)) {
                    // Bundle.get returns the value whichever way it was stored, and it is then
                    // cast to the session type.
                    __session = bundle.get("session") as MeditationSession?
                } else {
                    throw UnsupportedOperationException(MeditationSession::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }
                // A key that is present with a null value is rejected as well, since the argument
                // is non-null.
                if (__session == null) {
                    throw IllegalArgumentException("Argument \"session\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"session\" is missing and does not have an android:defaultValue")
            }
            return MeditationTimerFragmentArgs(__session)
        }
    }
}
