package com.lorlanex.driver_ez;

import com.lorlanex.driver_ez.core.LogicCenter;
import com.lorlanex.driver_ez.core.Request;
import com.lorlanex.driver_ez.core.RequestCancel;
import com.lorlanex.driver_ez.core.RequestFactory;
import com.lorlanex.driver_ez.core.ResultData;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 28: LogicCenter.request_ through NetModule to the listener, and RequestCancel. */
public class PipelineTest extends AppTestBase {

	@Test
	public void logicCenterDeliversParsedRepliesAndDropsCancelledOnes() throws Exception {
		RequestFactory.init("BSJ0001", "13800000001", "123456");
		LogicCenter center = LogicCenter.getInstance(RuntimeEnvironment.getApplication());
		BlockingQueue<ResultData<?>> replies = new LinkedBlockingQueue<>();
		Request.ReceiveDataListener listener = (r, d) -> replies.add((ResultData<?>) d);

		center.request_(RequestFactory.createRequest(4, listener, RuntimeEnvironment.getApplication(), new HashMap<>()));
		ResultData<?> reply = replies.poll(10, TimeUnit.SECONDS);
		assertTrue(reply.ismSuccess());
		assertEquals("空闲", ((JSONObject) reply.getResult()).getJSONObject("fs").getString("ss"));

		// 另一个监听者：上一个回复之后 LogicCenter 还会移除 listener 的取消记录
		Request.ReceiveDataListener other = (r, d) -> replies.add((ResultData<?>) d);
		Request cancelled = RequestFactory.createRequest(4, other, RuntimeEnvironment.getApplication(), new HashMap<>());
		RequestCancel.addCancelRequest(4, other);
		center.request_(cancelled);
		waitFor(() -> !RequestCancel.isCancelRequest(cancelled));
		assertEquals(0, replies.size());
	}
}
