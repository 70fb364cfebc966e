/*
 * Base for screens built on a view binding: onCreate inflates the binding through getViewBinding,
 * makes its root the content view, then runs initView before initData, so both hooks can already
 * use mBinding. The open helpers start an activity, adding extras only when a bundle is given.
 */
package base

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.viewbinding.ViewBinding

abstract class BaseActivity<VB : ViewBinding> : ComponentActivity() {

    /**
     * Set in onCreate; reading it before then throws UninitializedPropertyAccessException.
     */
    lateinit var mBinding: VB

    abstract fun getViewBinding(): VB

    open fun initView() {}

    open fun initData() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mBinding = getViewBinding()
        setContentView(mBinding.root)
        initView()
        initData()
    }

    fun isShowToolbar(show: Boolean) {
        if (show) actionBar?.show() else actionBar?.hide()
    }

    fun openActivity(cls: Class<*>, bundle: Bundle? = null) {
        startActivity(Intent(this, cls).apply { bundle?.let { putExtras(it) } })
    }

    fun openActivityForResult(cls: Class<*>, bundle: Bundle?, requestCode: Int) {
        startActivityForResult(Intent(this, cls).apply { bundle?.let { putExtras(it) } }, requestCode)
    }
}
