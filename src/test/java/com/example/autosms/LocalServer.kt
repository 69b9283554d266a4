package com.example.autosms

import android.os.Looper
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URL
import java.net.URLStreamHandler
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.LinkedBlockingQueue
import org.robolectric.Shadows.shadowOf

/**
 * One local HTTP server for the code's https addresses: https://host/path is served at /host/path,
 * so no test reaches the network. Answers what [responses] holds for a path, else 404.
 */
object LocalServer {
    val responses = ConcurrentHashMap<String, ByteArray>()

    /** "METHOD /host/path" to the request's body, in arrival order. */
    val requests = LinkedBlockingQueue<Pair<String, String>>()

    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
        createContext("/") { exchange ->
            val path = exchange.requestURI.path
            requests.add("${exchange.requestMethod} $path" to exchange.requestBody.readBytes().decodeToString())
            val body = responses[path]
            exchange.sendResponseHeaders(if (body == null) 404 else 200, body?.size?.toLong() ?: -1)
            body?.let { exchange.responseBody.write(it) }
            exchange.close()
        }
        start()
    }

    init {
        // Once per JVM: a second factory throws.
        URL.setURLStreamHandlerFactory { protocol ->
            if (protocol != "https") null else object : URLStreamHandler() {
                override fun openConnection(url: URL) =
                    URL("http", server.address.hostString, server.address.port, "/${url.host}${url.file}")
                        .openConnection()
            }
        }
    }

    fun reset() {
        responses.clear()
        requests.clear()
    }
}

/** Idles the main looper while real IO threads work, until [done] holds or 10 s pass. */
fun idleUntil(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        Thread.sleep(20)
    }
    throw AssertionError("timed out")
}
