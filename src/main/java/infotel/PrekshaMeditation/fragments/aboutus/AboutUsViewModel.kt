/*
 * Loads the about-us HTML entries from the API and publishes the whole response in
 * getAboutUsLiveData for the fragment to observe. getAboutUs hands callIfNeeded both the result of
 * doFetchData(refresh) and a callback that stores the body and reports its message.
 */
package infotel.PrekshaMeditation.fragments.aboutus

import android.app.Application

import androidx.lifecycle.MutableLiveData

import com.bralera.attolib.extensions.callIfNeeded
import com.bralera.attolib.extensions.doFetchData

import infotel.PrekshaMeditation.api.APIViewModel
import infotel.PrekshaMeditation.api.response.common.APIResponse
import infotel.PrekshaMeditation.models.HtmlContent

import retrofit2.Call
import retrofit2.Response

class AboutUsViewModel(application: Application) : APIViewModel(application) {

    /**
     * Keeps the full APIResponse, not only the list, so the message stays available to observers.
     */
    val getAboutUsLiveData = MutableLiveData<APIResponse<List<HtmlContent>>>()

    /**
     * The fragment calls this without arguments, so refresh is false there.
     */
    fun getAboutUs(refresh: Boolean = false) {
        api.getAboutUs().callIfNeeded(
            getAboutUsLiveData.doFetchData(refresh),
            object : APICallback<APIResponse<List<HtmlContent>>>() {
                override fun onResponse(call: Call<APIResponse<List<HtmlContent>>>, response: Response<APIResponse<List<HtmlContent>>>) {
                    // The base callback handling runs before the body is stored.
                    super.onResponse(call, response)

                    // A null body stores null, which the fragment's observer skips.
                    getAboutUsLiveData.value =
                        response.body()
                    // The message is null when the body is null.
                    postSuccessResponse(response.body()?.message)
                }
            })
    }
}
