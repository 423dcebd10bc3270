/*
 * Builds mock GET requests from a scheme, host and port and checks what UrlUtil derives from them:
 * the client code, the host with or without its port, and the scheme-prefixed host.
 */
package com.prinenia.core.support.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

public class UrlUtilTest {

	private static MockHttpServletRequest request(String scheme, String host, int port) {
		MockHttpServletRequest request = new MockHttpServletRequest("GET", "/x");
		request.setScheme(scheme);
		request.setSecure("https".equals(scheme));
		request.setServerName(host);
		request.setServerPort(port);
		return request;
	}

	@Test
	public void clientCdIsTheFirstHostLabel() {
		assertEquals("abc", UrlUtil.getUrlClientCd(request("http", "abc.example.com", 80)));
		assertEquals("abc", UrlUtil.getUrlClientCd(request("https", "abc.example.com", 443)));
	}

	@Test
	public void hostKeepsOnlyAnExplicitPort() {
		assertEquals("abc.example.com", UrlUtil.getHost(request("http", "abc.example.com", 80)));
		// Port 80 is dropped as the http default, while 8080 is kept after a colon.
		assertEquals("abc.example.com:8080", UrlUtil.getHost(request("http", "abc.example.com", 8080)));
		assertEquals("http://abc.example.com:8080", UrlUtil.getRelativeCuserHost(request("http", "abc.example.com", 8080)));
	}

	@Test
	public void secureRequestGetsHttpsOnlyInTheScheme() {
		// The host itself contains http, so only the scheme prefix may turn into https.
		assertEquals("https://httpd.example.com", UrlUtil.getRelativeCuserHost(request("https", "httpd.example.com", 443)));
	}
}
