/*
 * Lets the user set or remove a reminder time kept by AlarmPrefManager. initUI reads the saved
 * alarm to prefill the time picker, or hides the remove button when none exists. Set saves the
 * picker's hour and minute, and remove clears the saved alarm; both show a toast and navigate up.
 * Whenever the view is destroyed, mainActivity.setAlarm is called, even if nothing was changed.
 */
package infotel.PrekshaMeditation.fragments.alarm

import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.bralera.attolib.extensions.showHide
import com.bralera.attolib.extensions.showToast

import infotel.PrekshaMeditation.R
import infotel.PrekshaMeditation.base.BaseFragment
import infotel.PrekshaMeditation.sharedprefs.AlarmPrefManager

import kotlinx.android.synthetic.main.fragment_alarm_setup.*

class AlarmSetupFragment : BaseFragment() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_alarm_setup, container, false)
    }

    override fun initUI() {
        super.initUI()

        val currentAlarm = AlarmPrefManager.getAlarm(context)

        // With nothing saved, only setting is offered and the picker keeps its default time.
        if (currentAlarm == null) removeAlarmBTN.showHide(false)
        else {
            // The hour and minute properties exist from API 23 onward, and older versions use
            // currentHour and currentMinute instead; a saved 7:30 sets hour 7 and minute 30.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                timePickerTP.hour = currentAlarm.hour
                timePickerTP.minute = currentAlarm.min
            } else {
                timePickerTP.currentHour = currentAlarm.hour
                timePickerTP.currentMinute = currentAlarm.min
            }
        }

        setAlarmBTN.setOnClickListener {
            // The time is read when the button is tapped, and the hour is on a 0 to 23 scale even
            // in 12-hour display, so 9 PM is saved as 21.
            val hour = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                timePickerTP.hour
            } else {
                timePickerTP.currentHour
            }
            val minute = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                timePickerTP.minute
            } else {
                timePickerTP.currentMinute
            }
            AlarmPrefManager.saveAlarm(context, hour, minute)
            showToast("Reminder added successfully")
            // Leaving the screen leads to onDestroyView, where the activity is told to set the
            // alarm.
            navigateUpFragment()
        }

        removeAlarmBTN.setOnClickListener {
            AlarmPrefManager.removeAlarm(context)
            showToast("Reminder removed successfully")
            navigateUpFragment()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // If the fragment is no longer attached to its activity, mainActivity is null and no call
        // is made.
        mainActivity?.setAlarm()
    }
}
