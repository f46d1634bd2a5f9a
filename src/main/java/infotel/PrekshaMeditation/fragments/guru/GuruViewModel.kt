/*
 * Fetches guru HTML content by API name and publishes the result in getAboutGuruLiveData for
 * AboutGuruFragment to observe. Whether a network call happens is decided by callIfNeeded, given
 * doFetchData(refresh).
 */
package infotel.PrekshaMeditation.fragments.guru

import android.app.Application

import androidx.lifecycle.MutableLiveData

import com.bralera.attolib.extensions.callIfNeeded
import com.bralera.attolib.extensions.doFetchData

import infotel.PrekshaMeditation.api.APIViewModel
import infotel.PrekshaMeditation.api.response.common.APIResponse
import infotel.PrekshaMeditation.models.HtmlContent

import retrofit2.Call
import retrofit2.Response

class GuruViewModel(application: Application) : APIViewModel(application) {

    val getAboutGuruLiveData = MutableLiveData<APIResponse<List<HtmlContent>>>()

    fun getAboutGuru(apiName: String, refresh: Boolean = false) {
        api.getAboutGuru(apiName).callIfNeeded(getAboutGuruLiveData.doFetchData(refresh),
            object : APICallback<APIResponse<List<HtmlContent>>>() {
                override fun onResponse(call: Call<APIResponse<List<HtmlContent>>>, response: Response<APIResponse<List<HtmlContent>>>) {
                    // Lets APICallback's own response handling run first.
                    super.onResponse(call, response)
                    // An unsuccessful call can leave the body null, and observers then receive
                    // null.
                    getAboutGuruLiveData.value = response.body()
                    // Forwards the body's message, or null when there is no body.
                    postSuccessResponse(response.body()?.message)
                }
            })
    }
}
