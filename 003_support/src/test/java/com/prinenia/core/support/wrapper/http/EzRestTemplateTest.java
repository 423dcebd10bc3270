/*
 * Runs a JDK HttpServer on a free loopback port and calls it through EzRestTemplate to check URI
 * expansion and encoding, form versus JSON posts, sent headers, and how redirects, server errors
 * and bad URLs become result codes 0000 or 9999. The server echoes what it received as JSON that
 * binds to DataVo, and /moved, /auth and /fail give special replies.
 */
package com.prinenia.core.support.wrapper.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.http.HttpHeaders;
import org.springframework.web.client.RestTemplate;

import com.prinenia.core.framework.web.vo.DataVo;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class EzRestTemplateTest {

	private static HttpServer server;
	private static String url;
	private EzRestTemplate template = new EzRestTemplate();

	/** Answers with result = the raw path and message = the method, content type and body it received. */
	@BeforeClass
	public static void startServer() throws Exception {
		// Port 0 takes an ephemeral port and backlog 0 leaves the queue size to the system; url is
		// built from the bound port after start.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getRawPath();
			if (path.equals("/moved")) {
				// The Location carries a ;jsessionid path parameter that the redirect test expects
				// to be stripped from the message.
				exchange.getResponseHeaders().add("Location", "http://127.0.0.1/next;jsessionid=1");
				send(exchange, 302, "");
			} else if (path.equals("/auth")) {
				exchange.getResponseHeaders().add("Content-Type", "application/json");
				send(exchange, 200, "{\"result\":\"" + exchange.getRequestHeaders().getFirst("Authorization") + "\"}");
			} else if (path.equals("/fail")) {
				send(exchange, 500, "");
			} else {
				String body = new String(read(exchange.getRequestBody()), StandardCharsets.UTF_8);
				String type = exchange.getRequestHeaders().getFirst("Content-Type");
				exchange.getResponseHeaders().add("Content-Type", "application/json");
				// Double quotes in the echoed body become single quotes so the JSON stays valid,
				// and {"userNm":"kim"} comes back as {'userNm':'kim'}.
				send(exchange, 200, "{\"result\":\"" + path + "\",\"message\":\"" + exchange.getRequestMethod() + " " + type + " " + body.replace("\"", "'") + "\"}");
			}
		});
		server.start();
		url = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	private static byte[] read(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		// Reads until the stream returns -1 at its end.
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	private static void send(HttpExchange exchange, int status, String body) throws java.io.IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		// A length of -1 tells HttpServer there is no body, while 0 would mean a chunked body of
		// any length.
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		// Closing the response body stream ends the exchange.
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	@AfterClass
	public static void stopServer() {
		server.stop(0);
	}

	{
		// Instance initializer, so every test instance gets a fresh RestTemplate.
		template.setRestTemplate(new RestTemplate());
	}

	@Test
	public void getExpandsAndEncodesUriVariables() {
		Map<String, String> uriVars = Collections.singletonMap("userNo", "홍 1");
		DataVo vo = template.get(url + "/user/{userNo}", uriVars, DataVo.class);
		// 홍 is the three UTF-8 bytes ED 99 8D, and the space becomes %20, not +.
		assertEquals("/user/%ED%99%8D%201", vo.getResult());
		assertTrue(vo.getMessage(), vo.getMessage().startsWith("GET "));

		HashMap<?, ?> map = template.get(url + "/user/{userNo}", uriVars, HashMap.class);
		assertEquals("/user/%ED%99%8D%201", map.get("result"));
	}

	@Test
	public void postSendsParamsAsFormAndObjectsAsJson() {
		Map<String, String> params = Collections.singletonMap("userNm", "kim");
		DataVo form = template.post(url + "/user/regist", params, DataVo.class);
		assertEquals("/user/regist", form.getResult());
		assertTrue(form.getMessage(), form.getMessage().startsWith("POST application/x-www-form-urlencoded"));
		assertTrue(form.getMessage(), form.getMessage().endsWith(" userNm=kim"));

		// Casting the map to Object selects the overload that sends a JSON body instead of form
		// fields.
		DataVo json = template.post(url + "/user/regist", (Object) params, DataVo.class);
		assertTrue(json.getMessage(), json.getMessage().startsWith("POST application/json"));
		assertTrue(json.getMessage(), json.getMessage().endsWith(" {'userNm':'kim'}"));
	}

	@Test
	public void redirectErrorAndBarePathBecomeResultCodes() {
		// The 302 is not followed: the result is 0000, and the message holds the status and the
		// Location without ;jsessionid=1.
		DataVo moved = template.post(url + "/moved", DataVo.class);
		assertEquals("0000", moved.getResult());
		assertEquals("HTTP_STATUS=302: http://127.0.0.1/next", moved.getMessage());

		DataVo failed = template.get(url + "/fail", DataVo.class);
		assertEquals("9999", failed.getResult());
		assertTrue(failed.getMessage(), failed.getMessage().startsWith("HTTP ERROR") && failed.getMessage().contains("500"));

		Map<?, ?> failedMap = template.get(url + "/fail", Map.class);
		assertEquals("9999", failedMap.get("result"));
		// A Map target still gets result 9999, but for a List target the call returns null.
		assertNull(template.get(url + "/fail", List.class));

		DataVo bare = template.post("/user/regist", DataVo.class);
		assertEquals("9999", bare.getResult());
		// A URL with no host fails in the client with IllegalArgumentException, and the
		// exception's class name follows HTTP ERROR directly.
		assertTrue(bare.getMessage(), bare.getMessage().startsWith("HTTP ERRORjava.lang.IllegalArgumentException"));
	}

	@Test
	public void postOverloadsSendTheGivenHeaders() {
		HttpHeaders headers = new HttpHeaders();
		headers.set("Authorization", "Bearer t1");
		Map<String, String> params = Collections.singletonMap("userNm", "kim");
		assertEquals("Bearer t1", template.post(url + "/auth", params, DataVo.class, headers).getResult());
		// The five-argument overloads take form params and an object body, and each of these calls
		// leaves the other one null.
		assertEquals("Bearer t1", template.post(url + "/auth", params, null, headers, DataVo.class).getResult());
		assertEquals("Bearer t1", template.post(url + "/auth", null, (Object) params, headers, DataVo.class).getResult());
	}
}
