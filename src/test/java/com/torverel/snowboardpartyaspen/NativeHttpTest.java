/*
 * Tests NativeHTTPModuleBridgeHelper against a real HTTP server on the loopback address, started
 * fresh for each test. The server records each request's method, path, X-Game header and body in
 * received. It answers /missing with 404 and a JSON error body, and any other path with 200 and
 * "ok:" followed by the request body. Each request task goes to run, which waits for OnCompleted
 * in IvoryNativeCore.calls, takes and clears that log, and appends the task's GetDataString
 * result. Assertions can then read the native callbacks in order, with the data last.
 */
package com.torverel.snowboardpartyaspen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.torverel.ivorynative.IvoryNativeCore;
import com.torverel.ivorysdk.core.NativeHTTPModuleBridgeHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NativeHttpTest
{
	private HttpServer server;
	private String base;
	/**
	 * Filled by the server's handler thread and read by the test thread only after run has seen
	 * OnCompleted for that request.
	 */
	private final List<String> received = new ArrayList<>();
	private final NativeHTTPModuleBridgeHelper http = new NativeHTTPModuleBridgeHelper();

	@Before
	public void setUp() throws Exception
	{
		App.start();
		// Port 0 lets the system pick a free port; base is built from the port actually bound once
		// the server has started.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			received.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + " "
					+ exchange.getRequestHeaders().getFirst("X-Game") + " " + body);
			// Only this exact path gets the error answer, so the tests choose success or failure
			// by URL alone.
			boolean missing = exchange.getRequestURI().getPath().equals("/missing");
			byte[] answer = (missing ? "{\"error\":\"not found\"}" : "ok:" + body).getBytes(StandardCharsets.UTF_8);
			// The declared length is the exact byte count, so for a GET with no body the answer
			// "ok:" is 3 bytes, which is why progress runs from 0 3 to 3 3.
			exchange.sendResponseHeaders(missing ? 404 : 200, answer.length);
			try (OutputStream out = exchange.getResponseBody())
			{
				out.write(answer);
			}
		});
		server.start();
		// Cleared after App.start so that only callbacks caused by the test's own requests are in
		// the log.
		IvoryNativeCore.calls.clear();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void tearDown()
	{
		server.stop(0);
	}

	/** Waits for the task's worker to report completion, and returns what it told native. */
	private List<String> run(Object task) throws Exception
	{
		// Polls at most 500 times at 10 ms, about five seconds, so a request that never completes
		// ends in failed assertions instead of a hung test.
		for (int i = 0; i < 500 && !IvoryNativeCore.calls.contains("OnCompleted"); i++)
			Thread.sleep(10);
		// Copied before clearing so that the next run starts from an empty log.
		List<String> calls = new ArrayList<>(IvoryNativeCore.calls);
		IvoryNativeCore.calls.clear();
		// Appended last, so the data is always at size-1 and OnCompleted is expected at size-2.
		calls.add("data " + App.invoke(task, "GetDataString"));
		return calls;
	}

	@Test
	public void getPostAndPatchGoOutWithTheirHeadersAndBody() throws Exception
	{
		HashMap<String, String> headers = new HashMap<>();
		headers.put("X-Game", "snowboard");

		// GET is reached through App.invoke by name, while POST and PATCH below are called
		// directly.
		List<String> get = run(App.invoke(http, "GET", base + "/scores", headers, "req-1"));
		assertEquals("OnResponse  " + base + "/scores 200", get.get(0));
		assertEquals("OnProgress 0 3", get.get(1));
		assertTrue(get.contains("OnProgress 3 3"));
		assertEquals("OnCompleted", get.get(get.size() - 2));
		assertEquals("data ok:", get.get(get.size() - 1));

		List<String> post = run(http.POST(base + "/scores", headers, "{\"score\":12}", "req-2"));
		assertEquals("data ok:{\"score\":12}", post.get(post.size() - 1));
		List<String> patch = run(http.PATCH(base + "/profile", headers, "{\"name\":\"Ann\"}", "req-3"));
		assertEquals("data ok:{\"name\":\"Ann\"}", patch.get(patch.size() - 1));

		// The server saw the three requests in the order they ran; the GET line ends in a space
		// because it carried no body.
		assertEquals("GET /scores snowboard ", received.get(0));
		assertEquals("POST /scores snowboard {\"score\":12}", received.get(1));
		assertEquals("PATCH /profile snowboard {\"name\":\"Ann\"}", received.get(2));
	}

	@Test
	public void anErrorKeepsItsBodyAsTheTaskData() throws Exception
	{
		// Headers are null here, so the request still has to go out without any extra headers.
		List<String> calls = run(http.POST(base + "/missing", null, "", "req-4"));
		assertTrue(calls.contains("OnResponse  " + base + "/missing 404"));
		assertTrue(calls.contains("OnError 404 Not Found"));
		assertEquals("OnCompleted", calls.get(calls.size() - 2));
		assertEquals("data {\"error\":\"not found\"}", calls.get(calls.size() - 1));

		// No server answers, so there is no status and no error body
		server.stop(0);
		// With the server stopped the connection is refused, so OnError reports -1 and the
		// exception text, and OnCompleted still follows it.
		calls = run(http.POST(base + "/missing", null, "", "req-5"));
		assertTrue(calls.contains("OnError -1 java.net.ConnectException: Connection refused"));
		assertEquals("OnCompleted", calls.get(calls.size() - 2));
	}
}
