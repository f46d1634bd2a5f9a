/*
 * Sends an app registration to the API and reports the outcome in two ways. A successful response
 * is published on postInsertAppRegistrationLiveData and its message is passed to
 * postSuccessResponse. Any other response only goes to postErrorResponse.
 */
package infotel.PrekshaMeditation.fragments.register

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.bralera.attolib.extensions.callIfNeeded
import infotel.PrekshaMeditation.api.APIViewModel
import infotel.PrekshaMeditation.api.request.AppRegistration
import infotel.PrekshaMeditation.api.response.InsertAppRegistrationResponse
import retrofit2.Call
import retrofit2.Response

class RegisterViewModel(application: Application) : APIViewModel(application) {

    /**
     * Set only on success, so observers never receive a failed or empty response.
     */
    val postInsertAppRegistrationLiveData = MutableLiveData<InsertAppRegistrationResponse>()

    fun postInsertAppRegistration(appRegistration: AppRegistration) {
        api.postInsertAppRegistration(appRegistration).callIfNeeded(true, object : APICallback<InsertAppRegistrationResponse>() {
            override fun onResponse(call: Call<InsertAppRegistrationResponse>, response: Response<InsertAppRegistrationResponse>) {
                // The inherited response handling runs before the status check.
                super.onResponse(call, response)

                // A missing body or result, or the status "failed", counts as failure.
                if (response.body()?.insertAppRegistrationResult.let { it != null && it.statusCode != "failed" }) {
                    postInsertAppRegistrationLiveData.value = response.body()

                    postSuccessResponse(response.body()?.insertAppRegistrationResult?.message)
                } else {
                    // The message passed here is null when the body or its result is missing.
                    postErrorResponse(response.body()?.insertAppRegistrationResult?.message)
                }
            }
        })
    }

}
