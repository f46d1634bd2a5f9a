/*
 * Passes every request on as a newly built copy with the same headers and body as the original.
 */
package infotel.PrekshaMeditation.api

import android.content.Context
import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Response

class HeaderInterceptor(val context: Context) : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request().newBuilder().build()
        return chain.proceed(request)
    }
}
