package start

import androidx.lifecycle.ViewModel
import com.first.net_library.net.Api
import com.first.net_library.net.ApiResponse
import config.SecurityUtils
import ic.AdConfig

/** The remote config as the backend sends it. */
class StartInfo(
    val mainle: Int,
    val appgoogleinter: Int,
    val applovinincre: Int,
    val greateInt: Int,
    val greateforeNum: Int,
    val u: Int,
    val v: Int,
)

class StartModel : ViewModel() {

    /** Fetches the remote config and applies it to the app and the ad library. */
    suspend fun getStartInfo(deviceId: String): ApiResponse<StartInfo> {
        val response = Api.call<StartInfo>("api/config?deviceId=$deviceId")
        // Applied only for a success with data. Otherwise the defaults, or the last applied
        // values, stay.
        response.data?.takeIf { response.isSuccess }?.let {
            SecurityUtils.mainle = it.mainle
            SecurityUtils.appgoogleinter = it.appgoogleinter
            SecurityUtils.applovinincre = it.applovinincre
            SecurityUtils.greateInt = it.greateInt
            SecurityUtils.greateforeNum = it.greateforeNum
            // u and v set the ad library's template and click percents.
            AdConfig.centerTemplatePercent = it.u
            AdConfig.wholeAdClickPercent = it.v
        }
        return response
    }
}
