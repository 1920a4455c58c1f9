// Stand-in for the company's dispatch server (it is not that server's code): a small working replacement that
// keeps drivers, orders, clients' accounts and notices as state loaded from /dispatch/state.json at each start,
// and answers the app's commands (../shared/protocol.md) from that state and the request.
package dispatch;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class DispatchServer
{
	/** 217 回的订单字段 */
	private static final String[] ORDER_FIELDS = {"on", "os", "ss", "ti", "ot", "nt", "mr", "mn", "mt", "dn", "dr",
			"sa", "sg", "fa", "ea", "de", "ue", "tm", "pm", "jm", "oe", "ct", "cl", "rt", "st", "bt", "cm", "ch", "cw",
			"ce", "eh", "pe", "ee", "re", "py", "mc", "cn", "cs", "pt", "pc", "rn", "rr", "ul", "pl", "ym", "yf"};
	/** 207 列表里的订单字段 */
	private static final String[] LIST_FIELDS = {"on", "os", "ss", "ti", "ot", "mr", "mn", "mt", "dn", "dr", "sa"};
	/** 215 报单保存的字段 */
	private static final String[] REPORT_FIELDS = {"eh", "ee", "re", "sa", "ea", "ft", "pe", "ct", "cn", "cs", "rt",
			"rc", "rn", "rr"};
	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

	private final ServerSocket server;
	private final JSONObject state;

	/** 拒绝请求：rs 为其代码 */
	private static class Refused extends Exception
	{
		final String rs;

		Refused(String rs)
		{
			this.rs = rs;
		}
	}

	private DispatchServer(int port) throws IOException
	{
		try (InputStream in = DispatchServer.class.getResourceAsStream("/dispatch/state.json"))
		{
			state = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
		catch (Exception e)
		{
			throw new IOException("dispatch/state.json", e);
		}
		server = new ServerSocket();
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress(InetAddress.getByName(System.getProperty("driver_ez.server", "127.0.0.1")), port));
	}

	/** 在 127.0.0.1:port 上服务（后台守护线程），每次都从数据文件载入新的状态 */
	public static DispatchServer start(int port) throws IOException
	{
		DispatchServer s = new DispatchServer(port);
		Thread t = new Thread(s::serve, "dispatch-" + port);
		t.setDaemon(true);
		t.start();
		return s;
	}

	public static void main(String[] args) throws Exception
	{
		start(5150);
		System.out.println("dispatch server on 127.0.0.1:5150");
		Thread.currentThread().join();
	}

	public void stop()
	{
		try
		{
			server.close();
		}
		catch (IOException e)
		{
		}
	}

	/** 全部状态：drivers, orders, nr, clients, notices, msg, feedback */
	public JSONObject state()
	{
		return state;
	}

	public synchronized JSONObject driver(String pn) throws Exception
	{
		JSONArray ds = state.getJSONArray("drivers");
		for (int i = 0; i < ds.length(); i++)
		{
			if (ds.getJSONObject(i).getString("pn").equals(pn))
				return ds.getJSONObject(i);
		}
		return null;
	}

	public synchronized JSONObject order(String on) throws Exception
	{
		JSONArray os = state.getJSONArray("orders");
		for (int i = 0; i < os.length(); i++)
		{
			if (os.getJSONObject(i).getString("on").equals(on))
				return os.getJSONObject(i);
		}
		return null;
	}

	// 一个连接：读一行 <X>[{...}]</X>，一次写回 <K>{...}</K>，然后关闭
	private void serve()
	{
		while (!server.isClosed())
		{
			try (Socket s = server.accept())
			{
				s.setSoTimeout(5000);
				String line = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8)).readLine();
				if (line == null)
					continue;
				OutputStream os = s.getOutputStream();
				os.write(("<K>" + handle(line) + "</K>").getBytes(StandardCharsets.UTF_8));
				os.flush();
			}
			catch (Exception e)
			{
				// 连接出错，或服务已停止
			}
		}
	}

	private synchronized String handle(String line) throws Exception
	{
		String cmd = "";
		String rs = "03";
		Object fs = null;
		try
		{
			JSONObject q = new JSONArray(line.substring(line.indexOf('['), line.lastIndexOf(']') + 1)).getJSONObject(0);
			cmd = q.optString("cmd");
			JSONObject d = driver(q.optString("pn"));
			// 225 在登录前就发出（版本检查），不查账户
			if (!"225".equals(cmd))
			{
				if (d == null)
					throw new Refused("04");
				if (!d.getString("pd").equals(q.optString("pd")))
					throw new Refused("05");
			}
			fs = command(cmd, q, d);
			rs = "01";
		}
		catch (Refused e)
		{
			rs = e.rs;
		}
		catch (Exception e)
		{
			// 请求无法解析：rs 03
		}
		JSONObject reply = new JSONObject().put("cmd", cmd).put("rs", rs);
		if (fs != null)
			reply.put("fs", fs);
		return reply.toString();
	}

	private Object command(String cmd, JSONObject q, JSONObject d) throws Exception
	{
		String pn = q.optString("pn");
		switch (cmd)
		{
			case "201": // 登录：账户状态不是 01 时回其代码
				if (!"01".equals(d.getString("lc")))
					throw new Refused(d.getString("lc"));
				d.put("ol", true);
				return null;
			case "202": // 改密码：pd 为旧密码，已在上面核对
				d.put("pd", q.getString("pw"));
				return null;
			case "203":
				return new JSONArray(page(list(state.getJSONArray("notices")), q));
			case "204":
				return new JSONObject().put("ss", d.getString("ss"));
			case "205": // 在线的其他司机及与本人的距离
			{
				JSONArray fs = new JSONArray();
				for (JSONObject x : list(state.getJSONArray("drivers")))
				{
					if (x != d && x.optBoolean("ol"))
						fs.put(new JSONObject().put("ln", x.getString("na")).put("km", fmt(dist(d.getString("gs"), x.getString("gs"))))
								.put("gs", x.getString("gs")).put("gt", x.getString("gt")).put("cn", x.getString("cn"))
								.put("rm", x.getString("rm")).put("rt", x.getString("rt")).put("ss", x.getString("ss")));
				}
				return fs;
			}
			case "206": // 新订单：默认值加上请求带来的订单字段，新单号，分派给本人
			{
				JSONObject o = new JSONObject(state.getJSONObject("nr").toString());
				for (String k : ORDER_FIELDS)
				{
					if (q.has(k) && !q.isNull(k))
						o.put(k, q.getString(k));
				}
				int on = 0;
				for (JSONObject x : list(state.getJSONArray("orders")))
					on = Math.max(on, Integer.parseInt(x.getString("on")));
				o.put("on", String.valueOf(on + 1)).put("ss", "02").put("dn", d.getString("dn")).put("dr", d.getString("na"))
						.put("dv", new JSONArray().put(pn));
				if (!o.has("ti"))
					o.put("ti", now());
				state.getJSONArray("orders").put(o);
				return null;
			}
			case "207": // 本人的订单（不含已销单），一页
			{
				JSONArray fs = new JSONArray();
				for (JSONObject o : page(mine(d), q))
					fs.put(pick(o, LIST_FIELDS));
				return fs;
			}
			case "208":
				d.put("ss", q.getString("ss"));
				return null;
			case "210":
				step(order(q, d), "02", "03");
				return null;
			case "211":
				step(order(q, d), "03", "04");
				return null;
			case "212": // 到达：记下城市和到达时间
				step(order(q, d), "03,04", "05").put("cy", str(q, "ct")).put("cl", now());
				return null;
			case "213": // 开始代驾：记下开始时间，轨迹从头记
				step(order(q, d), "05", "06").put("st", now()).put("tk", new JSONArray());
				return null;
			case "214": // 结束代驾：两个里程表读数都要有，里程为其差（三位读数回绕过 999 时加 1000）
			{
				JSONObject o = order(q, d);
				if (none(o.optString("tm")) || none(o.optString("pm")))
					throw new Refused("02");
				double km = num(o.getString("pm")) - num(o.getString("tm"));
				step(o, "06", "07").put("jm", fmt(km < 0 ? km + 1000 : km));
				return null;
			}
			case "215": // 报单：保存报单字段，算出提成与账户支付部分
			{
				JSONObject o = step(order(q, d), "07", "08");
				for (String k : REPORT_FIELDS)
					o.put(k, str(q, k));
				double fe = num(o.getString("ee"));
				o.put("jm", o.getString("eh")).put("py", o.getString("ft")).put("de", fmt(cut(o, fe)))
						.put("ue", fmt(Math.max(0, fe - num(o.getString("re")))));
				return null;
			}
			case "217":
			{
				JSONObject o = order(q, d);
				JSONObject fs = pick(o, ORDER_FIELDS);
				return fs.put("tm", o.optString("tm", "0")).put("pm", o.optString("pm", "0"));
			}
			case "218":
				d.put("gs", str(q, "gs")).put("gt", str(q, "gt"));
				return null;
			case "219": // 行驶中上报位置：轨迹里程、等候与行驶分钟、按计价规则的费用
			{
				JSONObject o = order(q, d);
				d.put("gs", str(q, "gs")).put("gt", str(q, "gt"));
				// 开始时间不明时（213 之前已在行驶）以第一次上报为准
				if (!o.has("st"))
					o.put("st", now());
				if (!o.has("tk"))
					o.put("tk", new JSONArray());
				JSONArray tk = o.getJSONArray("tk").put(str(q, "gs"));
				double km = 0;
				for (int i = 1; i < tk.length(); i++)
					km += dist(tk.getString(i - 1), tk.getString(i));
				long wt = minutes(o.optString("cl"), o.optString("st"));
				long ct = minutes(o.optString("st"), now());
				String fe = fmt(fee(o, km));
				o.put("cm", fmt(km)).put("cw", String.valueOf(wt)).put("ch", String.valueOf(ct)).put("ce", fe);
				return new JSONObject().put("km", fmt(km)).put("wt", String.valueOf(wt)).put("ct", String.valueOf(ct)).put("fe", fe);
			}
			case "220": // 销单：请求里除单号外的字段（原因）留在订单的 cx
			{
				JSONObject o = order(q, d);
				if ("09".equals(o.getString("ss")) || "10".equals(o.getString("ss")))
					throw new Refused("02");
				JSONObject cx = new JSONObject(q.toString());
				for (String k : new String[] {"cmd", "ak", "pn", "pd", "on"})
					cx.remove(k);
				o.put("ss", "10").put("cx", cx);
				return null;
			}
			case "222": // 账户：订单数与收入由订单算出
			{
				double ie = 0;
				for (JSONObject o : mine(d))
					ie += income(o);
				JSONObject fs = new JSONObject();
				for (String k : new String[] {"se", "fc", "dc", "sn", "jf"})
					fs.put(k, d.getString(k));
				return fs.put("ie", fmt(ie)).put("oc", String.valueOf(mine(d).size()));
			}
			case "223": // 按月：收入、费用合计、订单数
			{
				Map<String, double[]> months = new TreeMap<String, double[]>(Comparator.reverseOrder());
				for (JSONObject o : mine(d))
				{
					double[] m = months.computeIfAbsent(o.getString("ti").substring(0, 7), k -> new double[3]);
					m[0] += income(o);
					m[1] += num(o.optString("ee"));
					m[2]++;
				}
				JSONArray fs = new JSONArray();
				for (Map.Entry<String, double[]> e : months.entrySet())
					fs.put(new JSONObject().put("ye", e.getKey()).put("in", fmt(e.getValue()[0])).put("ot", fmt(e.getValue()[1]))
							.put("oc", String.valueOf((int) e.getValue()[2])));
				return fs;
			}
			case "224": // 一个月的订单，一页
			{
				List<JSONObject> month = new ArrayList<JSONObject>();
				for (JSONObject o : mine(d))
				{
					if (o.getString("ti").startsWith(q.getString("ye")))
						month.add(o);
				}
				JSONArray fs = new JSONArray();
				for (JSONObject o : page(month, q))
					fs.put(new JSONObject().put("ye", q.getString("ye")).put("on", o.getString("on")).put("in", fmt(income(o)))
							.put("ot", o.getString("ti")));
				return fs;
			}
			case "225":
				return state.getJSONObject("msg");
			case "226":
				state.getJSONArray("feedback").put(new JSONObject().put("pn", pn).put("tr", str(q, "tr")).put("cd", now()));
				return null;
			case "227": // 订单上的其他司机及与本人的距离
			{
				JSONObject o = order(q, d);
				d.put("gs", str(q, "gs")).put("gt", str(q, "gt"));
				JSONArray fs = new JSONArray();
				JSONArray dv = o.getJSONArray("dv");
				for (int i = 0; i < dv.length(); i++)
				{
					JSONObject x = driver(dv.getString(i));
					if (x != d)
						fs.put(new JSONObject().put("dn", x.getString("dn")).put("na", x.getString("na")).put("pn", x.getString("pn"))
								.put("ln", x.getString("na")).put("km", fmt(dist(d.getString("gs"), x.getString("gs"))))
								.put("gs", x.getString("gs")).put("gt", x.getString("gt")));
				}
				return fs;
			}
			case "230": // 客户的账户
			{
				JSONArray fs = state.getJSONObject("clients").optJSONArray(order(q, d).optString("mn"));
				return fs != null ? fs : new JSONArray();
			}
			case "231":
			{
				JSONObject o = order(q, d);
				double fe = fee(o, num(str(q, "km")));
				return new JSONObject().put("fe", fmt(fe)).put("pe", fmt(cut(o, fe)));
			}
			case "232": // 分成：de 公司提成（pe），ue 由客户账户支付的部分（费用减现收）
				order(q, d);
				return new JSONObject().put("de", fmt(num(str(q, "pe"))))
						.put("ue", fmt(Math.max(0, num(str(q, "fe")) - num(str(q, "re")))));
			case "233":
			{
				JSONArray fs = order(q, d).optJSONArray("pay");
				return fs != null ? fs : new JSONArray();
			}
			case "235":
			{
				JSONObject o = order(q, d);
				return new JSONObject().put("tm", o.optString("tm", "0")).put("pm", o.optString("pm", "0"));
			}
			case "236": // ty 1 起始读数 tm，ty 2 结束读数 pm
			{
				JSONObject o = order(q, d);
				String k = "1".equals(str(q, "ty")) ? "tm" : "pm";
				o.put(k, str(q, k));
				return null;
			}
			case "238":
				d.put("ol", false);
				return null;
			default:
				throw new Refused("99");
		}
	}

	/** 本人（含同伴）的订单 */
	private JSONObject order(JSONObject q, JSONObject d) throws Exception
	{
		JSONObject o = order(q.optString("on"));
		if (o == null || !drives(o, d))
			throw new Refused("03");
		return o;
	}

	/** 本人未销的订单，新的在前 */
	private List<JSONObject> mine(JSONObject d) throws Exception
	{
		List<JSONObject> os = new ArrayList<JSONObject>();
		for (JSONObject o : list(state.getJSONArray("orders")))
		{
			if (!"10".equals(o.getString("ss")) && drives(o, d))
				os.add(o);
		}
		os.sort(Comparator.comparing((JSONObject o) -> o.optString("ti")).reversed());
		return os;
	}

	/** 司机在订单的 dv（接单司机）里 */
	private static boolean drives(JSONObject o, JSONObject d) throws Exception
	{
		JSONArray dv = o.getJSONArray("dv");
		for (int i = 0; i < dv.length(); i++)
		{
			if (dv.getString(i).equals(d.getString("pn")))
				return true;
		}
		return false;
	}

	private static JSONObject step(JSONObject o, String from, String to) throws Exception
	{
		if (!from.contains(o.getString("ss")))
			throw new Refused("02");
		return o.put("ss", to);
	}

	/** 按计价规则：起步价 bf 含 bk 公里，超出每公里 pk */
	private static double fee(JSONObject o, double km) throws Exception
	{
		JSONObject r = o.getJSONObject("pr");
		return num(r.getString("bf")) + Math.max(0, km - num(r.getString("bk"))) * num(r.getString("pk"));
	}

	/** 公司提成：费用乘 cr */
	private static double cut(JSONObject o, double fe) throws Exception
	{
		return fe * num(o.getJSONObject("pr").getString("cr"));
	}

	/** 司机收入：报单费用 ee 减提成 */
	private static double income(JSONObject o) throws Exception
	{
		double fe = num(o.optString("ee"));
		return fe - cut(o, fe);
	}

	/** 一页：pg 条数，ps 页码从 1 起（0 当第一页） */
	private static List<JSONObject> page(List<JSONObject> all, JSONObject q)
	{
		int pg = Integer.parseInt(q.optString("pg"));
		int from = Math.min(all.size(), Math.max(0, Integer.parseInt(q.optString("ps")) - 1) * pg);
		return all.subList(from, Math.min(all.size(), from + pg));
	}

	private static JSONObject pick(JSONObject o, String[] fields) throws Exception
	{
		JSONObject p = new JSONObject();
		for (String k : fields)
		{
			if (o.has(k))
				p.put(k, o.get(k));
		}
		return p;
	}

	private static List<JSONObject> list(JSONArray a) throws Exception
	{
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (int i = 0; i < a.length(); i++)
			l.add(a.getJSONObject(i));
		return l;
	}

	/** 请求字段，缺失或 null 为 "" */
	private static String str(JSONObject q, String k)
	{
		return q.isNull(k) ? "" : q.optString(k);
	}

	/** 里程表读数缺失："" 或 "0" */
	private static boolean none(String v)
	{
		return v.isEmpty() || "0".equals(v);
	}

	private static double num(String s)
	{
		try
		{
			return Double.parseDouble(s.trim());
		}
		catch (NumberFormatException e)
		{
			return 0;
		}
	}

	private static String fmt(double v)
	{
		return String.format(Locale.US, "%.2f", v);
	}

	private static String now()
	{
		return LocalDateTime.now().format(TIME);
	}

	private static long minutes(String from, String to)
	{
		if (from.isEmpty() || to.isEmpty())
			return 0;
		return Math.max(0, Duration.between(LocalDateTime.parse(from, TIME), LocalDateTime.parse(to, TIME)).toMinutes());
	}

	/** 两个 "经度,纬度" 间的球面距离（公里） */
	private static double dist(String a, String b)
	{
		String[] p = a.split(",");
		String[] r = b.split(",");
		if (p.length != 2 || r.length != 2)
			return 0;
		double la1 = Math.toRadians(num(p[1])), la2 = Math.toRadians(num(r[1]));
		double dla = la2 - la1, dlo = Math.toRadians(num(r[0]) - num(p[0]));
		double h = Math.sin(dla / 2) * Math.sin(dla / 2) + Math.cos(la1) * Math.cos(la2) * Math.sin(dlo / 2) * Math.sin(dlo / 2);
		return 2 * 6371 * Math.asin(Math.sqrt(h));
	}
}
