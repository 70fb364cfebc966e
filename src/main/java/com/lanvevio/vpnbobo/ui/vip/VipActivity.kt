/*
 * Each tap on tvBuy starts a purchase of the vip product through BillingClient, and the callback's
 * result sets tvState to the paid or the not-paid text.
 */
package com.lanvevio.vpnbobo.ui.vip

import base.BaseActivity
import billing.BillingClient
import com.vpnbooster.pro.R
import databinding.ActivityVipBinding

/** The VIP page: buying goes through the store's billing. */
class VipActivity : BaseActivity<ActivityVipBinding>() {

    override fun getViewBinding() = ActivityVipBinding.inflate(layoutInflater)

    override fun initView() {
        mBinding.tvBuy.setOnClickListener {
            BillingClient.purchase(this, "vip") { paid ->
                mBinding.tvState.setText(if (paid) R.string.paid else R.string.not_paid)
            }
        }
    }
}
