/*
 * Builds a Retrofit client for a forum JSON API and declares its endpoints and the Moshi models
 * they return. create wraps an OkHttpClient whose interceptor adds a cookie string, a fixed
 * User-Agent and an Auth-Proxy header to each request, then binds this interface to the current
 * baseUrl. Listing endpoints return nested RTForum, RTTopic and RTPage data, and RTPage.toDBPage
 * copies a page into the local DBPage model by matching names. postMessage submits a form, and
 * downloadTorrent streams a file through a plain Call.
 */
package org.zenriren.audiobookstorrent.network

import android.util.Log
import com.squareup.moshi.Json
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import java.util.concurrent.TimeUnit
import kotlin.reflect.full.memberProperties
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.ResponseBody
import org.zenriren.audiobookstorrent.common.DBPage
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.Streaming

interface RutrackerApiService {

    companion object {
        /** The maker's API server; runs and tests point it at the stub server. */
        var baseUrl = "https://audio-api.example"

        /** The forum's login pages (LoginToForum); runs and tests point it at the stub server. */
        var forumUrl = "https://forum-proxy.example"

        /**
         * baseUrl is read only when create runs, so services built before it changes keep the old
         * host. Connect and read timeouts are both 300 seconds, and the same cookie string is sent
         * on every request of the returned service.
         */
        fun create(cookies: String): RutrackerApiService {
            val client = OkHttpClient().newBuilder().connectTimeout(300, TimeUnit.SECONDS).readTimeout(300, TimeUnit.SECONDS).addInterceptor(addCookieInterceptor(cookies)).build()

            return Retrofit.Builder()
                    .client(client)
                .baseUrl(baseUrl)
                    .addConverterFactory(MoshiConverterFactory.create(Moshi.Builder().add(KotlinJsonAdapterFactory()).build()))
                    .build()

                    .create(RutrackerApiService::class.java)
        }

    }

    /**
     * A path with a leading slash resolves from the host root and drops any path in baseUrl, while
     * paths without one are appended to it.
     */
    @GET("/forum/database")
    suspend  fun getDatabase(): List<RTForum>

    //f=55&start=0&o=1&s=2
    @GET("forum/topics")
    suspend  fun getTopics(
        @Query("f") forum: Int,
        @Query("start") start: Int = 0,
        @Query("o") sortBy: Int = 1,
        @Query("s") sortOrd: Int = 2): List<RTTopic>


    @GET("forum/topics_by_hrefs")
    suspend  fun getTopicsByHrefs(
        @Query("hrefs") hrefs: String): List<RTPage>

    /**
     * Retrofit URL-encodes the search text, so callers pass it raw.
     */
    @GET("forum/search")
    suspend  fun getTopicsBySearch(
        @Query("s") search: String): List<RTPage>


    /**
     * mode and the topic id go both in the query and in the form body, so callers must supply
     * queryT and t. The message field has encoded set to true, so Retrofit sends it unchanged and
     * the caller must percent-encode it first.
     */
    @FormUrlEncoded
    @POST("forum/posting.php")
    suspend  fun postMessage(
        @Query("mode") queryMode: String = "reply",
        @Query("t") queryT : Int,
        @Field("mode") mode: String = "reply",
        @Field("t") t : Int,
        @Field("fontFace") fontFace: Int = -1,
        @Field("codeColor") codeColor: String = "black",
        @Field("codeSize") codeSize: Int = 12,
        @Field("align") align: Int = -1,
        @Field("imgOpt") imgOpt: Int = -1,
        @Field("codeUrl2") codeUrl2: String = "",
        @Field(value = "message", encoded = true) message: String,
        @Field("submit_mode") submit_mode: String = "submit",
        @Field("form_token") form_token: String
    )

    /**
     * Unlike the other calls this one is not suspend: the caller must execute or enqueue the Call
     * and close the body. Streaming keeps the file from being buffered whole in memory.
     */
    @GET("forum/dl.php")
    @Streaming
    fun downloadTorrent(
        @Query("t") book: Int
    ): Call<ResponseBody>

    @GET("/forum/islogin")
    suspend  fun isLogin(): RTLogin

