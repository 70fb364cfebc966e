/*
 * Gives the main screen its list rows and its backend calls. getVpnInfo fetches a node, saves its
 * name and image to SP and starts VpnStateService with the node's host and port, which begins the
 * connection; onNetworkAvailable refreshes the saved name and image. Every backend call goes
 * through Api.call, which blocks and throws when the network fails.
 */
package home

import android.content.Context
import android.content.Intent
import androidx.lifecycle.ViewModel
import com.blankj.utilcode.util.Utils
import com.first.net_library.net.Api
import com.first.net_library.net.ApiResponse
import com.lanvevio.vpnbobo.bean.HomeBean
import com.lanvevio.vpnbobo.bean.NodeBean
import com.valtavo.vpnbobo.logic.VpnStateService
import com.vpnbooster.pro.R
import storage.SP

class HomeModel : ViewModel() {

    fun getHomeList(context: Context): List<HomeBean> =
        context.resources.getStringArray(R.array.home_list).map { HomeBean(it) }

    /** Fetches node [id] (0: the backend's default), saves its name and flag, and connects to it. */
    suspend fun getVpnInfo(id: Int): ApiResponse<NodeBean> {
        val response = Api.call<NodeBean>("api/node?id=$id")
        val node = response.data
        // Only a success answer that carries a node connects; otherwise nothing is saved and the
        // response goes back for the caller to report.
        if (response.isSuccess && node != null) {
            saveNode(node)
            val app = Utils.getApp()
            app.startService(
                Intent(app, VpnStateService::class.java)
                    .putExtra(VpnStateService.EXTRA_HOST, node.host)
                    .putExtra(VpnStateService.EXTRA_PORT, node.port)
            )
        }
        return response
    }

    suspend fun uploadError(time: Long, type: String, term: String, serverName: String) {
        Api.call<Any>("api/upload", mapOf("time" to time, "type" to type, "term" to term, "serverName" to serverName))
    }

    /** Refreshes the saved node's name and flag from the backend. */
    fun onNetworkAvailable() {
        // Not a suspend function, yet Api.call blocks, so callers must be off the main thread;
        // with no saved vpnId the id sent is 0.
        Api.call<NodeBean>("api/node?id=${SP.instance.getInt("vpnId")}").data?.let { saveNode(it) }
    }

    private fun saveNode(node: NodeBean) {
        SP.instance.putString("countryName", node.name)
        SP.instance.putString("countryImage", node.image)
    }
}
