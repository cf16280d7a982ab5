package com.prirador.tesseract

/**
 * One SIM state change: the state the OS reported and when it was received, in epoch millis.
 */
data class SimStateEntry(val state: String, val transactionTime: Long)
