package com.prirador.network

import R7.z_2
import T7.f_2
import T7.u_2

/**
 * Suspends until the call completes; callers must handle a null result.
 */
interface EventService {
    @f_2("prod/appevent")
    suspend fun pushEvent(
            @u_2 queryMap: Map<String, String?>
    ): z_2<Void?>?
}
