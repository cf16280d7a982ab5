// Stand-in for Flutter's FlutterActivity (the Flutter engine is a host program that is not rebuilt
// here): onCreate makes the engine and calls o(engine), which registers the app's plugins through
// io.flutter.plugins.GeneratedPluginRegistrant, looked up by name as Flutter does. Activity results
// go on to the plugins; new intents and back presses are left to the subclass.
package K6

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import io.flutter.embedding.engine.a_2

/**
 * Flutter's FlutterActivity also hands new intents to plugins, back presses to Dart, and detaches
 * the engine on destroy; this stub does none of these.
 */
open class g_2 : Activity() {
    private var engine: a_2? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val flutterEngine = a_2(this)
        engine = flutterEngine
        o(flutterEngine)
    }

    open fun o(flutterEngine: a_2) {
        try {
            Class.forName("io.flutter.plugins.GeneratedPluginRegistrant")
                .getDeclaredMethod("registerWith", a_2::class.java)
                .invoke(null, flutterEngine)
        } catch (e: Exception) {
            Log.e("FlutterActivity", "plugins not registered", e)
        }
    }

    fun I(): a_2? = engine

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        engine?.r()?.onActivityResult(requestCode, resultCode, data)
    }
}
