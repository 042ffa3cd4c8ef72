/*
 * Listens for connectivity broadcasts and, when the active network is Wi-Fi or mobile, asks the
 * download manager to check for its next download. The companion object maps the platform's active
 * network type to one of three private status codes, which both the receiver and isMobileConnected
 * compare against. isNetworkAvailable instead reads the connected flag of the active network,
 * looked up through the application context.
 */
package br.com.lanvonix.now.helpers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import br.com.lanvonix.now.NetNowApp
import br.com.lanvonix.now.dorsafen.download.DownloadsManager

class ConnectivityHelper : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val conn = getConnectivityStatus(context)
        // Any other network type maps to not-connected, so it starts no download check.
        if(conn == NETWORK_STATUS_MOBILE || conn == NETWORK_STATUS_WIFI){
            DownloadsManager.getInstance().checkForNextDownload(false)
        }
    }

    companion object {

        private val NETWORK_STATUS_NOT_CONNECTED = 0
        private val NETWORK_STATUS_WIFI = 1
        private val NETWORK_STATUS_MOBILE = 2

        fun getConnectivityStatus(context: Context): Int {
            val networkInfo = getNetworkInfo(context)
            if (networkInfo != null) {
                // Only the network type is read here, not isConnected, unlike isNetworkAvailable
                // below.
                return when (networkInfo.type) {
                    ConnectivityManager.TYPE_WIFI -> NETWORK_STATUS_WIFI
                    ConnectivityManager.TYPE_MOBILE -> NETWORK_STATUS_MOBILE
                    else -> NETWORK_STATUS_NOT_CONNECTED
                }
            }

            return NETWORK_STATUS_NOT_CONNECTED
        }

        // Falls back to the application context when no context is given
        private fun getNetworkInfo(context: Context?): NetworkInfo? {
            val cm = if(context == null)
                NetNowApp.getInstance()
                    .applicationContext
                    .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            else
                context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            return cm.activeNetworkInfo
        }

        @JvmStatic
        fun isNetworkAvailable(): Boolean {
                val info = getNetworkInfo(null)
                // A null active network counts as no network.
                return info != null && info.isConnected
            }

        @JvmStatic
        fun isMobileConnected(context: Context): Boolean {
            return getConnectivityStatus(context) == NETWORK_STATUS_MOBILE
        }
    }

}
