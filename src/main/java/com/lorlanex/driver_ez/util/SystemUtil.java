/*
 * Reports network connectivity by asking ConnectivityManager about the Wi-Fi and mobile networks
 * separately.
 */
package com.lorlanex.driver_ez.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class SystemUtil {
	  /** 
	   * @Description: 判断网络连接是否已开 
	   * @param context context 
	   * @return true 已打开  false 未打开 
	   * */ 
	  public static boolean NetAvailable(Context context) 
	  { 
	    // Wi-Fi is checked first, and mobile is queried only when Wi-Fi is not connected.
	    return isWifiConnected(context) || isMobileConnected(context); 
	  } 

	  // wifi 
	  public static boolean isWifiConnected(Context context) 
	  { 
	    ConnectivityManager cm = (ConnectivityManager) context.getSystemService(context.CONNECTIVITY_SERVICE); 
	    NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
	    // A device with no Wi-Fi network returns null info, which counts as not connected. Only
	    // the CONNECTED state counts, so CONNECTING gives false.
	    return info != null && info.getState() == NetworkInfo.State.CONNECTED; 
	  } 

	  // mobile 2g/3g/4g 
	  public static boolean isMobileConnected(Context context) 
	  { 
	    ConnectivityManager cm = (ConnectivityManager) context.getSystemService(context.CONNECTIVITY_SERVICE); 
	    NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
	    return info != null && info.getState() == NetworkInfo.State.CONNECTED; 
	  } 

}
