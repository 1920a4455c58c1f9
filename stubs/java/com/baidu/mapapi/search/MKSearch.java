// Stand-in for the Baidu map SDK's MKSearch: a driving search between two places answers with a straight route;
// a place given only by its name is looked up in places.txt beside this class, and a name not there answers an error.
package com.baidu.mapapi.search;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.BMapManager;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class MKSearch
{
	// 无结果
	private static final int ERROR_RESULT_NOT_FOUND = 100;
	// 地名表：每行“地名 经度,纬度”
	private static final Map<String, GeoPoint> PLACES = new HashMap<String, GeoPoint>();

	static
	{
		try (BufferedReader in = new BufferedReader(new InputStreamReader(
				MKSearch.class.getResourceAsStream("places.txt"), StandardCharsets.UTF_8)))
		{
			for (String line; (line = in.readLine()) != null;)
			{
				int sp = line.lastIndexOf(' ');
				String[] lngLat = line.substring(sp + 1).split(",");
				PLACES.put(line.substring(0, sp), new GeoPoint((int) Math.round(Double.parseDouble(lngLat[1]) * 1e6),
						(int) Math.round(Double.parseDouble(lngLat[0]) * 1e6)));
			}
		}
		catch (IOException e)
		{
			throw new IllegalStateException("places.txt", e);
		}
	}

	private MKSearchListener listener;
	private Handler handler = new Handler(Looper.getMainLooper());

	public void init(BMapManager manager, MKSearchListener listener)
	{
		this.listener = listener;
	}

	// 直线路线与策略无关
	public void setDrivingPolicy(int policy)
	{
	}

	/**
	 * startCity and endCity are ignored, whereas the real search uses them to resolve names given
	 * without a point.
	 */
	public void drivingSearch(String startCity, MKPlanNode start, String endCity, MKPlanNode end)
	{
		final MKPlanNode from = locate(start);
		final MKPlanNode to = locate(end);
		handler.post(new Runnable() {
			@Override
			public void run()
			{
				if (from.pt == null || to.pt == null) {
					listener.onGetDrivingRouteResult(null, ERROR_RESULT_NOT_FOUND);
				} else {
					listener.onGetDrivingRouteResult(new MKDrivingRouteResult(from, to), 0);
				}
			}
		});
	}

	// 只有名字的节点按地名表取坐标
	private static MKPlanNode locate(MKPlanNode node)
	{
		if (node.pt != null)
			return node;
		MKPlanNode found = new MKPlanNode();
		found.name = node.name;
		found.pt = PLACES.get(node.name);
		return found;
	}
}
