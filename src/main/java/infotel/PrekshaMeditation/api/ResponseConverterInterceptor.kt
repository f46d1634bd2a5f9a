package infotel.PrekshaMeditation.api

import android.util.Log
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import infotel.PrekshaMeditation.api.response.common.APIResponse
import java.io.IOException
import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.Response
import okhttp3.ResponseBody

class ResponseConverterInterceptor : Interceptor {
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        var response = chain.proceed(chain.request())

        // Non-2xx responses are returned untouched and their body is not read.
        if (!response.isSuccessful) {
            return response
        }

        return response.newBuilder().also { builder ->
            val type = response.header("Content-Type") ?: "application/json"
            // string() consumes the body stream, which can be read only once, so the text is
            // handed on as a new body.
            val bodyStr = response.body()?.string()
            builder.body(ResponseBody.create(MediaType.parse(type), bodyStr ?: ""))

            Log.d("OkHttp", bodyStr ?: "")

            // Responses that are not valid APIResponse JSON are turned into a 400 error
            try {
                val gson = GsonBuilder().setLenient().create()
                // The parse result is discarded; it only validates. Gson returns null for a null
                // or empty body, so those pass without error.
                gson.fromJson<APIResponse<*>>(bodyStr, object : TypeToken<APIResponse<*>>(){}.type)
            } catch (e: Exception) {
                builder.message("JSON Exception")
                builder.body(ResponseBody.create(MediaType.parse(type), ""))
                builder.code(400)
                response = builder.build()
            }
        }.build()
    }
}
