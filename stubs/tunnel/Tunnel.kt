// Stand-in for the VPN tunnel, a device that is not here: it opens a TCP connection to the
// node's gateway and counts the tunnel as up once the gateway sends its greeting line.
package tunnel

import java.io.IOException
import java.net.ConnectException
import java.net.InetSocketAddress
import java.net.Socket
import java.net.UnknownHostException
import kotlin.concurrent.thread

class Tunnel(
    private val host: String,
    private val port: Int,
    /** Called on the tunnel's own thread: null once up, else the reason it failed. */
    private val onResult: (Failure?) -> Unit,
) {
    enum class Failure { LOOKUP_FAILED, UNREACHABLE, GENERIC_ERROR }

    private val socket = Socket()
    @Volatile private var closed = false

    fun open() = thread(isDaemon = true, name = "tunnel") {
        val failure = try {
            socket.connect(InetSocketAddress(host, port), 5000)
            // A gateway that never greets keeps the tunnel connecting until it is closed.
            if (socket.getInputStream().bufferedReader().readLine() != null) null else Failure.GENERIC_ERROR
        } catch (e: UnknownHostException) {
            Failure.LOOKUP_FAILED
        } catch (e: ConnectException) {
            Failure.UNREACHABLE
        } catch (e: IOException) {
            Failure.GENERIC_ERROR
        }
        if (!closed) onResult(failure)
    }

    fun close() {
        closed = true
        runCatching { socket.close() }
    }
}
