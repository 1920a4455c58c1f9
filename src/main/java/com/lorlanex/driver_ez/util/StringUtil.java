/*
 * Static helpers that check whether a string is numeric and turn a JSON array of "gs" coordinate
 * strings into Baidu GeoPoints.
 */
package com.lorlanex.driver_ez.util;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StringUtil {
	 // 判断一个字符串是否为数字型  
    public static boolean isNum(String str) {  
        // Accepts an optional sign followed by digits, digits with a fraction, or a bare fraction.
        // For example, "-.5" passes, while "1." and "1e3" fail; null or empty returns false.
        return (str != null && !"".equals(str))?str.matches("^[-+]?(([0-9]+)([.]([0-9]+))?|([.]([0-9]+)))$"):false;  
    } 
    
    public static List<GeoPoint> getPoints(String json_geoPoints)
    {
    	List<GeoPoint> listPoints=new ArrayList<GeoPoint>();
		try {
			JSONArray jsonArray=new JSONArray(json_geoPoints);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject=jsonArray.getJSONObject(i);
				if(jsonObject.has("gs")){
					String gs=jsonObject.getString("gs");
					// Entries whose gs has no comma after its first character are skipped. For
					// example, "116.5,40.25" gives GeoPoint(40250000, 116500000), with latitude
					// first.
					if (gs.indexOf(",")>0) {
						String[] gsarr=gs.split(",");
						String lonStr = gsarr[0]; 
						String latStr = gsarr[1];  
						int lon = (int) (Double.parseDouble(lonStr) * 1000000);
						int lat = (int) (Double.parseDouble(latStr) * 1000000);
						GeoPoint point = new GeoPoint(lat, lon);
						listPoints.add(point);
					}
				}
				
			}
			
		} catch (JSONException e) {
			// On malformed JSON, the points collected so far are returned.
			e.printStackTrace();
		}
        return listPoints;
    }
}
