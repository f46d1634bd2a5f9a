/*
 * Fragment and LiveData helpers for toasts, single observation and deciding whether a network call
 * runs. The Boolean from doFetchData can feed callIfNeeded. That call either enqueues the Retrofit
 * call or reports failure at once to the same callback.
 */
package com.bralera.attolib.extensions

import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel

import retrofit2.Call
import retrofit2.Callback

fun Fragment?.showToast(message: String?, duration: Int = Toast.LENGTH_SHORT) = this?.context.showToast(message, duration)

fun <T> LiveData<T>.observerWithData(fragment: Fragment, observer: Observer<T>) {
    // When observers already exist, the current value goes straight to this observer instead of
    // registering it, so repeated calls do not stack observers. A null value delivers nothing.
    if (hasObservers()) {
        value?.let {
            observer.onChanged(it)
        }
    } else {
        observe(fragment, observer)
    }
}

// Re-posts the current value and tells whether a fetch is needed.
fun <T> MutableLiveData<T>.doFetchData(force: Boolean = false): Boolean {
    val shouldFetch = force || value == null
    // Assigning the value to itself dispatches it again to active observers, including a null one.
    // Like any setValue, this must run on the main thread.
    value = value
    return shouldFetch
}

fun <T> Call<T>.callIfNeeded(makeCall: Boolean, callback: Callback<T>) {
    if (makeCall) enqueue(callback)
    else
        callback.onFailure(this, Throwable("2222"))
}

fun ViewModel.observerWithData() {

}
