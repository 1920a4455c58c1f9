/*
 * Holds static server URL and port strings next to a static login method that takes a JSON object.
 */
package com.lorlanex.driver_ez.util;

import org.json.JSONObject;

public class HttpConn
{
	private static String serverUrl="http://203.0.113.20";
	private static String serverPort="5150";
	private static String LoginUrl="";
	public static void login(JSONObject json)
	{
		
	}
}
