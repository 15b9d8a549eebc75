package com.talrerel.quadenix.android.api

import retrofit2.http.Body
import retrofit2.http.POST

/**
 * The per-session SPI service (its base url is the `wsUrlRest` of the authentication): saves a
 * project; the answer holds `success`, `message`, `errorCode` and `projectID`.
 */
interface SpiService {

    @POST("createProject")
    suspend fun createProject(@Body data: Map<String, @JvmSuppressWildcards Any>): Map<String, Any>
}
