package com.prinenia.core.support.wrapper.http;

import com.prinenia.core.framework.web.vo.DataVo;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponents;
import org.springframework.web.util.UriComponentsBuilder;

/**
 * 
 * 웹 서비스 통신을 추상화하여 제공한다.<br />GET 호출과 POST 호출을 제공하며 JSON을 처리한다.
 *
 */
@Deprecated
public class EzRestTemplate {

	private Logger log = LoggerFactory.getLogger(EzRestTemplate.class);

	private RestTemplate restTemplate = null;

	private HttpHeaders headers;

	/**
	 * RestTemplate 설정한다.
	 * 
	 * @param restTemplate
	 *            RestTemplate
	 */
	public void setRestTemplate(RestTemplate restTemplate) {
		this.restTemplate = restTemplate;
	}

	/**
	 * HTTP 헤더 설정.
	 * 
	 * @param headers
	 */
	public void setHeaders(HttpHeaders headers) {
		this.headers = headers;
	}

	/**
	 * GET 방식으로 HTTP 호출한다.
	 * 
	 * @param url
	 *            url String
	 * @return Class resultType ResultData type
	 */
	public <T> T get(String url, Class<T> resultType) {
		return execute(url, HttpMethod.GET, null, null, null, null, resultType);
	}

	/**
	 * GET 방식으로 HTTP 호출한다.
	 * <ul>
	 * <li>호출URL: /user/{userNo}</li>
	 * <li>{userNo}는 템플릿 변수, uriVars.put("userNo", "${userNo}"); 처럼 설정.</li>
	 * </ul>
	 * 
	 * @param url
	 *            String
	 * @param uriVars
	 *            Map<String, String>
	 * @return Class resultType ResultData type
	 */
	public <T> T get(String url, Map<String, String> uriVars, Class<T> resultType) {
		return execute(url, HttpMethod.GET, null, uriVars, null, null, resultType);
	}

	/**
	 * POST 방식으로 HTTP 호출한다.
	 * 
	 * @param url
	 *            String
	 * @param resultType
	 *            ResultData type
	 */
	public <T> T post(String url, Class<T> resultType) {
		return execute(url, HttpMethod.POST, null, null, null, null, resultType);
	}

	/**
	 * POST 방식으로 HTTP 호출한다.
	 * <ul>
	 * <li>url: /user/regist</li>
	 * <li>데이터전송: RequestParam</li>
	 * </ul>
	 * 
	 * @param url
	 *            String
	 * @return Class ResultData type
	 */
	public <T> T post(String url, Map<String, String> params, Class<T> resultType) {
		return execute(url, HttpMethod.POST, params, null, null, null, resultType);
	}

	/**
	 * POST 방식으로 HTTP 호출한다.
	 * <ul>
	 * <li>호출URL: /user/{userNo}</li>
	 * <li>{userNo}는 템플릿 변수, uriVars.put("userNo", "${userNo}"); 처럼 설정.</li>
	 * <li>데이터전송: RequestParam</li>
	 * </ul>
	 * 
	 * @param url
	 *            String
	 * @param uriVars
	 *            Map<String, String>
	 * @param params
	 *            Map<String, String>
	 * @return Class ResultData type
	 */
	public <T> T post(String url, Map<String, String> uriVars, Map<String, String> params, Class<T> resultType) {
		return execute(url, HttpMethod.POST, params, uriVars, null, null, resultType);
	}

	/**
	 * POST 방식으로 HTTP 호출한다.
	 * <ul>
	 * <li>url: /user/regist</li>
	 * <li>데이터전송: RequestParam</li>
	 * </ul>
	 * 
	 * @param url
	 *            String
	 * @param params
	 *            Map<String, String>
	 * @param resultType
	 *            <T>
	 * @param headers
	 *            HttpHeaders
	 * @return ResultData type
	 */
	public <T> T post(String url, Map<String, String> params, Class<T> resultType, HttpHeaders headers) {
		return execute(url, HttpMethod.POST, params, null, null, headers, resultType);
	}

	/**
	 * POST 방식으로 HTTP 호출한다.
	 * <ul>
	 * <li>url: /user/regist</li>
	 * <li>데이터전송: RequestBody</li>
	 * </ul>
	 * 
	 * @param url
	 *            String
	 * @param requestBody
	 *            Object
	 * @return ResultData type
	 */
	public <T> T post(String url, Object requestBody, Class<T> resultType) {
		return execute(url, HttpMethod.POST, null, null, requestBody, null, resultType);
	}

