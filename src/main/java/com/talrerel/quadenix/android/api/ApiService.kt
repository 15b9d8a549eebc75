package com.talrerel.quadenix.android.api

import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.Single
import okhttp3.RequestBody
import retrofit2.Response
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.HeaderMap
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.QueryMap
import retrofit2.http.Url

/**
 * The catalog backend. Each url is an endpoint path (APIEndpoint), relative to the base url of
 * ApiServiceProvider, or an absolute url for cached JSON files.
 */
interface ApiService {

    /** VERSION: `{"version": n, ...flags}`; update is false for a full download. */
    @GET
    fun version(
        @Url url: String,
        @Query("update") update: Boolean,
        @Header("x-api-key") apiKey: String
    ): Flowable<Map<String, Any>>

    /** A table endpoint: a JSON array of rows. */
    @GET
    fun objects(
        @Url url: String,
        @QueryMap parameters: Map<String, @JvmSuppressWildcards Any>
    ): Flowable<List<Map<String, Any>>>

    /** An endpoint answering one JSON object (TIME, ...). */
    @GET
    fun `object`(
        @Url url: String,
        @QueryMap parameters: Map<String, @JvmSuppressWildcards Any>
    ): Flowable<Map<String, Any>>

    @POST
    fun objectsPost(
        @Url url: String,
        @HeaderMap headers: Map<String, String>,
        @retrofit2.http.Body body: RequestBody
    ): Flowable<List<Map<String, Any>>>

    @POST
    fun objectPost(
        @Url url: String,
        @HeaderMap headers: Map<String, String>,
        @retrofit2.http.Body body: RequestBody
    ): Flowable<Map<String, Any>>

    /** Sends the ids held locally; answers `{"ids": [...]}`, those the server no longer holds. */
    @FormUrlEncoded
    @POST
    fun toRemove(
        @Url url: String,
        @Field("ids") ids: List<Long>,
        @Field("last_update") lastUpdateDate: Long,
        @Header("x-api-key") apiKey: String
    ): Flowable<Map<String, Any>>

    /** Tells the backend that a full download ended. */
    @POST
    fun downloadCompleteEvent(
        @Url url: String,
        @Header("x-api-key") apiKey: String
    ): Single<Response<Void>>
}
