// Stand-in for the config centre client's application utilities: only getHostAddress.
package com.prinevo.configcentre.utils;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class AppUtils {
	/**
	 * This machine's address.
	 */
	public static String getHostAddress() {
		try {
			return InetAddress.getLocalHost().getHostAddress();
		} catch (UnknownHostException e) {
			return InetAddress.getLoopbackAddress().getHostAddress();
		}
	}
}
