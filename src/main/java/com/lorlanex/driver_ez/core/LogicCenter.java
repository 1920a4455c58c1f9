/*
 * Serialises business requests into the network module and routes results back to their callers.
 * Callers add Request objects with request_, and a single worker thread started by getInstance
 * takes them in arrival order and hands each one to NetModule. NetModule later calls response with
 * the result. The list mList is shared by callers and the worker and guarded by its own monitor,
 * with wait/notify letting the worker sleep while the list is empty. exit stops NetModule, ends
 * the worker loop and clears the singleton, so the next getInstance builds and starts a new one.
 */
package com.lorlanex.driver_ez.core;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class LogicCenter implements Runnable {
    String TAG = "LogicCenter";

    // 模块状态变量定义
    public static final byte MODULE_STATE_ON = 1;
    public static final byte MODULE_STATE_OFF = 0;

    // 唯一实例
    private static LogicCenter mLogicCenter = null;

    // 联网模块实例
    private static NetModule mNet = null;

    // 逻辑中心运行其他模块的线程
    private static Thread mThread = null;

    // 逻辑中心的的请求列表
    private List<Request> mList;

    // 逻辑中心的运行状态
    private byte m_state;

    /**
     * 构造函数
     */
    private LogicCenter(){
        mList = new ArrayList<Request>();
        m_state = MODULE_STATE_ON;
    }
    
    /**
     * 创建/获得LogicCenter的方法
     * 
     * @param context
     * @return LogicCenter 单一实例
     */
    public static LogicCenter getInstance(Context context){
        // Only the first call builds the instance and its threads; later calls return the same
        // object, and the context argument is not used.
        if(mLogicCenter == null){
            mLogicCenter = new LogicCenter();
            // The NetModule constructor starts that module's own dispatch thread.
            mNet = new NetModule(mLogicCenter);
            mThread = new Thread(mLogicCenter);
            mThread.start();
        }
        return mLogicCenter;
    }

    /**
     * 退出逻辑中心的函数
     */
    public void exit(){
        // 调用各个请求模块的退出函数，使其安全退出
        try{
            mNet.exit();
        } catch(Exception e){
            e.printStackTrace();
        }

        // 退出逻辑中心的线程
        try{
            // Turning the state off and then calling notifyAll wakes a worker blocked in
            // mList.wait, so it rechecks m_state and leaves the loop.
            m_state = MODULE_STATE_OFF;
            // 下次getInstance重新创建并启动
            mLogicCenter = null;
            synchronized(mList){
                mList.notifyAll();
            }
        } catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 业务层发出请求的方法
     * 
     * @param req
     */
    public void request_(Request req){
        synchronized(mList){
            mList.add(req);
            // A single notify is enough because only the one worker thread waits on mList.
            mList.notify();
        }
    }

    /**
     * 联网模块收到数据后调用的函数
     * 
     * @param req 数据所属的业务
     * @param result 联网返回的数据
     */
    public void response(Request req, ResultData<?> result){
        // 判断请求是否已经被注销了
        if(RequestCancel.isCancelRequest(req)){
            // 如果这个请求被取消了，则移除，不做响应
            RequestCancel.removeCancelRequest(req);
        } else {// 请求完成了回调处理并将请求从取消请求的列表中移除
            // 回调处理结果数据
            req.getReceiveListener().response(req, result);
            // 将处理完的请求从取消的请求列表中移除
            RequestCancel.removeCancelRequest(req);
        }
    }

    /**
     * 逻辑中心运行函数
     */
    public void run(){
        try{
            while(m_state == MODULE_STATE_ON){
                try{
                    synchronized(mList){
                        if(mList.size() != 0){
                            // Taking index 0 keeps FIFO order: requests A then B reach NetModule
                            // as A then B.
                            Request request = mList.get(0);
                            mList.remove(0);
                            // This call only enqueues into NetModule's pool, so mList stays locked
                            // only briefly.
                            mNet.request(request);
                        } else {
                            mList.wait();
                        }
                    }
                } catch(Exception e){
                    e.printStackTrace();
                }
            }

        } catch(Exception e){
            e.printStackTrace();
        } catch(Error e){
            e.printStackTrace();
        }
    }

}
