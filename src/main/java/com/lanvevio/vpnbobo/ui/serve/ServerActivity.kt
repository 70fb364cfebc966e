/*
 * Lists the backend's nodes and, on a tap, saves the node's id, VIP flag, name and image to SP
 * before returning RESULT_OK with its id. initView sets up how rows are bound and clicked;
 * initData then fetches the nodes and fills the list.
 */
package com.lanvevio.vpnbobo.ui.serve

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import base.BaseActivity
import com.drake.brv.utils.linear
import com.drake.brv.utils.models
import com.drake.brv.utils.setup
import com.first.net_library.net.Api
import com.lanvevio.vpnbobo.bean.NodeBean
import com.vpnbooster.pro.R
import databinding.ActivityServerBinding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import storage.SP

/** The node list from the backend. A pick is saved and returned as the `vpnId` extra. */
class ServerActivity : BaseActivity<ActivityServerBinding>() {

    override fun getViewBinding() = ActivityServerBinding.inflate(layoutInflater)

    override fun initView() {
        mBinding.recyclerView.linear().setup {
            addType<NodeBean>(R.layout.item_server)
            onBind {
                val node = getModel<NodeBean>()
                findView<TextView>(R.id.server_name).text = node.name
                findView<View>(R.id.tv_vip).visibility = if (node.vip) View.VISIBLE else View.GONE
            }
            // The saved countryName is what SuccessActivity shows and vpnId is what
            // HomeModel.onNetworkAvailable refreshes, so these keys must stay in step with them.
            onClick(R.id.layout) {
                val node = getModel<NodeBean>()
                val sp = SP.instance
                sp.putInt("vpnId", node.id)
                sp.putBoolean("isVip", node.vip)
                sp.putString("countryName", node.name)
                sp.putString("countryImage", node.image)
                setResult(RESULT_OK, Intent().putExtra("vpnId", node.id))
                finish()
            }
        }
    }

    override fun initData() {
        lifecycleScope.launch {
            // Api.call blocks, hence the IO dispatcher; runCatching turns a network or parse
            // failure into a null list instead of a crash.
            val nodes = withContext(Dispatchers.IO) { runCatching { Api.call<List<NodeBean>>("api/nodes").data } }
            mBinding.recyclerView.models = nodes.getOrNull()
        }
    }
}