	/**
	 * POST 방식으로 HTTP 호출한다.
	 * <ul>
	 * <li>데이터전송: RequestBody</li>
	 * </ul>
	 * 
	 * @param url
	 *            String
	 * @param uriVars
	 *            Map<String, String>
	 * @param requestBody
	 *            Object
	 * @return ResultData type
	 */
	public <T> T post(String url, Map<String, String> uriVars, Object requestBody, Class<T> resultType) {
		return execute(url, HttpMethod.POST, null, uriVars, requestBody, null, resultType);
	}

	/**
	 * POST 방식으로 HTTP 호출한다.
	 * <ul>
	 * <li>데이터전송: RequestParam</li>
	 * </ul>
	 * 
	 * @param url
	 *            String
	 * @param uriVars
	 *            Map<String, String>
	 * @param params
	 *            Map<String, String>
	 * @param headers
	 *            HttpHeaders
	 * @return ResultData type
	 */
	public <T> T post(String url, Map<String, String> params, Map<String, String> uriVars, HttpHeaders headers,
			Class<T> resultType) {
		return execute(url, HttpMethod.POST, params, uriVars, null, headers, resultType);
	}

	/**
	 * POST 방식으로 HTTP 호출한다.
	 * <ul>
	 * <li>데이터전송: RequestBody</li>
	 * </ul>
	 * 
	 * @param url
	 *            String
	 * @param uriVars
	 *            Map<String, String>
	 * @param requestBody
	 *            Object
	 * @param headers
	 *            HttpHeaders
	 * @return ResultData type
	 */
	public <T> T post(String url, Map<String, String> uriVars, Object requestBody, HttpHeaders headers,
			Class<T> resultType) {
		return execute(url, HttpMethod.POST, null, uriVars, requestBody, headers, resultType);
	}

