/*
 * Carries one outgoing call: an int request type, the listener that receives the reply, and a
 * parameter map. ParseData switches on the request type to decide how to read the reply.
 * RequestCancel matches requests by that type together with the listener object to decide whether
 * a reply should be dropped.
 */
package com.lorlanex.driver_ez.core;

import java.util.Map;

public class Request {
	private int requestType;
	private ReceiveDataListener receiveListener;
	private Map<String, Object> params;

	public Request(int requestType, ReceiveDataListener receiveListener,
			Map<String, Object> params) {
		this.requestType = requestType;
		this.receiveListener = receiveListener;
		this.params = params;
	}

	public Map<String, Object> getParams() {
		return params;
	}

	public ReceiveDataListener getReceiveListener() {
		return receiveListener;
	}

	public int getRequestType() {
		return requestType;
	}

	public void setParams(Map<String, Object> params) {
		this.params = params;
	}

	public void setReceiveListener(ReceiveDataListener receiveListener) {
		this.receiveListener = receiveListener;
	}

	public void setRequestType(int requestType) {
		this.requestType = requestType;
	}

	@Override
	public String toString() {
		return "Request [requestType=" + requestType + ", receiveListener="
				+ receiveListener + ", params=" + params + "]";
	}

	/**
	 * 回调接口
	 */
	public interface ReceiveDataListener {
		public void response(Request request, Object object);
	}
}
