// Stand-in for Flutter's FlutterEngine, a host program that is not rebuilt here: it holds the Dart
// executor, whose messenger carries method calls between Dart and native code, and the plugin
// registry, which attaches each added plugin to the messenger and the activity.
package io.flutter.embedding.engine

import V6.Messenger
import android.app.Activity
import android.content.Intent

class a_2(activity: Activity) {
    private val dartExecutor = DartExecutor()
    private val plugins = PluginRegistry(activity, dartExecutor.k())

    fun k(): DartExecutor = dartExecutor

    fun r(): PluginRegistry = plugins
}

class DartExecutor {
    private val messenger = Messenger()

    fun k(): Messenger = messenger
}

interface FlutterPlugin {
    fun onAttachedToEngine(messenger: Messenger)

    fun onAttachedToActivity(activity: Activity)

    /** True when the plugin took the result. */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean
}

class PluginRegistry(private val activity: Activity, private val messenger: Messenger) {
    private val plugins = LinkedHashMap<Class<*>, FlutterPlugin>()

    fun add(plugin: FlutterPlugin) {
        // A second plugin of the same class replaces the first and is attached again here;
        // Flutter's registry logs a warning and keeps the first.
        plugins[plugin.javaClass] = plugin
        plugin.onAttachedToEngine(messenger)
        plugin.onAttachedToActivity(activity)
    }

    fun get(pluginClass: Class<out FlutterPlugin>): FlutterPlugin? = plugins[pluginClass]

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        var taken = false
        for (plugin in plugins.values) {
            taken = plugin.onActivityResult(requestCode, resultCode, data) || taken
        }
        return taken
    }
}
