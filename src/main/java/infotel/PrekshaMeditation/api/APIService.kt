/*
 * Declares the Retrofit endpoints of the web service, relative to APIClient.baseUrl. Every GET
 * puts the companion's authKey as the last path segment and returns an APIResponse wrapping a
 * list. The POSTs send a request object as a JSON body and return their own response types. Each
 * method returns an unstarted Call, so callers choose when to enqueue or execute it.
 */
package infotel.PrekshaMeditation.api

import infotel.PrekshaMeditation.api.APIClient.Companion.authKey
import infotel.PrekshaMeditation.api.request.AppDownload
import infotel.PrekshaMeditation.api.request.AppRegistration
import infotel.PrekshaMeditation.api.request.ContactUs
import infotel.PrekshaMeditation.api.response.InsertAppDownloadResponse
import infotel.PrekshaMeditation.api.response.InsertAppRegistrationResponse
import infotel.PrekshaMeditation.api.response.InsertContactUsResponse
import infotel.PrekshaMeditation.api.response.common.APIResponse
import infotel.PrekshaMeditation.models.Audio
import infotel.PrekshaMeditation.models.Camp
import infotel.PrekshaMeditation.models.Center
import infotel.PrekshaMeditation.models.EBook
import infotel.PrekshaMeditation.models.HtmlContent
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

interface APIService {
    @GET("GetAudioList/$authKey")
    fun getAudioList(): Call<APIResponse<List<Audio>>>

    /**
     * The endpoint name is the guruName argument itself, so the caller decides which resource is
     * fetched.
     */
    @GET("{guru_name}/$authKey")
    fun getAboutGuru(@Path("guru_name") guruName: String): Call<APIResponse<List<HtmlContent>>>

    @GET("GetAboutUs/$authKey")
    fun getAboutUs(): Call<APIResponse<List<HtmlContent>>>

    @GET("GetEBooksList/$authKey")
    fun getEBooksList(): Call<APIResponse<List<EBook>>>

    @GET("GetAbroadCentersList/$authKey")
    fun getAbroadCentersList(): Call<APIResponse<List<Center>>>

    @GET("GetIndiaCentersList/$authKey")
    fun getIndiaCentersList(): Call<APIResponse<List<Center>>>

    @GET("GetPrekshaCampList/$authKey")
    fun getPrekshaCampList(): Call<APIResponse<List<Camp>>>

    /**
     * As with getAboutGuru, meditationType is the endpoint name, so one method reaches whichever
     * endpoint the caller names.
     */
    @GET("{type}/$authKey")
    fun getMeditation(@Path("type") meditationType: String): Call<APIResponse<List<HtmlContent>>>

    /**
     * The POSTs carry no authKey in the path; the Gson converter turns the body object into JSON.
     */
    @POST("InsertAppRegistration")
    fun postInsertAppRegistration(@Body appRegistration: AppRegistration): Call<InsertAppRegistrationResponse>

    @POST("InsertAppDownload ")
    fun postInsertAppDownload(@Body appDownload: AppDownload): Call<InsertAppDownloadResponse>

    @POST("InsertContactUs")
    fun postInsertContactUs(@Body contactUs: ContactUs): Call<InsertContactUsResponse>
}
