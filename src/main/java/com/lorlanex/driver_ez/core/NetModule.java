/*
 * Sends each request to a fixed TCP server and reports the result back to the owning LogicCenter.
 * request puts the Request into m_requestPool, and the module's own thread, started in the
 * constructor, takes requests in order and spawns one new thread per request to run
 * sendMsgToServer. Several requests can therefore be in flight at once, and their responses may
 * return out of order. sendMsgToServer opens a fresh socket, writes the params as JSON, reads the
 * reply, parses it through ParseData and calls logicCenter.response. Every failure path still
 * answers with a failed ResultData.
 */
package com.lorlanex.driver_ez.core;

import android.util.Log;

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
import java.util.Vector;

import org.json.JSONObject;

public class NetModule extends Thread {
    String TAG = "NetModule";
    
    // 模块状态变量定义
    public static final byte MODULE_STATE_ON = 1;
    public static final byte MODULE_STATE_OFF = 0;
    
    
    /**
     * The host is taken from the system property driver_ez.server, with a built-in fallback; the
     * port is fixed.
     */
    private static final String SERVER = System.getProperty("driver_ez.server", "203.0.113.10");
    private static final int PORT = 5150;
    
    /**
     * 
     * 服务器要求 REQ_TYPE： 唯一请求监别 
     */
    public static final String SERVER_REQ_TYPE = "REQ_TYPE";
    
    public static final String ak = "YOUR_AK";
    
    // 联网模块的请求列表，用来存放存放请求
    // 由于多线程要访问这个变量，所以设计成线程安全的
    protected Vector<Request> m_requestPool;
    // 联网模块运行状态标识
    private byte m_state = MODULE_STATE_ON;
    
    // 联网模块所属的逻辑中心，用来调用其响应方法
    private LogicCenter logicCenter;
    
    /**
     * 构造函数
     */
    public NetModule(LogicCenter logicCenter){
        this.logicCenter = logicCenter;
        // Five is only the initial capacity; the Vector grows as requests pile up.
        this.m_requestPool = new Vector<Request>(5);
        // The thread starts before the constructor returns, so run may already be waiting on the
        // pool before LogicCenter stores this module.
        this.start();
    }
    
    /**
     * 向请求列表中增加请求的方法
     * 
     * @param req 需要添加的请求
     */
    private void addRequest(Request req){
        synchronized(this.m_requestPool){
            this.m_requestPool.add(req);
            this.m_requestPool.notify();
        }
    }
    /**
     * 发送消息
     * 
     * @param req
     */
	private void sendMsgToServer(Request req) {
		Socket socket = null;
		PrintWriter pw = null;
		InputStream bis = null;
		try {
			socket = new Socket(SERVER,PORT);
			// The 10 s read timeout makes a silent server raise SocketTimeoutException, which is
			// answered below with a failed result.
			socket.setSoTimeout(10000);
			pw = new PrintWriter(new BufferedWriter(new OutputStreamWriter(socket.getOutputStream())), true);
			if (null != socket && socket.isConnected()) {
				Log.i("handler..","*-----*");
				try {
					Map<String, Object> params = req.getParams();
					JSONObject json = new JSONObject(params);
					StringBuffer sb = new StringBuffer();
					// For example, params {"a":1} go out as <X>[{"a":1}]</X> followed by the line
					// break that println adds.
					sb.append("<X>").append("[").append(json.toString()).append("]</X>");
					pw.println(sb.toString());
					pw.flush();
					Log.i("handler..", "向服务器发送的消息--：" + sb.toString());
					bis = socket.getInputStream();
					byte[] bytes = new byte[4096];
					// 读到</K>或服务器关闭连接为止，只取读到的字节
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					int n;
					// read returns -1 when the server closes the stream, which ends the loop. The
					// whole buffer is checked on each pass, so a </K> split across two reads is
					// still found.
					while ((n = bis.read(bytes)) > 0) {
						bos.write(bytes, 0, n);
						if (bos.toString().contains("</K>")) break;
					}
					// An empty reply is reported as a network failure instead of being parsed.
					if(bos.size()>0){
						String mes = bos.toString();
						Log.i("handler..", "服务器发来的消息--：" + mes);
						ResultData<?> result = ParseData.parse(req, mes);
						logicCenter.response(req, result);
					} else {
						ResultData<?> result = new ResultData<Object>(false, "网络异常");
						logicCenter.response(req, result);
					}
				} catch (SocketTimeoutException e) {
					e.printStackTrace();
					ResultData<?> result = new ResultData<Object>(false, "网络异常");
					logicCenter.response(req, result);
				} catch (IOException e) {
					e.printStackTrace();
					ResultData<?> result = new ResultData<Object>(false, "网络异常");
					logicCenter.response(req, result);
				} finally {
					// Closing happens only after logicCenter.response has returned, so the
					// listener runs while the socket is still open.
					if (bis != null) bis.close();
					pw.close();
					socket.close();
				}
			}

		} catch (UnknownHostException e) {
			e.printStackTrace();
			ResultData<?> result = new ResultData<Object>(false, "网络异常");
			logicCenter.response(req, result);
		} catch (IOException e) {
			e.printStackTrace();
			ResultData<?> result = new ResultData<Object>(false, "网络异常");
			logicCenter.response(req, result);
		}
	}
    
    /**
     * 模块退出的函数
     */
    public void exit(){
        // notifyAll wakes run if it is waiting on an empty pool, so it sees the OFF state and
        // exits.
        this.m_state = MODULE_STATE_OFF;
        synchronized(this.m_requestPool){
            this.m_requestPool.notifyAll();
        }
    }

    /**
     * 逻辑中心向网络请求、处理的方法
     * 
     * @param req
     */
    public void request(Request req){
        this.addRequest(req);
        return;
    }
    
    /**
     * 线程的运行函数
     */
    public void run() {
        try{
            while(m_state == MODULE_STATE_ON){
                try{
                    synchronized(this.m_requestPool){
                        if(m_requestPool.size() == 0){
                            this.m_requestPool.wait();
                        } else {
                            // Each request gets its own thread with no upper limit, so the
                            // dispatch loop never blocks on network I/O.
                            final Request request = m_requestPool.elementAt(0);
                            m_requestPool.removeElementAt(0);
                            new Thread(){
                                public void run() {
                                    sendMsgToServer(request);
                                }
                            }.start();
                        }
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        } catch(Exception e){
            e.printStackTrace();
        } catch(Error e){
            e.printStackTrace();
        }
    }
    
    public void setLogicCenter(LogicCenter logicCenter){
        this.logicCenter = logicCenter;
    }

}
