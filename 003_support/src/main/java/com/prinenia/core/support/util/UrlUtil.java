package com.prinenia.core.support.util;

import java.net.URL;

import javax.servlet.http.HttpServletRequest;

/**
 * URL 기타 필요내역 filter 후 결과 return
 * 
 * 
 */
public class UrlUtil {

	/**
	 * www 앞자리 clientCd
	 * 
	 * @param req
	 * @return
	 */
	public static String getUrlClientCd(HttpServletRequest req) {

		String http = "";
		if (req.isSecure()) {
			http = "https://";
		} else {
			http = "http://";
		}

		return req.getRequestURL().toString().replaceAll(http, "").split("\\.")[0];
	}

	/**
	 * http(s):// 붙인 host return
	 * 
	 * @param request
	 * @return
	 */
	public static String getRelativeCuserHost(HttpServletRequest request) {
		String host = "http://" + getHost(request);
		if (request.isSecure()) {
			host = host.replaceFirst("http", "https");
		}
		return host;
	}

	/**
	 * http:// 뺀 host return
	 * 
	 * @param request
	 * @return
	 */
	public static String getHost(HttpServletRequest request) {
		String host = null;
		int port = -1;

		URL url = null;
		try {
			url = new URL(request.getRequestURL().toString());

			host = url.getHost();
			port = url.getPort();

			// getPort is -1 when the URL names no port, so only an explicit port such as ":8080"
			// is appended.
			if (port > -1) {
				host += ":" + port;
			}

		} catch (Exception e) {
		}
		// A request URL that fails to parse leaves host null and yields an empty string.
		if (host == null) {
			return "";
		}
		return host;
	}

}
