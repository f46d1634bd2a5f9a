/*
 * Runs one meditation session: an optional preparation countdown, then the meditation time split
 * into equal intervals counted down one after another, and finally saves the session with its
 * finish time and navigates back. Each countdown comes from getTimer, whose ticks decrement the
 * on-screen time pickers, and whose completion starts the next interval or saves. One
 * CompositeDisposable holds the running timer and the save subscription; it is cleared before each
 * interval and when the fragment is destroyed. The alert sound plays when the preparation starts
 * and again at the start of every interval.
 */
package infotel.PrekshaMeditation.fragments.timer

import android.media.MediaPlayer
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.bralera.attolib.extensions.showToast

import infotel.PrekshaMeditation.R
import infotel.PrekshaMeditation.base.BaseFragment
import infotel.PrekshaMeditation.database.repos.MeditationSessionRepository

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.fragment_meditation_timer.*

import java.util.concurrent.TimeUnit

class MeditationTimerFragment : BaseFragment() {
    private val disposable = CompositeDisposable()
    /**
     * Read lazily from the navigation arguments, so a missing or null "session" argument throws on
     * first use.
     */
    private val session by lazy { MeditationTimerFragmentArgs.fromBundle(arguments!!).session }
    /**
     * Created on first start and shared by every alert; it is released in onDestroy.
     */
    private val mp: MediaPlayer by lazy { MediaPlayer.create(context!!, R.raw.alert) }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_meditation_timer, container, false)
    }

    override fun initUI() {
        super.initUI()
        mainActivity?.showHideBottomNav(false)
        currIntervalTV.setText(0.toString())
        // A preparation time of zero skips the countdown and starts the first interval at once.
        if (session.preparationTime != 0L) {
            mp.start()
            statusLabelTVL.setText("Practice starts in")
            totalTimeLeftTP.timeInMillis = session.preparationTime
            // Each tick takes one second off the display, and completion takes one more second off
            // before the first interval starts.
            getTimer(session.preparationTime).subscribe(object : Observer<Long> {
                override fun onNext(t: Long) {
                    totalTimeLeftTP.decrementBty(1000)
                }

                override fun onComplete() {
                    totalTimeLeftTP.decrementBty(1000)
                    startSession()
                }

                override fun onSubscribe(d: Disposable) {
                    disposable.add(d)
                }

                override fun onError(e: Throwable) {
                }

            })
        } else {
            startSession()
        }
    }

    /**
     * The interval number is 1-based and advances by startSession calling itself from the previous
     * timer's onComplete.
     */
    private fun startSession(interval: Int = 1) {
        mp.start()
        currIntervalTV.setText(interval.toString())
        // Disposes the finished previous timer, so only one countdown drives the displays.
        disposable.clear()
        // The total display is set only for the first interval; later intervals keep counting it
        // down from where the last one stopped.
        if (interval == 1) {
            statusLabelTVL.setText("End Time")
            totalTimeLeftTP.timeInMillis = session.meditationTime
        }
        // Integer division: 600000 ms over 4 intervals gives 150000 ms each, and any remainder is
        // dropped. A noOfIntervals of zero throws ArithmeticException.
        val intervalTime = session.meditationTime / session.noOfIntervals
        intervalTimeLeftTP.timeInMillis = intervalTime


        getTimer(intervalTime).subscribe(object : Observer<Long> {
            override fun onNext(t: Long) {
                intervalTimeLeftTP.decrementBty(1000)
                totalTimeLeftTP.decrementBty(1000)
            }

            override fun onComplete() {
                intervalTimeLeftTP.decrementBty(1000)
                totalTimeLeftTP.decrementBty(1000)
                // With 3 intervals, finishing interval 3 tests 3 >= 4, which is false, so the
                // session is saved instead.
                if (session.noOfIntervals >= interval + 1) {
                    startSession(interval + 1)
                } else {
                    disposable.clear()
                    saveSession()
                }
            }

            override fun onSubscribe(d: Disposable) {
                disposable.add(d)
            }

            override fun onError(e: Throwable) {
            }

        })
    }

    // Ticks once per second until the given period (in milliseconds) has passed
    private fun getTimer(timePeriod: Long): Observable<Long> {
        // take by time ends the stream once the period has elapsed, which triggers onComplete.
        // Ticks are produced on the io scheduler and delivered on the main thread so the views can
        // be updated.
        return Observable.interval(1, TimeUnit.SECONDS)
            .take(timePeriod, TimeUnit.MILLISECONDS)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    private fun saveSession() {
        // The completion time is stamped just before the insert, so the stored record includes it.
        session.completedAt = System.currentTimeMillis()
        // The toast and navigation run only when the insert emits. Keeping the subscription in the
        // disposable lets onDestroy cancel it.
        val disp = MeditationSessionRepository(activity!!.application).insert(session).subscribe {
            showToast("Session Completed")
            navigateUpFragment()
        }
        disposable.add(disp)
    }

    override fun onDestroy() {
        super.onDestroy()
        disposable.clear()
        mp.release()
    }
}
