/*
 * Exposes the day and month session lists as LiveData. Each list re-queries the repository
 * whenever its trigger receives a new timestamp. switchMap drops the previous query's source, so
 * observers see only the latest day or month.
 */
package infotel.PrekshaMeditation.fragments.timer

import android.app.Application

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel

import infotel.PrekshaMeditation.database.models.MeditationSession
import infotel.PrekshaMeditation.database.repos.MeditationSessionRepository

class MeditationTimerViewModel(application: Application) : ViewModel() {

    /**
     * Built lazily from the application, on the first trigger that reaches switchMap.
     */
    private val repository by lazy {
        MeditationSessionRepository(application)
    }

    private val dayDataTrigger = MutableLiveData<Long>()
    val dayDataLiveData: LiveData<List<MeditationSession>> = Transformations.switchMap(dayDataTrigger) {
        repository.getDayData(it)
    }

    private val monthDataTrigger = MutableLiveData<Long>()
    val monthDataLiveData: LiveData<List<MeditationSession>> = Transformations.switchMap(monthDataTrigger) {
        repository.getMonthData(it)
    }


    /**
     * Defaults to the current time. Because it uses setValue, it must be called on the main
     * thread.
     */
    fun getDayData(day: Long = System.currentTimeMillis()) {
        dayDataTrigger.value = day
    }


    fun getMonthData(month: Long = System.currentTimeMillis()) {
        monthDataTrigger.value = month
    }

}
