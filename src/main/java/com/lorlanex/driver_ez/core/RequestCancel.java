/*
 * Keeps a static registry of cancelled requests, keyed by request type and listener.
 * addCancelRequest registers a type-listener pair. isCancelRequest then reports true for a Request
 * with that type and the same listener object, and removeCancelRequest clears the pair after the
 * cancelled request has finished. All three methods lock the same map.
 */
package com.lorlanex.driver_ez.core;

import com.lorlanex.driver_ez.core.Request.ReceiveDataListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RequestCancel {
	/**
	 * Maps each request type to the listeners whose replies should be dropped. Adding, checking and
	 * removing lock this map.
	 */
	private static Map<Integer, List<ReceiveDataListener>> requestMap = new HashMap<Integer, List<ReceiveDataListener>>();

	private RequestCancel() {

	}

	/**
	 * 添加要取消的请求
	 * 
	 * @param requestType
	 * @param receiveListener
	 */
	public static void addCancelRequest(Integer requestType, ReceiveDataListener receiveListener) {
		synchronized (requestMap) {
			List<ReceiveDataListener> listenerList = requestMap.get(requestType);
			if (listenerList == null) {
				listenerList = new ArrayList<ReceiveDataListener>();
			}
			// Registering the same listener twice for a type keeps a single entry, so one removal
			// clears it. A newly created list is put into the map only together with its first
			// listener.
			if (!listenerList.contains(receiveListener)) {
				listenerList.add(receiveListener);
				requestMap.put(requestType, listenerList);
			}
		}
	}

	/**
	 * 请求是否被取消
	 * 
	 * @param request
	 */
	public static boolean isCancelRequest(Request request) {
		synchronized (requestMap) {
			List<ReceiveDataListener> listenerList = requestMap.get(request.getRequestType());
			if (listenerList != null) {
				for (ReceiveDataListener receiveListener : listenerList) {
					// Listeners are compared by identity, not by equals, so only the exact
					// registered object matches.
					if (receiveListener == request.getReceiveListener()) {
						return true;
					}
				}
			}
			return false;
		}

	}

	/**
	 * 取消请求结束后，移除取消请求
	 * 
	 * @param request
	 */
	public static void removeCancelRequest(Request request) {
		synchronized (requestMap) {
			List<ReceiveDataListener> listenerList = requestMap.get(request.getRequestType());
			if (listenerList != null) {
				for (ReceiveDataListener receiveListener : listenerList) {
					if (receiveListener == request.getReceiveListener()) {
						// Breaking right after the removal matters, because continuing the
						// for-each over a list that was just modified would throw
						// ConcurrentModificationException. An emptied list stays in the map and
						// matches nothing.
						listenerList.remove(receiveListener);
						break;
					}
				}
			}
		}
	}
}
