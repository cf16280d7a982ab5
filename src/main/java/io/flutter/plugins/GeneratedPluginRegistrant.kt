/*
 * Looked up by name through reflection at engine setup, so its name and static registerWith must
 * stay.
 */
package io.flutter.plugins

import com.prirador.otplessflutter.PriradorFlutterPlugin
import io.flutter.embedding.engine.a_2

/**
 * Adds each plugin the app depends on to the engine, as Flutter's tool writes it into every app.
 */
object GeneratedPluginRegistrant {
    @JvmStatic
    fun registerWith(flutterEngine: a_2) {
        flutterEngine.r().add(PriradorFlutterPlugin())
    }
}
