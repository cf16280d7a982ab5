/*
 * Retrofit endpoint that reports an app event by sending each map entry as a GET query parameter
 * to prod/appevent.
 */
package com.prirador.network

import retrofit2.Response as z_2
import retrofit2.http.GET as f_2
import retrofit2.http.QueryMap as u_2

interface EventService {
    @f_2("prod/appevent")
    suspend fun pushEvent(
            @u_2 queryMap: Map<String, String?>
    ): z_2<Void?>?
}
