/*
 * Builds a meditation session from two time pickers and an interval counter, then navigates to the
 * timer screen with it. The interval count lives in the tag of noOfIntervalsTV: the intervals
 * getter reads it, and setIntervals is the only writer and clamps it first. The Start button runs
 * isValid, which turns the pickers and the count into a MeditationSession, or shows a toast and
 * yields null, so navigation happens only when the meditation time is positive.
 */
package infotel.PrekshaMeditation.fragments.timer

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bralera.attolib.customviews.TimerPickerTextView
import com.bralera.attolib.extensions.showToast
import infotel.PrekshaMeditation.R
import infotel.PrekshaMeditation.base.BaseFragment
import infotel.PrekshaMeditation.database.models.MeditationSession
import kotlinx.android.synthetic.main.fragment_timer_setup.*

class TimerSetupFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_timer_setup, container, false)
    }

    override fun initUI() {
        super.initUI()

        addPreparationTimerBTN.setOnClickListener {
            preparationTimerTP.incrementBy()
        }

        minusPreparationTimerBTN.setOnClickListener {
            preparationTimerTP.decrementBty()
        }

        addMeditationTimerBTN.setOnClickListener {
            // Steps by 5 * 60 * 1000 = 300,000 ms, so each tap adds or removes five minutes.
            meditationTimerTP.incrementBy(5 * 60 * 1000)
        }

        minusMeditationTimerBTN.setOnClickListener {
            meditationTimerTP.decrementBty(5 * 60 * 1000)
        }

        addIntervalTV.setOnClickListener {
            setIntervals(intervals + 1)
        }

        minusIntervalTV.setOnClickListener {
            setIntervals(intervals - 1)
        }

        // A newly picked meditation time reruns setIntervals with the current count, so the
        // interval length is recomputed from the new total.
        meditationTimerTP.timeSelectionListener = object : TimerPickerTextView.TimeSelectionListener {
            override fun onTimeSelected(timestamp: Long) {
                setIntervals()
            }
        }

        startNowBTN.setOnClickListener {
            isValid()?.let { state ->
                navigateToFragment(
                    TimerSetupFragmentDirections.actionTimerSetupFragmentToMeditationTimerFragment(state)
                )
            }
        }
    }

    // Falls back to 1 when the tag is unset or is not an integer, for example before setIntervals
    // has run.
    private val intervals
        get() = noOfIntervalsTV.tag?.toString()?.toIntOrNull() ?: 1

    private fun setIntervals(i: Int = intervals) {
        // Keeps the count in 1..10: 11 becomes 10 and 0 becomes 1, so the plus and minus taps stop
        // at the ends.
        val count = when {
            i > 10 -> 10
            i < 1 -> 1
            else -> i
        }
        noOfIntervalsTV.text = count.toString()
        noOfIntervalsTV.tag = count

        // Integer division: 20 minutes (1,200,000 ms) over 4 intervals gives 300,000 ms each.
        val interval = meditationTimerTP.timeInMillis / count

        val sb = StringBuilder()
        for (j in 1..count) {
            sb.append(TimerPickerTextView.getDisplayTime(interval * j))
            when {
                j % 5 == 0 -> sb.append("\n")
                j < count -> sb.append(" | ")
            }
        }
    }

    private fun isValid(): MeditationSession? {
        val meditationTime = meditationTimerTP.timeInMillis
        if (meditationTime <= 0) {
            showToast("Please select meditation time")
            return null
        }
        val prepTime = preparationTimerTP.timeInMillis
        val currentTime = System.currentTimeMillis()
        val noOfIntervals = intervals
        // The first argument is null and the last is 0L, and the time is taken when Start is
        // pressed.
        return MeditationSession(null, prepTime, meditationTime, noOfIntervals, currentTime, 0L)
    }
}
