/*
 * Sends the feedback form to the server and reports the outcome. A response whose result is marked
 * "failed" is reported as an error. Any other response is published to LiveData and reported as a
 * success.
 */
package infotel.PrekshaMeditation.fragments.feedback

import android.app.Application

import androidx.lifecycle.MutableLiveData

import com.bralera.attolib.extensions.callIfNeeded

import infotel.PrekshaMeditation.api.APIViewModel
import infotel.PrekshaMeditation.api.request.ContactUs
import infotel.PrekshaMeditation.api.response.InsertContactUsResponse

import retrofit2.Call
import retrofit2.Response

class FeedbackViewModel(
    application: Application
) : APIViewModel(application) {

    val postInsertContactUsLiveData = MutableLiveData<InsertContactUsResponse>()

    /**
     * Unlike the e-book fetch, this always passes true to callIfNeeded.
     */
    fun postInsertContactUs(contactUs: ContactUs) =
        api.postInsertContactUs(contactUs).callIfNeeded(
                true,
                object : APICallback<InsertContactUsResponse>() {
                    override fun onResponse(
                            call: Call<InsertContactUsResponse>,
                            response: Response<InsertContactUsResponse>
                    ) {
                        super.onResponse(call, response)
                        // The comparison is exact and case-sensitive. A null body or null result
                        // makes the safe call yield null, which takes the else branch, so null is
                        // published and the screen still navigates back.
                        if (response.body()?.insertContactUsResult?.statusCode == "failed") {
                            postErrorResponse(response.body()?.insertContactUsResult?.message)
                        } else {
                            postInsertContactUsLiveData.value = response.body() // sending values to Livedata
                            postSuccessResponse(response.body()?.insertContactUsResult?.message)
                        }
                    }
                }
        )

}
