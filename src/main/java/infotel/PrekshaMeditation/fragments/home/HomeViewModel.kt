/*
 * Sends an app-download report through the api inherited from APIViewModel and sorts the reply
 * into success or error. On success it stores the response in a LiveData and posts the result
 * message. Otherwise it posts whatever message the reply carried, which may be null.
 */
package infotel.PrekshaMeditation.fragments.home

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.bralera.attolib.extensions.callIfNeeded
import infotel.PrekshaMeditation.api.APIViewModel
import infotel.PrekshaMeditation.api.request.AppDownload
import infotel.PrekshaMeditation.api.response.InsertAppDownloadResponse
import retrofit2.Call
import retrofit2.Response

class HomeViewModel (application: Application) : APIViewModel(application){
    /**
     * Set only when a result arrives whose status is not "failed"; HomeFragment observes it to
     * record the notification.
     */
    val postInsertAppDownloadLiveData = MutableLiveData<InsertAppDownloadResponse>()

    fun postInsertAppDownload(appDownload: AppDownload) {
        api.postInsertAppDownload(
                appDownload
        ).callIfNeeded(
                makeCall = true,
                callback = object :APICallback<InsertAppDownloadResponse>(){
                    override fun onResponse(
                            call: Call<InsertAppDownloadResponse>,
                            response: Response<InsertAppDownloadResponse>
                    ) {
                        // Base callback handling runs before the result is checked.
                        super.onResponse(call, response)
                        // A missing body or result, or the status "failed", counts as failure.
                        if (response.body()?.insertAppDownloadResult.let { it != null && it.statusCode != "failed" }) {
                            // The LiveData is set before the success message is posted. For
                            // example, statusCode "ok" lands here, while "failed" or an absent
                            // result goes to the else branch.
                            postInsertAppDownloadLiveData.value = response.body()
                            postSuccessResponse(response.body()?.insertAppDownloadResult?.message)
                        }else{
                            postErrorResponse(response.body()?.insertAppDownloadResult?.message)
                        }
                    }
                }
        )
    }
}
