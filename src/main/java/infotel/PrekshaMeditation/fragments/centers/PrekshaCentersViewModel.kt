/*
 * Holds one LiveData per center list, India and abroad, and each is filled by its own API request.
 * Both methods have the same shape: callIfNeeded gets doFetchData(refresh) from its own LiveData,
 * and the callback stores the body, then posts the server message.
 */
package infotel.PrekshaMeditation.fragments.centers

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.bralera.attolib.extensions.callIfNeeded
import com.bralera.attolib.extensions.doFetchData
import infotel.PrekshaMeditation.api.APIViewModel
import infotel.PrekshaMeditation.api.response.common.APIResponse
import infotel.PrekshaMeditation.models.Center
import retrofit2.Call
import retrofit2.Response

class PrekshaCentersViewModel(application: Application) : APIViewModel(application) {

    val getIndiaCentersListLiveData = MutableLiveData<APIResponse<List<Center>>>()
    /**
     * Kept separate from the India LiveData, so each list holds its own last response.
     */
    val getAbroadCentersListLiveData = MutableLiveData<APIResponse<List<Center>>>()

    fun getIndiaCentersList(refresh: Boolean = false) = api.getIndiaCentersList().callIfNeeded(
        getIndiaCentersListLiveData.doFetchData(refresh),
        object : APICallback<APIResponse<List<Center>>>() {
            override fun onResponse(call: Call<APIResponse<List<Center>>>, response: Response<APIResponse<List<Center>>>) {
                super.onResponse(call, response)
                // A missing body stores null.
                getIndiaCentersListLiveData.value = response.body()
                postSuccessResponse(response.body()?.message)
            }
        })

    /**
     * refresh defaults to false. The fragment calls this method each time a tab other than the
     * first is selected.
     */
    fun getAbroadCentersList(refresh: Boolean = false) = api.getAbroadCentersList().callIfNeeded(
        getAbroadCentersListLiveData.doFetchData(refresh),
        object : APICallback<APIResponse<List<Center>>>() {
            override fun onResponse(call: Call<APIResponse<List<Center>>>, response: Response<APIResponse<List<Center>>>) {
                super.onResponse(call, response)
                // Assigns the body directly, which stores null when the body is missing. LiveData
                // allows setting value this way only on the main thread.
                getAbroadCentersListLiveData.value = response.body()
                postSuccessResponse(response.body()?.message)
            }
        })
}
