/*
 * Declares the Retrofit endpoints the app calls on its sales-call backend, and builds the shared
 * HTTP stack that runs them. create() assembles a Retrofit instance whose converters try a
 * JSONObject parser before Gson, whose callbacks are posted to the main looper, and whose client
 * comes from getOkHttpClient(). That client is built once and cached in okHttpClient. Each request
 * passes first through an interceptor that adds locale, time zone, version and stored-token
 * headers, and then through a logger that prints headers with the token hidden. Endpoint methods
 * only return Call objects; nothing is sent until the caller enqueues or executes one.
 */
package com.tortevik.salescall.utils.network

import android.os.Handler
import android.os.Looper
import com.tortevik.salescall.CooperSalesApplication
import com.tortevik.salescall.model.BranchListResponse
import com.tortevik.salescall.model.CallDetail
import com.tortevik.salescall.model.CommonResponse
import com.tortevik.salescall.model.CreateOrderResponse
import com.tortevik.salescall.model.MetricsByRegionModel
import com.tortevik.salescall.model.RegionListResponse
import com.tortevik.salescall.model.SearchCustomerResponse
import com.tortevik.salescall.model.SignupResponse
import com.tortevik.salescall.model.UserDataResponse
import com.tortevik.salescall.utils.SharedPreferencesHelper
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.ResponseBody
import okhttp3.logging.HttpLoggingInterceptor
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Converter
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import java.lang.reflect.Type

interface APIGatewayService {

    @GET("/api/get/getcallbydate")
    fun getCallsByRegion(@Query("email") email: String, @Query("date") date: String): Call<MetricsByRegionModel>

    /* Login APIs */
    @FormUrlEncoded
    @POST("/registration")
    fun signup(@Field("email") email: String,
               @Field("password") password: String,
               @Field("phone") phone: String,
               @Field("region") region: String): Call<SignupResponse>

    @FormUrlEncoded
    @POST("/login")
    fun login(@Field("email") email: String,
              @Field("password") password: String): Call<UserDataResponse>

    @FormUrlEncoded
    @POST("/forgotPassword")
    fun forgotPassword(@Field("email") email: String): Call<SignupResponse>

    /* Reset Password with OTP*/
    @FormUrlEncoded
    @POST("/resetPasswordOTP")
    fun resetPasswordWithOTP(@Field("otp") otp: String,
                             @Field("password") password: String, @Field("confPassword") confPassword: String): Call<SignupResponse>

    @FormUrlEncoded
    @POST("/api/resetPassword")
    fun resetPassword(@Field("oldPassword") oldPassword: String,
                      @Field("newPassword") newPassword: String): Call<CommonResponse>

    /* Call Log APIs */
    @GET("/regionList")
    fun getRegion(): Call<RegionListResponse>

    /**
     * Retrofit URL-encodes customerName before putting it into the path segment.
     */
    @GET("/api/searchcust/{customerName}")
    fun searchCustomer(@Path("customerName") customerName: String): Call<SearchCustomerResponse>

    /**
     * The argument named customerIdString is sent under the customerName query key.
     */
    @GET("/api/searchcontact")
    fun searchContact(@Query("customerName") customerIdString: String, @Query("contactName") contactName: String): Call<SearchCustomerResponse>


    @FormUrlEncoded
    @POST("/api/add/addcalllog")
    fun addCallLog(
        @Field("customerId") customerId: String,
        @Field("customerName") customerName: String,
        @Field("contact") contact: String,
        @Field("location") location: String,
        @Field("comment") comment: String,
        @Field("createdAt") createdAt: String,
        @Field("longitude") longitude: String,
        @Field("latitude") latitude: String,
        @Field("callType") callType: String,
        @Field("order") order: String,
        @Field("vibe") vibe: String,
        @Field("isCopyEmail") isCopyEmail: String,
        @Field("date") date: String
    ): Call<CommonResponse>

    /* Order Creation APIs */
    @GET("api/branch/list")
    fun getBranchList(
        @Query("email") email: String
    ): Call<BranchListResponse>

    /**
     * A full URL here replaces the base URL, so this request goes to the geocoding service, and
     * its body is read by the JSONObject converter set up in create().
     */
    @GET("http://maps.googleapis.com/maps/api/geocode/json")
    fun getAddressFromLatLong(@Query("latlng") latlong: String): Call<JSONObject>

    @FormUrlEncoded
    @POST("/api/order/create")
    fun createOrder(
        @Field("branchId") branchId: String,
        @Field("branchName") branchName: String,
        @Field("branchEmail") branchEmail: String,
        @Field("customerNumber") customerNumber: String,
        @Field("customerName") customerName: String,
        @Field("orderedByName") orderedByName: String,
        @Field("orderedByPhone") orderedByPhone: String,
        @Field("pickupOrDelivery") pickupOrDelivery: String,
        @Field("siteContact") siteContact: String,
        @Field("siteContactPhone") siteContactPhone: String,
        @Field("deliveryDate") deliveryDate: String,
        @Field("requiredByTime") requiredByTime: String,
        @Field("deliveryAddress") deliveryAddress: String,
        @Field("equipment") equipment: String,
        @Field("accessories") accessories: String,
        @Field("duration") duration: String,
        @Field("po") po: String,

        @Field("ratequoted") ratequoted: String,
        @Field("del_pu_rate") del_pu_rate: String,


        @Field("notes") notes: String
    ): Call<CreateOrderResponse>

