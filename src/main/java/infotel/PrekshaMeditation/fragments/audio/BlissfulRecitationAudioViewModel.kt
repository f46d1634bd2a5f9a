/*
 * Holds the server audio list in a LiveData that the fragment observes, and fetches that list
 * through the API. Whether the call runs is left to callIfNeeded, which is given the result of
 * doFetchData(refresh) on the same LiveData.
 */
package infotel.PrekshaMeditation.fragments.audio

import android.app.Application

import androidx.lifecycle.MutableLiveData

import com.bralera.attolib.extensions.callIfNeeded
import com.bralera.attolib.extensions.doFetchData

import infotel.PrekshaMeditation.api.APIViewModel
import infotel.PrekshaMeditation.api.response.common.APIResponse
import infotel.PrekshaMeditation.models.Audio

import retrofit2.Call
import retrofit2.Response

class BlissfulRecitationAudioViewModel(application: Application): APIViewModel(application) {

    val getAudioListLiveData = MutableLiveData<APIResponse<List<Audio>>>()

    fun getAudioList(refresh: Boolean = false) =
        api.getAudioList().callIfNeeded(getAudioListLiveData.doFetchData(refresh),
            object : APICallback<APIResponse<List<Audio>>>() {
                override fun onResponse(call: Call<APIResponse<List<Audio>>>, response: Response<APIResponse<List<Audio>>>) {
                    super.onResponse(call, response)
                    // The body replaces the LiveData value even when it is null, and this happens
                    // before the success message is posted.
                    getAudioListLiveData.value = response.body()
                    postSuccessResponse(response.body()?.message)
                }
            }
        )
}
