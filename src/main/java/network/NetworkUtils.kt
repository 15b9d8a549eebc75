/*
 * Holds one shared OkHttp client with 60-second connect, read and write timeouts, and reports
 * whether the device has a usable network. isOnline sorts the active network into a NetworkType,
 * through NetworkCapabilities on API 23 and up and through NetworkInfo below that. It returns true
 * for every type except NO_NETWORK.
 */
package network

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.os.Build
import app.util.Pair2
import okhttp3.OkHttpClient
import java.util.concurrent.TimeUnit

object NetworkUtils {

    @JvmField
    val httpClient: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(60000L, TimeUnit.MILLISECONDS)
        .readTimeout(60000L, TimeUnit.MILLISECONDS)
        .writeTimeout(60000L, TimeUnit.MILLISECONDS)
        .build()

    @JvmField
    val clientCache = Pair2<String, OkHttpClient>(null, null)

    fun isOnline(context: Context): Boolean {
        val networkType: NetworkType
        val connectivityManager = context.getSystemService("connectivity") as ConnectivityManager
        if (Build.VERSION.SDK_INT >= 23) {
            val activeNetwork: Network? = connectivityManager.activeNetwork
            if (activeNetwork == null) {
                networkType = NetworkType.NO_NETWORK
            } else {
                val networkCapabilities: NetworkCapabilities? =
                    connectivityManager.getNetworkCapabilities(activeNetwork)
                // An active network whose capabilities are unavailable still counts as online.
                if (networkCapabilities == null) {
                    networkType = NetworkType.OTHER
                } else if (!networkCapabilities.hasCapability(12)) {
                    networkType = NetworkType.NO_NETWORK
                } else {
                    // MOBILE_CONNECTION and OTHER both make isOnline return true, so this split
                    // does not change the result.
                    networkType = if (!networkCapabilities.hasCapability(11)) NetworkType.MOBILE_CONNECTION else NetworkType.OTHER
                }
            }
        } else {
            val activeNetworkInfo: NetworkInfo? =
                (context.getSystemService("connectivity") as ConnectivityManager).activeNetworkInfo
            // On older APIs, a network counts only when it reports itself as connected.
            if (activeNetworkInfo == null || !activeNetworkInfo.isConnected) {
                networkType = NetworkType.NO_NETWORK
            } else {
                networkType = if (activeNetworkInfo.type == 0) NetworkType.MOBILE_CONNECTION else NetworkType.OTHER
            }
        }
        return networkType != NetworkType.NO_NETWORK
    }

    enum class NetworkType {
        NO_NETWORK,
        MOBILE_CONNECTION,
        OTHER
    }
}
