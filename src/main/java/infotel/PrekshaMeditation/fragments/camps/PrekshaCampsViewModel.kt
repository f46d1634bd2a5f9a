/*
 * Fetches the camp list from the API and publishes the parsed response through one LiveData that
 * the fragment observes. Each request goes through callIfNeeded, which is given the result of
 * doFetchData on that LiveData and the refresh flag.
 */
package infotel.PrekshaMeditation.fragments.camps

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.bralera.attolib.extensions.callIfNeeded
import com.bralera.attolib.extensions.doFetchData
import infotel.PrekshaMeditation.api.APIViewModel
import infotel.PrekshaMeditation.api.response.common.APIResponse
import infotel.PrekshaMeditation.models.Camp
import retrofit2.Call
import retrofit2.Response

class PrekshaCampsViewModel(application: Application) : APIViewModel(application) {

    val getPrekshaCampListLiveData = MutableLiveData<APIResponse<List<Camp>>>()

    /**
     * refresh defaults to false, and the fragment calls this method without arguments.
     */
    fun getPrekshaCampList(refresh: Boolean = false) = api.getPrekshaCampList().callIfNeeded(
        getPrekshaCampListLiveData.doFetchData(refresh),
        object : APICallback<APIResponse<List<Camp>>>() {
            override fun onResponse(call: Call<APIResponse<List<Camp>>>, response: Response<APIResponse<List<Camp>>>) {
                super.onResponse(call, response)
                // A missing body stores null, and the fragment then clears its list.
                getPrekshaCampListLiveData.value = response.body()
                // The server message is posted after the value is stored. It is null when the body
                // is missing.
                postSuccessResponse(response.body()?.message)
            }
        })

}
