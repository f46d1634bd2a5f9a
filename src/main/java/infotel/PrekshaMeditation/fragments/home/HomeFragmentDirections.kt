/*
 * Supplies the navigation directions from the home screen. One destination takes an integer "type"
 * packed into a Bundle, and the other four are action IDs with no arguments. The private
 * constructor leaves the companion functions as the only way to get them.
 */
package infotel.PrekshaMeditation.fragments.home

import android.os.Bundle
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import infotel.PrekshaMeditation.R

class HomeFragmentDirections private constructor() {
  /**
   * As a data class, two instances with the same type compare equal, and getArguments builds a new
   * Bundle on each call.
   */
  private data class ActionHomeFragmentToMeditationListFragment(
    val type: Int
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_homeFragment_to_meditationListFragment

    override fun getArguments(): Bundle {
      val result = Bundle()
      result.putInt("type", this.type)
      return result
    }
  }

  companion object {
    fun actionHomeFragmentToMeditationListFragment(type: Int): NavDirections =
        ActionHomeFragmentToMeditationListFragment(type)

    fun actionHomeFragmentToTimerSetupFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_homeFragment_to_timerSetupFragment)

    fun actionHomeFragmentToBlissfulRecitationAudioFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_homeFragment_to_blissfulRecitationAudioFragment)

    fun actionHomeFragmentToGuruListFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_homeFragment_to_guruListFragment)

    fun actionHomeFragmentToAlarmSetupFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_homeFragment_to_alarmSetupFragment)
  }
}
