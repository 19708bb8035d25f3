package com.veldaren.framework.instrumentation.utils;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

public class NetworkUtils 
{
	/**
	 * Get IP address from first non-localhost interface
	 * @return  address or 0.0.0.0
	 */
	 public static String getLocalIpv4Address()
	 {
	        try {
	            // getNetworkInterfaces can return null when the device has no interfaces, so the
	            // null test ends the loop instead of throwing.
	            for (Enumeration<NetworkInterface> netIteration = NetworkInterface.getNetworkInterfaces(); netIteration!=null && netIteration.hasMoreElements();) {
	            	
	            	NetworkInterface networkInterface = netIteration.nextElement();
	            	List<InetAddress> inetAddresses = Collections.list(networkInterface.getInetAddresses());
	            	for (InetAddress inetAddress : inetAddresses)
	            	{
	            		if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address)
	            		{
	            			String possibleIP = inetAddress.getHostAddress();
	            			if (isValidIp4Address(possibleIP))
	            				return possibleIP;
	                    }
	            	}
	            }
	        } catch (SocketException ex) {
	        }
	        return "0.0.0.0";
	  }
	
	 public static boolean isValidIp4Address(String possibleIp4Address) {
		 InetAddress address;
		try {
			address = Inet4Address.getByName(possibleIp4Address);
			return (address != null);
		} catch (UnknownHostException e) {
			return false;
		}
	 }
}
