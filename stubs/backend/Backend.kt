// Stand-in for the app's backend and its VPN gateways, which are not here: a small HTTP server on
// the base URL's host and port (remote config, node list, node by id, error uploads kept in memory,
// flag images) and, on the same host, one gateway that greets, one that stays silent and a port
// that refuses.
package backend

import com.google.gson.Gson
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.URI
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import javax.imageio.ImageIO
import kotlin.concurrent.thread

object Backend {
    private val gson = Gson()

    /** The remote config it answers; tests may change it. */
    val config = linkedMapOf(
        "mainle" to 0, "appgoogleinter" to 0, "applovinincre" to 50,
        "greateInt" to 0, "greateforeNum" to 50, "u" to 50, "v" to 50,
    )

    /** Every upload received, in order. */
    val uploads = CopyOnWriteArrayList<Map<String, Any?>>()

    private var nodes: List<Map<String, Any>> = emptyList()

    private var server: HttpServer? = null

    /** Starts once; later calls do nothing. */
    @Synchronized
    fun start(baseUrl: String) {
        if (server != null) return
        val url = URI(baseUrl)
        val address = InetAddress.getByName(url.host)
        val greeting = gateway(address, greets = true)
        val silent = gateway(address, greets = false)
        val refusing = ServerSocket(0, 1, address).use { it.localPort }
        fun node(id: Int, name: String, code: String, port: Int, vip: Boolean) = mapOf(
            "id" to id, "name" to name, "image" to "${baseUrl}flag/$code.png",
            "host" to url.host, "port" to port, "vip" to vip,
        )
        nodes = listOf(
            node(1, "United States", "us", greeting, false),
            node(2, "Japan", "jp", silent, false),
            node(3, "Germany", "de", refusing, false),
            node(4, "Singapore", "sg", greeting, true),
        )
        server = HttpServer.create(InetSocketAddress(address, url.port), 0).apply {
            createContext("/") { handle(it) }
            executor = Executors.newCachedThreadPool { task -> Thread(task).apply { isDaemon = true } }
            start()
        }
    }

    private fun handle(exchange: HttpExchange) = exchange.use {
        val query = it.requestURI.query.orEmpty().split("&").associate { pair ->
            pair.substringBefore("=") to pair.substringAfter("=")
        }
        val path = it.requestURI.path
        when {
            path == "/api/config" -> reply(it, ok(config))
            path == "/api/nodes" -> reply(it, ok(nodes))
            path == "/api/node" -> {
                val id = query["id"]?.toIntOrNull()
                val node = if (id == 0) nodes.first() else nodes.find { node -> node["id"] == id }
                reply(it, node?.let(::ok) ?: """{"code":1,"msg":"node $id not found"}""")
            }
            path == "/api/upload" -> {
                @Suppress("UNCHECKED_CAST")
                uploads.add(gson.fromJson(it.requestBody.reader(), Map::class.java) as Map<String, Any?>)
                reply(it, ok(null))
            }
            path.startsWith("/flag/") -> reply(it, flag(path.hashCode()), "image/png")
            else -> it.sendResponseHeaders(404, -1)
        }
    }

    private fun ok(data: Any?) = gson.toJson(mapOf("code" to 0, "msg" to "", "data" to data))

    private fun reply(exchange: HttpExchange, body: String) =
        reply(exchange, body.toByteArray(), "application/json")

    private fun reply(exchange: HttpExchange, body: ByteArray, type: String) {
        exchange.responseHeaders.add("Content-Type", type)
        exchange.sendResponseHeaders(200, body.size.toLong())
        exchange.responseBody.write(body)
    }

    /** A plain flag: one solid colour for each country. */
    private fun flag(colour: Int): ByteArray {
        val image = BufferedImage(24, 24, BufferedImage.TYPE_INT_RGB)
        for (x in 0 until 24) for (y in 0 until 24) image.setRGB(x, y, colour)
        return ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
    }

    /** A gateway that holds each connection open; it greets first when [greets]. */
    private fun gateway(address: InetAddress, greets: Boolean): Int {
        val socket = ServerSocket(0, 50, address)
        thread(isDaemon = true, name = "gateway") {
            while (true) {
                val client = socket.accept()
                thread(isDaemon = true) {
                    client.use {
                        if (greets) it.getOutputStream().write("HELLO\n".toByteArray())
                        it.getInputStream().read()
                    }
                }
            }
        }
        return socket.localPort
    }
}
