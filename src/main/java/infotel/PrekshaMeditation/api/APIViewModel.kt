package infotel.PrekshaMeditation.api

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import infotel.PrekshaMeditation.api.response.common.APIProgress
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The context is used only to build the client and is not kept as a field.
 */
open class APIViewModel(context: Context) : ViewModel() {

    private val retrofit = APIClient(context).retrofitClient
    val api: APIService = retrofit.create(APIService::class.java)
    /**
     * Written with setValue, so every post method must run on the main thread.
     */
    val apiProgressLiveData = MutableLiveData<APIProgress>()

    fun postErrorResponse(message: String?) {
        apiProgressLiveData.value = APIProgress.getErrorResponse(message)
    }

    fun postSuccessResponse(message: String?) {
        apiProgressLiveData.value = APIProgress.getSuccessResponse(message)
    }

    fun postProgress(message: String? = "Please Wait..") {
        apiProgressLiveData.value = APIProgress.getProgressResponse(message)
    }


    fun postHideProgress() {
        apiProgressLiveData.value = APIProgress.getHideProgressResponse()
    }

    /**
     * Creating a callback posts progress at once, so create it just before enqueueing.
     */
    abstract inner class APICallback<T : Any?> : Callback<T> {

        init {
            postProgress()
        }

        override fun onFailure(call: Call<T>, t: Throwable) {
            when {
                // A failure whose message is exactly the hide-progress code, "2222", only hides
                // progress and shows no error.
                t.message == APIProgress.hideProgress.toString() ->
                    postHideProgress()
                else ->
                    postErrorResponse(t.message)
            }
        }

        /**
         * An unsuccessful response, such as the 400 that ResponseConverterInterceptor makes of a
         * body that is not APIResponse JSON, posts its message as an error; subclasses handle the
         * rest and clear the progress state themselves.
         */
        override fun onResponse(call: Call<T>, response: Response<T>) {
            if (!response.isSuccessful) postErrorResponse(response.message())
        }
    }
}
