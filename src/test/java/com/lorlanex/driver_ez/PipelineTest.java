/*
 * Checks the request pipeline beneath the screens. Requests made by RequestFactory are sent either
 * by LogicCenter or by a NetThread of their own, and the parsed ResultData reaches the listener.
 * Each listener puts the reply on a blocking queue, so the test thread can wait up to 10 seconds
 * for it. RequestCancel marks keep a reply from reaching a marked listener. LogicCenter must keep
 * sending after exit, and mark checks must survive marks changing on another thread.
 */
package com.lorlanex.driver_ez;

import com.lorlanex.driver_ez.core.LogicCenter;
import com.lorlanex.driver_ez.core.Request;
import com.lorlanex.driver_ez.core.RequestCancel;
import com.lorlanex.driver_ez.core.RequestFactory;
import com.lorlanex.driver_ez.core.ResultData;
import com.lorlanex.driver_ez.data.Order;
import com.lorlanex.driver_ez.thread.NetThread;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** LogicCenter.request_ through NetModule to the listener, and RequestCancel. */
public class PipelineTest extends AppTestBase {

	@Test
	public void logicCenterDeliversParsedRepliesAndDropsCancelledOnes() throws Exception {
		RequestFactory.init("BSJ0001", "13800000001", "123456");
		LogicCenter center = LogicCenter.getInstance(RuntimeEnvironment.getApplication());
		BlockingQueue<ResultData<?>> replies = new LinkedBlockingQueue<>();
		// Replies arrive on another thread, and the queue hands them over to the test thread.
		Request.ReceiveDataListener listener = (r, d) -> replies.add((ResultData<?>) d);

		center.request_(RequestFactory.createRequest(RequestFactory.REQ_DRIVER_STATUS, listener, RuntimeEnvironment.getApplication(), new HashMap<>()));
		ResultData<?> reply = replies.poll(10, TimeUnit.SECONDS);
		assertTrue(reply.ismSuccess());
		assertEquals("空闲", ((JSONObject) reply.getResult()).getJSONObject("fs").getString("ss"));

		// 另一个监听者：上一个回复之后 LogicCenter 还会移除 listener 的取消记录
		Request.ReceiveDataListener other = (r, d) -> replies.add((ResultData<?>) d);
		Request cancelled = RequestFactory.createRequest(RequestFactory.REQ_DRIVER_STATUS, other, RuntimeEnvironment.getApplication(), new HashMap<>());
		// The mark is made before the request, so the reply for the other listener is dropped.
		RequestCancel.addCancelRequest(4, other);
		center.request_(cancelled);
		// Per the comment above, the mark goes only after the reply is handled, so any delivered
		// reply would already be queued by then.
		waitFor(() -> !RequestCancel.isCancelRequest(cancelled));
		assertEquals(0, replies.size());
	}

	@Test
	public void repliesLongerThanOneReadArriveWholeOnBothPaths() throws Exception {
		RequestFactory.init("BSJ0001", "13800000001", "123456");
		// Six characters times 400 is 2400 characters, or 7200 bytes in UTF-8, which is long
		// enough to need more than one read.
		String de = "请在南门等候".repeat(400);
		server.order("1001").put("de", de);
		BlockingQueue<ResultData<?>> replies = new LinkedBlockingQueue<>();
		Request.ReceiveDataListener listener = (r, d) -> replies.add((ResultData<?>) d);
		Map<String, Object> params = new HashMap<>();
		params.put("on", "1001");
		// The LogicCenter request gets a copy of params, so the two requests never share one map.
		LogicCenter.getInstance(RuntimeEnvironment.getApplication()).request_(RequestFactory.createRequest(RequestFactory.REQ_ORDER_DETAIL, listener, RuntimeEnvironment.getApplication(), new HashMap<>(params)));
		// The second path runs the same request type on its own NetThread; both replies must carry
		// the whole text.
		new NetThread(RequestFactory.createRequest(RequestFactory.REQ_ORDER_DETAIL, listener, RuntimeEnvironment.getApplication(), params), listener).start();
		for (int i = 0; i < 2; i++) {
			ResultData<?> reply = replies.poll(10, TimeUnit.SECONDS);
			assertNotNull(reply);
			assertEquals(de, ((Order) reply.getResult()).getDe());
		}
	}

	@Test
	public void aLogicCenterAfterExitSendsAgain() throws Exception {
		RequestFactory.init("BSJ0001", "13800000001", "123456");
		// getInstance after exit must hand back a center that still sends.
		LogicCenter.getInstance(RuntimeEnvironment.getApplication()).exit();
		BlockingQueue<ResultData<?>> replies = new LinkedBlockingQueue<>();
		Request.ReceiveDataListener listener = (r, d) -> replies.add((ResultData<?>) d);
		LogicCenter.getInstance(RuntimeEnvironment.getApplication()).request_(RequestFactory.createRequest(RequestFactory.REQ_DRIVER_STATUS, listener, RuntimeEnvironment.getApplication(), new HashMap<>()));
		assertNotNull(replies.poll(10, TimeUnit.SECONDS));
	}

	@Test
	public void cancelMarksCanBeRemovedWhileOthersAreChecked() throws Exception {
		// Two hundred marks for other listeners give the check a long list to walk while the other
		// thread changes it.
		for (int i = 0; i < 200; i++) RequestCancel.addCancelRequest(9, (r, d) -> { });
		Request.ReceiveDataListener listener = (r, d) -> { };
		Request req = RequestFactory.createRequest(RequestFactory.REQ_ADD_CALL_RECORD, listener, RuntimeEnvironment.getApplication(), new HashMap<>());
		Thread remover = new Thread(() -> {
			for (int i = 0; i < 20000; i++) {
				RequestCancel.addCancelRequest(9, listener);
				RequestCancel.removeCancelRequest(req);
			}
		});
		remover.start();
		while (remover.isAlive()) RequestCancel.isCancelRequest(req);
	}
}