    /**
     * login is non-null, so the Kotlin adapter fails the call if the server omits it.
     */
    data class RTLogin(
        @Json(name = "login") val login: String
    )

    data class RTSubForum(
        @Json(name = "href") val href: Int,
        @Json(name = "forum") val forum: Int,
        @Json(name = "title") val title: String,
        @Json(name = "topics") val topics: List<RTTopic>,
        @Json(name = "modified") val modified: Long
    )

    data class RTForum(
        @Json(name = "href") val href: Int,
        @Json(name = "title") val title: String,
        @Json(name = "subforums") val subforums: List<RTSubForum>
    )

    data class RTTopic(
        @Json(name = "rowid") val id: Long,
        @Json(name = "href") val href: Int,
        @Json(name = "subforum") val subforum: Int,
        @Json(name = "start") val start: Int,
        @Json(name = "sortby") val sortBy: Int,
        @Json(name = "sortord") val sortOrd: Int,
        @Json(name = "modified") val modified: Long,
        @Json(name = "page") val page: RTPage

    )


    /**
     * Counts, size and year stay as the strings received; only added and modified are parsed as
     * numbers.
     */
    data class RTPage(
        @Json(name = "href") val href: Int,
        @Json(name = "title") val title: String,
        @Json(name = "topic_author") val topic_author: String,
        @Json(name = "seedcnt") val seedCnt: String,
        @Json(name = "leechcnt") val leechCnt: String,
        @Json(name = "size") val size: String,
        @Json(name = "image") val image: String,
        @Json(name = "dlink") val dLink: String,
        @Json(name = "added") val added: Long,
        @Json(name = "connected") val connected: String,
        @Json(name = "year") val year: String,
        @Json(name = "author") val author: String,
        @Json(name = "reader") val reader: String,
        @Json(name = "series") val series: String,
        @Json(name = "booknum") val booknum: String,
        @Json(name = "janre") val janre: String,
        @Json(name = "issue") val issue: String,
        @Json(name = "translation") val translation: String,
        @Json(name = "publisher") val publisher: String,
        @Json(name = "isbn") val isbn: String,
        @Json(name = "issuetype") val issuetype: String,
        @Json(name = "cleaned") val cleaned: String,
        @Json(name = "category") val category: String,
        @Json(name = "techdata") val techdata: String,
        @Json(name = "music") val music: String,
        @Json(name = "time") val time: String,
        @Json(name = "description") val description: String,
        @Json(name = "dopinfo") val dopinfo: String,
        @Json(name = "modified") val modified: Long
    ) {
        // Fills the DBPage constructor parameters from the properties with the same names
        fun toDBPage(): DBPage = with(::DBPage) {
            // The map is rebuilt by reflection on every call.
            val propertiesByName = RTPage::class.memberProperties.associateBy { it.name }
            // Each DBPage parameter is put in the map even when no RTPage property has its name;
            // such entries hold null, so its default value is not used.
            callBy(parameters.associate { parameter ->
                parameter to propertiesByName[parameter.name]?.get(this@RTPage)
            })
        }
    }

    /**
     * Adds headers with addHeader, which appends, so a request that already carries one of these
     * headers ends up with two values.
     */
    class addCookieInterceptor(private val cookies: String) : Interceptor {

        override fun intercept(chain: Interceptor.Chain): Response {
            // Get the request from the chain.
            var request = chain.request()

            // If anything in this block throws, the catch only logs it and the request goes out
            // with none of the three headers.
            try {
                val authHeader = authHeader()
                Log.d("RUTRACKER_API", "AUTH HEADER set")
                // Build new request.
                    request = request.newBuilder()
                        .addHeader("User-Agent", "Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/72.0.3582.0 Safari/537.36")
                        .addHeader("Auth-Proxy", authHeader)
                        .addHeader("Cookie", cookies)
                        .build()

            }
            catch (e: Exception){Log.d("RUTRACKER_API", "add cookie error" )}




            // Sends the rebuilt request, or the original one when the headers could not be added.
            return chain.proceed(request)
        }

    }

}
