package com.ce.sdk.util;

import org.springframework.http.HttpStatus;

public class IncentivioRestClientException extends RuntimeException {

	private static final long serialVersionUID = -6341758672937361432L;
	
	private HttpStatus httpStatusCode;
	private String     incentivioCode;
	private String     incentivioMessage;
	
	/**
	 * Exception for incentivio rest client. This will have the the http status code and incentiviocode.
	 * The application will be using incentivioCode identify the face exception reason and can be displayed to
	 * user as well.
	 * @param httpStatusCode
	 * @param incentivioCode
	 * @param incentivioMessage
	 */
	public IncentivioRestClientException(HttpStatus httpStatusCode, String incentivioCode, String incentivioMessage) {
		super();
		this.httpStatusCode = httpStatusCode;
		this.incentivioCode = incentivioCode;
		this.incentivioMessage = incentivioMessage;
	}
	public HttpStatus getHttpStatusCode() {
		return httpStatusCode;
	}
	public void setHttpStatusCode(HttpStatus httpStatusCode) {
		this.httpStatusCode = httpStatusCode;
	}
	public String getIncentivioCode() {
		return incentivioCode;
	}
	public void setIncentivioCode(String incentivioCode) {
		this.incentivioCode = incentivioCode;
	}
	public String getIncentivioMessage() {
		return incentivioMessage;
	}
	public void setIncentivioMessage(String incentivioMessage) {
		this.incentivioMessage = incentivioMessage;
	}
	
	
}
