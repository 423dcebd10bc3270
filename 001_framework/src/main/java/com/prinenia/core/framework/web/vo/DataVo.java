/*
 * Holds a result code and a message; the example's /hello endpoint returns one, and EzRestTemplate
 * calls map replies into it.
 */
package com.prinenia.core.framework.web.vo;

/**
 * 결과 코드(result)와 메시지(message)를 담는 VO
 */
public class DataVo {

	private String result;

	private String message;

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

}
