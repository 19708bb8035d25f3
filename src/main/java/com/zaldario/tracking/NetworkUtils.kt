package com.zaldario.tracking

import java.net.Inet4Address
import java.net.NetworkInterface
import java.net.UnknownHostException
import java.util.Collections

object NetworkUtils {

    fun getLocalIpv4Address(): String {
        try {
            val nets = Collections.list(NetworkInterface.getNetworkInterfaces() ?: return "0.0.0.0")
            for (netint in nets) {
                Collections.list(netint.inetAddresses).forEach { inetAddress ->
                    if (!inetAddress.isLoopbackAddress && inetAddress is Inet4Address && inetAddress.hostAddress.isValidIp4Address() && !inetAddress.hostAddress.isVPNIpAddress()) {
                        return inetAddress.hostAddress
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return "0.0.0.0"
    }

    private fun String.isValidIp4Address(): Boolean {
        return try {
            // A dotted literal is parsed without a lookup; a bad one throws rather than returning
            // null, so false comes from the catch.
            Inet4Address.getByName(this) !== null
        } catch (e: UnknownHostException) {
            false
        }
    }

    private fun String.isVPNIpAddress(): Boolean {
        return this.split(".").first() == "10"
    }
}
