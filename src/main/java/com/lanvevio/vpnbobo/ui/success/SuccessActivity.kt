package com.lanvevio.vpnbobo.ui.success

import base.BaseActivity
import com.vpnbooster.pro.R
import databinding.ActivitySuccessBinding
import storage.SP

/** The result screen: connected, or disconnected for `type` 1, with the server's name. */
class SuccessActivity : BaseActivity<ActivitySuccessBinding>() {

    override fun getViewBinding() = ActivitySuccessBinding.inflate(layoutInflater)

    override fun initView() {
        // Any type other than 1, or none at all, shows the connected text.
        val result = if (intent.getIntExtra("type", 0) == 1) R.string.result_disconnected else R.string.result_connected
        // The name is whatever the last pick or node fetch saved.
        mBinding.tvResult.text = getString(result, SP.instance.getString("countryName"))
    }
}
