/*
 * Performs one request/response exchange with the server over a plain TCP socket on a background
 * thread. run() turns the Request's params map into JSON, wraps it as <X>[...]</X> and sends it as
 * one line. It then reads the reply until the reply contains </K> or the server closes the stream.
 * A non-empty reply goes through ParseData.parse and the result is handed to the listener. An
 * empty reply, a timeout, an unknown host or an I/O error instead gives the listener a failed
 * ResultData with the same network-error message.
 */
package com.lorlanex.driver_ez.thread;

import android.util.Log;

import com.lorlanex.driver_ez.core.ParseData;
import com.lorlanex.driver_ez.core.Request;
import com.lorlanex.driver_ez.core.ResultData;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Map;

import org.json.JSONObject;

public class NetThread extends Thread
{

	private static final int PORT = 5150;

	/**
	 * The host can be overridden with the driver_ez.server system property. SendLocFastThread
	 * copies this value when that class is initialised, so assignments made afterwards do not
	 * reach it.
	 */
	public static  String SERVER=System.getProperty("driver_ez.server", "203.0.113.10");

	private Request request = null;

	private Request.ReceiveDataListener rdl = null;

	public NetThread(Request request, Request.ReceiveDataListener rdl)
	{
		this.request = request;
		this.rdl = rdl;
	}

	@Override
	public void run()
	{
		try
		{
			//建立连接
			Socket socket = new Socket(SERVER, PORT);
			// Reads block for at most 10 s; a stalled server raises SocketTimeoutException, which
			// is reported to the listener as a failure.
			socket.setSoTimeout(10000);
			PrintWriter os = new PrintWriter(new BufferedWriter(
					new OutputStreamWriter(socket.getOutputStream())), true);
			if (socket != null && socket.isConnected())
			{
				InputStream is = null;
				try
				{
					Log.i("handler..", "*-----*");
					JSONObject jsonObject=new JSONObject(request.getParams());
					//将参数的JSON串包在<X>[...]</X>中发送
					StringBuffer writeInfoSB = new StringBuffer();
					writeInfoSB.append("<X>[");
					writeInfoSB.append(jsonObject.toString());
					writeInfoSB.append("]</X>");
					os.println(writeInfoSB.toString());
					os.flush();
					Log.i("handler..", "向服务器发送的消息--：" + writeInfoSB.toString());
					is = socket.getInputStream();
					byte[] bytes = new byte[4096];
					// 读到</K>或服务器关闭连接为止，只取读到的字节
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					int n;
					// read returns -1 only at end of stream, so the loop stops when the server
					// closes the connection or when the collected bytes contain the end tag. The
					// whole buffer is decoded again after each chunk because the tag may be split
					// across two reads.
					while ((n = is.read(bytes)) > 0)
					{
						bos.write(bytes, 0, n);
						if (bos.toString().contains("</K>")) break;
					}
					if (bos.size() > 0)
					{
						String readInfo = bos.toString();
						Log.i("handler..", "服务器发来的消息--：" + readInfo);
						// 解析数据
						ResultData resultData = ParseData.parse(request, readInfo);
						// 返回给调用者
						rdl.response(request, resultData);
					}
					else
					{
						ResultData resultData = new ResultData(false, "网络异常");
						rdl.response(request, resultData);
					}
				}
				catch (SocketTimeoutException e)
				{
					e.printStackTrace();
					ResultData resultData = new ResultData(false, "网络异常");
					rdl.response(request, resultData);
				}
				catch (IOException e)
				{
					e.printStackTrace();
					ResultData resultData = new ResultData(false, "网络异常");
					rdl.response(request, resultData);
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
			ResultData resultData = new ResultData(false, "网络异常");
			rdl.response(request, resultData);
		}
		catch (IOException e)
		{
			e.printStackTrace();
			ResultData resultData = new ResultData(false, "网络异常");
			rdl.response(request, resultData);
		}
	}
}
