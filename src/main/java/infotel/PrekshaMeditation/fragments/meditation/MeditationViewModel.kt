package infotel.PrekshaMeditation.fragments.meditation

import android.app.Application

import androidx.lifecycle.MutableLiveData

import com.bralera.attolib.extensions.callIfNeeded
import com.bralera.attolib.extensions.doFetchData

import infotel.PrekshaMeditation.api.APIViewModel
import infotel.PrekshaMeditation.api.response.common.APIResponse
import infotel.PrekshaMeditation.models.HtmlContent

import retrofit2.Call
import retrofit2.Response

class MeditationViewModel(application: Application) : APIViewModel(application) {
    val getMeditationLiveData = MutableLiveData<APIResponse<List<HtmlContent>>?>()

    /**
     * refresh defaults to false and is handed to doFetchData together with the LiveData.
     */
    fun getMeditation(apiName: String, refresh: Boolean = false) {
        api.getMeditation(apiName).callIfNeeded(
            getMeditationLiveData.doFetchData(refresh)
            , object : APICallback<APIResponse<List<HtmlContent>>>() {
                override fun onResponse(call: Call<APIResponse<List<HtmlContent>>>, response: Response<APIResponse<List<HtmlContent>>>) {
                    super.onResponse(call, response)
                    // A null body sets the LiveData to null, so the fragment submits null data. A
                    // success is still posted, with a null message in that case.
                    getMeditationLiveData.value = response.body()
                    postSuccessResponse(response.body()?.message)
                }
            })
    }
}
