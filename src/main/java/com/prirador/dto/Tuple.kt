package com.prirador.dto

/**
 * A pair whose first value may be absent, as a result that holds either a value or an error.
 */
data class Tuple<out A, out B>(val first: A?, val second: B)
