/*
 * Builds the navigation action from the timer setup screen to the meditation timer screen,
 * carrying one MeditationSession. The outer constructor is private, so the companion factory is
 * the only way to get an action. getArguments packs the session into a Bundle when the navigation
 * runs.
 */
package infotel.PrekshaMeditation.fragments.timer

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import infotel.PrekshaMeditation.R
import infotel.PrekshaMeditation.database.models.MeditationSession
import java.io.Serializable

class TimerSetupFragmentDirections private constructor() {
  companion object {
    fun actionTimerSetupFragmentToMeditationTimerFragment(session: MeditationSession):
        NavDirections = ActionTimerSetupFragmentToMeditationTimerFragment(session)
  }

  private data class ActionTimerSetupFragmentToMeditationTimerFragment(
    val session: MeditationSession
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_timerSetupFragment_to_meditationTimerFragment

    override fun getArguments(): Bundle {
      val result = Bundle()
      // Tries Parcelable first and then Serializable, both under the key "session". If the session
      // class implements neither, every call throws.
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
  }
}
