package com.talrerel.quadenix.android.api

import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * SPI sign-in: the body holds `authToken` (the encrypted "date|login|password|") and
 * `authClientID`; the answer holds `success`, `message`, `errorCode` and `data` (`token`,
 * `wsUrlRest`).
 */
interface SpiAuthentication {

    @POST("authentication")
    suspend fun authentication(@Body body: RequestBody): Map<String, Any>
}