	/**
	 * <ul>
	 * <li>String url : HTTP URL String</li>
	 * <li>HttpMethod method METHOD</li>
	 * <li>Map<String, String> params : RequestParam. POST PARAMETER &
	 * Object requestBody : RequestBody 동시에 사용 불가</li>
	 * <li>Map<String, String> uriVars : 템플릿 변수 사용 경우.</li>
	 * <li>Object requestBody : RequestBody. POST PARAMETER & Object
	 * requestBody 동시에 사용 불가</li>
	 * <li>HttpHeaders headers : 이 호출에만 쓸 헤더. null이면 필드의 헤더를 쓴다.</li>
	 * <li>Class<T> resultType : ResultData type</li>
	 * </ul>
	 * 
	 * @param url, method, params, uriVars, requestBody, headers, resultType
	 * 
	 * @return ResultData type
	 */
	private <T> T execute(String url, HttpMethod method, Map<String, String> params, Map<String, String> uriVars,
			Object requestBody, HttpHeaders headers, Class<T> resultType) {

		ResponseEntity<T> response = null;
		T result = null;

		try {

			// Types from java.* packages such as String or HashMap pass through. Any other result
			// type must be DataVo or a direct subclass, because error results are built by
			// instantiating it in getResultData.
			if ((resultType != null) && (resultType.getPackage().toString().indexOf("package java.") == -1)) {
				if ((resultType != DataVo.class) && (resultType.getSuperclass() != DataVo.class)) {
					throw new RuntimeException("JSON to Vo(Bean)일 경우 ResultData Type이  " + DataVo.class.getName()
							+ " 이여야 합니다.");
				}
			}

			// Headers given to a post overload serve that call alone. Otherwise the headers object
			// is created on first use and kept in the field, so every later call reuses it, along
			// with anything set on it before.
			if (headers == null) {
				if (this.headers == null) {
					this.headers = new HttpHeaders();
				}
				headers = this.headers;
			}
			// Accept is forced to JSON on every call, replacing any Accept value the caller set.
			headers.setAccept(Collections.singletonList(MediaType.APPLICATION_JSON));

			MultiValueMap<String, String> map = new LinkedMultiValueMap<String, String>();
			if (params != null) {
				for (String key : params.keySet()) {
					map.add(key, params.get(key));
				}
			}

			// Needs an absolute http(s) URL. A bare path such as "/user/regist" throws here and
			// comes back as a "9999" result.
			UriComponentsBuilder uriComBuilder = UriComponentsBuilder.fromHttpUrl(url);

			// Non-POST calls send params in the query string. POST sends them as the form body of
			// the entity instead.
			if (method != HttpMethod.POST) {
				uriComBuilder.queryParams(map);
			}

			// Sending both is only logged. The body is used and the params map is dropped for
			// POST.
			if (params != null && requestBody != null) {
				log.warn("POST PARAMETER와 RequestBody 동시에 넘길 수 없음");
			}
			HttpEntity<?> request = null;
			if (requestBody == null) {
				request = new HttpEntity<MultiValueMap<String, String>>(map, headers);
			} else {
				request = new HttpEntity<Object>(requestBody, headers);
			}

			UriComponents uriCom = null;
			if (uriVars == null) {
				uriCom = uriComBuilder.build().encode();
			} else {
				// Placeholders such as {userNo} are expanded before encode, so the substituted
				// values get percent-encoded.
				uriCom = uriComBuilder.build().expand(uriVars).encode();
			}

			response = this.restTemplate.exchange(uriCom.toUri(), method, request, resultType);
			log.info("response.getStatusCode(): {}", response.getStatusCode());
			// Only 200 counts as success. A 301 or 302 becomes a "0000" result carrying the
			// Location value, and any other status is thrown and turned into "9999".
			if (response.getStatusCode() == HttpStatus.OK) {
				result = response.getBody();
			} else if (response.getStatusCode() == HttpStatus.MOVED_PERMANENTLY
					|| response.getStatusCode() == HttpStatus.FOUND) {
				HttpHeaders responseHeaders = response.getHeaders();
				Set<String> keys = responseHeaders.keySet();
				String location = "";
				for (String header : keys) {
					if (header.equals("Location")) {
						for (String value : responseHeaders.get(header)) {
							// The last Location value wins, cut at its first ';'.
							location = value.split(";")[0];
						}
					}
				}

				// The message reads 302 for a 301 as well.
				result = getResultData("0000", "HTTP_STATUS=302: " + location, resultType);
			} else {
				log.info("response.getStatusCode(): {}, else: {}", response.getStatusCode(), response.toString());
				throw new Exception(response.toString());
			}
		} catch (Exception e) {
			log.error("{}", e.toString());
			result = getResultData("9999", e.toString(), resultType);
		}
		return result;
	}

	/**
	 * ResultData 생성하여 리턴한다.
	 * 
	 * @param resultCode
	 *            결과 코드
	 * @param message
	 *            결과 메시지
	 * @param resultType
	 *            ResultData type
	 * @return resultType에 따라 DataVo, Map, String 중하나.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private <T> T getResultData(String resultCode, String message, Class<T> resultType) {

		// Direct subclasses only, matching the check in execute. If instantiation fails, null is
		// returned.
		if ((resultType == DataVo.class) || (resultType.getSuperclass() == DataVo.class)) {
			DataVo resultVo = null;
			try {
				resultVo = (DataVo) resultType.newInstance();
				resultVo.setResult(resultCode);
				// Codes other than "0000" get "HTTP ERROR" prepended with no separator. For
				// example, "9999" with "java.io.IOException: x" gives "HTTP
				// ERRORjava.io.IOException: x".
				resultVo.setMessage((!resultCode.equals("0000") ? "HTTP ERROR" : "") + message);
			} catch (InstantiationException | IllegalAccessException e1) {
				log.error("{}", e1.toString());
			}
			return (T) resultVo;
		} else if (resultType == HashMap.class || resultType == Map.class) {
			Map<String, Object> resultMap = new HashMap<>();
			resultMap.put("result", resultCode);
			resultMap.put("message", (!resultCode.equals("0000") ? "HTTP ERROR" : "") + message);
			return (T) resultMap;
		} else if (resultType == String.class) {
			// Only the bare message is returned, with no result code or "HTTP ERROR" prefix.
			return (T) message;
		} else {
			// Other types, such as Object, get the message only when they can hold a String; the
			// rest, such as List, get null.
			return resultType.isInstance(message) ? (T) message : null;
		}
	}
}