    /**
     * page is an Int and is form-encoded as its decimal text, for example 2 becomes "2".
     */
    @FormUrlEncoded
    @POST("/api/callLogs")
    fun getCallLog(
        @Field("customerName") customerName: String, @Field("salesmanName") salesmanName: String,
        @Field("fromDate") fromDate: String, @Field("toDate") toDate: String,
        @Field("page") page: Int
    ): Call<CallDetail>

    companion object {

        const val BASEURL = "https://salescall-api.example"
        const val BASEURL_STAGING = "https://salescall-staging.example"
        // Stays null until the first getOkHttpClient() call and is then reused by every later
        // create().
        private var okHttpClient: OkHttpClient? = null
        // Each call builds a new Retrofit instance and a new service proxy, but they all share the
        // single cached OkHttpClient.
        fun create(): APIGatewayService {

            // BASEURL unless the system property salescall.baseUrl names another server;
            // BASEURL_STAGING is used only if swapped in here.
            val retrofit = Retrofit.Builder()
                .baseUrl(System.getProperty("salescall.baseUrl") ?: BASEURL)
                // Gson would read a JSONObject body as an empty object, so it is parsed here.
                .addConverterFactory(object : Converter.Factory() {
                    // Returning null for any other type lets Retrofit ask the next factory. The
                    // Gson factory accepts every type, so this factory has to be added before it.
                    override fun responseBodyConverter(type: Type, annotations: Array<out Annotation>, retrofit: Retrofit) =
                        if (type == JSONObject::class.java) Converter<ResponseBody, JSONObject> { JSONObject(it.string()) } else null
                })
                .addConverterFactory(GsonConverterFactory.create())
                // Callbacks touch views, so they run on the main thread.
                .callbackExecutor { Handler(Looper.getMainLooper()).post(it) }
                .client(getOkHttpClient())
                .build()
            // Retrofit returns a proxy that turns each annotated method above into an HTTP call.
            return retrofit.create(APIGatewayService::class.java)
        }

        fun getOkHttpClient(): OkHttpClient {
            // The client is built only on the first call, so the timeouts and interceptors below
            // are fixed from then on.
            if (okHttpClient == null) {
                val builder = OkHttpClient.Builder()
                // Connecting, reading and writing may each take up to one minute before the call
                // fails.
                builder
                    .connectTimeout(1, java.util.concurrent.TimeUnit.MINUTES)
                    .readTimeout(1, java.util.concurrent.TimeUnit.MINUTES)
                    .writeTimeout(1, java.util.concurrent.TimeUnit.MINUTES)
                //adding header for all api's
                val loggingInterceptor = HttpLoggingInterceptor()
                // At HEADERS level the logger records request and response lines and headers, but
                // not bodies.
                loggingInterceptor.level = HttpLoggingInterceptor.Level.HEADERS
                // Only the logged copy of the token header is masked; the real request still
                // carries the value.
                loggingInterceptor.redactHeader("token")
                val interceptor = object : Interceptor {

                    override fun intercept(chain: Interceptor.Chain): Response {
                        val original = chain.request()
                        val requestBuilder = original.newBuilder()
                        val locale = java.util.Locale.getDefault()
                        // Only a French default locale sends "fr"; any other language, such as
                        // "de", sends "en".
                        requestBuilder.header("language", if (locale.language != "fr") "en" else "fr")
                        // The device time zone ID, for example "America/Toronto", is sent as
                        // given.
                        requestBuilder.header("timezone", java.util.TimeZone.getDefault().id)
                        requestBuilder.header("api_version", "1.0")
                        requestBuilder.header("app_type", "android")
                        requestBuilder.header("app_version", "2.0")

                        // Preferences are read on every request, so a token saved after login is
                        // used on the next call without rebuilding the client.
                        val prefs = SharedPreferencesHelper.getInstance(CooperSalesApplication.instance.applicationContext)

                        val tokenString = prefs.getString("userToken", "")

                        // header() replaces any token value already on the request instead of
                        // adding a second one.
                        requestBuilder.header("token", tokenString)
                        requestBuilder.method(original.method, original.body)
                        // The request goes on to the logging interceptor and then to the network.
                        return chain.proceed(requestBuilder.build())
                    }
                }
                // Interceptors run in the order they are added, so the logger sees the headers
                // added here.
                builder.addInterceptor(interceptor)
                builder.addInterceptor(loggingInterceptor)
                okHttpClient = builder.build()
            }
            // Non-null here, because the block above assigns it on the first call.
            return okHttpClient!!

        }
    }
}
