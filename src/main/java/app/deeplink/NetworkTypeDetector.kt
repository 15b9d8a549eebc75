/*
 * Classifies the device's current default network as absent, mobile or other, given any Context.
 * On API 23 and later it reads the active network's capabilities. On older releases it falls back
 * to the deprecated NetworkInfo type.
 */
package app.deeplink

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build

object NetworkTypeDetector {

    enum class NetworkType {
        NO_NETWORK,
        MOBILE_CONNECTION,
        OTHER
    }

    fun detectNetworkType( context: Context ) : NetworkType {
        val connMgr = context.getSystemService( Context.CONNECTIVITY_SERVICE ) as ConnectivityManager

        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            val activeNetwork = connMgr.activeNetwork		// null when there is no default network
                ?: return NetworkType.NO_NETWORK
            // A network that exists but reports no capabilities cannot be classified, so it is
            // reported as OTHER rather than absent.
            val networkCapabilities = connMgr.getNetworkCapabilities( activeNetwork )
                ?: return NetworkType.OTHER

            if (!networkCapabilities.hasCapability( NetworkCapabilities.NET_CAPABILITY_INTERNET ))
                return NetworkType.NO_NETWORK
            // Any network without NOT_METERED counts as mobile here, so a metered Wi-Fi connection
            // also yields MOBILE_CONNECTION.
            if (!networkCapabilities.hasCapability( NetworkCapabilities.NET_CAPABILITY_NOT_METERED ))
                return NetworkType.MOBILE_CONNECTION
            return NetworkType.OTHER
        }
        else
        {
            // Older path: a missing or disconnected network is NO_NETWORK, and only TYPE_MOBILE
            // maps to mobile, so metering plays no part in the result.
            val activeNetwork = connMgr.activeNetworkInfo
            if (activeNetwork == null || !activeNetwork.isConnected)
                return NetworkType.NO_NETWORK
            @Suppress( "DEPRECATION" )
            return when (activeNetwork.type)
            {
                ConnectivityManager.TYPE_MOBILE -> NetworkType.MOBILE_CONNECTION
                else -> NetworkType.OTHER
            }
        }
    }
}
