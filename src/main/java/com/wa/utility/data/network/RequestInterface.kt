/*
 * Declares the backend endpoints as a Retrofit interface, and every call returns an RxJava2
 * Observable of the shared BaseResponse wrapper. Form-encoded endpoints send their HashMap as form
 * fields, and multipart endpoints send a map of text parts plus one file part. create() builds the
 * client: OkHttp with equal connect, read and write timeouts, an interceptor that adds the stored
 * token as the Authorization header, and a lenient Gson converter. The api.base.url system
 * property overrides BASE_URL when it is set.
 */
package com.wa.utility.data.network

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.wa.utility.WhatsApp
import com.wa.utility.database.BaseResponse
import com.wa.utility.database.CategoryList
import com.wa.utility.database.GetAllStatus
import com.wa.utility.database.LikeStatus
import com.wa.utility.database.LoginResponse
import com.wa.utility.database.Rules
import com.wa.utility.database.SettingsModel
import com.wa.utility.utils.Constants

import io.reactivex.Observable

import java.util.ArrayList
import java.util.HashMap
import java.util.concurrent.TimeUnit

import okhttp3.Interceptor
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.PartMap

/**
 * Retrofit rejects a base URL that does not end in "/". Each relative path below, such as "Login",
 * is resolved against this base.
 */
internal const val BASE_URL = "https://statusapi.example/API/v1/"

interface RequestInterface {

    /**
     * No form or multipart body is sent. The user is identified only by the Authorization header
     * the interceptor adds.
     */
    @POST("Logout")
    fun logout(): Observable<BaseResponse<Any>>

    /**
     * Each map key becomes a form field name and each value becomes its value. Keys usually come
     * from the constants in ServiceParam.
     */
    @FormUrlEncoded
    @POST("Login")
    fun login(@FieldMap params: HashMap<String, String>):
            Observable<BaseResponse<LoginResponse>>

    @GET("ListAllSettings")
    fun listAllSettings(): Observable<BaseResponse<ArrayList<SettingsModel>>>

    @POST("getAllcategory")
    fun getCategory(): Observable<BaseResponse<ArrayList<CategoryList>>>

    @FormUrlEncoded
    @POST("AddUserSubCategory")
    fun addUserSubCategory(@FieldMap params: HashMap<String, String>):
            Observable<BaseResponse<Any>>

    @FormUrlEncoded
    @POST("GetAllStatus")
    fun getAllStatus(@FieldMap params: HashMap<String, String>):
            Observable<BaseResponse<ArrayList<GetAllStatus>>>

    @FormUrlEncoded
    @POST("SaveUserReport")
    fun userReport(@FieldMap params: HashMap<String, String>):
            Observable<BaseResponse<Any>>

    /**
     * The values are Int, and Retrofit turns each one into its string form before form encoding.
     */
    @FormUrlEncoded
    @POST("DeleteStatus")
    fun deleteStatus(@FieldMap params: HashMap<String, Int>):
            Observable<BaseResponse<Any>>

    @FormUrlEncoded
    @POST("LikeStatus")
    fun likeStatus(@FieldMap params: HashMap<String, String>):
            Observable<BaseResponse<LikeStatus>>

    /**
     * Each PartMap entry becomes a part named by its key. The file goes as a separate part that
     * carries its own name and content type.
     */
    @Multipart
    @POST("AddStatus")
    fun uploadStatus(@PartMap map: HashMap<String, RequestBody>,
                     @Part file: MultipartBody.Part): Observable<BaseResponse<Any>>

    @FormUrlEncoded
    @POST("GetAllUserStatus")
    fun getUserStatus(@FieldMap map: HashMap<String, String>): Observable<BaseResponse<ArrayList<GetAllStatus>>>

    //Rule
    @FormUrlEncoded
    @POST("GetAllRules")
    fun getAllRules(@FieldMap params: HashMap<String, String>):
            Observable<BaseResponse<ArrayList<Rules>>>

    @FormUrlEncoded
    @POST("SaveRules")
    fun saveRule(@FieldMap params: HashMap<String, String>):
            Observable<BaseResponse<Any>>

    @FormUrlEncoded
    @POST("ManageRulesStatus")
    fun manageRuleStatus(@FieldMap params: HashMap<String, String>):
            Observable<BaseResponse<Any>>

    @FormUrlEncoded
    @POST("DeleteRules")
    fun deleteRule(@FieldMap params: HashMap<String, String>):
            Observable<BaseResponse<Any>>


    /**
     * Built like uploadStatus, but the response carries a LoginResponse rather than Any.
     */
    @Multipart
    @POST("UpdateUserDetails")
    fun updateUserDetails(@PartMap map: HashMap<String, RequestBody>,
                     @Part file: MultipartBody.Part): Observable<BaseResponse<LoginResponse>>


    companion object {
        // Each call builds a new OkHttpClient and a new Retrofit instance, and nothing here caches
        // them.
        fun create(): RequestInterface {
            val client: OkHttpClient.Builder = OkHttpClient.Builder()
            client.connectTimeout(Constants.TIME_OUT.toLong(), TimeUnit.SECONDS)
            client.readTimeout(Constants.TIME_OUT.toLong(), TimeUnit.SECONDS)
            client.writeTimeout(Constants.TIME_OUT.toLong(), TimeUnit.SECONDS)
            // The token is read on every request, not when the client is built, so a token saved
            // after login applies to later calls without calling create again.
            client.addInterceptor(object : Interceptor {
                override fun intercept(chain: Interceptor.Chain): Response {
                    val original: Request = chain.request()
                    val request: Request = original.newBuilder()
                            .header("Authorization", WhatsApp.getInstance().appPreferencesHelper.token.toString())
                            .method(original.method, original.body)
                            .build()
                    return chain.proceed(request)
                }
            })
            // Lenient mode lets Gson accept JSON that strict parsing would reject, such as
            // unquoted names.
            val gson: Gson = GsonBuilder()
                    .setLenient()
                    .create()
            // An unset system property gives null, so the elvis falls back to BASE_URL.
            val retrofit: Retrofit = Retrofit.Builder()
                    .baseUrl(System.getProperty("api.base.url") ?: BASE_URL)
                    .client(client.build())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .build()
            return retrofit.create(RequestInterface::class.java)
        }

    }
}
