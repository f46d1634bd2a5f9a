/*
 * Builds the Retrofit instance used for the app's web service calls, with a Gson converter, the
 * companion's baseUrl and an OkHttp client with two-minute timeouts. Requests pass through
 * HeaderInterceptor first and ResponseConverterInterceptor second, in the order they are added. As
 * a result, response bodies are checked against the APIResponse shape before Retrofit parses them.
 */
package infotel.PrekshaMeditation.api

import android.content.Context
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class APIClient(private val context: Context) {

    init {
        val httpLoggingInterceptor = HttpLoggingInterceptor()
        httpLoggingInterceptor.level = HttpLoggingInterceptor.Level.BODY
    }

    /**
     * okHttpClient is a getter with no backing field, so it can be read here even though it is
     * declared below; it builds a new client on each read.
     */
    private val retrofit = Retrofit.Builder()
        .baseUrl(baseUrl)
        .addConverterFactory(GsonConverterFactory.create())
        .client(okHttpClient)
        .build()

    private val okHttpClient: OkHttpClient
        get() {
            try {
                return OkHttpClient.Builder()
                    .readTimeout(2, TimeUnit.MINUTES)
                    .writeTimeout(2, TimeUnit.MINUTES)
                    .connectTimeout(2, TimeUnit.MINUTES)
                    .addInterceptor(HeaderInterceptor(context))
                    .addInterceptor(ResponseConverterInterceptor())
                    .build()
            } catch (e: Exception) {
                // Any builder failure surfaces as an unchecked exception while the APIClient is
                // being constructed.
                throw RuntimeException(e)
            }
        }

    val retrofitClient: Retrofit
        get() = retrofit

    companion object {
        /**
         * The server's address, read when a client is built; runs and tests point it at a local
         * server.
         */
        var baseUrl = "https://api.meditation.example/service/WService.svc/"
        const val defError = "400"
        const val progress = "999"
        const val authKey = "AUTH_KEY_PLACEHOLDER"
    }
}
