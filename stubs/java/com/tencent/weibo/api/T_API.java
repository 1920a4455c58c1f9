// Stand-in for the Tencent Weibo SDK's T_API: add() "posts" by keeping the content in lastContent.
package com.tencent.weibo.api;

import com.tencent.weibo.beans.OAuth;

import org.json.JSONObject;

public class T_API
{
	/** 最近发表的微博内容（供测试查看） */
	public static volatile String lastContent;

	/**
	 * 发表一条微博，返回 {"ret":0,"msg":"ok","data":{"id":..,"time":..}}
	 */
	public String add(OAuth oauth, String format, String content, String clientip, String jing, String wei)
			throws Exception
	{
		// format, clientip, jing and wei are ignored, and the reply is always JSON.
		lastContent = content;
		long now = System.currentTimeMillis();
		JSONObject data = new JSONObject();
		data.put("id", String.valueOf(now));
		data.put("time", now / 1000);
		JSONObject result = new JSONObject();
		result.put("ret", 0);
		result.put("msg", "ok");
		result.put("data", data);
		return result.toString();
	}
}
