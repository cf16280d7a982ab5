// Stand-in for Flutter's MethodChannel and the messenger under it (the Flutter engine is a host
// program that is not rebuilt here). The Dart side is whoever holds the messenger: it sends a call
// with send() and reads the Reply, and finds what native code sent to Dart in toDart.
package V6

class j_2(private val messenger: Messenger, private val name: String) {
    fun interface Handler {
        fun onMethodCall(call: MethodCall, result: Result)
    }

    /** Sets the handler of this channel's calls from Dart; null removes it. */
    fun e(handler: Handler?) {
        messenger.setHandler(name, handler)
    }

    /** Sends a call to Dart on this channel. */
    fun invokeMethod(method: String, arguments: Any?) {
        // Only records the call in toDart, whereas Flutter's channel encodes the call and delivers
        // it to a Dart handler.
        messenger.toDart.add(name to MethodCall(method, arguments))
    }
}

/** A call: a is the method's name, b its arguments. */
class MethodCall(@JvmField val a: String, @JvmField val b: Any?)

interface Result {
    fun success(result: Any?)

    fun error(errorCode: String, errorMessage: String?, errorDetails: Any?)

    fun notImplemented()
}

/** What Dart gets back for one call; replied stays false until native code answers. */
class Reply : Result {
    var replied = false
    var value: Any? = null
    var errorCode: String? = null
    var errorMessage: String? = null
    var notImplemented = false

    override fun success(result: Any?) {
        replied = true
        value = result
    }

    override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
        replied = true
        this.errorCode = errorCode
        this.errorMessage = errorMessage
    }

    override fun notImplemented() {
        replied = true
        notImplemented = true
    }
}

class Messenger {
    private val handlers = HashMap<String, j_2.Handler>()

    /** Calls native code sent to Dart, as channel name and call, oldest first. */
    val toDart = mutableListOf<Pair<String, MethodCall>>()

    internal fun setHandler(channel: String, handler: j_2.Handler?) {
        if (handler == null) handlers.remove(channel) else handlers[channel] = handler
    }

    fun hasHandler(channel: String) = channel in handlers

    /** Dart's side: sends a call on the channel; a channel without a handler answers notImplemented. */
    fun send(channel: String, method: String, arguments: Any? = null): Reply {
        val reply = Reply()
        val handler = handlers[channel]
        // The handler runs at once on the caller's thread with unencoded arguments, whereas
        // Flutter encodes the call and delivers it asynchronously.
        if (handler == null) reply.notImplemented() else handler.onMethodCall(MethodCall(method, arguments), reply)
        return reply
    }
}
