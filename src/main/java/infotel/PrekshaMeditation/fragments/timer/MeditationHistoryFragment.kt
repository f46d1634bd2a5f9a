/*
 * Shows a calendar marking days with completed meditation sessions and a list of the sessions for
 * one day, both fed by MeditationTimerViewModel. Picking a date or a month on the calendar asks
 * the view model for that day's or that month's sessions. The view model answers through
 * dayDataLiveData and monthDataLiveData, which fill the list and mark days present on the
 * calendar. The first load is requested right after the observers are attached, so its results are
 * not missed.
 */
package infotel.PrekshaMeditation.fragments.timer

import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bralera.attolib.DateTimeUtils
import com.bralera.attolib.customviews.GridCalendarView
import com.bralera.attolib.customviews.adapters.GridCalendarDayAdapter
import com.bralera.attolib.customviews.adapters.GridCalendarDayAdapter.Day
import com.bralera.attolib.extensions.showHide
import infotel.PrekshaMeditation.R
import infotel.PrekshaMeditation.adapters.MeditationSessionListAdapter
import infotel.PrekshaMeditation.api.APIViewModel
import infotel.PrekshaMeditation.base.BaseFragment
import infotel.PrekshaMeditation.database.models.MeditationSession
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import java.util.Calendar.DAY_OF_MONTH
import java.util.Calendar.MONTH
import java.util.Calendar.YEAR

class MeditationHistoryFragment : BaseFragment() {

    private val viewModel: MeditationTimerViewModel by lazy {
        ViewModelProviders.of(this, viewModelFactory)[MeditationTimerViewModel::class.java]
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_meditation_history, container, false)
    }

    override fun initUI() {
        super.initUI()

        requireView().findViewById<RecyclerView>(R.id.listRV).apply {
            layoutManager = LinearLayoutManager(context)
            // populateData casts the adapter back to this type, so it must be set before any day
            // data arrives.
            adapter = MeditationSessionListAdapter()
        }

        requireView().findViewById<GridCalendarView>(R.id.calendarGCV).setCalendarListener(object : GridCalendarView.CalendarListener() {
            override fun onDateSelected(date: Long) {
                super.onDateSelected(date)

                viewModel.getDayData(date)
            }

            override fun onMonthYearSelected(month: Long) {
                super.onMonthYearSelected(month)

                viewModel.getMonthData(month)
            }
        })
    }

    override fun initOneTimeObservers(owner: LifecycleOwner?, apiViewModel: APIViewModel?, notify: Boolean) {
        // Forwards the received owner and view model, but with notify false.
        super.initOneTimeObservers(owner, apiViewModel, false)

        viewModel.apply {
            monthDataLiveData.observe(this@MeditationHistoryFragment, Observer {
                populateMonthData(it)
            })

            dayDataLiveData.observe(this@MeditationHistoryFragment, Observer {
                populateData(it)
            })

            // Called without arguments once both observers exist, so the first results land in
            // populateMonthData and populateData.
            getMonthData()
            getDayData()
        }
    }

    /**
     * A null list leaves the calendar unchanged. Each session's completedAt becomes a Day. MONTH
     * from java.util.Calendar is zero-based, so a session on 5 March gives month 2. Sessions on
     * the same date collapse into one Day through contains, which relies on Day's equals, so two
     * sessions on 5 March give one entry.
     */
    private fun populateMonthData(list: List<MeditationSession>?) {
        list?.let {
            val daysList = arrayListOf<Day>()
            list.forEach {
                val calendar = DateTimeUtils.getCalendar(it.completedAt)

                val day = Day(
                    day = calendar.get(DAY_OF_MONTH),
                    month = calendar.get(MONTH),
                    year = calendar.get(YEAR),
                    present = GridCalendarDayAdapter.Presence.PRESENT
                )

                if (!daysList.contains(day))
                    daysList.add(day)
            }

            requireView().findViewById<GridCalendarView>(R.id.calendarGCV).updatePresenceData(daysList)
        }
    }

    private fun populateData(list: List<MeditationSession>?) {
        requireView().findViewById<RecyclerView>(R.id.listRV).let {
            (it.adapter as MeditationSessionListAdapter).submitList(list)

            // The list and the text view listPHTV take opposite visibility. For a null or empty
            // list only listPHTV shows, and otherwise only the list shows.
            it.showHide(!list.isNullOrEmpty())

            requireView().findViewById<AppCompatTextView>(R.id.listPHTV).showHide(list.isNullOrEmpty())
        }
    }

}
