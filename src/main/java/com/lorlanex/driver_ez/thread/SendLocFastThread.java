/*
 * Sends the device's current position once, on a background thread, to the same server NetThread
 * uses. run() takes the credentials from RequestFactory, or failing that from the "lorlanex"
 * preferences, then checks the App's current location every 100 ms for up to one minute. When a
 * location appears it fills mapLocation and calls send(). send() writes the JSON as <X>[...]</X>,
 * reads a single reply chunk and only logs it, so nothing is returned to a caller. If no location
 * arrives within the minute, the thread ends without sending anything.
 */
package com.lorlanex.driver_ez.thread;

import android.app.Activity;
import android.content.SharedPreferences;
import android.location.Location;
import android.util.Log;

import com.lorlanex.driver_ez.application.App;
import com.lorlanex.driver_ez.core.Request;
import com.lorlanex.driver_ez.core.RequestFactory;

import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 发送自己位置的线程
 * 
 */
public class SendLocFastThread extends Thread
{
	private static final int PORT = 5150;
	/**
	 * Copied once when this class is initialised, so later assignments to NetThread.SERVER have no
	 * effect here.
	 */
	private static final String SERVER = NetThread.SERVER;
	private Request request = null;

	private Activity activity = null;

	/**
	 * These are the request body fields: run() writes them and send() reads them. If send() is
	 * called on its own, it sends whatever the map currently holds, which may be nothing.
	 */
	Map<String, Object> mapLocation = new HashMap<String, Object>();

	public SendLocFastThread(Activity activity)
	{
		super();
		this.activity = activity;
	}

	@Override
	public void run()
	{
		SharedPreferences sp = this.activity
				.getSharedPreferences("lorlanex", Activity.MODE_PRIVATE);
		// Empty strings are sent when neither RequestFactory nor the preferences hold the
		// credentials.
		String pn = RequestFactory.getPn() != null ? RequestFactory.getPn() : sp.getString("username", "");
		String pd = RequestFactory.getPd() != null ? RequestFactory.getPd() : sp.getString("password", "");
		try
		{
			Date dS = new Date();
			Date dE = new Date();
			// 最多等待1分钟取得位置
			while (dE.getTime() - dS.getTime() < 1 * 60 * 1000)
			{
				App app = (App) this.activity.getApplicationContext();
				if (app.getMyLocation() != null)
				{
					Location location = app.getMyLocation();
					// 取得经度
					double lng = location.getLongitude();
					// 取得纬度
					double lat = location.getLatitude();
					mapLocation.put("cmd", "218");
					mapLocation.put("ak", "BSJ0001");
					// Longitude comes first, as in "116.5,40.25", which matches the order
					// StringUtil.getPoints reads it back.
					mapLocation.put("gs", lng + "," + lat);
					mapLocation.put("gt", location.getProvider());
					mapLocation.put("ss", "");
					mapLocation.put("pn", pn);
					mapLocation.put("pd", pd);
					System.out.println("sendMyLocation myLocation begin....");
					/* 发送请求 */
					send();
					

					System.out.println("sendMyLocation myLocation done....");
					break;
				}
				Thread.sleep(100);
				dE = new Date();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public void send() throws Exception
    {
        try
        {
            /* 建立连接 */
            Socket socket = new Socket(SERVER, PORT);
            socket.setSoTimeout(10000);
            PrintWriter os = new PrintWriter(new BufferedWriter(
                    new OutputStreamWriter(socket.getOutputStream())), true);
            if (socket != null && socket.isConnected())
            {
            	//Socket返回值的读取流
                InputStream is = null;
                try
                {
                    Log.i("handler..", "*-----*");
                    JSONObject jsonObject=new JSONObject(mapLocation);
                    // 将位置信息的JSON串包在<X>[...]</X>中发送
                    StringBuffer writeInfoSB = new StringBuffer();
                    writeInfoSB.append("<X>[");
                    writeInfoSB.append(jsonObject.toString());
                    writeInfoSB.append("]</X>");
                    os.println(writeInfoSB.toString());
                    os.flush();
                    // 日志中不输出密码
                    Map<String, Object> logMap = new HashMap<String, Object>(mapLocation);
                    logMap.put("pd", "***");
                    Log.i("handler..", "SendLocFastThread request--：" + new JSONObject(logMap).toString());
                    is = socket.getInputStream();
                    byte[] bytes = new byte[4096];
                    // Only one read is made, so a reply longer than 4096 bytes, or one split
                    // across packets, is logged only in part. A timeout after 10 s is caught
                    // below.
                    int n = is.read(bytes);
                    if (n > 0)
                    {
                        String readInfo = new String(bytes, 0, n);
                        Log.i("handler..", "SendLocFastThread response--：" + readInfo);
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                finally
                {
                    if (is != null) is.close();
                    os.close();
                    socket.close();
                }
            }
        }
        catch (UnknownHostException e)
        {
            e.printStackTrace();
        }
    }
}
