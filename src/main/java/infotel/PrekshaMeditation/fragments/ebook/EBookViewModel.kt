/*
 * Loads the e-book list for the list screen and holds the last response in LiveData so the screen
 * can observe it. The shared APIViewModel supplies the api client, the callback base class and the
 * success and error reporting.
 */
package infotel.PrekshaMeditation.fragments.ebook

import android.app.Application

import androidx.lifecycle.MutableLiveData

import com.bralera.attolib.extensions.callIfNeeded
import com.bralera.attolib.extensions.doFetchData

import infotel.PrekshaMeditation.api.APIViewModel
import infotel.PrekshaMeditation.api.response.common.APIResponse
import infotel.PrekshaMeditation.models.EBook

import retrofit2.Call
import retrofit2.Response

class EBookViewModel(
    application: Application
) : APIViewModel(application) {

    /**
     * Holds the whole response wrapper, not just the list, so it can also be null when a response
     * has no body.
     */
    val getEBooksListLiveData = MutableLiveData<APIResponse<List<EBook>>>()

    /**
     * The refresh flag feeds doFetchData, whose result is passed to callIfNeeded.
     */
    fun getEBooksList(refresh: Boolean = false) =
        api.getEBooksList().callIfNeeded(
                getEBooksListLiveData.doFetchData(refresh),
                object : APICallback<APIResponse<List<EBook>>>() {
                    // The base handling runs first, then the body is stored and its message is
                    // reported as a success.
                    override fun onResponse(
                            call: Call<APIResponse<List<EBook>>>,
                            response: Response<APIResponse<List<EBook>>>
                    ) {
                        super.onResponse(call, response)
                        // Retrofit gives a null body for unsuccessful HTTP responses, so null is
                        // stored here, and setting value directly requires the main thread.
                        getEBooksListLiveData.value = response.body() // sending values to Livedata
                        postSuccessResponse(response.body()?.message)
                    }
                }
        )
}
