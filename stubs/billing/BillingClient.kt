// Stand-in for the app store's billing service, which is not here: every purchase is answered
// unpaid.
package billing

import android.app.Activity

object BillingClient {
    fun purchase(activity: Activity, productId: String, onResult: (paid: Boolean) -> Unit) = onResult(false)
}
